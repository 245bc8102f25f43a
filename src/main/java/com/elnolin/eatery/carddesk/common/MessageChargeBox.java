/*
 * Runs the SMS-credit purchase in three steps. Each step is a blocking request on a worker thread,
 * and its view work is posted back to the UI thread: initDataView loads the packages,
 * selectChargeMoney fetches the chosen package's bill, and a confirm click pays it. Package rows
 * are MessageChargeItem objects that are reused through itemPool instead of being rebuilt on every
 * load. orderId and payBill carry the bill from showOrder to payOrder. onClick tells this box's
 * cancel and background buttons from OrderInfoBox's confirm by identity.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.Merchant;
import com.elnolin.eatery.card.vo.PayBill;
import com.elnolin.eatery.card.vo.PayBillVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.MessageChargeItem;

import carddesk.stub.pay.BillingHost;

import java.util.Stack;

/**
 * 短信充值
 * <p/>
 * Lists the SMS-credit packages. Choosing one fetches its bill and shows it in OrderInfoBox;
 * confirming the bill hands the order to the payment host. An unpaid order is reported back with
 * payFail, so the credits stay as they were.
 */
public class MessageChargeBox implements IView, View.OnClickListener {

	private CardApplication application;
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout container;

	private IExceptionHandler exceptionHandler;
	private ProgressBox progressBox;
	private InfoBox infoBox;
	private OrderInfoBox orderInfoBox;
	private ObjectMapper objectMapper;
	private IRechargeService rechargeService;

	private View messageChargeView;
	private TextView titleTxt;
	private LinearLayout itemList;
	private Button cancelBtn;
	private Button backgroundBtn;

	/**
	 * Rows taken off the list wait here for the next load. Because it is a Stack, the last row
	 * pushed is the first reused.
	 */
	private Stack<MessageChargeItem> itemPool = new Stack<MessageChargeItem>();
	/**
	 * The highlighted package row, or null. It is cleared whenever the rows are recycled.
	 */
	private MessageChargeItem currentItem;

	/**
	 * The order shown in OrderInfoBox, kept for the payment.
	 */
	private String orderId;
	/**
	 * The bill of the order in orderId. showOrder sets both together.
	 */
	private PayBill payBill;

	public MessageChargeBox(CardApplication application, MainActivity context,
			Platform platform, LayoutInflater inflater, FrameLayout container) {
		this.application = application;
		this.context = context;
		this.inflater = inflater;
		this.container = container;

		this.exceptionHandler = platform.getExceptionHandler();
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();
		this.orderInfoBox = application.getMainBoxRegister().getOrderInfoBox();
		this.objectMapper = platform.getObjectMapper();
		this.rechargeService = platform.getBeanFactory().getBean(IRechargeService.class);

		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		messageChargeView = inflater.inflate(R.layout.message_charge_popup, null);
		container.addView(messageChargeView);
		titleTxt = (TextView) messageChargeView.findViewById(R.id.txt_title);
		itemList = (LinearLayout) messageChargeView.findViewById(R.id.item_list);
		cancelBtn = (Button) messageChargeView.findViewById(R.id.btn_cancel);
		backgroundBtn = (Button) messageChargeView.findViewById(R.id.btn_background);
	}

	private void initButtonEvent() {
		cancelBtn.setOnClickListener(this);
		backgroundBtn.setOnClickListener(this);
	}

	/**
	 * Sets the title and loads the packages. Call it on the UI thread; the request runs on a
	 * worker thread.
	 */
	public void initDataView(String title) {
		titleTxt.setText(title);
		// Rows are recycled at once, so the old packages disappear while the new ones load.
		resetItemList();
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = rechargeService.getListMerchant();
					// On a null or unsuccessful result the list stays empty, because it was
					// already cleared above.
					if (remoteResult != null && remoteResult.isSuccess()) {
						// data is a JSON array of Merchant, one element per package row.
						final Merchant[] merchants = objectMapper.readValue(remoteResult.getData(), Merchant[].class);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									renderMerchants(merchants);
								} catch (Throwable t) {
									exceptionHandler.handlerException(t);
								}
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

	private void resetItemList() {
		// Each row view's tag is its MessageChargeItem, and the cast relies on every child of
		// itemList being such a row.
		int count = itemList.getChildCount();
		for (int i = 0; i < count; i++) {
			itemPool.push((MessageChargeItem) itemList.getChildAt(i).getTag());
		}
		// Views are removed only after their items are pooled, because getChildAt needs them still
		// attached.
		itemList.removeAllViews();
		currentItem = null;
	}

	private void renderMerchants(Merchant[] merchants) {
		// Recycles again on the UI thread, because rows may have been added since initDataView
		// cleared the list, for example by an earlier load that finished later.
		resetItemList();
		if (merchants == null) {
			return;
		}
		for (Merchant merchant : merchants) {
			MessageChargeItem item;
			// Pooled rows are used before new ones are made. With 3 pooled rows and 5 merchants, 3
			// rows are popped and 2 are created.
			if (!itemPool.empty()) {
				item = itemPool.pop();
			} else {
				item = new MessageChargeItem(application, inflater, this);
			}
			// The row is filled with its package before it is added to the list.
			item.initWithNameItem(merchant);
			itemList.addView(item.getItemView());
		}
	}

	/**
	 * Marks the chosen package and fetches its bill; the package id is the order id.
	 */
	public void selectChargeMoney(MessageChargeItem item) {
		// Only one package is highlighted at a time.
		if (currentItem != null) {
			currentItem.setSelected(false);
		}
		currentItem = item;
		currentItem.setSelected(true);

		// Read on the UI thread and kept final, so the worker and the UI callback both use this
		// package's id.
		final String chosenOrderId = item.getItemId();
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					// Blocking request for this package's bill. data holds a PayBillVo, and its
					// PayBill is what gets shown.
					RemoteResult remoteResult = rechargeService.getPay(chosenOrderId);
					if (remoteResult != null && remoteResult.isSuccess()) {
						final PayBillVo payBillVo = objectMapper.readValue(remoteResult.getData(), PayBillVo.class);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The bill and its order id are stored on the UI thread, the
									// same thread that reads them when confirm is clicked.
									showOrder(chosenOrderId, payBillVo.getPayBill());
								} catch (Throwable t) {
									exceptionHandler.handlerException(t);
								}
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

	private void showOrder(String orderId, PayBill payBill) {
		this.orderId = orderId;
		this.payBill = payBill;
		// OrderInfoBox is shared, so its confirm listener is pointed back at this box again for
		// each order.
		orderInfoBox.initDataView(payBill);
		orderInfoBox.setConfirmListener(this);
		orderInfoBox.show();
	}

	/**
	 * Hands the shown order to the payment host. Paid: the credits come with the order, and the
	 * box closes. Unpaid: the order is reported as failed and the box stays open.
	 */
	private void payOrder() {
		// Snapshot of the shown order. A new bill shown while this payment runs does not change
		// what is paid or reported as failed.
		final String payOrderId = orderId;
		final PayBill payPayBill = payBill;
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					// The server builds the order text for the payment host from the id and the
					// bill.
					String orderInfo = rechargeService.getOrderInfo(payOrderId, payPayBill);
					// Blocking call that returns true only when the payment went through.
					if (BillingHost.pay(orderInfo)) {
						infoBox.show(context.getString(R.string.tip), context.getString(R.string.sms_pay_succ), (short) 1);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Views may only change on the UI thread, so closing the box is
								// posted there.
								hide();
							}
						});
					} else {
						// The server is told that the order was not paid. The box stays open, so
						// another package can be chosen.
						rechargeService.payFail(payOrderId);
						infoBox.show(context.getString(R.string.tip), context.getString(R.string.sms_pay_fail), (short) 2);
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			Button btn = (Button) v;
			if (btn == cancelBtn || btn == backgroundBtn) {
				hide();
			} else if (btn == orderInfoBox.getConfirmBtn()) {
				orderInfoBox.hide();
				payOrder();
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	public void show() {
		// Raised above the container's other children before it is shown.
		messageChargeView.bringToFront();
		messageChargeView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// Only hides the view. The rows and the stored order stay for the next show.
		messageChargeView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		messageChargeView.setVisibility(visibility);
	}
}
