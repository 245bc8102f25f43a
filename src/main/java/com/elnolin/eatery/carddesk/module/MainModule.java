/*
 * Builds the main screen: it inflates the main layout into the global container, creates every
 * feature sub-module inside one shared main container, and switches between them with the
 * navigation buttons. currentModule and currentNavBtn hold the module on show and the highlighted
 * button. switchModule hides the old module, reloads data in the new one and moves the highlight.
 * reset() rebuilds, from the platform's action list, which buttons are visible and which module
 * opens first. Scanned card codes arrive through cardInput and go to the module on show or to the
 * login module.
 */
package com.elnolin.eatery.carddesk.module;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.IViewModule;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.security.bo.Action;
import com.elnolin.eatery.security.bo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 主界面视图类
 */
public class MainModule implements IView, View.OnClickListener {
    /**
     * Action codes matched against the platform's action list; initActions maps each one to the
     * container of its navigation button, and codes not listed here are ignored.
     */
    private static final String ACTION_PAD_CARD = "PAD_CARD";
    private static final String ACTION_PAD_KIND_CARD = "PAD_KIND_CARD";
    private static final String ACTION_PAD_CARD_CHARGE = "PAD_CARD_CHARGE";
    private static final String ACTION_PAD_CHARGE_REPORT = "PAD_CHARGE_REPORT";
    private static final String ACTION_PAD_ISSUE_INFO = "PAD_ISSUE_INFO";
    private static final String ACTION_PAD_DEGREE_CHANGE = "PAD_DEGREE_CHANGE";

    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private LayoutInflater inflater;
    private FrameLayout globalContainer;
    private IExceptionHandler exceptionHandler;
    private MessageBox messageBox;

    private View moduleView;

    private FrameLayout mainContainer;
    private Button userBtn;

    private Button customerBtn;
    private Button cardSetBtn;
    private Button rechargeBtn;
    private Button formBtn;
    private Button preferenceBtn;
    private Button exchangeBtn;

    private Button settingBtn;

    private FrameLayout customerContainer;
    private FrameLayout cardSetContainer;
    private FrameLayout rechargeContainer;
    private FrameLayout formContainer;
    private FrameLayout preferenceContainer;
    private FrameLayout exchangeContainer;

    private Button helpBtn;

    private Button currentNavBtn;
    private IViewModule currentModule;

    /**
     * Maps an action code to the button container it reveals; initActions refills it each time it
     * runs.
     */
    private Map<String, FrameLayout> actionMap = new HashMap<String, FrameLayout>();

    /**
     * Set from outside through setLoginModule; cardInput forwards to it any code that the module
     * on show does not take.
     */
    private LoginModule loginModule;

    private CustomerModule customerModule;
    private CardSettingModule cardSettingModule;
    private RechargeModule rechargeModule;
    private ReportModule reportModule;
    private NotificationModule notificationModule;
    private ExchangeModule exchangeModule;
    private SettingModule settingModule;
    
    /**
     * The container of the first permitted action found in initActions; it decides which module
     * reset() opens, and logout clears it.
     */
    private FrameLayout currentFrameLayout;
    
    /**
     * Card source tags passed with scanned input: cardInput routes to the recharge module only for
     * tag 3 and to the exchange module only for tag 4, and onClick hands RECHARGE_TAG to the
     * activity when recharge opens.
     */
    private short ENTITY_TAG = 1;
    private short PUBLISH_TAG = 2;
    private short RECHARGE_TAG = 3;
    private short EXCHANGE_TAG = 4;
    private short RECHARGECARD_TAG = 5;



    /**
     * The exception handler and message box are fetched before init() because the button clicks
     * wired up at the end of init() use both.
     */
    public MainModule(CardApplication application, Platform platform,
                      MainActivity context, LayoutInflater inflater,
                      FrameLayout globalContainer) {
        this.application = application;
        this.platform = platform;
        this.context = context;
        this.inflater = inflater;
        this.globalContainer = globalContainer;

        this.exceptionHandler = platform.getExceptionHandler();
        this.messageBox = application.getMainBoxRegister().getMessageBox();

        init();
    }

    /**
     * 初始化视图
     */
    @Override
    public void init() {
        // Order matters: initModule needs the mainContainer found in initMainView, and
        // initButtonEvent needs the buttons looked up there.
        initMainView();

        initModule();

        initButtonEvent();
    }

    /**
     * 初始化界面视图组件
     */
    @Override
    public void initMainView() {

        // Inflated with a null parent and then added to globalContainer explicitly.
        moduleView = inflater.inflate(R.layout.main_module, null);
        globalContainer.addView(moduleView);

        mainContainer = (FrameLayout) moduleView.findViewById(R.id.main_container);

        userBtn = (Button) moduleView.findViewById(R.id.btn_logout);

        customerBtn = (Button) moduleView.findViewById(R.id.btn_customer);
        cardSetBtn = (Button) moduleView.findViewById(R.id.btn_card_seting);
        rechargeBtn = (Button) moduleView.findViewById(R.id.btn_cardrecharge);
        formBtn = (Button) moduleView.findViewById(R.id.btn_rechargeforms);
        preferenceBtn = (Button) moduleView.findViewById(R.id.btn_preferenceinfo);
        exchangeBtn = (Button) moduleView.findViewById(R.id.btn_creditsexchange);

        // Each navigation button sits in its own container, and initActions grants or denies
        // access by hiding or showing these containers rather than the buttons.
        customerContainer = (FrameLayout) moduleView.findViewById(R.id.btn_customer_container);
        cardSetContainer = (FrameLayout) moduleView.findViewById(R.id.btn_card_seting_container);
        rechargeContainer = (FrameLayout) moduleView.findViewById(R.id.btn_cardrecharge_container);
        formContainer = (FrameLayout) moduleView.findViewById(R.id.btn_rechargeforms_container);
        preferenceContainer = (FrameLayout) moduleView.findViewById(R.id.btn_preferenceinfo_container);
        exchangeContainer = (FrameLayout) moduleView.findViewById(R.id.btn_creditsexchange_container);

        settingBtn = (Button) moduleView.findViewById(R.id.btn_more);
        helpBtn = (Button) moduleView.findViewById(R.id.btn_show_help);

    }

    /**
     * 给按钮设置事件
     */
    private void initButtonEvent() {
        // Every button shares this class as its listener, and onClick tells them apart by
        // identity.
        userBtn.setOnClickListener(this);

        customerBtn.setOnClickListener(this);
        cardSetBtn.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        formBtn.setOnClickListener(this);
        preferenceBtn.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);

        settingBtn.setOnClickListener(this);
    }

    /**
     * 初始化所有子模块
     */
    private void initModule() {
        // Each sub-module inflates its own layout into the same mainContainer when it is built, so
        // all seven stay in the view tree and only their visibility decides which one is seen.
        customerModule = new CustomerModule(application, platform, context, inflater, mainContainer);
        cardSettingModule = new CardSettingModule(application, platform, context, inflater, mainContainer);
        rechargeModule = new RechargeModule(application, platform, context, inflater, mainContainer);
        reportModule = new ReportModule(application, platform, context, inflater, mainContainer);
        notificationModule = new NotificationModule(application, platform, context, inflater, mainContainer);
        exchangeModule = new ExchangeModule(application, platform, context, inflater, mainContainer);
        settingModule = new SettingModule(application, platform, context, inflater, mainContainer);
    }

    /**
     * 初始化显示数据
     */
    public void initDataView() {
        // Puts the logged-in user's name on the logout button; with no user the button keeps its
        // current text.
        User user = platform.getUser();
        if (user != null) {
            userBtn.setText(user.getName());
        }
    }

    /**
     * 初始化按钮显示隐藏
     */
    private void initActions() {
        actionMap.clear();

        actionMap.put(ACTION_PAD_CARD, customerContainer);
        actionMap.put(ACTION_PAD_KIND_CARD, cardSetContainer);
        actionMap.put(ACTION_PAD_CARD_CHARGE, rechargeContainer);
        actionMap.put(ACTION_PAD_CHARGE_REPORT, formContainer);
        actionMap.put(ACTION_PAD_ISSUE_INFO, preferenceContainer);
        actionMap.put(ACTION_PAD_DEGREE_CHANGE, exchangeContainer);

        // Every permission container starts hidden, so only actions granted in the current list
        // end up visible.
        for (Map.Entry<String, FrameLayout> entry : actionMap.entrySet()) {
            entry.getValue().setVisibility(View.GONE);
        }

        List<Action> actions = platform.getActions();
        List<String> card_actions = new ArrayList<String>();

        // Example: codes [X, PAD_CARD_CHARGE, PAD_CARD] show the recharge and customer containers,
        // ignore X, and make recharge the opening module because PAD_CARD_CHARGE is the first
        // known code. A null or empty list, or one with no known code, opens settings instead.
        if (actions != null && actions.size() > 0) {

            // 迭代并显示当前支持的操作
            for (int i = 0, size = actions.size(); i < size; i++) {
                if (actionMap.containsKey(actions.get(i).getCode())) {
                    card_actions.add(actions.get(i).getCode());
                    // card_actions.get(0) is always the first code matched, so this keeps pointing
                    // at the first visible container however many more codes match.
                    currentFrameLayout = actionMap.get(card_actions.get(0));   //用于第一个Visable==true的控件上
                    actionMap.get(actions.get(i).getCode()).setVisibility(View.VISIBLE);
                }
            }

            // 根据支持的操作，显示相应的视图模块
            if (card_actions != null && card_actions.size() > 0) {
                // A non-empty card_actions always makes currentFrameLayout one of the six
                // containers, so exactly one branch sets the button and module. The settings
                // button has no permission container, so initActions never hides it.
                if (currentFrameLayout == customerContainer) {
                    // 顾客管理
                    currentNavBtn = customerBtn;
                    currentModule = customerModule;
                } else if (currentFrameLayout == cardSetContainer) {
                    // 卡设置
                    currentNavBtn = cardSetBtn;
                    currentModule = cardSettingModule;
                } else if (currentFrameLayout == rechargeContainer) {
                    // 充值
                    currentNavBtn = rechargeBtn;
                    currentModule = rechargeModule;
                } else if (currentFrameLayout == formContainer) {
                    // 报表
                    currentNavBtn = formBtn;
                    currentModule = reportModule;
                } else if (currentFrameLayout == preferenceContainer) {
                    // 优惠
                    currentNavBtn = preferenceBtn;
                    currentModule = notificationModule;
                } else if (currentFrameLayout == exchangeContainer) {
                    // 积兑
                    currentNavBtn = exchangeBtn;
                    currentModule = exchangeModule;
                }
            } else {
                // 更多
                currentNavBtn = settingBtn;
                currentModule = settingModule;
            }
        } else {
            // 更多
            currentNavBtn = settingBtn;
            currentModule = settingModule;
        }
    }

    @Override
    public void onClick(View v) {
        // Any failure while handling a click, including the Button cast, goes to the platform
        // exception handler instead of propagating.
        try {
            Button btn = (Button) v;
            if (btn == userBtn) {
                // Logout asks for confirmation first; registering this class as the confirm
                // listener routes the confirm button back into onClick.
                messageBox.show(context.getString(R.string.tip),
                        context.getString(R.string.logout_tip));
                messageBox.setConfirmListener(this);
            } else if (btn == messageBox.getConfrimBtn()) {
                messageBox.hide();
                if (currentNavBtn != null) {
                    currentNavBtn.setBackgroundResource(0);
                    currentNavBtn = null;
                }
                if (currentModule != null) {
                    currentModule.setVisibility(View.INVISIBLE);
                    currentModule = null;
                }
                currentFrameLayout = null;
                context.logout();
            }

            // The logout and confirm buttons match none of these branches, so this chain acts only
            // on navigation buttons.
            if (btn == customerBtn) {
                switchModule(customerBtn, customerModule);
            } else if (btn == cardSetBtn) {
                switchModule(cardSetBtn, cardSettingModule);
            } else if (btn == rechargeBtn) {
                switchModule(rechargeBtn, rechargeModule);
                // Opening recharge also asks the activity to focus the scan button with the
                // recharge tag, which is the tag cardInput needs in order to route to this module.
                context.scanBtnGetFocus(RECHARGE_TAG);
            } else if (btn == formBtn) {
                switchModule(formBtn, reportModule);
            } else if (btn == preferenceBtn) {
                switchModule(preferenceBtn, notificationModule);
            } else if (btn == exchangeBtn) {
                switchModule(exchangeBtn, exchangeModule);
            } else if (btn == settingBtn) {
                switchModule(settingBtn, settingModule);
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * 点击按钮时切换模块页面
     * @param navBtn
     * @param module
     */
    private void switchModule(Button navBtn, IViewModule module) {
        // Hides the old module, reloads the new one's data, then shows it; choosing the module
        // already on show re-runs its initDataView. navBtn and module must be non-null.
        if (currentModule != null) {
            currentModule.setVisibility(View.INVISIBLE);
        }
        currentModule = module;
        currentModule.initDataView();
        currentModule.setVisibility(View.VISIBLE);

        // Background resource 0 removes the highlight from the previously selected button.
        if (currentNavBtn != null) {
            currentNavBtn.setBackgroundResource(0);
        }
        currentNavBtn = navBtn;
        currentNavBtn.setBackgroundResource(R.drawable.navbtn_current);
    }

    /**
     * 卡号分发至当前模块
     *
     * @param inputCode
     * @param card_tag
     */
    public void cardInput(String inputCode,short card_tag) {
        // Blank or null codes are dropped. The customer module takes any tag, recharge only tag 3
        // and exchange only tag 4. Anything else, including a tag that does not match the module
        // on show, goes to the login module, which must already have been set.
        if (StringUtils.isNotBlank(inputCode)) {
            if (currentModule == customerModule) {
                customerModule.findCard(inputCode,card_tag);
            } else if (currentModule == rechargeModule && card_tag == RECHARGE_TAG) {
                rechargeModule.findCard(inputCode);
            } else if (currentModule == exchangeModule && card_tag == EXCHANGE_TAG) {
                exchangeModule.findCard(inputCode);
            } else {
                loginModule.cardInput(inputCode);
            }
        }
    }

    /**
     * 设置登录界面对象
     *
     * @param loginModule
     */
    public void setLoginModule(LoginModule loginModule) {
        this.loginModule = loginModule;
    }

    /**
     * 重置按钮和当前模块视图
     */
    public void reset() {
        // initActions always leaves currentNavBtn and currentModule set, so switchModule here
        // opens the first permitted module, or settings, with its button highlighted.
        initActions();

        switchModule(currentNavBtn, currentModule);
    }

    /**
     * 处理图片数据
     *
     * @param bitmap
     * @param filePath
     */
    public void setParams(Bitmap bitmap, File filePath) {
        // Image data is used only by the notification module's publish view, so it is passed
        // straight there whichever module is on show.
        this.notificationModule.setParams(bitmap, filePath);
    }

    /**
     * 设置视图可见还是不可见
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Toggles only the outer layout; each sub-module keeps its own visibility.
        moduleView.setVisibility(visibility);
    }
}
