// Stand-in for the date-wheel controller of the outside date-wheel widget
// library: only the members this app uses. Its wheels are the three
// android.widget.NumberPicker views (ids year, month, day) of the app's R.layout.datepicker.
package com.elnolin.widget.picker;

import android.view.View;
import android.widget.NumberPicker;

import com.elnolin.eatery.carddesk.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels. The day wheel follows the length of the chosen month.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/**
	 * Screen height in pixels, set by the owner; the wheels size themselves, so it is only kept.
	 */
	public int screenheight;

	private NumberPicker yearWheel;
	private NumberPicker monthWheel;
	private NumberPicker dayWheel;

	public WheelMain(View view) {
		yearWheel = (NumberPicker) view.findViewById(R.id.year);
		monthWheel = (NumberPicker) view.findViewById(R.id.month);
		dayWheel = (NumberPicker) view.findViewById(R.id.day);

		yearWheel.setMinValue(START_YEAR);
		yearWheel.setMaxValue(END_YEAR);
		monthWheel.setMinValue(1);
		monthWheel.setMaxValue(12);
		dayWheel.setMinValue(1);

		NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearWheel.setOnValueChangedListener(monthLength);
		monthWheel.setOnValueChangedListener(monthLength);
	}

	/**
	 * Sets the wheels. month is 0-based, as in Calendar.MONTH.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		yearWheel.setValue(year);
		monthWheel.setValue(month + 1);
		updateDayRange();
		dayWheel.setValue(day);
	}

	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
		dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The picked date as yyyy-MM-dd, e.g. "2000-02-01".
	 */
	public String getDate() {
		return String.format(Locale.ENGLISH, "%04d-%02d-%02d", yearWheel.getValue(), monthWheel.getValue(),
				dayWheel.getValue());
	}
}
