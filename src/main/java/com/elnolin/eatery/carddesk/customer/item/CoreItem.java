/*
 * A list row showing one points (degree) flow record for CustomerCoreView. initWithData sets the
 * date, a color and label from the action code, a signed amount, and the remaining points, and it
 * decides whether the row is clickable. Tapping the row selects it in customerCoreView and enables
 * that view's red-charge action using clickable.
 */
package com.elnolin.eatery.carddesk.customer.item;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.bo.Base;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.vo.DegreeFlowVo;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.CustomerCoreView;

import java.util.Date;

public class CoreItem implements IViewItem, OnClickListener {

	private MainActivity context;
	private LayoutInflater inflater;

	private View coreItemView;
	private LinearLayout coreItemBtn;

	private TextView coreTxt;
	private TextView operateTypeTxt;
	private TextView operateDateTxt;
	private TextView lastCoreTxt;

	private String degreeFlowId;

	private CustomerCoreView customerCoreView;
	private IExceptionHandler exceptionHandler;

	/**
	 * True only for action 3 with status 1; it becomes the enabled state of the view's red-charge
	 * action.
	 */
	private boolean clickable = false;

	public CoreItem(Platform platform, MainActivity context, LayoutInflater inflater,
			CustomerCoreView customerCoreView) {
		this.context = context;
		this.inflater = inflater;
		this.customerCoreView = customerCoreView;
		this.exceptionHandler = platform.getExceptionHandler();
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		this.coreItemView = inflater.inflate(R.layout.core_item, null);
		this.coreItemBtn = (LinearLayout) coreItemView.findViewById(R.id.btn_corerecord);
		this.operateDateTxt = (TextView) coreItemView.findViewById(R.id.txt_operateDate);
		this.operateTypeTxt = (TextView) coreItemView.findViewById(R.id.txt_operateType);
		this.coreTxt = (TextView) coreItemView.findViewById(R.id.txt_cores);
		this.lastCoreTxt = (TextView) coreItemView.findViewById(R.id.txt_lastcore);
	}

	private void initButtonEvent() {
		coreItemBtn.setOnClickListener(this);
	}

	/**
	 * A null record leaves the texts unchanged but still shows the row. opTime is epoch
	 * milliseconds wrapped in a Date for formatting.
	 */
	public void initWithData(DegreeFlowVo degreeFlowVo) {
		if (degreeFlowVo != null) {
			degreeFlowId = degreeFlowVo.getId();
			Long time = degreeFlowVo.getOpTime();
			if (time != null) {
				operateDateTxt.setText(DateUtils.CHINESE_DATE_FORMAT.format(new Date(time.longValue())));
			} else {
				operateDateTxt.setText("");
			}
			// Actions 1 and 3 use the first color and actions 2 and 4 the second; an unknown code
			// leaves the color, label and clickable from an earlier call.
			short type = degreeFlowVo.getAction();
			if (1 == type) {
				coreTxt.setTextColor(Color.parseColor("#FFCC0000"));
				operateTypeTxt.setText(context.getString(R.string.degree_use));
				clickable = false;
			} else if (2 == type) {
				coreTxt.setTextColor(Color.parseColor("#FF558800"));
				operateTypeTxt.setText(context.getString(R.string.degree_redcharge));
				clickable = false;
			} else if (3 == type) {
				// getStatus must be non-null for action 3. If status is not 1, only clickable
				// changes, so the label and color are not set here.
				if (degreeFlowVo.getStatus().shortValue() == 1) {
					coreTxt.setTextColor(Color.parseColor("#FFCC0000"));
					operateTypeTxt.setText(context.getString(R.string.degree_gift));
					clickable = true;
				} else {
					clickable = false;
				}
			} else if (4 == type) {
				coreTxt.setTextColor(Color.parseColor("#FF558800"));
				operateTypeTxt.setText(context.getString(R.string.degree_change));
				clickable = false;
			}
			// A changed record always gets a plus sign and the alreadyrecharge suffix, whatever
			// its action.
			if (Base.TRUE.equals(degreeFlowVo.getIsChanged())) {
				coreTxt.setText("+" + degreeFlowVo.getNum() + context.getString(R.string.core)
						+ context.getString(R.string.alreadyrecharge));
			} else {
				// Without the changed mark, actions 1 and 3 show a plus sign and 2 and 4 a minus
				// sign; for example, action 2 with num 5 shows -5 followed by the core unit.
				if (1 == type) {
					coreTxt.setText("+" + degreeFlowVo.getNum() + context.getString(R.string.core));
				} else if (2 == type) {
					coreTxt.setText("-" + degreeFlowVo.getNum() + context.getString(R.string.core));
				} else if (3 == type) {
					coreTxt.setText("+" + degreeFlowVo.getNum() + context.getString(R.string.core));
				} else if (4 == type) {
					coreTxt.setText("-" + degreeFlowVo.getNum() + context.getString(R.string.core));
				}
			}
			// The unit is appended only when the degree is present; a null degree is still passed
			// to format2, without the unit.
			if (degreeFlowVo.getDegree() != null) {
				lastCoreTxt.setText(NumberUtils.format2(degreeFlowVo.getDegree()) + context.getString(R.string.core));
			} else {
				lastCoreTxt.setText(NumberUtils.format2(degreeFlowVo.getDegree()));
			}
		}
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		try {
			itemSelect();
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Selection goes first, then the red-charge action follows this row's clickable flag.
	 */
	@Override
	public void itemSelect() {
		customerCoreView.selectItem(this);
		customerCoreView.setRedChargeClickable(clickable);
	}

	/**
	 * Called by the core view, so that it can move the highlight between rows; a null background
	 * clears it.
	 */
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			coreItemBtn.setBackgroundResource(R.color.form_selected);
		} else {
			coreItemBtn.setBackgroundDrawable(null);
		}
	}

	@Override
	public View getItemView() {
		return coreItemView;
	}

	@Override
	public void setVisibility(int visibility) {
		coreItemView.setVisibility(visibility);
	}

	public String getDegreeFlowId() {
		return degreeFlowId;
	}
}
