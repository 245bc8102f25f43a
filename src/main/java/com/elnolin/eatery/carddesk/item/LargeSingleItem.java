/*
 * A large settings row built on AbstractSingleItem that reports taps to an OptionBook and marks
 * selection with both the check image and a highlighted background.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;

import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.setting.OptionBook;

/**
 * 设置项
 */
public class LargeSingleItem extends AbstractSingleItem {
	
	private OptionBook optionBook;
	
	public  LargeSingleItem(CardApplication application, LayoutInflater inflater,OptionBook optionBook) {
		super(application,inflater);
		this.optionBook = optionBook;
	}
	
	/**
	 * Runs from the base constructor, so the view is inflated here before the base class looks up
	 * its children; optionBook has not been assigned yet at this point.
	 */
	public void initMainView(){
		itemView = inflater.inflate(R.layout.large_single_item,null);
		itemView.setTag(this);
		super.initMainView();
	}

	@Override
	public void itemSelect() {
		try{
			// optionBook is read only on a tap, which comes after the constructor has assigned it.
			optionBook.selectSingle(this);
		}catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}
	
	/**
	 * 设置是否选中本项
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected){
		if(isSelected){
			selectImg.setVisibility(View.VISIBLE);
			itemBtn.setBackgroundResource(R.color.form_selected);
		}else{
			selectImg.setVisibility(View.INVISIBLE);
			itemBtn.setBackgroundDrawable(null);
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

}
