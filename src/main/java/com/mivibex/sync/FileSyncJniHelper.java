/*
 * Lets native code fetch a description of a stored file. setContext opens the database helper and
 * passes this object to native code through setHelperObject, and after that getJsonDesc can serve
 * calls. getJsonDesc looks up the file's record by name, copies and converts its fields into a
 * BVFileInfoJsonEntity, serialises it with Gson and returns the JSON as single-line Base64.
 */
package com.mivibex.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.entity.BVFileInfoJsonEntity;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.nio.charset.StandardCharsets;

public class FileSyncJniHelper {
    private final String TAG = getClass().getSimpleName();
    private static MCUDBHelper helper;
    private static FileSyncJniHelper fileSyncJniHelper;
    private Context mContext;

    /**
     * Lazy creation with no lock.
     */
    public static FileSyncJniHelper getInstance() {
        if (fileSyncJniHelper == null) {
            fileSyncJniHelper = new FileSyncJniHelper();
        }
        return fileSyncJniHelper;
    }

    public FileSyncJniHelper() {

    }

    /**
     * Must run before getJsonDesc, because the static database helper it creates is what
     * getJsonDesc queries. Each call replaces that helper.
     */
    public void setContext(Context context) {
        this.mContext = context.getApplicationContext();
        helper = new MCUDBHelper(mContext);
        setHelperObject(this);
    }

    // 定义本地方法
    public native void setHelperObject(FileSyncJniHelper helper);

    public String getJsonDesc(String fileName) {
        Log.i(TAG, "getJsonDesc fileName = " + fileName);
        StorageFileDBTools tools = new StorageFileDBTools(helper);
        BVDB_StorageFileInfo info = tools.queryInfoForFileName(fileName);
        tools.close();
        Gson gson10 = new Gson();
        String json10 = gson10.toJson(info);
        Log.i(TAG, "getJsonDesc storageFileInfo = " + json10);
        String jsonDesc = "";
        // A record without a begin time yields an empty string instead of a description.
        if (TextUtils.isEmpty(info.szBeginTime)) {
            Log.w(TAG, "getJsonDesc storageFileInfo.szBeginTime is empty...");
            return jsonDesc;
        }
        BVFileInfoJsonEntity jsonEntity = new BVFileInfoJsonEntity();
        // Example: a PUID of "ab12" gives id "UA_AB12".
        jsonEntity.id = "UA_" + info.szPUID.toUpperCase();
        if (TextUtils.isEmpty(info.szTriggerID)) {
            jsonEntity.user = "";
        } else {
            jsonEntity.user = info.szTriggerID;
        }
        // 时间以秒为单位
        jsonEntity.starttime = BVTimeUtils.localToUTC(info.szBeginTime, "yyyyMMdd_HHmmss") / 1000;
        if (!TextUtils.isEmpty(info.szEndTime)) {
            jsonEntity.endtime = BVTimeUtils.localToUTC(info.szEndTime, "yyyyMMdd_HHmmss") / 1000;
        }
        jsonEntity.channel = info.iChannelIndex;
        // File type codes map as 1 to video, 8 to audio, 2 to image and 4 to gps. Any other code
        // leaves filetype unset.
        if (info.iFileType == 1) {
            jsonEntity.filetype = "video";
        } else if (info.iFileType == 8) {
            jsonEntity.filetype = "audio";
        } else if (info.iFileType == 2) {
            jsonEntity.filetype = "image";
        } else if (info.iFileType == 4) {
            jsonEntity.filetype = "gps";
        }
        // 经纬度存储时放大了 10^7 倍
        jsonEntity.lng = info.Longitude / 1E07;
        jsonEntity.lat = info.Latitude / 1E07;
        jsonEntity.desc1 = info.szDesc1;
        jsonEntity.desc2 = info.szDesc2;
        jsonEntity.mark = info.bFileMark;
        Gson gson = new Gson();
        String json = gson.toJson(jsonEntity);
        Log.i(TAG, "getJsonDesc and fileInfo json = " + json);
        // NO_WRAP keeps the Base64 output free of line breaks.
        String desc = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return desc;
    }
}
