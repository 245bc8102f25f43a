/*
 * Shows one DiscountPlan as a named row and reports taps to its DiscountPlanBox. Construction
 * inflates the discount plan layout, tags the view with this object and hooks the row button.
 * initWithNameItem stores the plan and sets its name but, unlike the card style row, leaves
 * visibility as it is. A tap calls discountPlanBox.selectSingle with this item, setSelect has an
 * empty body, and errors thrown during selection go to the platform's exception handler.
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
import com.elnolin.eatery.carddesk.common.DiscountPlanBox;
import com.elnolin.eatery.system.bo.DiscountPlan;

/**
 * 折扣方案子项
 */
public class DiscountPlanItem implements IViewItem{
	
	private DiscountPlan discountPlan;
	
	private TextView planNameTxt;
	private View selectImg;
	private Button itemBtn;
	
	private View itemView;
	private LayoutInflater inflater;
	
	private Platform platform;
	
	private IExceptionHandler exceptionHandler;
	
	private DiscountPlanBox discountPlanBox;

	public DiscountPlanItem(CardApplication application,MainActivity context,
			LayoutInflater inflater,DiscountPlanBox discountPlanBox) {
		super();
		this.platform=application.getPlatform();
		this.inflater = inflater;
		this.discountPlanBox = discountPlanBox;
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
		planNameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		selectImg = itemView.findViewById(R.id.img_select);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
	}

	public void initWithNameItem(DiscountPlan discountPlan) {
		this.discountPlan = discountPlan;
		// Visibility is not touched here, so a row hidden earlier stays hidden until setVisibility
		// is called.
		planNameTxt.setText(discountPlan.getName());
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
			discountPlanBox.selectSingle(this);
		}catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}
	
	// 不显示选中状态
	public void setSelect(boolean isSelected){
	}
	@Override
	public View getItemView() {
		return itemView;
	}

	public DiscountPlan getDiscountPlan() {
		return discountPlan;
	}

	@Override
	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);
	}
	
}
