/*
 * Shows one gift from the exchange list as a tappable row with the item name and a quantity
 * followed by a localized unit string. Construction inflates the row and registers this object as
 * the click listener of the row's LinearLayout. initWithData then fills the texts and makes the
 * row visible. A tap goes through itemSelect to ExchangeDataView.selectItem with this item, and
 * setSelected paints or clears the row highlight.
 */
package com.elnolin.eatery.carddesk.exchange.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.Gift;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.exchange.ExchangeDataView;

/**
 * 列表项
 */
public class ExchangeGiftItem implements IViewItem,View.OnClickListener{
	
	private Gift gift;

	private TextView nameTxt;
	private TextView degreeTxt;
	
	private View giftItem;
	private LinearLayout itemBtn;
	private LayoutInflater inflater;
	
	private Platform platform;
	
	private IExceptionHandler exceptionHandler;
	
	private MainActivity context;
	
	private ExchangeDataView exchangeDataView;
	public ExchangeGiftItem(Platform platform ,MainActivity context,LayoutInflater inflater,
			ExchangeDataView exchangeDataView) {
		super();
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.exchangeDataView = exchangeDataView;
		exceptionHandler = platform.getExceptionHandler();
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		giftItem = inflater.inflate(R.layout.exchange_gift_item,null);
		itemBtn = (LinearLayout) giftItem.findViewById(R.id.btn_item);
		nameTxt = (TextView) giftItem.findViewById(R.id.txt_name);
		degreeTxt = (TextView) giftItem.findViewById(R.id.txt_degree);
	}

	public void initWithData(Gift gift) {
		this.gift = gift;
		// A null gift leaves the previous texts in place, yet the row is still made visible below.
		if(gift!=null){
			nameTxt.setText(gift.getItemName());
			// The formatted quantity and the string resource are joined directly, with no
			// separator between them.
			degreeTxt.setText(NumberUtils.format2(gift.getQuantity())+context.getString(R.string.core));
		}
		setVisibility(View.VISIBLE);
	}


	private void initButtonEvent() {
		itemBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			// In this class the listener is set only on itemBtn, a LinearLayout, so the cast
			// holds; the identity check keeps any other view from triggering a selection.
			LinearLayout ll = (LinearLayout) v;
			if(ll==itemBtn){
				itemSelect();
			}
		}catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
		
	}

	@Override
	public void itemSelect() {
		exchangeDataView.selectItem(this);
	}

	public void setSelected(boolean isSelected) {
		if(isSelected){
			itemBtn.setBackgroundResource(R.color.form_selected);
		}else{
			// Passing null removes the background entirely rather than restoring a layout default.
			itemBtn.setBackgroundDrawable(null);
		}
		
	}
	@Override
	public View getItemView() {
		return giftItem;
	}

	@Override
	public void setVisibility(int visibility) {
		giftItem.setVisibility(visibility);
	}

	public Gift getGift() {
		return gift;
	}

	
}
