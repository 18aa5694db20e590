/*
 * Records when the app started and reads a stored system boot time, then derives run times as the
 * current time minus those starts. All times pass through localToUTC with a seconds-precision
 * pattern. init must run first, since it creates the SharedTools used to read the boot time.
 */
package com.mivibex.framework.system;

import android.content.Context;
import android.util.Log;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.SharedTools;

public class CTime implements IUnit {

    private static final String TAG = "CTime";
    private long appStartTime, systemStartTime, appRunTime, systemRunTime;
    private SharedTools sharedTools;

    @Override
    public int init(Context context) {

        sharedTools = new SharedTools(context);

        /*获取app启动时间*/
        appStartTime = BVTimeUtils.localToUTC(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");

        /*获取系统启动时间*/
        String systemBootTime = sharedTools.getShareString("system_boot_time", "0");
        // Read from the system_boot_time preference, with "0" used when it is absent;
        // getSystemStartTime re-reads this value on each call.
        systemStartTime = BVTimeUtils.localToUTC(systemBootTime,"yyyy-MM-dd HH:mm:ss");
        Log.i(TAG, "系统启动时间:" + systemBootTime);
        Log.i(TAG, "app启动时间(UTC)：" + appStartTime);
        Log.i(TAG, "系统启动时间(UTC)：" + systemStartTime);

        Log.i(TAG, "Version = "+BVCommonUtils.getVersionName(context));

        return 0;
    }

    @Override
    public int deinit(Context context) {
        return 0;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    // 获取系统启动时间
    public long getSystemStartTime() {
        String systemBootTime = sharedTools.getShareString("system_boot_time", "0");
        systemStartTime = BVTimeUtils.localToUTC(systemBootTime,"yyyy-MM-dd HH:mm:ss");
        Log.i(TAG, "系统启动时间：" + systemStartTime);
        return systemStartTime;
    }

    /**
     * Unlike the system start, this value is fixed at init and never re-read.
     */
    public long getAppStartTime() {
        Log.i(TAG, "app启动时间：" + appStartTime);
        return appStartTime;
    }

    /**
     * 获取系统运行时间
     */
    public long getSystemRunTime() {
        String currentTime = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        long currentTimeUTC = BVTimeUtils.localToUTC(currentTime,"yyyy-MM-dd HH:mm:ss");
        // Re-reads the boot time, so a preference updated after init is reflected; the difference
        // is in whatever unit localToUTC returns.
        systemRunTime = currentTimeUTC - getSystemStartTime();
        Log.i(TAG, "系统运行时间：" + systemRunTime);
        return systemRunTime;
    }

    public long getAppRunTime() {
        String currentTime = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        long currentTimeUTC = BVTimeUtils.localToUTC(currentTime,"yyyy-MM-dd HH:mm:ss");
        // Both times are formatted to whole seconds before conversion, so the difference never
        // includes fractions of a second.
        appRunTime = currentTimeUTC - getAppStartTime();
        Log.i(TAG, "app运行时间：" + appRunTime);
        return appRunTime;
    }
}
