package com.ralvevo.touch_me_pucca.classic;

import android.view.View;

/**
 * A tap on the splash moves on at once from a waiting phase instead of waiting out its delay.
 */
final class LoadingClickListener implements View.OnClickListener
{
    private ActivityLoading loading = null;


    LoadingClickListener(ActivityLoading loading)
    {
        this.loading = loading;
    }

    @Override
    public final void onClick(View view)
    {
        if ((loading.phase == ActivityLoading.PHASE_1) || (loading.phase == ActivityLoading.PHASE_4))
        {
            loading.handler.removeCallbacks(loading.advanceRunnable);
            ActivityLoading.advancePhase(loading);
        }
    }
}
