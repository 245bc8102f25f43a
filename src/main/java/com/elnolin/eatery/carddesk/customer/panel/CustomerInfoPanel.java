/*
 * Builds the customer details form from the customer_info_panel layout inside the given container,
 * wires the gender buttons and the birthday picker, and moves data between the form and Customer
 * objects. showCustomerInfo(CardQueryVO) fills the widgets from a queried customer on the UI
 * thread, and prepareCustomerInfoData copies them back into the Customer of a CardPublishVo.
 * Gender and birthday live in fields rather than in widgets: switchGender keeps the sex code and
 * the button styling together, and pickDate, the date picker callback, stores the birthday and
 * shows its text. reset returns the form to male with no birthday.
 */
package com.elnolin.eatery.carddesk.customer.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.vo.CardPublishVo;
import com.elnolin.eatery.card.vo.CardQueryVO;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IDatePick;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.DatePickerBox;
import com.elnolin.eatery.carddesk.customer.CustomerPublishCardView;

import java.util.Date;

/**
 * 用户信息面板
 */
public class CustomerInfoPanel implements IView, View.OnClickListener, IDatePick {

  private CustomerPublishCardView customerPublishCardView;

  private View customerInfoView;

  private FrameLayout panelContainer;

  private MainActivity context;

  private LayoutInflater inflater;

  /** 性别按钮 */
  private Button maleBtn;

  private Button femaleBtn;

  /**
   * Sex codes written to Customer.setSex; switchGender styles UNKNOWN the same as MALE.
   */
  private static final short UNKNOWN = 0;

  private static final short MALE = 1;

  private static final short FEMALE = 2;

  /**
   * Current sex code, changed only by switchGender or the clearing paths and copied into the
   * Customer when publishing.
   */
  private short gender = MALE;

  private LinearLayout customerInfoContainer;

  private EditText nameInput;

  private FrameLayout birthBtn;

  private TextView birthTxt;

  /**
   * Held birthday, set by pickDate or when a queried customer is shown.
   */
  private Date birthDate;

  private EditText emailInput;

  private EditText idNumInput;

  private EditText companyInput;

  private EditText jobInput;

  private EditText workInput;

  private EditText infoInput;

  private DatePickerBox datePickerBox;

  private IExceptionHandler exceptionHandler;

  private String name;

  /**
   * The view is built at once through init, so panelContainer must be usable during construction;
   * the exception handler comes from the platform and the shared date picker from the
   * application's box register.
   */
  public CustomerInfoPanel(CardApplication mainApp, Platform platform,
      MainActivity context,
      LayoutInflater inflater,
      FrameLayout panelContainer,
      CustomerPublishCardView customerPublishCardView) {
    this.context = context;
    this.inflater = inflater;
    this.customerPublishCardView = customerPublishCardView;
    this.panelContainer = panelContainer;
    this.exceptionHandler = platform.getExceptionHandler();
    this.datePickerBox = mainApp.getMainBoxRegister()
        .getDatePickerBox();

    init();
  }

  @Override
  public void init() {

    initMainView();

    initButtonEvent();

  }

  @Override
  public void initMainView() {
    customerInfoView = inflater.inflate(R.layout.customer_info_panel, null);
    panelContainer.addView(customerInfoView);

    maleBtn = (Button) customerInfoView.findViewById(R.id.btn_male);
    femaleBtn = (Button) customerInfoView.findViewById(R.id.btn_female);

    customerInfoContainer = (LinearLayout) customerInfoView.findViewById(R.id.customer_info_container);

    nameInput = (EditText) customerInfoView.findViewById(R.id.input_update_name);

    birthBtn = (FrameLayout) customerInfoView.findViewById(R.id.btn_birth);
    birthTxt = (TextView) customerInfoView.findViewById(R.id.txt_birth);

    emailInput = (EditText) customerInfoView.findViewById(R.id.input_email);

    idNumInput = (EditText) customerInfoView.findViewById(R.id.input_id_num);

    companyInput = (EditText) customerInfoView.findViewById(R.id.input_company);

    jobInput = (EditText) customerInfoView.findViewById(R.id.input_job);

    workInput = (EditText) customerInfoView.findViewById(R.id.input_work);

    infoInput = (EditText) customerInfoView.findViewById(R.id.input_info);

  }

  private void initButtonEvent() {

    birthBtn.setOnClickListener(this);

    maleBtn.setOnClickListener(this);
    femaleBtn.setOnClickListener(this);
  }

  /**
   * Dispatches by widget type and then by identity; any Throwable raised while handling a click,
   * including from the picker, goes to the platform exception handler instead of escaping to the
   * framework.
   */
  @Override
  public void onClick(View v) {
    try {
      if (v instanceof Button) {
        Button btn = (Button) v;
        if (btn == maleBtn) {
          switchGender(MALE);
        }
        if (btn == femaleBtn) {
          switchGender(FEMALE);
        }
      } else if (v instanceof FrameLayout) {
        FrameLayout btn = (FrameLayout) v;
        if (btn == birthBtn) {
          // The picker needs a starting date. With no birthday held it starts at today, and
          // birthDate stays null until a date is picked.
          Date startDate = birthDate;
          if (startDate == null) {
            startDate = new Date();
          }
          // This panel is passed as the IDatePick callback, so the chosen date comes back through
          // pickDate.
          datePickerBox.initWithDate(context.getString(R.string.birth), startDate, this);
          datePickerBox.show();
        }
      }
    } catch (Throwable t) {
      exceptionHandler.handlerException(t);
    }
  }

  /**
   * 加载面板
   */
  public void showCustomerInfo() {
    // Only reveals the form container; field contents stay as they are.
    customerInfoContainer.setVisibility(View.VISIBLE);
  }

  /**
   * 性别切换
   */
  private void switchGender(short gender) {

    // A code other than 0, 1 or 2 matches neither branch and leaves both gender and the button
    // styling unchanged. For a queried customer with sex 0, the male button is highlighted while 0
    // is stored.
    if (gender == MALE || gender == UNKNOWN) {

      this.gender = gender;

      maleBtn.setBackgroundResource(R.drawable.btn_left_down);
      femaleBtn.setBackgroundResource(R.drawable.btn_right_up);
      maleBtn.setTextColor(context.getColor(R.color.white));
      femaleBtn.setTextColor(context.getColor(R.color.black_font));
    }

    if (gender == FEMALE) {

      this.gender = gender;

      maleBtn.setBackgroundResource(R.drawable.btn_left_up);
      femaleBtn.setBackgroundResource(R.drawable.btn_right_down);
      maleBtn.setTextColor(context.getColor(R.color.black_font));
      femaleBtn.setTextColor(context.getColor(R.color.white));
    }
  }

  /**
   * 准备用户信息数据
   */
  public boolean prepareCustomerInfoData(CardPublishVo cardPublishData) {

    Customer customer = cardPublishData.getCustomer();

    // This is null when no birthday was picked or loaded.
    customer.setBirthday(birthDate);

    // The name is also kept in the name field.
    name = String.valueOf(nameInput.getText());

    String email = String.valueOf(emailInput.getText());
    String idNum = String.valueOf(idNumInput.getText());
    String job = String.valueOf(jobInput.getText());
    String work = String.valueOf(workInput.getText());
    String company = String.valueOf(companyInput.getText());

    String info = String.valueOf(infoInput.getText());

    customer.setName(name);
    customer.setSex(gender);
    customer.setEmail(email);
    customer.setCompany(company);
    customer.setCertificate(idNum);
    customer.setJob(job);
    customer.setPos(work);
    customer.setMemo(info);

    return true;
  }

  @Override
  public boolean pickDate(Date date) {
    this.birthDate = date;
    birthTxt.setText(DateUtils.DATE_FORMAT.format(birthDate));
    return true;
  }

  @Override
  public void setVisibility(int visibility) {
    customerInfoView.setVisibility(visibility);
  }

  /**
   * Clears each input and the held birthday and restores the male selection, the same steps as the
   * no-customer branch of showCustomerInfo(CardQueryVO).
   */
  public void reset() {

    nameInput.setText("");

    // male
    gender = MALE;
    switchGender(gender);

    birthDate = null;
    birthTxt.setText("");

    emailInput.setText("");
    idNumInput.setText("");

    jobInput.setText("");
    companyInput.setText("");

    workInput.setText("");
    infoInput.setText("");

    // Unlike the empty-query branch of showCustomerInfo, reset also hides the panel.
    customerInfoContainer.setVisibility(View.GONE);
  }

  /**
   * 客户信息面板显示客户信息
   */
  public void showCustomerInfo(final CardQueryVO cardQueryData) {

    // The customer is read at call time, but the widgets change later on the UI thread through
    // runOnUiThread, so this can be called from a worker thread.
    final Customer customer = cardQueryData.getCustomer();

    if (customer != null) {
      context.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          nameInput.setText(customer.getName());

          // Goes through switchGender so that the held code and the button styling change
          // together.
          switchGender(customer.getSex());

          // The shown birthday is also held, so publishing keeps it.
          birthDate = customer.getBirthday();
          if (birthDate != null) {
            birthTxt.setText(DateUtils.DATE_FORMAT1.format(birthDate));
          } else {
            birthTxt.setText("");
          }


          emailInput.setText(customer.getEmail());
          idNumInput.setText(customer.getCertificate());

          jobInput.setText(customer.getJob());

          companyInput.setText(customer.getCompany());

          workInput.setText(customer.getPos());
          infoInput.setText(customer.getMemo());
        }
      });
    } else {

      // With no customer in the query the form is cleared as reset does, but its visibility is
      // left alone.
      context.runOnUiThread(new Runnable() {

        @Override
        public void run() {

          nameInput.setText("");

          // male
          gender = MALE;
          switchGender(gender);

          birthDate = null;
          birthTxt.setText("");

          emailInput.setText("");
          idNumInput.setText("");

          jobInput.setText("");
          companyInput.setText("");

          workInput.setText("");
          infoInput.setText("");
        }
      });
    }
  }
}
