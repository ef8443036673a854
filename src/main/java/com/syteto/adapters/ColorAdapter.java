/*
 * Fills a picker grid with plain swatches, one per entry of AppData.colors; ItemAdapter sizes and
 * recycles the views, and this class only makes and paints them.
 */
package com.syteto.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syteto.utils.AppData;

/** A swatch of each colour of AppData.colors. */
public class ColorAdapter extends ItemAdapter {
	public ColorAdapter(Context context, Activity activity) {
		super(context, AppData.colors.length);
	}

	@Override
	View createView() {
		return new View(context);
	}

	@Override
	void bindView(View view, int position) {
		view.setBackgroundColor(AppData.colors[position]);
	}
}
