/*
 * Builds login parameters for this device's client connection: a PU server parameter set for UA
 * login, and a CU or UA client ID. Both IDs are read from shared preferences. When an ID is
 * missing, or equals the no-IMEI default, it is regenerated through MPUDefaultDevice and saved
 * back. Media, GPS and location fields come from the MPU shared settings and stored preferences.
 * The instance is a lazily created singleton holding the application context.
 */
package com.mivibex.common;

import android.content.Context;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

public class PULoginConfig {
    private Context context;
    private SharedTools sharedTools;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private static PULoginConfig puLoginConfig;

    public static PULoginConfig getInstance(Context context) {
        if (puLoginConfig == null) {
            // Holds the application context, not the caller's context, so the singleton does not
            // keep an Activity alive.
            puLoginConfig = new PULoginConfig(context.getApplicationContext());
        }
        return puLoginConfig;
    }

    private PULoginConfig(Context context) {
        this.sharedTools = new SharedTools(context);
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
    }

    public BVPU_ServerParam getPUServerParam(BVCU_ServerParam serverParam) {

        // Returns null when UA login is off, so callers must handle a missing PU parameter.
        if (!mcu.getMcuShareDate().isUaLoginEnable()) {
            return null; // UA 登录未开启
        }

        BVPU_ServerParam puLoginParam = new BVPU_ServerParam();
        puLoginParam.szServerAddr = serverParam.szServerAddr;
        // The server address is copied from the CU login, but the port is fixed instead of taken
        // from serverParam.
        puLoginParam.iServerPort = 9702; // 使用专用端口

        // 设备编码
        puLoginParam.iDeviceID = sharedTools.getShareInt("device_id", -1);
        puLoginParam.szDeviceType = "PU";
        // A stored ID of -1, or the no-IMEI default, is replaced by a freshly generated one. If
        // generation also gives -1, the user sees a toast and -1 is sent unsaved.
        if (puLoginParam.iDeviceID == -1 || puLoginParam.iDeviceID == MPUDefaultDevice.getIntDefaultDeviceWithNoIMEI()) {
            puLoginParam.iDeviceID = new MPUDefaultDevice(context).getIntDefaultDevice();
            if (puLoginParam.iDeviceID == -1) {
                Toast.makeText(context, context.getString(R.string.DeviceIdGetFail), Toast.LENGTH_SHORT).show();
            } else {
                sharedTools.setShareInt("device_id", puLoginParam.iDeviceID);
            }
        }
        if (mpu.getMpuShareDate().isbVideoTran()) {
            // XOR flips bits of iMediaDir. The video flag toggles bit 0 and the voice flag toggles
            // bits 2 and 3, starting from the new object's initial value.
            puLoginParam.iMediaDir = (puLoginParam.iMediaDir ^ 0x01);
        }
        if (mpu.getMpuShareDate().isbVoiceTran()) {
            puLoginParam.iMediaDir = (puLoginParam.iMediaDir ^ 0x0C);
        }
        puLoginParam.bGPSEnable = (mpu.getMpuShareDate().isGpsEnable()) ? (byte) 1 : 0;
        puLoginParam.szChannelName = "video"; // 默认用video通道

        puLoginParam.szDeviceName = sharedTools.getShareString("device_name", null);
        if (puLoginParam.szDeviceName == null) {
            puLoginParam.szDeviceName = DeviceManager.getDeviceName("4GBWC");
        }
        puLoginParam.iVersionCode = BVCommonUtils.getVersionCode(context);
        puLoginParam.szVersionName = BVCommonUtils.getVersionName(context);
        puLoginParam.szManufacturer = "smartvideo";

        // When no location has been saved, both coordinates fall back to the same fixed default.
        puLoginParam.iLatitude = sharedTools.getShareInt("location.lat", 2000000000);
        puLoginParam.iLongitude = sharedTools.getShareInt("location.lon", 2000000000);
        puLoginParam.iOnlineThrough = Utils.getConnectedType(context);
        puLoginParam.iSerialPortCount = 1;

        puLoginParam.iPlatform = 0;
        puLoginParam.stVideoEncode = new BVPU_VideoControl_Encode();

        return puLoginParam;
    }

    // 根据设备ID生成ClientID，UA登录使用UA_前缀，否则使用CU_前缀
    public void setCuClientID(BVCU_ServerParam loginParam) {
        int nCUClientID = sharedTools.getShareInt("mcu_cu_client_id", -1);
        // Same regeneration rule as the device ID, kept under its own preference key. The new
        // value is written through the application's SharedTools.
        if (nCUClientID == -1 || nCUClientID == MPUDefaultDevice.getIntDefaultDeviceWithNoIMEI()) {
            nCUClientID = new MPUDefaultDevice(context).getIntDefaultDevice();
            if (nCUClientID == -1) {
                Toast.makeText(context, context.getString(R.string.DeviceIdGetFail), Toast.LENGTH_SHORT).show();
            } else {
                mcu.getSharedTools().setShareInt("mcu_cu_client_id", nCUClientID);
            }
        }
        // A failed lookup falls back to a fixed ID. The ID is formatted as uppercase hex: for
        // example 255 becomes "FF", giving "UA_FF" or "CU_FF".
        nCUClientID = (nCUClientID == -1) ? 0x94DF80 : nCUClientID;
        String ClientID = Integer.toHexString(nCUClientID).toUpperCase();

        if (mcu.getMcuShareDate().isUaLoginEnable()) {
            loginParam.szClientID = "UA_" + ClientID;
        } else {
            loginParam.szClientID = "CU_" + ClientID;
        }
    }

}
