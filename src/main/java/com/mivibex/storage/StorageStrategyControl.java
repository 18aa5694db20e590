/*
 * Decides whether recording may go on by comparing free space under a path with an alarm threshold
 * plus a 20 MB margin. When space is short, it either deletes recorded files listed in the
 * database until enough is free (circular storage) or stops storage. The outcome is kept in the
 * static bStorage flag, which callers read through isStorage after calling StorageStrategy. When
 * storage has to stop, StorageMgr gets an error message for each active recording or audio mode.
 * One instance is shared through getInstance.
 */
package com.mivibex.storage;

import android.content.Context;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;
import java.util.ArrayList;

/**
 * 存储策略，如文件循环覆盖等
 */
public class StorageStrategyControl {

    private int iStorageRemain;//存储空间剩余值
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private MCUDBHelper helper;
    private StorageFileDBTools dbTools;
    /**
     * Static result of the last StorageStrategy run: true means recording may proceed, false means
     * space could not be secured.
     */
    private static boolean bStorage;
    private String TAG = "StorageStrategyControl";
    /**
     * Created on the first getInstance call with that call's context; contexts passed to later
     * calls are ignored.
     */
    private static StorageStrategyControl storageStrategyControl = null;

    public StorageStrategyControl(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
        this.helper = new MCUDBHelper(context);
        this.context = context;
    }


    public static StorageStrategyControl getInstance(Context context) {
        if (storageStrategyControl == null) {
            storageStrategyControl = new StorageStrategyControl(context);
        }
        return storageStrategyControl;
    }

    /**
     * 判断剩余空间是否能开启录制
     * @param szFilePath
     * @return
     */
	public boolean getStorageRemain(String szFilePath) {
        // A feature threshold of -1 means none is set, so the MPU alarm value is used instead.
        // Either way iStorageRemain is refreshed before the null path check.
        final int thresholdValue = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_STATIC_LOW_STORAGE_ALARM_THRESHOLD,
                -1).intValue();
        if (thresholdValue == -1) {
            this.iStorageRemain = mpu.getMpuShareDate()
                    .getRemainStorageSpaceAlarmValue();
        } else {
            this.iStorageRemain = thresholdValue;
        }
        if (szFilePath == null) {
            return false;
        }

        try {
            StatFs sf = new StatFs(szFilePath);
            long blockSize = sf.getBlockSize();
            long iAvailableCount = sf.getAvailableBlocks();
            // The byte count is divided as a long before it becomes a double, so megabytes are
            // truncated: 4096-byte blocks times 300000 free blocks give 1171 MB, not 1171.875.
            double iAvailSize = blockSize * iAvailableCount / 1024 / 1024;// MB
            Log.d(TAG, "--------avail storage " + iAvailSize);

            // Needs strictly more than threshold plus 20 MB, so a threshold of 500 needs at least
            // 521 MB free. StatFs failures, such as a missing path, land in the catch and count as
            // not enough.
            if (iAvailSize > iStorageRemain + 20)// 预留20M
            {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 开始录制前存储策略的判断
     *
     * @return
     */
    public boolean isStorage() {
        return bStorage;
    }

    /**
     * 进行存储策略的判断, 如空间不足状态下，删除过去录像文件等
     *
     */
    public void StorageStrategy(String fileBasePath) {
        // Uses type 15, the same value that VideoPreviewControl's polling thread passes.
        StorageStrategy(fileBasePath, 15);
    }

    public void StorageStrategy(String fileBasePath, int recordType) {
        // Three outcomes. Enough space sets the flag true. Short space with circular storage sets
        // it true and then deletes files, which may clear it again. Short space without circular
        // storage clears it and notifies with -1, so no type-specific code is attached.
        if (!getStorageRemain(fileBasePath)) {
            if (mpu.getMpuShareDate().isCirculatingStorage()) {
                bStorage = true;
                deleteStorageFile(fileBasePath, recordType);
            } else {
                bStorage = false;
                sendMessageToVideoPreviewActivity(-1);
            }
        } else {
            bStorage = true;
        }
    }

    /**
     * 删除文件，直到剩余空间足够
     *
     * @param szFilePath
     */
    private void deleteStorageFile(String szFilePath, int recordType) {
        // Walks the list fetched once from the database with a 1-based index. The do-while makes
        // at least one pass and repeats until getStorageRemain succeeds or the list runs out. With
        // 3 entries all deleted and space still short, the index reaches 4, exceeds the size, and
        // storage stops.
        int iUnitNo = 1;//文件序号，从1开始
        String szFileName = "";
        String szPath = "";
        ArrayList<BVDB_StorageFileInfo> sfiList = getStorageFileInfosFromSQLByType(recordType);

        do {
            if (sfiList.isEmpty()) {//数据表中已经无文件
                bStorage = false;
                sendMessageToVideoPreviewActivity(recordType);
                Log.e(TAG, "there are no file can be deleted, stop storage");
                BVLog.Info(BVLog.MessageType.ACTION, "Circular Storage No file");
                break;
            }

            if (sfiList.size() < iUnitNo)  //所有文件都已尝试过
            {
                bStorage = false;
                sendMessageToVideoPreviewActivity(recordType);
                Log.e(TAG, "all files has be deleted, stop storage");
                BVLog.Info(BVLog.MessageType.ACTION, "Circular Storage File All Mark");
                break;
            }

            Log.d(TAG, "------fileIndex " + iUnitNo);
            BVDB_StorageFileInfo sfi = sfiList.get(iUnitNo - 1);
            szFileName = sfi.szFileName;
            szPath = sfi.szFilePath;

            if (szPath == null || szFileName == null) {
                Log.e(TAG, "file path " + szPath + " or name " + szFileName + " is null from sql");
            } else {
                // Entries with null fields are skipped. The file being recorded is matched by name
                // alone and left in place.
                if (mpu.getStorageFileInfo() != null && szFileName.equals(mpu.getStorageFileInfo().szFileName)) {
                    Log.w(TAG, "can not delete the file currently being recorded");
                } else {
                    File f = new File(szPath + "/" + szFileName);
                    Log.d(TAG, "delete file " + f);
                    if (!f.delete()) {
                        File pFile = f.getParentFile();
                        // When the delete fails but the file is already gone and its folder
                        // exists, the stale database row is removed. Either way the index
                        // advances, and continue jumps to the space check.
                        if (!f.exists() && pFile != null && pFile.exists()) {
                            deleteStorageFileInfoFromSQLByFileName(sfi);

                        }

                        Log.w(TAG, f + " delete failed");
                        iUnitNo++;
                        BVLog.Info(BVLog.MessageType.ACTION, "Circular Storage Delete Failed", szPath + "/" + szFileName);
                        continue;
                    }
                    //从数据库中文件删除
                    deleteStorageFileInfoFromSQLByFileName(sfi);
                    // After a successful delete, the database row is removed and Utils.scanFolder
                    // runs on the deleted path.
                    Utils.scanFolder(context, szPath + "/" + szFileName);
                    BVLog.Info(BVLog.MessageType.ACTION, "Circular Storage Delete File", szPath + "/" + szFileName);
                }
            }

            iUnitNo++;
        } while (!getStorageRemain(szFilePath));
        Log.i(TAG, "end of do-while, isStorage " + bStorage);
    }

    /**
     * 发送存储空间不足消息到预览界面
     *
     * @param recordType : -1表示不涉及录音/录像自身的问题
     */
    private void sendMessageToVideoPreviewActivity(int recordType) {
        Message msg;
        //向录像预览界面发送存储空间不足在终止录像的信息
        if (mpu.getMpuShareDate().isRecord()) {
            msg = new Message();
            msg.what = -1;//录音/录像异常
            msg.arg1 = -100;
            if (recordType != -1) {
                msg.arg2 = showErrorMessages(recordType);
            }
            StorageMgr.getInst().handlerMessage(msg);
        }

        //向录音预览界面发送存储空间不足在终止录音的信息
        if (mpu.getMpuShareDate().isAudio()) {
            msg = new Message();
            msg.what = -2;//录音/录像异常
            msg.arg1 = -101;
            if (recordType != -1) {
                msg.arg2 = showErrorMessages(recordType);
            }
            StorageMgr.getInst().handlerMessage(msg);
        }
    }

    /**
     * Maps a record type to the code sent in arg2. Unlisted types, including 15, are logged and
     * get -122.
     */
    private int showErrorMessages(int recordType) {
        int resStringID = 0;
        switch (recordType) {
            case 0:
                resStringID = -121;
                break;

            case 1:
                resStringID = -110;
                break;

            case 2:
                resStringID = -112;
                break;

            case 3:
                resStringID = -114;
                break;

            case 8:
                resStringID = -111;
                break;
            case 9:
                resStringID = -113;
                break;
            case 10:
                resStringID = -115;
                break;

            default:
                Log.e(TAG, "The type not exist");
                resStringID = -122;
                break;
        }
        return resStringID;
    }

    /**
     * 从数据库中按类型查询所有文件
     *
     * @return
     */
    private ArrayList<BVDB_StorageFileInfo> getStorageFileInfosFromSQLByType(int fileType) {
        // Opens a fresh StorageFileDBTools on the shared helper for each query and closes it
        // before returning. The list is filled in place and stays empty when nothing matches.
        ArrayList<BVDB_StorageFileInfo> sfi = new ArrayList<BVDB_StorageFileInfo>();
        dbTools = new StorageFileDBTools(helper);
        dbTools.queryAllStorageFileInfo(sfi, fileType);
        dbTools.close();
        return sfi;
    }

    /**
     * 根据文件名从数据库中删除文件记录
     */
    private void deleteStorageFileInfoFromSQLByFileName(BVDB_StorageFileInfo sfi) {
        // Uses the same open, use and close pattern to remove the row matching the entry's file
        // name.
        dbTools = new StorageFileDBTools(helper);
        dbTools.deleteByFileName(sfi);
        dbTools.close();
    }
}
