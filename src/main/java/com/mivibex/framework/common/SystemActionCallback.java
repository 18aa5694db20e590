/*
 * Handler contract: init with a context, a device-match check, and delivery of each action.
 */
package com.mivibex.framework.common;

import android.content.Context;

public interface SystemActionCallback {
    public void init(Context ctx);
    public boolean isMatchDevice();
    public void ActionCallback(SystemAction action, Context ctx);
}
