/*
 * Shows the customer contact details for a mobile number in a panel that is added to the given
 * data container when constructed. initWithData clears the fields, then fetches the record on a
 * background thread through ICustomerService. It parses the result data into CustomerRegisterVo
 * with the platform ObjectMapper and posts the display back to the UI thread.
 * setCustomerDetailView must be called before a load succeeds, because the display step notifies
 * that view. The close button asks CustomerModule to switch the data view.
 */
package com.elnolin.eatery.carddesk.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.CustomerRegisterVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.module.CustomerModule;

import java.util.Date;

public class CustomerCardView implements IView, View.OnClickListener {

	private View customerCardView;
	private Button closeBtn;
	private FrameLayout dataContainer;
	private MainActivity context;
	private LayoutInflater inflater;
	private TextView linkTxt;
	private TextView phoneTxt;
	private TextView sexTxt;
	private TextView birthTxt;
	private TextView receiveTxt;
	private TextView addrTxt;
	private CustomerModule customerModule;
	private IExceptionHandler exceptionHandler;
	private ICustomerService customerService;
	/**
	 * Holds the name from the last successful load; reset does not clear it, so a failed lookup
	 * keeps the earlier name.
	 */
	private String name;
	/**
	 * Not set by the constructor; supplied later through setCustomerDetailView.
	 */
	private CustomerDetailView customerDetailView;
	private ObjectMapper objectMapper;

	public CustomerCardView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
			FrameLayout dataContainer, CustomerModule customerModule) {
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.customerModule = customerModule;
		this.exceptionHandler = platform.getExceptionHandler();
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.objectMapper = platform.getObjectMapper();
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		customerCardView = inflater.inflate(R.layout.customer_card_view, null);
		// The panel joins the container as soon as it is constructed.
		dataContainer.addView(customerCardView);

		closeBtn = (Button) customerCardView.findViewById(R.id.btn_close);
		linkTxt = (TextView) customerCardView.findViewById(R.id.txt_elec_contact);
		phoneTxt = (TextView) customerCardView.findViewById(R.id.txt_elec_phone);
		sexTxt = (TextView) customerCardView.findViewById(R.id.txt_elec_sex);
		birthTxt = (TextView) customerCardView.findViewById(R.id.txt_elec_birth);
		receiveTxt = (TextView) customerCardView.findViewById(R.id.txt_elec_receiveman);
		addrTxt = (TextView) customerCardView.findViewById(R.id.txt_elec_addr);
	}

	private void initButtonEvent() {
		closeBtn.setOnClickListener(this);
	}

	public void initWithData(final String mobile) {
		// reset touches views on the caller's thread, so initWithData has to be called from the UI
		// thread. Clearing first means the old details vanish at once, even if the fetch fails.
		reset();

		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					// The remote call runs on the ThreadUtils worker, keeping network work off the
					// UI thread.
					RemoteResult remoteResult = customerService.getCardCustomerInfo(mobile);
					// A null or unsuccessful result leaves every field blank and name unchanged.
					if (remoteResult != null && remoteResult.isSuccess()) {
						// getData is parsed as JSON text; a parse failure lands in the catch and
						// goes to the exception handler.
						final CustomerRegisterVo customerRegisterVo = objectMapper.readValue(remoteResult.getData(), CustomerRegisterVo.class);
						// Views are only modified back on the UI thread.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCustomerInfo(customerRegisterVo);
							}
						});
					}
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	private void showCustomerInfo(CustomerRegisterVo customerRegisterVo) {
		// name is set before showCustomerName is called, so anything that reads getName during
		// that call sees the new value.
		this.name = customerRegisterVo.getName();
		linkTxt.setText(name);
		customerDetailView.showCustomerName();
		phoneTxt.setText(customerRegisterVo.getMobile());

		// Calling equals on the constant tolerates a null sex, which falls through to unknown
		// along with any other value.
		if (Constants.MALE.equals(customerRegisterVo.getSex())) {
			sexTxt.setText(context.getString(R.string.male));
		} else if (Constants.FEMALE.equals(customerRegisterVo.getSex())) {
			sexTxt.setText(context.getString(R.string.female));
		} else {
			sexTxt.setText(context.getString(R.string.unknown));
		}
		final Date birthday = customerRegisterVo.getBirthday();
		if (birthday != null) {
			birthTxt.setText(DateUtils.DATE_FORMAT1.format(birthday));
		} else {
			birthTxt.setText("");
		}
		// receiveTxt is never filled here; it is only cleared by reset.
		addrTxt.setText(customerRegisterVo.getAddress());
	}

	private void reset() {
		linkTxt.setText("");
		phoneTxt.setText("");
		sexTxt.setText("");
		birthTxt.setText("");
		receiveTxt.setText("");
		addrTxt.setText("");
	}

	@Override
	public void onClick(View v) {
		try {
			// The cast assumes a Button, since closeBtn is the only control registered with this
			// listener.
			Button btn = (Button) v;
			if (btn == closeBtn) {
				customerModule.switchDataView();
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Returns null until the first successful load.
	 */
	public String getName() {
		return name;
	}

	@Override
	public void setVisibility(int visibility) {
		customerCardView.setVisibility(visibility);
	}

	public void setCustomerDetailView(CustomerDetailView customerDetailView) {
		this.customerDetailView = customerDetailView;
	}
}
