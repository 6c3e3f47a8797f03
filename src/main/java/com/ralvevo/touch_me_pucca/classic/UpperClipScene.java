/*
 * Draws a background aligned to the bottom of a visible area, with three two-frame looping clips
 * that scroll across it as a row. When the whole row leaves one side, it reverses direction and
 * mirrors the clips. setVisibleHeight must give a positive height before initIfReady builds the
 * clips. createSprites must already have made the background, since initIfReady positions it.
 * onDraw skips the clips until they are built.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

/**
 * Displays the upper background with three animated clips running across it.
 */
public final class UpperClipScene extends BaseScene
{
    /**
     * Gap between clips in design pixels, multiplied by pixelScale when laid out.
     */
    private static float clipGap = 20.0f;
    private static float displayHeight = 134.0f;
    private static float scrollSpeed = 0.07f;
    /**
     * Per-frame durations in milliseconds, so each clip alternates its two frames at its own rate;
     * 60 ms switches clip1 about 16 times a second.
     */
    private static long duration1 = 60;
    private static long duration2 = 90;
    private static long duration3 = 130;
    private float visibleHeight = 0;
    private float scale = 1.0f;
    private boolean clipsCreated = false;
    private boolean reversed = false;
    private long startTime = 0;

    /**
     * Layer sprites.
     */
    private Sprite background = null;
    private FrameAnimation clip1 = null;
    private FrameAnimation clip2 = null;
    private FrameAnimation clip3 = null;


    public UpperClipScene(ApplicationClassic parent, ActivityMain activity)
    {
        super(parent, activity);
    }

    @Override
    protected final Bitmap loadBitmap(int resourceId)
    {
        // scale multiplies widthRatio, so bitmaps loaded after initIfReady sets it come out shrunk
        // to fit the visible height.
        return application.loadBitmap(resourceId, designWidth, widthRatio * scale);
    }

    @Override
    public final void initIfReady()
    {
        super.initIfReady();

        // Runs once, after setVisibleHeight has given a positive height. clipsCreated keeps the
        // clips from being rebuilt.
        if (visibleHeight > 0 && !clipsCreated)
        {
            // Scale only shrinks: a visible height of 67 gives 67 / 134 = 0.5, while heights of
            // 134 or more keep 1.0. It must be set before the clip bitmaps load below.
            if (visibleHeight < displayHeight)
            {
                scale = visibleHeight / displayHeight;
            }

            // align the background to the bottom edge
            background.setPosition(0, visibleHeight - background.getHeight());

            // clip1
            clip1 = new FrameAnimation();
            clip1.addFrame(loadBitmap(R.drawable.dr_upper_clip1_a));
            clip1.addFrame(loadBitmap(R.drawable.dr_upper_clip1_b));
            clip1.setFrameDuration(duration1);
            clip1.enableLooping();

            // clip2
            clip2 = new FrameAnimation();
            clip2.addFrame(loadBitmap(R.drawable.dr_upper_clip2_a));
            clip2.addFrame(loadBitmap(R.drawable.dr_upper_clip2_b));
            clip2.setFrameDuration(duration2);
            clip2.enableLooping();

            // clip3
            clip3 = new FrameAnimation();
            clip3.addFrame(loadBitmap(R.drawable.dr_upper_clip3_a));
            clip3.addFrame(loadBitmap(R.drawable.dr_upper_clip3_b));
            clip3.setFrameDuration(duration3);
            clip3.enableLooping();

            clipsCreated = true;
        }
    }

    @Override
    public final void onTouch(int button, float x, float y)
    {
        if (!started) return;
    }

    @Override
    public final void onDraw(Canvas graphics)
    {
        if (!started)
        {
            // Until the scene is started, only a black fill is drawn.
            graphics.drawARGB(255, 0, 0, 0);
            return;
        }
        if (visibleHeight <= 0) return;

        // update timer
        long time = SystemClock.uptimeMillis();

        // render
        background.render(graphics, time);

        // render and flip if reached the side
        if (clipsCreated)
        {
            // A startTime of 0 marks the start of a pass, so it is taken from the first frame
            // after creation or after a flip.
            if (startTime == 0) startTime = time;
            boolean flipped = false;
            // Distance grows linearly; 1000 ms at pixelScale 1 moves the row 70 pixels.
            // distance travelled since the last flip
            float offsetX = (time - startTime) * pixelScale * scrollSpeed;

            if (!reversed)
            {
                // Forward pass: clip1 enters from the right edge and the others trail to its
                // right, each one clip width plus the gap further on. The pass ends once clip3's
                // right edge reaches 0.
                float x = screenWidth - offsetX;
                clip1.setPosition(x, visibleHeight - clip1.getHeight());
                x += clip1.getWidth() + clipGap * pixelScale;
                clip2.setPosition(x, visibleHeight - clip2.getHeight());
                x += clip2.getWidth() + clipGap * pixelScale;
                clip3.setPosition(x, visibleHeight - clip3.getHeight());
                flipped = (x + clip3.getWidth() <= 0);
            }
            else
            {
                // Reverse pass: clip1's right edge starts at 0 and moves right, with the others
                // trailing to its left. The pass ends when clip3's left edge reaches screenWidth.
                float x = offsetX - clip1.getWidth();
                clip1.setPosition(x, visibleHeight - clip1.getHeight());
                x -= clip2.getWidth() + clipGap * pixelScale;
                clip2.setPosition(x, visibleHeight - clip2.getHeight());
                x -= clip3.getWidth() + clipGap * pixelScale;
                clip3.setPosition(x, visibleHeight - clip3.getHeight());
                flipped = (x >= screenWidth);
            }

            if (flipped)
            {
                reversed = !reversed;
                // A negative x scale mirrors each clip about its own center, so reversed passes
                // draw mirrored. Resetting startTime restarts offsetX from 0 on the next frame.
                clip1.setScale((!reversed) ? 1.0f : -1.0f, 1.0f);
                clip2.setScale((!reversed) ? 1.0f : -1.0f, 1.0f);
                clip3.setScale((!reversed) ? 1.0f : -1.0f, 1.0f);
                startTime = 0;
            }

            clip1.render(graphics, time);
            clip2.render(graphics, time);
            clip3.render(graphics, time);
        }
    }

    /**
     * Sets the height of the visible area.
     * @param height visible height.
     * @return true if the area is visible.
     */
    public final boolean setVisibleHeight(float height)
    {
        // initIfReady needs a positive value here before it builds the clips, and onDraw draws
        // nothing while the value is 0 or less.
        visibleHeight = height;
        return visibleHeight > 0;
    }

    @Override
    public final void createSprites()
    {
        // sprites: background
        background = new Sprite(loadBitmap(R.drawable.dr_upper_background));
    }
}
