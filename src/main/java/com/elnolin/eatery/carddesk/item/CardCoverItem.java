/*
 * Shows one card cover image as a tappable tile and reports the chosen CardSysCover to its
 * CardCoverBox. Construction inflates the tile and hooks the image click. initWithNameItem stores
 * the cover and asks Volley's shared request queue to download its file path, setting the bitmap
 * as the image background when the response arrives. A tap passes the currently held cover to
 * cardCoverBox.selectSingle.
 */
package com.elnolin.eatery.carddesk.item;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.elnolin.card.bo.CardSysCover;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.IViewItem;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.common.CardCoverBox;
import com.elnolin.eatery.carddesk.volleycache.VolleyTool;

public class CardCoverItem implements IViewItem {
	
	private ImageView cardCoverView;
	private View itemView;
	private LayoutInflater inflater;
	private Platform platform;
	private MainActivity context;
	private CardCoverBox cardCoverBox;
	private CardSysCover cardSysCover;

	public CardCoverItem(CardApplication application, MainActivity context,
			LayoutInflater inflater, CardCoverBox cardCoverBox) {
		this.context = context;
		this.platform = application.getPlatform();
		this.inflater = inflater;
		this.cardCoverBox = cardCoverBox;
		init();
	}

	@Override
	public void init() {

		initMainView();
		initButtonEvent();
	}

	@Override
	public void initMainView() {
		itemView = inflater.inflate(R.layout.card_cover_item, null);
		cardCoverView = (ImageView) itemView.findViewById(R.id.img_view);
	}

	private void initButtonEvent() {
		cardCoverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemSelect();
			}
		});
	}

	public void initWithNameItem(CardSysCover cardSysCover) {
		// A null argument keeps the cover stored by an earlier call, and that cover's image is
		// requested again.
		if(cardSysCover != null){
			this.cardSysCover = cardSysCover;
		}
		RequestQueue requestQueue = VolleyTool.getInstance(context)
				.getmRequestQueue();
		// A maximum width and height of 0 tell Volley to decode the image at its own size without
		// scaling. RGB_565 stores two bytes per pixel and has no alpha channel.
		ImageRequest coverImage = new ImageRequest(this.cardSysCover.getFilePath(),
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						cardCoverView.setBackgroundDrawable(new BitmapDrawable(
								response));
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(coverImage).setShouldCache(true);
		// The tile is shown right away; the picture is applied later, when the download response
		// arrives.
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void itemSelect() {
		cardCoverBox.selectSingle(cardSysCover);
	}

	@Override
	public View getItemView() {
		return this.itemView;
	}

	@Override
	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);
	}

}
