/*
 * Shows a phone-number entry box over the given container, with an on-screen keypad that types
 * into the number text, and looks up the card status for the entered number. The constructor takes
 * its services from the platform and the application's box register, then inflates the view and
 * wires the three buttons. Pressing sure checks the text and queries the customer service inside
 * ThreadUtils.run. A successful, parsable result is handed to the card publish panel, which must
 * first be supplied through initCardPublishPanel. Cancel and the background button only hide the
 * box, and show clears the number each time the box opens.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.CardQueryVO;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.panel.CardPublishPanel;

/**
 * 用于验证电话号码的box
 * 
 */
public class VerifyPhoneNumBox implements IView, View.OnClickListener {

    private MainActivity context;      // UI上下文
    private LayoutInflater inflater; // 填充器
    private FrameLayout container; // 容器
    private View phoneView; // 本box的视图
    private Button backgroundBtn; // 背景的按钮
    private Button cancelBtn; // 取消的按钮
    private Button sureBtn; // 确认按钮
    private TextView phoneNumTxt; // 电话号码显示
    private LinearLayout keyboardContainer; // 小键盘的容器
    /**
     * Keypad built inside keyboardContainer; its target text view and clicked flag are reset again
     * on every show.
     */
    private SmallNumButtonView smallNumButtonView; // 显示的小键盘

    /** 异常处理器 */
    private IExceptionHandler exceptionHandler;
    private ICustomerService customerService;
    private ProgressBox progressBox;
    private InfoBox infoBox;
    /**
     * Receives the lookup results; it stays null until initCardPublishPanel is called, and the
     * query task dereferences it on success.
     */
    private CardPublishPanel cardPublishPanel;
    private ObjectMapper objectMapper;

    public VerifyPhoneNumBox(final CardApplication application, MainActivity context,
                             Platform platform, LayoutInflater inflater, FrameLayout container) {
        this.context = context;
        this.inflater = inflater;
        this.container = container;
        this.exceptionHandler = platform.getExceptionHandler();
        this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
        this.progressBox = application.getMainBoxRegister().getProgressBox();
        this.infoBox = application.getMainBoxRegister().getInfoBox();
        this.objectMapper = platform.getObjectMapper();
        // init runs last because inflating and adding the view need the inflater and container
        // assigned above.
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
    }

    /**
     * 取得实例
     * 
     * @param cardPublishPanel
     */
    public void initCardPublishPanel(CardPublishPanel cardPublishPanel) {
        this.cardPublishPanel = cardPublishPanel;
    }

    @Override
    public void initMainView() {
        // Inflated without a parent and then added as the container's newest child, so in the
        // FrameLayout it draws above the children added before it.
        phoneView = inflater.inflate(R.layout.verify_phonenum_box, null);
        container.addView(phoneView);

        backgroundBtn = (Button) phoneView.findViewById(R.id.btn_background);
        cancelBtn = (Button) phoneView.findViewById(R.id.btn_cancel);
        sureBtn = (Button) phoneView.findViewById(R.id.btn_sure);
        phoneNumTxt = (TextView) phoneView.findViewById(R.id.txt_phone_num);
        keyboardContainer = (LinearLayout) phoneView.findViewById(R.id.small_keyboard_container);
        smallNumButtonView = new SmallNumButtonView(keyboardContainer, inflater);
        // Binds the keypad's output to phoneNumTxt and clears the keypad's clicked flag.
        smallNumButtonView.setInvokeItem(phoneNumTxt);
        smallNumButtonView.setHasClicked(false);
    }

    /**
     * 初始化按钮事件
     */
    public void initButtonEvent() {
        backgroundBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The cast expects only the three buttons registered in initButtonEvent to reach this
            // listener; any throwable, including a failed cast or an error from the number check,
            // goes to the exception handler.
            Button btn = (Button) v;
            if (btn == cancelBtn || btn == backgroundBtn) {
                hide();
            } else if (btn == sureBtn) {
                verifyPhoneNum();
            }
        } catch (Throwable e) {
            exceptionHandler.handlerException(e);
        }
    }

    /**
     * 进行电话号码的验证
     */
    private void verifyPhoneNum() {
        // The text is read before the task starts, so the task works on this captured value even
        // if the text changes later.
        final String mobile = String.valueOf(phoneNumTxt.getText());
        // The number is checked with the input-tip message before any remote call is made.
        Assert.isNotBlank(mobile, context.getString(R.string.mobile_input_tip));
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // 显示等待框
                    progressBox.show();
                    RemoteResult result = customerService.queryCardStatus(mobile);
                    // A null result, a failed one or a null parsed value leaves the panel
                    // untouched, and the wait box is still hidden afterwards.
                    if (result != null && result.isSuccess()) {
                        // getData is parsed as JSON into CardQueryVO with the platform's shared
                        // ObjectMapper.
                        CardQueryVO vo = objectMapper.readValue(result.getData(),
                                CardQueryVO.class);
                        if (vo != null) {
                            // The panel gets the number first, then the card info, then the
                            // customer info, all built from the same parsed value.
                            cardPublishPanel.setPhoneNumTxt(mobile);
                            cardPublishPanel.renderCardInfoView(vo);
                            cardPublishPanel.showCustomerInfo(vo);
                        }
                    }

                    // 隐藏等待框
                    progressBox.hide();
                } catch (Throwable e) {
                    // Errors from the query or the parsing are passed to the shared handler
                    // instead of escaping the task.
                    exceptionHandler.handlerException(e);
                }
            }

        });
    }

    public void show() {

        // Clearing the text and rebinding the keypad means a reopened box starts empty rather than
        // showing the last number.
        phoneNumTxt.setText("");
        smallNumButtonView.setInvokeItem(phoneNumTxt);
        smallNumButtonView.setHasClicked(false);
        // bringToFront raises the view above its siblings in the container before it is made
        // visible.
        phoneView.bringToFront();
        phoneView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE rather than GONE keeps the view in the layout; show makes it visible again.
        phoneView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setVisibility(int v) {
        phoneView.setVisibility(v);
    }
}
