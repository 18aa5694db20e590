/*
 * On the A16-only variant, each "sys.sos" action also posts "sys.upload.video" with object 0x01.
 * The SOS action itself is then passed to the base class unchanged, and every other action passes
 * straight through.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.DSJA7SPhl;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class DSJA7SActionCB extends DefaultActionCB {

    @Override
    public boolean isMatchDevice() {
        return DSJA7SPhl.isOnlyA16();
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        if (action.szAction.equals("sys.sos")) {
            EventBus.getDefault().post(new SystemAction("sys.upload.video",
                    new PhlPostParams(1, null, 0x01)));
        }
        super.ActionCallback(action, ctx);
    }
}
