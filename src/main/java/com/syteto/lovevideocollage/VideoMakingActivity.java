/*
 * Lets the user turn the chosen photos into a slideshow video: it previews them in a timed loop,
 * lays a frame, a filter, picture stickers and styled text over them, sets seconds per photo and
 * audio, then renders an mp4 with a bundled ffmpeg binary. onCreate wires the controls and starts
 * LoadImagesTask, which fills the shared AppData.bitmapItems and then readies ffmpeg. Toolbar
 * clicks store a code in pendingAction, may show an ad first, and proceedToAction carries the code
 * out. Code 0 runs RenderVideoTask, whose renderVideo writes one composite JPEG per photo and
 * passes them to ffmpeg.
 */
package com.syteto.lovevideocollage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.sticker.StickerView;
import com.syteto.adapters.ColorAdapter;
import com.syteto.adapters.GradientAdapter;
import com.syteto.adapters.PatternAdapter;
import com.syteto.adapters.TextStyleAdapter;
import com.syteto.utils.AdManager;
import com.syteto.utils.AppData;
import com.syteto.utils.BitmapItem;
import com.syteto.utils.ImageUtils;
import com.syteto.utils.MediaHolder;
import com.syteto.utils.TextStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Handles clicks itself: one onClick switch on the view id serves the toolbar, panels, text tools
 * and time options. Pickers, grids, seek bars and stickers get their own listeners.
 */
public class VideoMakingActivity extends Activity implements OnClickListener {
	FrameLayout mainFrame, stickerContainer;
	ViewGroup.LayoutParams previewParams;
	ImageView previewImage, overlayImage,frameImage, playPauseButton;
	Dialog timeDialog;
	EditText secondsInput, textInput;
	/**
	 * Seconds each photo stays on screen, both in the preview ticker and in ffmpeg's "-framerate
	 * 1/N". The default of 2 matches txt_2, which onCreate marks as selected.
	 */
	int secondsPerFrame = 2;
	TextView previewText, extraTimeText, selectedTimeOption;
	LinearLayout frameContainer, filterContainer,stickerScroll;
	/**
	 * Set by the frame and filter pickers. renderVideo decodes and blends an overlay only when its
	 * flag is true, so picking entry 0 (none) leaves that layer out.
	 */
	boolean hasFrame,hasFilter;
	/**
	 * Filled from AppData.frames by loadFrameAssets; index 0 is the no-frame entry in the picker.
	 */
	int[] frameResIds;
	/**
	 * Custom seconds from the time dialog, applied again by the txt_extra option; it stays 0 until
	 * the dialog confirms a number.
	 */
	int extraSeconds;
	private MediaHolder mediaHolder;
	
	SeekBar shadowSeek, opacitySeek, sizeSeek;
	/**
	 * Shared by every photo decode; inSampleSize 2 reads each image at half width and half height,
	 * a quarter of the pixels.
	 */
	BitmapFactory.Options decodeOptions;
	GridView textStyleGrid, textColorGrid, textGradientGrid, textPatternGrid,
			shadowColorGrid;
	
	Bitmap patternBitmap;
	int selectedFilterIndex,selectedFrameIndex,shadowColor;
	/**
	 * Copied from AppData in onResume once audio is chosen. A non-null value makes renderVideo use
	 * the audio ffmpeg command and lets play start the track.
	 */
	String audioPath;
	File appFolder;
	/**
	 * audioPosition is the millisecond where playback paused, and 0 tells the play branch to
	 * reload the file from the start instead of seeking; textSize is the sp value from the size
	 * seek bar.
	 */
	int audioPosition,textSize;
	/**
	 * textAlpha runs from 0 to 1, the opacity seek progress over 10; shadowOffset is used as both
	 * the x and the y shadow shift.
	 */
	float textAlpha, shadowOffset;
	
	/**
	 * Every sticker placed on stickerContainer, in drawing order: the last entry sits on top.
	 */
	private ArrayList<StickerView> stickerViews;
	
	/**
	 * One of "color", "gradient" or "pattern"; applyTextStyle picks how to paint the text from it.
	 */
	String fillMode;
	int[] stickerResIds;
	/**
	 * The one sticker whose edit handles show; setActiveSticker switches the previous one off
	 * before taking a new one.
	 */
	private StickerView activeSticker;
	ProgressDialog loadingDialog;
	int textColor;
	Animation slideUpAnim, slideDownAnim, slideRightAnim, slideLeftAnim;
	int fontIndex, gradientIndex, patternIndex;
	/**
	 * Asset names that prepareFfmpeg copies into the app's data folder under the same name.
	 */
	String[] assetNames = new String[] { "ffmpeg" };
	ProgressBar progressBar;
	/**
	 * Code of the action to run once any ad closes: 0 renders, 1 opens ChangePositionsActivity, 2
	 * opens SelectAudioActivity, 3 to 7 open the time, frame, sticker, filter and text panels. It
	 * must be set before showAdOrProceed, because onAdClosed reads it later.
	 */
	int pendingAction = 0;

	/**
	 * Created with the activity on the main thread, so slideshowTicker runs there and may touch
	 * views.
	 */
	final Handler handler = new Handler();
	/**
	 * Poll interval in ms; the ticker checks the clock this often rather than waiting a whole
	 * second.
	 */
	int tickDelay = 100;
	private boolean ready = false;
	/**
	 * Position in AppData.bitmapItems of the photo now in the preview; onResume shows it again.
	 */
	int frameIndex = 0;
	/**
	 * Whole seconds counted since the preview last changed photo.
	 */
	int tickCount = 0;
	boolean isPlaying = false;
	/**
	 * Null unless setupAds found a network and ads enabled; showAdOrProceed checks for that before
	 * showing.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Puts a bitmap on the preview as a new sticker view under the given tag, wires its delete,
	 * top, tap and double-tap callbacks, replaces an existing sticker with the same tag and makes
	 * the new one active. Picture stickers come with "S" tags and text stickers with "T" tags; an
	 * edited text sticker is passed its old tag, so its old view is swapped out.
	 */
	private void addStickerBitmap(Bitmap bitmap, String tag) {
		StickerView stickerImageView = new StickerView(this);
		stickerImageView.setIsText(false);
		stickerImageView.setBitmap(bitmap);
		
		stickerImageView.setTag(tag);
		stickerImageView
				.setOperationListener(new StickerView.OperationListener() {
					@Override
					public void onDeleteClick(StickerView deleteSticker) {
						// Takes off the container every view in stickerViews whose tag equals the
						// deleted one, so all views sharing that tag vanish together.
						String deletedTag = deleteSticker.getTag()
								.toString();
						for (StickerView sticker : stickerViews) {
							String stickerTag = sticker.getTag().toString();
							if (deletedTag.equals(stickerTag)) {
								stickerContainer.removeView(sticker);
							}
						}

					}

					@Override
					public void onTop(StickerView topSticker) {

						// Brings a sticker to the front by moving it to the end of both
						// stickerViews and the container, whose last child draws last. With [A, B,
						// C], topping A gives [B, C, A].
						int position = stickerViews.indexOf(topSticker);

						// the last
						if (position == stickerViews.size() - 1) {
							return;
						}

						StickerView sticker = stickerViews.remove(position);
						stickerContainer.removeView(sticker);
						// Removing and adding back is what changes the draw order, since addView
						// appends at the end.
						stickerContainer.addView(sticker);
						stickerViews.add(stickerViews.size(), sticker);
						setActiveSticker(topSticker);
					}

					@Override
					public void onEdit(StickerView tappedSticker) {
						// A tap selects the sticker: its handles show.
						setActiveSticker(tappedSticker);
					}

					@Override
					public void onDoubleClick(StickerView doubleClickSticker) {
						// Reopens a text sticker for editing: its tag is matched against
						// AppData.textStyles, the saved style is copied back into the editor
						// fields and seek bars, and the text panel is shown.
						String stickerTag = doubleClickSticker.getTag()
								.toString();
						activeSticker.setInEdit(true);
						// text stickers carry tags starting with "T" and can be edited again
						if (stickerTag.startsWith("T")) {
							for (TextStyle style : AppData.textStyles) {
								String textTag = style.tag;
								if (stickerTag.equals(textTag)) {
									// From here on addTextSticker updates this saved style and
									// reuses the tag instead of making a new sticker.
									currentTextTag = stickerTag;
									findViewById(R.id.include_text)
											.setVisibility(View.VISIBLE);

									for (TextStyle savedStyle : AppData.textStyles) {
										String textTagToApply = savedStyle.tag;

										if (currentTextTag.equals(textTagToApply)) {
											shadowOffset = savedStyle.shadowOffset;
											textAlpha = savedStyle.alpha;
											textColor = savedStyle.textColor;
											shadowColor = savedStyle.shadowColor;
											fontIndex = savedStyle.fontIndex;
											overlayText = savedStyle.text;
											textSize = savedStyle.textSize;
											// Each setProgress that changes the value runs that
											// bar's listener, which calls applyTextStyle with a
											// partly restored style; the applyTextStyle call at
											// the end draws the whole restored style.
											opacitySeek
													.setProgress((int) (textAlpha * 10));
											shadowSeek.setProgress((int) shadowOffset);
											sizeSeek.setProgress(textSize);
											gradientIndex = savedStyle.gradientIndex;
											patternIndex = savedStyle.patternIndex;
											fillMode = savedStyle.fillMode;
											applyTextStyle();
										}

									}

								}
							}

						}

					}
				});

		// Only the first view with a matching tag is removed, from the container and the list.
		for (StickerView view : stickerViews) {

			String stickerTag = view.getTag().toString();
			if (tag.equals(stickerTag)) {
				stickerContainer.removeView(view);
				stickerViews.remove(view);
				// The break is needed: carrying on a for-each loop after removing from its list
				// would risk a ConcurrentModificationException.
				break;
			}

		}

		// previewParams is mainFrame's own square layout params, so each sticker view spans the
		// whole preview.
		stickerContainer.addView(stickerImageView, previewParams);

		stickerViews.add(stickerImageView);
		setActiveSticker(stickerImageView);

	}
	
	/**
	 * The argument must not be null, as setInEdit is called on it; the old active sticker loses
	 * its handles first.
	 */
	private void setActiveSticker(StickerView newActiveSticker) {
		if (activeSticker != null) {

			activeSticker.setInEdit(false);
			
		}
		activeSticker = newActiveSticker;
		activeSticker.setInEdit(true);
	}
	

	
	/**
	 * Turns the current previewText into a bitmap sticker and records its style in
	 * AppData.textStyles, so a double tap can later restore the editor. With currentTextTag empty
	 * a new style is stored under a fresh "T" tag; otherwise the matching saved style is
	 * overwritten and the tag reused, which makes addStickerBitmap replace the old view.
	 */
	private void addTextSticker(String txt) {

		// The snapshot is as big as previewText is now; Bitmap.createBitmap throws if the view has
		// zero width or height, so the text view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(previewText.getWidth(),
				previewText.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		previewText.draw(canvas);

		TextStyle style = new TextStyle();
		style.textColor = textColor;
		style.text = txt;
		style.shadowColor = shadowColor;
		style.alpha = textAlpha;
		style.shadowOffset = shadowOffset;
		style.fontIndex = fontIndex;
		style.fillMode = fillMode;
		style.gradientIndex = gradientIndex;
		style.patternIndex = patternIndex;
		style.textSize = textSize;
		// Random suffix from 0 to 99999; this tag is used only when no sticker is being edited.
		String tag = "T"+ new Random().nextInt(100000);
		if(currentTextTag == null || currentTextTag.isEmpty()){
		style.tag = tag;

		AppData.textStyles.add(style);
		}else{
			for (TextStyle savedStyle : AppData.textStyles) {
				String textTagToApply = savedStyle.tag;


				if (currentTextTag.equals(textTagToApply)) {
					savedStyle.textColor = textColor;
					savedStyle.text = txt;
					savedStyle.shadowColor = shadowColor;
					savedStyle.alpha = textAlpha;
					savedStyle.shadowOffset = shadowOffset;
					savedStyle.fontIndex = fontIndex;
					savedStyle.fillMode = fillMode;
					savedStyle.gradientIndex = gradientIndex;
					savedStyle.patternIndex = patternIndex;
					savedStyle.textSize = textSize;

				}

			}
			tag = currentTextTag;
			// The edit ends here, so the next text is a new sticker.
			currentTextTag = null;
		}
		
		addStickerBitmap(bitmap, tag);

	}
	/**
	 * Copies each asset in assetNames into /data/data/<package>/ and then runs chmod 755 on the
	 * ffmpeg copy, since ProcessBuilder can only start a file with execute permission. Called from
	 * LoadImagesTask.onPostExecute, so it runs on the main thread. IO errors are printed and
	 * skipped, leaving that copy or the permission unset.
	 */
	private void prepareFfmpeg() {
		for (int i = 0; i < assetNames.length; i++) {
			try {
				InputStream is = getAssets().open(assetNames[i]);
				AssetCopier copier = new AssetCopier(is,
						"/data/data/" + getPackageName() + "/" + assetNames[i]);
				copier.copy();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/* Grant execute permission */
		try {
			String cmd[] = { "/system/bin/chmod", "755",
					"/data/data/" + getPackageName() + "/ffmpeg" };
			ProcessBuilder chmodProcessBuilder = new ProcessBuilder(cmd);
			Process chmodProcess = chmodProcessBuilder.start();
			try {
				// Waiting for chmod means the permission is set before this method returns and
				// before any later render starts ffmpeg.
				chmodProcess.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Frees the finished chmod process.
			chmodProcess.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An interstitial can be shown once, so a new one is requested at setup and again after each
	 * close.
	 */
	private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Without the interstitialAd that setupAds makes only when online with ads on, the action runs
     * at once.
     */
    private void showAdOrProceed() {
        if (interstitialAd != null && interstitialAd.isLoaded() && ImageUtils.isNetworkAvailable(this)) {
            // When the ad shows, the pending action runs later from onAdClosed in setupAds instead
            // of here.
            interstitialAd.show();
        } else {
            proceedToAction();
        }
    }

    /**
     * Acts on pendingAction. Code 0 renders the video; codes 1 and 2 open other screens with a
     * slide transition; codes 3 to 7 hide the last opened bottom panel and slide up the chosen
     * one, which becomes currentPanel.
     */
    private void proceedToAction() {
        if (pendingAction == 0) {
            // Before rendering, audio is paused and the preview ticker stopped.
            if (mediaHolder.mediaPlayer != null && mediaHolder.mediaPlayer.isPlaying()) {
                mediaHolder.mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.play);
            }
            handler.removeCallbacks(slideshowTicker);
            // Clearing edit mode matters: renderVideo draws stickerContainer into the video, and a
            // sticker still in edit mode would be drawn with its handles.
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            new RenderVideoTask().execute();
        } else if (pendingAction == 1) {
            startActivity(new Intent(this, ChangePositionsActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (pendingAction == 2) {
            // Audio is paused so the old track stops while the audio screen is open.
            if (mediaHolder.mediaPlayer != null && mediaHolder.mediaPlayer.isPlaying()) {
                mediaHolder.mediaPlayer.pause();
            }
            startActivity(new Intent(this, SelectAudioActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (pendingAction == 3) {
            // Only one bottom panel shows at a time: the last one opened is hidden first.
            if (currentPanel != null) {
                currentPanel.setVisibility(View.GONE);
            }
            currentPanel = findViewById(R.id.include_time);
            findViewById(R.id.include_time).startAnimation(slideUpAnim);
            findViewById(R.id.include_time).setVisibility(View.VISIBLE);
        } else if (pendingAction == 4) {
            if (currentPanel != null) {
                currentPanel.setVisibility(View.GONE);
            }
            currentPanel = findViewById(R.id.include_frames);
            findViewById(R.id.include_frames).startAnimation(slideUpAnim);
            findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
        } else if (pendingAction == 5) {
            if (currentPanel != null) {
                currentPanel.setVisibility(View.GONE);
            }
            currentPanel = findViewById(R.id.include_stickers);
            findViewById(R.id.include_stickers).startAnimation(slideUpAnim);
            findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
        } else if (pendingAction == 6) {
            if (currentPanel != null) {
                currentPanel.setVisibility(View.GONE);
            }
            currentPanel = findViewById(R.id.include_filters);
            findViewById(R.id.include_filters).startAnimation(slideUpAnim);
            findViewById(R.id.include_filters).setVisibility(View.VISIBLE);
        } else if (pendingAction == 7) {
            if (currentPanel != null) {
                currentPanel.setVisibility(View.GONE);
            }
            currentPanel = findViewById(R.id.include_text);
            findViewById(R.id.include_text).startAnimation(slideUpAnim);
            findViewById(R.id.include_text).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Creates the interstitial only when the device is online and AdManager allows ads; otherwise
     * interstitialAd stays null and showAdOrProceed goes straight to the action.
     */
    private void setupAds() {
        AdManager adManager = AdManager.getInstance(this);
        if (ImageUtils.isNetworkAvailable(this) && adManager.shouldShowAds()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closing the ad loads the next one and then carries out the action the click
                    // stored in pendingAction.
                    requestInterstitialAd();
                    proceedToAction();
                }
            });
            requestInterstitialAd();
        }
    }
    /**
     * The bottom panel proceedToAction opened last, null until one is.
     */
    View currentPanel = null;
    /**
     * Counts clicks from 1; every handled case in onClick raises it. For the photo, music, time,
     * frame and filter buttons an ad is tried only when the new count is a multiple of 3: from 1,
     * the second such click makes 3 and may show an ad.
     */
    int interactionCount = 1;
	/**
	 * Runs on the RenderVideoTask background thread. It writes one composite JPEG per loaded
	 * image, runs ffmpeg over them, and then opens ShareActivity with the new file, or says that
	 * the video could not be made.
	 */
	private void renderVideo() {
		
		// Stickers and text are drawn once into a layer the size of mainFrame, and that one layer
		// is laid over every photo.
		Bitmap stickerLayer = Bitmap.createBitmap(mainFrame.getWidth(),
				mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(stickerLayer);
		stickerContainer.draw(canvas);

		Bitmap frameOverlay = null;
		// The frame and filter are decoded again from their resources at the chosen index and
		// sized by ImageUtils.resizeOverlay, as in the preview.
		if (hasFrame) {
			Bitmap orig = BitmapFactory.decodeResource(getResources(),
					frameResIds[selectedFrameIndex]);
			frameOverlay = ImageUtils.resizeOverlay(orig, this);
		}
		
		
		Bitmap filterOverlay = null;
		if (hasFilter) {
			Bitmap orig = BitmapFactory.decodeResource(getResources(),
					AppData.filterResIds[selectedFilterIndex]);
			filterOverlay= ImageUtils.resizeOverlay(orig, this);
		}

		ImageUtils.prepareImageDir(this);

		Log.e("siez", " " + AppData.bitmapItems.size());

		// One image per entry of AppData.bitmapItems, in list order, so the video keeps the order
		// shown in the preview.
		for (int i = 0; i < AppData.bitmapItems.size(); i++) {

			// filterOverlay and frameOverlay are null when none was chosen.
			Bitmap composite = ImageUtils.combineLayers(
					AppData.bitmapItems.get(i).bitmap, filterOverlay,
					frameOverlay, stickerLayer);
			// The loop index gives zero-padded three-digit names: i = 7 gives "007", so names sort
			// in list order.
			ImageUtils.saveImage(composite,
					String.format("%03d", i), this);
		}

		Process ffmpeg = null;
		boolean made = false;
		try {
			// A numbered pattern that ffmpeg expands to read the whole sequence of saved images.
			String imagePath = ImageUtils.getImageDir(this)
					+ "/IMG_%3d.jpg";
			// Uses the next free number: with 4 videos already counted, the output is VID_5.mp4. A
			// number still taken, as after an earlier video was deleted, is passed over.
			File videoDir = ImageUtils.getVideoDir(this);
			int videoNumber = ImageUtils.getVideoCount(this) + 1;
			while (new File(videoDir, "VID_" + videoNumber + ".mp4").exists()) {
				videoNumber++;
			}
			String videoPath = videoDir
					+ "/VID_" + videoNumber + ".mp4";
			String resolution = String.valueOf(ImageUtils.getResolution(this));

			String[] cmd;

			// audioPath is set only in onResume, when AppData says audio was selected.
			if (audioPath != null)
				cmd = buildAudioCommand(imagePath, videoPath);
			else
				cmd = buildCommand(imagePath, videoPath);

			// ffmpeg writes its log on stderr; merging it into stdout lets the single read loop
			// below drain both, so the process cannot stall on a full pipe.
			ProcessBuilder ffmpegProcessBuilder = new ProcessBuilder(
					cmd).redirectErrorStream(true);
			ffmpeg = ffmpegProcessBuilder.start();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(ffmpeg.getInputStream()));

			String line = "";

			Log.e("Photo to video", "***Starting FFMPEG***");
			// Reads until ffmpeg closes its output, logging every line.
			while ((line = reader.readLine()) != null) {
				Log.e("Photo to video", "***" + line + "***");
			}
			Log.e("Photo to video", "***Ending FFMPEG***");

			// ShareActivity is opened only after ffmpeg's output has closed, and only when ffmpeg
			// made the video.
			made = ffmpeg.waitFor() == 0;
			if (made) {
				Intent i = new Intent(this, ShareActivity.class);
				i.putExtra("path", videoPath);
				startActivity(i);
			}

		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

		// Releases the process on every path, including after an exception.
		if (ffmpeg != null) {
			ffmpeg.destroy();
		}
		// This method runs off the main thread, so the toast is posted to the UI thread.
		if (!made) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(VideoMakingActivity.this, "The video could not be made", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * Rebuilds the frame picker: one thumbnail per entry of frameResIds, each tagged with its
	 * index, which the click handler reads back. Index 0 clears the frame; any other index shows
	 * it, resized, in frameImage and records it for renderVideo.
	 */
	private void populateFrames() {
		
		// Clearing first keeps a second call from duplicating the thumbnails.
		frameContainer.removeAllViews();
		for (int i = 0; i < frameResIds.length; i++) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.adapter_frame_image, null);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The tag set in the loop below is an Integer, so its string parses back to
					// the index.
					int index = Integer.parseInt(v.getTag().toString());
					
					// the first entry removes the frame
					if(index == 0){
						hasFrame = false;
						frameImage.setImageDrawable(null);
					}else{
					hasFrame = true;
					selectedFrameIndex = index;
					Bitmap orig = BitmapFactory.decodeResource(getResources(), frameResIds[index]);
					Bitmap frame = ImageUtils.resizeOverlay(orig, VideoMakingActivity.this);
					frameImage.setImageBitmap(frame);
					}
					
				}
			});
			ImageView img = (ImageView)v.findViewById(R.id.img_frame);
			
			img.setImageResource(frameResIds[i]);
			v.setTag(i);
			frameContainer.addView(v);
		}
	}
	/**
	 * Same layout as populateFrames, for AppData.filterResIds: index 0 clears overlayImage, any
	 * other index shows that filter over the preview and sets hasFilter for renderVideo.
	 */
	private void populateFilters() {
		
		filterContainer.removeAllViews();
		for (int i = 0; i < AppData.filterResIds.length; i++) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.adapter_frame_image, null);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					if(index == 0){
						hasFilter = false;
						overlayImage.setImageDrawable(null);
					}else{
					hasFilter = true;
					selectedFilterIndex = index;
					Bitmap orig = BitmapFactory.decodeResource(getResources(), AppData.filterResIds[index]);
					Bitmap filter = ImageUtils.resizeOverlay(orig, VideoMakingActivity.this);
					
					overlayImage.setImageBitmap(filter);
					}
					
				}
			});
			ImageView img = (ImageView)v.findViewById(R.id.img_frame);
			
			img.setImageResource(AppData.filterResIds[i]);
			v.setTag(i);
			filterContainer.addView(v);
		}
	}

	/**
	 * Fills the sticker strip; each tap decodes that sticker from its resource, adds it under a
	 * new random "S" tag and closes the sticker panel. selectedStickerIndex is 0 unless set, so
	 * the first icon starts selected.
	 */
	private void populateStickers() {
		
		stickerScroll.removeAllViews();
		for (int i = 0; i < stickerResIds.length; i++) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.sticker_icon_scroll_layout, null);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					// A fresh tag per tap, so adding the same sticker twice gives two stickers; a
					// tag equal to an existing one would replace that sticker.
					String tag = "S"+ new Random().nextInt(100000);
					Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerResIds[index]);
					addStickerBitmap(sticker, tag);
					findViewById(R.id.include_stickers).setVisibility(View.GONE);
					
				}
			});
			
			if(i == selectedStickerIndex){
				
				v.setSelected(true);
				selectedStickerView = v;
				
			}
			ImageView img = (ImageView) v.findViewById(R.id.img_scroll_sticker_icon);
			img.setImageResource(stickerResIds[i]);
			v.setTag(i);
			stickerScroll.addView(v);
		}
	}
    /**
     * Tag of the text sticker being edited, set by a double tap; while set, addTextSticker updates
     * that sticker. Cleared when the edit is saved or cancelled.
     */
    String currentTextTag;
	/**
	 * Text shown in previewText, kept in step with textInput.
	 */
	String overlayText;
	int selectedStickerIndex;
	/**
	 * selectedTool is the text tool button last pressed, so the next press can clear its selected
	 * state.
	 */
	View  selectedStickerView,  selectedTool = null;

	/**
	 * Redraws previewText from the current text fields. The font is loaded from assets at
	 * AppData.fontPaths[fontIndex] on each call, the shadow has a fixed blur radius of 4 and the
	 * same x and y offset, and the fill follows fillMode. fillMode must not be null; a value other
	 * than the three known ones leaves the paint as it was.
	 */
	private void applyTextStyle() {
		previewText.setText(overlayText);
		previewText.setAlpha(textAlpha);
		Typeface face = Typeface.createFromAsset(getAssets(),
				AppData.fontPaths[fontIndex]);
		previewText.setTypeface(face);
		previewText.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
		previewText.setTextSize(textSize);
		if (fillMode.equals("color")) {
			// Clearing the shader is needed: a shader left from a gradient or pattern fill would
			// keep painting over the plain color.
			previewText.getPaint().setShader(null);
			previewText.setTextColor(textColor);
		} else if(fillMode.equals("gradient")) {
			Bitmap orig = BitmapFactory.decodeResource(getResources(),
					AppData.gradientResIds[gradientIndex]);
			
			// REPEAT tiles the image in both directions, so text larger than the gradient image is
			// still filled.
			BitmapShader shade = new BitmapShader(orig, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			previewText.getPaint().setShader(shade);
		}else if(fillMode.equals("pattern")){
			patternBitmap = BitmapFactory.decodeResource(getResources(), AppData.patternResIds[patternIndex]);
			
			BitmapShader shade = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			
			previewText.getPaint().setShader(shade);
		}
	}
	/**
	 * Sends each text tool button to onClick, which shows that tool's editor.
	 */
	private void bindTextButtons() {
		findViewById(R.id.btn_text_add).setOnClickListener(this);
		findViewById(R.id.btn_text_color).setOnClickListener(this);
		findViewById(R.id.btn_text_gradient).setOnClickListener(this);
		findViewById(R.id.btn_text_pattern).setOnClickListener(this);

		findViewById(R.id.btn_text_shadow).setOnClickListener(this);
		findViewById(R.id.btn_text_size).setOnClickListener(this);
		findViewById(R.id.btn_text_style).setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the preview ticker so it posts nothing more once the activity goes away.
		handler.removeCallbacks(slideshowTicker);
	}

	// Shows the next image in the preview every secondsPerFrame seconds.
	Runnable slideshowTicker = new Runnable() {
		@Override
		public void run() {
			
			// Polled every tickDelay ms, a tick is counted only when more than 1000 ms passed
			// since the last one, so each counted second lasts about 1.1 s. With secondsPerFrame
			// 2, the photo changes after two ticks, about 2.2 s after the last change.
			long currentTickTime = System.currentTimeMillis();
			if (currentTickTime - lastTickTime > 1000) {
				tickCount++;

				if (tickCount >= secondsPerFrame) {
					frameIndex++;
					// Wraps to the first photo after the last one.
					if (frameIndex >= AppData.bitmapItems.size()) {
						frameIndex = 0;
					}
					if (AppData.bitmapItems.get(frameIndex) != null) {
						previewImage.setImageBitmap(AppData.bitmapItems.get(frameIndex).bitmap);
						
					}
					
					tickCount = 0;
				}
				lastTickTime = currentTickTime;
			}

			// Reposts itself, so the loop runs until removeCallbacks or onPause stops it.
			handler.postDelayed(this, tickDelay);
		}
	};
	/**
	 * Time of the last counted tick; play resets it so the first photo gets a full interval.
	 */
	long lastTickTime;
	/**
	 * Made once with the activity, since an AsyncTask runs only once; onResume reads its status to
	 * know whether AppData.bitmapItems is filled.
	 */
	LoadImagesTask loadTask = new LoadImagesTask();
    @Override
    public void onClick(View view) {
        // The order of cases does not matter in a switch, so the cases placed after default still
        // match their ids.
        switch (view.getId()) {
            case R.id.btn_video_maker_back:
            	interactionCount++;
                // The player lives in the shared MediaHolder, so it is stopped, released and
                // cleared before leaving, and later code makes a new one.
                if (mediaHolder.mediaPlayer != null && mediaHolder.mediaPlayer.isPlaying()) {
                    mediaHolder.mediaPlayer.stop();
                    mediaHolder.mediaPlayer.release();
                    mediaHolder.mediaPlayer = null;
                }
                finish();
                break;
            case R.id.fl_main:
            	interactionCount++;
                // A tap on the empty preview hides the active sticker's handles.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                break;
            case R.id.btn_play_pause:
            	interactionCount++;

                // Pausing saves the audio position so the next play can resume there.
                if (isPlaying) {
                    isPlaying = false;
                    if (audioPath != null && AppData.isAudioSelected) {
                        if (mediaHolder.mediaPlayer != null && mediaHolder.mediaPlayer.isPlaying()) {
                            mediaHolder.mediaPlayer.pause();
                            audioPosition = mediaHolder.mediaPlayer.getCurrentPosition();
                        }
                    }
                    handler.removeCallbacks(slideshowTicker);
            		playPauseButton.setImageResource(R.drawable.play);
                } else {
                    // Starting creates the player if none exists, resumes at the saved position if
                    // there is one, and otherwise reloads audioPath from the start; audioPosition
                    // 0, as set in onResume after new audio is picked, takes that last path.
                    if (audioPath != null && AppData.isAudioSelected) {
                        try {
                            if (mediaHolder.mediaPlayer == null) {
                                mediaHolder.mediaPlayer =  new MediaPlayer();
                                mediaHolder.mediaPlayer.reset();
                                mediaHolder.mediaPlayer.setDataSource(audioPath);
                                mediaHolder.mediaPlayer.prepare();
                                mediaHolder.mediaPlayer.start();
                            } else {
                                if (audioPosition != 0) {
                                    mediaHolder.mediaPlayer.seekTo(audioPosition);
                                    mediaHolder.mediaPlayer.start();
                                } else {
                                    mediaHolder.mediaPlayer.reset();
                                    mediaHolder.mediaPlayer.setDataSource(audioPath);
                                    mediaHolder.mediaPlayer.prepare();
                                    mediaHolder.mediaPlayer.start();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isPlaying = true;
                    // Resetting the clock and tick count makes the current photo stay a full
                    // secondsPerFrame before the first change.
                    lastTickTime = System.currentTimeMillis();
                    tickCount = 0;
                    handler.postDelayed(slideshowTicker, tickDelay);
                    playPauseButton.setImageResource(R.drawable.pause);
                }
                break;
            case R.id.btn_add_photos:
            	interactionCount += 1;
            	// pendingAction is set before the ad check, because if an ad shows, onAdClosed
            	// runs the action later.
            	pendingAction = 1;
                if (ImageUtils.isNetworkAvailable(this) && interactionCount % 3 == 0) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_music:
            	interactionCount += 1;
            	pendingAction = 2;
                if (ImageUtils.isNetworkAvailable(this) && interactionCount % 3 == 0) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_time_slote:
            	interactionCount += 1;
            	pendingAction = 3;
                if (ImageUtils.isNetworkAvailable(this) && interactionCount % 3 == 0) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_frames:
            	interactionCount += 1;
            	pendingAction = 4;
                if (ImageUtils.isNetworkAvailable(this) && interactionCount % 3 == 0) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_stickers:
            	interactionCount += 1;
            	pendingAction = 5;
                // Stickers, text and Done try an ad on every click while online, without the
                // every-third-click rule.
                if (ImageUtils.isNetworkAvailable(this)) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_effects:
            	interactionCount += 1;
            	pendingAction = 6;
                if (ImageUtils.isNetworkAvailable(this) && interactionCount % 3 == 0) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_texts:
            	interactionCount += 1;
            	pendingAction = 7;
                if (ImageUtils.isNetworkAvailable(this)) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_done:
            	interactionCount += 1;
            	pendingAction = 0;
                if (ImageUtils.isNetworkAvailable(this)) {
                    showAdOrProceed();
                } else {
                    proceedToAction();
                }
                break;
            case R.id.btn_cancel_stickers:
            	interactionCount += 1;
            	findViewById(R.id.include_stickers).startAnimation(slideDownAnim);
				findViewById(R.id.include_stickers).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_filters:
            	interactionCount += 1;
            	findViewById(R.id.include_filters).startAnimation(slideDownAnim);
    			findViewById(R.id.include_filters).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_frame:
            	interactionCount += 1;
            	findViewById(R.id.include_frames).startAnimation(slideDownAnim);
				findViewById(R.id.include_frames).setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_text:
            	interactionCount += 1;
            	// Cancelling drops the edit, so the next text made is a new sticker.
            	currentTextTag = null;
            	findViewById(R.id.include_text).startAnimation(slideDownAnim);
				findViewById(R.id.include_text).setVisibility(View.GONE);
                break;
            case R.id.txt_done:
            	interactionCount += 1;
            	String txt = textInput.getText().toString();

				// Saves the preview text as a sticker, updating the edited one when currentTextTag
				// is set.
				addTextSticker(txt);
				findViewById(R.id.include_text).setVisibility(View.GONE);
                break;
            default:
                break;
            case R.id.btn_text_add:
            	interactionCount += 1;
            	// Each text tool case deselects the last tool, selects this one, shows its own
            	// editor and hides all the others.
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			textInput.setVisibility(View.VISIBLE);
			textStyleGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_text_style:
            	interactionCount += 1;
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			textStyleGrid.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_text_size:
            	interactionCount += 1;
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			findViewById(R.id.ll_txt_size).setVisibility(View.VISIBLE);
			textStyleGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_text_color:
            	interactionCount += 1;
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			findViewById(R.id.ll_text_color).setVisibility(View.VISIBLE);
			textStyleGrid.setVisibility(View.GONE);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_text_gradient:
            	interactionCount += 1;
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.VISIBLE);
			textStyleGrid.setVisibility(View.GONE);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
		textPatternGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_text_pattern:
            	interactionCount += 1;
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textStyleGrid.setVisibility(View.GONE);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                break;
            case R.id.btn_text_shadow:
            	interactionCount += 1;
            	if (selectedTool != null)
				selectedTool.setSelected(false);
			selectedTool = view;
			view.setSelected(true);
			 findViewById(R.id.ll_text_shadow).setVisibility(View.VISIBLE);
			textStyleGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_time:
            	interactionCount += 1;
				findViewById(R.id.include_time).startAnimation(slideDownAnim);
				findViewById(R.id.include_time).setVisibility(View.GONE);
                break;
            case R.id.txt_1:
            	interactionCount += 1;
            	// Each time option restores the normal colors of the last highlighted option, sets
            	// secondsPerFrame, closes the time panel and highlights itself.
            	if (selectedTimeOption != null) {
					selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
					selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
				}

				secondsPerFrame = 1;
				findViewById(R.id.include_time).setVisibility(View.GONE);
				selectedTimeOption = (TextView) view;
				selectedTimeOption.setTextColor(Color.WHITE);
				selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_2:
            	interactionCount += 1;
            	if (selectedTimeOption != null) {
					selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
					selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
				}

				secondsPerFrame = 2;
				findViewById(R.id.include_time).setVisibility(View.GONE);
				selectedTimeOption = (TextView) view;
				selectedTimeOption.setTextColor(Color.WHITE);
				selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_3:
            	interactionCount += 1;
            	if (selectedTimeOption != null) {
					selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
					selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
				}

				secondsPerFrame = 3;
				findViewById(R.id.include_time).setVisibility(View.GONE);
				selectedTimeOption = (TextView) view;
				selectedTimeOption.setTextColor(Color.WHITE);
				selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_4:
            	interactionCount += 1;
            	if (selectedTimeOption != null) {
					selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
					selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
				}

				secondsPerFrame = 4;
				findViewById(R.id.include_time).setVisibility(View.GONE);
				selectedTimeOption = (TextView) view;
				selectedTimeOption.setTextColor(Color.WHITE);
				selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_extra:
            	interactionCount += 1;
            	if (selectedTimeOption != null) {
					selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
					selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
				}

				// Reuses the number last confirmed in the time dialog.
				secondsPerFrame = extraSeconds;
				findViewById(R.id.include_time).setVisibility(View.GONE);
				selectedTimeOption = (TextView) view;
				selectedTimeOption.setTextColor(Color.WHITE);
				selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_manual:
            	interactionCount += 1;
            	if (selectedTimeOption != null) {
					selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
					selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
				}

				// The dialog sets the value only when confirmed; txt_extra is highlighted because
				// the confirmed number is shown there.
				showTimeDialog();
				findViewById(R.id.include_time).setVisibility(View.GONE);
				selectedTimeOption = (TextView) findViewById(R.id.txt_extra);
				selectedTimeOption.setTextColor(Color.WHITE);
				selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
        }
	}
	/**
	 * Asks for a custom number of seconds per photo in a dialog without a title bar.
	 */
	public void showTimeDialog() {
		timeDialog = new Dialog(VideoMakingActivity.this, R.style.Theme_Dialog);
		timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timeDialog
		.setContentView(R.layout.dialog_time_slot);

	secondsInput = (EditText) timeDialog
		.findViewById(R.id.edt_txt_new_playlist);


	timeDialog
		.findViewById(R.id.txt_new_playlist_cancel)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				timeDialog.dismiss();
			}
		});

	timeDialog
			.findViewById(R.id.txt_new_playlist_create)
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try {
						// A non-number returns early and leaves the dialog open; a number such as
						// 5 becomes both secondsPerFrame and extraSeconds, is shown on txt_extra
						// and reveals the extra-time row.
						secondsPerFrame = 	Integer.parseInt(secondsInput
								.getText().toString());
					} catch (NumberFormatException ex) {
						// no valid number entered, keep the dialog open
						return;
					}
							extraSeconds = secondsPerFrame;
							extraTimeText.setText(""+extraSeconds);
					findViewById(R.id.ll_extra_time).setVisibility(View.VISIBLE);
					timeDialog.dismiss();
				}
			});
	
		timeDialog.show();
	}
	/**
	 * Builds the screen: resets audio state, sizes the preview as a square, starts LoadImagesTask,
	 * wires every control, fills the pickers, sets the default text style and sets up ads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_maker);
		// Each visit starts without audio; onResume picks it up only after it is chosen.
		AppData.isAudioSelected = false;
		AppData.audioPath = null;
		mediaHolder = MediaHolder.getInstance();
		 // txt_2 is the highlighted option, matching the default secondsPerFrame of 2.
		 selectedTimeOption = (TextView) findViewById(R.id.txt_2);
		
		appFolder = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name));
		if (!appFolder.exists()) {
			appFolder.mkdirs();
		}
		
		stickerViews = new ArrayList<StickerView>();

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inSampleSize = 2;

		mainFrame = (FrameLayout) findViewById(R.id.fl_main);

		// Width and height are both the screen width, so the preview is square; the same params
		// object is later given to each sticker view.
		previewParams = mainFrame.getLayoutParams();
		previewParams.width = ImageUtils.getScreenWidth(this);
		previewParams.height = ImageUtils.getScreenWidth(this);

		mainFrame.setLayoutParams(previewParams);
		mainFrame.setOnClickListener(this);
		stickerContainer = (FrameLayout) findViewById(R.id.fl_stickerview);

		// Blocks the screen until LoadImagesTask dismisses it.
		loadingDialog = ProgressDialog.show(this, "", "Please wait...", true);
		loadingDialog.setCancelable(false);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		slideRightAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_right);
		slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_left);

		previewImage = (ImageView) findViewById(R.id.img_preview);
		overlayImage = (ImageView) findViewById(R.id.img_overlay);
		frameImage = (ImageView) findViewById(R.id.img_frame);
		playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
		TextView video_maker_name = (TextView) findViewById(R.id.txt_title);
		video_maker_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		video_maker_name.setText(getResources().getString(R.string.app_name));
		video_maker_name.setSelected(true);
		video_maker_name.setSingleLine(true);
		// AppData.selectedImagePaths must not be empty. The first image is shown while the rest load.
		File file = new File(AppData.selectedImagePaths.get(0));
		Bitmap bitmap = BitmapFactory.decodeFile(
				file.getAbsolutePath(), decodeOptions);
		previewImage.setImageBitmap(ImageUtils.resizePhoto(bitmap, this, this));
		// The dialog is handed over before execute so onPostExecute can dismiss it.
		loadTask.setDialog(loadingDialog);
		loadTask.execute();
		playPauseButton.setOnClickListener(this);
		extraTimeText = (TextView) findViewById(R.id.txt_extra);
		extraTimeText.setOnClickListener(this);

		findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
		findViewById(R.id.btn_effects).setOnClickListener(this);
		findViewById(R.id.btn_frames).setOnClickListener(this);
		findViewById(R.id.btn_time_slote).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_add_photos).setOnClickListener(this);
		findViewById(R.id.btn_stickers).setOnClickListener(this);
		findViewById(R.id.btn_music).setOnClickListener(this);
		findViewById(R.id.btn_texts).setOnClickListener(this);
		findViewById(R.id.txt_manual).setOnClickListener(this);

		findViewById(R.id.txt_1).setOnClickListener(this);
		findViewById(R.id.txt_2).setOnClickListener(this);
		findViewById(R.id.txt_3).setOnClickListener(this);
		 findViewById(R.id.txt_4).setOnClickListener(this);
		findViewById(R.id.btn_cancel_filters).setOnClickListener(this);
		findViewById(R.id.btn_cancel_frame).setOnClickListener(this);
		findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
		findViewById(R.id.btn_cancel_time).setOnClickListener(this);
		findViewById(R.id.btn_cancel_text).setOnClickListener(this);

		frameContainer = (LinearLayout) findViewById(R.id.ll_frames);
		filterContainer = (LinearLayout) findViewById(R.id.ll_filters);
		// loadFrameAssets must run before the populate calls, which read frameResIds and
		// stickerResIds.
		loadFrameAssets();
		populateFrames();
		populateFilters();
		stickerScroll = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
		findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
		populateStickers();
		findViewById(R.id.btn_cancel_text).setOnClickListener(this);
		findViewById(R.id.txt_done).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_left).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_center).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_right).setOnClickListener(this);

		textStyleGrid = (GridView) findViewById(R.id.grid_text_styles);
		textColorGrid = (GridView) findViewById(R.id.grid_text_color);
		 textGradientGrid = (GridView)
		 findViewById(R.id.grid_text_gradient);
		 textPatternGrid = (GridView)
		 findViewById(R.id.grid_text_pattern);
		shadowColorGrid = (GridView) findViewById(R.id.grid_text_shadow_color);
		shadowSeek = (SeekBar) findViewById(R.id.seekbar_txt_shadow);
		opacitySeek = (SeekBar) findViewById(R.id.seekbar_txt_opacity);

		// Default text style: black color fill, full opacity, size 30; the shadow color is white
		// with alpha 0, so no shadow shows until a shadow color is picked.
		shadowOffset = 1;
		overlayText = "Preview";
		textAlpha = 1;
		fillMode = "color";
		textColor = Color.BLACK;
		shadowColor = Color.argb(0, Color.red(Color.WHITE),
				Color.green(Color.WHITE), Color.blue(Color.WHITE));

		textSize = 30;
		sizeSeek = (SeekBar) findViewById(R.id.seekbar_txt_size);

		fontIndex = 0;
		gradientIndex = 0;
		patternIndex = 0;
		GradientAdapter gradientAdapter = new GradientAdapter(VideoMakingActivity.this,
				this);
		textGradientGrid.setAdapter(gradientAdapter);
		textGradientGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gradientIndex = position;
				fillMode = "gradient";
				applyTextStyle();
			}
		});
		PatternAdapter patternAdapter = new PatternAdapter(this);
		textPatternGrid.setAdapter(patternAdapter);
		textPatternGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				patternIndex = position;
				fillMode = "pattern";
				applyTextStyle();
			}
		});

		shadowSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				shadowOffset = progress;
				applyTextStyle();
			}
		});
		opacitySeek
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress over 10 gives the alpha: progress 7 gives 0.7.
						textAlpha = (float) progress / 10;
						applyTextStyle();
					}
				});

		sizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The progress is used as the text size in sp as it is.
				textSize = progress;

				applyTextStyle();
			}
		});
		textInput = (EditText) findViewById(R.id.edt_txt_text);
		previewText = (TextView) findViewById(R.id.txt_preview);
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke updates the preview text.
				overlayText = s.toString();
				applyTextStyle();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bindTextButtons();
		TextStyleAdapter textStyleAdapter = new TextStyleAdapter(this, this);
		textStyleGrid.setAdapter(textStyleAdapter);
		textStyleGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fontIndex = position;
				applyTextStyle();
			}

		});
		ColorAdapter textColorAdapter = new ColorAdapter(this,
				this);
		textColorGrid.setAdapter(textColorAdapter);

		// Both grids share one adapter, so text and shadow colors come by position from the same
		// list, AppData.colors.
		shadowColorGrid.setAdapter(textColorAdapter);
		textColorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textColor = AppData.colors[position];
				fillMode = "color";

				applyTextStyle();

			}

		});

		shadowColorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shadowColor = AppData.colors[position];

				applyTextStyle();
			}
		});
		setupAds();
	}

	

	/**
	 * Decodes every path in AppData.selectedImagePaths off the main thread into AppData.bitmapItems, in
	 * the same order. When finished, it dismisses the loading dialog and prepares the ffmpeg
	 * binary.
	 */
	private class LoadImagesTask extends
			AsyncTask<Void, Integer, Integer> {
		/**
		 * Dialog given by setDialog; may be null.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before the background work, so the shared list starts empty
			// and ends up in the same order as the paths.
			AppData.bitmapItems.clear();
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
		
			for (int i = 0; i < AppData.selectedImagePaths.size(); i++) {
				
				File file = new File(
						AppData.selectedImagePaths.get(i));
				// Decodes at half size with the shared decodeOptions, then resizes for the
				// preview.
				Bitmap bitmap = BitmapFactory.decodeFile(
						file.getAbsolutePath(), decodeOptions);
				
				Bitmap background = ImageUtils.resizePhoto(bitmap, VideoMakingActivity.this, VideoMakingActivity.this);
				BitmapItem item = new BitmapItem();
				item.bitmap = background;
				item.path = AppData.selectedImagePaths.get(i);
				Log.e("urlss", " "+item.path);
				AppData.bitmapItems.add(item);

			}
			
			return null;
		}

		public void setDialog(ProgressDialog dialog) {
			pd = dialog;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (pd != null) {
				pd.setProgress(progress[0]);
			}
		}

		/**
		 * Runs on the main thread after every photo is loaded.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			
			prepareFfmpeg();
		}

	}

	/**
	 * Shows a non-cancellable progress dialog, runs renderVideo off the main thread, and dismisses
	 * the dialog after renderVideo returns, whether or not the video was made.
	 */
	private class RenderVideoTask extends
			AsyncTask<Void, Integer, Integer> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(VideoMakingActivity.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			renderVideo();
			
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (pd != null) {
				pd.setProgress(progress[0]);
			}
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

		}

	}
	/**
	 * Takes the frame and sticker resource arrays from AppData; called before populateFrames and
	 * populateStickers.
	 */
	public void loadFrameAssets() {
		frameResIds = AppData.frames;
		stickerResIds = AppData.stickerResIds;
	}


	@Override 
	protected void onDestroy() { 
	super.onDestroy();
	// Releases the shared player so no audio outlives the screen.
	if (mediaHolder != null && mediaHolder.mediaPlayer != null) {
		mediaHolder.mediaPlayer.stop();
		mediaHolder.mediaPlayer.release();
		mediaHolder.mediaPlayer = null;
	}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks playback stopped so the next play tap starts the ticker again, and removes every
		// pending post on handler, the ticker included.
		isPlaying = false;
		if (mediaHolder != null && mediaHolder.mediaPlayer != null 
				&& mediaHolder.mediaPlayer.isPlaying()) {
				mediaHolder.mediaPlayer.pause();
		}
		handler.removeCallbacksAndMessages(null);
		playPauseButton.setImageResource(R.drawable.play);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A newly chosen track replaces audioPath; audioPosition 0 makes the next play load it
		// from the start.
		if(AppData.isAudioSelected && AppData.audioPath != null){
			audioPath = AppData.audioPath;
			audioPosition = 0;
		}
		// Shows the current photo again, in the order that ChangePositionsActivity may have changed.
		if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			previewImage.setImageBitmap(AppData.bitmapItems.get(frameIndex).bitmap);
		}
	}

    

	/**
	 * Builds the ffmpeg command for photos with audio. "-framerate 1/N" reads one image every N
	 * seconds: with N = 2, four photos last 8 seconds. Output runs at 30 fps, scaled to 320 by
	 * 320, H.264 in yuv420p; "-strict -2" allows ffmpeg's experimental codecs, and "-shortest"
	 * ends the video at the shorter input, so a 60 s track over an 8 s slideshow gives about 8 s.
	 */
	public String[] buildAudioCommand(String imagePath, String videoPath) {

		return new String[] { "/data/data/" + getPackageName() + "/ffmpeg",
				"-framerate", "1/" + secondsPerFrame, "-i", imagePath, "-i",
				audioPath, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r",
				"30", "-vf", "scale=320:320", "-strict", "-2", "-shortest",
				videoPath };
	}

	/**
	 * Builds the ffmpeg command without audio; with no codec options ffmpeg picks its defaults for
	 * the .mp4 output.
	 */
	public String[] buildCommand(String imagePath, String videoPath) {

		return new String[] { "/data/data/" + getPackageName() + "/ffmpeg",
				"-framerate", "1/" + secondsPerFrame, "-i", imagePath,
				videoPath };
	}
}
