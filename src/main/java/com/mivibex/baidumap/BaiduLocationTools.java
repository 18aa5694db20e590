/*
 * Gathers device position fixes from one source chosen at construction (an RTK service, the Baidu
 * location SDK, or Android's LocationManager with optional raw NMEA parsing), plus a polled
 * USB-share feed and a periodic network-location fallback, and turns each fix into a
 * BVCU_PUCFG_GPSData with degrees scaled by 1e7. Every path ends in the synchronized
 * handleGpsData, which drops zero or too-frequent fixes, feeds the SDK, stores the fix locally
 * when nothing else will send it, updates the shared fix in mpu and asks for a reverse-geocoded
 * address for OSD item 9. A Timer started by reportGps periodically pushes the shared fix over the
 * channel or to subscribers and stores failures in the database. EventBus results arriving in
 * onEvent adjust the reference count and trigger batched upload of stored fixes. The constructor
 * picks the source, startLocationStart and stopLocationStart begin and end reporting, and
 * doSomethingInitialize and doSomethingRelease reapply the frequency setting.
 */
package com.mivibex.baidumap;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.bvmap.BVNetworkLocationHelper;
import com.mivibex.camera.ReferenceCounter;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.GpsDataInfo;
import com.mivibex.common.Utils;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.entity.RTKParam;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.mcp.sdk.rtk.BVRtk;
import com.mivibex.mcp.sdk.rtk.LocationCB;
import com.mivibex.mcp.sdk.rtk.LocationEntity;
import com.mivibex.mcu.R;
import com.mivibex.pu.PUCore;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.GPSDataDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.ListUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * doSomethingInitialize and doSomethingRelease override hooks of ReferenceCounter; the increment
 * and decrement calls that act on its count are made from onEvent.
 */
public class BaiduLocationTools extends ReferenceCounter {
    private static final String TAG = "BaiduLocationTools";

    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private GPSDataDBTools gpsDataDBTools;
    private MCUDBHelper mcuDbHelper;

    /**
     * The report timer and its task are created together by reportGps and cancelled together by
     * finishTimer; both are null while no periodic report is scheduled.
     */
    private Timer timer;
    private TimerTask task;
    private Gson gson;
    /**
     * Overwritten in the constructor: true unless the shared settings select Android location, and
     * it is ignored entirely when bUseRTK is set.
     */
    private boolean bBaiDu = true;
    /**
     * When true, the constructor sets up neither Baidu nor LocationManager reporting, and fixes
     * arrive through rtkLocationCB once startLocationStart hands it to BVRtk.
     */
    private boolean bUseRTK = false;
    /**
     * Set in startLocationUpdates from a device feature flag; while true, locationListener
     * discards its fixes so that NMEA sentences are the Android-mode reporter.
     */
    private boolean bUseNmeaListener = false;  // 是否使用NMEA监听器（原始NMEA数据）
    private SharedPreferences share;
    /**
     * Language code read from shared preferences with default "0"; the reporting paths map "0" to
     * iSatelliteSignal 2 and other values to 1. startLocationStart re-reads it.
     */
    private String language;
    /**
     * elapsedRealtime of the last fix that reached the frequency filter in handleGpsData, or of
     * the last network request; the network-location thread compares against it to decide whether
     * a fallback request is due.
     */
    private long gpsLocationTime = 0;
    /**
     * Identity of the running network-location thread; the loop inside it keeps going only while
     * this field still points at itself, so setting it to null or to another thread ends the loop.
     */
    private volatile Thread requestBaseLocationThread = null;
    /**
     * Set by stopLocationStart; GetUsbClientShareGpsDataThread checks it before each poll and
     * exits its loop once it is true.
     */
    private volatile boolean bStopped = false;

    /**
     * Receives reverse-geocoding results requested by handleGpsData. A non-empty address that
     * differs from the one mpu holds becomes the OSD item 9 text, and OSD is rebuilt when that
     * item is enabled and a connection exists; empty addresses are ignored.
     */
    private BVAddressHelper.OnBVAddressCallback onBVAddressCallback = new BVAddressHelper.OnBVAddressCallback() {
        @Override
        public void onAddress(BVAddressHelper.AddressInfo info) {
            String addr = info.address;
            Log.i(TAG, "地址 = " + addr);
            if (!TextUtils.isEmpty(addr)) {
                // Comparing first means an unchanged address does not trigger another OSD rebuild.
                if (!addr.equals(mpu.getAddrStrFromGPS())) {
                    mpu.getOSDConfig().stItem[9].szRenderText = addr;
                    if (mpu.getOSDConfig().stItem[9].iEnable == 1) {
                        if (mpu.getmConnection() != null) {
                            mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                        }
                    }
                }
                // Stored for every non-empty address, changed or not, so the next comparison uses
                // the newest value.
                mpu.setAddrStrFormGPS(addr);
            }
        }
    };

    // ==================== Android LocationManager / NMEA 定位相关 ====================
    private LocationManager locationManager;
    /**
     * Baidu SDK listener; created and registered only in Baidu mode, null otherwise.
     */
    private LocationListener listener;
    private LocationClient locationClient;             // 百度定位客户端
    // API 24+ NMEA 监听器
    private OnNmeaMessageListener onNmeaMessageListener;
    // API 23- NMEA 监听器
    private GpsStatus.NmeaListener nmeaListener;
    // 最近一次用于定位的卫星数（来自GnssStatus回调）
    private volatile int mLatestUsedInFixCount = 0;
    // 当前注册的卫星状态回调（API 24+）
    private LocaCallback gnssStatusCallback;
    // ================================================================================

    public BaiduLocationTools(Context context) {
        // The application context must be an MCUApplication; the cast throws ClassCastException
        // otherwise.
        mcu = ((MCUApplication) context.getApplicationContext());
        mpu = mcu.getMPUApplication();
        mContext = context;
        gson = new Gson();
        share = context.getSharedPreferences(context.getString(R.string.MCUShareXML),
            MCUApplication.MODE_PRIVATE);
        // Default "0" applies when no language has been saved.
        language = share.getString(mcu.getString(R.string.KeyLanguage), "0");

        // 初始化LocationManager
        locationManager = (LocationManager) mcu.getSystemService(Context.LOCATION_SERVICE);

        mcuDbHelper = new MCUDBHelper(mContext);
        gpsDataDBTools = new GPSDataDBTools(mcuDbHelper);
        // Registration happens here and is undone in stopLocationStart, so onEvent receives
        // messages for the lifetime between the two.
        EventBus.getDefault().register(this);  // 订阅事件总线

        // The source choice is made once here; later changes to these settings do not switch
        // sources on an existing instance.
        bBaiDu = !mcu.getMcuShareDate().isUseAndroidLocation(); // 是否使用百度定位
        bUseRTK = mcu.getMcuShareDate().isUseRTK();            // 是否使用RTK定位

        if (bUseRTK) {

            DeviceManager
                .interceptOtherAction(IOtherFeature.Action.RTK_SET_PATH,
                    "");
            // 初始化RTK
            RTKParam rtkParam = mcu.getMcuShareDate().getRtkParam();
            // Only configures the RTK client; reporting starts when startLocationStart calls
            // setContext with rtkLocationCB.
            BVRtk.getInstance().setParams(rtkParam.ip, rtkParam.port,
                rtkParam.username, rtkParam.password, rtkParam.mountPoint);

            // 设备需要时注册GPS监听器
            if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_RTK_NEED_REQUEST_LOCATION, false)) {
                // Both fine and coarse permission must be granted. The listener below discards
                // every callback because RTK fixes come through rtkLocationCB; the request runs
                // the GPS provider at a 1000 ms minimum interval and 0 m minimum distance.
                if (ActivityCompat.checkSelfPermission(mcu, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mcu, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                        new android.location.LocationListener() {
                            @Override
                            public void onLocationChanged(android.location.Location location) {

                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {

                            }

                            @Override
                            public void onProviderEnabled(String provider) {

                            }

                            @Override
                            public void onProviderDisabled(String provider) {

                            }
                        });
                }
            }

        } else {
            // The Baidu client is configured and started here; startLocationStart calls start
            // again on the same client.
            if (bBaiDu) {
                locationClient = new LocationClient(mContext.getApplicationContext()); // 实例化LocationClient类
                listener = new LocationListener();
                locationClient.registerLocationListener(listener);
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
                option.setOpenGps(true);
                // A single location request gives up after 10000 ms.
                option.setTimeOut(10000);
                // Results arrive in bd09ll coordinates; LocationListener converts them with
                // GlobalTool.BAIDU_to_WGS84 before reading latitude and longitude.
                option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
                // Frequency is stored in seconds, so a setting of 5 gives a scan span of 5000 ms.
                int span = mcu.getMcuShareDate().getGpsLocationFrequency() * 1000;
                option.setScanSpan(span);// 设置发起定位请求的间隔
                // 根据Osd设置是否请求地址信息
                if (mpu.getOSDConfig().stItem[9].iEnable == 1) {    // 如果使用了地址显示，则sdk请求地址
                    // Decided from OSD item 9 at construction; doSomethingInitialize and
                    // doSomethingRelease change only the scan span, so enabling the item later
                    // does not turn address requests on here.
                    option.setIsNeedAddress(true); //设置需要地址信息
                    Log.i(TAG, "Sdk setIsNeedAddress");
                } else {
                    Log.i(TAG, "Osd address disable, so sdk no addr.");
                }
                // Device direction is what getDirection returns, which the listener stores as
                // iAngle.
                option.setNeedDeviceDirect(true);
                locationClient.setLocOption(option);
                locationClient.start();
            }

            // Started for both Baidu and Android modes but not for RTK; it runs until
            // stopLocationStart sets bStopped.
            new Thread(new GetUsbClientShareGpsDataThread()).start();
        }

        // 清理本地GPS数据
        new Thread(new DeleteGpsDataThread()).start();
    }

    /**
     * 开始定位
     */
    public void startLocationStart() {
        // Re-reading the language lets a changed preference reach the satellite-signal values
        // without recreating this object.
        language = share.getString(mcu.getString(R.string.KeyLanguage), "0");
        if (bUseRTK) {
            // For RTK, starting means handing the context and callback to BVRtk; no
            // LocationManager or Baidu listener is involved.
            BVRtk.getInstance().setContext(mContext, rtkLocationCB);
        } else {
            if (bBaiDu) {
                // The Baidu client was created in the constructor, so this branch depends on
                // bBaiDu not having changed since then.
                locationClient.start();
            } else {
                // 注册 Android LocationManager 定位监听器，同时注册 NMEA 监听器（若已启用则在 startLocationUpdates 内部生效）
                startLocationUpdates();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocationStart() {
        // In RTK mode nothing is unregistered here; the steps from bStopped onward run in every
        // mode.
        if (!bUseRTK) {
            if (bBaiDu) {
                if (locationClient != null) {
                    locationClient.stop();
                }
            } else {
                // 注销定位监听器
                locationManager.removeUpdates(locationListener);
                // 注销 NMEA 监听器
                stopAddNmeaListener();
                // The GNSS callback exists only on API 24+; nulling it lets startLocationUpdates
                // register a fresh one on the next start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback != null) {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                    gnssStatusCallback = null;
                }
            }
        }
        // Ends the USB-share poll loop after its current sleep.
        bStopped = true;
        // Closes the database helper that handleGpsData, the report timer and the upload thread
        // write through.
        gpsDataDBTools.close();
        // Matches the registration in the constructor; onEvent stops receiving messages after
        // this.
        EventBus.getDefault().unregister(this);//注销事件总线

        // Cancels the periodic report started by reportGps.
        finishTimer();
    }

    /**
     * Reapplies the frequency setting without stopping reporting: Baidu mode updates the scan
     * span, Android mode removes and re-registers the listeners so the new minimum interval takes
     * effect. The report timer keeps its old period.
     */
    @Override
    public void doSomethingRelease() {
        if (!bUseRTK) {
            if (bBaiDu) {
                //百度定位参数设置
                LocationClientOption option = locationClient.getLocOption();
                // Read fresh so a frequency changed since start is used, e.g. 10 gives 10000 ms.
                int span = mcu.getMcuShareDate().getGpsLocationFrequency() * 1000;
                option.setScanSpan(span);
                locationClient.setLocOption(option);
            } else {
                // 注销定位监听器
                locationManager.removeUpdates(locationListener);
                // 注销 NMEA 监听器（如果已启用）
                stopAddNmeaListener();
                // 重新注册定位监听器
                startLocationUpdates();
            }
        }
    }

    /**
     * Ensures the frequency is at least 1 before anything uses it, restarts or reconfigures the
     * active source, then (re)starts the report timer.
     */
    @Override
    public void doSomethingInitialize() {
        // A frequency below 1 would make the timer period zero or negative, which Timer.schedule
        // rejects with IllegalArgumentException, and would also collapse the frequency filter in
        // handleGpsData.
        if (mcu.getMcuShareDate().getGpsLocationFrequency() < 1) {
            mcu.getMcuShareDate().setGpsLocationFrequency(1);
        }
        if (!bUseRTK) {
            if (bBaiDu) {
                // Starting only when stopped avoids restarting a client that is already running.
                if (!locationClient.isStarted()) {
                    locationClient.start();
                }

                //百度定位参数设置
                LocationClientOption option = locationClient.getLocOption();
                // Uses the value after clamping, so it is at least 1000 ms.
                int span = mcu.getMcuShareDate().getGpsLocationFrequency() * 1000;
                option.setScanSpan(span);
                locationClient.setLocOption(option);
            } else {
                // 注销定位监听器
                locationManager.removeUpdates(locationListener);

                // 注册定位监听器（同时注册 NMEA 监听器）
                startLocationUpdates();

            }
        }
        // reportGps cancels any earlier timer first, so repeated initialization does not stack
        // timers.
        reportGps();  // 开启一个定时器，定时上报
    }

    /**
     * Single sink for every source; synchronized because it is called from SDK callbacks, the USB
     * poll thread, the network-location thread and the NMEA parser. A fix with both coordinates
     * exactly zero is rejected; one zero coordinate alone passes.
     */
    private synchronized void handleGpsData(BVCU_PUCFG_GPSData gpsData, String from) {
        if (gpsData.iLongitude == 0 && gpsData.iLatitude == 0) {
            Log.w(TAG, "GPS iLongitude and iLatitude is 0, drop.");
            return;
        }

        // Updated before the frequency filter, so even a fix that is then dropped postpones the
        // network-location fallback.
        gpsLocationTime = SystemClock.elapsedRealtime();

        // 不同的定位时间作为过滤依据，防止过于频繁的上报
        if (Math.abs(gpsData.lLocalTime - mpu.getGPSData().lLocalTime)
                < mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L - 100L) {
            // Reached when the new fix's lLocalTime lies within frequency*1000-100 ms of the
            // stored one, e.g. frequency 5 gives 4900 ms: a fix 4800 ms after the last is dropped,
            // one 4950 ms after passes. The absolute value also drops fixes stamped slightly
            // earlier than the stored one.
            Log.w(TAG, "gps time diff < " + mcu.getMcuShareDate().getGpsLocationFrequency() * 1000
                    + " and return. [" + (gpsData.lLocalTime - mpu.getGPSData().lLocalTime) + "], " + from);
            return;
        }

        // 输入GPS数据到SDK
        PUCore.getSDK().inputGPSData(gpsData);

        // Stored with flag 0 when neither channel nor subscription reporting is active; when one
        // is, the reportGps timer sends the fix and stores it with -1 on failure instead.
        if (!mcu.isGpsSubscribe() && !mcu.isGpsChannel()) {
            gpsDataDBTools.insert(gpsData, 0);
        }

        // Must follow the filter, which compares against the previously stored fix; the report
        // timer and the next filter check read this new value.
        mpu.setGPSData(gpsData, gson);
        // GPS视频录制上报
        if (mpu.getMpuShareDate().isGpsRecord()) {
            mpu.getmGPSRecord().inputGPSData(gpsData);
        }
        // The stored degrees are scaled by 1e7, so a logged 1163970000 is 116.397 degrees.
        Log.d(TAG, from + " MCP定位，经度：" + gpsData.iLongitude + "，纬度：" + gpsData.iLatitude);
        // 根据经纬度解析地址
        if (mpu.getOSDConfig().stItem[9].iEnable == 1) {
            // Network fixes tagged "LBS" already carry an address, applied by their own callback,
            // so no reverse lookup is requested for them.
            if (!"LBS".equals(from)) {
                // Divides by 1e7 to turn the stored integers back into degrees for the lookup.
                BVAddressHelper.getInstance().getAddress(gpsData.iLongitude / 10000000.0,
                        gpsData.iLatitude / 10000000.0, onBVAddressCallback);
            }
        }

        EventBusCustom.post(50);
    }


    /**
     * 请求网络定位（基站定位），用于获取基站定位信息。
     */
    public void startRequestNetworkLocation() {
        // Resetting the timestamp makes the first fallback request wait a full window after this
        // call.
        gpsLocationTime = SystemClock.elapsedRealtime();
        // Both the base-station setting and GPS enable must be on for the fallback to run;
        // otherwise any running fallback thread is stopped.
        if (mcu.getMPUApplication().getMpuShareDate().isBaseStation() &&
                mpu.getMpuShareDate().isGpsEnable()) {
            // A thread already registered is left running rather than replaced.
            if (requestBaseLocationThread == null) {
                requestBaseLocationThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checks both settings each pass, so turning either off ends the loop
                        // within one 10-second sleep.
                        while (mcu.getMPUApplication().getMpuShareDate().isBaseStation() &&
                                mpu.getMpuShareDate().isGpsEnable() && requestBaseLocationThread == Thread.currentThread()) {
                            try {
                                // An interrupt from the stop branch lands here as an exception, is
                                // printed, and the loop condition then ends the thread.
                                Thread.sleep(10000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // A request is due when no fix has reached handleGpsData for
                            // frequency*1000+60000 ms, e.g. 65000 ms for frequency 5; with a
                            // 10-second poll the actual gap can reach about 75 seconds.
                            if (SystemClock.elapsedRealtime() - gpsLocationTime >
                                    mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L + 60000L) {
                                // Reset before the asynchronous request so the next poll does not
                                // issue another request while this one is pending.
                                gpsLocationTime = SystemClock.elapsedRealtime();
                                Log.i(TAG, "getNetworkLocation");
                                BVNetworkLocationHelper.getInstance().getNetworkLocation(new BVNetworkLocationHelper.OnBVLocationCallback() {
                                    @Override
                                    public void onLocation(BVNetworkLocationHelper.NetworkLocationInfo locationInfo) {
                                        Log.i(TAG, "onLocation:" + gson.toJson(locationInfo));
                                        // Builds a fix from the network result with zero speed,
                                        // height and angle and star count 1; handleGpsData tags it
                                        // "LBS".
                                        BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
                                        BVCU_WallTime time = new BVCU_WallTime();
                                        Calendar calendar = Calendar.getInstance();
                                        // 转换为UTC时间
                                        calendar.add(calendar.MILLISECOND, -(calendar.get(calendar.ZONE_OFFSET) + calendar.get(calendar.DST_OFFSET)));
                                        // After the zone and DST offsets are subtracted, the
                                        // Calendar fields read UTC: 14:00 local at UTC+8 becomes
                                        // 06:00. MONTH is zero-based, hence the +1.
                                        time.iYear = calendar.get(Calendar.YEAR);
                                        time.iMonth = calendar.get(Calendar.MONTH) + 1;
                                        time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
                                        time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
                                        time.iMinute = calendar.get(Calendar.MINUTE);
                                        time.iSecond = calendar.get(Calendar.SECOND);
                                        gpsData.stTime = time;
                                        // Degrees scaled by 1e7 and truncated, e.g. 31.2304
                                        // becomes 312304000.
                                        gpsData.iLatitude = (int) (locationInfo.latitude * 10000000);
                                        gpsData.iLongitude = (int) (locationInfo.longitude * 10000000);
                                        gpsData.iSpeed = 0;
                                        gpsData.bOrientationState = 1;
                                        gpsData.bAntennaState = 1;
                                        gpsData.iHeight = 0;
                                        gpsData.iStarCount = 1; // 给个数量，表示有定位
                                        gpsData.iAngle = 0;
                                        gpsData.lLocalTime = System.currentTimeMillis();
                                        gpsData.lLocalTime = System.currentTimeMillis();
                                        // Network fixes carry 64 here, as the Baidu listener sets
                                        // for cell and wifi fixes, instead of the language-based 1
                                        // or 2.
                                        gpsData.iSatelliteSignal = 64;
                                        Log.d(TAG, "iSatelliteSignal:" + gpsData.iSatelliteSignal);
                                        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
                                            OsdDeviceStateListEnum.LOCATION_STAR.getIntValue());

                                        // Goes through the same zero and frequency filters as the
                                        // other sources; the address below is applied even if the
                                        // fix itself is dropped.
                                        handleGpsData(gpsData, "LBS");

                                        // 更新地址
                                        String addr = locationInfo.address;
                                        Log.i(TAG, "地址 = " + addr);
                                        if (!TextUtils.isEmpty(addr)) {
                                            // Same change check as onBVAddressCallback, so an
                                            // unchanged address does not rebuild OSD.
                                            if (!addr.equals(mpu.getAddrStrFromGPS())) {
                                                mpu.getOSDConfig().stItem[9].szRenderText = addr;
                                                if (mpu.getOSDConfig().stItem[9].iEnable == 1) {
                                                    if (mpu.getmConnection() != null) {
                                                        mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                                                    }
                                                }
                                            }
                                            mpu.setAddrStrFormGPS(addr);
                                        }
                                    }
                                });
                            }
                        }
                        // 定位结束,更新状态
                        if (requestBaseLocationThread == Thread.currentThread()) {
                            // Clears the field only if it still names this thread, so a thread
                            // started after a stop-and-restart is not wiped.
                            requestBaseLocationThread.interrupt();
                            requestBaseLocationThread = null;
                        }
                        Log.i(TAG, "request network location end");
                    }
                });
                // The field is assigned before start, so the loop's identity check sees itself on
                // its first pass.
                requestBaseLocationThread.start();
                Log.i(TAG, "start request network location");
            }
        } else {
            // 判断是否有网络定位线程,且存在,则关闭它
            if (requestBaseLocationThread != null) {
                // Interrupting wakes the sleep; once the field is null the loop condition fails
                // and the thread exits.
                requestBaseLocationThread.interrupt();
                requestBaseLocationThread = null;
                Log.i(TAG, "request network location end");
            }
        }
    }


    /**
     * Cancels any earlier timer, then schedules a task that, every frequency seconds, sends the
     * fix last stored in mpu over the channel and/or to subscribers, storing it with flag -1 when
     * a send fails. The same stored fix is resent on each tick until a newer one replaces it.
     */
    public void reportGps() {
        finishTimer();

        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                try {
                    // 通道交互通信
                    if (mcu.isGpsChannel()) {
                        // 通过通道上传GPS数据
                        int res = BVCU.getData().inputGPSData(mpu.getGPSData(), true);
                        // A non-zero result from inputGPSData counts as failure and the fix is
                        // kept for later upload.
                        Log.i(TAG, "inputGPSData = " + res);
                        // 数据入库
                        if (res != 0) {
                            gpsDataDBTools.insert(mpu.getGPSData(), -1);
                        }
                    }

                    // 平台订阅
                    if (mcu.isGpsSubscribe()) {
                        // 发送数据到平台
                        List<BVCU_PUCFG_GPSData> list = new ArrayList<>();
                        // Sends a one-element list holding the shared fix; flag 0 here, where
                        // uploadGpsData uses 1 for stored data.
                        list.add(mpu.getGPSData());
                        int token = Utils.sendSubscribeGPS(mcu, list, 0);
                        Log.i(TAG, "sendSubscribeGPS token = " + token);
                        // Here a negative token means failure; uploadGpsData treats only a
                        // positive token as success.
                        if (token < 0) {
                            gpsDataDBTools.insert(mpu.getGPSData(), -1);
                        }
                    }

                } catch (Exception e) {
                    // Catching here keeps the Timer alive, since an exception escaping a TimerTask
                    // ends the Timer's thread and no further runs would happen.
                    e.printStackTrace();
                }
            }
        };
        // First run after one period, then fixed-delay repeats, e.g. frequency 3 gives runs at
        // roughly 3000 ms, 6000 ms and so on.
        timer.schedule(task, mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L,
            mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L);
    }

    /**
     * Null checks make repeated calls harmless; both references are nulled so reportGps starts
     * from scratch.
     */
    private void finishTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }


    /**
     * Baidu SDK callback: converts the result to WGS84, feeds the face library for GPS, network
     * and offline fixes, updates the OSD address, and reports GPS and network fixes through
     * handleGpsData.
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation mLocation) {
            if (mLocation != null) {
                // The return value is not used; the coordinates read below come from mLocation
                // after this call.
                GlobalTool.BAIDU_to_WGS84(mLocation);

                // Offline fixes reach the face library but are not reported, since the next check
                // admits only GPS and network types.
                if (mLocation.getLocType() == BDLocation.TypeGpsLocation
                        || mLocation.getLocType() == BDLocation.TypeNetWorkLocation
                        || mLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    // 输入经纬度给人脸识别库
                    FaceHelper.setGpsData(mLocation.getLongitude(), mLocation.getLatitude(),
                            mLocation.getAltitude(), mLocation.getSpeed());
                }

                if (mLocation.getLocType() == BDLocation.TypeGpsLocation
                        || mLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Log.i(TAG, "location.getLocType----->" + mLocation.getLocType());

                    // The address is refreshed before the base-station filter below, so even a
                    // cell or wifi fix that is then dropped can update the OSD text.
                    if (mLocation.hasAddr()) {
                        Log.i(TAG, "getAddrStr = " + mLocation.getAddrStr());
                        if (!mLocation.getAddrStr().equals(mpu.getAddrStrFromGPS())) {
                            // osd上显示地址
                            mpu.getOSDConfig().stItem[9].szRenderText = mLocation.getAddrStr();
                            // 若OSD相关的字段的显示启用了，需要重新初始化OSD
                            if (mpu.getOSDConfig().stItem[9].iEnable == 1) {
                                if (mpu.getmConnection() != null) {
                                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                                }
                            }
                        }
                        mpu.setAddrStrFormGPS(mLocation.getAddrStr());
                    } else {
                        Log.w(TAG, "no addr");
                    }

                    Log.i(TAG, "location.getNetworkLocationType() = " + mLocation.getNetworkLocationType());
                    // With the base-station setting off, cell ("cl") and wifi ("wf") fixes stop
                    // here after the address update.
                    if (!mpu.getMpuShareDate().isBaseStation() && ("cl".equals(mLocation.getNetworkLocationType()) ||
                            "wf".equals(mLocation.getNetworkLocationType()))) {
                        return;
                    }

                    // The OSD state distinguishes satellite fixes (LOCATION_STAR) from network
                    // fixes (LOCATION_BASE).
                    if (mLocation.getLocType() == BDLocation.TypeGpsLocation) {   // GPS定位
                        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
                            OsdDeviceStateListEnum.LOCATION_STAR.getIntValue());
                    } else { // 网络定位
                        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
                            OsdDeviceStateListEnum.LOCATION_BASE.getIntValue());
                    }


                    double latitude = mLocation.getLatitude();
                    double longitude = mLocation.getLongitude();

                    BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();

                    //设置卫星信号强度
                    if ("cl".equals(mLocation.getNetworkLocationType()) ||  //基站定位
                            "wf".equals(mLocation.getNetworkLocationType())) {  //wifi定位
                        // Reached for cell and wifi fixes only when the base-station setting is
                        // on, because the filter above returns otherwise.
                        gpsData.iSatelliteSignal = 64;
                    } else {
                        if (language.equals("0")) {
                            gpsData.iSatelliteSignal = 2;
                        } else {
                            gpsData.iSatelliteSignal = 1;
                        }
                        Log.d(TAG, "iSatelliteSignal:" + gpsData.iSatelliteSignal);
                    }

                    BVCU_WallTime time = new BVCU_WallTime();
                    Calendar calendar = Calendar.getInstance();
                    // 转换为UTC时间
                    calendar.add(calendar.MILLISECOND, -(calendar.get(calendar.ZONE_OFFSET) + calendar.get(calendar.DST_OFFSET)));
                    time.iYear = calendar.get(Calendar.YEAR);
                    time.iMonth = calendar.get(Calendar.MONTH) + 1;
                    time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
                    time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
                    time.iMinute = calendar.get(Calendar.MINUTE);
                    time.iSecond = calendar.get(Calendar.SECOND);

                    gpsData.stTime = time;
                    gpsData.iLatitude = (int) (latitude * 10000000);
                    gpsData.iLongitude = (int) (longitude * 10000000);
                    // Scaled by 1000 and truncated, e.g. 1.5 becomes 1500.
                    gpsData.iSpeed = (int) (mLocation.getSpeed() * 1000);
                    gpsData.bOrientationState = 1;
                    gpsData.bAntennaState = 1;
                    // Scaled by 100, e.g. 12.34 becomes 1234.
                    gpsData.iHeight = (int) (mLocation.getAltitude() * 100);
                    gpsData.iStarCount = mLocation.getSatelliteNumber();
                    // Scaled by 1000, e.g. 90.5 becomes 90500.
                    gpsData.iAngle = (int) (mLocation.getDirection() * 1000);
                    gpsData.lLocalTime = System.currentTimeMillis();

                    // An empty source tag lets handleGpsData request reverse geocoding when OSD
                    // item 9 is enabled.
                    handleGpsData(gpsData, "");
                }
            }
        }
    }

    /**
     * Runs uploadGpsData off the EventBus main thread, where onEvent starts it.
     */
    class UploadGpsDataThread implements Runnable {

        @Override
        public void run() {
            try {
                uploadGpsData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Started from the constructor so the local database cleanup does not run on the constructing
     * thread.
     */
    class DeleteGpsDataThread implements Runnable {

        @Override
        public void run() {
            try {
                gpsDataDBTools.deleteGpsData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls BVToolServiceConnection for a JSON fix and reports it as "UsbClientShare"; runs in
     * Baidu and Android modes alongside the main source.
     */
    class GetUsbClientShareGpsDataThread implements Runnable {

        @Override
        public void run() {
            // Polls at the reporting frequency until stopLocationStart. Exceptions are logged and
            // the loop continues.
            while (!bStopped) {
                try {
                    // An empty or null result means no shared fix is available this round.
                    String location = BVToolServiceConnection.getInstance().getLocation();

                    if (!TextUtils.isEmpty(location)) {
                        // Gson fills the object by field name; malformed JSON throws and is
                        // handled by the catch below, which keeps the loop running.
                        BVCU_PUCFG_GPSData gpsData = gson.fromJson(location, BVCU_PUCFG_GPSData.class);
                        if (language.equals("0")) {
                            gpsData.iSatelliteSignal = 2;
                        } else {
                            gpsData.iSatelliteSignal = 1;
                        }
                        Log.d(TAG, "iSatelliteSignal:" + gpsData.iSatelliteSignal);
                        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
                            OsdDeviceStateListEnum.LOCATION_STAR.getIntValue());
                        handleGpsData(gpsData, "UsbClientShare");
                    }
                    // Sleeping one full period keeps successive fixes outside handleGpsData's
                    // frequency-100 ms filter when their lLocalTime values are also that far
                    // apart.
                    Thread.sleep(mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L);
                } catch (Exception e) {
                    Log.e(TAG, "GetUsbClientShareGpsDataThread error = " + e.getMessage());
                    // SystemClock.sleep ignores interrupts, so the loop resumes after the pause.
                    SystemClock.sleep(mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L);
                }
            }
        }
    }

    /**
     * Runs on the main thread. Message types 3051 and 3052 carry an int result as the first
     * object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        int msgid = event.getMessageType();
        switch (msgid) {
            case 3051:
            case 3052: {
                // Unboxing requires an Integer in that slot; anything else throws
                // ClassCastException.
                int result = (int) event.getObjectArray()[0];
                if (result != 0) {
                    // A non-zero result raises the reference count and starts an upload of stored
                    // fixes; zero lowers the count.
                    increment();
                    new Thread(new UploadGpsDataThread()).start();
                } else {
                    decrement();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 上传离线GPS数据，每次上传40条，上传成功后从数据库删除
     */
    private void uploadGpsData() {
        // Reads all stored fixes, waits one second, then sends them as offline data in batches of
        // 40, deleting a batch's rows only when its send returns a positive token. Failed batches
        // stay stored for the next trigger. For 95 stored rows the batches are 40, 40 and 15.
        try {
            ArrayList<GpsDataInfo> offlineGpsData = new ArrayList<>();
            //获取GPS数据
            gpsDataDBTools.getGpsData(offlineGpsData);
            Thread.sleep(1000);
            int cysize = 40;
            // partition yields consecutive sublists of up to 40; an empty table yields no batches
            // and nothing is sent.
            List<List<GpsDataInfo>> splitLists = ListUtils.partition(offlineGpsData, cysize);
            Log.i(TAG, "getOfflineGpsData size = " + offlineGpsData.size() + ", splitLists size = " + splitLists.size());

            for (List<GpsDataInfo> list : splitLists) {
                List<Integer> ids = new ArrayList<>();
                List<BVCU_PUCFG_GPSData> sendGpsData = new ArrayList<>();
                for (GpsDataInfo it : list) {
                    ids.add(it.id);
                    sendGpsData.add(it.GpsData);
                }
                // 上传数据，当作离线数据处理
                int token = Utils.sendSubscribeGPS(mcu, sendGpsData, 1);
                Log.i(TAG, "sendSubscribeGPS offline token = " + token + ", size = " + list.size());
                // A zero or negative token leaves the batch in the database.
                if (token > 0) {
                    Log.i(TAG, "deleteGpsDataForIDList res = " + gpsDataDBTools.deleteGpsDataForIDList(ids));
                }
                // Short pause between batches.
                Thread.sleep(30);
            }
        } catch (Exception e) {
            // An exception ends the remaining batches; batches already deleted stay deleted.
            Log.w(TAG, "uploadGpsData error = ", e);
        }
    }

    /**
     * 注册定位监听器
     */
    private void startLocationUpdates() {
        // 注册GPS定位监听器
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Returns only when neither permission is granted; one of them is enough to continue.
            if (ActivityCompat.checkSelfPermission(mcu, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mcu, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "location permission fail.");
                // This return also skips the network provider registration and the fallback thread
                // below.
                return;
            } else {
                // The GNSS callback is registered once; it keeps mLatestUsedInFixCount current for
                // the star count in locationListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback == null) {
                    gnssStatusCallback = new LocaCallback();
                    locationManager.registerGnssStatusCallback(gnssStatusCallback);
                }

                // Same listener for GPS and network providers, with minimum interval
                // frequency*1000 ms and 0 m minimum distance.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L, 0, locationListener);
                Log.i(TAG, "startLocationUpdates GPS_PROVIDER");

                // 检查是否启用 NMEA 原始数据监听
                bUseNmeaListener = DeviceManager.getOtherGlobalFeature(
                        IOtherFeature.KEY_USE_NMEA_LOCATION_LISTENER, false);

                // 启用 NMEA 监听时，在 GPS 监听之外额外注册 NMEA 监听器
                if (bUseNmeaListener) {
                    // startAddNmeaListener first removes an earlier NMEA listener, so
                    // re-registration does not duplicate callbacks.
                    startAddNmeaListener();
                }
            }
        }
        // 注册网络定位监听器
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Registered whenever the provider is enabled, even when the GPS provider is disabled;
            // after this, startRequestNetworkLocation decides whether the fallback thread runs.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L, 0, locationListener);
            Log.i(TAG, "startLocationUpdates NETWORK_PROVIDER");
        } else {
            Log.w(TAG, "not support NETWORK_PROVIDER");
        }

        // 若支持基站定位,需要启动定时提供数据
        startRequestNetworkLocation();
    }

    /**
     * 定位监听器
     */
    private final android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            // 启用了NMEA监听器时，由NMEA回调接管上报
            if (bUseNmeaListener) {
                // In NMEA mode the fix is discarded here; parseRMC drives reporting instead.
                return;
            }

            double latitude = location.getLatitude(); // 获取纬度
            double longitude = location.getLongitude(); // 获取经度

            Log.i(TAG, "latitude=" + latitude + "  longitude=" + longitude
                    + "  LocationType=" + location.getProvider());

            // With the base-station setting off, NETWORK_PROVIDER fixes are dropped; GPS fixes
            // always continue past this check.
            if (!mpu.getMpuShareDate().isBaseStation()) {
                // 过滤基站定位信息
                if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                    Log.i(TAG, "filter lbs data");
                    return;
                }
            }
            BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
            BVCU_WallTime time = new BVCU_WallTime();
            Calendar calendar = Calendar.getInstance();
            // 转换为UTC时间
            calendar.add(calendar.MILLISECOND, -(calendar.get(calendar.ZONE_OFFSET) + calendar.get(calendar.DST_OFFSET)));
            time.iYear = calendar.get(Calendar.YEAR);
            time.iMonth = calendar.get(Calendar.MONTH) + 1;
            time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
            time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
            time.iMinute = calendar.get(Calendar.MINUTE);
            time.iSecond = calendar.get(Calendar.SECOND);

            gpsData.stTime = time;
            gpsData.iLatitude = (int) (latitude * 10000000);
            gpsData.iLongitude = (int) (longitude * 10000000);
            gpsData.iSpeed = (int) (location.getSpeed() * 1000);
            gpsData.bOrientationState = 1;
            gpsData.bAntennaState = 1;
            gpsData.iHeight = (int) (location.getAltitude() * 100);
            // Stays 0 before API 24 or before the first GnssStatus callback.
            gpsData.iStarCount = mLatestUsedInFixCount;    // 使用GnssStatus回调的卫星颗数
            // Bearing scaled by 1000, e.g. 270.25 becomes 270250.
            gpsData.iAngle = (int) (location.getBearing() * 1000);
            gpsData.lLocalTime = System.currentTimeMillis();

            if (language.equals("0")) {
                gpsData.iSatelliteSignal = 2;
            } else {
                gpsData.iSatelliteSignal = 1;
            }
            Log.d(TAG, "iSatelliteSignal:" + gpsData.iSatelliteSignal);
            mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
                OsdDeviceStateListEnum.LOCATION_STAR.getIntValue());

            // Tagged "Android"; handleGpsData may still drop it by the zero or frequency rules.
            handleGpsData(gpsData, "Android");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * RTK定位回调
     */
    private final LocationCB rtkLocationCB = new LocationCB() {
        // Converts an RTK fix to BVCU_PUCFG_GPSData and reports it as "RTK"; height is fixed at 0
        // and entity.type becomes the antenna state.
        @Override
        public void OnLocationUpdate(LocationEntity entity) {
            // The raw entity is posted before conversion, so subscribers receive every RTK update
            // even when handleGpsData later filters the fix.
            EventBusCustom.post(3330, entity);
            double latitude = entity.latitude;
            double longitude = entity.longitude;

            BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
            BVCU_WallTime time = new BVCU_WallTime();
            Calendar calendar = Calendar.getInstance();
            // 转换为UTC时间
            calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
            time.iYear = calendar.get(Calendar.YEAR);
            time.iMonth = calendar.get(Calendar.MONTH) + 1;
            time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
            time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
            time.iMinute = calendar.get(Calendar.MINUTE);
            time.iSecond = calendar.get(Calendar.SECOND);

            gpsData.stTime = time;
            // Same 1e7 scaling and truncation as the other sources.
            gpsData.iLatitude = (int) (latitude * 10000000);
            gpsData.iLongitude = (int) (longitude * 10000000);
            gpsData.iSpeed = (int) (entity.speed * 1000.0);
            gpsData.bOrientationState = 1;
            gpsData.bAntennaState = entity.type;
            gpsData.iHeight = 0;
            gpsData.iStarCount = entity.starCount;
            gpsData.iAngle = (int) (entity.heading * 1000.0);
            gpsData.lLocalTime = System.currentTimeMillis();

            if (language.equals("0")) {
                gpsData.iSatelliteSignal = 2;
            } else {
                gpsData.iSatelliteSignal = 1;
            }
            Log.d(TAG, "iSatelliteSignal:" + gpsData.iSatelliteSignal);
            mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
                OsdDeviceStateListEnum.LOCATION_STAR.getIntValue());

            handleGpsData(gpsData, "RTK");
        }
    };

    /**
     * 通过 GNSS 信息 解析卫星数量 API 24 之后使用
     */
    private void makeGnssStatus(GnssStatus status, int GnStatusCount) {
        // Counts satellites flagged usedInFix. When the reported count is 0, the loop does not run
        // and mLatestUsedInFixCount keeps its previous value.
        int satelliteCount = 0;   // 可视卫星颗数
        int satelliteUseCount = 0;
        if (GnStatusCount > 0) {
            satelliteCount = GnStatusCount;
            // usedInFix == true 表示卫星用于定位
            for (int anum = 0; anum < satelliteCount; ++anum) {
                if (status.usedInFix(anum)) {
                    satelliteUseCount++;
                }
                status.getConstellationType(anum);
            }
            // 更新使用定位的卫星数量
            mLatestUsedInFixCount = satelliteUseCount;
        }
    }

    /**
     * 创建返回 卫星状态回调 API 24 之后使用
     */
    public class LocaCallback extends GnssStatus.Callback {
        //卫星状态改变
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Each status change recounts satellites used in the fix.
            super.onSatelliteStatusChanged(status);
            int GnStatusCount = status.getSatelliteCount();
            makeGnssStatus(status, GnStatusCount);
        }

        // 开始卫星定位
        @Override
        public void onStarted() {
            super.onStarted();
        }

        //停止卫星定位
        @Override
        public void onStopped() {
            super.onStopped();
        }

    }

    /**
     * 启动 NMEA 原始数据监听器
     * 内部会判断权限，无权限则不启动
     */
    private void startAddNmeaListener() {
        // Needs fine location permission; without it no NMEA listener is added and
        // bUseNmeaListener still makes locationListener discard fixes.
        if (ActivityCompat.checkSelfPermission(mcu, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "startAddNmeaListener but location permission fail.");
            return;
        }

        // 先注销旧的 NMEA 监听器
        stopAddNmeaListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24+ 使用 OnNmeaMessageListener，携带时间戳参数
            onNmeaMessageListener = (message, timestamp) -> processNmeaMessage(message);
            locationManager.addNmeaListener(onNmeaMessageListener, null);
        } else {
            // API 23-  使用 NmeaListener
            nmeaListener = (timestamp, message) -> processNmeaMessage(message);
            // Pre-API-24 variant with the older listener type.
            locationManager.addNmeaListener(nmeaListener);
        }
        Log.i(TAG, "startAddNmeaListener registered successfully");
    }

    /**
     * 停止并注销 NMEA 原始数据监听器
     */
    private void stopAddNmeaListener() {
        // Removes whichever listener type matches the API level, then resets nmeaFixType to 1,
        // even when removal threw.
        if (locationManager == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (onNmeaMessageListener != null) {
                    locationManager.removeNmeaListener(onNmeaMessageListener);
                    onNmeaMessageListener = null;
                }
            } else {
                if (nmeaListener != null) {
                    locationManager.removeNmeaListener(nmeaListener);
                    nmeaListener = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "stopAddNmeaListener error", e);
        }

        // 重置NMEA定位质量
        nmeaFixType = 1;
    }

    /**
     * 处理从 NMEA 监听器接收到的原始 NMEA 语句
     * 解析支持的语句类型：$GGA、$RMC、$GNGGA、$GNRMC、$GPGGA、$GPRMC 等
     *
     * @param nmeaStr 原始 NMEA 语句字符串
     */
    private void processNmeaMessage(String nmeaStr) {
        // Handles one sentence: strips the leading '$', splits on commas and dispatches GGA or RMC
        // by suffix; other types and sentences with fewer than two fields are ignored. The
        // checksum stays on the last field until cleanNmeaField removes it.
        if (TextUtils.isEmpty(nmeaStr)) {
            return;
        }
        try {
            String line = nmeaStr;

            // 去除开头的 '$'
            if (line.startsWith("$")) {
                line = line.substring(1);
            }

            // 按逗号分割字段
            String[] parts = line.split(",");
            if (parts.length < 2) {
                return;
            }

            // 第一个字段为语句类型，如 GPGGA、GNRMC 等
            String sentenceType = parts[0];

            // Suffix matching accepts any talker prefix, so GPGGA and GNGGA both reach parseGGA.
            if (sentenceType.endsWith("GGA")) {
                // GGA 语句：提供位置、定位质量、卫星数、高度等
                parseGGA(parts);
            } else if (sentenceType.endsWith("RMC")) {
                // RMC 语句：提供位置、速度、航向等
                parseRMC(parts);
            }

        } catch (Exception e) {
            // Parse failures are logged and the sentence is skipped.
            Log.e(TAG, "processNmeaMessage error: " + e.getMessage());
        }
    }

    // NMEA 定位质量（来自GGA定位质量字段）
    private byte nmeaFixType = 1;

    // 最近一次NMEA定位结果缓存
    private double nmeaLatitude = 0.0;       // 纬度
    /**
     * GGA and RMC both write the coordinates; GGA alone writes fix type, star count and altitude,
     * RMC alone writes speed and bearing and triggers the report.
     */
    private double nmeaLongitude = 0.0;      // 经度
    private double nmeaAltitude = 0.0;       // 海拔高度（米）
    private double nmeaSpeed = 0.0;          // 速度（m/s）
    private double nmeaBearing = 0.0;        // 航向角（度）
    private int nmeaStarCount = 0;           // 使用的卫星数

    // NMEA上报时间控制，避免上报过于频繁
    private long lastNmeaReportTime = 0;

    /**
     * 解析 GGA 语句
     * 格式：$GxGGA,HHMMSS.SS,DDMM.MMMM,N,DDDMM.MMMM,E,Quality,NumSV,HDOP,Altitude,M,Height,M,,*CS
     * 字段索引（从0开始）：
     *  0: 语句ID
     *  1: UTC时间（HHMMSS.SS）
     *  2: 纬度（DDMM.MMMMM）
     *  3: 纬度方向（N/S）
     *  4: 经度（DDDMM.MMMMM）
     *  5: 经度方向（E/W）
     *  6: 定位质量（0=无效，1=GPS，2=DGPS）
     *  7: 使用卫星数
     *  8: HDOP（水平精度因子）
     *  9: 海拔高度
     * 10: 高度单位（M）
     * 11: 大地水准面高度
     * 12: 大地水准面高度单位（M）
     * 13: DGPS数据龄期（秒）
     * 14: DGPS基站ID
     */
    private synchronized void parseGGA(String[] parts) {
        // 至少需要10个字段才能取到海拔高度
        if (parts.length < 10) {
            // Fewer than 10 fields means no altitude index, so the sentence is ignored.
            return;
        }
        // 定位质量为0时不更新坐标数据
        String qualityStr = cleanNmeaField(parts[6]);
        // Empty or unparsable quality counts as 0: coordinates are not updated, but star count and
        // altitude below still are.
        int quality = 0;
        if (!TextUtils.isEmpty(qualityStr)) {
            try {
                quality = Integer.parseInt(qualityStr);
            } catch (Exception e) {
                // ignore
            }
        }
        if (quality > 0) {
            // Stored as a byte and reported as bAntennaState.
            nmeaFixType = (byte) quality;
            // 解析纬度
            double latitude = parseNmeaCoordinate(parts[2], parts[3], true);
            // 解析经度
            double longitude = parseNmeaCoordinate(parts[4], parts[5], false);
            // A zero latitude or a zero longitude, which is what parseNmeaCoordinate returns for
            // empty or bad input, leaves the cached position unchanged.
            if (latitude != 0 && longitude != 0) {
                nmeaLatitude = latitude;
                nmeaLongitude = longitude;
            }
        }

        // 解析卫星数（去除校验和'*'后缀）
        String satStr = cleanNmeaField(parts[7]);
        if (!TextUtils.isEmpty(satStr)) {
            try {
                // Unparsable counts leave the previous value.
                nmeaStarCount = Integer.parseInt(satStr);
            } catch (Exception e) {
                // ignore
            }
        }

        // 解析海拔高度
        String altStr = cleanNmeaField(parts[9]);
        if (!TextUtils.isEmpty(altStr)) {
            try {
                // Altitude in metres, later scaled by 100.
                nmeaAltitude = Double.parseDouble(altStr);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 解析 RMC 语句
     * 格式：$GxRMC,HHMMSS.SS,A/V,DDMM.MMMMM,N,DDDMM.MMMMM,E,Speed,Heading,DDMMYY,,,mode*CS
     * 字段索引（从0开始）：
     *  0: 语句ID
     *  1: UTC时间
     *  2: 定位有效性（A=有效，V=无效）
     *  3: 纬度
     *  4: 纬度方向（N/S）
     *  5: 经度
     *  6: 经度方向（E/W）
     *  7: 速度（节，1节=1.852KM/H）
     *  8: 真北航向角（度，0~359.9）
     *  9: 日期（DDMMYY）
     * 10: 磁偏角（可选）
     * 11: 磁偏角方向（可选）
     * 12: 定位模式（可选）
     */
    private synchronized void parseRMC(String[] parts) {
        // 至少需要9个字段才能取到航向角
        if (parts.length < 9) {
            // Fewer than 9 fields means no bearing index, so the sentence is ignored.
            return;
        }

        // 定位无效时不更新数据
        String validStr = cleanNmeaField(parts[2]);
        // A status other than "A" (case-insensitive) stops here, so no report is triggered.
        if (!"A".equalsIgnoreCase(validStr)) {
            return;
        }

        // 解析纬度
        double latitude = parseNmeaCoordinate(parts[3], parts[4], true);

        // 解析经度
        double longitude = parseNmeaCoordinate(parts[5], parts[6], false);

        if (latitude != 0 && longitude != 0) {
            nmeaLatitude = latitude;
            nmeaLongitude = longitude;
        }

        // 解析速度（节转换为m/s）
        String speedStr = cleanNmeaField(parts[7]);
        if (!TextUtils.isEmpty(speedStr)) {
            try {
                // One knot is 0.514444 m/s: 10 knots become 5.14444 m/s, reported as iSpeed 5144.
                nmeaSpeed = Double.parseDouble(speedStr) * 0.514444; // 节转m/s
            } catch (Exception e) {
                // ignore
            }
        }

        // 解析航向角
        String bearingStr = cleanNmeaField(parts[8]);
        if (!TextUtils.isEmpty(bearingStr)) {
            try {
                // Bearing in degrees; unparsable values keep the previous bearing before the
                // report below.
                nmeaBearing = Double.parseDouble(bearingStr);
            } catch (Exception e) {
                // ignore
            }
        }

        // 处理完成后，触发定位上报
        reportNmeaLocation();
    }

    /**
     * 解析 NMEA 坐标格式 DDMM.MMMMM 或 DDDMM.MMMMM 的坐标值
     *
     * @param coordStr   坐标字符串，如 "4807.038"
     * @param direction  方向字符串，如 "N"、"S"、"E"、"W"
     * @param isLatitude true=纬度（2位度），false=经度（3位度）
     * @return 十进制度数，南纬/西经为负值
     */
    private double parseNmeaCoordinate(String coordStr, String direction, boolean isLatitude) {
        // Splits DDMM.MMMM by dividing by 100: "4807.038" gives 48 degrees and 7.038 minutes,
        // 48.1173; "01131.000" with "E" gives 11.5167. The same split works for two- and
        // three-digit degrees. Empty or unparsable input returns 0.0.
        if (TextUtils.isEmpty(coordStr)) {
            return 0.0;
        }
        try {
            double value = Double.parseDouble(coordStr);
            // NMEA 格式：度 * 100 + 分
            int degrees = (int) (value / 100);
            double minutes = value - degrees * 100;
            double decimal = degrees + minutes / 60.0;

            // 南纬和西经取负值
            if ("S".equalsIgnoreCase(direction) || "W".equalsIgnoreCase(direction)) {
                // South and west become negative, e.g. "4807.038","S" gives -48.1173.
                decimal = -decimal;
            }
            return decimal;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * 去除 NMEA 字段中的校验和后缀（*XX）
     *
     * @param field 原始字段
     * @return 清理后的字段
     */
    private String cleanNmeaField(String field) {
        // Null becomes an empty string so callers can use TextUtils.isEmpty; "08*CS" becomes "08",
        // and surrounding spaces are trimmed.
        if (field == null) {
            return "";
        }
        int starIndex = field.indexOf('*');
        String result = starIndex >= 0 ? field.substring(0, starIndex) : field;
        return result.trim();
    }

    /**
     * 将最新解析到的 NMEA 定位数据构造为 BVCU_PUCFG_GPSData 并上报。
     * 与Android标准定位数据保持相同的 handleGpsData 处理流程。
     */
    private synchronized void reportNmeaLocation() {
        // 坐标有效时才上报
        if (nmeaLatitude == 0 && nmeaLongitude == 0) {
            // Returns only when both are zero; since the parsers reject either being zero, this
            // holds until the first valid position arrives.
            return;
        }

        // 频率控制：与 LocationListener 使用相同的上报频率间隔
        long currentTime = System.currentTimeMillis();
        long interval = mcu.getMcuShareDate().getGpsLocationFrequency() * 1000L;
        // Separate throttle from handleGpsData's: frequency 1 gives a 1000 ms interval, so a
        // report at least 900 ms after the previous one passes.
        if (currentTime - lastNmeaReportTime < interval - 100) {
            return;
        }
        // Advanced before handleGpsData runs, so the throttle holds even if that call drops the
        // fix.
        lastNmeaReportTime = currentTime;

        BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
        BVCU_WallTime time = new BVCU_WallTime();
        Calendar calendar = Calendar.getInstance();
        // 转换为UTC时间
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        time.iYear = calendar.get(Calendar.YEAR);
        time.iMonth = calendar.get(Calendar.MONTH) + 1;
        time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.iMinute = calendar.get(Calendar.MINUTE);
        time.iSecond = calendar.get(Calendar.SECOND);

        gpsData.stTime = time;
        gpsData.iLatitude = (int) (nmeaLatitude * 10000000);
        gpsData.iLongitude = (int) (nmeaLongitude * 10000000);
        gpsData.iSpeed = (int) (nmeaSpeed * 1000);
        gpsData.bOrientationState = 1;
        // GGA fix quality travels in bAntennaState, 1 after a listener reset until a GGA with
        // positive quality arrives.
        gpsData.bAntennaState = nmeaFixType;
        gpsData.iHeight = (int) (nmeaAltitude * 100);
        // Falls back to the GnssStatus count when GGA gave no positive star count.
        gpsData.iStarCount = nmeaStarCount > 0 ? nmeaStarCount : mLatestUsedInFixCount;
        gpsData.iAngle = (int) (nmeaBearing * 1000);
        // Uses the throttle timestamp so lLocalTime matches the time checked above.
        gpsData.lLocalTime = currentTime;

        // 设置卫星信号强度
        if ("0".equals(language)) {
            gpsData.iSatelliteSignal = 2;
        } else {
            gpsData.iSatelliteSignal = 1;
        }
        Log.d(TAG, "NMEA report iSatelliteSignal:" + gpsData.iSatelliteSignal
                + ", starCount:" + gpsData.iStarCount
                + ", fixType:" + gpsData.bAntennaState
                + ", speed:" + gpsData.iSpeed
                + ", angle:" + gpsData.iAngle);

        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.LOCATION.getValue(),
            OsdDeviceStateListEnum.LOCATION_STAR.getIntValue());

        // Tagged "NMEA", so reverse geocoding is requested when OSD item 9 is enabled.
        handleGpsData(gpsData, "NMEA");
    }
}
