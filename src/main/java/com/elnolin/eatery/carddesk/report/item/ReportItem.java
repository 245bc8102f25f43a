/*
 * Builds one row of a money-flow report list from the report_item layout, fills it from a
 * MoneyFlowVo and reports clicks back to the owning ReportDataView. The constructor inflates the
 * row and wires the click before any data arrives, so initWithData can be called again and again
 * on the same row to show different flows. The selection highlight and the text colour are set
 * separately, through setSelected and initTextColor, so the owner decides how the current row
 * looks after itemSelect hands it this instance.
 */
package com.elnolin.eatery.carddesk.report.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.bo.Base;
import com.elnolin.card.bo.MoneyFlow;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.report.ReportDataView;

import java.util.Date;

/**
 * 流水显示栏目
 * 
 */
public class ReportItem implements IViewItem {

	/**
	 * Used for string and colour lookups when the amounts are formatted.
	 */
	private MainActivity context;

	private LayoutInflater inflater;

	private ReportDataView reportDataView;

	private View reportItem;

	private LinearLayout itemBtn;

	private TextView operTimeTxt;

	private TextView customerTxt;

	private TextView payModeTxt;

	private TextView totalMoneyTxt;

	private TextView rechargeMoneyTxt;

	/**
	 * The flow last shown by initWithData. It is null until then, and getMoneyFlowVo returns it so
	 * the owner can act on the selected row.
	 */
	private MoneyFlowVo moneyFlowVo;

	public ReportItem(MainActivity context, LayoutInflater inflater, ReportDataView reportDataView) {
		this.context = context;
		this.inflater = inflater;
		this.reportDataView = reportDataView;
		// Runs inflation and click wiring at construction, so getItemView and setVisibility can be
		// used at once.
		init();
	}

	/**
	 * 初始化
	 * 
	 */
	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	/**
	 * 初始化界面显示
	 * 
	 */
	@Override
	public void initMainView() {
		// Inflated with a null parent, so the row is not attached anywhere until the owner adds
		// getItemView to its list.
		reportItem = inflater.inflate(R.layout.report_item, null);
		itemBtn = (LinearLayout) reportItem.findViewById(R.id.item_btn);
		operTimeTxt = (TextView) reportItem.findViewById(R.id.txt_oper_time);
		customerTxt = (TextView) reportItem.findViewById(R.id.txt_customer);
		payModeTxt = (TextView) reportItem.findViewById(R.id.txt_pay_methods);
		totalMoneyTxt = (TextView) reportItem.findViewById(R.id.txt_total_money);
		rechargeMoneyTxt = (TextView) reportItem.findViewById(R.id.txt_recharge_money);
	}

	/**
	 * 初始化按钮事件
	 * 
	 */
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
		// Only tells the report view which row is current; that view handles the highlight through
		// setSelected.
		reportDataView.setCurrentItem(this);
	}

	/**
	 * 显示对应流水数据
	 * 
	 * @param moneyFlowVo
	 */
	public void initWithData(MoneyFlowVo moneyFlowVo) {
		this.moneyFlowVo = moneyFlowVo;
		Long opTime = moneyFlowVo.getOpTime();
		// A missing operation time clears the cell, so a reused row does not keep the previous
		// flow's time.
		if (opTime != null) {
			operTimeTxt.setText(DateUtils.DATETIME_FORMAT2.format(new Date(opTime)));
		} else {
			operTimeTxt.setText(null);
		}

		// 客户
		customerTxt.setText(moneyFlowVo.getCustomerName());

		// 结算方式
		short payMode = moneyFlowVo.getPayMode();
		// Only the five known pay modes set a label. Any other value leaves whatever text the row
		// showed before.
		if (MoneyFlow.PAY_CASH.equals(payMode)) {
			payModeTxt.setText(R.string.pay_cash);
		} else if (MoneyFlow.PAY_CARD.equals(payMode)) {
			payModeTxt.setText(R.string.pay_card);
		} else if (MoneyFlow.PAY_THREE.equals(payMode)) {
			payModeTxt.setText(R.string.pay_thethree);
		} else if (MoneyFlow.PAY_FREE.equals(payMode)) {
			payModeTxt.setText(R.string.pay_free);
		} else if (MoneyFlow.PAY_OTHER.equals(payMode)) {
			payModeTxt.setText(R.string.pay_other);
		}

		// Changed flows get the alreadyrecharge suffix on both amounts and are painted red. The
		// other branch does not touch colour, so a row reused after a changed flow stays red until
		// initTextColor is called.
		if (Base.TRUE.equals(moneyFlowVo.getIsChanged())) {
			totalMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format(moneyFlowVo.getPay()) + context.getString(R.string.alreadyrecharge));
			totalMoneyTxt.setTextColor(context.getColor(R.color.font_red));
			rechargeMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format(moneyFlowVo.getFee()) + context.getString(R.string.alreadyrecharge));
			rechargeMoneyTxt.setTextColor(context.getColor(R.color.font_red));
		} else {
			// 实付金额
			totalMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format(moneyFlowVo.getPay()));

			// 已充总金额
			rechargeMoneyTxt.setText(context.getString(R.string.m) + NumberUtils.format(moneyFlowVo.getFee()));
		}

		// A row hidden through setVisibility reappears as soon as it is given new data.
		setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化颜色
	 * 
	 */
	public void initTextColor() {
		// Sets both amount cells back to black, undoing the red set for changed flows.
		totalMoneyTxt.setTextColor(context.getColor(R.color.black_font));
		rechargeMoneyTxt.setTextColor(context.getColor(R.color.black_font));

	}

	/**
	 * 设置被选中
	 * 
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			itemBtn.setBackgroundResource(R.color.form_selected);
		} else {
			// Clears the background drawable, which drops the form_selected colour.
			itemBtn.setBackgroundDrawable(null);
		}
	}

	@Override
	public View getItemView() {
		return reportItem;
	}

	/**
	 * @return the moneyFlowVo
	 */
	public MoneyFlowVo getMoneyFlowVo() {
		return moneyFlowVo;
	}

	@Override
	public void setVisibility(final int visibility) {
		reportItem.setVisibility(visibility);
	}

}
