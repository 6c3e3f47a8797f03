/*
 * Forwards every view click unchanged to the activity's onViewClick, so one handler there serves
 * all registered views.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
	
	private ActivityMain activity;

	ActivityClickListener(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.onViewClick(view);
	}

}
