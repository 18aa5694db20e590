package com.mivibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rectangle outline along the view's edges, of mFrameColor and mStrokeWidth pixels, that marks
 * the chosen display or item.
 */
public class FrameView extends View {

    private int mFrameColor = 0xFFFF0000;
    private int mStrokeWidth = 4;
    private final Paint paint = new Paint();

    public FrameView(Context context) {
        super(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmFrameColor(int mFrameColor) {
        this.mFrameColor = mFrameColor;
    }

    public void setmStrokeWidth(int mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(mFrameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        float half = mStrokeWidth / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
