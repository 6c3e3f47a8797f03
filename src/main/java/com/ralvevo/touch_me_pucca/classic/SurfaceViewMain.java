/*
 * A SurfaceView with an RGB_565 surface that passes touches and surface creation to a SceneLayer
 * set by its owner, and draws that layer in captureBitmap. An FpsRenderer thread is created the
 * first time the window gains focus and is paused and unpaused as focus goes and comes. The
 * surface being destroyed stops and drops it, so the next focus gain starts a new one.
 * captureBitmap draws one frame both to the screen and into a bitmap the size of the view, which
 * ActivityMain uses for cross-fades.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewMain extends SurfaceView implements SurfaceHolder.Callback
{
	SceneLayer sceneLayer = null;

	private int surfaceWidth = 0;
	int surfaceHeight = 0;
	private FpsRenderer drawThread = null;
	private boolean useFastPath = false;

	public SurfaceViewMain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// When useFastPath is set, whole events go to TouchEvents.dispatchEvent.
		useFastPath = VersionUtil.isSdkAtLeastFive();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGB_565);
	}

	public final Bitmap captureBitmap()
	{
		Bitmap bitmap = null;
		// Returns null while the view has zero width or height. If drawing throws, the bitmap is
		// still returned with whatever was drawn.
		if ((getWidth() != 0) && (getHeight() != 0))
		{
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
			SurfaceHolder holder = getHolder();
			if (holder != null)
			{
				Canvas canvas = null;
				try
				{
					// The live canvas is drawn as well, so the screen shows the same frame that is
					// captured. unlockCanvasAndPost runs in finally so the surface is not left
					// locked.
					canvas = holder.lockCanvas();
					Canvas bitmapCanvas = new Canvas(bitmap);
					if (sceneLayer != null)
					{
						sceneLayer.onDraw(canvas);
						sceneLayer.onDraw(bitmapCanvas);
					}
				}
				catch (Exception e)
				{
					Log.e(GameConstants.logTag, "drawFrameToBitmap. " + e.toString());
				}
				finally
				{
					if (canvas != null)
					{
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
		return bitmap;
	}

	public final void setSceneLayer(SceneLayer layer)
	{
		sceneLayer = layer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (sceneLayer != null)
		{
			if (useFastPath)
			{
				TouchEvents.dispatchEvent(event, sceneLayer);
			}
			else
			{
				// Without the fast path, only the action and the first pointer's position are
				// passed.
				sceneLayer.onTouch(event.getAction(), event.getX(), event.getY());
			}
		}
		// Always true, so the view keeps receiving the rest of each gesture.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// isInEditMode keeps the layout editor from starting a thread.
		if (!this.isInEditMode() && (drawThread == null) && hasWindowFocus)
		{
			drawThread = new FpsRenderer(this);
			drawThread.enableYield();
			drawThread.setHolder(getHolder());
			drawThread.start();
		}

		if (drawThread != null)
		{
			drawThread.setPaused(!hasWindowFocus);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		surfaceWidth = width;
		// The size is only recorded and logged here.
		surfaceHeight = height;
		Log.d(GameConstants.logTag, "surfaceChanged " + surfaceWidth + " " + surfaceHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (sceneLayer != null)
		{
			sceneLayer.initIfReady();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (drawThread != null)
		{
			drawThread.stopLoop();
			drawThread = null;
		}
	}
}
