/*
 * Waits one second, then shows the score submission dialog through ShowDialogTask for the
 * PlayScene it holds.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.os.Handler;

final class DialogDelayTask implements Runnable
{
    final PlayScene screen;


    DialogDelayTask(PlayScene screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        // new Handler() binds to the calling thread's Looper, so run must execute on a thread that
        // has one.
        new Handler().postDelayed(new ShowDialogTask(this), 1000);
    }
}
