/*
 * Drives the screen that binds a physical card to a customer's mobile number and texts the
 * customer about it. A search by card code fills the customer fields and keeps the Card. Confirm
 * then asks the customer service for that mobile's card status and opens the publish box with a
 * composed message. The box's finish button saves the card id with the mobile, refreshes the
 * customer data view, texts the message with the returned password and switches back to the
 * customer detail view. Remote calls run inside ThreadUtils.run runnables and post view updates
 * with runOnUiThread; all of them share this object's fields, so later steps rely on earlier ones
 * having filled them.
 */
package com.elnolin.eatery.carddesk.customer;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Card;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.CardQueryVO;
import com.elnolin.eatery.card.vo.CardSaveResult;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.MessageChargeBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.PublishCardBox;
import com.elnolin.eatery.carddesk.common.SmallNumButtonView;
import com.elnolin.eatery.carddesk.module.CustomerModule;

import java.util.Date;

/**
 * Receives clicks from its own buttons, from the mobile input and, once registered with the
 * publish box, from that box's finish button.
 */
public class CustomerEntityCardView implements IView, View.OnClickListener {
	/**
	 * Passed to MainActivity.scanBtnGetFocus when the swipe button is pressed.
	 */
	private short ENTITY_TAG = 1;

	private CardApplication application;
	private Platform platform;
	private LayoutInflater inflater;
	private FrameLayout container;
	private View customerEntityView;

	private MainActivity context;

	private IExceptionHandler exceptionHandler;
	private ProgressBox progressBox;
	private InfoBox infoBox;
	private PublishCardBox publishCardBox;
	private CustomerModule customerModule;
	private CustomerDataView customerDataView;

	private ICardService cardService;
	private ICustomerService customerService;
	private IRechargeService rechargeService;
	private ObjectMapper objectMapper;

	private SharedPreferences preferences;

	private Button cancelBtn;
	private Button confirmBtn;
	private Button swipingBtn;
	private Button searchBtn;
	private Button chargeBtn;
	private Button previewBtn;
	private EditText cardInputTxt;

	private TextView mobileInputTxt;
	private TextView cardtypeTxt;
	private TextView customerTxt;
	private TextView cardnumTxt;
	private TextView residualPointsTxt;
	private TextView residualMoneyTxt;

	private TextView messageNumTxt;

	private SmallNumButtonView smallNumButtonView;
	private LinearLayout keyBoardContainer;

	/**
	 * Card kind name from the last rendered search; renderCardInfoView puts it into messageInfo.
	 */
	private String kindCardName;
	private String middleStr;

	private Card card;
	private CardQueryVO cardQueryData;

	/**
	 * Starts as the searched card's customer and is replaced by the id returned on save;
	 * sendMessageInfo sends whichever value is current.
	 */
	private String customerId;
	private String cardId;
	private String cardCode;
	/**
	 * Built by renderCardInfoView and read again by sendMessageInfo after the save.
	 */
	private String messageInfo;
	private String mobile;
	private String password;
	private String newMessage;
	/**
	 * Remaining message count set by checkMessageNum; it stays 0 until that call succeeds and is
	 * handed to the publish box.
	 */
	private int messageNum;

	public CustomerEntityCardView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout dataContainer, CustomerModule customerModule) {
		this.application = application;
		this.platform = platform;
		this.inflater = inflater;
		this.container = dataContainer;
		this.context = context;
		this.customerModule = customerModule;
		this.exceptionHandler = platform.getExceptionHandler();
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();
		this.publishCardBox = application.getMainBoxRegister().getPublishCardBox();
		this.cardService = platform.getBeanFactory().getBean(ICardService.class);
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.rechargeService = platform.getBeanFactory().getBean(IRechargeService.class);
		this.objectMapper = platform.getObjectMapper();
		this.preferences = ShareUtils.getSP(Constants.APP_NAME, context);

		// Inflating and wiring happen here, so every view field is set once the constructor
		// returns.
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflated without a parent and then added to the given container by hand.
		this.customerEntityView = inflater.inflate(R.layout.customer_physical_card, null);
		container.addView(customerEntityView);
		cancelBtn = (Button) customerEntityView.findViewById(R.id.btn_cancel);
		confirmBtn = (Button) customerEntityView.findViewById(R.id.btn_confirm);
		swipingBtn = (Button) customerEntityView.findViewById(R.id.btn_swiping);
		searchBtn = (Button) customerEntityView.findViewById(R.id.btn_refresh);
		chargeBtn = (Button) customerEntityView.findViewById(R.id.btn_charge);
		previewBtn = (Button) customerEntityView.findViewById(R.id.btn_preview);

		cardInputTxt = (EditText) customerEntityView.findViewById(R.id.input_card);
		mobileInputTxt = (TextView) customerEntityView.findViewById(R.id.input_mobile);

		customerTxt = (TextView) customerEntityView.findViewById(R.id.txt_customer);
		cardtypeTxt = (TextView) customerEntityView.findViewById(R.id.txt_cardtype);
		cardnumTxt = (TextView) customerEntityView.findViewById(R.id.txt_cardnum);
		residualMoneyTxt = (TextView) customerEntityView.findViewById(R.id.txt_residual_money);
		residualPointsTxt = (TextView) customerEntityView.findViewById(R.id.txt_residual_points);

		messageNumTxt = (TextView) customerEntityView.findViewById(R.id.txt_message_num);

		keyBoardContainer = (LinearLayout) customerEntityView.findViewById(R.id.small_keyboard_container);
		smallNumButtonView = new SmallNumButtonView(keyBoardContainer, inflater);
		// The keypad writes to the mobile input from the start; tapping that input binds it again.
		smallNumButtonView.setInvokeItem(mobileInputTxt);
	}

	private void initButtonEvent() {
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		swipingBtn.setOnClickListener(this);
		mobileInputTxt.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn == cancelBtn) {
					hide();
				}
				if (btn == confirmBtn) {
					showPublishCardBox();
					// Registers this object so the box's finish button click comes back to this
					// method.
					publishCardBox.setFinishListener(this);
				}
				if (btn == searchBtn) {
					// Stores the typed code, so confirm later checks this stored value rather than
					// reading the input again.
					cardCode = String.valueOf(cardInputTxt.getText());
					searchPhysicCard(cardCode);
				}
				if (btn == swipingBtn) {
					// Hands focus to the activity's scanner and clears the typed code.
					context.scanBtnGetFocus(ENTITY_TAG);
					cardInputTxt.setText(null);

				} else if (btn == chargeBtn) {
					// Opens the shared message top-up box, titled with the message_charge string.
					MessageChargeBox messageChargeBox = application.getMainBoxRegister().getMessageChargeBox();
					messageChargeBox.initDataView(context.getString(R.string.message_charge));
					messageChargeBox.show();
				}
				// This button belongs to the publish box, not to this layout. It reaches this
				// listener because the box receives this object through setFinishListener and show.
				if (btn == publishCardBox.getFinishBtn()) {
					publishCard();
					publishCardBox.hide();
				}
				if (btn == previewBtn) {
					// Preview shows the publish box with the current count and stored shop name,
					// without querying the card status.
					String shopName = preferences.getString(Constants.SHOP_NAME, "");
					publishCardBox.showView(messageNum, shopName);
				}
			} else if (v instanceof TextView) {
				TextView btn = (TextView) v;
				if (btn == mobileInputTxt) {
					smallNumButtonView.setInvokeItem(mobileInputTxt);
				}
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	private void showPublishCardBox() {
		// Captures the mobile that publishCard later sends; both the stored card code and this
		// mobile must be non-blank before any query starts.
		mobile = String.valueOf(mobileInputTxt.getText());
		Assert.isNotBlank(cardCode, context.getString(R.string.please_input_code));
		Assert.isNotBlank(mobile, context.getString(R.string.please_input_mobile));
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();

					// The status is looked up by mobile, not by card; if the call fails or parses
					// to null, no box is shown and only the progress box is hidden.
					RemoteResult remoteResult = customerService.queryCardStatus(mobile);
					if (null != remoteResult && remoteResult.isSuccess()) {
						cardQueryData = objectMapper.readValue(remoteResult.getData(), CardQueryVO.class);
						if (cardQueryData != null) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									renderCardInfoView(cardQueryData);
									
								}
							});
						}
						
					}
					
					progressBox.hide();

				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
					
				}
			}
		});
	}

	public void renderCardInfoView(CardQueryVO cardQueryData) {
		// The flag picks one of two middle phrases, depending on whether the customer already uses
		// the card app.
		if (cardQueryData.getIsUseCardApp()) {
			middleStr = context.getString(R.string.message_already2);
		} else {
			middleStr = context.getString(R.string.message_didnot2);
		}
		String shopName = preferences.getString(Constants.SHOP_NAME, "");
		// The message is the resource prefix, the card kind name, a comma, that phrase and the
		// shop name inside 【】.
		messageInfo = context.getString(R.string.MULTI_000018) + kindCardName + "," + middleStr + "【" + shopName + "】";
		// Passing this as the listener is what lets the finish button reach onClick.
		publishCardBox.show(messageNum,messageInfo,this);
	}

	/**
	 * Fills the input with the given code and searches it, so confirm later checks the same code.
	 */
	public void findCard(String cardCode) {
		this.cardCode = cardCode;
		cardInputTxt.setText(cardCode);
		searchPhysicCard(cardCode);
	}

	private void searchPhysicCard(final String cardCode) {
		Assert.isNotBlank(cardCode, context.getString(R.string.please_input_sth));
		// Clears the shown customer fields, the mobile input and the card found before, so only a
		// successful search gives a card to publish.
		doReset();
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					// Parsing into Card happens on the UI thread, so a bad payload is handled
					// there and leaves the fields that doReset cleared.
					final RemoteResult remoteResult = cardService.searchCard(cardCode);
					if (null != remoteResult && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Card card = objectMapper.readValue(remoteResult.getData(), Card.class);
									renderCustomerInfo(card);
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
	 * Keeps the whole Card for publishCard and copies its kind name for the message; balance and
	 * points go through NumberUtils.format.
	 */
	private void renderCustomerInfo(Card card) {
		this.card = card;
		customerId = card.getCustomerId();
		customerTxt.setText(card.getCustomerName());
		cardtypeTxt.setText(card.getKindCardName());
		kindCardName = card.getKindCardName();
		cardnumTxt.setText(card.getCode());
		residualMoneyTxt.setText(NumberUtils.format(card.getBalance()));
		residualPointsTxt.setText(NumberUtils.format(card.getDegree()));
	}

	public void publishCard() {
		// Without a card from a successful search, only a try-again notice is shown.
		if (card != null) {
			cardId = card.getId();

			// Stamps the kept Card with the current time in milliseconds.
			card.setActiveDate(new Date().getTime());

			ThreadUtils.run(new Runnable() {
				@Override
				public void run() {
					try {
						progressBox.show();
						// The save takes the mobile captured at confirm time and the card id; on
						// success the returned customer id and password overwrite the fields that
						// sendMessageInfo reads.
						RemoteResult remoteResult = customerService.saveCard2(mobile, cardId);
						if (null != remoteResult && remoteResult.isSuccess()) {
							CardSaveResult cardSaveResult = objectMapper.readValue(remoteResult.getData(), CardSaveResult.class);
							customerId = cardSaveResult.getCustomerId();
							password = cardSaveResult.getPassword();

							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// setCustomerDataView must have been called before this
										// point. The data view is refreshed, the text goes out on
										// another runnable, and the screen switches back without
										// waiting for the send.
										customerDataView.initDataView();
										sendMessageInfo(mobile);
										hide();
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
		} else {
			infoBox.show(context.getString(R.string.tip), context.getString(R.string.please_try_again), (short) 2);
		}
	}

	public void checkMessageNum() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					final RemoteResult remoteResult = rechargeService.getMessageNum();
					if (null != remoteResult && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The payload is read as a bare int; for example, 25 shows as
									// 25 followed by the MULTI_000017 string.
									messageNum = objectMapper.readValue(remoteResult.getData(), int.class);
									messageNumTxt.setText(messageNum + context.getString(R.string.MULTI_000017));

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

	private void sendMessageInfo(final String mobile) {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					// With password "1234", every "***" in messageInfo is replaced by "1234"; with
					// no password the message goes out unchanged.
					if (password != null) {
						newMessage = messageInfo.replace("***", password);
					} else {
						newMessage = messageInfo;
					}
					RemoteResult remoteResult = cardService.sendMessage(mobile, newMessage, customerId);
					if (null != remoteResult && remoteResult.isSuccess()) {
						// Only success is reported here; a failed send shows nothing.
						infoBox.show(context.getString(R.string.tip), context.getString(R.string.send_sms_succ), (short) 1);

					}
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	/**
	 * Unlike reset, it keeps the typed card code and the message count, because it runs just
	 * before that code is searched.
	 */
	private void doReset() {
		customerTxt.setText("");
		cardtypeTxt.setText("");
		cardnumTxt.setText("");
		residualMoneyTxt.setText("");
		residualPointsTxt.setText("");
		mobileInputTxt.setText("");
		card = null;
	}
	
	/**
	 * Clears every input and shown field, including the message count, then reloads the count; the
	 * kept card is left as it is.
	 */
	public void reset(){
		cardInputTxt.setText("");
		mobileInputTxt.setText("");
		customerTxt.setText("");
		cardtypeTxt.setText("");
		cardnumTxt.setText("");
		residualMoneyTxt.setText("");
		residualPointsTxt.setText("");
		messageNumTxt.setText("");	
		checkMessageNum();
	}

	public void hide() {
		// Leaving this screen means asking the module to switch to the customer detail view.
		customerModule.switchCustomerDetailView();
	}

	public void showWinSucc() {
		// Called after a message top-up; reloads the count so the new remaining number shows.
		infoBox.show(context.getString(R.string.tip), context.getString(R.string.sms_pay_succ), (short) 1);
		checkMessageNum();
	}

	@Override
	public void setVisibility(int visibility) {
		// Affects only the inflated layout, not the shared container.
		customerEntityView.setVisibility(visibility);
	}

	public void setCustomerDataView(CustomerDataView customerDataView) {
		this.customerDataView = customerDataView;
	}
}
