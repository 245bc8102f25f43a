/*
 * A list row showing one money flow record for CustomerRecordView. initWithData fills in the date,
 * an action label chosen from the action code, an amount text built from pay and fee, and the
 * balance, and it decides whether the row is clickable. Tapping the row asks the record view to
 * select it and enables or disables that view's buttons using clickable.
 */
package com.elnolin.eatery.carddesk.customer.item;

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
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.CustomerRecordView;

public class ChargeItem implements IViewItem, OnClickListener {

	private MainActivity context;
	private LayoutInflater inflater;

	private View chargeView;
	private LinearLayout chargeItemBtn;

	private TextView chargeMoneyTxt;
	private TextView operateTypeTxt;
	private TextView operateDateTxt;
	private TextView lastMoneyTxt;

	private String moneyFlowId;

	private CustomerRecordView customerRecordView;
	private IExceptionHandler exceptionHandler;

	/**
	 * True only for action 1 with status 1; it decides whether customerRecordView's buttons become
	 * enabled when this row is selected.
	 */
	private boolean clickable = false;

	public ChargeItem(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater,
			CustomerRecordView customerRecordView) {
		this.context = context;
		this.inflater = inflater;
		this.customerRecordView = customerRecordView;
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
		this.chargeView = inflater.inflate(R.layout.charge_item, null);
		this.chargeItemBtn = (LinearLayout) chargeView.findViewById(R.id.btn_chargerecord);
		this.operateDateTxt = (TextView) chargeView.findViewById(R.id.txt_operateDate);
		this.operateTypeTxt = (TextView) chargeView.findViewById(R.id.txt_operateType);
		this.chargeMoneyTxt = (TextView) chargeView.findViewById(R.id.txt_chargeMoney);
		this.lastMoneyTxt = (TextView) chargeView.findViewById(R.id.txt_lastMoney);
	}

	private void initButtonEvent() {
		chargeItemBtn.setOnClickListener(this);
	}

	/**
	 * A null record leaves the texts unchanged but still makes the row visible. The action codes 1
	 * to 4 choose the label; any other code leaves the label and clickable as an earlier call set
	 * them.
	 */
	public void initWithData(MoneyFlowVo moneyFlow) {
		if (moneyFlow != null) {
			moneyFlowId = moneyFlow.getId();
			Long time = moneyFlow.getConsumeDate();
			if (time != null) {
				operateDateTxt.setText(DateUtils.CHINESE_DATE_FORMAT.format(time));
			} else {
				operateDateTxt.setText("");
			}
			short type = moneyFlow.getAction();
			if (1 == type) {
				operateTypeTxt.setText(R.string.charge);
				// For action 1 the status must be non-null, since it is unboxed here.
				if (1 == moneyFlow.getStatus().shortValue()) {
					clickable = true;
				} else {
					clickable = false;
				}
			} else if (2 == type) {
				operateTypeTxt.setText(R.string.pay);
				clickable = false;
			} else if (3 == type) {
				operateTypeTxt.setText(R.string.redcharge);
				clickable = false;
			} else if (4 == type) {
				operateTypeTxt.setText(R.string.payandcharge);
				clickable = false;
			}
			// pay and fee are unboxed in the arithmetic below, so both must be non-null. When they
			// are equal, within isZero, only pay is shown. When fee exceeds pay, the difference is
			// shown as extra; for example, pay 100 and fee 120 give money 20, so the text is m,
			// pay, send, 20, s. When pay exceeds fee, the text is not set.
			Double pay = moneyFlow.getPay();
			Double fee = moneyFlow.getFee();
			// A record marked as changed is shown in red with the alreadyrecharge suffix;
			// otherwise it is shown in black with no suffix.
			if (Base.TRUE.equals(moneyFlow.getIsChanged())) {
				chargeMoneyTxt.setTextColor(context.getColor(R.color.font_red));
				if (NumberUtils.isZero(pay - fee)) {
					chargeMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format2(pay)
							+ context.getString(R.string.alreadyrecharge));
				} else if (fee > pay) {
					Double money = fee - pay;
					chargeMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format2(pay)
							+ context.getString(R.string.send) + NumberUtils.format2(money)
							+ context.getString(R.string.s) + context.getString(R.string.alreadyrecharge));
				}
			} else {
				chargeMoneyTxt.setTextColor(context.getColor(R.color.black_font));
				if (NumberUtils.isZero(pay - fee)) {
					chargeMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format2(pay));
				} else if (fee > pay) {
					Double money = fee - pay;
					chargeMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format2(pay)
							+ context.getString(R.string.send) + NumberUtils.format2(money)
							+ context.getString(R.string.s));
				}
			}
			lastMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format2(moneyFlow.getBalance()));
		}
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v instanceof LinearLayout) {
				LinearLayout btn = (LinearLayout) v;
				if (btn == chargeItemBtn) {
					itemSelect();
				}
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Selection goes first, then the record view's buttons follow this row's clickable flag.
	 */
	@Override
	public void itemSelect() {
		customerRecordView.selectItem(this);
		customerRecordView.setButtonsClickable(clickable);
	}

	/**
	 * Called by the record view, so that it can deselect other rows; a null background removes the
	 * highlight.
	 */
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			chargeItemBtn.setBackgroundResource(R.color.form_selected);
		} else {
			chargeItemBtn.setBackgroundDrawable(null);
		}
	}

	@Override
	public View getItemView() {
		return chargeView;
	}

	@Override
	public void setVisibility(int visibility) {
		chargeView.setVisibility(visibility);
	}

	public String getMoneyFlowId() {
		return moneyFlowId;
	}

}
