package com.mivibex.common;

import android.util.Log;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.pu.PUCore;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;
import java.util.ArrayList;

/**
 * Repairs videos whose recording was cut off (rows still marked FileStatus 1): the raw data the
 * recorder left beside the file is turned back into a playable file.
 */
public class FileRepairClass {
    private static final String TAG = "FileRepairClass";
    /**
     * Suffix of the raw data kept next to a video while it is recorded.
     */
    private static final String RAW_SUFFIX = ".raw";

    private static FileRepairClass fileRepairClass;
    private final MCUApplication mcu;

    private FileRepairClass(MCUApplication mcu) {
        this.mcu = mcu;
    }

    public static synchronized FileRepairClass getInstance(MCUApplication mcu) {
        if (fileRepairClass == null) {
            fileRepairClass = new FileRepairClass(mcu);
        }
        return fileRepairClass;
    }

    /**
     * Restores every interrupted video that still has its raw data, then marks the interrupted
     * rows as finished. The file being recorded now is left alone.
     */
    public void checkInterruptVideoFile() {
        StorageFileDBTools dbTools = new StorageFileDBTools(new MCUDBHelper(mcu));
        try {
            ArrayList<BVDB_StorageFileInfo> damagedList = new ArrayList<>();
            dbTools.queryDamagedFileInfo(damagedList);
            for (BVDB_StorageFileInfo info : damagedList) {
                File video = new File(info.szFilePath, info.szFileName);
                File raw = new File(video.getAbsolutePath() + RAW_SUFFIX);
                if (!raw.exists()) {
                    continue;
                }
                boolean restored = PUCore.getSDK().restoreVideoFile(raw.getAbsolutePath(), video.getAbsolutePath());
                Log.i(TAG, "restore " + video + " = " + restored);
                if (restored && !raw.delete()) {
                    Log.w(TAG, "cannot delete " + raw);
                }
            }
            dbTools.updateErrorFileStatus(mcu.getMPUApplication());
        } finally {
            dbTools.close();
        }
    }
}
