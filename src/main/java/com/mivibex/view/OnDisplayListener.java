package com.mivibex.view;

/**
 * Told when a display screen (DisplayScreen, DisplayScreenVertical) is chosen and gets the focus.
 */
public interface OnDisplayListener {

    void onDisplayGetFocus();
}
