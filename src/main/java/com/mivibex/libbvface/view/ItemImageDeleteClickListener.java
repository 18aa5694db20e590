/*
 * Callback raised when an image's delete control is clicked, with no arguments.
 */
package com.mivibex.libbvface.view;

public interface ItemImageDeleteClickListener {
    public void imageDeleteClick();
}
