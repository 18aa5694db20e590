package com.mivibex.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mivibex.IBVToolAidlInterface;
import com.mivibex.update.RemoteUpgradeManager;

/**
 * Connection to the tool service of the USBClient app, which does what this app may not: set the
 * clock, switch airplane mode, shut down, install silently. Every call fails (false, null or -1)
 * while the service is not bound.
 */
public class BVToolServiceConnection implements ServiceConnection {
    private static final String TAG = "BVToolServiceConnection";
    // The tool service answers this action, the interface's descriptor.
    private static final String ACTION_BIND = "com.mivibex.IBVToolAidlInterface";

    private static volatile BVToolServiceConnection instance;
    private volatile IBVToolAidlInterface service;

    private BVToolServiceConnection() {
    }

    public static BVToolServiceConnection getInstance() {
        if (instance == null) {
            synchronized (BVToolServiceConnection.class) {
                if (instance == null) {
                    instance = new BVToolServiceConnection();
                }
            }
        }
        return instance;
    }

    /**
     * @return whether the bind request was accepted
     */
    public boolean bindService(Context context) {
        Intent intent = new Intent(ACTION_BIND);
        intent.setPackage(RemoteUpgradeManager.USBCLIENT_PACKAGE_NAME);
        try {
            return context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "bindService error = ", e);
            return false;
        }
    }

    public boolean isBound() {
        return service != null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.i(TAG, "onServiceConnected " + name);
        service = IBVToolAidlInterface.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected " + name);
        service = null;
    }

    public boolean sendMessage(String msgId, String msgContent) {
        IBVToolAidlInterface s = service;
        if (s == null) {
            return false;
        }
        try {
            return s.sendCustomMsg(msgId, msgContent);
        } catch (RemoteException e) {
            Log.e(TAG, "sendMessage error = ", e);
            return false;
        }
    }

    public boolean sendShutdown() {
        return sendMessage("shutdown", "");
    }

    public String getLocation() {
        IBVToolAidlInterface s = service;
        if (s == null) {
            return null;
        }
        try {
            return s.getLocation();
        } catch (RemoteException e) {
            Log.e(TAG, "getLocation error = ", e);
            return null;
        }
    }

    /**
     * month is zero-based, as Calendar gives it.
     */
    public void setSystemDateTime(int year, int month, int day, int hour, int minute, int second) {
        IBVToolAidlInterface s = service;
        if (s == null) {
            return;
        }
        try {
            s.setSystemDateTime(year, month, day, hour, minute, second);
        } catch (RemoteException e) {
            Log.e(TAG, "setSystemDateTime error = ", e);
        }
    }

    public void setAirplaneMode(boolean on) {
        IBVToolAidlInterface s = service;
        if (s == null) {
            return;
        }
        try {
            s.setAirplaneMode(on);
        } catch (RemoteException e) {
            Log.e(TAG, "setAirplaneMode error = ", e);
        }
    }

    /**
     * @return 0 when the service took the parameters, -1 otherwise
     */
    public int setRTKParam(int type, String authenticatorAddr, int port, String ntripAddr, String account, String pwd) {
        IBVToolAidlInterface s = service;
        if (s == null) {
            return -1;
        }
        try {
            return s.setRTKParam(type, authenticatorAddr, port, ntripAddr, account, pwd) ? 0 : -1;
        } catch (RemoteException e) {
            Log.e(TAG, "setRTKParam error = ", e);
            return -1;
        }
    }
}
