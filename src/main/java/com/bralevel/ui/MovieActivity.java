/*
 * Plays a video stored as a raw resource in a VideoView with a MediaController attached, starting
 * playback as soon as the screen is created. The back button finishes the screen.
 */
package com.bralevel.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bralevel.custom.AppDebugLog;

import de.melvafen.Asthmahelfer.R;

/**
 * Plays the app's film from res/raw with the usual play/pause controls.
 */
public class MovieActivity extends Activity implements View.OnClickListener {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);

		findViewById(R.id.movie_btnBack).setOnClickListener(this);

		videoView = (VideoView) findViewById(R.id.movie_videoView);
		MediaController mediaController = new MediaController(this);
		// Anchoring the controller to the video view places the play and pause controls over the
		// video.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		// The android.resource scheme with the package name and the raw resource id addresses a
		// resource inside the app's own package.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.film);
		AppDebugLog.println("uri in MovieActivity : " + uri);
		videoView.setVideoURI(uri);
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view registered with this listener.
		case R.id.movie_btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
