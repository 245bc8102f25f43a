/*
 * Shows a pop-up list of customer card types and hands the chosen DicSysItem to an
 * ICardStyleSelect. The view is inflated into the shared container once, and show and hide only
 * toggle its visibility. initDataView creates one CardStyleItem per dictionary entry, each holding
 * this box, so a tap comes back through selectSingle. That method keeps exactly one item marked as
 * selected. initStyle must have supplied the callback before any item is chosen.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ICardStyleSelect;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.CardStyleItem;
import com.elnolin.eatery.system.bo.DicSysItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户卡类型
 *
 */
public class CardStyleBox implements android.view.View.OnClickListener {

    private CardApplication application;

    private MainActivity context;

    private FrameLayout container;

    private LayoutInflater inflater;

    private IExceptionHandler exceptionHandler;

    private View optionView;

    private TextView titleTxt;

    private Button backgroundBtn;

    private LinearLayout styleItemList;

    private DicSysItem dicSysItem;

    private ICardStyleSelect singleSelect;

    private InfoBox infoBox;

    /**
     * Items built by the latest initDataView call, where index i corresponds to dicSysItems[i].
     */
    private List<CardStyleItem> cardStyleItems = new ArrayList<CardStyleItem>();

    /**
     * The item currently marked as selected, or null before the first choice. selectSingle uses it
     * to unmark the previous item.
     */
    private CardStyleItem currentItem;

    public CardStyleBox(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
                        FrameLayout container) {
        this.application = application;
        this.context = context;
        this.container = container;
        this.inflater = inflater;
        this.exceptionHandler = platform.getExceptionHandler();
        infoBox = application.getMainBoxRegister().getInfoBox();
        // init comes after the field assignments because inflating and looking up views needs
        // inflater and container.
        init();
    }

    public void initStyle(ICardStyleSelect singleSelect) {
        this.singleSelect = singleSelect;
    }

    private void init() {
        initMainView();
        initButtonEvent();
    }

    private void initMainView() {
        optionView = inflater.inflate(R.layout.option_popup, null);
        container.addView(optionView);
        titleTxt = (TextView) optionView.findViewById(R.id.txt_title);
        styleItemList = (LinearLayout) optionView.findViewById(R.id.item_list);
        backgroundBtn = (Button) optionView.findViewById(R.id.btn_background);
    }

    public void initDataView(DicSysItem[] dicSysItems, String title) {
        // A null or empty array leaves the title and the existing items untouched.
        if (dicSysItems == null || dicSysItems.length <= 0) {
            return;
        }
        titleTxt.setText(title);
        // Clearing both the layout and the list keeps the two in step, so a repeated call rebuilds
        // the list rather than growing it.
        styleItemList.removeAllViews();
        cardStyleItems.clear();
        for (int i = 0; i < dicSysItems.length; i++) {
            CardStyleItem cardStyleItem = new CardStyleItem(application, context, inflater, this);
            styleItemList.addView(cardStyleItem.getItemView());
            cardStyleItems.add(cardStyleItem);
            cardStyleItem.setVisibility(View.INVISIBLE);
            cardStyleItems.get(i).initWithNameItem(dicSysItems[i]);
        }
    }

    private void initButtonEvent() {
        backgroundBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only backgroundBtn is registered with this listener, so the cast always sees a
            // Button and a tap outside the list closes the pop-up.
            Button btn = (Button) v;
            if (btn == backgroundBtn) {
                hide();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    public void show() {
        optionView.bringToFront();
        optionView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        optionView.setVisibility(View.INVISIBLE);
    }

    public void selectSingle(CardStyleItem cardStyleItem) {
        // The old item is unmarked before the new one is marked. Choosing the same item twice
        // turns its mark off and then on again, so it ends up selected.
        if (currentItem != null) {
            currentItem.setSelect(false);
        }
        currentItem = cardStyleItem;
        // The callback runs before the new item is marked and the pop-up hides, so any exception
        // it throws leaves the old mark cleared and the pop-up open.
        singleSelect.finishStyleSelect(cardStyleItem.getDicSysItem());
        currentItem.setSelect(true);
        hide();
    }

}
