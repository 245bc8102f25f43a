/*
 * A list row offering one card to the publish panel. Tapping the row toggles its own selected
 * state and tells cardPublishPanel either this item or null, and the selected state swaps the
 * change button for a tick.
 */
package com.elnolin.eatery.carddesk.customer.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.card.bo.Card;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.customer.panel.CardPublishPanel;

public class CardOptionItem implements IViewItem, OnClickListener {

	private View itemView;
	private TextView nameTxt;
	private View selectImg;
	private Button changeCardBtn;

	/**
	 * Local toggle state; the panel can also set it through setSelected, for example to clear
	 * another row.
	 */
	private boolean isSelected = false;

	private LayoutInflater inflater;

	private CardPublishPanel cardPublishPanel;
	private IExceptionHandler exceptionHandler;

	private Card card;

	public CardOptionItem(Platform platform, LayoutInflater inflater, CardPublishPanel cardPublishPanel) {
		this.inflater = inflater;
		this.cardPublishPanel = cardPublishPanel;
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
		this.itemView = inflater.inflate(R.layout.card_option_item, null);
		this.nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		this.selectImg = itemView.findViewById(R.id.img_select);
		this.changeCardBtn = (Button) itemView.findViewById(R.id.btn_change_card);
	}

	private void initButtonEvent() {
		// The whole row is the click target, not changeCardBtn.
		itemView.setOnClickListener(this);
	}

	public void initWithCard(Card card) {
		this.card = card;
		nameTxt.setText(card.getKindCardName());
	}

	@Override
	public void onClick(View v) {
		try {
			itemSelect();
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Toggles selection. A selected row becomes unselected and reports null; an unselected row
	 * becomes selected and reports itself.
	 */
	@Override
	public void itemSelect() {
		if (isSelected) {
			setSelected(false);
			cardPublishPanel.selectCard(null);
		} else {
			setSelected(true);
			cardPublishPanel.selectCard(this);
		}
	}

	/**
	 * Updates visuals only and does not notify the panel. Selected hides the change button and
	 * shows the tick, and unselected does the reverse.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected) {
			changeCardBtn.setVisibility(View.GONE);
			selectImg.setVisibility(View.VISIBLE);
		} else {
			changeCardBtn.setVisibility(View.VISIBLE);
			selectImg.setVisibility(View.GONE);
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

	public Card getCard() {
		return card;
	}
}
