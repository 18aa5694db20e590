/*
 * Lifecycle contract: init with a Context, deinit, and service lookup by name.
 */
package com.mivibex.framework;

import android.content.Context;

public interface IManager {
    public int init(Context context);
    public void deinit(Context context);
    public IService getService(String name);
}
