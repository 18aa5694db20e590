package com.mivibex.bigwheel.ui.view.videorecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the space it is given instead of keeping the video's aspect ratio, or takes
 * the size set by resize (to match the camera preview it replays).
 */
public class MyFullScreenVideoView extends VideoView {
    private int fixedWidth;
    private int fixedHeight;

    public MyFullScreenVideoView(Context context) {
        super(context);
    }

    public MyFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fixes the view's size in pixels; 0 for either lets it fill its space again.
     */
    public void resize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
            return;
        }
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
