/*
 * Passes AppData.gradientResIds to ImageAdapter, so grid item i shows gradient drawable i.
 */
package com.syteto.adapters;

import android.app.Activity;
import android.content.Context;

import com.syteto.utils.AppData;

/** The text gradients of AppData.gradientResIds. */
public class GradientAdapter extends ImageAdapter {
	public GradientAdapter(Context context, Activity activity) {
		super(context, AppData.gradientResIds);
	}
}
