/*
 * Stateless static helpers, apart from one shared Paint. They size things by screen width, decode
 * and scale photos, stack preview layers and write JPEGs. The screen width in pixels is the one
 * size unit: previews and overlays are squares of that side. Frame images go to a frames folder in
 * the cache, which prepareImageDir empties before saveImage fills it. Collages and VID_*.mp4 files
 * share the app folder on external storage.
 */
package com.syteto.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.syteto.lovevideocollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap, file and device helpers of both screens. */
public class ImageUtils {
	/**
	 * Filtering smooths scaled drawing. resizePhoto and combineLayers share this Paint and only
	 * draw with it.
	 */
	private static final Paint FILTER = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The screen width is also the side of the square preview and of the video's images. */
	public static int getResolution(Context context) {
		return getScreenWidth(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Decodes a photo file, halving its size while both sides stay at least the screen width. For
	 * example, a 4000x3000 photo on a 1080 px wide screen decodes as 2000x1500.
	 */
	public static Bitmap decodeBitmap(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded.
		BitmapFactory.decodeFile(path, options);
		int screenWidth = getScreenWidth(context);
		options.inSampleSize = 1;
		// The sample size doubles only while the shorter side stays at least the screen width
		// after another halving. For a 1000x800 photo on a 1080 px screen the loop never runs.
		while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screenWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Blurs by shrinking the bitmap eightfold and stretching it back to screen width. */
	public static Bitmap createBlurredBitmap(Bitmap bitmap, Context context, Activity activity) {
		int width = getScreenWidth(activity);
		// Keeps the aspect ratio at screen width; for example, 1000x500 on a 1080 px screen gives
		// 540. The max of 1 keeps very wide bitmaps from getting a zero side.
		int height = Math.max(1, width * bitmap.getHeight() / bitmap.getWidth());
		// The middle step is an eighth of the size, 135x67 for 1080x540, and filtered scaling back
		// up smears away the detail.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}

	/** A square thumbnail of 64 dp a side for the pickers. */
	public static Bitmap createThumbnail(Bitmap bitmap, Context context) {
		int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
		// This does not keep the aspect ratio: any bitmap is squeezed into the square.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	/** Writes the collage as a JPEG into the app's folder on external storage. */
	public static File saveCollage(Context context, Bitmap bitmap) {
		File file = new File(getVideoDir(context), "Collage_" + System.currentTimeMillis() + ".jpg");
		writeJpeg(bitmap, file);
		return file;
	}

	/** Fits a photo into the square preview, screen width a side, on black. */
	public static Bitmap resizePhoto(Bitmap bitmap, Context context, Activity activity) {
		int side = getScreenWidth(activity);
		// The smaller factor makes the longer side fill the square. For example, a 400x300 photo
		// on a 1080 px screen scales by 2.7 to 1080x810 and sits 135 px from the top.
		float scale = Math.min((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(square);
		canvas.drawColor(Color.BLACK);
		int left = (side - width) / 2, top = (side - height) / 2;
		canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), FILTER);
		return square;
	}

	/** Stretches a frame or filter over the whole square preview. */
	public static Bitmap resizeOverlay(Bitmap bitmap, Context context) {
		int side = getScreenWidth(context);
		// Unlike resizePhoto, this ignores the aspect ratio, so the overlay always covers the
		// whole square.
		return Bitmap.createScaledBitmap(bitmap, side, side, true);
	}

	/** Draws the photo, then the filter, frame and sticker layers over it, each stretched to it. */
	public static Bitmap combineLayers(Bitmap photo, Bitmap filter, Bitmap frame, Bitmap stickers) {
		// The photo's size sets the result's size. Null layers are skipped, so filter, frame and
		// stickers may each be absent.
		Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect bounds = new Rect(0, 0, photo.getWidth(), photo.getHeight());
		for (Bitmap layer : new Bitmap[] { photo, filter, frame, stickers }) {
			if (layer != null) {
				canvas.drawBitmap(layer, null, bounds, FILTER);
			}
		}
		return result;
	}

	public static File getImageDir(Context context) {
		// Lives in the cache folder, which the system may clear.
		return new File(context.getCacheDir(), "frames");
	}

	/** Empties the folder of the video's frame images, making it if needed. */
	public static void prepareImageDir(Context context) {
		File dir = getImageDir(context);
		dir.mkdirs();
		for (File file : dir.listFiles()) {
			file.delete();
		}
	}

	/** Writes IMG_name.jpg into the frame image folder, as ffmpeg's IMG_%3d.jpg pattern reads. */
	public static void saveImage(Bitmap bitmap, String name, Context context) {
		writeJpeg(bitmap, new File(getImageDir(context), "IMG_" + name + ".jpg"));
	}

	/** The app's folder on external storage, named after app_name; collages go there too. */
	public static File getVideoDir(Context context) {
		// Runs on every call; mkdirs leaves an existing folder as it is.
		File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
		dir.mkdirs();
		return dir;
	}

	/** How many VID_*.mp4 files the video folder holds. */
	public static int getVideoCount(Context context) {
		int count = 0;
		// Only names with the VID_ prefix and the .mp4 suffix count, so collages in the same
		// folder are skipped.
		for (String name : getVideoDir(context).list()) {
			if (name.startsWith("VID_") && name.endsWith(".mp4")) {
				count++;
			}
		}
		return count;
	}

	private static void writeJpeg(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
