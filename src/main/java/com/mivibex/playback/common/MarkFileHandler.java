/*
 * Keeps a queue of file paths to be marked and renames each one on a single background thread by
 * adding an "IMP_" prefix. It then tells the main module to update its records and upload the
 * file. restoreVideoMark reverses this on its own thread by dropping the first four characters of
 * the name. After each successful rename, the registered UpdateCallback runs on the main thread
 * with the old and new paths. init must run before the queue or the worker is used, and unInit
 * tears everything down and discards the shared instance.
 */
package com.mivibex.playback.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mivibex.bigwheel.util.IBVMainModuleMethod;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MarkFileHandler {
    private final String TAG = "MarkFileHandler";
    /**
     * Null until init and again after unInit; addFile, removeFile and handlerVideoFileMark all
     * dereference it.
     */
    private ConcurrentLinkedQueue<String> videoMarkList = null;
    private Context mContext;
    private IBVMainModuleMethod ibvMainModuleMethod = null;
    private ExecutorService executorService = null;
    /**
     * True while a worker task is draining the queue; it is read and written only under this
     * object's lock.
     */
    private boolean isRunning;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateCallback callback;

    private static MarkFileHandler instance;

    public MarkFileHandler() {
    }

    /**
     * Creates the shared instance on first use under a class lock. After unInit clears it, the
     * next call builds a new instance that needs init again.
     */
    public static MarkFileHandler getInstance() {
        if (instance == null) {
            synchronized (MarkFileHandler.class) {
                if (instance == null) {
                    instance = new MarkFileHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        this.ibvMainModuleMethod = ARouter.getInstance().navigation(IBVMainModuleMethod.class);
        videoMarkList = new ConcurrentLinkedQueue<>();
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdownNow tries to interrupt a running worker and drops tasks not yet started. Clearing
     * the fields turns later writeLog calls into no-ops and skips callbacks already posted to the
     * main thread.
     */
    public void unInit() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = null;
        }
        this.mContext = null;
        this.ibvMainModuleMethod = null;
        this.videoMarkList = null;
        this.callback = null;
        instance = null;
    }

    //执行处理文件重命名
    public synchronized void handlerVideoFileMark() {
        // A second call while a worker is active returns at once; the active worker also processes
        // paths added in the meantime.
        if (isRunning) {
            return;
        }
        isRunning = true;
        executorService.execute(() -> {
            while (true) {
                while (!videoMarkList.isEmpty()) {
                    //处理标志
                    String filePath = videoMarkList.poll();
                    renameAndUpdateDatabase(filePath);
                }
                // The emptiness check and the reset of isRunning share the lock with addFile. A
                // path added after the inner loop drains is either seen here and processed on the
                // next pass, or added after isRunning is false, in which case another
                // handlerVideoFileMark call is needed to process it.
                synchronized (MarkFileHandler.this) {
                    if (videoMarkList.isEmpty()) {
                        isRunning = false;
                        break;
                    }
                }
            }
        });
    }

    // 重命名文件并更新数据库
    private void renameAndUpdateDatabase(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            // For example, "/sd/rec/a.mp4" becomes "/sd/rec/IMP_a.mp4". With no slash, lastIndexOf
            // gives -1, so the whole path is the name and the new path is "IMP_" followed by it.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String fileMarkName = "IMP_" + fileName;
            String newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + fileMarkName;
            Log.d(TAG, "originFilePath:" + filePath + " newFilePath:" + newFilePath);
            writeLog("HandlerMarkFile", "Start Mark", filePath, newFilePath);
            File newFile = new File(newFilePath);
            boolean flag = file.renameTo(newFile);
            // Records and the upload queue are updated only after a successful rename; a failed
            // rename is logged and the worker moves on to the next path.
            if (flag) {
                // 更新数据库
                if (ibvMainModuleMethod != null) {
                    ibvMainModuleMethod.updateFileNameAndMark(fileName, fileMarkName, true);
                    ibvMainModuleMethod.addToUploadQueue(newFile, true);
                }

                // The callback field is read when the posted task runs on the main thread, not
                // when it is posted.
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.updateVideoList(filePath, newFilePath);
                    }
                });
                Log.d(TAG, "Mark Success");
                writeLog("HandlerMarkFile", "Mark Success");
            } else {
                Log.w(TAG, "Mark Failed, Reason: Rename Fail");
                writeLog("HandlerMarkFile", "Mark Failed", "Rename Fail");
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so one bad path doesn't end the worker loop.
            Log.e(TAG, "Mark File Error", e);
        }
    }


    //添加文件
    public void addFile(String filePath) {
        // A path already in the queue is not added again.
        if (videoMarkList.contains(filePath)) {
            return;
        }
        synchronized (this) {
            //添加文件
            videoMarkList.add(filePath);
        }
    }

    //移除文件
    public void removeFile(String filePath) {
        synchronized (this) {
            videoMarkList.remove(filePath);
        }
    }

    //获取待重命名的录像文件列表
    public ConcurrentLinkedQueue<String> getVideoMarkList() {
        return videoMarkList;
    }

    public void restoreVideoMark(String filePath) {
        // Each call starts its own thread instead of using the executor, so restores run apart
        // from the mark queue.
        new Thread(() -> {
            try {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // Drops the first four characters, the length of "IMP_", so "IMP_a.mp4" becomes
                // "a.mp4". A name shorter than four characters throws, and the catch below logs
                // it.
                String fileMarkName = fileName.substring(4);
                String newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + fileMarkName;
                Log.d(TAG, "originFilePath:" + filePath + " newFilePath:" + newFilePath);
                writeLog("RestoreMarkFile", "Start Restore", filePath, newFilePath);
                File newFile = new File(newFilePath);
                boolean flag = file.renameTo(newFile);
                if (flag) {
                    // 更新数据库
                    if (ibvMainModuleMethod != null) {
                        ibvMainModuleMethod.updateFileNameAndMark(fileName, fileMarkName, false);
                        ibvMainModuleMethod.addToUploadQueue(newFile, false);
                    }

                    mainHandler.post(() -> {
                        if (callback != null) {
                            callback.updateVideoList(filePath, newFilePath);
                        }
                    });
                    Log.d(TAG, "Restore Mark Success");
                    writeLog("RestoreMarkFile", "Restore Mark Success");
                } else {
                    Log.w(TAG, "Restore Mark Failed, Reason: Rename Fail");
                    writeLog("RestoreMarkFile", "Restore Mark Failed", "Rename Fail");
                }
            } catch (Exception e) {
                Log.e(TAG, "Restore Mark Error", e);
            }
        }).start();
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public interface UpdateCallback {
        void updateVideoList(String originFilePath, String newFilePath);
    }


    public void writeLog(String action, final Object... params) {
        // Action logging goes through the main module and does nothing while that module is null,
        // as before init or after unInit.
        if (ibvMainModuleMethod != null) {
            ibvMainModuleMethod.writeActionInfo(action, params);
        }
    }
}
