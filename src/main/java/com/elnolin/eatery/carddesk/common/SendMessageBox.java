/*
 * Builds a popup, added once to the given FrameLayout, that shows a customer's mobile number, the
 * remaining SMS count and an editable message text. show() stores the mobile, customerId and card
 * kind name, fills in the text and starts a background count query. Confirm runs forgetPassword on
 * a worker thread to fetch a password for the stored mobile. showMessageInfo then replaces every
 * "***" in the message text with that password on the UI thread, and sendMessage posts the result
 * through cardService. The mobile, customerId and newMessage fields carry state from the UI thread
 * to these worker threads, so show() must run before confirm.
 */
package com.elnolin.eatery.carddesk.common;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;

/**
 * 发送短信组件
 *
 */
public class SendMessageBox implements IView, OnClickListener {

	/**
	 * Tapping outside the dialog (this full-area button) closes it the same way cancel does.
	 */
	private Button backgroundBtn;
	private Button cancelBtn;
	private Button confirmBtn;

	private TextView mobileTxt;
	private TextView messageNumTxt;

	private View sendMessageView;

	/**
	 * Set by show() and read later by worker threads in forgetPassword and sendMessage; null until
	 * show() has run.
	 */
	private String mobile;
	private String customerId;
	/**
	 * Written on the UI thread in showMessageInfo just before sendMessage starts the worker that
	 * reads it.
	 */
	private String newMessage;

	/**
	 * Last SMS count parsed from the server; refreshed on every show() and after a recharge.
	 */
	private int messageNum;

	private Button chargeBtn;
	private TextView messageInput;

	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout container;

	private IExceptionHandler exceptionHandler;
	private ProgressBox progressBox;
	private InfoBox infoBox;
	private ObjectMapper objectMapper;

	private IRechargeService rechargeService;
	private ICustomerService customerService;
	private ICardService cardService;
	private SharedPreferences preferences;

	/**
	 * Both are set in show() and used only to build the initial message text there.
	 */
	private String kindCardName;
	private String middleStr;

	private CardApplication application;

	/**
	 * 实例化
	 * 
	 * @param context
	 *            上下文
	 * @param inflater
	 *            View加载类
	 */
	public SendMessageBox(CardApplication application, MainActivity context,
			Platform platform, LayoutInflater inflater, FrameLayout container) {
		this.application = application;
		this.inflater = inflater;
		this.context = context;
		this.container = container;

		this.exceptionHandler = platform.getExceptionHandler();
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();
		this.objectMapper = platform.getObjectMapper();
		this.rechargeService = platform.getBeanFactory().getBean(
				IRechargeService.class);
		this.customerService = platform.getBeanFactory().getBean(
				ICustomerService.class);
		this.cardService = platform.getBeanFactory()
				.getBean(ICardService.class);
		this.preferences = ShareUtils.getSP(Constants.APP_NAME,context);

		// Must come after the field assignments, because initMainView uses inflater and container.
		init();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	/**
	 * 初始View
	 */
	@Override
	public void initMainView() {
		// Inflated without a parent and added to the container once, so the popup lives there for
		// this object's lifetime and is only shown or hidden, never removed.
		sendMessageView = inflater.inflate(R.layout.send_message_popup, null);
		container.addView(sendMessageView);

		cancelBtn = (Button) sendMessageView.findViewById(R.id.btn_cancel);
		confirmBtn = (Button) sendMessageView.findViewById(R.id.btn_confirm);
		backgroundBtn = (Button) sendMessageView
				.findViewById(R.id.btn_background);
		mobileTxt = (TextView) sendMessageView.findViewById(R.id.txt_mobile);
		messageNumTxt = (TextView) sendMessageView
				.findViewById(R.id.txt_message_num);
		chargeBtn = (Button) sendMessageView.findViewById(R.id.btn_charge);
		messageInput = (TextView) sendMessageView
				.findViewById(R.id.input_message_info);
	}

	private void initButtonEvent() {
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		backgroundBtn.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
	}

	/**
	 *检查短信数量
	 */
	public void checkMessageNum() {
		// The remote call runs off the UI thread; the label update is posted back with
		// runOnUiThread because views may only be touched on the UI thread.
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
									// The result data is parsed by Jackson as a plain int, e.g.
									// "25" becomes 25, and the label shows "25" followed by the
									// MULTI_000017 string.
									messageNum = objectMapper.readValue(
											remoteResult.getData(), int.class);
									messageNumTxt.setText(String
											.valueOf(messageNum)
											+ context
													.getString(R.string.MULTI_000017));
								} catch (Throwable e) {
									exceptionHandler.handlerException(e);
								}
							}
						});
					}
					// Runs right after posting the UI update, so the progress box may hide before
					// the label actually changes.
					progressBox.hide();
				} catch (Throwable e) {
					exceptionHandler.handlerException(e);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			// Every view registered with this listener is a Button, so the cast holds.
			Button btn = (Button) v;

			if (btn == cancelBtn) {
				hide();
			}
			if (btn == backgroundBtn) {
				hide();
			}
			// forgetPassword only starts a worker, so the popup hides at once while the password
			// fetch and SMS send continue and report through infoBox.
			if (btn == confirmBtn) {
				forgetPassword();
				hide();
			} else if (btn == chargeBtn) {
				MessageChargeBox messageChargeBox = application
						.getMainBoxRegister().getMessageChargeBox();
				messageChargeBox.initDataView(context
						.getString(R.string.message_charge));
				messageChargeBox.show();
			}
		} catch (Throwable e) {
			exceptionHandler.handlerException(e);
		}
	}

	private void sendMessage() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends whatever newMessage, mobile and customerId hold when the worker runs.
					RemoteResult remoteResult = cardService.sendMessage(mobile,
							newMessage, customerId);
					// A null result counts as failure; the short passed to infoBox is 1 on success
					// and 2 on failure.
					if (remoteResult != null && remoteResult.isSuccess()) {
						infoBox.show(context.getString(R.string.tip),
								context.getString(R.string.send_sms_succ),
								(short) 1);
					} else {
						infoBox.show(context.getString(R.string.tip),
								context.getString(R.string.send_sms_fail),
								(short) 2);
					}
				} catch (Throwable e) {
					exceptionHandler.handlerException(e);
				}
			}
		});
	}

	/**
	 * 忘记密码
	 */
	private void forgetPassword() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService
							.forgetPassword(mobile);
					if (remoteResult != null && remoteResult.isSuccess()) {
						String password = remoteResult.getData();
						// If the server returns no password, nothing is sent and no notice is
						// shown.
						if (password != null) {
							showMessageInfo(password);
						}
					}
					progressBox.hide();
				} catch (Throwable e) {
					exceptionHandler.handlerException(e);
				}
			}
		});
	}

	/**
	 * 显示发送信息
	 * 
	 * @param password
	 */
	public void showMessageInfo(final String password) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reads the current text, including any edits the user made. replace swaps every
				// literal "***", e.g. "pwd ***" with "1234" becomes "pwd 1234"; text without "***"
				// is sent unchanged.
				String messageText = String.valueOf(messageInput.getText());
				newMessage = messageText.replace("***", password);
				sendMessage();
			}
		});
	}

	/**
	 * 显示窗口
	 * 
	 * @param mobile
	 */
	public void show(String mobile, String customerId, String kindCardName) {
		this.mobile = mobile;
		this.customerId = customerId;
		this.kindCardName = kindCardName;
		// bringToFront makes the popup draw above sibling boxes in the shared container.
		sendMessageView.bringToFront();
		sendMessageView.setVisibility(View.VISIBLE);

		// String.valueOf yields "null" when mobile is null.
		mobileTxt.setText(String.valueOf(mobile));
		checkMessageNum();

		// Falls back to an empty shop name when none is stored.
		String shopName = preferences.getString(Constants.SHOP_NAME, "");
		middleStr = context.getString(R.string.message_didnot2);
		// Resulting text is MULTI_000018 + kindCardName + "," + message_didnot2 + "【shop name】".
		messageInput.setText(context.getString(R.string.MULTI_000018)
				+ kindCardName + "," + middleStr + "【" + shopName + "】");
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		// Only visibility changes; the stored mobile, customerId and text remain until the next
		// show().
		sendMessageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示充值成功后的消息
	 */
	public void showWinSucc() {
		// Shows the recharge notice, then re-queries the count so the label reflects the new
		// balance.
		infoBox.show(context.getString(R.string.tip),
				context.getString(R.string.sms_pay_succ), (short) 1);
		checkMessageNum();
	}

	/**
	 * 显示隐藏信息
	 */
	@Override
	public void setVisibility(int flag) {
		sendMessageView.setVisibility(flag);
	}
}
