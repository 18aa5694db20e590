/*
 * Sends Z2 record and snapshot actions to a storage screen when no video preview activity exists,
 * and otherwise leaves them to DefaultActionCB like every other action.
 */
package com.mivibex.framework;

import android.content.Context;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.HisenseZ2Phl;
import com.mivibex.framework.storage.StorageMgr;

public class Z2ActionCB extends DefaultActionCB {
    private static final String TAG = "Z2ActionCB";

    @Override
    public boolean isMatchDevice() {
        return HisenseZ2Phl.isZ2();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        switch (action.szAction) {
            case "sys.record":
                Log.i(TAG, "Record");
                // 无预览界面时，拉起其他ui界面录像
                if (mcu.getVideoPreviewActivity() == null) {
                    StorageMgr.getInst().jumpStorage(StorageMgr.StorageActionEnum.STORAGE_RECORD);
                    // Returning skips super, so the jump is the only handling the action gets.
                    return;
                }
            // With a preview present, sys.record falls through to here. The null check fails again
            // and control reaches the default super call.
            case "sys.snapshot":
                Log.i(TAG, "Photo");
                // 无预览界面时，拉起其他ui界面拍照
                if (mcu.getVideoPreviewActivity() == null) {
                    StorageMgr.getInst().jumpStorage(StorageMgr.StorageActionEnum.STORAGE_PHOTO);
                    return;
                }
            default:
                super.ActionCallback(action, context);
                break;
        }
    }
}
