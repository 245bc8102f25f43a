/*
 * Shows a popup over a shared FrameLayout that lists either named options or cards, and passes the
 * chosen one to a callback before hiding itself. The constructor inflates the layout and wires the
 * background button once. Each initDataView overload then refills one of two scroll lists and
 * makes it the only visible one. Rows are recycled through two stacks: the reset methods push
 * every current row back onto its pool and clear the list, and the fill methods pop from the pool
 * before constructing new rows. Callers set the matching callback with init or initCard, fill the
 * data, then call show.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.vo.CardVo;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ICardSelect;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.item.KindCardItem;
import com.elnolin.eatery.carddesk.item.SmallSingleItem;

import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class OptionBox implements View.OnClickListener {

	private IExceptionHandler exceptionHandler;
	private CardApplication application;
	private ISingleSelect singleSelect;
	private ICardSelect cardSelect;
	private View optionView;
	private TextView titleTxt;
	private LinearLayout itemList;
	private LinearLayout cardItemList;
	private ScrollView itemContainer;
	private ScrollView cardItemContainer;
	private Button backgroundBtn;
	private LayoutInflater inflater;
	private FrameLayout container;
	
	/**
	 * Rows detached from the lists wait here and are reused on the next fill instead of being
	 * constructed again; one pool per row type.
	 */
	private Stack<SmallSingleItem> singleItemPool=new Stack<SmallSingleItem>();
	private Stack<KindCardItem> singleTypeItemPool=new Stack<KindCardItem>();
	
	public OptionBox(CardApplication application,
					 Platform platform,
					 LayoutInflater inflater,
					 FrameLayout container) {
		this.application=application;
		this.container=container;
		this.inflater=inflater;
		exceptionHandler=platform.getExceptionHandler();
		// init runs last because it uses the inflater and container assigned just above.
		init();
	}
	
	/**
	 * Must be called before a SmallSingleItem selection reaches selectSingle, which calls
	 * singleSelect directly.
	 */
	public void init(ISingleSelect singleSelect) {
		this.singleSelect=singleSelect;
	}
	
	public void initCard(ICardSelect cardSelect){
		this.cardSelect=cardSelect;
	}
	
	private void init() {
		initMainView();
		initButtonEvent();
	}
	private void initMainView() {
		// Inflated with no parent and then added to the container, so the popup stays a child of
		// the shared FrameLayout; show and hide only toggle its visibility.
		optionView=inflater.inflate(R.layout.option_popup, null);
		container.addView(optionView);
		titleTxt=(TextView) optionView.findViewById(R.id.txt_title);
		itemList=(LinearLayout) optionView.findViewById(R.id.item_list);
		cardItemList=(LinearLayout) optionView.findViewById(R.id.card_item_list);
		itemContainer=(ScrollView) optionView.findViewById(R.id.item_container);
		cardItemContainer=(ScrollView) optionView.findViewById(R.id.card_item_container);
		backgroundBtn=(Button) optionView.findViewById(R.id.btn_background);
	}
	
	public void initDataView(List<NameItemVO> nameItemVOs,String originId,String title) {
		titleTxt.setText(title);
		// Returns the previous rows to the pool and switches the display to the name list.
		resetItemList();
		// A null or empty list leaves the list empty but the title is still updated.
		if(nameItemVOs!=null&&nameItemVOs.size()>0){
			for (NameItemVO nameItemVO : nameItemVOs) {
				SmallSingleItem singleItem;
				if(!singleItemPool.empty()){
					singleItem=singleItemPool.pop();
				}else {
					singleItem=new SmallSingleItem(application, inflater, this);
				}
				// StringUtils.equals is null-safe. With originId "7" and items with ids "3" and
				// "7", only the second row is marked. A null originId matches only an item whose
				// id is null.
				if(StringUtils.equals(originId, nameItemVO.getId())){
					// Selection is set both ways because a pooled row may still carry the state
					// from its previous use.
					singleItem.setSelected(true);
				}else {
					singleItem.setSelected(false);
				}
				singleItem.initWithNameItem(nameItemVO);
				itemList.addView(singleItem.getItemView());
			}
		}
	}

	/**
	 * Array form of the list overload, with the same pooling and selection steps.
	 */
	public void initDataView(NameItemVO[] nameItemVOs,String originId,String title) {
		titleTxt.setText(title);
		resetItemList();
		if(nameItemVOs!=null&&nameItemVOs.length>0){
			for (NameItemVO nameItemVO : nameItemVOs) {
				SmallSingleItem singleItem;
				if(!singleItemPool.empty()){
					singleItem=singleItemPool.pop();
				}else {
					singleItem=new SmallSingleItem(application, inflater, this);
				}
				if(StringUtils.equals(originId, nameItemVO.getId())){
					singleItem.setSelected(true);
				}else {
					singleItem.setSelected(false);
				}
				singleItem.initWithNameItem(nameItemVO);
				itemList.addView(singleItem.getItemView());
			}
		}
	}
	
	/**
	 * Fills the card list. originId is not read here, so no card row is marked selected.
	 */
	public void initDataView(CardVo[] card,String originId,String title){
		titleTxt.setText(title);
		resetCardItemList();
		if(card!=null&&card.length>0){
			for (CardVo cardVo : card) {
				KindCardItem singleItem;
				if(!singleTypeItemPool.empty()){
					singleItem=singleTypeItemPool.pop();
				}else {
					singleItem=new KindCardItem(application, inflater, this);
				}
				singleItem.initWithNameItem(cardVo);
				cardItemList.addView(singleItem.getItemView());
			}
		}
	}

	private void initButtonEvent() {
		backgroundBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			// A view that is not a Button throws ClassCastException, which goes to the exception
			// handler like any other Throwable.
			Button btn=(Button) v;
			if(btn==backgroundBtn){
				hide();
			}
		} catch (Throwable e) {
			exceptionHandler.handlerException(e);
		}
	}
	
	/**
	 * Relies on each row view's tag holding its SmallSingleItem; any other tag fails the cast.
	 */
	public void resetItemList(){
		itemContainer.setVisibility(View.VISIBLE);
		cardItemContainer.setVisibility(View.GONE);
		// The count is read once, which is sound because the list is not changed until
		// removeAllViews after the loop.
		int count=itemList.getChildCount();
		for (int i = 0; i < count; i++) {
			View itemView=itemList.getChildAt(i);
			singleItemPool.push((SmallSingleItem) itemView.getTag());
		}
		itemList.removeAllViews();
	}
	
	/**
	 * Mirror of resetItemList: shows the card list, hides the name list, and pools KindCardItem
	 * rows.
	 */
	public void resetCardItemList(){
		itemContainer.setVisibility(View.GONE);
		cardItemContainer.setVisibility(View.VISIBLE);
		int count=cardItemList.getChildCount();
		for (int i = 0; i < count; i++) {
			View itemView=cardItemList.getChildAt(i);
			singleTypeItemPool.push((KindCardItem) itemView.getTag());
		}
		cardItemList.removeAllViews();
	}
	
	/**
	 * Reports the row and then hides; singleSelect must already be set through init.
	 */
	public void selectSingle(SmallSingleItem smallSingleItem){
		singleSelect.finishSelect(smallSingleItem);
		hide();
	}
	
	/**
	 * Card counterpart; cardSelect must already be set through initCard.
	 */
	public void selectSingle(CardVo cardData){
		cardSelect.finishCardSelect(cardData);
		hide();
	}

	public void show() {
		// bringToFront raises the popup above sibling views that were added to the same container
		// later.
		optionView.bringToFront();
		optionView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the view attached and laid out, so show can reuse it without adding it
		// again.
		optionView.setVisibility(View.INVISIBLE);
	}

}
