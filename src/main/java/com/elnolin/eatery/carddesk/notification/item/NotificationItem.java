/*
 * Builds and manages one row in a notification list. The constructor inflates the row layout,
 * looks up its text views and clickable container, and then wires a click on that container back
 * to the owning NotificationDataView. initWithNotification stores a Notification, fills the row's
 * texts from it and makes the row visible. setSelected only switches the highlight background,
 * because the owning view decides which row is selected.
 */
package com.elnolin.eatery.carddesk.notification.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.notification.NotificationDataView;
import com.elnolin.eatery.reserve.bo.Notification;

import java.util.Date;

/**
 * 通知列表中的一条记录
 */
public class NotificationItem implements IViewItem {

    /**
     * Root of the inflated row, assigned in initMainView; getItemView returns it and setVisibility
     * acts on it.
     */
    private View notificationItem;

    /**
     * 按钮区域
     */
    private LinearLayout itemBtn;

    /**
     * 通知的主题
     */
    private TextView titleTxt;

    /**
     * 通知的类别
     */
    private TextView groupTxt;

    /**
     * 发布的时间
     */
    private TextView timeTxt;

    /**
     * 通知显示的控件
     */
    private NotificationDataView notificationDataView;

    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * 通知记录
     */
    private Notification notification;

    /**
     * 创建通知记录项
     */
    public NotificationItem(LayoutInflater inflater, NotificationDataView notificationDataView) {
        this.inflater = inflater;
        this.notificationDataView = notificationDataView;
        // init must run after both fields are assigned: initMainView needs inflater, and the click
        // listener calls back into notificationDataView.
        init();
    }

    @Override
    public void init() {
        initMainView();
        // Must follow initMainView, since itemBtn is still null until the layout is inflated.
        initButtonEvent();
    }

    @Override
    public void initMainView() {
        // Inflated with no parent, so the row is not attached anywhere; the caller adds
        // getItemView() to its own list.
        notificationItem = inflater.inflate(R.layout.notification_item, null);
        itemBtn = (LinearLayout) notificationItem.findViewById(R.id.item_container);
        titleTxt = (TextView) notificationItem.findViewById(R.id.txt_title);
        groupTxt = (TextView) notificationItem.findViewById(R.id.txt_group_notification);
        timeTxt = (TextView) notificationItem.findViewById(R.id.txt_publish_time);
    }

    private void initButtonEvent() {
        this.itemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item does not highlight itself; the owner calls setSelected on this item and
                // on the previous one.
                itemSelect();
            }
        });
    }

    /**
     * 使用通知的记录属性初始化控件
     */
    public void initWithNotification(Notification notification) {
        this.notification = notification;
        titleTxt.setText(notification.getName());
        groupTxt.setText(notification.getKindCardName());

        Date sendDate = notification.getSendDate();
        if (sendDate != null) {
            timeTxt.setText(DateUtils.DATE_FORMAT.format(sendDate));
        } else {
            // A missing send date shows an empty time rather than the previous row's text.
            timeTxt.setText("");
        }

        // Rows stay hidden until they are filled, so only rows holding data become visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void itemSelect() {
        this.notificationDataView.selectCurrentItem(this);
    }

    public void setSelected(boolean isSelected) {
        if (isSelected) {
            this.itemBtn.setBackgroundResource(R.color.form_selected);
        } else {
            this.itemBtn.setBackgroundDrawable(null);
        }
    }

    @Override
    public View getItemView() {
        return notificationItem;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public void setVisibility(int visibility) {
        this.notificationItem.setVisibility(visibility);
    }
}
