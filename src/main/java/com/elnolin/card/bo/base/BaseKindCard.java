/*
 * Abstract record of a card kind: name, mode and ratio, four yes/no flags, the kind it upgrades to
 * by id and name with the points needed, a pledge, two points exchange values, a cover attachment
 * and a memo. Every field is a nullable wrapper or string set through accessors. doClone copies
 * Base's part and then all fields into a subclass instance, so any new field has to be added there
 * as well.
 */
package com.elnolin.card.bo.base;

import com.elnolin.bo.Base;

/**
 * Stored fields of a card kind. The Short flags hold Base.TRUE or Base.FALSE.
 */
public abstract class BaseKindCard extends Base {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * mode is an Integer while the flags are Short; all are wrapper types and may be null before
	 * they are set.
	 */
	private Integer mode;
	private Double ratio;
	/**
	 * Compare these flags against Base.TRUE or Base.FALSE, and allow for null when a flag was
	 * never set.
	 */
	private Short isApply;
	private Short isForceRatio;
	private Short isPreFeeDegree;
	private Short isRatioFeeDegree;
	/**
	 * The name is stored next to the id as its own value, so it changes only when
	 * setUpKindCardName is called again, not when the target kind itself is renamed.
	 */
	private String upKindCardId;
	private String upKindCardName;
	private Double upDegree;
	private Double pledge;
	private Double exchangeDegree;
	private Double ratioExchangeDegree;
	private String attachmentId;
	private String memo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Double getRatio() {
		return ratio;
	}

	public void setRatio(Double ratio) {
		this.ratio = ratio;
	}

	public Short getIsApply() {
		return isApply;
	}

	public void setIsApply(Short isApply) {
		this.isApply = isApply;
	}

	public Short getIsForceRatio() {
		return isForceRatio;
	}

	public void setIsForceRatio(Short isForceRatio) {
		this.isForceRatio = isForceRatio;
	}

	public Short getIsPreFeeDegree() {
		return isPreFeeDegree;
	}

	public void setIsPreFeeDegree(Short isPreFeeDegree) {
		this.isPreFeeDegree = isPreFeeDegree;
	}

	public Short getIsRatioFeeDegree() {
		return isRatioFeeDegree;
	}

	public void setIsRatioFeeDegree(Short isRatioFeeDegree) {
		this.isRatioFeeDegree = isRatioFeeDegree;
	}

	public String getUpKindCardId() {
		return upKindCardId;
	}

	public void setUpKindCardId(String upKindCardId) {
		this.upKindCardId = upKindCardId;
	}

	public String getUpKindCardName() {
		return upKindCardName;
	}

	public void setUpKindCardName(String upKindCardName) {
		this.upKindCardName = upKindCardName;
	}

	public Double getUpDegree() {
		return upDegree;
	}

	public void setUpDegree(Double upDegree) {
		this.upDegree = upDegree;
	}

	public Double getPledge() {
		return pledge;
	}

	public void setPledge(Double pledge) {
		this.pledge = pledge;
	}

	public Double getExchangeDegree() {
		return exchangeDegree;
	}

	public void setExchangeDegree(Double exchangeDegree) {
		this.exchangeDegree = exchangeDegree;
	}

	public Double getRatioExchangeDegree() {
		return ratioExchangeDegree;
	}

	public void setRatioExchangeDegree(Double ratioExchangeDegree) {
		this.ratioExchangeDegree = ratioExchangeDegree;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Shallow copy, but every field is a String or an immutable wrapper, so target and source
	 * share nothing that can change.
	 */
	protected void doClone(BaseKindCard target) {
		super.doClone(target);
		target.name = name;
		target.mode = mode;
		target.ratio = ratio;
		target.isApply = isApply;
		target.isForceRatio = isForceRatio;
		target.isPreFeeDegree = isPreFeeDegree;
		target.isRatioFeeDegree = isRatioFeeDegree;
		target.upKindCardId = upKindCardId;
		target.upKindCardName = upKindCardName;
		target.upDegree = upDegree;
		target.pledge = pledge;
		target.exchangeDegree = exchangeDegree;
		target.ratioExchangeDegree = ratioExchangeDegree;
		target.attachmentId = attachmentId;
		target.memo = memo;
	}
}
