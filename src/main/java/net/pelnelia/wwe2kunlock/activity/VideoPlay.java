/*
 * Takes the video id from the starting intent's videoID extra and loads that video's embed page
 * into the WebView of video_layout.
 */
package net.pelnelia.wwe2kunlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import net.pelnelia.wwe2kunlock.R;

/** Plays one video in Dailymotion's embed player page. */
public class VideoPlay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		WebView webView = (WebView) findViewById(R.id.dmWebVideoView);
		// The embed page runs its player in JavaScript, which a WebView leaves off by default.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.dailymotion.com/embed/video/"
				+ getIntent().getExtras().getString("videoID"));
	}
}
