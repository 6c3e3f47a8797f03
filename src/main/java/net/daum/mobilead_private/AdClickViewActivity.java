/*
 * Shows a full-screen web view that opens the URL passed in the launching intent's "webview_url"
 * extra. The activity routes that view's page events through an AdClickWebViewClient bound to
 * itself.
 */
package net.daum.mobilead_private;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public final class AdClickViewActivity extends Activity {

	private WebView webView = null;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// receive values by intent...
		Bundle extras = getIntent().getExtras();

		webView = new WebView(getApplication().getApplicationContext());
		webView.setWebViewClient(new AdClickWebViewClient(this));
		webView.loadUrl(extras.getString("webview_url"));

		// set as content view
		setContentView(webView);
	}
}
