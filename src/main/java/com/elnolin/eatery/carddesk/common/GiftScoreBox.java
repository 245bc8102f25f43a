/*
 * Collects a gift score through a popup whose number pad (SmallNumButtonView) writes digits into
 * giftScoreTxt. Cancel and the background button only hide the popup. The confirm button gets no
 * listener here: the caller installs one with setConfirmBtnListener and reads the entered text
 * with getGiftCore. clear empties the field, so an earlier value does not carry over to the next
 * use. Click exceptions go to the platform exception handler.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;

public class GiftScoreBox implements IView, View.OnClickListener {

  private TextView giftScoreTxt;
  private SmallNumButtonView smallNumButtonView;
  private Button cancelBtn;
  private Button confirmBtn;
  private Button backgroundBtn;
  private IExceptionHandler exceptionHandler;
  private LayoutInflater inflater;
  private FrameLayout container;
  private View giftScoreView;
  private String giftCore;
  private LinearLayout keyBoardContainer;

  public GiftScoreBox(Platform platform, LayoutInflater inflater, FrameLayout container) {
    this.inflater = inflater;
    this.container = container;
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
    giftScoreView = inflater.inflate(R.layout.customer_gift_score, null);
    container.addView(giftScoreView);
    giftScoreTxt = (TextView) giftScoreView.findViewById(R.id.txt_giftscore);
    cancelBtn = (Button) giftScoreView.findViewById(R.id.btn_cancel);
    confirmBtn = (Button) giftScoreView.findViewById(R.id.btn_confirm);
    backgroundBtn = (Button) giftScoreView.findViewById(R.id.btn_background);
    keyBoardContainer = (LinearLayout) giftScoreView.findViewById(R.id.small_keyboard_container);
    // Builds the keypad inside its container and points it at giftScoreTxt as the field to edit.
    smallNumButtonView = new SmallNumButtonView(keyBoardContainer, inflater);
    smallNumButtonView.setInvokeItem(giftScoreTxt);
  }

  private void initButtonEvent() {
    cancelBtn.setOnClickListener(this);
    backgroundBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    try {
      // Button extends TextView, so the Button test must come first, or buttons would fall into
      // the TextView branch.
      if (v instanceof Button) {
        Button btn = (Button) v;
        if (btn == backgroundBtn) {
          hide();
        } else if (btn == cancelBtn) {
          hide();
        }
      } else if (v instanceof TextView) {
        TextView tv = (TextView) v;
        if (tv == giftScoreTxt) {
          smallNumButtonView.setInvokeItem(giftScoreTxt);
        }
      }
    } catch (Throwable t) {
      exceptionHandler.handlerException(t);
    }
  }

  public void clear() {
    giftScoreTxt.setText("");
  }

  public void setConfirmBtnListener(View.OnClickListener listener) {
    confirmBtn.setOnClickListener(listener);
  }

  public Button getConfirmBtn() {
    return confirmBtn;
  }

  @Override
  public void setVisibility(int visibility) {
    giftScoreView.setVisibility(visibility);
  }

  public void show() {
    giftScoreView.bringToFront();
    giftScoreView.setVisibility(View.VISIBLE);
  }

  public void hide() {
    giftScoreView.setVisibility(View.INVISIBLE);
  }

  public String getGiftCore() {
    // Re-reads the field on each call and caches it in giftCore. It returns an empty string if
    // nothing was typed or after clear.
    giftCore = giftScoreTxt.getText().toString();
    return giftCore;
  }
}
