/*
 * Caches the pinned-contact list and mirrors add, remove and fetch requests against the server's
 * contact endpoints. init must run before any request method, because the executor they submit to
 * is created there. After unInit, the executor and handler are gone, and the next getInstance
 * builds a new manager that still needs init. The cache is a copy-on-write list, so the main
 * thread can iterate it while the worker rewrites it.
 */
package com.mivibex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.entity.SetTopInfo;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.service.MCUApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton keeping a local list of pinned contacts in step with the server. Requests run one at a
 * time on a single worker thread and results are posted to the main thread. Result codes: 1 no
 * root URL, 2 empty reply, 3 reply not valid JSON or lacking its fields, 4 server code not 0, 6 empty
 * id; other values come from FaceHttpUtils.requestListItem.
 */
public class SetTopManager {

    /**
     * getValue supplies the contacttype string sent when a contact is pinned.
     */
    public enum ContactType {
        User("User"),
        PU("PU"),
        IMGroup("IMGroup"),
        UserGroup("UserGroup"),
        PUGroup("PUGroup");

        private String type;

        ContactType(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }
    }

    private final String TAG = "SetTopManager";

    public static interface Callback {
        public void onResult(int resultcode ,Object[] objects);
    }
    private static SetTopManager instance;
    private MCUApplication mcu;
    private ExecutorService executorService = null;
    /**
     * Posts results on the main looper. unInit sets it to null, which notifyCallback treats as a
     * signal to drop results.
     */
    private Handler handler;

    private final String URL_ADD_SETTOP = "/bvse/bvcsp/v1/contact/settop";
    /**
     * The {id} placeholder is replaced with the numeric pin id.
     */
    private final String URL_DELETE_SETTOP = "/bvse/bvcsp/v1/contact/settop/{id}";
    private final String URL_GET_SETTOP_LIST = "/bvse/bvcsp/v1/contact/settops";
    private List<SetTopInfo> setTopInfos = new CopyOnWriteArrayList<>();


    public SetTopManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The second null check inside the lock stops two threads from each creating an instance.
     */
    public static SetTopManager getInstance() {
        if (instance == null) {
            synchronized (SetTopManager.class) {
                if (instance == null) {
                    instance = new SetTopManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow interrupts a running task. Removing the queued callbacks and nulling the handler
     * means results from any late task are dropped.
     */
    public void unInit() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = null;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        setTopInfos.clear();
        instance = null;
    }

    private String getRootUrl() {
        return HttpApiManager.getInstance().getRootUrl();
    }

    /**
     * 获取全部置顶设备信息
     */
    public void getAllSetTopInfos(Callback callback) {
        // On success the whole cache is replaced, and the callback receives the live cache list
        // itself, not a copy.
        executorService.execute(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                notifyCallback(1, null, callback);
                return;
            }
            // A first value of 0 means success; any other value is passed on as the result code.
            Pair<Integer, List<SetTopInfo>> pair = FaceHttpUtils.requestListItem(rootUrl + URL_GET_SETTOP_LIST, SetTopInfo.class, null);
            if (pair.first == 0) {
                List<SetTopInfo> result = pair.second;
                setTopInfos.clear();
                setTopInfos.addAll(result);
                notifyCallback(pair.first, new Object[]{setTopInfos},callback);
            } else {
                notifyCallback(pair.first, null, callback);
            }
        });
    }

    /**
     * 获取指定ID的置顶设备信息
     */
    public void getSetTopInfoById(String id, Callback callback) {
        executorService.execute(() -> {
            // The id check runs on the worker, so even code 6 reaches the caller on the main
            // thread.
            if (TextUtils.isEmpty(id)) {
                notifyCallback(6, null, callback);
                return;
            }
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                notifyCallback(1, null, callback);
                return;
            }
            // Uses the list endpoint with a match filter; the result goes only to the callback and
            // is not stored in the cache.
            String getUrl = rootUrl + URL_GET_SETTOP_LIST;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("match",id);
            Pair<Integer, List<SetTopInfo>> pair = FaceHttpUtils.requestListItem(getUrl, SetTopInfo.class, jsonObject);
            if (pair.first == 0) {
                notifyCallback(pair.first, new Object[]{pair.second},callback);
            } else {
                notifyCallback(pair.first, null, callback);
            }
        });
    }


    /**
     * 添加置顶设备
     * @param contactid 置顶设备id
     * @param contactType 置顶类型
     */
    public void addSetTopDevice(String contactid, ContactType contactType, Callback callback) {
        executorService.execute(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                notifyCallback(1, null, callback);
                return;
            }
            String url = rootUrl + URL_ADD_SETTOP;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("contactid", contactid);
            jsonObject.addProperty("contacttype", contactType.getValue());
            String result = FaceHttpUtils.postJson(url, jsonObject.toString());
            if (TextUtils.isEmpty(result)) {
                notifyCallback(2, null, callback);
                return;
            }
            try {
                Log.d(TAG, "addSetTopDevice result:" + result);
                JsonObject response = JsonParser.parseString(result).getAsJsonObject();
                // A missing code or data member throws inside the try and is reported as code 3.
                int code = response.get("code").getAsInt();

                if (code == 0) {
                    JsonObject data = response.get("data").getAsJsonObject();
                    int id = data.get("id").getAsInt();
                    SetTopInfo info = new SetTopInfo(id, contactid, contactType.getValue());
                    // Duplicates are found by server id. If that id is already cached, nothing is
                    // added, but code 0 and the new info are still reported.
                    boolean isContain = false;
                    if (!setTopInfos.isEmpty()) {
                        for (SetTopInfo setTopInfo : setTopInfos) {
                            if (setTopInfo.id == info.id) {
                                isContain = true;
                                break;
                            }
                        }
                    }
                    if (!isContain) {
                        setTopInfos.add(info);
                    }
                    notifyCallback(0, new Object[]{info}, callback);
                } else {
                    notifyCallback(4, null, callback);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "addSetTopDevice error", e);
                notifyCallback(3, null, callback);
            }
        });
    }

    /**
     * 取消置顶设备
     * @param id 置顶设备id
     */
    public void cancelSetTopDevice(int id, Callback callback) {
        executorService.execute(() -> {
            String rootUrl = getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                notifyCallback(1, null, callback);
                return;
            }
            // For example, id 42 gives rootUrl + "/bvse/bvcsp/v1/contact/settop/42".
            String url = rootUrl + URL_DELETE_SETTOP.replace("{id}", String.valueOf(id));
            String result = FaceHttpUtils.delete(url, null);
            if (TextUtils.isEmpty(result)) {
                notifyCallback(2, null, callback);
                return;
            }
            try {
                Log.d(TAG, "cancelSetTopDevice result:" + result);
                JsonObject response = JsonParser.parseString(result).getAsJsonObject();
                int code = response.get("code").getAsInt();

                if (code == 0) {
                    if (!setTopInfos.isEmpty()) {
                        // Removing during this loop is allowed because the copy-on-write iterator
                        // walks a snapshot.
                        for (SetTopInfo setTopInfo : setTopInfos) {
                            if (id == setTopInfo.id) {
                                setTopInfos.remove(setTopInfo);
                                // Ids are unique, so the walk ends at the first match.
                                break;
                            }
                        }
                    }
                    // Code 0 is reported even when the id was not in the cache.
                    notifyCallback(0, null, callback);
                } else {
                    notifyCallback(4, null, callback);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "cancelSetTopDevice error", e);
                notifyCallback(3, null, callback);
            }
        });
    }

    /**
     * 判断指定设备是否已置顶
     * @param deviceId 设备id
     * @return 是否已置顶
     */
    public boolean isAlreadySetTop(String deviceId) {
        // Matches on the contact id, not the server pin id, and answers from the cache alone
        // without a request.
        if (setTopInfos.isEmpty() || TextUtils.isEmpty(deviceId)) {
            return false;
        }

        for (SetTopInfo info : setTopInfos) {
            if (deviceId.equals(info.contactid)){
                return true;
            }
        }
        return false;
    }

    /**
     * The live cache is returned, so callers see later updates and can change it.
     */
    public List<SetTopInfo> getSetTopInfos() {
        return setTopInfos;
    }


    /**
     * A null callback, or a manager already uninitialised, drops the result; otherwise it is
     * delivered on the main looper after the worker has updated the cache.
     */
    private void notifyCallback(int resultCode, Object[] objects, Callback callback) {
        // The field is read once into a local, so unInit nulling it after the check cannot break
        // the post.
        Handler handler = this.handler;
        if (callback == null || handler == null) {
            return;
        }
        handler.post(() -> {
            callback.onResult(resultCode, objects);
        });
    }
}
