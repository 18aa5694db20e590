package com.mivibex.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The login mode switch: getmSwtich gives 1 when it is on and 0 when it is off.
 */
public class LoginSwitch extends SwitchCompat {

    public LoginSwitch(Context context) {
        super(context);
    }

    public LoginSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getmSwtich() {
        return isChecked() ? 1 : 0;
    }
}
