/*
 * Shows a titled, scrollable list of single-choice options over the settings area and reports the
 * chosen one to an ISingleSelect. Callers set the target with init(singleSelect), fill the list
 * with initDataView and then call show. Picking an item goes through selectSingle, which passes it
 * to the target and hides the list. Row objects are kept in a stack and reused between lists.
 * Hiding always brings back the PrinterDataView, so setPrinterDataView must be called before
 * either cancel or a selection can run.
 */
package com.elnolin.eatery.carddesk.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.LargeSingleItem;
import com.elnolin.eatery.carddesk.module.SettingModule;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

/**
 * 选择栏显示
 * 
 */
public class OptionBook {

	private CardApplication application;
	private Platform platform;
	private MainActivity context;
	private IExceptionHandler exceptionHandler;
	private LayoutInflater inflater;

	private FrameLayout dataContainer;
	private ISingleSelect singleSelect;
	private PrinterDataView printerDataView;

	/**
	 * Spare LargeSingleItem rows taken off the list by resetItemList. initDataView pops from here
	 * before creating new ones, so only as many rows ever exist as the longest list shown so far.
	 */
	private Stack<LargeSingleItem> singlePool = new Stack<LargeSingleItem>();

	private View optionBookView;

	private Button cancelBtn;

	private TextView titleTxt;

	private LinearLayout itemList;

	private ScrollView itemContainer;

	private SettingModule settingModule;

	public OptionBook(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout dataContainer, SettingModule settingModule) {
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.exceptionHandler = platform.getExceptionHandler();
		this.settingModule = settingModule;
		// Inflates and attaches the view at construction; the select target and the printer view
		// are supplied later.
		init();
	}

	/**
	 * 初始化
	 * 
	 * @param singleSelect
	 */
	public void init(ISingleSelect singleSelect) {
		// Must be set before an item is chosen, since selectSingle passes the choice straight to
		// this target.
		this.singleSelect = singleSelect;
	}

	/**
	 * 初始化
	 * 
	 */
	public void init() {
		initMainView();
		initButtonEvent();
	}

	/**
	 * 初始化主显示
	 * 
	 */
	public void initMainView() {
		optionBookView = inflater.inflate(R.layout.option_book, null);
		// Added to the shared FrameLayout right away, so it is stacked with the other settings
		// views and its visibility decides whether it covers them.
		dataContainer.addView(optionBookView);
		cancelBtn = (Button) optionBookView.findViewById(R.id.btn_cancel);
		titleTxt = (TextView) optionBookView.findViewById(R.id.txt_title);
		itemList = (LinearLayout) optionBookView.findViewById(R.id.item_list);
		itemContainer = (ScrollView) optionBookView.findViewById(R.id.item_container);
	}

	/**
	 * 初始化栏目显示
	 * 
	 * @param nameItemVOs
	 * @param originId
	 * @param title
	 */
	public void initDataView(NameItemVO[] nameItemVOs, String originId, String title) {
		// 标题显示
		titleTxt.setText(title);
		// 重置所有栏目
		resetItemList();

		// A null or empty array leaves an empty list after the reset, with the title already
		// updated.
		if (nameItemVOs == null || nameItemVOs.length <= 0) {
			return;
		}

		for (NameItemVO nameItemVO : nameItemVOs) {
			LargeSingleItem singleItem;
			// For example, after a list of three rows resetItemList leaves three in the pool. A
			// new list of two pops two and leaves one spare.
			if (!singlePool.empty()) {
				singleItem = singlePool.pop();
			} else {
				singleItem = new LargeSingleItem(application, inflater, this);
			}
			singleItem.initWithNameItem(nameItemVO);
			// The row whose id equals originId is highlighted as the current value.
			// StringUtils.equals treats two nulls as equal, so a null originId matches items whose
			// id is null.
			if (StringUtils.equals(nameItemVO.getId(), originId)) {
				singleItem.setSelected(true);
			} else {
				singleItem.setSelected(false);
			}
			itemList.addView(singleItem.getItemView());
		}
	}

	/**
	 * 重置栏目，清空已有列表，将对应单选项放入池中
	 * 
	 */
	private void resetItemList() {
		itemContainer.setVisibility(View.VISIBLE);
		int count = itemList.getChildCount();
		for (int i = 0; i < count; i++) {
			View itemView = itemList.getChildAt(i);
			// Relies on each row view carrying its LargeSingleItem as its tag; this is how views
			// are mapped back to pooled rows.
			singlePool.push((LargeSingleItem) itemView.getTag());
		}
		// Views are detached only after their rows are pooled, because getChildAt finds nothing
		// once they are removed.
		itemList.removeAllViews();
	}

	/**
	 * 初始化按钮事件
	 * 
	 */
	private void initButtonEvent() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	public void selectSingle(LargeSingleItem largeSingleItem) {
		singleSelect.finishSelect(largeSingleItem);
		// The target is notified before hide, so its state is already updated when the printer
		// view is shown again.
		hide();
	}

	/**
	 * 显示
	 * 
	 */
	public void show() {
		optionBookView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏
	 * 
	 */
	public void hide() {
		optionBookView.setVisibility(View.GONE);
		// Cancel and selection both end here, handing the screen back to the printer settings
		// view.
		printerDataView.show();
	}

	/**
	 * @param printerDataView
	 *            the printerDataView to set
	 */
	public void setPrinterDataView(PrinterDataView printerDataView) {
		this.printerDataView = printerDataView;
	}
}
