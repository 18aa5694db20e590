/*
 * Downloads work-order files, one task per uid at a time, and reports each result to its callbacks
 * on the main thread. downTaskMap maps a uid to its DownFileInfo. The add methods either create an
 * entry and queue a DownloadRunnable, or attach a callback to an entry that already exists. When a
 * download ends, onResult posts to the main handler. There it sets the status, calls and clears
 * the callbacks, and removes the entry, all under the same locks. Every path that takes both locks
 * takes downTaskMap first and then callbackList.
 */
package com.mivibex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkOrderFileManager {

    public static final int FILE_NOT_DOWNLOAD = 0;
    public static final int FILE_WAIT_DOWNLOAD = 1;
    public static final int FILE_DOWNLOADING = 2;
    public static final int FILE_SUCCESS_DOWNLOAD = 3;
    public static final int FILE_FAIL_DOWNLOAD = -1;
    private static final String TAG = "WorkOrderFileManager";
    private final MCUApplication mcu;
    private final Context context;
    private final ExecutorService executor;
    private final Map<String, DownFileInfo> downTaskMap = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected WorkOrderFileManager(Context context) {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        // The core size is 0 and the queue is unbounded, so the pool normally keeps a single
        // worker. Downloads therefore run one after another, and the worker ends after 10 s idle.
        this.executor = new ThreadPoolExecutor(0, 8,10L, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 添加下载任务
     * @param uid           工单文件唯一id
     * @param path          工单文件保存路径
     * @param url           工单文件下载URL
     */
    public void addDownloadTask(String uid, String path, String url) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            // A uid that is already queued or downloading is ignored, together with this call's
            // path and url.
            if(info == null) {
                File file = new File(path);
                // An existing file at path means no entry and no download are created.
                if(file.exists()) {
                    Log.w(TAG, "file " + path + " is exist!");
                    return;
                }
                info = new DownFileInfo();
                info.uid = uid;
                info.url = url;
                info.path = path;
                info.status = FILE_WAIT_DOWNLOAD;
                downTaskMap.put(uid, info);

                // execute is called while the map lock is held. This is safe because run takes
                // only the callbackList lock.
                executor.execute(new DownloadRunnable(info));
            }
        }
    }

    /**
     * 添加下载任务或添加监听下载任务
     * @param uid           工单文件唯一id
     * @param path          工单文件保存路径, 如果文件已存在，则不回调
     * @param url           工单文件下载URL
     * @param callback      下载结果回调
     */
    public void addTaskOrListener(String uid, String path, String url, Callback callback) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            // When the file already exists, the method returns before the callback is stored, so
            // that callback is never called.
            if(info == null) {
                File file = new File(path);
                if(file.exists()) {
                    Log.w(TAG, "file " + path + " is exist!");
                    return;
                }
                info = new DownFileInfo();
                info.uid = uid;
                info.url = url;
                info.path = path;
                info.status = FILE_WAIT_DOWNLOAD;
                info.callbackList.add(callback);
                downTaskMap.put(uid, info);

                executor.execute(new DownloadRunnable(info));
            } else {
                // Locks are taken in the order downTaskMap then callbackList. onResult takes them
                // in the same order.
                synchronized (info.callbackList) {
                    info.callbackList.add(callback);
                }
            }
        }
    }

    /**
     * 添加下载任务回调
     * @param uid           工单文件唯一id
     * @param callback      下载结果回调
     */
    public void addDownloadCallback(String uid, Callback callback) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            // For an unknown or finished uid, the callback is dropped and never called.
            if(info != null) {
                synchronized (info.callbackList) {
                    info.callbackList.add(callback);
                }
            }
        }
    }


    public String getDownloadPath(String uid) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            if(info != null) {
                return info.path;
            }
            return null;
        }
    }

    /**
     * 获取下载状态
     * @param uid       工单文件唯一id
     * @return          下载状态
     */
    public int getDownloadStatus(String uid) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            if(info != null) {
                return info.status;
            }
            // Also returned once a task has finished, because onResult removes the entry.
            return FILE_NOT_DOWNLOAD;
        }
    }

    /**
     * 是否下载失败
     * @param uid           工单文件唯一id
     * @return              是否下载失败
     */
    public boolean isDownloadFailed(String uid) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            if(info != null) {
                return info.status == FILE_FAIL_DOWNLOAD;
            }
            return false;
        }
    }

    /**
     * 是否下载失败，或添加下载任务回调
     * @param uid           工单文件唯一id
     * @return              是否下载失败
     */
    public boolean checkFailedOrAddListener(String uid, Callback callback) {
        synchronized (downTaskMap) {
            DownFileInfo info = downTaskMap.get(uid);
            if(info != null) {
                synchronized (info.callbackList) {
                    // The status check and the add happen under callbackList, the same lock
                    // onResult holds while setting the final status. A callback is therefore added
                    // either before its results are delivered, or not at all.
                    if(info.status != FILE_FAIL_DOWNLOAD) {
                        info.callbackList.add(callback);
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 清空下载任务队列
     */
    public void clear() {
        // Only forgets the entries. Queued or running downloads still finish and call their own
        // callbacks.
        synchronized (downTaskMap) {
            downTaskMap.clear();
        }
    }

    private class DownloadRunnable implements Runnable {
        private final DownFileInfo info;

        public DownloadRunnable(DownFileInfo info) {
            this.info = info;
        }

        /**
         * Code 0 means success and any other code means failure. Callbacks receive this raw code
         * (0 or 4 here), not a FILE_ constant, and they run on the main thread while both locks
         * are held.
         */
        private void onResult(int code) {
            handler.post(()->{
                synchronized (downTaskMap) {
                    synchronized (info.callbackList) {
                        if(code != 0) {
                            info.status = FILE_FAIL_DOWNLOAD;
                        } else {
                            info.status = FILE_SUCCESS_DOWNLOAD;
                        }
                        Iterator<Callback> iterator = info.callbackList.iterator();
                        for(; iterator.hasNext();) {
                            Callback callback = iterator.next();
                            callback.onResult(info.uid, code);
                        }
                        info.callbackList.clear();
                    }
                    // The identity check keeps a newer entry for the same uid, for example one
                    // added after clear(), from being removed by an older task.
                    if(downTaskMap.get(info.uid) == info) {
                        downTaskMap.remove(info.uid);
                    }
                }
            });
        }

        @Override
        public void run() {
            synchronized (info.callbackList) {
                // Set under callbackList, the lock that checkFailedOrAddListener holds when it
                // reads the status.
                info.status = FILE_DOWNLOADING;
            }
            FaceHttpUtils.download(info.url, null, new File(info.path), new FaceHttpUtils.DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    // A downloaded file that FileUtils.isTextFile accepts is deleted and reported
                    // with failure code 4.
                    if(FileUtils.isTextFile(file)) {
                        file.delete();
                        DownloadRunnable.this.onResult(4);
                    } else {
                        DownloadRunnable.this.onResult(0);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    DownloadRunnable.this.onResult(4);
                }
            });
        }
    }

    /**
     * The fields are private, but the enclosing manager reads and writes them directly. status
     * starts at FILE_NOT_DOWNLOAD and callbackList is created once for each entry.
     */
    public static class DownFileInfo {
        private String uid;
        private int status = FILE_NOT_DOWNLOAD;
        private String path;
        private String url;
        private final List<Callback> callbackList = new ArrayList<>();
    }

    /**
     * status receives onResult's code: 0 for success, 4 for failure.
     */
    public interface Callback {
        void onResult(String uid, int status);
    }
}
