/*
 * Drives the add and edit form for a member card type. It inflates one layout into the given
 * container, sends every button and selector tap to its own onClick, and is also the callback for
 * the option, cover, style, discount-plan and number-picker dialogs. initWithKindCard resets the
 * form and, for a stored card, copies its values into the widgets and fields. The dialog callbacks
 * then update shared fields such as mode, upKindCardId, selPlanId, style, filePath and
 * attachmentId. On finish, addKindCard builds a KindCard from those fields and the inputs, and
 * remove deletes the card after a confirmation. Remote calls run inside ThreadUtils.run, and on
 * success they refresh the list view and hide the form through runOnUiThread.
 */
package com.elnolin.eatery.carddesk.cardsetting;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.bo.Base;
import com.elnolin.card.bo.CardSysCover;
import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ICardCoverSelect;
import com.elnolin.eatery.carddesk.ICardStyleSelect;
import com.elnolin.eatery.carddesk.IDiscountPlanSelect;
import com.elnolin.eatery.carddesk.INumberPick;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.CardCoverBox;
import com.elnolin.eatery.carddesk.common.CardStyleBox;
import com.elnolin.eatery.carddesk.common.DiscountPlanBox;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.NumberPickerBox;
import com.elnolin.eatery.carddesk.common.OptionBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;
import com.elnolin.eatery.carddesk.module.CardSettingModule;
import com.elnolin.eatery.carddesk.util.SwitchUtil;
import com.elnolin.eatery.carddesk.volleycache.VolleyTool;
import com.elnolin.eatery.system.bo.Attachment;
import com.elnolin.eatery.system.bo.DicSysItem;
import com.elnolin.eatery.system.bo.DiscountPlan;

/**
 * 卡设置管理页面
 *
 */
public class CardSettingOperView implements IView, View.OnClickListener, ISingleSelect,
		ICardCoverSelect, IDiscountPlanSelect, ICardStyleSelect, INumberPick {
	/**
	 * Source of the dialog boxes used below; it is only read in the constructor.
	 */
	private CardApplication application;
	private Platform platform;
	// 上下文
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout operContainer;
	// add kindCard view
	private View cardSettingAddView;

	/**
	 * Set through setCardSettingListView. The success handlers of both save and remove call
	 * initDataView on it, so it must be set before either can complete.
	 */
	private CardSettingListView cardSettingListView;

	/**
	 * Receives every Throwable caught in the worker runnables and in onClick, so failed calls and
	 * bad input end up here rather than escaping.
	 */
	private IExceptionHandler exceptionHandler;

	private OptionBox optionBox;
	private ProgressBox progressBox;
	private MessageBox messageBox;
	private CardCoverBox cardCoverBox;
	private DiscountPlanBox discountPlanBox;
	private CardStyleBox cardStyleBox;
	private NumberPickerBox numberPickerBox;
	private InfoBox infoBox;

	// 远程调用
	private ICardService cardService;

	/**
	 * Decodes the data payload of each successful RemoteResult into an Attachment or into arrays
	 * of covers, styles, plans or name items.
	 */
	private ObjectMapper objectMapper;

	/**
	 * Read only when a card image finishes loading, to show the stored shop name on the card
	 * preview.
	 */
	private SharedPreferences preferences;

	/**
	 * 选择通知
	 */
	private FrameLayout selectNotification;
	/**
	 * 折扣方案
	 */
	private FrameLayout selectDiscountPlan;
	/**
	 * 卡字体颜色
	 */
	private FrameLayout selectColor;
	/**
	 * 卡背景
	 */
	private FrameLayout selectBackGround;
	/**
	 * 升级卡类型
	 */
	private FrameLayout selectNext;
	/**
	 * 选择比例框
	 */
	private FrameLayout selectNumber;

	private Button cancelBtn;
	private Button removeBtn;
	private Button finishBtn;
	private TextView titleTxt;
	private Button allowBtn;
	private Button updateBtn;
	private Button fromCardBtn;
	private Button swipCardBtn;
	private Button didDiscountBtn;
	private TextView selectNotificationTxt;
	private TextView nextKindCardTxt;
	private TextView planNameTxt;
	private TextView selectColorTxt;
	private TextView shopNameTxt;
	private TextView kindCardNameTxt;
	private TextView cardNoTxt;

	private EditText defaultRateInput;
	private EditText cardNameInput;
	private EditText upDegreeInput;
	private EditText depositInput;
	private EditText consumeInput;
	private EditText discountConsumeInput;
	private EditText memoInput;
	private ImageView imgShow;
	private LinearLayout inFixedContainer;
	private LinearLayout discountContainer;
	private LinearLayout upCardContainer;
	private LinearLayout consumeContainer;
	private LinearLayout discountConsumeContainer;
	private LinearLayout showImgContainer;

	/**
	 * Modes 1 to 3 are the values handled for the two eatery platform types in showModeView and
	 * addKindCard. They are compared with the int field mode after unboxing.
	 */
	public static final Short MODE_MEMBERPRICE = 1;
	public static final Short MODE_DISCOUNTPLAN = 2;
	public static final Short MODE_RATIO = 3;
	/**
	 * Modes 4 to 7 are the values handled for the market platform type.
	 */
	public static final Integer MODE_NO = 4;
	public static final Integer MODE_MEMBERPRICE1 = 5;
	public static final Integer MODE_MEMBERPRICE2 = 6;
	public static final Integer MODE_MEMBERPRICE3 = 7;
	/**
	 * Id and name of the chosen discount plan. The name is required in plan mode, while the id
	 * goes to saveKindCard as its own argument.
	 */
	private String selPlanId;
	private String selPlanName;
	/**
	 * Tells finishSelect which list optionBox is showing, because the mode list and the next-card
	 * list share that one box. onClick sets it before the box opens.
	 */
	private short selectMode = NOTIFICATION_MODE;
	private int numSmall;
	private int numBig;
	private static final short NOTIFICATION_MODE = 1;
	private static final short NEXTKINDCARD_MODE = 2;

	/**
	 * Current pricing mode. It is set by reset to a platform default, by initWithKindCard from the
	 * stored card, or by finishSelect.
	 */
	private int mode;
	/**
	 * Mirrors allowBtn. addKindCard reads the switch directly instead of this field.
	 */
	private short isApply;
	private short isRatioFeeDegree;
	private short isPreFeeDegree;
	/**
	 * Mirrors didDiscountBtn and is sent with the card only in ratio mode.
	 */
	private short isForceRatio;
	private String upKindCardId;
	private String upKindCardName;
	/**
	 * Comma-separated a,r,g,b text of the last chosen style, as split in finishStyleSelect.
	 */
	private String colorVal;
	/**
	 * Path of the chosen cover. finishCoverSelect also uses it directly as the preview image URL.
	 */
	private String filePath;
	/**
	 * Attachment of the card image. It comes from a stored card or a chosen cover and is saved as
	 * it stands.
	 */
	private String attachmentId;
	/**
	 * Text colour in the form "a,r,g,b|name". It is split at the last "|" when a card is loaded
	 * and rebuilt in finishStyleSelect.
	 */
	private String style;

	/**
	 * Values last parsed from the two consume inputs in addKindCard, kept only while building the
	 * card.
	 */
	private Double ratioExchangeDegree;
	private Double exchangeDegree;
	/**
	 * The card being edited, or null on a fresh add form. addKindCard replaces it with the newly
	 * built card before saving.
	 */
	private KindCard kindCard;
	private CardSysCover cardSysCover;
	/**
	 * Id of the stored card being edited. A non-null value makes addKindCard send an update and
	 * makes showModeView load stored mode details.
	 */
	private String currentKindCardId;

	/**
	 * Collects collaborators and builds the view at once. When the constructor returns, the form
	 * is already inflated, added to operContainer and wired to its listeners.
	 */
	public CardSettingOperView(CardApplication application, Platform platform,
			MainActivity context, LayoutInflater inflater,
			FrameLayout operContainer,CardSettingModule cardSettingModule) {

		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.operContainer = operContainer;
		// Taken from the platform once, so every later catch block uses the same handler.
		this.exceptionHandler = this.platform.getExceptionHandler();

		// The boxes are fetched once here. Each selector later registers this object as the box's
		// callback right before showing it.
		this.optionBox = application.getMainBoxRegister().getOptionBox();
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.messageBox = application.getMainBoxRegister().getMessageBox();
		this.cardCoverBox = application.getMainBoxRegister().getCardCoverBox();
		this.discountPlanBox = application.getMainBoxRegister()
				.getDiscountPlanBox();
		this.cardStyleBox = application.getMainBoxRegister().getCardStyleBox();
		this.numberPickerBox = application.getMainBoxRegister()
				.getNumberPickerBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();

		// The remote service is looked up by interface from the platform's bean factory; every
		// remote call in this class goes through it.
		this.cardService = this.platform.getBeanFactory().getBean(
				ICardService.class);
		this.objectMapper = this.platform.getObjectMapper();
		// The preferences are opened under the app name so getBitMap can read the shop name.
		this.preferences = ShareUtils.getSP(Constants.APP_NAME, context);

		this.init();
	}

	@Override
	public void init() {
		// The order matters: initButtonEvent attaches listeners to views that initMainView finds,
		// so reversing the calls would dereference null fields.
		this.initMainView();
		this.initButtonEvent();
	}

	@Override
	public void initMainView() {

		// Inflated without a parent and then added to operContainer. The view stays in the
		// container for the object's lifetime and is only shown or hidden through setVisibility.
		this.cardSettingAddView = this.inflater.inflate(
				R.layout.card_setting_oper_view, null);

		this.operContainer.addView(this.cardSettingAddView);

		// Every lookup casts to a fixed widget type, so the layout must contain each id with a
		// matching class or the cast fails at construction.
		this.cancelBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_cancel);
		this.removeBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_remove);
		this.finishBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_finish);
		this.allowBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_allow);
		this.updateBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_upgraded);
		this.fromCardBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_point_form_card);
		this.swipCardBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_swip_point);
		this.didDiscountBtn = (Button) this.cardSettingAddView
				.findViewById(R.id.btn_did_discounted);
		this.selectDiscountPlan = (FrameLayout) this.cardSettingAddView
				.findViewById(R.id.select_discount_program);

		this.selectNotification = (FrameLayout) this.cardSettingAddView
				.findViewById(R.id.select_notification_container);
		this.selectColor = (FrameLayout) this.cardSettingAddView
				.findViewById(R.id.select_color_container);
		this.selectBackGround = (FrameLayout) this.cardSettingAddView
				.findViewById(R.id.select_background_container);
		this.selectNext = (FrameLayout) this.cardSettingAddView
				.findViewById(R.id.select_next_container);
		this.selectNumber = (FrameLayout) this.cardSettingAddView
				.findViewById(R.id.select_number);

		this.titleTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_title);
		this.nextKindCardTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_next_card);
		this.planNameTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_select_discount_program);
		this.selectNotificationTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_select_notification);
		this.selectColorTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_select_color);
		this.shopNameTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_shop_name);
		this.kindCardNameTxt = (TextView) this.cardSettingAddView
				.findViewById(R.id.txt_kindcard_name);
		this.cardNoTxt = (TextView) cardSettingAddView
				.findViewById(R.id.txt_card_no);

		this.defaultRateInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_default_rate);
		this.cardNameInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_name);
		this.upDegreeInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_need_point);
		this.depositInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_deposit);
		this.memoInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_memo);
		this.consumeInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_consume);
		this.discountConsumeInput = (EditText) this.cardSettingAddView
				.findViewById(R.id.input_discount_consume);
		this.imgShow = (ImageView) this.cardSettingAddView
				.findViewById(R.id.show_img);

		this.inFixedContainer = (LinearLayout) this.cardSettingAddView
				.findViewById(R.id.in_fixed_container);
		this.discountContainer = (LinearLayout) this.cardSettingAddView
				.findViewById(R.id.discount_program_container);
		this.upCardContainer = (LinearLayout) this.cardSettingAddView
				.findViewById(R.id.update_card_container);
		this.consumeContainer = (LinearLayout) this.cardSettingAddView
				.findViewById(R.id.consume_container);
		this.discountConsumeContainer = (LinearLayout) this.cardSettingAddView
				.findViewById(R.id.discount_consume_container);
		this.showImgContainer = (LinearLayout) this.cardSettingAddView
				.findViewById(R.id.show_img_container);
	}

	/**
	 * Every button and selector shares the one onClick below, which tells them apart by comparing
	 * references against these fields.
	 */
	private void initButtonEvent() {
		this.cancelBtn.setOnClickListener(this);
		this.removeBtn.setOnClickListener(this);
		this.finishBtn.setOnClickListener(this);
		this.allowBtn.setOnClickListener(this);
		this.updateBtn.setOnClickListener(this);
		this.fromCardBtn.setOnClickListener(this);
		this.swipCardBtn.setOnClickListener(this);
		this.didDiscountBtn.setOnClickListener(this);

		this.selectNotification.setOnClickListener(this);
		this.selectDiscountPlan.setOnClickListener(this);
		this.selectColor.setOnClickListener(this);
		this.selectBackGround.setOnClickListener(this);
		this.selectNext.setOnClickListener(this);
		this.selectNumber.setOnClickListener(this);

		// Watches the default rate input, which pickNumber, reset and showModeView also write to,
		// so those writes are checked too.
		this.defaultRateInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Once the guard holds, this callback performs no action; the warning is raised
				// only from afterTextChanged.
				if (start > 1) {
					if (numSmall != -1 && numBig != 101) {
						if (Double.parseDouble(s.toString()) > 100) {

						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Parses the text as a double. Unparseable text, including an empty field, leaves
				// rate at 0 and shows nothing. For example, "150" gives 150.0 > 100 and shows the
				// MULTI_000007 tip, while "85" passes silently.
				if (null != s) {
					if (!s.equals("")) {
						if (numSmall != -1 && numBig != 101) {
							double rate = 0;
							try {
								rate = Double.parseDouble(s.toString());
							} catch (NumberFormatException e) {
							}
							if (rate > 100) {
								infoBox.show(context.getString(R.string.tip), context.getString(R.string.MULTI_000007), (short) 2);
							}
						}
					}
				}
			}
		});

	}

	/**
	 * Prepares the form for one card: null opens an empty add form, and a KindCard fills every
	 * widget from it. reset leaves currentKindCardId alone, so clearAddKindCard must run first for
	 * a true add form, or addKindCard will send the earlier id.
	 */
	public void initWithKindCard(KindCard kindCard) {
		this.kindCard = kindCard;
		// Clears state from any earlier card before copying the new values, so switches and
		// containers the new card does not use stay off.
		this.reset();
		if (null != kindCard) {
			// Set before showModeView below, because showModeView only loads the stored plan and
			// ratio when this id is non-null.
			this.currentKindCardId = kindCard.getId();

			this.titleTxt.setText(R.string.edit);
			this.cardNameInput.setText(kindCard.getName());

			// Any isApply value other than Base.TRUE, including null, turns the switch off.
			if (Base.TRUE.equals(kindCard.getIsApply())) {
				SwitchUtil.setSwitchValue(this.allowBtn, Base.TRUE);
				this.isApply = Base.TRUE;
			} else {
				SwitchUtil.setSwitchValue(this.allowBtn, Base.FALSE);
				this.isApply = Base.FALSE;
			}

			// showModeView shows the containers for this mode and, since an id is now set, fills
			// the plan or ratio controls from kindCard.
			this.mode = kindCard.getMode();
			this.showModeView(this.mode);
			// A stored upgrade target turns the upgrade switch on and reveals its container with
			// the target name and required points.
			if (null != kindCard.getUpKindCardId()) {
				SwitchUtil.setSwitchValue(this.updateBtn, Base.TRUE);
				this.upCardContainer.setVisibility(View.VISIBLE);
				this.upKindCardId = kindCard.getUpKindCardId();
				this.upKindCardName = kindCard.getUpKindCardName();
				this.nextKindCardTxt.setText(upKindCardName);
				this.upDegreeInput
						.setText(String.valueOf(kindCard.getUpDegree()));
			}
			// The stored pledge is shown as the text of a double, for example 20.0 becomes "20.0",
			// which addKindCard parses back.
			this.depositInput.setText(String.valueOf(kindCard.getPledge()));

			// The two consume inputs are shown and filled only when their flags are Base.TRUE;
			// otherwise they keep the "0" set by reset.
			if (Base.TRUE.equals(kindCard.getIsPreFeeDegree())) {
				SwitchUtil.setSwitchValue(this.fromCardBtn, Base.TRUE);
				this.consumeContainer.setVisibility(View.VISIBLE);
				this.consumeInput.setText(String.valueOf(kindCard
						.getExchangeDegree()));
			}
			if (Base.TRUE.equals(kindCard.getIsRatioFeeDegree())) {
				SwitchUtil.setSwitchValue(this.swipCardBtn, Base.TRUE);
				this.discountConsumeContainer.setVisibility(View.VISIBLE);
				this.discountConsumeInput.setText(String.valueOf(kindCard
						.getRatioExchangeDegree()));
			}

			// These locals shadow the field colorVal, so loading a card does not change the field;
			// only finishStyleSelect sets it.
			String colorVal = null;
			String colorText = null;

			// The style must contain a "|". For "255,0,0,0|Black", colorVal becomes "255,0,0,0"
			// and the label shows "Black". A style with no "|" makes substring(0, -1) throw.
			if (null != kindCard.getStyle()) {
				this.style = kindCard.getStyle();
				colorVal = style.substring(0, style.lastIndexOf("|"));
				colorText = style.substring(style.lastIndexOf("|") + 1,
						style.length());
				this.selectColorTxt.setText(colorText);
				if (null != colorVal && !colorVal.isEmpty()) {
					// Needs at least four comma parts, each an integer. Fewer parts throw
					// ArrayIndexOutOfBoundsException, and extra parts are ignored. The same ARGB
					// colour is applied to the shop name, card name and card number.
					if (colorVal.contains(",")) {
						String[] colorParts = colorVal.split(",");
						String a = colorParts[0];
						String r = colorParts[1];
						String g = colorParts[2];
						String b = colorParts[3];
						this.shopNameTxt.setTextColor(Color.argb(
								Integer.valueOf(a), Integer.valueOf(r),
								Integer.valueOf(g), Integer.valueOf(b)));
						this.kindCardNameTxt.setTextColor(Color.argb(
								Integer.valueOf(a), Integer.valueOf(r),
								Integer.valueOf(g), Integer.valueOf(b)));
						this.cardNoTxt.setTextColor(Color.argb(
								Integer.valueOf(a), Integer.valueOf(r),
								Integer.valueOf(g), Integer.valueOf(b)));
					}
				}
			}

			if (null != kindCard.getMemo()) {
				this.memoInput.setText(kindCard.getMemo());
			}

			// Kept in the field so a save without a new cover sends the same attachment. A
			// non-empty id also starts loading its image.
			this.attachmentId = kindCard.getAttachmentId();
			if (null != this.attachmentId && !this.attachmentId.isEmpty()) {
				this.getAttachment(this.attachmentId);
			}
		}
		// Only a stored card can be removed, so the remove button is visible only when a card was
		// passed in.
		this.removeBtn.setVisibility(null != kindCard ? View.VISIBLE : View.INVISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches attachment metadata for the id and builds an image URL from its server and path.
	 * getBitMap then loads the image into the preview. Any failure, including JSON decoding, goes
	 * to the exception handler.
	 */
	private void getAttachment(final String attachmentId) {

		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				CardSettingOperView.this.progressBox.show();
				try {
					RemoteResult remoteResult = CardSettingOperView.this.cardService
							.getAttachment(attachmentId);
					if (null != remoteResult && remoteResult.isSuccess()) {
						Attachment attachment = CardSettingOperView.this.objectMapper
								.readValue(remoteResult.getData(),
										Attachment.class);
						String path = attachment.getPath();
						String server = attachment.getServer();
						String url = "http://" + server + "/upload_files/"
								+ path;
						CardSettingOperView.this.getBitMap(url);
					}
				} catch (Throwable t) {
					CardSettingOperView.this.exceptionHandler.handlerException(t);
				}
				// Runs after both a success and a caught failure, so the progress box is closed
				// either way.
				CardSettingOperView.this.progressBox.hide();
			}
		});
	}

	/**
	 * Queues a Volley image request for the URL. On success the bitmap becomes the preview
	 * background, and the shop and card names are shown over it. It is used both for stored
	 * attachments and for newly chosen covers.
	 */
	private void getBitMap(String url) {
		RequestQueue requestQueue = VolleyTool
				.getInstance(CardSettingOperView.this.context).getmRequestQueue();
		// Passing 0 as width and height asks Volley not to downscale the image. RGB_565 stores
		// each pixel in two bytes and has no alpha.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// 马上渲染
						CardSettingOperView.this.imgShow
								.setBackgroundDrawable(new BitmapDrawable(
										response));
						CardSettingOperView.this.showImgContainer
								.setVisibility(View.VISIBLE);

						String shopName = ShareUtils.getValue(
								CardSettingOperView.this.preferences, Constants.SHOP_NAME);
						CardSettingOperView.this.shopNameTxt.setText(shopName);
						// kindCard is null on an add form, so a cover chosen there keeps the name
						// text set by reset.
						if (CardSettingOperView.this.kindCard != null) {
							CardSettingOperView.this.kindCardNameTxt
									.setText(CardSettingOperView.this.kindCard
											.getName());
						}
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					// A failed load leaves the preview as it was, with no message.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// Volley's add returns the same request, so caching is switched on for the queued image
		// request.
		Request<Bitmap> request = requestQueue.add(imageRequest);
		request.setShouldCache(true);
	}

	/**
	 * 删除会员卡类型
	 */
	private void doRemoveKindCard() {
		if (null != this.kindCard) {

			ThreadUtils.run(new Runnable() {

				@Override
				public void run() {
					CardSettingOperView.this.progressBox.show();
					try {
						// The id comes from kindCard, which after a save is the card built by
						// addKindCard, carrying currentKindCardId.
						RemoteResult remoteResult = CardSettingOperView.this.cardService
								.removeKindCard(CardSettingOperView.this.kindCard
										.getId());
						if (null != remoteResult && remoteResult.isSuccess()) {
							// UI changes are posted to the UI thread because this code runs inside
							// ThreadUtils.run.
							CardSettingOperView.this.context
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											CardSettingOperView.this.cardSettingListView
													.initDataView();
											CardSettingOperView.this
													.setVisibility(View.INVISIBLE);
										}
									});

						}
					} catch (Throwable t) {
						CardSettingOperView.this.exceptionHandler.handlerException(t);

					}
					CardSettingOperView.this.progressBox.hide();

				}
			});
		}
	}

	/**
	 * 选择背景图片
	 */
	private void getCardCover() {

		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				CardSettingOperView.this.progressBox.show();
				try {
					RemoteResult remoteResult = CardSettingOperView.this.cardService
							.getCardCover();
					if (null != remoteResult && remoteResult.isSuccess()) {
						final CardSysCover cardSysCovers[] = CardSettingOperView.this.objectMapper
								.readValue(remoteResult.getData(),
										CardSysCover[].class);
						if (null != cardSysCovers && cardSysCovers.length > 0) {
							CardSettingOperView.this.context
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {

											// Data and title are set first, then initCover
											// registers the callback, then the box is shown.
											CardSettingOperView.this.cardCoverBox
													.initDataView(cardSysCovers,
															CardSettingOperView.this.context
																	.getString(R.string.background_pic));
											CardSettingOperView.this.cardCoverBox
													.initCover(CardSettingOperView.this);
											CardSettingOperView.this.cardCoverBox
													.show();
										}
									});

						} else {
							CardSettingOperView.this.infoBox.show(CardSettingOperView.this.context
									.getString(R.string.tip), CardSettingOperView.this.context
									.getString(R.string.no_card_background),(short) 2);
						}
					}
				} catch (Throwable t) {
					CardSettingOperView.this.exceptionHandler.handlerException(t);

				}
				CardSettingOperView.this.progressBox.hide();

			}
		});
	}

	/**
	 * 选择卡字体颜色
	 */
	private void getCardStyle() {

		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				CardSettingOperView.this.progressBox.show();
				try {
					RemoteResult remoteResult = CardSettingOperView.this.cardService
							.getCardStyle();
					if (null != remoteResult && remoteResult.isSuccess()) {
						final DicSysItem dicSysItems[] = CardSettingOperView.this.objectMapper
								.readValue(remoteResult.getData(),
										DicSysItem[].class);
						if (null != dicSysItems && dicSysItems.length > 0) {
							CardSettingOperView.this.context
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											CardSettingOperView.this.cardStyleBox
													.initDataView(
															dicSysItems,
															CardSettingOperView.this.context
																	.getString(R.string.text_color));
											CardSettingOperView.this.cardStyleBox
													.initStyle(CardSettingOperView.this);
											CardSettingOperView.this.cardStyleBox
													.show();
										}
									});
						} else {
							CardSettingOperView.this.infoBox.show(CardSettingOperView.this.context
									.getString(R.string.tip), CardSettingOperView.this.context
									.getString(R.string.no_color),(short) 2);
						}

					}
				} catch (Throwable t) {
					CardSettingOperView.this.exceptionHandler.handlerException(t);

				}
				CardSettingOperView.this.progressBox.hide();

			}
		});

	}

	/**
	 * 卡费方案
	 */
	private void getDiscountPlan() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				CardSettingOperView.this.progressBox.show();
				try {
					ThreadUtils.run(new Runnable() {
						@Override
						public void run() {
							CardSettingOperView.this.progressBox.show();
							try {
								RemoteResult remoteResult = CardSettingOperView.this.cardService
										.getDiscountPlan();
								if (null != remoteResult
										&& remoteResult.isSuccess()) {
									final DiscountPlan discountPlans[] = CardSettingOperView.this.objectMapper
											.readValue(remoteResult.getData(),
													DiscountPlan[].class);
									if (null != discountPlans
											&& discountPlans.length > 0) {
										CardSettingOperView.this.context
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// An empty string is passed where getNextKindCard
														// passes the current selection id.
														CardSettingOperView.this.discountPlanBox
																.initDataView(
																		discountPlans,
																		"",
																		CardSettingOperView.this.context
																				.getString(R.string.discount_program));
														CardSettingOperView.this.discountPlanBox
																.initPlan(CardSettingOperView.this);
														CardSettingOperView.this.discountPlanBox
																.show();
													}
												});

									} else {
										CardSettingOperView.this.infoBox.show(CardSettingOperView.this.context
												.getString(R.string.tip), CardSettingOperView.this.context
												.getString(R.string.no_card_discount),(short) 2);
									}

								}
							} catch (Throwable t) {
								CardSettingOperView.this.exceptionHandler.handlerException(t);

							}
							CardSettingOperView.this.progressBox.hide();

						}
					});
				} catch (Throwable t) {
					CardSettingOperView.this.exceptionHandler.handlerException(t);

				}
				CardSettingOperView.this.progressBox.hide();

			}
		});
	}

	/**
	 * 获取下级会员卡
	 */
	private void getNextKindCard() {
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				try {
					CardSettingOperView.this.progressBox.show();
					RemoteResult remoteResult = CardSettingOperView.this.cardService
							.getKindCard(false);
					if (null != remoteResult && remoteResult.isSuccess()) {
						final NameItemVO kindCardVOs[] = CardSettingOperView.this.objectMapper
								.readValue(remoteResult.getData(),
										NameItemVO[].class);

						if (null != kindCardVOs && kindCardVOs.length > 0) {
							CardSettingOperView.this.context
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											CardSettingOperView.this.optionBox
													.initDataView(
															kindCardVOs,
															CardSettingOperView.this.upKindCardId,
															CardSettingOperView.this.context
																	.getString(R.string.next_kindcard));
											CardSettingOperView.this.optionBox
													.init(CardSettingOperView.this);
											CardSettingOperView.this.optionBox
													.show();

										}
									});
						} else {
							CardSettingOperView.this.infoBox.show(CardSettingOperView.this.context
									.getString(R.string.tip), CardSettingOperView.this.context
									.getString(R.string.no_card_nexttype),(short) 2);
						}
					}
					CardSettingOperView.this.progressBox.hide();
				} catch (Throwable t) {
					CardSettingOperView.this.exceptionHandler.handlerException(t);

				}

			}
		});
	}

	/**
	 * 添加会员卡
	 */
	private void addKindCard() {

		// A fresh object is built each time, so fields not set below keep KindCard's own defaults.
		// The stored id is copied in so the save applies to the card being edited.
		if (this.currentKindCardId == null) {
			this.kindCard = new KindCard();
		} else {
			this.kindCard = new KindCard();
			this.kindCard.setId(this.currentKindCardId);
		}

		Assert.isNotBlank(this.cardNameInput.getText().toString(), this.context
				.getString(R.string.please_kindcard_name));
		// The name is checked first and then copied; the remaining checks follow in form order.
		this.kindCard.setName(String.valueOf(this.cardNameInput.getText()));

		// isApply is set only when the switch is on; otherwise it keeps the new object's default.
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(this.allowBtn))) {
			this.kindCard.setIsApply(Base.TRUE);
		}
		// Only modes that belong to the current platform type are copied. A mode from the other
		// group, or any other value, leaves mode unset on the card.
		if ((this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE1)
				|| (this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE2)) {
			if (this.mode == MODE_MEMBERPRICE) {
				this.kindCard.setMode(this.mode);
			} else if (this.mode == MODE_DISCOUNTPLAN) {
				// Plan mode needs a chosen plan name. The plan id travels separately as the second
				// argument of saveKindCard.
				Assert.isNotBlank(this.selPlanName, this.context
						.getString(R.string.please_choose_discount_plan));
				this.kindCard.setMode(this.mode);
				this.kindCard.setPlanName(this.selPlanName);
			} else if (this.mode == MODE_RATIO) {
				this.kindCard.setMode(this.mode);

				// In ratio mode the rate text must parse as a double. For example, "85" gives
				// 85.0, which is checked against 100.0 with the same MULTI_000007 message the
				// watcher uses and then stored.
				if (null != this.defaultRateInput.getText()) {
					double defaultRate = Double.valueOf(this.defaultRateInput
							.getText().toString());
					Assert.isLargerThanDefault(defaultRate, 100.0,
							this.context.getString(R.string.MULTI_000007));
					this.kindCard.setRatio(defaultRate);
				}
				this.kindCard.setIsForceRatio(this.isForceRatio);
			}
		} else if (this.platform.getType() == Constants.PERFERENCE_MARKET) {
			if (this.mode == MODE_NO) {
				this.kindCard.setMode(this.mode);
			} else if (this.mode == MODE_MEMBERPRICE1) {
				this.kindCard.setMode(this.mode);
			} else if (this.mode == MODE_MEMBERPRICE2) {
				this.kindCard.setMode(this.mode);
			} else if (this.mode == MODE_MEMBERPRICE3) {
				this.kindCard.setMode(this.mode);
			}
		}

		// With the upgrade switch on, both the target card and the points must be given. The
		// points must parse, so "30" becomes 30.0.
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(this.updateBtn))) {
			Assert.isNotBlank(this.upKindCardId, this.context
					.getString(R.string.please_choose_next_kindcard));
			Assert.isNotBlank(this.upDegreeInput.getText().toString(),
					this.context.getString(R.string.please_need_points));
			this.kindCard.setUpKindCardId(this.upKindCardId);
			this.kindCard.setUpKindCardName(this.upKindCardName);
			this.kindCard.setUpDegree(Double.valueOf(this.upDegreeInput
					.getText().toString()));
		}

		// The deposit is always parsed. reset seeds "0", so an emptied field throws
		// NumberFormatException, which onClick catches.
		this.kindCard.setPledge(Double.valueOf(this.depositInput.getText()
				.toString()));

		// Each consume amount is parsed only when its switch is on, so a hidden field with bad
		// text does not block the save.
		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(this.fromCardBtn))) {
			this.kindCard.setIsPreFeeDegree(Base.TRUE);
			this.exchangeDegree = Double.valueOf(this.consumeInput.getText()
					.toString());
			this.kindCard.setExchangeDegree(this.exchangeDegree);
		}

		if (Base.TRUE.equals(SwitchUtil.getSwitchValue(this.swipCardBtn))) {
			this.kindCard.setIsRatioFeeDegree(Base.TRUE);
			this.ratioExchangeDegree = Double.valueOf(this.discountConsumeInput
					.getText().toString());
			this.kindCard.setRatioExchangeDegree(this.ratioExchangeDegree);
		}

		// These three values come from the loaded card or from the last style or cover chosen in
		// the dialogs.
		this.kindCard.setStyle(this.style);
		this.kindCard.setFilePath(this.filePath);
		this.kindCard.setAttachmentId(this.attachmentId);
		this.kindCard.setMemo(this.memoInput.getText().toString());

		// The save request goes out with the selected plan id alongside the card. selPlanId keeps
		// the value loaded by showModeView, or the last plan picked; reset() clears it.
		ThreadUtils.run(new Runnable() {

			// Sends the built card and selPlanId. The list is refreshed only on a successful
			// result; a failed result leaves the form open.
			@Override
			public void run() {
				CardSettingOperView.this.progressBox.show();
				try {
					RemoteResult remoteResult = CardSettingOperView.this.cardService
							.saveKindCard(CardSettingOperView.this.kindCard,
									CardSettingOperView.this.selPlanId);
					if (null != remoteResult && remoteResult.isSuccess()) {
						CardSettingOperView.this.context
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										CardSettingOperView.this.cardSettingListView
												.initDataView();
										CardSettingOperView.this
												.setVisibility(View.INVISIBLE);
									}

								});
					}
				} catch (Throwable t) {
					CardSettingOperView.this.exceptionHandler.handlerException(t);

				}
				CardSettingOperView.this.progressBox.hide();

			}
		});
	}

	@Override
	public void onClick(View v) {

		try {
			if (v instanceof Button) {
				Button btn = (Button) v;
				// Cancel only hides the form; fields keep their values until the next
				// initWithKindCard.
				if (btn == this.cancelBtn) {
					this.setVisibility(View.INVISIBLE);

				} else if (btn == this.removeBtn) {
					this.messageBox.show(this.context
							.getString(R.string.tip), context.getString(R.string.remove_kindcard));

					this.messageBox.setConfirmListener(this);
				} else if (btn == this.messageBox.getConfrimBtn()) {
					this.doRemoveKindCard();
					this.messageBox.hide();
				} else if (btn == this.finishBtn) {
					this.addKindCard();
				} else if (btn == this.allowBtn) {
					// Each switch is toggled first and then read back, so the code reacts to the
					// new state.
					SwitchUtil.switchOnClick(this.allowBtn);
					if (Base.TRUE.equals(SwitchUtil
							.getSwitchValue(this.allowBtn))) {
						this.isApply = Base.TRUE;
					} else {
						this.isApply = Base.FALSE;
					}
				} else if (btn == this.updateBtn) {
					SwitchUtil.switchOnClick(this.updateBtn);
					if (Base.TRUE.equals(SwitchUtil
							.getSwitchValue(this.updateBtn))) {
						upCardContainer.setVisibility(View.VISIBLE);
					} else {
						upCardContainer.setVisibility(View.GONE);
					}
				} else if (btn == this.fromCardBtn) {
					SwitchUtil.switchOnClick(this.fromCardBtn);
					if (Base.TRUE.equals(SwitchUtil
							.getSwitchValue(this.fromCardBtn))) {
						consumeContainer.setVisibility(View.VISIBLE);
					} else {
						consumeContainer.setVisibility(View.GONE);
					}
				} else if (btn == this.swipCardBtn) {
					SwitchUtil.switchOnClick(this.swipCardBtn);
					if (Base.TRUE.equals(SwitchUtil
							.getSwitchValue(this.swipCardBtn))) {
						this.discountConsumeContainer
								.setVisibility(View.VISIBLE);
					} else {
						this.discountConsumeContainer.setVisibility(View.GONE);
					}
				} else if (btn == this.didDiscountBtn) {
					SwitchUtil.switchOnClick(this.didDiscountBtn);
					if (Base.TRUE.equals(SwitchUtil
							.getSwitchValue(this.didDiscountBtn))) {
						this.isForceRatio = Base.TRUE;
					} else {
						this.isForceRatio = Base.FALSE;
					}
				}
			} else if (v instanceof FrameLayout) {
				FrameLayout btn = (FrameLayout) v;
				if (btn == this.selectNotification) {
					// selectMode must be set before the box opens, since finishSelect reads it to
					// decide what the chosen item means.
					this.selectMode = NOTIFICATION_MODE;
					this.optionBox.init(this);
					if ((this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE1)
							|| (this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE2)) {
						// The mode list depends on the platform type. For any other type,
						// initDataView is not called before the box is shown.
						this.optionBox.initDataView(
								Constants.NOTIFICATION_ENUM, "",
								this.context.getString(R.string.select_notification));
					} else if (this.platform.getType() == Constants.PERFERENCE_MARKET) {
						this.optionBox.initDataView(
								Constants.NOTIFICATION_MARKET, "",
								this.context.getString(R.string.select_notification));
					}
					this.optionBox.show();
				} else if (btn == this.selectDiscountPlan) {
					this.getDiscountPlan();
				} else if (btn == this.selectColor) {
					this.getCardStyle();
				} else if (btn == this.selectBackGround) {
					this.getCardCover();
				} else if (btn == this.selectNext) {
					this.selectMode = NEXTKINDCARD_MODE;
					this.getNextKindCard();
				} else if (btn == this.selectNumber) {
					// The number picker is titled with the rate prompt and started at 0. Its
					// result arrives in pickNumber.
					this.numberPickerBox.initWithDate(
							this.context.getString(R.string.please_choose_rate),
							0);
					this.numberPickerBox.initPick(this);
					this.numberPickerBox.show();
				}
			}
		} catch (Throwable t) {
			this.exceptionHandler.handlerException(t);

		}
	}

	@Override
	public void finishSelect(AbstractSingleItem singleItem) {
		// Any other selectMode value ignores the selection.
		if (selectMode == NOTIFICATION_MODE) {
			this.mode = Integer.valueOf(singleItem.getItemId());
			this.selectNotificationTxt.setText(singleItem.getItemName());
			this.showModeView(this.mode);
		} else if (selectMode == NEXTKINDCARD_MODE) {
			this.upKindCardId = singleItem.getItemId();
			this.upKindCardName = singleItem.getItemName();
			this.nextKindCardTxt.setText(this.upKindCardName);
		}
	}

	@Override
	public void finishCoverSelect(CardSysCover cardSysCover) {
		this.cardSysCover = cardSysCover;
		this.filePath = this.cardSysCover.getFilePath();
		this.attachmentId = this.cardSysCover.getAttachmentId();
		this.getBitMap(filePath);
	}

	@Override
	public void finishPlanSelect(DiscountPlan discountPlan) {
		this.selPlanId = discountPlan.getId();
		this.selPlanName = discountPlan.getName();
		this.planNameTxt.setText(this.selPlanName);
	}

	@Override
	public void finishStyleSelect(DicSysItem dicSysItem) {
		this.selectColorTxt.setText(dicSysItem.getName());

		String colorText = dicSysItem.getName();
		this.colorVal = dicSysItem.getVal();
		// Builds the same "a,r,g,b|name" string that initWithKindCard splits at the last "|". For
		// example, val "255,0,0,0" and name "Black" give "255,0,0,0|Black". A null val is written
		// as the text "null".
		this.style = colorVal + "|" + colorText;

		// Like the loading code, this needs four integer parts; fewer parts throw and extra parts
		// are ignored.
		if (null != this.colorVal && !this.colorVal.isEmpty()) {
			if (this.colorVal.contains(",")) {
				String[] colorParts = this.colorVal.split(",");
				String a = colorParts[0];
				String r = colorParts[1];
				String g = colorParts[2];
				String b = colorParts[3];
				this.shopNameTxt.setTextColor(Color.argb(Integer.valueOf(a),
						Integer.valueOf(r), Integer.valueOf(g),
						Integer.valueOf(b)));
				this.kindCardNameTxt.setTextColor(Color.argb(
						Integer.valueOf(a), Integer.valueOf(r),
						Integer.valueOf(g), Integer.valueOf(b)));
				this.cardNoTxt.setTextColor(Color.argb(Integer.valueOf(a),
						Integer.valueOf(r), Integer.valueOf(g),
						Integer.valueOf(b)));
			}
		}
	}

	@Override
	public boolean pickNumber(int number) {
		this.defaultRateInput.setText(String.valueOf(number));
		return true;
	}

	/**
	 * Shows the containers for one mode, choosing among the modes of the current platform type;
	 * any other mode changes nothing. When a stored card is being edited, it also sets the mode
	 * label and, for plan or ratio mode, reloads the stored plan or ratio from kindCard.
	 */
	private void showModeView(int mode) {
		if ((this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE1)
				|| (this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE2)) {
			if (MODE_MEMBERPRICE == mode) {

				// 显示会员会员

				this.inFixedContainer.setVisibility(View.GONE);
				this.discountContainer.setVisibility(View.GONE);
				// On an add form, finishSelect has already written the chosen item's name, so the
				// label is rewritten only for a stored card.
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000008));
				}

			} else if (MODE_DISCOUNTPLAN == mode) {

				this.inFixedContainer.setVisibility(View.GONE);
				this.discountContainer.setVisibility(View.VISIBLE);
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000009));
					// In edit mode, choosing plan mode again restores the stored plan id and name,
					// replacing any plan picked earlier in this session.
					this.selPlanId = this.kindCard.getPlanId();
					if (null != this.kindCard.getPlanName()) {
						this.selPlanName = this.kindCard.getPlanName();
						this.planNameTxt.setText(this.selPlanName);
					}
				}

			} else if (MODE_RATIO == mode) {

				this.inFixedContainer.setVisibility(View.VISIBLE);
				this.discountContainer.setVisibility(View.GONE);
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000010));

					// The stored ratio is shown as text, for example 90.0 becomes "90.0". The
					// force switch and isForceRatio are both set from the card.
					this.defaultRateInput.setText(String.valueOf(this.kindCard
							.getRatio()));
					if (Base.TRUE.equals(this.kindCard.getIsForceRatio())) {
						SwitchUtil
								.setSwitchValue(this.didDiscountBtn, Base.TRUE);
						this.isForceRatio = Base.TRUE;
					} else {
						SwitchUtil.setSwitchValue(this.didDiscountBtn,
								Base.FALSE);
						this.isForceRatio = Base.FALSE;
					}
				}

			}
		} else if (this.platform.getType() == Constants.PERFERENCE_MARKET) {
			// All four market modes hide both the fixed-ratio and the plan containers; only the
			// label text differs.
			if (MODE_NO == mode) {

				this.inFixedContainer.setVisibility(View.GONE);
				this.discountContainer.setVisibility(View.GONE);
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000003));
				}

			} else if (MODE_MEMBERPRICE1 == mode) {

				// 显示会员会员
				this.inFixedContainer.setVisibility(View.GONE);
				this.discountContainer.setVisibility(View.GONE);
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000004));
				}

			} else if (MODE_MEMBERPRICE2 == mode) {

				// 显示会员会员

				this.inFixedContainer.setVisibility(View.GONE);
				this.discountContainer.setVisibility(View.GONE);
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000005));
				}

			} else if (MODE_MEMBERPRICE3 == mode) {

				this.inFixedContainer.setVisibility(View.GONE);
				this.discountContainer.setVisibility(View.GONE);
				if (this.currentKindCardId != null) {
					this.selectNotificationTxt.setText(this.context
							.getString(R.string.MULTI_000006));
				}

			}
		}
	}

	/**
	 * Returns widgets and selection fields to add-form defaults: zeros in numeric inputs, a rate
	 * of "100", every switch off and every optional container hidden. It leaves kindCard and
	 * currentKindCardId alone; clearAddKindCard clears those.
	 */
	public void reset() {
		this.titleTxt.setText(R.string.add);
		this.cardNameInput.setText(null);
		this.depositInput.setText("0");
		this.memoInput.setText(null);
		this.consumeInput.setText("0");
		// A default rate of "100" stays within the limit used by the watcher and by addKindCard.
		this.defaultRateInput.setText("100");
		this.imgShow.setImageBitmap(null);
		this.selectColorTxt.setText(null);
		this.nextKindCardTxt.setText(null);
		this.upDegreeInput.setText("0");
		this.isApply = Base.FALSE;
		this.isForceRatio = Base.FALSE;
		this.style = null;

		this.upKindCardId = null;
		this.selPlanId = null;
		this.selPlanName = null;
		this.attachmentId = null;
		this.filePath = null;
		// The default mode follows the platform: ratio mode with the fixed-discount label for the
		// eatery types, and no-preference mode for the market type.
		if ((this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE1)
				|| (this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE2)) {
			this.mode = MODE_RATIO;
			this.selectNotificationTxt.setText(this.context
					.getString(R.string.in_fixed_discount));
		} else if (this.platform.getType() == Constants.PERFERENCE_MARKET) {
			this.mode = MODE_NO;
			this.selectNotificationTxt.setText(this.context
					.getString(R.string.no_perference));
		}

		this.planNameTxt.setText(null);
		this.kindCardNameTxt.setText(this.context.getString(R.string.MULTI_000011));
		this.discountConsumeInput.setText("0");
		// Hiding the preview container is what removes a loaded card image from view.
		this.showImgContainer.setVisibility(View.GONE);
		if ((this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE1)
				|| (this.platform.getType() == Constants.PERFERENCE_EATERY_TYPE2)) {
			// The fixed-ratio container is visible by default only on eatery platforms, matching
			// the ratio default mode set above.
			this.inFixedContainer.setVisibility(View.VISIBLE);
		} else if (this.platform.getType() == Constants.PERFERENCE_MARKET) {
			this.inFixedContainer.setVisibility(View.GONE);
		}
		this.discountContainer.setVisibility(View.GONE);
		this.upCardContainer.setVisibility(View.GONE);
		this.consumeContainer.setVisibility(View.GONE);
		this.discountConsumeContainer.setVisibility(View.GONE);
		// The remove button stays hidden in add mode. initWithKindCard makes it visible again for a
		// stored card.
		this.removeBtn.setVisibility(View.INVISIBLE);

		// The switches are reset to match the flag fields cleared above, so the switch state and
		// isApply and isForceRatio agree again.
		SwitchUtil.setSwitchValue(allowBtn, Base.FALSE);
		SwitchUtil.setSwitchValue(updateBtn, Base.FALSE);
		SwitchUtil.setSwitchValue(fromCardBtn, Base.FALSE);
		SwitchUtil.setSwitchValue(swipCardBtn, Base.FALSE);
		SwitchUtil.setSwitchValue(didDiscountBtn, Base.FALSE);
	}

	/**
	 * Drops the edited card so the next save creates a new card. Run it before
	 * initWithKindCard(null) to open an add form.
	 */
	public void clearAddKindCard() {
		this.kindCard = null;
		this.currentKindCardId = null;
	}

	@Override
	public void setVisibility(int visibility) {
		this.cardSettingAddView.setVisibility(visibility);
	}

	/**
	 * Must be set before a save or remove completes, because their success handlers refresh this
	 * list.
	 */
	public void setCardSettingListView(CardSettingListView cardSettingListView) {
		this.cardSettingListView = cardSettingListView;
	}
}
