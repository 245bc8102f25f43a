/*
 * Adds one progress view to the global container at construction and never removes it, so show and
 * hide only flip its visibility. No count of callers is kept. One hide closes the overlay after
 * any number of shows, and the order of the posted runnables decides what is shown last.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.IProgressBox;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;

/**
 * Busy overlay that covers the screen and swallows touches while a remote call runs. Both show
 * and hide are posted to the UI thread, so they can be called from worker threads; hiding a
 * hidden box does nothing.
 */
public class ProgressBox implements IProgressBox {

  private MainActivity context;
  private LayoutInflater inflater;
  private FrameLayout globalContainerView;
  private View progressView;

  public ProgressBox(MainActivity context, LayoutInflater inflater, FrameLayout globalContainerView) {
    this.context = context;
    this.inflater = inflater;
    this.globalContainerView = globalContainerView;
    initView();
  }

  private void initView() {
    // Inflated with no parent and added once. Later calls only change its visibility.
    progressView = inflater.inflate(R.layout.progress_popup, null);
    globalContainerView.addView(progressView);
  }

  @Override
  public void show() {
    // runOnUiThread runs the body at once on the UI thread and posts it from any other thread. A
    // show and then a hide from one worker therefore keep their order.
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Raised first, so the overlay covers views that were brought to the front after it was
        // added.
        progressView.bringToFront();
        progressView.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  public void hide() {
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressView.setVisibility(View.INVISIBLE);
      }
    });
  }
}
