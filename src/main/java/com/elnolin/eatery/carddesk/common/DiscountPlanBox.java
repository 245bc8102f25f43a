/*
 * Shows a popup list of discount plans and reports the one the user picks. initDataView rebuilds
 * the list from an array, recycling DiscountPlanItem rows through a stack instead of inflating new
 * ones each time. Each row is built with this box as its owner, and selectSingle moves the
 * highlight to the chosen row, passes its plan to the IDiscountPlanSelect set by initPlan, then
 * hides the popup. Tapping the background button also hides it. initPlan must run before any
 * selection, because selectSingle calls singleSelect directly.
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
import com.elnolin.eatery.carddesk.IDiscountPlanSelect;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.DiscountPlanItem;
import com.elnolin.eatery.system.bo.DiscountPlan;

import java.util.Stack;

public class DiscountPlanBox implements View.OnClickListener {

    private MainActivity context;
    private Button backgroundBtn;
    private TextView titleTxt;
    private View optionView;
    private LinearLayout planItemList;
    private FrameLayout container;
    private IDiscountPlanSelect singleSelect;
    private IExceptionHandler exceptionHandler;
    private DiscountPlanItem currentPlanItem;
    /**
     * Holds rows detached by resetCardItemList, so later lists reuse them instead of creating new
     * items.
     */
    private Stack<DiscountPlanItem> singleDiscountPlanItemPool = new Stack<>();
    private DiscountPlan discountPlan;
    private CardApplication application;
    private LayoutInflater inflater;

    public DiscountPlanBox(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,FrameLayout container) {
        this.application = application;
        this.context = context;
        this.container = container;
        this.inflater = inflater;
        this.exceptionHandler = platform.getExceptionHandler();
        init();
    }

    public void initPlan(IDiscountPlanSelect singleSelect) {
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
        planItemList = (LinearLayout) optionView.findViewById(R.id.item_list);
        backgroundBtn = (Button) optionView.findViewById(R.id.btn_background);
    }

    /**
     * Always clears the list first, so a null or empty array leaves an empty popup with only the
     * new title. Example: the list held 3 rows and 2 plans arrive, so reset pushes 3 rows, the
     * loop pops 2 and one stays pooled.
     */
    public void initDataView(DiscountPlan[] discountPlans, String originId, String title) {
        titleTxt.setText(title);
        resetCardItemList();
        if (discountPlans != null && discountPlans.length > 0) {
            DiscountPlanItem singleItem;
            for (DiscountPlan discountPlan : discountPlans) {
                if (!singleDiscountPlanItemPool.empty()) {
                    singleItem = singleDiscountPlanItemPool.pop();
                } else {
                    // The new row receives this box, which lets it reach back to it (see
                    // selectSingle).
                    singleItem = new DiscountPlanItem(application, context, inflater, this);
                }
                // A pooled row is refilled with the new plan here, so nothing from its earlier
                // plan is assumed to remain.
                singleItem.initWithNameItem(discountPlan);
                planItemList.addView(singleItem.getItemView());
            }
        }
    }

    private void initButtonEvent() {
        backgroundBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            Button btn = (Button) v;
            if (btn == backgroundBtn) {
                hide();
            }
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    public void resetCardItemList() {
        int count = planItemList.getChildCount();
        View itemView;
        for (int i = 0; i < count; i++) {
            itemView = planItemList.getChildAt(i);
            // Relies on each child view carrying its DiscountPlanItem as the view tag. A child
            // without that tag would push null or fail the cast.
            singleDiscountPlanItemPool.push((DiscountPlanItem) itemView.getTag());
        }
        // Views are removed only after the loop, so getChildAt indices stay valid while the rows
        // are collected.
        planItemList.removeAllViews();
    }

    public void show() {
        optionView.bringToFront();
        optionView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        optionView.setVisibility(View.INVISIBLE);
    }

    public void selectSingle(DiscountPlanItem discountPlanItem) {
        if (currentPlanItem != null) {
            // currentPlanItem survives initDataView, so the row deselected here may already be
            // back in the pool or showing another plan.
            currentPlanItem.setSelect(false);
        }
        currentPlanItem = discountPlanItem;
        // The plan is reported before the new row is highlighted and the popup closes.
        singleSelect.finishPlanSelect(discountPlanItem.getDiscountPlan());
        currentPlanItem.setSelect(true);
        hide();
    }
}
