package com.ralvevo.touch_me_pucca.classic;

import android.app.Activity;
import android.view.View;

import com.admob.android.ads.AdView;

import net.daum.mobilead.MobileAdView;

/**
 * The game screen's banner ads: the Korean network (MobileAdView) in Korea, AdMob elsewhere.
 * Held by the application, so it lets go of the views when their activity stops.
 */
public final class AdBannerManager
{
    static boolean admobEnabled = false;
    static boolean mobileAdEnabled = false;

    AdView admobView = null;
    MobileAdView mobileAdView = null;

    /**
     * Finds the two ad views of the activity's layout and sets the listener of the enabled
     * network's view, which starts its requests.
     */
    public final void initAds(Activity activity)
    {
        mobileAdEnabled = ApplicationLib.isKorea();
        admobEnabled = !mobileAdEnabled;
        admobView = (AdView) activity.findViewById(R.id.AdViewAdMob);
        mobileAdView = (MobileAdView) activity.findViewById(R.id.AdViewMobileAd);
        if (admobEnabled && (admobView != null))
        {
            admobView.setAdListener(new AdMobListener(this));
        }
        if (mobileAdEnabled && (mobileAdView != null))
        {
            mobileAdView.setAdListener(new DaumAdErrorLogger(this));
        }
    }

    /**
     * The view of the enabled network that holds an ad, else null. Called on the update thread,
     * so it reads each view once.
     */
    public final View getAvailableAdView(long time)
    {
        AdView admob = admobView;
        MobileAdView mobileAd = mobileAdView;
        if (admobEnabled && (admob != null) && admob.d())
        {
            return admob;
        }
        if (mobileAdEnabled && (mobileAd != null) && mobileAd.hasAd())
        {
            return mobileAd;
        }
        return null;
    }

    /**
     * On stop: takes the listeners off the views, which ends their requests, and forgets the
     * views; the next start's initAds finds them again.
     */
    public final void refreshAdViews()
    {
        if (admobView != null)
        {
            admobView.setAdListener(null);
        }
        if (mobileAdView != null)
        {
            mobileAdView.setAdListener(null);
        }
        admobView = null;
        mobileAdView = null;
    }
}
