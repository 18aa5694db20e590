/*
 * Configures BVLog from stored preferences and records log files in the storage-file database.
 * init reads the file-output, retention-day and minimum-level settings, falling back to IPhl
 * defaults. It then sets the log path and registers a callback through which BVLog reports new and
 * deleted log files. For each call the callback opens a StorageFileDBTools on mcuDbHelper and
 * closes it on every path. It inserts a row only when the file name is absent and deletes one only
 * when it is present. The callback uses mcuDbHelper, which init creates last.
 */
package com.mivibex.framework.system;

import android.content.Context;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.common.MCUPath;
import com.mivibex.framework.phl.IPhl;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

public class CLog implements IUnit {


    MCUDBHelper mcuDbHelper;
    StorageFileDBTools dbTools;
    MCUApplication mcu;
    MPUApplication mpu;
    private BVLog.ManageLogInDatabase manageLogInDatabase = new BVLog.ManageLogInDatabase() {
        @Override
        public void logFileInfoSaveDataBase(String path, String logFileName, String startTime) {
            dbTools = new StorageFileDBTools(mcuDbHelper);
            if(dbTools.queryFileInfoIsExistByFileName(logFileName)){
                dbTools.close();
                return;
            }
            BVDB_StorageFileInfo storageFileInfo = new BVDB_StorageFileInfo();
            storageFileInfo.szFileName = logFileName;
            /**时间相关参数**/
            storageFileInfo.szBeginTime = startTime;
            // The end time is set equal to the start time because only the start is reported.
            storageFileInfo.szEndTime = startTime;
            storageFileInfo.szFilePath = path;

            storageFileInfo.szPUNAME = mcu.getMcuShareDate().getDeviceName();
            storageFileInfo.szPUID = mcu.getMcuShareDate().getDeviceID();
            storageFileInfo.iFileType = 16;
            storageFileInfo.iFileStatus = 0;
            storageFileInfo.iRecordType = 1;
            // 已定位则记录GPS坐标，否则写入无效坐标
            if (mpu.isLocatedGPS()) {
                int Latitude = mpu.getGPSData().iLatitude;
                int Longitude = mpu.getGPSData().iLongitude;
                storageFileInfo.Latitude = Latitude;
                storageFileInfo.Longitude = Longitude;

            } else {
                storageFileInfo.Latitude = 2000000000;
                storageFileInfo.Longitude = 2000000000;
            }

            dbTools.insert(storageFileInfo);
            dbTools.close();
        }

        @Override
        public void deleteFileByName(String logFileName) {
            dbTools = new StorageFileDBTools(mcuDbHelper);
            if(!dbTools.queryFileInfoIsExistByFileName(logFileName)){
                dbTools.close();
                return;
            }
            //需要判断当前有无数据,如果有则删除，没有则无需删除操作
            dbTools.deleteByFileName(logFileName);
            dbTools.close();
        }
    };

    @Override
    public int init(Context context) {

        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();

        /*获取配置文件相关*/
        boolean bOutputFile = mcu.getSharedTools().getShareBoolean("mcu_output_file", IPhl.bOutputLog);
        int logSaveDay = mcu.getSharedTools().getShareInt("mcu_log_save_day", IPhl.logSaveDay);
        int outputLevel = mcu.getSharedTools().getShareInt("mcu_output_min_level", IPhl.minLevelIndex);
        BVLog.setLogConfig(bOutputFile, logSaveDay, outputLevel);

        // The same directory is passed for both path arguments.
        BVLog.setLogPath(MCUPath.MCU_PATH_LOG, MCUPath.MCU_PATH_LOG);
        BVLog.setManageLogInDatabase(manageLogInDatabase);
        // Debug logging follows the same file-output flag used for the log config above.
        BVLog.setDebugLogEnable(bOutputFile);
        mcuDbHelper = new MCUDBHelper(context);


        return 0;
    }

    @Override
    public String getName() {

        return this.getClass().getName();
    }

    @Override
    public int deinit(Context context) {
        return 0;
    }


}
