/*
 * Builds the card-setting screen by inflating card_setting_module into the main container and
 * placing a list view in its data area and an operation view in its oper area. The two views get
 * references to each other only after both exist, because each constructor receives just the
 * module. initDataView loads the list and shows it while hiding the operation panel, and
 * setVisibility shows or hides the whole screen.
 */
package com.elnolin.eatery.carddesk.module;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewModule;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.cardsetting.CardSettingListView;
import com.elnolin.eatery.carddesk.cardsetting.CardSettingOperView;

public class CardSettingModule implements IViewModule {

	public CardSettingModule(CardApplication application, Platform platform,
			MainActivity context, LayoutInflater inflater,
			FrameLayout mainContainer) {
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.mainContainer = mainContainer;
		init();
	}
	
	private CardApplication application;
	private Platform platform;
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout mainContainer;
	
	private View cardSettingView;
	private FrameLayout operContainer;
	private FrameLayout dataContainer;
	
	private CardSettingListView cardSettingListView;
	private CardSettingOperView cardSettingOperView;
	@Override
	public void init() {
		initMainView();
	}

	@Override
	public void initMainView() {
		cardSettingView = inflater.inflate(R.layout.card_setting_module, null);
		mainContainer.addView(cardSettingView);
		// These lookups search cardSettingView, so the ids must exist in card_setting_module.
		operContainer = (FrameLayout) cardSettingView.findViewById(R.id.oper_container);
		dataContainer = (FrameLayout) cardSettingView.findViewById(R.id.data_container);
		
		cardSettingListView = new CardSettingListView(application, platform, context, inflater, dataContainer, this);
		cardSettingOperView = new CardSettingOperView(application, platform, context, inflater, operContainer, this);
		
		// The cross-links are set after both views are built, because neither could be passed into
		// the other's constructor.
		cardSettingListView.setCardSettingOperView(cardSettingOperView);
		cardSettingOperView.setCardSettingListView(cardSettingListView);
	}

	@Override
	public void initDataView() {
		cardSettingListView.initDataView();
		cardSettingListView.setVisibility(View.VISIBLE);
		cardSettingOperView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		cardSettingView.setVisibility(visibility);
	}
	
}
