/*
 * Shows notifications eight to a page. A fixed set of eight list rows is built once, and each load
 * fills them from one page fetched through the notification service. loadNotificationData makes
 * the remote call and parses the JSON inside a ThreadUtils.run runnable, then posts
 * refreshPageNoInfo and renderNotificationView to the UI thread. pageNo and pageCount are shared
 * between those results and the paging buttons in onClick. Each page's first record, or the record
 * in a selected row, goes to the linked NotificationDetailView, so setNotificationDetailView must
 * be called before initDataView or any selection.
 */
package com.elnolin.eatery.carddesk.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.data.NotificationPage;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.INotificationService;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.notification.item.NotificationItem;
import com.elnolin.eatery.reserve.bo.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataView implements IView, View.OnClickListener {

    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private LayoutInflater inflater;
    private FrameLayout dataContainer;
    private ObjectMapper objectMapper;
    private INotificationService notificationService;
    private IExceptionHandler exceptionHandler;
    private ProgressBox progressBox;

    private View notificationDataView;
    private Button firstBtn;
    private Button prevBtn;
    private Button nextBtn;
    private Button lastBtn;
    private LinearLayout contentList;
    private TextView pageNoTxt;

    /**
     * NOTE_NUM sets the number of row slots built in initNotificationList. Through pageSize it
     * also sets how many records each request asks for, so a full page fills every slot exactly.
     */
    private static final int NOTE_NUM = 8;
    private final int pageSize = NOTE_NUM;
    /**
     * Holds the NOTE_NUM rows in display order, and slot i is filled from record i of the current
     * page.
     */
    private List<NotificationItem> notificationItems = new ArrayList<>();
    /**
     * 1-based. It starts at 1 and afterwards holds the showPage the server reported for the last
     * page rendered.
     */
    private int pageNo = 1;
    /**
     * Starts at 1 and stays at least 1 after any load, because refreshPageNoInfo raises a count of
     * 0 to 1.
     */
    private int pageCount = 1;

    /**
     * The highlighted row, or null before any selection. It is kept so the previous row can be
     * unhighlighted.
     */
    private NotificationItem currentNoteItem;
    private NotificationDetailView notificationDetailView;

    /**
     * Takes the mapper, service, exception handler and shared progress box from platform and
     * application, then builds the views at once. The view is therefore in dataContainer when
     * construction returns, but no data is loaded until initDataView.
     */
    public NotificationDataView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
                                FrameLayout dataContainer) {
        this.application = application;
        this.platform = platform;
        this.context = context;
        this.inflater = inflater;
        this.dataContainer = dataContainer;
        this.objectMapper = platform.getObjectMapper();
        this.notificationService = platform.getBeanFactory().getBean(INotificationService.class);
        this.exceptionHandler = platform.getExceptionHandler();
        this.progressBox = application.getMainBoxRegister().getProgressBox();

        init();
    }

    public void init() {
        initMainView();
        initButtonEvent();
        initNotificationList();
    }

    public void initMainView() {
        // With a null parent the layout root's layout_* attributes are not applied; the view is
        // then attached to dataContainer by addView.
        notificationDataView = inflater.inflate(R.layout.notification_data_view, null);
        dataContainer.addView(notificationDataView);

        firstBtn = (Button) notificationDataView.findViewById(R.id.btn_first);
        prevBtn = (Button) notificationDataView.findViewById(R.id.btn_prev);
        nextBtn = (Button) notificationDataView.findViewById(R.id.btn_next);
        lastBtn = (Button) notificationDataView.findViewById(R.id.btn_last);
        pageNoTxt = (TextView) notificationDataView
                .findViewById(R.id.txt_page_info);
        contentList = (LinearLayout) notificationDataView.findViewById(R.id.content_list);
    }

    /**
     * All four paging buttons share this view as their listener, and onClick tells them apart by
     * object identity.
     */
    private void initButtonEvent() {
        firstBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
    }

    /**
     * Rows are created once and reused for every page. They start hidden and unselected, and each
     * row is given this view.
     */
    private void initNotificationList() {
        NotificationItem notificationItem;
        for (int i = 0; i < NOTE_NUM; i++) {
            notificationItem = new NotificationItem(inflater, this);
            notificationItem.setVisibility(View.INVISIBLE);
            notificationItem.setSelected(false);
            contentList.addView(notificationItem.getItemView());
            notificationItems.add(notificationItem);
        }
    }

    /**
     * Always restarts at page 1. The detail view also calls it after a successful delete to reload
     * the list.
     */
    public void initDataView() {
        pageNo = 1;
        loadNotificationData(pageSize, pageNo);
    }

    /**
     * Deselects the previous row first, so at most one row is highlighted, then shows the chosen
     * row's notification in the detail pane. item must not be null, since it is selected
     * unconditionally.
     */
    public void selectCurrentItem(NotificationItem item) {
        if (currentNoteItem != null) {
            currentNoteItem.setSelected(false);
        }
        currentNoteItem = item;
        currentNoteItem.setSelected(true);
        notificationDetailView.initWithNotification(item.getNotification());
    }

    /**
     * pageIndex is 1-based and is sent as given. Only the view updates are posted with
     * runOnUiThread, because Android views may be touched only on the UI thread. A null or
     * unsuccessful result, or a null parsed page, changes nothing on screen.
     */
    private void loadNotificationData(final int pageSize, final int pageIndex) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBox.show();
                    RemoteResult remoteResult = notificationService
                            .getNotifications(pageSize, pageIndex);
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        // Jackson maps the result data into a NotificationPage that carries the
                        // records, showPage and pageCount.
                        final NotificationPage notificationPage = objectMapper.readValue(remoteResult.getData(),
                                NotificationPage.class);
                        if (notificationPage != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Page info is refreshed before the rows are filled, and
                                        // both read the same parsed page.
                                        refreshPageNoInfo(notificationPage);
                                        renderNotificationView(notificationPage);
                                    } catch (Throwable t) {
                                        exceptionHandler.handlerException(t);
                                    }
                                }
                            });
                        }
                    }
                    progressBox.hide();
                } catch (Throwable t) {
                    exceptionHandler.handlerException(t);
                }
            }
        });
    }

    /**
     * Hides every row first, so slots not filled below stay hidden. With 5 records, slots 0 to 4
     * are filled and 5 to 7 stay hidden; with more than 8, only the first 8 are used. An empty
     * page clears the detail pane; otherwise the pane shows the first record.
     */
    private void renderNotificationView(NotificationPage notificationPage) {
        resetListView();
        if (notificationPage == null) {
            return ;
        }
        List<Notification> notifications = notificationPage.getRecords();
        if (notifications == null || notifications.isEmpty()){
            notificationDetailView.initWithNotification(null);
            return ;
        }
        int size = NOTE_NUM ;
        if (notifications.size() < NOTE_NUM) {
            size = notifications.size() ;
        }
        for (int i = 0; i < size; i++) {
            notificationItems.get(i).initWithNotification(notifications.get(i));
        }
        notificationDetailView.initWithNotification(notifications.get(0));
    }

    private void refreshPageNoInfo(NotificationPage notificationPage) {
        // A page count of 0 (no records) is treated as 1, so the label reads "1/1" and lastBtn
        // never targets page 0. pageNo takes the server's showPage; onClick only asks for a page,
        // so a failed load leaves pageNo on the shown page.
        pageCount = notificationPage.getPageCount() != 0 ? notificationPage.getPageCount() : 1;
        pageNo = notificationPage.getShowPage();

        // All four buttons are hidden first and shown again only where the position allows.
        // Showing page 1 of 3 gives the label 1/3, with first and prev hidden and next and last
        // shown. Page 3 of 3 shows only first and prev, and 1 of 1 shows none.
        firstBtn.setVisibility(View.INVISIBLE);
        prevBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        lastBtn.setVisibility(View.INVISIBLE);

        if (notificationPage != null) {
            // The floor of 1 is also written back into the page object, so the label and the
            // comparison below both use it.
            if (notificationPage.getPageCount() == 0) {
                notificationPage.setPageCount(1);
            }
            pageNoTxt.setText(notificationPage.getShowPage() + "/"
                    + notificationPage.getPageCount());
            if (notificationPage.getShowPage() > 1) {
                firstBtn.setVisibility(View.VISIBLE);
                prevBtn.setVisibility(View.VISIBLE);
            }
            if (notificationPage.getShowPage() < notificationPage.getPageCount()) {
                nextBtn.setVisibility(View.VISIBLE);
                lastBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * prev and next ask for the page next to pageNo, the shown page. They are visible only when
     * that step stays within 1..pageCount, so the hidden buttons keep the request in range.
     */
    @Override
    public void onClick(View v) {
        try {
            Button btn = (Button) v;
            if (btn == firstBtn) {
                loadNotificationData(pageSize, 1);
            } else if (btn == prevBtn) {
                loadNotificationData(pageSize, pageNo - 1);
            } else if (btn == nextBtn) {
                loadNotificationData(pageSize, pageNo + 1);
            } else if (btn == lastBtn) {
                loadNotificationData(pageSize, pageCount);
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * Deselects and hides every slot, but currentNoteItem still refers to its old row afterwards.
     */
    private void resetListView() {
        for (NotificationItem notificationItem : notificationItems) {
            notificationItem.setSelected(false);
            notificationItem.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVisibility(int v) {
        // Toggles the whole inflated view, with its buttons and rows together.
        notificationDataView.setVisibility(v);
    }

    /**
     * Links the pane that receives selected and first-of-page records. The two views reference
     * each other, and the detail view calls initDataView back after a delete.
     */
    public void setNotificationDetailView(NotificationDetailView notificationDetailView) {
        this.notificationDetailView = notificationDetailView;
    }
}
