/*
 * Builds one inflated list row for a card kind and routes its button tap to the owner given at
 * construction. The owner fills the row with initDateView, which stores the KindCard that is later
 * passed back on a tap, and toggles its selection mark with setSelected. Every error from the tap
 * handling goes to the platform's exception handler.
 */
package com.elnolin.eatery.carddesk.cardsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.SelectKindCardBox;

/**
 * One card kind: its name and discount text. The same row serves the card-kind list of the
 * settings module and the kind chooser of SelectKindCardBox; a tap goes to whichever built it.
 */
public class CardSettingItem implements IViewItem {

	/**
	 * Null until initDateView runs; a tap before that passes null to the owner.
	 */
	private KindCard kindCard;

	private TextView nameTxt;
	private TextView valueTxt;
	/**
	 * Shown by setSelected(true) and hidden by setSelected(false), which keeps its space.
	 */
	private ImageView selectImg;
	private Button itemBtn;

	private View itemView;
	private LayoutInflater inflater;

	private IExceptionHandler exceptionHandler;

	/**
	 * Exactly one of these two is set, by the constructor used.
	 */
	private SelectKindCardBox selectKindCardBox;
	private CardSettingListView cardSettingListView;

	public CardSettingItem(Platform platform, LayoutInflater inflater, SelectKindCardBox selectKindCardBox,
			MainActivity context) {
		this.inflater = inflater;
		this.selectKindCardBox = selectKindCardBox;
		exceptionHandler = platform.getExceptionHandler();
		// init comes after inflater is stored, because initMainView inflates the layout with it.
		init();
	}

	public CardSettingItem(Platform platform, LayoutInflater inflater, CardSettingListView cardSettingListView) {
		this.inflater = inflater;
		this.cardSettingListView = cardSettingListView;
		exceptionHandler = platform.getExceptionHandler();
		init();
	}

	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		// Inflated with no parent, so the root's layout_ attributes are not applied; the owner
		// adds getItemView to its container.
		itemView = inflater.inflate(R.layout.card_setting_item, null);
		nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
		valueTxt = (TextView) itemView.findViewById(R.id.txt_value);
		selectImg = (ImageView) itemView.findViewById(R.id.img_select);
		itemBtn = (Button) itemView.findViewById(R.id.btn_item);
	}

	private void initButtonEvent() {
		itemBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemSelect();
			}
		});
	}

	/**
	 * Fills the row and shows it; SelectKindCardBox adds its rows invisible. The name keeps its spelling.
	 */
	public void initDateView(KindCard kindCard) {
		this.kindCard = kindCard;
		nameTxt.setText(kindCard.getName());
		valueTxt.setText(kindCard.getItemValue());
		setVisibility(View.VISIBLE);
	}

	public void setSelected(boolean isSelected) {
		if (isSelected) {
			selectImg.setVisibility(View.VISIBLE);
		} else {
			selectImg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void itemSelect() {
		try {
			// The box is checked first: a row built for the box sends just the KindCard, while a
			// list row sends itself.
			if (selectKindCardBox != null) {
				selectKindCardBox.selectSingle(kindCard);
			} else {
				cardSettingListView.selectItem(this);
			}
		} catch (Throwable t) {
			// Errors are reported here rather than thrown out of the click listener.
			exceptionHandler.handlerException(t);
		}
	}

	public KindCard getKindCard() {
		return kindCard;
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
