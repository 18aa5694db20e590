/*
 * Adds spacing between RecyclerView items. In a grid, each item gets half the horizontal gap on
 * each side and a top gap on every row after the first. With any other layout manager, each item
 * after the first gets only the top gap.
 */
package com.mivibex.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpaceItemDecoration(int space) {
        // The single-value form sets only the vertical gap; horizontal stays 0, so grid items get
        // no side insets.
        this(space, 0);
    }

    public SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);

        // A view with no adapter position gets no offsets at all.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            final int column = position % spanCount;
            final int lastColumn = spanCount - 1;
            if (horizontalSpace > 0) {
                // Splits the gap evenly with truncation: 10 gives 5 and 5, but 5 gives 2 and 2.
                int left = (int) (horizontalSpace / 2f);
                int right = (int) (horizontalSpace / 2f);
                outRect.left = left;
                outRect.right = right;
            }
            // The row is position / spanCount. With 3 spans, position 4 is in row 1 and gets the
            // top gap, while positions 0 to 2 do not.
            if (position / spanCount > 0) {
                outRect.top = verticalSpace;
            }
        } else if (position > 0) { //其他布局管理器
            outRect.top = verticalSpace;
        }


    }

}
