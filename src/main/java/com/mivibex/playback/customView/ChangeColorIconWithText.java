package com.mivibex.playback.customView;

import android.content.Context;
import android.util.AttributeSet;

import com.mivibex.view.ChangeColorIconWithTextView;

/**
 * The app's file-type tab (icon and text whose colour follows setIconAlpha), used by the playback
 * screen.
 */
public class ChangeColorIconWithText extends ChangeColorIconWithTextView {

    public ChangeColorIconWithText(Context context) {
        super(context);
    }

    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
