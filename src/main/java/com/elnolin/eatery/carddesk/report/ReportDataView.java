/*
 * Shows today's recharge flow report: eight reusable ReportItem rows paged with
 * first/prev/next/last buttons, a block of daily totals split by pay mode, and a ReportDetailView
 * for one record. initDataView clears the screen and then starts two independent loads through
 * ThreadUtils: one page of records from getMoneyFlowOfToday and the day's statistics from
 * getMoneyFlowStaOfToday. Each load parses the RemoteResult JSON with the shared ObjectMapper and
 * applies it on the UI thread via runOnUiThread, and any caught Throwable goes to the exception
 * handler. setReportDetailView must be called before initDataView or setCurrentItem, because the
 * constructor leaves reportDetailView null.
 */
package com.elnolin.eatery.carddesk.report;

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
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.MoneyFlowStatisticsVo;
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.report.item.ReportItem;
import com.elnolin.eatery.card.utils.Assert;

import java.util.ArrayList;
import java.util.List;

public class ReportDataView implements IView, View.OnClickListener {

    /**
     * This is both the row count and the page size. pageSize is set from it, so a page never holds
     * more records than there are rows to show them.
     */
    private static final int NOTE_NUM = 8;
    // 支付方式
    private static final Short CASH_MODE = (short) 1;
    /**
     * These are boxed as Short so that equals on a short argument, which autoboxes to Short,
     * matches by value. renderSumToday uses codes 1 to 5 to pick a bucket.
     */
    private static final Short CARD_MODE = (short) 2;
    private static final Short THREE_MODE = (short) 3;
    private static final Short SEND_MODE = (short) 4;
    private static final Short OTHER_MODE = (short) 5;
    /**
     * Pulls the exception handler, ObjectMapper and recharge service from the platform and the
     * progress box from the application, then builds the screen inside dataContainer.
     */
    public ReportDataView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
            FrameLayout dataContainer) {
        this.context = context;
        this.inflater = inflater;
        this.dataContainer = dataContainer;
        exceptionHandler = platform.getExceptionHandler();
        progressBox = application.getMainBoxRegister().getProgressBox();
        objectMapper = platform.getObjectMapper();
        rechargeService = platform.getBeanFactory().getBean(IRechargeService.class);
        init();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
        initFormsList();
    }

    /**
     * 初始化主界面
     */
    @Override
    public void initMainView() {
        // The view is inflated without a parent and then added to dataContainer, so the report is
        // attached as soon as the constructor runs.
        reportDataView = inflater.inflate(R.layout.report_data_view, null);
        dataContainer.addView(reportDataView);

        firstBtn = (Button) reportDataView.findViewById(R.id.btn_first);
        prevBtn = (Button) reportDataView.findViewById(R.id.btn_prev);
        nextBtn = (Button) reportDataView.findViewById(R.id.btn_next);
        lastBtn = (Button) reportDataView.findViewById(R.id.btn_last);

        pageNoTxt = (TextView) reportDataView.findViewById(R.id.txt_page_info);
        moneyCardTxt = (TextView) reportDataView.findViewById(R.id.txt_money_card);
        moneyCashTxt = (TextView) reportDataView.findViewById(R.id.txt_money_cash);
        threeTxt = (TextView)reportDataView.findViewById(R.id.txt_money_thethree);
        sendTxt = (TextView) reportDataView.findViewById(R.id.txt_money_send);
        otherTxt = (TextView) reportDataView.findViewById(R.id.txt_other);
        totalTxt = (TextView) reportDataView.findViewById(R.id.txt_total);
        giftTxt = (TextView) reportDataView.findViewById(R.id.txt_gift);
        rechargeTxt = (TextView) reportDataView.findViewById(R.id.txt_recharge);

        contentList = (LinearLayout) reportDataView.findViewById(R.id.content_list);
    }

    /**
     * 初始化事件
     */
    private void initButtonEvent() {
        firstBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
    }

    /**
     * 初始化流水单
     */
    private void initFormsList() {
        // The rows are built once and reused for every page. They start hidden and unselected, and
        // renderReportView only refills them.
        for (int i = 0; i < NOTE_NUM; i++) {
            ReportItem reportItem = new ReportItem(context, inflater, this);
            contentList.addView(reportItem.getItemView());
            reportItems.add(reportItem);

            reportItem.setVisibility(View.INVISIBLE);
            reportItem.initTextColor();
            reportItem.setSelected(false);
        }
    }

    /**
     * 查询今日流水及概要
     */
    public void initDataView() {
        // reset() runs first, so the totals read 0.00 until the statistics arrive. The two loads
        // then run side by side, their results may land in either order, and each one shows and
        // hides the shared progress box by itself.
        reset();
        pageNo = 1;
        loadReportData(pageSize, pageNo);
        showSumToday();
    }

    private void showSumToday() {
        ThreadUtils.run(new Runnable() {

            @Override
            public void run() {
                try {
                    progressBox.show();

                    // The remote call runs inside the ThreadUtils task. Unlike the page load, the
                    // statistics JSON is parsed later, on the UI thread. A null or unsuccessful
                    // result changes nothing on screen.
                    final RemoteResult remoteResult = rechargeService.getMoneyFlowStaOfToday();
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    MoneyFlowStatisticsVo[] moneyFlowStaList = objectMapper.readValue(
                                            remoteResult.getData(), MoneyFlowStatisticsVo[].class);
                                    renderSumToday(moneyFlowStaList);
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

    /**
     * 概要
     * 
     * @param moneyFlowStaList
     */
    private void renderSumToday(MoneyFlowStatisticsVo[] moneyFlowStaList) {
        if (moneyFlowStaList != null) {
            // totalRecharge adds up pay, totalPay adds up fee, and totalGift adds up their
            // difference; each pay also goes into a pay-mode bucket. For example, rows (pay 100,
            // fee 120, mode 1) and (pay 50, fee 50, mode 2) give totalRecharge 150, totalPay 170,
            // totalGift 20, cash 100 and card 50.
            double totalRecharge = 0, totalPay = 0, totalGift = 0, totalCash = 0, totalCard = 0,totalThree = 0, totalSend = 0, totalOther = 0;
            final int length = moneyFlowStaList.length;
            // An empty array calls Assert.isNotBlank with null and the no-records text, then
            // returns. The totals keep what was last written, which after initDataView are the
            // zeros from reset(). Anything thrown here is caught in showSumToday and passed to the
            // exception handler.
            if (length == 0) {
                // 无记录时提示
                Assert.isNotBlank(null, context.getString(R.string.no_records));
                return;
            }
            for (int i = 0; i < length; i++) {
                totalRecharge += moneyFlowStaList[i].getPay();
                totalPay += moneyFlowStaList[i].getFee();
                totalGift += (moneyFlowStaList[i].getFee() - moneyFlowStaList[i].getPay());

                // The checks are separate ifs, but the five codes differ, so a row lands in at
                // most one bucket. A code outside 1 to 5 still counts toward the three overall
                // totals but goes into no bucket.
                short payMode = moneyFlowStaList[i].getPayMode();
                if (CASH_MODE.equals(payMode)) { // 现金
                    totalCash += moneyFlowStaList[i].getPay();
                } 
                if (CARD_MODE.equals(payMode)) { // 刷卡
                    totalCard += moneyFlowStaList[i].getPay();
                }
                if(THREE_MODE.equals(payMode)){//第三方
                    totalThree += moneyFlowStaList[i].getPay();
                }
                if (SEND_MODE.equals(payMode)) { // 赠送
                    totalSend += moneyFlowStaList[i].getPay();
                }
                if(OTHER_MODE.equals(payMode)){
                    totalOther += moneyFlowStaList[i].getPay();
                }
            }

            // totalTxt receives the summed pay (totalRecharge), and rechargeTxt receives the
            // summed fee (totalPay).
            totalTxt.setText(NumberUtils.format(totalRecharge));
            giftTxt.setText(NumberUtils.format(totalGift));
            rechargeTxt.setText(NumberUtils.format(totalPay));

            // A zero bucket shows the literal 0.00, the same text reset() writes, instead of going
            // through NumberUtils.format.
            if (totalCard != 0) {
                moneyCardTxt.setText(NumberUtils.format(totalCard));
            } else {
                moneyCardTxt.setText("0.00");
            }

            if (totalCash != 0) {
                moneyCashTxt.setText(NumberUtils.format(totalCash));
            } else {
                moneyCashTxt.setText("0.00");
            }
            if(totalThree != 0){
                threeTxt.setText(NumberUtils.format(totalThree));
            }else{
                threeTxt.setText("0.00");
            }
            if (totalSend != 0) {
                sendTxt.setText(NumberUtils.format(totalSend));
            } else {
                sendTxt.setText("0.00");
            }
            if (totalOther != 0) {
                otherTxt.setText(NumberUtils.format(totalOther));
            } else {
                otherTxt.setText("0.00");
            }
        }
    }

    /**
     * 查询流水单分页数据
     * 
     * @param pageSize
     * @param pageNo
     */
    private void loadReportData(final int pageSize, final int pageNo) {

        ThreadUtils.run(new Runnable() {

            @Override
            public void run() {
                try {
                    progressBox.show();

                    // The page JSON is parsed here inside the ThreadUtils task, and only the view
                    // updates are posted to the UI thread. A failed or null result leaves the list
                    // and page buttons as they were for the previous page.
                    RemoteResult remoteResult = rechargeService.getMoneyFlowOfToday(pageSize, pageNo);
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        final MoneyFlowPage moneyFlowPage = objectMapper.readValue(remoteResult.getData(),
                                MoneyFlowPage.class);
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Page info is refreshed before the rows, so pageNo and
                                    // pageCount already match the page being drawn.
                                    refreshPageNoInfo(moneyFlowPage);
                                    renderReportView(moneyFlowPage);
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

    /**
     * 将流水单的数据显示在列表中
     * 
     * @param moneyFlowPage
     */
    private void renderReportView(MoneyFlowPage moneyFlowPage) {

        // Every row is hidden and deselected first, so a short, empty or missing page shows no
        // leftover rows. currentItem still points at its old row until the next setCurrentItem.
        resetListView();

        if (moneyFlowPage == null) {
            return;
        }
        List<MoneyFlowVo> moneyFlowDataList = moneyFlowPage.getRecords();
        // A page without records returns before the detail panel is touched, so the panel keeps
        // its earlier content. Otherwise the first record fills the panel, with no row marked
        // selected.
        if (moneyFlowDataList == null || moneyFlowDataList.isEmpty()) {
            return;
        }
        // 初始化列表第一项
        reportDetailView.initWithForms(moneyFlowDataList.get(0));

        // 控制查询数据随着流水单的大小
        int itemLength = 0;
        // The loop is capped at pageSize because only NOTE_NUM rows exist. With 5 records, rows 0
        // to 4 are filled and rows 5 to 7 stay hidden; with 10 records, only the first 8 are used.
        if (moneyFlowDataList.size() < pageSize) {
            itemLength = moneyFlowDataList.size();
        } else {
            itemLength = pageSize;
        }
        for (int i = 0; i < itemLength; i++) {
            reportItems.get(i).initWithData(moneyFlowDataList.get(i));
        }
    }

    /**
     * 重置列表 隐藏列表项
     */
    private void resetListView() {
        for (ReportItem reportItem : reportItems) {
            reportItem.setSelected(false);
            reportItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据当前页面调整当前页
     * 
     * @param moneyFlowPage
     */
    private void refreshPageNoInfo(MoneyFlowPage moneyFlowPage) {
        // A page count of 0 is stored as 1, so lastBtn never requests page 0. pageNo is taken from
        // the server's showPage, not from the number that was requested.
        pageCount = (moneyFlowPage.getPageCount()) == 0 ? 1 : moneyFlowPage.getPageCount();
        pageNo = moneyFlowPage.getShowPage();
        // All four buttons are hidden first and only the usable ones reappear. Page 3 of 5 shows
        // all four, 1 of 5 shows only next and last, 5 of 5 shows only first and prev, and 1 of 1
        // shows none.
        firstBtn.setVisibility(View.INVISIBLE);
        prevBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        lastBtn.setVisibility(View.INVISIBLE);
        if (moneyFlowPage != null) {
            if (moneyFlowPage.getPageCount() == 0) {
                // The page object itself is set to 1, so the label and the next/last test use the
                // same count as pageCount.
                moneyFlowPage.setPageCount(1);
            }
            pageNoTxt.setText(moneyFlowPage.getShowPage() + "/" + moneyFlowPage.getPageCount());
            if (moneyFlowPage.getShowPage() > 1) {
                firstBtn.setVisibility(View.VISIBLE);
                prevBtn.setVisibility(View.VISIBLE);
            }
            if (moneyFlowPage.getShowPage() < moneyFlowPage.getPageCount()) {
                nextBtn.setVisibility(View.VISIBLE);
                lastBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The cast holds because only the four paging buttons are registered with this
            // listener. Any exception from a click goes to the exception handler.
            Button btn = (Button) v;
            if (btn == firstBtn) {
                loadReportData(pageSize, 1);
            } else if (btn == prevBtn) {
                // The page number changes only when a page is shown. Prev and next are visible
                // only inside 1..pageCount, so button clicks keep the request in that range.
                loadReportData(pageSize, pageNo - 1);
            } else if (btn == nextBtn) {
                loadReportData(pageSize, pageNo + 1);
            } else if (btn == lastBtn) {
                loadReportData(pageSize, pageCount);
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    /**
     * 将当前项设置为选中
     * 
     * @param reportItem
     */
    public void setCurrentItem(ReportItem reportItem) {
        // The previously chosen row is deselected before the new one is selected, so this method
        // leaves at most one row highlighted. reportItem must be non-null, because it is
        // dereferenced right away.
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        currentItem = reportItem;
        currentItem.setSelected(true);
        reportDetailView.initWithForms(reportItem.getMoneyFlowVo());
    }

    /**
     * 初始化界面
     */
    private void reset() {

        // Writes the same 0.00 text renderSumToday uses for empty buckets, then clears the detail
        // panel, which requires reportDetailView to be set.
        totalTxt.setText("0.00");
        giftTxt.setText("0.00");
        rechargeTxt.setText("0.00");
        moneyCardTxt.setText("0.00");
        moneyCashTxt.setText("0.00");
        threeTxt.setText("0.00"); // 支付方式 第三方
        sendTxt.setText("0.00");
        otherTxt.setText("0.00");
        reportDetailView.reset();
    }

    @Override
    public void setVisibility(int visibility) {
        reportDataView.setVisibility(visibility);
    }

    /**
     * Must be called before initDataView, setCurrentItem or any page load, because all of them use
     * reportDetailView.
     */
    public void setReportDetailView(ReportDetailView formsDetailView) {
        this.reportDetailView = formsDetailView;
    }

    private MainActivity context;
    private LayoutInflater inflater;
    private ReportDetailView reportDetailView;

    private IExceptionHandler exceptionHandler;
    private ProgressBox progressBox;
    private ObjectMapper objectMapper;
    private IRechargeService rechargeService;

    private FrameLayout dataContainer;
    private View reportDataView;
    private LinearLayout contentList;

    private Button firstBtn;
    private Button nextBtn;
    private Button prevBtn;
    private Button lastBtn;

    private TextView pageNoTxt;
    private TextView moneyCashTxt;
    private TextView moneyCardTxt;
    private TextView threeTxt;
    private TextView sendTxt;
    private TextView otherTxt;
    private TextView giftTxt;
    private TextView rechargeTxt;
    private TextView totalTxt;

    /**
     * Holds the NOTE_NUM rows in screen order, so record i of a page always goes to row i.
     */
    private List<ReportItem> reportItems = new ArrayList<ReportItem>();
    private ReportItem currentItem;

    private final int pageSize = NOTE_NUM;
    /**
     * pageCount and pageNo start at 1 and are overwritten by every successful page load.
     */
    private int pageCount = 1;
    private int pageNo = 1;

}
