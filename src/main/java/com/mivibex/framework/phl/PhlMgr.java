/*
 * Keeps one shared manager that, on init, registers with EventBus, creates a BasePhl, and picks
 * the first IPhl provider from ServiceLoader whose isMatchDevice returns true, falling back to
 * DefaultPhl. From that provider it takes key and broadcast tables, and turns matching key presses
 * and received broadcasts into SystemAction posts on EventBus, but only while the application
 * connection is non-null. It also sets IR-cut and auto-IR from the stored night vision index,
 * switches the camera between mono and normal color, and resets the LED on one EventBus message
 * type. init must run before any other call, since the static accessors and tables are null until
 * then.
 */
package com.mivibex.framework.phl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusMessage;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.service.MCUApplication;

import java.util.List;
import java.util.ServiceLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhlMgr {
    private BasePhl basePhl;
    private IPhl childPhl;
    Context mContext;
    private MCUApplication mcu;
    /**
     * Starts as true and keeps that value until init overwrites it with the provider's isAdapted
     * result.
     */
    private boolean hasAdapted = true;
    private List<PhlBcstEvent> mBroadcastEvents;
    private List<PhlKeyEvent> mKeyEvents;

    public static BasePhl getmPhl() {
        return PhlMgr.getInst().basePhl;
    }

    public static IPhl getChildPhl() {
        return PhlMgr.getInst().childPhl;
    }

    /**
     * The holder class creates the instance lazily on the first getInst call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    public final static PhlMgr getInst() {
        return PhlMgr.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PhlMgr INSTANCE = new PhlMgr();
    }

    private PhlMgr() {
    }

    public void init(Context context) {
        this.mContext = context;
        // The cast requires the application context to be an MCUApplication; any other type throws
        // ClassCastException here.
        mcu = (MCUApplication) context.getApplicationContext();
        /** 注册eventBus */
        EventBus.getDefault().register(this);
        basePhl = new BasePhl(mContext);
        // Providers are tried in ServiceLoader iteration order, so when several match the device,
        // only the first is used.
        ServiceLoader<IPhl> loaders = ServiceLoader.load(IPhl.class);
        for (IPhl loader : loaders) {
            if (loader.isMatchDevice()) {
                childPhl = loader;
                break;
            }
        }
        if (childPhl == null) {
            childPhl = new DefaultPhl();
        }
        childPhl.init(mContext);
        hasAdapted = childPhl.isAdapted();
        mBroadcastEvents = childPhl.getBroadcastEventList();
        mKeyEvents = childPhl.getKeyEventList();
        // The receiver is registered on the context passed to init, so unregisterBroadcast should
        // be given that same context.
        registerBroadcast(context);
    }

    /** 处理按键事件 */
    public boolean handleKeyEvent(int keyCode, KeyEvent event, int keyAction) {
        // Every table entry with a matching code and action posts its own event, so duplicate
        // entries post several times. Entries with no szSysAction match but do not count as
        // handled. Key posts use PhlPostParams type 0 with no intent, while broadcasts use type 1
        // with the intent.
        if (mKeyEvents != null && mcu.getConnection() != null) {
            boolean hasHandle = false;
            for (PhlKeyEvent phlKeyEvent : mKeyEvents) {
                if (keyCode == phlKeyEvent.iKeyCode && keyAction == phlKeyEvent.iKeyAction) {
                    if (phlKeyEvent.szSysAction != null) {
                        SystemAction sysEvent = new SystemAction(phlKeyEvent.szSysAction.szAction,
                                new PhlPostParams(0, null, phlKeyEvent.szSysAction.param));
                        EventBus.getDefault().post(sysEvent);
                        hasHandle = true;
                    }
                }
            }
            return hasHandle;
        }
        return false;
    }

    /**
     * Replaces only the key table; the broadcast filter registered during init is unchanged.
     */
    public void setmKeyEvents(List<PhlKeyEvent> eventKeyList) {
        this.mKeyEvents = eventKeyList;
    }

    public boolean getAdaptedState() {
        return hasAdapted;
    }

    /**
     * 注册广播
     */
    public void registerBroadcast(Context context) {
        // With no broadcast table, no receiver is registered at all.
        if (mBroadcastEvents == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (PhlBcstEvent event : mBroadcastEvents) {
            filter.addAction(event.szBcstAction);
        }
        context.registerReceiver(receiver, filter);
    }

    public void unregisterBroadcast(Context context) {
        if (receiver != null) {
            try {
                // Unregistering a receiver that was never registered throws, and that exception is
                // swallowed here.
                context.unregisterReceiver(receiver);
            } catch (Exception ignore) {
                ignore.getMessage();
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBroadcastEvents == null || mcu.getConnection() == null)
                return;
            String action = intent.getAction();
            // The filter was built once at registration, but matching walks the current list, so a
            // list entry whose action is not in the filter is never reached.
            for (PhlBcstEvent bcstEvent : mBroadcastEvents) {
                if (action.equals(bcstEvent.szBcstAction)) {
                    if (bcstEvent.szSysAction != null) {
                        SystemAction sysEvent = new SystemAction(bcstEvent.szSysAction.szAction,
                                new PhlPostParams(1, intent, bcstEvent.szSysAction.param));
                        EventBus.getDefault().post(sysEvent);
                    }
                }
            }
        }
    };

    /**
     * 初始化设备红外灯
     */
    public void initAllDeviceIr() {
        // The index maps as follows: 0 closes IR-cut and opens auto-IR; 1 opens IR-cut and closes
        // auto-IR; 2 closes both; any other value leaves IR-cut untouched and closes auto-IR.
        int SetNightVisionCurrentNormalParamsIndex = mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex();

        Log.d("nightVision", "nightVisionIndex = " + SetNightVisionCurrentNormalParamsIndex);
        // A true result from DeviceManager means a device-specific feature took over this action,
        // so the default handling is skipped.
        if (DeviceManager.interceptCameraAction(ICameraFeature.Action.INIT_IR_2, SetNightVisionCurrentNormalParamsIndex)) {
            return;
        }

        if (SetNightVisionCurrentNormalParamsIndex == 0 || SetNightVisionCurrentNormalParamsIndex == 2) {
            getmPhl().closeIRCUT();
        } else if (SetNightVisionCurrentNormalParamsIndex == 1) {
            getmPhl().openIRCUT();
        }
        if (SetNightVisionCurrentNormalParamsIndex == 0) {
            getmPhl().openAutoIR();
        } else {
            getmPhl().closeAutoIR();
        }
    }

    /**
     * 初始化灯开关
     */
    public void initIr() {
        int SetNightVisionCurrentNormalParamsIndex = mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex();
        if (DeviceManager.interceptCameraAction(ICameraFeature.Action.INIT_IR, SetNightVisionCurrentNormalParamsIndex)) {
            return;
        }
        // Unlike initAllDeviceIr, this never closes auto-IR, and it opens auto-IR only when the
        // index is 0 and the KEY_CUSTOM_INITIR_1 feature is set, which defaults to false.
        if (SetNightVisionCurrentNormalParamsIndex == 0 || SetNightVisionCurrentNormalParamsIndex == 2) {
            getmPhl().closeIRCUT();
            boolean isValue = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CUSTOM_INITIR_1, false);
            if (isValue) {
                if (SetNightVisionCurrentNormalParamsIndex == 0) {
                    getmPhl().openAutoIR();
                }
            }
        } else if (SetNightVisionCurrentNormalParamsIndex == 1) {
            getmPhl().openIRCUT();
        }
    }

    /**
     * Cached mono state, used to skip camera calls when the requested state already matches.
     */
    private boolean isOpenColorEffect = false;

    public void setOpenColorEffect(boolean isOpenColorEffect) {
        this.isOpenColorEffect = isOpenColorEffect;
    }

    public boolean isOpenColorEffect() {
        return isOpenColorEffect;
    }

    protected void chooseColorEffect(Context context, boolean isOpenColorEffect) {
        // setOpenColorEffect changes only this cache, so a later request for the same value is
        // skipped even if the camera was never changed.
        if (this.isOpenColorEffect == isOpenColorEffect) {
            return;
        }
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            // On the Camera2 path, the cache is updated right after the call, with no check of the
            // result.
            Camera2Proxy.getInstance().setModeMono(isOpenColorEffect);
            this.isOpenColorEffect = isOpenColorEffect;
        } else {
            // If no legacy camera is open, or setting its parameters throws, the cache keeps its
            // old value, so the next call with the same request tries again.
            Camera camera = CameraHolder.getCameraHolder(context).getCamera();
            if (camera != null) {
                try {
                    Camera.Parameters parms = camera.getParameters();
                    String currEffect = parms.getColorEffect();
                    if (isOpenColorEffect) {
                        // Parameters are written only when the current effect differs, which
                        // avoids a needless setParameters call.
                        if (!Camera.Parameters.EFFECT_MONO.equals(currEffect)) {
                            parms.setColorEffect(Camera.Parameters.EFFECT_MONO);
                            camera.setParameters(parms);
                        }
                    } else {
                        if (!Camera.Parameters.EFFECT_NONE.equals(currEffect)) {
                            parms.setColorEffect(Camera.Parameters.EFFECT_NONE);
                            camera.setParameters(parms);
                        }
                    }
                    this.isOpenColorEffect = isOpenColorEffect;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes IR-cut and the LED before leaving EventBus; the broadcast receiver is released
     * separately through unregisterBroadcast.
     */
    public void deinit() {
        getmPhl().closeIRCUT();
        getmPhl().exitAppCloseLed();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the Android main thread; only message type 3351 is handled, and it passes the
     * current silence mode flag to the LED reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvMessage(EventBusMessage busMessage) {
        switch (busMessage.getMessageType()) {
            case 3351:
                getmPhl().silenceModeResetLed(mcu.getMcuShareDate().isSilenceModeEnable());
                break;
        }
    }
}
