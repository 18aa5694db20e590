package com.mivibex.common;

import android.app.Activity;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.mcu.R;

/**
 * Status bar colouring shared by the setting screens.
 */
public class ColorUtils {

    /**
     * Gives the status bar the title bar colour, fully opaque.
     */
    public static void setStatusBarColor(Activity activity) {
        StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.bw_main_title_bg), 0);
    }
}
