/*
 * Shows one message recharge option, held as a Merchant, as a small row with a name and a check
 * image. Construction inflates the row, tags it with this object and hooks the button.
 * initWithNameItem stores the option, shows its name and clears the check. A tap hands this item
 * to messageChargeBox.selectChargeMoney, and any Throwable from that call goes to the platform's
 * exception handler.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.vo.Merchant;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.MessageChargeBox;

/**
 * 短信续费
 */
public class MessageChargeItem implements IViewItem {
	
	private Merchant nameItem;

	private TextView nameTxt;
	private ImageView selectImg;
	private Button itemBtn;
	
	private View itemView;
	private LayoutInflater inflater;
	
	private Platform platform;
	
	private IExceptionHandler exceptionHandler;
	
	private MessageChargeBox messageChargeBox;
	public MessageChargeItem( CardApplication application ,LayoutInflater inflater,MessageChargeBox messageChargeBox) {
		super();
		this.platform = application.getPlatform();
		this.inflater = inflater;
		this.messageChargeBox = messageChargeBox;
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
		itemView = inflater.inflate(R.layout.small_single_item, null);
		itemView.setTag(this);
		nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
		selectImg = (ImageView) itemView.findViewById(R.id.img_select);
	}

	/**
	 * 根据实体填充数据
	 * @param nameItem
	 */
	public void initWithNameItem(Merchant nameItem) {
		this.nameItem = nameItem;
		nameTxt.setText(nameItem.getName());
		// New data always starts unselected, so a reused row does not keep an old check.
		setSelected(false);
	}
	
	/**
	 * 设置是否选中本项
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected){
		if(isSelected){
			selectImg.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the image's space, so the row layout stays fixed when the check is
			// hidden.
			selectImg.setVisibility(View.INVISIBLE);
		}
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
			messageChargeBox.selectChargeMoney(this);
		}catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}
	public String getItemName() {
		// Both getters read the stored Merchant, so initWithNameItem must have run before either
		// is called.
		return nameItem.getName();
	}
	
	public String getItemId() {
		return nameItem.getId();
	}
	
	@Override
	public View getItemView() {
		return itemView;
	}

	@Override
	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);
	}

}
