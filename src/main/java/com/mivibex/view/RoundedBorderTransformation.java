/*
 * A Glide bitmap transformation that paints the source into an output bitmap with rounded corners
 * and, when the border width is positive, strokes a rounded border of the given colour on top. The
 * disk cache key combines radius, border width and colour, so changing any of them gives a
 * separately cached result.
 */
package com.mivibex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedBorderTransformation extends BitmapTransformation {
    private final int radius;
    private final int borderWidth;
    private final int borderColor;
    private Paint borderPaint;
    private RectF borderRect;

    public RoundedBorderTransformation(int radius, int borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;

        // 初始化边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pooled bitmap matches the requested output size; alpha is enabled because the
        // corners outside the rounded rect stay transparent.
        Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);

        // 绘制圆角图片
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader is not scaled, so the source is drawn from the top-left corner: a larger
        // source is cropped, and a smaller one has its edge pixels stretched by CLAMP.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 绘制圆角边框
        if (borderWidth > 0) {
            // Inset by half the stroke so the whole border lies inside the bitmap; a width of 4 on
            // 100x100 gives the rect 2..98.
            borderRect = new RectF(
                    borderWidth/2f,
                    borderWidth/2f,
                    canvas.getWidth() - borderWidth/2f,
                    canvas.getHeight() - borderWidth/2f
            );
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        }

        return bitmap;
    }



    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        String key = "rounded-border-" + radius + "-" + borderWidth + "-" + borderColor;
        // getBytes uses the platform default charset, which is fine for this ASCII-only key.
        byte[] data = key.getBytes();
        messageDigest.update(data);
    }
}
