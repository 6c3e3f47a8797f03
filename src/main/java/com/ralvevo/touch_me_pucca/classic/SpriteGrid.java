package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;

/**
 * Holds a bitmap and a grid of cells with a selected row and column.
 */
final class SpriteGrid
{
    private PlayScene screen = null;
    public Bitmap image = null;
    public SpriteHolder[][] cells = null;
    /**
     * Both start at -1, outside any valid array index.
     */
    public int selectedRow = -1;
    public int selectedCol = -1;


    SpriteGrid(PlayScene screen)
    {
        this.screen = screen;
    }
}
