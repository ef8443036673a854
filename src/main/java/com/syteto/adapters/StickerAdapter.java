/*
 * Shows whichever sticker drawable array the caller passes, one grid item per id.
 */
package com.syteto.adapters;

import android.content.Context;

/** The stickers of one category. */
public class StickerAdapter extends ImageAdapter {
	public StickerAdapter(Context context, int[] stickerResIds) {
		super(context, stickerResIds);
	}
}
