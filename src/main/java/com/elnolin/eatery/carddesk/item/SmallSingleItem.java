/*
 * Wraps one single-choice row inflated from small_single_item for an OptionBox: itemSelect passes
 * this item to the box's selectSingle and sends any failure to the inherited exceptionHandler,
 * while setSelected shows or hides the check image.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.OptionBox;

public class SmallSingleItem extends AbstractSingleItem {
    private OptionBox optionBox;
    private ImageView selectImg;

    public SmallSingleItem(CardApplication application, LayoutInflater inflater, OptionBox optionBox) {
        super(application, inflater);
        this.optionBox = optionBox;
    }

    /**
     * Must run before setSelected, getItemView or setVisibility, which all use selectImg or
     * itemView; the superclass step comes after itemView and its tag are set.
     */
    public void initMainView() {
        itemView = inflater.inflate(R.layout.small_single_item, null);
        selectImg = (ImageView) itemView.findViewById(R.id.img_select);
        itemView.setTag(this);
        super.initMainView();
    }

    public void setSelected(boolean isSelected) {
        if (isSelected) {
            selectImg.setVisibility(View.VISIBLE);
        } else {
            selectImg.setVisibility(View.INVISIBLE);
        }
    }

    public void itemSelect() {
        try {
            optionBox.selectSingle(this);
        } catch (Throwable t) {
            exceptionHandler.handlerException(t);
        }
    }

    @Override
    public View getItemView() {
        return itemView;
    }


    @Override
    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }
}
