/*
 * Tracks the device's connectivity state in cached fields and publishes changes. init registers a
 * broadcast receiver for connectivity, airplane-mode, WiFi on/off and WiFi RSSI broadcasts, plus a
 * PhoneStateListener for cellular signal strength. Each callback rewrites some of the shared
 * fields, logs a summary, and posts to EventBus whatever SysMgr returns for this class's name, so
 * subscribers read the getters. init must run first: the receiver's mobile branch uses
 * telephoneManager, and the WiFi security getters need wifiManager, and both are assigned only
 * there. deinit removes both listeners.
 */
package com.mivibex.framework.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVCommonUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class CNetwork implements IUnit {
    public static final String TAG = "CNetwork";
    //网络类型 1：wifi  0：数据连接 -1：无连接
    private int networkType = -1;
    //子类型 2：2g  3：3g  4：4g  5：5g  -1：无连接
    private int subType = -1;
    /**
     * Set from the active network's subtype name while a network is available; it is not cleared
     * when connectivity is lost.
     */
    private String subTypeName = "";
    private int wifiSignal = 0;//wifi信号 0～4
    private int gprsSignal = 0;//数据信号 0～4
    private boolean openWiFi = false;//WIFI开启状态
    private int openGprs = 0;//流量是否开启 1：开启 0：关闭 -1：未检测到
    /**
     * Starts false without reading the current setting, so it only becomes true after an
     * airplane-mode broadcast.
     */
    private boolean mAirplaneMode;

    @Override
    public int init(Context context) {
        // All four actions share one receiver, which tells them apart by action string in
        // onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // Assigns telephoneManager, which the CONNECTIVITY_ACTION mobile branch and the signal
        // listener both read.
        registerPhoneStateListener(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Seeds wifiSignal now, because RSSI_CHANGED_ACTION only arrives when the strength
        // changes. The return value is always 0.
        getWifiLevel(context);
        return 0;
    }

    @Override
    public String getName() {
        // The fully qualified name, the same string passed to getUnit when the state is posted.
        return getClass().getName();
    }

    @Override
    public int deinit(Context context) {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example deinit without init or called twice; that is swallowed here.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        // telephoneManager stays null if init never ran or its lookup threw; LISTEN_NONE stops
        // signal-strength callbacks.
        if (telephoneManager != null) {
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        return 0;
    }

    /**
     * After any of the handled actions, logString and the EventBus post run even when no field
     * changed, for example on WIFI_STATE_ENABLING.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.nonNull(intent.getAction())) {
                String action = intent.getAction();
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        //网络连接状态改变
                        ConnectivityManager manager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo_G = null;//数据包状态
                        try {
                            // If this throws, openGprs keeps its previous value. Otherwise it is 1
                            // when mobile data is connected, 0 when a mobile network exists but is
                            // not connected, and -1 when the device reports no mobile network at
                            // all.
                            netInfo_G = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (Objects.nonNull(netInfo_G)) {
                                if (netInfo_G.isConnected()) {
                                    Log.i(TAG, "数据流量使用");
                                    openGprs = 1;
                                } else {
                                    Log.i(TAG, "数据流量未使用");
                                    openGprs = 0;
                                }
                            } else{
                                Log.i(TAG, "未检测到数据流量");
                                openGprs = -1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the active network decides networkType. It stores the
                        // ConnectivityManager constant as is: TYPE_MOBILE is 0 and TYPE_WIFI is 1,
                        // matching the field comment, while other types such as ethernet are
                        // stored as their own constants.
                        NetworkInfo netInfo = manager.getActiveNetworkInfo();
                        if (Objects.nonNull(netInfo) && netInfo.isAvailable()) {
                            networkType = netInfo.getType();
                            subTypeName = netInfo.getSubtypeName();
                            // A WiFi connection does not touch subType, so it keeps the last
                            // cellular generation seen.
                            if (Objects.equals(netInfo.getType(), ConnectivityManager.TYPE_WIFI)) {
                                Log.i(TAG, "WIFI网络");
                                BVLog.d(TAG, "WIFI网络连接");
                            }
                            if (Objects.equals(netInfo.getType(), ConnectivityManager.TYPE_MOBILE)) {
                                BVLog.d(TAG, "MOBILE网络连接");
                                String subName = netInfo.getSubtypeName();
                                // This local shadows the field. It holds the telephony radio type,
                                // not the connectivity type, and needs telephoneManager from
                                // registerPhoneStateListener.
                                int networkType = telephoneManager.getNetworkType();
                                switch (networkType) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        Log.i(TAG, "2G网络" );
                                        subType = 2;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        Log.i(TAG, "3G网络" );
                                        subType = 3;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        Log.i(TAG, "4G网络" );
                                        subType = 4;
                                        break;
                                    // The position of default among the cases does not matter in
                                    // Java, so NETWORK_TYPE_NR still reaches its own case below.
                                    // For an unlisted radio type, only these three subtype names
                                    // map to 3G; any other name leaves subType unchanged.
                                    default:
                                        if (subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA") || subName.equalsIgnoreCase("CDMA2000")){
                                            Log.i(TAG, "3G网络" );
                                            subType = 3;
                                        }
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_NR:
                                        Log.i(TAG, "5G网络" );
                                        subType = 5;
                                        break;
                                }
                            }
                        } else {
                            if (Objects.nonNull(netInfo)) {
                                if (Objects.equals(netInfo.getType(), ConnectivityManager.TYPE_WIFI)) {
                                    BVLog.d(TAG, "WIFI网络不可用");
                                } else if (Objects.equals(netInfo.getType(), ConnectivityManager.TYPE_MOBILE)) {
                                    BVLog.d(TAG, "MOBILE网络不可用");
                                } else {
                                    BVLog.d(TAG, netInfo.getType() + " 网络不可用");
                                }
                            } else {
                                BVLog.d(TAG, "无网络连接");
                            }
                            // Connectivity lost: networkType, subType and wifiSignal reset, while
                            // subTypeName, openWiFi and openGprs keep their last values.
                            networkType = -1;
                            subType = -1;
                            wifiSignal = 0;
                        }
                        Log.i(TAG, "网络类型:" + networkType);
                        Log.i(TAG, "子类型名称：" + subTypeName);
                        Log.i(TAG, "子类型：" + subType);
                        break;
                    case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                        //ContentProvider 判断是否进入飞行模式
                        int isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
                        //如果isAirplaneModeOn==1,则处于飞行模式下
                        if (Objects.equals(isAirplaneModeOn, 1)) {
                            Log.i(TAG, "飞行模式开启");
                            // Airplane mode on clears every radio field at once, because the
                            // matching connectivity and WiFi broadcasts may come later.
                            openWiFi = false;
                            openGprs = -1;
                            networkType = -1;
                            subType = -1;
                            wifiSignal = 0;
                            mAirplaneMode = true;
                        } else if (Objects.equals(isAirplaneModeOn, 0)) {
                            Log.i(TAG, "飞行模式关闭");
                            // Turning airplane mode off refreshes only openGprs, so networkType,
                            // subType and openWiFi wait for the next connectivity or WiFi-state
                            // broadcast.
                            mAirplaneMode = false;
                            ConnectivityManager airManager = (ConnectivityManager) context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo netInfo_A = null;//数据包状态
                            try {
                                netInfo_A = airManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                if (Objects.nonNull(netInfo_A)) {
                                    if (netInfo_A.isConnected()) {
                                        Log.i(TAG, "数据流量使用");
                                        openGprs =  1;
                                    } else {
                                        Log.i(TAG, "数据流量未使用");
                                        openGprs =  0;
                                    }
                                } else{
                                    Log.i(TAG, "未检测到数据流量");
                                    openGprs =  -1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        // Only ENABLED and DISABLED change state; ENABLING, DISABLING and UNKNOWN
                        // fall through with the fields untouched.
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_ENABLED:
                                Log.i(TAG, "WIFI开启");
                                BVLog.d(TAG, "WIFI开启");
                                openWiFi = true;
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                Log.i(TAG, "WIFI关闭");
                                BVLog.d(TAG, "WIFI关闭");
                                openWiFi = false;
                                wifiSignal = 0;
                                break;
                        }
                        break;
                    case WifiManager.RSSI_CHANGED_ACTION:
                        WifiManager wifiManager_s = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = null;
                        try {
                            wifiInfo = wifiManager_s.getConnectionInfo();
                        } catch (Exception e) {
                        }
                        // A null BSSID means WiFi is not associated, so wifiSignal keeps its
                        // value. With 5 levels, calculateSignalLevel returns 0 to 4; in the
                        // platform's linear mapping, -55 dBm or stronger gives 4 and -100 dBm or
                        // weaker gives 0.
                        if (Objects.nonNull(wifiInfo) && Objects.nonNull(wifiInfo.getBSSID())) {
                            wifiSignal = WifiManager.calculateSignalLevel(
                                    wifiInfo.getRssi(), 5);// 获取WIFI强度 取值范围0-4
                            Log.i(TAG, "WIFI信号强度：" + wifiSignal);
                        }
                        break;
                }
                logString();
                // Subscribers receive the unit object itself and read its getters.
                EventBus.getDefault().post(SysMgr.getInst().getUnit(CNetwork.class.getName()));
            }
        }
    };

    /**
     * 监听数据流量
     */
    private TelephonyManager telephoneManager;

    /**
     * Unlike the receiver, this switch has no subtype-name fallback, so unlisted radio types leave
     * subType unchanged. It also updates subType while WiFi is the active network.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // With no SIM or an unknown SIM state, the method returns before anything is updated,
            // logged or posted, so gprsSignal keeps its last value.
            int simState = telephoneManager.getSimState();
            if (Objects.equals(simState, TelephonyManager.SIM_STATE_ABSENT)
                    || Objects.equals(simState, TelephonyManager.SIM_STATE_UNKNOWN)) {
                return;
            }
            gprsSignal = getSignalStrength(signalStrength, telephoneManager.getNetworkType());
            Log.i(TAG, "数据信号强度：" + gprsSignal);
            // getNetworkType is queried again here, separately from the call that chose the signal
            // level.
            int networkType = telephoneManager.getNetworkType();
            Log.i(TAG, "networkType = " + networkType);
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    Log.i(TAG, "网络类型：2G" );
                    subType = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    Log.i(TAG, "网络类型：3G" );
                    subType = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    Log.i(TAG, "网络类型：4G" );
                    subType = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    Log.i(TAG, "网络类型：5G" );
                    subType = 5;
                    break;
                default:
                    break;
            }
            logString();
            EventBus.getDefault().post(SysMgr.getInst().getUnit(CNetwork.class.getName()));
        }
    };

    /**
     * If getSystemService returns null, listen throws; the exception is caught and
     * telephoneManager stays null, so deinit skips the unlisten.
     */
    private void registerPhoneStateListener(Context context) {
        try {
            telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取信号
     *
     * @param signalStr 信号强度
     * @param netType   网络类型（未使用）
     * @return 信号等级 0～4
     */
    private int getSignalStrength(SignalStrength signalStr, int netType) {
        int strength = 0;
        try {
            // Calls SignalStrength.getLevel through reflection, which gives a level from 0 to 4.
            // On any failure strength stays 0, so 0 means either no signal or a failed lookup.
            Method method = SignalStrength.class.getMethod("getLevel");
            strength = (int) method.invoke(signalStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strength;
    }

    /**
     * 获取WIFI信号
     */
    private void getWifiLevel(Context context) {
        // Uses the same 5-level calculation as the RSSI branch of the receiver, but with the
        // context passed to init. It leaves wifiSignal at 0 when no BSSID is present.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }
        if (Objects.nonNull(wifiInfo) && Objects.nonNull(wifiInfo.getBSSID())) {
            wifiSignal = WifiManager.calculateSignalLevel(
                    wifiInfo.getRssi(), 5);// 获取WIFI强度 取值范围0-4
            Log.i(TAG, "WIFI信号强度：" + wifiSignal);
        }
    }

    /**
     * Every getter returns the cached value from the last callback and never queries the system
     * itself.
     */
    public int getNetworkType() {
        return networkType;
    }

    public int getSubType() {
        return subType;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    public int getGprsSignal() {
        return gprsSignal;
    }

    public boolean isOpenWiFi() {
        return openWiFi;
    }

    public int getOpenGprs() {
        return openGprs;
    }

    public boolean isAirplaneMode() {
        return mAirplaneMode;
    }

    /**
     * mAirplaneMode is not part of this summary.
     */
    private void logString(){
        Log.i(TAG, "StatusNetworkInfo{" +
                "networkType=" + networkType +
                ", subType=" + subType +
                ", subTypeName='" + subTypeName + '\'' +
                ", wifiSignal=" + wifiSignal +
                ", gprsSignal=" + gprsSignal +
                ", openWiFi=" + openWiFi +
                ", openGprs=" + openGprs +
                '}');
    }

    /**
     * Assigned in init from the application context; until then both WiFi security getters return
     * 0.
     */
    private WifiManager wifiManager;

    /**
     * Finds scan results whose SSID equals the connected SSID with its quotes removed. Codes: 0
     * open, 1 WEP, 2 WPA, 3 WPA2. When several access points share the SSID, the last one to match
     * decides. Example: "[WPA2-PSK-CCMP][ESS]" splits on '-' to give "[WPA2"; the '[' becomes a
     * space and is trimmed, leaving "WPA2", so 3.
     */
    public int getWifiSecurityType() {
        int security = 0;
        if (wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (BVCommonUtils.removeDoubleQuotes(wifiManager.getConnectionInfo().getSSID()).equals(scanResult.SSID)) {
                    String capabilities = scanResult.capabilities;
                    String[] split = capabilities.split("-");
                    // Without a dash there is no key-management part. For example, "[ESS]" gives 0
                    // and "[WEP]" gives 1.
                    if (split.length == 1) {
                        security = capabilities.contains("[WEP") ? 1 : 0;
                        continue;
                    }
                    // A prefix not listed below, such as "RSN", leaves security at the value of an
                    // earlier match.
                    String trim = split[0].replace('[', ' ').trim();
                    switch (trim) {
                        case "WPA":
                            security = 2;
                            break;
                        case "WPA2":
                            security = 3;
                            break;
                        case "WEP":
                            security = 1;
                            break;
                    }
                }
            }
        }
        return security;
    }

    /**
     * Matches the connected SSID against scan results the same way as getWifiSecurityType, but
     * codes the cipher: 3 TKIP, 4 CCMP, 7 both in either order, 1 WEP_40, 2 WEP_104. It returns 0
     * when nothing matches, and the last matching result decides.
     */
    public int getWifiCryptType() {
        int cryptType = 0;
        if (wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (BVCommonUtils.removeDoubleQuotes(wifiManager.getConnectionInfo().getSSID()).equals(scanResult.SSID)) {
                    String capabilities = scanResult.capabilities;
                    String[] split = capabilities.split("-");
                    if (split.length == 1) {
                        cryptType = 0;
                        continue;
                    }
                    // The whole split array goes to BVCommonUtils.getWifiEnCryption. A trimmed
                    // result that matches no case keeps the value set by an earlier match.
                    String enCryption = BVCommonUtils.getWifiEnCryption(split).trim();
                    switch (enCryption) {
                        case "TKIP":
                            cryptType = 3;
                            break;
                        case "CCMP":
                            cryptType = 4;
                            break;
                        case "CCMP+TKIP":
                        case "TKIP+CCMP":
                            cryptType = 7;
                            break;
                        case "WEP_40":
                            cryptType = 1;
                            break;
                        case "WEP_104":
                            cryptType = 2;
                            break;
                    }
                }
            }
        }
        return cryptType;
    }
}
