/*
 * Renders a non-negative integer as a fixed count of digits. It clips one glyph-wide cell at a
 * time from a horizontal strip of ten glyphs, with 0 to 9 from left to right.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws a number using a bitmap strip of ten digit glyphs.
 */
final class DigitScoreSprite extends Sprite
{
    private int digitCount = 0;
    private float digitWidth = 0;
    private int value = 0;


    public DigitScoreSprite(Bitmap image, int digitCount)
    {
        super(image);

        this.digitCount = digitCount;
        digitWidth = getWidth() / 10.0f;
    }

    public final void setValue(int value)
    {
        this.value = value;
    }

    @Override
    protected final void drawImage(Canvas graphics, Bitmap image)
    {
        float offsetX = 0;
        int divider = 0;
        int digit = 0;
        // Keeps only the lowest digitCount digits and pads with leading zeros: with 3 digits, 1234
        // draws as 234 and 7 draws as 007. A negative value yields a negative digit, which stops
        // drawing.
        int value = this.value % (int) Math.pow(10, digitCount);

        for (int i = digitCount; i > 0; --i)
        {
            divider = (int) Math.pow(10, i - 1);
            digit = value / divider;

            if (digit >= 0 && digit < 10)
            {
                graphics.save();
                graphics.clipRect(posX + offsetX, posY, posX + offsetX + digitWidth, posY + getHeight());

                // Shifts the strip so that this digit's glyph lands in the current cell; for digit
                // 3 in the second cell, the shift is 3w - w = 2w. The next translate undoes it, so
                // the matrix is back in place for the following digit.
                float offsetPrev = digit * digitWidth - offsetX;
                matrix.preTranslate(-offsetPrev, 0);
                graphics.drawBitmap(image, matrix, paint);
                matrix.preTranslate(offsetPrev, 0);

                graphics.restore();
            }
            else
            {
                break;
            }

            offsetX += digitWidth;
            value = value % divider;
        }
    }
}
