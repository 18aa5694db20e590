/*
 * Lifecycle contract driven by SysMgr; delayInit is optional and does nothing by default.
 */
package com.mivibex.framework.system;

import android.content.Context;

public interface IUnit {
    String getName();
    int init(Context context);
    default void delayInit(Context context){};
    int deinit(Context context);
}
