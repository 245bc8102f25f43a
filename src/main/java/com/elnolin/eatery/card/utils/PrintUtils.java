/*
 * Packs receipt bytes, a type, an optional pay id and a callback action into one broadcast Intent
 * for the print receiver.
 */
package com.elnolin.eatery.card.utils;

import android.content.Context;
import android.content.Intent;

import com.elnolin.eatery.card.IPrintConstants;

/**
 * Hands print jobs to the USB print component through a broadcast.
 */
public class PrintUtils {

	/**
	 * Broadcasts ACTION_USB_PRINT with the receipt bytes. totalPayId and callbackAction may be
	 * null; the print component answers on callbackAction when one is given.
	 */
	public static void printUsb(Context context, byte[] data, int type, String totalPayId, String callbackAction) {
		Intent intent = new Intent(IPrintConstants.ACTION_USB_PRINT);
		intent.putExtra(IPrintConstants.DATA_TYPE, type);
		intent.putExtra(IPrintConstants.DATA_POS, data);
		intent.putExtra(IPrintConstants.DATA_TOTALPAY_ID, totalPayId);
		intent.putExtra(IPrintConstants.DATA_CALLBACK_ACTION, callbackAction);
		// sendBroadcast returns at once; printing and any answer happen later in the receiving
		// component.
		context.sendBroadcast(intent);
	}
}
