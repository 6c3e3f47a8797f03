package net.daum.mobilead;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.mobilead_private.AdClickViewActivity;

/**
 * 광고를 표시하는 View. A text ad (icon, text, type image) or a banner ad (one image), fetched
 * once a listener is set and again every refreshInterval seconds.
 */
public final class MobileAdView extends FrameLayout {

	AdResultListener adListener = null;
	/**
	 * The TimeoutTask of the next refresh; null until the first answer and after a listener change.
	 */
	AsyncTask refreshTask = null;
	/**
	 * Seconds between refreshes; 0 or -10 turns refreshing off.
	 */
	int refreshInterval = 60;
	String backgroundColor = "#000000";
	boolean backgroundColorSet = false;
	String textColor = "#FFFFFF";
	boolean textColorSet = false;
	int maxTextSize = 0;
	int textAreaWidth = 0;
	long lastUpdateTime = 0;
	String clickUrl = null;
	String clickType = null;
	LinearLayout textAdLayout = null;
	FrameLayout bannerAdLayout = null;
	ImageView mainImageView = null;
	ImageView lineView = null;
	ImageView bannerImageView = null;
	TextView textView = null;

	private AdMessageHandler handler = null;
	/**
	 * Set on the UI thread, read by the game's update thread.
	 */
	private volatile boolean adDisplayed = false;

	//===========================================================

	public MobileAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// text ad: icon, text and type image in a row
		textAdLayout = new LinearLayout(context);
		mainImageView = new ImageView(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		lineView = new ImageView(context);
		textAdLayout.addView(mainImageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		textAdLayout.addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		textAdLayout.addView(lineView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// banner ad: one image over the whole view
		bannerAdLayout = new FrameLayout(context);
		bannerImageView = new ImageView(context);
		bannerAdLayout.addView(bannerImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// both stay hidden until an ad has come
		textAdLayout.setVisibility(View.INVISIBLE);
		bannerAdLayout.setVisibility(View.INVISIBLE);
		addView(textAdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(bannerAdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		handler = new AdMessageHandler(this);
		setOnClickListener(new AdClickListener(this));
	}

	/**
	 * Whether the view shows an ad.
	 */
	public final boolean hasAd() {
		return adDisplayed;
	}

	/**
	 * A listener starts the requests; null stops them. The pending refresh is cancelled either
	 * way, so answers to earlier requests are dropped.
	 */
	public final void setAdListener(AdResultListener listener) {
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		adListener = listener;
		if (listener != null) {
			requestFreshAd();
		}
	}

	/**
	 * 광고 클릭 시 광고 페이지를 엽니다.
	 */
	final void executeClick() {
		if (clickUrl != null) {
			Intent intent = new Intent(getContext(), AdClickViewActivity.class);
			intent.putExtra("webview_url", clickUrl);
			getContext().startActivity(intent);
		}
	}

	final void onAdDisplayed() {
		adDisplayed = true;
	}

	/**
	 * Asks the ad server for an ad on a thread of its own; the answer comes to the handler. A
	 * request that can't be built reports its error code (3 or 4) to the listener.
	 */
	final void requestFreshAd() {
		int[] errorCode = new int[1];
		StringBuilder query = AdRequestBuilder.buildRequestUrl(getContext(), errorCode, getWidth(), getHeight());
		if (query == null) {
			if (adListener != null) {
				adListener.onResult(errorCode[0], null);
			}
			return;
		}
		new Thread(new AdFetchRunnable(this, handler, query.toString(), null)).start();
	}
}
