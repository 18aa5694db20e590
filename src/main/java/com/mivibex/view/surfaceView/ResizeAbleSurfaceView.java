/*
 * SurfaceView that can be forced to an exact pixel size. resize stores the width and height, fixes
 * the holder's buffer to that size and requests a new layout. onMeasure then reports the stored
 * size and ignores the parent's constraints.
 */
package com.mivibex.view.surfaceView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ResizeAbleSurfaceView extends SurfaceView {

    private int mWidth = -1;
    private int mHeight = -1;

    public ResizeAbleSurfaceView(Context context) {
        super(context);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must differ from the -1 default; until resize sets them, normal measurement
        // applies.
        if (-1 != mWidth && -1 != mHeight) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void resize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        // Setting the buffer size keeps the drawing surface in step with the measured view size.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }


}
