package com.ralvevo.touch_me_pucca.classic;

/**
 * Posted step of the splash: advances the phase only while the splash is resumed.
 */
final class LoadingRetryTask implements Runnable
{
    private ActivityLoading loading = null;


    LoadingRetryTask(ActivityLoading loading)
    {
        this.loading = loading;
    }

    @Override
    public final void run()
    {
        // A step that fires while paused does nothing; onResume posts the waiting phases again.
        if (loading.resumed)
        {
            ActivityLoading.advancePhase(loading);
        }
    }
}
