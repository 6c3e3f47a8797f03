/*
 * Handles a dialog button press on behalf of a HighscoreScene; only the positive button acts,
 * calling the ranking store's saveScore with null, and other buttons do nothing.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {
	
	private HighscoreScene owner;

	DialogPositiveListener(HighscoreScene owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(
			final DialogInterface dialog,
			final int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			owner.application.rankingStore.saveScore(null);
		}
	}
	
}
