/*
 * Pairs a PayBill with a return URL string; both start null and are filled only through the
 * setters.
 */
package com.elnolin.eatery.card.vo;

public class PayBillVo {
    private PayBill payBill;
    private String returnUrl;

    public PayBill getPayBill() {
        return payBill;
    }

    public void setPayBill(PayBill payBill) {
        this.payBill = payBill;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
