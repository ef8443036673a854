/*
 * Has no layout of its own. It opens the audio picker at once and finishes on any result; a picked
 * file is first copied into the app's files as audio.
 */
package com.syteto.lovevideocollage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syteto.utils.AppData;

import java.io.IOException;

/** Picks the music of the video: an audio file, copied into the app's files. */
public class SelectAudioActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				AppData.audioPath = MainActivity.copyUri(this, data.getData(), "audio");
				// Both fields change only after copyUri returns, so on an IOException they keep
				// their earlier values.
				AppData.isAudioSelected = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
