package com.mivibex.service;
import android.app.Service;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Network;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_EncryptKey;
import com.mivibex.adapter.BVCU_EntityInfo;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.adapter.LSCT_Command;
import com.mivibex.bean.BVRtspServer_AudioEncode;
import com.mivibex.bean.BVRtspServer_ConfigParam;
import com.mivibex.bean.BVRtspServer_VideoEncode;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.common.CmdManager;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewManager;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.entity.BVFileInfoJsonEntity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.process.ProcessManager;
import com.mivibex.pu.PUCore;
import com.mivibex.pu.bean.OnvifParam;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.sdk.BVCU;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged{

    private MCUDBHelper helper;
    private CmdManager.IQueryResponse iQueryResponse;
    private MCUApplication mcu;
    private ProcessManager processManager = new ProcessManager();
    private MPUApplication mpu;
    private VideoPreviewManager previewManager = new VideoPreviewManager();

    // client 类
    public class Connection extends Binder {
        /**
         * This config object is reused across starts, and each start overwrites its fields.
         */
        private BVRtspServer_ConfigParam bvRtspServerConfigParam = new BVRtspServer_ConfigParam();

        public CmdManager.IQueryResponse getIQueryResponse(){
            return iQueryResponse;
        }
        public ProcessManager getProcessManager(){
            return processManager;
        }

        public VideoPreviewManager getVideoPreviewManager() {
            return previewManager;
        }

        public int login(BVCU_ServerParam serverParam,BVPU_ServerParam pvpu_serverParam){
            // 平台索引为1、2、3时不走此登录流程
            if (mcu.getMcuShareDate().getPlatformIndex() == 1
                    || mcu.getMcuShareDate().getPlatformIndex() == 2
                    || mcu.getMcuShareDate().getPlatformIndex() == 3) {
                return 0;
            }

            // The SDK encryption key is set before login so it is already in place when the
            // session opens.
            encrypt();
            int ret;
            BVCU_SessionParam param = new BVCU_SessionParam();
            param.iClientType = 1;
            param.iCmdProtoType = serverParam.iCmdProtoType;
            param.iMaxChannelOpenCount = 0;
            param.iServerPort = serverParam.iServerPort;
            param.iTimeOut = 30000;
            // The heartbeat period is multiplied by 1000, so a period of 20 becomes 20000, the
            // same unit as the 30000 timeout above.
            param.iKeepaliveInterval = mpu.getMpuShareDate().getHeartbeatPeriod()*1000;
            param.szClientID = serverParam.szClientID;
            param.szPassword = serverParam.szPassword;
            // 去掉加密密码的前缀
            if(param.szPassword.startsWith("password_encrypted")){
                // "password_encrypted" is 18 characters, so this strips exactly that prefix:
                // "password_encryptedabc" becomes "abc". Passwords without the prefix are sent
                // unchanged.
                param.szPassword = param.szPassword.substring(18);
            }
            param.szServerAddr = serverParam.szServerAddr;
            param.szUserAgent = serverParam.szUserAgent;
            param.szUserName = serverParam.szUserName;

            // A UA client logs in as client type 32 and reports entity info, including storage
            // count and GPS position.
            if(param.szClientID.contains("UA")){       //UA节点实体信息
                // 客户端上报自身的GPS位置信息
                param.iClientType = 32;
                param.stEntityInfo = new BVCU_EntityInfo();

                pvpu_serverParam.iOnlineThrough = Utils.getConnectedType(mcu);
                PUDeviceInfo.initPUEntityInfo(param.stEntityInfo,pvpu_serverParam);
                param.stEntityInfo.pPUInfo.iStorageCount = MCUPath.listAvailableStorage(mcu).size();

                param.stEntityInfo.iLatitude = mpu.getGPSData().iLatitude;
                param.stEntityInfo.iLongitude= mpu.getGPSData().iLongitude;
                Log.i("MainService","iLatitude=" + param.stEntityInfo.iLatitude + "  iLongitude=" + param.stEntityInfo.iLongitude);
            }
            // The "UA" test above is case-sensitive and runs before uppercasing, so a lowercase
            // "ua" ID is not sent as a UA entity even though it is sent uppercased.
            param.szClientID = param.szClientID.toUpperCase();
            mcu.getMcuShareDate().setLoginDeviceID(param.szClientID);

            ret = BVCU.getSDK().login(param);
            // -65522 is treated as an authorization failure. startRtmp returns the same value from
            // its own auth check, so callers handle both cases alike.
            if (ret == -65522){
                ToastUtils.showToast(MainService.this,getString(R.string.AuthFail));
            }
            return ret;
        }

        public void logout(){
            BVCU.getSDK().logout();
        }

        public int startRtspServer(){
            CameraParam param = mcu.getCameraParam();

            bvRtspServerConfigParam.s_ip="";
            bvRtspServerConfigParam.s_ip = NetworkTools.getActiveNetworkIp(mcu);
            // The port goes through a short, so a configured port above 32767 makes parseShort
            // throw instead of returning an error code.
            bvRtspServerConfigParam.iPort = Short.parseShort(String.valueOf(mcu.getMcuShareDate().getRtspDefaultPort()));

            Log.d("MainService", "startRtspServer: 当前IP为:"+bvRtspServerConfigParam.s_ip+", 端口为:"+bvRtspServerConfigParam.iPort);

            bvRtspServerConfigParam.audioEncode = new BVRtspServer_AudioEncode();
            bvRtspServerConfigParam.videoEncode = new BVRtspServer_VideoEncode();
            bvRtspServerConfigParam.videoEncode.iBitrate =  param.transBitrate;
            // Encode setting 2 is sent as encoder type 0; every other value passes through
            // unchanged.
            int useIndex = mpu.getMpuShareDate().getTransEncode();
            if(useIndex == 2){
                useIndex = 0;
            }
            bvRtspServerConfigParam.videoEncode.iEncoderType = useIndex;
            bvRtspServerConfigParam.videoEncode.iFramerate = param.outputFrameRate;
             if(Utils.needRotateWidthAndHeight(mcu)){ //不需要旋转，与采集的一致，需要旋转，交换长宽
                bvRtspServerConfigParam.videoEncode.iWidth = param.height;
                bvRtspServerConfigParam.videoEncode.iHeight = param.width;
            }else{
                bvRtspServerConfigParam.videoEncode.iWidth =  param.width;
                bvRtspServerConfigParam.videoEncode.iHeight = param.height;
            }
            bvRtspServerConfigParam.videoEncode.iColorFormat = CameraParam.encodeColorFormat;
            bvRtspServerConfigParam.videoEncode.iYUVConvert = param.encodeCovertIndex;

            // RTSP audio is fixed at 32000 bitrate, 8000 sample rate and one channel, independent
            // of any setting except the encoder type.
            bvRtspServerConfigParam.audioEncode.iBitrate = 32000;
            bvRtspServerConfigParam.audioEncode.iSampleRate = 8000;
            bvRtspServerConfigParam.audioEncode.iEncoderType = mpu.getMpuShareDate().getTransAudioEncodeRtsp();
            bvRtspServerConfigParam.audioEncode.iSampleFormat = 1;
            bvRtspServerConfigParam.audioEncode.iChannelCount = 1;

            bvRtspServerConfigParam.RtspUrlSuffix = mcu.getMcuShareDate().getRtspDefaultSuffix();
            //使用鉴权方式时，iAuthCode为业务平台获取到的TOKEN
            bvRtspServerConfigParam.iAuthCode = mcu.getAuthEntity().getToken();
            bvRtspServerConfigParam.bUseRtspAuth = mcu.getMcuShareDate().isbUseRtspAuth();
            bvRtspServerConfigParam.rtspUsername = mcu.getMcuShareDate().getRtspUsername();
            bvRtspServerConfigParam.rtspPassword = mcu.getMcuShareDate().getRtspPassword();

              //启动onvif服务并更新onvif密码
            OnvifParam onvifParam = new OnvifParam();
            onvifParam.szCfgPath = mcu.getCacheDir()+"/config.xml";
            onvifParam.szMAC = "02:00:00:00:00:00";
            onvifParam.iPort = bvRtspServerConfigParam.iPort;
            File onvifFile = new File(onvifParam.szCfgPath);
            // The ONVIF password is only rewritten when the config file already exists. On a first
            // start the server is launched without this update.
            if(onvifFile.exists()){
                Utils.updateOnvifXmlPassword(onvifFile,"admin",mcu.getMcuShareDate().getOnvifUserPassword());
            }
            PUCore.getSDK().startOnvifServer(onvifParam);

            int result = BVRtspServer.getInstance().start_server(bvRtspServerConfigParam);
            Log.d("MainService", "Start BVRtspServer result :  " + result);
            if (result == 0) {
                mcu.getMcuShareDate().setLogin(true);
                mcu.getMcuShareDate().setbStartStream(true);
                // 通知推流已开始
                EventBus.getDefault().post(
                        new EventBusMessage(901, new Object[]{Integer.valueOf(1)}));
            }
            return result;
        }

        public void stopRtspServer(){
            // Preview and recording are released only while the stored connection count is
            // positive. The count is reset to 0 further down, so a second stop does not release
            // them again.
            if(mcu.getMcuShareDate().getRtspConnectNumber() > 0){
                if(mcu.getCameraIndex() == 3){
                    CameraUtils.closeExtCameraOnly(true);
                } else if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                } else {
                    CameraHolder.getCameraHolder(mcu).stopPreviewByCounter();
                }
                AudioHelper.GetAudioHelper().CaptureControl(false);
                AudioHelper.GetAudioHelper().stopRecordByCounter();
            }
            BVRtspServer.getInstance().OnStopStream();
            BVRtspServer.getInstance().stop_server();

            PUCore.getSDK().stopOnvifServer();

            mcu.getMcuShareDate().setLogin(false);
            mcu.getMcuShareDate().setRtspConnectNumber(0);
            mcu.getMcuShareDate().setRtspServerUrl("");
            mcu.getMcuShareDate().setbStartStream(false);
            // 通知推流已停止
            EventBus.getDefault().post(
                    new EventBusMessage(901, new Object[]{Integer.valueOf(0)}));
            Log.d("RtspServerLog","end rtsp server");
        }

        /**
         * Stop runs unconditionally, so login and stream flags are cleared even if the server was
         * not running before the restart.
         */
        public void restartRtspServer(){
            stopRtspServer();
            int ret = startRtspServer();
            if(ret != 0){
                Log.e("MainService","Restart RtspServer fail");
                ToastUtils.showToast(mcu,"Restart Rtsp_server failed. [" +ret + "]");
            }
        }

        public int startRtmp(String szRtmpUrl){
            // The auth check runs before anything is initialised, so an unauthorised call leaves
            // the RTMP library untouched.
            if (mcu.getAuthEntity().getAuthStatus() != AuthEntity.AUTH_STATUS_SUCCESS) {
                String description = AuthError.getInstance(mcu).getError(mcu.getAuthEntity().getAuthStatus());
                ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.AuthFailed)+">"+description);
                return -65522;
            }
            // An empty URL returns -1 before BVRtmp.init, so nothing needs to be closed
            // afterwards.
            if(TextUtils.isEmpty(szRtmpUrl)){
                return -1;
            }

            CameraParam param = mcu.getCameraParam();

            BVRtmp.init();
            int w = param.width;
            int h = param.height;
            int cameraFlag = 1;
            // Width and height are swapped the same way as for RTSP, so both outputs report the
            // same orientation.
            if(Utils.needRotateWidthAndHeight(mcu)){ //不需要旋转，与采集的一致，需要旋转，交换长宽
                w = param.height;
                h = param.width;
            }

            if(mcu.getCameraIndex() == 3){
                cameraFlag = 0;
            }

            BVRtmp.setVideoParam(w, h,
                    param.transBitrate,
                    param.outputFrameRate, 1, cameraFlag);
            BVRtmp.setAudioParam(1,16000, 16, 32000);

            int ret = BVRtmp.open("rtmp://"+szRtmpUrl);
            if(ret==0){
                mcu.getMcuShareDate().setLogin(true);
                mcu.getMcuShareDate().setSzRtmpUrl(szRtmpUrl);
                MCUSaveConfig.getInstance(mcu).saveRTMP();

                // Camera index 3 opens the external camera, index 2 starts no preview, and the
                // others start a counted preview. stopRtmp uses the same branches so the start and
                // stop counters stay balanced.
                if(mcu.getCameraIndex() == 3){
                    CameraUtils.openExtCameraOnly(mcu);
                } else if(mcu.getCameraIndex() != 2) {
                    if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        Camera2Proxy.getInstance().startPreviewByCounter();
                    } else {
                        CameraHolder.getCameraHolder(mcu).startPreviewByCounter();
                    }
                }
                AudioHelper.GetAudioHelper().startRecordByCounter();
                // 通知推流已开始
                EventBus.getDefault().post(
                        new EventBusMessage(901, new Object[]{Integer.valueOf(1)}));

                EventBusCustom.post(3367);
            }else{
                if(ret == -65522){
                    ToastUtils.showToast(mcu,"RTMP"+mcu.getString(R.string.AuthFailed));
                }else{
                    ToastUtils.showToast(mcu,"RTMP"+mcu.getString(R.string.Dispatch_operation_failed) +"["+ret+"]");
                }
            }
            return ret;
        }

        public void stopRtmp(){
            // These branches mirror the ones in startRtmp. Changing one side without the other
            // unbalances the preview counters.
            if(mcu.getCameraIndex() == 3){
                CameraUtils.closeExtCameraOnly(true);
            } else if(mcu.getCameraIndex() != 2) {
                if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                } else {
                    CameraHolder.getCameraHolder(mcu).stopPreviewByCounter();
                }
            }
            AudioHelper.GetAudioHelper().stopRecordByCounter();
            BVRtmp.close();
            BVRtmp.deinit();

            mcu.getMcuShareDate().setLogin(false);
            // 通知推流已停止
            EventBus.getDefault().post(
                    new EventBusMessage(901, new Object[]{Integer.valueOf(0)}));

            EventBusCustom.post(3367);
        }

        public int sendCmd(BVCU_Command cmd){
            int ret = BVCU.getSDK().sendCmd(cmd);
            // The result is recorded with the command whether sendCmd succeeded or failed.
            mcu.setCmdToArray(ret,cmd);
            return ret;
        }
        public int invite(BVCU_DialogInfo info){
            // Missing nested objects are created so the network delay settings can be copied in.
            // stParam is not created here and must already be set by the caller.
            if(info.stControlParam == null){
                info.stControlParam = new BVCU_DialogControlParam();
            }
            if(info.stControlParam.stNetwork == null){
                info.stControlParam.stNetwork = new BVCU_DialogControlParam_Network();
            }
            info.stControlParam.stNetwork.iDelayMax = mcu.getMcuShareDate().getControlParamNetwork().iDelayMax;
            info.stControlParam.stNetwork.iDelayMin = mcu.getMcuShareDate().getControlParamNetwork().iDelayMin;
            info.stControlParam.stNetwork.iDelayVsSmooth = mcu.getMcuShareDate().getControlParamNetwork().iDelayVsSmooth;

            info.stParam.bOverTCP = mcu.getMcuShareDate().getOverTCP();
            int token = BVCU.getSDK().openDialog(info);
            Log.i("MainService", "invite openDialog token = " + token);
            return token;
        }

        public void control(int token,BVCU_DialogControlParam controlParam){
            BVCU.getSDK().controlDialog(token,controlParam);
        }

        public void bye(int token){
            BVCU.getSDK().closeDialog(token);
        }

        public void StorageControl(String type,int token){
            JNIMessage message = new JNIMessage();
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"storage.control");
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(),type);
            message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(),token);
            CoreSDK.PostMessageToNative(message);
        }
        public void getFtpInfo(){
            JNIMessage message = new JNIMessage();
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"ftp.info");
            CoreSDK.PostMessageToNative(message);
        }
        public void HandleCmd(BVCU_Command cmd,int token,int response){
            BVCU.getSDK().responseCmd(token,cmd,response);
        }
        public int openFileTransfer(int token,String pRemoteFilePathName,String pLocalFilePathName,String pAutomatic){
            // The local file name is the last path segment, used both for the temp check and for
            // the database lookup.
            String[] array = pLocalFilePathName.split("/");
            String tmpName = array[array.length - 1];

            // temp目录下的文件不附带文件信息
            if (pLocalFilePathName.endsWith("temp/"+tmpName)) {
                return BVCU.getSDK().openFileTransfer(token, pRemoteFilePathName, pLocalFilePathName, pAutomatic);
            }

            StorageFileDBTools tool = new StorageFileDBTools(helper);
            BVDB_StorageFileInfo storageFileInfo = tool.queryInfoForFileName(tmpName);
            tool.close();
            // Without a recorded begin time, the transfer goes ahead without file information.
            if (TextUtils.isEmpty(storageFileInfo.szBeginTime)) {
                Log.w("MainService", "openFileTransfer storageFileInfo.szBeginTime is empty...");
                return BVCU.getSDK().openFileTransfer(token, pRemoteFilePathName, pLocalFilePathName, pAutomatic);
            }

            BVFileInfoJsonEntity entity = new BVFileInfoJsonEntity();
            entity.id = "UA_" + storageFileInfo.szPUID.toUpperCase();
            if (TextUtils.isEmpty(storageFileInfo.szTriggerID)) {
                entity.user = "";
            } else {
                entity.user = storageFileInfo.szTriggerID;
            }
            // The converted time is divided by 1000, turning milliseconds into seconds.
            entity.starttime = BVTimeUtils.localToUTC(storageFileInfo.szBeginTime, "yyyyMMdd_HHmmss") / 1000;
            // endtime stays at its default when no end time was stored.
            if (!TextUtils.isEmpty(storageFileInfo.szEndTime)) {
                entity.endtime  = BVTimeUtils.localToUTC(storageFileInfo.szEndTime, "yyyyMMdd_HHmmss") / 1000;
            }
            entity.channel  = storageFileInfo.iChannelIndex;

            // File types other than 1, 8, 2 and 4 leave filetype unset.
            if (storageFileInfo.iFileType == 1) { // video
                entity.filetype = "video";
            } else if (storageFileInfo.iFileType == 8) { // audio
                entity.filetype = "audio";
            } else if (storageFileInfo.iFileType == 2) { // snapshot
                entity.filetype = "image";
            } else if (storageFileInfo.iFileType == 4) { // gps
                entity.filetype = "gps";
            }
            // Coordinates are stored as degrees times 10^7: 1163970000 becomes 116.397.
            entity.lng      = (double)storageFileInfo.Longitude / 10000000;
            entity.lat      = (double)storageFileInfo.Latitude / 10000000;
            entity.desc1    = storageFileInfo.szDesc1;
            entity.desc2    = storageFileInfo.szDesc2;
            entity.mark     = storageFileInfo.bFileMark;
            entity.fileid    = BVCU.getSDK().getRemoteFileID(pRemoteFilePathName);

            Gson gson = new Gson();
            String json = gson.toJson(entity);

            Log.i("MainService", "pRemoteFilePathName = " + pRemoteFilePathName);
            Log.i("MainService", "openFileTransfer and fileInfo json = " + json);

            // NO_WRAP keeps the Base64 text on a single line with no line breaks.
            String pFileInfomation = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return BVCU.getSDK().openFileTransfer(token,pRemoteFilePathName,pLocalFilePathName,pAutomatic,pFileInfomation);
        }

        public int closeFileTransfer(int token){
            return BVCU.getSDK().closeFileTransfer(token);
        }
        public void SnapshotControl(int token){
            JNIMessage message = new JNIMessage();
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"mcu.snapshot");
            message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(),token);
            CoreSDK.PostMessageToNative(message);
        }

        public byte[] packageCmdData(LSCT_Command command){
            // Any exception during packaging returns null, so callers must check for null.
            try{
                JNIMessage message = new JNIMessage();
                message.addIntParam("channel",command.iTargetIndex);
                message.setObj(command.object);
                byte[] packageData = CoreSDK.PackageCmdData(command.destMac,
                        command.srcMac,
                        command.iMethod,
                        command.iSubMethod,
                        message);
                return packageData;
            }catch (Exception e){
                return null;
            }
        }

        public byte[] packageCmdData0(LSCT_Command command){
            try{
                JNIMessage message = new JNIMessage();
                message.addIntParam("channel",command.iTargetIndex);
                message.setObj(command.object);
                byte[] packageData = CoreSDK.PackageCmdData0(command.destMac,
                        command.srcMac,
                        command.iMethod,
                        command.iSubMethod,
                        message,1);
                return packageData;
            }catch (Exception e){
                return null;
            }
        }

        public int parseCmdData(byte[] data, int iDataLength){
            return CoreSDK.ParseCmdData(data, iDataLength);
        }

        public int parseUpDownLoadCmd(String filePath, byte[] data, int iDataLength){
            return CoreSDK.ParseUpDownLoadCmd(filePath, data, iDataLength);
        }

        /**
         * The key is reformatted before it reaches the PU SDK, so the raw input is never passed
         * through as is.
         */
        public void setFileEncrypt(String key){
            key = Utils.formatFileEncryptKey(key);
            PUCore.getSDK().setFileEncrypt(key);
        }

        public void encrypt(){
             boolean bRtspEncrypt = mcu.getMcuShareDate().getAudioVideoEncryptionParam().bEnable;
            // SDK加解密接口
            BVCU_EncryptKey encryptKey = new BVCU_EncryptKey();
            encryptKey.szAlgoName="SM4";
            // The device ID is "UA_" plus the uppercased device ID, the same form used for
            // file-info IDs in openFileTransfer.
            encryptKey.szDevID= "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase();
            if (bRtspEncrypt) {
                encryptKey.pKey = mcu.getMcuShareDate().getAudioVideoEncryptionParam().szKey;
                // When enabled, the length is fixed at 16, the SM4 key size in bytes, whatever the
                // length of szKey. When disabled, an empty key with length 0 is passed.
                encryptKey.iKeyLen = 16;
            }else {
                encryptKey.pKey = "";
                encryptKey.iKeyLen = 0;
            }
            BVCU.getSDK().setEncrypt(encryptKey);
        }

        public void decrypt(String devId,String key){
            // SDK加解密接口
            BVCU_EncryptKey encryptKey = new BVCU_EncryptKey();
            encryptKey.szAlgoName="SM4";
            // IDs containing "UA_" anywhere are kept as given; all others get a "PU_" prefix.
            if (devId.contains("UA_")) {
                encryptKey.szDevID = devId;
            }else {
                encryptKey.szDevID = "PU_" + devId;
            }
            encryptKey.pKey = key;
            // The length is counted in characters, which matches the byte count only for
            // single-byte characters.
            encryptKey.iKeyLen = key.length();

            BVCU.getSDK().setEncrypt(encryptKey);
        }

    }

}
