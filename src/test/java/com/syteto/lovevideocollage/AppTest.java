package com.syteto.lovevideocollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.syteto.utils.AppData;
import com.syteto.utils.MediaHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Runs the app from MainActivity on photos that each test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	MainActivity main;

	@Before
	public void resetAppState() {
		AppData.selectedImagePaths.clear();
		AppData.bitmapItems.clear();
		AppData.textStyles.clear();
		AppData.audioPath = null;
		AppData.isAudioSelected = false;
		MediaHolder.getInstance().mediaPlayer = null;
	}

	/** A JPEG of one colour. */
	static File photo(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** Answers the picker that activity opened with these files; returns what it then started. */
	static Intent answerPicker(Activity activity, File... files) {
		Intent picker = shadowOf(activity).getNextStartedActivity();
		Intent data = new Intent();
		ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(files[0]));
		for (int i = 1; i < files.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
		}
		data.setClipData(clip);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a MainActivity button, picks the files, and returns the intent of the screen it opens. */
	Intent pick(int buttonId, File... files) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(buttonId).performClick();
		return answerPicker(main, files);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view as drawn. */
	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void touch(View view, int action, float x, float y, long time) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
