/*
 * Main session and media control contract, implemented by the SDKImpl that BVCU.getSDK returns. It
 * covers lifecycle through init and deinit, login and logout, commands and their responses,
 * dialogs, file transfers, per-dialog recording, encryption and audio processing, YUV rotation and
 * hardware codec control.
 */
package com.mivibex.sdk;

import android.content.Context;

import com.mivibex.adapter.BVCU_AudioRecordParam;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_EncryptKey;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVCU_StorageParam;
import com.mivibex.sdk.bean.BVCU_ApmParam;
import com.mivibex.sdk.bean.BVDialog_Type;

public interface ISDK {
    void    init(Context context);
    void    deinit();
    void 	setEventCallback(BVCU_EventCallback callback);  //设置回调处理
    int 	login(BVCU_SessionParam param);			         //登陆
    void 	logout();								         // 登出
    int 	sendCmd(BVCU_Command cmd);			             //所有命令用于申请操作类, 包括获取设备列表, 发送文本消息, 远程配置, 转发文本数据, 用于调度/状态/同步/拆建
    void 	responseCmd(int iHandle, BVCU_Command cmd, int result);	//同上, 作用回应申请端发过来的申请命令
    int 	openDialog(BVCU_DialogInfo dlg);
    void    getDialogInfo(int iDialogID, BVDialog_Type dlgType);
    void 	closeDialog(int iDialogID);
    void 	controlDialog(int iDialogID, BVCU_DialogControlParam param);
    /**
     * The two overloads differ by argument count: this one takes a local file plus a remote path
     * and ID, and the next adds a token and a short path.
     */
    int 	openFileTransfer(int iSessionID, String file, String remoteFilePath, String remoteFileID);
    int     openFileTransfer(int iSessionID, String sz_token, String file_path, String short_file_path,  String remoteFileID);
    int 	closeFileTransfer(int iSessionID);
    int     openDialogAudioRecord(int iDialogID, BVCU_AudioRecordParam param);
    void    closeDialogAudioRecord(int iDialogID);
    void    openDialogRecord(int iDialogID, BVCU_StorageParam param);
    void    closeDialogRecord(int iDialogID);
    void    closePuDialog(int iPUID);
    void    SetMediaCodecParameters(int audioOpenSLEnable, int disableVideo);
    /**
     * Output goes into the caller-supplied pResampleData; converting 8000 Hz input to 16000 Hz
     * yields about twice the samples of the input.
     */
    int     ResampleAudioProcess(byte[] pData, int len, byte[] pResampleData, int iInputSampleRate, int iOutputSampleRate, int channel_count);
    int     setEncrypt(BVCU_EncryptKey encrypt);
    int     configApm(BVCU_ApmParam Param);
    String getRemoteFileID(String uri);
    void setONVIFCallback(BVCU_ONVIF_EventCallback ONVIFCallback);
    void YUV420RotateInit(int inWidth, int inHeight);
    /**
     * Both rotate calls take source and destination buffers with their own sizes, plus cut sizes
     * and a rotate flag; the matching Init methods take only the input width and height.
     */
    void YUV420Rotate(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int cutWidth, int cutHeight, boolean rotate);
    void YUV420RotateInit2(int inWidth, int inHeight);
    void YUV420Rotate2(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int cutWidth, int cutHeight, boolean rotate);
    void StartVideoMediaCodec(int channel, int encodeType);
    void StopVideoMediaCodec(int channel);
    void SetUploadFileSpeedLimit(int max_speed_kb);
    void SetDecodeColorFormat(int colorFormat);

    //鹰眼电子地图
    void initElecMap(String mapId, String config);
}
