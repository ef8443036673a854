/*
 * Builds a photo collage from the images listed in AppData.selectedImagePaths, lets the user move,
 * zoom and rotate each photo, and saves the result as one bitmap. onCreate counts the photos and
 * calls loadLayout, which inflates a layout for that count and then rebuilds every view field,
 * listener and picker through initViews. Each picker stores its choice in a field (ratio,
 * background, frame, layout, sticker category), and initViews reapplies those fields, so a choice
 * survives the next rebuild. A toolbar tap sets panelIndex, may first show an interstitial ad, and
 * then navigateNext opens that panel. When panelIndex is 0, navigateNext renders mainLayout and
 * saves it instead of opening a panel.
 */
package com.syteto.lovevideocollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.sticker.StickerView;
import com.syteto.adapters.ColorAdapter;
import com.syteto.adapters.GradientAdapter;
import com.syteto.adapters.PatternAdapter;
import com.syteto.adapters.StickerAdapter;
import com.syteto.adapters.TextStyleAdapter;
import com.syteto.utils.AdManager;
import com.syteto.utils.AppData;
import com.syteto.utils.ImageUtils;
import com.syteto.utils.TextStyle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity acts as its own click and touch listener, so one onClick switch serves every
 * toolbar and panel button and one onTouch serves every photo view.
 */
public class CollageMakerActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Gesture states for onTouch: NONE between gestures, DRAG after the first finger goes down,
	 * and ZOOM once a second finger lands more than 10 px from the first.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * Size of AppData.selectedImagePaths, read once in onCreate; it picks the layout and icon
	 * arrays and the number of photo views setupPhotoViews fills.
	 */
	int photoCount;
	ImageView photo1View;
	ImageView photo2View;
	ImageView photo3View;
	ImageView photo4View;
	ImageView photo5View;
	ImageView photo6View;
	ImageView photo7View;
	ImageView photo8View;
	
	/**
	 * Divisor in scaleBitmapToCenter; at 1 the mask is scaled to exactly the requested size.
	 */
	float scale = 1f;
	RelativeLayout.LayoutParams mainLayoutParams;
	/**
	 * Starts as the common_padding dimension divided by screen density, is updated while
	 * sizeSeekBar moves, and is applied to collageLayout only when the drag ends.
	 */
	int padding;
	
	Animation slideDownAnim;
	Animation slideUpAnim;
	Animation slideRightAnim;
	Animation slideLeftAnim;
	
	RelativeLayout mainLayout;
	RelativeLayout collageLayout;
	RelativeLayout stickersLayout;
	LinearLayout layoutsContainer;
	LinearLayout backgroundsContainer;
	LinearLayout ratiosContainer;
	LinearLayout framesContainer;
	
	/**
	 * Opacity of the preview text, kept in steps of 0.1 because the opacity seek bar writes
	 * progress / 10.
	 */
	float textAlpha = 1f;
	float shadowOffset = 1f;
	/**
	 * Chooses the fill branch in applyTextStyle; only "color", "gradient" and "pattern" are
	 * handled.
	 */
	String fillMode = "color";
	int textColor = Color.BLACK;
	/**
	 * White with zero alpha, so the text shadow is invisible until a shadow colour is picked.
	 */
	int shadowColor = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
	int textSize = 30;
	int fontIndex = 0;
	int gradientIndex = 0;
	int patternIndex = 0;
	
	GridView textStylesGrid;
	GridView textColorGrid;
	GridView textGradientGrid;
	GridView textPatternGrid;
	GridView textShadowGrid;
	
	SeekBar shadowSeekBar;
	SeekBar opacitySeekBar;
	SeekBar textSizeSeekBar;
	EditText textInput;
	TextView previewText;
	
	/**
	 * Every sticker added through addSticker; used to find an existing sticker with the same tag.
	 * It is recreated empty on each initViews call.
	 */
	private ArrayList<StickerView> stickerViews;
	/**
	 * The sticker in edit mode. It stays null until the first sticker is added, and
	 * setActiveSticker keeps it to one sticker at a time.
	 */
	private StickerView activeSticker;
	
	BitmapFactory.Options decodeOptions;
	ByteArrayOutputStream outputBuffer;
	
	/**
	 * Resource ids behind stickerGrid; a grid position indexes this array, so it must change
	 * together with stickerAdapter.
	 */
	int[] stickerResIds = AppData.stickerCategory0;
	
	InterstitialAd interstitialAd;
	
	/**
	 * One working matrix shared by all photo views; each ACTION_DOWN reloads it from the touched
	 * view.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot of imageMatrix at the start of a drag or pinch; every MOVE restarts from it, so the
	 * change is measured from the gesture start and does not add up across events.
	 */
	private Matrix savedMatrix = new Matrix();
	private int touchMode = NONE;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private float startDistance = 1f;
	private float startAngle = 0;
	private float currentAngle = 0f;
	/**
	 * Non-null only after a second finger has gone down; onTouch applies rotation only while it is
	 * set and exactly two pointers are present.
	 */
	private float[] touchPoints = null;
	
	/**
	 * Action for navigateNext: 0 saves the collage, 1 to 7 slide up the layout, background, ratio,
	 * text, settings, sticker or frame panel.
	 */
	int panelIndex = 0;
	/**
	 * Counts panel and cancel taps from 1; a panel tap that lands on a multiple of three may show
	 * an ad first.
	 */
	int clickCount = 1;
	int stickerCategoryIndex = 0;
	
	View selectedStickerCategory = null;
	View selectedFrameView = null;
	
	int frameIndex = 0;
	
	ImageView photoBlurBgView;
	ImageView photoMainView;
	ImageView photoUpperBlurView;
	
	/**
	 * The single-photo layout's bitmaps are built in setupPhotos, and populateLayouts clears them
	 * before a layout change so they are decoded again.
	 */
	Bitmap blurredBitmap;
	Bitmap sourceBitmap;
	Bitmap blurBackgroundBitmap;
	Bitmap restoredBitmap;
	/**
	 * X position at ACTION_DOWN, compared with the X position at release.
	 */
	float touchDownX;
	Bitmap layoutBitmap;
	
	ImageView frameImageView;
	
	View selectedTextTool = null;
	StickerAdapter stickerAdapter;
	
	GridView stickerGrid;
	LinearLayout stickerCategoryLayout;
	String textContent = "Preview";
	/**
	 * Tag of the text sticker being edited; while it is set, Done rewrites that sticker's stored
	 * style instead of creating a new sticker.
	 */
	String selectedTextTag; // for edit text
	
	View selectedRatioView = null;
	int ratioIndex = 0;
	
	View selectedBackgroundView = null;
	int backgroundIndex = 0;
	
	/**
	 * Background state written by the background picker and colour dialog and read back in
	 * initViews after a rebuild.
	 */
	boolean hasBackground = false;
	BitmapDrawable backgroundDrawable;
	boolean isColorBackground = false;
	int backgroundColor = Color.WHITE;
	
	View selectedLayoutView = null;
	int layoutIndex = 0;
	
	/**
	 * Decoded frame, or null for no frame; setCollageSize and initViews stretch it to the current
	 * mainLayout size.
	 */
	Bitmap frameBitmap;
	Bitmap patternBitmap;
	SeekBar sizeSeekBar;
	
	int maxMemory = 1024*1024;
	Runtime runtime = Runtime.getRuntime();
	
	/**
	 * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50. The event must
	 * carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Scales the bitmap to a width of matchSize / scale, keeping its aspect, and centres it on a
	 * transparent canvas the size of base. Only base's dimensions are used, not its pixels. For
	 * example, base 400x300, matchSize 300 and a 100x100 mask give a 300x300 mask drawn at (50,0).
	 */
	private Bitmap scaleBitmapToCenter(int matchSize, Bitmap bitmap, Bitmap base) {
		int size = (int) (matchSize / scale);
		float baseSize = (float) size / bitmap.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (baseSize * bitmap.getWidth()), (int) (baseSize * bitmap.getHeight()), true);
	
		Bitmap bitmapWithBG = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithBG);
		canvas.drawBitmap(bitmap, base.getWidth() / 2 - bitmap.getWidth() / 2, base.getHeight() / 2 - bitmap.getHeight() / 2, null);
		return bitmapWithBG;
	}
	
	/**
	 * Centre-crops the bitmap into a square as wide as collage_rl_width. Using the larger of the
	 * two scale factors makes the image cover the square, and the overflow is cut off evenly.
	 */
	private Bitmap cropToSquare(Bitmap bitmap) {
		int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
 
        final int collageWidth = (int) getResources().getDimension(R.dimen.collage_rl_width);
        
		// For example, with collageWidth 600 and a 1200x800 bitmap, scale is max(0.5, 0.75) =
		// 0.75, giving 900x600 at left -150, so 150 px is cut from each side.
		float scale = Math.max((float) collageWidth / width, (float) collageWidth / height);

        float scaledWidth  = scale * width;
        float scaledHeight = scale * height;
        float left = (collageWidth - scaledWidth) / 2;
        float top = (collageWidth - scaledHeight) / 2;
 
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(collageWidth, collageWidth, bitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, null, targetRect, null);
        return dest;
	}
	
	/**
	 * Blurs the bitmap into a new ARGB_8888 bitmap of the same size with RenderScript's intrinsic
	 * Gaussian blur; the input bitmap is left unchanged.
	 */
	private Bitmap blurBitmap(Bitmap bitmap, float radius) {
		// Clamp the radius to the range the blur script accepts
		if(radius <= 0) {
			// For example, a radius of 0 or -3 becomes 0.1, and 40 becomes 25.
			radius = 0.1f;
			
		} else if (radius > 25f) {
			radius = 25f;
		}
		
		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		// A fresh RenderScript context is made per call and destroyed at the end, so the result
		// has to be copied into outBitmap before rs.destroy().
		RenderScript rs = RenderScript.create(this);
		
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createFromBitmap(rs, outBitmap);
		
		// U8_4 means four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		
		script.setInput(input);
		script.setRadius(radius);
		script.forEach(output);
		
		output.copyTo(outBitmap);
		
		rs.destroy();
		
		return outBitmap;
	}
	
	/**
	 * Sizes mainLayout from the screen width. Index 0 is square, 1 is 1:2, 2 is 2:1, 3 is 2:3, 4
	 * is 3:2, 5 is 4:3 and 6 is 3:4 (width to height). For example, a 1080 px screen with index 3
	 * gives 720x1080. Any other index keeps the previous size.
	 */
	private void setCollageSize(int ratioIndex) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		if (ratioIndex == 0) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = ImageUtils.getScreenWidth(this);
			
		} else if (ratioIndex == 1) {
			params.width = ImageUtils.getScreenWidth(this) / 2;
			params.height = ImageUtils.getScreenWidth(this);
			
		} else if (ratioIndex == 2) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = ImageUtils.getScreenWidth(this) / 2;
			
		} else if (ratioIndex == 3) {
			params.width = 2 * ImageUtils.getScreenWidth(this) / 3;
			params.height = ImageUtils.getScreenWidth(this);
			
		} else if (ratioIndex == 4) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = 2 * ImageUtils.getScreenWidth(this) / 3;
			
		} else if (ratioIndex == 5) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = 3 * ImageUtils.getScreenWidth(this) / 4;
			
		} else if (ratioIndex == 6) {
			params.width = 3 * ImageUtils.getScreenWidth(this) / 4;
			params.height = ImageUtils.getScreenWidth(this);
		}
		mainLayout.setLayoutParams(params);
		
		// The frame is stretched without filtering to the new width and height, so it always
		// covers the collage exactly, whatever the ratio.
		if (frameBitmap != null) {
			RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			Bitmap tempFrameBitmap = Bitmap.createScaledBitmap(frameBitmap, mainLayoutParams.width, mainLayoutParams.height, false);
			frameImageView.setImageBitmap(tempFrameBitmap);
            System.gc();
		}
	}
	
	/**
	 * Creates a StickerView for the bitmap, wires its callbacks, replaces any sticker that already
	 * has the same tag, and makes the new one active. Because an edited text sticker comes back
	 * under its old tag, this replacement keeps one view per tag.
	 */
	private void addSticker(Bitmap bitmap, String tag) {
		StickerView stickerView = new StickerView(this);
		stickerView.setIsText(false);
		stickerView.setBitmap(bitmap);
		stickerView.setTag(tag);
		stickerView.setOperationListener(new StickerView.OperationListener() {
			@Override
            public void onDeleteClick(StickerView deleteSticker) {
				// Removes from stickersLayout every sticker whose tag equals the deleted sticker's
				// tag.
				String delStickerTag = deleteSticker.getTag().toString();
				for (StickerView sticker : CollageMakerActivity.this.stickerViews) {
					String stickerTag = sticker.getTag().toString();
					if (delStickerTag.equals(stickerTag)) {
						CollageMakerActivity.this.stickersLayout.removeView(sticker);
					}
				}
            }
			
			@Override
			public void onEdit(StickerView tappedSticker) {
                // activeSticker is non-null here, because addSticker activates every sticker
                // before it can be tapped.
                CollageMakerActivity.this.activeSticker.setInEdit(false);
                CollageMakerActivity.this.activeSticker = tappedSticker;
                CollageMakerActivity.this.activeSticker.setInEdit(true);
			}
			
			@Override
            public void onTop(StickerView sticker) {
            }
			
			@Override
			public void onDoubleClick(StickerView doubleClickSticker) {
                // Only tags starting with "T" come from addTextSticker; image stickers use "S" and
                // do nothing on double-click.
                String tag = doubleClickSticker.getTag().toString();
                
                CollageMakerActivity.this.activeSticker.setInEdit(true);
                
                if (tag.startsWith("T")) {
                	for (TextStyle textStyleData : AppData.textStyles) {
                		String textTag = textStyleData.tag;
                		
                		if (tag.equals(textTag)) {
                			// Remembering the tag makes the next Done update this sticker in place
                			// rather than add a new one.
                			CollageMakerActivity.this.selectedTextTag = tag;
                			
                			findViewById(R.id.include_text).setVisibility(View.VISIBLE);
                			
                			for (TextStyle textStyleDataToApply : AppData.textStyles) {
                				String textTagToApply = textStyleDataToApply.tag;
                				
                				if (tag.equals(textTagToApply)) {
                					CollageMakerActivity.this.shadowOffset = textStyleDataToApply.shadowOffset;
                					CollageMakerActivity.this.textAlpha = textStyleDataToApply.alpha;
                					CollageMakerActivity.this.textColor = textStyleDataToApply.textColor;
                					CollageMakerActivity.this.shadowColor = textStyleDataToApply.shadowColor;
                					CollageMakerActivity.this.fontIndex = textStyleDataToApply.fontIndex;
                					CollageMakerActivity.this.textContent = textStyleDataToApply.text;
                					CollageMakerActivity.this.textSize = textStyleDataToApply.textSize;
                					
                					// Setting these seek bars can fire their listeners, which call
                					// applyTextStyle before the fill fields below are restored, so
                					// the final applyTextStyle call is the one that shows the
                					// complete stored style.
                					CollageMakerActivity.this.opacitySeekBar.setProgress((int) (CollageMakerActivity.this.textAlpha * 10));
                					CollageMakerActivity.this.shadowSeekBar.setProgress((int) CollageMakerActivity.this.shadowOffset);
                					CollageMakerActivity.this.textSizeSeekBar.setProgress(CollageMakerActivity.this.textSize);
                					
                					CollageMakerActivity.this.gradientIndex = textStyleDataToApply.gradientIndex;
                					CollageMakerActivity.this.patternIndex = textStyleDataToApply.patternIndex;
                					CollageMakerActivity.this.fillMode = textStyleDataToApply.fillMode;
                					
                					applyTextStyle();
                				}
                			}
                		}
                	}
                }
            }
		});
		
		// Check same sticker exist
		for (StickerView sticker : this.stickerViews) {
			String stickerTag = sticker.getTag().toString();
			if (tag.equals(stickerTag)) {
				this.stickersLayout.removeView(sticker);
				this.stickerViews.remove(sticker);
				break;
			}
		}
		
		// The sticker is given stickersLayout's own layout params, so it covers the same area as
		// the layer.
		this.stickersLayout.addView(stickerView, this.stickersLayout.getLayoutParams());
		this.stickerViews.add(stickerView);
		
		setActiveSticker(stickerView);
	}
	
	/**
	 * Writes the midpoint of the first two pointers into point, e.g. (100,200) and (300,400) give
	 * (200,300).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Turns off edit mode on the previous sticker first, so only one sticker shows its handles.
	 */
	private void setActiveSticker(StickerView sticker) {
		if (this.activeSticker != null) {
        	this.activeSticker.setInEdit(false);
        }
        this.activeSticker = sticker;
        this.activeSticker.setInEdit(true);
	}
	
	/**
	 * Snapshots previewText exactly as drawn into a bitmap sticker. previewText must already have
	 * a non-zero width and height, because createBitmap rejects a zero size. The style is also
	 * saved in AppData.textStyles under the sticker's tag so a double-click can reload it.
	 */
	private void addTextSticker(String content) {
		Bitmap bitmap = Bitmap.createBitmap(previewText.getWidth(), previewText.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		previewText.draw(canvas);
		
		// The style snapshot is always built but is stored in AppData.textStyles only when a new
		// sticker is being created.
		TextStyle textStyleData = new TextStyle();
		textStyleData.textColor = this.textColor;
		textStyleData.text = content;
		textStyleData.shadowColor = this.shadowColor;
		textStyleData.alpha = this.textAlpha;
		textStyleData.shadowOffset = this.shadowOffset;
		textStyleData.fontIndex = this.fontIndex;
		textStyleData.fillMode = this.fillMode;
		textStyleData.gradientIndex = this.gradientIndex;
		textStyleData.patternIndex = this.patternIndex;
		textStyleData.textSize = this.textSize;
		
		// The tag is "T" plus a number from 0 to 99999. If it equals an existing tag, addSticker
		// replaces that sticker.
		String tag = "T" + new Random().nextInt(100000);
		// In edit mode, the stored style with the same tag is updated in place, and the sticker
		// keeps its old tag, so addSticker swaps the old view for the new bitmap.
		if (selectedTextTag != null && !selectedTextTag.isEmpty()) {
			
			for (TextStyle textStyleDataToApply : AppData.textStyles) {
				String textTagToApply = textStyleDataToApply.tag;
				
				if (selectedTextTag.equals(textTagToApply)) {
					textStyleDataToApply.textColor = this.textColor;
					textStyleDataToApply.text = content;
					textStyleDataToApply.shadowColor = this.shadowColor;
					textStyleDataToApply.alpha = this.textAlpha;
					textStyleDataToApply.shadowOffset = this.shadowOffset;
					textStyleDataToApply.fontIndex = this.fontIndex;
					textStyleDataToApply.fillMode = this.fillMode;
					textStyleDataToApply.gradientIndex = this.gradientIndex;
					textStyleDataToApply.patternIndex = this.patternIndex;
					textStyleDataToApply.textSize = this.textSize;
				}
			}
			
			tag = selectedTextTag;
			// The edit ends here, so the next text is a new sticker.
			selectedTextTag = null;
			
		} else {
			textStyleData.tag = tag;
			AppData.textStyles.add(textStyleData);
		}
		
		addSticker(bitmap, tag);
	}
	
	/**
	 * Angle in degrees, from -180 to 180, of the line from the second pointer to the first; for
	 * example, dx = 10 and dy = 10 give 45.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	/**
	 * Sets up the single-photo layout in three layers: a blurred, centre-cropped copy as the
	 * background; the sharp photo in the middle; and on top the blurred copy with the mask shape
	 * cut out, so the sharp photo shows only through that shape. layoutIndex selects the mask in
	 * AppData.singlePhotoMasks.
	 */
	private void setupPhotos(int layoutIndex) {
		photoBlurBgView = (ImageView) findViewById(R.id.photo_blur_bg);
		photoMainView = (ImageView) findViewById(R.id.photo_main);
		photoUpperBlurView = (ImageView) findViewById(R.id.photo_upper_blur);
		
		photoMainView.setOnTouchListener(this);
		
		// decodeOptions is prepared in onCreate before loadLayout, which reaches this call.
		this.sourceBitmap = BitmapFactory.decodeFile(AppData.selectedImagePaths.get(0), decodeOptions);
		this.blurredBitmap = blurBitmap(this.sourceBitmap, 10);
		
		if (this.restoredBitmap == null) {
			// A kept bitmap wins over a freshly decoded one when present; populateLayouts clears
			// it on each layout change.
			photoMainView.setImageBitmap(this.sourceBitmap);
		} else {
			photoMainView.setImageBitmap(this.restoredBitmap);
		}
		// Tag "0" marks the single-photo view; multi-photo views use "1" to "8".
		photoMainView.setTag("0");
		
		Bitmap bitmap = cropToSquare(this.blurredBitmap);
		photoBlurBgView.setImageBitmap(bitmap);
		this.blurBackgroundBitmap = bitmap;
		
		Bitmap upperBitmap = this.maskBitmap(this.blurBackgroundBitmap, BitmapFactory.decodeResource(getResources(), AppData.singlePhotoMasks[layoutIndex]));
		photoUpperBlurView.setImageBitmap(upperBitmap);
	}
	
	/**
	 * Rounds dp times screen density, e.g. 16 dp at density 3 gives 48 px.
	 */
	private int dpToPx(int dp) {
	    return Math.round(dp*(getApplicationContext().getResources().getDisplayMetrics().density));
	}
	
	private void loadAd() {
		// Load ads into Interstitial Ads
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * When the ad is shown, navigation waits for the listener's onAdClosed; otherwise the
	 * requested action runs at once.
	 */
	private void showAdOrNext() {
		if (interstitialAd != null && interstitialAd.isLoaded() && ImageUtils.isNetworkAvailable(this)) {
			interstitialAd.show();
			
		} else {
			navigateNext();
		}
	}
	
	/**
	 * setContentView replaces the whole view tree, so every view field must be looked up again.
	 * For one photo, initViews runs before setupPhotos; for two to eight photos, setupPhotoViews
	 * fills the photos and then calls initViews. For any other count nothing is loaded.
	 * layoutIndex comes from the icon list of getLayoutArray, which is expected to line up with
	 * the AppData.layoutsN array for the same count.
	 */
	private void loadLayout(int layoutIndex) {
		switch (photoCount) {
			case 1:
				setContentView(R.layout.collage_one);
				initViews();
				setupPhotos(layoutIndex);
				break;
				
			case 2:
				setContentView(AppData.layouts2[layoutIndex]);
				setupPhotoViews();
				break;
				
			case 3:
				setContentView(AppData.layouts3[layoutIndex]);
				setupPhotoViews();
				break;
			
			case 4:
				setContentView(AppData.layouts4[layoutIndex]);
				setupPhotoViews();
				break;
			
			case 5:
				setContentView(AppData.layouts5[layoutIndex]);
				setupPhotoViews();
				break;
				
			case 6:
				setContentView(AppData.layouts6[layoutIndex]);
				setupPhotoViews();
				break;
			
			case 7:
				setContentView(AppData.layouts7[layoutIndex]);
				setupPhotoViews();
				break;
			
			case 8:
				setContentView(AppData.layouts8[layoutIndex]);
				setupPhotoViews();
				break;
		}
	}
	
	/**
	 * Called directly from onClick or from the ad's onAdClosed, and reads panelIndex as set by the
	 * last toolbar tap.
	 */
	private void navigateNext() {
		if (panelIndex == 0) {
			// create Collage
			ImageUtils.saveCollage(this, renderCollage());
			finish();
			
		} else if (panelIndex == 1) {
			// Layout
			findViewById(R.id.include_layouts).startAnimation(slideUpAnim);
			findViewById(R.id.include_layouts).setVisibility(View.VISIBLE);
			
		} else if (panelIndex == 2) {
			// Background
			findViewById(R.id.include_backgrounds).startAnimation(slideUpAnim);
			findViewById(R.id.include_backgrounds).setVisibility(View.VISIBLE);
		
		} else if (panelIndex == 3) {
			// Ratio
			findViewById(R.id.include_ratios).startAnimation(slideUpAnim);
			findViewById(R.id.include_ratios).setVisibility(View.VISIBLE);
			
		} else if (panelIndex == 4) {
			// Text
			findViewById(R.id.include_text).startAnimation(slideUpAnim);
			findViewById(R.id.include_text).setVisibility(View.VISIBLE);
			
		} else if (panelIndex == 5) {
			// Settings
			findViewById(R.id.include_size_settings).startAnimation(slideUpAnim);
			findViewById(R.id.include_size_settings).setVisibility(View.VISIBLE);
			
		} else if (panelIndex == 6) {
			// Stickers
			findViewById(R.id.include_stickers).startAnimation(slideUpAnim);
			findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
			
		} else if (panelIndex == 7) {
			// Frames
			findViewById(R.id.include_frames).startAnimation(slideUpAnim);
			findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The ad is created only when the network is up and AdManager allows ads; otherwise
	 * interstitialAd stays null and showAdOrNext goes straight to navigateNext.
	 */
	private void initAds() {
		AdManager adManager = AdManager.getInstance(this);
		
		if (ImageUtils.isNetworkAvailable(this) && adManager.shouldShowAds()) {
			// Create interstitial ad and set unit id
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			// Interstitial Ad Listener
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// A new ad is requested before navigating, so one can be ready for the next
					// eligible tap.
					loadAd();
					navigateNext();
				}
			});
			loadAd();
		}
	}
	
	/**
	 * Runs after every setContentView: it finds the views again, rebinds all listeners, rebuilds
	 * the pickers from the saved indices, and reapplies the collage size, background and frame.
	 */
	private void initViews() {
		// main layout
		mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
		// mainLayout starts as a square of screen width; setCollageSize below then applies the
		// saved ratio.
		mainLayoutParams = new RelativeLayout.LayoutParams(ImageUtils.getScreenWidth(this), ImageUtils.getScreenWidth(this));
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(mainLayoutParams);
		
		// collage layout
		collageLayout = (RelativeLayout) findViewById(R.id.rl_collage);
		// stickers layout
		stickersLayout = (RelativeLayout) findViewById(R.id.rl_stickers);
		
		RelativeLayout.LayoutParams stickerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		stickerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		stickerLayoutParams.addRule(RelativeLayout.END_OF);
		stickersLayout.setLayoutParams(stickerLayoutParams);
		
		// Back button
		findViewById(R.id.btn_collage_back).setOnClickListener(this);
		
		// layout controls
		layoutsContainer = (LinearLayout) findViewById(R.id.ll_layouts);
		// Populate layout controls
		populateLayouts();
		
		// Layout button
		findViewById(R.id.btn_layouts).setOnClickListener(this);
		// Layout cancel
		findViewById(R.id.btn_cancel_layout).setOnClickListener(this);
		
		// Background control
		backgroundsContainer = (LinearLayout) findViewById(R.id.ll_backgrounds);
		// Backgrounds button
		findViewById(R.id.btn_bgs).setOnClickListener(this);
		// Background cancel
		findViewById(R.id.btn_cancel_background).setOnClickListener(this);
		// Populate background
		populateBackgrounds();
		
		// Ratio control
		ratiosContainer = (LinearLayout) findViewById(R.id.ll_ratios);
		// Ratio button
		findViewById(R.id.btn_ratio).setOnClickListener(this);
		// Ratio Cancel
		findViewById(R.id.btn_cancel_ratio).setOnClickListener(this);
		// Populate Ratios
		populateRatios();
		
		// Frame controls
		framesContainer = (LinearLayout) findViewById(R.id.ll_frames);
		// Frame button
		findViewById(R.id.btn_frames).setOnClickListener(this);
		// Frame cancel
		findViewById(R.id.btn_cancel_frame).setOnClickListener(this);
		frameImageView = (ImageView) findViewById(R.id.photo_frame);
		// Populate Frames
		populateFrames();
		
		findViewById(R.id.btn_cancel_text).setOnClickListener(this);
		findViewById(R.id.txt_done).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_left).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_center).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_right).setOnClickListener(this);
		
		textStylesGrid = (GridView) findViewById(R.id.grid_text_styles);
		textColorGrid = (GridView) findViewById(R.id.grid_text_color);
		textGradientGrid = (GridView) findViewById(R.id.grid_text_gradient);
		textPatternGrid = (GridView) findViewById(R.id.grid_text_pattern);
		textShadowGrid = (GridView) findViewById(R.id.grid_text_shadow_color);
		shadowSeekBar = (SeekBar) findViewById(R.id.seekbar_txt_shadow);
		opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_txt_opacity);
		textSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_txt_size);
		
		GradientAdapter gradientAdapter = new GradientAdapter(this, this);
		textGradientGrid.setAdapter(gradientAdapter);
		
		textGradientGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a gradient switches the fill mode, so applyTextStyle replaces the solid
				// colour with a tiled bitmap shader.
				gradientIndex = position;
				fillMode = "gradient";
				applyTextStyle();
			}
		});
		
		PatternAdapter patternAdapter = new PatternAdapter(this);
		textPatternGrid.setAdapter(patternAdapter);
		
		textPatternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				patternIndex = position;
				fillMode = "pattern";
				applyTextStyle();
			}
		});
		
		shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value is used directly as the shadow's x and y offset in pixels.
				shadowOffset = progress;
				applyTextStyle();
			}
		});
		
		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 7 gives alpha 0.7, and progress 10 gives a fully opaque
				// preview.
				textAlpha = (float)progress / 10;
				applyTextStyle();
			}
		});
		
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value is passed to TextView.setTextSize, which reads it as sp.
				textSize = progress;
				applyTextStyle();
			}
		});
		
		textInput = (EditText) findViewById(R.id.edt_txt_text);
		previewText = (TextView) findViewById(R.id.txt_preview);
		
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke restyles the preview, so previewText always matches the typed
				// text when Done takes its snapshot.
				textContent = s.toString();
				applyTextStyle();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		bindTextButtons();
		
		TextStyleAdapter textStyleAdapter = new TextStyleAdapter(this, this);
		textStylesGrid.setAdapter(textStyleAdapter);
		textStylesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fontIndex = position;
				applyTextStyle();
			}
		});
		
		ColorAdapter colorAdapter = new ColorAdapter(this, this);
		textColorGrid.setAdapter(colorAdapter);
		// One ColorAdapter feeds both grids, and each grid position indexes AppData.colors.
		textShadowGrid.setAdapter(colorAdapter);
		textColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a colour returns the fill to solid colour, and applyTextStyle then
				// clears any gradient or pattern shader.
				textColor = AppData.colors[position];
				fillMode = "color";
				applyTextStyle();
			}
		});
		
		textShadowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shadowColor = AppData.colors[position];
				applyTextStyle();
			}
		});
		
		stickerViews = new ArrayList<StickerView>();
		
		stickerCategoryLayout = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
		stickerGrid = (GridView) findViewById(R.id.grid_sticker);
		
		// Sticker Cancel
		findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
		// Sticker
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		// The adapter is built from the current stickerResIds, so the chosen category survives a
		// layout rebuild.
		stickerAdapter = new StickerAdapter(this, stickerResIds);
		stickerGrid.setAdapter(stickerAdapter);
		
		// Populate Stickers Categories
		populateStickerCategories();
		
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "S" prefix makes onDoubleClick ignore image stickers.
				String tag = "S" + new Random().nextInt(100000);
				
				Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerResIds[position]);
				addSticker(sticker, tag);
				
				findViewById(R.id.include_stickers).setVisibility(View.GONE);
			}
		});
		
		// Settings controls
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_cancel_settings).setOnClickListener(this);
		// Size Seekbar
		sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Padding is applied only on release, so the layout is not redone on every
				// progress step.
				collageLayout.setPadding(padding, padding, padding, padding);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {		
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
				padding = progress;
			}
		});
		
		findViewById(R.id.btn_create).setOnClickListener(this);
		
		/** Check if just one picture selected then set the collage to background **/
		if (photoCount == 1) {
			findViewById(R.id.btn_layouts).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.photo_blur_bg)).setImageBitmap(ImageUtils.createBlurredBitmap(ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(0), this), this, this));
		}
		
		setCollageSize(ratioIndex);
		// Reapplies the saved background after a rebuild; collageLayout is cleared so the
		// mainLayout background shows through it.
		if (hasBackground) {
			if (isColorBackground) {
				mainLayout.setBackgroundColor(backgroundColor);
			} else {
				mainLayout.setBackgroundDrawable(backgroundDrawable);
			}
			collageLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (frameBitmap != null) {
			RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			Bitmap tempFrameBitmap = Bitmap.createScaledBitmap(frameBitmap, mainLayoutParams.width, mainLayoutParams.height, false);
			frameImageView.setImageBitmap(tempFrameBitmap);
            System.gc();
		}
	}
	
	/**
	 * Adds one tappable icon per sticker category, tagged with its index; tapping a category swaps
	 * both the grid adapter and stickerResIds.
	 */
	private void populateStickerCategories() {
		stickerCategoryLayout.removeAllViews();
		
		for (int i = 0; i < AppData.stickerCategoryIcons.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is an Integer set below; toString followed by parseInt gets the
					// index back.
					int index = Integer.parseInt(v.getTag().toString());
					
					if (selectedStickerCategory != null) {
						selectedStickerCategory.setSelected(false);
					}
					
					// Mark the tapped item as selected
					v.setSelected(true);
					selectedStickerCategory = v;
					
					stickerCategoryIndex = index;
					
					// Only indices 0 to 5 are handled; any other category keeps the previous
					// adapter and ids.
					if (index == 0) {
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppData.stickerCategory0);
						stickerResIds = AppData.stickerCategory0;
						
					} else if (index == 1) {
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppData.stickerCategory1);
						stickerResIds = AppData.stickerCategory1;
						
					} else if (index == 2) {
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppData.stickerCategory2);
						stickerResIds = AppData.stickerCategory2;
						
					} else if (index == 3) {
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppData.stickerCategory3);
						stickerResIds = AppData.stickerCategory3;
						
					} else if (index == 4) {
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppData.stickerCategory4);
						stickerResIds = AppData.stickerCategory4;
						
					} else if (index == 5) {
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppData.stickerCategory5);
						stickerResIds = AppData.stickerCategory5;
					}
					
					stickerGrid.setAdapter(stickerAdapter);
					stickerGrid.setVisibility(View.VISIBLE);
				}
			});
			
			if (i == stickerCategoryIndex) {
				view.setSelected(true);
				selectedStickerCategory = view;
			}
			
			ImageView img = (ImageView) view.findViewById(R.id.img_scroll_sticker_icon);
			img.setImageResource(AppData.stickerCategoryIcons[i]);
			view.setTag(i);
			
			stickerCategoryLayout.addView(view);
		}
	}
	
	/**
	 * Adds one thumbnail per entry of AppData.frames; index 0 means no frame.
	 */
	private void populateFrames() {
		framesContainer.removeAllViews();
		
		for (int i = 0; i < AppData.frames.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					
					if (selectedFrameView != null) {
						selectedFrameView.setSelected(false);
					}
					
					// Mark the tapped item as selected
					v.setSelected(true);
					selectedFrameView = v;
					
					frameIndex = index;
					if (index == 0) {
						frameImageView.setImageDrawable(null);
						frameBitmap = null;
						
					} else {
						// The decoded bitmap is kept so later size changes can stretch it to the
						// collage; until then, FIT_XY stretches the resource to the view.
						frameBitmap = BitmapFactory.decodeResource(getResources(), AppData.frames[index]);
						frameImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						frameImageView.setImageResource(AppData.frames[index]);
					}				
				}
			});
			
			ImageView img = (ImageView) view.findViewById(R.id.img_layout);
			img.setImageBitmap(ImageUtils.createThumbnail(BitmapFactory.decodeResource(getResources(), AppData.frames[i]), this));
			if (i == frameIndex) {
				view.setSelected(true);
				selectedFrameView = view;
			}
			view.setTag(i);
			
			framesContainer.addView(view);
		}
	}
	
	/**
	 * Rebuilds every visible aspect of previewText from the style fields, so it must run after any
	 * of them changes. The typeface is loaded from assets on each call.
	 */
	private void applyTextStyle() {
		previewText.setText(textContent);
		previewText.setAlpha(textAlpha);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), AppData.fontPaths[fontIndex]);
		previewText.setTypeface(tf);
		
		// The shadow blur radius is fixed at 4, and the offset is the same on x and y.
		previewText.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
		previewText.setTextSize(textSize);
		
		if (fillMode.equals("color")) {
			// A shader on the paint takes precedence over the text colour, so it has to be removed
			// for a solid fill.
			previewText.getPaint().setShader(null);
			previewText.setTextColor(textColor);
			
		} else if (fillMode.equals("gradient")) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppData.gradientResIds[gradientIndex]);
			// REPEAT tiling covers text wider or taller than the gradient bitmap; the text colour
			// is left as it was.
			Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			previewText.getPaint().setShader(shader);
			
		} else if (fillMode.equals("pattern")) {
			patternBitmap = BitmapFactory.decodeResource(getResources(), AppData.patternResIds[patternIndex]);
			Shader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			previewText.getPaint().setShader(shader);
		}
	}
	
	/**
	 * Routes all text tool buttons to onClick, where each shows its own sub-panel.
	 */
	private void bindTextButtons() {
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_text_add).setOnClickListener(this);
		findViewById(R.id.btn_text_color).setOnClickListener(this);
		findViewById(R.id.btn_text_gradient).setOnClickListener(this);
		findViewById(R.id.btn_text_pattern).setOnClickListener(this);
		findViewById(R.id.btn_text_shadow).setOnClickListener(this);
		findViewById(R.id.btn_text_size).setOnClickListener(this);
		findViewById(R.id.btn_text_style).setOnClickListener(this);
	}
	
	/**
	 * The ratio picker keeps its choice in ratioIndex and selectedRatioView. initViews passes
	 * ratioIndex to setCollageSize, so the chosen ratio survives a layout rebuild.
	 */
	private void populateRatios() {
		// Clearing the container first prevents duplicate items when initViews runs again after a
		// layout change.
		ratiosContainer.removeAllViews();
		
		for (int i = 0; i < AppData.ratioIcons.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					
					if (selectedRatioView != null) {
						selectedRatioView.setSelected(false);
					}
					
					// Mark the tapped item as selected
					v.setSelected(true);
					selectedRatioView = v;
					
					ratioIndex = index;
					// The new size applies at once and also resizes any selected frame.
					setCollageSize(index);
				}
			});
			
			ImageView img = (ImageView) view.findViewById(R.id.img_layout);
			img.setImageResource(AppData.ratioIcons[i]);
			if (i == ratioIndex) {
				view.setSelected(true);
				selectedRatioView = view;
			}
			view.setTag(i);
			
			ratiosContainer.addView(view);
		}
	}
	
	/**
	 * Index 0 opens the colour picker, and the colour is only applied on OK, which also sets
	 * isColorBackground, so a rebuild paints backgroundColor; a cancelled pick keeps the last one.
	 * collageLayout is made transparent so the mainLayout background shows through.
	 */
	private void populateBackgrounds() {
		// Clearing the container first prevents duplicate items on each rebuild.
		backgroundsContainer.removeAllViews();
		
		for (int i = 0; i < AppData.backgrounds.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					
					if (selectedBackgroundView != null) {
						selectedBackgroundView.setSelected(false);
					}
					
					// Set Background Selected
					v.setSelected(true);
					selectedBackgroundView = v;
					backgroundIndex = index;
					
					// Set before the colour dialog's result is known, so initViews will reapply
					// whichever background kind was last confirmed.
					hasBackground = true;
					
					if (index == 0) {
						openColorPicker(false);
						
					} else {
						isColorBackground = false;
						Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), AppData.backgrounds[index]);
						// The tiled drawable fills mainLayout at any ratio without stretching the
						// texture.
						BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
						drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						backgroundDrawable = drawable;
						mainLayout.setBackgroundDrawable(drawable);
						collageLayout.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			});
			
			ImageView img = (ImageView) view.findViewById(R.id.img_layout);
			img.setImageResource(AppData.backgrounds[i]);
			if (i == backgroundIndex) {
				view.setSelected(true);
				selectedBackgroundView = view;
			}
			view.setTag(i);
			
			backgroundsContainer.addView(view);
		}
	}
	
	/**
	 * The layout picker keeps its choice in layoutIndex and selectedLayoutView. A tap rebuilds the
	 * whole screen, and that rebuild calls this method again, so the tapped view is replaced and
	 * the selection is restored from layoutIndex.
	 */
	private void populateLayouts() {
		// The icon count comes from getLayoutArray, so only layouts for the current photo count
		// are offered.
		layoutsContainer.removeAllViews();
		
		for (int i = 0; i < getLayoutArray().length; i++) {
			View view = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					
					if (selectedLayoutView != null) {
						selectedLayoutView.setSelected(false);
					}
					
					// Mark the tapped item as selected
					v.setSelected(true);
					selectedLayoutView = v;
					
					layoutIndex = index;
					
					// drop the cached bitmaps before the layout is rebuilt
					sourceBitmap = null;
					blurredBitmap = null;
					blurBackgroundBitmap = null;
					restoredBitmap = null;
					layoutBitmap = null;
					
					System.gc();
					// now load the chosen layout
					loadLayout(index);
				}
			});
			
			ImageView img = (ImageView) view.findViewById(R.id.img_layout);
			img.setImageResource(getLayoutArray()[i]);
			if (i == layoutIndex) {
				view.setSelected(true);
				selectedLayoutView = view;
			}
			view.setTag(i);
			
			layoutsContainer.addView(view);
		}
	}
	
	private int[] getLayoutArray() {
		// Any photo count other than 1 to 7 falls through to the eight-photo icons.
		return photoCount == 1 ? AppData.layoutIcons1 : photoCount == 2 ? AppData.layoutIcons2 : photoCount == 3 ? AppData.layoutIcons3 : photoCount == 4 ? AppData.layoutIcons4 : photoCount == 5 ? AppData.layoutIcons5 : photoCount == 6 ? AppData.layoutIcons6 : photoCount == 7 ? AppData.layoutIcons7 : AppData.layoutIcons8;
	}
	
	// Renders the collage layout into a bitmap
	public Bitmap renderCollage() {
		// Edit mode is turned off first, so the sticker handles are not drawn into the saved
		// image.
		if (activeSticker != null) {
			activeSticker.setInEdit(false);
        }
		
		// Draws mainLayout and everything inside it at its current on-screen size.
		Bitmap bitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mainLayout.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Returns a copy of bmp with the mask's shape cut out. The mask is scaled to the shorter side
	 * of bmp and centred, and DST_OUT then erases bmp wherever the mask is opaque. For example, a
	 * 600x600 bmp and a 200x100 mask give a 600x300 mask placed at (0,150).
	 */
	public Bitmap maskBitmap(Bitmap bmp, Bitmap mask) {
		Bitmap img;
		int size = bmp.getWidth() >= bmp.getHeight() ? bmp.getHeight() : bmp.getWidth();
		mask = scaleBitmapToCenter(size, mask, bmp);
		
		img = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(img);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(bmp, 0, 0, null);
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		
		return img;
	}
	
	public void setupTouchImage(ImageView imageView) {
		// MATRIX scale type is needed for the setImageMatrix calls in onTouch to take effect.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.setClickable(true);
	}
	
	/**
	 * The dialog opens at the current backgroundColor; only OK changes the background.
	 */
	public void openColorPicker(boolean isAlphaEnabled) {
		AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, backgroundColor, isAlphaEnabled, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				backgroundColor = color;
				isColorBackground = true;
				mainLayout.setBackgroundColor(backgroundColor);
				collageLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
	    ambilWarnaDialog.show();
	}
	
	/**
	 * The nested checks fill photo_1 to photo_N from paths 0 to N-1, tagging them "1" to "N". The
	 * inflated layout must contain each of those ids, and initViews runs last so the pickers bind
	 * to the new tree.
	 */
	public void setupPhotoViews() {

		if (photoCount > 0) {
			photo1View = (ImageView) findViewById(R.id.photo_1);
			Bitmap bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(0), this);
			photo1View.setImageBitmap(bitmap);
			photo1View.setTag("1");
			this.setupTouchImage(photo1View);
            System.gc();
			
			if (photoCount > 1) {
				photo2View = (ImageView) findViewById(R.id.photo_2);
				bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(1), this);
				photo2View.setImageBitmap(bitmap);
				photo2View.setTag("2");
				this.setupTouchImage(photo2View);
	            System.gc();
			
				if (photoCount > 2) {
					photo3View = (ImageView) findViewById(R.id.photo_3);
					bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(2), this);
					photo3View.setImageBitmap(bitmap);
					photo3View.setTag("3");
					this.setupTouchImage(photo3View);
		            System.gc();
				
					if (photoCount > 3) {
						photo4View = (ImageView) findViewById(R.id.photo_4);
						bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(3), this);
						photo4View.setImageBitmap(bitmap);
						photo4View.setTag("4");
						this.setupTouchImage(photo4View);
			            System.gc();
					
						if (photoCount > 4) {
							photo5View = (ImageView) findViewById(R.id.photo_5);
							bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(4), this);
							photo5View.setImageBitmap(bitmap);
							photo5View.setTag("5");
							this.setupTouchImage(photo5View);
				            System.gc();
						
							if (photoCount > 5) {
								photo6View = (ImageView) findViewById(R.id.photo_6);
								bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(5), this);
								photo6View.setImageBitmap(bitmap);
								photo6View.setTag("6");
								this.setupTouchImage(photo6View);
					            System.gc();
							
								if (photoCount > 6) {
									photo7View = (ImageView) findViewById(R.id.photo_7);
									bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(6), this);
									photo7View.setImageBitmap(bitmap);
									photo7View.setTag("7");
									this.setupTouchImage(photo7View);
						            System.gc();
								
									if (photoCount > 7) {
										photo8View = (ImageView) findViewById(R.id.photo_8);
										bitmap = ImageUtils.decodeBitmap(AppData.selectedImagePaths.get(7), this);
										photo8View.setImageBitmap(bitmap);
										photo8View.setTag("8");
										this.setupTouchImage(photo8View);
							            System.gc();
									}
								}
							}
						}
					}
				}
			}
		}
		
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		// Panel buttons raise clickCount and set panelIndex before navigating. Starting from 1,
		// for example, the first panel tap makes the count 2 and opens the panel directly; the
		// next makes it 3 and tries an ad first.
		switch (v.getId()) {
			case R.id.btn_frames:
				clickCount++;
				panelIndex = 7;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_cancel_background:
				clickCount++;
				findViewById(R.id.include_backgrounds).startAnimation(slideDownAnim);
				findViewById(R.id.include_backgrounds).setVisibility(View.GONE);
				break;
				
			case R.id.btn_cancel_stickers:
				clickCount++;
				findViewById(R.id.include_stickers).startAnimation(slideDownAnim);
				findViewById(R.id.include_stickers).setVisibility(View.GONE);
				break;
				
			case R.id.btn_layouts:
				clickCount++;
				panelIndex = 1;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_bgs:
				clickCount++;
				panelIndex = 2;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_ratio:
				clickCount++;
				panelIndex = 3;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_text:
				clickCount++;
				panelIndex = 4;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_setting:
				clickCount++;
				panelIndex = 5;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_sticker:
				clickCount++;
				panelIndex = 6;
				if (ImageUtils.isNetworkAvailable(this) && clickCount % 3 == 0) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			// Create does not raise clickCount and goes through showAdOrNext whenever the network
			// is available.
			case R.id.btn_create:
				panelIndex = 0;
				if (ImageUtils.isNetworkAvailable(this)) {
					showAdOrNext();
					
				} else {
					navigateNext();
				}
				break;
				
			case R.id.btn_collage_back:
				finish();
				break;
				
			case R.id.btn_cancel_frame:
				clickCount++;
				findViewById(R.id.include_frames).startAnimation(slideDownAnim);
				findViewById(R.id.include_frames).setVisibility(View.GONE);
				break;
				
			case R.id.btn_cancel_layout:
				clickCount++;
				findViewById(R.id.include_layouts).startAnimation(slideDownAnim);
				findViewById(R.id.include_layouts).setVisibility(View.GONE);
				break;
				
			case R.id.btn_cancel_ratio:
				clickCount++;
				findViewById(R.id.include_ratios).startAnimation(slideDownAnim);
				findViewById(R.id.include_ratios).setVisibility(View.GONE);
				break;
				
			case R.id.btn_cancel_settings:
				clickCount++;
				findViewById(R.id.include_size_settings).startAnimation(slideDownAnim);
				findViewById(R.id.include_size_settings).setVisibility(View.GONE);
				break;
				
			case R.id.btn_cancel_text:
				clickCount++;
				// Cancelling an edit clears the tag, so the next Done creates a new sticker.
				selectedTextTag = null;
				findViewById(R.id.include_text).startAnimation(slideDownAnim);
				findViewById(R.id.include_text).setVisibility(View.GONE);
				break;
				
			case R.id.txt_done:
				clickCount++;
				findViewById(R.id.include_text).startAnimation(slideDownAnim);
				findViewById(R.id.include_text).setVisibility(View.GONE);
				// The sticker is made from previewText as last styled, with the typed text passed
				// along to be stored in the style.
				addTextSticker(textInput.getText().toString());
				break;

			// Each text tool tab shows its own sub-panel, hides the others, and moves the selected
			// highlight to itself.
			case R.id.btn_text_add:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				textInput.setVisibility(View.VISIBLE);
				textStylesGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_color).setVisibility(View.GONE);
				findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
				textGradientGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textPatternGrid.setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
				
			case R.id.btn_text_style:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				textStylesGrid.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_text_color).setVisibility(View.GONE);
				findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
				textInput.setVisibility(View.GONE);
				textGradientGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textPatternGrid.setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
				
			case R.id.btn_text_size:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				findViewById(R.id.ll_txt_size).setVisibility(View.VISIBLE);
				textStylesGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_color).setVisibility(View.GONE);
				findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
				textInput.setVisibility(View.GONE);
				textGradientGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textPatternGrid.setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
				
			case R.id.btn_text_color:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				findViewById(R.id.ll_text_color).setVisibility(View.VISIBLE);
				textStylesGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
				textInput.setVisibility(View.GONE);
				textGradientGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textPatternGrid.setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
				
			case R.id.btn_text_gradient:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				textGradientGrid.setVisibility(View.VISIBLE);
				textStylesGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_color).setVisibility(View.GONE);
				findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
				textInput.setVisibility(View.GONE);
				findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textPatternGrid.setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
				
			case R.id.btn_text_pattern:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				textPatternGrid.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textStylesGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_color).setVisibility(View.GONE);
				findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
				textInput.setVisibility(View.GONE);
				textGradientGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
			
			case R.id.btn_text_shadow:
				clickCount++;
				if (selectedTextTool != null) {
					selectedTextTool.setSelected(false);
				}
				v.setSelected(true);
				
				findViewById(R.id.ll_text_shadow).setVisibility(View.VISIBLE);
				textStylesGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_text_color).setVisibility(View.GONE);
				textInput.setVisibility(View.GONE);
				textGradientGrid.setVisibility(View.GONE);
				findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
				findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
				textPatternGrid.setVisibility(View.GONE);
				
				selectedTextTool = v;
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before loadLayout, which chooses the layout from it.
		this.photoCount = AppData.selectedImagePaths.size();
		
		// The result is a dp value; for example, 24 px at density 3 gives 8.
		padding = (int)(getResources().getDimension(R.dimen.common_padding) / getResources().getDisplayMetrics().density);
		outputBuffer = new ByteArrayOutputStream();
		
		decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inMutable = true;
        // The decoder reuses this 16 KB scratch buffer instead of allocating its own.
        decodeOptions.inTempStorage = new byte[16 * 1024];
        
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        
		// Layout 0 is the default for every photo count; the ad is set up after the views exist.
		loadLayout(0);
        // Set up the interstitial ad
		initAds();
	}

	/**
	 * Pans, pinch-zooms and rotates the touched photo by editing imageMatrix, which starts from
	 * that view's own matrix at touch-down, and applying it to that view. Returning true consumes
	 * the whole gesture, so the view keeps receiving MOVE and UP events after DOWN.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageView imageView = (ImageView) view;
	
		// Masking removes the pointer index bits, so second-finger down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				// Starting from the view's current matrix makes a new gesture continue from where
				// the last one left the photo.
				imageMatrix.set(imageView.getImageMatrix());
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = DRAG;
				touchPoints = null;
				
				// Touching a photo takes edit mode off the active sticker, hiding its handles.
				if (activeSticker != null) {
					activeSticker.setInEdit(false);
		        }
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG) {
					// For example, with the finger down at (100,100) and now at (130,90), the
					// saved matrix is moved by (30,-10), not by the step since the last event.
					imageMatrix.set(savedMatrix);
					float dx = (event.getX() - startPoint.x);
					float dy = (event.getY() - startPoint.y);
					imageMatrix.postTranslate(dx, dy);
					
				} else if (touchMode == ZOOM) {
					float newDist = spacing(event);
					// Readings within 10 px are skipped to avoid extreme scale jumps. For example,
					// a start distance of 100 and a new distance of 150 scale by 1.5 around the
					// starting midpoint.
					if (newDist > 10f) {
						imageMatrix.set(savedMatrix);
						float tScale = newDist / startDistance;
						imageMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
					}
					
					if (touchPoints != null && event.getPointerCount() == 2) {
						currentAngle = rotation(event);
						float angle = currentAngle - startAngle;
						
						// Rotation is added after scaling and turns around the view's centre by
						// the angle change since the second finger went down.
						imageMatrix.postRotate(angle, imageView.getWidth() / 2, imageView.getHeight() / 2);
					}
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (touchDownX - event.getX() == 0) {
					if (imageView.getDrawable() != null) {
						
					}
				}
				// Lifting any finger ends the gesture, and a remaining finger does nothing until a
				// new ACTION_DOWN.
				touchMode = NONE;
				touchPoints = null;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// If the fingers are 10 px or closer, the mode stays DRAG, so the rotation data
				// below goes unused for this gesture.
				startDistance = spacing(event);
				if (startDistance > 10f) {
					savedMatrix.set(imageMatrix);
					midPoint(midPoint, event);
					touchMode = ZOOM;
				}
				
				touchPoints = new float[4];
				touchPoints[0] = event.getX(0);
				touchPoints[1] = event.getX(1);
				touchPoints[2] = event.getY(0);
				touchPoints[3] = event.getY(1);
				startAngle = rotation(event);
				
				break;
		}
		// The matrix is written back on every event, including DOWN and UP, where it is unchanged.
		imageView.setImageMatrix(imageMatrix);
		return true;
	}
}
