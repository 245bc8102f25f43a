/*
 * Shows one card's paged charge history inside a host container, reusing a fixed pool of row items
 * for every page. The constructor takes services from the platform, inflates the view into
 * dataContainer, wires four paging buttons and creates PAGE_SIZE hidden rows. initDataView sets
 * the card and loads page 1. Each load runs on a background thread through ThreadUtils, calls the
 * card service, parses the JSON data with Jackson and posts rendering to the UI thread. Rendering
 * hides every row, takes page and pageCount from the server's reply, sets button visibility and
 * fills the first rows. Rows call selectCurrentItem, which keeps one row highlighted.
 */
package com.elnolin.eatery.carddesk.recharge;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.data.MoneyFlowPage;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.recharge.item.RechargeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechargeDataView implements IView, View.OnClickListener {

    /**
     * 当前应用
     */
    private CardApplication application;

    /**
     * Host layout that receives the inflated view in initMainView.
     */
    private FrameLayout dataContainer;
    /**
     * 充值记录列表
     */
    private List<RechargeItem> rechargeItems = new ArrayList<RechargeItem>();
    /**
     * 异常处理
     */
    private IExceptionHandler exceptionHandler;

    /**
     * 主界面
     */
    private MainActivity context;

    /**
     * 基础设施
     */
    private Platform platform;

    /**
     * 处理进度
     */
    private ProgressBox progressBox;

    /**
     * 默认每页显示的数量
     */
    private static final int PAGE_SIZE = 11;

    private LayoutInflater inflater;

    private View rechargeDataView;

    /**
     * 分页按钮
     */
    private Button firstBtn, prevBtn, nextBtn, lastBtn;

    /**
     * 分页信息
     */
    private TextView pageTxt;

    /**
     * Parent of the row pool; rows are added once in initRechargeRecordList and are never removed.
     */
    private LinearLayout contentList;

    /**
     * 页号
     */
    private int page = 1;

    /**
     * 总页数
     */
    private int pageCount = 1;

    /**
     * 卡ID
     */
    private String cardId;

    /**
     * 当前选择的充值记录
     */
    private RechargeItem currentItem;

    /**
     * Obtained from the platform bean factory in the constructor and used by every page load.
     */
    private ICardService cardService;

    private ObjectMapper objectMapper;

    /**
     * 充值操作界面
     */
    private RechargeOperView rechargeOperView;

    public RechargeDataView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
                            FrameLayout dataContainer) {
        this.application = application;
        this.platform = platform;
        this.context = context;
        this.inflater = inflater;
        this.dataContainer = dataContainer;

        this.exceptionHandler = this.platform.getExceptionHandler();
        this.progressBox = this.application.getMainBoxRegister().getProgressBox();
        this.cardService = platform.getBeanFactory().getBean(ICardService.class);
        this.objectMapper = platform.getObjectMapper();
        // Runs after the service fields are set, because the load path depends on them.
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
        // Needs contentList, so it must come after initMainView.
        initRechargeRecordList();
    }

    @Override
    public void initMainView() {
        this.rechargeDataView = inflater.inflate(R.layout.recharge_data_view, null);
        dataContainer.addView(rechargeDataView);

        this.firstBtn = (Button) rechargeDataView.findViewById(R.id.btn_first);
        this.prevBtn = (Button) rechargeDataView.findViewById(R.id.btn_prev);
        this.nextBtn = (Button) rechargeDataView.findViewById(R.id.btn_next);
        this.lastBtn = (Button) rechargeDataView.findViewById(R.id.btn_last);
        this.pageTxt = (TextView) rechargeDataView.findViewById(R.id.txt_page_info);
        this.contentList = (LinearLayout) rechargeDataView.findViewById(R.id.content_list);
    }

    public void initDataView(String cardId) {
        this.page = 1;
        // cardId must be set before loading, because the background Runnable reads the field when
        // it runs.
        this.cardId = cardId;
        // page is reset here, but refreshpageInfo replaces it with the server's showPage once the
        // page renders.
        loadRechargeData(this.page);
    }

    /**
     * 初始化按钮事件
     */
    private void initButtonEvent() {
        this.firstBtn.setOnClickListener(this);
        this.prevBtn.setOnClickListener(this);
        this.nextBtn.setOnClickListener(this);
        this.lastBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The cast holds because initButtonEvent registers this listener only on the four
            // paging buttons.
            Button btn = (Button) v;
            // page changes only with a rendered load, so a failed load leaves it on the shown page.
            if (btn == firstBtn) {
                loadRechargeData(1);
            } else if (btn == prevBtn) {
                // For example, from page 3 this asks for page 2. On page 1 the first and previous
                // buttons are hidden.
                loadRechargeData(this.page - 1);
            } else if (btn == nextBtn) {
                loadRechargeData(this.page + 1);
            } else if (btn == lastBtn) {
                // Requests the pageCount from the last rendered page, for example page 5 when the
                // label reads 3/5.
                loadRechargeData(this.pageCount);
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * 生成充值记录的列表项
     */
    private void initRechargeRecordList() {
        // Exactly PAGE_SIZE (11) rows are created, one for each record a page can hold.
        for (int i = 0; i < PAGE_SIZE; i++) {
            // 创建充值记录
            RechargeItem rechargeItem = new RechargeItem(this.context, this.inflater, this);
            // 设置为不可见
            rechargeItem.setVisibility(View.INVISIBLE);
            // 设置为非选中
            rechargeItem.setSelected(false);
            this.contentList.addView(rechargeItem.getItemView());
            // 加入缓存
            this.rechargeItems.add(rechargeItem);
        }
    }

    /**
     * The page parameter shadows the field, and this method does not change the field.
     */
    private void loadRechargeData(final int page) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBox.show();

                    RemoteResult remoteResult = cardService.getMoneyFlowOfChargeOfHistory(cardId, page, PAGE_SIZE);
                    // A null or unsuccessful result renders nothing, so the rows and the page
                    // label keep showing the previous page.
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        // The result's data string is parsed into MoneyFlowPage. A parse error
                        // goes to the catch block and to exceptionHandler.
                        final MoneyFlowPage moneyFlowPage = objectMapper.readValue(remoteResult.getData(), MoneyFlowPage.class);
                        // renderRecordView changes views, so it is posted to the UI thread and may
                        // run after hide below.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderRecordView(moneyFlowPage);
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

    private void renderRecordView(MoneyFlowPage moneyFlowPage) {
        int limit = PAGE_SIZE;
        // Rows are cleared before the null check, so a null page hides every row but leaves the
        // label and buttons as they were.
        resetListView();
        if (moneyFlowPage == null) {
            return;
        }
        // The label and buttons update even when the page has no records.
        refreshpageInfo(moneyFlowPage);

        List<MoneyFlowVo> moneyFlowVos = moneyFlowPage.getRecords();
        if (moneyFlowVos == null || moneyFlowVos.isEmpty()) {
            return;
        }
        // limit is the smaller of the record count and PAGE_SIZE. For example, 4 records fill rows
        // 0-3, while rows 4-10 stay hidden from resetListView. get(i) therefore never goes past the
        // pool.
        if (moneyFlowVos.size() < PAGE_SIZE) {
            limit = moneyFlowVos.size();
        }
        for (int i = 0; i < limit; i++) {
            RechargeItem rechargeItem = this.rechargeItems.get(i);
            // 初始化项
            rechargeItem.initWithData(moneyFlowVos.get(i));
        }
    }

    private void resetListView() {
        // Clears every highlight. currentItem keeps its reference, so the next selection only
        // deselects a row that is already plain.
        for (RechargeItem rechargeItem : rechargeItems) {
            // 设置为非选中并不可见
            rechargeItem.setSelected(false);
            rechargeItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike resetListView, this also hides the paging controls. cardId and page are not changed.
     */
    public void reset() {
        resetListView();
        pageTxt.setText("");
        firstBtn.setVisibility(View.INVISIBLE);
        prevBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        lastBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * For example, a server pageCount of 0 becomes 1, so an empty history shows "1/1" with all
     * four buttons hidden.
     */
    private void refreshpageInfo(MoneyFlowPage moneyFlowPage) {
        // 刷新页码
        this.pageCount = moneyFlowPage.getPageCount() == 0 ? 1 : moneyFlowPage.getPageCount();
        // The page shown is the one the server reports; onClick only asks for a page.
        this.page = moneyFlowPage.getShowPage();

        // All four buttons are shown first and then hidden in pairs. For page 2 of 3 none are
        // hidden, and for page 3 of 3 next and last are hidden.
        firstBtn.setVisibility(View.VISIBLE);
        prevBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        lastBtn.setVisibility(View.VISIBLE);

        if (this.page == 1) {
            firstBtn.setVisibility(View.INVISIBLE);
            prevBtn.setVisibility(View.INVISIBLE);
        }

        if (this.page == pageCount) {
            nextBtn.setVisibility(View.INVISIBLE);
            lastBtn.setVisibility(View.INVISIBLE);
        }

        // Shows the server's page over the page count, for example "2/3".
        pageTxt.setText(this.page + "/" + pageCount);
    }

    public void selectCurrentItem(RechargeItem rechargeItem) {
        // No row is highlighted before the first selection, so this null check skips the deselect.
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        currentItem = rechargeItem;
        currentItem.setSelected(true);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hides or shows only this view; it stays added to dataContainer.
        this.rechargeDataView.setVisibility(visibility);
    }

}
