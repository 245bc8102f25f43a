/*
 * Keeps one keyboard view in the parent container and one target at a time. registeTarget sets
 * both the Button being typed into and the IKeyboardInput that receives confirm, while
 * setInvokeItem swaps only the Button. Every key click goes through setKey, which reads the
 * current text, edits it and writes it back.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnolin.eatery.carddesk.IKeyboardInput;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;

/**
 * 登录页面的大键盘
 * <p/>
 * Types into the text of the registered target Button (user name, password or shop code). Each
 * key carries its value in android:tag, as in SmallNumButtonView: a digit or letter is appended,
 * "backspace" and "clear" edit the text and "confirm" calls the target's confirmInput.
 */
public class LargeKeyboardView implements IView {

	private View keyboardView;

	private LinearLayout parentContainer;
	private LayoutInflater inflater;

	/**
	 * Receives confirm. It stays set when setInvokeItem changes or clears the Button being typed
	 * into.
	 */
	private IKeyboardInput keyboardInput;
	private Button invokeItem;

	public LargeKeyboardView(LinearLayout parentContainer, LayoutInflater inflater) {
		this.parentContainer = parentContainer;
		this.inflater = inflater;
		init();
	}

	@Override
	public void init() {
		initMainView();
		// Runs after inflation, so the recursive walk sees every key in the layout.
		initButtonEvent(keyboardView);
	}

	@Override
	public void initMainView() {
		keyboardView = inflater.inflate(R.layout.large_keyboard_view, null);
		parentContainer.addView(keyboardView);
	}

	/**
	 * Every Button with a tag in the keyboard is a key.
	 */
	private void initButtonEvent(View view) {
		// Buttons without a tag get no listener here, so they are not keys.
		if (view instanceof Button) {
			if (view.getTag() != null) {
				view.setOnClickListener(new KeyClickListener());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				initButtonEvent(group.getChildAt(i));
			}
		}
	}

	private class KeyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			setKey((String) v.getTag());
		}
	}

	private void setKey(String key) {
		// Confirm is checked first, so it works even when there is no Button to type into.
		if ("confirm".equals(key)) {
			if (keyboardInput != null) {
				keyboardInput.confirmInput();
			}
			return;
		}
		// Without a target, as while no login view is shown, the keys do nothing.
		if (invokeItem == null) {
			return;
		}
		// String.valueOf turns the CharSequence into a String so it can be cut or appended to.
		String text = String.valueOf(invokeItem.getText());
		if ("backspace".equals(key)) {
			// Empty text is left as it is. Otherwise the last character goes, so "12" becomes "1".
			if (text.length() > 0) {
				invokeItem.setText(text.substring(0, text.length() - 1));
			}
		} else if ("clear".equals(key)) {
			invokeItem.setText("");
		} else {
			// Any other tag is appended as typed: text "12" with key "3" becomes "123".
			invokeItem.setText(text + key);
		}
	}

	/**
	 * Keys now edit invokeItem, and confirm goes to keyboardInput.
	 */
	public void registeTarget(IKeyboardInput keyboardInput, Button invokeItem) {
		this.keyboardInput = keyboardInput;
		this.invokeItem = invokeItem;
	}

	/**
	 * A null item stops the keys from typing anywhere.
	 */
	public void setInvokeItem(Button invokeItem) {
		this.invokeItem = invokeItem;
	}

	@Override
	public void setVisibility(int visibility) {
		keyboardView.setVisibility(visibility);
	}
}
