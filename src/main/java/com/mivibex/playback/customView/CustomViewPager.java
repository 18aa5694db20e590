package com.mivibex.playback.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ViewPager whose swiping can be switched off (setScanScroll), used by the playback
 * screen.
 */
public class CustomViewPager extends com.mivibex.view.CustomViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
