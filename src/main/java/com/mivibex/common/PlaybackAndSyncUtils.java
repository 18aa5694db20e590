/*
 * Static helpers for the playback and file-sync screens. They map a menu type to a database filter
 * value and record a vanished file in the database. They open a file by sending encrypted names to
 * a dedicated page or an external player and all other names to the generic opener. They also
 * compute the renamed file name used to mark or unmark an important file. The methods share no
 * state, and each call stands alone.
 */
package com.mivibex.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;

/**
 * 回放、文件同步相关的工具类
 */
public class PlaybackAndSyncUtils {
    private static final String TAG = "PlaybackAndSyncUtils";

    /**
     * Video maps to 1, Audio to 8 and GPS to 4; any other type, including null, keeps the default
     * 2.
     */
    public static int getDBFilterFileType(PlaybackMenuItemType menuItemType) {
        int filterFileType = 2;
        if (menuItemType == PlaybackMenuItemType.Video) {
            filterFileType = 1;
        }
        else if (menuItemType == PlaybackMenuItemType.Audio) {
            filterFileType = 8;
        }
        else if (menuItemType == PlaybackMenuItemType.GPS) {
            filterFileType = 4;
        }
        return filterFileType;
    }

    /**
     * Returns true when the file is missing and false when it exists. The database row, matched by
     * file name alone, is updated only while the parent folder still exists, so a missing file in
     * a removed folder returns true without touching the database.
     */
    public static boolean checkFileNotExists(Context mContext, MCUDBHelper mcuDbHelper, File file) {
        if (!file.exists()) {
            // 扫描父目录，让媒体库感知文件不存在的状态
            Utils.scanFolder(mContext, file.getParent());
            // 如果文件所在的父目录存在，则将该文件的状态置为不存在
            File parentFile = file.getParentFile();
            if (parentFile != null && parentFile.exists()) {
                StorageFileDBTools storageFileDBTools = new StorageFileDBTools(mcuDbHelper);
                storageFileDBTools.updateUploadStatus(file.getName(), 2);
                storageFileDBTools.close();
            }
            return true;
        }
        return false;
    }

    /**
     * 打开文件，加密文件使用专门的页面或播放器打开
     *
     * @param srcPath         源文件路径
     */
    public static void openFile(Context context, String srcPath) {
        File srcFile = new File(srcPath);
        // The suffix check runs first, so an encrypted JPEG goes to the routed page even though
        // its name also contains _ENC.
        if (srcPath.endsWith("_ENC.jpg")) {
            ARouter.getInstance().build("/app/play_encryption_activity")
                    .withString("filePath", srcPath)
                    .navigation();
            return;
        }
        // Other _ENC names are treated as encrypted audio or video; if the player attempt fails,
        // the no-app toast is shown.
        if (srcFile.getName().contains("_ENC")) {
            if (!openEncAudioVideoFile(context, srcFile)) {
                ToastUtils.showToast(context, context.getString(R.string.BwNoAppToOpen));
            }
        } else {
            FileOpenUtils.openFile(context, srcPath);
        }
    }

    /**
     * Returns false when the external player package is not installed, when the context is neither
     * named activity, when the type is neither audio nor video, or when startActivity throws.
     */
    private static boolean openEncAudioVideoFile(Context context, File file) {
        if (!BVCommonUtils.isAppInstalled("com.besovideo.myvideoplayer", context)) {
            return false;
        }
        // Relies on the context's toString text containing the activity class name, as
        // Object.toString does; an application context fails the check.
        if (!context.toString().contains("PlaybackAndSyncActivity") && !context.toString().contains("FileSyncActivity")) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = FileOpenUtils.getUri(context, intent, file);
        int ret = FileUtils.getFileType(file.getAbsolutePath());
        if (ret == 3) {
            intent.setDataAndType(uri, "video/*");
        } else if (ret == 2) {
            intent.setDataAndType(uri, "audio/*");
        } else {
            return false;
        }
        // Replaces the VIEW action set in the constructor, so the intent carries the player's own
        // action.
        intent.setAction("com.besovideo.myvideoplayer.PlayerActivity");
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取新的文件名
     *
     * @param oldFileName 原文件名
     * @param isMark      true-标记重点文件；false-恢复重点文件
     */
    public static String getMarkNewFileName(String oldFileName, boolean isMark) {
        // An empty value for the mark-prefix feature selects the suffix style below; any other
        // value, including the default, selects the literal IMP_ prefix.
        boolean isMCraceEdition = TextUtils.isEmpty(DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_FILE_MARK_PREFIX, "IMP_"));
        String newFileName = oldFileName;
        if (isMark) {
            if (isMCraceEdition) {
                if (oldFileName.contains("_ENC")) {//首先判断加密的
                    // Inserts _IMP before the last 8 characters, e.g. a_ENC.mp4 becomes
                    // a_IMP_ENC.mp4.
                    newFileName = oldFileName.substring(0, oldFileName.length() - 8) + "_IMP" + oldFileName.substring(oldFileName.length() - 8);
                } else {
                    // Inserts _IMP before the last 4 characters, e.g. a.mp4 becomes a_IMP.mp4.
                    newFileName = oldFileName.substring(0, oldFileName.length() - 4) + "_IMP" + oldFileName.substring(oldFileName.length() - 4);
                }
            } else {
                // A name that already has the prefix is returned unchanged, so marking twice never
                // yields IMP_IMP_.
                if (oldFileName.startsWith("IMP_")) {//首先判断是否标记重点
                    Log.e(TAG, "该文件是重点标记文件：" + oldFileName);
                    BVLog.Info(BVLog.MessageType.ACTION, "HandlerMarkFile", "It's mark file", oldFileName);
                } else {
                    newFileName = "IMP_" + oldFileName;
                }
            }
            if (!newFileName.equals(oldFileName)) {
                BVLog.Info(BVLog.MessageType.ACTION, "HandlerMarkFile", "Start Mark", oldFileName, newFileName);
            }
        } else {
            if (isMCraceEdition) {
                if (oldFileName.contains("_ENC")) {//首先判断加密的
                    // Removes the four characters before the last 8 without checking them, e.g.
                    // a_IMP_ENC.mp4 becomes a_ENC.mp4, so the name must have been marked in suffix
                    // style.
                    newFileName = oldFileName.substring(0, oldFileName.length() - 12) + oldFileName.substring(oldFileName.length() - 8);
                } else {
                    newFileName = oldFileName.substring(0, oldFileName.length() - 8) + oldFileName.substring(oldFileName.length() - 4);
                }
            } else {
                if (oldFileName.startsWith("IMP_")) {//首先判断是否标记重点
                    newFileName = oldFileName.substring(4);
                } else {
                    Log.e(TAG, "该文件不是重点标记文件：" + oldFileName);
                    BVLog.Info(BVLog.MessageType.ACTION, "RestoreMarkFile", "It's not mark file", oldFileName);
                }
            }
            if (!newFileName.equals(oldFileName)) {
                BVLog.Info(BVLog.MessageType.ACTION, "RestoreMarkFile", "Start Restore", oldFileName, newFileName);
            }
        }
        return newFileName;
    }
}
