package com.mivibex.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.MPUShareDate;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The settings file on the storage card (MCUTFConfig as JSON in the config folder). At start the
 * service reads it: a file with bApply set is applied to the settings once, and the file is then
 * rewritten from the settings with bApply cleared. At exit the settings are written to it again,
 * so the card always shows the device's current settings.
 */
public class MCUTFConfigFile {
    private static final String TAG = "MCUTFConfigFile";
    public static final String FILE_NAME = "MCUTFConfig.json";
    private static final int CONFIG_VERSION = 1;

    private static MCUTFConfigFile instance;
    private final MCUApplication mcu;
    private final Gson gson = new Gson();

    private MCUTFConfigFile(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
    }

    public static synchronized MCUTFConfigFile getInstance(Context context) {
        if (instance == null) {
            instance = new MCUTFConfigFile(context);
        }
        return instance;
    }

    public static File getConfigFile() {
        return new File(MCUPath.MCU_PATH_CONFIG, FILE_NAME);
    }

    /**
     * Applies the file when it asks to be applied, then writes the current settings back to it.
     */
    public void getMCUConfigToFile() {
        File file = getConfigFile();
        if (file.exists()) {
            MCUTFConfig config = readConfig(file);
            if (config != null && config.bApply) {
                Log.i(TAG, "apply config file " + file);
                applyConfig(config);
            }
        }
        saveMPUConfigToFile();
    }

    /**
     * Writes the current settings to the file, with bApply cleared.
     */
    public void saveMPUConfigToFile() {
        MCUTFConfig config = buildConfig();
        File file = getConfigFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(JSONTool.stringFormatToJSON(gson.toJson(config)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveMPUConfigToFile error = ", e);
        }
    }

    private MCUTFConfig readConfig(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return gson.fromJson(new String(data, 0, off, StandardCharsets.UTF_8), MCUTFConfig.class);
        } catch (Exception e) {
            Log.e(TAG, "readConfig error = ", e);
            return null;
        }
    }

    private MCUTFConfig buildConfig() {
        MCUShareDate mcuShareDate = mcu.getMcuShareDate();
        MPUShareDate mpuShareDate = mcu.getMPUApplication().getMpuShareDate();
        MCUTFConfig config = new MCUTFConfig();
        config.version = CONFIG_VERSION;
        config.bApply = false;

        MCUTFConfig.ServerParam serverParam = config.getServerParam();
        BVCU_ServerParam loginParam = mcu.getServerParam();
        if (loginParam != null) {
            serverParam.szServerAddr = loginParam.szServerAddr;
            serverParam.szUserName = loginParam.szUserName;
            serverParam.iServerPort = loginParam.iServerPort;
        }
        serverParam.bVideoTran = mpuShareDate.isbVideoTran();
        serverParam.bAudioTran = mpuShareDate.isbVoiceTran();
        serverParam.bGPSTran = mpuShareDate.isGpsEnable();
        serverParam.szDeviceName = mcuShareDate.getDeviceName();

        MCUTFConfig.SystemParam systemParam = config.getSystemParam();
        systemParam.bStartUp = mcuShareDate.isAutoBoot();
        systemParam.bAutoRecord = mpuShareDate.isAutoVideo();
        systemParam.bAutoLogin = mcuShareDate.isAutoLogin();
        systemParam.bScreenOn = mcuShareDate.isScreenOn();

        MCUTFConfig.StorageParam storageParam = config.getStorageParam();
        storageParam.iPreRecordTime = mpuShareDate.getPreRecordTime();
        storageParam.bCycleRecord = mpuShareDate.isCirculatingStorage();
        return config;
    }

    private void applyConfig(MCUTFConfig config) {
        MCUShareDate mcuShareDate = mcu.getMcuShareDate();
        MPUShareDate mpuShareDate = mcu.getMPUApplication().getMpuShareDate();

        MCUTFConfig.ServerParam serverParam = config.getServerParam();
        if (serverParam != null) {
            if (!TextUtils.isEmpty(serverParam.szServerAddr)) {
                BVCU_ServerParam loginParam = mcu.getServerParam();
                if (loginParam == null) {
                    loginParam = new BVCU_ServerParam();
                }
                loginParam.szServerAddr = serverParam.szServerAddr;
                loginParam.iServerPort = serverParam.iServerPort;
                loginParam.szUserName = serverParam.szUserName;
                mcu.setServerParam(loginParam);
            }
            mpuShareDate.setbVideoTran(serverParam.bVideoTran);
            mpuShareDate.setbVoiceTran(serverParam.bAudioTran);
            mpuShareDate.setGpsEnable(serverParam.bGPSTran);
            if (!TextUtils.isEmpty(serverParam.szDeviceName)) {
                mcuShareDate.setDeviceName(serverParam.szDeviceName);
                mcu.getSharedTools().setShareString("device_name", serverParam.szDeviceName);
            }
        }

        MCUTFConfig.SystemParam systemParam = config.getSystemParam();
        if (systemParam != null) {
            mcuShareDate.setAutoBoot(systemParam.bStartUp);
            mpuShareDate.setAutoVideo(systemParam.bAutoRecord);
            mcuShareDate.setAutoLogin(systemParam.bAutoLogin);
            mcuShareDate.setScreenOn(systemParam.bScreenOn);
        }

        MCUTFConfig.StorageParam storageParam = config.getStorageParam();
        if (storageParam != null) {
            mpuShareDate.setPreRecordTime(storageParam.iPreRecordTime);
            mcu.getSharedTools().setShareInt("pre_record_time", storageParam.iPreRecordTime);
            mpuShareDate.setCirculatingStorage(storageParam.bCycleRecord);
        }

        MCUSaveConfig saveConfig = MCUSaveConfig.getInstance(mcu);
        saveConfig.saveSystemConfig();
        saveConfig.saveStorageConfig();
        saveConfig.savePlatformConfig();
    }
}
