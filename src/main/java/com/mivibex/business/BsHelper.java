/*
 * Picks the device-specific IHandler once at startup and hands it to EventWarningMgr.
 * ServiceLoader finds the IHandler providers, and the first one whose isMatchDevice returns true
 * is used. One instance exists, reached through getInst.
 */
package com.mivibex.business;

import android.content.Context;

import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.eventwarning.IHandler;

import java.util.ServiceLoader;

public class BsHelper {
    IHandler handler;
    public void init(Context context){
        init_bs(context);
    }

    void init_bs(Context context){
        ServiceLoader<IHandler> sl =ServiceLoader.load(IHandler.class);
        // Providers are tried in ServiceLoader order, and the break stops at the first match. If
        // none match, handler keeps its current value (null on first use), and that value is still
        // passed to EventWarningMgr.
        for (IHandler iHandler:sl){
            if(iHandler.isMatchDevice()){
                handler  = iHandler;
                break;
            }
        }
        EventWarningMgr.getInst().init(context, handler);
    }

   static public final BsHelper getInst(){
        return SingletonHolder.INSTANCE;
   }

    /**
     * The holder class is initialized only on the first getInst call, and class initialization
     * creates INSTANCE exactly once.
     */
    private static class SingletonHolder {
        private static final BsHelper INSTANCE = new BsHelper();
    }

    private BsHelper() {
    }
}
