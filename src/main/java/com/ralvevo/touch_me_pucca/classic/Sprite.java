package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Represents a movable image/animation rendered on a screen.
 * Each render applies the position, animation, rotation and scale,
 * then draws the current frame.
 */
public class Sprite
{
    /**
     * Graphics related.
     */
    /* single image mode */
    private Bitmap bitmap = null;
    /* visibility and animation state */
    protected boolean visible = true;
    /**
     * When set, the animation restarts every animationDuration instead of ending.
     */
    private boolean loop = false;
    private boolean restartRequested = false;
    /**
     * Absolute time at which render flips visibility once; 0 means no pending toggle.
     */
    private long blinkToggleTime = 0;
    /* rendering */
    protected float posX = 0.0f;
    protected float posY = 0.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation = 0.0f;
    protected Matrix matrix = new Matrix();
    /**
     * Stays null until a rotation or scale is set; drawBitmap accepts a null paint.
     */
    protected Paint paint = null;
    /* animation */
    private Animation animation = null;
    private Transformation transformation = null;
    private long animationStart = 0;
    private long animationDuration = 0;


    /**
     * Setup properties.
     * @param image bitmap to draw.
     */
    public Sprite(Bitmap image)
    {
        bitmap = image;
    }

    /**
     * Gets the paint instance if it's already created else create it.
     */
    protected final Paint getPaint()
    {
        if (paint == null)
        {
            paint = new Paint();
        }

        return paint;
    }

    /**
     * Rotates the rendered object around its center.
     * @param rotation angle in degrees.
     */
    public final void setRotation(float rotation)
    {
        this.rotation = rotation;
        getPaint().setFilterBitmap(true); // smooth the transformed bitmap
    }

    /**
     * Sets the offset from the top-left corner of the screen.
     * @param x scaled horizontal position.
     * @param y scaled vertical position.
     */
    public final void setPosition(float x, float y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Draws the current frame with position, animation, rotation and scale applied.
     * @param time point in time when drawing cycle was invoked.
     */
    public final void render(Canvas graphics, long time)
    {
        // Checked before the visibility test so a hidden sprite can become visible again. The time
        // is cleared, so it toggles only once.
        if (blinkToggleTime > 0 && blinkToggleTime < time)
        {
            blinkToggleTime = 0;
            setVisible(!visible);
        }

        if (!visible) return;
        Bitmap image = getFrame(time);
        if (image == null) return;

        // Rebuilt every frame. Each later pre-call acts on the image first, so points are scaled,
        // rotated, animated, then moved to posX, posY.
        matrix.reset();
        matrix.preTranslate(posX, posY);

        if (animation != null)
        {
            // A requested restart starts from the current render time.
            if (restartRequested)
            {
                animationStart = time;
                restartRequested = false;
            }

            // An animationStart of 0 means the animation is not running.
            if (animationStart > 0)
            {
                long timeDiff = time - animationStart;

                // Before the start time, the image is drawn without the animation's
                // transformation.
                if (timeDiff >= 0)
                {
                    // With a 500 ms duration, 620 ms elapsed moves the start forward 500 ms,
                    // leaving 120 ms into the loop. 1200 ms elapsed leaves 700 ms, more than one
                    // loop, so it restarts now.
                    if (loop && animationDuration < timeDiff)
                    {
                        // move the start to the next loop, or restart if more than one loop passed
                        timeDiff = timeDiff - animationDuration;
                        animationStart += animationDuration;

                        if (animationDuration < timeDiff)
                        {
                            animationStart = time;
                            timeDiff = 0;
                        }
                    }

                    // A finished animation clears its start, so isAnimating returns false and the
                    // image draws untransformed.
                    if (animationDuration < timeDiff)
                    {
                        animationStart = 0;
                    }
                    else
                    {
                        // Animation computes its progress from its own start time, so that time is
                        // synced to animationStart every frame.
                        animation.setStartTime(animationStart);
                        animation.getTransformation(time, transformation);
                        matrix.preConcat(transformation.getMatrix());
                    }
                }
            }
        }

        // Rotates about the image centre in local coordinates.
        if (rotation != 0) matrix.preRotate(rotation, getWidth() * 0.5f, getHeight() * 0.5f);
        // Scales about the centre, so a negative ratio mirrors the image in place.
        if (scaleX != 1 || scaleY != 1) matrix.preScale(scaleX, scaleY, getWidth() * 0.5f, getHeight() * 0.5f);

        drawImage(graphics, image);
    }

    /**
     * Override point for drawing part of the image, using the matrix and paint prepared by render.
     */
    protected void drawImage(Canvas graphics, Bitmap image)
    {
        graphics.drawBitmap(image, matrix, paint);
    }

    /**
     * Sets the animation that will be used to transform this form.
     * @param animation animation to apply, or null.
     */
    public final void setAnimation(Animation animation)
    {
        this.animation = animation;

        if (this.animation != null)
        {
            // The sprite size is passed as both object and parent size, and is read now. A
            // FrameAnimation with no frames yet would pass 0.
            this.animation.initialize(getWidth(), getHeight(), getWidth(), getHeight());
            animationDuration = this.animation.computeDurationHint();

            if (transformation == null)
            {
                transformation = new Transformation();
            }
        }
    }

    /**
     * Determines if this object is rendered on screen or not.
     * @param visible true if this object should be rendered.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    protected Bitmap getFrame(long time)
    {
        return bitmap;
    }

    public final void setCenter(float x, float y)
    {
        // Integer halving: a width of 5 gives an offset of 2.
        this.posX = x - getWidth() / 2;
        this.posY = y - getHeight() / 2;
    }

    public final boolean containsX(float x)
    {
        // Both edges count as inside.
        return !(x < posX || x > posX + getWidth());
    }

    public int getWidth()
    {
        return (bitmap != null) ? bitmap.getWidth() : 0;
    }

    public final void setScale(float ratioX, float ratioY)
    {
        scaleX = ratioX;
        scaleY = ratioY;
        getPaint().setFilterBitmap(true); // smooth the transformed bitmap
    }

    /**
     * Sets the point in time at which the visibility is toggled once.
     * @param time point in time in milliseconds.
     */
    public final void setBlinkToggleTime(long time)
    {
        // Compared with the render time, so pass an absolute time, not a delay.
        this.blinkToggleTime = time;
    }

    public final boolean containsY(float y)
    {
        return !(y < posY || y > posY + getHeight());
    }

    public int getHeight()
    {
        return (bitmap != null) ? bitmap.getHeight() : 0;
    }

    /**
     * Sets the start time of the animation.
     * @param time start time in milliseconds.
     */
    public final void setAnimationStart(long time)
    {
        // Ignored until an animation is set. A value of 0 leaves the animation stopped.
        if (animation != null)
        {
            animationStart = time;
        }
    }

    public final boolean containsPoint(float x, float y)
    {
        return !(x < posX || x > posX + getWidth() || y < posY || y > posY + getHeight());
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final float getCenterX()
    {
        return posX + getWidth() / 2;
    }

    public final float getCenterY()
    {
        return posY + getHeight() / 2;
    }

    public final void enableLoop()
    {
        loop = true;
    }

    public final void requestRestart()
    {
        restartRequested = true;
    }

    /**
     * @return true if this object's animation is running.
     */
    public final boolean isAnimating()
    {
        // True from a start time until the animation finishes without looping.
        return (animation != null && animationStart > 0);
    }

    /**
     * Gets the duration of this object's animation.
     * @return length in milliseconds.
     */
    public final long getAnimationDuration()
    {
        return (animation != null) ? animationDuration : 0;
    }
}
