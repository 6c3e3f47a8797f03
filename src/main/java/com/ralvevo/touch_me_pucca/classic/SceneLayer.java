package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Canvas;

/**
 * Represents a graphical element to be rendered to the screen, such as a bitmap image.
 */
public interface SceneLayer
{
    /**
     * Prepares this layer's content when it is ready.
     */
    public void initIfReady();

    /**
     * Processes this layer's local touch events.
     * @param action touch action.
     * @param x horizontal position.
     * @param y vertical position.
    */
    public void onTouch(int action, float x, float y);

    /**
     * Handles drawing of this layer's local components.
     * @param graphics canvas to draw on.
     */
    public void onDraw(Canvas graphics);
}
