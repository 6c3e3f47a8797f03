package net.daum.mobilead;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * SKELETON, to be filled by the banner-ads work.
 */
public final class MobileAdView extends FrameLayout {

	AdResultListener adListener = null;
	AsyncTask refreshTask = null;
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
	View textAdLayout = null;
	View bannerAdLayout = null;
	View mainImageView = null;
	View lineView = null;
	View bannerImageView = null;
	TextView textView = null;

	public MobileAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final boolean hasAd() {
		return false;
	}

	public final void setAdListener(AdResultListener listener) {
		adListener = listener;
	}

	final void executeClick() {
	}

	final void onAdDisplayed() {
	}

	final void requestFreshAd() {
	}
}
