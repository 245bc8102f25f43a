/*
 * Hosts the customer screen by inflating customer_module into the main container and building
 * eight sub-views. They are split between a data area (data, card, record, core) and an operation
 * area (detail, update, publish card, entity card). After construction the sub-views are wired to
 * one another. The sub-views hold this module and call its switch methods, and each switch method
 * chooses which sub-views are visible. findCard routes an input code to the publish or entity-card
 * flow by tag.
 */
package com.elnolin.eatery.carddesk.module;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnolin.card.bo.Card;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewModule;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.CustomerCardView;
import com.elnolin.eatery.carddesk.customer.CustomerCoreView;
import com.elnolin.eatery.carddesk.customer.CustomerDataView;
import com.elnolin.eatery.carddesk.customer.CustomerDetailView;
import com.elnolin.eatery.carddesk.customer.CustomerEntityCardView;
import com.elnolin.eatery.carddesk.customer.CustomerPublishCardView;
import com.elnolin.eatery.carddesk.customer.CustomerRecordView;
import com.elnolin.eatery.carddesk.customer.CustomerUpdateView;

public class CustomerModule implements IViewModule{

	public CustomerModule(CardApplication application, Platform platform,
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
	
	private View customerView;
	private CustomerCardView customerCardView;
	private CustomerDataView customerDataView;
	private CustomerDetailView customerDetailView;
	private CustomerUpdateView customerUpdateView;
	private CustomerPublishCardView customerPublishCardView;
	private CustomerEntityCardView customerEntityCardView;
	private CustomerRecordView customerRecordView;
	private CustomerCoreView customerCoreView;
	
	private FrameLayout operContainer;
	private FrameLayout dataContainer;
	
	@Override
	public void init() {
		initMainView();
	}

	@Override
	public void initMainView() {
		customerView = inflater.inflate(R.layout.customer_module, null);
		mainContainer.addView(customerView);
		operContainer = (FrameLayout) customerView.findViewById(R.id.oper_container);
		dataContainer = (FrameLayout) customerView.findViewById(R.id.data_container);
		
		// The data view is the only one built without the module; every other view takes this so
		// it can call the switch methods below.
		customerDataView = new CustomerDataView(application, platform, context, inflater, dataContainer);
		customerCardView = new CustomerCardView(application, platform, context, inflater, dataContainer, this);
		customerDetailView = new CustomerDetailView(application, platform, context, inflater, operContainer, this);
		customerUpdateView = new CustomerUpdateView(application, platform, context, inflater, operContainer, this);
		customerPublishCardView = new CustomerPublishCardView(application, platform, context, inflater, operContainer, this);
		customerEntityCardView = new CustomerEntityCardView(application, platform, context, inflater, operContainer, this);
		customerRecordView = new CustomerRecordView(application, platform, context, inflater, dataContainer, this);
		customerCoreView = new CustomerCoreView(application, platform, context, inflater, dataContainer, this);
		
		// Wiring runs only after all eight views exist. Detail is the hub, linked to the card,
		// data, update and entity-card views. The data, record, core and card views point back at
		// detail, and the update, publish and entity-card views point at data.
		customerDataView.setCustomerDetailView(customerDetailView);
		customerDetailView.setCustomerCardView(customerCardView);
		customerDetailView.setCustomerDataView(customerDataView);
		customerDetailView.setCustomerUpdateView(customerUpdateView);
		customerDetailView.setCustomerEntityCardView(customerEntityCardView);
		customerUpdateView.setCustomerDataView(customerDataView);
		customerPublishCardView.setCustomerDataView(customerDataView);
		customerEntityCardView.setCustomerDataView(customerDataView);
		customerRecordView.setCustomerDetailView(customerDetailView);
		customerCoreView.setCustomerDetailView(customerDetailView);
		customerCardView.setCustomerDetailView(customerDetailView);
	}

	@Override
	public void initDataView() {
		// Loads the data list first, then resets to the default state: detail and data are shown
		// and every other sub-view is gone.
		customerDataView.initDataView();
		switchCustomerDetailView();
	}
	
	/**
	 * The card view replaces the other data-area views, and the operation area is left as it was.
	 */
	public void switchElecCardView(){
		customerCardView.setVisibility(View.VISIBLE);
		customerDataView.setVisibility(View.GONE);
		customerRecordView.setVisibility(View.GONE);
		customerCoreView.setVisibility(View.GONE);
	}
	
	/**
	 * Only card and data are swapped; the record and core views keep whatever visibility they had.
	 */
	public void switchDataView(){
		customerCardView.setVisibility(View.GONE);
		customerDataView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * reset is called every time the update view is opened, after it is made visible.
	 */
	public void switchEditCustView(){
		customerUpdateView.setVisibility(View.VISIBLE);
		customerDetailView.setVisibility(View.GONE);
		customerUpdateView.reset();
	}
	
	public void switchCancelCustView(){
		customerUpdateView.setVisibility(View.GONE);
		customerDetailView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Publishing takes over both areas by hiding the detail, entity-card, data and card views.
	 * Update, record and core are not touched, so they keep their visibility.
	 */
	public void switchPublishCardView(){
		customerDetailView.setVisibility(View.GONE);
		customerPublishCardView.setVisibility(View.VISIBLE);
		customerEntityCardView.setVisibility(View.GONE);
		customerDataView.setVisibility(View.GONE);
		customerCardView.setVisibility(View.GONE);
		customerPublishCardView.reset();
	}
	
	/**
	 * This is the one switch that sets all eight views, which is why initDataView uses it as the
	 * full reset.
	 */
	public void switchCustomerDetailView(){
		customerDetailView.setVisibility(View.VISIBLE);
		customerPublishCardView.setVisibility(View.GONE);
		customerEntityCardView.setVisibility(View.GONE);
		customerDataView.setVisibility(View.VISIBLE);
		customerCardView.setVisibility(View.GONE);
		customerUpdateView.setVisibility(View.GONE);
		customerRecordView.setVisibility(View.GONE);
		customerCoreView.setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of switchPublishCardView, showing the entity-card view instead of the publish view.
	 */
	public void switchEntityCardView(){
		customerDetailView.setVisibility(View.GONE);
		customerPublishCardView.setVisibility(View.GONE);
		customerEntityCardView.setVisibility(View.VISIBLE);
		customerDataView.setVisibility(View.GONE);
		customerCardView.setVisibility(View.GONE);
		customerEntityCardView.reset();
	}
	
	/**
	 * The record view is given the card before it is made visible.
	 */
	public void switchShowchargeAndUseView(Card card){
		customerRecordView.initDataView(card);
		customerRecordView.setVisibility(View.VISIBLE);
		customerDataView.setVisibility(View.GONE);
		customerCardView.setVisibility(View.GONE);
		customerCoreView.setVisibility(View.GONE);
	}
	
	/**
	 * Same pattern as the record switch, but keyed by a card id and showing the core view.
	 */
	public void switchCoreView(String cardId){
		customerCoreView.initDataView(cardId);
		customerCoreView.setVisibility(View.VISIBLE);
		customerRecordView.setVisibility(View.GONE);
		customerDataView.setVisibility(View.GONE);
		customerCardView.setVisibility(View.GONE);
	}
	
	/**
	 * Returns only to the data view; the card view stays hidden, as switchCoreView left it.
	 */
	public void switchCancelCoreView(){
		customerCoreView.setVisibility(View.GONE);
		customerDataView.setVisibility(View.VISIBLE);
	}
	
	public void switchCancelchargeAndUseView(){
		customerRecordView.setVisibility(View.GONE);
		customerDataView.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void setVisibility(int visibility) {
		customerView.setVisibility(visibility);
	}
	
	/**
	 * Values compared against findCard's tag: callers pass 1 for the entity-card flow and 2 for
	 * publish.
	 */
	private short ENTITY_TAG = 1;
	private short PUBLISH_TAG = 2;
	
	/**
	 * Tag 2 forwards the code to the publish view, tag 1 to the entity-card view through the
	 * detail view. Any other tag does nothing.
	 */
	public void findCard(String inputCode, short tag) {
		if (tag == PUBLISH_TAG) {
			customerPublishCardView.findCard(inputCode);
		} else if (tag == ENTITY_TAG) {
			customerDetailView.findCard(inputCode);
		}
	}
}
