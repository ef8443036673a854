/*
 * A decoded photo kept together with the file path it came from.
 */
package com.syteto.utils;

import android.graphics.Bitmap;

/** One photo of the slideshow. */
public class BitmapItem {
	public Bitmap bitmap;
	public String path;
}
