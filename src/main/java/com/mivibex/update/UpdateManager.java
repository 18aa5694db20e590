/*
 * Checks a remote JSON manifest for a newer build of the running app, then downloads the APK,
 * verifies it and hands it to an installer. checkUpdate and
 * checkUpdateForVersionCodeGreaterThanThree run isUpdate on a background thread, which posts its
 * result string to the main-thread mHandler, where all dialogs and toasts are shown.
 * showDownloadDialog_ starts downloadApk. The download thread resumes a temp file with Range and
 * If-Range, using an ETag stored per URL hash, retries through executeDownloadWithRetry, and
 * checks size, package name and signing certificates before posting DOWNLOAD_SUCCESS so the
 * handler calls installApk. Threads share mDownloadUrl, mDescription, the current cancel flag and
 * Call; finish sets isFinished so late results are dropped.
 */
package com.mivibex.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.SharedTools;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.BuildConfig;
import com.mivibex.mcu.CheckCustomServerDialog;
import com.mivibex.mcu.CheckUpdateDialog;
import com.mivibex.mcu.CheckUpdateWaitDialog;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.mcu.softupdate_progress;
import com.mivibex.service.MCUApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateManager {
    private static final String TAG = "UpdateMgr";
    /**
     * The download URL's MD5 hex is appended to this prefix, so each URL keeps its own resume
     * validator in SharedTools.
     */
    private static final String KEY_DOWNLOAD_ETAG_PREFIX = "update_apk_etag_";
    /**
     * Counts retries after the first try, so executeDownloadWithRetry makes at most three counted
     * attempts; a single restart from zero is not counted.
     */
    private static final int MAX_DOWNLOAD_RETRIES = 2;
    /**
     * Return codes of downloadOnce, read only by executeDownloadWithRetry.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CANCELLED = 1;
    private static final int RESULT_RESTART_FROM_ZERO = 2;
    private final Context mContext;
    private MCUApplication mcu;
    private static final String versionUrl_DY = "https://www.update-site.example/update/android/update.json";

    /**
     * Set by isUpdate on its worker thread from the matching manifest entry and read by
     * downloadApk; null when no entry matched or before any check.
     */
    private String mDownloadUrl = null;
    private final MPUShareDate mpuShareDate;
    /**
     * Stays null when the entry has no descUrl or its fetch or parse fails.
     */
    public String[] mDescription = null; // 版本描述

    private static final int SHOW_UPDATE_DIALOG = 101;
    private static final int SHOW_VERSION_LOW_DIALOG = 102;
    /**
     * When true, a manual check also accepts a build equal to the installed one, and
     * showNoticeDialog adds a switch prompt; every finished check path resets it to false.
     */
    private boolean bExtraFunctionVersionUpdate = false;  //扩展功能版本更新

    private static final int VERSION_CODE_INTERVAL = 1; //升级版本号间隔：例如当前版本号为5，下一个版本号只能>=6
    private static final int UPDATE_DOWNLOAD_PROGRESS  = 103;
    private static final int DOWNLOAD_SUCCESS  = 104;    // 下载成功
    private static final int DOWNLOAD_FAILED   = 105;    // 下载失败

    /**
     * Each download gets its own flag object, so cancelDownload can stop an abandoned thread even
     * after a newer download has replaced this field.
     */
    private volatile AtomicBoolean currentCancelFlag = null;
    /**
     * Kept so cancelDownload can abort a blocking network read; downloadOnce clears it in its
     * finally block.
     */
    private volatile Call currentDownloadCall = null;
    /**
     * Static, so download threads from any instance take turns touching the download directories
     * and never write the same temp file at once.
     */
    private final static Object DOWNLOAD_FILE_LOCK = new Object();
    /**
     * Set only by finish and never reset, so a finished instance ignores all later results.
     */
    private volatile boolean isFinished = false;
    private Thread downloadThread = null;

    private final SharedTools sharedTools;
    /**
     * Its initial value matches none of SUCCESS, FAIL or ERROR, so using it before any check ends
     * in the network-error toast in showUpdateDialog.
     */
    private volatile String bUpdate = "FAIL1";

    /**
     * Created lazily and shared by all instances; volatile plus the class lock gives
     * double-checked initialisation.
     */
    private volatile static OkHttpClient downloadClient = null;
    private volatile static OkHttpClient checkClient = null;

    /**
     * The application context must be an MCUApplication or the cast throws. updateString is the
     * manifest name to match: Launcher builds use the same name in both branches, and only
     * non-Launcher builds depend on showFaceAndCar.
     */
    public UpdateManager(Context mContext) {
        this.mContext = mContext;
        sharedTools = new SharedTools(mContext);
        mcu = ((MCUApplication) mContext.getApplicationContext());
        mpuShareDate = mcu.getMPUApplication().getMpuShareDate();
        if (VideoPreviewFaceCarHelper.showFaceAndCar()){
            if (BuildConfig.Launcher)
                updateString = "MCP_Launcher";
            else
                updateString = "MCP";
        }else{
            if (BuildConfig.Launcher)
                updateString = "MCP_Launcher";
            else
                updateString = "MCP_S";
        }
    }

    /**
     * Only a SHOW_UPDATE_DIALOG message reports the result, and the handler acts on it only while
     * this wait dialog is still showing.
     */
    public void checkUpdate() {
        if (!isContextValid()) return;
        // Drops any earlier wait dialog, so a repeated check replaces the reference instead of
        // stacking dialogs.
        dismissWaitDialog();
        dialog = new CheckUpdateWaitDialog(mContext);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // true selects the manual comparison rules in isUpdate.
                String isUpdate = UpdateManager.this.isUpdate(true);  //更新应用
                UpdateManager.this.bUpdate = isUpdate;
                // After finish, no message is posted, and the extra-function flag is cleared so it
                // cannot affect a later check.
                if (!isFinished) {
                    mHandler.obtainMessage(SHOW_UPDATE_DIALOG, isUpdate).sendToTarget();
                }else{
                    bExtraFunctionVersionUpdate = false;
                }
            }
        });
        // The dialog is shown before the thread starts, so a fast result still finds it showing in
        // the handler.
        dialog.show();
        thread.start();
    }

    /**
     * Silent check: it runs only when the network is up and the stored setting allows it, and it
     * reports only SUCCESS; FAIL and ERROR produce no UI.
     */
    public void checkUpdateForVersionCodeGreaterThanThree() {
        if (NetworkTools.isNetworkAvailable(mContext) && mpuShareDate.isCheckUpdate()) {   //功能升级可以不用界面交互
            new Thread(new Runnable() {   // 异步检测升级
                @Override
                public void run() {
                    String isUpdate = UpdateManager.this.isUpdate(false);
                    UpdateManager.this.bUpdate = isUpdate;
                    if (!isFinished && "SUCCESS".equals(isUpdate)) {
                        BVHandlerUtils.sendMessage(mHandler, SHOW_VERSION_LOW_DIALOG);                   // 提示升级
                    }
                }
            }).start();
        }
    }

    /**
     * Bound to the main looper, so background threads only post messages and every dialog, toast
     * and install call runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_UPDATE_DIALOG:
                // If the user closed the wait dialog before the result arrived, the result is
                // dropped and the extra flag reset.
                if (dialog != null && dialog.isShowing()) {
                    dialog.stopUpdateAnimation();
                    if (!isContextValid()) {
                        bExtraFunctionVersionUpdate = false;
                        return;
                    }
                    // Uses the posted string and falls back to the shared field when the message
                    // carries no String.
                    String isUpdate = (msg.obj instanceof String ? (String) msg.obj : bUpdate);
                    showUpdateDialog(isUpdate);
                } else {
                    bExtraFunctionVersionUpdate = false;
                }
                break;
            case SHOW_VERSION_LOW_DIALOG:
                if (!isContextValid()) return;
                try {
                    final CheckUpdateDialog updateDlg = new CheckUpdateDialog(mContext, UpdateManager.this, mContext.getString(R.string.version_code_low));
                    updateDlg.show();
                } catch (Exception e) {
                    Log.w(TAG, "show version low dialog error", e);
                }
                break;
            case UPDATE_DOWNLOAD_PROGRESS:
                // arg1 holds a 0 to 100 percentage computed in downloadOnce.
                if (!isFinished && mProgressDialog != null) mProgressDialog.setProgressBar(msg.arg1);
                break;
            case DOWNLOAD_SUCCESS:
                dismissProgressDialog();
                // A finished instance never installs, even if the success message was already
                // queued.
                if (!isFinished && msg.obj instanceof String) {
                    final String apkPath = (String) msg.obj;
                    if (mcu.getMPUApplication().getMpuShareDate().isRecord())
                        StorageMgr.getInst().isRecord();
                    installApk(apkPath);
                }
                break;
            case DOWNLOAD_FAILED:
                dismissProgressDialog();
                if (!isFinished) {
                    // The download path always posts the generic DownloadFailed text, so the
                    // fallback covers messages without a String object.
                    String errorMsg = (msg.obj instanceof String) ? (String) msg.obj : mContext.getString(R.string.DownloadFailed);
                    ToastUtils.showToast(mContext, errorMsg);
                }
                break;
            }
        }
    };

    /**
     * SUCCESS opens the notice dialog. FAIL shows the already-latest toast. ERROR opens the
     * custom-server dialog when a saved custom_server differs from addr, and otherwise shows the
     * network-error toast, as any other string does.
     */
    private void showUpdateDialog(String isUpdate) {
        if ("SUCCESS".equals(isUpdate)) {
            Log.d(TAG, "has new version");
            showNoticeDialog();
        } else {
            bExtraFunctionVersionUpdate = false;
            if ("FAIL".equals(isUpdate)) {
                Log.d(TAG, "already new version");
                ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.soft_update_no));
            } else if ("ERROR".equals(isUpdate)) {
                // With addr as the default, an unset custom_server equals addr and fails the check
                // below, so only a real custom entry opens the server dialog.
                String customServer = sharedTools.getShareString("custom_server", addr);
                Log.d(TAG, "showUpdateDialog customServer = " + customServer);
                // 配置了自定义服务器时让用户重新设置服务器
                if (!TextUtils.isEmpty(customServer) && !customServer.equals(addr)) {
                    showCustomServerDialog();
                } else {
                    ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.soft_update_netword_error));
                }
            } else {
                ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.soft_update_netword_error));
            }
        }
    }

    public String getAddr() {
        return addr;
    }
    private void setVersionUrl(String addr) {
        this.versionUrl = "http://" + addr + "/update.json";
    }

    CheckUpdateWaitDialog dialog = null;
    private final String addr_normal = "up.update-server.example:7780";
    private final String addr_ZECN = "up.partner-server.example:8082";
    /**
     * Default host:port, also used as the fallback value when reading custom_server in
     * showUpdateDialog.
     */
    private String addr = addr_normal;

    /**
     * Computed once at construction from the default addr; only setVersionUrl changes it
     * afterwards.
     */
    private String versionUrl = "http://"+ addr + "/update.json";
    private softupdate_progress mProgressDialog = null;

    /**
     * A manifest response must contain this text and hold an entry with exactly this name for
     * isUpdate to find a version.
     */
    private String updateString;

    // 检测更新用的单例客户端：在下载客户端基础上使用更短的超时
    private static OkHttpClient getCheckClient() {
        if (checkClient != null) return checkClient;
        synchronized (UpdateManager.class) {
            if (checkClient == null) {
                checkClient = getDownloadClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();
            }
        }
        return checkClient;
    }
    /**
     * Throws IOException for any non-2xx status and returns null for a missing body;
     * try-with-resources closes the response in both cases.
     */
    private String fetchStringByOkHttp(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try (Response response = getCheckClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            return body != null ? body.string() : null;
        }
    }
    /**
     * Returns SUCCESS, FAIL or ERROR. It clears the download URL and description first, so values
     * from an earlier check never survive a failed one. ERROR means no usable manifest: a network
     * failure, a missing updateString, bad JSON or no update list.
     */
    private String isUpdate(boolean isSoftwareUpgrade) {
        String flag = "FAIL";
        Log.d(TAG, "isUpdate start");
        String remoteStr = null;
        mDownloadUrl = null;
        mDescription = null;
        int versionLatest = 0;
        // Returns 0 when the package lookup fails, which makes almost any manifest version count
        // as newer.
        int versionCurrent = getVersionCode(mContext);
        Log.d(TAG, "versionCode = " + versionCurrent);

        try {
            String customServer = sharedTools.getShareString("custom_server", "");
            String url;
            if (TextUtils.isEmpty(customServer)) {
                url = versionUrl;
            } else {
                if (customServer.startsWith("http://") || customServer.startsWith("https://")) {
                    url = customServer + "/update.json";
                } else {
                    if (mpuShareDate.getBackupServerType() == 0) {
                        url = "http://203.0.113.18:8181/"+ customServer + "/update.json";
                    } else {
                        url = "http://" + customServer + "/update.json";
                    }
                }
            }
            Log.d(TAG, "url " + url);
            remoteStr = fetchStringByOkHttp(url);
        }
        catch (Exception e) {
            Log.w(TAG, "isUpdate request error: " + e.getMessage(), e);
        }

        // The plain substring test comes before parsing, so a response lacking updateString
        // anywhere is treated as ERROR, not FAIL.
        if (!TextUtils.isEmpty(remoteStr) && remoteStr.contains(updateString)) {
            Gson gson = new Gson();
            Type type = new TypeToken<UpdateInfo>() {}.getType();
            UpdateInfo updateInfo = null;
            try {
                updateInfo = gson.fromJson(remoteStr, type);
            } catch (Exception e) {
                Log.w(TAG, "parse update json error: " + e.getMessage(), e);
                return "ERROR";
            }
            if (updateInfo == null || updateInfo.update == null) {
                return "ERROR";
            }
            // The first non-null entry whose name equals updateString wins. If none matches,
            // versionLatest stays 0 and mDownloadUrl stays null, so the result is FAIL for any
            // positive installed version.
            for (int i = 0; i < updateInfo.update.size(); i++) {
                VersionInfo item = updateInfo.update.get(i);
                if (item == null) continue;

                if (updateString.equals(item.getName())) {
                    versionLatest = item.getVersion();
                    mDownloadUrl = item.getUrl();

                    String descUrl = item.getDescUrl();
                    // A description problem is only logged; the check still succeeds with
                    // mDescription left null.
                    if (!TextUtils.isEmpty(descUrl)) {
                        try {
                            String descStrTmp = fetchStringByOkHttp(descUrl);
                            if (!TextUtils.isEmpty(descStrTmp)) {
                                Description description = gson.fromJson(descStrTmp, Description.class);
                                if (description != null) {
                                    mDescription = description.getDescArr();
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "fetch desc error: " + e.getMessage(), e);
                        }
                    }

                    Log.d(TAG, "\u7248\u672c\u63cf\u8ff0\u8def\u5f84 \uff1a" + descUrl + " \u7248\u672c\u63cf\u8ff0 " + Arrays.toString(mDescription));
                    break;
                }
            }

            Log.d(TAG, "versionLatest =  " + versionLatest);
            // Example with installed version 5: a normal manual check needs 6 or more, a manual
            // check with the extra flag also accepts 5 (reinstalling the same version), and the
            // automatic check needs 5 + VERSION_CODE_INTERVAL = 6.
            if (isSoftwareUpgrade) {
                if (bExtraFunctionVersionUpdate) {
                    if (versionLatest >= versionCurrent) {
                        flag = "SUCCESS";
                    } else {
                        flag = "FAIL";
                    }
                } else {
                    if (versionLatest > versionCurrent) {
                        flag = "SUCCESS";
                    } else {
                        flag = "FAIL";
                    }
                }
            } else {
                if (versionLatest >= versionCurrent + VERSION_CODE_INTERVAL)
                    flag = "SUCCESS";
                else
                    flag = "FAIL";
            }
        } else {
            flag = "ERROR";
        }

        return flag;
    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The extra flag is read and cleared before the context check, so it is reset even when no
     * dialog can be shown.
     */
    private void showNoticeDialog() {
        String str =  "";
        if (bExtraFunctionVersionUpdate) {
            str = mcu.getString(R.string.SwitchToTheIntelligentRecognitionVersion) + "? [Face,LPR...]";
            bExtraFunctionVersionUpdate = false;
        }
        if (!isContextValid()) return;
        try {
            final CheckUpdateDialog updateDlg = new CheckUpdateDialog(mContext, this, str);
            updateDlg.show();
        } catch (Exception e) {
            Log.w(TAG, "showNoticeDialog error", e);
        }
    }

    // 弹出自定义服务器设置对话框
    private void showCustomServerDialog() {
        if (!isContextValid()) return;
        try {
            final CheckCustomServerDialog updateDlg = new CheckCustomServerDialog(mContext, this);
            updateDlg.show();
        } catch (Exception e) {
            Log.w(TAG, "showCustomServerDialog error", e);
        }
    }

    /**
     * Expects a prior SUCCESS from isUpdate, since downloadApk needs mDownloadUrl; otherwise it
     * dismisses the new dialog and shows a failure toast. The dialog is made non-cancelable, so
     * leaving it depends on the dialog's own controls or finish.
     */
    public void showDownloadDialog_() {
        if (!isContextValid()) return;
        // 显示进度条界面
        dismissProgressDialog();
        mProgressDialog = new softupdate_progress(mContext, this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        downloadApk();
    }

    // 下载更新包
    private void downloadApk() {
        // Null or empty here means no successful check ran, or a later check cleared the URL.
        if (TextUtils.isEmpty(mDownloadUrl)) {
            dismissProgressDialog();
            ToastUtils.showToast(mContext, mContext.getString(R.string.DownloadFailed));
            return;
        }

        // Any earlier download is flagged and aborted first. The URL is copied into a final local
        // so a later isUpdate that resets mDownloadUrl cannot change this thread's target.
        cancelDownload();
        final String url = mDownloadUrl;
        final AtomicBoolean cancelFlag = new AtomicBoolean(false);
        currentCancelFlag = cancelFlag;

        downloadThread = new Thread(() -> {
            // A second thread waits here until the first releases the lock, then sees its own flag
            // set by cancelDownload and leaves without touching any files.
            synchronized (DOWNLOAD_FILE_LOCK) {
                if (cancelFlag.get()) return;

                File downloadDir = getApkDownloadDir();
                if (downloadDir == null) {
                    if (!cancelFlag.get()) {
                        BVHandlerUtils.sendMessage(mHandler, DOWNLOAD_FAILED,
                                mContext.getString(R.string.DownloadFailed));
                    }
                    return;
                }

                // Names come from the URL's MD5, so downloading the same URL again resumes its own
                // temp file, while a different URL gets new names and the old files are cleaned
                // up.
                final String urlHash = md5Hex(url);
                final File tempFile = new File(downloadDir, "mcu_" + urlHash + ".apk.tmp");
                final File apkFile = new File(downloadDir, "mcu_" + urlHash + ".apk");
                // The current temp file is kept so it can be resumed. The other candidate
                // directory is emptied of all mcu APKs, because empty keep-names match no real
                // file.
                cleanupOtherApks(downloadDir, tempFile.getName(), apkFile.getName());
                File legacyExternalDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (legacyExternalDir != null && !legacyExternalDir.equals(downloadDir)) {
                    cleanupOtherApks(legacyExternalDir, "", "");
                }
                File internalDownloadsDir = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
                if (!internalDownloadsDir.equals(downloadDir)) {
                    cleanupOtherApks(internalDownloadsDir, "", "");
                }
                // Any earlier completed APK for this URL is removed so only a freshly verified
                // file is renamed into place.
                if (apkFile.exists() && !apkFile.delete()) {
                    Log.w(TAG, "delete old final apk failed: " + apkFile.getAbsolutePath());
                }
                Log.i(TAG, ">>>\u5f00\u59cb\u4e0b\u8f7d url = " + url + ", tempFile = " + tempFile.getAbsolutePath());
                executeDownloadWithRetry(url, urlHash, tempFile, apkFile, cancelFlag);
            }
        }, "ApkUpdateDownload");
        downloadThread.start();
    }

    /**
     * Example: two IOExceptions and then success run attempts 0, 1 and 2, with a one-second sleep
     * after each failure. RESULT_RESTART_FROM_ZERO repeats the loop once without raising attempt,
     * and a second restart counts as failure. NonRetryableDownloadException stops at once, and
     * cancellation returns without posting anything.
     */
    private void executeDownloadWithRetry(String url,
                                          String urlHash,
                                          File tempFile,
                                          File apkFile,
                                          AtomicBoolean cancelFlag) {
        final int maxAttempts = MAX_DOWNLOAD_RETRIES + 1;
        Exception lastException = null;
        boolean restartedFromZero = false;
        int attempt = 0;
        while (attempt < maxAttempts) {
            if (cancelFlag.get()) {
                return;
            }
            try {
                int result = downloadOnce(url, urlHash, tempFile, apkFile, cancelFlag);
                // A cancelled download ends silently; the cancelling side already handles the UI.
                if (result == RESULT_SUCCESS || result == RESULT_CANCELLED) {
                    return;
                }
                if (result == RESULT_RESTART_FROM_ZERO) {
                    // The continue skips attempt++, so the fresh full download still gets every
                    // remaining retry.
                    if (!restartedFromZero) {
                        restartedFromZero = true;
                        // 从 0 重新下载一次，不计入重试次数
                        continue;
                    }
                    lastException = new NonRetryableDownloadException("Download restart failed");
                    break;
                }
            } catch (NonRetryableDownloadException e) {
                lastException = e;
                Log.e(TAG, "non-retryable download error: " + e.getMessage(), e);
                break;
            } catch (Exception e) {
                lastException = e;
                // cancelDownload aborts the Call, which surfaces here as an exception; checking
                // the flag keeps a user cancel from turning into an error toast.
                if (cancelFlag.get()) {
                    return;
                }
                Log.w(TAG, "download attempt " + (attempt + 1) + " failed: " + e.getMessage(), e);
                // No sleep after the last attempt, so failure is reported without delay.
                if (attempt < maxAttempts - 1) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            attempt++;
        }

        // Only the generic message reaches the UI; the exception detail goes to the log.
        if (!cancelFlag.get()) {
            String failMsg = mContext.getString(R.string.DownloadFailed);
            String detail = (lastException != null && !TextUtils.isEmpty(lastException.getMessage()))
                    ? lastException.getMessage() : "";
            Log.e(TAG, ">>>\u4e0b\u8f7d\u5931\u8d25: " + failMsg + (!TextUtils.isEmpty(detail) ? (":" + detail) : ""));
            BVHandlerUtils.sendMessage(mHandler, DOWNLOAD_FAILED, failMsg);
        }
    }

    /**
     * One HTTP attempt that resumes or restarts the temp file, streams it with progress messages,
     * checks its size, renames it to the final APK and verifies it. It returns SUCCESS after
     * posting DOWNLOAD_SUCCESS, CANCELLED, or RESTART_FROM_ZERO after discarding the temp file.
     * Retryable problems throw IOException and permanent ones throw NonRetryableDownloadException.
     */
    private int downloadOnce(String url,
                             String urlHash,
                             File tempFile,
                             File apkFile,
                             AtomicBoolean cancelFlag) throws IOException {
        // The resume offset is the byte count already on disk, e.g. a 1000-byte temp file asks for
        // "bytes=1000-".
        long existingBytes = tempFile.exists() && tempFile.isFile() ? tempFile.length() : 0L;
        String etagKey = KEY_DOWNLOAD_ETAG_PREFIX + urlHash;
        String etag = sharedTools.getShareString(etagKey, "");
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url).get();
        } catch (IllegalArgumentException e) {
            // A malformed URL cannot succeed on retry, so it is marked non-retryable.
            throw new NonRetryableDownloadException("Invalid URL", e);
        }
        if (existingBytes > 0L) {
            builder.header("Range", "bytes=" + existingBytes + "-");
            // With If-Range, a server whose file changed sends the whole file with 200 instead of
            // a range that would not fit the stored bytes.
            if (!TextUtils.isEmpty(etag)) {
                builder.header("If-Range", etag);
            }
        }

        OkHttpClient client = getDownloadClient();
        Call call = client.newCall(builder.build());
        currentDownloadCall = call;
        try (Response response = call.execute()) {
            // 416 means the stored offset is beyond the server's file; the temp file and validator
            // are dropped for a clean restart.
            if (response.code() == 416) {
                Log.w(TAG, "HTTP 416 Range Not Satisfiable, restart from 0");
                deleteQuietly(tempFile);
                sharedTools.setShareString(etagKey, "");
                return RESULT_RESTART_FROM_ZERO;
            }
            if (!response.isSuccessful()) {
                int code = response.code();
                // Client errors are permanent except 408 and 429; those and 5xx codes throw a
                // plain IOException and are retried.
                if (code >= 400 && code < 500 && code != 408 && code != 429) {
                    throw new NonRetryableDownloadException("HTTP " + code);
                }
                throw new IOException("HTTP " + response.code());
            }

            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Empty response body");
            }

            // Bytes are appended only for 206 with existing data; a 200 reply carries the whole
            // file, so the temp file is rewritten.
            boolean append = response.code() == 206 && existingBytes > 0L;
            if (append) {
                // The reply must start at the bytes already held, e.g. "bytes 1000-4999/5000" with
                // 1000 bytes on disk passes. An unparsable header gives -1 and restarts.
                long rangeStart = parseContentRangeStart(response.header("Content-Range"));
                if (rangeStart != existingBytes) {
                    Log.w(TAG, "Content-Range start mismatch: rangeStart=" + rangeStart
                            + ", existingBytes=" + existingBytes + ", restart from 0");
                    deleteQuietly(tempFile);
                    sharedTools.setShareString(etagKey, "");
                    return RESULT_RESTART_FROM_ZERO;
                }
            }

            long downloadedBytes = append ? existingBytes : 0L;
            // -1 means unknown length; progress percentages and the exact-size check are then
            // skipped.
            long totalBytes = resolveTotalBytes(response, body, downloadedBytes, append);

            Log.i(TAG, ">>>\u54cd\u5e94\u72b6\u6001 code = " + response.code()
                    + ", append = " + append
                    + ", baseBytes = " + downloadedBytes
                    + ", totalBytes = " + totalBytes);

            // Falls back to Last-Modified so an If-Range validator is still stored for the next
            // resume.
            String etagNew = response.header("ETag");
            if (TextUtils.isEmpty(etagNew)) {
                etagNew = response.header("Last-Modified");
            }
            if (!TextUtils.isEmpty(etagNew)) {
                sharedTools.setShareString(etagKey, etagNew);
            }

            if (!append && tempFile.exists()) {
                deleteQuietly(tempFile);
            }

            // On resume the bar starts at the stored share, e.g. 2,500,000 of 10,000,000 bytes
            // posts 25 before any new data.
            int lastPercent = -1;
            if (totalBytes > 0L && downloadedBytes > 0L) {
                int initPct = (int) Math.min(100L, Math.max(0L, downloadedBytes * 100L / totalBytes));
                mHandler.obtainMessage(UPDATE_DOWNLOAD_PROGRESS, initPct, 0).sendToTarget();
                lastPercent = initPct;
                Log.d(TAG, ">>>\u6b63\u5728\u4e0b\u8f7d(\u7eed\u4f20) percent = " + initPct + "% ("
                        + downloadedBytes + "/" + totalBytes + ")");
            }

            byte[] buffer = new byte[64 * 1024];
            long lastLoggedBytes = downloadedBytes;
            // Hashing covers only full downloads, since a resumed stream holds just the tail; the
            // digest is only logged, and a missing MD5 provider skips it.
            MessageDigest digest = null;
            if (!append) {
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (Exception ignore) {
                }
            }

            try (InputStream in = body.byteStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile, append), buffer.length)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked per 64 KiB chunk. Returning leaves the partial temp file, so a later
                    // download of the same URL can resume it.
                    if (cancelFlag.get()) {
                        return RESULT_CANCELLED;
                    }
                    if (digest != null) {
                        digest.update(buffer, 0, read);
                    }
                    out.write(buffer, 0, read);
                    downloadedBytes += read;

                    if (totalBytes > 0L) {
                        int percent = (int) Math.min(100L, Math.max(0L, downloadedBytes * 100L / totalBytes));
                        // A message is posted only when the whole percent changes, so there is at
                        // most one per percent step; with unknown length only a log line is
                        // written per MiB.
                        if (percent != lastPercent) {
                            mHandler.obtainMessage(UPDATE_DOWNLOAD_PROGRESS, percent, 0).sendToTarget();
                            lastPercent = percent;
                            Log.d(TAG, ">>>\u6b63\u5728\u4e0b\u8f7d percent = " + percent + "%"
                                    + " (" + downloadedBytes + "/" + totalBytes + ")");
                        }
                    } else if ((downloadedBytes - lastLoggedBytes) >= (1024L * 1024L)) {
                        lastLoggedBytes = downloadedBytes;
                        Log.d(TAG, ">>>\u6b63\u5728\u4e0b\u8f7d downloadedBytes = " + downloadedBytes);
                    }
                }
                out.flush();
            }

            if (cancelFlag.get()) {
                return RESULT_CANCELLED;
            }

            if (digest != null) {
                Log.i(TAG, ">>>\u7f51\u7edc\u6d41\u63a5\u6536\u5b8c\u6210 streamMd5 = " + bytesToHex(digest.digest()));
            }
            long tempSize = tempFile.length();
            // An empty file or one whose length differs from the expected total is deleted and
            // reported as a retryable IOException.
            if (tempSize <= 0L || (totalBytes > 0L && tempSize != totalBytes)) {
                Log.e(TAG, "downloaded apk size mismatch, file=" + tempSize + ", expected=" + totalBytes);
                deleteQuietly(tempFile);
                throw new IOException("Size mismatch");
            }

            if (apkFile.exists()) {
                deleteQuietly(apkFile);
            }
            if (!tempFile.renameTo(apkFile)) {
                throw new IOException("Rename apk failed");
            }

            // A fresh download that fails verification is permanent. A resumed one is restarted
            // once from zero, since the bad bytes may come from joining two transfers.
            int apkVersionCode = parseAndVerifyApkVersionCode(apkFile.getAbsolutePath());
            if (apkVersionCode <= 0) {
                Log.e(TAG, "downloaded apk signature/integrity check failed: " + apkFile.getAbsolutePath());
                deleteQuietly(apkFile);
                sharedTools.setShareString(etagKey, "");
                if (!append) {
                    throw new NonRetryableDownloadException("Invalid APK");
                }
                Log.w(TAG, "resumed apk corrupted, restart from 0");
                return RESULT_RESTART_FROM_ZERO;
            }

            // The validator is cleared because the finished file no longer needs resuming.
            sharedTools.setShareString(etagKey, "");
            String finalMd5 = md5Hex(apkFile);
            Log.i(TAG, ">>>\u4e0b\u8f7d\u5b8c\u6210 file = " + apkFile.getAbsolutePath()
                    + ", size = " + apkFile.length()
                    + ", md5 = " + finalMd5
                    + ", versionCode = " + apkVersionCode);
            BVHandlerUtils.sendMessage(mHandler, DOWNLOAD_SUCCESS, apkFile.getAbsolutePath());
            return RESULT_SUCCESS;
        } finally {
            currentDownloadCall = null;
        }
    }

    /**
     * Returns the archive's versionCode only when its package name equals this app's and its
     * signers match the installed app; any failure or exception gives -1. On Android P and up, it
     * accepts identical signer sets, or a single-signer APK whose rotation history holds every
     * installed signer. When signing info cannot be read, or below P, it compares legacy
     * GET_SIGNATURES sets instead. The version number itself is not compared with the installed
     * one.
     */
    private int parseAndVerifyApkVersionCode(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            File apkFile = new File(apkPath);
            PackageInfo basicInfo = pm.getPackageArchiveInfo(apkPath, 0);
            if (basicInfo == null || basicInfo.applicationInfo == null) {
                Log.w(TAG, "parseAndVerifyApkVersionCode: basicInfo is null"
                        + ", size=" + apkFile.length()
                        + ", md5=" + md5Hex(apkFile));
                return -1;
            }
            String expectedPackage = mContext.getPackageName();
            String downloadedPackage = basicInfo.applicationInfo.packageName;
            if (!expectedPackage.equals(downloadedPackage)) {
                Log.w(TAG, "parseAndVerifyApkVersionCode: unexpected packageName = " + downloadedPackage
                        + ", expected = " + expectedPackage
                        + ", md5=" + md5Hex(apkFile));
                return -1;
            }

            boolean hasValidSignature = false;
            boolean signaturesRead = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo signingInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNING_CERTIFICATES);
                if (signingInfo != null && signingInfo.signingInfo != null) {
                    signaturesRead = true;
                    PackageInfo installedInfo = pm.getPackageInfo(expectedPackage, PackageManager.GET_SIGNING_CERTIFICATES);
                    if (installedInfo != null && installedInfo.signingInfo != null) {
                        Signature[] installedSigners = installedInfo.signingInfo.getApkContentsSigners();
                        hasValidSignature = sameSignatures(signingInfo.signingInfo.getApkContentsSigners(), installedSigners)
                                || (!signingInfo.signingInfo.hasMultipleSigners()
                                && containsAllSignatures(signingInfo.signingInfo.getSigningCertificateHistory(), installedSigners));
                    }
                    if (!hasValidSignature) {
                        Log.w(TAG, "parseAndVerifyApkVersionCode: signing certificates do not match installed app"
                                + ", md5=" + md5Hex(apkFile));
                    }
                } else {
                    Log.w(TAG, "parseAndVerifyApkVersionCode: GET_SIGNING_CERTIFICATES returned "
                            + (signingInfo == null ? "null" : "signingInfo=null")
                            + ", fallback to GET_SIGNATURES, md5=" + md5Hex(apkFile));
                }
            }
            if (!signaturesRead) {
                PackageInfo signatureInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                if (signatureInfo != null && signatureInfo.signatures != null && signatureInfo.signatures.length > 0) {
                    PackageInfo installedInfo = pm.getPackageInfo(expectedPackage, PackageManager.GET_SIGNATURES);
                    hasValidSignature = installedInfo != null
                            && sameSignatures(signatureInfo.signatures, installedInfo.signatures);
                    if (!hasValidSignature) {
                        Log.w(TAG, "parseAndVerifyApkVersionCode: signatures do not match installed app"
                                + ", md5=" + md5Hex(apkFile));
                    }
                } else {
                    Log.w(TAG, "parseAndVerifyApkVersionCode: GET_SIGNATURES returned "
                            + (signatureInfo == null ? "null" : "empty signatures")
                            + ", size=" + apkFile.length()
                            + ", md5=" + md5Hex(apkFile));
                }
            }
            if (!hasValidSignature) {
                return -1;
            }
            return basicInfo.versionCode;
        } catch (Exception e) {
            Log.w(TAG, "parseAndVerifyApkVersionCode error", e);
            return -1;
        }
    }

    /**
     * Compares as sets, so order and duplicates do not matter; null or empty on either side is a
     * mismatch.
     */
    private boolean sameSignatures(Signature[] a, Signature[] b) {
        if (a == null || b == null || a.length == 0 || b.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(a)).equals(new HashSet<>(Arrays.asList(b)));
    }

    /**
     * True when every installed signer appears somewhere in the APK's certificate history; empty
     * input is false.
     */
    private boolean containsAllSignatures(Signature[] history, Signature[] required) {
        if (history == null || required == null || history.length == 0 || required.length == 0) {
            return false;
        }
        return Arrays.asList(history).containsAll(Arrays.asList(required));
    }

    /**
     * Used only for log lines; a missing or unreadable file gives an empty string.
     */
    private String md5Hex(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            int read;
            while ((read = in.read(buf)) != -1) {
                digest.update(buf, 0, read);
            }
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, e.g. 0x0A gives "0a".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Reads the first byte position after "bytes ", e.g. "bytes 1000-4999/5000" gives 1000. A
     * missing header, another unit, no digits before the dash or a non-number gives -1.
     */
    private long parseContentRangeStart(String contentRange) {
        if (TextUtils.isEmpty(contentRange)) {
            return -1L;
        }
        String value = contentRange.trim();
        if (!value.startsWith("bytes ")) {
            return -1L;
        }
        int dash = value.indexOf('-', 6);
        if (dash <= 6) {
            return -1L;
        }
        try {
            return Long.parseLong(value.substring(6, dash).trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * For an appended reply the total comes after the slash, e.g. "/5000" gives 5000. For "*" or a
     * bad value it is base plus the remaining body length, e.g. 1000 + 4000. An unknown length
     * gives -1. A full reply uses the body length, which may itself be -1.
     */
    private long resolveTotalBytes(Response response, ResponseBody body, long baseBytes, boolean append) {
        if (append) {
            String contentRange = response.header("Content-Range");
            if (!TextUtils.isEmpty(contentRange)) {
                int slash = contentRange.lastIndexOf('/');
                if (slash >= 0 && slash + 1 < contentRange.length()) {
                    String totalStr = contentRange.substring(slash + 1).trim();
                    if (!"*".equals(totalStr)) {
                        try {
                            return Long.parseLong(totalStr);
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
            }
            long remaining = body.contentLength();
            return remaining > 0L ? baseBytes + remaining : -1L;
        }

        return body.contentLength();
    }

    // 统一的下载客户端配置
    private static OkHttpClient getDownloadClient() {
        if (downloadClient != null) return downloadClient;
        synchronized (UpdateManager.class) {
            if (downloadClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .followSslRedirects(true);
                downloadClient = builder.build();
            }
        }
        return downloadClient;
    }

    /**
     * Prefers the app's external Download folder when storage is mounted and the folder is
     * writable, then files/Download in internal storage; null only when neither can be created.
     */
    private File getApkDownloadDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalDir != null && (externalDir.exists() || externalDir.mkdirs()) && externalDir.canWrite()) {
                return externalDir;
            }
            Log.w(TAG, "external download dir unavailable: " + (externalDir != null ? externalDir.getAbsolutePath() : "null"));
        } else {
            Log.w(TAG, "external storage not mounted: " + Environment.getExternalStorageState());
        }

        File internalDir = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        if (internalDir.exists() || internalDir.mkdirs()) {
            return internalDir;
        }
        Log.w(TAG, "mkdirs failed for " + internalDir.getAbsolutePath());
        return null;
    }

    /**
     * Deletes plain files named mcu*.apk or mcu*.apk.tmp except the two kept names; subfolders are
     * skipped, and a missing folder lists as null and is ignored.
     */
    private void cleanupOtherApks(File dir, String keepTemp, String keepApk) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile()) continue;
            if (!name.startsWith("mcu")) continue;
            if (!name.endsWith(".apk") && !name.endsWith(".apk.tmp")) continue;
            if (name.equals(keepTemp) || name.equals(keepApk)) continue;
            boolean del = file.delete();
            Log.d(TAG, "delete old apk " + name + " result \uff1a" + del);
        }
    }

    /**
     * A missing file or null is accepted; a failed delete is only logged.
     */
    private void deleteQuietly(File file) {
        if (file == null) return;
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "delete file failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Hashes the UTF-8 bytes; if MD5 is unavailable it falls back to the hex of String.hashCode,
     * which is shorter but still fixed for a given URL.
     */
    private String md5Hex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bin = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(bin);
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    /**
     * False after finish or while the Activity context is finishing or destroyed; any other
     * context passes until finish.
     */
    private boolean isContextValid() {
        if (isFinished || mContext == null) return false;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * The reference is always cleared, even when dismissing throws, so the next check starts
     * clean.
     */
    private void dismissWaitDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.w(TAG, "dismiss check dialog error", e);
            }
            dialog = null;
        }
    }

    /**
     * As with the wait dialog, the field is nulled even when dismiss fails, so progress messages
     * after this are ignored.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.w(TAG, "dismissProgressDialog error", e);
            }
            mProgressDialog = null;
        }
    }

    /**
     * The flag is set first so the worker stops at its next chunk or loop check. The Call is
     * aborted off the calling thread, and the interrupt wakes a retry sleep. Queued progress,
     * success and failure messages are then removed so a success already posted does not start an
     * install.
     */
    private void cancelDownload() {
        AtomicBoolean cancelFlag = currentCancelFlag;
        if (cancelFlag != null) {
            Log.i(TAG, ">>>\u53d6\u6d88\u4e0b\u8f7d");
            cancelFlag.set(true);
            currentCancelFlag = null;
        }
        Call call = currentDownloadCall;
        if (call != null) {
            currentDownloadCall = null;
            new Thread(() -> {
                try {
                    call.cancel();
                } catch (Exception ignore) {}
            }, "CancelUpdateCall").start();
        }
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        mHandler.removeMessages(UPDATE_DOWNLOAD_PROGRESS);
        mHandler.removeMessages(DOWNLOAD_SUCCESS);
        mHandler.removeMessages(DOWNLOAD_FAILED);
    }

    public void cancelUpdate() {
        cancelDownload();
    }

    /**
     * isFinished is set before anything else so background threads and handler branches stop
     * acting, then the dialogs, pending check messages and any download are torn down. The
     * instance cannot be reused afterwards.
     */
    public void finish() {
        isFinished = true;
        dismissProgressDialog();
        dismissWaitDialog();
        mHandler.removeMessages(SHOW_UPDATE_DIALOG);
        mHandler.removeMessages(SHOW_VERSION_LOW_DIALOG);
        cancelDownload();
    }

    /**
     * On Android N and up the file is shared through FileProvider with the package name plus
     * ".fileProvider" as authority, so that authority must match the app's provider. It first
     * tries ACTION_VIEW pinned to a system installer, then ACTION_INSTALL_PACKAGE (pinned when a
     * system handler exists), then FileOpenUtils.openFile.
     */
    private void installApk(String file) {
        File downloadedFile = new File(file);
        if (!downloadedFile.exists()) {
            Log.e(TAG, ">>>\u5f00\u59cb\u5b89\u88c5\u5931\u8d25\uff0c\u6587\u4ef6\u4e0d\u5b58\u5728: " + file);
            ToastUtils.showToast(mContext, "apk " + mContext.getString(R.string.File_does_not_exist));
            return;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", downloadedFile);
        } else {
            uri = Uri.fromFile(downloadedFile);
        }
        Log.i(TAG, ">>>\u5f00\u59cb\u5b89\u88c5 apkPath = " + file + ", uri = " + uri);

        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed when the context is not an Activity, and CLEAR_TASK starts the
        // installer in a fresh task.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        ResolveInfo resolveInfo = findSystemInstaller(view);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            try {
                Log.i(TAG, ">>>\u62c9\u8d77\u7cfb\u7edf\u5b89\u88c5\u5668(ACTION_VIEW): " + resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name);
                view.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                mContext.startActivity(view);
                return;
            } catch (Exception e) {
                Log.w(TAG, "start system installer via ACTION_VIEW failed, fallback", e);
            }
        }

        // Any failure to start, such as no matching activity, falls through to FileOpenUtils.
        try {
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.setData(uri);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            ResolveInfo systemInfo = findSystemInstaller(install);
            if (systemInfo != null && systemInfo.activityInfo != null) {
                Log.i(TAG, ">>>\u62c9\u8d77\u7cfb\u7edf\u5b89\u88c5\u5668(ACTION_INSTALL_PACKAGE): " + systemInfo.activityInfo.packageName + "/" + systemInfo.activityInfo.name);
                install.setClassName(systemInfo.activityInfo.packageName, systemInfo.activityInfo.name);
            } else {
                Log.i(TAG, ">>>\u62c9\u8d77\u5b89\u88c5\u5668(ACTION_INSTALL_PACKAGE)");
            }
            mContext.startActivity(install);
            return;
        } catch (Exception e) {
            Log.w(TAG, "ACTION_INSTALL_PACKAGE failed, fallback to FileOpenUtils", e);
        }

        Log.i(TAG, ">>>\u515c\u5e95\u4f7f\u7528 FileOpenUtils.openFile \u5b89\u88c5: " + file);
        FileOpenUtils.openFile(mContext, file);
    }

    /**
     * Only activities of system apps are considered: a package name containing "packageinstaller"
     * is returned at once, otherwise the first system match. It returns null when there is none or
     * the query throws.
     */
    private ResolveInfo findSystemInstaller(Intent intent) {
        try {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolves == null || resolves.isEmpty()) return null;
            ResolveInfo firstSystem = null;
            for (ResolveInfo info : resolves) {
                if (info == null || info.activityInfo == null || info.activityInfo.applicationInfo == null) continue;
                boolean isSystem = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystem) continue;
                if (info.activityInfo.packageName != null && info.activityInfo.packageName.contains("packageinstaller")) {
                    return info;
                }
                if (firstSystem == null) firstSystem = info;
            }
            return firstSystem;
        } catch (Exception e) {
            Log.w(TAG, "findSystemInstaller error", e);
            return null;
        }
    }

    /**
     * Changes the manifest entry name used by the next isUpdate, replacing the one chosen in the
     * constructor.
     */
    public void setUpdateString(String updateString) {
        this.updateString = updateString;
    }

    /**
     * Must be set before checkUpdate to change the version comparison and prompt, since each check
     * outcome resets it.
     */
    public void setExtraFunctionVersionUpdate(boolean bExtraFunctionVersionUpdate) {
        this.bExtraFunctionVersionUpdate = bExtraFunctionVersionUpdate;
    }

    /**
     * Marks download errors that executeDownloadWithRetry stops on at once: an invalid URL, a
     * permanent HTTP code, an APK that fails verification, or a failed second restart.
     */
    private static class NonRetryableDownloadException extends IOException {
        NonRetryableDownloadException(String message) {
            super(message);
        }

        NonRetryableDownloadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
