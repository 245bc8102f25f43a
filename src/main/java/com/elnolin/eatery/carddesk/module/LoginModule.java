/*
 * Runs the login screen by attaching login_module to the global container and creating user and
 * merchant login views that share one login area. The user view is shown when a non-blank shop
 * code is stored in preferences, and the merchant view otherwise. A merchant login returns to user
 * login through finishMerchantLogin. Card input starts a remote login through ThreadUtils.run. On
 * success the result is copied into the platform, the print service is reloaded and the activity's
 * login is called.
 */
package com.elnolin.eatery.carddesk.module;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.remote.ISystemService;
import com.elnolin.eatery.card.remote.utils.LanguageCharsetHelper;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IKeyboardInput;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.LargeKeyboardView;
import com.elnolin.eatery.carddesk.login.MerchantLoginView;
import com.elnolin.eatery.carddesk.login.UserLoginView;
import com.elnolin.eatery.security.bo.Brand;
import com.elnolin.eatery.security.bo.Shop;
import com.elnolin.eatery.security.bo.User;
import com.elnolin.eatery.security.vo.LoginResult;

import org.apache.commons.lang3.StringUtils;

public class LoginModule implements IView{

	public LoginModule(CardApplication application, Platform platform,
			MainActivity context, LayoutInflater inflater,
			FrameLayout globalContainer) {
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.globalContainer = globalContainer;
		
		// Preferences, service, info box, mapper and handler are fetched before init, because
		// initDataView reads sp and the login path uses the others.
		this.sp = ShareUtils.getSP(Constants.APP_NAME, context);
		this.systemService = platform.getBeanFactory().getBean(ISystemService.class);
		this.infoBox = application.getMainBoxRegister().getInfoBox();
		this.objectMapper = platform.getObjectMapper();
		this.exceptionHandler = platform.getExceptionHandler();
		
		init();
	}
	
	private CardApplication application;
	private Platform platform;
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout globalContainer;
	private ISystemService systemService;
	private InfoBox infoBox;
	private ObjectMapper objectMapper;
	private IExceptionHandler exceptionHandler;
	private SharedPreferences sp;
	
	private View moduleView;
	private LinearLayout keyboardContainer;
	private FrameLayout loginContainer;
	private LargeKeyboardView keyboardView;
	private UserLoginView userLoginView;
	private MerchantLoginView merchantLoginView;
	private FrameLayout useGuideContainer;
	private Button userGuideBtn;
	private Button closeUseGuideBtn;
	
	@Override
	public void init() {
		// Order matters: initDataView needs both login views from initMainView, and
		// initButtonEvent needs the guide buttons found there.
		initMainView();
		initDataView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		moduleView = inflater.inflate(R.layout.login_module, null);
		globalContainer.addView(moduleView);
		loginContainer = (FrameLayout) moduleView.findViewById(R.id.login_container);
		keyboardContainer = (LinearLayout) moduleView.findViewById(R.id.keyboard_container);
		keyboardView = new LargeKeyboardView(keyboardContainer, inflater);
		
		// Both login views share loginContainer, and every switch in this class shows one of them
		// and hides the other.
		userLoginView = new UserLoginView(application, platform, context, inflater, loginContainer, this);
		merchantLoginView = new MerchantLoginView(application, platform, context, inflater, loginContainer, this);
		// These are looked up on the activity, not on moduleView, so they must exist in the
		// activity's window: the button in moduleView (attached above), the guide in activity_main.
		userGuideBtn = (Button) context.findViewById(R.id.btn_use_guide_container);
		closeUseGuideBtn = (Button) context.findViewById(R.id.btn_close_use_guide);
		useGuideContainer = (FrameLayout) context.findViewById(R.id.use_guide_container);
		
		userLoginView.setMerchantLoginView(merchantLoginView);
	}

	private void initButtonEvent(){
		userGuideBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useGuideContainer.setVisibility(View.VISIBLE);
			}
		});
		
		closeUseGuideBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useGuideContainer.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private String shopCode;
	private void initDataView() {
		// When no non-blank shop code is stored, merchant login is shown instead of user login.
		shopCode = ShareUtils.getValue(sp, Constants.SHOP_CODE, "");
		if(StringUtils.isNotBlank(shopCode)) {
			userLoginView.setVisibility(View.VISIBLE);
			merchantLoginView.setVisibility(View.INVISIBLE);
			userLoginView.initCurrentBtn();
		}else{
			userLoginView.setVisibility(View.INVISIBLE);
			merchantLoginView.setVisibility(View.VISIBLE);
			merchantLoginView.initCurrentBtn();
		}
	}
	
	public void finishMerchantLogin(final Shop shop){
		// A null shop leaves the previous shopCode in place but is still passed to initShopInfo.
		if(shop!=null){
			shopCode = shop.getCode();
		}
		
		// View changes are posted with runOnUiThread, so this method can be called from any
		// thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//返回登录页
				merchantLoginView.reset();
				userLoginView.initShopInfo(shop);
				
				goBackToUserLogin();
				context.scanBtnGetFocus();	//品牌登录成功后（恢复用户登录后重新获得焦点）
			}
		});
	}
	
	public void finishMerchantLogin(final Brand brand){
		// Same return to user login as the shop variant, but shopCode is not updated and
		// scanBtnGetFocus is not called.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//返回登录页
				merchantLoginView.reset();
				userLoginView.initShopInfo(brand);
				goBackToUserLogin();
			}
		});
	}
	
	public void cardInput(String inputCode){
		// Blank or null input is ignored.
		if(StringUtils.isNotBlank(inputCode)){
			loginByCard(inputCode);
		}
	} 
	
	private void loginByCard(final String cardNo) {
        // Shop type and code are read again from preferences on each attempt, on the calling
        // thread, before the task is handed off.
        final short shopType = Short.valueOf(ShareUtils.getValue(sp, Constants.SHOP_TYPE, null));
		shopCode = ShareUtils.getValue(sp, Constants.SHOP_CODE, "");
		
		// Inside the task, a null result is ignored and a failed one shows its message at level 2.
		// Any Throwable, including a Jackson parse error, goes to the exception handler.
		ThreadUtils.run(new Runnable(){
			@Override
			public void run(){
				try{
					RemoteResult remoteResult = systemService.loginByCard(shopCode, cardNo, shopType);
					if(remoteResult != null){
						if(remoteResult.isSuccess()){
							LoginResult loginResult = objectMapper.readValue(remoteResult.getData(), LoginResult.class);
							successUserLogin(loginResult);
						}else{
							infoBox.show(context.getString(R.string.tip), remoteResult.getMessage(), (short)2);
						}
					}
				}catch(Throwable t){
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	public void successUserLogin(LoginResult loginResult){
		platform.setActions(loginResult.getActions());
		User user = loginResult.getUser();
		platform.setType(loginResult.getType());
		platform.setUser(user);
		platform.setOpUserId(user.getId());
		platform.setEntityId(user.getEntityId());
		// The file url wraps the returned value with an http scheme prefix and a fixed path
		// suffix.
		platform.setFileUrl("http://" + loginResult.getFileUrl() + "/zmfile");
		
		// Language falls back to zh-CN when empty, and charset falls back to iso8859-1 when the
		// lookup gives nothing. The lookup uses the language as returned, before underscores
		// become hyphens, so "en_US" is looked up as is and then stored as "en-US".
		String language = loginResult.getLanguage();
		String charset = null;
		if(StringUtils.isEmpty(language)){
			language = "zh-CN";
		}
		if(StringUtils.isNotEmpty(language)){
			charset = LanguageCharsetHelper.getCharset(language);
		}
		if(StringUtils.isEmpty(charset)){
			charset = "iso8859-1";
		}
		
		language = language.replace('_', '-');
		
		platform.setLanguage(language);
		platform.setCharset(charset);
		
		// The print service is reloaded only after language and charset are stored on the
		// platform, and the activity's login is the last step.
		IPrintService printService = platform.getBeanFactory().getBean(IPrintService.class);
		printService.reload();
		this.context.login();
	}
	
	public void registerTarget(IKeyboardInput keyboardInput, Button invokeItem) {
		keyboardView.registeTarget(keyboardInput, invokeItem);
	}
	
	public void forwardToMerchantLogin() {
		userLoginView.setVisibility(View.INVISIBLE);
		merchantLoginView.setVisibility(View.VISIBLE);
		merchantLoginView.initCurrentBtn();
	}
	
	/**
	 * Same switch as the stored-shop-code branch of initDataView; both finishMerchantLogin
	 * variants also end here.
	 */
	public void goBackToUserLogin(){
		userLoginView.setVisibility(View.VISIBLE);
		merchantLoginView.setVisibility(View.INVISIBLE);
		userLoginView.initCurrentBtn();
	}
	
	public void clearByMerchantLogin(){
		userLoginView.clearInfo();
	}
	
	public void clearPwd(){
		userLoginView.clearPwd();
	}
	
	@Override
	public void setVisibility(int visibility){
		moduleView.setVisibility(visibility);
	}

	public void setInvokeItem(Button invokeItem) {
		keyboardView.setInvokeItem(invokeItem);
	}
}
