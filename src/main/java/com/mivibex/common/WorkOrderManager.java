/*
 * Keeps a per-server cache of the work orders that involve this device or its logged-in user. It
 * fetches them over HTTP and keeps them current through a WebSocket subscription, whose push
 * messages become main-thread handler messages that re-fetch or drop single orders. The cache is
 * loaded from an app file at construction, rewritten after each change, and cleared when the
 * server address differs from the one last seen. Recorded video and image files are matched to an
 * active order by time, resolved to a server file id, handed on for upload and attached to the
 * order as log entries; unsynced attachments are retried from a local database after each list
 * refresh. Most network work runs on fresh threads and reports through Callback with integer
 * result codes, where 0 means success.
 */
package com.mivibex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderJob;
import com.mivibex.entity.WorkOrderJobInfo;
import com.mivibex.entity.WorkOrderListItem;
import com.mivibex.entity.WorkOrderPostLog;
import com.mivibex.entity.WorkOrderUser;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.R;
import com.mivibex.mcu.WorkOrderAssociateDialog;
import com.mivibex.mcu.WorkOrderNoticeActivity;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sqlite.WorkOrderDBTools;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends WebSocketListener so the single instance receives the open, message, failure and close
 * events of the subscription it opens in createWebSocket.
 */
public class WorkOrderManager extends WebSocketListener {
    private static final String TAG = "WorkOrderTAG";

    /**
     * Relative paths appended to the root URL from HttpApiManager; each request method rebuilds
     * the full URL on every call, so a root URL change takes effect on the next request.
     */
    private static final String URL_ORDER_LIST = "/bvworkorder/v1/workorder/orders/list";
    private static final String URL_ORDER = "/bvworkorder/v1/workorder/orders/";
    private static final String URL_JOBS_LIST = "/bvworkorder/v1/workorder/jobs/list";
    /**
     * The {uid} placeholder is replaced with the order uid by String.replace in every method that
     * posts a log, including the completion and retry paths.
     */
    private static final String URL_LOG = "/bvworkorder/v1/workorder/orders/{uid}/logs";
    /**
     * The device client id is appended to this path to form the per-device subscription URL.
     */
    private static final String URL_SUBSCRIBE = "/bvworkorder/v1/workorder/subscribe/";

    private static final String URL_RECORDFILE_FILTER = "/bvcsp/v1/recordfile/filter";
    private static final String URL_IMAGE_MINI = "/bvnru/v1/download/mini/";
    private static final String URL_DOWNLOAD_FILE = "/bvnru/v1/download/";

    /**
     * What-codes for handler messages built in onMessage; each message carries the order uid as
     * its obj.
     */
    private static final int ADD_ORDER_ID = 1;
    private static final int UPDATE_ORDER_ID = 2;
    private static final int DELETE_ORDER_ID = 3;
    private static final int COMPLETE_ORDER_ID = 4;

    /**
     * Created on the first getInstance call and not reset anywhere in this class.
     */
    private static WorkOrderManager manager;

    /**
     * Guards compound work on workOrderInfoMap such as clear-and-refill and iteration; Hashtable
     * on its own only makes single calls atomic, so iterating without this lock could see a map
     * being refilled.
     */
    private final Object workOrderInfoMapLock = new Object();
    /**
     * Cache keyed by order uid. The list request only stores orders involving this device or user,
     * while detail responses and the saved file are stored as received.
     */
    private final Map<String, WorkOrderInfo> workOrderInfoMap = new Hashtable<>();
    /**
     * host:port of the server the cache belongs to; taken from the saved file on construction and
     * from the live server parameters in init. Used to drop a stale cache, to tag database rows,
     * and to tell whether a file has already reached this server.
     */
    private String currentServerIP;

    /**
     * Local file name to the server file id used when that file was last attached to a log, filled
     * by both addLog variants and read in both directions.
     */
    private final Map<String, String> fileSipIdMap = new Hashtable<>();

    /**
     * Seconds to wait before reconnecting after a WebSocket failure; raised by 10 on each failure
     * until it reaches 60.
     */
    private int delayReConnectTime = 0;
    /**
     * True while a subscription is being opened or is open, so createWebSocket returns early
     * instead of opening a second one. Cleared by clear(), onClosed, the reconnect timer and every
     * failed attempt inside createWebSocket.
     */
    private boolean alreadyRegister = false;
    private final Object webSocketLock = new Object();
    private WebSocket webSocket;
    /**
     * Bound to the main looper, so push notifications are handled one at a time in arrival order;
     * the detail requests it starts still run on their own threads and finish in any order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Add, update and complete all fetch the full detail first; the matching
                // RequestDetailCallback then decides whether this device is involved before
                // notifying anyone.
                case ADD_ORDER_ID:
                    requestWorkOrderDetail((String) msg.obj, addOrderCallback);
                    break;
                case UPDATE_ORDER_ID:
                    requestWorkOrderDetail((String) msg.obj, updateOrderCallback);
                    break;
                // Deletion needs no server call: the entry is removed under the lock, the file
                // rewritten, and event 3205 posted with the uid even if the uid was not cached.
                case DELETE_ORDER_ID:
                    synchronized (workOrderInfoMapLock) {
                        workOrderInfoMap.remove((String) msg.obj);
                    }
                    saveData();
                    EventBus.getDefault().post(new EventBusMessage(3205, new Object[]{msg.obj}));
                    break;
                case COMPLETE_ORDER_ID:
                    requestWorkOrderDetail((String) msg.obj, completeOrderCallback);
                    break;
            }
        }
    };
    private final Gson gson;
    private final MCUApplication mcu;
    private final MPUApplication mpu;
    /**
     * Shared SQLite helper; each database tool wrapper built on it is opened for a single task and
     * closed right after.
     */
    private final MCUDBHelper helper;
    /**
     * Cleared together with the socket in clear(), so a logout also resets the file manager.
     */
    private final WorkOrderFileManager fileManager;

    /**
     * Each callback carries its own event code and is reused for every push of its kind; they are
     * built in the constructor because they capture the context passed to it.
     */
    private final RequestDetailCallback addOrderCallback;
    private final RequestDetailCallback updateOrderCallback;
    private final RequestDetailCallback completeOrderCallback;


    /**
     * result 0 means success and non-zero codes mean failure with data null; on success data holds
     * the raw item list for requestWorkOrderList, the WorkOrderInfo for requestWorkOrderDetail,
     * and null for the log posts.
     */
    public interface Callback {
        void onResult(int result, Object[] data);
    }

    /**
     * The application context is taken from whatever context is passed, so the stored references
     * outlive any activity. readData runs before the callbacks are built, so the saved orders are
     * available before init is ever called.
     */
    private WorkOrderManager(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        gson = new Gson();
        helper = new MCUDBHelper(context);
        fileManager = new WorkOrderFileManager(context);

        readData();

        // For a new order, the text is optionally spoken first, then the notice screen opens with
        // the uid and type add. FLAG_ACTIVITY_NEW_TASK is set because the context may not be an
        // activity, and starting an activity from a non-activity context needs it.
        addOrderCallback = new RequestDetailCallback(3203, detail -> {
            if (mcu.getMcuShareDate().isWorkOrderPlayBell()) {
                playBellWorkOrderInfo(detail);
            }
            Intent intent = new Intent(context, WorkOrderNoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", detail.uid);
            intent.putExtra("type", "add");
            context.startActivity(intent);
        });

        // An update opens the same notice screen with type update and does not speak anything,
        // whatever the bell setting.
        updateOrderCallback = new RequestDetailCallback(3202, detail -> {
            Intent intent = new Intent(context, WorkOrderNoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", detail.uid);
            intent.putExtra("type", "update");
            context.startActivity(intent);
        });

        // 完成工单没有弹窗
        completeOrderCallback = new RequestDetailCallback(3206, null);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static WorkOrderManager getInstance(Context context) {
        if (manager == null) {
            manager = new WorkOrderManager(context);
        }
        return manager;
    }

    /**
     * Reads the current server parameters and token, so it belongs after a login. It drops the
     * cache when a known server changed, refreshes executing orders, retries unsynced file
     * attachments once that request finishes, and opens the subscription without waiting for the
     * list.
     */
    public void init() {
        synchronized (workOrderInfoMapLock) {
            String newServerIP = getServerIP();
            // A null currentServerIP means nothing was loaded yet, so the cache is kept. Example:
            // saved "hostA:9701", now "hostB:9701" → cleared; same host and port → kept and
            // refreshed.
            if (currentServerIP != null && !currentServerIP.equals(newServerIP)) {
                workOrderInfoMap.clear();
            }
            currentServerIP = newServerIP;
        }
        JsonObject params = new JsonObject();
        params.addProperty("status", "executing");
        // The callback ignores its result, so the attachment retry runs even when the list request
        // fails; it then works from the rows stored for currentServerIP.
        requestWorkOrderList(params, (result, data) -> checkWorkOrderFileInfo());

        Log.d(TAG, "szClientID: " + mcu.getServerParam().szClientID);
        createWebSocket();
    }

    /**
     * Closes with normal-closure code 1000 and resets alreadyRegister so a later init can
     * subscribe again; the cached orders and the saved file are kept.
     */
    public void clear() {
        synchronized (webSocketLock) {
            if (webSocket != null) {
                webSocket.close(1000, "logout");
                webSocket = null;
            }
            alreadyRegister = false;
            fileManager.clear();
            Log.d(TAG, "close websocket");
        }
    }

    public WorkOrderFileManager getFileManager() {
        return fileManager;
    }

    /**
     * Returns the cached entry whatever its status or time window; null for an empty uid or an
     * unknown order.
     */
    public WorkOrderInfo getWorkOrderListItem(String workOrderUid) {
        if (TextUtils.isEmpty(workOrderUid)) {
            return null;
        }
        synchronized (workOrderInfoMapLock) {
            return workOrderInfoMap.get(workOrderUid);
        }
    }

    /**
     * Keeps orders not marked complete whose window [beginTime, endTime) contains the current
     * epoch second and whose worker or any assistant is this device or user. Example: begin 1000,
     * end 2000 → now 1000 included, now 2000 excluded.
     */
    public List<WorkOrderInfo> getAllExecutingWorkOrder() {
        List<WorkOrderInfo> result = new ArrayList<>();
        synchronized (workOrderInfoMapLock) {
            for (Map.Entry<String, WorkOrderInfo> workOrderInfoEntry : workOrderInfoMap.entrySet()) {
                if (workOrderInfoEntry == null) {
                    continue;
                }
                WorkOrderInfo info = workOrderInfoEntry.getValue();
                if ("complete".equals(info.status)) {
                    continue;
                }
                long nowTime = System.currentTimeMillis() / 1000;
                if (info.beginTime.intValue() <= nowTime && info.endTime.intValue() > nowTime) {
                    if  (isCurrentDeviceOrUser(info.worker, mcu.getServerParam())) {
                        result.add(info);
                    } else if (info.assistUsers != null && !info.assistUsers.isEmpty()) {
                        for (WorkOrderUser assistUser : info.assistUsers) {
                            if (WorkOrderManager.isCurrentDeviceOrUser(assistUser, mcu.getServerParam())) {
                                result.add(info);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the full filtered list and scans it, so it returns null both for unknown uids and for
     * known orders that are complete, outside their window or not assigned here.
     */
    public WorkOrderInfo getExecutingWorkOrder(String workOrderUid) {
        List<WorkOrderInfo> list = getAllExecutingWorkOrder();
        for (WorkOrderInfo info : list) {
            if (info.uid.equals(workOrderUid)) {
                return info;
            }
        }
        return null;
    }

    public static String getRootUrl() {
        return HttpApiManager.getInstance().getRootUrl();
    }

    /**
     * Runs on its own thread. Codes: 1 without a root URL, otherwise the code returned by the list
     * request. Only on success is the whole cache replaced by the matching items and saved, and
     * the callback then gets the unfiltered server list.
     */
    public void requestWorkOrderList(JsonObject params, Callback callback) {
        new Thread(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.d(TAG, "root path is empty");
                callback.onResult(1, null);
                return;
            }
            String path = rootUrl + URL_ORDER_LIST;
            Pair<Integer, List<WorkOrderListItem>> pair = FaceHttpUtils.requestListItem(path, WorkOrderListItem.class, params);
            Log.d(TAG, "result: " + pair.first + ", data:" + gson.toJson(pair.second));
            if (pair.first != 0) {
                callback.onResult(pair.first, null);
                return;
            }
            synchronized (workOrderInfoMapLock) {
                // Clearing and refilling under one lock means readers see either the old cache or
                // the new one, never a partial fill.
                workOrderInfoMap.clear();
                for (WorkOrderListItem item : pair.second) {
                    // Items with no worker are skipped even when an assistant would match; a
                    // worker match takes priority over scanning assistants.
                    if (item != null && item.worker != null) {
                        if (isCurrentDeviceOrUser(item.worker, mcu.getServerParam())) {
                            workOrderInfoMap.put(item.uid, new WorkOrderInfo(item));
                        } else if (item.assistUsers != null && !item.assistUsers.isEmpty()) {
                            for (WorkOrderUser assistUser : item.assistUsers) {
                                if (WorkOrderManager.isCurrentDeviceOrUser(assistUser, mcu.getServerParam())) {
                                    workOrderInfoMap.put(item.uid, new WorkOrderInfo(item));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            saveData();
            callback.onResult(0, new Object[]{pair.second});
        }).start();
    }

    /**
     * Fetches one order with its logs and stores it under the requested uid without checking
     * whether this device is involved; RequestDetailCallback does that check. Codes: 1 no root
     * URL, 2 empty or 404 body, 3 parse error or missing field, 4 non-zero server code, 0 with the
     * parsed WorkOrderInfo.
     */
    public void requestWorkOrderDetail(String uid, Callback callback) {
        new Thread(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.d(TAG, "root path is empty");
                callback.onResult(1, null);
                return;
            }
            String path = rootUrl + URL_ORDER + uid + "?log=true";
            String result = FaceHttpUtils.get(path, null);
            Log.d(TAG, "request work order detail result: " + result);
            // A plain-text 404 page is not JSON and would otherwise fail parsing; catching it here
            // reports it as code 2 instead of 3.
            if (TextUtils.isEmpty(result) || result.startsWith("404 page not found")) {
                callback.onResult(2, null);
                return;
            }
            try {
                JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                // A reply without a code field throws inside the try and ends as code 3.
                if (obj.get("code").getAsInt() != 0) {
                    callback.onResult(4, null);
                    return;
                }
                JsonElement dataObj = obj.get("data");
                // The cache key is the uid that was asked for, not whatever uid the returned body
                // holds.
                WorkOrderInfo data = gson.fromJson(dataObj, WorkOrderInfo.class);
                synchronized (workOrderInfoMapLock) {
                    workOrderInfoMap.put(uid, data);
                }
                saveData();

                callback.onResult(0, new Object[]{data});
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                callback.onResult(3, null);
            }
        }).start();
    }

    /**
     * Posts a log with orderComplete set, signed by this device as a pu worker with the current
     * time and GPS position. Codes: 1 no root URL, 6 order not cached, 2 empty or 404 body, 3
     * malformed JSON, 4 non-zero code, 0 success; the cached status is not changed here.
     */
    public void setWorkOrderComplete(String uid, Callback callback) {
        new Thread(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.d(TAG, "root path is empty");
                callback.onResult(1, null);
                return;
            }
            // Only presence in the cache is checked; status, time window and job state are not.
            WorkOrderInfo workOrder = getWorkOrderListItem(uid);
            if (workOrder == null) {
                callback.onResult(6, null);
                return;
            }
            String path = rootUrl + URL_LOG.replace("{uid}", uid);
            WorkOrderPostLog log = new WorkOrderPostLog();
            log.userId = mcu.getServerParam().szUserName;
            log.puId = mcu.getServerParam().szClientID;
            log.orderComplete = true;
            log.worker = new WorkOrderUser();
            log.worker.id = mcu.getServerParam().szClientID;
            log.worker.type = "pu";
            log.worker.name = mcu.getBvpuServerParam().szDeviceName;
            log.time = System.currentTimeMillis() / 1000;
            log.content = "";
            log.address = mpu.getAddrStrFromGPS();
            BVCU_PUCFG_GPSData gpsData = mpu.getGPSData();
            // The GPS fields are integers scaled by 10^7, so dividing gives decimal degrees; e.g.
            // 312345678 / 1e7 = 31.2345678.
            log.lat = gpsData.iLatitude / 1e7;
            log.lng = gpsData.iLongitude / 1e7;

            try {
                String result = FaceHttpUtils.postJson(path, gson.toJson(log));
                Log.d(TAG, "post log json: " + gson.toJson(log));
                Log.d(TAG, "post log result: " + result);
                if (TextUtils.isEmpty(result) || result.startsWith("404 page not found")) {
                    callback.onResult(2, null);
                    return;
                }
                JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                if (obj.get("code").getAsInt() != 0) {
                    callback.onResult(4, null);
                    return;
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.toString(), e);
                callback.onResult(3, null);
                return;
            }
            callback.onResult(0, null);
        }).start();
    }

    /**
     * Unlike the other requests, the root URL check, the job lookup and the log building run on
     * the calling thread and only the POST runs on a new one, so codes 1 and 6 reach the callback
     * before this method returns. Code 6 covers an uncached order, an order with no jobs and a job
     * uid not found among its jobs.
     */
    public void setTaskComplete(String uid, String jobUid, Callback callback) {

        String rootUrl = getRootUrl();
        if (TextUtils.isEmpty(rootUrl)) {
            Log.d(TAG, "root path is empty");
            callback.onResult(1, null);
            return;
        }
        WorkOrderInfo workOrder = getWorkOrderListItem(uid);
        if (workOrder == null
                || workOrder.jobs == null || workOrder.jobs.isEmpty()) {
            callback.onResult(6, null);
            return;
        }
        boolean hasJob = false;
        for (WorkOrderJobInfo job : workOrder.jobs) {
            if (job != null && job.job != null && jobUid.equals(job.job.uid)) {
                hasJob = true;
                break;
            }
        }
        if (!hasJob) {
            callback.onResult(6, null);
            return;
        }
        String path = rootUrl + URL_LOG.replace("{uid}", uid);
        WorkOrderPostLog log = new WorkOrderPostLog();
        log.userId = mcu.getServerParam().szUserName;
        log.puId = mcu.getServerParam().szClientID;
        log.jobUid = jobUid;
        log.jobComplete = true;
        log.worker = new WorkOrderUser();
        log.worker.id = mcu.getServerParam().szClientID;
        log.worker.type = "pu";
        log.worker.name = mcu.getBvpuServerParam().szDeviceName;
        log.time = System.currentTimeMillis() / 1000;
        log.content = "";
        log.address = mpu.getAddrStrFromGPS();
        BVCU_PUCFG_GPSData gpsData = mpu.getGPSData();
        log.lat = gpsData.iLatitude / 1e7;
        log.lng = gpsData.iLongitude / 1e7;
        Log.d(TAG, "post log json: " + gson.toJson(log));
        new Thread(() -> {
            try {
                String result = FaceHttpUtils.postJson(path, gson.toJson(log));
                Log.d(TAG, "post log result: " + result);
                if (TextUtils.isEmpty(result) || result.startsWith("404 page not found")) {
                    callback.onResult(2, null);
                    return;
                }
                JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                if (obj.get("code").getAsInt() != 0) {
                    callback.onResult(4, null);
                    return;
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.toString(), e);
                callback.onResult(3, null);
                return;
            }
            callback.onResult(0, null);
        }).start();
    }

    /**
     * Reports through EventBus event 3207 instead of a callback: "request success" only for server
     * code 0, and "404 page not found" for a missing root URL, an empty or 404 body, or malformed
     * JSON. A non-zero server code posts no event at all.
     */
    public void postLog(String uid, WorkOrderPostLog log) {
        new Thread(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.d(TAG, "root path is empty");
                EventBus.getDefault().post(new EventBusMessage(3207, new Object[]{"404 page not found"}));
                return;
            }
            String path = rootUrl + URL_LOG.replace("{uid}", uid);
            String result = FaceHttpUtils.postJson(path, gson.toJson(log));
            Log.d(TAG, "post log json: " + gson.toJson(log));
            Log.d(TAG, "post log result: " + result);
            if (result == null || result.length() <= 0 || result.startsWith("404 page not found")) {
                EventBus.getDefault().post(new EventBusMessage(3207, new Object[]{"404 page not found"}));
                return;
            }
            try {
                JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                if (obj.get("code").getAsInt() == 0) {
                    EventBus.getDefault().post(new EventBusMessage(3207, new Object[]{"request success"}));
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.toString(), e);
                EventBus.getDefault().post(new EventBusMessage(3207, new Object[]{"404 page not found"}));
            }
        }).start();
    }

    /**
     * Same request reported through the callback: 1 no root URL, 2 empty or 404 body, 3 malformed
     * JSON, 4 non-zero code, 0 success. The addLog variants depend on this to mark files synced.
     */
    public void postLog(String uid, WorkOrderPostLog log, Callback callback) {
        new Thread(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.d(TAG, "root path is empty");
                callback.onResult(1, null);
                return;
            }
            String path = rootUrl + URL_LOG.replace("{uid}", uid);
            String result = FaceHttpUtils.postJson(path, gson.toJson(log));
            Log.d(TAG, "post log json: " + gson.toJson(log));
            Log.d(TAG, "post log result: " + result);
            if (TextUtils.isEmpty(result) || result.startsWith("404 page not found")) {
                callback.onResult(2, null);
                return;
            }
            try {
                JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                if (obj.get("code").getAsInt() != 0) {
                    callback.onResult(4, null);
                    return;
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.toString(), e);
                callback.onResult(3, null);
                return;
            }
            callback.onResult(0, null);
        }).start();
    }

    /**
     * Downloads root URL + download path + serverFilePath into filePath. Code 1 comes back at once
     * when there is no root URL; the other results arrive from the download listener.
     */
    public void downloadFile(String serverFilePath, String filePath, Callback callback) {
        String rootUrl = getRootUrl();
        if (TextUtils.isEmpty(rootUrl)) {
            Log.d(TAG, "root path is empty");
            callback.onResult(1, null);
            return;
        }
        String path = rootUrl + URL_DOWNLOAD_FILE + serverFilePath;
        File file = new File(filePath);
        FaceHttpUtils.download(path, null, file, new FaceHttpUtils.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                // A text file where binary media was expected is treated as an error reply from
                // the server, so it is deleted and reported as 4, the same code as a network
                // failure.
                if (FileUtils.isTextFile(file)) {
                    file.delete();
                    callback.onResult(4, null);
                    return;
                }
                callback.onResult(0, null);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(4, null);
            }
        });
    }

    /**
     * Synchronized on the instance so the check and set of alreadyRegister happen once even when
     * init and the reconnect timer call together. The flag is set before any work and reset on
     * each early exit and exception, leaving a later call free to retry.
     */
    public synchronized void createWebSocket() {
        if (alreadyRegister) {
            return;
        }
        try {
            alreadyRegister = true;
            String rootUrl = getRootUrl();
            String token = HttpApiManager.getInstance().getToken();
            // Without a root URL or a token nothing is opened; the flag is reset so the next init
            // or reconnect can try again.
            if (TextUtils.isEmpty(rootUrl) || TextUtils.isEmpty(token)) {
                Log.e(TAG, "root url is empty");
                alreadyRegister = false;
                return;
            }
            OkHttpClient client = FaceHttpUtils.getWebSocketClient();
            String url = rootUrl + URL_SUBSCRIBE + mcu.getServerParam().szClientID;
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);
            requestBuilder.header("Content-Type", "application/json");

            Request request = requestBuilder.build();

            // Passing this makes the overrides below receive every event of the new subscription.
            WebSocket webSocket = client.newWebSocket(request, this);
            // Any previous socket is closed with code 1000 before being replaced, so only one
            // subscription stays referenced.
            synchronized (webSocketLock) {
                if (this.webSocket != null) {
                    this.webSocket.close(1000, "bye");
                }
                this.webSocket = webSocket;
            }
            Log.d(TAG, "create websocket");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            alreadyRegister = false;
        }
    }

    /**
     * Finds a cached order, not marked complete, whose worker id or an assistant id equals the
     * client id (case-insensitive, type ignored) and whose open interval (begin, end) strictly
     * contains the file start. An unparseable start falls back to now. Example: window 1000..2000
     * → start 1000 no match, 1500 match. With overlapping orders, Hashtable iteration order
     * decides which uid is returned.
     */
    public String getWorkOrderUid(String beginTime) {
        long curTimes;
        try {
            // Start times are "yyyyMMdd_HHmmss" strings; the parsed milliseconds are divided to
            // seconds to match the order window units.
            curTimes = BVTimeUtils.getMilliseconds(beginTime, "yyyyMMdd_HHmmss") / 1000;
        } catch (Exception e) {
            curTimes = System.currentTimeMillis() / 1000;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        Log.d(TAG, "");
        synchronized (workOrderInfoMapLock) {
            for (Map.Entry<String, WorkOrderInfo> workOrderInfoEntry : workOrderInfoMap.entrySet()) {
                WorkOrderInfo item = workOrderInfoEntry.getValue();
                if (item == null || "complete".equals(item.status)) {
                    continue;
                }
                boolean isWorkerOrAssist = item.worker.id.equalsIgnoreCase(mcu.getServerParam().szClientID);
                if (!isWorkerOrAssist && item.assistUsers != null && !item.assistUsers.isEmpty()) {
                    for (WorkOrderUser user : item.assistUsers) {
                        if (user.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                            isWorkerOrAssist = true;
                            break;
                        }
                    }
                }
                if (isWorkerOrAssist) {
                    if (item.beginTime.intValue() < curTimes && item.endTime.intValue() > curTimes) {
                        return item.uid;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches when either the file start or the file end lies strictly inside an order window; an
     * empty end time uses the start for both, and any parse error uses now for both. Example:
     * window 1000..2000 → file 900..1500 matches on its end; file 900..2100 has neither end
     * inside, so it does not match although it covers the whole window.
     */
    public String getWorkOrderUid(String beginTime, String endTime) {
        long beginTimes;
        long endTimes;
        try {
            beginTimes = BVTimeUtils.getMilliseconds(beginTime, "yyyyMMdd_HHmmss") / 1000;
            if (!TextUtils.isEmpty(endTime)) {
                endTimes = BVTimeUtils.getMilliseconds(endTime, "yyyyMMdd_HHmmss") / 1000;
            } else {
                endTimes = beginTimes;
            }
        } catch (Exception e) {
            beginTimes = System.currentTimeMillis() / 1000;
            endTimes = System.currentTimeMillis() / 1000;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        synchronized (workOrderInfoMapLock) {
            for (Map.Entry<String, WorkOrderInfo> workOrderInfoEntry : workOrderInfoMap.entrySet()) {
                WorkOrderInfo item = workOrderInfoEntry.getValue();
                if (item == null || "complete".equals(item.status)) {
                    continue;
                }
                boolean isWorkerOrAssist = item.worker.id.equalsIgnoreCase(mcu.getServerParam().szClientID);
                if (!isWorkerOrAssist && item.assistUsers != null && !item.assistUsers.isEmpty()) {
                    for (WorkOrderUser user : item.assistUsers) {
                        if (user.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                            isWorkerOrAssist = true;
                            break;
                        }
                    }
                }
                if (isWorkerOrAssist) {
                    if ((item.beginTime.intValue() < beginTimes && item.endTime.intValue() > beginTimes)
                            || (item.beginTime.intValue() < endTimes && item.endTime.intValue() > endTimes)) {
                        return item.uid;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Associate type 0 turns prefixes off, 1 uses the order name and 2 the order number, each
     * followed by "_". Only file types 1 and 2 are considered, which getSipIdFromServer maps to
     * video and image. Example: type 1, order name "Survey" → "Survey_"; type 2 with an empty
     * order number → "".
     */
    public String getWorkOrderPrefix(BVDB_StorageFileInfo info) {
        int associateFileType = mcu.getMcuShareDate().getWorkOrderParam().getAssociateType();
        if (associateFileType == 0) {
            return "";
        }
        if (info == null || TextUtils.isEmpty(info.szBeginTime)
                || TextUtils.isEmpty(WorkOrderManager.getRootUrl())
                || (info.iFileType != 1
                && info.iFileType != 2)) {
            return "";
        }
        // A distinct end time selects the interval match; a missing end or one equal to the start
        // uses the single-time match.
        WorkOrderInfo workOrder = getWorkOrderListItem(!TextUtils.isEmpty(info.szEndTime) && !info.szBeginTime.equals(info.szEndTime) ?
                getWorkOrderUid(info.szBeginTime, info.szEndTime) :
                getWorkOrderUid(info.szBeginTime));
        String prefixName = "";
        if (workOrder != null) {
            if (associateFileType == 1 && !TextUtils.isEmpty(workOrder.name)) {
                prefixName = workOrder.name + "_";
            } else if (associateFileType == 2 && !TextUtils.isEmpty(workOrder.orderNumber)) {
                prefixName = workOrder.orderNumber + "_";
            }
        }
        // The result is stored even when empty, so addLog later knows whether to prepend a prefix
        // or replace the one already in the file name.
        mcu.getMcuShareDate().getWorkOrderParam().setAssociateFileSuffixName(prefixName);
        Log.d(TAG, "file: " + info.szFileName + ", suffix: " + prefixName);
        return prefixName;
    }

    /**
     * Same prefix rule for a bare start time, without the file-type check, using only the
     * single-time match.
     */
    public String getWorkOrderPrefix(String beginTime) {
        int associateFileType = mcu.getMcuShareDate().getWorkOrderParam().getAssociateType();
        if (associateFileType == 0) {
            return "";
        }
        if (TextUtils.isEmpty(beginTime)
                || TextUtils.isEmpty(WorkOrderManager.getRootUrl())) {
            return "";
        }
        WorkOrderInfo workOrder = getWorkOrderListItem(getWorkOrderUid(beginTime));
        String prefixName = "";
        if (workOrder != null) {
            if (associateFileType == 1 && !TextUtils.isEmpty(workOrder.name)) {
                prefixName = workOrder.name + "_";
            } else if (associateFileType == 2 && !TextUtils.isEmpty(workOrder.orderNumber)) {
                prefixName = workOrder.orderNumber + "_";
            }
        }
        mcu.getMcuShareDate().getWorkOrderParam().setAssociateFileSuffixName(prefixName);
        Log.d(TAG, "begin time: " + beginTime + ", suffix: " + prefixName);
        return prefixName;
    }

    /**
     * Runs for a new recording. It returns unless file association or auto-log is on and the file
     * is a type 1 or 2 recording inside some active order window. With auto-log and a configured
     * job still open in an order executing for this device, the file is logged directly; otherwise
     * the associate dialog opens with the file path.
     */
    public void checkAndAddWorkOrderFile(BVDB_StorageFileInfo info) {
        WorkOrderParam workOrderParam = mcu.getMcuShareDate().getWorkOrderParam();
        if (!workOrderParam.isAssociateFile() && !workOrderParam.isAutoAddLog()) {
            return;
        }

        if (info == null || TextUtils.isEmpty(info.szBeginTime)
                || TextUtils.isEmpty(WorkOrderManager.getRootUrl())
                || (info.iFileType != 1
                && info.iFileType != 2)) {
            return;
        }

        String workOrderUid = !TextUtils.isEmpty(info.szEndTime) && !info.szBeginTime.equals(info.szEndTime) ?
                getWorkOrderUid(info.szBeginTime, info.szEndTime) :
                getWorkOrderUid(info.szBeginTime);
        if (TextUtils.isEmpty(workOrderUid)) {
            return;
        }
        String filePath = info.szFilePath + "/" + info.szFileName;
        if (workOrderParam.isAutoAddLog()) {
            // The auto-log target is the order and job saved in the work order settings, not the
            // order just matched by time; the time match only decides whether to go on at all.
            WorkOrderInfo workOrderInfo = getExecutingWorkOrder(workOrderParam.getWorkOrderUid());
            WorkOrderJobInfo job = getJobInfo(workOrderInfo, workOrderParam.getJobUid());
            if (job != null && !job.jobComplete) {
                addLog(workOrderParam.getWorkOrderUid(), workOrderParam.getJobUid(), workOrderParam.getLogContent(), filePath);
                return;
            }
            Log.d(TAG, "workorderuid: " + workOrderParam.getWorkOrderUid()
                    + ", jobUid: " + workOrderParam.getJobUid()
                    + ", wo: " + (workOrderInfo == null) + ", job: " + (job == null)
                    + ", job name: " + (job == null ? "null" : job.job.name));
        }
        // Starting the activity is posted to the main handler and wrapped in try, so a failure to
        // start only logs.
        handler.post(() -> {
            try {
                Intent intent = new Intent(mcu, WorkOrderAssociateDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("filePath", filePath);
                mcu.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Single-file form used by auto-log. The order must be cached with status exactly "executing";
     * failures show a toast on the main thread. On a new thread it builds the log, resolves the
     * file's server id (server lookup first, else one derived locally from the remote name), hands
     * the file on for upload if this server is not among its uploaded IPs, posts the log, and on
     * success marks the file synced in the work order database.
     */
    private void addLog(String workOrderUid, String jobUid, String content, String filePath) {
        WorkOrderInfo workOrder = getWorkOrderListItem(workOrderUid);
        if (workOrder == null) {
            handler.post(() -> ToastUtils.showToast(mcu, "关联文件失败，工单不存在"));
            return;
        }

        if (!workOrder.status.equals("executing")) {
            handler.post(() -> ToastUtils.showToast(mcu, "关联文件失败，工单不在进行中"));
            return;
        }

        new Thread(() -> {
            WorkOrderPostLog postLog = new WorkOrderPostLog();
            postLog.userId = mcu.getServerParam().szUserName;
            postLog.puId = mcu.getServerParam().szClientID;
            postLog.jobUid = jobUid;
            postLog.worker = new WorkOrderUser();
            postLog.worker.id = mcu.getServerParam().szClientID;
            postLog.worker.type = "pu";
            postLog.worker.name = mcu.getBvpuServerParam().szDeviceName;
            postLog.time = System.currentTimeMillis() / 1000;
            postLog.content = content;
            postLog.address = mpu.getAddrStrFromGPS();
            BVCU_PUCFG_GPSData gpsData = mpu.getGPSData();
            postLog.lat = gpsData.iLatitude / 1e7;
            postLog.lng = gpsData.iLongitude / 1e7;
            int index = filePath.lastIndexOf("/");
            String fileName = filePath.substring(index + 1);
            StorageFileDBTools tools = new StorageFileDBTools(helper);
            BVDB_StorageFileInfo info = tools.queryInfoForFileName(fileName);
            tools.close();
            if (info == null) {
                ToastUtils.showToast(mcu, "文件信息为空");
                return;
            }

            String remoteName = getRemoteFilePathName(filePath);
            // getSipIdFromServer returns an empty string on every failure, so an empty id always
            // falls through to the locally derived one.
            String id = getSipIdFromServer(info, remoteName);
            if (id.isEmpty()) {
                id = BVCU.getSDK().getRemoteFileID(remoteName);
            } else {
                Log.d(TAG, "该文件服务器已存在");
            }
            fileSipIdMap.put(fileName, id);
            // This variant picks the list by extension: .mkv or .mp4 go to the video ids, any
            // other extension to the image ids.
            if (filePath.endsWith(".mkv") || filePath.endsWith(".mp4")) {
                postLog.videoFileIdList = new ArrayList<>();
                postLog.videoFileIdList.add(id);
            } else {
                postLog.imageFileIdList = new ArrayList<>();
                postLog.imageFileIdList.add(id);
            }
            // Captured before the post, so the database row names the server in effect when the
            // log was sent even if currentServerIP changes before the reply.
            String serverIP = currentServerIP;
            boolean notUpload = true;
            if (!TextUtils.isEmpty(info.szUploadedIP)) {
                // szUploadedIP is a comma-separated list and an entry counts as a match when
                // currentServerIP starts with it; e.g. entry "hostA" matches "hostA:9701".
                String[] ips = info.szUploadedIP.split(",");
                for (String ip : ips) {
                    if (currentServerIP.startsWith(ip)) {
                        notUpload = false;
                        break;
                    }
                }
            }
            if (notUpload) {
                BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 600, new File(filePath), info.iFileType);
            }
            postLog(workOrderUid, postLog, (result, data) -> {
                if (result == 0) {
                    WorkOrderDBTools dbTools = new WorkOrderDBTools(helper);
                    dbTools.updateStatus(filePath, serverIP, workOrderUid, 1);
                    dbTools.close();
                } else {
                    handler.post(() -> ToastUtils.showToast(mcu, "添加日志失败"));
                }
            });
        }).start();
    }

    /**
     * Without a callback, failures of the post are shown as a toast instead of being reported.
     */
    public boolean addLog(String workOrderUid, String jobUid, String content, List<String> filePathList) {
        return addLog(workOrderUid, jobUid, content, filePathList, null);
    }

    /**
     * Returns false, with callback 6, when the order is not cached or not executing; otherwise
     * returns true at once and continues on a new thread. Each path is looked up by file name; a
     * record whose file is not on disk is read from the given path and sent inline as base64.
     * Other files may be renamed with the order prefix, get a server id, join the video or image
     * list by type and are handed on for upload. An empty log gives 6; otherwise the post result
     * is forwarded after success marks files synced.
     */
    public boolean addLog(String workOrderUid, String jobUid, String content, List<String> filePathList, Callback callback) {
        WorkOrderInfo workOrder = getWorkOrderListItem(workOrderUid);
        if (workOrder == null) {
            if (callback != null) {
                callback.onResult(6, null);
            }
            return false;
        }

        if (!workOrder.status.equals("executing")) {
            if (callback != null) {
                callback.onResult(6, null);
            }
            return false;
        }

        new Thread(() -> {
            WorkOrderPostLog postLog = new WorkOrderPostLog();
            postLog.userId = mcu.getServerParam().szUserName;
            postLog.puId = mcu.getServerParam().szClientID;
            postLog.jobUid = jobUid;
            postLog.worker = new WorkOrderUser();
            postLog.worker.id = mcu.getServerParam().szClientID;
            postLog.worker.type = "pu";
            postLog.worker.name = mcu.getBvpuServerParam().szDeviceName;
            postLog.time = System.currentTimeMillis() / 1000;
            postLog.content = content;
            postLog.address = mpu.getAddrStrFromGPS();
            BVCU_PUCFG_GPSData gpsData = mpu.getGPSData();
            postLog.lat = gpsData.iLatitude / 1e7;
            postLog.lng = gpsData.iLongitude / 1e7;
            postLog.imageFileIdList = new ArrayList<>();
            postLog.videoFileIdList = new ArrayList<>();
            postLog.images = new ArrayList<>();
            StorageFileDBTools tools = new StorageFileDBTools(helper);
            List<String> uploadFileList = new ArrayList<>();
            Log.d(TAG, "add log file list: " + filePathList);
            WorkOrderParam workOrderParam = mcu.getMcuShareDate().getWorkOrderParam();
            for (String filePath : filePathList) {
                int index = filePath.lastIndexOf("/");
                String fileName = filePath.substring(index + 1);
                BVDB_StorageFileInfo info = tools.queryInfoForFileName(fileName);

                // A record whose stored path does not exist on disk is treated as a plain device
                // image: its bytes go into images and no server id or upload is produced.
                File file = new File(info.szFilePath + File.separator + info.szFileName);
                if (info.szFileName == null || !file.exists()) {
                    // 图片文件
                    Log.d(TAG, "read device file: " + filePath);
                    // NO_WRAP keeps the base64 text free of line breaks inside the JSON string.
                    byte[] bytes = FileUtils.readBinaryFile(filePath);
                    if (bytes != null) {
                        String image = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        postLog.images.add(image);
                    } else {
                        Log.e(TAG, "read file failed.");
                    }
                    continue;
                } else {
                    // With association on, the file is renamed to carry this order's prefix: an
                    // earlier recorded prefix is replaced, otherwise the prefix is prepended.
                    // Example: order name "B", old prefix "A_", "A_clip.mp4" → "B_clip.mp4"; no
                    // old prefix, "clip.mp4" → "B_clip.mp4".
                    if (workOrderParam.isAssociateFile()) {
                        Log.d(TAG, "old filePath = " + filePath);
                        Log.d(TAG, "add log dialog select order name = " + workOrder.name + ", orderNumber = " + workOrder.orderNumber);
                        String oldPrefix = workOrderParam.getAssociateFileSuffixName();
                        if (workOrderParam.getAssociateType() == 1 && !TextUtils.isEmpty(workOrder.name)) {
                            fileName = TextUtils.isEmpty(oldPrefix) ? workOrder.name + "_" + fileName : fileName.replace(oldPrefix, workOrder.name + "_");
                        } else if (workOrderParam.getAssociateType() == 2 && !TextUtils.isEmpty(workOrder.orderNumber)) {
                            fileName = TextUtils.isEmpty(oldPrefix) ? workOrder.orderNumber + "_" + fileName : fileName.replace(oldPrefix, workOrder.orderNumber + "_");
                        }
                        Log.d(TAG, "after replace fileName = " + fileName);
                        File newFile = new File(info.szFilePath + File.separator + fileName);
                        boolean renameTo = file.renameTo(newFile);
                        Log.d(TAG, "renameTo = " + renameTo + ", " + newFile.getAbsolutePath());
                        // Only a successful rename moves filePath and the database record to the
                        // new name; on failure the old path is used for the id and the upload.
                        if (renameTo) {
                            filePath = newFile.getAbsolutePath();
                            Log.d(TAG, "new filePath = " + filePath);
                            long intValue = tools.updateNewFileName(info.szFileName, fileName);
                            Log.d(TAG, "updateNewFileName count = " + intValue);
                        }
                    }
                }

                String remoteName = getRemoteFilePathName(filePath);
                String id = getSipIdFromServer(info, remoteName);
                if (id.isEmpty()) {
                    id = BVCU.getSDK().getRemoteFileID(remoteName);
                } else {
                    Log.d(TAG, "该文件服务器已存在");
                }
                fileSipIdMap.put(fileName, id);
                // Here the list is chosen by database type: 1 goes to the video ids, 2 to the
                // image ids, and any other type is skipped without upload or sync tracking.
                if (info.iFileType == 1) {
                    postLog.videoFileIdList.add(id);
                } else if (info.iFileType == 2) {
                    postLog.imageFileIdList.add(id);
                } else {
                    Log.d(TAG, "unknown file type: " + info.iFileType + ", file path: " + filePath);
                    continue;
                }
                uploadFileList.add(filePath);

                boolean notUpload = true;
                if (!TextUtils.isEmpty(info.szUploadedIP)) {
                    String[] ips = info.szUploadedIP.split(",");
                    for (String ip : ips) {
                        // This variant needs currentServerIP to equal an entry exactly, while the
                        // single-file variant and isUploaded accept an entry that is a prefix of
                        // it.
                        if (currentServerIP.equals(ip)) {
                            notUpload = false;
                            break;
                        }
                    }
                }
                String message = "Add log. local file: " + fileName + ", remote name: " + remoteName + ", sip uid: " + id;
                BVLog.Info(BVLog.MessageType.ACTION, message);
                Log.d(TAG, "remote name: " + remoteName);
                Log.d(TAG, "file sip uid: " + id);
                Log.d(TAG, "read device file: " + filePath);
                Log.d(TAG, "not upload: " + notUpload);
                Log.d(TAG, "upload ip: " + info.szUploadedIP);
                Log.d(TAG, "current server ip: " + currentServerIP);

                if (notUpload) {
                    BVHandlerUtils.sendMessage(
                            mcu.getConnection().getHandler(),
                            600,
                            new File(filePath),
                            info.iFileType);
                }

            }
            tools.close();
            // Empty content with no ids and no inline images means there is nothing to post,
            // reported as 6.
            if (TextUtils.isEmpty(postLog.content) && postLog.imageFileIdList.isEmpty()
                    && postLog.videoFileIdList.isEmpty() && postLog.images.isEmpty()) {
                if (callback != null) {
                    callback.onResult(6, null);
                }
                return;
            }
            // Captured before the post for the same reason as in the single-file variant: rows are
            // tagged with the server the log went to.
            String serverIP = currentServerIP;
            postLog(workOrderUid, postLog, (result, data) -> {
                if (result == 0) {
                    WorkOrderDBTools dbTools = new WorkOrderDBTools(helper);
                    for (String filePath : uploadFileList) {
                        dbTools.updateStatus(filePath, serverIP, workOrderUid, 1);
                    }
                    dbTools.close();
                } else {
                    // A toast is shown only when no callback exists to carry the failure; the
                    // callback always gets the raw result afterwards.
                    if (callback == null) {
                        handler.post(() -> ToastUtils.showToast(mcu, "添加日志失败"));
                    }
                }
                if (callback != null) {
                    callback.onResult(result, data);
                }
            });
        }).start();

        return true;
    }

    /**
     * Keyed by the file name at the time its id was stored (after any rename); null for files not
     * attached in this process.
     */
    public String getUploadFileSipId(String fileName) {
        return fileSipIdMap.get(fileName);
    }

    /**
     * Reverse lookup by value; if several names share an id, whichever entry Hashtable iteration
     * reaches first is returned.
     */
    public String getFileNameBySipId(String sipId) {
        for (Map.Entry<String, String> entry : fileSipIdMap.entrySet()) {
            if (entry.getValue().equals(sipId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Inserts an unsynced row (status 0) tying a file and its server id to an order on the current
     * server, unless the database already holds a matching row.
     */
    private void addWorkOrderFileInfo(String filePath, String fileSipId, String uid) {
        WorkOrderFileInfo info = new WorkOrderFileInfo();
        info.filePath = filePath;
        info.fileSipUid = fileSipId;
        info.serverIP = currentServerIP;
        info.workOrderUid = uid;
        info.workOrderType = "mivibex";
        info.status = 0;
        WorkOrderDBTools tools = new WorkOrderDBTools(helper);
        if (!tools.isExistFileInfo(info)) {
            tools.insert(info);
        }
        tools.close();
    }

    /**
     * Retries attachments stored as unsynced for the current server. Rows are grouped by order uid
     * into ordered, de-duplicated video and image id sets, and files this server has not received
     * are handed on for upload again. One log per order is then posted on a new thread: code 0
     * marks that order's rows synced, code 11 deletes them, and any other answer leaves them for
     * the next run.
     */
    private void checkWorkOrderFileInfo() {
        WorkOrderDBTools dbTools = new WorkOrderDBTools(helper);
        List<WorkOrderFileInfo> infoList;
        try {
            infoList = dbTools.queryAllNotSyncInfos(currentServerIP);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return;
        }
        dbTools.close();
        if (infoList.isEmpty()) {
            return;
        }
        Map<String, Set<String>> imageSipMap = new HashMap<>();
        Map<String, Set<String>> videoSipMap = new HashMap<>();
        Set<String> uidSet = new HashSet<>();
        for (WorkOrderFileInfo info : infoList) {
            // The kind comes from the extension: .mp4 or .mkv as video with type 1, .jpg as image
            // with type 2; rows with other extensions are not grouped and stay unsynced.
            if (info.filePath.endsWith(".mp4") || info.filePath.endsWith(".mkv")) {
                Set<String> sipSet = videoSipMap.get(info.workOrderUid);
                if (sipSet == null) {
                    // LinkedHashSet keeps ids in first-seen order and drops repeats, so a file
                    // recorded twice for an order is sent once.
                    sipSet = new LinkedHashSet<>();
                }
                sipSet.add(info.fileSipUid);
                videoSipMap.put(info.workOrderUid, sipSet);
                uidSet.add(info.workOrderUid);

                if (!isUploaded(info.filePath)) {
                    BVHandlerUtils.sendMessage(
                            mcu.getConnection().getHandler(),
                            600,
                            new File(info.filePath),
                            1);
                }
            } else if (info.filePath.endsWith(".jpg")) {
                Set<String> sipSet = imageSipMap.get(info.workOrderUid);
                if (sipSet == null) {
                    sipSet = new LinkedHashSet<>();
                }
                sipSet.add(info.fileSipUid);
                imageSipMap.put(info.workOrderUid, sipSet);
                uidSet.add(info.workOrderUid);

                if (!isUploaded(info.filePath)) {
                    BVHandlerUtils.sendMessage(
                            mcu.getConnection().getHandler(),
                            600,
                            new File(info.filePath),
                            2);
                }
            }
        }
        // Each order has its own try, so an exception in one order's post is logged and the loop
        // moves on to the next.
        new Thread(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.d(TAG, "root path is empty");
                return;
            }
            for (String uid : uidSet) {
                try {
                    String path = rootUrl + URL_LOG.replace("{uid}", uid);
                    WorkOrderPostLog log = new WorkOrderPostLog();
                    log.userId = mcu.getServerParam().szUserName;
                    log.puId = mcu.getServerParam().szClientID;
                    log.worker = new WorkOrderUser();
                    log.worker.id = mcu.getServerParam().szClientID;
                    log.worker.type = "pu";
                    log.worker.name = mcu.getBvpuServerParam().szDeviceName;
                    log.time = System.currentTimeMillis() / 1000;
                    WorkOrderInfo workOrderInfo = getWorkOrderListItem(uid);
                    if (workOrderInfo != null && workOrderInfo.jobs != null && workOrderInfo.jobs.size() > 0) {
                        // The log is filed under the order's first job when the cached order has
                        // jobs; otherwise jobUid stays unset.
                        log.jobUid = workOrderInfo.jobs.get(0).job.uid;
                    }
                    log.address = mpu.getAddrStrFromGPS();
                    log.content = "";
                    BVCU_PUCFG_GPSData gpsData = mpu.getGPSData();
                    log.lat = gpsData.iLatitude / 1e7;
                    log.lng = gpsData.iLongitude / 1e7;
                    Set<String> imageSipUidList = imageSipMap.get(uid);
                    if (imageSipUidList != null && !imageSipUidList.isEmpty()) {
                        log.imageFileIdList = new ArrayList<>();
                        log.imageFileIdList.addAll(imageSipUidList);
                    }

                    Set<String> videoSipUidList = videoSipMap.get(uid);
                    if (videoSipUidList != null && !videoSipUidList.isEmpty()) {
                        log.videoFileIdList = new ArrayList<>();
                        log.videoFileIdList.addAll(videoSipUidList);
                    }

                    if (imageSipUidList == null && videoSipUidList == null) {
                        continue;
                    }
                    String result = FaceHttpUtils.postJson(path, gson.toJson(log));
                    Log.d(TAG, "post work order file info: " + gson.toJson(log));
                    Log.d(TAG, "post work order file result: " + result);
                    if (TextUtils.isEmpty(result) || result.startsWith("404 page not found")) {
                        Log.e(TAG, "post work order file info 404 not found");
                        // An empty or 404 reply ends the whole loop, so later orders wait for the
                        // next retry.
                        return;
                    }
                    try {
                        JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                        JsonElement codeElement = obj.get("code");
                        if (codeElement != null) {
                            int code = codeElement.getAsInt();
                            if (code == 0) {
                                Log.d(TAG, "post work order file info success");
                                WorkOrderDBTools tools = new WorkOrderDBTools(helper);
                                // Rows are marked synced by the server IP of the first queried row
                                // together with this order uid.
                                tools.updateAllStatusByWorkOrderUid(infoList.get(0).serverIP, uid, 1);
                                tools.close();
                            } else if (code == 11) {
                                Log.d(TAG, "post work order file info failed: " + obj.get("msg").getAsString());
                                WorkOrderDBTools tools = new WorkOrderDBTools(helper);
                                tools.deleteAllByWorkOrderUid(uid);
                                tools.close();
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }).start();
    }

    /**
     * Resetting the flag lets a later createWebSocket subscribe again; no reconnect is scheduled
     * for a close.
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.i(TAG, "onClosed");
        alreadyRegister = false;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.i(TAG, "onClosing");
    }

    /**
     * Schedules a reconnect on the main handler with a growing delay: 10 s after the first
     * failure, then 20, 30, 40, 50, and 60 s for every later one. The flag is reset only when the
     * timer fires, so createWebSocket calls in between return early.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        if (response != null) {
            Log.d(TAG, "onFailure reponse: " + response.message());
        } else {
            Log.i(TAG, "onFailure: " + Log.getStackTraceString(t));
        }
        if (delayReConnectTime < 60) {
            delayReConnectTime += 10;
        }
        Log.i(TAG, "delayReConnectTime=" + delayReConnectTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alreadyRegister = false;
                createWebSocket();
            }
        }, delayReConnectTime * 1000L);
    }

    /**
     * Expects {code, msg, data}. With code 0, data may hold any of addOrderId, updateOrderId,
     * deleteOrderId and completeOrderId; each non-empty one becomes its own handler message, so
     * one frame can trigger several actions, queued in that order. Any parse error, including a
     * missing data object, is only logged.
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.i(TAG, "onMessage text: " + text);
        try {
            JsonObject result = JsonParser.parseString(text).getAsJsonObject();
            int code = result.get("code").getAsInt();
            if (code != 0) {
                Log.e(TAG, "error: websocket message not ok. code: " + code + ", msg: " + result.get("msg").getAsString());
                return;
            }
            JsonObject data = result.getAsJsonObject("data");
            if (data.get("addOrderId") != null) {
                String addOrderId = data.get("addOrderId").getAsString();
                if (!TextUtils.isEmpty(addOrderId)) {
                    BVHandlerUtils.sendMessage(handler, ADD_ORDER_ID, addOrderId);
                }
            }
            if (data.get("updateOrderId") != null) {
                String updateOrderId = data.get("updateOrderId").getAsString();
                if (!TextUtils.isEmpty(updateOrderId)) {
                    BVHandlerUtils.sendMessage(handler, UPDATE_ORDER_ID, updateOrderId);
                }
            }
            if (data.get("deleteOrderId") != null) {
                String deleteOrderId = data.get("deleteOrderId").getAsString();
                if (!TextUtils.isEmpty(deleteOrderId)) {
                    BVHandlerUtils.sendMessage(handler, DELETE_ORDER_ID, deleteOrderId);
                }
            }
            if (data.get("completeOrderId") != null) {
                String completeOrderId = data.get("completeOrderId").getAsString();
                if (!TextUtils.isEmpty(completeOrderId)) {
                    BVHandlerUtils.sendMessage(handler, COMPLETE_ORDER_ID, completeOrderId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Binary frames carry no actions here; they are only decoded as UTF-8 and logged.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.i(TAG, "onMessage bytes: " + bytes.string(StandardCharsets.UTF_8));
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Log.i(TAG, "onOpen:");
    }

    /**
     * Looks for the file already stored on the server by querying the record file filter with this
     * device's id, the file type and the file's start and end times in seconds, then returns the
     * fileID of the first entry whose fileName equals the last segment of remoteName. Returns ""
     * when there is no root URL, the body is null, the code is non-zero, nothing matches, or the
     * request or parse throws.
     */
    private String getSipIdFromServer(BVDB_StorageFileInfo fileInfo, String remoteName) {
        String fileName = remoteName.substring(remoteName.lastIndexOf("/") + 1);
        JsonObject body = new JsonObject();
        JsonObject filter = new JsonObject();
        JsonArray fileTypeArray = new JsonArray();
        long beginTimes = BVTimeUtils.getMilliseconds(fileInfo.szBeginTime, "yyyyMMdd_HHmmss") / 1000;
        long endTimes = BVTimeUtils.getMilliseconds(fileInfo.szEndTime, "yyyyMMdd_HHmmss") / 1000;
        filter.addProperty("beginTime", beginTimes);
        filter.addProperty("endTime", endTimes);
        filter.addProperty("puID", mcu.getServerParam().szClientID);
        Log.d(TAG, "file info puId: " + fileInfo.szPUID + ", puID: " + mcu.getServerParam().szClientID);
        // Types 8, 1, 2 and 4 map to audio, video, image and gps; any other type sends an empty
        // fileType array.
        if (fileInfo.iFileType == 8) {
            fileTypeArray.add("audio");
        } else if (fileInfo.iFileType == 1) {
            fileTypeArray.add("video");
        } else if (fileInfo.iFileType == 2) {
            fileTypeArray.add("image");
        } else if (fileInfo.iFileType == 4) {
            fileTypeArray.add("gps");
        }
        filter.add("fileType", fileTypeArray);
        // Only page 0 with 20 entries is searched, so a matching file beyond the first 20 results
        // is not found and a local id is used instead.
        body.addProperty("page", 0);
        body.addProperty("pageSize", 20);
        body.add("filter", filter);
        String rootUrl = getRootUrl();
        if (TextUtils.isEmpty(rootUrl)) {
            Log.d(TAG, "root path is empty");
            return "";
        }
        String url = rootUrl + URL_RECORDFILE_FILTER;
        try {
            Log.d(TAG, "request server file body: " + body);
            String result = FaceHttpUtils.postJson(url, body.toString());
            Log.d(TAG, "request server file result: " + result);
            if (result == null) {
                return "";
            }
            JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
            if (obj.get("code").getAsInt() == 0) {
                JsonArray array = obj.get("data").getAsJsonArray();
                for (JsonElement element : array) {
                    JsonObject recordFileObj = element.getAsJsonObject();
                    if (fileName.equals(recordFileObj.get("fileName").getAsString())) {
                        return recordFileObj.get("fileID").getAsString();
                    }
                }
            } else {
                Log.e(TAG, "request server file failed");
            }
        } catch (Throwable tr) {
            Log.e(TAG, "request server file failed: ", tr);
        }
        return "";
    }

    /**
     * True when currentServerIP starts with any uploaded IP stored for the file name; a database
     * error counts as not uploaded, which hands the file on for upload again.
     */
    private boolean isUploaded(String filename) {
        try {
            int index = filename.lastIndexOf("/");
            String fileName = filename.substring(index + 1);
            StorageFileDBTools tools = new StorageFileDBTools(helper);
            List<String> urlList = tools.getUploadedIPs(fileName);
            tools.close();
            for (String url : urlList) {
                if (currentServerIP.startsWith(url)) {
                    return true;
                }
            }
        } catch(Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Replaces task_data.dat in the app files directory with {serverIP, data:[orders]}. Nothing is
     * written while no server is known, so a written file always names its server. The instance
     * lock orders concurrent writers; the map lock is held only while the snapshot is taken, not
     * during file I/O.
     */
    private synchronized void saveData() {
        File file = new File(mcu.getFilesDir().getAbsolutePath() + "/task_data.dat");
        try {
            if (TextUtils.isEmpty(currentServerIP)) {
                return;
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            JsonObject jsonObject = new JsonObject();
            synchronized (workOrderInfoMapLock) {
                jsonObject.addProperty("serverIP", currentServerIP);
                List<WorkOrderInfo> workOrderList = new ArrayList<>();
                for (Map.Entry<String, WorkOrderInfo> workOrderInfoEntry : workOrderInfoMap.entrySet()) {
                    workOrderList.add(workOrderInfoEntry.getValue());
                }
                // Round-tripping through a string turns Gson's serialized list into a JsonElement
                // that can be nested under data.
                jsonObject.add("data", JsonParser.parseString(gson.toJson(workOrderList)));
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(jsonObject.toString().getBytes());
            outputStream.close();
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Loads the saved cache. A missing file returns quietly; a file for another server is deleted,
     * but during construction currentServerIP is still null, so the saved file is always accepted
     * and its server adopted. A parse error leaves whatever was already loaded.
     */
    private void readData() {
        try {
            String filename = mcu.getFilesDir().getAbsolutePath() + "/task_data.dat";
            byte[] data = FileUtils.readBinaryFile(filename);
            if (data == null) {
                return;
            }
            // new String(data) uses the platform default charset, matching the getBytes() call in
            // saveData.
            JsonObject jsonObject = JsonParser.parseString(new String(data)).getAsJsonObject();
            String localServerIP = jsonObject.get("serverIP").getAsString();
            synchronized (workOrderInfoMapLock) {
                if (currentServerIP != null && !localServerIP.equals(currentServerIP)) {
                    Log.e(TAG, "The current server (" + currentServerIP + ") " +
                            "is inconsistent with the data server (" + localServerIP + ")");
                    File file = new File(filename);
                    file.delete();
                    return;
                }
                currentServerIP = localServerIP;
                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                Type type = new TypeToken<ArrayList<WorkOrderInfo>>() {}.getType();
                ArrayList<WorkOrderInfo> workOrderList = gson.fromJson(jsonArray, type);
                for (WorkOrderInfo info : workOrderList) {
                    workOrderInfoMap.put(info.uid, info);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds one spoken string from the localized new-task prefix, the order name, and each job's
     * name and content. Example: prefix "P", order "O", jobs (a, x) and (b, y) → "P. O. a. x.. b.
     * y.. ".
     */
    private void playBellWorkOrderInfo(WorkOrderInfo detail) {
        List<WorkOrderJobInfo> jobs = detail.jobs != null ? detail.jobs : new ArrayList<>();
        String prefix = mcu.getString(R.string.HasNewTask);
        StringBuilder result = new StringBuilder(prefix);
        result.append(". ").append(detail.name).append(". ");
        for (WorkOrderJobInfo jobInfo : jobs) {
            WorkOrderJob job = jobInfo.job;
            String name = job.name;
            String content = job.content;
            result.append(name).append(". ").append(content).append(".. ");
        }
        String data = result.toString();
        TTSManager.speak(mcu, data);
    }

    /**
     * host:port string, compared by equality in init and by prefix against stored uploaded-IP
     * lists.
     */
    private String getServerIP() {
        return mcu.getServerParam().szServerAddr + ":" + mcu.getServerParam().iServerPort;
    }

    /**
     * Builds the server-side path of a file: the folder from getRemoteFileDirectory, a date
     * folder, then the upload name. Recording extensions outside the customize and common folders
     * are first renamed for upload using the device id. GPS files go under /temp/ and the
     * upper-cased device id instead.
     */
    private String getRemoteFilePathName(String filePath) {
        // 上传文件名处理
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if ((fileName.endsWith(".mkv") || fileName.endsWith(".aac") || fileName.endsWith(".mp4") ||
                fileName.endsWith(".jpg") || fileName.endsWith(".gps"))
                && !filePath.contains(MCUPath.MCU_PATH_CUSTOMIZE)
                && !filePath.contains(MCUPath.MCU_PATH_COMMON)) {
            fileName = Utils.getFixName2ForUpload(fileName, mcu.getMcuShareDate().getDeviceID());
        }

        // 获取日期
        String date = "";
        try {
            // The date is the second-to-last "_" part of the name; e.g. "X_D_T.mp4" → [X, D,
            // T.mp4] → "D". A name without "_" gives a one-part array, index -1 throws, and
            // today's yyyyMMdd is used.
            String[] split = fileName.split("_");
            date = split[split.length - 2];
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            date = BVTimeUtils.getCurrentTime("yyyyMMdd");
        }

        String deviceName = getRemoteFileDirectory(filePath);
        if (fileName.endsWith(".gps")) {
            return "/temp/" + mcu.getMcuShareDate().getDeviceID().toUpperCase() + "/" +
                    date + "/" + fileName;
        }
        return deviceName + "/" + date + "/" + fileName;
    }

    // 获取远程文件存放目录
    // 路径名为：/PU_<设备ID>/<视频：Video，照片：Photo，音频: Audio, gps: Gps>/
    private String getRemoteFileDirectory(String filePath) {
        // Checks run in order and the first folder marker found in the path wins; null or
        // unmatched paths get the bare device folder. The device id is upper-cased.
        String parentPath = "/PU_" + mcu.getMcuShareDate().getDeviceID().toUpperCase() + "/";
        if (filePath == null) {
            return parentPath;
        }
        if (filePath.contains(MCUPath.MPU_PATH_IMAGE)) {
            return parentPath + "Photo";
        }

        if (filePath.contains(MCUPath.MPU_PATH_VIDEO)) {
            return parentPath + "Video";
        }

        if (filePath.contains(MCUPath.MPU_PATH_AUDIO)) {
            return parentPath + "Audio";
        }

        if (filePath.contains(MCUPath.MPU_PATH_GPS)) {
            return parentPath + "Gps";
        }

        return parentPath;
    }

    /**
     * Same search as getJobInfo but answering only whether a match exists; an empty jobUid gives
     * false.
     */
    private boolean hasJob(WorkOrderInfo workOrder, String jobUid) {
        if (workOrder != null && workOrder.jobs != null && !workOrder.jobs.isEmpty()
                && !TextUtils.isEmpty(jobUid)) {
            for (WorkOrderJobInfo job : workOrder.jobs) {
                if (job != null && job.job != null &&jobUid.equals(job.job.uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the entry whose inner job uid equals jobUid; null for a null order, no jobs, an
     * empty jobUid, entries with no inner job, or no match.
     */
    private WorkOrderJobInfo getJobInfo(WorkOrderInfo workOrder, String jobUid) {
        if (workOrder != null && workOrder.jobs != null && !workOrder.jobs.isEmpty()
                && !TextUtils.isEmpty(jobUid)) {
            for (WorkOrderJobInfo job : workOrder.jobs) {
                if (job != null && job.job != null &&jobUid.equals(job.job.uid)) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Adapts a detail fetch to the push flow: failures are dropped silently, and success only
     * counts when the worker or an assistant is this device or user. The optional UI action runs
     * before the event is posted with the original args.
     */
    private class RequestDetailCallback implements Callback {
        private final int eventCode;
        private DetailCallback callback;

        public RequestDetailCallback(int eventCode, DetailCallback callback) {
            this.eventCode = eventCode;
            this.callback = callback;
        }

        @Override
        public void onResult(int result, Object[] args) {
            if (result != 0) {
                return;
            }
            WorkOrderInfo detail = (WorkOrderInfo) args[0];
            boolean hasWo = isCurrentDeviceOrUser(detail.worker, mcu.getServerParam());
            if (!hasWo) {
                if (detail.assistUsers != null && !detail.assistUsers.isEmpty()) {
                    for (WorkOrderUser assistUser : detail.assistUsers) {
                        if (isCurrentDeviceOrUser(assistUser, mcu.getServerParam())) {
                            hasWo = true;
                            break;
                        }
                    }
                }
            }
            if (hasWo) {
                if (callback != null) {
                    callback.onSuccess(detail);
                }
                EventBus.getDefault().post(new EventBusMessage(eventCode, args));
            }
        }
    }

    /**
     * Action run for a relevant order detail; may be null, as for completed orders.
     */
    private interface DetailCallback {
        void onSuccess(WorkOrderInfo detail);
    }

    /**
     * A "pu" entry matches the device client id and a "user" entry matches the login name, both
     * ignoring case; any other type, or a null argument, is no match. Example: type pu, id "abc",
     * client "ABC" → true; type user, id "ABC" → true only if the user name is "ABC".
     */
    public static boolean isCurrentDeviceOrUser(WorkOrderUser user, BVCU_ServerParam serverParam) {
        if (user == null || serverParam == null) {
            return false;
        }
        if ("pu".equals(user.type)) {
            return user.id.equalsIgnoreCase(serverParam.szClientID);
        }
        if ("user".equals(user.type)) {
            return user.id.equalsIgnoreCase(serverParam.szUserName);
        }
        return false;
    }
}
