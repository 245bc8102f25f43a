/*
 * Builds the report screen: one inflated layout with an operation pane holding a detail view and a
 * data pane holding a data view. The data view is given the detail view, and each time MainModule
 * opens the module, initDataView reloads the data view.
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
import com.elnolin.eatery.carddesk.report.ReportDataView;
import com.elnolin.eatery.carddesk.report.ReportDetailView;

public class ReportModule implements IViewModule {
    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private LayoutInflater inflater;
    private FrameLayout mainContainer;

    private View reportView;

    private FrameLayout operContainer;
    private FrameLayout dataContainer;

    private ReportDataView reportDataView;

    private ReportDetailView reportDetailView;

    public ReportModule(CardApplication application, Platform platform,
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
        reportView = inflater.inflate(R.layout.report_module, null);
        mainContainer.addView(reportView);

        operContainer = (FrameLayout) reportView.findViewById(R.id.forms_oper_container);
        dataContainer = (FrameLayout) reportView.findViewById(R.id.forms_data_container);

        // The detail view is built from only the inflater and its container; its one link is the
        // reference set on the data view below.
        reportDetailView = new ReportDetailView(inflater, operContainer);
        reportDataView = new ReportDataView(application, platform, context, inflater, dataContainer);

        reportDataView.setReportDetailView(reportDetailView);
    }

    @Override
    public void initDataView() {
        // Runs on every switch to this module, so report data reloads each time it opens; the
        // detail view is not reset here.
        reportDataView.initDataView();
    }

    @Override
    public void setVisibility(int visibility) {
        // Toggles the whole report layout at once, both panes included.
        reportView.setVisibility(visibility);
    }

}
