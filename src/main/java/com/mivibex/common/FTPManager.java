/*
 * Queues local files and uploads them one at a time to an FTP server, keeping each file's upload
 * status in the storage-file database. Work enters the queue through the public addToUploadQueue
 * overloads, or through messages on a private HandlerThread that scan the database on a schedule
 * (auto upload) or retry earlier failures (re-upload). startUpload then drains the shared queue on
 * a new worker thread: it connects, resumes or restarts the remote copy, and reports progress and
 * results to the registered callbacks. The queue, the failed-file map, the cancel path and the
 * current file are shared between threads and guarded by synchronized blocks. init must run before
 * anything that posts to the handler, because the handler is created there.
 */
package com.mivibex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.entity.FTPParam;
import com.mivibex.entity.FTPSetting;
import com.mivibex.entity.FTPUploadFileInfo;
import com.mivibex.framework.system.CNetwork;
import com.mivibex.framework.system.IUnit;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FileSyncUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Process-wide singleton. Public calls may come from any thread, scans run on the HandlerThread,
 * and transfers run on a separate worker thread started by startUpload.
 */
public class FTPManager {
    /**
     * Codes zero and above mean the upload did not fail. notifyUploadResult marks the database row
     * with status -1 for every negative code, but only ResultCodeFailed is queued for automatic
     * re-upload.
     */
    public static final int ResultCodeSuccess = 0;
    public static final int ResultCodePause = 1;
    public static final int ResultCodeNoExist = 2;
    public static final int ResultCodeCancel = 3;
    public static final int ResultCodeFailed = -1;
    public static final int ResultCodeDeleteFailed = -2;
    public static final int ResultCodeSetWorkDirFailed = -4;
    private static final String TAG = "FTPManager";
    /**
     * Message codes handled by MyHandler; checkNeedUploadFile, checkAndReUpload and
     * resetFileUploadStatus post them.
     */
    private static final int HANDLER_CHECK_AUTO_UPLOAD = 1;
    private static final int HANDLER_CHECK_REUPLOAD = 2;
    private static final int HANDLER_RESET_UPLOAD_STATE = 3;
    private static FTPManager instance = null;
    private final MCUApplication mcu;
    private final MPUApplication mpu;
    private final MCUDBHelper helper;

    /**
     * Pending uploads in first-in, first-out order, with no two entries sharing an absolute path
     * (see exists). This list is also the lock for currentUploadingFileInfo and
     * needCancelUploadingFilePath, so a poll and the "current file" update happen as one step.
     */
    private final LinkedList<FTPUploadFileInfo> uploadQueue = new LinkedList<>();
    /**
     * Files whose last attempt returned ResultCodeFailed while auto re-upload was on, keyed by
     * absolute path. HANDLER_CHECK_REUPLOAD empties the map into the queue.
     */
    private final Map<String, FTPUploadFileInfo> uploadFailedMap = new HashMap<>();
    /**
     * Guarded by itself. Callbacks are invoked while this lock is held.
     */
    private final List<OnFileUploadCallback> callbackList = new ArrayList<>();
    private HandlerThread handlerThread;
    private MyHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment startUpload launches a worker until that worker finishes, so at most
     * one worker drains the queue at a time.
     */
    private boolean uploading = false;
    /**
     * Parameters of the most recent connect. connect compares new parameters against these to
     * decide whether to reuse the open session.
     */
    private FTPParam ftpParam;
    private FTPUploadFileInfo currentUploadingFileInfo;
    /**
     * Set by removeFromUploadQueue when the target is the file being sent. uploadFile checks it
     * after every chunk, and needCancelCurrentUploading clears it.
     */
    private String needCancelUploadingFilePath; // 需要取消上传的文件路径
    /**
     * The server's working directory right after login. It is prepended to remote paths that do
     * not start with "/".
     */
    private String defaultFtpPath = "";
    private FTPClient ftpClient;

    /**
     * elapsedRealtime of the last progress callback, used for the 500 ms throttle in
     * notifyProgress.
     */
    private long lastSendProgressTime = 0;
    /**
     * A latch: it is set on the first usable network event and cleared when the network is lost,
     * so each connectivity period triggers at most one check.
     */
    private boolean checkFTPUpload = false; // 是否已经开启FTP上传检测

    /**
     * Both methods are called on the upload worker thread while the callback list lock is held, so
     * implementations should return quickly and not call add or remove from another thread that
     * waits on them.
     */
    public interface OnFileUploadCallback {
        void onUploadProgress(String filename, int fileType, int progress);

        void onUploadResult(String filename, String remoteName, int fileType, int status);
    }

    /**
     * The instance is created lazily under the class lock. The context's application object must
     * be an MCUApplication, or the cast in the constructor throws.
     */
    public static synchronized FTPManager getInstance(Context context) {
        if (instance == null) {
            instance = new FTPManager(context);
        }
        return instance;
    }

    private FTPManager(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        helper = new MCUDBHelper(mcu);
    }

    /**
     * The thread must be started before its Looper can back the handler. The status reset is
     * posted before the delayed auto-upload check, and both run in order on the same looper.
     */
    public void init() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new MyHandler(handlerThread.getLooper());
        resetFileUploadStatus();
        EventBus.getDefault().register(this);
        checkNeedUploadFile();
    }

    /**
     * quitSafely still delivers messages already due but drops delayed ones, such as the 30-minute
     * auto-upload re-check.
     */
    public void unInit() {
        EventBus.getDefault().unregister(this);
        handlerThread.quitSafely();
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * All database scans run here, on the HandlerThread, off the main thread. Each case opens its
     * own StorageFileDBTools and closes it before leaving.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CHECK_AUTO_UPLOAD:
                    CNetwork cNet = (CNetwork) SysMgr.getInst().getUnit(CNetwork.class.getName());
                    FTPSetting ftpSetting = mpu.getMpuShareDate().getFtpSetting();
                    // Returning here without rescheduling ends the periodic loop. Only
                    // checkNeedUploadFile or a network event through onRecvUnit starts it again.
                    if (!mpu.getMpuShareDate().isFTPUpload() || !ftpSetting.isAutoUpload()
                            || TextUtils.isEmpty(mpu.getMpuShareDate().getFtpParam().getServerIPAddr())) {
                        // FTP自动上传没有开启, 不再检测
                        return;
                    }
                    // With no network, or with WiFi-only set while on another network type, the
                    // check retries in 30 seconds and the database is not touched.
                    if (!NetworkTools.isNetworkAvailable(mcu)
                            || (ftpSetting.isOnlyWifiUpload() && cNet.getNetworkType() != ConnectivityManager.TYPE_WIFI)) {
                        // 没有网络或者只在WiFi下上传
                        handler.removeMessages(HANDLER_CHECK_AUTO_UPLOAD);
                        BVHandlerUtils.sendMessageDelayed(handler, HANDLER_CHECK_AUTO_UPLOAD, null,
                                30 * 1000);
                        return;
                    }
                    BVLog.i(TAG, "FTP检测所有未上传的文件.");
                    List<BVDB_StorageFileInfo> bvdb_storageFileInfos = new ArrayList<>();
                    StorageFileDBTools toolHelper = new StorageFileDBTools(helper);
                    // Queries types 2, 1 and 8, which getFileTypeDirName maps to Photos, Videos
                    // and Audios, so photos are queued ahead of videos and audio. getNotUploadFile
                    // stamps each row with the queried type.
                    bvdb_storageFileInfos.addAll(getNotUploadFile(toolHelper, 2));
                    bvdb_storageFileInfos.addAll(getNotUploadFile(toolHelper, 1));
                    bvdb_storageFileInfos.addAll(getNotUploadFile(toolHelper, 8));
                    for (BVDB_StorageFileInfo bvdb_storageFileInfo : bvdb_storageFileInfos) {
                        Log.d(TAG, "未上传的文件： " + bvdb_storageFileInfo.szFileName);
                        // Each found file is marked with status 1 before it is queued. Status 1 is
                        // also the value that HANDLER_RESET_UPLOAD_STATE later rewrites to -1.
                        toolHelper.updateUploadStatus(bvdb_storageFileInfo.szFileName, 1);
                    }
                    toolHelper.close();
                    // The toast appears only when no worker is running. The files are queued and
                    // startUpload is called either way; startUpload just returns if a worker is
                    // already draining.
                    if (!bvdb_storageFileInfos.isEmpty()) {
                        // 开启自动上传后未上传的文件后再提醒
                        if (!uploading) {
                            // 只有没有上传的时候才显示
                            showToast(mcu.getString(R.string.AutomaticUploadTurnedOn));
                        }
                        // 添加到上传队列中
                        addToUploadQueue(bvdb_storageFileInfos);
                        // 添加完成后开始上传
                        startUpload();
                    }
                    // 继续检测
                    handler.removeMessages(HANDLER_CHECK_AUTO_UPLOAD);
                    // Re-arms every 30 minutes (1,800,000 ms) whether or not anything was found.
                    // removeMessages just above keeps only one pending check.
                    BVHandlerUtils.sendMessageDelayed(handler, HANDLER_CHECK_AUTO_UPLOAD, null,
                            30 * 60 * 1000);
                    break;
                case HANDLER_CHECK_REUPLOAD:
                    // 检测重传文件
                    if (!mpu.getMpuShareDate().getFtpSetting().isAutoReUpload() || !mpu.getMpuShareDate().isFTPUpload()) {
                        // 未开启重传或非FTP方式
                        synchronized (uploadFailedMap) {
                            uploadFailedMap.clear();
                        }
                        Log.d(TAG, "当前非FTP或未打开自动重传，清空上传失败队列");
                        return;
                    }
                    // 检测当前是否有网络
                    if (!NetworkTools.isNetworkAvailable(mcu)) {
                        Log.w(TAG, "当前无网络，重传检测失败");
                        // 没有网络
                        return;
                    }
                    StorageFileDBTools mHelper = new StorageFileDBTools(helper);
                    List<FTPUploadFileInfo> uploadFiles = new ArrayList<>();
                    // The entries are copied and the map is cleared under its lock, so the worker
                    // can record new failures in the map while these are being re-queued.
                    synchronized (uploadFailedMap) {
                        for (Map.Entry<String, FTPUploadFileInfo> e : uploadFailedMap.entrySet()) {
                            if (e.getValue() != null) {
                                uploadFiles.add(e.getValue());
                            }
                        }
                        uploadFailedMap.clear();
                    }
                    // 重新添加到上传队列中
                    for (FTPUploadFileInfo uploadFile : uploadFiles) {
                        Log.d(TAG, "上传失败需要重新上传的文件： " + uploadFile.getFile().getName());
                        addToUploadQueue(uploadFile);
                        // 更新数据库状态
                        mHelper.updateUploadStatus(uploadFile.getFile().getName(), 1);
                    }
                    // Passing type 0 makes getNeedReUploadFile stamp every row with 0.
                    // addToUploadQueue(BVDB_StorageFileInfo) then re-reads the type by file name
                    // and falls back to the file suffix.
                    List<BVDB_StorageFileInfo> bvdb_reuploadFiles = getNeedReUploadFile(mHelper, 0);
                    // 添加到上传队列中
                    for (BVDB_StorageFileInfo reuploadInfo : bvdb_reuploadFiles) {
                        Log.d(TAG, "数据库中需要重新上传的文件： " + reuploadInfo.szFileName);
                        addToUploadQueue(reuploadInfo);
                        // 更新数据库状态
                        mHelper.updateUploadStatus(reuploadInfo.szFileName, 1);
                    }
                    mHelper.close();
                    // With nothing to retry, no worker is started.
                    if (uploadFiles.isEmpty() && bvdb_reuploadFiles.isEmpty()) {
                        // 没有需要重传的文件
                        Log.d(TAG, "没有需要重传的文件");
                        return;
                    }
                    // 开始重传
                    Log.d(TAG, "开始重传：" + (uploadFiles.size() + bvdb_reuploadFiles.size()));
                    startUpload();
                    break;
                // Every row returned by the waiting-upload query that still has status 1 is set to
                // -1. This runs at init, after a failed connect and after a network loss, when
                // rows marked 1 may no longer have a worker that will process them.
                case HANDLER_RESET_UPLOAD_STATE:
                    // 重置上传状态
                    List<BVDB_StorageFileInfo> list = new ArrayList<>();
                    StorageFileDBTools mHelper2 = new StorageFileDBTools(helper);
                    mHelper2.queryWaitingUploadStoargeFilePath(list, 0, "");
                    for (BVDB_StorageFileInfo info : list) {
                        if (info.iUpLoadStatus == 1) {
                            mHelper2.updateUploadStatus(info.szFileName, -1);
                        }
                    }
                    mHelper2.close();
                    break;
            }
        }
    }

    /**
     * 注册上传结果回调
     */
    public void addUploadCallback(OnFileUploadCallback callback) {
        Log.d(TAG, "add upload callback: " + callback);
        synchronized (callbackList) {
            callbackList.add(callback);
        }
    }

    /**
     * 反注册上传结果回调
     */
    public void removeUploadCallback(OnFileUploadCallback callback) {
        Log.d(TAG, "remove upload callback: " + callback);
        synchronized (callbackList) {
            callbackList.remove(callback);
        }
    }

    /**
     * 添加任务到上传队列
     */
    public void addToUploadQueue(File file, int fileType) {
        // Only existing regular files are queued. This does not start a transfer; the caller must
        // call startUpload.
        if (file == null || !file.exists() || !file.isFile()) {
            BVLog.i(TAG, "addToUploadQueue(public) failed = " + file);
            return;
        }
        BVLog.i(TAG, "addToUploadQueue(public) = " + file.getAbsolutePath());
        FTPUploadFileInfo info = new FTPUploadFileInfo();
        info.setFile(file);
        info.setType(fileType);
        addToUploadQueue(info);
    }

    /**
     * 添加文件列表到上传队列
     */
    public void addToUploadQueue(List<File> fileList, int fileType) {
        // Each file goes through the single-file checks, so a missing entry is skipped without
        // stopping the rest.
        for (File file : fileList) {
            addToUploadQueue(file, fileType);
        }
    }

    /**
     * 添加文件列表到上传队列
     * 
     * @param bvdb_storageFileInfo: 数据库中需要上传的文件信息
     */
    public void addToUploadQueue(BVDB_StorageFileInfo bvdb_storageFileInfo) {
        // Rows without a file name or folder are ignored and their database status is left
        // unchanged.
        if (TextUtils.isEmpty(bvdb_storageFileInfo.szFileName)
                || TextUtils.isEmpty(bvdb_storageFileInfo.szFilePath)) {
            return;
        }
        StorageFileDBTools dbTools = new StorageFileDBTools(helper);
        File file = new File(bvdb_storageFileInfo.szFilePath, bvdb_storageFileInfo.szFileName);
        // For a missing file, status 2 is written only when its folder still exists. The folder is
        // rescanned either way, and nothing is queued.
        if (!file.exists() || !file.isFile()) {
            // 文件不存在
            if (new File(bvdb_storageFileInfo.szFilePath).exists()) {
                dbTools.updateUploadStatus(bvdb_storageFileInfo.szFileName, 2);
            }
            Utils.scanFolder(mcu, bvdb_storageFileInfo.szFilePath);
            dbTools.close();
            return;
        }
        // A row with type 0 is replaced by the database record for the same file name, so its
        // stored type can be used.
        if (bvdb_storageFileInfo.iFileType == 0) {
            // 未知文件类型
            bvdb_storageFileInfo = dbTools.queryInfoForFileName(bvdb_storageFileInfo.szFileName);
        }
        int type = bvdb_storageFileInfo.iFileType;
        if (type != 0) {
            type = bvdb_storageFileInfo.iFileType;
        } else {
            // If the database type is also 0, the type is guessed from the file name suffix.
            type = FileSyncUtils.getFileTypeBySuffix(bvdb_storageFileInfo.szFileName);
        }
        // An unknown type is only logged. The file is still queued, and getFileTypeDirName sends
        // it to the "Others" folder.
        if (type <= 0) {
            Log.e(TAG, "未知文件类型");
        }
        FTPUploadFileInfo info = new FTPUploadFileInfo();
        info.setFile(file);
        info.setType(type);
        addToUploadQueue(info); // 添加到队尾
        dbTools.close();
    }

    /**
     * 添加文件列表到上传队列
     */
    public void addToUploadQueue(List<BVDB_StorageFileInfo> fileList) {
        StorageFileDBTools mHelper = new StorageFileDBTools(helper);
        for (BVDB_StorageFileInfo bvdb_storageFileInfo : fileList) {
            addToUploadQueue(bvdb_storageFileInfo);
        }
        mHelper.close();
    }

    /**
     * 根据路径移除队列中上传的文件
     */
    public void removeFromUploadQueue(String filePath) {
        // The path is compared with getAbsolutePath, so it should be given in absolute form. A
        // file that is being sent cannot be pulled out of the queue, because it was already
        // polled; instead the worker is asked to stop it after its next chunk. Otherwise only the
        // first queued match is removed.
        synchronized (uploadQueue) {
            if (currentUploadingFileInfo != null
                    && filePath.equals(currentUploadingFileInfo.getFile().getAbsolutePath())) {
                Log.d(TAG, "The file[" + currentUploadingFileInfo.getFile().getName()
                        + "] is uploading. will stop transfer");
                needCancelUploadingFilePath = filePath;
            } else {
                for (Iterator<FTPUploadFileInfo> iterator = uploadQueue.iterator(); iterator
                        .hasNext();) {
                    FTPUploadFileInfo info = iterator.next();
                    if (info.getFile().getAbsolutePath().equals(filePath)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 从上传失败队列中移除上传的文件
     */
    public void removeFromFailedQueue(String filePath) {
        try {
            // The path is made absolute so that it matches the keys written by notifyUploadResult.
            String key = new File(filePath).getAbsolutePath();
            synchronized (uploadFailedMap) {
                if (uploadFailedMap.containsKey(key)) {
                    Log.d(TAG, "移除上传失败文件：" + key);
                    uploadFailedMap.remove(key);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "移除上传失败文件失败：" + e.getMessage());
        }

    }

    /**
     * 添加文件到上传队列
     * 
     * @param info 待上传文件信息
     */
    private void addToUploadQueue(FTPUploadFileInfo info) {
        // The duplicate check and the add happen under one lock, so two threads cannot queue the
        // same path at once. exists takes the same lock again, which is allowed because Java
        // monitors are reentrant.
        synchronized (uploadQueue) {
            if (exists(info)) {
                BVLog.w(TAG, "addToUploadQueue, but already exists = " + info.getFile().getAbsolutePath() + ", return.");
                return;
            }
            uploadQueue.add(info);
        }
    }

    /**
     * 添加文件到表头
     * 
     * @param info 待上传文件信息
     */
    private void addToUploadQueueFirst(FTPUploadFileInfo info) {
        // Uses the same duplicate rule as the tail insert, but the entry becomes the next one
        // polled.
        synchronized (uploadQueue) {
            if (exists(info)) {
                BVLog.w(TAG, "addToUploadQueueFirst, but already exists = "
                        + info.getFile().getAbsolutePath() + ", return.");
                return;
            }
            uploadQueue.addFirst(info); // 添加到表头
        }
    }

    /**
     * 判断待上传的文件是否已经存在于队列中
     * 
     * @param info 待上传文件信息
     */
    private boolean exists(FTPUploadFileInfo info) {
        // A linear scan by absolute path. The file being sent has already been polled, so the same
        // path can be queued again while it uploads.
        synchronized (uploadQueue) {
            for (FTPUploadFileInfo info1 : uploadQueue) {
                if (info1.getFile().getAbsolutePath().equals(info.getFile().getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 连接FTP服务器
     */
    private boolean connect(FTPParam param) {
        // 根据设置参数, 判断是否需要重新连接
        if (param.equals(ftpParam)) {
            if (ftpClient != null && ftpClient.isConnected()) {
                Log.d(TAG, "FTP Param is same and ftp connected!");
                return true;
            }
        } else if (ftpClient != null) {
            disconnect();
        }
        ftpParam = param;
        try {
            if (ftpClient == null) {
                ftpClient = new FTPClient();
            }
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.connect(param.getServerIPAddr(), param.getServerPort());
            // A non-positive greeting reply falls through to return false without a toast, and the
            // client is left as it is.
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                boolean loginStatus = ftpClient.login(param.getUsername(), param.getPassword());
                Log.d(TAG, "login to the ftp server status: " + loginStatus);
                if (!loginStatus) { // 登录失败
                    showToast(mcu.getString(R.string.LoginFTPServerFailed));
                } else { // 登录成功
                    // Binary type and passive mode are set only after a successful login. They
                    // apply to the data connections of later transfers and listings.
                    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    // 设置缓冲区大小
                    ftpClient.setBufferSize(1024 * 1024);
                    ftpClient.enterLocalPassiveMode();
                    // Saved so that checkAndUpload can turn a relative upload path into an
                    // absolute one.
                    defaultFtpPath = ftpClient.printWorkingDirectory();
                    Log.d(TAG, "default path: " + ftpClient.printWorkingDirectory());
                }
                return loginStatus;
            }
        } catch (Throwable e) {
            // On any error the session is torn down and the client is discarded, so the next
            // connect builds a fresh FTPClient.
            Log.e(TAG, Log.getStackTraceString(e));
            Log.e(TAG, "Error: could not connect to host " + param.getServerIPAddr());
            Log.e(TAG, "FTP Param: " + param.getServerIPAddr() + ":" + param.getServerPort()
                    + ", user: " + param.getUsername());
            disconnect();
            ftpClient = null;
            // 提示连接失败
            showToast(mcu.getString(R.string.ConnectFTPServerFailed));
        }
        return false;
    }

    /**
     * Each teardown step has its own try block, so a failed logout still lets disconnect and quit
     * run. The method returns true only when there was no client at all. The field is kept, so
     * connect can reuse the object.
     */
    public boolean disconnect() {
        if (ftpClient == null) {
            return true;
        }
        try {
            ftpClient.logout(); // 退出登录
        } catch (Exception ignored) {
        }
        try {
            ftpClient.disconnect(); // 断开连接
        } catch (Exception ignored) {
        }
        try {
            ftpClient.quit(); // 释放资源
        } catch (Exception ignored) {
        }
        Log.d(TAG, "disconnect ftp");
        return false;
    }

    /**
     * 重连
     */
    public void reconnect() {
        // Reconnects with the last stored parameters. disconnect leaves the client unconnected, so
        // connect does not take the reuse shortcut.
        try {
            Log.d(TAG, "");
            disconnect();
            connect(ftpParam);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 检测是否需要上传文件
     */
    public void checkNeedUploadFile() {
        // Debounces the check: each call replaces any pending auto-upload check with one that runs
        // 3 seconds later.
        if (!mpu.getMpuShareDate().isFTPUpload() || !mpu.getMpuShareDate().getFtpSetting().isAutoUpload()) {
            // 非FTP上传或自动上传没有开启
            return;
        }
        handler.removeMessages(HANDLER_CHECK_AUTO_UPLOAD);
        BVHandlerUtils.sendMessageDelayed(handler, HANDLER_CHECK_AUTO_UPLOAD, null, 3 * 1000);
    }

    /**
     * 检测是否需要重传
     */
    public void checkAndReUpload() {
        // Like checkNeedUploadFile, this keeps only one pending re-upload check, due 5 seconds
        // after the latest call.
        if (!mpu.getMpuShareDate().isFTPUpload()) {
            Log.d(TAG, "当前非FTP上传");
            return;
        }
        if (!mpu.getMpuShareDate().getFtpSetting().isAutoReUpload()) {
            Log.d(TAG, "未打开自动重传");
            return;
        }
        Log.d(TAG, "5秒后开始检测重传");
        handler.removeMessages(HANDLER_CHECK_REUPLOAD);
        BVHandlerUtils.sendMessageDelayed(handler, HANDLER_CHECK_REUPLOAD, null, 5 * 1000);
    }

    /**
     * 重置上传状态
     */
    public void resetFileUploadStatus() {
        // Posts at once. The handler must already exist, so this must not be called before init.
        BVHandlerUtils.sendMessage(handler, HANDLER_RESET_UPLOAD_STATE);
    }

    /**
     * 检测是否需要暂停上传
     */
    public void checkPauseUpload() {
        // When the pause condition holds, this does nothing; a later call has to resume.
        // Otherwise, 3 seconds later on the handler thread, it restarts a non-empty queue and then
        // schedules the re-upload check.
        if (!mpu.getMpuShareDate().isFTPUpload()) {
            Log.d(TAG, "当前非FTP上传");
            return;
        }
        if (needPauseUpload()) {
            // 需要暂停上传
            Log.d(TAG, "需要暂停上传");
            return;
        }
        Log.d(TAG, "开始检测上传");
        handler.postDelayed(() -> {
            synchronized (uploadQueue) {
                if (!uploadQueue.isEmpty()) {
                    startUpload();
                }
            }
            // 检测重传
            checkAndReUpload();
        }, 3000);
    }

    /**
     * 开始上传文件
     *
     * @return See ResultCode Define Values
     */
    public synchronized int startUpload() {
        // The instance lock makes the check-then-set on uploading atomic across callers.
        // ResultCodeSuccess means a worker is running or was just started, not that any file has
        // been uploaded.
        if (needPauseUpload()) {
            showToast(mcu.getString(R.string.TransPauseWarnning));
            return ResultCodeFailed;
        } else if (uploading) {
            Log.w(TAG, "正在上传");
            return ResultCodeSuccess;
        } else if (mpu.getMpuShareDate().getFtpParam() == null) {
            Log.w(TAG, "FTPParam is null");
            return ResultCodeFailed;
        }
        uploading = true;
        Log.d(TAG, "启动上传线程");
        new Thread(() -> {
            // Set only when the loop ends because the queue is empty. The other exits (connect
            // failure, pause, network loss) leave the remaining entries for a later trigger.
            boolean drained = false;
            do {
                // Connects lazily and reconnects whenever the session has dropped. It prefers the
                // current shared parameters and keeps the previous ones if those are null.
                if (ftpClient == null || !ftpClient.isConnected()) {
                    if (mpu.getMpuShareDate().getFtpParam() != null) {
                        ftpParam = mpu.getMpuShareDate().getFtpParam();
                    }
                    if (ftpParam != null && connect(ftpParam)) {
                        SystemClock.sleep(500);
                    } else {
                        // 连接失败
                        resetFileUploadStatus();
                        break;
                    }
                }
                mpu.setUploading(true);
                FTPUploadFileInfo info;
                // Polling and setting the current file under one lock means removeFromUploadQueue
                // always finds a file either in the queue or as the current file. A cancel path
                // left over from the previous file is cleared here and dropped from the failed
                // map.
                synchronized (uploadQueue) {
                    info = uploadQueue.poll(); // 从队列头部取出一个文件
                    currentUploadingFileInfo = info;
                    if (needCancelUploadingFilePath != null) {
                        Log.w(TAG, "The previous file was not paused properly.");
                        synchronized (uploadFailedMap) {
                            // 移除上一个文件的状态(本来变量状态应该被重置)
                            uploadFailedMap.remove(needCancelUploadingFilePath);
                        }
                        needCancelUploadingFilePath = null;
                    }
                }
                if (info == null) {
                    drained = true;
                    break; // 队列已经为空
                }
                if (info.getFile() == null) {
                    continue;
                }
                File file = info.getFile();
                Log.d(TAG, "FTP Upload file: " + file.getName() + ", file size: " + file.length());
                BVLog.Info(BVLog.MessageType.STATUS, "FTP 开始上传文件：" + file.getName());
                int result = checkAndUpload(info);
                if (result == ResultCodeSuccess) {
                    BVLog.Info(BVLog.MessageType.STATUS, "FTP 上传成功，文件：" + file.getName());
                } else {
                    BVLog.Info(BVLog.MessageType.STATUS, "FTP 上传结果：" + result + "，文件：" + file.getName());
                }
                // ResultCodeNoExist is skipped because checkAndUpload already reported it.
                if (result != ResultCodeNoExist) {
                    notifyUploadResult(info, result);
                }
                // needCancelCurrentUploading is evaluated only when the result is not Cancel, and
                // it clears the path when it matches. A paused file goes back to the tail and
                // stops the loop. Any other negative result moves on to the next file while the
                // network is up; without a network, the status is reset and the loop stops.
                if (result == ResultCodeCancel || needCancelCurrentUploading(info)) {
                    // 直接忽略
                } else if (result == ResultCodePause || needPauseUpload()) {
                    // 上传暂停或当前处于传输状态
                    handler.removeMessages(HANDLER_CHECK_REUPLOAD);
                    // 重新添加到上传队列
                    addToUploadQueue(info);
                    break;
                } else if (result < 0) {
                    // 判断当前网络是否可用
                    if (!NetworkTools.isNetworkAvailable(mcu)) {
                        resetFileUploadStatus();
                        break;
                    }
                }
            } while (true);
            // The worker always clears its state and disconnects on exit, so the next run starts
            // with a new connection.
            synchronized (uploadQueue) {
                currentUploadingFileInfo = null;
            }
            mpu.setUploading(false);
            uploading = false;
            disconnect();
            // Files queued after the poll returned null but before uploading went false would
            // otherwise wait for the next trigger. This starts one more worker for them.
            if (drained) {
                synchronized (uploadQueue) {
                    if (!uploadQueue.isEmpty()) {
                        startUpload();
                    }
                }
            }
        }).start();
        return ResultCodeSuccess;
    }

    /**
     * 接收CNetwork状态
     */
    @Subscribe
    public void onRecvUnit(IUnit unit) {
        // An EventBus subscriber that runs on the posting thread by default. For example, on a
        // mobile network with WiFi-only set, the latch stays false, so a later switch to WiFi
        // still triggers a check. Auto upload takes priority over re-upload.
        if (!mpu.getMpuShareDate().isFTPUpload()) {
            // 当前不是FTP上传
            return;
        }
        if (!CNetwork.class.getName().equals(unit.getName())) {
            return; // 非网络变化信息
        }
        CNetwork mNetwork = (CNetwork) unit;
        if (NetworkTools.isNetworkAvailable(mcu)) {
            boolean onlyWifiUpload = mpu.getMpuShareDate().getFtpSetting().isOnlyWifiUpload();
            boolean isWifi = mNetwork.getNetworkType() == ConnectivityManager.TYPE_WIFI;
            if ((!onlyWifiUpload || isWifi) && !checkFTPUpload) {
                checkFTPUpload = true;
                if (mpu.getMpuShareDate().getFtpSetting().isAutoUpload()) {
                    checkNeedUploadFile();
                } else if (mpu.getMpuShareDate().getFtpSetting().isAutoReUpload()) {
                    checkAndReUpload();
                }
            }
        } else {
            checkFTPUpload = false;
        }
    }

    private boolean needPauseUpload() {
        // Checked before a worker starts, before the first byte of each file and after every
        // chunk.
        return mpu.getMpuShareDate().getFtpSetting().isTransPauseUpload() && Utils.isTrans(mcu);
    }

    /**
     * 当前正在上传文件是否需要取消
     */
    private boolean needCancelCurrentUploading(FTPUploadFileInfo info) {
        // Clears the path when it matches, so one cancel request returns true at most once.
        if (!TextUtils.isEmpty(needCancelUploadingFilePath)
                && info.getFile().getAbsolutePath().equals(needCancelUploadingFilePath)) {
            Log.d(TAG, "cancel current uploading file. " + needCancelUploadingFilePath);
            needCancelUploadingFilePath = null; // 重置
            return true;
        }
        return false;
    }

    /**
     * 判断文件是否存在并开始上传文件
     *
     * @param info 待上传文件信息
     * @return See ResultCode Define Values
     */
    private int checkAndUpload(FTPUploadFileInfo info) {
        File file = info.getFile();
        BVLog.d(TAG, "uploadFile2 filePath = " + file.getAbsolutePath());
        // A missing file reports ResultCodeNoExist itself. If the parent folder still exists, the
        // database row is deleted; otherwise the row is marked -1.
        if (!file.exists() || !file.isFile()) {
            // 文件不存在
            showToast(mcu.getString(R.string.File_does_not_exist) + ":" + file.getName());
            notifyUploadResult(info, ResultCodeNoExist);
            StorageFileDBTools tools = new StorageFileDBTools(helper);
            File parent = file.getParentFile();
            if (parent != null && parent.exists()) {
                tools.deleteByFileName(file.getName());
                BVLog.Info(BVLog.MessageType.STATUS, "FTP 上传文件失败，文件已删除：" + file.getName());
            } else {
                tools.updateUploadStatus(file.getName(), -1);
                BVLog.Info(BVLog.MessageType.STATUS, "FTP 上传文件失败，文件不存在：" + file.getName());
            }
            tools.close();
            return ResultCodeNoExist;
        }
        // 设置远程名称
        info.setRemoteName(file.getName());
        // 设置远程路径 (移除多余的：//、/./等)
        String remoteDir = "/UA_" + mcu.getMcuShareDate().getDeviceID()
                + "/" + getFileTypeDirName(info.getType());
        // Builds the FTP file path, then "/UA_" plus the device ID, then the type folder. For
        // example, "/data" with device "7" and type 2 gives "/data/UA_7/Photos" before
        // simplification.
        info.setRemotePath(BVCommonUtils.simplifyPath(ftpParam.getFilePath() + remoteDir));
        // 判断是否是相对路径
        if (!info.getRemotePath().startsWith("/")) {
            // If the simplified path does not start with "/", it is placed under the login
            // directory.
            info.setRemotePath(defaultFtpPath + "/" + info.getRemotePath());
        }
        // 设置工作目录
        if (!setWorkDirectory(ftpClient, info.getRemotePath())) {
            // 设置工作目录失败
            showToast(mcu.getString(R.string.SetFTPWorkingDirFailed));
            return ResultCodeSetWorkDirFailed;
        }
        // 判断是否是断点续传
        try {
            // 获取指定目录的所有文件
            FTPFile[] remoteFiles = ftpClient.listFiles(info.getRemoteName());
            // Only an exact single match is compared. Equal sizes count as success without sending
            // anything. A larger remote copy is deleted and the upload restarts from 0. A smaller
            // one is resumed: for example, a 10,000-byte local file with a 4,096-byte remote copy
            // continues from byte 4,096. No match, or several matches, starts from 0.
            Log.d(TAG, "remote files count: " + remoteFiles.length);
            // 判断远程文件大小是否与本地文件一致
            if (remoteFiles.length == 1) {
                long remoteSize = remoteFiles[0].getSize();
                long localSize = file.length();
                Log.d(TAG, "remote size: " + remoteSize + ", local size: " + localSize);
                if (remoteSize == localSize) {
                    return ResultCodeSuccess;
                } else if (remoteSize > localSize) {
                    Log.d(TAG, "远程文件大于本地文件. 尝试删除");
                    if (!ftpClient.deleteFile(info.getRemoteName())) {
                        Log.d(TAG, "删除远程文件失败");
                        return ResultCodeDeleteFailed; // 直接返回失败(可能一直删除失败)
                    }
                    remoteSize = 0;
                }
                // 可以断点续传的情况
                info.setRemoteSize(remoteSize);
            } else {
                // 远程文件不存在
                info.setRemoteSize(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "upload error: " + Log.getStackTraceString(e));
            return ResultCodeFailed;
        }
        try {
            int result = uploadFile(info);
            // Success, Pause and Cancel are returned as they are. Only ResultCodeFailed goes on to
            // the recovery step below.
            if (result != ResultCodeFailed) {
                if (result == ResultCodeSuccess) {
                    Log.d(TAG, "upload file success. work dir: " + ftpClient.printWorkingDirectory()
                            + ", file path: " + ftpParam.getFilePath());
                }
                return result; // 失败情况不要直接返回
            }
            // A failed resume is retried once from zero after the partial remote copy is deleted.
            // If the delete fails, the result is ResultCodeDeleteFailed. A failed upload that
            // started from 0 is not retried.
            if (info.getRemoteSize() > 0) {
                Log.d(TAG, "断点续传失败");
                boolean deleteSuccess = false;
                try {
                    deleteSuccess = ftpClient.deleteFile(info.getRemoteName());
                } catch (Exception e) {
                    Log.e(TAG, "delete remote file exception!", e);
                }
                if (deleteSuccess) {
                    // 删除远程文件成功, 从0开始上传
                    info.setRemoteSize(0);
                    result = uploadFile(info);
                    if (result != ResultCodeFailed) {
                        if (result == 0) {
                            Log.d(TAG, "delete file to upload success");
                        }
                        return result;
                    }
                } else {
                    // 删除远程文件失败
                    Log.d(TAG, "delete remote file error!");
                    return ResultCodeDeleteFailed;
                }
            }
            Log.d(TAG, "FTP上传文件彻底失败：" + result);
        } catch (Exception e) {
            Log.e(TAG, "upload error: " + Log.getStackTraceString(e));
        }
        return ResultCodeFailed;
    }

    /**
     * 上传文件
     *
     * @param info 待上传文件信息
     * @return See ResultCode Define Values
     */
    private int uploadFile(FTPUploadFileInfo info) {
        RandomAccessFile localFile = null;
        try {
            localFile = new RandomAccessFile(info.getFile(), "r");
            // Append mode, together with the seek to the remote size below, continues a partial
            // remote copy; from size 0 it writes the whole file.
            OutputStream os = ftpClient.appendFileStream(info.getRemoteName());
            // Pause and cancel are checked once before any bytes are sent, so a file can stop with
            // nothing written.
            if (needPauseUpload()) {
                os.flush();
                localFile.close();
                os.close();
                return ResultCodePause;
            }
            if (needCancelCurrentUploading(info)) {
                os.flush();
                localFile.close();
                os.close();
                ftpClient.completePendingCommand();
                return ResultCodeCancel;
            }
            Log.i(TAG, "localFile.length():" + info.getFile().length());
            byte[] bytes = new byte[4096];
            int readSize;
            long uploadSize = info.getRemoteSize();
            int progress = 0;
            // One percent of the file length, never below 1 byte, so progress is uploadSize /
            // baseSize. For example, a 1,000,000-byte file gives baseSize 10,000, and resuming at
            // byte 250,000 starts progress at 25.
            long baseSize = Math.max(info.getFile().length() / 100, 1);
            if (info.getRemoteSize() > 0) {
                Log.d(TAG, "开始断点续传");
                // 断点续传
                progress = (int) (info.getRemoteSize() / baseSize);
                localFile.seek(info.getRemoteSize());
                // Forced, so listeners see the resume starting point even inside the 500 ms
                // throttle window.
                notifyProgress(info, progress, true);
            }
            int pos = 0;
            // 根据大小设置缓存
            ftpClient.setBufferSize(info.getFile().length() > 2 * 1024 * 1024 ? 1024 * 1024 : 1024);
            while ((readSize = localFile.read(bytes)) != -1) {
                os.write(bytes, 0, readSize);
                uploadSize += readSize;
                if (needPauseUpload()) {
                    // pos records why the loop stopped (1 for pause, 2 for cancel), so the
                    // transfer can be closed before the matching code is returned.
                    pos = 1;
                    break;
                }
                if (needCancelCurrentUploading(info)) {
                    pos = 2;
                    break;
                }
                // Progress is reported only when the percentage changes, and notifyProgress
                // throttles it further. Every tenth percent is also logged.
                if (uploadSize / baseSize != progress) {
                    progress = (int) (uploadSize / baseSize);
                    if (progress % 10 == 0) {
                        Log.i(TAG, "上传进度：" + progress);
                    }
                    notifyProgress(info, progress, false);
                }
            }
            os.flush();
            localFile.close();
            os.close();
            // The pending command is completed after the stream is closed, even on pause or
            // cancel. In those cases the pause or cancel code takes precedence over the success
            // flag.
            boolean success = ftpClient.completePendingCommand();
            if (pos == 1) {
                return ResultCodePause;
            }
            if (pos == 2) {
                return ResultCodeCancel;
            }
            return success ? ResultCodeSuccess : ResultCodeFailed;
        } catch (Exception e) {
            Log.e(TAG, "uploadFile error ", e);
            // On an exception the local file is closed and the result is ResultCodeFailed, which
            // lets checkAndUpload try its delete-and-restart path.
            if (localFile != null) {
                try {
                    localFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return ResultCodeFailed;
    }

    /**
     * 通知回调上传进度
     *
     * @param info 待上传文件信息
     * @param progress 传输进度
     * @param force 是否强制回调
     */
    private void notifyProgress(FTPUploadFileInfo info, int progress, boolean force) {
        long currentTime = SystemClock.elapsedRealtime();
        // The empty check outside the lock is only a quick skip. Forced calls bypass the 500 ms
        // rule and still reset the timestamp.
        if (callbackList.isEmpty() || (!force && currentTime - lastSendProgressTime < 500)) {
            return; // 非强制回调时, 距上次回调不足500毫秒则不回调
        }
        synchronized (callbackList) {
            for (OnFileUploadCallback callback : callbackList) {
                callback.onUploadProgress(info.getFile().getName(), info.getType(), progress);
            }
        }
        lastSendProgressTime = currentTime;
    }

    /**
     * 通知回调上传结果
     *
     * @param info 上传文件信息
     * @param result 上传结果
     */
    private void notifyUploadResult(FTPUploadFileInfo info, int result) {
        // Runs on the worker thread. Success records the server's host:port, and when sync-delete
        // is on, removes the local file and its row. Pause sets status 1. Negative codes set -1.
        // Cancel and NoExist change nothing here, but every result reaches the callbacks.
        StorageFileDBTools toolHelper = new StorageFileDBTools(helper);
        Log.d(TAG, "notify upload result: " + result);
        if (result == ResultCodeSuccess) {
            // 上传成功
            toolHelper.updateUploadSuccessInfo(info.getFile().getName(),
                    ftpParam.getServerIPAddr() + ":" + ftpParam.getServerPort());
            Log.d(TAG, "upload file: " + info.getFile().getName() + " success");
            // 提示上传成功
            showToast(mcu.getString(R.string.UploadedSuccessfully));
            if (mpu.getMpuShareDate().getFtpSetting().isSyncDelete()) {
                // 删除传输成功的文件并扫描
                String path = info.getFile().getAbsolutePath();
                if (FileUtils.deleteFile(path)) {
                    toolHelper.deleteByFileName(info.getFile().getName());
                    Utils.scanFolder(mcu, path);
                    BVLog.Info(BVLog.MessageType.ACTION, "Upload Success Deleted File", path);
                }
            }
        } else if (result == ResultCodePause) {
            // 更新上传状态
            toolHelper.updateUploadStatus(info.getFile().getName(), 1);
            showToast(mcu.getString(R.string.TransPauseWarnning));
        } else if (result < 0) {
            // 更新上传状态为失败状态
            toolHelper.updateUploadStatus(info.getFile().getName(), -1);
            // 提示上传失败
            if (result == ResultCodeDeleteFailed) {
                showToast(
                        mcu.getString(R.string.DeletingRemoteFilesFailed) + info.getRemoteName());
            } else {
                showToast(info.getFile().getName() + mcu.getString(R.string.UploadFailed));
            }
            // 最终结果是失败(之后可能要重新传输, 比如网络异常. 不包括删除失败的情况)
            String path = info.getFile().getAbsolutePath();
            // Only plain failures that are not cancellations are queued for retry. Each new
            // failure pushes the re-upload check back to 10 seconds later, so a burst of failures
            // is retried together.
            if (mpu.getMpuShareDate().getFtpSetting().isAutoReUpload()
                    && result == ResultCodeFailed && !path.equals(needCancelUploadingFilePath)) {
                synchronized (uploadFailedMap) {
                    uploadFailedMap.put(path, info);
                }
                handler.removeMessages(HANDLER_CHECK_REUPLOAD);
                BVHandlerUtils.sendMessageDelayed(handler, HANDLER_CHECK_REUPLOAD, null, 10 * 1000);
            }
        }
        synchronized (callbackList) {
            for (OnFileUploadCallback callback : callbackList) {
                callback.onUploadResult(info.getFile().getName(), info.getRemoteName(),
                        info.getType(), result);
            }
        }
    }

    /**
     * 在主线程提示消息
     */
    private void showToast(final String msg) {
        // Callers run on the worker or handler thread, so the toast is posted to the main looper.
        mainHandler.post(() -> ToastUtils.showToast(mcu, msg));
    }

    /**
     * 获取未上传的文件
     */
    private List<BVDB_StorageFileInfo> getNotUploadFile(StorageFileDBTools toolHelper, int fileType) {
        // Rows are de-duplicated by their simplified full path, keeping the first occurrence. The
        // requested type overwrites each row's stored type.
        List<BVDB_StorageFileInfo> uploadList = new ArrayList<>();
        List<BVDB_StorageFileInfo> fileList = new ArrayList<>();
        Set<String> tempSet = new HashSet<>();
        // 查询所有未上传的文件
        toolHelper.queryAllStoargeFilePath(fileList, fileType, "");
        for (BVDB_StorageFileInfo info : fileList) {
            String absolutePath = BVCommonUtils.simplifyPath(info.szFilePath + "/" + info.szFileName);
            if (tempSet.contains(absolutePath)) {
                continue;
            }
            tempSet.add(absolutePath);
            info.iFileType = fileType; // 设置文件类型
            uploadList.add(info);
        }
        return uploadList;
    }

    /**
     * 获取需要重新上传的文件
     */
    private List<BVDB_StorageFileInfo> getNeedReUploadFile(StorageFileDBTools toolHelper, int fileType) {
        // Uses the same path de-duplication and type stamping as getNotUploadFile, but over the
        // waiting-and-failed query.
        List<BVDB_StorageFileInfo> uploadList = new ArrayList<>();
        List<BVDB_StorageFileInfo> fileList = new ArrayList<>();
        Set<String> tempSet = new HashSet<>();
        // 查询等待上传和上传失败的文件
        toolHelper.queryWaitingAndFailUploadStoargeFilePath(fileList, fileType, "");
        for (BVDB_StorageFileInfo info : fileList) {
            String absolutePath = BVCommonUtils.simplifyPath(info.szFilePath + "/" + info.szFileName);
            if (tempSet.contains(absolutePath)) {
                continue;
            }
            tempSet.add(absolutePath);
            info.iFileType = fileType; // 设置文件类型
            uploadList.add(info);
        }
        return uploadList;
    }

    /**
     * 设置FTP主机工作目录
     *
     * @param remotePath 远程相对工作目录
     * @return true表示设置成功
     */
    private static boolean setWorkDirectory(FTPClient ftpClient, String remotePath) {
        // Any reply code below 500 counts as success. Otherwise every prefix is created in turn;
        // for example "/a/b" tries "/a/" and then "/a/b/". Individual makeDirectory failures are
        // ignored, and only the final directory change decides the result.
        if (ftpClient == null || TextUtils.isEmpty(remotePath)) {
            return false;
        }
        int replyCode;
        try {
            ftpClient.changeWorkingDirectory(remotePath);
            Log.d(TAG, "set work directory: " + remotePath + ", ret: " + ftpClient.getReplyCode());
            replyCode = ftpClient.getReplyCode();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
        if (replyCode < 500) {
            return true;
        }
        String[] dirs = remotePath.split("/");
        StringBuilder builder = new StringBuilder();
        if (remotePath.startsWith("/")) {
            builder.append("/");
        }
        for (String dir : dirs) {
            if (TextUtils.isEmpty(dir)) {
                // 跳过空路径
                continue;
            }
            builder.append(dir).append("/");
            try {
                boolean ret = ftpClient.makeDirectory(builder.toString());
                Log.d(TAG, "mkdir " + builder + " ret: " + ret);
            } catch (IOException e) {
                // 创建目录异常
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // 设置工作目录
        try {
            ftpClient.changeWorkingDirectory(remotePath);
            Log.d(TAG, "set work directory: " + remotePath + ", ret: " + ftpClient.getReplyCode());
            return ftpClient.getReplyCode() < 500;
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Uses its own short-lived client with a 15-second connect timeout and shares no state with
     * the singleton. It returns true only if connect, login and the upload folder (found or
     * created) all succeed, and the finally block always tears the session down.
     */
    public static boolean checkFtpServer(FTPParam param) {
        FTPClient mftpClient = null;
        try {
            mftpClient = new FTPClient();
            mftpClient.setConnectTimeout(15 * 1000);
            mftpClient.setControlEncoding("UTF-8");
            mftpClient.connect(param.getServerIPAddr(), param.getServerPort()); // 链接到ftp服务器
            if (FTPReply.isPositiveCompletion(mftpClient.getReplyCode())) {
                // 验证连接是否成功.连接成功之后,在进行登录
                boolean loginStatus = mftpClient.login(param.getUsername(), param.getPassword()); // 登录到ftp服务器
                Log.d(TAG, "login to the ftp server status: " + loginStatus);
                if (loginStatus) { // 登录成功
                    mftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    mftpClient.enterLocalPassiveMode();
                    Log.d(TAG, "default path: " + mftpClient.printWorkingDirectory());
                    // 设置远程上传目录
                    return setWorkDirectory(mftpClient, param.getFilePath());
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Log.e(TAG, "Error: could not connect to host " + param.getServerIPAddr());
            Log.e(TAG, "FTP Param: " + param.getServerIPAddr() + ":" + param.getServerPort()
                    + ", user: " + param.getUsername());
        } finally {
            if (mftpClient != null) {
                try {
                    mftpClient.logout();
                } catch (Exception ignored) {
                }
                try {
                    mftpClient.disconnect(); // 断开连接
                } catch (Exception ignored) {
                }
                try {
                    mftpClient.quit(); // 释放资源
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * @param fileType 文件类型
     *
     * @return 根据文件类型获取远程名称
     */
    private static String getFileTypeDirName(int fileType) {
        // Values not listed, including 0 and negative types, map to "Others".
        switch (fileType) {
            case 1:
                return "Videos";
            case 2:
                return "Photos";
            case 4:
                return "GPS";
            case 8:
                return "Audios";
            case 16:
                return "Logs";
            default:
                return "Others";
        }
    }
}
