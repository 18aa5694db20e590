/*
 * Downloads and installs a remote upgrade package. setListener registers a transfer listener with
 * FileSync2 that is bound to one upgrade token. The listener mirrors download percent and error
 * codes into the app's shared upgrade state and calls installPkg when the transfer completes.
 * installPkg accepts only a package whose version code is not below the running app's and whose
 * signers match. It then lets DeviceManager intercept the silent install, or starts a background
 * thread that asks USBClient to install silently and otherwise calls popInstall.
 * sendBroadcastToUsbclient is a separate entry point that hands a path to USBClient by broadcast.
 */
package com.mivibex.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.sync.UpgradeFileTransferListener;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 远程升级
 */
public class RemoteUpgradeManager {
    private static final String BROAD_ACTION_UPGRADE_TO_USBCLIENT = "android.intent.action.MCP_UPGRADE_TO_USBCLIENT";
    public static final String USBCLIENT_PACKAGE_NAME = "com.mivibex.usbclient";
    private static final String TAG = "RemoteUpgradeManager";

    /**
     * Single static slot for the current listener; each setListener call overwrites it, and
     * release clears it after a successful install.
     */
    private static UpgradeFileTransferListener listener;

    /**
     * 下载远程升级包
     * @param context Context
     */
    public static void setListener(Context context,int upgrade_token,String upgrade_pkg, MPUApplication app) {
        // The anonymous listener captures upgrade_token, upgrade_pkg, context and app, so every
        // later callback uses the values from this call.
        listener = new UpgradeFileTransferListener(){
            @Override
            public void onTransferInfo(BVCU_File_TransferInfos infos) {
                if (infos.info != null) {
                    // Float division, then truncation: 512 of 2048 bytes gives 25. A zero total
                    // gives NaN, cast to 0, when nothing was transferred, and Infinity, cast to
                    // Integer.MAX_VALUE, otherwise.
                    int per = (int)(infos.info.iTransferBytes*100.0f / infos.info.iTotalBytes);
                    Log.i(TAG, "Upgrade download percent:" + per);
                    // The percent is written for every transfer that carries its info, before the
                    // token check below.
                    app.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(per);
                }
                Log.i(TAG, "Upgrade_token:" + upgrade_token + " info token:" + infos.token + ", infos.event = " + infos.event + ", infos.result = " + infos.result);
                // Events for any other token are only logged, so another transfer can neither
                // start an install nor set an error here.
                if (upgrade_token == infos.token) {
                    // Event 3 with a non-negative result starts installation; percent is pinned at
                    // 99 and the package path recorded before installPkg runs.
                    if((infos.event == 3 && infos.result >= 0)) {
                        app.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(99);
                        app.getMpuShareDate().getUpgradeStateEntity().setSzApkPath(upgrade_pkg);
                        boolean result = installPkg(upgrade_pkg, context, app);
                        if (result) {
                            // Percent -1 with error 0 marks success; release runs only on this
                            // branch, so a failed install leaves the static listener set.
                            app.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(-1);
                            app.getMpuShareDate().getUpgradeStateEntity().setError(0);
                            release();
                        } else {
                            app.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(-1);
                            app.getMpuShareDate().getUpgradeStateEntity().setError(-65511);
                        }
                    } else if (infos.result < 0) {
                        app.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(-1);
                        app.getMpuShareDate().getUpgradeStateEntity().setError(-65536);
                    }
                }
            }

            @Override
            public Filter getFilter() {
                return null;
            }
        };
        FileSync2.getInstance(context).setUpgradeFileTransferListener(listener);
    }


    /**
     * 远程升级包安装
     * @param path 升级包路径
     * @param context Context
     * @return boolean
     */
    private static boolean installPkg(String path, Context context, MPUApplication app){
        int code = BVCommonUtils.getApkInfo(path, context);
        Log.i(TAG,"installPkg code = " + code);
        // Needs a positive version code at least the running app's, plus a matching signer set:
        // with 120 installed, a package at 120 passes and 119 fails. Any failed check returns
        // false without installing.
        if (code > 0 && code >= BVCommonUtils.getVersionCode(context) && hasSameSignatures(path, context)) {
            // The application context is cast to MCUApplication, so this path requires the app to
            // be one.
            Utils.closeTransAndRecord((MCUApplication) context.getApplicationContext());
            // One-element array used as an out-parameter, preset to true, in which the interceptor
            // reports its install result.
            boolean[] booleanResult = new boolean[]{true};
            // When interceptOtherAction returns true, its reported result is returned and the
            // default install is skipped.
            if(DeviceManager.interceptOtherAction(IOtherFeature.Action.SILENT_INSTALL_APP, booleanResult, path)) {
                return booleanResult[0];
            }
            defaultApkInstall(context,path);
        } else {
            return false;
        }

        // Reached once defaultApkInstall has only started its thread, so true means installation
        // was launched, not finished.
        return true;
    }

    private static boolean hasSameSignatures(String path, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // A package the PackageManager can't parse, or one without signatures, fails the check.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Set comparison ignores order and duplicates, so both sides must hold exactly the
            // same distinct signatures.
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "hasSameSignatures", e);
            return false;
        }
    }

    /**
     * 远程升级包安装,传递到USBClient中
     *
     * @param context 上下文
     * @param path 升级包路径
     */
    public static boolean sendBroadcastToUsbclient(Context context, String path) {
        //判断USBClient是否已安装
        if (!BVCommonUtils.isAppInstalled(USBCLIENT_PACKAGE_NAME, context)) {
            // False only when USBClient is not installed; otherwise true once the broadcast is
            // sent, with no confirmation that it was acted on.
            return false;
        }

        Intent intent = new Intent(BROAD_ACTION_UPGRADE_TO_USBCLIENT);
        intent.setPackage(USBCLIENT_PACKAGE_NAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //FLAG_RECEIVER_INCLUDE_BACKGROUND (隐藏API)
            intent.addFlags(16777216);
        }
        // The package path travels in the "upgrade_path" extra of a broadcast limited to the
        // USBClient package.
        intent.putExtra("upgrade_path", path);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * 使用USBClient来安装远程升级包
     *
     * @param context 上下文
     * @param path 远程升级包路径
     * @return 是否成功静默安装
     */
    private static boolean silentInstallByUSBClient(Context context, String path) {
        //判断USBClient是否安装
        if (!BVCommonUtils.isAppInstalled(USBCLIENT_PACKAGE_NAME, context)) {
            // No message goes out when USBClient is missing; otherwise the result is
            // sendMessage's, with the path suffixed, e.g. "/data/up.apk" becomes
            // "/data/up.apk_MCP".
            return false;
        }

        //与USBClient创建连接, 并发送升级消息
        return BVToolServiceConnection.getInstance().sendMessage("silentUpgrade", path + "_MCP");
    }


    /**
     * 默认安装流程
     * @param context Context
     * @param pkgPath 安装路径
     */
    private static void defaultApkInstall(final Context context, final String pkgPath) {
        // Runs on a new thread so installPkg, called from the transfer callback, returns without
        // waiting; a failed silent install falls back to popInstall.
        new Thread(() -> {
            //通过USBClient静默安装APK
            boolean silentResult = silentInstallByUSBClient(context, pkgPath);
            Log.i(TAG, "Silent Install By USBClient Result:" + silentResult);
            if (!silentResult) {
                BVCommonUtils.popInstall(pkgPath, context);
            }
        }).start();
    }

    /**
     * Clears only the static field; the listener already registered with FileSync2 is not changed
     * here.
     */
    private static void release(){
        if(null != listener){
            listener = null;
        }
    }

}
