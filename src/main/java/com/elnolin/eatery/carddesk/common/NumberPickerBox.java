/*
 * Holds one NumberPicker that is built in code and placed inside the inflated layout, plus a
 * caller-supplied INumberPick that decides what the chosen number means. A caller sets the
 * callback with initPick and the title and start value with initWithDate, then calls show. Confirm
 * passes the picker's value to the callback, and cancel only hides the box. The last callback and
 * value stay between uses, so each caller must set both again.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.INumberPick;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;

/**
 * Popup overlay for picking a whole number from 0 to 100 (the discount rate). Built like
 * DatePickerBox: the view is added to the shared container once and show and hide only change its
 * visibility.
 */
public class NumberPickerBox implements IView, View.OnClickListener {

  /**
   * Bounds of the picker, both inclusive. They are applied once, in initMainView.
   */
  private static final int MIN_NUMBER = 0;
  private static final int MAX_NUMBER = 100;

  private FrameLayout numberPickerContainer;
  private TextView titleTxt;
  private Button cancelBtn;
  private Button confirmBtn;
  private NumberPicker numberPicker;
  /**
   * Callback for confirm. initPick sets it, and it stays until the next initPick.
   */
  private INumberPick numberPick;
  private IExceptionHandler exceptionHandler;
  private MainActivity context;
  private LayoutInflater inflater;
  private FrameLayout globalContainer;
  private View numberPickerView;

  public NumberPickerBox(CardApplication application, MainActivity context, LayoutInflater inflater, FrameLayout globalContainer) {
    this.context = context;
    this.inflater = inflater;
    this.globalContainer = globalContainer;
    // Click failures go to the platform's exception handler instead of leaving onClick.
    this.exceptionHandler = application.getPlatform().getExceptionHandler();
    init();
  }

  @Override
  public void init() {
    initMainView();
    initButtonEvent();
  }

  @Override
  public void initMainView() {
    numberPickerView = inflater.inflate(R.layout.numberpicker_view, null);
    globalContainer.addView(numberPickerView);
    titleTxt = (TextView) numberPickerView.findViewById(R.id.txt_title);
    cancelBtn = (Button) numberPickerView.findViewById(R.id.btn_cancel);
    confirmBtn = (Button) numberPickerView.findViewById(R.id.btn_confirm);
    numberPickerContainer = (FrameLayout) numberPickerView.findViewById(R.id.number_picker_container);
    // Built with the Activity as its context and added to the layout's container, not declared in
    // XML.
    numberPicker = new NumberPicker(context);
    numberPicker.setMinValue(MIN_NUMBER);
    numberPicker.setMaxValue(MAX_NUMBER);
    numberPickerContainer.addView(numberPicker);
  }

  private void initButtonEvent() {
    cancelBtn.setOnClickListener(this);
    confirmBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    try {
      // Only cancelBtn and confirmBtn are registered, so the cast holds.
      Button btn = (Button) v;
      if (btn == cancelBtn) {
        // Cancel hides the box without calling the callback, so nothing is picked.
        hide();
      } else if (btn == confirmBtn) {
        // numberPick is set only by initPick, so call that before show. When pickNumber returns
        // false the box stays visible so the user can pick again.
        if (numberPick.pickNumber(numberPicker.getValue())) {
          hide();
        }
      }
    } catch (Throwable t) {
      exceptionHandler.handlerException(t);
    }
  }

  /**
   * Sets the title and the number the picker starts on. The name follows DatePickerBox.
   */
  public void initWithDate(String title, int number) {
    titleTxt.setText(title);
    // The start value should lie between MIN_NUMBER and MAX_NUMBER, the range set in initMainView.
    numberPicker.setValue(number);
  }

  public void initPick(INumberPick numberPick) {
    // The callback decides the outcome: a true return from pickNumber closes the box.
    this.numberPick = numberPick;
  }

  public void show() {
    // Raised above overlays added to the shared container after it.
    numberPickerView.bringToFront();
    numberPickerView.setVisibility(View.VISIBLE);
  }

  public void hide() {
    // INVISIBLE keeps the view attached, so the next show reuses it.
    numberPickerView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setVisibility(int visibility) {
    numberPickerView.setVisibility(visibility);
  }
}
