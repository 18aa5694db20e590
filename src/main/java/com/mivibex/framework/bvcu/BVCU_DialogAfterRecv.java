/*
 * Handles packets received on dialogs. Data types 1 and 2 are accepted and ignored, and type 3
 * carries GPS data. A GPS fix older than the last one seen on the same dialog is dropped.
 * Otherwise it is broadcast under "com.mivibex.bvmap.GPSDATA" with the dialog handle, and, when
 * the dialog maps to a device, with that device's ID and a copy of the fix in
 * DeviceOnlineFragment's map. Every packet returns 0.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_Packet;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.service.MCUApplication;

import java.util.HashMap;

public class BVCU_DialogAfterRecv {
    private final String TAG = getClass().getSimpleName();

    private MCUApplication mcu;
    private Gson gson;
    private Context context;
    /**
     * Static, so it is shared by all instances. It is keyed by the dialog handle as a string and
     * holds the last accepted fix time in milliseconds. Nothing here removes entries.
     */
    public static HashMap<String, Long> mLastGpsTimeMap = new HashMap<String, Long>();

    public BVCU_DialogAfterRecv(Context context) {
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        gson = new Gson();
    }

    public int onDialogAfterRecv(int iDialogHandle, BVCU_Packet pPacket) {
        switch (pPacket.iDataType) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                BVCU_PUCFG_GPSData gpsData = (BVCU_PUCFG_GPSData) pPacket.pData;
                // A fix with no time skips the ordering check and is always broadcast. Only
                // strictly older fixes are dropped: with a last time of 5000, 4999 is dropped
                // while 5000 is accepted and stored.
                if (gpsData.stTime != null) {
                    long gpsTime = getLongTime(gpsData.stTime);
                    Long mLastGpsTime = mLastGpsTimeMap.get(String.valueOf(iDialogHandle));
                    if (mLastGpsTime != null && gpsTime < mLastGpsTime) {
                        Log.w(TAG, "gpsTime < mLastGpsTime break. gpsTime = " + gpsTime + ", mLastGpsTime = " + mLastGpsTime);
                        break;
                    }
                    mLastGpsTimeMap.put(String.valueOf(iDialogHandle), gpsTime);
                }


                Intent intentMap = new Intent();
                //action
                intentMap.setAction("com.mivibex.bvmap.GPSDATA");
                //data
                intentMap.putExtra("GPSDATA", gpsData);
                intentMap.putExtra("TOKEN", iDialogHandle);
                // GpsInviteMap is looked up by the integer dialog handle. When it yields a device
                // ID, the fix is stored under that ID and sent as "FUNC". Otherwise the broadcast
                // carries no FUNC extra.
                String targetId = DeviceOnlineFragment.GpsInviteMap.get(iDialogHandle);
                if (!TextUtils.isEmpty(targetId)) {
                    DeviceOnlineFragment.GpsDeviceIdMap.put(targetId, gpsData);
                    intentMap.putExtra("FUNC", targetId);
                }
                context.sendBroadcast(intentMap);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Pads each single-digit field to two digits and joins them into the "yyyyMMdd_HHmmss" pattern
     * before parsing. For example, month 3 and day 9 become "0309", and hour 7, minute 5 and
     * second 0 become "070500". A null time gives 0.
     */
    public static long getLongTime(BVCU_WallTime wallTime) {
        if (wallTime == null)
            return 0;

        String strYear = wallTime.iYear + "";
        String strMonth = wallTime.iMonth + "";
        if (strMonth.length() == 1)
            strMonth = "0" + strMonth;
        String strDay = wallTime.iDay + "";
        if (strDay.length() == 1)
            strDay = "0" + strDay;
        String strHour = wallTime.iHour + "";
        if (strHour.length() == 1)
            strHour = "0" + strHour;
        String strMunite = wallTime.iMinute + "";
        if (strMunite.length() == 1)
            strMunite = "0" + strMunite;
        String strSecond = wallTime.iSecond + "";
        if (strSecond.length() == 1)
            strSecond = "0" + strSecond;
        return BVTimeUtils.getMilliseconds(strYear + strMonth + strDay + "_" + strHour + strMunite + strSecond, "yyyyMMdd_HHmmss");
    }

}
