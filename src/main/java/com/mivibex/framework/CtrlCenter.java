/*
 * Singleton hub that routes SystemAction events from the EventBus to one device-specific callback.
 * init must run first. It caches the application context, registers with the bus, initialises the
 * storage, peripheral and system managers, then picks a callback and registers it under a fixed
 * list of action names. Each posted SystemAction reaches onRecvSystemAction, which calls every
 * registered entry whose name equals the action's szAction. deinit unregisters from the bus and
 * empties the table, and delayInit forwards to the system manager.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.common.SystemActionCallback;
import com.mivibex.framework.common.SystemActionEvent;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CtrlCenter {

    public MPUApplication mpu;
    public MCUApplication mcu;

    private Context mCtx;
    /**
     * Name-to-callback table. A name may be added more than once, and each matching entry is
     * called.
     */
    private List<SystemActionEvent> mActionEvents = new ArrayList<SystemActionEvent>();
    private SystemActionCallback mActionCB;

    private CtrlCenter() {

    }

    public void init(Context ctx) {

        this.mCtx = ctx.getApplicationContext();
        // The application object must be an MCUApplication, or this cast throws
        // ClassCastException.
        mcu = (MCUApplication)ctx.getApplicationContext();
        mpu = mcu.getMPUApplication();

        EventBus.getDefault().register(this);

        StorageMgr.getInst().init(this.mCtx);
        PhlMgr.getInst().init(this.mCtx);
        SysMgr.getInst().init(this.mCtx);

        initSystemAction();
    }

    public void delayInit(Context ctx){
        SysMgr.getInst().delayInit(ctx);
    }


    public Context getmCtx() {
        return mCtx;
    }

    void initSystemAction() {

        // 加载操作回调,如果手持机未提供则加载默认回调
        ServiceLoader<SystemActionCallback> services = ServiceLoader.load(SystemActionCallback.class);
        for (SystemActionCallback service : services) {
            // ServiceLoader order decides which device callback wins: the first whose
            // isMatchDevice returns true.
            if (service.isMatchDevice()) {
                mActionCB = service;
                break;
            }
        }

        if (mActionCB == null) {
            mActionCB = new DefaultActionCB();
        }
        // The chosen callback is initialised once here, before the table below is filled, so no
        // action reaches it before init.
        mActionCB.init(mCtx);

        // Every name maps to the same callback. An action whose name is not in this list is
        // ignored by onRecvSystemAction.
        registerActionEvent(new SystemActionEvent("sys.record", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.record.audio", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.snapshot", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.ptt.start", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.ptt.end", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.poc.start", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.poc.end", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.sos", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.mark.file", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.zoom.inc", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.zoom.dec", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.login", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.upload.video", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.led.control", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.volume.up", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.volume.down", mActionCB));
        registerActionEvent(new SystemActionEvent("sys.customized", mActionCB));
    }

    public void deinit() {

        EventBus.getDefault().unregister(this);

        // Emptying the table means a later init does not register every name twice.
        mActionEvents.clear();

        PhlMgr.getInst().deinit();
        SysMgr.getInst().deinit(mCtx);
    }

    void registerActionEvent(SystemActionEvent e) {
        mActionEvents.add(e);
    }

    void unregisterActionEvent(SystemActionEvent e) {
        mActionEvents.remove(e);
    }

    @Subscribe
    public void onRecvSystemAction(SystemAction evt) {
        for (SystemActionEvent e : mActionEvents) {
            if (e.szAction.equals(evt.szAction)) {
                e.cb.ActionCallback(evt, mCtx);
            }
        }
    }

    /**
     * Holder idiom: the instance is created lazily on the first getInst call, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {

        private static final CtrlCenter INSTANCE = new CtrlCenter();
    }

    public static final CtrlCenter getInst() {
        return SingletonHolder.INSTANCE;
    }
}
