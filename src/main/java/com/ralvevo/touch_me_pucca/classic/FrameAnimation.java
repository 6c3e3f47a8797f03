package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * Displays a sequence of frames on the screen.
 */
final class FrameAnimation extends Sprite
{
    /**
     * -1 means no frame is chosen; getFrame returns null for it.
     */
    private static int emptyIndex = -1;
    private LinkedList frames = null;
    private boolean looping = false;
    private int frameIndex = emptyIndex;
    /**
     * Holds the new index only on the getFrame call that changed frames, and -1 on every other
     * call.
     */
    private int lastFrameIndex = emptyIndex;
    private long frameDuration = 0;
    private long totalDuration = 0;
    private long loopStartTime = 0;


    public FrameAnimation()
    {
        super(null);
    }

    /**
     * Repeats the animation indefinitely.
     */
    public final void enableLooping()
    {
        looping = true;
    }

    /**
     * Shows a hidden animation from its first frame at the given time.
     * @param time point in time in milliseconds.
     */
    public final void setLoopStartTime(long time)
    {
        // Becoming visible restarts the loop from the first frame, see setVisible.
        setBlinkToggleTime(time);
    }

    /**
     * A non-looping animation hides itself after its last frame, and is then finished.
     * @return true if the animation is not looping and hidden.
     */
    public final boolean isFinished()
    {
        return !looping && !visible;
    }

    /**
     * Moves the animation to a specific frame through a direct index.
     * @param index frame list index.
     */
    public final void setFrameIndex(int index)
    {
        frameIndex = index;
    }

    /**
     * Sets the duration of each frame in the animation.
     * @param duration in milliseconds.
     */
    public final void setFrameDuration(long duration)
    {
        frameDuration = duration;
        // Total duration is frameDuration times the frame count, kept current whichever setter
        // runs last. Two frames at 60 ms give 120 ms.
        if (frames != null) totalDuration = frameDuration * frames.size();
    }

    /**
     * Adds a bitmap to animate.
     * @param image used as frame.
     */
    public final void addFrame(Bitmap image)
    {
        if (frames == null) frames = new LinkedList();
        frames.add(image);
        totalDuration = frameDuration * frames.size();
    }

    @Override
    public final void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // Becoming visible restarts from the first frame at the next render.
        if (this.visible)
        {
            frameIndex = emptyIndex;
            loopStartTime = 0;
        }
    }

    /**
     * Gets the last changed frame index. May not be the same value as current frame index.
     * @return last frame index after updating a frame.
     */
    public final int getLastFrameIndex()
    {
        return lastFrameIndex;
    }

    @Override
    protected final Bitmap getFrame(long time)
    {
        if (frames != null && frameDuration > 0)
        {
            lastFrameIndex = emptyIndex;

            // Zero means not started; the first render time becomes the loop start.
            if (loopStartTime == 0) loopStartTime = time;
            long elapsedTime = time - loopStartTime;
            // A time before the loop start is treated as the start.
            if (elapsedTime < 0) elapsedTime = 0;

            if (elapsedTime >= totalDuration)
            {
                if (looping)
                {
                    // Keeps the remainder so the loop stays in phase. 250 ms into a 120 ms loop
                    // continues at 10 ms, on frame 0.
                    elapsedTime = elapsedTime % totalDuration;
                    loopStartTime = time - elapsedTime;
                }
                else
                {
                    // A non-looping animation hides itself after its last frame and draws nothing.
                    setVisible(false);
                    return null;
                }
            }

            // For example, 70 ms at 60 ms per frame gives frame 1.
            int newFrame = (int) (elapsedTime / frameDuration);

            if (frameIndex != newFrame)
            {
                frameIndex = newFrame;
                lastFrameIndex = frameIndex;
            }
        }

        // Any index outside the list, including -1, draws nothing.
        return (frameIndex >= 0 && frameIndex < frames.size()) ?
            (Bitmap) frames.get(frameIndex) : null;
    }

    /**
     * Size comes from the first frame only; it is 0 before any frame is added.
     */
    @Override
    public final int getWidth()
    {
        if (frames != null && frames.size() > 0)
        {
            Bitmap frame = (Bitmap) frames.getFirst();
            if (frame != null) return frame.getWidth();
        }

        return 0;
    }

    @Override
    public final int getHeight()
    {
        if (frames != null && frames.size() > 0)
        {
            Bitmap frame = (Bitmap) frames.getFirst();
            if (frame != null) return frame.getHeight();
        }

        return 0;
    }
}
