/*
 * Shows a transient status popup with a title, a message and an icon for the level, then hides it
 * after a delay that depends on the level. The view update is posted to the activity's UI thread,
 * while the hide runs on the supplied handler, and each new message cancels the previous pending
 * hide so it gets its full display time. show is the public entry point.
 */
package com.elnolin.eatery.carddesk.common;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolin.eatery.carddesk.R;

/**
 * 通用信息窗口
 */
public class InfoBox {

  /**
   * Display durations in milliseconds, the unit handler.postDelayed uses.
   */
  public static final int INFO_DELAY = 1500;
  public static final int WARN_DELAY = 2500;
  public static final int ERROR_DELAY = 3000;
  private ViewGroup globalContainerView;
  private Activity context;
  private LayoutInflater inflater;
  private View infoView;
  private View levelIco;
  private TextView titleTxt;
  private TextView messageTxt;
  private Handler handler;
  private Runnable hideTask;

  public InfoBox(Activity context, LayoutInflater inflater, ViewGroup globalContainerView, Handler handler) {
    this.context = context;
    this.inflater = inflater;
    this.globalContainerView = globalContainerView;
    this.handler = handler;
    initView();
  }

  private void initView() {
    infoView = inflater.inflate(R.layout.info_popup, null);
    levelIco = infoView.findViewById(R.id.ico_level);
    globalContainerView.addView(infoView);
    titleTxt = (TextView) infoView.findViewById(R.id.txt_title);
    messageTxt = (TextView) infoView.findViewById(R.id.txt_msg);
  }

  // level: 1 = info, 2 = warning, 3 = error
  private void showBox(final String title, final String message, final short level) {
    // Posting through runOnUiThread lets show be called from a worker thread, because the views
    // are only touched on the UI thread.
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        titleTxt.setText(title);
        messageTxt.setText(message);
        if (1 == level) {
          levelIco.setBackgroundResource(R.drawable.icon_msg_info);
        } else if (2 == level) {
          levelIco.setBackgroundResource(R.drawable.icon_msg_warn);
        } else if (3 == level) {
          levelIco.setBackgroundResource(R.drawable.icon_msg_error);
        }
        infoView.bringToFront();
        infoView.setVisibility(View.VISIBLE);
      }
    });
    // A level outside 1–3 keeps the 1500 ms default and leaves the icon from the previous message.
    // For example, level 2 shows the warning icon for 2500 ms.
    int delay = INFO_DELAY;
    if (1 == level) {
      delay = INFO_DELAY;
    } else if (2 == level) {
      delay = WARN_DELAY;
    } else if (3 == level) {
      delay = ERROR_DELAY;
    }
    // The hide runs on the supplied handler after the delay, independently of the show posted
    // above. A hide still pending for an earlier message is dropped first.
    handler.removeCallbacks(hideTask);
    // A fresh Runnable is stored each time, so the next call can remove exactly this pending hide.
    hideTask = new Runnable() {
      @Override
      public void run() {
        infoView.setVisibility(View.INVISIBLE);
      }
    };
    handler.postDelayed(hideTask, delay);
  }

  public void show(String title, String message, short level) {
    showBox(title, message, level);
  }

  public Activity getContext() {
    return context;
  }
}
