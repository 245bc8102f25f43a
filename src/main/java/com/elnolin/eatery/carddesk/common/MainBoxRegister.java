/*
 * Builds each shared popup box lazily and then keeps it: every getter constructs its box on the
 * first call and returns that same instance afterwards. Constructing a box inflates its view and
 * adds it to globalContainerView, so a box that is never requested adds no view, and boxes stack
 * in the order they are first requested until one calls bringToFront. All getters synchronize on
 * this register, so two threads can't create a second copy of the same box.
 */
package com.elnolin.eatery.carddesk.common;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.activity.MainActivity;

public class MainBoxRegister {

  private CardApplication application;
  private MainActivity context;
  private LayoutInflater inflater;
  private FrameLayout globalContainerView;
  private Platform platform;
  private Handler handler;


  private InfoBox infoBox;
  private DatePickerBox datePickerBox;
  private ProgressBox progressBox;
  private MessageBox messageBox;
  private NumberPickerBox numberPickerBox;
  private OptionBox optionBox;
  private UserBox userBox;
  private GiftScoreBox coreBox;
  private ChargeBox chargeBox;
  private SelectUserBox selectUserBox;
  private MessageChargeBox messageChargeBox;
  private SendMessageBox sendMessageBox;
  private OrderInfoBox orderInfoBox;
  private PublishCardBox publishCardBox;
  private InsideIdNumSetBox insideIdSetBox;
  private CardCoverBox cardCoverBox;
  private DiscountPlanBox discountPlanBox;
  private CardStyleBox cardStyleBox;
  private SelectKindCardBox selectKindCardBox;
  private UpdatePasswordBox updatePasswordBox;
  private VerifyPhoneNumBox verifyPhoneNumBox;
  private ChargeFeeBox chargeFeeBox;

  public MainBoxRegister(CardApplication application, MainActivity context, LayoutInflater inflater, FrameLayout globalContainerView) {
    this.application = application;
    this.platform = application.getPlatform();
    // Taken from the platform and passed only to InfoBox, which uses it to schedule its delayed
    // hide.
    this.handler = platform.getSystemHandler();
    this.context = context;
    this.inflater = inflater;
    this.globalContainerView = globalContainerView;
  }

  /**
   * The null check and creation happen under the register's lock, so a concurrent first call waits
   * and then receives the same InfoBox.
   */
  public synchronized InfoBox getInfoBox() {
    if (infoBox == null) {
      infoBox = new InfoBox(context, inflater, globalContainerView, handler);
    }
    return infoBox;
  }

  public synchronized DatePickerBox getDatePickerBox() {
    if (datePickerBox == null) {
      // DatePickerBox reads the platform and exception handler from the application itself rather
      // than taking them as arguments.
      datePickerBox = new DatePickerBox(application, context, inflater, globalContainerView);
    }
    return datePickerBox;
  }

  public synchronized ProgressBox getProgressBox() {
    if (progressBox == null) {
      progressBox = new ProgressBox(context, inflater, globalContainerView);
    }
    return progressBox;
  }

  public synchronized MessageBox getMessageBox() {
    if (messageBox == null) {
      messageBox = new MessageBox(inflater, globalContainerView);
    }
    return messageBox;
  }

  public synchronized OptionBox getOptionBox() {
    if (optionBox == null) {
      optionBox = new OptionBox(application, platform, inflater, globalContainerView);
    }
    return optionBox;
  }

  public synchronized UserBox getUserBox() {
    if (userBox == null) {
      userBox = new UserBox(application, context, inflater, globalContainerView);
    }
    return userBox;
  }

  public synchronized ChargeBox getChargeBox() {
    if (chargeBox == null) {
      chargeBox = new ChargeBox(application, context, platform, inflater,globalContainerView);
    }
    return chargeBox;
  }

  /**
   * Returns the GiftScoreBox.
   */
  public synchronized GiftScoreBox getCoreBox(){
    // The coreBox field holds the GiftScoreBox. It is built without the application or activity,
    // only the platform, inflater and container.
    if (coreBox == null){
      coreBox = new GiftScoreBox(platform,inflater,globalContainerView);
    }
    return coreBox;
  }

  public synchronized SelectUserBox getSelectUserBox(){
    if (selectUserBox == null){
      selectUserBox = new SelectUserBox(context,inflater,globalContainerView);
    }
    return selectUserBox;
  }

  public synchronized MessageChargeBox getMessageChargeBox(){
    if (messageChargeBox == null) {
      messageChargeBox = new MessageChargeBox(application, context, platform, inflater,globalContainerView);
    }
    return messageChargeBox;
  }

  public synchronized SendMessageBox getSendMessageBox(){
    if (sendMessageBox == null){
      sendMessageBox = new SendMessageBox(application, context, platform, inflater,globalContainerView);
    }
    return sendMessageBox;
  }

  public synchronized OrderInfoBox getOrderInfoBox(){
    if (orderInfoBox == null){
      orderInfoBox = new OrderInfoBox(application, platform, inflater,globalContainerView);
    }
    return orderInfoBox;
  }

  public synchronized PublishCardBox getPublishCardBox(){
    if (publishCardBox == null){
      publishCardBox = new PublishCardBox(application, platform, context, inflater,globalContainerView);
    }
    return publishCardBox;
  }

  /**
   * InsideIdNumSetBox's constructor calls back into getProgressBox on the application's register.
   * Java monitors are re-entrant, so if that register is this one, the call proceeds inside this
   * lock instead of deadlocking.
   */
  public synchronized InsideIdNumSetBox getInsideIdSetBox(){
    if (insideIdSetBox == null){
      insideIdSetBox = new InsideIdNumSetBox(application, platform, context, inflater,globalContainerView);
    }
    return insideIdSetBox;
  }

  public synchronized CardCoverBox getCardCoverBox(){
    if (cardCoverBox == null){
      cardCoverBox = new CardCoverBox(application, platform, context, inflater,globalContainerView);
    }
    return cardCoverBox;
  }

  public synchronized DiscountPlanBox getDiscountPlanBox(){
    if (discountPlanBox == null){
      // The DiscountPlanBox returned still needs initPlan before any selection is made in it.
      discountPlanBox = new DiscountPlanBox(application, platform, context, inflater,globalContainerView);
    }
    return discountPlanBox;
  }

  public synchronized CardStyleBox getCardStyleBox(){
    if (cardStyleBox == null){
      cardStyleBox = new CardStyleBox(application, platform, context, inflater,globalContainerView);
    }
    return cardStyleBox;
  }

  public synchronized SelectKindCardBox getSelectKindCardBox(){
    if (selectKindCardBox == null){
      selectKindCardBox = new SelectKindCardBox(application, platform, context, inflater,globalContainerView);
    }
    return selectKindCardBox;
  }

  public synchronized NumberPickerBox getNumberPickerBox(){
    if (numberPickerBox == null){
      numberPickerBox = new NumberPickerBox(application, context, inflater, globalContainerView);
    }
    return numberPickerBox;
  }

  public synchronized UpdatePasswordBox getUpdatePasswordBox(){
    if (updatePasswordBox == null) {
      updatePasswordBox =new UpdatePasswordBox(application, context, platform, inflater,globalContainerView);
    }
    return updatePasswordBox;
  }

  public synchronized VerifyPhoneNumBox getVerifyPhoneNumBox(){
    if (verifyPhoneNumBox == null) {
      verifyPhoneNumBox = new VerifyPhoneNumBox(application, context, platform, inflater, globalContainerView);
    }
    return verifyPhoneNumBox;
  }

  public synchronized ChargeFeeBox getChargeFeeBox(){
    if (chargeFeeBox == null) {
      // As with every getter, the constructor adds the box's view to the container the first time
      // it runs and never again.
      chargeFeeBox = new ChargeFeeBox(application, context, platform, inflater, globalContainerView);
    }
    return chargeFeeBox;
  }
}
