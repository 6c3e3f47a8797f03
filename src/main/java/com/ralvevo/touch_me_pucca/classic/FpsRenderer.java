/*
 * Runs the render loop. Each step locks the SurfaceHolder's canvas, has the SurfaceViewMain's
 * scene layer draw into it, posts it, and can overlay a frame rate readout. Nothing is drawn until
 * setHolder supplies a holder, and start seeds the report timer and text paint before the thread
 * begins.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Draws animation to SurfaceView.
 */
public final class FpsRenderer extends LoopThread
{
    private SurfaceViewMain main = null;
    /** SurfaceHolder for clients. */
    private SurfaceHolder holder = null;
    private boolean showFps = false;
    private float fps = 0.0f;
    private long lastReportTime = 0;
    private long nextReportTime = 0;
    private long reportIntervalMs = 500;
    private int frameCount = 0;
    private String fpsText = "";
    private int textSize = 16;
    private Paint paint = new Paint();


    /**
     * Setup properties.
     * @param main rendering source.
     */
    public FpsRenderer(SurfaceViewMain main)
    {
        super();
        this.main = main;
    }

    @Override
	protected final void step()
    {
        Canvas graphics = null;

        if (showFps)
        {
            long time = SystemClock.uptimeMillis();

            // Every 500 ms the rate is recomputed from the frames counted since the last report:
            // 30 frames over 500 ms gives 30 * 1000 / 500 = 60.0.
            if (nextReportTime <= time)
            {
                fps = frameCount * 1000.0f / (time - lastReportTime);
                fpsText = String.format("FPS: %.1f", fps);
                lastReportTime = time;
                nextReportTime = lastReportTime + reportIntervalMs;
                frameCount = 0;
            }
        }

        try
        {
            // Draws only after setHolder has been called and a scene layer exists. lockCanvas
            // returns null while the surface is unavailable.
            if (holder != null && main.sceneLayer != null)
            {
                // draw routine
                graphics = holder.lockCanvas();

                if (graphics != null)
                {
                    main.sceneLayer.onDraw(graphics);
                    // The text baseline sits at the surface height, so the readout appears in the
                    // bottom-left corner.
                    if (showFps) graphics.drawText(fpsText, 0, main.surfaceHeight, paint);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(GameConstants.logTag, "ThreadSurface. " + e.toString());
        }
        finally
        {
            if (graphics != null)
            {
                // Posting in finally releases the locked canvas even when drawing throws; graphics
                // is non-null only if lockCanvas returned a canvas.
                holder.unlockCanvasAndPost(graphics);
            }
        }

        // Counted even when nothing was drawn, so the readout reflects loop steps rather than
        // posted frames.
        ++frameCount;
    }

    /**
     * Sets the surface holder where this class renders to.
     * @param holder used to store graphics.
     */
    public final void setHolder(SurfaceHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void start()
    {
        // Seeding here makes the first report cover the interval after start instead of all uptime
        // since boot.
        lastReportTime = SystemClock.uptimeMillis();
        nextReportTime = lastReportTime + reportIntervalMs;

        paint.setTextSize(textSize);
        paint.setColor(Color.RED);

        super.start();
    }
}
