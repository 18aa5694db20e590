/*
 * Keeps a local SQLite copy of server records in step with pushes that arrive over a WebSocket. A
 * sqlite_sync message whose id directly follows the local last id is applied on its own. Any other
 * id triggers a paged catch-up through FaceHttpUtils.postJson, and a data_version mismatch instead
 * wipes the local data and downloads the whole database file. Vehicle changes notify the callback
 * with method 0, while person changes schedule one delayed face reload, shared through
 * uploadThread and uploadMemoryLock. Base socket handling comes from BaseWebSocketListener, and
 * reconnected opens a new socket through createFaceWebSocket2.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.libbvface.entity.PostSqliteUpdateResultEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.util.FaceHttpUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;
import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceWebSocketListenerV2 extends BaseWebSocketListener {
    /**
     * Static flag cleared on reconnect and on clear; nothing in this class sets it to true.
     */
    public static boolean alreadyRegister = false;

    private static FaceWebSocketListenerV2 faceWebSocketListener;
    private final Context context;
    private IWebSocketNotifyCallBack webSocketNotifyCallBack;
    private final Gson gson;
    private final FaceDBAdapter faceAdapter;
    /**
     * Pending reload thread, non-null only from scheduling until uploadRunnable finishes; it is
     * read and written under uploadMemoryLock.
     */
    private Thread uploadThread;
    private final Lock uploadMemoryLock = new ReentrantLock();

    public FaceWebSocketListenerV2(Context context) {
        super("FaceWebSocket", context);
        this.context= context;
        gson = new Gson();
        faceAdapter = FaceDBAdapter.getInstance(context);
    }

    @Override
    public void reconnected() {
        alreadyRegister = false;
        FaceHttpUtils.createFaceWebSocket2(context);
    }

    /**
     * Lazily created shared instance; later calls ignore their context argument.
     */
    public static FaceWebSocketListenerV2 getInstance(Context context) {
        if(faceWebSocketListener==null){
            faceWebSocketListener=new FaceWebSocketListenerV2(context);
        }
        return faceWebSocketListener;
    }
    public void setWebSocketNotifyCallBack(IWebSocketNotifyCallBack webSocketNotifyCallBack) {
        this.webSocketNotifyCallBack = webSocketNotifyCallBack;
    }

    public void initSyncData() {
        if (webSocketNotifyCallBack != null) {
            webSocketNotifyCallBack.initData();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Expects a JSON object with a string type and an object field; if either is missing,
        // JSONException is thrown and logged, and any type other than sqlite_sync is ignored after
        // logging.
        Log.i(TAG, "FaceWebSocketListener onMessage:" + text);
        try {
            JSONObject jsonObject = new JSONObject(text);
            String type = jsonObject.getString("type");
            JSONObject object = jsonObject.getJSONObject("object");
            Log.d(TAG, "Type: " + type);
            Log.d(TAG, "Object: " + object.toString());
            if(type != null && type.equals("sqlite_sync")) {
                JSONObject sqlite_sync_object = object.getJSONObject("sqlite_sync");
                PostSqliteUpdateResultEntity.DataInfo tmp_data_info = gson.fromJson(sqlite_sync_object.toString(), PostSqliteUpdateResultEntity.DataInfo.class);
                // A payload that maps to nothing, or that has no id, is dropped without touching
                // the local database.
                if (tmp_data_info == null || tmp_data_info.id == null) {
                    return;
                }

                int id = tmp_data_info.id;

                Log.d(TAG, "id: " + id + ", last id: " + faceAdapter.getSqliteDBLastID());
                // Only an id exactly one past the local last id is applied directly: with a last
                // id of 100, a pushed 101 takes this branch, while 105 or a repeated 100 both fall
                // to the catch-up below, which starts at 101.
                if (tmp_data_info.id - faceAdapter.getSqliteDBLastID() == 1) {
                    faceAdapter.updateSqliteDB(tmp_data_info);
                    if (tmp_data_info.tab_name != null && tmp_data_info.tab_name.equals("vehicles") &&
                            webSocketNotifyCallBack != null) {
                        webSocketNotifyCallBack.notify(0, "");
                    } else if (tmp_data_info.tab_name != null && (tmp_data_info.tab_name.equals("people") || tmp_data_info.tab_name.contains("person"))) {
                        // For people, or any tab_name containing person, a short-lived thread
                        // takes the lock and starts uploadThread only when none is pending, so a
                        // burst of person updates within five seconds leads to a single reload.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadMemoryLock.lock();
                                if(uploadThread == null) {
                                    uploadThread = new Thread(uploadRunnable);
                                    uploadThread.start();
                                }
                                uploadMemoryLock.unlock();
                            }
                        }).start();
                    }
                } else {
                    // Records were missed: fetch them page by page from the server
                    int start_id = faceAdapter.getSqliteDBLastID() + 1;
                    // Example: local last id 100 and pushed id 105 give a first request with
                    // start_id 101 and page_size 20. The loop ends once the local last id reaches
                    // the server's end_id, or when a page adds no new rows.
                    int end_id = 0;
                    // Runs synchronously on the thread that delivers the message, with one HTTP
                    // request per page.
                    do {
                        JSONObject post_info = new JSONObject();
                        post_info.put("page_size", 20);
                        post_info.put("start_id", start_id);
                        String result = FaceHttpUtils.postJson(FaceHttpUtils.NEW_API_BVALG_SQLITE, post_info.toString());
                        PostSqliteUpdateResultEntity postSqliteUpdateResultEntity = gson.fromJson(result, PostSqliteUpdateResultEntity.class);
                        // A non-zero code, or a missing end_id or data_version, ends the catch-up
                        // and leaves the rows applied so far in place.
                        if (postSqliteUpdateResultEntity.code == null || postSqliteUpdateResultEntity.code.intValue() != 0
                                || postSqliteUpdateResultEntity.end_id == null || postSqliteUpdateResultEntity.data_version == null) {
                            return;
                        }
                        // A different data_version means the local rows are not patched: they are
                        // deleted and the full database is fetched in the background, which ends
                        // the catch-up.
                        if (postSqliteUpdateResultEntity.data_version.intValue() != faceAdapter.getSqliteDBVersion()) {
                            faceAdapter.deleteAll();
                            downloadSqliteFile();
                            return;
                        }
                        faceAdapter.updateSqliteDB(postSqliteUpdateResultEntity.data_list);
                        end_id = postSqliteUpdateResultEntity.end_id;
                        Log.d(TAG, "start id:" + start_id + ", did id:" + faceAdapter.getSqliteDBLastID() + ", end id:" + end_id);
                        int last_id = faceAdapter.getSqliteDBLastID();
                        // If a page did not move the local last id to start_id or beyond, the loop
                        // stops instead of requesting the same start_id again.
                        if (last_id < start_id) {
                            break;
                        }
                        start_id = last_id + 1;
                    } while (start_id <= end_id);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "onMessage error:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // A one-shot timer notifies the callback with method -1 five seconds after the open;
        // cancel stops only this task.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (webSocketNotifyCallBack != null) {
                    webSocketNotifyCallBack.notify(-1, "");
                }
                cancel();
            }
        }, 5000);
    }

    @Override
    public void clear() {
        // Also resets the registration flag after the base cleanup.
        super.clear();
        alreadyRegister = false;
    }

    /**
     * Waits five seconds so further person updates can build up, then reloads face data with true
     * and clears uploadThread under the lock, so the next update schedules a new reload.
     */
    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uploadMemoryLock.lock();
            faceAdapter.loadFaceRegisterInfos(true);
            uploadThread = null;
            uploadMemoryLock.unlock();
        }
    };

    /**
     * Downloads the server database to files/databases/sqlite.db on a background thread, then
     * loads it through faceAdapter.
     */
    private void downloadSqliteFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File filesDir = context.getFilesDir();
                if (!filesDir.exists())
                    filesDir.mkdirs();
                File dataDir = new File(filesDir, "databases/");
                if (!dataDir.exists())
                    dataDir.mkdirs();
                File sqliteFile = new File(dataDir, "sqlite.db");
                try {
                    // The latch blocks this thread until either download callback fires; the
                    // one-element array lets the anonymous listener hand its exception back.
                    CountDownLatch latch = new CountDownLatch(1);
                    Exception[] failed = new Exception[]{null};
                    FaceHttpUtils.download(FaceHttpUtils.NEW_API_BVALG_SQLITE, null, sqliteFile, new FaceHttpUtils.DownloadListener() {
                        @Override
                        public void onSuccess(File file) {
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            failed[0] = e;
                            latch.countDown();
                        }
                    });

                    latch.await();

                    if(failed[0] != null) {
                        Log.e(TAG, "Download failed: "+ failed[0].getMessage());
                    }

                    // The load is attempted even after a failed download, and a non-empty error
                    // string deletes the file.
                    String error = faceAdapter.loadSqliteDB();
                    if(!TextUtils.isEmpty(error)) {
                        sqliteFile.delete();
                        Log.e(TAG, "load error: " + error);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Download failed: "+ e.getMessage());
                }
            }
        }).start();
    }
}
