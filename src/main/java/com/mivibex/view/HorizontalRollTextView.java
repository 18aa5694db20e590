package com.mivibex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/**
 * A one-line TextView whose text scrolls sideways (marquee) when it is too long, whether or not
 * it has the focus.
 */
public class HorizontalRollTextView extends AppCompatTextView {

    public HorizontalRollTextView(Context context) {
        this(context, null);
    }

    public HorizontalRollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
