/*
 * Runs a modal date picker: the constructor inflates the popup into the shared container and
 * embeds a WheelMain wheel, initWithDate supplies the title, the starting date and the IDatePick
 * callback, and show raises it above sibling popups. Confirm reads the wheel's date string, parses
 * it with DateUtils.DATE_FORMAT and hands the Date to the callback. The box closes only when the
 * callback accepts it. Cancel just hides. Any exception thrown inside a click goes to the platform
 * exception handler. Call initWithDate before confirm is pressed, or datePick is still null.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IDatePick;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.widget.picker.ScreenInfo;
import com.elnolin.widget.picker.WheelMain;

import java.util.Calendar;
import java.util.Date;

public class DatePickerBox implements IView, View.OnClickListener{

  private FrameLayout datePickerContainer;
  private TextView titleTxt;
  private Button cancelBtn;
  private Button confirmBtn;
  /**
   * Reused on each initWithDate call to split the given Date into year, month and day fields.
   */
  private Calendar calendar = Calendar.getInstance();
  private IDatePick datePick;
  private WheelMain wheelMain;
  private IExceptionHandler exceptionHandler;
  private MainActivity context;
  private LayoutInflater inflater;
  private FrameLayout globalContainer;
  private Platform platform;
  private View datepickerView;

  public DatePickerBox(CardApplication application, MainActivity context, LayoutInflater inflater, FrameLayout globalContainer) {
    this.context = context;
    this.platform = application.getPlatform();
    this.inflater = inflater;
    this.globalContainer = globalContainer;
    this.exceptionHandler = platform.getExceptionHandler();
    init();
  }

  @Override
  public void init() {
    initMainView();
    initButtonEvent();
  }

  @Override
  public void initMainView() {
    // Inflated with no parent and then attached to the global container, so the popup overlays
    // whatever else that container holds.
    datepickerView = inflater.inflate(R.layout.datepicker_view,null);
    globalContainer.addView(datepickerView);
    titleTxt = (TextView) datepickerView.findViewById(R.id.txt_title);
    cancelBtn = (Button) datepickerView.findViewById(R.id.btn_cancel);
    confirmBtn = (Button) datepickerView.findViewById(R.id.btn_confirm);
    datePickerContainer = (FrameLayout) datepickerView.findViewById(R.id.date_picker_container);
    View wheelView = inflater.inflate(R.layout.datepicker, null);
    ScreenInfo screenInfo = new ScreenInfo(context);
    wheelMain = new WheelMain(wheelView);
    // WheelMain receives the screen height through a public field before its picker is
    // initialised.
    wheelMain.screenheight = screenInfo.getHeight();
    datePickerContainer.addView(wheelView);
    // Wheel starts at (2000, 1, 1) until initWithDate supplies a real date.
    wheelMain.initDateTimePicker(2000,1,1);
  }

  private void initButtonEvent() {
    cancelBtn.setOnClickListener(this);
    confirmBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    try {
      // Only cancelBtn and confirmBtn register this listener, so the cast holds.
      Button btn = (Button) v;
      if (btn == cancelBtn) {
        hide();
      } else if (btn == confirmBtn) {
        Date date = DateUtils.DATE_FORMAT.parse(wheelMain.getDate());
        // A false return keeps the picker open with the same wheel value, so the callback can
        // reject a date and let the user pick again.
        if (datePick.pickDate(date)) {
          hide();
        }
      }
    } catch (Throwable t) {
      exceptionHandler.handlerException(t);
    }
  }

  public void initWithDate(String title, Date date, IDatePick datePick) {
    titleTxt.setText(title);
    calendar.setTime(date);
    this.datePick = datePick;
    // Calendar.MONTH is zero-based and is passed unchanged, so a date in March gives month 2 here.
    wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
  }

  public void show() {
    // bringToFront matters because several popups share globalContainer, and the last child added
    // would otherwise draw on top.
    datepickerView.bringToFront();
    datepickerView.setVisibility(View.VISIBLE);
  }

  /**
   * INVISIBLE rather than GONE keeps the view in the layout, so show only has to flip visibility.
   */
  public void hide() {
    datepickerView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setVisibility(int visibility) {
    datepickerView.setVisibility(visibility);
  }
}
