/*
 * Forwards card messages to an InfoBox set after construction; until setInfoBox is given a
 * non-null box, every message is dropped.
 */
package com.elnolin.eatery.carddesk.message;

import com.elnolin.eatery.card.IMessageDisplay;
import com.elnolin.eatery.carddesk.common.InfoBox;

public class CardMessageDisplay implements IMessageDisplay {

	private InfoBox infoBox;
	
	public void setInfoBox(InfoBox infoBox) {
		this.infoBox = infoBox;
	}
	
	@Override
	public void showMessage(String title, String message, short level) {
		if (infoBox != null) {
			infoBox.show(title, message, level);
		}
	}

}
