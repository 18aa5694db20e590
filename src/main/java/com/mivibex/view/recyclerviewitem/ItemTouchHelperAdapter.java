package com.mivibex.view.recyclerviewitem;

import android.support.v7.widget.RecyclerView;

/**
 * What a RecyclerView adapter does for the drag gestures of SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    /** The dragged item srcHolder has been moved over targetHolder. */
    void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder);

    /** The item is to be removed. */
    void onItemDismiss(RecyclerView.ViewHolder view);

    /** A drag of the item has started. */
    void onItemSelect(RecyclerView.ViewHolder view);

    /** The drag of the item has ended. */
    void onItemClear(RecyclerView.ViewHolder view);
}
