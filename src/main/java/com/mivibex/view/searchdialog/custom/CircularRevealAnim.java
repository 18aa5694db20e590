/*
 * Shows or hides a view with a circular reveal centered on a second, target view, and reports each
 * finish through an optional listener. show and hide both call one private routine with a
 * direction flag. Below API 21 it only switches visibility and calls the listener at once.
 * Otherwise it finds ViewAnimationUtils.createCircularReveal by reflection and runs it for
 * DURATION milliseconds with deceleration. The listener is read from a field, so it must be set
 * before show or hide to receive that call.
 */
package com.mivibex.view.searchdialog.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Method;

/**
 * @description 圆形显示或影藏的动画类
 */
public class CircularRevealAnim {
    /**
     * Length of every reveal in milliseconds, shared by show and hide.
     */
    public final static long DURATION = 200;
    private AnimListener mListener;

    private void actionOtherVisible(final boolean isShow, View mTargetView, final View animView) {
        // Without the reveal API the end state is applied immediately, so the listener fires
        // synchronously inside show or hide.
        if (Build.VERSION.SDK_INT < 21) {
            if (isShow) {
                animView.setVisibility(View.VISIBLE);
                if (mListener != null) mListener.onShowAnimationEnd();
            } else {
                animView.setVisibility(View.GONE);
                if (mListener != null) mListener.onHideAnimationEnd();
            }
        } else {
            Animator animator = null;
            //获取圆心
            int[] location = new int[2];
            mTargetView.getLocationInWindow(location);
            int cx = location[0] + mTargetView.getWidth() / 2;
            int cy = location[1] + mTargetView.getHeight() / 2;
            //获取动画视图的中心
            int[] contentLoc = new int[2];
            animView.getLocationInWindow(contentLoc);
            int cwith = contentLoc[0] + animView.getWidth() / 2;
            int cheight = contentLoc[1] + animView.getHeight() / 2;

            //分别计算各个顶点到圆心的距离
            int x = cx < cwith ? (animView.getWidth() - cx) : (cx - contentLoc[0]);
            // With the line above, this picks a distance on each axis. When the center lies before
            // the animated view's midpoint, it uses the view size minus the center coordinate;
            // otherwise it uses the center minus the view's left or top edge. Example: a view at x
            // 0 with width 400 and center x 100 gives 100 < 200, so x = 400 - 100 = 300.
            int y = cy < cheight ? (animView.getHeight() - cy) : (cy - contentLoc[1]);
            // The radius is the diagonal of the two distances, for example x 300 and y 400 give
            // 500.
            float radius = (float) Math.sqrt(x * x + y * y);
            float startRadius = isShow ? 0f : radius;
            float endRadius = isShow ? radius : 0f;

            //通过反射获取动画CircularReveal
            try {
                Class clazz = Class.forName("android.view.ViewAnimationUtils");
                Method method = clazz.getMethod("createCircularReveal", View.class, int.class, int.class, float.class, float.class);
                // createCircularReveal is static, so the receiver passed to invoke is ignored.
                animator = (Animator) method.invoke(this, animView, cx, cy, startRadius, endRadius);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 动画执行完毕恢复状态，监听动画执行
            animView.setVisibility(View.VISIBLE);
            animator.setDuration(DURATION);
            animator.setInterpolator(new DecelerateInterpolator());
            // Final visibility is applied only when the animation ends, so a view being hidden
            // stays visible while it shrinks before the matching callback runs.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isShow) {
                        animView.setVisibility(View.VISIBLE);
                        if (mListener != null) mListener.onShowAnimationEnd();
                    } else {
                        animView.setVisibility(View.GONE);
                        if (mListener != null) mListener.onHideAnimationEnd();
                    }
                }
            });
            animator.start();
        }
    }

    public void show(View mTargetView, View animView) {
        actionOtherVisible(true, mTargetView, animView);
    }

    public void hide(View mTargetView, View animView) {
        actionOtherVisible(false, mTargetView, animView);
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setAnimListener(AnimListener animListener) {
        this.mListener = animListener;
    }

    public interface AnimListener {
        void onShowAnimationEnd();

        void onHideAnimationEnd();
    }
}
