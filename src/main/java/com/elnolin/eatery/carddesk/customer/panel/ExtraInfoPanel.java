/*
 * Builds the extra card-issue form inside the given container: an immediate-charge switch and
 * amount, a payment method, a seller and a count of granted uses. It turns that form into
 * MoneyFlow and count values on a CardPublishVo. Selections arrive by callback: optionBox returns
 * the payment method through finishSelect(AbstractSingleItem), userBox returns the seller through
 * finishSelect(User), and the charge amounts arrive through refreshFee. isPrepareData ties the
 * steps together: showExtraInfo sets it, reset clears it, and prepareExtraInfoData writes nothing
 * unless it is set.
 */
package com.elnolin.eatery.carddesk.customer.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.bo.Base;
import com.elnolin.card.bo.MoneyFlow;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.NumberUtils;
import com.elnolin.eatery.card.vo.CardPublishVo;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISelectUser;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ChargeFeeBox;
import com.elnolin.eatery.carddesk.common.OptionBox;
import com.elnolin.eatery.carddesk.common.UserBox;
import com.elnolin.eatery.carddesk.customer.CustomerPublishCardView;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;
import com.elnolin.eatery.carddesk.util.SwitchUtil;
import com.elnolin.eatery.security.bo.User;

import org.apache.commons.lang3.StringUtils;

/**
 * 发卡其他信息面板
 */
public class ExtraInfoPanel implements IView, View.OnClickListener, ISingleSelect, ISelectUser {

  private MainActivity context;

  private LayoutInflater inflater;
  private CustomerPublishCardView customerPublishCardView;

  private View extraInfoView;

  private FrameLayout panelContainer;

  private LinearLayout extraInfoContainer;

  private Button chargeBtn;

  private LinearLayout chargeContainer;

  private Button chargeMoneyBtn;

  private EditText inputCore;

  private Button payTypeBtn;

  private TextView giveMoneyTxt;

  private Button sellManBtn;

  private OptionBox optionBox;

  private UserBox userBox;

  /**
   * Item id of the chosen payment option, parsed as a short when publishing; null until chosen or
   * after reset.
   */
  private String payType;

  /**
   * Id of the chosen seller, null when none; also handed to the user box as the current selection.
   */
  private String sellUserId;

  private CardPublishPanel cardPublishPanel;

  private ChargeFeeBox chargeFeeBox;

  private IExceptionHandler exceptionHandler;

  /**
   * True only between showExtraInfo and reset.
   */
  private boolean isPrepareData = false;

  public ExtraInfoPanel(CardApplication mainApp, Platform platform,
      MainActivity context, LayoutInflater inflater,
      FrameLayout panelContainer, CustomerPublishCardView customerPublishCardView) {
    this.context = context;
    this.inflater = inflater;
    this.panelContainer = panelContainer;
    this.customerPublishCardView = customerPublishCardView;
    this.exceptionHandler = platform.getExceptionHandler();

    this.optionBox = mainApp.getMainBoxRegister().getOptionBox();
    this.userBox = mainApp.getMainBoxRegister().getUserBox();
    this.chargeFeeBox = mainApp.getMainBoxRegister().getChargeFeeBox();

    init();
  }

  @Override
  public void init() {

    initMainView();

    initButtonEvent();

  }

  @Override
  public void initMainView() {
    extraInfoView = inflater.inflate(R.layout.extra_info_panel, null);
    panelContainer.addView(extraInfoView);

    extraInfoContainer =
        (LinearLayout) extraInfoView.findViewById(R.id.extra_info_container);

    chargeBtn = (Button) extraInfoView.findViewById(R.id.btn_charge_switch);
    chargeContainer = (LinearLayout) extraInfoView.findViewById(R.id.charge_container);
    chargeMoneyBtn = (Button) extraInfoView.findViewById(R.id.btn_receive_money);

    giveMoneyTxt = (TextView) extraInfoView.findViewById(R.id.txt_give_money);

    payTypeBtn = (Button) extraInfoView.findViewById(R.id.btn_payment_type);

    sellManBtn = (Button) extraInfoView.findViewById(R.id.btn_sellman);

    inputCore = (EditText) extraInfoView.findViewById(R.id.input_cores);
  }

  private void initButtonEvent() {
    chargeBtn.setOnClickListener(this);
    chargeMoneyBtn.setOnClickListener(this);
    payTypeBtn.setOnClickListener(this);
    sellManBtn.setOnClickListener(this);
  }

  /**
   * Any Throwable from a click handler goes to the platform exception handler.
   */
  @Override
  public void onClick(View v) {
    try {
      if (v instanceof Button) {
        Button btn = (Button) v;
        if (btn == chargeBtn) {
          chargeBtnClick(btn);
        } else if (btn == payTypeBtn) {
          preparePaymentOption();
        } else if (btn == sellManBtn) {
          prepareUserOption();
        } else if (btn == chargeMoneyBtn) {
          refreshGiveMoney();
        }
      }
    } catch (Throwable t) {
      exceptionHandler.handlerException(t);
    }
  }

  /**
   * 加载面板
   */
  public void showExtraInfo() {
    isPrepareData = true;
    extraInfoContainer.setVisibility(View.VISIBLE);
  }

  /** 准备支付方式数据 */
  private void preparePaymentOption() {
    // The current payType is passed along with the payment options, and this panel is registered
    // as the ISingleSelect that receives the choice.
    optionBox.initDataView(Constants.PAYMENT_ENUM, payType,
        context.getString(R.string.payment));
    optionBox.init(this);
    optionBox.show();
  }

  /** 准备销售人员数据 */
  private void prepareUserOption() {

    // This panel is passed as the ISelectUser, so the chosen seller returns through
    // finishSelect(User).
    userBox.initWithSelectClient(this, sellUserId);

  }

  private void chargeBtnClick(Button btn) {

    // The switch is toggled first and its new value read back. The container follows it, and a
    // value that is neither TRUE nor FALSE leaves the container as it was.
    SwitchUtil.switchOnClick(btn);

    if (Base.FALSE.equals(SwitchUtil.getSwitchValue(btn))) {
      chargeContainer.setVisibility(View.GONE);
    } else if (Base.TRUE.equals(SwitchUtil.getSwitchValue(btn))) {
      chargeContainer.setVisibility(View.VISIBLE);
    }

  }

  /**
   * 刷新赠送的金额
   */
  private void refreshGiveMoney() {
    // Needs cardPublishPanel from setCardPublishPanel; the fee box is opened for the card kind
    // selected there.
    String selectKindCardId = cardPublishPanel.getSelectedKindCardId();
    chargeFeeBox.initExtraInfoPanel(this);
    chargeFeeBox.show(selectKindCardId);
  }

  /** 充值设置 */
  public void refreshFee(Double receiveFee, Double giveFee) {
    // The receive amount is kept only as this button's text, which prepareExtraInfoData later
    // parses back.
    chargeMoneyBtn.setText(NumberUtils.format2(receiveFee));
    giveMoneyTxt.setText(NumberUtils.format2(giveFee));
  }


  /**
   * 准备其他信息数据
   */
  public boolean prepareExtraInfoData(CardPublishVo cardPublishData) {

    if (isPrepareData) {

      MoneyFlow moneyFlow = cardPublishData.getMoneyFlow();

      // 是否立即充值
      short isChargeAtOnce = SwitchUtil.getSwitchValue(chargeBtn);

      if (Base.TRUE.equals(isChargeAtOnce)) {
        // Commas are removed before parsing, so text such as "1,200.00" becomes 1200.0. Text that
        // is still not numeric makes Double.valueOf throw NumberFormatException to the caller.
        String receiveMoney = chargeMoneyBtn.getText().toString().replace(",", "");

        Assert.isNotBlank(receiveMoney, context.getString(R.string.input_charge_money_tip));

        moneyFlow.setPay(Double.valueOf(receiveMoney));

        if (payType != null) {
          // payType holds an option item id, which must be numeric text for Short.valueOf.
          moneyFlow.setPayMode(Short.valueOf(payType));
        } else {
          // 未选择支付方式时使用默认值
          moneyFlow.setPayMode((short) 1);
        }

      }

      // The seller is set whether or not charging is on, and it is null when none was chosen.
      moneyFlow.setSellerId(sellUserId);

      String degree = String.valueOf(inputCore.getText());

      // 开卡赠送次数
      if (StringUtils.isNotBlank(degree)) {
        // Non-numeric input makes Integer.valueOf throw; blank input gives 0.
        cardPublishData.setNum(Integer.valueOf(degree));
      } else {
        cardPublishData.setNum(0);
      }

    }

    return true;
  }

  /**
   * Returns to the hidden, not-prepared state. The switch is forced to FALSE to match the hidden
   * charge container.
   */
  public void reset() {
    payType = null;
    sellUserId = null;
    isPrepareData = false;

    extraInfoContainer.setVisibility(View.GONE);
    chargeContainer.setVisibility(View.GONE);
    chargeMoneyBtn.setText("");
    giveMoneyTxt.setText("");
    inputCore.setText("");

    sellManBtn.setText("");
    payTypeBtn.setText("");

    SwitchUtil.setSwitchValue(chargeBtn, Base.FALSE);

  }

  @Override
  public void finishSelect(AbstractSingleItem singleItem) {
    payTypeBtn.setText(singleItem.getItemName());
    payType = singleItem.getItemId();
  }

  @Override
  public void finishSelect(User user) {
    // A null user clears the seller.
    if (user == null) {
      sellManBtn.setText("");
      sellUserId = null;
    } else {
      sellManBtn.setText(user.getName());
      sellUserId = user.getId();
    }
  }

  @Override
  public void setVisibility(int visibility) {
    extraInfoView.setVisibility(visibility);

  }

  public void setCardPublishPanel(CardPublishPanel cardPublishPanel) {
    this.cardPublishPanel = cardPublishPanel;
  }

}
