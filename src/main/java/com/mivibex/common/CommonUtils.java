package com.mivibex.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for layouts that size their views from the display.
 */
public class CommonUtils {

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getWidthPixels(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getHeightPixels(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * True when the display is wider than it is tall.
     */
    public static boolean isHorizontalScreen(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity);
        return dm.widthPixels > dm.heightPixels;
    }
}
