/*
 * Shows one card style entry from a DicSysItem as a row with its name and a check image, reusing
 * the discount plan row layout. Construction inflates the row, tags the view with this object and
 * hooks the row button. initWithNameItem sets the name and makes the row visible. A tap calls
 * cardStyleBox.selectSingle with this item, and setSelect toggles the check image. Any Throwable
 * raised during selection goes to the platform's exception handler.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.CardStyleBox;
import com.elnolin.eatery.system.bo.DicSysItem;

/**
 * 卡样式子项
 */
public class CardStyleItem implements IViewItem{
	
	private DicSysItem dicSysItem;
	
	private TextView styleNameTxt;
	private View selectImg;
	private Button itemBtn;
	
	private View itemView;
	private LayoutInflater inflater;
	
	private Platform platform;
	
	private IExceptionHandler exceptionHandler;
	
	private CardStyleBox cardStyleBox;

	public CardStyleItem(CardApplication application,MainActivity context,
			LayoutInflater inflater,CardStyleBox cardStyleBox) {
		super();
		this.platform=application.getPlatform();
		this.inflater = inflater;
		this.cardStyleBox = cardStyleBox;
		exceptionHandler = platform.getExceptionHandler();
		init();
	}
	
	public  void init(){
		initMainView();
		initButtonEvent();
	}


	public void initMainView() {
		itemView = inflater.inflate(R.layout.discount_plan_item,null);
		// The tag lets code that holds only the View get back to this item.
		itemView.setTag(this);
		styleNameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		selectImg = itemView.findViewById(R.id.img_select);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
	}

	public void initWithNameItem(DicSysItem dicSysItem) {
		this.dicSysItem = dicSysItem;
		styleNameTxt.setText(dicSysItem.getName());
		setVisibility(View.VISIBLE);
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
			cardStyleBox.selectSingle(this);
		}catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}
	
	public void setSelect(boolean isSelected){
		if(isSelected){
			selectImg.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the image's space, so the name does not shift when
			// the selection changes.
			selectImg.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public View getItemView() {
		return itemView;
	}

	public DicSysItem getDicSysItem() {
		return dicSysItem;
	}

	@Override
	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);
	}
	
}
