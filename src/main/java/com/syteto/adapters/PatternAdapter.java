/*
 * Passes AppData.patternResIds to ImageAdapter, so grid item i shows pattern drawable i.
 */
package com.syteto.adapters;

import android.content.Context;

import com.syteto.utils.AppData;

/** The text patterns of AppData.patternResIds. */
public class PatternAdapter extends ImageAdapter {
	public PatternAdapter(Context context) {
		super(context, AppData.patternResIds);
	}
}
