/*
 * Prompts for an amount received and asks the remote customer service how much gift money that
 * amount earns for the selected card kind. show stores the card kind id and clears the input. The
 * sure button parses the amount and calls getGiftMoney on a worker thread through ThreadUtils. On
 * a successful reply, the parsed amount and the amount received are passed to ExtraInfoPanel on
 * the UI thread, and the box closes. initExtraInfoPanel must be called before a successful reply
 * arrives, and show must be called before sure is tapped.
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
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.panel.ExtraInfoPanel;

import org.apache.commons.lang3.StringUtils;

/**
 * 送币额度提示框
 *
 */
public class ChargeFeeBox implements IView, android.view.View.OnClickListener {

    private MainActivity context;

    private LayoutInflater inflater;

    private IExceptionHandler exceptionHandler;

    private FrameLayout container;

    private View sendView;

    private TextView receiveFeeTxt;

    private Button backgroundBtn;

    private Button cancelBtn;

    private Button sureBtn;

    private LinearLayout keyboardContainer;

    private SmallNumButtonView smallNumButtonView;

    private ICustomerService customerService;

    /**
     * Card kind id stored by each show call and sent with every gift query. The check before the
     * query rejects it when blank.
     */
    private String selectKindCardId;

    private ProgressBox progressBox;

    private ExtraInfoPanel extraInfoPanel;

    private ObjectMapper objectMapper;

    public ChargeFeeBox(CardApplication application, MainActivity context, Platform platform,
                        LayoutInflater inflater, FrameLayout container) {
        this.context = context;
        this.inflater = inflater;
        this.container = container;
        this.exceptionHandler = platform.getExceptionHandler();
        this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
        this.progressBox = application.getMainBoxRegister().getProgressBox();
        this.objectMapper = platform.getObjectMapper();
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
    }

    public void initExtraInfoPanel(ExtraInfoPanel extraInfoPanel) {
        this.extraInfoPanel = extraInfoPanel;
    }

    @Override
    public void initMainView() {
        sendView = inflater.inflate(R.layout.charge_fee_box, null);
        container.addView(sendView);
        backgroundBtn = (Button) sendView.findViewById(R.id.btn_background);
        cancelBtn = (Button) sendView.findViewById(R.id.btn_cancel);
        sureBtn = (Button) sendView.findViewById(R.id.btn_sure);
        receiveFeeTxt = (TextView) sendView.findViewById(R.id.txt_receive_fee);
        keyboardContainer = (LinearLayout) sendView.findViewById(R.id.small_keyboard_container);
        smallNumButtonView = new SmallNumButtonView(keyboardContainer, inflater);
        smallNumButtonView.setInvokeItem(receiveFeeTxt);
        // The keypad is given the amount field and setHasClicked(false) here, and show repeats
        // both steps each time the box opens.
        smallNumButtonView.setHasClicked(false);
    }

    public void initButtonEvent() {
        backgroundBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        try {
            Button btn = (Button) v;
            // Only these three buttons are registered with this listener, so the cast always sees
            // a Button. Cancel and background both just close the box.
            if (btn == cancelBtn || btn == backgroundBtn) {
                hide();
            } else if (btn == sureBtn) {
                getSendFee();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    private void getSendFee() {
        final String receiveMoneyStr = String.valueOf(receiveFeeTxt.getText());
        // A blank field does nothing. Text that is not a number makes Double.valueOf throw, and
        // onClick's catch passes that to the exception handler.
        if (StringUtils.isNotBlank(receiveMoneyStr)) {
            final Double receiveMoney = Double.valueOf(receiveMoneyStr);
            // The card kind check runs on the calling thread before ThreadUtils.run, so anything
            // it throws reaches onClick's handler and no request is sent.
            Assert.isNotBlank(selectKindCardId, context.getString(R.string.select_kindcard_tip));
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBox.show();
                        final RemoteResult remoteResult = customerService.getGiftMoney(selectKindCardId, receiveMoney);
                        // A null or unsuccessful result skips the UI update and leaves the box
                        // open, and the progress box is still hidden below.
                        if (remoteResult != null && remoteResult.isSuccess()) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The reply data is parsed as a Double with the platform's
                                        // ObjectMapper. For example, with 100 typed and a reply of
                                        // 20, refreshFee gets (100.0, 20.0).
                                        Double giveMoney = objectMapper.readValue(remoteResult.getData(), Double.class);
                                        // A null or negative gift amount returns without
                                        // refreshing the panel, so the box stays open. A gift of 0
                                        // is accepted.
                                        if (giveMoney == null || giveMoney < 0) {
                                            return;
                                        }
                                        extraInfoPanel.refreshFee(receiveMoney, giveMoney);
                                        hide();
                                    } catch (Throwable t) {
                                        exceptionHandler.handlerException(t);
                                    }
                                }
                            });
                        }
                        // This runs right after the UI work is posted, not after it finishes, so
                        // the progress box may close before the panel is refreshed.
                        progressBox.hide();
                    } catch (Throwable t) {
                        exceptionHandler.handlerException(t);
                    }
                }
            });
        }
    }

    public void show(String selectKindCardId) {
        this.selectKindCardId = selectKindCardId;
        // Each opening clears the previous amount and points the keypad back at the amount field.
        receiveFeeTxt.setText("");
    	smallNumButtonView.setInvokeItem(receiveFeeTxt);
        smallNumButtonView.setHasClicked(false);
        sendView.bringToFront();
        sendView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        sendView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        sendView.setVisibility(visibility);
    }

}
