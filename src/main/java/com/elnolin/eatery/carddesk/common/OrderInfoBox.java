/*
 * Shows a confirmation popup with a bill's shop name, memo and fee inside a shared FrameLayout.
 * The constructor inflates and attaches the view once and binds only the cancel button, which
 * hides the popup. The confirm action belongs to the caller through setConfirmListener or
 * getConfirmBtn. Callers fill the popup with initDataView and then call show.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.vo.PayBill;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.R;

public class OrderInfoBox implements View.OnClickListener {

	private IExceptionHandler exceptionHandler;
	private CardApplication application;
	private View orderInfoView;
	private Button cancelBtn;
	private Button confirmBtn;
	private LayoutInflater inflater;
	private FrameLayout container;
	private TextView shopNameTxt,orderTxt;
	private TextView totalPayTxt;
	
	public OrderInfoBox(CardApplication application,
						Platform platform,
						LayoutInflater inflater,
						FrameLayout container) {
		this.application=application;
		this.container=container;
		this.inflater=inflater;
		exceptionHandler=platform.getExceptionHandler();
		init();
	}
	
	private void init() {
		initMainView();
		initButtonEvent();
	}
	private void initMainView() {
		orderInfoView=inflater.inflate(R.layout.order_info_popup, null);
		container.addView(orderInfoView);
		cancelBtn=(Button) orderInfoView.findViewById(R.id.btn_cancel);
		confirmBtn=(Button) orderInfoView.findViewById(R.id.btn_confirm);
		shopNameTxt=(TextView) orderInfoView.findViewById(R.id.txt_shop_name);
		orderTxt=(TextView) orderInfoView.findViewById(R.id.txt_order);
		totalPayTxt=(TextView) orderInfoView.findViewById(R.id.txt_total_pay);
	}
	
	public void initDataView(PayBill info){
		// A null bill changes nothing, so the text from the previous bill stays on screen.
		if(info!=null){
			shopNameTxt.setText(info.getShopName());
			orderTxt.setText(info.getMemo());
			// The fee is turned into text with String.valueOf, so this code applies no currency or
			// decimal formatting.
			totalPayTxt.setText(String.valueOf(info.getFee()));
		}
	}
	
	private void initButtonEvent() {
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Replaces any listener already on the confirm button; the popup does not hide itself on
	 * confirm.
	 */
	public void setConfirmListener(View.OnClickListener onClickListener){
		confirmBtn.setOnClickListener(onClickListener);
	}
	
	public Button getConfirmBtn(){
		return confirmBtn;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// A failed cast, like any other Throwable here, is handed to the exception handler.
			Button btn=(Button) v;
			if(btn==cancelBtn){
				hide();
			} 
		} catch (Throwable e) {
			exceptionHandler.handlerException(e);
		}
	}
	
	
	public void show() {
		orderInfoView.bringToFront();
		orderInfoView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		orderInfoView.setVisibility(View.INVISIBLE);
	}
}
