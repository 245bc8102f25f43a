/*
 * Runs the merchant login screen, where the user enters a shop code, chooses single shop or chain,
 * and confirms. confirm checks the code, then on a background thread asks systemService for a
 * server root URL, stores it on the platform and in preferences, queries the shop, parses the
 * result as a Shop or Brand by shopType, hands it to loginModule, and posts a clearing step to the
 * UI thread. Used shop codes are kept in preferences under HISTORY_LOGINSHOPS as a comma-separated
 * list, newest last, which feeds the SelectUserBox. All button clicks go through onClick, which
 * compares the clicked view against each stored button.
 */
package com.elnolin.eatery.carddesk.login;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ISystemService;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IKeyboardInput;
import com.elnolin.eatery.carddesk.ISelectUserClient;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.SelectUserBox;
import com.elnolin.eatery.carddesk.module.LoginModule;
import com.elnolin.eatery.security.bo.Brand;
import com.elnolin.eatery.security.bo.Shop;

import org.apache.commons.lang3.StringUtils;

public class MerchantLoginView implements IView, View.OnClickListener,
		IKeyboardInput, ISelectUserClient {
	/**
	 * These values are sent to systemService as the shop type and compared with == in confirm;
	 * shopType starts as a single shop.
	 */
	private short SINGLE_SHOP = 1;
	private short CHAIN_SHOP = 2;
	private short shopType = SINGLE_SHOP;
	private Platform platform;
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout mainContainer;
	private View loginView;
	private Button merchantCodeBtn;
	private Button selectMerchantBtn;
	private Button confirmBtn;
	private Button cancelBtn;
	private Button singleBtn;
	private Button chainBtn;

	private Button currentBtn;
	private LoginModule loginModule;
	private ObjectMapper objectMapper;
	private ISystemService systemService;
	private ProgressBox progressBox;
	private IExceptionHandler exceptionHandler;
	private SelectUserBox selectUserBox;
	private SharedPreferences preferences;

	public MerchantLoginView(CardApplication application, Platform platform,
			MainActivity context, LayoutInflater inflater,
			FrameLayout mainContainer, LoginModule loginModule) {
		super();
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.mainContainer = mainContainer;
		this.loginModule = loginModule;
		objectMapper = platform.getObjectMapper();
		systemService = platform.getBeanFactory()
				.getBean(ISystemService.class);
		progressBox = application.getMainBoxRegister().getProgressBox();
		exceptionHandler = platform.getExceptionHandler();
		selectUserBox = application.getMainBoxRegister().getSelectUserBox();
		preferences = ShareUtils.getSP(Constants.APP_NAME, context);
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		loginView = inflater.inflate(R.layout.merchant_login_view, null);
		mainContainer.addView(loginView);
		merchantCodeBtn = (Button) loginView.findViewById(R.id.btn_merchant_code);
		selectMerchantBtn = (Button) loginView.findViewById(R.id.btn_select_merchant);

		confirmBtn = (Button) loginView.findViewById(R.id.btn_confirm);
		cancelBtn = (Button) loginView.findViewById(R.id.btn_cancel);

		singleBtn = (Button) loginView.findViewById(R.id.btn_single);
		chainBtn = (Button) loginView.findViewById(R.id.btn_chain);

		// Highlights the code button and registers it with loginModule, so the screen opens with
		// the code field as the input target.
		selectCurrentBtn(merchantCodeBtn);
	}

	private void initButtonEvent() {
		merchantCodeBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		selectMerchantBtn.setOnClickListener(this);
		singleBtn.setOnClickListener(this);
		chainBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		try {
			Button btn = (Button) v;
			if (merchantCodeBtn == btn) {
				selectCurrentBtn(btn);
			} else if (selectMerchantBtn == btn) {
				// An empty string is the default when no codes have been stored yet.
				String historyLoginShops = ShareUtils.getValue(preferences, Constants.HISTORY_LOGINSHOPS, "");
				selectUserBox.initDataView(context.getString(R.string.merchant_nums), historyLoginShops, this);
				selectUserBox.show();
			} else if(confirmBtn == btn) {
				confirm();
			} else if (cancelBtn == btn) {
				loginModule.goBackToUserLogin();
			} else if(singleBtn == btn){
				shopType = SINGLE_SHOP;
				switchShopType(shopType);
			} else if(chainBtn == btn){
				shopType = CHAIN_SHOP;
				switchShopType(shopType);
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}
	
	/**
	 * The highlight only changes when Constants.SINGLE or Constants.CHAIN equals the boxed value;
	 * any other value leaves both buttons as they were.
	 */
	private void switchShopType(Short shopType){
		this.shopType = shopType;
		if(Constants.SINGLE.equals(shopType)){
			singleBtn.setBackgroundResource(R.drawable.btn_left_down);
			chainBtn.setBackgroundResource(R.drawable.btn_right_up);
			
			singleBtn.setTextColor(Color.parseColor("#FFFFFF"));
			chainBtn.setTextColor(Color.parseColor("#333333"));
		}else if(Constants.CHAIN.equals(shopType)){
			singleBtn.setBackgroundResource(R.drawable.btn_left_up);
			chainBtn.setBackgroundResource(R.drawable.btn_right_down);
			
			singleBtn.setTextColor(Color.parseColor("#333333"));
			chainBtn.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	@Override
	public void letterInput() {

	}

	/**
	 * Lets the keyboard's confirm action run the same login as the confirm button.
	 */
	public void confirmInput() {
		confirm();
	}

	public void confirm() {
		try {
			// Copied to a final String so the background Runnable can capture it.
			final String shopCode = String.valueOf(merchantCodeBtn.getText());
			// Checked on the calling thread; if this throws, the outer catch handles it and no
			// request is sent.
			Assert.isNotBlank(shopCode, context.getString(R.string.shopcode_empty_tip1));
			
			ThreadUtils.run(new Runnable() {
				@Override
				public void run() {
					try {
						progressBox.show();
						// shopType is the field as read when the thread runs, not a copy taken
						// when confirm was called.
						String serverRootUrl = systemService.assignService(shopCode, shopType);
						if(StringUtils.isNotBlank(serverRootUrl)){
							// The URL is stored before queryShop runs; a blank URL skips the query
							// entirely and goes straight to hiding the progress box.
							platform.setServerUrl(serverRootUrl);
							ShareUtils.updateValue(preferences, Constants.SERVER_ROOT_URL, serverRootUrl);
							RemoteResult r = systemService.queryShop(shopCode, shopType);
							if (null != r && r.isSuccess()) {
								// Saved as the text of the short, so "1" or "2".
								ShareUtils.updateValue(preferences, Constants.SHOP_TYPE, String.valueOf(shopType));
								if(shopType == SINGLE_SHOP){
									Shop shop = objectMapper.readValue(r.getData(), Shop.class);
									if(null != shop) {
										loginModule.finishMerchantLogin(shop);
										// Only single shops are added to the code history; a chain
										// login leaves it unchanged.
										logLoginShop(shop.getCode());
									}
								} else if(shopType == CHAIN_SHOP){
									Brand brand = objectMapper.readValue(r.getData(), Brand.class);
									if(null != brand) {
										loginModule.finishMerchantLogin(brand);
									}
								}
								// Posted to the UI thread after either finish call, and posted
								// even when the parsed object was null.
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loginModule.clearByMerchantLogin();
									}
								});
							}
						}
						progressBox.hide();
					} catch (Throwable t) {
						exceptionHandler.handlerException(t);
					}
				}
			});
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}
	
	@Override
	public void finishSelect(String shopCode) {
		this.merchantCodeBtn.setText(shopCode);
		logLoginShop(shopCode);
	}
	
	@Override
	public void removeUserRecord(String shopCode){
		String historyLoginShops = preferences.getString(Constants.HISTORY_LOGINSHOPS, "");
		// Removes one whole code from the comma list: with commas around both, "A,B,C" becomes
		// ",A,B,C," and removing B turns ",B," into "," to give "A,C", while "B" in "AB" is no match.
		// A list equal to the code becomes empty.
		String replaceString = "," + shopCode + ",";
		String newString = ("," + historyLoginShops + ",").replace(replaceString, ",");
		// Drops the added outer commas; Math.max keeps the end index from falling below the start
		// when only "," is left, which gives an empty list.
		newString = newString.substring(1, Math.max(1, newString.length() - 1));
		ShareUtils.updateValue(preferences, Constants.HISTORY_LOGINSHOPS, newString);
	}
	
	public void logLoginShop(String code){
		String historyLoginShops = preferences.getString(Constants.HISTORY_LOGINSHOPS, "");
		// Removing and then appending moves a code to the end: with "A,B,C", logging B gives "A,C"
		// and then "A,C,B", while a new code D gives "A,B,C,D".
		historyLoginShops = replaceChar(historyLoginShops, code);
		historyLoginShops = addChar(historyLoginShops, code);
		ShareUtils.updateValue(preferences, Constants.HISTORY_LOGINSHOPS, historyLoginShops);
	}
	
	/**
	 * A null or empty code leaves the list unchanged; an empty list gets the code with no leading
	 * comma.
	 */
	private String addChar(String old, String news){
		if(null != old && null != news && !news.isEmpty()){
			if(old.isEmpty()){
				old += news;
			} else {
				old = old + "," + news;
			}
		}
		return old;
	}
	
	private String replaceChar(String old, String news){
		if(null != old && !old.isEmpty() && null != news && !news.isEmpty()){
			if(old.equals(news)){
				// A list that is exactly the code becomes empty, and addChar then puts the code
				// back.
				old = "";
			} else if(old.contains(news)){
				// Only a whole code matches, as in removeUserRecord.
				String replaceString = "," + news + ",";
				old = ("," + old + ",").replace(replaceString, ",");
				old = old.substring(1, old.length() - 1);
			}
		}
		return old;
	}

	/**
	 * Clears only the code text; shopType and the button highlight stay as they were.
	 */
	public void reset() {
		merchantCodeBtn.setText("");
	}

	/**
	 * Restores the normal background on the previous target before highlighting the new one;
	 * currentBtn is null only before the first call.
	 */
	private void selectCurrentBtn(Button button) {
		if (null != currentBtn) {
			currentBtn.setBackgroundResource(R.drawable.input);
		}
		currentBtn = button;
		currentBtn.setBackgroundResource(R.drawable.input_down);
		loginModule.registerTarget(MerchantLoginView.this, currentBtn);
	}

	/**
	 * Registers the code button as the target again and highlights it, without touching currentBtn
	 * or the previous button's background.
	 */
	public void initCurrentBtn() {
		loginModule.registerTarget(MerchantLoginView.this, merchantCodeBtn);
		merchantCodeBtn.setBackgroundResource(R.drawable.input_down);
	}

	@Override
	public void setVisibility(int visibility) {
		loginView.setVisibility(visibility);
	}

}
