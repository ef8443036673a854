/*
 * Drives the video screen through Robolectric, taps Done and reads the rendered MP4 back from disk
 * with ffprobe and ffmpeg through run. The helpers are shared by every test. done polls for the
 * share screen that the background render opens. duration and frame decode the written file. The
 * tests check layer pixels in decoded frames, output file numbering, a failed render reported by
 * toast, size and sound with music, photo order after reordering, and the share intent.
 */
package com.syteto.lovevideocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.syteto.lovevideocollage.VideoMakingActivityTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.syteto.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Issue 7: Done makes the video, and the share screen sends it. */
public class VideoRenderTest extends AppTest {
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;

	/** Taps Done, waits for the render, and returns the intent of the share screen it opens. */
	static Intent done(VideoMakingActivity screen) throws Exception {
		screen.findViewById(R.id.btn_done).performClick();
		Intent share = null;
		// The render finishes off the main thread, so this polls every 100 ms for up to 600 tries,
		// about 60 s, until the screen has started another activity.
		for (int i = 0; i < 600 && share == null; i++) {
			Thread.sleep(100);
			share = shadowOf(screen).getNextStartedActivity();
		}
		assertNotNull("no share screen", share);
		idle();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		return share;
	}

	static double duration(String video) throws Exception {
		// ffprobe prints only the container's duration in seconds, such as 6.000000 and a newline,
		// so trimming then parsing gives 6.0.
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video).trim());
	}

	/** Frame n of the video, as ffmpeg decodes it. */
	static Bitmap frame(String video, int n) throws Exception {
		// The PNG is written beside the video with n appended: VID_1.mp4 with n 2 gives
		// VID_1.mp42.png. The -y flag lets a later call overwrite it.
		File png = new File(video + n + ".png");
		// The comma in eq(n,N) is escaped because commas separate filters in an ffmpeg filter
		// graph. select keeps only frame n, and -frames:v 1 stops after it.
		run("ffmpeg", "-y", "-v", "error", "-i", video, "-vf", "select=eq(n\\," + n + ")", "-frames:v", "1", png.getPath());
		return BitmapFactory.decodeFile(png.getPath());
	}

	@Test
	public void doneMakesAnMp4OfTheLayersAndOpensTheShareScreen() throws Exception {
		// One tap in each of the frame, filter and sticker strips, plus the text Hi, puts every
		// layer kind into the render. Frame n is photo n+1, so frame 0 is red and frame 2 is blue.
		VideoMakingActivity screen = video(photo("a", RED), photo("b", GREEN), photo("c", BLUE)).get();
		click(screen, R.id.btn_frames);
		((ViewGroup) screen.findViewById(R.id.ll_frames)).getChildAt(1).performClick();
		click(screen, R.id.btn_effects);
		((ViewGroup) screen.findViewById(R.id.ll_filters)).getChildAt(1).performClick();
		click(screen, R.id.btn_stickers);
		((ViewGroup) screen.findViewById(R.id.ll_scroll_sticker_category)).getChildAt(0).performClick();
		click(screen, R.id.btn_texts);
		((TextView) screen.findViewById(R.id.edt_txt_text)).setText("Hi");
		idle();
		click(screen, R.id.txt_done);

		Intent share = done(screen);
		String video = new File(ImageUtils.getVideoDir(screen), "VID_1.mp4").getPath();
		assertEquals(video, share.getStringExtra("path"));
		// Three photos make 6 s, with 0.2 s allowed for encoding.
		assertEquals(6.0, duration(video), 0.2);
		Bitmap first = frame(video, 0), third = frame(video, 2);
		assertColor(Color.rgb(255, 179, 0), first.getPixel(5, 160)); // frame_1's border
		assertColor(Color.rgb(193, 28, 9), first.getPixel(60, 160)); // filter_1's brown on red
		assertColor(Color.rgb(48, 28, 154), third.getPixel(60, 160)); // and on blue
		assertColor(Color.rgb(229, 57, 53), third.getPixel(120, 160)); // sticker_1, on every photo
		int dark = 0; // the black text over the sticker's centre
		// Counts the pixels on row 160, for x from 140 to 179, whose red and green are both below
		// 60. Four of these 40 pixels are enough to show that the text was drawn.
		for (int x = 140; x < 180; x++) {
			dark += Color.red(first.getPixel(x, 160)) < 60 && Color.green(first.getPixel(x, 160)) < 60 ? 1 : 0;
		}
		assertTrue(dark >= 4);
		ShareActivity shareScreen = open(ShareActivity.class, share);
		assertEquals(video, shadowOf((VideoView) shareScreen.findViewById(R.id.video_share)).getVideoPath());

		String second = new File(ImageUtils.getVideoDir(screen), "VID_2.mp4").getPath();
		assertEquals(second, done(screen).getStringExtra("path"));
		assertEquals(6.0, duration(second), 0.2);
		// With VID_1 deleted, one video is counted, but VID_2 is taken: the next is VID_3.
		new File(video).delete();
		assertEquals(new File(ImageUtils.getVideoDir(screen), "VID_3.mp4").getPath(), done(screen).getStringExtra("path"));
	}

	@Test
	public void aFailedRenderOpensNoShareScreenAndSaysSo() throws Exception {
		VideoMakingActivity screen = video(photo("a", RED)).get();
		click(screen, R.id.btn_time_slote);
		click(screen, R.id.txt_manual);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edt_txt_new_playlist)).setText("0"); // ffmpeg refuses 1/0 images a second
		dialog.findViewById(R.id.txt_new_playlist_create).performClick();
		screen.findViewById(R.id.btn_done).performClick();
		// The toast is posted back to the main thread, so each wait also idles the looper. The
		// loop stops as soon as any toast exists.
		for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("The video could not be made", ShadowToast.getTextOfLatestToast());
		// Null means the failed render started no activity at all.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void doneWithMusicMakesA320SquareMp4WithSoundEndingWithTheShorter() throws Exception {
		ActivityController<VideoMakingActivity> controller = video(photo("a", RED), photo("b", GREEN), photo("c", BLUE));
		chooseMusic(controller, 3);
		String video = done(controller.get()).getStringExtra("path");
		String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", video);
		// ffprobe prints one line per stream, such as video,320,320 for the picture and audio for
		// the sound. The whole output becomes the failure message.
		assertTrue(streams, streams.contains("video,320,320") && streams.contains("audio"));
		assertEquals(3.0, duration(video), 0.3); // the music's 3 s, not the slideshow's 6
	}

	@Test
	public void reorderedPhotosLeadThePreviewAndTheVideo() throws Exception {
		ActivityController<VideoMakingActivity> controller = video(photo("a", RED), photo("b", GREEN), photo("c", BLUE));
		VideoMakingActivity screen = controller.get();
		screen.findViewById(R.id.btn_add_photos).performClick();
		// Pausing here and resuming after the positions screen closes makes the video screen's
		// onResume run, as it would on a device.
		controller.pause();
		ChangePositionsActivity positions = open(ChangePositionsActivity.class, shadowOf(screen).getNextStartedActivity());
		ViewGroup list = positions.findViewById(R.id.ll_positions);
		// Tapping the first row and then the third swaps them, so a, b, c becomes c, b, a, which
		// the frame colours below check.
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		positions.findViewById(R.id.btn_positions_back).performClick();
		assertTrue(positions.isFinishing());
		controller.resume();
		assertColor(BLUE, VideoMakingActivityTest.shown(screen)); // onResume shows the new first photo

		String video = done(screen).getStringExtra("path");
		assertColor(BLUE, frame(video, 0).getPixel(160, 160));
		assertColor(GREEN, frame(video, 1).getPixel(160, 160));
		assertColor(RED, frame(video, 2).getPixel(160, 160));
	}

	@Test
	public void shareSendsTheVideoFile() throws Exception {
		VideoMakingActivity screen = video(photo("a", RED)).get();
		// A collage in the same folder is no video: the first video is still VID_1.
		new File(ImageUtils.getVideoDir(screen), "Collage_1.jpg").createNewFile();
		ShareActivity share = open(ShareActivity.class, done(screen));
		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT. The file travels as EXTRA_STREAM and
		// must be the rendered VID_1.mp4 with data in it.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(ImageUtils.getVideoDir(screen), "VID_1.mp4").getPath(), file.getPath());
		assertTrue(new File(file.getPath()).length() > 0);
	}
}
