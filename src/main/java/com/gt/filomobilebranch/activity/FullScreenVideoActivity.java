/*
 * Plays one video full screen and closes itself when playback ends, the close icon is tapped, or
 * no video path was given. The path arrives as the "videoPath" intent extra and playFileRes sets
 * it on the VideoView. Playback is started directly and again once the player reports it is
 * prepared.
 */
package com.gt.filomobilebranch.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.GAManager;

public class FullScreenVideoActivity extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView mVV;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_videoview);
		ImageView icon = (ImageView) this.findViewById(R.id.closeIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FullScreenVideoActivity.this.finish();
			}
		});
		
		 GAManager.getInstance().logPageView("video");
		
		Bundle extras =	getIntent().getExtras();
		String vpath = null;
		// With no extras the path stays null, which playFileRes treats as nothing to play.
		if (extras != null) {
			vpath = extras.getString("videoPath");
		}
		mVV = (VideoView) findViewById(R.id.myvideoview);
		final MediaController mediaController = new MediaController(this);
		// A timeout of 0 keeps the controller visible until it is explicitly hidden; the touch
		// listener below re-shows it the same way and consumes the touch.
		mediaController.show(0);
		mediaController.setAnchorView(mVV);

		mVV.setMediaController(mediaController);
		mVV.setOnCompletionListener(this);

		mVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mp.start();
			}
		});

		mediaController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				mediaController.show(0);
				return true;
			}
		});
		if(!playFileRes(vpath)) return;

		mVV.start();

	}

	private boolean playFileRes(String vpath) {
		// A null or empty path stops playback and finishes the activity, and the false result
		// makes onCreate skip mVV.start().
		if (vpath == null || "".equals(vpath)) {
			stopPlaying();
			return false;
		}

		mVV.setVideoURI(Uri.parse(vpath));

		return true;
	}

   
	public void stopPlaying() {

		mVV.stopPlayback();
		finish();
	}
    
	@Override
	public void onCompletion(final MediaPlayer mp) {
		finish();
	}
}
