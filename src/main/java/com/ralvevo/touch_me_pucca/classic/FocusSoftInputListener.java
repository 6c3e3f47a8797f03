/*
 * Keeps the soft keyboard of a SubmitScoreDialog always visible once the watched view gains focus;
 * losing focus changes nothing.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.view.View;
import android.view.WindowManager;

final class FocusSoftInputListener implements android.view.View.OnFocusChangeListener
{
	private SubmitScoreDialog dialog;

	FocusSoftInputListener(SubmitScoreDialog scoreDialog)
	{
		dialog = scoreDialog;
	}

	@Override
	public final void onFocusChange(View view, boolean focused)
	{
		if (focused)
		{
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
