/*
 * Base of the Robolectric tests that drive the real app. resetAppState clears the static state of
 * AppData and MediaHolder so each test starts clean. pick taps a MainActivity button and answers
 * the image picker with test files, and video then opens the video screen and waits for its
 * background load. Further helpers make photos, draw views, send touches, compare colours loosely
 * and make a music file with the machine's ffmpeg.
 */
package com.syteto.lovevideocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.syteto.utils.AppData;
import com.syteto.utils.MediaHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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

	/** A 400x300 JPEG of one colour. */
	static File photo(String name, int color) throws Exception {
		return photo(name, color, color);
	}

	/** A 400x300 JPEG, its left half in one colour and its right half in another. */
	static File photo(String name, int left, int right) throws Exception {
		// The right half is painted by clipping to x 200 to 400 and filling, so the left colour
		// covers x 0 to 199.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(left);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(200, 0, 400, 300);
		canvas.drawColor(right);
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
		// The first file creates the ClipData and the rest are added as items, as in a multiple
		// pick, so at least one file is required.
		ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(files[0]));
		for (int i = 1; i < files.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
		}
		data.setClipData(clip);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
		// After the result, the next started intent is the screen MainActivity opened, or null
		// when no screen was opened, as with more than 8 photos for a collage.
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
		// Down time is 0 and the event time is as given; StickerView reads the event time for its
		// double-tap test.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Two taps at (160, 160), well within the double-tap timeout. */
	static void doubleTap(View view, long time) {
		// Down, up, down, up, a quarter of the timeout apart, so the second down comes half a
		// timeout after the first; for example, a 300 ms timeout gives 75 ms steps.
		long tap = ViewConfiguration.getDoubleTapTimeout() / 4;
		for (int i = 0; i < 4; i++) {
			touch(view, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 160, 160, time + i * tap);
		}
		idle();
	}

	/** Dispatches a touch with one pointer for each x, y pair given. */
	static void multiTouch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Each channel within 40 of the expected colour's. */
	static void assertColor(int expected, int actual) {
		// Compares blue, green and red in turn through shifts 0, 8 and 16, never alpha. For
		// example, #ffff0000 against #ffe01010 differs by 31 in red and by 16 in green and blue,
		// so it passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 40) {
				throw new AssertionError(String.format("expected #%08x, was #%08x", expected, actual));
			}
		}
	}

	/** Picks the photos for a video and opens the video screen once it has loaded them. */
	ActivityController<VideoMakingActivity> video(File... photos) throws Exception {
		ActivityController<VideoMakingActivity> screen =
				Robolectric.buildActivity(VideoMakingActivity.class, pick(R.id.btn_video, photos)).setup();
		awaitLoad(screen.get());
		return screen;
	}

	/**
	 * Blocks for up to 30 seconds for the screen's load task; get throws a TimeoutException if the
	 * task has not finished by then.
	 */
	static void awaitLoad(VideoMakingActivity screen) throws Exception {
		// the field's type, the screen's private LoadImagesTask, can only be reached reflectively
		Object task = VideoMakingActivity.class.getDeclaredField("loadTask").get(screen);
		((AsyncTask<?, ?, ?>) task).get(30, TimeUnit.SECONDS);
		// Runs what the finished task posted to the main looper, such as its onPostExecute.
		idle();
	}

	/** Chooses a tone of that length through Music and SelectAudioActivity's picker, then returns. */
	static void chooseMusic(ActivityController<VideoMakingActivity> screen, int seconds) throws Exception {
		File tone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
		// Writes a WAV sine tone of the given seconds with ffmpeg, so the test machine needs
		// ffmpeg on its path; -y overwrites the previous tone.
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=" + seconds, tone.getPath());
		screen.get().findViewById(R.id.btn_music).performClick();
		// Pauses the video screen as the picker covers it, so the resume afterwards follows the
		// screen's usual return path.
		screen.pause();
		Activity select = open(SelectAudioActivity.class, shadowOf(screen.get()).getNextStartedActivity());
		Intent picker = shadowOf(select).getNextStartedActivity();
		assertEquals("audio/*", picker.getType());
		shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
		assertTrue(select.isFinishing());
		screen.resume();
		// Registers the copied file with the shadow player, giving the tone's length in
		// milliseconds (5000 for 5 seconds) and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppData.audioPath),
				new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
	}

	/** Runs a program of the machine and returns its output. */
	static String run(String... command) throws Exception {
		// Error output is merged into the output, and assertEquals shows that output as its
		// message when the exit code is not 0.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
		return out;
	}
}
