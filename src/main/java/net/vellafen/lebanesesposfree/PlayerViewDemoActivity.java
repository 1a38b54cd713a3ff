package net.vellafen.lebanesesposfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The tutorial screen: plays the app's tutorial video in a web view.
 */
public class PlayerViewDemoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_view_demo);
		WebView tutorial_webview = (WebView) findViewById(R.id.tutorial_webview);
		tutorial_webview.getSettings().setJavaScriptEnabled(true);
		tutorial_webview.loadUrl(getString(R.string.tutorial_video_url));
	}
}
