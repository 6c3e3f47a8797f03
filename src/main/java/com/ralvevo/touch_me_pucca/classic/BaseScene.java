package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base for scenes: screen scaling, lazy sprite creation and a full-screen fade-out overlay.
 */
public class BaseScene {
	
	private static float baseDpi = 160f;
	
	// reference design width
	private static int referenceWidth = 240;
	
	// design height of the scene, measured up from the bottom of the screen
	private static int sceneHeight = 430;
	
	/** application reference */
	protected ApplicationClassic application = null;
	
	/** activity reference */
	protected ActivityMain activity = null;
	
	/** current screen width without scaling */
	protected int screenWidth = 0;
	
	/** current screen height without scaling */
	protected int screenHeight = 0;
	
	/** the base width before scaling */
	protected int designWidth = 0;
	
	/** ratio between the screen width and twice the design width */
	protected float widthRatio = 1f;
	
	/** the pixel scale between screen pixels and layer pixels */
	protected float pixelScale = 1f;
	
	/** top edge of the scene on screen */
	protected float topY = 0f;
	
	/** active state of the scene */
	protected boolean started = false;
	
	/** bitmap used in the current fade out */
	protected Bitmap fadeBitmap = null;
	
	/** fade start time */
	private long fadeStartTime = 0;
	
	/** fade length in millis */
	private long fadeLength = 0;
	
	/** drawing paint with alpha component set */
	private Paint fadePaint = null;
	
	public BaseScene(
			ApplicationClassic application,
			ActivityMain activity) {
		
		this.application = application;
		this.activity = activity;
	}
	
	protected Bitmap loadBitmap(final int id) {
		return application.loadBitmap(id, designWidth, widthRatio);
	}
	
	/**
	 * Initialize if the width and height are known and the scene
	 * hasn't already been initialized.
	 */
	protected void initIfReady() {
		// Needs a known screen size. started is set only after createSprites returns.
		if (!started &&
				(screenWidth != 0) &&
				(screenHeight != 0)) {
			createSprites();
			
			started = true;
		}
	}
	
	protected void onTouch(int eventType, float x, float y) {
	}
	
	/**
	 * Calculates the scale factor and sets it in this object
	 * @param width new screen width
	 * @param height new screen height
	 */
	public final void setScreenSize(int width, int height) {
		// Only the first size is taken and later calls are ignored, so positions computed once
		// stay valid.
		if ((screenWidth == 0) && (screenHeight == 0)) {
			screenWidth = width;
			screenHeight = height;
			designWidth = referenceWidth;
			// pixelScale works out to screenWidth / 320; e.g. width 480 gives widthRatio 1.0 and
			// pixelScale 1.5.
			widthRatio = screenWidth / (2 * (float) designWidth);
			pixelScale
				= widthRatio * designWidth / baseDpi;
		}
	}
	
	/**
	 * Sets a flag to signal that the bitmap above should fade away
	 * @param bitmap bitmap to fade out
	 * @param startTime time at which the fade starts
	 * @param length fade length in millis
	 */
	public final void startFade(
			Bitmap bitmap, long startTime, long length) {
		fadeBitmap = bitmap;
		fadeStartTime = startTime;
		fadeLength = length;
		// Each fade gets a fresh paint.
		fadePaint = new Paint();
	}
	
	protected void onDraw(Canvas canvas) {
	}
	
	protected final void drawFade(
			final Canvas canvas,
			final long time) {
		if (fadeBitmap != null) {
			// if there is something to fade away, draw a black box first
			canvas.clipRect(0, topY, screenWidth, screenHeight);
			canvas.drawARGB(255, 0, 0, 0);
			// Before the start time only the black box is drawn.
			if (time >= fadeStartTime) {
				// Alpha falls linearly from 255 to 0; e.g. a 400 ms fade that is 100 ms in gives
				// 191. A zero length ends at once, with no division.
				long timeAfterStart = time - fadeStartTime;
				// The fade owns the bitmap and recycles it here, so callers must not use it after
				// startFade.
				if (timeAfterStart >= fadeLength) {
					// after fade period ends, null the bitmap
					fadeBitmap.recycle();
					fadeBitmap = null;
					fadeStartTime = 0;
					fadeLength = 0;
					fadePaint = null;
					System.gc();
				} else {
					// fade the bitmap out
					fadePaint.setAlpha((int) (
						255f * (fadeLength - timeAfterStart) / fadeLength));
					canvas.drawBitmap(
						fadeBitmap, 0, 0, fadePaint);
				}
			}
		}
	}
	
	protected final void placeSprite(
			final Sprite sprite, final float x, final float y) {
		// Design units are scaled, and y is offset by topY.
		sprite.setPosition(pixelScale * x, topY + pixelScale * y);
	}
	
	protected void createSprites() {
	}
	
	public final void computeTopY() {
		// E.g. height 800 and pixelScale 1.5 give 800 - 645 = 155. Call this before sprites are
		// created, since placeSprite uses topY.
		topY = screenHeight - sceneHeight * pixelScale;
	}
	
	public final float getTopY() {
		return topY;
	}

}
