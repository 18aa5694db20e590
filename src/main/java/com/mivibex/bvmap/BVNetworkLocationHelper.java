/*
 * Resolves a street address and coordinates for the device from nearby cell towers and Wi-Fi
 * access points. getNetworkLocation reads cells (and Wi-Fi unless a foreign MCC is seen), then
 * builds three queries: a combined one, one for the strongest cell and one for the strongest
 * access point. requestNetworkLocation answers from a rolling MMKV cache or hands a GeoTask to a
 * single background worker. The worker takes only the newest pending task and asks the third-party
 * service first, then each of the platform's own server candidates. It caches the
 * "lon,lat,address" answer and calls back on the main thread. init must run before any lookup, and
 * an EventBus config message replaces the saved server addresses used as candidates.
 */
package com.mivibex.bvmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.RollingMMKVCache;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.tencent.mmkv.MMKV;

import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BVNetworkLocationHelper {
    /**
     * Singleton instance that getInstance creates on first use without any locking.
     */
    private static BVNetworkLocationHelper bvNetworkLocationHelper;
    /**
     * Looked up on the first Wi-Fi scan in getNetworkLocation and reused on later calls.
     */
    private       WifiManager               wifiManager;
    private final String  TAG = getClass().getSimpleName();
    private       Context mContext;
    private       Gson    gson;
    //异步任务
    private static final ExecutorService         executor     = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler through which network results reach callbacks; cache hits instead call
     * back directly on the caller's thread.
     */
    private static final Handler                 mainHandler  = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one task waiting for the worker. A newer task overwrites an older one that has
     * not started yet, and that older task's callback is then never invoked.
     */
    private final        AtomicReference<GeoTask> pendingTask  = new AtomicReference<>();
    /**
     * True from the moment a workerLoop is submitted until it exits. It is changed only under
     * lock, so at most one loop is queued or running at a time.
     */
    private volatile     boolean                 isRunning     = false;
    /**
     * Guards isRunning together with the empty-queue recheck in workerLoop, so a task posted while
     * the loop exits cannot be stranded.
     */
    private final        Object                  lock          = new Object();
    //config
    private MMKV mUrlMmkv;
    /**
     * Maps a query key to a "lon,lat,address" string. executeNetworkRequest writes these entries
     * and requestNetworkLocation reads them.
     */
    private             RollingMMKVCache       mRollingMMKVCache;
    /**
     * Paths that fetchFromOwnServer appends to each candidate base address for the Wi-Fi,
     * single-cell and combined queries.
     */
    private final static String                URL_BVMap_WIFI    = "/bvmap/v1/wifi/cellocation";
    private final static String                URL_BVMap_CELL    = "/bvmap/v1/cellocation";
    private final static String                URL_BVMap_MULTI   = "/bvmap/v1/multi/cellocation";
    //fallback url
    private              String                mHttps61Url       ="https://203.0.113.61:9781";
    //third-party cell/wifi location service
    private              String                mOtherServerUrl   ="http://api.cellocation.com:84";
    //候选地址(包含三个：第一个上次保存的HTTPS地址，第二个上次保存的HTTP地址，第三个保底的https地址)
    private final        List<String>          mUrlCandidates      = new CopyOnWriteArrayList<>();
    /**
     * MMKV keys under which onEvent persists the configured HTTPS and HTTP base addresses, so init
     * can restore them on the next start.
     */
    private final   String Key_LastHttpsApi ="last_https_api";
    private final   String Key_LastHttpApi ="last_http_api";
    //call back interface
    public interface OnBVLocationCallback {
        /**
         * Called once per delivered result: on the caller's thread for a cache hit and on the main
         * thread after a network lookup.
         */
        void onLocation(NetworkLocationInfo info);
    }
    /**
     * Result handed to callbacks. When a cached entry cannot be parsed, the fields not reached
     * keep 0 or an empty address.
     */
    public static class NetworkLocationInfo{
        public String address;
        public double longitude;
        public double latitude;
        public NetworkLocationInfo(String address, double longitude, double latitude) {
            this.address = address;
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }
    /**
     * Creates the instance on first call only; init must still be called before any lookup.
     */
    public static BVNetworkLocationHelper getInstance(){
        if(bvNetworkLocationHelper==null){
            bvNetworkLocationHelper = new BVNetworkLocationHelper();
        }
        return bvNetworkLocationHelper;
    }
    private BVNetworkLocationHelper(){
    }
    /**
     * Must run before getNetworkLocation, which depends on mContext, the cache and the candidate
     * list. Keeping the application context means the singleton holds no activity. The candidates
     * are seeded in the order saved HTTPS, saved HTTP, fallback; fetchFromOwnServer later skips
     * any slot with nothing saved.
     */
    public void init(Context context){
        mContext = context.getApplicationContext();
        mRollingMMKVCache = new RollingMMKVCache(
                "bv_network",      // MMKV ID
                2,                // 只保留 2 个文件
                10 * 1024 * 1024  // 单文件上限 10M
        );
        mUrlMmkv = MMKV.mmkvWithID("bv_network_url");
        gson = new Gson();
        // Registration is what lets onEvent receive server configuration messages.
        EventBus.getDefault().register(this);

        //候选地址：上次保存的HTTPS地址、上次保存的HTTP地址，最后添加一个保底的https地址
        String lastHttpsApi = mUrlMmkv.decodeString(Key_LastHttpsApi);
        String lastHttpApi = mUrlMmkv.decodeString(Key_LastHttpApi);
        mUrlCandidates.add(lastHttpsApi);
        mUrlCandidates.add(lastHttpApi);
        mUrlCandidates.add(mHttps61Url);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage){
        // Only message type 3321 is handled here; it is expected to carry the config as the first
        // element of the object array.
        if(eventBusMessage.getMessageType()==3321){
            Object[] objectArray = eventBusMessage.getObjectArray();
            BVCU_CMSCFG_HttpApi config = (BVCU_CMSCFG_HttpApi) objectArray[0];
            if(config!=null){
                // Persisting first lets the next init restore these addresses. The list is then
                // rebuilt in the same HTTPS, HTTP, fallback order that init uses. Because the list
                // is copy-on-write, a worker already iterating it keeps its snapshot of the old
                // entries.
                mUrlMmkv.encode(Key_LastHttpsApi,config.szHttpsUrl);
                mUrlMmkv.encode(Key_LastHttpApi,config.szHttpUrl);
                mUrlCandidates.clear();
                mUrlCandidates.add(config.szHttpsUrl);
                mUrlCandidates.add(config.szHttpUrl);
                mUrlCandidates.add(mHttps61Url);
            }
        }
    }
    /**
     * Points the third-party location service and the fallback platform address at other servers
     * (settings; tests use a local stand-in). Takes effect for the next request.
     */
    public void setServerUrls(String otherServerUrl, String fallbackUrl){
        // Removes the first entry equal to the current fallback, then appends the new one so the
        // fallback stays last. fetchFromOwnServer compares each address against mHttps61Url, so
        // the new fallback also receives the longer timeout.
        mUrlCandidates.remove(mHttps61Url);
        mOtherServerUrl = otherServerUrl;
        mHttps61Url = fallbackUrl;
        mUrlCandidates.add(mHttps61Url);
    }
    /**
     * 获取当前的WIFI和基站，去请求地址
     */
    public void getNetworkLocation(OnBVLocationCallback callback){
        // A null callback returns before any scan, so no request is made at all.
        if(callback==null)
            return;
        int clCount = 0,wlCount = 0;
        // Zero means nothing recorded yet. Because real dBm readings are negative, the == 0 test
        // is what admits the first reading. Example: readings -90 then -75 first store -90 (the
        // slot was 0), then -75, since -90 < -75.
        int maxSignalClSignal = 0;
        int maxSignalWlLevel = 0;
        String maxSignalClKey = "";
        String maxSignalWlKey = "";
        // Combined query: "cl=" followed by cells joined with ';', each "mcc,mnc,area,cell,dBm",
        // then "&wl=" followed by access points "bssid,level" joined with ';'. For example, two
        // cells and one access point give cl=A;B&wl=C.
        String key = "";
        // Set when any cell reports an MCC other than 460 or 461. It suppresses both the Wi-Fi
        // part and the combined key.
        boolean bAbroad = false;
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without fine location permission no cells are read, but the Wi-Fi branch below still
        // runs.
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            @SuppressLint("MissingPermission")
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if(cellInfoList!=null){
                Log.i(TAG,"cellInfoList.size="+cellInfoList.size());
                for(CellInfo cellInfo : cellInfoList){
                    if (cellInfo instanceof CellInfoGsm) {
                        // GSM 基站 (2G)
                        CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                        CellIdentityGsm identity = gsm.getCellIdentity();
                        CellSignalStrengthGsm signal = gsm.getCellSignalStrength();
                        // A cell whose MCC falls outside 0..999 is skipped entirely; it adds
                        // nothing to the key and cannot become the strongest cell.
                        if(identity.getMcc()>999||identity.getMcc()<0){
                            Log.i(TAG,"MCC错误");
                            continue;
                        }
                        if(identity.getMcc()!=460&&identity.getMcc()!=461){
                            bAbroad = true;
                        }
                        // 提取关键信息
                        Log.d(TAG, "GSM基站: " +
                                "MCC=" + identity.getMcc() +
                                ", MNC=" + identity.getMnc() +
                                ", LAC=" + identity.getLac() +
                                ", CID=" + identity.getCid() +
                                ", 信号强度=" + signal.getDbm() + "dBm");
                        clCount++;
                        // This entry goes into the combined key. maxSignalClKey below uses a
                        // separate mcc=..&mnc=..&lac=..&ci=.. form for the single-cell query.
                        String currClKey = identity.getMcc() + "," + identity.getMnc() + "," + identity.getLac() + "," + identity.getCid() + "," + signal.getDbm();
                        if (key.length() == 0)
                            key += "cl=" + currClKey;
                        else
                            key += ";" + currClKey;
                        if (maxSignalClSignal == 0 || maxSignalClSignal < signal.getDbm()) {
                            maxSignalClSignal = signal.getDbm();
                            maxSignalClKey = "mcc=" + identity.getMcc() + "&" + "mnc=" + identity.getMnc() + "&lac=" + identity.getLac() + "&ci=" + identity.getCid();
                        }
                    }else if (cellInfo instanceof CellInfoCdma) {
                        // CDMA 基站
                        Log.i(TAG,"CDMA基站:");
                    }else if (cellInfo instanceof CellInfoWcdma) {
                        // WCDMA 基站 (3G)
                        CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                        CellIdentityWcdma identity = wcdma.getCellIdentity();
                        CellSignalStrengthWcdma signal = wcdma.getCellSignalStrength();
                        if(identity.getMcc()>999||identity.getMcc()<0){
                            Log.i(TAG,"MCC错误");
                            continue;
                        }
                        if(identity.getMcc()!=460&&identity.getMcc()!=461){
                            bAbroad = true;
                        }
                        Log.d(TAG, "WCDMA基站: " +
                                "MCC=" + identity.getMcc() +
                                ", MNC=" + identity.getMnc() +
                                ", LAC=" + identity.getLac() +
                                ", CID=" + identity.getCid() +
                                ", 信号强度=" + signal.getDbm() + "dBm");
                        clCount++;
                        String currClKey = identity.getMcc() + "," + identity.getMnc() + "," + identity.getLac() + "," + identity.getCid() + "," + signal.getDbm();
                        if (key.length() == 0)
                            key += "cl=" + currClKey;
                        else
                            key += ";" + currClKey;
                        if (maxSignalClSignal == 0 || maxSignalClSignal < signal.getDbm()) {
                            maxSignalClSignal = signal.getDbm();
                            maxSignalClKey = "mcc=" + identity.getMcc() + "&" + "mnc=" + identity.getMnc() + "&lac=" + identity.getLac() + "&ci=" + identity.getCid();
                        }
                    }else if (cellInfo instanceof CellInfoLte) {
                        // LTE 基站 (4G)
                        CellInfoLte lte = (CellInfoLte) cellInfo;
                        CellIdentityLte identity = lte.getCellIdentity();
                        CellSignalStrengthLte signal = lte.getCellSignalStrength();
                        if(identity.getMcc()>999||identity.getMcc()<0){
                            Log.i(TAG,"MCC错误");
                            continue;
                        }
                        if(identity.getMcc()!=460&&identity.getMcc()!=461){
                            bAbroad = true;
                        }
                        Log.d(TAG, "LTE基站: " +
                                "MCC=" + identity.getMcc() +
                                ", MNC=" + identity.getMnc() +
                                ", TAC=" + identity.getTac() +
                                ", CI=" + identity.getCi() +
                                ", PCI=" + identity.getPci() +
                                ", 信号强度=" + signal.getDbm() + "dBm");
                        clCount++;
                        // LTE puts TAC and CI in the slots that GSM and WCDMA fill with LAC and
                        // CID, so the single-cell query still labels them lac and ci.
                        String currClKey = identity.getMcc() + "," + identity.getMnc() + "," + identity.getTac() + "," + identity.getCi() + "," + signal.getDbm();
                        if (key.length() == 0)
                            key += "cl=" + currClKey;
                        else
                            key += ";" + currClKey;
                        if (maxSignalClSignal == 0 || maxSignalClSignal < signal.getDbm()) {
                            maxSignalClSignal = signal.getDbm();
                            maxSignalClKey = "mcc=" + identity.getMcc() + "&" + "mnc=" + identity.getMnc() + "&lac=" + identity.getTac() + "&ci=" + identity.getCi();
                        }
                    }
                    // This check sits after the if/else chain rather than inside it. TD-SCDMA and
                    // NR cells are examined only on Android Q and later.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (cellInfo instanceof CellInfoTdscdma) {
                            // TD-SCDMA 基站 (3G)
                            CellInfoTdscdma tdscdma = (CellInfoTdscdma) cellInfo;
                            CellIdentityTdscdma identity = tdscdma.getCellIdentity();
                            CellSignalStrengthTdscdma signal = tdscdma.getCellSignalStrength();
                            // Here the MCC arrives as a string, so an empty value marks the cell
                            // as invalid instead of a numeric range check.
                            if(TextUtils.isEmpty(identity.getMccString())){
                                Log.i(TAG,"MCC错误");
                                continue;
                            }
                            if("460".equals(identity.getMccString())||"461".equals(identity.getMccString())){
                                //国内基站
                            }else{
                                bAbroad = true;
                            }
                            Log.d(TAG, "TDSCDMA基站: " +
                                    "MCC=" + identity.getMccString() +
                                    ", MNC=" + identity.getMncString() +
                                    ", TAC=" + identity.getLac() +
                                    ", CI=" + identity.getCid() +
                                    ", PCI=" + identity.getCpid() +
                                    ", 信号强度=" + signal.getDbm() + "dBm");
                            clCount++;
                            String currClKey = identity.getMccString() + "," + identity.getMncString() + "," + identity.getLac() + "," + identity.getCid() + "," + signal.getDbm();
                            if (key.length() == 0)
                                key += "cl=" + currClKey;
                            else
                                key += ";" + currClKey;
                            if (maxSignalClSignal == 0 || maxSignalClSignal < signal.getDbm()) {
                                maxSignalClSignal = signal.getDbm();
                                maxSignalClKey = "mcc=" + identity.getMccString() + "&" + "mnc=" + identity.getMncString() + "&lac=" + identity.getLac() + "&ci=" + identity.getCid();
                            }
                        }else if (cellInfo instanceof CellInfoNr) {
                            // 5G NR 基站
                            Log.i(TAG,"NR基站:not support 5G");
                            CellInfoNr nr = (CellInfoNr) cellInfo;
                            // The cast is required because CellInfoNr returns the base
                            // CellIdentity type; NR cells then contribute TAC and NCI in the area
                            // and cell slots.
                            CellIdentityNr identity = (CellIdentityNr) nr.getCellIdentity();
                            CellSignalStrength signal = nr.getCellSignalStrength();
                            if(TextUtils.isEmpty(identity.getMccString())){
                                Log.i(TAG,"MCC错误");
                                continue;
                            }
                            if("460".equals(identity.getMccString())||"461".equals(identity.getMccString())){
                                //国内基站
                            }else{
                                bAbroad = true;
                            }
                            Log.d(TAG, "NR基站: " +
                                    "MCC=" + identity.getMccString() +
                                    ", MNC=" + identity.getMncString() +
                                    ", TAC=" + identity.getTac() +
                                    ", CI=" + identity.getNci() +
                                    ", PCI=" + identity.getPci() +
                                    ", 信号强度=" + signal.getDbm() + "dBm");
                            clCount++;
                            String currClKey = identity.getMccString() + "," + identity.getMncString() + "," + identity.getTac() + "," + identity.getNci() + "," + signal.getDbm();
                            if (key.length() == 0)
                                key += "cl=" + currClKey;
                            else
                                key += ";" + currClKey;
                            if (maxSignalClSignal == 0 || maxSignalClSignal < signal.getDbm()) {
                                maxSignalClSignal = signal.getDbm();
                                maxSignalClKey = "mcc=" + identity.getMccString() + "&" + "mnc=" + identity.getMncString() + "&lac=" + identity.getTac() + "&ci=" + identity.getNci();
                            }
                        }
                    }
                }
            }
        }
        Log.i(TAG,"isAbroad="+bAbroad);

        // Wi-Fi is scanned only when no foreign cell was seen.
        if(!bAbroad) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            }
            @SuppressLint("MissingPermission")
            boolean isWifiOpen = wifiManager.isWifiEnabled();
            if (isWifiOpen) {
                @SuppressLint("MissingPermission")
                boolean isScanSuc = wifiManager.startScan();
                if (isScanSuc) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    // A null result list becomes empty, so the separator test and the loop below
                    // need no further null checks.
                    if (scanResults == null) {
                        scanResults = Collections.emptyList();
                    }
                    // The separator is added only when cells have already started the key and
                    // there are results. The next branch relies on the "&wl=" ending to append the
                    // first access point without a ';'.
                    if (key.length() > 0 && !scanResults.isEmpty())
                        key += "&wl=";
                    for (ScanResult scanResult : scanResults) {
                        // Entries with no BSSID are skipped and are not counted.
                        if (TextUtils.isEmpty(scanResult.BSSID))//去除无效的结果
                            continue;
                        String currWlKey = scanResult.BSSID + "," + scanResult.level;
                        if (key.length() == 0)
                            key += "wl=" + currWlKey;
                        else if (key.endsWith("&wl="))
                            key += currWlKey;
                        else
                            key += ";" + currWlKey;
                        wlCount++;
                        // Level is in negative dBm, so the == 0 test admits the first access
                        // point, just as for cells.
                        if (maxSignalWlLevel == 0 || maxSignalWlLevel < scanResult.level) {
                            maxSignalWlLevel = scanResult.level;
                            maxSignalWlKey = "mac=" + scanResult.BSSID;
                        }
                    }
                } else {
                    Log.i(TAG, "WiFi扫描失败");
                }
            }
        }else{
            // Abroad, the whole combined key, including its cell part, is dropped and Wi-Fi is
            // ignored; only the strongest-cell query survives.
            key = "";
            wlCount = 0;
            maxSignalWlKey = "";
        }
        Log.i(TAG,"maxSignalClKey="+maxSignalClKey+",clCount="+clCount+",maxSignalWlKey="+maxSignalWlKey+",wlCount="+wlCount+",key="+key);
        /* 如果只有1个基站或1个wifi信号，那么就不使用多信号定位
        *  （所以给这个key置空）*/
        if((wlCount==1&&clCount==0)||(wlCount==0&&clCount==1))
            key = "";
        //查询地址
        if(!TextUtils.isEmpty(maxSignalClKey) || !TextUtils.isEmpty(maxSignalWlKey)||!TextUtils.isEmpty(key)){
            requestNetworkLocation(callback,key,maxSignalClKey,maxSignalWlKey);
        }
    }
    /**
     * 请求
     */
    private void requestNetworkLocation(OnBVLocationCallback callback,String key, String maxSignalClKey, String maxSignalWlKey) {
        Log.i(TAG,"key = "+key);

        //先优先使用混合定位，如果当前混合定位缓存没有，再看看wifi定位有没有，最后看基站定位
        String maxSignalCache = !TextUtils.isEmpty(key) ? mRollingMMKVCache.get(key) : "";
        if(TextUtils.isEmpty(maxSignalCache) && !TextUtils.isEmpty(maxSignalWlKey)){
            maxSignalCache = mRollingMMKVCache.get(maxSignalWlKey);
        }
        if(TextUtils.isEmpty(maxSignalCache) && !TextUtils.isEmpty(maxSignalClKey)) {
            maxSignalCache = mRollingMMKVCache.get(maxSignalClKey);
        }
        // A cache hit answers synchronously on the calling thread and skips the network entirely.
        if(!TextUtils.isEmpty(maxSignalCache)){
            // The limit of 3 keeps commas inside the address. For example, "1.5,2.5,A, B" yields
            // lon 1.5, lat 2.5 and address "A, B".
            String[] array = maxSignalCache.split(",", 3);
            double lon = 0;
            double lat = 0;
            String address  = "";
            // A malformed entry leaves 0 or an empty string in the fields not yet parsed, and the
            // callback still fires.
            try{
                lon = Double.parseDouble(array[0]);
                lat = Double.parseDouble(array[1]);
                address = array[2];
            }catch (Exception e){
                e.printStackTrace();
            }
            callback.onLocation(new NetworkLocationInfo(address,lon,lat));
            return;
        }
        // The task carries all three keys so the worker can fall back through them in the same
        // order as the cache lookup.
        GeoTask task = new GeoTask(maxSignalWlKey,maxSignalClKey,key,callback);

        // 核心逻辑：覆盖旧任务，执行新任务
        postSmartTask(task);
    }
    /**
     * Latest-wins handoff: storing the task replaces any one still waiting, then a worker is
     * started if none is active.
     */
    private void postSmartTask(GeoTask task) {
        // 这一步是线程安全的原子操作
        pendingTask.set(task);

        // 唤醒工作线程
        ensureRunning();
    }

    /**
     * workerLoop is submitted only when isRunning changes from false to true. Otherwise the active
     * loop picks up the task on its next getAndSet.
     */
    private void ensureRunning() {
        synchronized (lock) {
            if (isRunning) return; // 线程正在忙/或在等待，无需再启
            isRunning = true;
        }

        // 提交后台处理任务
        executor.execute(() -> workerLoop());
    }

    /**
     * Runs on the single executor thread and handles one task per iteration until pendingTask is
     * found empty under lock. isRunning is cleared inside the same lock that ensureRunning takes.
     * A task posted during exit is therefore either caught by the recheck or causes a fresh
     * submit.
     */
    private void workerLoop() {
        while (true) {
            // 无锁领取任务：
            // getAndSet(null) 会把当前内容拿走，并把仓库清空。
            GeoTask currentTask = pendingTask.getAndSet(null);

            if (currentTask == null) {
                // 仓库空了。
                // 这里先不急着退出，为了防止"刚好在退出瞬间 post 了一个新任务"导致任务被遗漏
                // 我们做一个双重检查
                synchronized (lock) {
                    if (pendingTask.get() == null) {
                        isRunning = false; // 此时可以安全退出
                        return;
                    }
                    // 如果双重检查发现有货了，就继续循环
                    continue;
                }
            }

            // Exceptions are caught and logged so a failing task does not end the loop; an
            // escaping throw would leave isRunning true, and ensureRunning would never submit
            // again.
            try {
                // 执行网络请求 (耗时操作)
                executeNetworkRequest(currentTask);
            } catch (Exception e) {
                Log.e(TAG, "Worker loop error", e);
            }

            // 执行完一个后，立即进入下一轮循环去看看仓库里有没有新的任务
        }
    }

    /**
     * Runs on the worker thread and blocks for the entire fallback chain across both sources.
     */
    private void executeNetworkRequest(GeoTask task) {
        Log.d(TAG, "Start requesting: " + task.key);

        // 先查第三方服务，失败再查自己的服务器
        OtherAddressResult otherAddressResult;
        otherAddressResult = fetchFromOtherServer(task.maxSignalWlKey,task.maxSignalClKey,task.key);
        if(otherAddressResult==null) {
            otherAddressResult = fetchFromOwnServer(task.maxSignalWlKey,task.maxSignalClKey,task.key);
        }
        //添加到自己的缓存
        if(otherAddressResult!=null) {
            // Stored under the combined key in the same "lon,lat,address" form that
            // requestNetworkLocation splits.
            mRollingMMKVCache.put(task.key,otherAddressResult.lon + "," + otherAddressResult.lat + "," + otherAddressResult.address);
            // 回调结果 (切回主线程)
            OtherAddressResult finalResult = otherAddressResult;
            mainHandler.post(() -> {
                if (task.callback != null) {
                    Log.i(TAG,"callback");
                    NetworkLocationInfo info =  new NetworkLocationInfo(
                            finalResult.address,
                            finalResult.lon,
                            finalResult.lat
                    );
                    task.callback.onLocation(info);
                }
            });
        }else{
            // On failure no callback is made, so the caller receives nothing for this request.
            Log.w(TAG, "Failed to get address for " + task.key);
        }
    }
    /**
     * 向第三方定位服务请求地址
     * 注意：这个方法是同步的（阻塞当前线程直到网络结束）
     */
    private OtherAddressResult fetchFromOtherServer(String keyWl,String keyCl,String keyAll) {
        // Stays empty until some query returns a body; each later stage runs only while it is
        // still empty.
        String newAddressJson = "";
        // Records the key used for the last attempt, which is copied into result.key.
        String address = "";
        try{
            if(!TextUtils.isEmpty(keyAll)){
                address = keyAll;
                // The combined key already starts with cl= or wl=, so it serves as the query
                // string as it is.
                String url = mOtherServerUrl+"/loc/?"+keyAll+"&output=json";
                Log.i(TAG,"multi location:"+url);
                newAddressJson = FaceHttpUtils.getNoCatch(url,10);
                Log.i(TAG,"key newAddressJson="+gson.toJson(newAddressJson));
            }
        }catch (Exception e){
            Log.w(TAG, "key OtherServer error: " + e.getMessage());
        }
        if(TextUtils.isEmpty(newAddressJson)&&!TextUtils.isEmpty(keyWl)){
            try{
                address = keyWl;
                String url = mOtherServerUrl+"/wifi/?"+keyWl+"&output=json";
                Log.i(TAG,"wifi location:"+url);
                newAddressJson = FaceHttpUtils.getNoCatch(url,10);
                Log.i(TAG,"wif newAddressJson="+gson.toJson(newAddressJson));
            }catch (Exception e){
                Log.w(TAG, "wif OtherServer error: " + e.getMessage());
            }
        }
        if(TextUtils.isEmpty(newAddressJson)&&!TextUtils.isEmpty(keyCl)){
            try{
                address = keyCl;
                String url;
                // Cell keys begin with mcc=, so this prefix test sends MCC 460 or 461 to /cell/
                // and every other MCC to /global/.
                if(keyCl.startsWith("mcc=460")||keyCl.startsWith("mcc=461")){
                    url = mOtherServerUrl+"/cell/?"+keyCl+"&output=json";
                }else{
                    url = mOtherServerUrl+"/global/?"+keyCl+"&output=json";
                }
                Log.i(TAG,"cell location:"+url);
                newAddressJson = FaceHttpUtils.getNoCatch(url,10);
                Log.i(TAG,"cell newAddressJson="+gson.toJson(newAddressJson));
            }catch (Exception e){
                Log.w(TAG, "cell OtherServer error: " + e.getMessage());
            }
        }
        OtherAddressResult result = null;
        try{
            // Gson returns null for an empty body, so the field write below throws and the catch
            // returns null. An absent errcode parses as 0 and counts as success.
            result = gson.fromJson(newAddressJson,OtherAddressResult.class);
            result.key = address;
            if(result.errcode!=0){
                return null;
            }
        }catch (Exception e){
            Log.w(TAG, "OtherServer parse error", e);
            return null;
        }
        return result;
    }
    /**
     * Uses the same three-stage order as the third-party lookup, but each stage tries every base
     * address in mUrlCandidates. It stops at the first reply that has code 0 and non-null data.
     */
    private OtherAddressResult fetchFromOwnServer(String maxSignalWlKey,String maxSignalClKey,String keyAll) {
        Log.i(TAG,"fetchFromOwnServer");
        String newAddressJson = "";
        String resultKey = "";
        AddressResult addressResult = null;
        //先查询混合的（解决精度低的问题）
        if(!TextUtils.isEmpty(keyAll)){
            String urlParams;
            // The path and query are passed to CoreSDK.GetMapUrl, and its return value is appended
            // as the sign parameter after everything else.
            urlParams = URL_BVMap_MULTI + "?key=YOUR_BVMAP_API_KEY" + "&" + keyAll;
            String key = CoreSDK.GetMapUrl(urlParams);
            urlParams += "&sign=" + key;

            Log.d(TAG,"multi mUrlCandidates = "+gson.toJson(mUrlCandidates));
            for(String httpApi : mUrlCandidates){
                if(TextUtils.isEmpty(httpApi)) continue;
                // The fallback address gets a timeout argument of 15 and saved addresses get 8.
                int timeOut = (httpApi.equals(mHttps61Url)) ? 15 :8; //超时设置
                //查询地址
                try{
                    String requestUrl = httpApi + urlParams;
                    Log.i(TAG,"multi server location:"+httpApi+URL_BVMap_MULTI);
                    newAddressJson = FaceHttpUtils.getNoCatch(requestUrl,timeOut);
                }catch (SocketTimeoutException e){
                    Log.w(TAG, "fetchFromOwnServer error = " + e.getMessage());
                    continue;
                }catch (Exception e){
                    Log.w(TAG, "fetchFromOwnServer error = " + e.getMessage());
                    continue;
                }
                // A reply that parses but fails the code/data test leaves addressResult set; the
                // loop then tries the next candidate, which overwrites it.
                if(!TextUtils.isEmpty(newAddressJson)) {
                    try {
                        Log.i(TAG,"newAddressJson="+newAddressJson);
                        addressResult = gson.fromJson(newAddressJson, AddressResult.class);
                        if (addressResult != null && addressResult.code == 0 && addressResult.data != null) {
                            resultKey = keyAll;
                            break;//找到就退出循环
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "OwnServer parse error", e);
                    }
                }
            }
        }
        Log.i(TAG,"maxSignalWl="+maxSignalWlKey);
        //多信号查询失败，查询wifi
        if(addressResult==null&&!TextUtils.isEmpty(maxSignalWlKey)){
            String urlParams;
            urlParams = URL_BVMap_WIFI + "?key=YOUR_BVMAP_API_KEY" + "&" + maxSignalWlKey;
            String key = CoreSDK.GetMapUrl(urlParams);
            urlParams += "&sign=" + key;

            Log.d(TAG,"wifi mUrlCandidates = "+gson.toJson(mUrlCandidates));
            for(String httpApi : mUrlCandidates){
                if(TextUtils.isEmpty(httpApi)) continue;
                int timeOut = (httpApi.equals(mHttps61Url)) ? 15 :8; //超时设置
                //查询地址
                try{
                    String requestUrl = httpApi + urlParams;
                    Log.i(TAG,"wifi server location:"+httpApi+URL_BVMap_WIFI);
                    newAddressJson = FaceHttpUtils.getNoCatch(requestUrl,timeOut);
                }catch (SocketTimeoutException e){
                    Log.w(TAG, "fetchFromOwnServer error = " + e.getMessage());
                    continue;
                }catch (Exception e){
                    Log.w(TAG, "fetchFromOwnServer error = " + e.getMessage());
                    continue;
                }
                if(!TextUtils.isEmpty(newAddressJson)) {
                    try {
                        Log.i(TAG,"newAddressJson="+newAddressJson);
                        addressResult = gson.fromJson(newAddressJson, AddressResult.class);
                        if (addressResult != null && addressResult.code == 0 && addressResult.data != null) {
                            resultKey = maxSignalWlKey;
                            break;//找到就退出循环
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "OwnServer parse error", e);
                    }
                }
            }
        }
        Log.i(TAG,"maxSignalCl="+maxSignalClKey);
        //前面查询失败，查询cell
        if(addressResult==null&&!TextUtils.isEmpty(maxSignalClKey)){
            String urlParams;
            urlParams = URL_BVMap_CELL + "?key=YOUR_BVMAP_API_KEY" + "&" + maxSignalClKey;
            String key = CoreSDK.GetMapUrl(urlParams);
            urlParams += "&sign=" + key;

            Log.d(TAG,"cell mUrlCandidates = "+gson.toJson(mUrlCandidates));
            for(String httpApi : mUrlCandidates){
                if(TextUtils.isEmpty(httpApi)) continue;
                int timeOut = (httpApi.equals(mHttps61Url)) ? 15 :8; //超时设置
                //查询地址
                try{
                    String requestUrl = httpApi + urlParams;
                    Log.i(TAG,"cell server location:"+httpApi+URL_BVMap_CELL);
                    newAddressJson = FaceHttpUtils.getNoCatch(requestUrl,timeOut);
                }catch (SocketTimeoutException e){
                    Log.w(TAG, "fetchFromOwnServer error = " + e.getMessage());
                    continue;
                }catch (Exception e){
                    Log.w(TAG, "fetchFromOwnServer error = " + e.getMessage());
                    continue;
                }
                if(!TextUtils.isEmpty(newAddressJson)) {
                    try {
                        Log.i(TAG,"newAddressJson="+newAddressJson);
                        addressResult = gson.fromJson(newAddressJson, AddressResult.class);
                        if (addressResult != null && addressResult.code == 0 && addressResult.data != null) {
                            resultKey = maxSignalClKey;
                            break;//找到就退出循环
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "OwnServer parse error", e);
                    }
                }
            }
        }
        // Converts the reply to the third-party result type so executeNetworkRequest treats both
        // sources alike; resultKey names the stage that answered.
        if(addressResult!=null&&addressResult.code==0&&addressResult.data!=null){
            OtherAddressResult finalResult = new OtherAddressResult();
            finalResult.errcode = 0;
            finalResult.key = resultKey;
            finalResult.lat = addressResult.data.lat;
            finalResult.lon =addressResult.data.lon;
            finalResult.address = addressResult.data.address;
            return finalResult;
        }else{
            return null;
        }
    }
    /**
     * 核心任务对象
     */
    private static class GeoTask {
        /**
         * Snapshot of one getNetworkLocation call: its three query keys and its callback. Any of
         * the keys may be empty.
         */
        String maxSignalWlKey;
        String maxSignalClKey;
        String key;
        OnBVLocationCallback callback;

        public GeoTask(String maxSignalWlKey, String maxSignalClKey, String allKey, OnBVLocationCallback callback) {
            this.maxSignalWlKey = maxSignalWlKey;
            this.maxSignalClKey = maxSignalClKey;
            this.key = allKey;
            this.callback = callback;
        }
    }
    /**
     * 位置信息bean
     */
    private static class OtherAddressResult {
        /**
         * Mirrors the third-party JSON fields, where errcode 0 means success. key is filled in
         * locally with the query that was sent.
         */
        public int errcode;
        public String key;
        public double lat;
        public double lon;
        public String address;
    }
    /**
     * Reply format of the platform's own server; only code 0 with non-null data is accepted.
     */
    private static class AddressResult{
        public int code;
        public String msg;
        public Data data;
        public static class Data{
            public double lat;
            public double lon;
            public String address;
        }
    }
}
