/*
 * A loop thread whose every step calls ActivityMain.update on this thread.
 */
package com.ralvevo.touch_me_pucca.classic;

final class MainUpdateThread extends LoopThread
{
    private ActivityMain activity = null;


    MainUpdateThread(ActivityMain activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected final void step()
    {
        activity.update();
    }
}
