package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Help scene: one page telling how to play. A press leaves it through enterTitleState, which
 * returns to the title or starts the waiting round.
 */
public final class GameModeScene extends BaseScene {
	
	private Sprite helpPageSprite = null;
	
	public GameModeScene(
			ApplicationClassic application,
			ActivityMain activity) {
		super(application, activity);
	}
	
	@Override
	public final void createSprites() {
		helpPageSprite = new Sprite(loadBitmap(R.drawable.dr_help_page));
		placeSprite(helpPageSprite, 0, 0);
	}
	
	@Override
	public final void onTouch(
			final int eventType, final float x, final float y) {
		// Presses count only once the scene has started and its fade is over.
		if (started && (fadeBitmap == null) && (eventType == MotionEvent.ACTION_DOWN)) {
			application.playSound(R.raw.sound_buttonclick);
			activity.enterTitleState();
		}
	}
	
	@Override
	public final void onDraw(final Canvas canvas) {
		long time = SystemClock.uptimeMillis();
		
		if (fadeBitmap != null) {
			drawFade(canvas, time);
		} else if (!started) {
			canvas.clipRect(0, topY, screenWidth, screenHeight);
			canvas.drawARGB(255, 0, 0, 0);
		} else {
			helpPageSprite.render(canvas, time);
		}
	}
}
