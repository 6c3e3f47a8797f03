package com.ralvevo.touch_me_pucca.classic;

import android.app.Activity;
import android.view.View;

import com.admob.android.ads.AdView;

import net.daum.mobilead.MobileAdView;

/**
 * SKELETON, to be filled by the banner-ads work.
 */
public final class AdBannerManager
{
    static boolean admobEnabled = false;
    static boolean mobileAdEnabled = false;

    AdView admobView = null;
    MobileAdView mobileAdView = null;

    public final void initAds(Activity activity)
    {
    }

    public final View getAvailableAdView(long time)
    {
        return null;
    }

    public final void refreshAdViews()
    {
    }
}
