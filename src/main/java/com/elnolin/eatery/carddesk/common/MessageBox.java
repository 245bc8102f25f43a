/*
 * Keeps one message view in the global container for the life of the box. show and showToSet only
 * change the texts, the cancel button and the visibility. The confirm button's listener is the
 * only per-call state, so each caller owns it from its show until the next show or showToSet.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;

/**
 * Shared confirm dialog. It has no Activity to post with, so every call must come from the UI
 * thread. The caller sets the confirm listener after show and hides the box itself when confirm is
 * clicked; cancel and the background only hide it.
 */
public class MessageBox implements IView {

  private LayoutInflater inflater;
  private FrameLayout globalContainerView;
  private View messageView;
  private TextView titleTxt;
  private TextView messageTxt;
  private Button cancelBtn;
  private Button confirmBtn;
  private Button backgroundBtn;

  /**
   * Only closes the box: cancel, the background, and confirm of a notice shown by showToSet.
   */
  private View.OnClickListener hideListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      hide();
    }
  };

  public MessageBox(LayoutInflater inflater, FrameLayout globalContainerView) {
    this.inflater = inflater;
    this.globalContainerView = globalContainerView;
    init();
  }

  @Override
  public void init() {
    initMainView();
    initButtonEvent();
  }

  @Override
  public void initMainView() {
    messageView = inflater.inflate(R.layout.message_popup, null);
    globalContainerView.addView(messageView);
    titleTxt = (TextView) messageView.findViewById(R.id.txt_title);
    messageTxt = (TextView) messageView.findViewById(R.id.txt_msg);
    cancelBtn = (Button) messageView.findViewById(R.id.btn_cancel);
    confirmBtn = (Button) messageView.findViewById(R.id.btn_confirm);
    backgroundBtn = (Button) messageView.findViewById(R.id.btn_background);
  }

  private void initButtonEvent() {
    // Confirm is not wired here. Its listener comes from setConfirmListener or showToSet.
    cancelBtn.setOnClickListener(hideListener);
    backgroundBtn.setOnClickListener(hideListener);
  }

  /**
   * Asks for confirmation. Call setConfirmListener next; the listener replaces the one of the
   * previous caller.
   */
  public void show(String title, String message) {
    // Turned back on because an earlier showToSet may have hidden it.
    cancelBtn.setVisibility(View.VISIBLE);
    showBox(title, message);
  }

  /**
   * Shows a notice with only the confirm button, which closes the box. The listener of the
   * previous caller is dropped, so confirming the notice cannot run it.
   */
  public void showToSet(String title, String message) {
    cancelBtn.setVisibility(View.GONE);
    confirmBtn.setOnClickListener(hideListener);
    showBox(title, message);
  }

  private void showBox(String title, String message) {
    titleTxt.setText(title);
    messageTxt.setText(message);
    // Raised above the container's other children, so the box stays on top of overlays added after
    // it.
    messageView.bringToFront();
    messageView.setVisibility(View.VISIBLE);
  }

  public void setConfirmListener(View.OnClickListener listener) {
    // Replaces any earlier listener. The box does not hide on confirm by itself, so this listener
    // must call hide.
    confirmBtn.setOnClickListener(listener);
  }

  /**
   * Callers compare the clicked view with this button to tell a confirm from their own buttons.
   */
  public Button getConfrimBtn() {
    return confirmBtn;
  }

  public void hide() {
    // INVISIBLE keeps the view in the container, so the next show reuses it.
    messageView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setVisibility(int visibility) {
    messageView.setVisibility(visibility);
  }
}
