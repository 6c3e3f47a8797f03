/*
 * Shows exactly one of three banner views in the activity: the AdMob view when AdMob is enabled
 * and its ad view passes d(), otherwise the mobile ad view when that is enabled and has an ad,
 * otherwise the house image banner. setup must supply the activity and ad manager before run is
 * called, since run reads both without checks.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.app.Activity;
import android.view.View;

public final class AdVisibilityUpdater implements Runnable
{
    private Activity activity = null;
    private AdBannerManager adManager = null;


    /**
     * Sets up the parent activity and local ad manager instance.
     * @param activity activity.
     * @param adManager local ad manager instance.
     */
    public final void setup(Activity activity, AdBannerManager adManager)
    {
        this.activity = activity;
        this.adManager = adManager;
    }

    @Override
    public final void run()
    {
        View adAdMob = activity.findViewById(R.id.AdViewAdMob);
        View adMobileAd = activity.findViewById(R.id.AdViewMobileAd);
        View adImageOnly = activity.findViewById(R.id.ImageViewBannerHouseAd);

        // AdMob is checked first, so it wins whenever both networks are ready.
        if (AdBannerManager.admobEnabled && adManager.admobView != null && adManager.admobView.d())
        {
            // In every branch, visibility changes only when all three views are found; if any one
            // is missing, the layout is left as it was.
            if (adAdMob != null && adMobileAd != null && adImageOnly != null)
            {
                adAdMob.setVisibility(View.VISIBLE);
                adMobileAd.setVisibility(View.GONE);
                adImageOnly.setVisibility(View.GONE);
            }
        }
        else if (AdBannerManager.mobileAdEnabled && adManager.mobileAdView != null && adManager.mobileAdView.hasAd())
        {
            if (adAdMob != null && adMobileAd != null && adImageOnly != null)
            {
                adAdMob.setVisibility(View.GONE);
                adMobileAd.setVisibility(View.VISIBLE);
                adImageOnly.setVisibility(View.GONE);
            }
        }
        else
        {
            if (adAdMob != null && adMobileAd != null && adImageOnly != null)
            {
                adAdMob.setVisibility(View.GONE);
                adMobileAd.setVisibility(View.GONE);
                adImageOnly.setVisibility(View.VISIBLE);
            }
        }
    }
}
