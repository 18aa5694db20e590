package com.mivibex.view.FlipAnimation;

/**
 * Told of the swipes an OnSwipeTouchListener recognises.
 */
public interface OnSwipeListener {

    void onSwipeRight();

    void onSwipeLeft();

    void onSwipeUp();

    void onSwipeDown();
}
