package com.mivibex.dialog;

/**
 * A view that can be turned to follow the device's orientation (in degrees: 0, 90, 180 or 270).
 */
public interface Rotatable {

    void setOrientation(int orientation);
}
