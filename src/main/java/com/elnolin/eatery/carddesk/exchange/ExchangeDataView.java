/*
 * Shows a paged list of exchangeable gifts. Ten reusable item views are built once, and each page
 * is fetched from the exchange service on a worker thread, parsed there, and drawn into those
 * items on the UI thread. The paging buttons ask for page 1, a neighbour of the page on screen, or
 * the last known page. pageNo and pageCount change only when a reply is rendered. selectItem marks
 * one item and hands its gift to the linked ExchangeDetailView, so setExchangeDetailView must run
 * before any selection. initDataView reloads from page 1.
 */
package com.elnolin.eatery.carddesk.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Gift;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.data.ExchangeGiftPage;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.IExchangeService;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.exchange.item.ExchangeGiftItem;
import com.elnolin.eatery.carddesk.module.ExchangeModule;
import com.elnolin.eatery.card.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeDataView implements IView, View.OnClickListener {

    private LayoutInflater inflater;
    private FrameLayout dataContainer;
    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private ExchangeModule exchangeModule;
    private IExceptionHandler exceptionHandler;
    private IExchangeService exchangeService;
    private ObjectMapper objectMapper;
    private ProgressBox progressBox;
    private ExchangeDetailView exchangeDetailView;

    private View exchangeDataView;
    private LinearLayout giftList;
    private ExchangeGiftItem currentItem;

    private Button firstPageBtn;
    private Button prePageBtn;
    private Button nextPageBtn;
    private Button lastPageBtn;
    private TextView pageNoTxt;
    /**
     * pageNo is the 1-based page on screen and pageCount is the page total from the last reply.
     * refreshPageNoView keeps pageCount at 1 or more.
     */
    private int pageNo = 1;
    private int pageCount = 1;
    /**
     * Serves both as the page size sent to the service and as the number of pooled item views, so
     * a page can never need more items than exist.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Filled once by initGiftItemList and never resized. Each page reuses the same items by index.
     */
    private List<ExchangeGiftItem> giftItemsList = new ArrayList<ExchangeGiftItem>();

    /**
     * Collaborators are assigned before init() because initGiftItemList builds items from
     * platform, context and inflater. exchangeDetailView is still null at this point.
     */
    public ExchangeDataView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout dataContainer,
                            ExchangeModule exchangeModule) {
        this.application = application;
        this.platform = platform;
        this.context = context;
        this.inflater = inflater;
        this.dataContainer = dataContainer;
        this.exchangeModule = exchangeModule;

        this.exceptionHandler = platform.getExceptionHandler();
        this.exchangeService = platform.getBeanFactory()
                .getBean(IExchangeService.class);
        this.progressBox = application.getMainBoxRegister().getProgressBox();
        this.objectMapper = platform.getObjectMapper();

        init();
    }

    /**
     * 初始化转换页面下的礼品页面
     */
    public void initDataView() {
        // Setting pageNo first keeps the paging buttons consistent until the reply arrives. The
        // reply's showPage then overwrites it.
        pageNo = 1;
        getGiftPage(pageNo);
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
        initGiftItemList();
    }

    @Override
    public void initMainView() {
        // The inflated view stays in the container for the object's lifetime. setVisibility shows
        // and hides it instead of removing it.
        exchangeDataView = inflater.inflate(R.layout.exchange_data_view, null);
        dataContainer.addView(exchangeDataView);

        giftList = (LinearLayout) exchangeDataView
                .findViewById(R.id.exchangegift_List);

        firstPageBtn = (Button) exchangeDataView.findViewById(R.id.btn_first);
        prePageBtn = (Button) exchangeDataView.findViewById(R.id.btn_prev);
        nextPageBtn = (Button) exchangeDataView.findViewById(R.id.btn_next);
        lastPageBtn = (Button) exchangeDataView.findViewById(R.id.btn_last);
        pageNoTxt = (TextView) exchangeDataView
                .findViewById(R.id.txt_page_info);
    }

    private void initGiftItemList() {
        // The items start INVISIBLE and are added to the layout in order, so slot i of
        // giftItemsList is row i on screen.
        for (int i = 0; i < PAGE_SIZE; i++) {
            ExchangeGiftItem giftItem = new ExchangeGiftItem(platform, context,
                    inflater, this);
            giftItem.setVisibility(View.INVISIBLE);
            giftList.addView(giftItem.getItemView());
            giftItemsList.add(giftItem);
        }
    }

    /**
     * 选中当前项
     *
     * @param giftItem
     */
    public void selectItem(ExchangeGiftItem giftItem) {
        // Only one item is marked at a time. Selecting the same item twice still adds its gift
        // twice, and the detail view then raises that gift's count instead of adding a new row.
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        currentItem = giftItem;
        currentItem.setSelected(true);

        // 加入到选购列表
        exchangeDetailView.addGift(giftItem.getGift());
    }

    /**
     * 初始化按钮事件
     */
    private void initButtonEvent() {
        firstPageBtn.setOnClickListener(this);
        prePageBtn.setOnClickListener(this);
        nextPageBtn.setOnClickListener(this);
        lastPageBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The listener is registered only on the four paging buttons, so the cast holds for
            // every view that reaches here.
            Button btn = (Button) v;
            // pageNo is the shown page: only a rendered reply changes it, so a failed fetch or a
            // second tap before the reply steps from the page on screen.
            if (btn == firstPageBtn) {
                getGiftPage(1);
            } else if (btn == prePageBtn) {
                // refreshPageNoView hides first/prev on page 1 and next/last on the last page. For
                // example, on page 1 of 1 all four are hidden, so page 0 or page 2 cannot be
                // requested from the screen.
                getGiftPage(this.pageNo - 1);
            } else if (btn == nextPageBtn) {
                getGiftPage(this.pageNo + 1);
            } else if (btn == lastPageBtn) {
                // pageCount comes from the last rendered reply, so "last" means the last page the
                // server reported at that time.
                getGiftPage(this.pageCount);
            }
        } catch (Throwable t) {
            this.exceptionHandler.handlerException(t);
        }
    }

    /**
     * 获取对应分页的礼品
     */
    private void getGiftPage(final int page) {
        // The service call and JSON parsing run off the UI thread, and only the view update is
        // posted back with runOnUiThread. A null or unsuccessful result renders nothing and leaves
        // the current page and pageNo as they were.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBox.show();
                    RemoteResult remoteResult = exchangeService.getGiftPage(
                            page, ExchangeDataView.PAGE_SIZE);
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        // The reply data is parsed into ExchangeGiftPage here on the worker
                        // thread, so a parse error goes to the exception handler and nothing is
                        // posted.
                        final ExchangeGiftPage giftPage = objectMapper
                                .readValue(remoteResult.getData(),
                                        ExchangeGiftPage.class);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderList(giftPage);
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
     * 渲染列表
     *
     * @param giftPage
     */
    private void renderList(ExchangeGiftPage giftPage) {
        // Every item is hidden first, so a short page leaves its trailing slots empty. For
        // example, 3 records fill items 0–2 and items 3–9 stay invisible. A null page hides
        // everything and leaves the page label unchanged.
        resetItemList();
        if (giftPage != null) {
            refreshPageNoView(giftPage);
            List<Gift> gifts = giftPage.getRecords();
            if (gifts != null && !gifts.isEmpty()) {
                // The number of records is capped at PAGE_SIZE, so a reply with 12 records shows
                // only the first 10.
                int curLength = gifts.size() > ExchangeDataView.PAGE_SIZE ? ExchangeDataView.PAGE_SIZE
                        : gifts.size();
                for (int i = 0; i < curLength; i++) {
                    ExchangeGiftItem giftItem = giftItemsList.get(i);
                    giftItem.initWithData(gifts.get(i));
                }
            }
        }
    }

    /**
     * 重置礼品列表
     */
    private void resetItemList() {
        // Resetting clears the selection marks as well as visibility, so no item from the previous
        // page stays highlighted.
        for (ExchangeGiftItem giftItem : giftItemsList) {
            giftItem.setSelected(false);
            giftItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears only the selection marks and leaves visibility alone. ExchangeDetailView calls this
     * from clear and reset, so the shown page stays as it is.
     */
    public void unSelected() {
        for (ExchangeGiftItem item : giftItemsList) {
            item.setSelected(false);
        }
    }

    private void refreshPageNoView(ExchangeGiftPage giftPage) {
        // A page count of 0 is treated as 1, so an empty result shows "1/1". For example, showPage
        // 3 with pageCount 5 shows "3/5" with all four buttons visible.
        pageCount = giftPage.getPageCount() == 0 ? 1 : giftPage.getPageCount();
        pageNo = giftPage.getShowPage();

        // All buttons are made visible first so that buttons hidden for a previous edge page come
        // back. The two checks below then hide the ones that would leave the valid range.
        this.firstPageBtn.setVisibility(View.VISIBLE);
        this.prePageBtn.setVisibility(View.VISIBLE);
        this.nextPageBtn.setVisibility(View.VISIBLE);
        this.lastPageBtn.setVisibility(View.VISIBLE);

        if (pageNo == 1) {
            this.firstPageBtn.setVisibility(View.INVISIBLE);
            this.prePageBtn.setVisibility(View.INVISIBLE);
        }
        if (pageNo == pageCount) {
            this.nextPageBtn.setVisibility(View.INVISIBLE);
            this.lastPageBtn.setVisibility(View.INVISIBLE);
        }

        this.pageNoTxt.setText(pageNo + "/" + pageCount);
    }

    /**
     * Must be called before selectItem or initDataView's later use. The two views are linked in
     * both directions through this setter and ExchangeDetailView.setExchangeDetailView's
     * counterpart.
     */
    public void setExchangeDetailView(ExchangeDetailView exchangeDetailView) {
        this.exchangeDetailView = exchangeDetailView;
    }

    @Override
    public void setVisibility(int visibility) {
        this.exchangeDataView.setVisibility(visibility);
    }

}
