/*
 * Builds the recharge screen from an operation view and a data view placed in two panes of one
 * inflated layout. The operation view holds a link to the data view and receives scanned card
 * codes through findCard. When MainModule opens this module it calls initDataView, which clears
 * the operation view instead of loading data.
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
import com.elnolin.eatery.carddesk.recharge.RechargeDataView;
import com.elnolin.eatery.carddesk.recharge.RechargeOperView;

public class RechargeModule implements IViewModule {
    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private LayoutInflater inflater;
    private FrameLayout mainContainer;

    private View rechargeView;

    private FrameLayout operContainer;
    private FrameLayout dataContainer;

    private RechargeOperView rechargeOperView;
    private RechargeDataView rechargeDataView;

    public RechargeModule(CardApplication application, Platform platform,
                          MainActivity context, LayoutInflater inflater,
                          FrameLayout mainContainer) {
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
    }

    @Override
    public void initMainView() {
        // Added to the shared mainContainer, where MainModule then drives its visibility.
        rechargeView = inflater.inflate(R.layout.recharge_module, null);
        mainContainer.addView(rechargeView);

        operContainer = (FrameLayout) rechargeView.findViewById(R.id.oper_container);
        dataContainer = (FrameLayout) rechargeView.findViewById(R.id.data_container);

        rechargeOperView = new RechargeOperView(application, platform, context, inflater, operContainer);
        rechargeDataView = new RechargeDataView(application, platform, context, inflater, dataContainer);

        // Only the operation view gets a link, pointing to the data view; the data view gets none
        // back here.
        rechargeOperView.setRechargeDataView(rechargeDataView);
    }

    @Override
    public void initDataView() {
        // Runs each time MainModule switches to this module, so the operation view is cleared
        // rather than reloaded on every visit.
        rechargeOperView.clear();
    }

    @Override
    public void setVisibility(int visibility) {
        rechargeView.setVisibility(visibility);
    }

    public void findCard(String inputCode) {
        // MainModule.cardInput reaches this only while this module is on show and the tag is the
        // recharge tag.
        rechargeOperView.findCard(inputCode);
    }
}
