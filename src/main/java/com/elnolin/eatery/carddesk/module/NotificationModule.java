/*
 * Hosts the notification screen: a list view sits in the data pane, and a detail view and a
 * publish view share the operation pane. initMainView creates the three views and links them to
 * each other, and the detail and publish views also receive this module. switchToPublishView and
 * switchToDetailView toggle between the publishing layout and the list-plus-detail layout.
 * setParams feeds a chosen image into the publish view.
 */
package com.elnolin.eatery.carddesk.module;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewModule;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.notification.NotificationDataView;
import com.elnolin.eatery.carddesk.notification.NotificationDetailView;
import com.elnolin.eatery.carddesk.notification.NotificationPublishView;

import java.io.File;

public class NotificationModule implements IViewModule {
    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private LayoutInflater inflater;
    private FrameLayout mainContainer;

    private View notificationView;

    private FrameLayout operContainer;
    private FrameLayout dataContainer;

    private NotificationDataView notificationDataView;

    private NotificationDetailView notificationDetailView;

    private NotificationPublishView notificationPublishView;

    public NotificationModule(CardApplication application, Platform platform,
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
        // Inflated without a parent and added to mainContainer, where MainModule toggles its
        // visibility along with the other modules.
        notificationView = inflater.inflate(R.layout.notification_module, null);
        mainContainer.addView(notificationView);

        operContainer = (FrameLayout) notificationView.findViewById(R.id.notification_oper_container);
        dataContainer = (FrameLayout) notificationView.findViewById(R.id.notification_data_container);

        // The detail and publish views both live in operContainer, so only the switch methods
        // below decide which one is seen.
        notificationDetailView = new NotificationDetailView(application, platform, context, inflater, operContainer, this);
        notificationDataView = new NotificationDataView(application, platform, context, inflater, dataContainer);
        notificationPublishView = new NotificationPublishView(application, platform, context, inflater, operContainer, this);

        // The links are set once all three views exist: detail knows the list and publish views,
        // the list knows detail, and publish knows the list.
        notificationDetailView.setNotificationDataView(notificationDataView);
        notificationDetailView.setNotificationPublishView(notificationPublishView);
        notificationDataView.setNotificationDetailView(notificationDetailView);
        notificationPublishView.setNotificationDataView(notificationDataView);
    }

    @Override
    public void initDataView() {
        // MainModule calls this each time it opens the module; only the list reloads, while detail
        // and publish keep their state.
        notificationDataView.initDataView();
    }

    @Override
    public void setVisibility(int visibility) {
        notificationView.setVisibility(visibility);
    }

    public void switchToPublishView() {
        // Publishing hides the list pane as well as the detail view, so the publish view is the
        // only visible part.
        notificationDetailView.setVisibility(View.GONE);
        notificationDataView.setVisibility(View.GONE);

        notificationPublishView.setVisibility(View.VISIBLE);
    }

    public void switchToDetailView() {
        notificationDetailView.setVisibility(View.VISIBLE);
        notificationDataView.setVisibility(View.VISIBLE);

        notificationPublishView.setVisibility(View.GONE);
    }

    public void setParams(Bitmap bitmap, File filePath) {
        notificationPublishView.setParams(bitmap, filePath);

        // After the image is passed in, the publish view's image container is shown directly
        // through its field.
        notificationPublishView.showImageContainer.setVisibility(View.VISIBLE);
    }
}
