// Stand-in for FtpUtils of the app's own FTP-server module (not part of the served ftpserver-core 1.1.1):
// the one member the app calls, which turns a stored-file record into an FTP record description.
package org.apache.ftpserver.util;

import com.mivibex.adapter.BVCU_FTP_RecordFileInfo;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVDB_StorageFileInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FtpUtils {
    /** Stored begin and end times look like "20240101_120000". */
    private static final String TIME_FORMAT = "yyyyMMdd_HHmmss";

    /** Times come out in microseconds since the epoch, 0 when a time cannot be read. */
    public static BVCU_FTP_RecordFileInfo storageInfo2FtpInfo(BVDB_StorageFileInfo storage) {
        BVCU_FTP_RecordFileInfo info = new BVCU_FTP_RecordFileInfo();
        info.szFileName = storage.szFileName;
        info.szPUID = storage.szPUID;
        info.szPUName = storage.szPUNAME;
        info.szChannelName = "";
        info.iChannelIndex = storage.iChannelIndex;
        info.iFileType = storage.iFileType;
        info.iRecordType = storage.iRecordType;
        info.szFilePath = storage.szFilePath;
        info.iFileSize = storage.szFilePath != null && storage.szFileName != null
                ? new File(storage.szFilePath, storage.szFileName).length() : 0;
        info.stImageSize = new BVCU_ImageSize();
        info.stImageSize.iWidth = storage.iResolutionWidth;
        info.stImageSize.iHeight = storage.iResolutionHeight;
        info.iTimeBegin = toMicros(storage.szBeginTime);
        info.iTimeEnd = toMicros(storage.szEndTime);
        return info;
    }

    private static long toMicros(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime() * 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
