package com.mivibex.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A side menu laid out left of the content in a horizontal layout. The menu is hidden by a
 * negative left margin and slides in and out by animating that margin.
 */
public class SlidingMenuTool {
    /**
     * Part of the content that stays visible while the menu is open, as a share of the screen
     * width.
     */
    private static final float CONTENT_VISIBLE_RATIO = 0.25f;
    /**
     * Margin change per animation step, in pixels.
     */
    private static final int SCROLL_SPEED = 30;

    private final LinearLayout content;
    private final LinearLayout menu;
    private final Activity activity;
    private ViewGroup.MarginLayoutParams menuParams;
    private int menuWidth;

    /**
     * True while the menu is shown.
     */
    public boolean isMenuVisible = false;

    public SlidingMenuTool(LinearLayout content, LinearLayout menu, Activity activity) {
        this.content = content;
        this.menu = menu;
        this.activity = activity;
    }

    /**
     * Sizes the menu and content to the screen and hides the menu.
     */
    public void initSlidingMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        menuWidth = (int) (screenWidth * (1 - CONTENT_VISIBLE_RATIO));
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        menuParams = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params
                : new LinearLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.width = menuWidth;
        menuParams.leftMargin = -menuWidth;
        menu.setLayoutParams(menuParams);
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        if (contentParams != null) {
            contentParams.width = screenWidth;
            content.setLayoutParams(contentParams);
        }
        isMenuVisible = false;
    }

    public void scrollToMenu() {
        isMenuVisible = true;
        new ScrollTask().execute(SCROLL_SPEED);
    }

    public void scrollToContent() {
        isMenuVisible = false;
        new ScrollTask().execute(-SCROLL_SPEED);
    }

    /**
     * Moves the menu margin step by step until it is fully open (0) or fully closed
     * (-menuWidth).
     */
    private class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... speed) {
            int leftMargin = menuParams.leftMargin;
            while (true) {
                leftMargin += speed[0];
                if (leftMargin >= 0) {
                    leftMargin = 0;
                    break;
                }
                if (leftMargin <= -menuWidth) {
                    leftMargin = -menuWidth;
                    break;
                }
                publishProgress(leftMargin);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            menuParams.leftMargin = leftMargin[0];
            menu.setLayoutParams(menuParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            menuParams.leftMargin = leftMargin;
            menu.setLayoutParams(menuParams);
        }
    }
}
