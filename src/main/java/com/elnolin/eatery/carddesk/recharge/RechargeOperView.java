/*
 * Runs the card recharge screen: it finds a card by keyword or scan, lets the operator pick a
 * payment method and sales person, asks the server for the gift money, then submits the charge,
 * prints a receipt and resets. Each server call runs on a worker thread through ThreadUtils. The
 * worker parses the JSON reply with the shared ObjectMapper and posts widget updates back with
 * runOnUiThread. Selection callbacks fill the shared fields cardId, kindCardId, payMentId and
 * sellId, which getGiftMoney and rechargeCard later read. setRechargeDataView must be called
 * before any card is selected, cleared or charged, because those paths call rechargeDataView.
 */
package com.elnolin.eatery.carddesk.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.bo.Base;
import com.elnolin.card.bo.MoneyFlow;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.IRepeatCallback;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.utils.PrintUtils;
import com.elnolin.eatery.card.utils.RepeatUtils;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.rerp.exception.BizException;
import com.elnolin.eatery.card.vo.CardVo;
import com.elnolin.eatery.card.vo.ChargeResult;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ICardSelect;
import com.elnolin.eatery.carddesk.ISelectUser;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.OptionBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.UserBox;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;
import com.elnolin.eatery.carddesk.util.SwitchUtil;
import com.elnolin.eatery.security.bo.User;
import com.elnolin.eatery.card.utils.Assert;

import org.apache.commons.lang3.StringUtils;

/**
 * 充值操作界面
 * 
 */
public class RechargeOperView implements IView, View.OnClickListener, View.OnKeyListener, ISingleSelect, ICardSelect,
		ISelectUser {

	private MainActivity context;

	private LayoutInflater inflater;

	private View rechargeOperView;

	private FrameLayout operContainer;

	private short ENTITY_TAG = 1;

	private short PUBLISH_TAG = 2;

	private short RECHARGE_TAG = 3;

	private short EXCHANGE_TAG = 4;

	private FrameLayout swipContainer;

	private FrameLayout backContainer;

	private Button searchBtn;

    private Button swipingBtn;

	private Button payMentBtn;

	private Button sellManBtn;

	private Button switchBtn;

	private Button rechargeBtn;

	private Button giftMoneyBtn;

	private Button backBtn;

	private EditText searchInput;

	private EditText moneyInput;

	private EditText giftPointsInput;

	private TextView customerTxt;

	private TextView cardtypeTxt;

	private TextView cardnumTxt;

	private TextView residualMoneyTxt;

	private TextView residualPointsTxt;

	private TextView giftMoneyTxt;

	private TextView cardCodeTxt;

	private String sellId;

	private String payMentId;

	private String kindCardId;

	private RechargeDataView rechargeDataView;

	/**
	 * Tells finishSelect(AbstractSingleItem) which picker produced the item. Only PAY_MODE changes
	 * any state there.
	 */
	private int selectMode = SEARCH_MODE;

	/**
	 * Server id of the selected card, sent with the charge. clear and reset leave it set, so a
	 * later charge still targets the last selected card.
	 */
	private String cardId;

	private CardVo cardData;

	/**
	 * Gift amount from the server. The worker thread writes it in getGiftMoney and the UI thread
	 * reads it to fill giftMoneyTxt.
	 */
	private double giftMoney;

	/**
	 * pay, fee, giftDegree and payMode are worked out on the UI thread in rechargeCard, then read
	 * by the worker that sends the charge.
	 */
	private double pay;

	private double fee;

	private double giftDegree;

	private short payMode;

	private String keyWord;

	private static final short SEARCH_MODE = 1;

	private static final short PAY_MODE = 2;

	private static final short SELLMAN_MODE = 3;

	private Platform platform;

	private IPrintService printService;

	private IExceptionHandler exceptionHandler;

	private SharedPreferences sharedPreferences;

	private OptionBox optionBox;

	private ProgressBox progressBox;

	private UserBox userBox;

	private ObjectMapper objectMapper;

	private ICardService cardService;

	private ICustomerService customerService;

	private InfoBox infoBox;

	/**
	 * Fetches the services from the platform bean factory and the dialog boxes from the
	 * application's shared box register. init runs last because it needs inflater and
	 * operContainer already assigned.
	 */
	public RechargeOperView(CardApplication application, Platform platform, MainActivity context,
			LayoutInflater inflater, FrameLayout operContainer) {
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.operContainer = operContainer;

		this.printService = platform.getBeanFactory().getBean(IPrintService.class);
		this.exceptionHandler = platform.getExceptionHandler();
		this.sharedPreferences = ShareUtils.getSP(Constants.APP_NAME, context);
		this.optionBox = application.getMainBoxRegister().getOptionBox();
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.userBox = application.getMainBoxRegister().getUserBox();
		this.objectMapper = platform.getObjectMapper();
		this.cardService = platform.getBeanFactory().getBean(ICardService.class);
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.infoBox = application.getMainBoxRegister().getInfoBox();

		this.init();
	}

	@Override
	public void init() {

		initMainView();

		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflates with no parent and then adds the view to operContainer explicitly, so the
		// layout is attached exactly once.
		rechargeOperView = inflater.inflate(R.layout.recharge_oper_view, null);
		operContainer.addView(rechargeOperView);

		searchBtn = (Button) rechargeOperView.findViewById(R.id.btn_search);
		swipingBtn = (Button) rechargeOperView.findViewById(R.id.btn_swiping);
		payMentBtn = (Button) rechargeOperView.findViewById(R.id.btn_payment);
		sellManBtn = (Button) rechargeOperView.findViewById(R.id.btn_sellman);
		switchBtn = (Button) rechargeOperView.findViewById(R.id.btn_print_document);
		rechargeBtn = (Button) rechargeOperView.findViewById(R.id.btn_recharge);
		giftMoneyBtn = (Button) rechargeOperView.findViewById(R.id.btn_select);
		backBtn = (Button) rechargeOperView.findViewById(R.id.btn_back);

		searchInput = (EditText) rechargeOperView.findViewById(R.id.input_card);
		moneyInput = (EditText) rechargeOperView.findViewById(R.id.input_total_money);
		giftPointsInput = (EditText) rechargeOperView.findViewById(R.id.input_gift_points);

		customerTxt = (TextView) rechargeOperView.findViewById(R.id.txt_customer);
		cardtypeTxt = (TextView) rechargeOperView.findViewById(R.id.txt_cardtype);
		cardnumTxt = (TextView) rechargeOperView.findViewById(R.id.txt_cardnum);
		residualMoneyTxt = (TextView) rechargeOperView.findViewById(R.id.txt_residual_money);
		residualPointsTxt = (TextView) rechargeOperView.findViewById(R.id.txt_residual_points);
		giftMoneyTxt = (TextView) rechargeOperView.findViewById(R.id.txt_giftmoney);
		cardCodeTxt = (TextView) rechargeOperView.findViewById(R.id.txt_cardcode);

		swipContainer = (FrameLayout) rechargeOperView.findViewById(R.id.swip_container);
		backContainer = (FrameLayout) rechargeOperView.findViewById(R.id.cancel_container);
	}

	private void initButtonEvent() {
		searchBtn.setOnClickListener(this);
        swipingBtn.setOnClickListener(this);
		payMentBtn.setOnClickListener(this);
		sellManBtn.setOnClickListener(this);
		switchBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		// The money field gets a key listener instead of a click listener, so pressing Enter there
		// fetches the gift money.
		moneyInput.setOnKeyListener(this);
		giftMoneyBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		try {
			// The cast holds because onClick is registered only on Buttons. Any Throwable,
			// including a failed Assert, goes to the shared exception handler.
			Button btn = (Button) v;

			if (btn == searchBtn) {

				// This local shadows the keyWord field, so a typed search does not update the
				// field that findCard sets.
				String keyWord = String.valueOf(searchInput.getText());
				selectMode = SEARCH_MODE;

				// 在弹出框中查询
				optionBox.initCard(this);
				this.searchCard(keyWord);

			} else if (btn == swipingBtn) {

                //触发扫描设备获取焦点，准备扫描卡片
				context.scanBtnGetFocus(RECHARGE_TAG);
				switchBtnStyle(swipingBtn);

			} else if (btn == payMentBtn) {

				selectMode = PAY_MODE;
				// The option box is told that PAY_MODE is active before it shows the payment list,
				// so the chosen item is stored as payMentId.
				optionBox.init(this);
				optionBox.initDataView(Constants.PAYMENT_ENUM, "", context.getString(R.string.payment));
				optionBox.show();
			} else if (btn == sellManBtn) {

				selectMode = SELLMAN_MODE;
				this.prepareUserOption();

			} else if (btn == switchBtn) {
				SwitchUtil.switchOnClick(switchBtn);
			} else if (btn == rechargeBtn) {

				this.rechargeCard(this.cardData);

			} else if (btn == giftMoneyBtn) {
				this.getGiftMoney();
			} else if (btn == backBtn) {
				swipContainer.setVisibility(View.VISIBLE);
				backContainer.setVisibility(View.GONE);
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Flips the tag between "0" and "1" and swaps the text and colour to match: "0" becomes the
	 * red please-swipe prompt, "1" goes back to the black swipe label. Any other tag value,
	 * including a missing one read as "null", leaves the button as it is.
	 */
	private void switchBtnStyle(Button swipingBtn) {
		if(swipingBtn != null){
			String value = String.valueOf(swipingBtn.getTag());
			if("0".equals(value)){
				swipingBtn.setTag("1");
				this.swipingBtn.setText(R.string.please_swip);
				this.swipingBtn.setTextColor(context.getColor(R.color.font_red));
			} else if("1".equals(value)){
				swipingBtn.setTag("0");
				this.swipingBtn.setText(R.string.swip_idic);
				this.swipingBtn.setTextColor(context.getColor(R.color.black_font));
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter sends a down and an up event; only the down works out the gift money.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			String cardtype = cardtypeTxt.getText().toString();
			if (cardtype.isEmpty()) {

				infoBox.show(context.getString(R.string.tip), context.getString(R.string.pleasegetcardtype),
						(short) 2);
			} else {
				this.getGiftMoney();
			}
			// Hides the soft keyboard after every Enter press, whether or not a card type is
			// loaded. Returning false lets the EditText still handle the key.
			InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return false;
	}

	/**
	 * Public entry for a lookup by card code. It stores the keyword and swaps the swipe area for
	 * the back area. It also shows the code with its label before running the same search as the
	 * search button.
	 */
	public void findCard(String keyWord) {

		this.keyWord = keyWord;

		swipContainer.setVisibility(View.GONE);
		backContainer.setVisibility(View.VISIBLE);

		cardCodeTxt.setText(context.getString(R.string.MULTI_000024) + keyWord);

		searchCard(keyWord);
	}

	private void searchCard(final String keyWord) {

		// The blank check runs on the calling thread, so an empty keyword fails before any worker
		// thread starts.
		Assert.isNotBlank(keyWord, context.getString(R.string.please_input_sth));

		ThreadUtils.run(new Runnable() {
			public void run() {
				try {
					progressBox.show();
					final RemoteResult remoteResult = cardService.queryCard(keyWord);
					// A null or unsuccessful result parses nothing and shows nothing, and the
					// fields keep their earlier values.
					if (remoteResult != null && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CardVo[] cards;
								try {
									// Parsing happens on the UI thread so that getSearchCardResult
									// can update widgets directly.
									cards = objectMapper.readValue(remoteResult.getData(), CardVo[].class);
									getSearchCardResult(cards);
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

	/**
	 * Exactly one match is selected at once. Two or more open the option box, which calls back
	 * finishCardSelect. A null or empty array clears the whole screen.
	 */
	private void getSearchCardResult(CardVo[] cards) {
		if (cards != null && cards.length > 0) {
			if (1 == cards.length) {
				this.finishCardSelect(cards[0]);
			} else {
				// 显示更多查询结果
				optionBox.initDataView(cards, "", context.getString(R.string.search_result));
				optionBox.show();
				optionBox.initCard(this);
			}
		} else {
			// 清空
			this.clear();
		}
	}

	private void getGiftMoney() {
		// Strips thousands separators before parsing, e.g. "1,000" becomes "1000" and is sent as
		// 1000.0. A non-numeric value fails in Double.valueOf inside the worker and goes to the
		// exception handler.
		final String payMoney = String.valueOf(moneyInput.getText().toString().replace(",", ""));

		Assert.isNotBlank(payMoney, context.getString(R.string.please_input_money));
		// kindCardId is set only by finishCardSelect, so a card must be selected first. clear and
		// reset null it again.
		Assert.isNotBlank(kindCardId, context.getString(R.string.please_input_sth));

		ThreadUtils.run(new Runnable() {
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.getGiftMoney(kindCardId, Double.valueOf(payMoney));
					if (remoteResult != null && remoteResult.isSuccess()) {

						giftMoney = objectMapper.readValue(remoteResult.getData(), Double.class);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// format2 formats the gift amount for display. rechargeCard later
								// reads this text back, removes its commas and adds it to the
								// charge.
								giftMoneyTxt.setText(NumberUtils.format2(giftMoney));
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

	private void prepareUserOption() {
		userBox.initWithSelectClient(this, this.sellId);
	}

	private void rechargeCard(final CardVo cardData) {

		// The commas are removed only from the gift money text, not from the pay amount. A pay
		// text that Double.valueOf cannot parse throws here on the UI thread into onClick's
		// handler.
		final String payMoney = String.valueOf(moneyInput.getText());
		String giftMoney = String.valueOf(giftMoneyTxt.getText());
		String giftPoint = String.valueOf(giftPointsInput.getText());

		Assert.isNotBlank(payMoney, context.getString(R.string.please_input_money));
		Assert.isNotBlank(giftMoney, context.getString(R.string.pleaseclickgetgiftmoney));

		Assert.isNotBlank(cardId, context.getString(R.string.please_input_sth));

		// payMentId holds the item id from the payment picker, parsed as a short. With no payment
		// chosen the charge defaults to MoneyFlow.PAY_CASH.
		if (payMentId != null) {
			payMode = Short.valueOf(payMentId);
		} else {
			payMode = MoneyFlow.PAY_CASH;
		}
		if (StringUtils.isBlank(giftPoint)) {
			giftDegree = 0;
		} else {
			giftDegree = Double.valueOf(giftPoint);
		}
		pay = Double.valueOf(payMoney);
		// fee is the pay amount plus the gift shown, e.g. pay "100" and gift "20.00" give pay
		// 100.0 and fee 120.0.
		fee = pay + Double.valueOf(giftMoney.replace(",", ""));

		ThreadUtils.run(new Runnable() {
			public void run() {
				try {
					progressBox.show();
					// Sends cardId, not the cardData parameter, together with the operator id from
					// the platform and the optional sales person id.
					RemoteResult remoteResult = cardService.cardCharge(cardId, pay, fee, platform.getOpUserId(),
							payMode, giftDegree, sellId);
					if (remoteResult != null && remoteResult.isSuccess()) {
						final ChargeResult chargeResult = objectMapper.readValue(remoteResult.getData(),
								ChargeResult.class);
						context.runOnUiThread(new Runnable() {
							public void run() {
								infoBox.show(context.getString(R.string.tip), context.getString(R.string.charge_succ),
										(short) 1);
								printChargeBill(chargeResult);
								// The data view is refreshed for the charged card before reset
								// runs, so it is handled again by rechargeDataView.reset inside
								// reset.
								rechargeDataView.initDataView(cardId);
								reset();
							}
						});

					} else {
						// A refused charge shows the server's reason.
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
	 * Prints only when the print switch reads Base.TRUE. The receipt line width comes from shared
	 * preferences, with 32 characters when the value is unset.
	 */
	private void printChargeBill(final ChargeResult chargeResult) {
		// 是否需要打印
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(switchBtn))) {
			final int charNum = Integer.valueOf(ShareUtils.getValue(sharedPreferences, Constants.PRINT_WIDTH, "32"));
			// The print job runs through RepeatUtils.doOnce under the key "printChargeBill" with
			// the current time, and its errors go to the shared exception handler.
			RepeatUtils.doOnce("printChargeBill", System.currentTimeMillis(), new IRepeatCallback() {
				public void execute() {
					// 打印充值小票
					byte[] content = printService.printChargeBill(chargeResult, charNum);
					PrintUtils.printUsb(context, content, 3, null, null);
				}
			}, exceptionHandler);

		}
	}

	/**
	 * Empties every field and selection, turns printing off, and shows the swipe area with the
	 * neutral black swipe label. It is used when a search finds no card.
	 */
	public void clear() {
		searchInput.setText("");
		customerTxt.setText("");
		cardtypeTxt.setText("");
		cardnumTxt.setText("");
		residualMoneyTxt.setText("");
		residualPointsTxt.setText("");
		moneyInput.setText("");
		payMentBtn.setText("");
		sellManBtn.setText("");
		sellId = null;
		payMentId = null;
		kindCardId = null;
		giftMoneyTxt.setText("");
		giftPointsInput.setText("");

		SwitchUtil.setSwitchValue(switchBtn, Base.FALSE);

		rechargeDataView.reset();

		swipContainer.setVisibility(View.VISIBLE);
		backContainer.setVisibility(View.GONE);

		swipingBtn.setText(R.string.swip_idic);
		swipingBtn.setTextColor(context.getColor(R.color.black_font));

		// Hands focus back to the scan input for this screen, so the next scanned card lands here.
		context.scanBtnGetFocus(RECHARGE_TAG);
	}

	/**
	 * Same as clear except that the swipe button is left in the red please-swipe state, ready for
	 * the next card after a successful charge.
	 */
	private void reset() {
		searchInput.setText("");
		customerTxt.setText("");
		cardtypeTxt.setText("");
		cardnumTxt.setText("");
		residualMoneyTxt.setText("");
		residualPointsTxt.setText("");
		moneyInput.setText("");
		payMentBtn.setText("");
		sellManBtn.setText("");
		sellId = null;
		payMentId = null;
		kindCardId = null;
		giftMoneyTxt.setText("");
		giftPointsInput.setText("");

		SwitchUtil.setSwitchValue(switchBtn, Base.FALSE);

		rechargeDataView.reset();

		swipContainer.setVisibility(View.VISIBLE);
		backContainer.setVisibility(View.GONE);

		swipingBtn.setText(R.string.please_swip);
		swipingBtn.setTextColor(context.getColor(R.color.font_red));

		context.scanBtnGetFocus(RECHARGE_TAG);
	}

	@Override
	public void finishSelect(User user) {
		// A null user clears the sales person, and the charge is then sent with a null sellId.
		if (user == null) {
			sellManBtn.setText("");
			sellId = null;
		} else {
			sellManBtn.setText(user.getName());
			sellId = user.getId();
		}
	}

	@Override
	public void finishCardSelect(CardVo cardData) {

		// Stores the card and its ids for later use: cardId for the charge and kindCardId for the
		// gift-money lookup. It also loads the card's history into the linked data view.
		this.cardData = cardData;

		customerTxt.setText(cardData.getCustomerName());
		cardtypeTxt.setText(cardData.getKindCardName());
		cardnumTxt.setText(cardData.getCode());
		residualMoneyTxt.setText(NumberUtils.format(cardData.getBalance()));
		residualPointsTxt.setText(NumberUtils.format(cardData.getDegree()));

		cardId = cardData.getId();
		kindCardId = cardData.getKindCardId();
		rechargeDataView.initDataView(cardId);
	}

	@Override
	public void finishSelect(AbstractSingleItem singleItem) {

		// Items chosen while in search or sales-person mode are ignored here. Cards and users come
		// back through their own callbacks.
		if (selectMode == PAY_MODE) {
			payMentId = singleItem.getItemId();
			payMentBtn.setText(singleItem.getItemName());
		}

	}

	@Override
	public void setVisibility(int visibility) {
		this.rechargeOperView.setVisibility(visibility);
	}
	
	/**
	 * Must be called before any card is selected, cleared or charged, since those paths call
	 * rechargeDataView unguarded.
	 */
	public void setRechargeDataView(RechargeDataView rechargeDataView) {
		this.rechargeDataView = rechargeDataView;
	}
}
