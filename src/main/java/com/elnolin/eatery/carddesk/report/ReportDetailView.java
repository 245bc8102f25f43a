/*
 * Shows the full detail of one money-flow record in a panel added to operContainer. initWithForms
 * copies the customer, card, mobile, amounts, pay mode, balance, seller, operator and time into
 * text views, and reset blanks them all. It keeps no record of its own; the views hold whatever
 * was last written to them.
 */
package com.elnolin.eatery.carddesk.report;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.card.bo.MoneyFlow;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;

public class ReportDetailView implements IView {

    /**
     * init() runs in the constructor, so the panel is inflated and attached to operContainer
     * before any caller can fill or reset it.
     */
    public ReportDetailView(LayoutInflater inflater, FrameLayout operContainer) {
        this.inflater = inflater;
        this.operContainer = operContainer;
        init();
    }

    @Override
    public void init() {
        initMainView();
    }

    @Override
    public void initMainView() {
        reportDetailView = inflater.inflate(R.layout.report_detail_view, null);
        operContainer.addView(reportDetailView);

        customerTxt = (TextView) reportDetailView.findViewById(R.id.txt_customer);
        vipCardTxt = (TextView) reportDetailView.findViewById(R.id.txt_vip_card);
        mobileNumTxt = (TextView) reportDetailView.findViewById(R.id.txt_mobile_num);

        totalTxt = (TextView) reportDetailView.findViewById(R.id.txt_total);
        giftMoneyTxt = (TextView) reportDetailView.findViewById(R.id.txt_gift_money);
        payModeTxt = (TextView) reportDetailView.findViewById(R.id.txt_pay_mode);

        residualMoneyTxt = (TextView) reportDetailView.findViewById(R.id.txt_residual_money);

        sellmanTxt = (TextView) reportDetailView.findViewById(R.id.txt_sellman);
        operPersonTxt = (TextView) reportDetailView.findViewById(R.id.txt_oper_person);
        operTimeTxt = (TextView) reportDetailView.findViewById(R.id.txt_oper_time);
    }

    /**
     * 填充明细信息
     * 
     * @param moneyFlowVo
     */
    public void initWithForms(MoneyFlowVo moneyFlowVo) {
        // A null record leaves the panel exactly as it was.
        if (moneyFlowVo != null) {

            customerTxt.setText(moneyFlowVo.getCustomerName());
            vipCardTxt.setText(moneyFlowVo.getCode());
            mobileNumTxt.setText(moneyFlowVo.getMobile());

            // totalTxt shows the paid amount, not the fee.
            totalTxt.setText(NumberUtils.format(moneyFlowVo.getPay()));

            // A code that matches none of the five MoneyFlow constants leaves the pay-mode text
            // from the previous record, or from reset(), in place.
            short payMode = moneyFlowVo.getPayMode();
            if (MoneyFlow.PAY_CASH.equals(payMode)) { // 现金
                payModeTxt.setText(R.string.pay_cash);
            } else if (MoneyFlow.PAY_CARD.equals(payMode)) { // 刷卡
                payModeTxt.setText(R.string.pay_card);
            }else if(MoneyFlow.PAY_THREE.equals(payMode)){ //第三方
                payModeTxt.setText(R.string.pay_thethree);
            }else if(MoneyFlow.PAY_FREE.equals(payMode)){ //赠送
                payModeTxt.setText(R.string.pay_free);
            } else if (MoneyFlow.PAY_OTHER.equals(payMode)) { // 其他
                payModeTxt.setText(R.string.pay_other);
            }

            // The gift is fee minus pay: fee 120 with pay 100 shows 20, and equal amounts show 0.
            // The subtraction needs both values to be non-null.
            giftMoneyTxt.setText(NumberUtils.format(moneyFlowVo.getFee() - moneyFlowVo.getPay()));

            residualMoneyTxt.setText(NumberUtils.format(moneyFlowVo.getBalance()));

            sellmanTxt.setText(moneyFlowVo.getSellerName());
            operPersonTxt.setText(moneyFlowVo.getOperatorName());
            // A missing time leaves the field empty, as in the list row.
            operTimeTxt.setText(moneyFlowVo.getOpTime() == null ? null
                    : DateUtils.DATETIME_FORMAT2.format(moneyFlowVo.getOpTime()));
        }
    }

    /**
     * 重置界面
     */
    public void reset() {
        // Every filled field is set to null text, which a TextView shows as empty. ReportDataView
        // calls this from its own reset before a fresh load.
        customerTxt.setText(null);
        vipCardTxt.setText(null);
        mobileNumTxt.setText(null);

        totalTxt.setText(null);
        payModeTxt.setText(null);
        giftMoneyTxt.setText(null);

        residualMoneyTxt.setText(null);

        sellmanTxt.setText(null);
        operPersonTxt.setText(null);
        operTimeTxt.setText(null);
    }

    @Override
    public void setVisibility(int visibility) {
        reportDetailView.setVisibility(visibility);
    }

    private LayoutInflater inflater;
    private FrameLayout operContainer;
    private View reportDetailView;

    private TextView customerTxt;
    private TextView vipCardTxt;
    private TextView mobileNumTxt;

    private TextView totalTxt;
    private TextView payModeTxt;
    private TextView giftMoneyTxt;

    private TextView residualMoneyTxt;
    private TextView residualPointsTxt;
    private TextView giftPointsTxt;

    private TextView sellmanTxt;
    private TextView operPersonTxt;
    private TextView operTimeTxt;
}
