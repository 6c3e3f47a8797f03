/*
 * Shows a titleless dialog where the player types a name for a score. The constructor loads the
 * layout, finds the name field, gives the submit and cancel buttons one shared listener, and
 * prefills the field with the last saved ranking name. SubmitButtonListener stores the text in
 * playerName on submit and then dismisses; onStop clears the activity's touch lock.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public final class SubmitScoreDialog extends Dialog {

	/** main activity */
	ActivityMain activity = null;

	EditText nameInput = null;
	/**
	 * Stays empty unless the submit button is pressed; cancel leaves it as is.
	 */
	String playerName = "";

	private View.OnClickListener clickListener = new SubmitButtonListener(this);

	private View.OnFocusChangeListener focusListener = new FocusSoftInputListener(this);

	private DialogInterface.OnDismissListener dismissListener = new DialogDismissListener(this);

	public SubmitScoreDialog(Context context) {
		super(context);

		// Only an ActivityMain context sets this reference, which is used later in the constructor
		// and by onStop.
		if (context instanceof ActivityMain) {
			activity = (ActivityMain) context;
		}

		// remove title bar and set basic layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout has to be set before the findViewById calls below can find any views.
		setContentView(R.layout.frame_submit_score);

		// listen for the dialog being dismissed
		setOnDismissListener(dismissListener);

		View viewById = findViewById(R.id.EditTextPlayerName);
		// If the view is not an EditText, nameInput stays null.
		if (viewById instanceof EditText) {
			nameInput = (EditText) viewById;
		}

		viewById = findViewById(R.id.ButtonSubmitScore);
		if (viewById != null) {
			// Both buttons get the same listener, which tells them apart by view id.
			viewById.setOnClickListener(clickListener);
		}
		viewById = findViewById(R.id.ButtonSubmitCancel);
		if (viewById != null) {
			viewById.setOnClickListener(clickListener);
		}

		Application app = activity.getApplication();
		// The name field is prefilled and focused only when the application is ApplicationClassic.
		if (app instanceof ApplicationClassic) {
			RankEntry score = ((ApplicationClassic) app).rankingStore.getLastSaved();
			// The field is prefilled with the last saved name, or left empty when there is no
			// entry.
			String lastName = (score != null) ? score.name : "";
			nameInput.setOnFocusChangeListener(focusListener);
			nameInput.setText(lastName);
			nameInput.requestFocus();
		}
	}

	@Override
	public final void onStop() {
		activity.setTouchLocked(false);
	}

}
