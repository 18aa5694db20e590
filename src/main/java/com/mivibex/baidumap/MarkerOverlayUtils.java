/*
 * Builds marker icons by drawing bold, centred text and a background drawable into a new ARGB
 * bitmap and wrapping it as a BitmapDrawable. One builder draws the text over the centre of the
 * background; the other places the text above it. Both return null when the background is null.
 * Both size the text through sp2px, and both widen the bitmap to the text width plus 20 px when
 * the text is wider than the background.
 */
package com.mivibex.baidumap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

    public class MarkerOverlayUtils {
    /**
     * 创建图标 (文字居中叠加在背景图片上)
     */
    public static Drawable createOverlayTextIcon(Context context, Drawable backgroundDrawable, String text, int textSizeSp, int textColor) {
        if (backgroundDrawable == null) return null;

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(context, textSizeSp));
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float textWidth = textPaint.measureText(text);
        int bgWidth = backgroundDrawable.getIntrinsicWidth();
        int bgHeight = backgroundDrawable.getIntrinsicHeight();

        // The extra 20 px leaves about 10 px on each side of wide text; the background stays at
        // its intrinsic size, centred.
        int width = (int) Math.max(bgWidth, textWidth + 20);
        int height = bgHeight;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int left = (width - bgWidth) / 2;
        backgroundDrawable.setBounds(left, 0, left + bgWidth, bgHeight);
        backgroundDrawable.draw(canvas);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of descent+ascent centres the glyph box vertically: with ascent -30 and
        // descent 8 the baseline sits 11 px below the middle.
        canvas.drawText(text, width / 2f, height / 2f - (fm.descent + fm.ascent) / 2, textPaint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 创建图标 (文字在上 + 背景图片在下)
     */
    public static Drawable createTopTextIcon(Context context, Drawable backgroundDrawable, String text, int textSizeSp, int textColor) {
        if (backgroundDrawable == null) return null;

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(context, textSizeSp));
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        int textWidth = textBounds.width();
        int textHeight = textBounds.height();

        int bgWidth = backgroundDrawable.getIntrinsicWidth();
        int bgHeight = backgroundDrawable.getIntrinsicHeight();

        int finalWidth = Math.max(bgWidth, textWidth + 20);
        // Height stacks the text, a 20 px gap and the background. With text 60×30 and a 40×50
        // background the bitmap is 80×100 and the background is drawn from (20, 50).
        int finalHeight = textHeight + 20 + bgHeight;

        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float textX = finalWidth / 2f;
        // The baseline at textHeight + 2 uses measured bounds, so glyphs with descenders may reach
        // into the gap below.
        float textY = textHeight + 2;
        canvas.drawText(text, textX, textY, textPaint);

        int left = (finalWidth - bgWidth) / 2;
        int top = textHeight + 20;
        backgroundDrawable.setBounds(left, top, left + bgWidth, top + bgHeight);
        backgroundDrawable.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Scales by scaledDensity and rounds to nearest: 12 sp at 2.625 gives 31.5, plus 0.5,
        // giving 32 px.
        return (int) (spValue * scale + 0.5f);
    }
}
