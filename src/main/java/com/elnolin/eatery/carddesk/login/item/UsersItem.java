/*
 * Builds one row of a saved-user list from the login_user_item layout and routes its two buttons
 * back to the shared SelectUserBox. Tapping the row finishes the selection with this item's
 * username, and tapping delete asks the box to remove this item. The constructor runs init, which
 * inflates and binds the views before the clicks are wired, so initWithUsername can be called as
 * soon as the item is constructed.
 */
package com.elnolin.eatery.carddesk.login.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.SelectUserBox;

public class UsersItem implements IViewItem{
	public UsersItem(Activity context, LayoutInflater inflater,
			SelectUserBox selectUserBox, FrameLayout globalContainerView) {
		this.inflater = inflater;
		this.selectUserBox = selectUserBox;
		
		init();
	}

	private LayoutInflater inflater;
	private SelectUserBox selectUserBox;
	
	
	
	private View userItemView;
	private TextView userNameTxt;
	private Button userItemBtn;
	private Button delItemBtn;
	private String username;
	
	@Override
	public void init() {
		initMainView();
		initButtonEvent();
		initDataView();
	}

	@Override
	public void initMainView() {
		userItemView = inflater.inflate(R.layout.login_user_item, null);
		// The view carries its owning item as its tag, so code that holds only the view can get
		// back to this item.
		userItemView.setTag(this);
		userNameTxt = (TextView) userItemView.findViewById(R.id.txt_username);
		userItemBtn = (Button) userItemView.findViewById(R.id.btn_user_item);
		delItemBtn = (Button) userItemView.findViewById(R.id.btn_del);
	}
	
	/**
	 * Called from init while username is still null, so the shown name comes from
	 * initWithUsername.
	 */
	public void initDataView(){
		userNameTxt.setText(username);
	}
	
	public void initWithUsername(String username){
		this.username = username;
		userNameTxt.setText(this.username);
	}
	
	private void initButtonEvent(){
		userItemBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemSelect();
			}
		});
		
		delItemBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delLogUser();
			}
		});
	}
	
	public void delLogUser(){
		selectUserBox.removeUser(this, username);
	}

	@Override
	public void itemSelect() {
		selectUserBox.finishSelect(username);
	}

	@Override
	public void setVisibility(int visibility) {
		userItemView.setVisibility(visibility);
	}

	@Override
	public View getItemView() {
		return userItemView;
	}
	
}
