/*
 * One lazily created holder for the process; mediaPlayer stays null until some caller assigns a
 * player.
 */
package com.syteto.utils;

import android.media.MediaPlayer;

/** Holds the one MediaPlayer that plays the chosen music. */
public class MediaHolder {
	private static MediaHolder instance;
	public MediaPlayer mediaPlayer;

	public static MediaHolder getInstance() {
		if (instance == null) {
			instance = new MediaHolder();
		}
		return instance;
	}
}
