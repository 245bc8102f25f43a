/*
 * Lets the user enter an inside ID number in a popup with an EditText. show raises the popup and
 * pre-fills the field when it gets a non-blank value. The background and cancel buttons hide it.
 * The confirm button's behaviour comes entirely from the caller through setConfirmListener, and
 * getValue returns whatever text is currently in the field. The constructor also looks up the
 * system service and the shared ProgressBox from the platform and the application's box register.
 */
package com.elnolin.eatery.carddesk.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ISystemService;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

public class InsideIdNumSetBox implements IView {

  private EditText insideIdNum;

  private Button cancelBtn;
  private Button confirmBtn;
  private Button backgroundBtn;

  private LayoutInflater inflater;
  private IExceptionHandler exceptionHandler;
  private ViewGroup globalContainerView;
  private ISystemService systemService;
  private View insideIdSetView;
  private Activity context;

  private ProgressBox progressBox;

  public InsideIdNumSetBox(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout globalContainerView) {
    this.context = context;
    this.inflater = inflater;
    this.globalContainerView = globalContainerView;
    // Fetched once from the platform bean factory at construction.
    systemService = platform.getBeanFactory().getBean(ISystemService.class);
    // Asking the register for the ProgressBox creates it on first use, so building this box can
    // inflate the progress popup as well.
    progressBox = application.getMainBoxRegister().getProgressBox();
    init();
  }

  @Override
  public void init() {
    initMainView();
    initButtonEvent();
  }

  @Override
  public void initMainView() {
    insideIdSetView = inflater.inflate(R.layout.inside_id_popup, null);
    globalContainerView.addView(insideIdSetView);
    insideIdNum = (EditText) insideIdSetView.findViewById(R.id.input_idnum);
    cancelBtn = (Button) insideIdSetView.findViewById(R.id.btn_cancel);
    confirmBtn = (Button) insideIdSetView.findViewById(R.id.btn_confirm);
    backgroundBtn = (Button) insideIdSetView.findViewById(R.id.btn_background);
  }

  private void initButtonEvent() {
    backgroundBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hide();
      }
    });
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hide();
      }
    });
  }

  public void setConfirmListener(View.OnClickListener listener){
    confirmBtn.setOnClickListener(listener);
  }

  public Button getConfrimBtn(){
    return confirmBtn;
  }

  public String getValue() {
    // String.valueOf turns the Editable into a plain String snapshot of the current input.
    return String.valueOf(insideIdNum.getText());
  }

  public void show(String insideNum) {
    insideIdSetView.bringToFront();
    insideIdSetView.setVisibility(View.VISIBLE);
    // A blank argument leaves the field as it was, so text from an earlier entry stays visible.
    if (StringUtils.isNotBlank(insideNum)) {
      insideIdNum.setText(insideNum);
    }
  }

  public void hide() {
    insideIdSetView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setVisibility(int visibility) {
    insideIdSetView.setVisibility(visibility);
  }
}
