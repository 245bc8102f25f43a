/*
 * Plain value holder for one system-offered card cover: an image URL paired with an attachmentId,
 * both nullable and read or written only through the accessors.
 */
package com.elnolin.card.bo;

/**
 * A card cover offered by the system. filePath is the absolute URL of the image.
 */
public class CardSysCover {
	private String filePath;
	private String attachmentId;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}
}
