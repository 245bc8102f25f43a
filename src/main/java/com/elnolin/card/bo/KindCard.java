/*
 * KindCard is a card kind built on BaseKindCard, with display fields for font style, a check flag,
 * discount plan name and id, file path, style, cover type and self cover path. Through
 * INameValueItem it provides an id, a name and a value text derived from the pricing mode. For
 * member price the text is 会员价. For a discount plan it is the plan name, or 待设 when none is set.
 * For a fixed ratio it is the ratio with a percent sign, and in all other cases it is 无.
 */
package com.elnolin.card.bo;

import org.apache.commons.lang3.StringUtils;
import com.elnolin.bo.INameValueItem;
import com.elnolin.card.bo.base.BaseKindCard;
import com.elnolin.core.IKeepClassMember;
import com.elnolin.eatery.card.utils.NumberUtils;

public class KindCard extends BaseKindCard implements IKeepClassMember, INameValueItem {

    private static final long serialVersionUID = 5872186269364158780L;
    /**
     * Integer mode codes. getItemValue compares getMode() to them with equals, so a match needs
     * getMode() to return an equal Integer.
     */
    public static final Integer MODE_MEMBERPRICE = 1;
    public static final Integer MODE_DISCOUNTPLAN = 2;
    public static final Integer MODE_RATIO = 3;
    /**
     * Cover type codes 0 to 2 for the coverType field.
     */
    public static final Short COVER_TYPE_INIT = 0;
    public static final Short COVER_TYPE_OFFICAL = 1;
    public static final Short COVER_TYPE_SELF = 2;
    private String fontStyle;
    public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * Defaults to false, so a new kind is unchecked until setIscheck is called.
	 */
	private boolean ischeck=false;
    public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	private String  planName;
    private String planId;
    public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	private String  filePath;
    private String style;
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getItemId() {
        return getId();
    }

    public String getItemName() {
        return getName();
    }
    public String getOrginName() {
        return getName();
    }

    /**
     * Worked cases: mode 3 with ratio 85.0 gives the formatted 85 followed by %, while ratio 100.0
     * or null gives 无. A mode outside 1 to 3 also gives 无.
     */
    public String getItemValue() {
        if(getMode() == null){
            return "无";
        }else if(getMode().equals(MODE_MEMBERPRICE)){
            return "会员价";
        }else if(getMode().equals(MODE_DISCOUNTPLAN)){
            // 未选打折方案时显示待设
            return StringUtils.isEmpty(getPlanName()) ? "待设" : getPlanName();
        }else if(getMode().equals(MODE_RATIO)){
            // 折扣为100%视为无折扣
            if(getRatio() != null && getRatio().doubleValue() != 100.0){
                // Appends a percent sign to NumberUtils' rendering of the ratio.
                return NumberUtils.doubleToString(getRatio()) + "%";
            }
            return "无";
        }
        // Reached for a non-null mode that equals none of the three codes.
        return "无";
    }
    public String getPlanId() {
        return planId;
    }
    public void setPlanId(String planId) {
        this.planId = planId;
    }
    private String selfCoverPath;
    private Short coverType;
	public String getSelfCoverPath() {
		return selfCoverPath;
	}
	public void setSelfCoverPath(String selfCoverPath) {
		this.selfCoverPath = selfCoverPath;
	}
	public Short getCoverType() {
		return coverType;
	}
	public void setCoverType(Short coverType) {
		this.coverType = coverType;
	}
	

	@Override
    public Object cloneBind() {
        KindCard t = new KindCard();
        this.doClone(t);
        return t;
    }
}
