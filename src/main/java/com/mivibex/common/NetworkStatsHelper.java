/*
 * Reports mobile-data traffic in whole megabytes for the uid of one fixed package, and checks
 * mobile-data and usage-access settings. Before API 23 it reads the uid's TrafficStats counters;
 * from API 23 it asks NetworkStatsManager for a mobile summary over a time window and sums the
 * buckets whose uid matches. The uid and the stats manager are resolved once in the constructor
 * and shared by every query, and getInstance keeps one shared instance. Query exceptions are
 * caught and reported as 0.
 */
package com.mivibex.common;

import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class NetworkStatsHelper {
    /**
     * ALL_* pick the window start for getAllMonthOrDayMobile and *_CAPACITY pick the direction for
     * getAllMB; the two pairs share the values 1 and 2.
     */
    public final static int ALL_DAY_MOBILE = 0x1; // 一天
    public final static int ALL_MONTH_MOBILE = 0x2; // 月
    public final static int DOWNLOAD_CAPACITY = 0x1;//下载
    public final static int UPLOAD_CAPACITY = 0x2;//上传
    private NetworkStatsManager networkStatsManager;//6.0以后
    private Context mContext;
    private static NetworkStatsHelper networkStatsHelper;

    /**
     * The first Context passed is kept; later calls return the existing instance whatever their
     * argument.
     */
    public static NetworkStatsHelper getInstance(Context context) {
        if (networkStatsHelper == null) {
            synchronized (NetworkStatsHelper.class) {
                networkStatsHelper = new NetworkStatsHelper(context);
            }
        }
        return networkStatsHelper;
    }

    /**
     * Stays 0 when the package lookup fails.
     */
    int packageUid;

    public NetworkStatsHelper(Context context) {
        try {
            mContext = context;
            PackageManager pm = context.getPackageManager();  //获得PackageManager对象
            // Traffic is counted for the uid of the fixed package com.mivibex.mcu. If it is not
            // found, packageUid stays 0 and networkStatsManager stays null, so queries on API 23+
            // end in their catch and return 0.
            packageUid = pm.getApplicationInfo("com.mivibex.mcu", PackageManager.GET_META_DATA).uid;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当天或当月的移动流量(MB)
     */
    public int getAllMonthOrDayMobile(final Context context, int nowTime) {
        // This path ignores nowTime and returns the uid's received plus sent TrafficStats
        // counters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以前
            try {
                return getPrintSize(TrafficStats.getUidRxBytes(packageUid) + TrafficStats.getUidTxBytes(packageUid));
            } catch (Exception e) {
                return 0;
            }
        } else {//6.0以上
            long packageRxBytes = 0;
            long packageTxBytes = 0;
            long startTime = 0;// 开始时间
            // Any other nowTime leaves startTime 0, so the window starts at the epoch.
            if (nowTime == ALL_DAY_MOBILE) {
                startTime = getTimesmorning();
            } else if (nowTime == ALL_MONTH_MOBILE) {
                startTime = getTimesMonthmorning();
            }
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            NetworkStats networkStatsSummary = null;
            try {
                // 查询移动网络流量
                networkStatsSummary = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), startTime, System.currentTimeMillis());
                // The summary covers every uid, so only buckets for packageUid are added.
                do {
                    networkStatsSummary.getNextBucket(bucket);
                    int bucketUid = bucket.getUid();
                    if(packageUid == bucketUid){
                        packageRxBytes += bucket.getRxBytes();
                        packageTxBytes += bucket.getTxBytes();
                    }
                } while (networkStatsSummary.hasNextBucket());
                // Integer division truncates: 1572864 bytes (1.5 MB) reports 1.
                return (int) ((packageRxBytes + packageTxBytes) / 1024 / 1024);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (networkStatsSummary != null) {
                    networkStatsSummary.close();
                }
            }
        }

    }

    // 获取下载或上传的流量(MB)
    public int getAllMB(final Context context, int upOrDownload) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以前
            try {
                // A direction other than the two constants falls through to the final return 0.
                if (upOrDownload == DOWNLOAD_CAPACITY) {
                    return getPrintSize(TrafficStats.getUidRxBytes(packageUid));//下载量
                } else if (upOrDownload == UPLOAD_CAPACITY) {
                    return getPrintSize(TrafficStats.getUidTxBytes(packageUid));//上传量
                }
            } catch (Exception e) {
                return 0;
            }
        } else {
            long packageRxBytes = 0;
            long packageTxBytes = 0;
            // startTime 0 makes the window run from the epoch to now, so the result covers all
            // recorded history.
            long startTime = 0;/* 开始时间 */
            long endTime = System.currentTimeMillis();/* 结束时间 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                NetworkStats networkStatsSummary = null;
                try {
                    // 拿想要的应用的流量
                    networkStatsSummary = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), startTime, endTime);
                    do {
                        networkStatsSummary.getNextBucket(bucket);
                        int uid = bucket.getUid();
                        if(packageUid == uid){
                            packageRxBytes += bucket.getRxBytes();
                            packageTxBytes += bucket.getTxBytes();
                        }
                    } while (networkStatsSummary.hasNextBucket());

                    // Any value other than DOWNLOAD_CAPACITY returns the sent bytes here, while
                    // the pre-23 path returns 0 for it.
                    if (upOrDownload == DOWNLOAD_CAPACITY) {
                        return (int) (packageRxBytes / 1024 / 1024);
                    } else {
                        return (int) (packageTxBytes / 1024 / 1024);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                } finally {
                    if (networkStatsSummary != null) {
                        networkStatsSummary.close();
                    }
                }
            }
        }
        return 0;
    }

    private String getSubscriberId(Context context, int networkType) {
        // Only the mobile type with a TelephonyManager yields an id; anything else gives an empty
        // string. Both callers call this inside their try blocks, so an exception here, such as a
        // SecurityException without phone-state permission, ends the query with 0.
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getSubscriberId();
            }
        }
        return "";
    }

    /**
     * 得到今天零点时间戳
     *
     * @return 今天零点时间戳
     */
    public static long getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        // Midnight of the current day in the default time zone, as epoch milliseconds.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 得到本月第一天零点时间戳
     *
     * @return 本月第一天零点时间戳
     */
    public long getTimesMonthmorning() {
        Calendar cal = Calendar.getInstance();
        // Year, month and day are set to their current values; the clock fields and the final
        // DAY_OF_MONTH move the time, e.g. day 15 at 14:30:20.250 becomes day 1 at 00:00:00.250 of
        // the same month, keeping the current millisecond.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));//当月第一天
        return cal.getTimeInMillis();
    }

    private int getPrintSize(long size) {
        // Truncates to whole megabytes: 2097151 bytes gives 1.
        return (int) (size / 1024 / 1024);
    }

    /**
     * 检测移动数据是否打开
     *
     * @param context 上下文
     * @return 移动网络是否开启
     */
    public boolean getMobileEnable(Context context) {
        boolean isMobileEnable = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class ownerClass = mConnectivityManager.getClass();
        try {
            // getMobileDataEnabled is looked up by reflection; if the lookup or the call throws
            // one of the caught exceptions, the result stays false.
            Method method = ownerClass.getMethod("getMobileDataEnabled");
            isMobileEnable = (boolean)method.invoke(mConnectivityManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return isMobileEnable;
    }

    public boolean hasPermissionToReadNetworkStats() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From API 23 the answer depends on the usage-stats app op of the Context kept at
        // construction.
        if (isNoSwitch(mContext)) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否有读取使用情况的权限
     */
    private boolean isNoSwitch(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT also reports false.
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }
}
