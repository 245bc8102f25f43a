/*
 * Inflates a card-details panel, fills it from a Card, and forwards clicks on its controls to the
 * owning CustomerDetailView. Construction inflates the layout and then wires one shared click
 * listener onto six controls. initWithData stores the card, and click actions use that stored
 * card's id or the card itself. Any error thrown while handling a click is passed to the
 * platform's exception handler.
 */
package com.elnolin.eatery.carddesk.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.Card;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;

import java.util.Date;

public class CardInfoPanel implements IView, View.OnClickListener {

	/**
	 * These three modes are Short, while the member-price modes below are Integer; both are
	 * compared against the primitive short mode field.
	 */
	public static final Short MODE_MEMBERPRICE = 1; //会员价模式
	public static final Short MODE_DISCOUNTPLAN = 2; //折扣方案模式
	public static final Short MODE_RATIO = 3; //分成模式
	//多种会员价模式开始--
	public static final Integer MODE_NO = 4; //会员价方案-无
	public static final Integer MODE_MEMBERPRICE1 = 5; //会员价方案-会员价1
	public static final Integer MODE_MEMBERPRICE2 = 6; //会员价方案-会员价2
	public static final Integer MODE_MEMBERPRICE3 = 7; //会员价方案-会员价3
	//多种会员价模式结束--

	private Platform platform;
	private LayoutInflater inflater;
	private CustomerDetailView customerDetailView;
	private IExceptionHandler exceptionHandler;
	private MainActivity context;
	private View cardInfoView;
	private LinearLayout vipContainer;
	private Button stopUseBtn;
	private Button sendMsgBtn;
	private Button updatePwordBtn;
	private Card card;
	private TextView customerInfoBtn;
	private TextView elecNumTxt;
	private TextView preferenceTxt;
	private TextView depositTxt;
	private TextView lastMoneyTxt;
	private TextView activeDateTxt;
	private TextView creditTxt;
	private TextView chargeAndUseRecordBtn;
	private FrameLayout creditBtn;
	/**
	 * Overwritten each time initWithData receives a non-null card.
	 */
	private short mode;

	public CardInfoPanel(Platform platform, LayoutInflater inflater, CustomerDetailView customerDetailView, MainActivity context) {
		this.platform = platform;
		this.inflater = inflater;
		this.customerDetailView = customerDetailView;
		// Fetched once here, and used for every click failure.
		exceptionHandler = platform.getExceptionHandler();
		this.context = context;
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflated with no parent, so it is not attached anywhere; the caller places it through
		// getItemView.
		cardInfoView = inflater.inflate(R.layout.card_info_panel, null);
		// The tag lets code that holds only the view get back to this panel.
		cardInfoView.setTag(this);
		vipContainer = (LinearLayout) cardInfoView.findViewById(R.id.vipinfoContainer);
		stopUseBtn = (Button) cardInfoView.findViewById(R.id.btn_vip_stop);
		sendMsgBtn = (Button) cardInfoView.findViewById(R.id.btn_vip_sendmsg);
		updatePwordBtn = (Button) cardInfoView.findViewById(R.id.btn_vip_update_pword);
		customerInfoBtn = (TextView) cardInfoView.findViewById(R.id.btn_vip);
		elecNumTxt = (TextView) cardInfoView.findViewById(R.id.txt_vip_num);
		preferenceTxt = (TextView) cardInfoView.findViewById(R.id.txt_vip_preference);
		depositTxt = (TextView) cardInfoView.findViewById(R.id.txt_vip_firstmoney);
		lastMoneyTxt = (TextView) cardInfoView.findViewById(R.id.txt_vip_lastmoney);
		activeDateTxt = (TextView) cardInfoView.findViewById(R.id.txt_vip_activedate);
		creditTxt = (TextView) cardInfoView.findViewById(R.id.txt_vip_credits);
		chargeAndUseRecordBtn = (TextView) cardInfoView.findViewById(R.id.btn_vip_chargeinfo);
		creditBtn = (FrameLayout) cardInfoView.findViewById(R.id.btn_credits);

	}

	/**
	 * All six controls share this listener, and onClick tells them apart by reference.
	 */
	private void initButtonEvent() {
		customerInfoBtn.setOnClickListener(this);
		stopUseBtn.setOnClickListener(this);
		sendMsgBtn.setOnClickListener(this);
		chargeAndUseRecordBtn.setOnClickListener(this);
		creditBtn.setOnClickListener(this);
		updatePwordBtn.setOnClickListener(this);
	}

	public void initWithData(Card card) {
		// A null card changes nothing: the fields and the stored card stay as they were.
		if (card != null) {
			this.card = card;
			card.getStatus();

			customerInfoBtn.setText(card.getKindCardName());
			elecNumTxt.setText(card.getCode());
			// A card without a mode has no member price, as MODE_NO: a reused panel does not keep
			// the previous card's mode.
			if (card.getMode() != null) {
				this.mode = card.getMode();
			} else {
				this.mode = MODE_NO.shortValue();
			}
			String planName = card.getPlanName();

			// Eatery types show the plan name; String.valueOf shows a null name as the text
			// "null".
			if (platform.getType() == Constants.PERFERENCE_EATERY_TYPE1 || platform.getType() == Constants.PERFERENCE_EATERY_TYPE2) {
				preferenceTxt.setText(String.valueOf(planName));
			} else if (platform.getType() == Constants.PERFERENCE_MARKET) { //多种会员价
				// The short mode widens to int for the comparison. For example, mode 6 matches
				// MODE_MEMBERPRICE2 and shows MULTI_000005, while modes 1 to 3 match no branch and
				// leave the previous text in place.
				if (MODE_NO.intValue() == mode) {
					preferenceTxt.setText(context.getString(R.string.MULTI_000003));
				} else if (MODE_MEMBERPRICE1.intValue() == mode) {
					preferenceTxt.setText(context.getString(R.string.MULTI_000004));
				} else if (MODE_MEMBERPRICE2.intValue() == mode) {
					preferenceTxt.setText(context.getString(R.string.MULTI_000005));
				} else if (MODE_MEMBERPRICE3.intValue() == mode) {
					preferenceTxt.setText(context.getString(R.string.MULTI_000006));
				}
			}

			// The pledge goes in the deposit field and the degree in the credits field.
			depositTxt.setText(NumberUtils.format2(card.getPledge()));
			lastMoneyTxt.setText(NumberUtils.format2(card.getBalance()));
			creditTxt.setText(NumberUtils.format2(card.getDegree()));
			// Read as epoch milliseconds by new Date(long); a null date clears the field so a
			// reused panel does not show the previous card's date.
			final Long time = card.getActiveDate();
			if (time != null) {
				activeDateTxt.setText(DateUtils.DATE_FORMAT1.format(new Date(time)));
			} else {
				activeDateTxt.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Button is a subclass of TextView, so it must be tested first; otherwise button
			// clicks would fall into the TextView branch and match nothing.
			if (v instanceof Button) {
				final Button btn = (Button) v;

				if (btn == stopUseBtn) {
					customerDetailView.stopUseCard(card.getId());
				} else if (btn == sendMsgBtn) {
					// The phone number is read from the detail view at click time, not stored
					// here.
					final String phoneNum = customerDetailView.getPhoneNum();
					customerDetailView.sendMsgAgain(phoneNum, card.getKindCardName());
				} else if (btn == updatePwordBtn) {
					//修改卡密码
					customerDetailView.updateCardPassword(card.getId());
				}
			} else if (v instanceof TextView) {
				final TextView btn = (TextView) v;

				if (btn == customerInfoBtn) {
					// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
					if (vipContainer.getVisibility() == View.VISIBLE) {
						vipContainer.setVisibility(View.GONE);
					} else {
						vipContainer.setVisibility(View.VISIBLE);
					}
				} else if (btn == chargeAndUseRecordBtn) {
					customerDetailView.showChargeView(card);
				}
			} else if (v instanceof FrameLayout) {
				final FrameLayout btn = (FrameLayout) v;

				if (btn == creditBtn) {
					customerDetailView.showCoreView(card.getId());
				}
			}
		} catch (Throwable t) {
			// Throwable is caught so a failing action is reported to the handler instead of
			// propagating out of the click callback.
			exceptionHandler.handlerException(t);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Acts on the whole panel root, not on the VIP container.
		cardInfoView.setVisibility(visibility);
	}

	public View getItemView() {
		return cardInfoView;
	}
}
