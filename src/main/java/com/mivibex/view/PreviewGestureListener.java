/*
 * Forwards confirmed single taps to the hosting VideoPreviewActivity's surfaceTouch and leaves
 * flings unhandled; the constructor casts the context, so it must be that activity.
 */
package com.mivibex.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mivibex.mcu.VideoPreviewActivity;

public class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private VideoPreviewActivity activity;
    public PreviewGestureListener(Context context) {
        super();
        activity = (VideoPreviewActivity)context;
    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.surfaceTouch(e);
        return super.onSingleTapConfirmed(e);
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Returning false reports the fling as not consumed.
        return false;
    }


}
