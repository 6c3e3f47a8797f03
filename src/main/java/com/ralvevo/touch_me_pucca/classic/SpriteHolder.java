package com.ralvevo.touch_me_pucca.classic;

/**
 * One cell of a board: its sprite, its size value and whether it has been touched.
 */
final class SpriteHolder
{
    private PlayScene screen = null;
    public Sprite sprite = null;
    public float scale = 0.0f;
    public boolean isTouched = false;
    public boolean isPressed = false;


    SpriteHolder(PlayScene screen)
    {
        this.screen = screen;
    }
}
