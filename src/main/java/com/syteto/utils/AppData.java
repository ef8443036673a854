/*
 * Static state that passes data between screens without intents, plus fixed content lists.
 * MainActivity fills selectedImagePaths, ChangePositionsActivity reorders bitmapItems, and
 * SelectAudioActivity sets audioPath and isAudioSelected. All of it lives as long as the process
 * and is shared by every screen, so each writer replaces what the last one left. The tests clear
 * it before each run.
 */
package com.syteto.utils;

import android.graphics.Color;

import com.syteto.lovevideocollage.R;

import java.util.ArrayList;

/**
 * State shared by the screens and the content lists they offer. Item i of each picker is entry i
 * of its list here.
 */
public class AppData {
	/** Paths of the photos chosen in MainActivity, in their order. */
	public static ArrayList<String> selectedImagePaths = new ArrayList<String>();
	/** The chosen photos decoded for the slideshow, in playing order. */
	public static ArrayList<BitmapItem> bitmapItems = new ArrayList<BitmapItem>();
	/** The style of every text sticker, found again by its tag. */
	public static ArrayList<TextStyle> textStyles = new ArrayList<TextStyle>();
	/**
	 * Path of the copy made by SelectAudioActivity. It is set together with isAudioSelected, which
	 * stays false until a copy succeeds.
	 */
	public static String audioPath;
	public static boolean isAudioSelected = false;

	/**
	 * ColorAdapter item i paints colors[i], so a picked colour is found by its grid position.
	 */
	public static int[] colors = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
			Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.parseColor("#ff8800"),
			Color.parseColor("#6a377d"), Color.parseColor("#e91e63") };
	/** Asset paths of the text fonts. */
	public static String[] fontPaths = { "fonts/DejaVuSans.ttf", "fonts/DejaVuSerif-Bold.ttf",
			"fonts/DejaVuSansMono.ttf", "fonts/DejaVuSans-Oblique.ttf" };
	/**
	 * GradientAdapter and PatternAdapter take their item counts from these lengths.
	 */
	public static int[] gradientResIds = { R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3 };
	public static int[] patternResIds = { R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3 };
	/** Entry 0 stands for no frame. */
	public static int[] frames = { R.drawable.frame_none, R.drawable.frame_1, R.drawable.frame_2 };
	/** Entry 0 stands for no filter. */
	public static int[] filterResIds = { R.drawable.filter_none, R.drawable.filter_1, R.drawable.filter_2 };

	/**
	 * Six categories of two stickers each. stickerCategoryIcons holds the first sticker of each
	 * category in the same order, so icon i stands for category i.
	 */
	public static int[] stickerCategory0 = { R.drawable.sticker_1, R.drawable.sticker_2 };
	public static int[] stickerCategory1 = { R.drawable.sticker_3, R.drawable.sticker_4 };
	public static int[] stickerCategory2 = { R.drawable.sticker_5, R.drawable.sticker_6 };
	public static int[] stickerCategory3 = { R.drawable.sticker_7, R.drawable.sticker_8 };
	public static int[] stickerCategory4 = { R.drawable.sticker_9, R.drawable.sticker_10 };
	public static int[] stickerCategory5 = { R.drawable.sticker_11, R.drawable.sticker_12 };
	public static int[] stickerCategoryIcons = { R.drawable.sticker_1, R.drawable.sticker_3,
			R.drawable.sticker_5, R.drawable.sticker_7, R.drawable.sticker_9, R.drawable.sticker_11 };
	/** The stickers of the video screen. */
	public static int[] stickerResIds = { R.drawable.sticker_1, R.drawable.sticker_3, R.drawable.sticker_5,
			R.drawable.sticker_7, R.drawable.sticker_9, R.drawable.sticker_11 };

	/** Entry 0 opens the colour picker; the others are tiled. */
	public static int[] backgrounds = { R.drawable.bg_color, R.drawable.bg_1, R.drawable.bg_2 };
	/** One icon per size of CollageMakerActivity.setCollageSize: 1:1, 1:2, 2:1, 2:3, 3:2, 4:3, 3:4. */
	public static int[] ratioIcons = { R.drawable.ratio_1_1, R.drawable.ratio_1_2, R.drawable.ratio_2_1,
			R.drawable.ratio_2_3, R.drawable.ratio_3_2, R.drawable.ratio_4_3, R.drawable.ratio_3_4 };

	/**
	 * Each layoutIconsN lists the choices for N photos. For N from 2 to 8, layoutsN holds the
	 * collage layout at the same index, so the paired arrays must keep equal lengths.
	 */
	public static int[] layoutIcons1 = { R.drawable.layout_1a, R.drawable.layout_1b };
	/** The shape shown through the blur of each one-photo layout. */
	public static int[] singlePhotoMasks = { R.drawable.mask_1a, R.drawable.mask_1b };
	public static int[] layoutIcons2 = { R.drawable.layout_2a, R.drawable.layout_2b };
	public static int[] layouts2 = { R.layout.collage_2a, R.layout.collage_2b };
	public static int[] layoutIcons3 = { R.drawable.layout_3a, R.drawable.layout_3b };
	public static int[] layouts3 = { R.layout.collage_3a, R.layout.collage_3b };
	public static int[] layoutIcons4 = { R.drawable.layout_4a, R.drawable.layout_4b };
	public static int[] layouts4 = { R.layout.collage_4a, R.layout.collage_4b };
	public static int[] layoutIcons5 = { R.drawable.layout_5a, R.drawable.layout_5b };
	public static int[] layouts5 = { R.layout.collage_5a, R.layout.collage_5b };
	public static int[] layoutIcons6 = { R.drawable.layout_6a, R.drawable.layout_6b };
	public static int[] layouts6 = { R.layout.collage_6a, R.layout.collage_6b };
	public static int[] layoutIcons7 = { R.drawable.layout_7a, R.drawable.layout_7b };
	public static int[] layouts7 = { R.layout.collage_7a, R.layout.collage_7b };
	public static int[] layoutIcons8 = { R.drawable.layout_8a, R.drawable.layout_8b };
	public static int[] layouts8 = { R.layout.collage_8a, R.layout.collage_8b };
}
