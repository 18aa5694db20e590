package com.mivibex.sdk;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_Packet;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.bean.JNIMessage;
import com.mivibex.sdk.bean.BVDialog_Type;

/**
 * 回调处理接口
 */
public interface BVCU_EventCallback {
    /**
     * 会话事件
     * @param sessionID 会话ID
     * @param event 事件码
     */
    void OnSessionEvent(int sessionID, int result, int event, BVCU_SessionInfo sessionInfo);

    /**
     * 从PU拉取的文件，正在接收的文件相关信息
     */
    void OnFileTransferInfo(BVCU_File_TransferInfos[] info);

    /**
     * 会话命令(对应sendCmd发送的命令)
     * @param sessionID 会话ID
     * @param cmd IC_CMD_XXX的命令代码, 具体看message_define.h头文件内对命令的定义
     * @return 命令处理结果，0:成功，非0:失败
     */
    int OnSessionCommand(int sessionID, BVCU_Command cmd);

    /**
     * 会话命令(对应responseCmd发送的命令)
     * @param sessionID 会话ID
     * @param cmd IC_CMD_XXX的命令代码, 具体看message_define.h头文件内对命令的定义
     * @param result 命令处理结果，0:成功，非0:失败
     * @return 命令处理结果，0:成功，非0:失败
     */
    int OnCmdEvent(int sessionID, BVCU_Command cmd, int result);

    /**
     * IC_CMD_DIALOG_OPEN命令处理, 提供给用于过滤IC_CMD_DIALOG_OPEN, 比如: 不允许某用户打开某设备视频, 可在这里比较某用户及目标设备后, 返回非0即可
     * @param sessionID 会话ID, 可以使用此SessionID获取申请人token等信息
     * @param param Open命令相关信息, param->iTargetID与param->iCount是非常重要信息, param->iTargetID是要打开的PUID, param->iCount是PUID个数,
     *              应用层可以通过修改param->iClientID/param->iLinkID来修改用户或者链接的参数, 这时对应命令buffer不要释放, 会自已释放
     * @return 命令处理结果，0:成功，非0:失败
     */
    int OnPasvDialogCmd(int sessionID, int cmdType, BVCU_DialogParam param);

    /**
     * 获取Dialog信息(从OpenDialog返回消息)，实时监控模块关注dlgType为IC_DIALOG_TYPE_RCTRL
     * @param iSessionID: 会话ID
     * @param dlgType: 获取Dialog的类型，实时监控模块关注dlgType为IC_DIALOG_TYPE_RCTRL
     * @param dialog: 对应Dialog的信息
     */
    void OnGetDialogInfo(int iSessionID, BVDialog_Type dlgType, BVCU_DialogInfo dialog);

    /**
     * Dialog事件(对应OpenDialog向结果)
     * @param dialog_id Dlg会话ID, OpenDlg的返回值
     * @param event 事件码, 具体看message_define.h文件内对事件码的定义
     * @param cmd 命令码, 如果事件IC_DIALOG_EVENT_CMD时有效
     */
    void OnDialogEvent(int dialog_id, int event, BVCU_Event_DialogCmd cmd);

    /**
     * Dialog事件(对应被动交换)
     * @param dialog_id Dlg会话ID
     * @param event 事件码, 具体看message_define.h文件内对事件码的定义
     * @param cmd 命令码, 如果事件IC_DIALOG_EVENT_CMD时有效
     */
    void OnPasvDialogEvent(int dialog_id, int event, BVCU_Event_DialogCmd cmd);

    /****
     * 接收远程指令异步回调.
     * @param dialog_id Dialog ID
     * @param cmd 具体参数信息
     * @return : 0表示不关注该事件，1表示需要处理该事件
     */
    int DialogAfterRecv(int dialog_id, BVCU_Packet cmd);

    /**
     * RTSP消息回调
     * @param data
     */
    void OnNotifyMessage(JNIMessage data);

    /**
     * 电子地图配置更新消息
     * @param emid 电子地图id
     * @param emConfig 电子地图配置信息
     */
    void OnElecMapConfigUpdate(String emid, String emConfig);

    /**
     * 电子地图告警消息
     * @param resourceType 类型
     * @param message 告警消息
     */
    void OnElecMapAlarm(int resourceType, String message);
}
