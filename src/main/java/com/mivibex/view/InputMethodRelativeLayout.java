package com.mivibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard shows or hides, judged by the
 * layout's height shrinking or growing back.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListenner {
        /**
         * @param sizeChange true when the keyboard has come up, false when it has gone
         * @param w          the new width
         * @param h          the new height
         */
        void onSizeChange(boolean sizeChange, int w, int h);
    }

    private OnSizeChangedListenner onSizeChangedListenner;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        this.onSizeChangedListenner = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListenner != null && oldw != 0 && oldh != 0 && w == oldw && h != oldh) {
            onSizeChangedListenner.onSizeChange(h < oldh, w, h);
        }
    }
}
