/*
 * Shows the shop's card kinds as a list of CardSettingItem rows and passes taps on to the edit
 * pane. The constructor inflates the list into dataContainer and wires the add button, but it
 * loads nothing. initDataView fetches the kinds on a worker thread and rebuilds the rows on the UI
 * thread. Rows call back selectItem, which keeps currentItem as the one highlighted row.
 * cardSettingOperView comes through setCardSettingOperView after construction, and it must be set
 * before any row is tapped or the add button is clicked.
 */
package com.elnolin.eatery.carddesk.cardsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.module.CardSettingModule;

/**
 * 会员卡类型列表
 * <p/>
 * Left pane of the card-setting module. A row opens that card kind in CardSettingOperView, and
 * the add button opens an empty form there. The edit pane reloads this list after a save or
 * delete.
 */
public class CardSettingListView implements IView, View.OnClickListener {

	private Platform platform;
	private MainActivity context;
	private LayoutInflater inflater;
	private FrameLayout dataContainer;
	private CardSettingOperView cardSettingOperView;

	private IExceptionHandler exceptionHandler;
	private ProgressBox progressBox;
	private ICardService cardService;
	private ObjectMapper objectMapper;

	private View cardSettingListView;
	private Button addBtn;
	private LinearLayout itemList;

	/**
	 * The highlighted row, or null when there is none. At most one row is selected at a time, and
	 * it is cleared whenever the rows are rebuilt.
	 */
	private CardSettingItem currentItem;

	public CardSettingListView(CardApplication application, Platform platform,
			MainActivity context, LayoutInflater inflater,
			FrameLayout dataContainer, CardSettingModule cardSettingModule) {
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.dataContainer = dataContainer;

		// Services come from the platform, and the progress box comes from the application's box
		// register rather than being built here.
		this.exceptionHandler = platform.getExceptionHandler();
		this.progressBox = application.getMainBoxRegister().getProgressBox();
		this.cardService = platform.getBeanFactory().getBean(ICardService.class);
		this.objectMapper = platform.getObjectMapper();

		// Builds the views at once, so addBtn and itemList are ready before any other method runs.
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflated with no parent and then added to dataContainer, a FrameLayout that stacks it
		// over the module's other children.
		cardSettingListView = inflater.inflate(R.layout.card_setting_list_view, null);
		dataContainer.addView(cardSettingListView);
		addBtn = (Button) cardSettingListView.findViewById(R.id.btn_add);
		itemList = (LinearLayout) cardSettingListView.findViewById(R.id.item_list);
	}

	private void initButtonEvent() {
		addBtn.setOnClickListener(this);
	}

	/**
	 * Loads every card kind of the shop. Safe to call on the UI thread: the request runs on a
	 * worker thread and the rows are rebuilt on the UI thread.
	 */
	public void initDataView() {
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					progressBox.show();
					RemoteResult remoteResult = cardService.getKindCard(true);
					// A null or unsuccessful result leaves the current rows as they are.
					if (remoteResult != null && remoteResult.isSuccess()) {
						// The data field holds a JSON array of KindCard, one element per row.
						final KindCard[] kindCards = objectMapper.readValue(remoteResult.getData(), KindCard[].class);
						// Views may only be touched on the UI thread, so the rows are rebuilt
						// there. kindCards is final so the inner Runnable can read it.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									renderKindCards(kindCards);
								} catch (Throwable t) {
									exceptionHandler.handlerException(t);
								}
							}
						});
					}
					// Reached for both successful and unsuccessful results. ProgressBox posts hide
					// to the UI thread, so it can be called from this worker.
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	private void renderKindCards(KindCard[] kindCards) {
		// Old rows are dropped and currentItem is reset, because the selected row no longer exists
		// after the rebuild. A null array leaves the list empty.
		itemList.removeAllViews();
		currentItem = null;
		if (kindCards == null) {
			return;
		}
		for (KindCard kindCard : kindCards) {
			// Each row gets this view so that its click can call selectItem.
			CardSettingItem cardSettingItem = new CardSettingItem(platform, inflater, this);
			itemList.addView(cardSettingItem.getItemView());
			cardSettingItem.initDateView(kindCard);
		}
	}

	/**
	 * Marks the tapped row and opens its card kind in the edit pane.
	 */
	public void selectItem(CardSettingItem item) {
		// Unmarks the previous row first, so only one row shows as selected. Tapping the same row
		// again marks it again and reopens its card kind.
		if (currentItem != null) {
			currentItem.setSelected(false);
		}
		currentItem = item;
		currentItem.setSelected(true);
		// setCardSettingOperView must have been called before this line runs.
		cardSettingOperView.initWithKindCard(item.getKindCard());
	}

	@Override
	public void onClick(View v) {
		try {
			// Only addBtn is registered with this listener, so the cast holds.
			Button btn = (Button) v;
			if (btn == addBtn) {
				// Clears the row highlight, so the list no longer points at a card kind while the
				// empty form is open.
				if (currentItem != null) {
					currentItem.setSelected(false);
					currentItem = null;
				}
				// The id of the last opened card is dropped first, so the save creates a new
				// card kind.
				cardSettingOperView.clearAddKindCard();
				cardSettingOperView.reset();
				cardSettingOperView.setVisibility(View.VISIBLE);
			}
		} catch (Throwable t) {
			exceptionHandler.handlerException(t);
		}
	}

	/**
	 * The edit pane is passed in here rather than in the constructor. It must be set before the
	 * first row tap or add click.
	 */
	public void setCardSettingOperView(CardSettingOperView cardSettingOperView) {
		this.cardSettingOperView = cardSettingOperView;
	}

	@Override
	public void setVisibility(int visibility) {
		cardSettingListView.setVisibility(visibility);
	}
}
