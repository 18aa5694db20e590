/*
 * Holds one child and draws it turned by 0, 90, 180 or 270 degrees. Measuring swaps the axes for
 * 90 and 270, layout places the child unrotated from the origin, and the child is then rotated by
 * -orientation about its top-left corner and shifted back into this layout's bounds.
 * setOrientation keeps the angle modulo 360 and asks for a new layout only when it changes. Only
 * the first child is measured, placed and rotated.
 */
package com.mivibex.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * layout 旋转 移动可在实例对象中设置Rotation和Translation来实现
 */
public class RotateLayout extends ViewGroup implements Rotatable {
    private int mOrientation;
    private View mChild;

    public RotateLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onFinishInflate() {
        mChild = getChildAt(0);
        /**将旋转点设为左上角**/
        mChild.setPivotX(0);
        mChild.setPivotY(0);
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left;
        final int h = bottom - top;

        final int gap = 0;

        switch (mOrientation) {
            case 0:
            case 180:
                mChild.layout(gap, gap, w - gap, h - gap);
                break;
            case 90:
            case 270:
                // At 90 and 270 this layout's width and height are the child's swapped sizes, so
                // the child is placed using its own unrotated width h and height w.
                mChild.layout(gap, gap, h - gap, w - gap);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;

        switch (mOrientation) {
            case 0:
                measureChild(mChild, widthMeasureSpec, heightMeasureSpec);
                w = mChild.getMeasuredWidth();
                h = mChild.getMeasuredHeight();
                break;
            case 180:
                measureChild(mChild, widthMeasureSpec, heightMeasureSpec);
                w = mChild.getMeasuredWidth();
                h = mChild.getMeasuredHeight();
                break;
            case 90:
                // The specs are swapped so the child gets this layout's height limit as its width.
                // Its measured sizes are then swapped back to give this layout's size.
                measureChild(mChild, heightMeasureSpec, widthMeasureSpec);
                w = mChild.getMeasuredHeight();
                h = mChild.getMeasuredWidth();
                break;
            case 270:
                measureChild(mChild, heightMeasureSpec, widthMeasureSpec);
                w = mChild.getMeasuredHeight();
                h = mChild.getMeasuredWidth();
                break;
        }

        setMeasuredDimension(w, h);

        // 平移子 View, 使其绕左上角旋转后仍落在本布局内
        switch (mOrientation) {
            case 0:
                mChild.setTranslationX(0);
                mChild.setTranslationY(0);
                break;
            case 180:
                mChild.setTranslationX(w);
                mChild.setTranslationY(h);
                break;
            // Android rotates clockwise for positive angles, so -90 about the top-left corner
            // moves the child up into y from -h to 0; shifting it by h brings it back in. At 180
            // it lands in negative x and y, and at 270 in negative x.
            case 90:
                mChild.setTranslationX(0);
                mChild.setTranslationY(h);
                break;
            case 270:
                mChild.setTranslationX(w);
                mChild.setTranslationY(0);
                break;
        }
        mChild.setRotation(-mOrientation);
    }

    @Override
    public void setOrientation(int orientation) {
        // Only 0, 90, 180 and 270 have cases. Any other result, such as -90 (Java's % keeps the
        // sign), measures as 0 × 0 and places the child nowhere.
        orientation = orientation % 360;
        if (mOrientation == orientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
    }
}
