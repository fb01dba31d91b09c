/*
 * Fills a rectangle with the bitmap through a shader and rounds the corners by half its width and
 * height. When the rectangle is square, this draws a circle.
 */
package com.cymelin.comics.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle of the given size, inset by the margin.
 */
public class RoundedBitmapDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect;

    public RoundedBitmapDrawable(Bitmap bitmap, int size, int margin) {
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: size 100 and margin 8 give the rectangle 8 to 92 on both axes, a circle 84
        // wide. The bitmap is not scaled; CLAMP stretches its edge pixels over any area it does
        // not cover.
        rect = new RectF(margin, margin, size - margin, size - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, rect.width() / 2, rect.height() / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
