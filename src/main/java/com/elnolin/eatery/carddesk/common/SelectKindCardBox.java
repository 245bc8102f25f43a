/*
 * Shows a popup that lists kind cards, then reports the chosen card to an IKindCardSelect and
 * hides. It reuses the option_popup layout but looks up only the title, item list and background
 * button. Rows are not pooled: each initDataView discards the old rows and builds a new
 * CardSettingItem per card. The new rows are kept in cardSettingItems in the same order as the
 * array.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IKindCardSelect;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.cardsetting.CardSettingItem;

import java.util.ArrayList;
import java.util.List;

public class SelectKindCardBox implements View.OnClickListener {

	private IExceptionHandler exceptionHandler;
	private CardApplication application;
	private IKindCardSelect kindCardSelect;
	private View optionView;
	private TextView titleTxt;
	private LinearLayout itemList;
	private Button backgroundBtn;
	private LayoutInflater inflater;
	private FrameLayout container;
	private MainActivity context;
	/**
	 * Parallel to itemList's children: index i holds the row built for kindCards[i] in the last
	 * fill.
	 */
	private List<CardSettingItem> cardSettingItems = new ArrayList<CardSettingItem>();

	private Platform platform;
	
	public SelectKindCardBox(CardApplication application,
					 Platform platform,MainActivity context,
					 LayoutInflater inflater,
					 FrameLayout container) {
		this.platform=platform;
		this.application=application;
		this.container=container;
		this.inflater=inflater;
		exceptionHandler=platform.getExceptionHandler();
		this.context=context;
		init();
	}
	
	public void initKindCard(IKindCardSelect kindCardSelect) {
		this.kindCardSelect=kindCardSelect;
	}
	
	private void init() {
		initMainView();
		initButtonEvent();
	}
	private void initMainView() {
		optionView=inflater.inflate(R.layout.option_popup, null);
		container.addView(optionView);
		titleTxt=(TextView) optionView.findViewById(R.id.txt_title);
		itemList=(LinearLayout) optionView.findViewById(R.id.item_list);
		backgroundBtn=(Button) optionView.findViewById(R.id.btn_background);
	}
	
	/**
	 * kindCards must be non-null; an empty array leaves an empty list under the new title.
	 */
	public void initDataView(KindCard[] kindCards,String title) {
		titleTxt.setText(title);
		itemList.removeAllViews();
		cardSettingItems.clear();
		for(int i = 0;i < kindCards.length;i++){
			CardSettingItem cardSettingItem = new CardSettingItem(platform,inflater,this,context);
			itemList.addView(cardSettingItem.getItemView());
			cardSettingItems.add(cardSettingItem);
			// Each row starts invisible and unselected before its card data is bound.
			cardSettingItem.setVisibility(View.INVISIBLE);	
			cardSettingItem.setSelected(false);
			// get(i) is the row just added, since the list was cleared above and exactly one row
			// is added per iteration.
			cardSettingItems.get(i).initDateView(kindCards[i]);
		}
	}

	private void initButtonEvent() {
		backgroundBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			Button btn=(Button) v;
			if(btn==backgroundBtn){
				hide();
			}
		} catch (Throwable e) {
			exceptionHandler.handlerException(e);
		}
	}
	
	/**
	 * kindCardSelect must already be set through initKindCard.
	 */
	public void selectSingle(KindCard kindCard){
		kindCardSelect.finishKindCardSelect(kindCard);
		hide();
	}

	public void show() {
		optionView.bringToFront();
		optionView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		optionView.setVisibility(View.INVISIBLE);
	}

}
