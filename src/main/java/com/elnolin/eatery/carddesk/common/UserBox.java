/*
 * Popup that hosts two child views in one inner FrameLayout, a user picker and a user management
 * screen, with only one visible at a time. initWithSelectClient stores a callback, loads the
 * picker with a preselected id and shows the box. Both children receive this box and call back
 * into switchToManageView, switchToSelectView and selectUser. selectUser hands the chosen User to
 * the stored callback and closes the box.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISelectUser;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.view.UserManageView;
import com.elnolin.eatery.carddesk.common.view.UserSelectView;
import com.elnolin.eatery.security.bo.User;

/**
 * 用户盒子类
 *
 */
public class UserBox implements IView, OnClickListener {

	private Button backgroundBtn;

	private FrameLayout mainContainer;
	
	private UserSelectView userSelectView;
	private UserManageView userManageView;

	private View userView;

	/**
	 * Set only by initWithSelectClient; selectUser relies on it having been set.
	 */
	private ISelectUser selectUserClient;

	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout container;
	private CardApplication application;

	/**
	 * 实例化类
	 * 
	 * @param context
	 * @param inflater
	 */
	public UserBox(CardApplication application, MainActivity context, LayoutInflater inflater,
			FrameLayout container) {
		this.application = application;
		this.context = context;
		this.container = container;
		this.inflater = inflater;

		init();
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	/**
	 * 加载类，并获取相关资源
	 */
	@Override
	public void initMainView() {
		userView = inflater.inflate(R.layout.user_box, null);
		container.addView(userView);

		// Inner frame that both child views are created into.
		mainContainer = (FrameLayout) userView.findViewById(R.id.main_container);

		backgroundBtn = (Button) userView.findViewById(R.id.btn_background);

		// Both children are built once here and share the inner frame; visibility switching
		// decides which one is seen.
		userSelectView = new UserSelectView(application, context, inflater,
				mainContainer, this);
		userManageView = new UserManageView(application, context, inflater, mainContainer,this);
	}

	/**
	 * 初始化按钮事件
	 */
	private void initButtonEvent() {
		backgroundBtn.setOnClickListener(this);
	}

	/**
	 * 选择类型的初始化
	 * 
	 * @param selectUserClient
	 *            选择员工的对象
	 * @param selectId
	 *            已选择的员工
	 */
	public void initWithSelectClient(ISelectUser selectUserClient,
			String selectId) {

		this.selectUserClient = selectUserClient;
		userSelectView.initDataView(selectId);
		// The picker is shown and the manager hidden, whatever screen was visible when the box was
		// last closed.
		userSelectView.setVisibility(View.VISIBLE);
		userManageView.setVisibility(View.INVISIBLE);

		show();
	}

	/**
	 * 重写的点击函数
	 */
	@Override
	public void onClick(View v) {
		try {
			Button btn = (Button) v;
			if (btn == backgroundBtn) {
				hide();
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * 切换到管理员工显示界面
	 */
	public void switchToManageView() {
		userSelectView.setVisibility(View.INVISIBLE);
		userManageView.setVisibility(View.VISIBLE);
		// Visibility flips before the reload, so the manager appears first and then refreshes its
		// data.
		userManageView.initDataView();
	}

	/**
	 * 切换到选择员工显示界面
	 */
	public void switchToSelectView() {
		userSelectView.setVisibility(View.VISIBLE);
		userManageView.setVisibility(View.INVISIBLE);
		// Uses the no-argument initDataView, unlike initWithSelectClient, which passes the
		// preselected id.
		userSelectView.initDataView();
	}

	/**
	 * 选择完一个员工
	 * 
	 * @param selectUser
	 *            已选择的员工
	 */
	public void selectUser(User selectUser) {
		// Both branches do the same thing, so a null user is passed on to the client unchanged.
		if (selectUser == null) {
			selectUserClient.finishSelect(selectUser);
		} else {
            selectUserClient.finishSelect(selectUser);
		}
		// The box closes only after the client's callback returns.
		hide();

	}

	/**
	 * 显示用户盒子
	 */
	public void show() {
		// bringToFront keeps the box above other popups in the shared container.
		userView.bringToFront();
		userView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏用户盒子
	 */
	public void hide() {
		userView.setVisibility(View.INVISIBLE);

	}

	/**
	 * 设置显示隐藏
	 */
	@Override
	public void setVisibility(int flag) {
		userView.setVisibility(flag);
    }
}
