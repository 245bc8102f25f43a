/*
 * Shows a popup listing previously used login names, taken from a comma-separated string, so the
 * user can pick or remove one. initDataView stores the client and returns existing rows to a stack
 * pool before building a row for each name. Picking calls finishSelect, which forwards the name to
 * the client and hides the popup. removeUser pools the row, detaches it and asks the client to
 * drop the record. The cancel button only makes the popup invisible.
 */
package com.elnolin.eatery.carddesk.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.carddesk.ISelectUserClient;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.login.item.UsersItem;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class SelectUserBox implements IView {
	private Activity context;
	private ISelectUserClient selectUserClient;
	private View selectLoginView;
	private TextView titleTxt;
	private LinearLayout itemList;
	private Button cancelBtn;
	private LayoutInflater inflater;
	private Stack<UsersItem> userItemPool;
	private FrameLayout globalContainerView;
	
	public SelectUserBox(Activity context,LayoutInflater inflater,FrameLayout globalContainerView){
		this.context=context;
		this.inflater=inflater;
		this.globalContainerView=globalContainerView;
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		selectLoginView = inflater.inflate(R.layout.login_user_popup, null);
		globalContainerView.addView(selectLoginView);
		titleTxt = (TextView)selectLoginView.findViewById(R.id.txt_title);
		itemList = (LinearLayout) selectLoginView.findViewById(R.id.list_item);
		cancelBtn = (Button) selectLoginView.findViewById(R.id.btn_cancel);
		// The pool is created here because initMainView runs from the constructor before any fill.
		userItemPool = new Stack<UsersItem>();
	}

	private void initButtonEvent(){
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * The client is replaced on every call, so finishSelect and removeUser report to the most
	 * recent one.
	 */
	public void initDataView(String title,String historyLoginUsers,ISelectUserClient selectUserClient){
		titleTxt.setText(title);
		this.selectUserClient = selectUserClient;
		resetList();
		if(StringUtils.isNotBlank(historyLoginUsers)){
			// For example, "u1,u2" gives two rows. Blank input gives none. "u1,,u2" gives three
			// rows, the middle one with an empty name.
			String[] historyUsers = historyLoginUsers.split(",");
			if(historyUsers!=null&&historyUsers.length>0){
				for (int i = 0; i < historyUsers.length; i++) {
					UsersItem userItem;
					if(!userItemPool.isEmpty()){
						userItem = userItemPool.pop();
					}else{
						userItem = new UsersItem(context,inflater,this,globalContainerView);
					}
					userItem.initWithUsername(historyUsers[i]);
					itemList.addView(userItem.getItemView());
				}
			}
		}
	}
	
	public void finishSelect(String username){
		selectUserClient.finishSelect(username);
		hide();
	}
	
	/**
	 * The row goes back to the pool before its view is removed, so the next initDataView can reuse
	 * it.
	 */
	public void removeUser(UsersItem userItem, String username){
		userItemPool.push(userItem);
		itemList.removeView(userItem.getItemView());
		selectUserClient.removeUserRecord(username);
	}
	
	/**
	 * Each row view's tag must hold its UsersItem, or the cast fails.
	 */
	private void resetList(){
		if(itemList.getChildCount()>0){
			// The count is re-read on each pass, but nothing is removed until after the loop.
			for(int i = 0; i<itemList.getChildCount(); i++){
				UsersItem userItem = (UsersItem)itemList.getChildAt(i).getTag();
				userItemPool.push(userItem);
			}
			itemList.removeAllViews();
		}
	}

	public void show() {
		selectLoginView.bringToFront();
		selectLoginView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		selectLoginView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		selectLoginView.setVisibility(visibility);
	}

}
