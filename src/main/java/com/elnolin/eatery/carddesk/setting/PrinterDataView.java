/*
 * Shows the printer settings panel: one button holds the printer width and another prints a test
 * page. At start the width is read from shared preferences, with a default of 32. Clicking the
 * width button hides this panel, points the OptionBook at this object and opens it with
 * Constants.WIDTH_ENUM and the current width preselected. OptionBook then calls finishSelect,
 * which stores the new width in the field and in preferences, and its hide shows this panel again.
 * setOptionBook must be called before the width button is used.
 */
package com.elnolin.eatery.carddesk.setting;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.IRepeatCallback;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.utils.PrintUtils;
import com.elnolin.eatery.card.utils.RepeatUtils;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;

/**
 * 打印机设置显示
 * 
 */
public class PrinterDataView implements IView, View.OnClickListener, ISingleSelect {

	private MainActivity context;
	private IExceptionHandler exceptionHandler;
	private LayoutInflater inflater;
	private FrameLayout dataContainer;
	private OptionBook optionBook;

	private View printDataView;

	private Button widthBtn;
	private Button printTestBtn;

	/**
	 * Id of the current width, kept equal to the value stored under PRINT_WIDTH so the option list
	 * can preselect it.
	 */
	private String widthId;

	private IPrintService printService;

	private SharedPreferences sharedPreferences;

	public PrinterDataView(CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout dataContainer) {
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;
		this.exceptionHandler = platform.getExceptionHandler();
		this.sharedPreferences = ShareUtils.getSP(Constants.APP_NAME, context);
		// Looked up once from the platform's bean factory and reused for every test print.
		this.printService = platform.getBeanFactory().getBean(IPrintService.class);
		init();
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		initMainView();
		initButtonView();
		initDataView();
	}

	/**
	 * 初始化主显示
	 */
	@Override
	public void initMainView() {
		printDataView = inflater.inflate(R.layout.printer_data_view, null);
		dataContainer.addView(printDataView);
		widthBtn = (Button) printDataView.findViewById(R.id.btn_width);
		printTestBtn = (Button) printDataView.findViewById(R.id.btn_printer_test);
	}

	/**
	 * 初始化按钮事件
	 * 
	 */
	private void initButtonView() {
		widthBtn.setOnClickListener(this);
		printTestBtn.setOnClickListener(this);
	}

	/**
	 * 初始化显示
	 * 
	 */
	private void initDataView() {
		// Falls back to 32 when no width has been saved yet.
		widthId = ShareUtils.getValue(sharedPreferences, Constants.PRINT_WIDTH, "32");
		widthBtn.setText(widthId);
	}

	@Override
	public void onClick(View v) {
		try {
			// The cast holds because this listener is registered only on widthBtn and
			// printTestBtn.
			Button btn = (Button) v;
			if (btn == widthBtn) {
				// INVISIBLE keeps this panel's place in the layout while the option list is on
				// top; OptionBook.hide later makes it visible again.
				printDataView.setVisibility(View.INVISIBLE);
				optionBook.init(this);
				optionBook.initDataView(Constants.WIDTH_ENUM, widthId, context.getString(R.string.width));
				optionBook.show();
			} else if (btn == printTestBtn) {
				// The width is read again from preferences here rather than taken from widthId. A
				// stored value that is not a number makes Integer.valueOf throw, and the catch
				// below passes that to the exception handler.
				final int charNum = Integer.valueOf(ShareUtils.getValue(sharedPreferences, Constants.PRINT_WIDTH, "32"));
				RepeatUtils.doOnce("printTest", System.currentTimeMillis(), new IRepeatCallback() {
					@Override
					public void execute() {
						// Builds the test content from charNum and sends it through
						// PrintUtils.printUsb.
						PrintUtils.printUsb(context, printService.printTest(charNum), 3, null, null);
					}
				}, exceptionHandler);
			}
		} catch (Throwable t) {
			// Any failure from the cast, the preference read or the print setup goes to the
			// handler instead of escaping the click.
			exceptionHandler.handlerException(t);
		}
	}

	@Override
	public void finishSelect(AbstractSingleItem singleItem) {
		// The item id is what gets saved and preselected; the item name is only the button label.
		widthId = singleItem.getItemId();
		widthBtn.setText(singleItem.getItemName());
		ShareUtils.updateValue(sharedPreferences, Constants.PRINT_WIDTH, widthId);
	}

	/**
	 * 设置显示
	 * 
	 * @param visibility
	 */
	@Override
	public void setVisibility(int visibility) {
		printDataView.setVisibility(visibility);
	}

	/**
	 * 显示界面
	 * 
	 */
	public void show() {
		printDataView.setVisibility(View.VISIBLE);
	}

	/**
	 * @param optionBook
	 *            the optionBook to set
	 */
	public void setOptionBook(OptionBook optionBook) {
		this.optionBook = optionBook;
	}

}
