/*
 * Adapts ActivityMain to the SceneLayer interface so that touch, draw and init calls from the
 * layer reach the activity; the init step reads the surface view's current size before building
 * game objects.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Canvas;

final class ActivityCallbacks implements SceneLayer {
	
	private ActivityMain activity;

	ActivityCallbacks(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public final void initIfReady() {
		// The size is copied into the activity before initGameObjects runs, so that setup sees the
		// current surface dimensions.
		activity.screenWidth = activity.surfaceView.getWidth();
		activity.screenHeight = activity.surfaceView.getHeight();
		activity.initGameObjects();
	}
	
	@Override
	public final void onTouch(
			final int eventType, final float x, final float y) {
		activity.dispatchTouch(eventType, x, y);
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		activity.draw(canvas);
	}
	
}
