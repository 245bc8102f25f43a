/*
 * Runs the staff login screen: it inflates its layout into the shared container, routes every
 * click to onClick, and fills the fields from shared preferences (shop code and name, a
 * comma-joined list of past users, a recorded password). The user name and password buttons act as
 * input targets: selectCurrentBtn highlights one and registers it with LoginModule, and the
 * keyboard's confirm key calls doLogin like the login button does. doLogin checks the fields, then
 * calls ISystemService.login on a background thread and passes the decoded LoginResult to
 * LoginModule. After a successful login it moves the user to the end of the history list and saves
 * or clears the password.
 */
package com.elnolin.eatery.carddesk.login;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.elnolin.eatery.security.vo.LoginResult;
import com.elnolin.rerp.exception.BizValidateException;

import org.apache.commons.lang3.StringUtils;

/**
 * 员工登录界面
 */
public class UserLoginView implements IView, View.OnClickListener, IKeyboardInput, ISelectUserClient {

	/**
	 * 主界面
	 */
	private View loginView = null;

	/**
	 * 当前选中的txt
	 */
	private Button currentBtn = null;

	/**
	 * 商铺名称
	 */
	private Button merchantNameBtn = null;

	/**
	 * 用户名称
	 */
	private Button userNameBtn = null;

	/**
	 * 密码
	 */
	private Button passwordBtn = null;

	/**
	 * 登录按钮
	 */
	private Button loginBtn = null;

	/**
	 * 版本信息
	 */
	private TextView versionTxt = null;

	/**
	 * 记住密码
	 */
	private TextView rememberImg = null;

	/**
	 * 选择已经登录的用户
	 */
	private Button selectUserBtn = null;

	/**
	 * 当前IP地址
	 */
	private TextView ipTxt = null;

	private FrameLayout mainContainer;

	private LayoutInflater inflater;

	private LoginModule loginModule;

	private Platform platform;
	private MainActivity context;

	private SharedPreferences preferences;

	private MerchantLoginView merchantLoginView;

	/**
	 * Split from the comma-joined history; the last entry is the most recent user, because
	 * logLoginUser appends names at the end.
	 */
	private String[] historyUsers;

	/**
	 * Read from the platform once at init; a blank value makes the screen show the not-connected
	 * text instead of an address.
	 */
	private String ipAddress;

	/**
	 * Shop code sent with every login; loaded from preferences at init and replaced by either
	 * initShopInfo overload.
	 */
	private String shopCode;

	private ObjectMapper objectMapper;

	private ISystemService systemService;

	private ProgressBox progressBox;

	private SelectUserBox selectUserBox;

	private IExceptionHandler exceptionHandler;

	public UserLoginView(CardApplication cardApplication, Platform platform, MainActivity context,
			LayoutInflater inflater, FrameLayout mainContainer, LoginModule loginModule) {
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.mainContainer = mainContainer;
		this.loginModule = loginModule;
		this.preferences = ShareUtils.getSP(Constants.APP_NAME, context);
		this.objectMapper = platform.getObjectMapper();
		this.systemService = platform.getBeanFactory().getBean(ISystemService.class);
		this.progressBox = cardApplication.getMainBoxRegister().getProgressBox();
		this.selectUserBox = cardApplication.getMainBoxRegister().getSelectUserBox();
		this.exceptionHandler = platform.getExceptionHandler();
		// Runs last, because initDataView reads preferences and selectCurrentBtn uses loginModule,
		// both set above.
		this.init();
	}

	/*
	 * (non-Javadoc)
	 * @see com.elnolin.eatery.carddesk.IView#init()
	 */
	@Override
	public void init() {
		// Order matters: the later steps use the buttons that initMainView looks up.
		this.initMainView();
		this.initButtonEvent();
		this.initDataView();
	}

	/*
	 * (non-Javadoc)
	 * @see com.elnolin.eatery.carddesk.IView#initMainView()
	 */
	@Override
	public void initMainView() {
		// Inflated without a parent and then added to the container, so the view is shown as soon
		// as it is built.
		this.loginView = inflater.inflate(R.layout.user_login_view, null);
		this.mainContainer.addView(loginView);
		// 商户名称
		this.merchantNameBtn = (Button) loginView.findViewById(R.id.btn_merchant_name);
		// 用户名称
		this.userNameBtn = (Button) loginView.findViewById(R.id.btn_username);
		// 密码
		this.passwordBtn = (Button) loginView.findViewById(R.id.btn_password);
		// 登录按钮
		this.loginBtn = (Button) loginView.findViewById(R.id.btn_login);
		// 选择已经登录的用户
		this.selectUserBtn = (Button) loginView.findViewById(R.id.btn_select_user);
		// 版本信息
		this.versionTxt = (TextView) loginView.findViewById(R.id.txt_version);
		// IP地址
		this.ipTxt = (TextView) loginView.findViewById(R.id.txt_ip);
		// 记住密码
		this.rememberImg = (TextView) loginView.findViewById(R.id.img_remember_password);
		// The user name field is the first input target, so keyboard input starts there.
		selectCurrentBtn(userNameBtn);
	}

	private void initButtonEvent() {
		// 商户登录
		this.merchantNameBtn.setOnClickListener(this);
		// 输入用户名
		this.userNameBtn.setOnClickListener(this);
		// 输入密码
		this.passwordBtn.setOnClickListener(this);
		// 正式登录
		this.loginBtn.setOnClickListener(this);
		// 已经登录的用户
		this.selectUserBtn.setOnClickListener(this);
		//记住密码
		this.rememberImg.setOnClickListener(this);
	}

	private void initDataView() {
		ipAddress = platform.getCurrentIp();
		if (StringUtils.isBlank(ipAddress)) {
			ipTxt.setText(context.getString(R.string.unlink_internet));
		} else {
			ipTxt.setText(context.getString(R.string.ip_address) + ipAddress);
		}
		// History is stored as "a,b,c"; this shows "c", the user who logged in last.
		String historyLoginUsers = this.preferences.getString(Constants.HISTORY_LOGINUSERS, "");
		if (StringUtils.isNotBlank(historyLoginUsers)) {
			historyUsers = historyLoginUsers.split(",");
			if (historyUsers != null && historyUsers.length > 0) {
				userNameBtn.setText(historyUsers[historyUsers.length - 1]);
			}
		}
		// Shop code and name come back from preferences, where initShopInfo saved them, so the
		// choice survives a restart.
		shopCode = ShareUtils.getValue(preferences, Constants.SHOP_CODE, "");
		merchantNameBtn.setText(ShareUtils.getValue(preferences, Constants.SHOP_NAME, ""));
		initRememberPwdBtnStatus();
	}

	/**
	 * 初始化记住密码按钮状态
	 */
	private void initRememberPwdBtnStatus() {
		// A non-blank "recordedPwd" means remember-password was on; the tag "1"/"0" keeps that
		// state for switchBtnStatus and rememberPwd.
		String pwd = ShareUtils.getValue(preferences, "recordedPwd", "");
		passwordBtn.setText(pwd);
		if (StringUtils.isNotBlank(pwd)) {
			rememberImg.setTag("1");
			rememberImg.setBackgroundResource(R.drawable.linkicon_check);
		} else {
			rememberImg.setTag("0");
			rememberImg.setBackgroundResource(R.drawable.linkicon_uncheck);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Any Throwable from a handler goes to the platform exception handler, so a failing click
		// never leaves this method.
		try {
			// Button is a subclass of TextView, so buttons must be tested first; only views that
			// are not buttons, such as rememberImg, reach the TextView branch.
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (merchantNameBtn == btn) {
					//店铺名称
					this.loginModule.forwardToMerchantLogin();
				} else if (userNameBtn == btn || passwordBtn == btn) {
					this.selectCurrentBtn(btn);
				} else if (loginBtn == btn) {
					//正式登录
					this.doLogin();
				} else if (selectUserBtn == btn) {
					// 选择已经登录的用户
					String historyLoginUsers = ShareUtils.getValue(preferences, Constants.HISTORY_LOGINUSERS, "");
					// The box gets the raw comma-joined string and this view as its client; a pick
					// comes back through finishSelect and a deletion through removeUserRecord.
					selectUserBox.initDataView(this.context.getString(R.string.employee), historyLoginUsers, this);
					selectUserBox.show();
				}
			} else if (v instanceof TextView) {
				TextView tv = (TextView) v;
				if (tv == rememberImg) {
                    this.switchBtnStatus();
				}
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * 切换记住密码按钮状态
	 */
	private void switchBtnStatus() {
		// Turning the option on saves whatever the password field holds now; turning it off clears
		// the saved value. A tag other than "0" or "1" changes nothing.
		String pwd = String.valueOf(passwordBtn.getText());
		String value = String.valueOf(rememberImg.getTag());
		if ("0".equals(value)) {
			rememberImg.setTag("1");
			rememberImg.setBackgroundResource(R.drawable.linkicon_check);
			ShareUtils.updateValue(preferences, "recordedPwd", pwd);
		} else if ("1".equals(value)) {
			rememberImg.setTag("0");
			rememberImg.setBackgroundResource(R.drawable.linkicon_uncheck);
			ShareUtils.updateValue(preferences, "recordedPwd", "");
		}
	}

	/**
	 * Only one field is highlighted at a time: the previous target gets the plain background again
	 * before the new one is highlighted and registered with loginModule.
	 */
	private void selectCurrentBtn(Button button) {
		if (this.currentBtn != null) {
			this.currentBtn.setBackgroundResource(R.drawable.input);
		}
		this.currentBtn = button;
		this.currentBtn.setBackgroundResource(R.drawable.input_down);
		this.loginModule.registerTarget(this, currentBtn);
	}

	/**
	 * Both overloads save code and name so initDataView can restore them later.
	 */
	public void initShopInfo(Shop shop) {
		this.merchantNameBtn.setText(shop.getName());
		this.shopCode = shop.getCode();
		ShareUtils.updateValue(preferences, Constants.SHOP_CODE, shop.getCode());
		ShareUtils.updateValue(preferences, Constants.SHOP_NAME, shop.getName());
	}

	public void initShopInfo(Brand brand) {
		this.merchantNameBtn.setText(brand.getName());
		this.shopCode = brand.getCode();
		ShareUtils.updateValue(preferences, Constants.SHOP_CODE, brand.getCode());
		ShareUtils.updateValue(preferences, Constants.SHOP_NAME, brand.getName());
	}

	/**
	 * 初始化默认选择按钮
	 */
	public void initCurrentBtn() {
		// Registers the current target again without changing the highlight, so the field chosen
		// before stays active; with no target yet, the user name field is used.
		if (this.currentBtn != null) {
			this.loginModule.registerTarget(this, currentBtn);
		} else {
			selectCurrentBtn(userNameBtn);
		}
	}

	/**
	 * Checks run in this order: shop type, shop code, user name, password. An empty field becomes
	 * the input target before its error is thrown, and all errors go to exceptionHandler.
	 */
	private void doLogin() {
		try {
			final String username = String.valueOf(userNameBtn.getText());
			final String password = String.valueOf(passwordBtn.getText());
			// The shop type is kept as text in preferences and parsed to a short for the login
			// call.
			final short shopType = Short.valueOf(ShareUtils.getValue(preferences, Constants.SHOP_TYPE, null));

			Assert.isNotBlank(shopCode, context.getString(R.string.shopcode_empty_tip));

			if (StringUtils.isBlank(username)) {
				// 用户名不能为空
				this.selectCurrentBtn(this.userNameBtn);
				throw new BizValidateException(context.getString(R.string.username_empty_tip));
			}
			if (StringUtils.isBlank(password)) {
				// 密码不能为空
				this.selectCurrentBtn(this.passwordBtn);
				throw new BizValidateException(context.getString(R.string.password_empty_tip));
			}

			// The remote call runs off the UI thread; username and password are final so the
			// Runnable can use them.
			ThreadUtils.run(new Runnable() {
				@Override
				public void run() {
					try {
						progressBox.show();
						RemoteResult remoteResult = systemService.login(shopCode, username, password, shopType);
						// A null or failed result skips the success steps and only hides the
						// progress box.
						if (remoteResult != null && remoteResult.isSuccess()) {
							// The result data is JSON read into a LoginResult.
							LoginResult loginResult = objectMapper.readValue(remoteResult.getData(), LoginResult.class);
							// 成功登陆系统
							loginModule.successUserLogin(loginResult);
							// 记录登录历史用户
							logLoginUser(loginResult.getUser().getUsername());
							// 记住密码
							rememberPwd();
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
	public void finishSelect(String username) {
		this.userNameBtn.setText(username);
		// 记录登录历史用户
		logLoginUser(username);
	}

	@Override
	public void removeUserRecord(String username) {
		String replaceString = null;
		String newString = null;
		String historyLoginUsers = this.preferences.getString(Constants.HISTORY_LOGINUSERS, "");
		// Only a whole name matches: with commas around the list and the name, removing "admin"
		// leaves "admin2" alone.
		replaceString = "," + username + ",";
		// Trace: history "a,b,c" with "b" removed becomes ",a,b,c," and then ",a,c,", and cutting
		// the outer commas gives "a,c".
		newString = ("," + historyLoginUsers + ",").replace(replaceString, ",");
		// Math.max keeps the end index from falling below the start: removing the only name "b"
		// leaves ",", and this yields "".
		newString = newString.substring(1, Math.max(1, newString.length() - 1));
		ShareUtils.updateValue(this.preferences, Constants.HISTORY_LOGINUSERS, newString);
	}

	/**
	 * Removes the name and then appends it, so each name appears once and the newest is last:
	 * "a,b" after logging "a" becomes "b,a".
	 */
	public void logLoginUser(String username) {
		String historyLoginUsers = this.preferences.getString(Constants.HISTORY_LOGINUSERS, "");
		historyLoginUsers = replaceChar(historyLoginUsers, username);
		historyLoginUsers = addChar(historyLoginUsers, username);
		ShareUtils.updateValue(this.preferences, Constants.HISTORY_LOGINUSERS, historyLoginUsers);
	}

	/**
	 * A null list or an empty name leaves the list unchanged; an empty list gets the name without
	 * a leading comma.
	 */
	private String addChar(String old, String news) {
		if (old == null || news == null || news.isEmpty()) {
			return old;
		} else {
			if (old.isEmpty()) {
				old = old + news;
			} else {
				old = old + "," + news;
			}
		}
		return old;
	}

	/**
	 * Empty input returns the list unchanged; a list equal to the name becomes empty.
	 */
	private String replaceChar(String old, String news) {
		if (old == null || old.isEmpty() || news == null || news.isEmpty()) {
			// ignored
		} else {
			if (old.equals(news)) {
				old = "";
			} else {
				// contains is only a quick check; the wrapped replace below decides whether a
				// whole entry matches.
				if (old.contains(news)) {
					// Only a whole name matches, as in removeUserRecord, and it is taken literally.
					String replaceString = "," + news + ",";
					old = ("," + old + ",").replace(replaceString, ",");
					// The case where the list equals the name was handled above, so the string
					// here keeps at least two characters and the cut cannot fail.
					old = old.substring(1, old.length() - 1);
				}
			}
		}
		return old;
	}

	/**
	 * 记住密码
	 */
	private void rememberPwd() {
		// Called only after a successful login: the typed password is saved when the tag is "1"
		// and cleared otherwise.
		String pwd = String.valueOf(passwordBtn.getText());
		String value = String.valueOf(rememberImg.getTag());
		if ("1".equals(value)) {
			ShareUtils.updateValue(preferences, "recordedPwd", pwd);
		} else {
			ShareUtils.updateValue(preferences, "recordedPwd", "");
		}
	}

	public void clearPwd() {
		passwordBtn.setText("");
		rememberImg.setTag("0");
		rememberImg.setBackgroundResource(R.drawable.linkicon_uncheck);
		ShareUtils.updateValue(preferences, "recordedPwd", "");
	}

	public void clearInfo() {
		// Clears the history and the saved password but leaves the stored shop code and name.
		ShareUtils.updateValue(preferences, Constants.HISTORY_LOGINUSERS, "");
		userNameBtn.setText("");
		passwordBtn.setText("");
		rememberImg.setTag("0");
		rememberImg.setBackgroundResource(R.drawable.linkicon_uncheck);
		ShareUtils.updateValue(preferences, "recordedPwd", "");
	}

	@Override
	public void letterInput() {

	}

	@Override
	public void confirmInput() {
		// The keyboard confirm key submits the form just as the login button does.
		this.doLogin();
	}

	/*
	 * (non-Javadoc)
	 * @see com.elnolin.eatery.carddesk.IView#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility) {
		loginView.setVisibility(visibility);
	}

	public void show() {
		// Showing the screen always makes the user name field the input target again, even if the
		// password field was active before.
		this.loginView.setVisibility(View.VISIBLE);
		this.selectCurrentBtn(this.userNameBtn);
	}

	public void hide() {
		// INVISIBLE hides the view but keeps its place in the container layout.
		this.loginView.setVisibility(View.INVISIBLE);
		this.loginModule.setInvokeItem(null);
	}

	public void setMerchantLoginView(MerchantLoginView merchantLoginView) {
		this.merchantLoginView = merchantLoginView;
	}

}
