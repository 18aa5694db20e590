/*
 * Callback for a tap on an item's image, giving its position and path.
 */
package com.mivibex.libbvface.view;

public interface ItemImageClickListener {
    public void imageClick(int position, String imagePath);
}
