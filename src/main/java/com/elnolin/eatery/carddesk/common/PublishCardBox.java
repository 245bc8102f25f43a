/*
 * Shows a popup that either confirms publishing a message card or previews one, inside a shared
 * FrameLayout. The constructor inflates and attaches the layout and binds the cancel and close
 * buttons to hide it. The finish action belongs to the caller through setFinishListener. show
 * displays the send area with a count and text taken from the caller, while showView displays the
 * close area with a count and a shop preview line. Each of them sets which of the two containers
 * is visible.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.customer.CustomerEntityCardView;
import com.elnolin.eatery.carddesk.customer.CustomerPublishCardView;

public class PublishCardBox implements IView {

	private CardApplication application;
	private Platform platform;
	private MainActivity context;
	private View publishCardView;
	private Button cancelBtn,finishBtn,closeBtn;
	private FrameLayout container,sentCardContainer,closeContainer;
	private TextView messageNumTxt,messageTxt;
	
	private LayoutInflater inflater;
	private Object data;

	public PublishCardBox(CardApplication application,Platform platform,MainActivity context, LayoutInflater inflater,
						  FrameLayout container) {
		this.application=application;
		this.platform=platform;
		this.context=context;
		this.inflater=inflater;
		this.container=container;
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		publishCardView = inflater.inflate(R.layout.publish_card_popup, null);
		container.addView(publishCardView);
		cancelBtn = (Button) publishCardView.findViewById(R.id.btn_cancel);
		finishBtn = (Button) publishCardView.findViewById(R.id.btn_sure_publish);
		closeBtn = (Button) publishCardView.findViewById(R.id.btn_close);
		messageNumTxt = (TextView) publishCardView.findViewById(R.id.txt_message_num);
		messageTxt = (TextView) publishCardView.findViewById(R.id.txt_message_info);
		
		sentCardContainer=(FrameLayout) publishCardView.findViewById(R.id.sent_card_container);
		closeContainer=(FrameLayout) publishCardView.findViewById(R.id.close_container);
	}

	private void initButtonEvent() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	public void setFinishListener(View.OnClickListener onClickListener){
		finishBtn.setOnClickListener(onClickListener);
	}
	
	public Button getFinishBtn(){
		return finishBtn;
	}
	
	/**
	 * The text depends on the caller's runtime type. For a CustomerPublishCardView, its own
	 * message text is used and messageInfo is ignored. A CustomerEntityCardView uses messageInfo.
	 * Any other caller gets an empty message and keeps the previous count text.
	 */
	public void show(int messageNum,String messageInfo,Object caller) {
		publishCardView.bringToFront();
		publishCardView.setVisibility(View.VISIBLE);
		sentCardContainer.setVisibility(View.VISIBLE);
		closeContainer.setVisibility(View.GONE);
		// Cleared first so that a caller of neither known type never sees a stale message.
		messageTxt.setText("");
		if(caller instanceof CustomerPublishCardView){
			// For example, messageNum 3 shows "3" followed by the MULTI_000017 string resource.
			messageNumTxt.setText(String.valueOf(messageNum) + context.getString(R.string.MULTI_000017));
			messageTxt.setText(((CustomerPublishCardView)caller).getMessageText());
		}
		if(caller instanceof CustomerEntityCardView){
			messageNumTxt.setText(String.valueOf(messageNum) + context.getString(R.string.MULTI_000017));
			messageTxt.setText(messageInfo);
		}
	}
	
	public void showView(int messageNum,String shopName){
		publishCardView.bringToFront();
		publishCardView.setVisibility(View.VISIBLE);
		sentCardContainer.setVisibility(View.GONE);
		closeContainer.setVisibility(View.VISIBLE);
		messageNumTxt.setText(String.valueOf(messageNum) + context.getString(R.string.MULTI_000017));
		// The shop name is wrapped in 【】 after the preview-detail resource text. Java string
		// concatenation turns a null shopName into "null".
		messageTxt.setText(context.getString(R.string.message_preview_detail)+ "【" + shopName + "】");
	}
	
	/**
	 * Has the same effect as setVisibility(View.INVISIBLE).
	 */
	public void hide() {
		publishCardView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setVisibility(int visible) {
		publishCardView.setVisibility(visible);
	}
}
