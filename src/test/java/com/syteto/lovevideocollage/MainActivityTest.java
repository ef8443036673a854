/*
 * Checks the main screen's photo picking: where a collage's photos are copied, that nine photos
 * are refused with a toast, and that a cancelled system picker starts nothing.
 */
package com.syteto.lovevideocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.syteto.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class MainActivityTest extends AppTest {
	@Test
	public void collageOpensWithEveryPickedPhotoCopiedIntoTheAppFiles() throws Exception {
		Intent next = pick(R.id.btn_collage, photo("a", Color.RED), photo("b", Color.BLUE));

		assertEquals(CollageMakerActivity.class.getName(), next.getComponent().getClassName());
		// Every picked photo is copied to a non-empty file under the app's files directory.
		assertEquals(2, AppData.selectedImagePaths.size());
		for (String path : AppData.selectedImagePaths) {
			assertTrue(path.startsWith(main.getFilesDir().getPath()) && new File(path).length() > 0);
		}
		// Opening the returned intent shows that the collage screen starts from it.
		open(CollageMakerActivity.class, next);
	}

	@Test
	public void ninePhotosOpenNoCollage() throws Exception {
		// Nine is one more than the eight a collage takes; the same file fills every entry.
		File[] nine = new File[9];
		Arrays.fill(nine, photo("a", Color.RED));
		// pick returns null when no activity was started.
		assertNull(pick(R.id.btn_collage, nine));
		assertEquals("A collage takes 1 to 8 photos", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledPickOpensNothing() {
		// Built directly, since this test does not use pick.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_video).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// A cancelled result with no data must start no further activity.
		shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
