/*
 * Wraps ProgressDialog.show, which creates and shows the dialog in one call and returns it.
 */
package com.elnolin.eatery.carddesk.alipay;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialog helpers.
 */
public class BaseHelper {

	/**
	 * Shows a progress dialog; call it on the UI thread and dismiss the returned dialog when done.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
