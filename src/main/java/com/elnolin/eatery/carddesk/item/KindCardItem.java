/*
 * Shows one card in a card picker as a row with the holder's name, an optional mobile number and
 * the card kind name. Construction inflates the row, tags it with this object and hooks the
 * button. initWithNameItem stores the CardVo and builds both labels. A tap passes the stored
 * CardVo, not this item, to optionBox.selectSingle, and any Throwable from that call goes to the
 * platform's exception handler.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.vo.CardVo;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.OptionBox;

/**
 * 类别卡列表项
 */
public class KindCardItem implements IViewItem{
	
	private CardVo cardData;
	
	private TextView customerNameTxt;
	private TextView cardNameTxt;
	private Button itemBtn;
	
	private View itemView;
	private LayoutInflater inflater;
	
	private Platform platform;
	
	private IExceptionHandler exceptionHandler;
	private OptionBox optionBox;

	public KindCardItem(CardApplication application,
			LayoutInflater inflater,OptionBox optionBox) {
		super();
		this.platform=application.getPlatform();
		this.inflater = inflater;
		this.optionBox = optionBox;
		exceptionHandler = platform.getExceptionHandler();
		init();
	}
	
	public  void init(){
		initMainView();
		initButtonEvent();
	}


	public void initMainView() {
		itemView = inflater.inflate(R.layout.card_select_item,null);
		itemView.setTag(this);
		customerNameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		cardNameTxt = (TextView) itemView.findViewById(R.id.txt_kind_name);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
	}

	public void initWithNameItem(CardVo cardVo) {
		this.cardData = cardVo;
		String customername = cardVo.getCustomerName();
		String mobile;
		// The mobile number is added in parentheses only when present: name X with mobile 123
		// shows X(123), and with no mobile it shows just X. A null customer name would be printed
		// as the text null by string concatenation.
		if(cardVo.getMobile() != null){
			mobile = "(" + cardVo.getMobile() + ")";
		}else{
			mobile = "";
		}
		String cardName = cardVo.getKindCardName();
		customerNameTxt.setText(customername + mobile);
		cardNameTxt.setText(cardName);
	}

	private void initButtonEvent() {
		itemBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemSelect();
			}
			
		});
	}


	@Override
	public void itemSelect() {
		try{
			optionBox.selectSingle(cardData);
		}catch (Throwable t) {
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

	public CardVo getCardData() {
		return cardData;
	}
	
	

	
}
