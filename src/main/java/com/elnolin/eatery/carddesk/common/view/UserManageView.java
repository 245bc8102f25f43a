/*
 * Lists users fetched from the customer service as rows in a container and collects edited users
 * to save them back. initDataView recycles the current rows into a stack pool and fetches users
 * through ThreadUtils.run. It then fills the container on the UI thread, reusing pooled
 * UserManItem objects before creating new ones. Edits arrive through changeUser, which keys them
 * by user id in userMap. Confirm sends those values with saveUserInfo and returns to the select
 * view on success, while close returns at once. resetItemList clears both the pending edits and
 * the rows, so a refresh drops unsaved changes.
 */
package com.elnolin.eatery.carddesk.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.UserBox;
import com.elnolin.eatery.carddesk.item.UserManItem;
import com.elnolin.eatery.security.bo.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 管理用户的View
 * 
 */
public class UserManageView implements IView, View.OnClickListener {

    private LinearLayout itemListContainer; // 存放明细的容器
    private Button closeBtn; // 关闭本界面到选择页面
    private Button confirmBtn; // 确认本次操作
    private View userManagerView;
    private CardApplication application;
    private Platform platform;
    private MainActivity context; // UI
    private LayoutInflater inflater; // view填充器
    private FrameLayout container; // 本view的容器

    /**
     * 存放userManItem的对象池
     */
    private Stack<UserManItem> userItemPool = new Stack<UserManItem>();
    /**
     * Pending edits keyed by user id; a second change to the same id replaces the first, so only
     * the last version is saved.
     */
    private Map<String, User> userMap = new HashMap<>(); // 送来的用户map
    /** 异常处理器 */
    private IExceptionHandler exceptionHandler;
    private ICustomerService customerService;
    private ProgressBox progressBox;
    private UserBox userBox;
    private ObjectMapper objectMapper;

    public UserManageView(CardApplication application, MainActivity context,
            LayoutInflater inflater, FrameLayout container, UserBox userBox) {
        this.application = application;
        // platform has to be read first because the object mapper, customer service and exception
        // handler below all come from it.
        this.platform = application.getPlatform();
        this.context = context;
        this.container = container;
        this.inflater = inflater;
        this.userBox = userBox;
        this.objectMapper = platform.getObjectMapper();
        this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
        this.progressBox = application.getMainBoxRegister().getProgressBox();
        this.exceptionHandler = platform.getExceptionHandler();
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
    }

    @Override
    public void initMainView() {
        userManagerView = inflater.inflate(R.layout.user_manager_view, null);
        container.addView(userManagerView);
        // 该view的容器
        itemListContainer = (LinearLayout) userManagerView.findViewById(R.id.item_list_container);
        // 关闭或者取消按钮
        closeBtn = (Button) userManagerView.findViewById(R.id.btn_close);
        confirmBtn = (Button) userManagerView.findViewById(R.id.btn_confirm);
    }

    /**
     * 初始化按钮的点击事件
     */
    private void initButtonEvent() {
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * 刷新界面数据
     */
    public void initDataView() {
        // 回收大部分资源
        resetItemList();
        // Rows are recycled before the request starts, so the container is empty when results
        // arrive and old rows never mix with new ones.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBox.show();

                    // The fetch runs inside the ThreadUtils task, and the row building is posted
                    // with runOnUiThread because views are added only on the UI thread.
                    RemoteResult result = customerService.getUserInfo();

                    if (result != null && result.isSuccess()) {
                        // getData is parsed as a JSON array of User.
                        final User[] users = objectMapper.readValue(result.getData(), User[].class);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty array leaves the container empty after the
                                // earlier reset.
                                if (users == null || users.length <= 0) {
                                    return;
                                }

                                // 添加明细列表
                                for (User user : users) {
                                    UserManItem itemholder;
                                    // Pooled holders are used before new ones are made, and
                                    // initWithUser rebinds each one to its new user.
                                    if (!userItemPool.empty()) {
                                        itemholder = userItemPool.pop();
                                    } else {
                                        itemholder = new UserManItem(application, inflater,
                                                UserManageView.this);
                                    }
                                    itemholder.initWithUser(user);
                                    itemListContainer.addView(itemholder.getItemView());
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

    @Override
    public void onClick(View v) {
        try {
            Button btn = (Button) v;
            // Confirm saves the pending edits; close returns to the select view without saving
            // them.
            if (btn == confirmBtn) {
                commitResult();
            } else if (btn == closeBtn) {
                userBox.switchToSelectView();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * 提交结果数据
     */
    private void commitResult() {
        // Copied into a new list so the task sends a snapshot that later changeUser calls do not
        // alter.
        final List<User> users = new ArrayList<>(userMap.values());

        // With no pending edits there is nothing to send, so the view switches back without a
        // remote call.
        if (NumberUtils.isZero(users.size())) {
            // 关闭用户管理界面
            userBox.switchToSelectView();
        } else {
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBox.show();
                        // All edits go in one saveUserInfo call; the view switches back only on a
                        // successful result, so after a failure it stays open with the edits still
                        // in userMap.
                        RemoteResult result = customerService.saveUserInfo(users);
                        if (result != null && result.isSuccess()) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 关闭用户管理界面
                                    userBox.switchToSelectView();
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
     * 改变用户集合里面的东西
     * @param user
     */
    public void changeUser(User user)
    {
        // user must not be null, because getId is called on it to form the key.
        userMap.put(user.getId(),user);
    }

    /**
     * 重置该itemList,这里主要实现了资源的回收
     */
    public void resetItemList()
    {
        // Clearing here discards unsaved edits whenever the list is refreshed.
        userMap.clear();
        // count is read before any removal, and each child's tag is cast to UserManItem, so every
        // child must carry its holder as its tag.
        int count = itemListContainer.getChildCount();
        for(int i=0;i<count;i++)
        {
            View v = itemListContainer.getChildAt(i);
            userItemPool.push((UserManItem)v.getTag());
        }
        // Views are removed only after every holder is pooled, so the getChildAt indexes above
        // stay valid.
        itemListContainer.removeAllViews();
    }

    @Override
    public void setVisibility(int v) {
        userManagerView.setVisibility(v);
    }
}
