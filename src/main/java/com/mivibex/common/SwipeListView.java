package com.mivibex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A ScrollLoadListView whose rows slide left to uncover a right-hand part (a delete button) of
 * getRightViewWidth pixels. A row opens when it is dragged past half that width and closes
 * otherwise; hiddenRight closes it again.
 */
public class SwipeListView extends ScrollLoadListView {
    /**
     * Width of the uncovered right-hand part, in pixels.
     */
    private static final int RIGHT_VIEW_WIDTH = 200;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScrollX;
    private boolean swiping;
    private View swipeView;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return RIGHT_VIEW_WIDTH;
    }

    /**
     * Slides the row back so its right-hand part is covered.
     */
    public void hiddenRight(View view) {
        if (view != null) {
            view.scrollTo(0, 0);
        }
        if (view == swipeView) {
            swipeView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                View touched = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                // An open row closes when another row is touched.
                if (swipeView != null && swipeView != touched) {
                    hiddenRight(swipeView);
                }
                swipeView = touched;
                startScrollX = swipeView == null ? 0 : swipeView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || isHorizontalDrag(ev)) {
                    if (!swiping) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    swiping = true;
                    int scrollX = (int) (startScrollX + downX - ev.getX());
                    swipeView.scrollTo(Math.max(0, Math.min(RIGHT_VIEW_WIDTH, scrollX)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    boolean open = swipeView.getScrollX() > RIGHT_VIEW_WIDTH / 2;
                    swipeView.scrollTo(open ? RIGHT_VIEW_WIDTH : 0, 0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }
}
