/*
 * Shared click handler for both dialog buttons: only the submit button copies the typed name into
 * playerName, and either button dismisses the dialog.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.text.Editable;
import android.view.View;

final class SubmitButtonListener implements View.OnClickListener {
	
	private SubmitScoreDialog dialog;

	SubmitButtonListener(SubmitScoreDialog owner) {
		dialog = owner;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.ButtonSubmitScore) {
			Editable name = dialog.nameInput.getText();
			dialog.playerName = name.toString();
		}
		dialog.dismiss();
	}
	
}
