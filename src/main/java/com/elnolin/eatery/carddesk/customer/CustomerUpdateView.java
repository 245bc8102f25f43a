/*
 * A form for editing an existing customer, added to dataContainer when the object is built.
 * initWithData fills the inputs from a Customer and keeps that instance, while gender and
 * birthDate are held in fields that the toggle buttons and the date picker callback update. On
 * finish, updateCustomer copies every input into that same Customer and sends it through
 * customerService on a background thread. On success it parses the returned data, then on the UI
 * thread asks customerModule to leave the form and hands the parsed customer to customerDataView.
 * initWithData and setCustomerDataView must both have been called before finish is pressed.
 */
package com.elnolin.eatery.carddesk.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IDatePick;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.DatePickerBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.module.CustomerModule;

import java.util.Date;

public class CustomerUpdateView implements IView, OnClickListener, IDatePick {

	private MainActivity context;
	private LayoutInflater inflater;

	private View customerUpdateView;
	private Button cancelBtn;
	private Button finishBtn;
	private Button maleBtn;
	private Button femaleBtn;
	private FrameLayout birthBtn;

	private TextView phoneTxt;
	private TextView birthTxt;

	private EditText nameInput;
	private EditText emailInput;
	private EditText IDnumInput;
	private EditText companyInput;
	private EditText jobInput;
	private EditText workInput;
	private EditText infoInput;

	/**
	 * Holds the selected toggle and is written to the customer on save; MALE until initWithData or
	 * reset changes it.
	 */
	private Short gender = Constants.MALE;
	/**
	 * Null means no birthday; set only by initWithData and pickDate, and saved as it stands.
	 */
	private Date birthDate;

	/**
	 * Set by initWithData; updateCustomer writes into this same instance before sending it.
	 */
	private Customer customer;

	private ProgressBox progressBox;
	private IExceptionHandler exceptionHandler;
	private ICustomerService customerService;
	private ObjectMapper objectMapper;
	private FrameLayout dataContainer;
	private CustomerDataView customerDataView;
	private CustomerModule customerModule;
	private DatePickerBox datePickerBox;

	/**
	 * Calls init at the end, so the form is inflated and attached to dataContainer as soon as the
	 * object exists.
	 */
	public CustomerUpdateView(CardApplication application, Platform platform, MainActivity context,
			LayoutInflater inflater, FrameLayout dataContainer, CustomerModule customerModule) {
		this.context = context;
		this.inflater = inflater;
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.objectMapper = platform.getObjectMapper();
		this.dataContainer = dataContainer;
		this.customerModule = customerModule;
		this.datePickerBox = application.getMainBoxRegister().getDatePickerBox();
		this.exceptionHandler = platform.getExceptionHandler();
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflated without a parent and then attached, so each new instance adds another form to
		// dataContainer.
		this.customerUpdateView = inflater.inflate(R.layout.customer_update_view, null);
		dataContainer.addView(customerUpdateView);
		this.cancelBtn = (Button) customerUpdateView.findViewById(R.id.btn_cancel);
		this.finishBtn = (Button) customerUpdateView.findViewById(R.id.btn_finish);
		this.maleBtn = (Button) customerUpdateView.findViewById(R.id.btn_male);
		this.femaleBtn = (Button) customerUpdateView.findViewById(R.id.btn_female);
		this.birthBtn = (FrameLayout) customerUpdateView.findViewById(R.id.btn_birth);

		this.phoneTxt = (TextView) customerUpdateView.findViewById(R.id.txt_update_phone);
		this.birthTxt = (TextView) customerUpdateView.findViewById(R.id.txt_birth);

		this.nameInput = (EditText) customerUpdateView.findViewById(R.id.input_update_name);
		this.emailInput = (EditText) customerUpdateView.findViewById(R.id.input_update_email);
		this.IDnumInput = (EditText) customerUpdateView.findViewById(R.id.input_update_IDnum);
		this.companyInput = (EditText) customerUpdateView.findViewById(R.id.input_update_company);
		this.jobInput = (EditText) customerUpdateView.findViewById(R.id.input_update_job);
		this.workInput = (EditText) customerUpdateView.findViewById(R.id.input_update_work);
		this.infoInput = (EditText) customerUpdateView.findViewById(R.id.input_update_info);
	}

	/**
	 * Every control shares one listener, and onClick tells them apart by identity.
	 */
	private void initButtonEvent() {
		cancelBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		maleBtn.setOnClickListener(this);
		femaleBtn.setOnClickListener(this);
		birthBtn.setOnClickListener(this);
	}

	/**
	 * customer must be non-null. A null sex falls back to MALE so one toggle is always
	 * highlighted; for example, sex null makes gender MALE and male shows white on the down
	 * background.
	 */
	public void initWithData(Customer customer) {
		this.customer = customer;
		phoneTxt.setText(customer.getMobile());
		nameInput.setText(customer.getName());
		Short gender = customer.getSex();
		if (gender == null) {
			gender = Constants.MALE;
		}
		switchGender(gender);
		// birthDate can stay null here. The picker then starts at today's date, but only a picked
		// date is saved.
		birthDate = customer.getBirthday();
		if (birthDate != null) {
			birthTxt.setText(DateUtils.DATE_FORMAT1.format(birthDate));
		} else {
			birthTxt.setText("");
		}

		emailInput.setText(customer.getEmail());
		IDnumInput.setText(customer.getCertificate());
		companyInput.setText(customer.getCompany());
		jobInput.setText(customer.getJob());
		workInput.setText(customer.getPos());
		infoInput.setText(customer.getMemo());
	}

	/**
	 * Buttons are matched by reference. The birth control is a FrameLayout, so it takes the second
	 * branch. Any Throwable is passed to the exception handler instead of escaping the click.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn == cancelBtn) {
					customerModule.switchCancelCustView();
				} else if (btn == finishBtn) {
					updateCustomer();
				} else if (btn == maleBtn) {
					switchGender(Constants.MALE);
				} else if (btn == femaleBtn) {
					switchGender(Constants.FEMALE);
				}
			} else if (v instanceof FrameLayout) {
				FrameLayout fl = (FrameLayout) v;
				if (fl == birthBtn) {
					// The picker needs a start date. For a customer with no birthday it starts at
					// now, and birthDate stays null until a date is picked.
					Date startDate = birthDate;
					if (startDate == null) {
						startDate = new Date();
					}
					datePickerBox.initWithDate(context.getString(R.string.birth), startDate, this);
					datePickerBox.show();
				}
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Only MALE and FEMALE change the look; any other value is still stored but leaves both
	 * buttons as they were.
	 */
	private void switchGender(Short gender) {
		this.gender = gender;
		if (Constants.MALE.equals(gender)) {
			maleBtn.setBackgroundResource(R.drawable.btn_left_down);
			femaleBtn.setBackgroundResource(R.drawable.btn_right_up);
			maleBtn.setTextColor(context.getColor(R.color.white));
			femaleBtn.setTextColor(context.getColor(R.color.black_font));
		} else if (Constants.FEMALE.equals(gender)) {
			maleBtn.setBackgroundResource(R.drawable.btn_left_up);
			femaleBtn.setBackgroundResource(R.drawable.btn_right_down);
			maleBtn.setTextColor(context.getColor(R.color.black_font));
			femaleBtn.setTextColor(context.getColor(R.color.white));
		}
	}

	/**
	 * The customer is changed in place before the remote call, so it keeps the edits whatever the
	 * service answers.
	 */
	private void updateCustomer() {
		String name = String.valueOf(nameInput.getText());
		String email = String.valueOf(emailInput.getText());
		String IDnum = String.valueOf(IDnumInput.getText());
		String company = String.valueOf(companyInput.getText());
		String job = String.valueOf(jobInput.getText());
		String work = String.valueOf(workInput.getText());
		String info = String.valueOf(infoInput.getText());

		customer.setName(name);
		customer.setSex(gender);
		customer.setBirthday(birthDate);
		customer.setEmail(email);
		customer.setCertificate(IDnum);
		customer.setCompany(company);
		customer.setJob(job);
		customer.setPos(work);
		customer.setMemo(info);
		// The service call runs off the UI thread through ThreadUtils.run, and view changes go
		// back through runOnUiThread.
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.updateCustomer(customer);
					// Only a non-null, successful result closes the form; otherwise the form stays
					// open with the edits still in it.
					if (remoteResult != null && remoteResult.isSuccess()) {
						// The server's data is parsed into a new Customer that shadows the field,
						// and this parsed copy is what the data view shows.
						final Customer customer = objectMapper.readValue(remoteResult.getData(), Customer.class);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customerModule.switchCancelCustView();
								customerDataView.refreshUpdate(customer);
							}
						});
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		customerUpdateView.setVisibility(visibility);
	}

	/**
	 * Clears the visible inputs and sets gender to MALE; birthDate and customer keep their values
	 * until the next initWithData overwrites them.
	 */
	public void reset() {
		phoneTxt.setText("");
		birthTxt.setText("");
		nameInput.setText("");
		emailInput.setText("");
		IDnumInput.setText("");
		companyInput.setText("");
		jobInput.setText("");
		workInput.setText("");
		infoInput.setText("");
		switchGender(Constants.MALE);
	}

	/**
	 * Callback from datePickerBox. It stores the picked date, which becomes the saved birthday,
	 * and always returns true.
	 */
	@Override
	public boolean pickDate(Date date) {
		birthDate = date;
		birthTxt.setText(DateUtils.DATE_FORMAT1.format(birthDate));
		return true;
	}

	/**
	 * Needed before a successful save, because the UI-thread step calls refreshUpdate on this
	 * view.
	 */
	public void setCustomerDataView(CustomerDataView customerDataView) {
		this.customerDataView = customerDataView;
	}
}
