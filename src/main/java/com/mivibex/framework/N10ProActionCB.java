/*
 * Before a record or snapshot action reaches the superclass, asks StorageMgr to jump storage with
 * NO_ACTION; all other actions pass straight through.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.storage.StorageMgr;

public class N10ProActionCB extends DefaultActionCB {
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("N10Pro");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        if (action.szAction.equals("sys.record") || action.szAction.equals("sys.snapshot")) {
            StorageMgr.getInst().jumpStorage(StorageMgr.StorageActionEnum.NO_ACTION);
        }
        super.ActionCallback(action, context);
    }
}
