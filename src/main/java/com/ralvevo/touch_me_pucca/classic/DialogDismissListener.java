package com.ralvevo.touch_me_pucca.classic;

import android.content.DialogInterface;

/**
 * Hands the dialog's player name to the activity when the dialog is dismissed.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

	private SubmitScoreDialog dialog;

	DialogDismissListener(SubmitScoreDialog owner) {
		dialog = owner;
	}

	@Override
	public final void onDismiss(final DialogInterface dialogInterface) {
		dialog.activity.submitScore(dialog.playerName);
	}

}
