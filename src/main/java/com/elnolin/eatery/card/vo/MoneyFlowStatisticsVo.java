/*
 * Holds one row of money-flow totals: a pay mode with its pay and fee amounts, all boxed types, so
 * absent values stay null.
 */
package com.elnolin.eatery.card.vo;

public class MoneyFlowStatisticsVo {
    private Short payMode;
    private Double pay;
    private Double fee;

    public Short getPayMode() {
        return payMode;
    }

    public void setPayMode(Short payMode) {
        this.payMode = payMode;
    }

    public Double getPay() {
        return pay;
    }

    public void setPay(Double pay) {
        this.pay = pay;
    }

    public Double getFee() {
        return fee;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }
}
