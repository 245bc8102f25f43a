/*
 * Base for list rows that show a name, a selection image and a full-row button bound to a
 * NameItemVO. The constructor runs init, which calls initMainView and then wires the button. This
 * version of initMainView only looks up children, so a subclass must create itemView in its own
 * initMainView before calling it. That happens before the subclass constructor body runs, so
 * subclass fields are still unset at that point. Clicks go to itemSelect, and filling the row with
 * data resets the selection through the abstract setSelected.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;

/**
 * 列表项
 */                                                 
public abstract class AbstractSingleItem implements IViewItem {
	
	protected NameItemVO nameItem;

	protected TextView nameTxt;
	protected ImageView selectImg;
	protected Button itemBtn;
	
	protected View itemView;
	protected LayoutInflater inflater;
	
	protected Platform platform;
	
	protected IExceptionHandler exceptionHandler;
	
	public AbstractSingleItem( CardApplication application ,LayoutInflater inflater) {
		super();
		this.inflater = inflater;
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// itemView must already be inflated by the subclass here, because every lookup below
		// dereferences it.
		nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
		selectImg = (ImageView) itemView.findViewById(R.id.img_select);
	}

	public void initButtonEvent() {
		itemBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemSelect();
			}
			
		});
	}

	/**
	 * 根据实体填充数据
	 * @param nameItem
	 */
	public void initWithNameItem(NameItemVO nameItem) {
		this.nameItem = nameItem;
		nameTxt.setText(nameItem.getName());
		// Filling a row with new data always starts it unselected.
		setSelected(false);
	}
	
	public String getItemName() {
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

	abstract public void setSelected(boolean isSelected);
}
