/*
 * String constants for a USB print action and its data keys, including the success and msg keys
 * for a result.
 */
package com.elnolin.eatery.card;

public interface IPrintConstants {

    public static final String ACTION_USB_PRINT = "action.usb.print";

    public static final String DATA_TYPE = "data.type";

    public static final String DATA_TOTALPAY_ID = "data.totalpay.id";

    public static final String DATA_POS = "data.pos";

    public static final String DATA_SUCCESS = "success";

    public static final String DATA_MESSAGE = "msg";

    public static final String DATA_CALLBACK_ACTION = "data.callback.action";

}
