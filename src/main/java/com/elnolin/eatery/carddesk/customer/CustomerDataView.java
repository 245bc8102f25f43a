/*
 * Lists customers in a 4 by 6 grid of reusable CustomerItem cells, with paging, a keyword search
 * and a choice of the field the keyword is matched against. initDataView resets the search and
 * starts two background loads: a customer page drawn by renderGridView and a total count.
 * Rendering selects the first customer and shows it in the CustomerDetailView, which must be set
 * through setCustomerDetailView before any load finishes. Cells report clicks through selectItem,
 * the shared option box reports a field choice through finishSelect, and refreshUpdate redraws a
 * cell after its customer changes.
 */
package com.elnolin.eatery.carddesk.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.data.CustomerPage;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.OptionBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.customer.item.CustomerItem;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDataView implements IView, View.OnClickListener, ISingleSelect {

	/**
	 * Field codes sent as the search type; they are parsed with Short.valueOf, so each must stay a
	 * valid short.
	 */
	private static final String CARD_NO_TYPE = "2";

	private static final String MOBILE_TYPE = "1";

	private static final String NAME_TYPE = "3";

	private Platform platform;

	private CardApplication application;
	private MainActivity context;

	private LayoutInflater inflater;

	private FrameLayout dataContainer;

	private View customerDataView;

	/**
	 * Grid shape; PAGE_SIZE = 4 × 6 = 24 is both the request size and the number of cells built,
	 * so one page exactly fills the grid.
	 */
	private static final short ROW_NUM = 4;

	private static final short COLUMN_NUM = 6;

	private static final int PAGE_SIZE = ROW_NUM * COLUMN_NUM;

	private Button customerTypeBtn;
	private Button searchBtn;
	private EditText keywordsInput;
	private TableLayout customerGridView;
	private TextView customerNumTxt;
	private TextView customerTodayAddNumTxt;
	private Button firstPageBtn;
	private Button prevPageBtn;
	private Button nextPageBtn;
	private Button lastPageBtn;
	private TextView pageNoTxt;

	private CustomerDetailView customerDetailView;

	/**
	 * Field code sent with each page request; initDataView sets it to the mobile code and
	 * finishSelect replaces it.
	 */
	private short type;

	private List<NameItemVO> typeStates = new ArrayList<NameItemVO>();

	private List<CustomerItem> customerItems = new ArrayList<CustomerItem>();
	/**
	 * Customer id to the cell showing it on the current page; rebuilt on each render, so
	 * refreshUpdate only touches customers on screen. Two records with the same id leave the later
	 * cell in the map.
	 */
	private Map<String, CustomerItem> customerItemMap = new HashMap<String, CustomerItem>();

	private int pageNo = 1;
	private int pageCount = 1;
	/**
	 * Null means no search; only while it is null does renderGridView write the record count to
	 * customerNumTxt.
	 */
	private String keyword = null;
	private CustomerItem currentItem;
	private ObjectMapper objectMapper;
	private ICustomerService customerService;
	private IExceptionHandler exceptionHandler;
	private ProgressBox progressBox;
	private OptionBox optionBox;

	public CustomerDataView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout dataContainer) {
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.objectMapper = this.platform.getObjectMapper();
		this.customerService = this.platform.getBeanFactory().getBean(ICustomerService.class);
		this.exceptionHandler = this.platform.getExceptionHandler();
		this.progressBox = this.application.getMainBoxRegister().getProgressBox();
		this.optionBox = this.application.getMainBoxRegister().getOptionBox();
		// Loads start only from initDataView or a click, and rendering calls the detail view, so
		// setCustomerDetailView must come before them.
		this.init();
	}

	@Override
	public void init() {
		this.initMainView();
		// initOptionData must run before any click on the type button, since that click shows this
		// list.
		this.initOptionData();
		this.initButtonEvent();
		this.initCustomerView();
	}

	@Override
	public void initMainView() {
		this.customerDataView = this.inflater.inflate(R.layout.customer_data_view, null);
		this.dataContainer.addView(this.customerDataView);
		this.customerTypeBtn = (Button) this.customerDataView.findViewById(R.id.btn_customer_type);
		this.customerGridView = (TableLayout) this.customerDataView.findViewById(R.id.customerContainer);
		this.searchBtn = (Button) this.customerDataView.findViewById(R.id.btn_search);
		this.keywordsInput = (EditText) this.customerDataView.findViewById(R.id.input_keyword);
		this.customerNumTxt = (TextView) this.customerDataView.findViewById(R.id.txt_customer_num);
		this.customerTodayAddNumTxt = (TextView) this.customerDataView.findViewById(R.id.txt_today_add_num);
		this.firstPageBtn = (Button) this.customerDataView.findViewById(R.id.btn_first);
		this.prevPageBtn = (Button) this.customerDataView.findViewById(R.id.btn_prev);
		this.nextPageBtn = (Button) this.customerDataView.findViewById(R.id.btn_next);
		this.lastPageBtn = (Button) this.customerDataView.findViewById(R.id.btn_last);
		this.pageNoTxt = (TextView) this.customerDataView.findViewById(R.id.txt_page_info);
	}

	private void initButtonEvent() {
		this.customerTypeBtn.setOnClickListener(this);
		this.searchBtn.setOnClickListener(this);
		this.firstPageBtn.setOnClickListener(this);
		this.prevPageBtn.setOnClickListener(this);
		this.nextPageBtn.setOnClickListener(this);
		this.lastPageBtn.setOnClickListener(this);
	}

	private void initOptionData() {
		NameItemVO phonenum = new NameItemVO(MOBILE_TYPE, this.context.getString(R.string.mobile));
		NameItemVO cardnum = new NameItemVO(CARD_NO_TYPE, this.context.getString(R.string.cardnum));
		NameItemVO vipname = new NameItemVO(NAME_TYPE, this.context.getString(R.string.vname));
		this.typeStates.add(phonenum);
		this.typeStates.add(cardnum);
		this.typeStates.add(vipname);
	}

	private void initCustomerView() {
		// Builds the 24 cells once, row by row, so list index = row × 6 + column; e.g. index 7 is
		// row 1, column 1. The same cells are reused for every page.
		for (int counter = 0; counter < ROW_NUM; counter++) {
			TableRow row = new TableRow(this.context);
			// Every table row gets the same fixed size of 590 by 140 pixels.
			row.setLayoutParams(new TableRow.LayoutParams(590, 140));
			for (int j = 0; j < COLUMN_NUM; j++) {
				CustomerItem customerItem = new CustomerItem(this.application, this.platform, this.context, this.inflater, this);
				customerItem.setVisibility(View.INVISIBLE);
				row.addView(customerItem.getItemView());
				this.customerItems.add(customerItem);
			}
			this.customerGridView.addView(row);
		}
	}

	public void initDataView() {
		// Resets the search to mobile field, empty input, no keyword and page 1; the page load and
		// the count load are then handed to ThreadUtils.run in turn.
		this.type = Short.valueOf(MOBILE_TYPE);
		this.customerTypeBtn.setText(R.string.mobile);
		this.keywordsInput.setText("");
		this.keyword = null;
		this.pageNo = 1;
		this.loadCustomerData();
		this.loadTotalCustomerCount();
	}

	private void loadTotalCustomerCount() {
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					// Unlike the page load, this shows no progress box; the result is parsed as an
					// Integer and written with the unit string to customerTodayAddNumTxt.
					RemoteResult remoteResult = CustomerDataView.this.customerService.getTotalCount();
					if (remoteResult != null && remoteResult.isSuccess()) {
						final Integer count = CustomerDataView.this.objectMapper.readValue(remoteResult.getData(), Integer.class);
						CustomerDataView.this.context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CustomerDataView.this.customerTodayAddNumTxt.setText(String.valueOf(count) + CustomerDataView.this.context.getString(R.string.ren));
							}
						});
					}
				} catch (Throwable t) {
					CustomerDataView.this.exceptionHandler.handlerException(t);
				}
			}
		});
	}

	private void loadCustomerData() {
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					CustomerDataView.this.progressBox.show();
					// keyword, type and pageNo are read when the runnable runs, so values set just
					// before the call are the ones sent.
					RemoteResult remoteResult = CustomerDataView.this.customerService.getCustomers(CustomerDataView.this.keyword, CustomerDataView.this.type, PAGE_SIZE, CustomerDataView.this.pageNo);
					if (remoteResult != null && remoteResult.isSuccess()) {
						final CustomerPage customerPage = CustomerDataView.this.objectMapper.readValue(remoteResult.getData(), CustomerPage.class);
						CustomerDataView.this.context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CustomerDataView.this.renderGridView(customerPage);
							}
						});
					}
					// Hidden after both a successful and an unsuccessful result; a null or failed
					// result leaves the grid unchanged.
					CustomerDataView.this.progressBox.hide();
				} catch (Throwable t) {
					CustomerDataView.this.exceptionHandler.handlerException(t);
				}

			}
		});
	}

	protected void renderGridView(CustomerPage customerPage) {
		// All cells are unselected, hidden and unmapped first, so a short page shows no leftovers.
		this.reset();
		if (customerPage != null) {
			// During a keyword search customerNumTxt keeps the count from the last load without a
			// keyword.
			if (this.keyword == null) {
				this.customerNumTxt.setText(customerPage.getRecordCount() + this.context.getString(R.string.ren));
			}
			this.refreshPageNoView(customerPage);
			List<Customer> customers = customerPage.getRecords();
			if (customers == null || customers.isEmpty()) {
				// An empty page clears the detail view by passing null.
				this.showCustomerDetailView(null);
				return;
			} else {
				// Cells filled = min(records, 24); e.g. 30 records fill all 24 cells, 5 records
				// fill indices 0 to 4.
				int limit = PAGE_SIZE;
				if (customers.size() <= PAGE_SIZE) {
					limit = customers.size();
				}
				for (int i = 0; i < limit; i++) {
					// The first customer is selected and shown, so after a non-empty load the
					// detail view matches the highlighted cell.
					if (i == 0) {
						this.currentItem = this.customerItems.get(i);
						this.currentItem.setSelected(true);
						this.showCustomerDetailView(customers.get(i));
					}

					this.customerItems.get(i).initWithCustomer(customers.get(i));
					this.customerItemMap.put(customers.get(i).getId(), this.customerItems.get(i));
				}
			}
		}
	}

	private void refreshPageNoView(CustomerPage customerPage) {
		// A page count of 0 becomes 1, and pageNo takes the server's showPage, so the paging
		// buttons follow the page actually returned.
		this.pageCount = customerPage.getPageCount() != 0 ? customerPage.getPageCount() : 1;
		this.pageNo = customerPage.getShowPage();
		this.firstPageBtn.setVisibility(View.VISIBLE);
		this.prevPageBtn.setVisibility(View.VISIBLE);
		this.nextPageBtn.setVisibility(View.VISIBLE);
		this.lastPageBtn.setVisibility(View.VISIBLE);
		// Hiding first and previous on page 1, and next and last on the final page, keeps clicks
		// from stepping outside 1..pageCount.
		if (this.pageNo == 1) {
			this.firstPageBtn.setVisibility(View.INVISIBLE);
			this.prevPageBtn.setVisibility(View.INVISIBLE);
		}
		if (this.pageNo == this.pageCount) {
			this.nextPageBtn.setVisibility(View.INVISIBLE);
			this.lastPageBtn.setVisibility(View.INVISIBLE);
		}
		this.pageNoTxt.setText(this.pageNo + "/" + this.pageCount);
	}

	private void reset() {
		this.customerItemMap.clear();
		for (CustomerItem customerItem : this.customerItems) {
			customerItem.setSelected(false);
			customerItem.setVisibility(View.INVISIBLE);
		}
	}

	private void showCustomerDetailView(Customer customer) {
		this.customerDetailView.initWithData(customer);
	}

	/**
	 * Called by a cell on click; unselects the old cell so one stays highlighted, then shows the
	 * new cell's customer.
	 */
	public void selectItem(CustomerItem customerItem) {
		if (this.currentItem != null) {
			this.currentItem.setSelected(false);
		}
		this.currentItem = customerItem;
		this.currentItem.setSelected(true);
		this.showCustomerDetailView(this.currentItem.getCustomer());
	}

	public void refreshUpdate(Customer customer) {
		// Only a customer on the current page is redrawn, and in that case the detail view is
		// refreshed with the changed data too.
		if (customer != null && this.customerItemMap.containsKey(customer.getId())) {
			this.customerItemMap.get(customer.getId()).initWithCustomer(customer);
			this.showCustomerDetailView(customer);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Button btn = (Button) v;
			if (btn == this.customerTypeBtn) {
				// The option box is shared; init(this) makes this view the receiver of the choice,
				// which arrives in finishSelect.
				this.optionBox.init(this);
				this.optionBox.initDataView(this.typeStates, " ", this.context.getString(R.string.chooseby));
				this.optionBox.show();
			} else if (btn == this.searchBtn) {
				this.search();
			} else if (btn == this.firstPageBtn) {
				this.pageNo = 1;
				this.loadCustomerData();
			} else if (btn == this.prevPageBtn) {
				// These steps rely on the buttons hidden by refreshPageNoView to stay within
				// 1..pageCount.
				this.pageNo--;
				this.loadCustomerData();
			} else if (btn == this.nextPageBtn) {
				this.pageNo++;
				this.loadCustomerData();
			} else if (btn == this.lastPageBtn) {
				this.pageNo = this.pageCount;
				this.loadCustomerData();
			}
		} catch (Throwable t) {
			this.exceptionHandler.handlerException(t);
		}
	}

	/**
	 * The keyword is stored before the check, so blank input still replaces the previous keyword
	 * even when no load runs. A new search starts from page 1.
	 */
	private void search() {
		this.keyword = this.keywordsInput.getText().toString();
		Assert.isNotBlank(this.keyword, this.context.getString(R.string.please_input_search_case));
		this.pageNo = 1;
		this.loadCustomerData();
	}

	@Override
	public void finishSelect(AbstractSingleItem singleItem) {
		// The item id is one of the field codes and is parsed back to a short; nothing reloads
		// here, so the new field applies from the next search or page load.
		this.type = Short.valueOf(singleItem.getItemId());
		this.customerTypeBtn.setText(singleItem.getItemName());
	}

	@Override
	public void setVisibility(int visibility) {
		this.customerDataView.setVisibility(visibility);
	}

	public void setCustomerDetailView(CustomerDetailView customerDetailView) {
		this.customerDetailView = customerDetailView;

	}

}
