/*
 * Tracks whether the GPS location provider is enabled. init reads the state once from
 * LocationManager and registers for PROVIDERS_CHANGED_ACTION. Each such broadcast reads the GPS
 * state again and posts this unit from SysMgr on the default EventBus. isOpenGps returns the
 * cached flag.
 */
package com.mivibex.framework.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class CLocation implements IUnit {
    public static final String TAG = "CLocation";

    /**
     * False until init reads the provider; if a read throws, the flag keeps its previous value.
     */
    private boolean openGps = false;   //是否开启GPS

    @Override
    public int init(Context context) {
        initParams(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        return 0;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public int deinit(Context context) {
        context.unregisterReceiver(receiver);
        return 0;
    }

    private void initParams(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            openGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.i(TAG, "GPS开关状态:" + openGps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()!=null && LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())){
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Any provider change causes a new read of GPS only, and the event is posted
                    // even if the GPS state stayed the same.
                    openGps  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    EventBus.getDefault().post(SysMgr.getInst().getUnit(CLocation.class.getName()));
                    Log.i(TAG, "GPS开关状态:" + openGps);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };


    public boolean isOpenGps() {
        return openGps;
    }
}
