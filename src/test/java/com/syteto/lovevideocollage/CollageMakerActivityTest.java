/*
 * Drives the collage screen under Robolectric and checks what each control leaves in its views and
 * in AppData. Each test picks solid-colour photos with the main screen's collage button and opens
 * the collage activity from the intent that pick returns. It then clicks, touches and draws the
 * views and checks pixels, sizes and positions. The helpers below all act on the collage field, so
 * they work only after collage(count) or an explicit open has set it. Every tap goes through idle
 * so that work the click posts to the main looper finishes before an assertion reads the views.
 */
package com.syteto.lovevideocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.syteto.sticker.StickerView;
import com.syteto.utils.AppData;
import com.syteto.utils.TextStyle;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class CollageMakerActivityTest extends AppTest {
	/**
	 * Photo i gets COLORS[i], so a slot can be matched to its photo by one pixel. Eight entries
	 * cover the most photos a collage takes, and a count above eight would throw
	 * ArrayIndexOutOfBoundsException in collage(count).
	 */
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
			Color.MAGENTA, Color.BLACK, Color.WHITE };

	/**
	 * The activity under test; it is reassigned by every call to collage(count) and by tests that
	 * open their own photo.
	 */
	CollageMakerActivity collage;

	/**
	 * Makes count photos named p0, p1, and so on, picks them with the collage button, opens the
	 * activity from the returned intent, and both stores and returns it. A second call in one test
	 * replaces the field, so later view lookups hit the new screen.
	 */
	CollageMakerActivity collage(int count) throws Exception {
		File[] photos = new File[count];
		for (int i = 0; i < count; i++) {
			photos[i] = photo("p" + i, COLORS[i]);
		}
		return collage = open(CollageMakerActivity.class, pick(R.id.btn_collage, photos));
	}

	/**
	 * Returns null for an id that is not in the current layout, and tap or bitmapOf would then
	 * throw NullPointerException.
	 */
	View view(int id) {
		return collage.findViewById(id);
	}

	void tap(int id) {
		// idle runs what the click posted, so the next assertion sees the panel or layout that the
		// click produced.
		view(id).performClick();
		idle();
	}

	/** Taps item index of the picker strip with the given id. */
	void tapItem(int stripId, int index) {
		((ViewGroup) view(stripId)).getChildAt(index).performClick();
		idle();
	}

	/**
	 * Works only on an ImageView showing a BitmapDrawable; any other drawable fails the test with
	 * ClassCastException.
	 */
	static Bitmap bitmapOf(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	@Test
	public void eachPhotoShowsInItsSlot() throws Exception {
		// Runs with two photos and with the full eight. Each slot must show its own colour at (5,
		// 5), near its top-left corner.
		for (int count : new int[] { 2, 8 }) {
			collage(count);
			int[] ids = { R.id.photo_1, R.id.photo_2, R.id.photo_3, R.id.photo_4, R.id.photo_5,
					R.id.photo_6, R.id.photo_7, R.id.photo_8 };
			for (int i = 0; i < count; i++) {
				assertColor(COLORS[i], bitmapOf(view(ids[i])).getPixel(5, 5));
			}
		}
	}

	@Test
	public void onePhotoGetsABlurredBackgroundAndTheMaskOfItsLayout() throws Exception {
		// One photo in two colours; with a single photo, the blurred background and the masked
		// upper blur are used instead of photo slots.
		collage = open(CollageMakerActivity.class, pick(R.id.btn_collage, photo("p", Color.RED, Color.BLUE)));
		// The red and blue halves meet in the middle: the blur mixes them there.
		int middle = bitmapOf(view(R.id.photo_blur_bg)).getPixel(160, 160);
		// The 60 to 200 window on both channels accepts any mix and rejects pure red or pure blue.
		assertTrue(Color.red(middle) > 60 && Color.red(middle) < 200 && Color.blue(middle) > 60 && Color.blue(middle) < 200);
		// x = 10 lies far from the seam, where the blur has only red to average.
		assertColor(Color.RED, bitmapOf(view(R.id.photo_blur_bg)).getPixel(10, 160));

		// The circle is cut out of the upper blur; its corners stay.
		Bitmap upper = bitmapOf(view(R.id.photo_upper_blur));
		// In the 320 px square, the circle has radius 160 about (160, 160). (256, 256) is 96 × √2
		// ≈ 135.8 from the centre, inside the circle. (5, 5) is about 219 away, outside it.
		assertEquals(0, Color.alpha(upper.getPixel(160, 160)));
		assertEquals(0, Color.alpha(upper.getPixel(256, 256)));
		assertEquals(255, Color.alpha(upper.getPixel(5, 5)));

		tap(R.id.btn_layouts);
		assertEquals(View.VISIBLE, view(R.id.include_layouts).getVisibility());
		// Layout item 1 has another mask: the centre is still cut out, but (256, 256) is covered
		// again.
		tapItem(R.id.ll_layouts, 1);
		upper = bitmapOf(view(R.id.photo_upper_blur));
		assertEquals(0, Color.alpha(upper.getPixel(160, 160)));
		assertEquals(255, Color.alpha(upper.getPixel(256, 256)));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void onePhotoBackgroundIsAsWideAsTheCollageAtAnyDensity() throws Exception {
		// At xhdpi a dp size and its pixel size differ. getDimensionPixelSize gives pixels at this
		// density, so the background must be sized in converted pixels to match.
		collage = open(CollageMakerActivity.class, pick(R.id.btn_collage, photo("p", Color.RED)));
		int width = collage.getResources().getDimensionPixelSize(R.dimen.collage_rl_width);
		assertEquals(width, bitmapOf(view(R.id.photo_blur_bg)).getWidth());
	}

	@Test
	public void anotherLayoutPlacesThePhotosAnew() throws Exception {
		collage(2);
		int[] first = new int[2], second = new int[2];
		view(R.id.photo_1).getLocationInWindow(first);
		view(R.id.photo_2).getLocationInWindow(second);
		// The default two-photo layout stacks photo_2 below photo_1 in the same column.
		assertTrue(second[1] > first[1] && second[0] == first[0]);
		tap(R.id.btn_layouts);
		tapItem(R.id.ll_layouts, 1);
		view(R.id.photo_1).getLocationInWindow(first);
		view(R.id.photo_2).getLocationInWindow(second);
		// Layout item 1 puts them side by side on one row, and photo_2 keeps its own picture.
		assertTrue(second[0] > first[0] && second[1] == first[1]);
		assertColor(COLORS[1], bitmapOf(view(R.id.photo_2)).getPixel(5, 5));
	}

	@Test
	public void ratiosSizeTheCollage() throws Exception {
		collage(2);
		tap(R.id.btn_ratio);
		// Expected width and height per ratio item, in strip order, with the longer side 320 px.
		// For example, 2:3 gives 320 × 2/3 = 213.3, kept as 213.
		int[][] sizes = { { 320, 320 }, { 160, 320 }, { 320, 160 }, { 213, 320 }, { 320, 213 },
				{ 320, 240 }, { 240, 320 } };
		for (int i = 0; i < sizes.length; i++) {
			tapItem(R.id.ll_ratios, i);
			// Read after the idle in tapItem, so the new layout has already been measured.
			assertEquals(sizes[i][0], view(R.id.rl_main).getWidth());
			assertEquals(sizes[i][1], view(R.id.rl_main).getHeight());
		}
	}

	@Test
	public void backgroundsTileOrTakeThePickedColour() throws Exception {
		collage(2);
		View main = view(R.id.rl_main);
		tap(R.id.btn_bgs);
		// Background item 1 is an image repeated on both axes instead of stretched.
		tapItem(R.id.ll_backgrounds, 1);
		BitmapDrawable tiled = (BitmapDrawable) main.getBackground();
		assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeX());
		assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeY());

		// The colour picker: Cancel keeps the tiles, OK paints the colour touched (black).
		tapItem(R.id.ll_backgrounds, 0);
		// button2 is the dialog's negative button. Cancel must leave the very same drawable in
		// place.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		idle();
		assertEquals(tiled, main.getBackground());
		tapItem(R.id.ll_backgrounds, 0);
		View satBri = ShadowDialog.getLatestDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// Down and up at one point select it without a drag. x = 0 at full height is the
		// bottom-left corner of the saturation and brightness square.
		touch(satBri, MotionEvent.ACTION_DOWN, 0, satBri.getHeight(), 0);
		touch(satBri, MotionEvent.ACTION_UP, 0, satBri.getHeight(), 0);
		// button1 is the positive button.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idle();
		assertEquals(Color.BLACK, ((ColorDrawable) main.getBackground()).getColor());
	}

	@Test
	public void theBorderBarSetsThePaddingWhenReleased() throws Exception {
		collage(2);
		tap(R.id.btn_setting);
		SeekBar bar = (SeekBar) view(R.id.seekbar_size);
		// The middle of the bar's height keeps every touch on the track.
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 10);
		// Progress already moves while the finger is down.
		assertTrue(bar.getProgress() > 0);
		// The padding is still 0 at this point, so the border is applied only when the finger
		// lifts.
		assertEquals(0, view(R.id.rl_collage).getPaddingLeft());
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 20);
		// The padding in pixels equals the bar's progress value, on the left and bottom alike.
		assertEquals(bar.getProgress(), view(R.id.rl_collage).getPaddingLeft());
		assertEquals(bar.getProgress(), view(R.id.rl_collage).getPaddingBottom());
	}

	/**
	 * Passes no item view, only the position as both position and id, so the grid's listener must
	 * go by position alone.
	 */
	void pickFrom(int gridId, int position) {
		GridView grid = (GridView) view(gridId);
		grid.performItemClick(null, position, position);
	}

	@Test
	public void textStickerKeepsItsStyleAndIsEditedByDoubleTap() throws Exception {
		collage(2);
		tap(R.id.btn_text);
		assertEquals(View.VISIBLE, view(R.id.include_text).getVisibility());
		TextView preview = (TextView) view(R.id.txt_preview);
		((TextView) view(R.id.edt_txt_text)).setText("Hello");
		tap(R.id.btn_text_style);
		assertEquals(View.VISIBLE, view(R.id.grid_text_styles).getVisibility());
		// Font 2 gives a non-default typeface.
		pickFrom(R.id.grid_text_styles, 2);
		Typeface font = preview.getTypeface();
		assertNotEquals(Typeface.DEFAULT, font);
		tap(R.id.btn_text_color);
		pickFrom(R.id.grid_text_color, 2);
		assertEquals(Color.RED, preview.getCurrentTextColor());
		// A plain colour uses no shader; the gradient pick sets one.
		assertNull(preview.getPaint().getShader());
		pickFrom(R.id.grid_text_gradient, 1);
		assertNotNull(preview.getPaint().getShader());
		// The pattern pick replaces the gradient as fill mode, as fillMode and patternIndex show
		// below.
		pickFrom(R.id.grid_text_pattern, 2);
		pickFrom(R.id.grid_text_shadow_color, 4);
		((SeekBar) view(R.id.seekbar_txt_shadow)).setProgress(3);
		((SeekBar) view(R.id.seekbar_txt_size)).setProgress(40);
		((SeekBar) view(R.id.seekbar_txt_opacity)).setProgress(7);
		// Shadow colour 4 is blue. Shadow bar 3 gives dx 3, size bar 40 gives 40 px text, and
		// opacity bar 7 gives alpha 0.7, so the opacity bar counts tenths.
		assertEquals(Color.BLUE, preview.getShadowColor());
		assertEquals(3f, preview.getShadowDx(), 0);
		assertEquals(40f, preview.getTextSize(), 0.5);
		assertEquals(0.7f, preview.getAlpha(), 0.001);
		// setProgress does not go through tap, so the looper is drained here.
		idle();

		// Done turns the preview into one sticker view, hides the panel, and stores its style at
		// index 0 of AppData.textStyles.
		tap(R.id.txt_done);
		ViewGroup stickers = (ViewGroup) view(R.id.rl_stickers);
		assertEquals(1, stickers.getChildCount());
		assertEquals(View.GONE, view(R.id.include_text).getVisibility());
		TextStyle style = AppData.textStyles.get(0);
		assertEquals("Hello", style.text);
		assertEquals("pattern", style.fillMode);
		assertEquals(2, style.patternIndex);
		assertEquals(2, style.fontIndex);
		// The sticker shows the text as drawn: not all of it is transparent.
		idle();
		// Any pixel with alpha above 0 on row 160, the collage's middle, counts as ink.
		Bitmap drawn = draw(stickers);
		boolean inked = false;
		for (int x = 0; x < drawn.getWidth(); x += 2) {
			inked |= Color.alpha(drawn.getPixel(x, 160)) > 0;
		}
		assertTrue(inked);

		// Reset the panel, then a double tap on the sticker brings its style back.
		pickFrom(R.id.grid_text_color, 0);
		((SeekBar) view(R.id.seekbar_txt_size)).setProgress(20);
		((TextView) view(R.id.edt_txt_text)).setText("Other");
		// The panel was changed just before, so the values checked after the double tap can only
		// come from the stored style. Each double tap in this test starts later than the last.
		doubleTap(view(R.id.rl_main), 1000);
		assertEquals(View.VISIBLE, view(R.id.include_text).getVisibility());
		assertEquals("Hello", preview.getText().toString());
		assertEquals(0.7f, preview.getAlpha(), 0.001);
		assertEquals(40f, preview.getTextSize(), 0.5);
		assertEquals(Color.BLUE, preview.getShadowColor());
		assertNotNull(preview.getPaint().getShader());

		((TextView) view(R.id.edt_txt_text)).setText("Changed");
		idle();
		// Done after an edit replaces the sticker and its style: still one of each, with the new
		// text.
		tap(R.id.txt_done);
		assertEquals(1, stickers.getChildCount());
		assertEquals(1, AppData.textStyles.size());
		assertEquals("Changed", AppData.textStyles.get(0).text);

		// A second edit replaces it again; a new text after an edit is a sticker of its own.
		doubleTap(view(R.id.rl_main), 2000);
		// A second edit must also replace, leaving one sticker.
		tap(R.id.txt_done);
		assertEquals(1, stickers.getChildCount());
		tap(R.id.btn_text);
		((TextView) view(R.id.edt_txt_text)).setText("New");
		idle();
		tap(R.id.txt_done);
		// A fresh text after an edit adds a second sticker and a second style.
		assertEquals(2, stickers.getChildCount());
		assertEquals(2, AppData.textStyles.size());
		// So is a new text after an edit that was cancelled.
		doubleTap(view(R.id.rl_main), 3000);
		// The edit is cancelled, so the next Done must add a new sticker, not replace the edited
		// one.
		tap(R.id.btn_cancel_text);
		tap(R.id.btn_text);
		tap(R.id.txt_done);
		assertEquals(3, stickers.getChildCount());
	}

	@Test
	public void stickerIsMovedScaledRotatedAndDeletedByItsHandles() throws Exception {
		collage(2);
		tap(R.id.btn_sticker);
		// Chooses sticker category 2. The layout change below must not reset it.
		tapItem(R.id.ll_scroll_sticker_category, 2);
		// Another layout keeps the category: the grid shows the stickers that a tap adds.
		tap(R.id.btn_layouts);
		tapItem(R.id.ll_layouts, 1);
		tap(R.id.btn_sticker);
		int orange = Color.parseColor("#fb8c00");
		// (48, 48) is the centre of a 96 px grid item.
		assertColor(orange, bitmapOf(((ViewGroup) view(R.id.grid_sticker)).getChildAt(1)).getPixel(48, 48));
		pickFrom(R.id.grid_sticker, 1);
		idle();
		// A pick closes the panel and adds one StickerView.
		assertEquals(View.GONE, view(R.id.include_stickers).getVisibility());
		ViewGroup stickers = (ViewGroup) view(R.id.rl_stickers);
		assertEquals(1, stickers.getChildCount());
		StickerView sticker = (StickerView) stickers.getChildAt(0);
		// sticker_6, a 96 px orange square, centred in the 320 px collage.
		sticker.setInEdit(false);
		// Handles are hidden before drawing. Centred in 320 px, the 96 px square spans 112 to 208,
		// so 160 is inside and 100 is outside.
		assertColor(orange, draw(sticker).getPixel(160, 160));
		assertEquals(0, Color.alpha(draw(sticker).getPixel(100, 160)));

		View main = view(R.id.rl_main);
		// A drag from the centre 40 px right moves the square to span 152 to 248, centred on 200;
		// 240 is inside and 140 is outside.
		touch(main, MotionEvent.ACTION_DOWN, 160, 160, 0);
		touch(main, MotionEvent.ACTION_MOVE, 200, 160, 10);
		touch(main, MotionEvent.ACTION_UP, 200, 160, 20);
		sticker.setInEdit(false);
		assertColor(orange, draw(sticker).getPixel(240, 160));
		assertEquals(0, Color.alpha(draw(sticker).getPixel(140, 160)));

		// The corner handle, dragged to twice its distance and a quarter turn on: scale 2, 45°.
		sticker.setInEdit(true);
		// (248, 208) is the bottom-right corner, (48, 48) from the centre (200, 160), at 45° and
		// length 67.9. The drag ends at (0, 135.8) from the centre: 90° and twice the length, so
		// scale 2 and 45° more.
		touch(main, MotionEvent.ACTION_DOWN, 248, 208, 1000);
		touch(main, MotionEvent.ACTION_MOVE, 200, 160 + 96 * 1.4142f, 1010);
		touch(main, MotionEvent.ACTION_UP, 200, 160 + 96 * 1.4142f, 1020);
		sticker.setInEdit(false);
		Bitmap drawn = draw(sticker);
		// The 192 px square turned 45° is a diamond reaching 135.8 from the centre. (200, 40) lies
		// inside it near the top tip. (110, 70) has 90 + 90 = 180 > 135.8, so it lies outside.
		assertColor(orange, drawn.getPixel(200, 40));
		assertEquals(0, Color.alpha(drawn.getPixel(110, 70)));

		// A touch beside it goes to the photo below.
		sticker.setInEdit(true);
		// (20, 300) is outside the diamond, so the sticker stays.
		touch(main, MotionEvent.ACTION_DOWN, 20, 300, 2000);
		assertEquals(1, stickers.getChildCount());

		// The delete handle, at the top-left corner, now turned to the top.
		sticker.setInEdit(true);
		// The top-left corner offset (−96, −96), turned 45°, becomes (0, −135.8), straight above
		// the centre.
		touch(main, MotionEvent.ACTION_DOWN, 200, 160 - 135.8f, 3000);
		assertEquals(0, stickers.getChildCount());
	}

	@Test
	public void aFrameOverlaysTheCollageAndFollowsItsRatio() throws Exception {
		collage(2);
		tap(R.id.btn_frames);
		tapItem(R.id.ll_frames, 1);
		// Frame 1 draws its border at the left edge, 3 px in.
		assertColor(Color.parseColor("#ffb300"), draw(view(R.id.rl_main)).getPixel(3, 160));
		tap(R.id.btn_ratio);
		// Ratio item 2 makes the collage 320 × 160.
		tapItem(R.id.ll_ratios, 2);
		// The frame bitmap is resized to the new 160 px height.
		assertEquals(160, bitmapOf(view(R.id.photo_frame)).getHeight());
		tap(R.id.btn_frames);
		tapItem(R.id.ll_frames, 0);
		// Frame item 0 clears the overlay, so the top photo's colour shows at the edge again.
		assertNull(((ImageView) view(R.id.photo_frame)).getDrawable());
		assertColor(COLORS[0], draw(view(R.id.rl_main)).getPixel(3, 60));
	}

	@Test
	public void touchPansZoomsAndRotatesAPhoto() throws Exception {
		collage(2);
		ImageView photo = (ImageView) view(R.id.photo_1);
		// One finger moved from (10, 10) to (30, 20) translates the image by (20, 10). Matrix
		// values 2 and 5 hold the x and y translation.
		multiTouch(photo, MotionEvent.ACTION_DOWN, 10, 10);
		multiTouch(photo, MotionEvent.ACTION_MOVE, 30, 20);
		multiTouch(photo, MotionEvent.ACTION_UP, 30, 20);
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		assertEquals(20, values[2], 0.01);
		assertEquals(10, values[5], 0.01);
		// A touch on the other photo starts from that photo's own place.
		ImageView other = (ImageView) view(R.id.photo_2);
		// A touch on photo_2 that does not move must leave its translation at 0, so each photo
		// keeps its own matrix.
		multiTouch(other, MotionEvent.ACTION_DOWN, 10, 10);
		multiTouch(other, MotionEvent.ACTION_UP, 10, 10);
		other.getImageMatrix().getValues(values);
		assertEquals(0, values[2], 0.01);

		// Two fingers 100 px apart on a line, moved to 200 px apart across it: twice the size, a
		// quarter turn.
		multiTouch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer's index is shifted into the action bits. The fingers start 100 px
		// apart along x.
		multiTouch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		// Now 200 px apart along y: scale 2 and a 90° turn. Value 0 is scale × cos = 0, and value
		// 3 is scale × sin = ±2.
		multiTouch(photo, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
		multiTouch(photo, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 0, 150, 200);
		photo.getImageMatrix().getValues(values);
		assertEquals(0, values[0], 0.01);
		assertEquals(2, Math.abs(values[3]), 0.01);
	}

	@Test
	public void createSavesTheCollageAsDrawnAndCloses() throws Exception {
		collage(2);
		// Drawn before Create, so the saved file can be compared with what was shown.
		Bitmap shown = draw(view(R.id.rl_main));
		tap(R.id.btn_create);
		assertTrue(collage.isFinishing());
		// Exactly one image must land in this folder on external storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Photo Collage Video").listFiles();
		assertEquals(1, saved.length);
		Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(shown.getWidth(), file.getWidth());
		assertEquals(shown.getHeight(), file.getHeight());
		// In the stacked default layout, y = 60 falls on the top photo and y = 260 on the bottom
		// one.
		assertColor(COLORS[0], file.getPixel(160, 60));
		assertColor(COLORS[1], file.getPixel(160, 260));

		// A new one-photo screen; the back button must also finish it.
		collage(1);
		tap(R.id.btn_collage_back);
		assertTrue(collage.isFinishing());
	}

	@Test
	public void everyThirdCountedTapShowsAnAdAndStillOpensItsPanel() throws Exception {
		collage(2);
		final int[] shown = { 0 };
		// The activity's own listener is read from the ad by reflection and wrapped. The wrapper
		// counts closes and still calls the original, which lets the panel open after the ad.
		final AdListener app = ReflectionHelpers.getField(collage.interstitialAd, "adListener");
		collage.interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				shown[0]++;
				app.onAdClosed();
			}
		});
		// Text, frames and sticker are counted taps; the cancel taps are not. The third counted
		// tap, on stickers, shows one ad, and its panel still opens.
		tap(R.id.btn_text);
		tap(R.id.btn_cancel_text);
		tap(R.id.btn_frames);
		assertEquals(0, shown[0]);
		assertEquals(View.VISIBLE, view(R.id.include_frames).getVisibility());
		tap(R.id.btn_cancel_frame);
		tap(R.id.btn_sticker);
		assertEquals(1, shown[0]);
		assertEquals(View.VISIBLE, view(R.id.include_stickers).getVisibility());
	}
}
