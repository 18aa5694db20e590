package com.mivibex.view.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The scan frame laid over the camera preview: a centred square (5/8 of the view's shorter side)
 * with a border, the rest dimmed. buildLuminanceSource crops a camera frame to the part the
 * square covers, so only what the user aims at is decoded.
 */
public class ScanAreaView extends View {

    private static final float FRAME_RATIO = 5f / 8f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public ScanAreaView(Context context) {
        this(context, null);
    }

    public ScanAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    /** The frame in the coordinates of an area width x height. */
    private static Rect frameIn(int width, int height) {
        int side = (int) (Math.min(width, height) * FRAME_RATIO);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect frame = frameIn(width, height);
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * A luminance source over the part of a width x height YUV frame that the scan frame covers;
     * the frame's luminance plane comes first in data.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = frameIn(width, height);
        if (rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
