/*
 * Popup for setting a new password on the card whose id was passed to show(). The sure button
 * validates both fields on the UI thread and reports any problem through infoBox. If both fields
 * are valid, a worker thread sends an MD5 hash of the entry to customerService.updatePword and
 * hides the popup on success. cardId is the only state carried from show() to the update call.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.MD5;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 更改密码的弹出框类
 *
 */
public class UpdatePasswordBox implements IView,OnClickListener {

	private Button backgroundBtn;
	private Button cancelBtn;
	private Button sureBtn;

	private EditText newPword;
	private EditText surePword;

	private View updateView;

	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout container;

	private ICustomerService customerService;

	/**
	 * Set by show(); the update request sends whatever value it holds.
	 */
	private String cardId;
	private IExceptionHandler exceptionHandler;
	private ProgressBox progressBox;
	private InfoBox infoBox;

	/**
	 * 实例化类
	 * 
	 * @param context
	 * @param inflater
	 */
	public UpdatePasswordBox(CardApplication application, MainActivity context,
			Platform platform, LayoutInflater inflater, FrameLayout container) {
		this.context = context;
		this.inflater = inflater;
		this.container = container;

		this.exceptionHandler = platform.getExceptionHandler();
		this.customerService = platform.getBeanFactory().getBean(
				ICustomerService.class);
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();

		init();
	}

	/**
	 * 初始化变量
	 */
	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		updateView = inflater.inflate(R.layout.update_password_box, null);
		container.addView(updateView);

		backgroundBtn = (Button) updateView.findViewById(R.id.btn_background);
		cancelBtn = (Button) updateView.findViewById(R.id.btn_cancel);
		sureBtn = (Button) updateView.findViewById(R.id.btn_sure);
		newPword = (EditText) updateView.findViewById(R.id.txt_new_pword);
		surePword = (EditText) updateView.findViewById(R.id.txt_new_pword_sure);
	}

	public void initButtonEvent() {
		backgroundBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			if(v instanceof Button){
				Button btn = (Button) v; 
				// Cancel and tapping outside both close without submitting anything.
				if (btn == cancelBtn || btn == backgroundBtn) {
					hide();
				} else if (btn == sureBtn) {
					sureUpdatePword();
				}
			}
		} catch (Throwable e) {
			exceptionHandler.handlerException(e);
		}
	}

	/**
	 * 修改密码
	 */
	public void sureUpdatePword() {
		// Both fields are read on the UI thread before any worker starts; pword is final so the
		// worker can capture it.
		String newPwordText = newPword.getText().toString();
		final String pword = surePword.getText().toString();
		// Checks run in order (blank new, blank confirmation, mismatch) and only the first failure
		// is shown; isBlank also treats whitespace-only input as blank.
		if (StringUtils.isBlank(newPwordText)) {
			infoBox.show(context.getString(R.string.tip),
					context.getString(R.string.please_enter_pword),
					(short) 2);
		} else if (StringUtils.isBlank(pword)) {
			infoBox.show(context.getString(R.string.tip),
					context.getString(R.string.please_sure_pword),(short) 2);
		} else if (!pword.equals(newPwordText)) {
			infoBox.show(context.getString(R.string.tip),
					context.getString(R.string.password_not_match),(short) 2);
		} else {
			ThreadUtils.run(new Runnable() {
				@Override
				public void run() {
					try {
						progressBox.show();
						final RemoteResult remoteResult = customerService
								.updatePword(cardId,
										MD5.encode(pword.toUpperCase()
												.trim()));
						if (remoteResult != null
								&& remoteResult.isSuccess()) {
							// hide touches a view, so it is posted to the UI thread from the
							// worker.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hide();
								}
							});
						} else {
							// A null or unsuccessful result leaves the popup open with its fields
							// intact and shows the failure notice.
							infoBox.show(context.getString(R.string.tip),
									context.getString(R.string.fail_update_pword),(short) 2);
						}
						// Reached after either branch; it is skipped only when an exception jumps
						// to the handler.
						progressBox.hide();
					} catch (Throwable e) {
						exceptionHandler.handlerException(e);
					}
				}
			});
		}
	}

	
	/**
	 * 显示窗口
	 * 
	 * @param cardId
	 *            卡编号
	 */
	public void show(String cardId) {
		// Fields are cleared on every show() so entries from an earlier card do not carry over.
		newPword.setText("");
		surePword.setText("");
		this.cardId = cardId;
		updateView.bringToFront();
		updateView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏窗口
	 */
	public void hide() {
		updateView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setVisibility(int flag) {
		updateView.setVisibility(flag);
	}

}
