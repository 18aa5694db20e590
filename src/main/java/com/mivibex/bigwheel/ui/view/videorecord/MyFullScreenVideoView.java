package com.mivibex.bigwheel.ui.view.videorecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the space it is given instead of keeping the video's aspect ratio.
 */
public class MyFullScreenVideoView extends VideoView {

    public MyFullScreenVideoView(Context context) {
        super(context);
    }

    public MyFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
