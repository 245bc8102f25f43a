/*
 * Numeric keypad inflated into a LinearLayout that writes into whichever TextView was last passed
 * to setInvokeItem. Every button gets the same listener type, which reads the button's tag string
 * and hands it to setNum, so the tags set in the layout ("clear", "backspace" or a digit) decide
 * what happens. The hasClicked flag and the digits limit decide whether a key replaces or extends
 * the current text. Callers set the target, and usually reset hasClicked, when focus moves to a
 * new field.
 */
package com.elnolin.eatery.carddesk.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;

/**
 * 数字键盘界面的控制类
 *
 */
public class SmallNumButtonView implements IView {

	private View numButtonView;
	private Button numBtn1;
	private Button numBtn2;
	private Button numBtn3;
	private Button numBtn4;
	private Button numBtn5;
	private Button numBtn6;
	private Button numBtn7;
	private Button numBtn8;
	private Button numBtn9;
	private Button numBtn0;
	private Button numBtnBack;
	private Button numBtnClear;

	/**
	 * Target field; null until setInvokeItem is called.
	 */
	private TextView invokeItem;
	/**
	 * While false, the next key replaces the target's text instead of appending; it becomes true
	 * after the first key.
	 */
	private boolean hasClicked = false;
	/**
	 * Maximum length before input restarts; 0 means no limit.
	 */
	private int digits = 0;

	private LinearLayout parentContainer;
	private LayoutInflater inflater;

	/**
	 * 实例化
	 * 
	 * @param parentContainer
	 * @param inflater
	 */
	public SmallNumButtonView(LinearLayout parentContainer,
			LayoutInflater inflater) {
		this.inflater = inflater;
		this.parentContainer = parentContainer;
		init();
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		initMainView();
		initButtonView();
		initButtonEvent();
	}

	/**
	 * 初始化主View
	 */
	@Override
	public void initMainView() {
		numButtonView = inflater.inflate(R.layout.small_num_input_view, null);
		parentContainer.addView(numButtonView);
	}

	private void initButtonView() {
		numBtn1 = (Button) numButtonView.findViewById(R.id.btn_1);
		numBtn2 = (Button) numButtonView.findViewById(R.id.btn_2);
		numBtn3 = (Button) numButtonView.findViewById(R.id.btn_3);
		numBtn4 = (Button) numButtonView.findViewById(R.id.btn_4);
		numBtn5 = (Button) numButtonView.findViewById(R.id.btn_5);
		numBtn6 = (Button) numButtonView.findViewById(R.id.btn_6);
		numBtn7 = (Button) numButtonView.findViewById(R.id.btn_7);
		numBtn8 = (Button) numButtonView.findViewById(R.id.btn_8);
		numBtn9 = (Button) numButtonView.findViewById(R.id.btn_9);
		numBtn0 = (Button) numButtonView.findViewById(R.id.btn_0);
		numBtnBack = (Button) numButtonView.findViewById(R.id.btn_backspace);
		numBtnClear = (Button) numButtonView.findViewById(R.id.btn_clear);
	}

	private void initButtonEvent() {
		// Each button gets its own listener instance; the class holds no state, so all instances
		// behave alike.
		numBtn1.setOnClickListener(new NumBtnClickListener());
		numBtn2.setOnClickListener(new NumBtnClickListener());
		numBtn3.setOnClickListener(new NumBtnClickListener());
		numBtn4.setOnClickListener(new NumBtnClickListener());
		numBtn5.setOnClickListener(new NumBtnClickListener());
		numBtn6.setOnClickListener(new NumBtnClickListener());
		numBtn7.setOnClickListener(new NumBtnClickListener());
		numBtn8.setOnClickListener(new NumBtnClickListener());
		numBtn9.setOnClickListener(new NumBtnClickListener());
		numBtn0.setOnClickListener(new NumBtnClickListener());
		numBtnBack.setOnClickListener(new NumBtnClickListener());
		numBtnClear.setOnClickListener(new NumBtnClickListener());
	}

	/**
	 * 数字按钮的点击响应类
	 */
	private class NumBtnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			// The tag is expected to be a String set on each button in the layout.
			String tag = (String) btn.getTag();
			setNum(tag);
		}
	}

	/**
	 * 设置显示的数字
	 * 
	 * @param num
	 */
	private void setNum(String num) {

		// Clear and backspace edit the text but leave hasClicked unchanged.
		if ("clear".equals(num) || "backspace".equals(num)) {
			if ("backspace".equals(num)) {
				if (invokeItem != null) {
					StringBuilder s = new StringBuilder();
					s.append(String.valueOf(invokeItem.getText()));
					// Backspace on empty text leaves it as is.
					if (s.length() > 0) {
						invokeItem.setText(s.deleteCharAt((s.length() - 1)).toString());
					}
				}
			} else {
				invokeItem.setText("");
			}
			return;
		} else {
			
			if (hasClicked) {
				String numStr = (String) invokeItem.getText();

				// With digits 4 and text "1234", pressing 5 gives "5": the full value is discarded
				// and input restarts.
				if (digits > 0 && numStr.length() >= digits) {
					numStr = "";
				}

				// A second decimal point is dropped, so "12.5" plus "." stays "12.5".
				if (".".equals(num) && numStr.contains(".")) {
					num = "";
				}

				numStr = numStr + num;
				invokeItem.setText(numStr);
			} else {
				// First key after a reset replaces the text, e.g. "100" with 7 pressed becomes
				// "7".
				hasClicked = true;
				invokeItem.setText(num);
			}
		}
	}

	/**
	 * 设置是否点击了输入框
	 * 
	 * @param hasClicked
	 */
	public void setHasClicked(boolean hasClicked) {
		this.hasClicked = hasClicked;
	}

	/**
	 * 设置输入的最大位数，达到后重新输入
	 * 
	 * @param digits
	 */
	public void setDigits(int digits) {
		this.digits = digits;
	}

	/**
	 * 设置控制的组件
	 * 
	 * @param invokeItem
	 */
	public void setInvokeItem(TextView invokeItem) {
		this.invokeItem = invokeItem;
	}

	@Override
	public void setVisibility(int flag) {
		numButtonView.setVisibility(flag);
	}

}
