/*
 * Dispatches callback messages from the native layer by the command ID stored under the S_ID key,
 * and returns true for every ID it recognises and false for any other. Query replies carry a JSON
 * string that Gson turns into a config bean. Depending on the static mIsBluetoothConfig flag and
 * the branch, the bean is either stored on MCUApplication with an Intent broadcast, or answered
 * through the LAN config tool's responseCmd. Config replies carry an int result code, which is
 * turned into toasts, handler messages to whichever settings activity is open, EventBus message
 * 1652, or a broadcast whose "data" extra holds the code as text. The static flag is shared by
 * every instance, so one setter call changes routing for all later messages.
 */
package com.mivibex.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.BVCU_PUCFG_DateTime;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.BVCU_PUCFG_RegisterServer;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_WIFI_SCAN;
import com.mivibex.adapter.BVPU_PUCFG_GB28181;
import com.mivibex.adapter.FileTransferResultCode;
import com.mivibex.adapter.LSCTProtoResult;
import com.mivibex.adapter.LSCT_Control_Result;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_PlatformAccess;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用蓝牙的命令实现的回调
 */
public class BluetoothControl implements com.mivibex.mcu.process.Process {

    private final String TAG = "BluetoothControl";

    /**
     * One Gson instance is reused by every branch, both to parse result JSON and to log beans back
     * as JSON.
     */
    private final Gson gson = new Gson();
    /**
     * The application object, obtained by casting the context's application context. It holds the
     * shared config beans, the current MAC, the open settings activities and the LAN config tool.
     */
    private MCUApplication mcu;
    /**
     * Static, so it is shared by all instances and defaults to true. When true, the
     * registerserver, wifi, onlinecontrol and wifiscan queries store their bean on the application
     * and broadcast. When false, they reply through responseCmd instead.
     */
    private static boolean mIsBluetoothConfig = true;
    /**
     * The context as passed in, not the application context. It is used for sending broadcasts,
     * showing toasts and resolving string resources.
     */
    private Context context;

    /**
     * The application context must be an MCUApplication, or the cast throws a ClassCastException
     * and construction fails.
     */
    public BluetoothControl(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.context = context;
    }


    /**
     * Because the field is static, this switch affects every instance for all messages handled
     * after the call.
     */
    public static void setmIsBluetoothConfig(boolean mIsBluetoothConfig) {
        BluetoothControl.mIsBluetoothConfig = mIsBluetoothConfig;
    }

    /**
     * Each branch reads only the keys it needs and returns true once handled. A missing int result
     * defaults to -1, and a missing percent defaults to 0. Branches with no try/catch let Gson
     * parse errors propagate out of this method.
     */
    @Override
    public boolean process(JNIMessage message) {
        // Branch selection uses exact string equality on this ID, so the spelling must match the
        // native side exactly, including "pu.radio.natwork.check".
        String cmd = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
        //设备注册平台
        if (cmd.equals("pu.registerserver.check")) {
            // The S_FUNCTION value is logged as a MAC. In several branches, the value "OnEvent"
            // suppresses the broadcast that would otherwise follow.
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "mac " + mac);
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d(TAG, "------result " + result);

            // A null or empty result skips parsing and any reply, but the branch still reports the
            // message as handled.
            if (result != null && !result.equals("")) {
                try {
                    // Any parse or reply failure inside this try is only printed, so the caller
                    // still receives true.
                    BVCU_PUCFG_RegisterServer mBVCU_PUCFG_RegisterServer = gson.fromJson(result, BVCU_PUCFG_RegisterServer.class);

                    if (mIsBluetoothConfig) {
                        // The bean is stored first, then a bare broadcast with no extras is sent.
                        // Receivers of registerserverControl have to read the bean from the
                        // application.
                        mcu.setRegisterServer(mBVCU_PUCFG_RegisterServer);
                        sendResultBroadCast("registerserverControl");
                    } else {
                        // Replies to the LAN query with method QUERY, id 259, the parsed bean, and
                        // 200.
                        mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 259, mBVCU_PUCFG_RegisterServer, 200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (cmd.equals("gb28181.registerserver.check")) {
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "mac " + mac);
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d(TAG, "------result " + result);
            if (result != null && !result.equals("")) {
                try {
                    // Unlike the pu registerserver branch, this one ignores mIsBluetoothConfig and
                    // always replies over LAN, with id 300.
                    BVPU_PUCFG_GB28181 gb28181 = gson.fromJson(result, BVPU_PUCFG_GB28181.class);
                    mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 300, gb28181, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        } else if (cmd.equals("pu.onechannelinfo.check")) {
            // The result is only logged; nothing is stored or sent for this ID.
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.d(TAG, "------result " + result);
            return true;
        } else if (cmd.equals("pu.wifi.check")) {//无线网络状态查询
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "pu.wifi mac " + mac);
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d(TAG, "-----wifi result " + result);

            if (result != null && !result.equals("")) {
                try {
                    BVCU_PUCFG_Wifi mBVCU_PUCFG_Wifi = gson.fromJson(result, BVCU_PUCFG_Wifi.class);
                    if (mIsBluetoothConfig) {
                        // The Wi-Fi state is stored even for "OnEvent" messages. Only the
                        // wifiControl broadcast is skipped for them.
                        mcu.setWifi(mBVCU_PUCFG_Wifi);
                        if (!mac.equals("OnEvent")) {
                            sendResultBroadCast("wifiControl");
                        }
                    } else {
                        mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 265, mBVCU_PUCFG_Wifi, 200);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (cmd.equals("pu.onlinecontrol.check")) {
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "pu.online mac " + mac);
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d(TAG, "-----online result " + result);

            if (result != null && !result.equals("")) {
                try {
                    BVCU_PUCFG_OnlineControl mBVCU_PUCFG_OnlineControl = gson.fromJson(result, BVCU_PUCFG_OnlineControl.class);
                    if (mIsBluetoothConfig) {
                        // Here the broadcast is sent before setOnlineControl stores the bean,
                        // which is the reverse of the order used in the wifi branch.
                        if (!mac.equals("OnEvent")) {
                            sendResultBroadCast("onlineControl");
                        }
                        mcu.setOnlineControl(mBVCU_PUCFG_OnlineControl);
                    } else {
                        // LAN reply for online control, id 260.
                        mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 260, mBVCU_PUCFG_OnlineControl, 200);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (cmd.equals("pu.wifi.config")) {//无线网络配置的回调
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "------pu.wifi.config " + mac);
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.d(TAG, "------pu.wifi.config " + result);

            // The MAC from the reply is saved on the application before any UI is notified.
            mcu.setMac(mac);
            if (mcu.getLanWifiSettingActivity() != null) {
                // Message 1004 and the success or failure toast both go out only while the LAN
                // Wi-Fi settings activity is open.
                BVHandlerUtils.sendMessage(mcu.getLanWifiSettingActivity().handler, 1004);
                if (result == LSCT_Control_Result.CONTROL_RESULT_SUCCESS) {

                    Toast.makeText(context, context.getString(R.string.wifiApplySuccess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.wifiApplyFail), Toast.LENGTH_SHORT).show();
                }
            }
            // Posted whether or not the activity is open. Subscribers to 1652 tell config replies
            // apart by the command string at index 0, followed by the result code.
            EventBus.getDefault().post(new EventBusMessage(1652, new Object[]{cmd, result}));

            return true;
        } else if (cmd.equals("pu.registerserver.config")) {//配置注册服务器的回调
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.d(TAG, "------pu.registerserver.config mac = " + mac + " result " + result);

            // The percent is forwarded as a third payload element, so this message's 1652 array
            // has three entries, while the wifi config one has two.
            int percent = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_PERCENT.getName(), 0);

            mcu.setMac(mac);
            if (mcu.getLanServerSettingActivity() != null) {
                // Maps the result to a flag: 1 when the code equals CONTROL_RESULT_SUCCESS,
                // otherwise 0, including the default -1.
                mcu.getLanServerSettingActivity().serverSetOK = result == LSCT_Control_Result.CONTROL_RESULT_SUCCESS ? 1 : 0;
            }

            EventBus.getDefault().post(new EventBusMessage(1652, new Object[]{cmd, result, percent}));
            return true;
        } else if (cmd.equals("gb28181.registerserver.config")) {
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            int percent = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_PERCENT.getName(), 0);
            // The same percent value is logged under the label index.
            Log.d(TAG, "------gb28181.registerserver.config mac = " + mac + ", result = " + result + ", index = " + percent);

            mcu.setMac(mac);
            // The GB28181 config reply only records the MAC and posts 1652. No activity field or
            // toast is touched.
            EventBus.getDefault().post(new EventBusMessage(1652, new Object[]{cmd, result, percent}));
            return true;
        } else if (cmd.equals("pu.onlinecontrol.config")) {//上网控制配置的回调
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "------pu.onlinecontrol.config " + mac);
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.d(TAG, "------pu.onlinecontrol.config " + result);

            mcu.setMac(mac);
            if (mcu.getLanServerSettingActivity() != null) {
                // Same 1 or 0 mapping as serverSetOK, written to the online-control flag of the
                // same activity.
                mcu.getLanServerSettingActivity().onlinControlSetOk = result == LSCT_Control_Result.CONTROL_RESULT_SUCCESS ? 1 : 0;
            }
            EventBus.getDefault().post(new EventBusMessage(1652, new Object[]{cmd, result}));
            return true;
        } else if (cmd.equals("pu.reset.config")) {//恢复默认配置的回调
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "------pu.reset.config " + mac);
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.d(TAG, "------pu.reset.config " + result);

            mcu.setMac(mac);

            if (mcu.getLanServerSettingActivity() != null) {
                // The handler is notified only while the server settings activity is open, but the
                // toast below is shown either way.
                BVHandlerUtils.sendMessage(mcu.getLanServerSettingActivity().handler, 1002);
            }
            if (result == LSCT_Control_Result.CONTROL_RESULT_SUCCESS) {
                Toast.makeText(context, context.getString(R.string.ReDefaultConfigSuccess), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.ReDefaultConfigFail), Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (cmd.equals("pu.wifiscan.check")) {//搜索附近WiFi
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            Log.d(TAG, "-----wifiscan mac " + mac);
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d(TAG, "-----wifiscan result " + result);

            // This branch has no try/catch, so malformed JSON escapes process as an exception.
            if (result != null && !result.equals("")) {
                // The parsed scan bean is logged whichever way it is routed.
                BVCU_WIFI_SCAN mBVCU_WIFI_SCAN = gson.fromJson(result, BVCU_WIFI_SCAN.class);
                if (mIsBluetoothConfig) {
                    if (!mac.equals("OnEvent")) {
                        sendResultBroadCast("wifiSSID");
                    }
                    mcu.setWifiScan(mBVCU_WIFI_SCAN);
                } else {
                    // LAN reply for the scan result, id 266.
                    mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 266, mBVCU_WIFI_SCAN, 200);
                }
                Log.d(TAG, "-------wifiscan " + mBVCU_WIFI_SCAN);
            }
            return true;
        } else if (cmd.equals("pu.fileinfoall.check")) {
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            int res = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            // For "OnEvent" messages nothing happens at all. Otherwise the raw JSON string is
            // broadcast on success, or a no-result toast is shown.
            if (!mac.equals("OnEvent")) {
                // Success is judged against LSCTProto's S_OK code. The transfer branch below uses
                // FileTransferResultCode instead.
                if (res == LSCTProtoResult.LSCTPROTO_RESULT_S_OK) {
                    sendResultBroadCast("mcu.bluetooth.Recordfilter.result", result);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        } else if (cmd.equals("pu.transferinforesponse.config")) {
            String mac = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            int res = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            if (!mac.equals("OnEvent")) {
                if (res == FileTransferResultCode.FILE_TRANSFER_S_OK) {
                    // Forwards the unparsed JSON in the "data" extra; receivers parse it
                    // themselves.
                    sendResultBroadCast("mcu.bluetooth.fileinfo.result", result);
                } else {
                    Toast.makeText(context, context.getString(R.string.download_file_error), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        } else if ("pu.device.check".equals(cmd)) {
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            // There is no null or empty check here, unlike the earlier query branches.
            LSCT_Device lsct_device = gson.fromJson(result, LSCT_Device.class);
            List<LSCT_Device> lsctDeviceList = mcu.getLanCfgTool().getlsct_device();

            Log.e(TAG, "pu.device.check get device: " + gson.toJson(lsct_device));
            // Deduplicates by chDeviceMac. For example, if the list already holds MAC A and A
            // arrives again, isExist becomes true and nothing is added.
            boolean isExist = false;
            for (LSCT_Device device : lsctDeviceList) {
                if (lsct_device.chDeviceMac.equals(device.chDeviceMac)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                lsctDeviceList.add(lsct_device);
            }

            // Called even when the device was a duplicate and the list did not change.
            mcu.getLanCfgTool().updateDeviceList();

            Log.d(TAG, "pu.device.check " + lsct_device.szName);
            return true;
        } else if ("pu.encoder.check".equals(cmd)) {
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            // The channel is read from the int result key with a default of 1, and is used only
            // for logging.
            int channel = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 1);
            BVCU_PUCFG_EncoderChannel bean = gson.fromJson(result, BVCU_PUCFG_EncoderChannel.class);
            Log.d(TAG, "pu.encoder.check channel " + channel);

            // LAN reply for encoder channel config, id 262.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 262,
                    bean, 200);

            Log.d(TAG, "pu.encoder.check " + bean);
            return true;
        } else if ("pu.radio.natwork.check".equals(cmd)) {//移动网络配置查询
            String value = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.i(TAG, "pu.radio.natwork.check value = " + value);
            // The value is wrapped in brackets so that a comma-separated run of JSON objects
            // parses as one array. For example, {...},{...} becomes [{...},{...}] and yields two
            // beans, while a single object yields a one-element list.
            JsonArray array = new JsonParser().parse("[" + value + "]").getAsJsonArray();

            ArrayList<BVCU_PUCFG_RadioNetwork> arrList = new ArrayList<>();
            for (JsonElement str : array) {
                arrList.add(gson.fromJson(str, BVCU_PUCFG_RadioNetwork.class));
            }
            Log.i(TAG, "list.size() = " + arrList.size());

            // Each reply hands a newly built list to the application.
            mcu.setRadioNetworkList(arrList);
            return true;
        } else if ("pu.radio.network.config".equals(cmd)) {//移动网络配置的回调
            // No FUNCTION value or MAC is read for this config reply.
            int networkresult = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.radio.natwork.config result = " + networkresult);
            if (mcu.getLan4GConnectSettingActivity() != null) {
                BVHandlerUtils.sendMessage(mcu.getLan4GConnectSettingActivity().handler, 1001);
            }
            // Success here is the literal 0, not the LSCT_Control_Result constant used by the
            // other config branches.
            if (networkresult == 0) {
                Toast.makeText(context, context.getString(R.string.BwSuccessfulApplication), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.applicationOfFailure), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if ("pu.platform.access".equals(cmd)) {//平台接入查询
            String value = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.i(TAG, "pu.platform.access value = " + value);
            LSCT_PlatformAccess bean = gson.fromJson(value, LSCT_PlatformAccess.class);
            // LAN reply for platform access, id 282.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 282, bean, 200);
            return true;
        } else if ("pu.platform.config".equals(cmd)) {//平台接入配置的回调
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.platform.config result = " + result);
            // The same literal-0 test as the radio network branch, but with no handler message.
            if (result == 0) {
                Toast.makeText(context, context.getString(R.string.BwSuccessfulApplication), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.applicationOfFailure), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if ("pu.encoder.config".equals(cmd)) {
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.encoder.config result = " + result);
            // The code is sent as text in the "data" extra. For example, a result of 0 becomes
            // "0", and a missing result becomes "-1".
            sendResultBroadCast("mcu.bluetooth.encoder.config", Integer.toString(result));
            return true;
        } else if ("pu.name.config".equals(cmd)) {
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.config.name result = " + result);
            sendResultBroadCast("mcu.bluetooth.name.config", Integer.toString(result));
            return true;
        } else if ("pu.power.access".equals(cmd)) {//供电方式查询
            String value = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            // The channel defaults to 1 and is only logged.
            int channel = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 1);
            BVCU_PUCFG_Power bvcu_pucfg_power = gson.fromJson(value, BVCU_PUCFG_Power.class);
            Log.d(TAG, "pu.power.access channel " + channel);

            // LAN reply for power config, id 275.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 275,
                    bvcu_pucfg_power, 200);

            Log.d(TAG, "pu.power.access " + bvcu_pucfg_power);
            return true;
        } else if ("pu.video.in.access".equals(cmd)) {
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            int channel = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 1);

            Log.i(TAG, "pu.video.in.access result = " + result);
            // The reply is a JSON object wrapping the parameters. Only the member under
            // "videoInParam" is turned into the bean.
            JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();
            JsonElement Video_jsonElement = jsonObject.get("videoInParam");
            BVCU_PUCFG_VideoIn Video_param = gson.fromJson(Video_jsonElement, BVCU_PUCFG_VideoIn.class);
            Log.d(TAG, "pu.video.in.access channel " + channel);

            // LAN reply for video input, id 288.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 288,
                    Video_param, 200);

            Log.d(TAG, "pu.video.in.access " + Video_param);
            return true;
        } else if ("pu.video.in.config".equals(cmd)) {
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.video.in.config result = " + result);
            sendResultBroadCast("mcu.bluetooth.video.in.config", Integer.toString(result));
            return true;
        } else if ("pu.audio.in.access".equals(cmd)) {
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            int channel = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 1);
            // Like the video branch, this unwraps the "audioInParam" member before converting it
            // to a bean.
            JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();
            JsonElement audioIn_jsonElement = jsonObject.get("audioInParam");
            BVCU_PUCFG_AudioIn audio_param = gson.fromJson(audioIn_jsonElement, BVCU_PUCFG_AudioIn.class);
            Log.d(TAG, "pu.audio.in.access channel " + channel);

            // LAN reply for audio input, id 289.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 289,
                    audio_param, 200);

            Log.d(TAG, "pu.audio.in.access " + audio_param);
            return true;
        } else if ("pu.audio.in.config".equals(cmd)) {
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.audio.in.config result = " + result);
            sendResultBroadCast("mcu.bluetooth.audio.in.config", Integer.toString(result));
            return true;
        } else if ("pu.date.time.access".equals(cmd)) {
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            int channel = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 1);
            BVCU_PUCFG_DateTime bvcu_pucfg_dateTime = gson.fromJson(result, BVCU_PUCFG_DateTime.class);
            Log.d(TAG, "pu.date.time channel " + channel);

            // LAN reply for date and time, id 273.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 273,
                    bvcu_pucfg_dateTime, 200);

            Log.d(TAG, "pu.date.time " + bvcu_pucfg_dateTime);
            return true;
        } else if ("pu.date.time.config".equals(cmd)) {
            int result = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
            Log.i(TAG, "pu.date.time.config result = " + result);
            // The date-time config code reaches receivers as text, the same way as the encoder and
            // name configs.
            sendResultBroadCast("mcu.bluetooth.date.time.config", Integer.toString(result));
            return true;
        } else if ("pu.servers.access".equals(cmd)) {
            String result = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            int channel = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 1);
            BVCU_PUCFG_Servers bvcu_pucfg_servers = gson.fromJson(result, BVCU_PUCFG_Servers.class);
            Log.d(TAG, "pu.servers.access channel " + channel);

            // LAN reply for the server list, id 272.
            mcu.getLanCfgTool().responseCmd(LSCT_MajorMethod.LSCT_METHOD_QUERY, 272,
                    bvcu_pucfg_servers, 200);

            Log.d(TAG, "pu.servers.access " + bvcu_pucfg_servers);
            return true;
        }
        // Reached only when no command ID matched. This is the only path that returns false.
        return false;
    }

    /**
     * Sends an Intent with only an action and no extras, so receivers learn only that the event
     * happened.
     */
    private void sendResultBroadCast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Adds the string under the "data" extra. Receivers of the file, encoder, name, video, audio
     * and date-time actions read their payload from that key.
     */
    private void sendResultBroadCast(String action, String data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }
}
