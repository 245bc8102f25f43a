/*
 * Shows one user in a UserManageView with a check mark for whether that user is a card seller.
 * initWithUser sets the mark from the user's IsCardSeller flag and fills in the name. Each click
 * flips the mark and the flag together, then passes the same User object to changeUser. The flag
 * is written on that User instance, so anything holding it sees the change, and clicks arrive
 * through onClick, registered on the item's own button.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.bo.Base;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.view.UserManageView;
import com.elnolin.eatery.security.bo.User;

public class UserManItem implements IViewItem, View.OnClickListener {
	private View itemView;
	private Button itemBtn;
	private View selectImg;
	private TextView nameTxt;
	private boolean isSelected = false;
	private User user;

	private Platform platform;
	private LayoutInflater inflater;
	private UserManageView userManageView;
	private IExceptionHandler exceptionHandler;

	public UserManItem(CardApplication application, LayoutInflater inflater,
			UserManageView userManageView) {
		super();
		this.platform = application.getPlatform();
		this.inflater = inflater;
		this.userManageView = userManageView;
		this.exceptionHandler = platform.getExceptionHandler();
		// init runs inside the constructor, so the view and the button listener exist as soon as
		// the item is built.
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	public void initMainView() {
		itemView = inflater.inflate(R.layout.user_manage_item, null);
		itemView.setTag(this);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
		selectImg = itemView.findViewById(R.id.img_select);
		nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
	}

	private void initButtonEvent() {
		itemBtn.setOnClickListener(this);
	}

	public void initWithUser(User user) {
		this.user = user;
		// Calling equals on Base.TRUE means a null flag counts as not a seller instead of
		// throwing.
		if (Base.TRUE.equals(user.getIsCardSeller())) {
			setSelected(true);
		} else {
			setSelected(false);
		}

		nameTxt.setText(user.getName());
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected) {
			selectImg.setBackgroundResource(R.drawable.linkicon_check);
		} else {
			selectImg.setBackgroundResource(R.drawable.linkicon_uncheck);
		}
	}

	public void onClick(View v) {
		try {
			itemSelect();
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * The branch follows isSelected, set by initWithUser or the last click; initWithUser must have
	 * run first, or user is null when the flag is written.
	 */
	public void itemSelect() {
		try {
			if (isSelected) {
				setSelected(false);
				user.setIsCardSeller(Base.FALSE);
				userManageView.changeUser(user);
			} else {
				setSelected(true);
				user.setIsCardSeller(Base.TRUE);
				userManageView.changeUser(user);
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	@Override
	public View getItemView() {
		return itemView;
	}

	@Override
	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);
	}

}
