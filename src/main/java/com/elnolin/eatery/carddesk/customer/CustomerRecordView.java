/*
 * Shows a card's charge and spending records ten rows at a time and lets the operator charge the
 * card, reverse a selected record and reprint a selected record's bill. Each remote call runs on a
 * worker thread through ThreadUtils, parses the RemoteResult data with the platform ObjectMapper,
 * then posts its UI changes back through runOnUiThread. cardId and kindCardId are set only by
 * initDataView, so it must be called with a card before the buttons act, and setCustomerDetailView
 * must be called before a charge succeeds. One click listener serves this view's buttons and the
 * confirm buttons of the shared message box and charge box, telling them apart by identity.
 */
package com.elnolin.eatery.carddesk.customer;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Card;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.IRepeatCallback;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.data.MoneyFlowPage;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.PrintUtils;
import com.elnolin.eatery.card.utils.RepeatUtils;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.vo.ChargeResult;
import com.elnolin.eatery.card.vo.MoneyFlowVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ChargeBox;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.customer.item.ChargeItem;
import com.elnolin.eatery.carddesk.module.CustomerModule;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.rerp.exception.BizException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 会员充值和消费记录界面
 */
public class CustomerRecordView implements IView, View.OnClickListener {

	/**
	 * Number of ChargeItem rows built once in initChargeItemList; renderList never fills more than
	 * this many, whatever the page holds.
	 */
	private static final short ITEM_NUM = 10; // 消费记录一页显示的记录条数
	/**
	 * Page size sent with each getMoneyFlow request.
	 */
	private static final int PAGE_SIZE = 10; // 一页显示的条数
	/**
	 * 消费记录按钮组件
	 */
	private Button redChargeBtn, printBtn, firstPageBtn, prePageBtn, nextPageBtn, lastPageBtn;
	private Button closeBtn, chargeBtn;
	private TextView pageNoTxt;
	private LinearLayout chargeList;
	private View chargeView;
	private ChargeBox chargeBox;
	private MessageBox messageBox;
	/**
	 * Rows are created once and reused for every page; between pages they are hidden, not removed.
	 */
	private List<ChargeItem> chargeItemsList = new ArrayList<ChargeItem>();
	private FrameLayout dataContainer;
	private CustomerModule customerModule;
	private MainActivity context;
	private CardApplication application;
	private Platform platform;
	private LayoutInflater inflater;
	private IExceptionHandler exceptionHandler;
	private ICustomerService customerService;
	private IPrintService printService;
	private ProgressBox progressBox;
	private SharedPreferences sharedPreferences;
	private ObjectMapper objectMapper;
	
	private Card card;
	private String cardId;
	private String kindCardId;
	private String totalMoney;
	/**
	 * Set from the server's reply in getGiftMoney; chargeCard adds it to the entered amount to
	 * form the fee.
	 */
	private Double giftMoney;
	private String giftNum;
	private String giftMoneyText;
	/**
	 * Gift count sent with a charge; 0.0 when the gift-number field is blank.
	 */
	private Double degree;
	private ChargeResult chargeResult;
	
	/**
	 * 1-based page to request next; paging buttons change it before getMoneyFlow, and
	 * refreshPageNoView overwrites it with the page the server reports.
	 */
	private int pageNo = 1; // 分页必需字段
	private int pageCount = 1; // 分页必需字段
	/**
	 * Never reassigned in this class, so every setButtonsClickable(clickable) call here disables
	 * reversal and print.
	 */
	private boolean clickable = false;
	/**
	 * Row chosen through selectItem; printCharge and cardChange read its money-flow id, and
	 * resetItemList clears it on every refill.
	 */
	private ChargeItem currentItem;
	private CustomerDetailView customerDetailView;
	
	/**
	 * Takes the shared boxes and services from the application and platform, then builds the view
	 * at once, so the layout is already in dataContainer when the constructor returns.
	 */
	public CustomerRecordView(CardApplication application, Platform platform, MainActivity context, 
			LayoutInflater inflater, FrameLayout dataContainer, CustomerModule customerModule) {
		super();
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.customerModule = customerModule;
		this.exceptionHandler = platform.getExceptionHandler();
		this.sharedPreferences = ShareUtils.getSP(Constants.APP_NAME, context);
		this.chargeBox = application.getMainBoxRegister().getChargeBox();
		this.messageBox = application.getMainBoxRegister().getMessageBox();
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.printService = platform.getBeanFactory().getBean(IPrintService.class);
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.objectMapper = platform.getObjectMapper();
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
		initChargeItemList();
	}

	@Override
	public void initMainView() {
		// Inflated without a parent and then added to dataContainer directly.
		chargeView = inflater.inflate(R.layout.customer_chargeanduse_view, null);
		dataContainer.addView(chargeView);
		chargeList = (LinearLayout) chargeView.findViewById(R.id.charge_List);
		// 充值界面正常按钮
		closeBtn = (Button) chargeView.findViewById(R.id.btn_close);
		redChargeBtn = (Button) chargeView.findViewById(R.id.btn_redcharge);
		printBtn = (Button) chargeView.findViewById(R.id.btn_print);
		chargeBtn = (Button) chargeView.findViewById(R.id.btn_charge);
		// 进行翻页的按钮
		firstPageBtn = (Button) chargeView.findViewById(R.id.btn_first);
		prePageBtn = (Button) chargeView.findViewById(R.id.btn_prev);
		nextPageBtn = (Button) chargeView.findViewById(R.id.btn_next);
		lastPageBtn = (Button) chargeView.findViewById(R.id.btn_last);
		pageNoTxt = (TextView) chargeView.findViewById(R.id.txt_page_info);
	}
	
	/**
	 * Binds the view to a card and reloads from page 1; also called after a successful charge or
	 * reversal to refresh. The rows update later, once the worker thread posts the page.
	 */
	public void initDataView(Card card){
		this.card = card;
		cardId = card.getId();
		kindCardId = card.getKindCardId();
		// 打开充值记录界面更新数据
		pageNo = 1; // 回到第一页
		getMoneyFlow();  //填充要显示的数据
		// Reversal and print are turned off at once, before the new rows arrive.
		setButtonsClickable(clickable);
	}
	
	private void initChargeItemList() {
		for (int i = 0; i < ITEM_NUM; i++) {
			ChargeItem chargeItem = new ChargeItem(application, platform, context, inflater, this);
			// INVISIBLE keeps the row's space, so the list keeps its height while unfilled rows
			// stay hidden until renderList fills them.
			chargeItem.setVisibility(View.INVISIBLE);
			chargeList.addView(chargeItem.getItemView());
			chargeItemsList.add(chargeItem);
		}
	}
	
	/**
	 * Single selection: the previous row is unmarked before the new one is marked; chargeItem must
	 * not be null.
	 */
	public void selectItem(ChargeItem chargeItem) {
		if (currentItem != null) {
			currentItem.setSelected(false);
		}
		currentItem = chargeItem;
		currentItem.setSelected(true);
	}

	// 为按钮添加监听事件
	private void initButtonEvent() {
		closeBtn.setOnClickListener(this);
		redChargeBtn.setOnClickListener(this);
		printBtn.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
		firstPageBtn.setOnClickListener(this);
		prePageBtn.setOnClickListener(this);
		nextPageBtn.setOnClickListener(this);
		lastPageBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			Button btn = (Button) v;
			if (btn == closeBtn) {
				// 关闭充值界面
				customerModule.switchCancelchargeAndUseView();
			} else if (btn == redChargeBtn) {
				// 红冲按钮
				messageBox.show(context.getString(R.string.tip),
						context.getString(R.string.suretorecharge_core));
				// Routes the message box's confirm button to this listener, which is how the
				// reversal branch below is reached.
				messageBox.setConfirmListener(this);
			} else if (btn == messageBox.getConfrimBtn()) {
				// 红冲确定按钮
				messageBox.hide();
				cardChange();
			} else if (btn == printBtn) {
				// 打印按钮
				printCharge();
			} else if (btn == chargeBtn) {
				// 充值按钮
				chargeBox.clear();
				chargeBox.show();
				chargeBox.setConfirmBtnListener(this); // 为充值框中确认充值按钮添加监听事件
				chargeBox.setSureBtnListener(this); // 为充值框中获取赠送金额按钮添加监听事件
			} else if (btn == chargeBox.getConfirmBtn()) {
				// 充值框中确认充值按钮事件
				chargeCard();
				chargeBox.hide();
			} else if (btn == chargeBox.getSureBtn()) {
				// 充值框中确定按钮事件 获取赠送金额
				totalMoney = chargeBox.getTotalMoney();
				// A blank amount stops here, before any remote call.
				Assert.isNotBlank(totalMoney, context.getString(R.string.mustwriteentitymoney));
				getGiftMoney();
			} else if (btn == firstPageBtn) {
				// 第一页按钮
				pageNo = 1;
				getMoneyFlow();
			} else if (btn == prePageBtn) {
				// 前一页按钮
				pageNo--;
				getMoneyFlow();
			} else if (btn == nextPageBtn) {
				// 下一页按钮
				pageNo++;
				getMoneyFlow();
			} else if (btn == lastPageBtn) {
				// 最后一页按钮
				pageNo = pageCount;
				getMoneyFlow();
			}
		} catch (Throwable t) {
			// Any failure in a branch, including a failed Assert, goes to the platform's exception
			// handler instead of escaping the click.
			exceptionHandler.handlerException(t);
		}
	}
	
	/**
	 * Asks the server for the bill data of the selected record and prints it on the UI thread;
	 * with no row selected the call throws and the handler receives it.
	 */
	private void printCharge(){
		
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.printCharge(currentItem.getMoneyFlowId());
					if (remoteResult != null && remoteResult.isSuccess()) {
						final ChargeResult chargeResult = objectMapper.readValue(
								remoteResult.getData(), ChargeResult.class);
						context.runOnUiThread(new Runnable(){
							@Override
							public void run() {		
								printChargeBillRecord(chargeResult);
							}
						});
					}
					// Reached only if nothing above throws; a failed result just hides the
					// progress box.
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	private void printChargeBillRecord(final ChargeResult chargeResult) {
		// Paper width in characters from preferences, "32" when unset; a non-numeric stored value
		// throws NumberFormatException.
		final int charNum = Integer.valueOf(ShareUtils.getValue(sharedPreferences,
				Constants.PRINT_WIDTH, "32"));
		RepeatUtils.doOnce("printChargeBill", System.currentTimeMillis(),
				new IRepeatCallback() {
					@Override
					public void execute() {
						byte[] content = printService.printChargeBill(
								chargeResult, charNum);
						PrintUtils.printUsb(context, content,
								3, null, null);
					}
				}, exceptionHandler);

	}
	
	/**
	 * pageNo is read when the worker thread runs, so its value at that moment decides which page
	 * loads.
	 */
	private void getMoneyFlow(){
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					
					RemoteResult remoteResult = customerService.getMoneyFlow(cardId, pageNo, PAGE_SIZE);
					// A null or failed result leaves the current rows as they are.
					if (remoteResult != null && remoteResult.isSuccess()) {
						final MoneyFlowPage moneyFlowPage  = objectMapper.readValue(
								remoteResult.getData(), MoneyFlowPage.class);
						context.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								renderList(moneyFlowPage);
							}
						});
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
		
	}
	
	/**
	 * Clears all rows, then fills the first min(records, ITEM_NUM) in order. With 4 records, rows
	 * 0-3 get data and rows 4-9 stay hidden; with 15, only the first 10 are used.
	 */
	private void renderList(MoneyFlowPage moneyFlowPage){
		// 获取要填充数据的个数
		int limit = ITEM_NUM;
		resetItemList();
		// A null page leaves every row hidden and the page label unchanged.
		if(moneyFlowPage != null){
			refreshPageNoView(moneyFlowPage);
			List<MoneyFlowVo> moneyFlows = moneyFlowPage.getRecords();
			if(moneyFlows != null && !moneyFlows.isEmpty()){
				if (moneyFlows.size() <= ITEM_NUM) {
					limit = moneyFlows.size();
				}
				// 通过遍历的方式将数据显示在界面
				for (int i = 0; i < limit; i++) {
					chargeItemsList.get(i).initWithData(moneyFlows.get(i));
				}
			}     
		}        
	}
	
	private void resetItemList(){
		for(ChargeItem chargeItem : chargeItemsList){
			chargeItem.setSelected(false);
			chargeItem.setVisibility(View.INVISIBLE);
		}
		// The rows are refilled, so the selection and the buttons acting on it go with them.
		currentItem = null;
		setButtonsClickable(clickable);
	}
	
	private void refreshPageNoView(MoneyFlowPage moneyFlowPage){
		// A reported count of 0 is shown as 1, so an empty history still reads as one page rather
		// than zero.
		pageCount = moneyFlowPage.getPageCount() != 0 ? moneyFlowPage.getPageCount() : 1;
		// Uses the page the server says it returned, which may differ from the one requested.
		pageNo = moneyFlowPage.getShowPage();
		firstPageBtn.setVisibility(View.VISIBLE);
		prePageBtn.setVisibility(View.VISIBLE);
		nextPageBtn.setVisibility(View.VISIBLE);
		lastPageBtn.setVisibility(View.VISIBLE);
		// 当是第一页的时候，要在界面上隐藏 第一页 上一页 两个按钮
		if (pageNo == 1) {
			firstPageBtn.setVisibility(View.INVISIBLE);
			prePageBtn.setVisibility(View.INVISIBLE);
		}
		// 当是最后一页的时候，要隐藏 下一页 最后一页 两个按钮，当只有一页的时候，按钮都要隐藏
		if (pageNo == pageCount) {
			nextPageBtn.setVisibility(View.INVISIBLE);
			lastPageBtn.setVisibility(View.INVISIBLE);
		}
		pageNoTxt.setText(pageNo + "/" + pageCount);
	}
	
	/**
	 * Asks the server for the gift granted by this card kind for the entered amount and shows it
	 * in the charge box; an amount that does not parse as a number throws inside the try and goes
	 * to the handler.
	 */
	private void getGiftMoney() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.getGiftMoney(kindCardId, Double.valueOf(totalMoney));
					if (remoteResult != null && remoteResult.isSuccess()) {
						// Also kept in the field because chargeCard adds it to the fee.
						giftMoney = objectMapper.readValue(remoteResult.getData(), Double.class);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								chargeBox.setGiftMoney(giftMoney);
							}
						});
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	/**
	 * Reads and checks the charge box on the calling thread, then sends the charge in the
	 * background. The gift must have been fetched first: the box's gift text must be non-blank,
	 * and the fee uses the giftMoney field from getGiftMoney, not that text.
	 */
	private void chargeCard() {
		totalMoney = chargeBox.getTotalMoney();
		Assert.isNotBlank(totalMoney, context.getString(R.string.mustwriteentitymoney));
		giftMoneyText = chargeBox.getGiftMoney();
		Assert.isNotBlank(giftMoneyText, context.getString(R.string.pleaseclickgetgiftmoney));
		giftNum = chargeBox.getGiftNum();
		if (StringUtils.isBlank(giftNum)) {
			degree = 0.0;
		} else {
			degree = Double.valueOf(giftNum);
		}
		final double pay = Double.valueOf(totalMoney);
		// The amount the card is credited: paid plus gift, so 100 paid with a 20 gift gives pay
		// 100 and fee 120.
		final double fee = Double.valueOf(totalMoney) + giftMoney;
		// The pay type id must be a numeric string that fits in a short, or this throws before
		// anything is sent.
		final short payMode = Short.valueOf(chargeBox.getPayTypeId());
		final String sellId = chargeBox.getSellId();
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.chargeCard(cardId, pay, fee,
							platform.getOpUserId(), payMode, degree, sellId);
					if(remoteResult != null && remoteResult.isSuccess()){
						final ChargeResult chargeResult = objectMapper.readValue(remoteResult.getData(), ChargeResult.class);
						context.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// 刷新消费记录界面和会员详情界面
								initDataView(card);
								// customerDetailView must have been set through
								// setCustomerDetailView by this point.
								customerDetailView.initCardInfoData();
								// 判断是否打印
								if ("1".equals(chargeBox.getPrintBtn().getTag())) {
									printChargeBillRecord(chargeResult);
								}
							}
						});
					} else {
						// The charge box is already hidden: a refused charge shows the server's reason.
						throw new BizException(remoteResult == null ? null : remoteResult.getMessage());
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	/**
	 * Reverses the selected record on the server, then reloads page 1; a failed result changes
	 * nothing but the progress box.
	 */
	private void cardChange() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.cardChange(currentItem.getMoneyFlowId(), platform.getOpUserId());
					if(remoteResult != null && remoteResult.isSuccess()){
						context.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// 刷新消费记录界面
								initDataView(card);
							}
						});
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	/**
	 * Only reversal and print are toggled; paging and charge buttons stay active.
	 */
	public void setButtonsClickable(boolean clickable){
		redChargeBtn.setClickable(clickable);
		printBtn.setClickable(clickable);
	}
	
	@Override
	public void setVisibility(int visibility) {
		chargeView.setVisibility(visibility);
	}
	
	public void setCustomerDetailView(CustomerDetailView customerDetailView) {
		this.customerDetailView = customerDetailView;
	}

}
