/*
 * Lists card sellers fetched from the customer service as selectable rows and reports the chosen
 * user to the UserBox. initDataView recycles the existing rows into a stack pool, fetches the
 * users inside ThreadUtils.run and logs their count. On the UI thread it builds rows from pooled
 * or new UserItem objects and marks the row whose id equals the remembered selectId. The
 * no-argument initDataView repeats the load with the last selectId. selectUser takes a row and
 * forwards its user, or null, to the UserBox, while the buttons either switch to the manage view
 * or hide the box.
 */
package com.elnolin.eatery.carddesk.common.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.UserBox;
import com.elnolin.eatery.carddesk.item.UserItem;
import com.elnolin.eatery.security.bo.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

/**
 * 选择用户的View
 * 
 */
public class UserSelectView implements IView, View.OnClickListener{

    private LinearLayout itemListContainer; // 存放明细的容器
    private Button closeBtn; // 关闭本界面到选择页面
    private Button userManBtn; // 去用户管理界面
    private View userSelectView;
    private CardApplication application;
    private Platform platform;
    private MainActivity context; // UI
    private LayoutInflater inflater; // view填充器
    private FrameLayout container; // 本view的容器

    /**
     * The last row passed to selectUser; null means nothing is selected.
     */
    private UserItem currentUserItem;
    /**
     * 存放UserItem的对象池
     */
    private Stack<UserItem> userItemPool = new Stack<UserItem>();
    /**
     * Filled by changeUser and cleared by resetItemList, keyed by user id.
     */
    private Map<String, User> userMap = new HashMap<>(); // 送来的用户map
    /** 异常处理器 */
    private IExceptionHandler exceptionHandler;
    /**
     * Holds currentUserItem's user, or null when no row is selected.
     */
    private User user; // 选择的用户
    private ICustomerService customerService;
    private ProgressBox progressBox;
    private UserBox userBox;
    private ObjectMapper objectMapper;

    public UserSelectView(CardApplication application, MainActivity context,
            LayoutInflater inflater, FrameLayout container, UserBox userBox) {
        this.application = application;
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
        userSelectView = inflater.inflate(R.layout.user_select_view, null);
        container.addView(userSelectView);
        // 该view的容器
        itemListContainer = (LinearLayout) userSelectView.findViewById(R.id.item_list_container);
        // 关闭或者取消按钮
        closeBtn = (Button) userSelectView.findViewById(R.id.btn_close);
        userManBtn = (Button) userSelectView.findViewById(R.id.btn_sellman_manager);
    }

    /**
     * 初始化按钮的点击事件
     */
    private void initButtonEvent() {
        closeBtn.setOnClickListener(this);
        userManBtn.setOnClickListener(this);
    }

    /**
     * Kept so the no-argument initDataView can reload with the same selection.
     */
    private String selectId; //只记录主key
    /**
     * 刷新界面数据
     */
    public void initDataView(final String selectId) {

        // Stored before the task starts; the UI-thread loop compares ids against the final
        // parameter captured by the task.
        this.selectId = selectId;

        // 回收大部分资源
        resetItemList();
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBox.show();
                    RemoteResult result = customerService.getUserCardSeller();
                    if (result != null && result.isSuccess()) {
                        final User[] users = objectMapper.readValue(result.getData(), User[].class);
                        // Logs the number of users parsed, or 0 when parsing yields null.
                        Log.i(context.getString(R.string.MULTI_000019), context.getString(R.string.MULTI_000020) + (users == null ? 0 : users.length));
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
                                    UserItem listItem;
                                    if (!userItemPool.empty()) {
                                        listItem = userItemPool.pop();
                                    } else {
                                        listItem = new UserItem(application, inflater,
                                                UserSelectView.this);
                                    }

                                    listItem.initWithUser(user);
                                    // StringUtils.equals is null-safe, so with a null selectId
                                    // only a user whose id is also null is marked. For example,
                                    // selectId "A" with user ids A and B marks only the first row.
                                    if(StringUtils.equals(user.getId(),selectId)){
                                        listItem.setSelected(true);
                                    }
                                    itemListContainer.addView(listItem.getItemView());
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

    /**
     * 刷新数据
     */
    public void initDataView(){
        // Before any call that passes an id, selectId is null, so only a user with a null id is
        // marked.
        initDataView(this.selectId);
    }

    @Override
    public void onClick(View v) {
        try {
            Button btn = (Button) v;
            // The manage button switches to the management view; close hides the whole box.
            if (btn == userManBtn) {
                userBox.switchToManageView();
            } else if (btn == closeBtn) {
                userBox.hide();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * 选择某个用户
     * @param item
     */
    public void selectUser(UserItem item) {
        this.currentUserItem = item;
        // A null item clears the selection and sends null to the UserBox; otherwise the row's user
        // is stored and sent.
        if (currentUserItem == null){
            user = null;
            userBox.selectUser(user);
        } else{
            user = item.getUser();
            userBox.selectUser(user);
        }
    }

    /**
     * 改变用户集合里面的东西
     * @param user
     */
    public void changeUser(User user){
        // A later change for the same id replaces the earlier one; user must not be null, because
        // getId is called on it.
        userMap.put(user.getId(),user);
    }

    /**
     * 重置该itemList,这里主要实现了资源的回收
     */
    public void resetItemList()
    {
        userMap.clear();
        // count is read before any removal, and each child's tag is cast to UserItem, so every row
        // must carry its item as its tag.
        int count = itemListContainer.getChildCount();
        for(int i=0;i<count;i++)
        {
            View v = itemListContainer.getChildAt(i);
            userItemPool.push((UserItem)v.getTag());
        }
        // Views are removed only after every item is pooled, so the getChildAt indexes above stay
        // valid.
        itemListContainer.removeAllViews();
    }

    @Override
    public void setVisibility(int v) {
        userSelectView.setVisibility(v);
    }
}
