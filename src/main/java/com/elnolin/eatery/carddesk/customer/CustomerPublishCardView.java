/*
 * Builds the customer card-issuing screen. It inflates a layout into the shared data container,
 * wires three input panels (card, customer and extra info), and sends every button click through
 * onClick. Confirm validates the panels, then opens a publish dialog that shows the current SMS
 * balance. The dialog's finish button calls publishCard, which validates again and sends the data
 * on a worker thread; on success it switches to the customer detail view, refreshes the data view,
 * texts the new password and may print a receipt. setCustomerDataView must be called before a
 * publish succeeds, because the success callback uses customerDataView.
 */
package com.elnolin.eatery.carddesk.customer;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.bo.Base;
import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.IRepeatCallback;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.utils.PrintUtils;
import com.elnolin.eatery.card.utils.RepeatUtils;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.CardPublishVo;
import com.elnolin.eatery.card.vo.CardSaveResult;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.MessageChargeBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.PublishCardBox;
import com.elnolin.eatery.carddesk.customer.panel.CardPublishPanel;
import com.elnolin.eatery.carddesk.customer.panel.CustomerInfoPanel;
import com.elnolin.eatery.carddesk.customer.panel.ExtraInfoPanel;
import com.elnolin.eatery.carddesk.module.CustomerModule;
import com.elnolin.eatery.carddesk.util.SwitchUtil;

/**
 * 顾客发卡界面
 */
public class CustomerPublishCardView implements IView, View.OnClickListener {

	private CardApplication application;

	private Platform platform;

	private MainActivity context;

	private LayoutInflater inflater;

	private FrameLayout dataContainer;

	// 总界面
	private View customerPublishView;

	// 提交,取消按钮
	private Button confirmBtn, cancelBtn, customerInfoBtn, extraInfoBtn;

	private ScrollView scrollContainer;

	// 卡信息面板
	private CardPublishPanel cardPublishPanel;

	// 顾客信息面板
	private CustomerInfoPanel customerInfoPanel;

	private ExtraInfoPanel extraInfoPanel;

	// 用来装不同的页面
	private FrameLayout cardPublishContainer, customerInfoContainer,
			extraInfoContainer;

	private TextView currentTarget;

	private CustomerModule customerModule;

	private CustomerDataView customerDataView;

	private ICustomerService customerService;

	private IPrintService printService;

	private ICardService cardService;

	private IRechargeService rechargeService;

	private IExceptionHandler exceptionHandler;

	private Button chargeBtn;

	private SharedPreferences sharedPreferences;

	private TextView messageNumTxt;

	/**
	 * SMS balance from the last successful checkMessageNum, shown in messageNumTxt and passed to
	 * the publish dialog; it stays 0 until a read succeeds.
	 */
	private int messageNum;

	private ProgressBox progressBox;

	private PublishCardBox publishCardBox;

	private InfoBox infoBox;

	private ObjectMapper objectMapper;

	/**
	 * Set on the UI thread from the publish result and read by the sendMessage worker, which is
	 * started right after the assignment.
	 */
	private String password;

	/**
	 * Final SMS text built by sendMessage from the card panel's template.
	 */
	private String newMessage;

	public CustomerPublishCardView(CardApplication application,
			Platform platform, MainActivity context, LayoutInflater inflater,
			FrameLayout dataContainer, CustomerModule customerModule) {
		// 初始化属性
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.customerModule = customerModule;

		// 初始化服务
		customerService = platform.getBeanFactory().getBean(
				ICustomerService.class);
		printService = platform.getBeanFactory().getBean(IPrintService.class);
		cardService = platform.getBeanFactory().getBean(ICardService.class);
		rechargeService = platform.getBeanFactory().getBean(
				IRechargeService.class);
		exceptionHandler = platform.getExceptionHandler();

		progressBox = application.getMainBoxRegister().getProgressBox();
		publishCardBox = application.getMainBoxRegister().getPublishCardBox();
		infoBox = application.getMainBoxRegister().getInfoBox();

		objectMapper = platform.getObjectMapper();

		// Settings store that printPublishCard reads for the receipt width.
		sharedPreferences = ShareUtils.getSP(Constants.APP_NAME, context);

		// Runs from the constructor, so the screen is added to dataContainer and all panels exist
		// as soon as the object is built.
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		customerPublishView = inflater.inflate(R.layout.customer_publish_view,
				null);
		dataContainer.addView(customerPublishView);

		scrollContainer = (ScrollView) customerPublishView
				.findViewById(R.id.scroll_container);
		cancelBtn = (Button) customerPublishView.findViewById(R.id.btn_cancel);
		confirmBtn = (Button) customerPublishView
				.findViewById(R.id.btn_confirm);
		customerInfoBtn = (Button) customerPublishView
				.findViewById(R.id.btn_customer_info);
		extraInfoBtn = (Button) customerPublishView
				.findViewById(R.id.btn_extra_info);
		cardPublishContainer = (FrameLayout) customerPublishView
				.findViewById(R.id.card_publish_container);
		customerInfoContainer = (FrameLayout) customerPublishView
				.findViewById(R.id.customer_info_container);
		extraInfoContainer = (FrameLayout) customerPublishView
				.findViewById(R.id.extra_info_container);
		chargeBtn = (Button) customerPublishView.findViewById(R.id.btn_charge);
		messageNumTxt = (TextView) customerPublishView
				.findViewById(R.id.txt_message_num);

		cardPublishPanel = new CardPublishPanel(application, platform, context,
				inflater, cardPublishContainer, this);
		customerInfoPanel = new CustomerInfoPanel(application, platform,
				context, inflater, customerInfoContainer, this);
		extraInfoPanel = new ExtraInfoPanel(application, platform, context,
				inflater, extraInfoContainer, this);
		// The panels reference one another, so these setters can only run after all three panels
		// are constructed.
		extraInfoPanel.setCardPublishPanel(cardPublishPanel);
		cardPublishPanel.setCustomerInfoPanel(customerInfoPanel);
	}

	private void initButtonEvent() {
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		customerInfoBtn.setOnClickListener(this);
		extraInfoBtn.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
	}

	/**
	 * Clears the old field's background so that only one field stays highlighted; target must not
	 * be null.
	 */
	public void setCurrentTarget(TextView target) {
		if (currentTarget != null) {
			currentTarget.setBackgroundDrawable(null);
		}
		currentTarget = target;
		currentTarget.setBackgroundResource(R.color.form_selected);
	}

	public void publishCard() {
		final CardPublishVo cardPublishData = new CardPublishVo(
				platform.getEntityId());

		// 收集卡信息
		boolean isValid = cardPublishPanel.prepareCardInfoData(cardPublishData);
		// 收集顾客信息
		isValid = isValid
				&& customerInfoPanel.prepareCustomerInfoData(cardPublishData);
		// 收集附加信息
		isValid = isValid
				&& extraInfoPanel.prepareExtraInfoData(cardPublishData);

		// The && chain stops at the first panel that fails, so later panels are not read and
		// nothing is sent.
		if (!isValid) {
			return;
		}

		// The mobile number is read here, before the worker thread starts, so the SMS goes to the
		// number that was submitted.
		final Customer customer = cardPublishData.getCustomer();
		final String mobile = customer.getMobile();

		// The network call runs off the UI thread, and view changes are posted back with
		// runOnUiThread.
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					progressBox.show();

					final RemoteResult remoteResult = customerService
							.publishCard(cardPublishData);
					// A null or failed result skips every UI change; only the progress box is
					// hidden.
					if (remoteResult != null && remoteResult.isSuccess()) {
						// The result data is JSON, parsed into CardSaveResult on the worker
						// thread.
						final CardSaveResult publishResult = objectMapper
								.readValue(remoteResult.getData(),
										CardSaveResult.class);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								customerModule.switchCustomerDetailView();
								customerDataView.initDataView();

								// 拿密码发短信,打印发卡小票
								password = publishResult.getPassword();
								// password must be assigned first, because the sendMessage worker
								// reads the field rather than a parameter.
								sendMessage(mobile, publishResult.getCustomerId());
								printPublishCard(publishResult);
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

	/**
	 * Runs on its own thread and replaces each "***" in the template with the password; for
	 * example, the template "pwd:***" and password "8123" give "pwd:8123". If password is null,
	 * the template is sent unchanged.
	 */
	private void sendMessage(final String mobile, final String customerId) {

		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					String messageText = cardPublishPanel.getMessageInfo();

					if (password != null) {
						newMessage = messageText.replace("***", password);
					} else {
						newMessage = messageText;
					}

					RemoteResult remoteResult = cardService.sendMessage(
							mobile, newMessage, customerId);

					// Either outcome is reported through infoBox, using the success or failure SMS
					// string.
					if (remoteResult != null && remoteResult.isSuccess()) {
						infoBox.show(context.getString(R.string.tip),
								context.getString(R.string.send_sms_succ),
								(short) 1);
					} else {
						infoBox.show(context.getString(R.string.tip),
								context.getString(R.string.send_sms_fail),
								(short) 2);
					}

				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	public String getMessageText() {
		return cardPublishPanel.getMessageInfo();
	}

	/**
	 * Prints only when the card panel's print switch value equals Base.TRUE.
	 */
	private void printPublishCard(final CardSaveResult publishResult) {
		Button switchBtn = cardPublishPanel.getPrintBtn();

		if (!Base.TRUE.equals(SwitchUtil.getSwitchValue(switchBtn))) {
			return;
		}

		// The width comes from preferences, with "32" used when none is stored; a non-numeric
		// stored value makes Integer.valueOf throw.
		final int charNum = Integer.valueOf(ShareUtils.getValue(sharedPreferences,
				Constants.PRINT_WIDTH, "32"));
		// The print is wrapped in RepeatUtils.doOnce under the key "printPublishCard" with the
		// current time, and exceptionHandler is passed along.
		RepeatUtils.doOnce("printPublishCard", System.currentTimeMillis(),
				new IRepeatCallback() {

					@Override
					public void execute() {
						byte[] content = printService.printPublishCard(
								publishResult, charNum);
						PrintUtils.printUsb(context, content,
								3, null, null);
					}
				}, exceptionHandler);
	}

	/**
	 * Fetches the SMS balance on a worker thread, then parses the data as an int on the UI thread
	 * and shows it followed by a unit string; a parse failure goes to exceptionHandler without
	 * touching the label.
	 */
	private void checkMessageNum() {
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					progressBox.show();

					final RemoteResult remoteResult = rechargeService
							.getMessageNum();
					if (remoteResult != null && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									messageNum = objectMapper.readValue(
											remoteResult.getData(), int.class);
									messageNumTxt.setText(String
											.valueOf(messageNum)
											+ context
													.getString(R.string.MULTI_000017));
								} catch (Throwable t) {
									exceptionHandler.handlerException(t);
								}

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

	/**
	 * Clears all three panels, shows the optional section buttons again, scrolls to the top and
	 * reloads the SMS balance.
	 */
	public void reset() {
		cardPublishPanel.reset();
		customerInfoPanel.reset();
		extraInfoPanel.reset();

		customerInfoBtn.setVisibility(View.VISIBLE);
		extraInfoBtn.setVisibility(View.VISIBLE);

		// post queues the scroll on the view's message queue, so it runs after the current UI
		// work.
		scrollContainer.post(new Runnable() {

			@Override
			public void run() {
				scrollContainer.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		checkMessageNum();
	}

	/**
	 * Every button shares this listener, including the publish dialog's finish button; the cast
	 * means only Buttons may be registered here.
	 */
	@Override
	public void onClick(View v) {
		try {
			Button btn = (Button) v;
			if (btn == cancelBtn) {
				customerModule.switchCustomerDetailView();
			} else if (btn == confirmBtn) {
				// Makes this view the dialog's finish listener before each show, so the finish
				// click returns here.
				publishCardBox.setFinishListener(this);
				final CardPublishVo cardPublishData = new CardPublishVo(
						platform.getEntityId());

				// 收集卡信息
				boolean isValid = cardPublishPanel
						.prepareCardInfoData(cardPublishData);
				// 收集顾客信息
				isValid = isValid
						&& customerInfoPanel
								.prepareCustomerInfoData(cardPublishData);
				// 收集附加信息
				isValid = isValid
						&& extraInfoPanel
								.prepareExtraInfoData(cardPublishData);

				if (!isValid) {
					return;
				}

				// The dialog gets the current messageNum, which may be stale until checkMessageNum
				// finishes.
				publishCardBox
						.show(messageNum,
								null,
								this);
			} else if (btn == customerInfoBtn) {
				// Reveals the customer section once and hides its button; reset makes the button
				// visible again.
				customerInfoPanel.showCustomerInfo();
				customerInfoBtn.setVisibility(View.GONE);
			} else if (btn == extraInfoBtn) {
				// Same as the customer section: the extra section is shown and its button hidden
				// until reset.
				extraInfoPanel.showExtraInfo();
				extraInfoBtn.setVisibility(View.GONE);
			} else if (btn == publishCardBox.getFinishBtn()) {
				// publishCard collects and validates the panels again, because the object built on
				// confirm is discarded.
				publishCard();
				publishCardBox.hide();
			} else if (btn == chargeBtn) {
				// Opens the SMS recharge dialog with its title string; showWinSucc is the path
				// that refreshes the balance afterwards.
				MessageChargeBox messageChargeBox = application.getMainBoxRegister()
						.getMessageChargeBox();
				messageChargeBox.initDataView(context
						.getString(R.string.message_charge));
				messageChargeBox.show();
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Reports a successful SMS package payment and reloads the balance so that messageNumTxt and
	 * messageNum match it.
	 */
	public void showWinSucc() {
		infoBox.show(context.getString(R.string.tip),
				context.getString(R.string.sms_pay_succ),
				(short) 1);

		checkMessageNum();
	}

	@Override
	public void setVisibility(int visibility) {
		customerPublishView.setVisibility(visibility);
	}

	public void setCustomerDataView(CustomerDataView customerDataView) {
		this.customerDataView = customerDataView;
	}

	/**
	 * Passes the inside id to the card panel for display.
	 */
	public void findCard(String insideId) {
		cardPublishPanel.showInsideId(insideId);
	}
}
