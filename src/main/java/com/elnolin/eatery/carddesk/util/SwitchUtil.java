/*
 * Keeps each switch's state in the Button itself, so nothing else has to track it. Every write
 * goes through setSwitchValue, which updates the tag and the background together.
 */
package com.elnolin.eatery.carddesk.util;

import android.widget.Button;

import com.elnolin.bo.Base;
import com.elnolin.eatery.carddesk.R;

/**
 * On/off state of the switch Buttons. The state lives in the button's tag as the text of a short
 * ("1" = Base.TRUE, "0" = Base.FALSE), the same form CardPublishPanel and ChargeBox write by hand,
 * and the background shows it.
 */
public class SwitchUtil {

	/**
	 * Turns the switch over.
	 */
	public static void switchOnClick(Button btn) {
		// A tag of "1" becomes "0". Anything that reads as off, including no tag, becomes on.
		if (Base.TRUE.equals(getSwitchValue(btn))) {
			setSwitchValue(btn, Base.FALSE);
		} else {
			setSwitchValue(btn, Base.TRUE);
		}
	}

	/**
	 * A button whose tag was never set reads as off.
	 */
	public static Short getSwitchValue(Button btn) {
		Object tag = btn.getTag();
		if (tag == null) {
			return Base.FALSE;
		}
		// A tag that is not the text of a short makes Short.valueOf throw NumberFormatException.
		return Short.valueOf(String.valueOf(tag));
	}

	public static void setSwitchValue(Button btn, Short value) {
		btn.setTag(String.valueOf(value));
		if (Base.TRUE.equals(value)) {
			btn.setBackgroundResource(R.drawable.btn_switch_on);
		} else {
			btn.setBackgroundResource(R.drawable.btn_switch_off);
		}
	}
}
