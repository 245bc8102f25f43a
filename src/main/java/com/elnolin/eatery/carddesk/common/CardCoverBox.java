/*
 * Shows a pop-up list of card covers and passes the cover the user picks to a registered
 * ICardCoverSelect. The pop-up view is inflated into the shared container once, at construction,
 * and afterwards only its visibility changes. initDataView rebuilds one CardCoverItem per cover,
 * and each item is given this box so it can call selectSingle with its cover. initCover has to be
 * called first, because selectSingle uses that callback for any non-null cover.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.CardSysCover;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ICardCoverSelect;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.CardCoverItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CardCoverBox implements android.view.View.OnClickListener {

    private CardApplication application;

    private MainActivity context;

    private FrameLayout container;

    private LayoutInflater inflater;

    private IExceptionHandler exceptionHandler;

    private View optionView;

    private TextView titleTxt;

    private Button backgroundBtn;

    private Button closeBtn;

    private LinearLayout cardItemList;

    private CardSysCover cardSysCover;

    private CardCoverItem cardCoverItem;

    private ICardCoverSelect cardCoverSelect;

    /**
     * Items built by the latest initDataView call, in the same order as the covers array, so entry
     * i was filled from cardSysCovers[i].
     */
    private List<CardCoverItem> cardCoverItems = new ArrayList<CardCoverItem>();

    private Stack<CardCoverItem> singleCoverItemPool = new Stack<CardCoverItem>();

    public CardCoverBox(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
                        FrameLayout container) {
        this.application = application;
        this.context = context;
        this.container = container;
        this.inflater = inflater;
        this.exceptionHandler = platform.getExceptionHandler();
        // init runs last because it inflates into container and finds views through inflater, so
        // both fields must already be set.
        init();
    }

    public void initCover(ICardCoverSelect cardCoverSelect) {
        this.cardCoverSelect = cardCoverSelect;
    }

    private void init() {
        initMainView();
        initButtonEvent();
    }

    private void initMainView() {
        optionView = inflater.inflate(R.layout.cover_option_popup, null);
        // The view stays a child of container for the box's whole life, so calling initMainView
        // again would add a second copy.
        container.addView(optionView);
        titleTxt = (TextView) optionView.findViewById(R.id.txt_title);
        cardItemList = (LinearLayout) optionView.findViewById(R.id.card_item_list);
        backgroundBtn = (Button) optionView.findViewById(R.id.btn_background);
        closeBtn = (Button) optionView.findViewById(R.id.btn_close);
    }

    public void initDataView(CardSysCover[] cardSysCovers, String title) {
        // A null or empty array returns before anything changes, so the previous title and items
        // stay on screen.
        if (cardSysCovers == null || cardSysCovers.length <= 0) {
            return;
        }
        titleTxt.setText(title);
        // Old item views and list entries are both dropped first, so repeated calls replace the
        // list instead of appending to it.
        cardItemList.removeAllViews();
        cardCoverItems.clear();
        for (int i = 0; i < cardSysCovers.length; i++) {
            CardCoverItem cardCoverItem = new CardCoverItem(application, context, inflater, this);
            cardItemList.addView(cardCoverItem.getItemView());
            cardCoverItems.add(cardCoverItem);
            // Each item is added to the layout hidden and is filled with its cover only
            // afterwards.
            cardCoverItem.setVisibility(View.INVISIBLE);
            cardCoverItems.get(i).initWithNameItem(cardSysCovers[i]);
        }
    }

    private void initButtonEvent() {
        backgroundBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The cast holds because this listener is only registered on the background and close
            // buttons, and both of them just hide the pop-up.
            Button btn = (Button) v;
            if (btn == backgroundBtn) {
                hide();
            } else if (btn == closeBtn) {
                hide();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    public void show() {
        // bringToFront puts this pop-up above the other views that share the same FrameLayout.
        optionView.bringToFront();
        optionView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        optionView.setVisibility(View.INVISIBLE);
    }

    public void selectSingle(CardSysCover cardSysCover){
        // A null cover closes the pop-up without notifying the callback, so the selection is left
        // unchanged.
        if(cardSysCover!=null){
            cardCoverSelect.finishCoverSelect(cardSysCover);
        }
        hide();
    }
}
