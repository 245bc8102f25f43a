// Stand-in for the screen-size helper of the outside date-wheel widget
// library: only the members this app uses.
package com.elnolin.widget.picker;

import android.app.Activity;

/**
 * Size of the screen in pixels.
 */
public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
