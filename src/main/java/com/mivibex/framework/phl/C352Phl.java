/*
 * Adapts the peripheral layer to one model whose only active feature is a red-and-blue warning
 * light, switched through a system binder service found by name. init sets inherited display and
 * PTT options and registers a single broadcast action mapped to a customised system action. The
 * service proxy is cached in a static field shared by all instances. bRadBlueFlashOn tracks the
 * last state the service accepted, which lets openLED toggle the light; the IR methods do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.selravia.devicemanager.CreService;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class C352Phl extends IPhl {

    private static final String TAG = C352Phl.class.getSimpleName();
    private static final String C353_Key_Action = "android.intent.action.KEY_EVENT";

    private static CreService mService;
    /**
     * Changes only after a remote call returns, so a failed or skipped call leaves the toggle
     * where it was.
     */
    private boolean bRadBlueFlashOn = false;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-S1");
    }

    @Override
    public void init(Context context) {
        this.pttHdxEnable = true;
        this.displayScale = "4/3";
        this.floatingFunction = false;
        this.startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), C353_Key_Action));
    }

    @Override
    public void openLED(int type, int mode) {
        // Only type 6 with mode 4 toggles the light; other pairs are ignored.
        if (type == 6 && mode == 4) {
            if (bRadBlueFlashOn) {
                closeRedBlueLight();
            } else {
                openRedBlueLight();
            }
        }
    }

    @Override
    public void closeLED(int type) {
        if (type == 6) {
            closeRedBlueLight();
        }
    }

    @Override
    public void exitAppCloseLed() {
        closeRedBlueLight();
    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    private void closeRedBlueLight() {
        try {
            CreService service = getService();
            // A missing service makes this a silent no-op.
            if (service == null) {
                return;
            }
            service.setWarningLightEnabled(false);
            bRadBlueFlashOn = false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void openRedBlueLight(){
        try {
            CreService service = getService();
            if (service == null) {
                return;
            }
            service.setWarningLightEnabled(true);
            bRadBlueFlashOn = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static IBinder getServiceBinder() {
        IBinder binder = null;
        try {
            // android.os.ServiceManager is hidden from apps, so it is reached by reflection; any
            // failure yields a null binder.
            Class<?> cl = Class.forName("android.os.ServiceManager");
            Method getInstance = cl.getMethod("getService", String.class);
            binder = (IBinder) getInstance.invoke(null, "CreService");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binder;
    }

    private static CreService getService() {
        // A null binder makes the generated asInterface return null, so the cache stays empty and
        // the next call retries the lookup; once found, the proxy is reused for every later call.
        if (mService == null) {
            IBinder creService = getServiceBinder();
            mService = CreService.Stub.asInterface(creService);
        }
        return mService;
    }

}
