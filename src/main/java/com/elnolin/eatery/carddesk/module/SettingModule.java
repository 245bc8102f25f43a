/*
 * Builds the settings screen, where a printer settings view and an option book share one data
 * pane. The two are linked to each other, and the option book also receives this module. Tapping
 * the printer entry shows the printer view and hides the option book. showWidthView and
 * showPrinterView change only the printer view's visibility.
 */
package com.elnolin.eatery.carddesk.module;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewModule;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.setting.OptionBook;
import com.elnolin.eatery.carddesk.setting.PrinterDataView;

public class SettingModule implements IViewModule {

  private CardApplication application;
  private Platform platform;
  private MainActivity context;
  private LayoutInflater inflater;
  private FrameLayout mainContainer;

  private View moreView;

  private FrameLayout dataContainer;

  private FrameLayout printerBtn;
  private PrinterDataView printerDataView;

  private OptionBook optionBook;

  public SettingModule(CardApplication application, Platform platform,
      MainActivity context, LayoutInflater inflater, FrameLayout mainContainer) {
    this.application = application;
    this.platform = platform;
    this.context = context;
    this.inflater = inflater;
    this.mainContainer = mainContainer;

    init();
  }

  @Override
  public void init() {
    initMainView();

    initButtonView();
  }

  @Override
  public void initMainView() {
    moreView = inflater.inflate(R.layout.setting_module, null);
    mainContainer.addView(moreView);

    // printerDataView and optionBook are both placed in this same container, so their visibility
    // decides which one is seen.
    dataContainer = (FrameLayout) moreView.findViewById(R.id.data_container);

    printerBtn = (FrameLayout) moreView.findViewById(R.id.config_printer_btn);

    printerDataView = new PrinterDataView(application, platform, context,
        inflater, dataContainer);


    optionBook = new OptionBook(application, platform, context,
        inflater, dataContainer, this);

    // Each view needs the other, so the links are set only once both objects exist.
    printerDataView.setOptionBook(optionBook);
    optionBook.setPrinterDataView(printerDataView);
  }

  /**
   * Left empty, so reopening settings from MainModule keeps whatever view was last shown.
   */
  @Override
  public void initDataView() {
  }

  private void initButtonView() {
    printerBtn.setOnClickListener(new View.OnClickListener() {

      // Uses the views' own show and hide methods rather than setVisibility, unlike showWidthView
      // and showPrinterView.
      @Override
      public void onClick(View v) {
        // 切换至打印机设置页面
        printerDataView.show();
        optionBook.hide();
      }
    });
  }

  @Override
  public void setVisibility(int visibility) {
    moreView.setVisibility(visibility);
  }

  public void showWidthView() {
    // Hides only the printer view and leaves the option book's visibility as it is.
    printerDataView.setVisibility(View.GONE);
  }

  public void showPrinterView() {
    printerDataView.setVisibility(View.VISIBLE);
  }
}
