/*
 * Represents one user row in a UserSelectView, reusing the small_single_item layout. The
 * constructor inflates the view and wires its button, initWithUser shows the user's name and
 * clears the mark, and each click toggles selection. Selecting hands this item to selectUser,
 * while deselecting hands null, so the view is told that no user is chosen. The isSelected field
 * tracks the check image and decides which branch the next click takes.
 */
package com.elnolin.eatery.carddesk.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.view.UserSelectView;
import com.elnolin.eatery.security.bo.User;

public class UserItem implements IViewItem {
	private View itemView;
	private Button itemBtn;
	private TextView nameTxt;
	private UserItem userItem;
	private boolean isSelected = false;
	private User user;
	private Platform platform;
	private LayoutInflater inflater;
	private ImageView selectImg;
	private IExceptionHandler exceptionHandler;
	private UserSelectView userSelectView;

	public UserItem(CardApplication application, LayoutInflater inflater,
			UserSelectView userSelectView) {
		super();
		this.platform = application.getPlatform();
		this.inflater = inflater;
		this.userSelectView = userSelectView;
		this.exceptionHandler = platform.getExceptionHandler();
		// init runs inside the constructor, so inflater and userSelectView must be assigned before
		// it.
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	public void initMainView() {
		itemView = inflater.inflate(R.layout.small_single_item, null);
		itemView.setTag(this);
		nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
		selectImg = (ImageView) itemView.findViewById(R.id.img_select);
	}

	/**
	 * The user must be non-null, since its name is read at once; until this runs, getUser returns
	 * null.
	 */
	public void initWithUser(User user) {
		this.user = user;
		nameTxt.setText(user.getName());
		setSelected(false);
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected) {
			selectImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the image's space, so the row does not shift when
			// selection changes.
			selectImg.setVisibility(View.INVISIBLE);
		}
	}

	private void initButtonEvent() {
		itemBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemSelect();
			}
		});
	}

	public void itemSelect() {
		try {
			if (isSelected) {
				setSelected(false);
				// Clearing userItem first makes null the value passed to selectUser.
				this.userItem = null;
				userSelectView.selectUser(this.userItem);
			} else {
				setSelected(true);
				userSelectView.selectUser(this);
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	public User getUser() {
		return user;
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
