/*
 * Static helpers that show or hide the soft keyboard for a given EditText, using the
 * InputMethodManager obtained from the passed context.
 */
package com.mivibex.view.searchdialog.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @description 软键盘工具类
 */
public class KeyBoardUtils {

    /**
     * 打开软键盘
     *
     * @param context
     * @param EditText
     */
    public static void openKeyboard(Context context, EditText EditText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show for this field, then also toggles it with the forced-show
        // flag as a second request.
        imm.showSoftInput(EditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭软键盘
     *
     * @param context
     * @param EditText
     */
    public static void closeKeyboard(Context context, EditText EditText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is tied to the window holding the field through its window token; flags 0 add no
        // condition.
        imm.hideSoftInputFromWindow(EditText.getWindowToken(), 0);
    }
}
