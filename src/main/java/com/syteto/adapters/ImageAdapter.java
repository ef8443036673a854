/*
 * Backs the image pickers: the item count is the array's length, and item i shows resIds[i] in an
 * ImageView that ItemAdapter creates and sizes.
 */
package com.syteto.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Shows the drawable of each resource id given. */
class ImageAdapter extends ItemAdapter {
	private final int[] resIds;

	ImageAdapter(Context context, int[] resIds) {
		super(context, resIds.length);
		this.resIds = resIds;
	}

	@Override
	View createView() {
		return new ImageView(context);
	}

	@Override
	void bindView(View view, int position) {
		((ImageView) view).setImageResource(resIds[position]);
	}
}
