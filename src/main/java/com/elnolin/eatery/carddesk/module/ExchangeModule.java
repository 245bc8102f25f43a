/*
 * Builds the exchange screen by inflating exchange_module into the main container. It puts a
 * detail view in the oper area and a data view in the data area, and links the two to each other.
 * initDataView loads the data view before the detail view, and findCard hands an input code
 * straight to the detail view.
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
import com.elnolin.eatery.carddesk.exchange.ExchangeDataView;
import com.elnolin.eatery.carddesk.exchange.ExchangeDetailView;

public class ExchangeModule implements IViewModule{

	public ExchangeModule(CardApplication application, Platform platform,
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
	
	private View exchangeView;
	private FrameLayout operContainer;
	private FrameLayout dataContainer;
	private ExchangeDetailView exchangeDetailView;
	private ExchangeDataView exchangeDataView;
	
	@Override
	public void init() {
		initMainView();
	}

	@Override
	public void initMainView() {
		exchangeView = inflater.inflate(R.layout.exchange_module, null);
		mainContainer.addView(exchangeView);
		operContainer = (FrameLayout) exchangeView.findViewById(R.id.oper_container);
		dataContainer = (FrameLayout) exchangeView.findViewById(R.id.data_container);
		
		// Both views receive the module so they can call back into it, and their mutual links are
		// set only after both exist.
		exchangeDetailView = new ExchangeDetailView(application, platform, context, inflater, operContainer, this);
		exchangeDataView = new ExchangeDataView(application, platform, context, inflater, dataContainer, this);
		
		exchangeDataView.setExchangeDetailView(exchangeDetailView);
		exchangeDetailView.setExchangeDataView(exchangeDataView);
	}

	@Override
	public void initDataView() {
		// Both views are reloaded on every initDataView call, and neither is shown or hidden here.
		exchangeDataView.initDataView();
		exchangeDetailView.initDataView();
	}

	@Override
	public void setVisibility(int visibility) {
		exchangeView.setVisibility(visibility);
	}
	
	/**
	 * There is no blank check here; the code reaches the detail view exactly as given.
	 */
	public void findCard(String inputCode) {
		exchangeDetailView.findCard(inputCode);
	}
}
