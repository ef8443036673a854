/*
 * Previews each font of AppData.fontPaths on the same centred sample text, with item i's typeface
 * loaded from asset path i.
 */
package com.syteto.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syteto.utils.AppData;

/** A sample word in each font of AppData.fontPaths. */
public class TextStyleAdapter extends ItemAdapter {
	public TextStyleAdapter(Context context, Activity activity) {
		super(context, AppData.fontPaths.length);
	}

	@Override
	View createView() {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText("Abc");
		return textView;
	}

	/**
	 * A typeface is created from the asset on every bind, including each time a recycled view is
	 * bound again.
	 */
	@Override
	void bindView(View view, int position) {
		((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), AppData.fontPaths[position]));
	}
}
