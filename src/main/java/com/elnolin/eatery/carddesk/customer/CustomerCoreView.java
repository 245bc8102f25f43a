/*
 * Shows one card's degree-flow records ten rows at a time and lets the operator page through them,
 * send a gift amount and run degreeCharge on the selected row. initDataView sets the card and
 * loads page 1. Each load and each remote change is handed to ThreadUtils.run, calls
 * ICustomerService and posts its UI work back with runOnUiThread. A pool of ten CoreItem rows,
 * built once in init, is refilled by renderList on each load. The shared message and gift boxes
 * route their confirm buttons back to onClick.
 */
package com.elnolin.eatery.carddesk.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.data.DegreeFlowPage;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.vo.DegreeFlowVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.GiftScoreBox;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.customer.item.CoreItem;
import com.elnolin.eatery.carddesk.module.CustomerModule;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerCoreView implements IView, View.OnClickListener {

	/**
	 * Rows per page; it sizes both the page request and the row pool, so a page never has more
	 * records to draw than rows exist on screen.
	 */
	private static final int PAGE_SIZE = 10;

	private Platform platform;

	private MainActivity context;

	private LayoutInflater inflater;

	private FrameLayout dataContainer;

	private View customerCoreView;

	private LinearLayout coreList;
	/**
	 * Reusable rows, filled once by initCoreItemList and never resized; renderList writes into the
	 * first entries on each load.
	 */
	private List<CoreItem> coreItemList = new ArrayList<CoreItem>();

	private Button closeBtn;

	private Button giftCoreBtn;

	private Button redChargeBtn;

	private Button coreChangeBtn;
	private Button firstPageBtn;
	private Button prePageBtn;
	private Button nextPageBtn;
	private Button lastPageBtn;
	private TextView pageNoTxt;

	private CustomerDetailView customerDetailView;

	/**
	 * pageNo is the page to request next; after a load it is replaced by the server's showPage,
	 * and pageCount by the server's page count, floored at 1.
	 */
	private int pageNo = 1;
	private int pageCount = 1;
	private CustomerModule customerModule;
	private IExceptionHandler exceptionHandler;
	private ICustomerService customerService;
	private ObjectMapper objectMapper;
	private ProgressBox progressBox;
	private GiftScoreBox coreBox;
	private MessageBox messageBox;
	/**
	 * Row most recently passed to selectItem; degreeCharge acts on this row's record, and
	 * resetItemList clears it on every reload.
	 */
	private CoreItem currentItem;

	/**
	 * Starts false and this class never assigns it, so each call that passes it makes the
	 * red-charge button unclickable; the public setRedChargeClickable is the way to change that.
	 */
	private boolean redChargeClickable = false;

	private String cardId;
	private String giftCore;

	public CustomerCoreView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout dataContainer, CustomerModule customerModule) {
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.customerModule = customerModule;
		this.exceptionHandler = platform.getExceptionHandler();
		this.messageBox = application.getMainBoxRegister().getMessageBox();
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.objectMapper = platform.getObjectMapper();
		this.coreBox = application.getMainBoxRegister().getCoreBox();
		// init runs here because the views, listeners and row pool it builds are used by every
		// other method.
		this.init();
	}

	@Override
	public void init() {
		// Order matters: the buttons and list container must be looked up before listeners are
		// attached and rows are added.
		this.initMainView();
		this.initButtonEvent();
		this.initCoreItemList();
	}

	@Override
	public void initMainView() {
		// Inflated with no parent and then added to the shared container, so this view is shown or
		// hidden only through setVisibility.
		this.customerCoreView = this.inflater.inflate(R.layout.customer_core_view, null);
		this.dataContainer.addView(this.customerCoreView);
		this.coreList = (LinearLayout) this.customerCoreView.findViewById(R.id.coreinfo_List);
		this.closeBtn = (Button) this.customerCoreView.findViewById(R.id.btn_close);
		this.giftCoreBtn = (Button) this.customerCoreView.findViewById(R.id.btn_giftscore);
		this.redChargeBtn = (Button) this.customerCoreView.findViewById(R.id.btn_giftcoreredcharge);
		this.coreChangeBtn = (Button) this.customerCoreView.findViewById(R.id.btn_corerecharge);
		this.firstPageBtn = (Button) this.customerCoreView.findViewById(R.id.btn_first);
		this.prePageBtn = (Button) this.customerCoreView.findViewById(R.id.btn_prev);
		this.nextPageBtn = (Button) this.customerCoreView.findViewById(R.id.btn_next);
		this.lastPageBtn = (Button) this.customerCoreView.findViewById(R.id.btn_last);
		this.pageNoTxt = (TextView) this.customerCoreView.findViewById(R.id.txt_page_info);
	}

	private void initButtonEvent() {
		this.closeBtn.setOnClickListener(this);
		this.giftCoreBtn.setOnClickListener(this);
		this.redChargeBtn.setOnClickListener(this);
		this.coreChangeBtn.setOnClickListener(this);
		this.firstPageBtn.setOnClickListener(this);
		this.prePageBtn.setOnClickListener(this);
		this.nextPageBtn.setOnClickListener(this);
		this.lastPageBtn.setOnClickListener(this);
	}

	/**
	 * Entry point for showing a card: the id is kept for all later requests, and the page is reset
	 * so a new card always opens on page 1.
	 */
	public void initDataView(String cardId) {
		this.cardId = cardId;
		this.pageNo = 1;
		this.getDegreeFlow();
		// 冲红按钮不可点击
		this.setRedChargeClickable(this.redChargeClickable);
	}

	private void initCoreItemList() {
		// Rows start invisible; only rows that receive data on a load are filled, the rest stay
		// hidden.
		for (int i = 0; i < PAGE_SIZE; i++) {
			CoreItem coreItem = new CoreItem(this.platform, this.context, this.inflater, this);
			coreItem.setVisibility(View.INVISIBLE);
			this.coreList.addView(coreItem.getItemView());
			this.coreItemList.add(coreItem);
		}
	}

	/**
	 * Unselects the old row before marking the new one, so at most one row is highlighted; the
	 * argument must not be null.
	 */
	public void selectItem(CoreItem coreItem) {
		if (this.currentItem != null) {
			this.currentItem.setSelected(false);
		}
		this.currentItem = coreItem;
		this.currentItem.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Any failure in a branch, including a failed input check in sendDegree, goes to the
		// exception handler instead of escaping the click callback.
		try {
			Button btn = (Button) v;
			if (btn == this.closeBtn) {
				this.customerModule.switchCancelCoreView();
			} else if (btn == this.redChargeBtn) {
				this.messageBox.show(this.context.getString(R.string.tip), this.context.getString(R.string.suretorecharge_core));
				// The message box is shared, so the confirm listener is set on every show; its
				// confirm click then returns here and is matched below by comparing with the box's
				// confirm button.
				this.messageBox.setConfirmListener(this);
			} else if (btn == this.messageBox.getConfrimBtn()) {
				this.messageBox.hide();
				this.degreeCharge();
			} else if (btn == this.giftCoreBtn) {
				this.coreBox.clear();
				this.coreBox.show();
				this.coreBox.setConfirmBtnListener(this);
			} else if (btn == this.coreBox.getConfirmBtn()) {
				// If sendDegree's input check throws, hide below is skipped and the gift box stays
				// open for correction.
				this.sendDegree();
				this.coreBox.hide();
			} else if (btn == this.coreChangeBtn) {

			} else if (btn == this.firstPageBtn) {
				this.pageNo = 1;
				this.getDegreeFlow();
			} else if (btn == this.prePageBtn) {
				// Previous and first are hidden on page 1 and next and last on the final page,
				// which keeps these steps inside 1..pageCount.
				this.pageNo--;
				this.getDegreeFlow();
			} else if (btn == this.nextPageBtn) {
				this.pageNo++;
				this.getDegreeFlow();
			} else if (btn == this.lastPageBtn) {
				this.pageNo = this.pageCount;
				this.getDegreeFlow();
			}
		} catch (Throwable t) {
			this.exceptionHandler.handlerException(t);
		}
	}

	private void getDegreeFlow() {
		// The runnable reads cardId and pageNo when it runs, so both must be set before this call;
		// views are changed only inside runOnUiThread because Android views belong to the UI
		// thread.
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					CustomerCoreView.this.progressBox.show();
					RemoteResult remoteResult = CustomerCoreView.this.customerService.getDegreeFlow(CustomerCoreView.this.cardId, CustomerCoreView.this.pageNo, PAGE_SIZE);
					// A null or unsuccessful result leaves the list as it was; the progress box is
					// hidden either way.
					if (remoteResult != null && remoteResult.isSuccess()) {
						final DegreeFlowPage degreeFlowPage = CustomerCoreView.this.objectMapper.readValue(remoteResult.getData(), DegreeFlowPage.class);
						CustomerCoreView.this.context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CustomerCoreView.this.renderList(degreeFlowPage);
							}
						});
					}
					CustomerCoreView.this.progressBox.hide();
				} catch (Throwable t) {
					CustomerCoreView.this.exceptionHandler.handlerException(t);
				}
			}
		});
	}

	/**
	 * All rows are reset first, so a short or empty page never shows rows left from the previous
	 * one.
	 */
	private void renderList(DegreeFlowPage degreeFlowPage) {
		this.resetItemList();
		if (degreeFlowPage != null) {
			this.refreshPageNoView(degreeFlowPage);
			List<DegreeFlowVo> listDegreeFlows = degreeFlowPage.getRecords();
			if (listDegreeFlows == null || listDegreeFlows.isEmpty()) {
				return;
			} else {
				// Rows filled = min(records, PAGE_SIZE): 4 records fill rows 0 to 3 and leave 6
				// hidden; 13 records fill all 10 and the last 3 are not drawn.
				int limit = PAGE_SIZE;
				if (listDegreeFlows.size() <= PAGE_SIZE) {
					limit = listDegreeFlows.size();
				}
				for (int i = 0; i < limit; i++) {
					this.coreItemList.get(i).initWithData(listDegreeFlows.get(i));
				}
			}
		}
	}

	private void resetItemList() {
		for (CoreItem coreItem : this.coreItemList) {
			coreItem.setSelected(false);
			coreItem.setVisibility(View.INVISIBLE);
		}
		// The rows are refilled, so the selection and the button acting on it go with them.
		this.currentItem = null;
		this.setRedChargeClickable(this.redChargeClickable);
	}

	private void refreshPageNoView(DegreeFlowPage degreeFlowPage) {
		// A page count of 0 is shown as 1; e.g. count 0 with showPage 1 reads 1/1 and all four
		// paging buttons are hidden, since page 1 is both first and last.
		this.pageCount = degreeFlowPage.getPageCount() != 0 ? degreeFlowPage.getPageCount() : 1;
		this.pageNo = degreeFlowPage.getShowPage();
		// All four buttons are made visible first and then hidden by the two checks, so no state
		// carries over from the previous page.
		this.firstPageBtn.setVisibility(View.VISIBLE);
		this.prePageBtn.setVisibility(View.VISIBLE);
		this.nextPageBtn.setVisibility(View.VISIBLE);
		this.lastPageBtn.setVisibility(View.VISIBLE);
		if (this.pageNo == 1) {
			this.firstPageBtn.setVisibility(View.INVISIBLE);
			this.prePageBtn.setVisibility(View.INVISIBLE);
		}
		if (this.pageNo == this.pageCount) {
			this.nextPageBtn.setVisibility(View.INVISIBLE);
			this.lastPageBtn.setVisibility(View.INVISIBLE);
		}
		this.pageNoTxt.setText(this.pageNo + "/" + this.pageCount);
	}

	public void setRedChargeClickable(boolean clickable) {
		this.redChargeBtn.setClickable(clickable);
	}

	private void degreeCharge() {
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					CustomerCoreView.this.progressBox.show();
					// Uses the row last selected since the reload and the operator id from the
					// platform.
					RemoteResult remoteResult = CustomerCoreView.this.customerService.degreeCharge(CustomerCoreView.this.currentItem.getDegreeFlowId(),
							CustomerCoreView.this.platform.getOpUserId());
					if (remoteResult != null && remoteResult.isSuccess()) {
						CustomerCoreView.this.context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On success the list reloads from page 1 and the detail view
								// rereads the card, so setCustomerDetailView must have been called
								// before.
								CustomerCoreView.this.initDataView(CustomerCoreView.this.cardId);
								CustomerCoreView.this.customerDetailView.initCardInfoData();
							}
						});
					}
					CustomerCoreView.this.progressBox.hide();
				} catch (Throwable t) {
					CustomerCoreView.this.exceptionHandler.handlerException(t);
				}
			}
		});
	}

	private void sendDegree() {
		// The amount is read and checked on the UI thread before any work is handed off; a blank
		// value stops here.
		this.giftCore = this.coreBox.getGiftCore();
		Assert.isNotBlank(this.giftCore, this.context.getString(R.string.pleasewritegiftcore));
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					CustomerCoreView.this.progressBox.show();
					// Double.valueOf runs inside the runnable, so text that is not a number throws
					// there and reaches the exception handler.
					RemoteResult remoteResult = CustomerCoreView.this.customerService.degreeSend(CustomerCoreView.this.cardId, Double.valueOf(CustomerCoreView.this.giftCore),
							CustomerCoreView.this.platform.getOpUserId());
					if (remoteResult != null && remoteResult.isSuccess()) {
						CustomerCoreView.this.context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CustomerCoreView.this.initDataView(CustomerCoreView.this.cardId);
								CustomerCoreView.this.customerDetailView.initCardInfoData();
							}
						});
					}
					CustomerCoreView.this.progressBox.hide();
				} catch (Throwable t) {
					CustomerCoreView.this.exceptionHandler.handlerException(t);
				}

			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		this.customerCoreView.setVisibility(visibility);
	}

	/**
	 * Must be set before a gift or degreeCharge succeeds, since both success paths call into this
	 * view.
	 */
	public void setCustomerDetailView(CustomerDetailView customerDetailView) {
		this.customerDetailView = customerDetailView;

	}

}
