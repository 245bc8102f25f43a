/*
 * Inflates a card-issuing form into the given container and drives it through clicks and
 * callbacks. Verifying a phone number renders the customer's existing cards, and picking one of
 * them or a kind card stores the ids that prepareCardInfoData later copies into a CardPublishVo.
 * Remote calls for kind cards and the inside-id length config run on a ThreadUtils worker and post
 * view changes back through runOnUiThread. Those steps share the fields currentMobile,
 * currentCardId, currentKindCardId, excludeKindCardId, cardQueryData, insideNum and swipeIdNum,
 * which reset returns to their starting state. setCustomerInfoPanel must be called before
 * showCustomerInfo.
 */
package com.elnolin.eatery.carddesk.customer.panel;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.bo.Base;
import com.elnolin.card.bo.Card;
import com.elnolin.card.bo.Customer;
import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.remote.ISystemService;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.MD5;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.CardPublishVo;
import com.elnolin.eatery.card.vo.CardQueryVO;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IKindCardSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.InsideIdNumSetBox;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.SelectKindCardBox;
import com.elnolin.eatery.carddesk.common.VerifyPhoneNumBox;
import com.elnolin.eatery.carddesk.customer.CustomerPublishCardView;
import com.elnolin.eatery.carddesk.customer.item.CardOptionItem;
import com.elnolin.eatery.carddesk.util.SwitchUtil;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance is the click listener for its own widgets and for the confirm button of the shared
 * insideIdSetBox, and it is the callback handed to selectKindCardBox.
 */
public class CardPublishPanel implements IView, View.OnClickListener, IKindCardSelect {

	/*
	 * Services
	 */
	private Platform platform;
	private MainActivity context;
	private LayoutInflater inflater;
	private IExceptionHandler exceptionHandler;
	private ICustomerService customerService;
	private ISystemService systemService;

	/*
	 * Views
	 */
	private View cardPublishPanel;
	private TextView isUseCardAppTxt;
	private TextView cardNumTxt;
	private TextView kindFunctionTxt;
	private TextView kindCardTxt;
	private TextView phoneNumTxt;
	private Button switchBtn;
	private Button switchPwordBtn;
	private Button printBtn;

	private TextView entityCardIdInput;
	private EditText entityCardInput;
	private EditText entityCardPasswordTxt;
	private EditText entityCardPasswordAgainTxt;

	private FrameLayout selectKindCardBtn;
	private LinearLayout searchResultContainer;
	private LinearLayout kindCardContainer;
	private LinearLayout entityCardContainer;
	private LinearLayout pwordContainer;

	// 服务
	private ProgressBox progressBox;
	private InfoBox infoBox;
	private MessageBox messageBox;
	private InsideIdNumSetBox insideIdSetBox;
	private SelectKindCardBox selectKindCardBox;
	private ObjectMapper objectMapper;
	private SharedPreferences preferences;
	private VerifyPhoneNumBox verifyPhoneNumBox;

	private FrameLayout panelContainer;

	private CustomerInfoPanel customerInfoPanel;
	/**
	 * Last result passed to renderCardInfoView. prepareCardInfoData copies the queried customer
	 * from it, and reset sets it back to null.
	 */
	private CardQueryVO cardQueryData;

	/*
	 * data
	 */
	private String currentCardId;
	/**
	 * Set only by finishKindCardSelect and cleared by selectCard(null) and reset;
	 * prepareCardInfoData rejects a blank value.
	 */
	private String currentKindCardId;
	/**
	 * Kind card id of the selected existing card, passed as the first argument of getKindCard;
	 * null when no existing card is selected.
	 */
	private String excludeKindCardId;
	/**
	 * Phone as set through setPhoneNumTxt; prepareCardInfoData requires the text field to still
	 * equal it.
	 */
	private String currentMobile;
	private String messageInfo;
	private CardOptionItem currentOptionItem;
	private String kindCardName;
	/**
	 * Set by setRegistered during renderCardInfoView and placed in the middle of messageInfo.
	 */
	private String middleStr;

	private FrameLayout idNumSetting;
	private TextView idNumTxt;

	/**
	 * Configured inside-id length as text, loaded by getInsideNum; compared with the swiped
	 * length.
	 */
	private String insideNum;

	/**
	 * Character count of the last swiped inside id, set in showInsideId.
	 */
	private int swipeIdNum;

	/**
	 * Pledge of the chosen kind card; stays null until a kind card is chosen, and reset leaves it
	 * unchanged.
	 */
	private Double pledge;

	/**
	 * Value last sent to saveConfig by saveInsideNum.
	 */
	private String value;

	/**
	 * Pulls services from the platform and the shared dialog boxes from the application's box
	 * register before calling init, because initButtonEvent and the click handlers use those
	 * fields.
	 */
	public CardPublishPanel(CardApplication application, Platform platform, MainActivity context,
			LayoutInflater inflater, FrameLayout panelContainer, CustomerPublishCardView customerPublishCardView) {
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.panelContainer = panelContainer;
		this.exceptionHandler = platform.getExceptionHandler();
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.systemService = platform.getBeanFactory().getBean(ISystemService.class);
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();
		this.messageBox = application.getMainBoxRegister().getMessageBox();
		this.insideIdSetBox = application.getMainBoxRegister().getInsideIdSetBox();
		this.selectKindCardBox = application.getMainBoxRegister().getSelectKindCardBox();
		this.objectMapper = platform.getObjectMapper();
		preferences = ShareUtils.getSP(Constants.APP_NAME, context);
		verifyPhoneNumBox = application.getMainBoxRegister().getVerifyPhoneNumBox();
		init();
	}

	/**
	 * Java runs these initializers before the constructor body, so PUBLISH_TAG is already 2 when
	 * init runs; only PUBLISH_TAG is passed to scanBtnGetFocus here.
	 */
	private short ENTITY_TAG = 1;
	private short PUBLISH_TAG = 2;
	private short RECHARGE_TAG = 3;
	private short EXCHANGE_TAG = 4;
	private short RECHARGECARD_TAG = 5;

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflated with no parent and then added to panelContainer, so the panel fills the
		// container that the constructor was given.
		cardPublishPanel = inflater.inflate(R.layout.card_publish_panel, null);
		panelContainer.addView(cardPublishPanel);
		isUseCardAppTxt = (TextView) cardPublishPanel.findViewById(R.id.txt_use_cardapp);
		cardNumTxt = (TextView) cardPublishPanel.findViewById(R.id.txt_card_num);
		kindFunctionTxt = (TextView) cardPublishPanel.findViewById(R.id.txt_kind_function);
		kindCardTxt = (TextView) cardPublishPanel.findViewById(R.id.txt_kind_card);
		phoneNumTxt = (TextView) cardPublishPanel.findViewById(R.id.input_mobile);
		switchBtn = (Button) cardPublishPanel.findViewById(R.id.btn_switch);
		switchPwordBtn = (Button) cardPublishPanel.findViewById(R.id.btn_switch_pword);
		printBtn = (Button) cardPublishPanel.findViewById(R.id.btn_print);

		entityCardIdInput = (TextView) cardPublishPanel.findViewById(R.id.input_card_idcode);
		entityCardInput = (EditText) cardPublishPanel.findViewById(R.id.input_card_code);
		entityCardPasswordTxt = (EditText) cardPublishPanel.findViewById(R.id.input_card_password);
		entityCardPasswordAgainTxt = (EditText) cardPublishPanel.findViewById(R.id.input_card_password_again);
		selectKindCardBtn = (FrameLayout) cardPublishPanel.findViewById(R.id.btn_select_kind_card);
		searchResultContainer = (LinearLayout) cardPublishPanel.findViewById(R.id.search_result_container);
		kindCardContainer = (LinearLayout) cardPublishPanel.findViewById(R.id.kind_card_container);
		entityCardContainer = (LinearLayout) cardPublishPanel.findViewById(R.id.entitycard_contaiiner);
		pwordContainer = (LinearLayout) cardPublishPanel.findViewById(R.id.pword_contaiiner);
		idNumSetting = (FrameLayout) cardPublishPanel.findViewById(R.id.idnum_setting);
		idNumTxt = (TextView) cardPublishPanel.findViewById(R.id.inside_idnum);

	}

	private void initButtonEvent() {
		phoneNumTxt.setOnClickListener(this);
		selectKindCardBtn.setOnClickListener(this);
		printBtn.setOnClickListener(this);
		switchBtn.setOnClickListener(this);
		switchPwordBtn.setOnClickListener(this);
		idNumSetting.setOnClickListener(this);
		entityCardIdInput.setOnClickListener(this);
	}

	/**
	 * Button is checked before TextView because Button extends TextView; in the other order the
	 * button branch would never be reached. Any Throwable from a handler is passed to
	 * exceptionHandler instead of leaving the listener.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn == printBtn) {
					switchPrint();
				} else if (btn == switchBtn) {
					switchBtnEvent(switchBtn);
				} else if (btn == switchPwordBtn) {
					switchPwordEvent(switchPwordBtn);
				} else if (btn == insideIdSetBox.getConfrimBtn()) {
					saveInsideNum();
				}
			} else if (v instanceof TextView) {
				TextView btn = (TextView) v;
				if (btn == entityCardIdInput) {
					// Moves scanner focus to this panel and clears the inside-id field so that the
					// next swipe, delivered through showInsideId, fills it anew.
					context.scanBtnGetFocus(PUBLISH_TAG);
					entityCardIdInput.setText(null);
				} else if (btn == phoneNumTxt) {
					refreshCardInfo();
				}
			} else if (v instanceof FrameLayout) {
				FrameLayout btn = (FrameLayout) v;
				if (btn == selectKindCardBtn) {

					// Kind cards can only be listed after a phone number has been entered;
					// otherwise a tip is shown.
					if (String.valueOf(phoneNumTxt.getText()).isEmpty()) {
						infoBox.show(context.getString(R.string.tip), context.getString(R.string.please_input_mobile),
								(short) 2);
					} else {
						prepareKindCard();
					}
				} else if (btn == idNumSetting) {
					// Registers this panel as the confirm listener, so the box's confirm button
					// comes back to onClick and then to saveInsideNum.
					insideIdSetBox.show(insideNum);
					insideIdSetBox.setConfirmListener(this);
				}
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * Toggles the entity-card switch. Turning it on shows the entity fields, moves scanner focus
	 * here and reloads the configured inside-id length.
	 */
	private void switchBtnEvent(Button btn) {
		SwitchUtil.switchOnClick(btn);
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(btn))) // 实体卡
		{
			entityCardContainer.setVisibility(View.VISIBLE);
			context.scanBtnGetFocus(PUBLISH_TAG);
			getInsideNum();
		} else if (Base.FALSE.equals(SwitchUtil.getSwitchValue(btn))) {
			entityCardContainer.setVisibility(View.GONE);
		}

	}

	private void switchPwordEvent(Button btn) {
		SwitchUtil.switchOnClick(btn);
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(btn))) {
			pwordContainer.setVisibility(View.VISIBLE);

		} else if (Base.FALSE.equals(SwitchUtil.getSwitchValue(btn))) {
			pwordContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The print button's tag holds String.valueOf of Base.TRUE or Base.FALSE and is parsed back to
	 * a Short. Each click flips both the icon and the tag, starting from the FALSE tag that reset
	 * sets.
	 */
	private void switchPrint() {
		Short isPrint = Short.valueOf((String) printBtn.getTag());
		if (Base.TRUE.equals(isPrint)) {
			printBtn.setBackgroundResource(R.drawable.linkicon_uncheck);
			printBtn.setTag(String.valueOf(Base.FALSE));
		} else if (Base.FALSE.equals(isPrint)) {
			printBtn.setBackgroundResource(R.drawable.linkicon_check);
			printBtn.setTag(String.valueOf(Base.TRUE));
		}
	}

	/**
	 * Loads kind cards on a worker thread, passing excludeKindCardId, and opens the selection box
	 * on the UI thread. If the result is missing or unsuccessful, no box opens and only the
	 * progress box is hidden.
	 */
	private void prepareKindCard() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.getKindCard(excludeKindCardId, false);
					if (remoteResult != null && remoteResult.isSuccess()) {
						// The result data is a JSON array that is read directly into KindCard
						// objects.
						final KindCard[] kindCards = objectMapper.readValue(remoteResult.getData(), KindCard[].class);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								selectKindCardBox.initDataView(kindCards, context.getString(R.string.card_type));
								selectKindCardBox.initKindCard(CardPublishPanel.this);
								selectKindCardBox.show();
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
	 * Clears the current card choice and rendered cards before phone verification, so the cards
	 * from a new query are not appended to the old list.
	 */
	private void refreshCardInfo() {
		kindFunctionTxt.setText(R.string.choose_publish_card);
		kindCardContainer.removeAllViews();
		kindCardContainer.setVisibility(View.GONE);
		currentCardId = null;
		kindCardTxt.setText("");
		// Hands this panel to verifyPhoneNumBox before showing it.
		verifyPhoneNumBox.initCardPublishPanel(this);
		verifyPhoneNumBox.show();
	}

	/**
	 * Posts to the UI thread so workers can call it; currentMobile and the text change together,
	 * which keeps prepareCardInfoData's equality check true until the field is edited.
	 */
	public void setPhoneNumTxt(final String phone) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				currentMobile = phone;
				phoneNumTxt.setText(phone);
			}
		});
	}

	/**
	 * The field is stored at once on the calling thread, while the views change later on the UI
	 * thread. One CardOptionItem is added per card, each given this panel; with 2 cards the count
	 * reads "2" followed by the card_unit string.
	 */
	public void renderCardInfoView(final CardQueryVO cardQueryData) {
		this.cardQueryData = cardQueryData;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				verifyPhoneNumBox.hide();
				searchResultContainer.setVisibility(View.VISIBLE);
				if (cardQueryData.getIsUseCardApp()) {
					isUseCardAppTxt.setText(R.string.yes);
					setRegistered(true);
				} else {
					isUseCardAppTxt.setText(R.string.no);
					setRegistered(false);
				}
				Card[] cards = cardQueryData.getCards();
				if (cards != null && cards.length > 0) {
					kindCardContainer.setVisibility(View.VISIBLE);
					cardNumTxt.setText(cards.length + context.getString(R.string.card_unit));
					for (int i = 0; i < cards.length; i++) {
						CardOptionItem cardOptionItem = new CardOptionItem(platform, inflater, CardPublishPanel.this);
						cardOptionItem.initWithCard(cards[i]);
						kindCardContainer.addView(cardOptionItem.getItemView());
					}
				} else {
					cardNumTxt.setText(R.string.none);
				}
			}
		});
	}

	public void showCustomerInfo(CardQueryVO cardQueryData) {
		customerInfoPanel.showCustomerInfo(cardQueryData);
	}

	public void setCustomerInfoPanel(CustomerInfoPanel customerInfoPanel) {
		this.customerInfoPanel = customerInfoPanel;
	}

	public Button getPrintBtn() {
		return printBtn;
	}

	/**
	 * null clears the card choice and kind card, so every kind card can be chosen again. Otherwise
	 * the previous item is deselected and the card's kind card id becomes excludeKindCardId for
	 * the next getKindCard call.
	 */
	public void selectCard(CardOptionItem cardOptionItem) {
		if (cardOptionItem == null) {
			currentCardId = null;
			excludeKindCardId = null;
			// 更改状态，回到可更换所有卡类型的状态
			currentKindCardId = null;
			kindCardTxt.setText(null);
			kindFunctionTxt.setText(R.string.choose_publish_card);
		} else {
			if (currentOptionItem != null)
				currentOptionItem.setSelected(false);
			currentOptionItem = cardOptionItem;
			currentOptionItem.setSelected(true);
			Card card = currentOptionItem.getCard();
			currentCardId = card.getId();
			excludeKindCardId = card.getKindCardId();
			kindFunctionTxt.setText(R.string.choose_switch_card);
		}
	}

	@Override
	public void finishKindCardSelect(KindCard kindCard) {
		pledge = kindCard.getPledge();
		currentKindCardId = kindCard.getId();
		kindCardTxt.setText(kindCard.getName());
		kindCardName = kindCard.getName();
		String shopName = preferences.getString(Constants.SHOP_NAME, "");
		messageInfo = context.getString(R.string.MULTI_000018) + kindCardName + "," + middleStr + "【" + shopName + "】";

	}

	public String getMessageInfo() {
		return messageInfo;
	}

	/**
	 * Fills the given customer and card from the form in a fixed order: password, pledge, entity
	 * codes, active date, mobile, queried customer, card id, kind card id and inside-id length.
	 * The Assert calls are the only checks, and the method itself never returns false.
	 */
	@SuppressLint("DefaultLocale")
	public boolean prepareCardInfoData(CardPublishVo cardPublishData) {
		Customer customer = cardPublishData.getCustomer();
		Card card = cardPublishData.getCard();
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(switchPwordBtn)))
		// 옵션 - 비밀번호 생성
		{
			String cardPword = String.valueOf(entityCardPasswordTxt.getText());
			String cardPwordAgain = String.valueOf(entityCardPasswordAgainTxt.getText());

			Assert.isNotBlank(cardPword, context.getString(R.string.enter_card_pword));
			Assert.isNotBlank(cardPwordAgain, context.getString(R.string.enter_card_pword_again));
			// Both entries are compared before trimming, so "abc " and "abc" do not match. The
			// hash is then taken of the upper-cased, trimmed text, so "abc" and "ABC" store the
			// same value.
			Assert.isEquals(cardPword, cardPwordAgain, context.getString(R.string.password_not_match));

			card.setPwd(MD5.encode(cardPwordAgain.toUpperCase().trim()));
		} else
			card.setPwd("");

		// 押金 非空判断
		if (pledge != null)
			card.setPledge(pledge);

		// 실체카드 카드ID
		String entityIdCode = String.valueOf(entityCardIdInput.getText());

		String entityCode = String.valueOf(entityCardInput.getText());

		// 실체카드ID코드 카드번호 체크

		if (!entityIdCode.isEmpty()) {
			card.setInnerCode(entityIdCode);
			entityIdCode = String.valueOf(true);
		} else {
			entityIdCode = String.valueOf(false);
		}
		if (!entityCode.isEmpty()) {
			card.setCode(entityCode);
			entityCode = String.valueOf(true);
		} else {
			entityCode = String.valueOf(false);
		}
		Assert.isEquals(entityCode, entityIdCode, context.getString(R.string.please_check_two));

		// Active date is the current time in epoch milliseconds.
		card.setActiveDate(new Date().getTime());

		// 고객번호체크
		String mobile = String.valueOf(phoneNumTxt.getText());
		Assert.isNotBlank(mobile, context.getString(R.string.input_mobile_tip));
		// Rejects a number edited after verification, since currentMobile holds the verified one.
		Assert.isEquals(currentMobile, mobile, context.getString(R.string.query_mobile_tip));
		customer.setMobile(mobile);

		// 복사customer
		if (cardQueryData != null) {
			if (cardQueryData.hasCustomer()) {
				Customer queriedCustomer = cardQueryData.getCustomer();
				customer.setAddress(queriedCustomer.getAddress());
				customer.setBirthday(queriedCustomer.getBirthday());
				customer.setCertificate(queriedCustomer.getCertificate());
				customer.setEmail(queriedCustomer.getEmail());
				customer.setId(queriedCustomer.getId());
				customer.setJob(queriedCustomer.getJob());
				customer.setKeyword(queriedCustomer.getKeyword());
				customer.setMemo(queriedCustomer.getMemo());
				customer.setMobile(queriedCustomer.getMobile());
				customer.setName(queriedCustomer.getName());
				customer.setOpUserId(queriedCustomer.getOpUserId());
				customer.setPhone(queriedCustomer.getPhone());
				customer.setPhoto(queriedCustomer.getPhoto());
				customer.setPos(queriedCustomer.getPos());
				customer.setSex(queriedCustomer.getSex());
				customer.setSpell(queriedCustomer.getSpell());
				customer.setZipcode(queriedCustomer.getZipcode());
			}
			// 고객카드Id
			if (cardQueryData.hasCard() && currentCardId != null) {
				card.setId(currentCardId);
			}
		}

		// 카드종류Id
		Assert.isNotBlank(currentKindCardId, context.getString(R.string.select_kindcard_tip));
		card.setKindCardId(currentKindCardId);

		// With the entity switch on, the swiped length must equal the configured one; a swipe of
		// "12345678" gives "8", which passes only if insideNum is "8".
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(switchBtn))) {
			Assert.isEquals(String.valueOf(swipeIdNum), insideNum, context.getString(R.string.idnum_notice));
		}

		return true;
	}

	/**
	 * Returns the fields and widgets to their first state. The switch tags are set to the
	 * Base.FALSE string that switchPrint and SwitchUtil read, and pledge, messageInfo, insideNum
	 * and swipeIdNum are kept.
	 */
	public void reset() {
		excludeKindCardId = null;
		currentKindCardId = null;
		currentCardId = null;
		currentMobile = null;
		cardQueryData = null;
		currentOptionItem = null;
		phoneNumTxt.setText("");
		kindCardTxt.setText("");
		isUseCardAppTxt.setText("");
		cardNumTxt.setText("");
		entityCardInput.setText("");// 实体卡号
		entityCardPasswordTxt.setText("");// 실체카드비밀번호
		entityCardPasswordAgainTxt.setText("");// 확재실체카드비밀번호
		entityCardIdInput.setText("");// 실체카드ID코드

		searchResultContainer.setVisibility(View.GONE);
		kindCardContainer.setVisibility(View.GONE);
		kindCardContainer.removeAllViews();
		kindFunctionTxt.setText(R.string.choose_publish_card);

		// 초기설정값
		printBtn.setBackgroundResource(R.drawable.linkicon_uncheck);
		printBtn.setTag(String.valueOf(Base.FALSE));
		switchBtn.setTag(String.valueOf(Base.FALSE));
		switchBtn.setBackgroundResource(R.drawable.btn_switch_off);
		entityCardContainer.setVisibility(View.GONE);

		switchPwordBtn.setTag(String.valueOf(Base.FALSE));
		switchPwordBtn.setBackgroundResource(R.drawable.btn_switch_off);
		pwordContainer.setVisibility(View.GONE);
	}

	/**
	 * Picks the message_already2 or message_didnot2 text that finishKindCardSelect places in the
	 * middle of messageInfo.
	 */
	public void setRegistered(boolean registered) {
		if (registered) {
			middleStr = context.getString(R.string.message_already2);
		} else {
			middleStr = context.getString(R.string.message_didnot2);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		cardPublishPanel.setVisibility(visibility);
	}

	public String getSelectedKindCardId() {
		return currentKindCardId;
	}

	private void saveInsideNum() {
		// Only the shown box needs an entry; a swipe with no length set saves the swiped length.
		if (insideIdSetBox.getConfrimBtn().isShown() && StringUtils.isBlank(insideIdSetBox.getValue())) {
			infoBox.show(context.getString(R.string.tip), context.getString(R.string.card_num_null),
					(short) 2);
		} else {
			// Runs on a worker thread. A blank box value falls back to swipeIdNum, and after a
			// successful save the box is hidden and getInsideNum reloads the saved length for
			// display.
			ThreadUtils.run(new Runnable() {
				@Override
				public void run() {
					try {
						progressBox.show();
						if (StringUtils.isBlank(insideIdSetBox.getValue())) {
							value = String.valueOf(swipeIdNum);
						} else {
							value = insideIdSetBox.getValue();
						}
						RemoteResult remoteResult = systemService.saveConfig(value);
						if (remoteResult != null && remoteResult.isSuccess()) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									insideIdSetBox.hide();
									getInsideNum();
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

	}

	/**
	 * Fetches the config for the stored shop code. insideNum takes the returned data even when it
	 * is blank, but the label only changes for a non-blank value.
	 */
	private void getInsideNum() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					String shopCode = preferences.getString(Constants.SHOP_CODE, "");

					RemoteResult remoteResult = systemService.getConfig(shopCode);
					if (remoteResult != null && remoteResult.isSuccess()) {
						insideNum = remoteResult.getData();
						if (StringUtils.isNotBlank(insideNum)) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									idNumTxt.setText(insideNum);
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

	/**
	 * Called with a swiped inside id. When no length is configured yet, saveInsideNum runs with
	 * the swiped length as its fallback value; otherwise a differing length shows the idnum_notice
	 * message, as when the config is "10" and the swipe has 8 characters.
	 */
	public void showInsideId(String cardInsideId) {
		entityCardIdInput.setText(cardInsideId);
		swipeIdNum = cardInsideId.length();
		if (insideNum == null || insideNum.isEmpty()) {
			saveInsideNum();
			// Shows the swiped length at once, without waiting for the worker's save and reload.
			idNumTxt.setText(String.valueOf(swipeIdNum));
		} else {
			if (!insideNum.equals(String.valueOf(swipeIdNum))) {
				messageBox.showToSet(context.getString(R.string.tip), context.getString(R.string.idnum_notice));
			}
		}

	}

}
