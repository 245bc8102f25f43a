/*
 * Contract for receipt rendering: callers get printer-ready bytes for a charge, a card issue or a
 * test page, once reload has picked up the charset.
 */
package com.elnolin.eatery.card.print;

import com.elnolin.eatery.card.vo.CardSaveResult;
import com.elnolin.eatery.card.vo.ChargeResult;

/**
 * Builds receipts as printer bytes. charNum is the number of characters per line (the printWidth
 * setting).
 */
public interface IPrintService {

	/**
	 * Takes up the charset set on the platform at login.
	 */
	void reload();

	byte[] printChargeBill(ChargeResult result, int charNum);

	byte[] printPublishCard(CardSaveResult result, int charNum);

	byte[] printTest(int charNum);
}
