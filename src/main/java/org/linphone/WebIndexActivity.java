/*
 * Shows a web view that loads, once in onCreate, the address passed as the WEBLINK string extra.
 */
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.v2.africallshop.R;

/**
 * Shows the page whose address comes in the WEBLINK extra.
 */
public class WebIndexActivity extends Activity {
	public static final String WEBLINK = "weblink";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView webview = (WebView) findViewById(R.id.webview);
		// The page is loaded again on each recreation, since saved state is not checked.
		webview.loadUrl(getIntent().getStringExtra(WEBLINK));
	}
}
