/*
 * Starting screen. Both buttons open the system picker for several images. onActivityResult
 * gathers the picked Uris, copies each one into the app's files as photo_0, photo_1 and so on,
 * stores those paths in AppData.selectedImagePaths and opens the collage or video screen. The
 * request code records which button was tapped, and copyUri is shared with SelectAudioActivity.
 */
package com.syteto.lovevideocollage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syteto.utils.AppData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The start: picks photos for a collage or a video, copies them into the app's files and opens
 * the screen with them.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final int PICK_COLLAGE = 1;
	private static final int PICK_VIDEO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btn_collage).setOnClickListener(this);
		findViewById(R.id.btn_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		// Any button other than btn_collage asks for a video, so the request code alone decides
		// the next screen.
		startActivityForResult(intent, v.getId() == R.id.btn_collage ? PICK_COLLAGE : PICK_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Several picked items arrive as ClipData, while a single pick may arrive only through
		// getData, so both are read.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		if (uris.isEmpty()) {
			return;
		}
		// Only a collage is capped at 8; a video takes any count from 1 up.
		if (requestCode == PICK_COLLAGE && uris.size() > 8) {
			Toast.makeText(this, "A collage takes 1 to 8 photos", Toast.LENGTH_LONG).show();
			return;
		}
		// The list is cleared first, so it holds only this pick, and the fixed names photo_i
		// overwrite the files of an earlier pick.
		AppData.selectedImagePaths.clear();
		try {
			for (int i = 0; i < uris.size(); i++) {
				AppData.selectedImagePaths.add(copyUri(this, uris.get(i), "photo_" + i));
			}
		} catch (IOException e) {
			Toast.makeText(this, "A picked photo could not be read", Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(new Intent(this, requestCode == PICK_COLLAGE ? CollageMakerActivity.class
				: VideoMakingActivity.class));
	}

	/** Copies what a picked Uri holds into the app's files under name, and returns its path. */
	static String copyUri(Context context, Uri uri, String name) throws IOException {
		// Two calls with the same name write the same file, and the second replaces the first.
		File file = new File(context.getFilesDir(), name);
		InputStream input = context.getContentResolver().openInputStream(uri);
		if (input == null) {
			throw new IOException("Cannot open " + uri);
		}
		new AssetCopier(input, file.getPath()).copy();
		return file.getAbsolutePath();
	}
}
