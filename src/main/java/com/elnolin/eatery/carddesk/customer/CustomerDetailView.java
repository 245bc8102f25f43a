/*
 * Shows one customer's details inside a shared container, fills its text fields from a Customer,
 * and lists that customer's cards. The cards are fetched on a background thread and drawn on the
 * UI thread as CardInfoPanel rows that are recycled through a pool. Every click goes through one
 * onClick: navigation buttons ask CustomerModule to switch views, while delete-customer and
 * stop-card first show the shared MessageBox, and opType picks the action when its confirm button
 * comes back here. The sibling views must be injected through the setters before initWithData or
 * any click that uses them.
 */
package com.elnolin.eatery.carddesk.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Card;
import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.common.SendMessageBox;
import com.elnolin.eatery.carddesk.common.UpdatePasswordBox;
import com.elnolin.eatery.carddesk.customer.panel.CardPublishPanel;
import com.elnolin.eatery.carddesk.module.CustomerModule;

import java.util.Date;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

/**
 *         顾客详情视图
 */
public class CustomerDetailView implements IView,View.OnClickListener{
	//选择卡片的输入方式(电子卡，实体卡)
	private short ENTITY_TAG = 1;
	
	/**
	 * Root of the inflated layout; setVisibility shows or hides the whole detail screen through
	 * it.
	 */
	private View customerDetailView;
	private Platform platform;
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout dataContainer;
	private CustomerModule customerModule;
	private Button publishBtn;
	private Button removeCustBtn; 
	private Button editCustBtn; 
	private Button physicalBtn;
	private TextView addinfoBtn;
	private TextView checkCardDetailBtn;
	private LinearLayout addinfoContainer;
	private LinearLayout cardInfoContainer;
	private TextView nameTxt;
	private TextView cardNameTxt;
	private TextView sexTxt;
	private TextView phoneTxt;
	private TextView birthTxt;
	private TextView phonesTxt;
	private TextView namesTxt;
	private TextView sexsTxt;
	private TextView birthsTxt;
	private TextView emailTxt;
	private TextView IDcardTxt;
	private TextView companyTxt;
	private TextView jobTxt;
	private TextView workTxt;
	private TextView infoTxt; 
	private ProgressBox progressBox;
	private CustomerCardView customerCardView;
	private CustomerDataView customerDataView;
	private CustomerUpdateView customerUpdateView;
	private CustomerEntityCardView customerEntityCardView;
	private CardPublishPanel cardPublishPanel;
	/**
	 * Recycled CardInfoPanel instances: resetCardInfoView pushes every displayed panel back and
	 * renderCardInfoView pops before it constructs a new one, so panels are only created when more
	 * cards are shown than were shown before.
	 */
	private Stack<CardInfoPanel> panelPool = new Stack<CardInfoPanel>();
	/**
	 * Holds whichever panel was rendered last; it serves only as the loop variable in
	 * renderCardInfoView.
	 */
	private CardInfoPanel cardInfoPanel = null;
	/**
	 * Set by initWithData from a non-null customer and read by getCards, delCustomer and
	 * sendMsgAgain; it stays null until a customer is loaded.
	 */
	private String customerId;
	/**
	 * Written by stopUseCard and read later by stopCard once the user confirms, so it carries the
	 * card across the dialog.
	 */
	private String cardId;
	private ICustomerService customerService;
	private ObjectMapper objectMapper;
	private IExceptionHandler exceptionHandler;
	private Customer customer;
	//操作类型常量值
	private static final Short TYPE_REMOVE_CUST = 1;
	/**
	 * opType is a primitive short that is boxed when passed to Short.equals, so a match depends
	 * only on the numeric value.
	 */
	private static final Short TYPE_STOP_CARD=2;
	private static final Short TYPE_SEND_SMS=3;
	//操作类型
	private short opType;
	/**
	 * One dialog is shared by several actions; each show is followed by setConfirmListener(this),
	 * so the confirm click arrives in onClick as a Button.
	 */
	private MessageBox messageBox;
	private InfoBox infoBox;
	private SendMessageBox sendMessageBox;
	private UpdatePasswordBox updatePasswordBox;
	
	/**
	 * Collects the dialogs from the application's box register and the service, mapper and handler
	 * from the platform, then calls init, so the layout is already attached to dataContainer when
	 * construction ends.
	 */
	public CustomerDetailView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, 
			FrameLayout dataContainer, CustomerModule customerModule) {
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.customerModule = customerModule;
		// Shown and hidden from the background threads that make the remote calls.
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.customerService = platform.getBeanFactory().getBean(ICustomerService.class);
		this.objectMapper = platform.getObjectMapper();
		this.exceptionHandler = platform.getExceptionHandler();
		this.messageBox = application.getMainBoxRegister().getMessageBox();
		this.infoBox = application.getMainBoxRegister().getInfoBox();
		this.sendMessageBox = application.getMainBoxRegister().getSendMessageBox();
		this.updatePasswordBox = application.getMainBoxRegister().getUpdatePasswordBox();
		init();
	}
	
	@Override
	public void init() {
		// initMainView must run first because initButtonEvent attaches listeners to the fields it
		// looks up.
		initMainView();
		initButtonEvent();
	}
	
	@Override
	public void initMainView() {
		//绑定界面
		customerDetailView = inflater.inflate(R.layout.customer_detail_view, null);
		dataContainer.addView(customerDetailView);
		//获取界面控件
		publishBtn = (Button)customerDetailView.findViewById(R.id.btn_publish);
		removeCustBtn = (Button)customerDetailView.findViewById(R.id.btn_remove);
		editCustBtn = (Button)customerDetailView.findViewById(R.id.btn_update_customer);
		physicalBtn = (Button)customerDetailView.findViewById(R.id.btn_physical_card);
		addinfoBtn = (TextView)customerDetailView.findViewById(R.id.Btn_vip_add);
		checkCardDetailBtn = (TextView)customerDetailView.findViewById(R.id.btn_vip_check_elecinfo);
		addinfoContainer = (LinearLayout)customerDetailView.findViewById(R.id.addinfoContainer);
		cardInfoContainer = (LinearLayout)customerDetailView.findViewById(R.id.card_info_container);
		nameTxt = (TextView)customerDetailView.findViewById(R.id.vipname);
		//名字旁边的卡名称
		cardNameTxt=(TextView)customerDetailView.findViewById(R.id.card_customer_name);
		sexTxt = (TextView)customerDetailView.findViewById(R.id.vipsex);
		phoneTxt = (TextView)customerDetailView.findViewById(R.id.vipphone);
		birthTxt = (TextView)customerDetailView.findViewById(R.id.vipbirth);
		phonesTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_num);
		namesTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_name);
		sexsTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_sex);
		birthsTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_birth);
		emailTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_email);
		IDcardTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_IDnum);
		companyTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_company);
		jobTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_job);
		workTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_work);
		infoTxt = (TextView)customerDetailView.findViewById(R.id.vip_add_info);
	}
	
	/**
	 * All six controls share this object as their listener, and onClick tells them apart by
	 * reference.
	 */
	private void initButtonEvent() {
		publishBtn.setOnClickListener(this);
		removeCustBtn.setOnClickListener(this);
		editCustBtn.setOnClickListener(this);
		addinfoBtn.setOnClickListener(this);
		//查看电子卡信息
		checkCardDetailBtn.setOnClickListener(this);
		//实体卡
		physicalBtn.setOnClickListener(this);
	}
	

	/**
	 * reset runs first, clearing the fields and hiding both containers; a null customer leaves the
	 * view blank but keeps the previous customer and customerId.
	 */
	public void initWithData(Customer customer) {
		reset();
		if(customer != null) {
			cardInfoContainer.setVisibility(View.VISIBLE);
			this.customer = customer;
			customerId = customer.getId();
			nameTxt.setText(customer.getName());
			//初始化性别
			if(Constants.MALE.equals(customer.getSex())) {
				sexTxt.setText(context.getString(R.string.male));
			}else if(Constants.FEMALE.equals(customer.getSex())) {
				sexTxt.setText(context.getString(R.string.female));
			}else {
				sexTxt.setText(context.getString(R.string.unknown));
			}
			phoneTxt.setText(customer.getMobile());
			Date birthday = customer.getBirthday();
			// With no birthday the field is cleared rather than left showing the previous
			// customer's date.
			if(birthday != null) {
				birthTxt.setText(DateUtils.DATE_FORMAT1.format(birthday));
			}else {
				birthTxt.setText("");
			}
			//设置关联的卡列表
			customerCardView.initWithData(customer.getMobile());
			// The same data is written again into the additional-info section, which stays hidden
			// until addinfoBtn toggles it.
			phonesTxt.setText(customer.getMobile());
			namesTxt.setText(customer.getName());
			if(Constants.MALE.equals(customer.getSex())) {
				sexsTxt.setText(context.getString(R.string.male));
			}else if(Constants.FEMALE.equals(customer.getSex())) {
				sexsTxt.setText(context.getString(R.string.female));
			}else {
				sexsTxt.setText(context.getString(R.string.unknown));
			}
			if(birthday != null) {
				birthsTxt.setText(DateUtils.DATE_FORMAT1.format(birthday));
			}else {
				birthsTxt.setText("");
			}
			emailTxt.setText(customer.getEmail());
			IDcardTxt.setText(customer.getCertificate());
			companyTxt.setText(customer.getCompany());
			jobTxt.setText(customer.getJob());
			workTxt.setText(customer.getPos());
			infoTxt.setText(customer.getMemo());
			//获取客户下的卡
			initCardInfoData();
		}
	}
	
	/**
	 * Reads the name from customerCardView: null leaves the current text unchanged, empty clears
	 * it, and otherwise it is wrapped in full-width brackets, for example "Gold" becomes "（Gold）".
	 */
	public void showCustomerName() {
		String name=customerCardView.getName();
		if(name!=null){
			if(!name.isEmpty()){
				cardNameTxt.setText("（"+customerCardView.getName()+"）");
			}else{
				cardNameTxt.setText("");		
			}
		}
		
	}

	/**
	 * Throws a NullPointerException if no customer has been loaded yet.
	 */
	public String getPhoneNum() {
		return customer.getMobile();	
	}
	
	/**
	 * Runs off the UI thread. A null or unsuccessful result leaves the rows already shown, and any
	 * exception, including a JSON parse failure, goes to exceptionHandler.
	 */
	public void initCardInfoData() {
		ThreadUtils.run(new Runnable() {
			
			@Override
			public void run() {
				try{
					progressBox.show();
					RemoteResult remoteResult = customerService.getCards(customerId);
					if(remoteResult != null && remoteResult.isSuccess()) {
						// The result data is parsed by Jackson as a JSON array of Card objects.
						final Card[] cards = objectMapper.readValue(remoteResult.getData(), Card[].class); 
						// Rendering is posted back to the UI thread because the container's views
						// may only be changed there.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								renderCardInfoView(cards);
							}
						});
					}
					progressBox.hide();
				}catch(Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	/**
	 * Recycles the current rows and then adds one row per card. For example, with 3 rows shown and
	 * 2 cards returned, 3 panels are pushed, 2 are popped and reused, and 1 stays in the pool; a
	 * null or empty array leaves the list empty.
	 */
	private void renderCardInfoView(Card[] cards) {
		resetCardInfoView();
		if(cards != null && cards.length > 0) {
			for(Card card : cards) {
				if (!panelPool.isEmpty()) {
					cardInfoPanel = panelPool.pop();
				}else {
					cardInfoPanel = new CardInfoPanel(platform, inflater, this, context);
				}
				cardInfoPanel.initWithData(card);
				cardInfoContainer.addView(cardInfoPanel.getItemView());
			}
		}
	}
	
	/**
	 * Expects every child view to carry its CardInfoPanel as its tag. The panels are collected by
	 * index before removeAllViews, so the indexes stay valid during the loop.
	 */
	private synchronized void resetCardInfoView() {
		int count = cardInfoContainer.getChildCount();
		if(count > 0) {
			for(int i=0;i<count;i++) {
				CardInfoPanel cardInfoPanel = (CardInfoPanel)cardInfoContainer.getChildAt(i).getTag();
				panelPool.push(cardInfoPanel);
			}
			cardInfoContainer.removeAllViews();
		}
	}

	/**
	 * The Button test has to come before the TextView test because Button extends TextView; in the
	 * reverse order every button would fall into the TextView branch.
	 */
	@Override
	public void onClick(View v) {
		try{
			if(v instanceof Button) {
				Button btn = (Button)v;
				if(btn == editCustBtn) {
					customerModule.switchEditCustView();
					// The edit screen is made visible first and then filled with the customer
					// currently shown here.
					customerUpdateView.initWithData(this.customer);
				}else if(btn == publishBtn) {
					customerModule.switchPublishCardView();
				}else if(btn == physicalBtn) {
					// After switching to the physical-card screen, focus is moved to the scan
					// button, with ENTITY_TAG passed to select the card input mode.
					customerModule.switchEntityCardView();
					//设置点击实体卡按钮获取焦点
					context.scanBtnGetFocus(ENTITY_TAG);
				}else if(btn == removeCustBtn) {
					// opType is recorded before the dialog opens so the later confirm click knows
					// which action to run.
					opType = TYPE_REMOVE_CUST;
					messageBox.show(context.getString(R.string.tip), context.getString(R.string.sure_to_delete_customer));
					messageBox.setConfirmListener(this);
				}else if(btn == this.messageBox.getConfrimBtn()) {
					// The dialog is closed before the remote action starts.
					messageBox.hide();
					if(TYPE_REMOVE_CUST.equals(opType)) {
						removeCustomer();
					} else if(TYPE_STOP_CARD.equals(opType)){
						stopCard();
					}else if(TYPE_SEND_SMS.equals(opType)) {
					}
				}
			}else if(v instanceof TextView) {
				TextView btn = (TextView)v;
				if(btn == addinfoBtn) {
					// Each click flips the extra-info section between shown and gone.
					if(addinfoContainer.getVisibility() == View.VISIBLE) {
						addinfoContainer.setVisibility(View.GONE);
					}else {
						addinfoContainer.setVisibility(View.VISIBLE);
					}
				}else if(btn==checkCardDetailBtn){
					//查看电子卡
					customerModule.switchElecCardView();
				}
			}
		}catch(Throwable t) {
			// Any failure in a click handler is passed to the shared handler instead of
			// propagating out of the listener.
			exceptionHandler.handlerException(t);
		}
		
	}
	
	/**
	 * Deletes customerId remotely; on success it asks customerDataView, which must be set, to
	 * reload its data on the UI thread.
	 */
	private void removeCustomer() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.delCustomer(customerId);
					if(remoteResult != null && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customerDataView.initDataView();
							}
						});
					}
					progressBox.hide();
				}catch(Throwable t) {
					exceptionHandler.handlerException(t);
				}
				
			}
		});
	}
	
	/**
	 * Stops the card stored by stopUseCard; on success it reloads the card rows, and
	 * initCardInfoData then starts its own background thread.
	 */
	private void stopCard() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = customerService.stopCard(cardId);
					if(remoteResult != null && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initCardInfoData();
							}
						});
					}
					progressBox.hide();
				}catch(Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	/**
	 * Only records the card and the operation and asks for confirmation; the remote stop happens
	 * later in onClick.
	 */
	public void stopUseCard(String cardId) {
		this.cardId = cardId;
		opType = TYPE_STOP_CARD;
		messageBox.show(context.getString(R.string.tip), context.getString(R.string.suretostop));
		messageBox.setConfirmListener(this);
	}
	
	/**
	 * Passes the current customerId along with the phone number and card type name.
	 */
	public void sendMsgAgain(String phoneNum, String kindCardName) {
		sendMessageBox.show(phoneNum, this.customerId, kindCardName);
	}
	
	public void updateCardPassword(String cardId) {
		// A null or blank card id is ignored, so the dialog never opens without a card.
		if(StringUtils.isNotBlank(cardId)) {
			this.updatePasswordBox.show(cardId);
		}
	}
	
	/**
	 * Clears only the text fields and visibility; the customer, customerId and the card rows
	 * themselves are kept, and the rows are hidden through their container.
	 */
	private void reset() {
		nameTxt.setText("");
		cardNameTxt.setText("");
		sexTxt.setText("");
		phoneTxt.setText("");
		birthTxt.setText("");
		phonesTxt.setText("");
		namesTxt.setText("");
		sexsTxt.setText("");
		birthsTxt.setText("");
		emailTxt.setText("");
		IDcardTxt.setText("");
		companyTxt.setText("");
		jobTxt.setText("");
		workTxt.setText("");
		infoTxt.setText(""); 
		addinfoContainer.setVisibility(View.GONE);
		cardInfoContainer.setVisibility(View.GONE);
	}

	@Override
	public void setVisibility(int visibility) {
		customerDetailView.setVisibility(visibility);
	}
	
	/**
	 * Like the other setters, this must run before the calls that use the view, because those
	 * calls do not check for null.
	 */
	public void setCustomerCardView(CustomerCardView customerCardView) {
		this.customerCardView = customerCardView;
	}
	
	public void setCustomerDataView(CustomerDataView customerDataView) {
		this.customerDataView = customerDataView;
	}
	
	public void setCustomerUpdateView(CustomerUpdateView customerUpdateView) {
		this.customerUpdateView = customerUpdateView;
	}

	public void setCustomerEntityCardView(CustomerEntityCardView customerEntityCardView) {
		this.customerEntityCardView = customerEntityCardView;
	}

	/**
	 * 显示会员卡充值或使用界面
	 * @param card
	 */
	public void showChargeView(Card card) {
		customerModule.switchShowchargeAndUseView(card);
	}
	
	public void showCoreView(String cardId){
		customerModule.switchCoreView(cardId);
	}
		
	/**
	 * Delegates to the physical-card view, which must have been injected through
	 * setCustomerEntityCardView.
	 */
	public void findCard(String inputCode){
		customerEntityCardView.findCard(inputCode);
	}

}
