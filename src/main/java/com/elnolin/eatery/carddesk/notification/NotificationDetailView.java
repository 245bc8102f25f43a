/*
 * Shows one notification in a detail pane: title, card kind name, send date, memo text and, when
 * it has an attachment, an image loaded over HTTP. initWithNotification is the entry point. It
 * clears the old image, fills the text fields, and if an attachment id is present fetches the
 * attachment record through the notification service and then the image through a Volley request.
 * The new button switches the module to the publish view. The delete button asks for confirmation
 * in the shared message box, whose confirm button is routed back into this same onClick, then
 * removes the notification remotely and has the linked NotificationDataView reload.
 */
package com.elnolin.eatery.carddesk.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.INotificationService;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.module.NotificationModule;
import com.elnolin.eatery.carddesk.volleycache.VolleyTool;
import com.elnolin.eatery.reserve.bo.Notification;
import com.elnolin.eatery.system.bo.Attachment;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class NotificationDetailView implements IView, View.OnClickListener {

    private Platform platform;
    private MainActivity context;
    private LayoutInflater inflater;
    private FrameLayout operContainer;
    private NotificationModule notificationModule;
    private IExceptionHandler exceptionHandler;
    private ObjectMapper objectMapper;
    private MessageBox messageBox;
    private ProgressBox progressBox;
    private INotificationService notificationService;

    private View notificationDetailView;
    private Button newBtn;
    private Button deleteBtn;
    private TextView notificationTitleTxt;
    private TextView notificationGroupTxt;
    private TextView publishTimeTxt;
    private TextView notificationContentTxt;
    private LinearLayout showImgContainer;
    private ImageView imgShow;

    private NotificationPublishView notificationPublishView;
    /**
     * The notification currently shown, or null. removeNotification reads its id.
     */
    private Notification notification;

    private Attachment attachment;
    /**
     * Id of the attachment for the notification now shown. reset clears it, and the image callback
     * compares against it to drop images that arrive late.
     */
    private String attachmentId;
    private URL myFileUrl = null;
    private Bitmap bitmap = null;

    private NotificationDataView notificationDataView;

    /**
     * Builds and attaches the pane at once. No notification is shown until initWithNotification is
     * called.
     */
    public NotificationDetailView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
                                  FrameLayout operContainer, NotificationModule notificationModule) {
        this.platform = platform;
        this.context = context;
        this.inflater = inflater;
        this.operContainer = operContainer;
        this.notificationModule = notificationModule;
        this.exceptionHandler = platform.getExceptionHandler();
        this.objectMapper = platform.getObjectMapper();
        this.messageBox = application.getMainBoxRegister().getMessageBox();
        this.progressBox = application.getMainBoxRegister().getProgressBox();
        this.notificationService = platform.getBeanFactory().getBean(INotificationService.class);

        init();
    }
    @Override
    public void init() {
        initMainView();
        initButtonEvent();
    }

    @Override
    public void initMainView() {
        notificationDetailView = inflater.inflate(R.layout.notification_detail_view, null);
        operContainer.addView(notificationDetailView);

        newBtn = (Button) notificationDetailView.findViewById(R.id.btn_new);
        deleteBtn = (Button) notificationDetailView.findViewById(R.id.btn_delete);

        notificationTitleTxt = (TextView) notificationDetailView.findViewById(R.id.txt_title_notification);
        notificationGroupTxt = (TextView) notificationDetailView.findViewById(R.id.txt_group_notification);
        publishTimeTxt = (TextView) notificationDetailView.findViewById(R.id.txt_publish_time);
        notificationContentTxt = (TextView) notificationDetailView.findViewById(R.id.txt_content_notification);
        showImgContainer = (LinearLayout) notificationDetailView.findViewById(R.id.image_show_container);
        imgShow = (ImageView) notificationDetailView.findViewById(R.id.image_show);
    }

    private void initButtonEvent() {
        newBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    /**
     * One listener serves three buttons: new, delete, and the message box's confirm button. The
     * confirm button only reaches here because the delete branch registers this view as the
     * confirm listener. All three are matched by identity.
     */
    @Override
    public void onClick(View v) {
        try {
            Button btn = (Button) v;
            if (btn == newBtn) {
                // Requires setNotificationPublishView to have been called, since the publish view
                // is reset right after the switch.
                notificationModule.switchToPublishView();
                notificationPublishView.reset();
            } else if (btn == deleteBtn) {
                messageBox.show(context.getString(R.string.tip), context.getString(R.string.sure_to_delete));
                messageBox.setConfirmListener(this);
            } else if (btn == messageBox.getConfrimBtn()) {
                // The box is hidden before the remote delete starts.
                messageBox.hide();
                removeNotification();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * Does nothing until a notification has been shown. On success the list reloads from page 1,
     * which also refills this pane with that page's first record, or empties it when none is left.
     * A failed result leaves both views as they are.
     */
    private void removeNotification() {
        if (notification != null) {
            // The remote delete runs in the ThreadUtils.run runnable, and the list reload is
            // posted to the UI thread.
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBox.show();
                        RemoteResult remoteResult = notificationService
                                .removeNotifications(notification.getId());
                        if (remoteResult != null && remoteResult.isSuccess()) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        notificationDataView.initDataView();
                                    } catch (Throwable t) {
                                        exceptionHandler.handlerException(t);
                                    }
                                }
                            });
                        }
                        progressBox.hide();
                    } catch (Throwable t) {
                        exceptionHandler.handlerException(t);
                    }
                }
            });
        }
    }

    /**
     * The previous image is cleared first, so an old attachment never shows under a new
     * notification. A null argument (an empty list) empties the pane and forgets the stored
     * notification, so delete has nothing to remove.
     */
    public void initWithNotification(Notification n) {
        reset();
        this.notification = n;
        if (n != null) {
            notificationTitleTxt.setText(n.getName());
            notificationGroupTxt.setText(n.getKindCardName());
            if (n.getSendDate() != null) {
                // A null send date leaves the field blank.
                publishTimeTxt.setText(DateUtils.DATE_FORMAT.format(n.getSendDate()));
            } else {
                publishTimeTxt.setText("");
            }

            String memo = n.getMemo();
            if (StringUtils.isNotBlank(memo)) {
                // Each carriage return becomes a line feed. A lone \r gives one line break, and a
                // \r\n pair gives two.
                notificationContentTxt.setText(memo.replace("\r", "\n"));
            } else {
                notificationContentTxt.setText("");
            }

            attachmentId = n.getAttachmentId();
            // A null or empty id skips the fetch, so the image container stays hidden as reset
            // left it.
            if (attachmentId != null && !attachmentId.isEmpty()) {
                getAttachment(attachmentId);
            }
        } else {
            notificationTitleTxt.setText("");
            notificationGroupTxt.setText("");
            publishTimeTxt.setText("");
            notificationContentTxt.setText("");
        }
    }

    /**
     * Also cancels the effect of any image request still in flight. Once attachmentId is null,
     * that request's callback fails the id check in getBitMap and its bitmap is dropped.
     */
    private void reset() {
        attachmentId = null;
        showImgContainer.setVisibility(View.GONE);
        imgShow.setImageBitmap(null);
    }

    private void getAttachment(final String attachmentId) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // The progress box covers only the record fetch. It is hidden once the image
                // request is queued, before the image arrives, and hide runs even when the fetch
                // throws, because it sits outside the try.
                progressBox.show();
                try {
                    RemoteResult remoteResult = notificationService.getAttachment(attachmentId);
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        Attachment attachment = objectMapper.readValue(remoteResult.getData(),
                                Attachment.class);
                        String path = attachment.getPath();
                        String server = attachment.getServer();
                        String url = "http://" + server + "/upload_files/" + path;
                        // Passes the id captured for this request rather than the field, so
                        // getBitMap can tell whether the notification changed meanwhile.
                        getBitMap(attachmentId, url);
                    }
                } catch (Throwable t) {
                    exceptionHandler.handlerException(t);
                }
                progressBox.hide();
            }
        });
    }

    /**
     * Volley calls the listeners on the main thread, so views can be updated there directly. Max
     * width and height of 0 mean the image is not downscaled. RGB_565 uses 2 bytes per pixel and
     * keeps no alpha channel. A bitmap that arrives after another notification was chosen is
     * dropped.
     */
    private void getBitMap(final String requestedId, String url) {
        RequestQueue mRequestQueue = VolleyTool.getInstance(context).getmRequestQueue();

        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // For example, a notification with attachment a is opened, then one with
                // attachment b before a's image arrives. attachmentId is now b, so a's bitmap is
                // ignored.
                if (!requestedId.equals(attachmentId)) {
                    return;
                }
                imgShow.setBackgroundDrawable(new BitmapDrawable(response));
                showImgContainer.setVisibility(View.VISIBLE);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // setShouldCache(true) lets Volley keep the response in its cache, so reopening the same
        // notification can reuse it.
        mRequestQueue.add(imageRequest).setShouldCache(true);
    }

    @Override
    public void setVisibility(int v) {
        // Toggles the whole detail pane, including its buttons and image area.
        notificationDetailView.setVisibility(v);
    }

    /**
     * Needed by the new button, which resets this publish view.
     */
    public void setNotificationPublishView(NotificationPublishView notificationPublishView) {
        this.notificationPublishView = notificationPublishView;
    }

    /**
     * Needed after a successful delete, which calls initDataView on it to reload page 1.
     */
    public void setNotificationDataView(NotificationDataView notificationDataView) {
        this.notificationDataView = notificationDataView;
    }
}
