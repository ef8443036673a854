/*
 * Drives the video screen under Robolectric: loading picked photos, timed playback with music,
 * frame, filter, sticker and text overlays, and the back button. Tests get the activity from a
 * pick intent or from the video helper's ActivityController. They check the shared AppData lists
 * and the MediaHolder player that the screen fills. Timed steps move the main looper's clock with
 * later instead of waiting in real time.
 */
package com.syteto.lovevideocollage;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syteto.utils.AppData;
import com.syteto.utils.MediaHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Issue 6: the video screen. */
public class VideoMakingActivityTest extends AppTest {
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;

	/**
	 * Moves the main looper's clock forward by ms and runs everything that falls due in that span.
	 */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The centre of the photo that the preview shows. */
	static int shown(VideoMakingActivity screen) {
		// (160, 160) is the middle of the 320 px preview bitmap; the drawable must be a
		// BitmapDrawable.
		ImageView preview = screen.findViewById(R.id.img_preview);
		return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(160, 160);
	}

	static void click(VideoMakingActivity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	@Test
	public void opensWithTheFirstPhotoAtOnceThenLoadsAllInOrderAndCopiesFfmpeg() throws Exception {
		// Deleted first, so the copy checked at the end comes from this run.
		File ffmpeg = new File("/data/data/com.syteto.lovevideocollage/ffmpeg");
		ffmpeg.delete();
		Intent next = pick(R.id.btn_video, photo("a", RED), photo("b", GREEN), photo("c", BLUE));
		assertEquals(VideoMakingActivity.class.getName(), next.getComponent().getClassName());
		VideoMakingActivity screen = Robolectric.buildActivity(VideoMakingActivity.class, next).setup().get();
		// The first photo shows while a ProgressDialog is up, before loading is done.
		assertColor(RED, shown(screen));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);

		awaitLoad(screen);
		// Loaded bitmaps keep pick order.
		assertEquals(3, AppData.bitmapItems.size());
		int[] colors = { RED, GREEN, BLUE };
		for (int i = 0; i < 3; i++) {
			assertColor(colors[i], AppData.bitmapItems.get(i).bitmap.getPixel(160, 160));
		}
		assertFalse(loading.isShowing());
		// The copy must be executable and match the asset byte for byte.
		assertTrue(ffmpeg.canExecute());
		assertArrayEquals(screen.getAssets().open("ffmpeg").readAllBytes(), Files.readAllBytes(ffmpeg.toPath()));
	}

	@Test
	@Config(instrumentedPackages = "com.syteto.lovevideocollage") // its System.currentTimeMillis follows the looper's clock
	public void playStepsThroughThePhotosWithTheMusicAndPauseStopsBoth() throws Exception {
		// The controller is kept so chooseMusic can act on it.
		ActivityController<VideoMakingActivity> controller = video(photo("a", RED), photo("b", GREEN), photo("c", BLUE));
		VideoMakingActivity screen = controller.get();
		chooseMusic(controller, 10);
		click(screen, R.id.btn_play_pause);
		MediaPlayer player = MediaHolder.getInstance().mediaPlayer;
		assertTrue(player.isPlaying());
		// Each photo stays two counted seconds: red at 1.9 s, green by 2.3 s, blue by 4.5 s.
		later(1900);
		assertColor(RED, shown(screen));
		later(400); // two counted seconds, each a little over 1 s
		assertColor(GREEN, shown(screen));
		later(2200);
		assertColor(BLUE, shown(screen));

		click(screen, R.id.btn_play_pause);
		assertFalse(player.isPlaying());
		int stoppedAt = player.getCurrentPosition();
		// Pausing stops the music past 4 s of play.
		assertTrue(stoppedAt >= 4000);
		// Five more seconds change neither the preview nor the music position.
		later(5000);
		assertColor(BLUE, shown(screen));
		assertEquals(stoppedAt, player.getCurrentPosition());

		click(screen, R.id.btn_play_pause);
		assertTrue(player.isPlaying());
		// Play resumes from the paused position.
		assertEquals(stoppedAt, player.getCurrentPosition());
		later(2300);
		// After the third photo, the cycle starts again at red.
		assertColor(RED, shown(screen));
	}

	@Test
	public void timeIsOneToFourSecondsOrAManualNumber() throws Exception {
		VideoMakingActivity screen = video(photo("a", RED)).get();
		int[] options = { R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4 };
		for (int i = 0; i < 4; i++) {
			// Each of the four options sets seconds 1 to 4 and closes the panel.
			click(screen, R.id.btn_time_slote);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.include_time).getVisibility());
			click(screen, options[i]);
			assertEquals(i + 1, screen.secondsPerFrame);
			assertEquals(View.GONE, screen.findViewById(R.id.include_time).getVisibility());
		}

		click(screen, R.id.btn_time_slote);
		click(screen, R.id.txt_manual);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView seconds = dialog.findViewById(R.id.edt_txt_new_playlist);
		// An empty entry and a non-number keep the dialog open and leave the last choice, 4, in
		// place.
		for (String wrong : new String[] { "", "x" }) {
			seconds.setText(wrong);
			dialog.findViewById(R.id.txt_new_playlist_create).performClick();
			assertTrue(wrong, dialog.isShowing());
			assertEquals(4, screen.secondsPerFrame);
		}
		seconds.setText("7");
		dialog.findViewById(R.id.txt_new_playlist_create).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(7, screen.secondsPerFrame);
		TextView extra = screen.findViewById(R.id.txt_extra);
		assertEquals("7", extra.getText().toString());
		// The accepted 7 becomes an extra option.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_extra_time).getVisibility());
		click(screen, R.id.txt_1);
		// Choosing 1 and then the extra option brings 7 back.
		click(screen, R.id.txt_extra);
		assertEquals(7, screen.secondsPerFrame);
	}

	@Test
	public void framesAndFiltersOverlayThePreviewAndNoneRemovesThem() throws Exception {
		VideoMakingActivity screen = video(photo("a", BLUE)).get();
		View preview = screen.findViewById(R.id.fl_main);
		ViewGroup frames = screen.findViewById(R.id.ll_frames), filters = screen.findViewById(R.id.ll_filters);
		click(screen, R.id.btn_frames);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.include_frames).getVisibility());
		// Item 1 of each strip.
		frames.getChildAt(1).performClick();
		click(screen, R.id.btn_effects);
		filters.getChildAt(1).performClick();
		assertColor(Color.rgb(255, 179, 0), draw(preview).getPixel(5, 160)); // frame_1's border
		assertColor(Color.rgb(48, 28, 154), draw(preview).getPixel(160, 160)); // filter_1's brown on blue

		// Item 0 of each strip removes the overlay, so plain blue shows again.
		frames.getChildAt(0).performClick();
		filters.getChildAt(0).performClick();
		assertColor(BLUE, draw(preview).getPixel(5, 160));
		assertColor(BLUE, draw(preview).getPixel(160, 160));
	}

	@Test
	public void stickersAreAddedBroughtToFrontAndDeletedThroughTheirHandles() throws Exception {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo online = manager.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null); // offline at the start, so no ad is set up
		VideoMakingActivity screen = video(photo("a", BLUE)).get();
		// Restored right after creation, so only the setup ran offline.
		network.setActiveNetworkInfo(online);
		ViewGroup stickers = screen.findViewById(R.id.fl_stickerview), icons = screen.findViewById(R.id.ll_scroll_sticker_category);
		View preview = screen.findViewById(R.id.fl_main);
		for (int i = 0; i < 2; i++) { // sticker_1 (red) then sticker_3 (green), 96 px, centred
			click(screen, R.id.btn_stickers);
			icons.getChildAt(i).performClick();
			idle();
		}
		// The red sticker, added first.
		View first = stickers.getChildAt(0);
		assertEquals(2, stickers.getChildCount());
		// The green one, added later, is drawn on top at the centre.
		assertColor(Color.rgb(67, 160, 71), draw(preview).getPixel(160, 160));

		// The green square now spans y 152 to 248, and the red one still spans 112 to 208.
		touch(stickers, ACTION_DOWN, 160, 160, 0); // drags the green one 40 px down
		touch(stickers, ACTION_MOVE, 160, 200, 50);
		touch(stickers, ACTION_UP, 160, 200, 100);
		// y = 125 hits only the red square. A plain tap must not change the order, so green still
		// shows at 190.
		touch(stickers, ACTION_DOWN, 160, 125, 1000); // a tap on the red one, above the green one
		touch(stickers, ACTION_UP, 160, 125, 1050);
		assertColor(Color.rgb(67, 160, 71), draw(preview).getPixel(160, 190));
		// (208, 112) is the red square's top-right corner. Its handle moves the red sticker to the
		// last child, drawn on top.
		touch(stickers, ACTION_DOWN, 208, 112, 2000); // the red one's top-right handle
		touch(stickers, ACTION_UP, 208, 112, 2050);
		assertSame(first, stickers.getChildAt(1));
		assertColor(Color.rgb(229, 57, 53), draw(preview).getPixel(160, 190));

		// The top-left handle deletes red. Green begins at y 152, so (160, 125) shows the photo
		// again.
		touch(stickers, ACTION_DOWN, 112, 112, 3000); // its top-left handle
		touch(stickers, ACTION_UP, 112, 112, 3050);
		assertEquals(1, stickers.getChildCount());
		assertColor(BLUE, draw(preview).getPixel(160, 125));
	}

	@Test
	public void textIsAddedAndADoubleTapEditsItInItsStyle() throws Exception {
		VideoMakingActivity screen = video(photo("a", BLUE)).get();
		ViewGroup stickers = screen.findViewById(R.id.fl_stickerview);
		TextView input = screen.findViewById(R.id.edt_txt_text), preview = screen.findViewById(R.id.txt_preview);
		SeekBar size = screen.findViewById(R.id.seekbar_txt_size);
		GridView colors = screen.findViewById(R.id.grid_text_color);
		click(screen, R.id.btn_texts);
		input.setText("Hi");
		// Size 50 and colour 2, red, are the style stored with this text.
		size.setProgress(50);
		click(screen, R.id.btn_text_color);
		colors.performItemClick(colors.getChildAt(2), 2, 2); // red
		idle();
		click(screen, R.id.txt_done);
		assertEquals(View.GONE, screen.findViewById(R.id.include_text).getVisibility());
		assertEquals(1, stickers.getChildCount());
		View text = stickers.getChildAt(0);

		// The panel is changed and closed without Done, so the double tap below must restore the
		// stored style, not these values.
		click(screen, R.id.btn_texts); // another style, then closed
		size.setProgress(20);
		colors.performItemClick(colors.getChildAt(4), 4, 4);
		click(screen, R.id.btn_cancel_text);
		doubleTap(stickers, 5000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.include_text).getVisibility());
		assertEquals("Hi", preview.getText().toString());
		assertEquals(RED, preview.getCurrentTextColor());
		assertEquals(50, size.getProgress());
		// Done after an edit replaces the sticker with a new view and keeps a single style.
		click(screen, R.id.txt_done);
		assertEquals(1, stickers.getChildCount());
		assertNotSame(text, stickers.getChildAt(0));
		assertEquals(1, AppData.textStyles.size());

		// A second edit replaces it again; a new text after an edit is a sticker of its own.
		doubleTap(stickers, 9000);
		// A second edit also replaces, and new text afterwards adds a second sticker.
		click(screen, R.id.txt_done);
		assertEquals(1, stickers.getChildCount());
		click(screen, R.id.btn_texts);
		input.setText("New");
		idle();
		click(screen, R.id.txt_done);
		assertEquals(2, stickers.getChildCount());
		assertEquals(2, AppData.textStyles.size());
		// So is a new text after an edit that was cancelled.
		doubleTap(stickers, 13000);
		click(screen, R.id.btn_cancel_text);
		click(screen, R.id.btn_texts);
		click(screen, R.id.txt_done);
		assertEquals(3, stickers.getChildCount());
	}

	@Test
	public void backStopsTheMusicAndCloses() throws Exception {
		ActivityController<VideoMakingActivity> controller = video(photo("a", RED));
		chooseMusic(controller, 10);
		click(controller.get(), R.id.btn_play_pause);
		MediaPlayer player = MediaHolder.getInstance().mediaPlayer;
		assertTrue(player.isPlaying());
		click(controller.get(), R.id.btn_video_maker_back);
		// Back releases the player fully, clears the holder and finishes the screen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(MediaHolder.getInstance().mediaPlayer);
		assertTrue(controller.get().isFinishing());
	}
}
