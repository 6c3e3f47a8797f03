/*
 * Web view client tied to an AdClickViewActivity whose page-start and page-finish hooks only pass
 * through to the default WebViewClient behaviour, so pages load as they normally would.
 */
package net.daum.mobilead_private;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdClickWebViewClient extends WebViewClient {

	private AdClickViewActivity activity = null;

	AdClickWebViewClient(AdClickViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

}
