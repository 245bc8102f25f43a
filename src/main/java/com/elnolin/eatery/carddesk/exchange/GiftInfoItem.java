/*
 * Shows one chosen gift as a row with its name, a quantity and a delete button inside the exchange
 * detail screen. The constructor inflates the row and wires the button at once, so the widgets
 * exist before initWithData fills them. initWithData resets the quantity to one, and each increase
 * call adds one, keeping the label in step with count. Pressing delete hands the gift's id back to
 * the owning ExchangeDetailView, and any Throwable raised there goes to the platform's exception
 * handler.
 */
package com.elnolin.eatery.carddesk.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.card.bo.Gift;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;

/**
 * 礼品项
 */
public class GiftInfoItem implements IView ,View.OnClickListener{
	
	private Gift gift;
	private Button delBtn;
	
	private TextView nameTxt;
	private TextView numTxt;

	private View giftView;
	
	private LayoutInflater inflater;
	
	private ExchangeDetailView exchangeDetailView;
	
	private Platform platform;
	
	private IExceptionHandler exceptionHandler;
	/**
	 * Quantity shown in numTxt; it starts at 1, and every change goes through initWithData or
	 * increase, both of which rewrite the label.
	 */
	private int count = 1;
	public GiftInfoItem(Platform platform, LayoutInflater inflater,
			ExchangeDetailView exchangeDetailView) {
		super();
		this.platform = platform;
		this.inflater = inflater;
		this.exchangeDetailView = exchangeDetailView;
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
		giftView = inflater.inflate(R.layout.exchange_giftinfo, null);
		nameTxt = (TextView) giftView.findViewById(R.id.txt_gift_name);
		numTxt = (TextView) giftView.findViewById(R.id.txt_gift_num);
		delBtn = (Button) giftView.findViewById(R.id.btn_del);
	}

	public void initWithData(Gift gift) {
		this.gift = gift;

		
		// A row reused for another gift starts over at one instead of keeping the previous gift's
		// count.
		count = 1;
		nameTxt.setText(gift.getName());

		numTxt.setText(String.valueOf(count));

	}


	private void initButtonEvent() {
		delBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			Button btn = (Button) v;
			if(btn==delBtn){
				//删除礼品
				exchangeDetailView.delGift(gift.getId());
			}
		}catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
		
	}

	public View getGiftView() {
		return giftView;
	}

	@Override
	public void setVisibility(int visibility) {
		giftView.setVisibility(visibility);
	}

	public int getCount() {
		return count;
	}

	public Gift getGift() {
		return gift;
	}

	/**
	 * Each call adds one and refreshes the label, so after initWithData and two calls both count
	 * and the text read 3.
	 */
	public void increase() {
		count +=1;
		numTxt.setText(String.valueOf(count));
	}
}
