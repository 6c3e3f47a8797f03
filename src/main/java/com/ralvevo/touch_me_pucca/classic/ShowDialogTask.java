/*
 * Builds and shows a SubmitScoreDialog for the activity of the PlayScene held by the
 * DialogDelayTask that posted this task.
 */
package com.ralvevo.touch_me_pucca.classic;

final class ShowDialogTask implements Runnable
{
    private DialogDelayTask task = null;


    ShowDialogTask(DialogDelayTask task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        SubmitScoreDialog dialog = new SubmitScoreDialog(task.screen.activity);
        dialog.show();
    }
}
