/*
 * Shows mobile-network data use for the current month and for today, both the device total and
 * this app's share. initData resolves the app's uid, and a worker thread then calls getMobile for
 * each period. getMobile sums NetworkStatsManager summary buckets into the six long fields. A
 * runnable posted to the UI thread after those calls formats the fields with formatBytes and shows
 * them.
 */
package com.mivibex.mcu;

import android.Manifest;
import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivibex.common.ColorUtils;

import java.util.Calendar;
import java.util.Locale;

public class TrafficStatisticsActivity extends MainBaseActivity {

    private final String TAG = getClass().getSimpleName();
    private Toolbar trafficStaToolbar;
    private TextView mobileTextView;

    // 用来查看使用流量的变量 NetworkStatsManager的uid：当前应用
    private int uid;

    private NetworkStatsManager networkStatsManager;
    /**
     * Byte counts per period. Rx and Tx are this app's received and sent bytes, and All is every
     * uid's received plus sent. getMobile sets them on the worker thread.
     */
    private long mobileDayRx, mobileDayTx, mobileMonthRx, mobileMonthTx, mobileDayAll, mobileMonthAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_traffic_statistics);
        trafficStaToolbar = (Toolbar) findViewById(R.id.traffic_statistics_relative_layout);
        setSupportActionBar(trafficStaToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 查看流量的类，通过该类查看应用使用的流量
        networkStatsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);

        initView();
        initData();
    }

    //Toolbar中的返回按钮监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }
        // Returns true for every item, so no item reaches the superclass.
        return true;
    }

    private void initData() {
        //获取本应用使用数据流量
        String packageName = "com.mivibex.mcu";
        // This placeholder stays until the worker posts a result.
        mobileTextView.setText("正在获取...");
        // The uid of the hard-coded package, or -1 if getUidByPackageName cannot find it.
        uid = getUidByPackageName(this, packageName);
        //获取数据信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When uid is 0, nothing is queried and the placeholder text remains.
                if (uid != 0) {
                    // Month then day. Each call fills its own three fields, or returns -1 on
                    // failure; then no figures are shown.
                    final boolean failed = getMobile(true) < 0 || getMobile(false) < 0;
                    // Posted only after the getMobile calls have returned, so it reads the values
                    // they wrote.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (failed) {
                                mobileTextView.setText(getString(R.string.obtainFail));
                                return;
                            }
                            // Shows the month block, then the today block, each with the device
                            // total and this app's rx plus tx.
                            mobileTextView.setText(
                                    TrafficStatisticsActivity.this.getString(R.string.ThisMonth)
                                    + "\n" + TrafficStatisticsActivity.this.getString(R.string.TotalData) + ":"
                                    + formatBytes(mobileMonthAll)
                                    + "\n" + getString(R.string.ThisAppData)+ ":"
                                    + formatBytes(mobileMonthTx + mobileMonthRx)
                                    + "\n" + getString(R.string.Today) + "\n"
                                    + getString(R.string.TotalData) + ":"
                                    + formatBytes(mobileDayAll)
                                    + "\n" + getString(R.string.ThisAppData)+ ":"
                                    + formatBytes(mobileDayTx + mobileDayRx));
                        }
                    });
                }
            }
        }).start();

    }

    private void initView() {
        mobileTextView = (TextView) findViewById(R.id.traffic_statistics_mobile_text_view);
    }

    //获取这一天0点的时间
    public static long getTimesMorning() {
        // Gives local midnight of today. For example, 15:42:10.123 becomes 00:00:00.000 of the
        // same date.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    //获取本月1日0点的时间
    public static long getTimesMonthMorning() {
        Calendar cal = Calendar.getInstance();

        // First sets the time to 00:00:00 on today's date, then moves to the month's first day.
        // For example, the 17th at 09:30 gives the 1st at 00:00:00.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));

        return cal.getTimeInMillis();
    }

    /**
     * 通过包名获取 NetworkStatsManager的uid (应用唯一表示)
     */
    public static int getUidByPackageName(Context context, String packageName) {
        // Stays -1 when the package is not found, since the exception is printed and swallowed.
        int uid = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            int uid_AuthenticationModule;
            //通过包名获取该应用的相关信息
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            //通过ApplicationInfo获取该应用uid
            uid_AuthenticationModule = applicationInfo.uid;
            uid = uid_AuthenticationModule;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;

    }

    /**
     * 获取移动网络流量
     */
    private long getMobile(boolean isMonth) {
        try {
            // The window starts at the month's first midnight or today's midnight and ends now.
            long time = isMonth ? getTimesMonthMorning() : getTimesMorning();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the subscriber id is not read, no query runs, and -1
            // reports failure.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }

            String subscriberId = telephonyManager.getSubscriberId();

            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // Network type 0 is ConnectivityManager.TYPE_MOBILE. The summary holds buckets for
            // every uid over the window.
            NetworkStats summaryStats = networkStatsManager.querySummary(0, subscriberId, time, System.currentTimeMillis());

            long tx = 0;//发送数据流量
            long rx = 0;//接受数据流量
            long total = 0;//总数据流量

            // getNextBucket runs before the first hasNextBucket check. Buckets for this uid add to
            // rx and tx, and every bucket adds to total. For example, (other uid: 100 rx, 50 tx)
            // and (this uid: 30 rx, 20 tx) give rx 30, tx 20 and total 200.
            do {
                //查询时间段内的手机网络数据
                summaryStats.getNextBucket(bucket);
                //获取应用对应的UID数据
                int bucketUid = bucket.getUid();

                if (uid == bucketUid) {
                    rx = rx + bucket.getRxBytes();
                    tx = tx + bucket.getTxBytes();
                }

                total = total + bucket.getRxBytes() + bucket.getTxBytes();
            } while (summaryStats.hasNextBucket());
            summaryStats.close();

            Log.i(TAG, "rx:" + rx + " , tx:" + tx + " , Total:" + total);

            // Results go to the month or day fields, chosen by the same flag that picked the start
            // time.
            if (isMonth) {
                mobileMonthAll = total;
                mobileMonthRx = rx;
                mobileMonthTx = tx;
            } else {
                mobileDayAll = total;
                mobileDayRx = rx;
                mobileDayTx = tx;
            }

            // The caller checks the return value for failure only and reads the fields.
            return total;
        } catch (Exception e) {
            // Any exception is logged and ends in the -1 return below.
            Log.e(TAG, "" + e.toString());
        }
        return -1;
    }

    private String formatBytes(long bytes) {
        // Negative input gives an empty string.
        if (bytes < 0) {
            return "";
        }
        // Uses binary steps of 1024 with two decimals in the default locale. For example, 512
        // gives 512b, 1536 gives 1.50KB, and 3145728 gives 3.00MB.
        if (bytes < 1024) {
            return bytes + "b";
        } else if (bytes < 1024 * 1024) {
            double kb = (double) bytes / 1024;
            return String.format(Locale.getDefault(), "%.2f", kb) + "KB";
        } else if (bytes <  1024 * 1024 * 1024) {
            double mb = (double) bytes / (1024 * 1024);
            return String.format(Locale.getDefault(), "%.2f", mb) + "MB";
        } else {
            double gb = (double) bytes / (1024 * 1024 * 1024);
            return String.format(Locale.getDefault(), "%.2f", gb) + "GB";
        }
    }

}
