/*
 * Operator panel for exchanging a card's degree balance for gifts. It finds a card by keyword
 * search or by swipe, shows the card's details, keeps a list of chosen gifts with counts and
 * totals, and submits them as consume DegreeFlow records. Gifts arrive through addGift, which
 * ExchangeDataView.selectItem calls. Each gift is shown as a GiftInfoItem row taken from a stack
 * of reusable rows, and giftItemMap, keyed by gift id, makes a repeated gift raise its row's count
 * instead of adding a row. Remote calls run through ThreadUtils and post their results back with
 * runOnUiThread. setExchangeDataView must be called before clear or reset run, and a card must be
 * chosen before exchanging.
 */
package com.elnolin.eatery.carddesk.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.DegreeFlow;
import com.elnolin.card.bo.Gift;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.IExchangeService;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.CardVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ICardSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.OptionBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.module.ExchangeModule;
import com.elnolin.eatery.card.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ExchangeDetailView implements IView, View.OnClickListener,
        ICardSelect {

    /**
     * The number of rows created up front. addGift builds a new row when the stack is empty, so it
     * is not an upper limit.
     */
    public static final int POOL_NUM = 10;
    private LayoutInflater inflater;
    private FrameLayout operContainer;
    private CardApplication application;
    private Platform platform;
    private MainActivity context;
    private IExceptionHandler exceptionHandler;
    private OptionBox optionBox;
    private ProgressBox progressBox;
    private ExchangeModule exchangeModule;
    private ObjectMapper objectMapper;
    private IExchangeService exchangeService;

    private View exchangeDetailView;
    private EditText searchInput;
    private Button searchBtn;
    private Button swipingBtn;
    private Button exchangeBtn;
    private Button backBtn;

    private TextView customerTxt; // 客户姓名
    private TextView cardtypeTxt; // 卡类型
    private TextView cardnumTxt; // 卡号
    private TextView residualMoneyTxt; // 剩余金额
    private TextView residualPointsTxt; // 值度
    private LinearLayout giftContainer;
    private TextView itemNumTxt;
    private TextView allDegreeTxt;
    private FrameLayout swipContainer;
    private FrameLayout backContainer;

    /**
     * giftPool holds spare rows that are not in giftContainer. giftItemMap holds the rows
     * currently shown, one per gift id.
     */
    private Stack<GiftInfoItem> giftPool = new Stack<GiftInfoItem>();
    private Map<String, GiftInfoItem> giftItemMap = new HashMap<String, GiftInfoItem>();

    private String keyWord;
    /**
     * Both totals are recomputed from scratch by refreshCount and are never adjusted
     * incrementally.
     */
    private int totalDegree;
    private int totalCount;

    private ExchangeDataView exchangeDataView;

    /**
     * Set by finishCardSelect, and read by changeGift for its degree and id. clear and reset empty
     * the card labels but leave this field holding the last card.
     */
    private CardVo card;

    private InfoBox infoBox;

    @SuppressWarnings("unused")
    private short ENTITY_TAG = 1;
    @SuppressWarnings("unused")
    private short PUBLISH_TAG = 2;
    @SuppressWarnings("unused")
    private short RECHARGE_TAG = 3;
    /**
     * Passed to context.scanBtnGetFocus. Of the four tags, only this one is read in this class.
     */
    private short EXCHANGE_TAG = 4;

    /**
     * Collaborators are assigned before init() because initGiftPool builds rows from platform and
     * inflater. exchangeDataView is still null until setExchangeDataView is called.
     */
    public ExchangeDetailView(CardApplication application, Platform platform,
                              MainActivity context, LayoutInflater inflater,
                              FrameLayout operContainer, ExchangeModule exchangeModule) {
        this.application = application;
        this.platform = platform;
        this.context = context;
        this.inflater = inflater;
        this.operContainer = operContainer;
        this.exchangeModule = exchangeModule;

        this.exceptionHandler = platform.getExceptionHandler();
        this.optionBox = application.getMainBoxRegister().getOptionBox();
        this.progressBox = application.getMainBoxRegister().getProgressBox();
        this.objectMapper = platform.getObjectMapper();
        this.exchangeService = platform.getBeanFactory().getBean(
                IExchangeService.class);
        this.infoBox = application.getMainBoxRegister().getInfoBox();

        init();
    }

    /**
     * 初始化转换页面
     */
    public void initDataView() {
        // Runs clear, which calls exchangeDataView.unSelected, so the data view must already be
        // linked.
        this.clear();
    }

    @Override
    public void init() {
        initMainView();
        initButtonEvent();
        initGiftPool();
    }

    @Override
    public void initMainView() {
        exchangeDetailView = inflater.inflate(R.layout.exchange_detail_view,
                null);
        operContainer.addView(exchangeDetailView);

        searchBtn = (Button) exchangeDetailView.findViewById(R.id.btn_search);
        swipingBtn = (Button) exchangeDetailView
                .findViewById(R.id.btn_swiping);
        exchangeBtn = (Button) exchangeDetailView
                .findViewById(R.id.btn_exchange);
        backBtn = (Button) exchangeDetailView.findViewById(R.id.btn_back);

        searchInput = (EditText) exchangeDetailView
                .findViewById(R.id.input_card);

        customerTxt = (TextView) exchangeDetailView
                .findViewById(R.id.txt_customer);
        cardtypeTxt = (TextView) exchangeDetailView
                .findViewById(R.id.txt_cardtype);
        cardnumTxt = (TextView) exchangeDetailView.findViewById(R.id.txt_cardnum);
        residualMoneyTxt = (TextView) exchangeDetailView
                .findViewById(R.id.txt_residual_money);
        residualPointsTxt = (TextView) exchangeDetailView
                .findViewById(R.id.txt_residual_points);

        giftContainer = (LinearLayout) exchangeDetailView
                .findViewById(R.id.exchangegift_container);

        itemNumTxt = (TextView) exchangeDetailView
                .findViewById(R.id.txt_item_num);
        allDegreeTxt = (TextView) exchangeDetailView
                .findViewById(R.id.txt_alldegree);

        // 刷卡区域
        swipContainer = (FrameLayout) exchangeDetailView
                .findViewById(R.id.swip_container);
        // 撤销区域
        backContainer = (FrameLayout) exchangeDetailView
                .findViewById(R.id.cancel_container);

    }

    private void initButtonEvent() {
        searchBtn.setOnClickListener(this);
        swipingBtn.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The listener is registered only on the four buttons, so the cast holds for every
            // view that reaches here.
            Button btn = (Button) v;
            if (btn == searchBtn) {
                // 搜索
                optionBox.initCard(this);
                searchCard();
            } else if (btn == swipingBtn) {
                // 刷卡
                context.scanBtnGetFocus(EXCHANGE_TAG);
                switchBtnStyle(swipingBtn);
            } else if (btn == exchangeBtn) {
                changeGift();
            } else if (btn == backBtn) {
                // The back button only swaps the two areas: the swipe area is shown and the cancel
                // area is hidden. The chosen gifts and the card are left untouched.
                swipContainer.setVisibility(View.VISIBLE);
                backContainer.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            this.exceptionHandler.handlerException(t);
        }
    }

    private void initGiftPool() {
        // Pre-builds POOL_NUM rows so that early additions reuse rows instead of inflating new
        // ones.
        for (int i = 0; i < POOL_NUM; i++) {
            GiftInfoItem giftItem = new GiftInfoItem(platform, inflater, this);
            giftPool.push(giftItem);
        }
    }

    /**
     * Returns every row still in the container to the pool, then detaches them all. It relies on
     * each child view's tag holding its GiftInfoItem.
     */
    private synchronized void resetGiftPool() {
        int count = giftContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                GiftInfoItem giftItem = (GiftInfoItem) giftContainer
                        .getChildAt(i).getTag();
                giftPool.push(giftItem); // 添加至池子中
            }
            giftContainer.removeAllViews(); // 移除所有的绑定
        }
    }

    /**
     * 新增加一条数据
     *
     * @param gift
     */
    public void addGift(Gift gift) {
        // A null gift skips straight to refreshCount. A gift whose id is already in the map calls
        // increase on the existing row. Otherwise the row is filled, added to the container and
        // registered under the gift's id. For example, picking gift A twice gives one row for A,
        // not two.
        if (gift != null) {
            GiftInfoItem giftItem = null;
            if (!giftPool.isEmpty()) {
                giftItem = giftPool.pop();
            } else {
                giftItem = new GiftInfoItem(platform, inflater, this);
            }
            if (giftItemMap.containsKey(gift.getId())) {
                GiftInfoItem giftItemOrigin = giftItemMap.get(gift.getId());
                giftItemOrigin.increase();
            } else {
                giftItem.initWithData(gift);
                giftContainer.addView(giftItem.getGiftView()); // 加载至容器
                giftItemMap.put(gift.getId(), giftItem);
            }
        }
        refreshCount();
    }

    /**
     * 根据id删除对于数据
     *
     * @param giftId
     */
    public void delGift(String giftId) {
        // An unknown id does nothing, not even a recount. A known id detaches its view, drops it
        // from the map and returns the row to the pool for reuse.
        if (giftItemMap.containsKey(giftId)) {
            GiftInfoItem giftInfoItem = giftItemMap.get(giftId);
            giftContainer.removeView(giftInfoItem.getGiftView());
            giftItemMap.remove(giftId);
            giftPool.push(giftInfoItem); // 放进池子
            refreshCount();
        }
    }

    /**
     * 刷新数量
     */
    private void refreshCount() {
        // Sums count and count × quantity over the shown rows. For example, gift A with count 2
        // and quantity 30 plus gift B with count 1 and quantity 50 gives totalCount 3 and
        // totalDegree 110.
        totalCount = 0;
        totalDegree = 0;
        Collection<GiftInfoItem> giftInfoItems = giftItemMap.values();
        for (GiftInfoItem giftInfoItem : giftInfoItems) {
            totalCount += giftInfoItem.getCount();
            totalDegree += giftInfoItem.getCount()
                    * giftInfoItem.getGift().getQuantity();
        }
        itemNumTxt.setText(String.valueOf(totalCount));
        allDegreeTxt.setText(String.valueOf(totalDegree));
    }

    /**
     * 转换
     */
    private void changeGift() {
        // residualPointsTxt is filled only by finishCardSelect and emptied by clear and reset, so
        // a blank value means no card is shown. The assertion is checked before the card is read.
        final String degrees = this.residualPointsTxt.getText().toString();

        Assert.isNotBlank(degrees, context.getString(R.string.please_input_sth));

        // A selection whose total degree exceeds the card's degree is refused with a tip and
        // nothing is sent. For example, 110 against a card with 100 is refused, while an exact
        // match is allowed.
        Double carddegree = this.card.getDegree(); // 总的卡度数
        if (totalDegree > carddegree) {
            infoBox.show(context.getString(R.string.tip),
                    context.getString(R.string.compare_degree), (short) 3);
        } else {
            // The map values are copied into a list so they can be indexed in step with the array.
            // An empty selection sends nothing.
            final List<GiftInfoItem> giftInfoItems = new ArrayList<GiftInfoItem>(
                    giftItemMap.values());
            if (giftInfoItems != null && !giftInfoItems.isEmpty()) {
                final DegreeFlow[] degreeFlows = new DegreeFlow[giftInfoItems
                        .size()];
                for (int i = 0; i < degreeFlows.length; i++) {
                    GiftInfoItem giftInfoItem = giftInfoItems.get(i);
                    Gift gift = giftInfoItem.getGift();
                    DegreeFlow degreeFlow = new DegreeFlow();
                    degreeFlow.setAction(DegreeFlow.ACTION_CONSUME);
                    degreeFlow.setGiftId(gift.getId());
                    degreeFlow.setGiftName(gift.getName());
                    double giftCount = giftInfoItem.getCount();
                    double giftQuantity = gift.getQuantity();
                    // num is the degree cost, count × quantity cut to an int. setQuantity receives
                    // the row count. For example, count 2 of a gift with quantity 30 gives num 60
                    // and quantity 2.0.
                    degreeFlow.setNum((int) (giftCount * giftQuantity));
                    degreeFlow.setQuantity(giftCount);
                    degreeFlow.setCardId(this.card.getId());
                    degreeFlows[i] = degreeFlow;
                }
                // On a successful result the tip and reset run on the UI thread, which empties the
                // selection. On a null or unsuccessful result, the selection and card stay as they
                // are.
                ThreadUtils.run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBox.show();
                            RemoteResult remoteResult = exchangeService
                                    .changeGift(degreeFlows,
                                            platform.getOpUserId());
                            if (remoteResult != null
                                    && remoteResult.isSuccess()) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        infoBox.show(
                                                context.getString(R.string.tip),
                                                context.getString(R.string.exchange_succ),
                                                (short) 1);
                                        reset();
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
    }

    /**
     * 按关键字查询
     *
     * @param keyWord
     */
    public void findCard(final String keyWord) {
        // The keyword is written into the input before searching because searchCard reads its term
        // from the input, not from the parameter.
        this.keyWord = keyWord;
        this.searchInput.setText(keyWord);
        this.searchCard();
    }

    /**
     * 查询卡
     */
    private void searchCard() {
        // A blank term fails the assertion here, on the calling thread, before any background work
        // starts.
        final String keyWord = String.valueOf(this.searchInput.getText());

        Assert.isNotBlank(keyWord,
                context.getString(R.string.please_input_sth));

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBox.show();
                    final RemoteResult remoteResult = exchangeService
                            .queryCard(keyWord);
                    if (remoteResult != null && remoteResult.isSuccess()) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Parsing runs inside the posted runnable with its own try
                                    // because the worker thread's catch cannot see exceptions
                                    // thrown there.
                                    CardVo[] cards = objectMapper
                                            .readValue(remoteResult.getData(),
                                                    CardVo[].class);
                                    getSearchCardResult(cards);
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
     * One match is applied directly. Several matches open the option box with this view as the
     * selection target. A null or empty result clears the whole panel.
     */
    private void getSearchCardResult(CardVo[] cards) {
        if (cards != null && cards.length > 0) {
            if (1 == cards.length) {
                finishCardSelect(cards[0]);
            } else {
                optionBox.initDataView(cards, "",
                        context.getString(R.string.search_result));
                optionBox.show();
                optionBox.initCard(this);
            }
        } else {
            clear();
        }
    }

    /**
     * The button's tag holds "0" or "1" and is toggled on each call. Any other tag value,
     * including no tag (which reads as "null"), leaves the button unchanged.
     */
    private void switchBtnStyle(Button swipingBtn) {
        if (swipingBtn != null) {
            String value = String.valueOf(swipingBtn.getTag());
            if ("0".equals(value)) {
                swipingBtn.setTag("1");
                this.swipingBtn.setText(R.string.please_swip);
                this.swipingBtn.setTextColor(context
                        .getColor(R.color.font_red));
            } else if ("1".equals(value)) {
                swipingBtn.setTag("0");
                this.swipingBtn.setText(R.string.swip_idic);
                this.swipingBtn.setTextColor(context
                        .getColor(R.color.black_font));
            }
        }
    }

    /**
     * 清空
     */
    private void clear() {
        // clear and reset differ only in the swipe button's final text and colour. Neither changes
        // the button's tag, so the next switchBtnStyle toggles from whatever tag was last set.
        this.searchInput.setText("");
        this.itemNumTxt.setText("");
        this.allDegreeTxt.setText("");
        this.customerTxt.setText("");
        this.cardtypeTxt.setText("");
        this.cardnumTxt.setText("");
        this.residualMoneyTxt.setText("");
        this.residualPointsTxt.setText("");
        this.giftContainer.removeAllViews();
        this.giftItemMap.clear();
        this.resetGiftPool();
        // Drops the highlight in the gift list so the list matches the emptied selection. This
        // requires exchangeDataView to be set.
        this.exchangeDataView.unSelected();
        this.swipContainer.setVisibility(View.VISIBLE);
        this.backContainer.setVisibility(View.GONE);
        this.swipingBtn.setText(R.string.swip_idic);
        this.swipingBtn.setTextColor(context
                .getColor(R.color.black_font));
        // Scan focus is returned to this panel so the next swipe can load a card right away.
        context.scanBtnGetFocus(EXCHANGE_TAG);
    }

    private void reset() {
        this.searchInput.setText("");
        this.itemNumTxt.setText("");
        this.allDegreeTxt.setText("");
        this.customerTxt.setText("");
        this.cardtypeTxt.setText("");
        this.cardnumTxt.setText("");
        this.residualMoneyTxt.setText("");
        this.residualPointsTxt.setText("");
        this.giftContainer.removeAllViews();
        this.giftItemMap.clear();
        this.resetGiftPool();
        this.exchangeDataView.unSelected();
        this.swipContainer.setVisibility(View.VISIBLE);
        this.backContainer.setVisibility(View.GONE);
        this.swipingBtn.setText(R.string.please_swip);
        this.swipingBtn.setTextColor(context
                .getColor(R.color.red));
        context.scanBtnGetFocus(EXCHANGE_TAG);
    }

    @Override
    public void finishCardSelect(CardVo cardData) {
        // Replaces the shown card without touching the chosen gifts. Balance and degree go through
        // NumberUtils.format2, and the degree text is what changeGift later checks for blankness.
        this.card = cardData;
        this.customerTxt.setText(cardData.getCustomerName());
        this.cardtypeTxt.setText(cardData.getKindCardName());
        this.cardnumTxt.setText(String.valueOf(cardData.getCode()));
        this.residualMoneyTxt.setText(NumberUtils.format2(cardData
                .getBalance()));
        this.residualPointsTxt.setText(NumberUtils.format2(cardData.getDegree()));
    }

    /**
     * Completes the two-way link with ExchangeDataView. It must be called before initDataView,
     * clear or reset run.
     */
    public void setExchangeDataView(ExchangeDataView exchangeDataView) {
        this.exchangeDataView = exchangeDataView;
    }

    @Override
    public void setVisibility(int visibility) {
        this.exchangeDetailView.setVisibility(visibility);
    }

}
