/*
 * Starts playing the file at the path extra at once. The share button offers that file to other
 * apps through the system chooser as a video/mp4 stream built with Uri.fromFile.
 */
package com.syteto.lovevideocollage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

/** Plays the video made, whose path comes as the extra "path", and shares it. */
public class ShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept from onCreate for the share intent; it is null when the extra is absent.
	 */
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		path = getIntent().getStringExtra("path");
		VideoView videoView = (VideoView) findViewById(R.id.video_share);
		videoView.setVideoPath(path);
		videoView.start();
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_share_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every view other than the back button shares, because only these two views use this
		// listener.
		if (v.getId() == R.id.btn_share_back) {
			finish();
		} else {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("video/mp4");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			startActivity(Intent.createChooser(share, "Share video"));
		}
	}
}
