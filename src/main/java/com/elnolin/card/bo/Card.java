/*
 * Card is a member card record built on BaseCard, adding fields filled in for display and search:
 * holder name, mobile, sex, card kind name and pledge, pricing mode and plan name, a keyword and
 * an operator id. It also defines the Short codes for card status, receive status and pricing
 * mode. cloneBind creates a new Card, passes it to the inherited doClone and returns it, so the
 * copy has the runtime type Card and not the base type.
 */
package com.elnolin.card.bo;

import com.elnolin.card.bo.base.BaseCard;
import com.elnolin.core.IKeepClassMember;

public class Card extends BaseCard implements IKeepClassMember {


    private static final long serialVersionUID = 1L;
    /**
     * Status codes 0 to 4 for a card. They are boxed Short objects, so compare them by value with
     * equals.
     */
    public static final Short STATUS_UNUSE = 0;
    public static final Short STATUS_NORMAL = 1;
    public static final Short STATUS_LOST = 2;
    public static final Short STATUS_DESTORY = 3;
    public static final Short STATUS_CHANGE = 4;

    /**
     * Receive codes, 1 for received and 0 for not, kept separate from the status codes above.
     */
    public static final Short GETSTATUS_UNRECEIVE = 0;
    public static final Short GETSTATUS_RECEIVE = 1;

    public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
     * 手机号
     */
    private String mobile;

    /**
     * 会员卡名称
     */
    private String kindCardName;
    public String getKindCardName() {
		return kindCardName;
	}

	public void setKindCardName(String kindCardName) {
		this.kindCardName = kindCardName;
	}
	
	/**
	 * 会员卡类型押金 
	 */
	private Double kindCardPledge;
	
	
	public Double getKindCardPledge() {
		return kindCardPledge;
	}

	public void setKindCardPledge(Double kindCardPledge) {
		this.kindCardPledge = kindCardPledge;
	}

	/**
     * 关键字
     */
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 会员卡持有人
     */
    private String customerName;

    /**
     * Id of the operator tied to this record, as a plain String with no format check here.
     */
    private String operatorId;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * 性别
     */
    private Short sex;

    public Short getSex() {
        return sex;
    }

    public void setSex(Short sex) {
        this.sex = sex;
    }

    /**
     * 模式
     */
    private Short mode;
    /**
     * 方案名称
     */
    private String planName;
    /**
     * Mode codes 1 to 3 for the mode field. KindCard defines the same three values as Integer
     * instead of Short.
     */
    public static final Short MODE_MEMBERPRICE = 1;

    public static final Short MODE_DISCOUNTPLAN = 2;

    public static final Short MODE_RATIO = 3;

    public Short getMode() {
        return mode;
    }

    public void setMode(Short mode) {
        this.mode = mode;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }


    /**
     * Building the copy through doClone on a fresh Card keeps every field the base class copies.
     */
    @Override
    public Object cloneBind() {
        Card t = new Card();
        this.doClone(t);
        return t;
    }
}
