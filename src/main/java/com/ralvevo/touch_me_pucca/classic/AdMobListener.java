/*
 * Implements the AdMob cm interface by logging each of its four callbacks as one info line under
 * the tag AdMobListener, holding an event label and the AdView's string form.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.util.Log;

import com.admob.android.ads.AdView;
import com.admob.android.ads.cm;

final class AdMobListener implements cm
{
	private AdBannerManager adManager = null;

	AdMobListener(AdBannerManager manager)
	{
		adManager = manager;
	}

	@Override
	public final void a(AdView adView)
	{
		// adView must be non-null, since toString is called on it.
		Log.i("AdMobListener", "onFailedToReceiveAd " + adView.toString());
	}

	@Override
	public final void b(AdView adView)
	{
		Log.i("AdMobListener", "onFailedToReceiveRefreshedAd " + adView.toString());
	}

	@Override
	public final void c(AdView adView)
	{
		Log.i("AdMobListener", "onReceiveAd " + adView.toString());
	}

	@Override
	public final void d(AdView adView)
	{
		Log.i("AdMobListener", "onReceiveRefreshedAd " + adView.toString());
	}
}
