/*
 * Builds one clickable row of a recharge record list. The constructor inflates the row layout and
 * wires a click handler. initWithData copies a MoneyFlowVo's time, operator, seller, pay mode and
 * amounts into the row's text views and then makes the row visible, and setSelected changes its
 * background. A tap does not change the row itself: it calls back into the RechargeDataView passed
 * in, so that view decides which row is selected.
 */
package com.elnolin.eatery.carddesk.recharge.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.MoneyFlow;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.recharge.RechargeDataView;

import java.util.Date;

/**
 * 充值记录项
 */
public class RechargeItem implements IViewItem {

    /**
     * Collaborators are stored before init() runs, because initMainView needs the inflater and the
     * click listener calls rechargeDataView. Every view field is set by the time the constructor
     * returns.
     */
    public RechargeItem(MainActivity context, LayoutInflater inflater, RechargeDataView rechargeDataView) {
        this.context = context;
        this.inflater = inflater;
        this.rechargeDataView = rechargeDataView;
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
    }

    @Override
    public void initMainView() {
        // The row is inflated with no parent, so it starts detached. Nothing in this class adds it
        // to a container; getItemView hands it out for that.
        rechargeItem = inflater.inflate(R.layout.recharge_item, null);
        itemBtn = (LinearLayout) rechargeItem.findViewById(R.id.item_container);
        operTimeTxt = (TextView) rechargeItem.findViewById(R.id.txt_oper_time);
        operManTxt = (TextView) rechargeItem.findViewById(R.id.txt_oper_man);
        sellManTxt = (TextView) rechargeItem.findViewById(R.id.txt_sellman);
        payModeTxt = (TextView) rechargeItem.findViewById(R.id.txt_pay_methods);
        rechargeTxt = (TextView) rechargeItem.findViewById(R.id.txt_recharge_money);
    }

    private void initButtonEvent() {

        // The listener sits on the whole item container, so a tap anywhere on the row selects it.
        itemBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemSelect();
            }

        });

    }

    @Override
    public void itemSelect() {
        // This only reports the tap; the row's background changes only through setSelected.
        rechargeDataView.selectCurrentItem(this);
    }

    /**
     * using moneyFlowVo to init recharge item
     * 
     * @param moneyFlowVo
     */
    public void initWithData(MoneyFlowVo moneyFlowVo) {
        // A null record leaves every field and the row's visibility as they were.
        if (moneyFlowVo != null) {

            Long operTime = moneyFlowVo.getOpTime();
            if (operTime != null) {
                // opTime is taken as epoch milliseconds, and a null time writes an empty string
                // instead.
                operTimeTxt.setText(DateUtils.DATETIME_FORMAT2.format(new Date(operTime)));
            } else {
                operTimeTxt.setText("");
            }

            operManTxt.setText(moneyFlowVo.getOperatorName());
            sellManTxt.setText(moneyFlowVo.getSellerName());

            // A pay mode that matches none of the five MoneyFlow constants leaves the previous
            // pay-mode text in place.
            short payMode = moneyFlowVo.getPayMode();
            if (MoneyFlow.PAY_CASH.equals(payMode)) { // 现金
                payModeTxt.setText(R.string.pay_cash);
            } else if (MoneyFlow.PAY_CARD.equals(payMode)) { // 刷卡
                payModeTxt.setText(R.string.pay_card);
            }else if(MoneyFlow.PAY_THREE.equals(payMode)){ //第三方
                payModeTxt.setText(R.string.pay_thethree);    
            } else if (MoneyFlow.PAY_FREE.equals(payMode)) {//赠送
                payModeTxt.setText(R.string.pay_free);
            } else if (MoneyFlow.PAY_OTHER.equals(payMode)) { // 其他
                payModeTxt.setText(R.string.pay_other);
            }

            // pay and fee are unboxed in the arithmetic below, so both must be non-null. Equal
            // amounts show only the paid sum. When fee is larger, the gap is shown as a bonus: pay
            // 100 and fee 120 gives money 20 and the text m + 100 + send + 20 + s, with each
            // number from format2. When fee is below pay, neither branch runs and the amount text
            // is left unchanged.
            Double pay = moneyFlowVo.getPay();
            Double fee = moneyFlowVo.getFee();
            // 充值
            if (NumberUtils.isZero((pay - fee))) {
                rechargeTxt.setText(context.getString(R.string.m) + NumberUtils.format2(pay));
            } else if (fee > pay) {
                Double money = fee - pay;
                rechargeTxt.setText(context.getString(R.string.m) + NumberUtils.format2(pay) + context.getString(R.string.send)
                        + NumberUtils.format2(money) + context.getString(R.string.s));
            }
            // The row becomes visible only through a non-null record here or through a direct
            // setVisibility call.
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * A selected row gets the form_selected colour as its background. Deselecting removes the
     * background drawable altogether.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            itemBtn.setBackgroundResource(R.color.form_selected);
        } else {
            itemBtn.setBackgroundDrawable(null);
        }
    }

    @Override
    public View getItemView() {
        return rechargeItem;
    }

    @Override
    public void setVisibility(int visibility) {
        rechargeItem.setVisibility(visibility);
    }

    private MainActivity context;
    private LayoutInflater inflater;
    private RechargeDataView rechargeDataView;
    private View rechargeItem;

    private LinearLayout itemBtn;
    private TextView operTimeTxt;
    private TextView operManTxt;
    private TextView sellManTxt;
    private TextView payModeTxt;
    private TextView rechargeTxt;

}
