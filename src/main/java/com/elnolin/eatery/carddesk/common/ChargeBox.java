/*
 * Drives the customer top-up dialog: total amount and gift points come from an on-screen keypad,
 * the payment type comes from the shared OptionBox, the salesperson comes from UserBox, and a
 * print switch is toggled here. Confirm and sure are wired by the caller, who then reads the
 * entered values through the getters. To pick a payment, the dialog hides itself and registers as
 * OptionBox's ISingleSelect. OptionBox later calls finishSelect with an item, which stores the
 * name and id and shows the dialog again. UserBox reports back through the User overload of
 * finishSelect. The OptionBox and UserBox both come from the application's box register when the
 * dialog is built.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISelectUser;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;
import com.elnolin.eatery.security.bo.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户充值提示框
 *
 */
public class ChargeBox implements IView, android.view.View.OnClickListener, ISingleSelect, ISelectUser {

    private CardApplication application;

    private MainActivity context;

    private LayoutInflater inflater;

    private IExceptionHandler exceptionHandler;

    private FrameLayout container;

    private View chargeView;

    private TextView totalMoneyTxt;

    private TextView giftMoneyTxt;

    private TextView paymentTxt;

    private TextView giftCoreTxt;

    private TextView sellManTxt;

    private Button confirmBtn;

    private Button cancelBtn;

    private Button printBtn;

    private Button backgroundBtn;

    private FrameLayout choosePaymentBtn;

    private FrameLayout chooseSellManBtn;

    private LinearLayout keyBoardContainer;

    private SmallNumButtonView smallNumButtonView;

    private OptionBox optionBox;

    /**
     * totalMoney, giftMoney and giftNum are overwritten by their getters on every call and hold
     * only the last text that was read.
     */
    private String totalMoney;

    private String giftMoney;

    private String giftNum;

    /**
     * Id of the chosen salesperson, or null when none is chosen. It is also passed to UserBox when
     * the salesperson picker opens.
     */
    private String sellId;

    /**
     * types is not referenced anywhere in this class.
     */
    private List<NameItemVO> types = new ArrayList<NameItemVO>();

    private UserBox userBox;

    private Button sureBtn;

    /**
     * The default is paired with the cash label. It changes when a payment is picked in OptionBox,
     * and clear sets it back with the label.
     */
    private String payTypeId = "1"; //默认为现金

    public ChargeBox(CardApplication application, MainActivity context, Platform platform,
                     LayoutInflater inflater, FrameLayout container) {
        this.application = application;
        this.context = context;
        this.inflater = inflater;
        this.container = container;
        this.exceptionHandler = platform.getExceptionHandler();
        optionBox = application.getMainBoxRegister().getOptionBox();
        userBox = application.getMainBoxRegister().getUserBox();
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
    }

    @Override
    public void initMainView() {
        chargeView = inflater.inflate(R.layout.customer_charge, null);
        container.addView(chargeView);
        totalMoneyTxt = (TextView) chargeView.findViewById(R.id.txt_totalmoney);
        giftMoneyTxt = (TextView) chargeView.findViewById(R.id.txt_giftmoney);
        paymentTxt = (TextView) chargeView.findViewById(R.id.txt_payment);
        giftCoreTxt = (TextView) chargeView.findViewById(R.id.txt_giftcores);
        sellManTxt = (TextView) chargeView.findViewById(R.id.txt_sellman);
        choosePaymentBtn = (FrameLayout) chargeView.findViewById(R.id.btn_payment);
        chooseSellManBtn = (FrameLayout) chargeView.findViewById(R.id.btn_sellman);
        printBtn = (Button) chargeView.findViewById(R.id.btn_print);
        cancelBtn = (Button) chargeView.findViewById(R.id.btn_cancel);
        confirmBtn = (Button) chargeView.findViewById(R.id.btn_confirm);
        backgroundBtn = (Button) chargeView.findViewById(R.id.btn_background);
        sureBtn = (Button) chargeView.findViewById(R.id.btn_sure);
        keyBoardContainer = (LinearLayout) chargeView.findViewById(R.id.small_keyboard_container);
        // The keypad starts with the total-amount field as its target, so keys go there until the
        // gift-points field is tapped.
        smallNumButtonView = new SmallNumButtonView(keyBoardContainer, inflater);
        smallNumButtonView.setInvokeItem(totalMoneyTxt);
    }

    private void initButtonEvent() {
        choosePaymentBtn.setOnClickListener(this);
        chooseSellManBtn.setOnClickListener(this);
        printBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        backgroundBtn.setOnClickListener(this);
        // These two fields are the only TextViews given this listener, so they are the only ones
        // the keypad can be retargeted to. The gift money field is filled only through
        // setGiftMoney.
        giftCoreTxt.setOnClickListener(this);
        totalMoneyTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Button is a subclass of TextView, so it must be tested first. If the TextView branch
            // came first, button taps would fall into it and match neither field.
            if (v instanceof Button) {
                Button btn = (Button) v;
                if (btn == backgroundBtn) {
                    hide();
                } else if (btn == cancelBtn) {
                    hide();
                } else if (btn == printBtn) {
                    // String.valueOf turns a missing tag into the text "null", which takes the
                    // else branch. An untagged switch is therefore turned on by the first tap, and
                    // tag "1" means on.
                    String value = String.valueOf(printBtn.getTag());
                    if ("1".equals(value)) {
                        printBtn.setTag("0");
                        printBtn.setBackgroundResource(R.drawable.btn_switch_off);
                    } else {
                        printBtn.setTag("1");
                        printBtn.setBackgroundResource(R.drawable.btn_switch_on);
                    }
                }
            } else if (v instanceof FrameLayout) {
                FrameLayout fl = (FrameLayout) v;
                if (fl == choosePaymentBtn) {
                    // The dialog hides before the option list opens. finishSelect for the chosen
                    // item shows it again, but dismissing the option list without a pick leaves
                    // the dialog hidden.
                    hide();
                    optionBox.init(this);
                    // Offers the entries of Constants.PAYMENT_ENUM, titled with the payment
                    // string.
                    optionBox.initDataView(Constants.PAYMENT_ENUM, "", context.getString(R.string.payment));
                    optionBox.show();
                } else if (fl == chooseSellManBtn) {//选择销售人员
                    prepareUserOption();//选择销售员的提示框
                }
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (tv == giftCoreTxt) {//送积分额度输入
                    smallNumButtonView.setInvokeItem(giftCoreTxt);
                } else if (tv == totalMoneyTxt) {
                    smallNumButtonView.setInvokeItem(totalMoneyTxt);
                }
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    private void prepareUserOption() {
        // Passes this as the ISelectUser callback together with the current sellId. The result
        // arrives in finishSelect(User).
        userBox.initWithSelectClient(this, sellId);
    }

    /**
     * This resets the inputs, the payment to cash, the salesperson and the print switch to off.
     */
    public void clear() {
        totalMoneyTxt.setText("");
        giftMoneyTxt.setText("");
        paymentTxt.setText(context.getString(R.string.cash));
        payTypeId = "1";
        giftCoreTxt.setText("");
        sellManTxt.setText("");
        sellId = null;
        // Tag "0" plus the off drawable is the same state the print toggle uses for off, so the
        // next tap turns it back on.
        printBtn.setTag("0");
        printBtn.setBackgroundResource(R.drawable.btn_switch_off);
    }

    public void setConfirmBtnListener(android.view.View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
    }

    public Button getConfirmBtn() {
        return confirmBtn;
    }

    public Button getPrintBtn() {
        return printBtn;
    }

    public void setSureBtnListener(android.view.View.OnClickListener listener) {
        sureBtn.setOnClickListener(listener);
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    public void show() {
        chargeView.bringToFront();
        chargeView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        chargeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finishSelect(AbstractSingleItem singleItem) {
        // The item's name becomes the label and its id replaces payTypeId, so the two always
        // change together, the same way clear resets them together.
        paymentTxt.setText(singleItem.getItemName());
        payTypeId = singleItem.getItemId();
        show();
    }

    @Override
    public void finishSelect(User user) {
        // A null user clears the salesperson. Unlike the payment callback, this one does not call
        // show.
        if (user == null) {
            sellManTxt.setText("");
            sellId = null;
        } else {
            sellManTxt.setText(user.getName());
            sellId = user.getId();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        chargeView.setVisibility(visibility);
    }

    public String getTotalMoney() {
        // The value is read from the field on each call and returned as raw text. It is empty if
        // nothing was typed and is not parsed here.
        totalMoney = totalMoneyTxt.getText().toString();
        return totalMoney;
    }

    public String getGiftMoney() {
        giftMoney = giftMoneyTxt.getText().toString();
        return giftMoney;
    }

    public void setGiftMoney(Double giftMoney) {
        // The Double is formatted with NumberUtils.format2 before display. getGiftMoney later
        // returns that formatted text.
        giftMoneyTxt.setText(NumberUtils.format2(giftMoney));
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getSellId() {
        return sellId;
    }

    public String getGiftNum() {
        giftNum = giftCoreTxt.getText().toString();
        return giftNum;
    }

}
