/*
 * Lets the user reorder AppData.bitmapItems. populatePositions rebuilds a row of thumbnails, each
 * tagged with its list index, and onClick swaps the entries of two tapped thumbnails and then
 * rebuilds the row. The swap changes the shared list in place, so other screens see the new order
 * after this one finishes.
 */
package com.syteto.lovevideocollage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syteto.utils.AppData;
import com.syteto.utils.ImageUtils;

import java.util.Collections;

/** Shows the video's photos in order; a tap on one, then on another, swaps the two. */
public class ChangePositionsActivity extends Activity implements View.OnClickListener {
	LinearLayout positionsLayout;
	/**
	 * The first tapped thumbnail, or null while no tap is waiting for its partner.
	 */
	View selectedView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_positions);
		findViewById(R.id.btn_positions_back).setOnClickListener(this);
		positionsLayout = (LinearLayout) findViewById(R.id.ll_positions);
		populatePositions();
	}

	private void populatePositions() {
		positionsLayout.removeAllViews();
		for (int i = 0; i < AppData.bitmapItems.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.scroll_layout_items, positionsLayout, false);
			ImageView img = (ImageView) view.findViewById(R.id.img_layout);
			img.setImageBitmap(ImageUtils.createThumbnail(AppData.bitmapItems.get(i).bitmap, this));
			view.setTag(i);
			view.setOnClickListener(this);
			positionsLayout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_positions_back) {
			finish();
		} else if (selectedView == null) {
			v.setSelected(true);
			selectedView = v;
		} else {
			// The tags hold list indices. Rebuilding the row drops the highlight and tags every
			// thumbnail again, and tapping the same thumbnail twice swaps it with itself.
			Collections.swap(AppData.bitmapItems, (Integer) selectedView.getTag(), (Integer) v.getTag());
			selectedView = null;
			populatePositions();
		}
	}
}
