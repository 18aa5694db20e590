package com.mivibex.service;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PU_ONLINE_THROUGH;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.CmdManager;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.ObservableHashMap;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CNetwork;
import com.mivibex.framework.system.IUnit;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.process.ProcessManager;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserPermission;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主服务
 */
public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {

    private final Handler handler;
    private CmdManager.IQueryResponse iQueryResponse;
    private MPUApplication mpu;
    private MCUApplication mcu;
    private Connection mConnection;
    private MCUDBHelper helper;
    private int tempBattery = -1;
    private ProcessManager processManager = new ProcessManager();

    @Subscribe
    public void onRecvUnit(IUnit unit) {
        if (CBattery.class.getName().equals(unit.getName())) {
            CBattery battery = (CBattery) unit;
            // The work below runs only when the reading differs from the last one seen. Because
            // tempBattery starts at -1, the first reading always gets through.
            if (tempBattery != battery.getBatteryValue()) {
                tempBattery = battery.getBatteryValue();
                // The comparison is inclusive, so a reading equal to the configured threshold
                // already counts as low.
                if (tempBattery <= mpu.getMpuShareDate().getLowPowerPrice()) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Battery Value", tempBattery + "%");
                    if (mpu.getMpuShareDate().isLowPowerEnable()) {
                        StatusBarCommon.getInstance().startLowBatteryWarn();
                    }
                    if (mpu.getMpuShareDate().isRecord()) {
                        Log.i("MainService", "Power Low, Stop Record");
                        StorageMgr.getInst().isRecord();
                    }
                    if (mpu.getMpuShareDate().isAudio()) {
                        Log.i("MainService", "Power Low, Stop Audio");
                        StorageMgr.getInst().isAudio();
                    }
                } else {
                    if (mpu.getMpuShareDate().isLowPowerEnable()) {
                        StatusBarCommon.getInstance().cancelLowBatteryWarn();
                    }
                }
                // OSD显示的电池状态
                mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.BATTERY.getValue(),
                        battery.getBatteryValue() + "%");
                // This is re-rendered only when that OSD item is enabled. The new text is written
                // into the shared config, and then the whole config is pushed to the connection
                // with the font file.
                if (mpu.getOSDConfig().stItem[7].iEnable == 1) {
                    mpu.getOSDConfig().stItem[7].szRenderText = battery.getBatteryValue() + "%";
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }
                // Message 7001 is sent only when the stored device status actually changes, so
                // repeated equal readings do not resend it.
                if (mcu.getDeviceStatusEntity().battery != tempBattery) {
                    mcu.getDeviceStatusEntity().battery = tempBattery;
                    BVHandlerUtils.sendMessage(handler, 7001);
                }
            }

            // 自定义消息变动
            DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_RECV_UNIT_BATTERY,
                    battery.getBatteryValue(), battery.isCharge());

        } else if (CNetwork.class.getName().equals(unit.getName())) {
            CNetwork network = (CNetwork) unit;
            //更新osd设备状态map
            updateOSDDeviceStateListMapForNetwork(network);

            // 自动登录处理
            if (NetworkTools.isNetworkAvailable(getApplicationContext())) {
                // Auto-login is scheduled only when it is enabled, the client is not logged in,
                // and the user did not log out by hand.
                if (autoLogin() && !mcu.getMcuShareDate().isLogin() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                    // If a 2100 is already pending, this returns from the whole method. The
                    // network device status update below is then skipped for this event.
                    if (handler.hasMessages(2100))
                        return;
                    Message msg = Message.obtain();
                    msg.what = 2100;
                    // The delay is in [1000, 2000) ms and the cast truncates, so it is 1000..1999.
                    // For example, a random value of 0.42 gives 1420.
                    int delayTime = (int) (Math.random() * 1000 + 1000);
                    handler.sendMessageDelayed(msg, delayTime);
                }
            }
            // 设备状态
            if (network.getNetworkType() == 1) {
                if (mcu.getDeviceStatusEntity().network != BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI) {
                    mcu.getDeviceStatusEntity().network = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI;
                    BVHandlerUtils.sendMessage(handler, 7001);
                }
            } else if (network.getNetworkType() == 0) {
                if (mcu.getDeviceStatusEntity().network != BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO) {
                    mcu.getDeviceStatusEntity().network = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO;
                    BVHandlerUtils.sendMessage(handler, 7001);
                }
            }
        }
    }

    /**
     * 观测OSDDeviceStateListMap内容是否改变
     */
    private void observableOSDDeviceStateListMapChange() {
        mcu.getOsdDeviceStateListMap().addValueChangeListener((key, oldValue, newValue) -> {
            Log.d("MainService", "change key = " + key + ", oldValue = " + oldValue + ", newValue = " + newValue);
            // This coalesces changes into one 6100 refresh per second. The first change schedules
            // it, and later changes inside that second are absorbed.
            if (!handler.hasMessages(6100)) {
                BVHandlerUtils.sendMessageDelayed(handler, 6100, null, 1000L);
            }
        });
    }

    /**
     * 更新osd设备状态map网络相关信息
     */
    private void updateOSDDeviceStateListMapForNetwork(CNetwork network) {
        ObservableHashMap osdDeviceStateListMap = mcu.getOsdDeviceStateListMap();

        // With no network, both the wifi and mobile entries are cleared. The airplane-mode entry
        // can only be present in this branch.
        if (network.getNetworkType() == -1) {//-1：无网络，0：移动网络，1：wifi网络
            osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue());
            osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_MOBILE.getValue());
            if (network.isAirplaneMode()) {
                osdDeviceStateListMap.putWithNotify(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue(), 1);
            } else {
                osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue());
            }
        } else {
            osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue());
            // Mobile data takes precedence over wifi, so at most one of the two entries is ever
            // present. For example, subtype 4 with signal 3 gives "4G-3".
            if (network.getOpenGprs() == 1) {
                osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue());
                osdDeviceStateListMap.putWithNotify(OsdDeviceStateListEnum.NET_MOBILE.getValue(),
                        network.getSubType() + "G-" + network.getGprsSignal());
            } else {
                osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_MOBILE.getValue());
                if (network.isOpenWiFi()) {
                    osdDeviceStateListMap.putWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue(),
                            network.getWifiSignal());
                } else {
                    osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue());
                }
            }
        }
    }

    /**
     * 初始化设备状态map各个属性
     */
    private void initOSDDeviceStateListMap() {

        //观测OSDDeviceStateListMap内容是否改变
        observableOSDDeviceStateListMapChange();

        // 视频分辨率
        CameraParam cameraParam = mcu.getCameraParam();
        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.RESOLUTION_TRANS.getValue(),
                cameraParam.width + "x" + cameraParam.height);
        // 默认未登陆
        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(),
                OsdDeviceStateListEnum.OFFLINE.getIntValue());

        //更新网络相关信息
        CNetwork network = (CNetwork) SysMgr.getInst().getUnit(CNetwork.class.getName());
        updateOSDDeviceStateListMapForNetwork(network);

        // 设备电量
        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.BATTERY.getValue(),
                BVCommonUtils.getCurrentBatteryValue(mcu) + "%");
    }

    /**
     * 添加会议
     */
    private void addConf(ConfEventBean confEventBean) {
        // The data objects must hold the base info at index 0. The command objects must hold the
        // command at index 0 and the unique event id at index 1.
        final BVCU_Conf_BaseInfo data = (BVCU_Conf_BaseInfo) confEventBean.getDataObjects()[0];

        IMControl.getConfInfo(data.szID);
        BVCU_Command cmd = (BVCU_Command) confEventBean.getCmdObjects()[0];
        int cmdUniId = (int) confEventBean.getCmdObjects()[1];
        HandleCmdEntity entity = new HandleCmdEntity();
        entity.setCmd(cmd);
        entity.setEvent(cmdUniId);
        entity.setBaseInfo(data);
        entity.setPopupType(101);
        entity.setTitleStr(data.szName);
        UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
        BVCU_Conf_Participator_Info PartiInfo = PrimaryActivity.getLowAdminPinfo(data.szID);

        // When the participator info is not available yet, the prepared entity is re-queued as
        // 2103 after 500 ms and nothing else is done.
        if (PartiInfo == null) {
            BVHandlerUtils.sendMessageDelayed(handler, 2103, entity, 500L);
            return;
        }
        Intent intent = new Intent(MainService.this, PopupGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Gson gson = new Gson();
        UserPermission.Permission permission = userPermission.compareUserPermission(mcu.getServerParam().szUserName,
                PartiInfo.szUserName);
        // This is set before the auto-accept branch, which queries by this ID.
        DispatchActivity.joinOtherConfID = data.szID;
        entity.setDetailStr(getString(R.string.Dispatch_invite_to_join));

        if (permission == UserPermission.Permission.BELOW) { // 权限低
            entity.setBelow(true);
        }
        String eventSourcePuName = PrimaryActivity.getEventSourcePuName(data, getApplicationContext());
        if (eventSourcePuName != null) {
            entity.setTitleStr("[" + eventSourcePuName + "] " + getString(R.string.Equipment_alarm));
            entity.setDetailStr(getString(R.string.Dispatch_invite_to_join) + getString(R.string.assist));
        }
        // Serialization happens before pData is replaced below, so the popup payload keeps the
        // command as it was received.
        String jsonData = gson.toJson(entity);
        intent.putExtra("PopupGroupAcvitity_data_key", jsonData);

        // The payload is taken from pNext before replying. pNext must be non-null here.
        cmd.stMsgContent.pData = cmd.stMsgContent.pNext.pData;
        // Without authorization the invite is answered with -65536 instead of 0, and no popup is
        // shown.
        if (Utils.authStatus(mcu, false)) {
            // Auto-response or a public conference accepts at once. Otherwise the user decides in
            // the popup.
            if (mcu.getMcuShareDate().isAutoResponse() || ConfUtils.isPublicConf(data)) {
                Log.d("MainService", "同意全乎邀请");
                mcu.getConnection().HandleCmd(cmd, cmdUniId, 0);
                ConfObserver.baseInfoAddToWithMe(data);
                EventBus.getDefault().post(new EventBusMessage(602));
                IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
                IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
                EventBus.getDefault().post(new EventBusMessage(601));
            } else {
                startActivity(intent);
            }

        } else {
            mcu.getConnection().HandleCmd(cmd, cmdUniId, -65536);
        }

    }

    /**
     * 初始化自动操作
     */
    private void initAutoAction() {
        // Message 400 is delivered 7 seconds after this call.
        Message msg = new Message();
        msg.what = 400;
        handler.sendMessageDelayed(msg, 7000);
    }

    /**
     * 查询文件描述信息并提交
     *
     * @param name 文件名
     */
    public void scanVideoUploadAction(String name) {
        StorageFileDBTools dbUtils = new StorageFileDBTools(helper);
        BVDB_StorageFileInfo info = dbUtils.queryInfoForFileName(name);
        // A description is submitted only when szDesc1 is non-empty. The DB helper is closed
        // either way.
        if (info != null && info.szDesc1 != null && !info.szDesc1.equals("")) {
            BVCU_Search_FileFilter pData = new BVCU_Search_FileFilter();
            pData.szDesc1 = info.szDesc1;
            pData.szDesc2 = info.szDesc2;
            pData.szFileName = Utils.getFixName2ForUpload(info.szFileName, info.szPUID);
            pData.szPUID = info.szPUID;
            sendRecordFileDescCommand(pData);
        }
        dbUtils.close();
    }

    /**
     * 录像文件描述信息提交NRU
     *
     * @param baseInfo 结构体信息
     */
    private int sendRecordFileDescCommand(BVCU_Search_FileFilter baseInfo) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = 2;
        command.iSubMethod = 140848;
        command.szTargetID = "NRU_";
        command.iTargetIndex = 0;
        command.stMsgContent = new BVCU_CmdMsgContent();
        command.stMsgContent.pData = baseInfo;
        command.stMsgContent.iDataCount = 1;
        // The result of sendCmd is returned, but scanVideoUploadAction ignores it.
        return mcu.getConnection().sendCmd(command);
    }

    /**
     * 加入通知的数据源
     */
    private void addNoticeEventSourceList(NoticeEventSourceEntity noticeEventSourceEntity) {
        boolean isExist = false;
        // Entries are unique by id. A repeated id only refreshes the time of the existing entry,
        // which keeps its position in the list.
        for (NoticeEventSourceEntity entity : mcu.getNoticeEventSourceEntities()) {
            if (entity.getId().equals(noticeEventSourceEntity.getId())) {
                isExist = true;
                entity.setTime(noticeEventSourceEntity.getTime());
                break;
            }
        }
        if (!isExist) {
            mcu.getNoticeEventSourceEntities().add(noticeEventSourceEntity);
        }
    }

    /**
     * 跳转到群组消息
     */
    private void jumpMsgAction(BVCU_Conf_BaseInfo baseInfo) {
        BVCU_Conf_BaseInfo baseInfo2 = PrimaryActivity.getBaseInfoForID(baseInfo.szID);
        // When the conference is not known yet, the request is retried as 2101 after 500 ms.
        if (baseInfo2 == null) {
            Log.e("MainService", "jumpMsgAction data == null !");
            BVHandlerUtils.sendMessageDelayed(handler, 2101, baseInfo, 500L);
            return;
        }
        boolean isPublicConf = ConfUtils.isPublicConf(baseInfo);
        if (isPublicConf) {
            // A new full call starts only when no message activity exists or the existing one is
            // not in a full call. If a full call for another conference is in progress, nothing
            // happens.
            if (mcu.getNewMsgActivity() == null || !mcu.getNewMsgActivity().isFullCall()
                    ) {
                // 实例存在 且没有正在进入全乎
                if (mcu.getNewMsgActivity() != null) {
                    // The existing message activity is finished before the new one is started, so
                    // only one is open.
                    mcu.getNewMsgActivity().finish();
                }
                Intent intent2 = new Intent();
                intent2.putExtra("titleName", baseInfo.szName); // 会议名称
                intent2.putExtra("confID", baseInfo.szID); // 会议编号
                intent2.putExtra("isFullCall", true);
                intent2.putExtra("fullCallUser", 2);
                intent2.putExtra("callReturn", false);
                intent2.setClass(MainService.this, NewMessageActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);// 起动
                // 提交全呼
                IMControl.requestInviteConf(baseInfo.szID);
                mcu.setBVCU_Conf_BaseInfo(baseInfo);
            } else if (mcu.getNewMsgActivity() != null
                    && mcu.getNewMsgActivity().confID.equals(baseInfo.szID)) {
                // 实例存在 且正在进入 当前跳转全乎
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 112);
            }
        } else {
            // For a different conversation, the current activity is finished and 2102 opens the
            // new one 100 ms later, not in the same pass. Event 207 is posted in every non-public
            // case.
            if (mcu.getNewMsgActivity() != null) {
                // 如果消息会话存在,判断为同一接收人
                if (baseInfo.szID.equals(mcu.getLastGroupConfID())) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 112);
                } else { // 不同消息会话, 关闭现有会话界面,发送会话跳转延迟命令
                    mcu.getNewMsgActivity().finish();
                    BVHandlerUtils.sendMessageDelayed(handler, 2102, baseInfo, 100L);
                }
            } else {
                BVHandlerUtils.sendMessageDelayed(handler, 2102, baseInfo, 100L);
            }
            EventBus.getDefault().post(new EventBusMessage(207));
        }
    }

    /**
     * 其它
     */
    private void other() {
        // 列表查询应答方式
        iQueryResponse = new CmdManager.IQueryResponse() {

            @Override
            public void onPUListResponse(List<BVCU_PUChannelInfo> finalList, int from, int dataCount, int total,
                    int mResult) {
                // Any nonzero result turns paging off, and the response falls back to requesting
                // the full device tree.
                if (mResult != 0)
                    mcu.setPagingQuery(false);
                if (!mcu.isPagingQuery()) {// 关闭分页
                    PrimaryActivity.sendCmdGetPulist(mcu, MainService.this);// 获取设备树结构
                    return;
                }

                // Only responses with from == 2 set the offline total.
                if (from == 2) {
                    mcu.setPuListOfflineTotal(total);
                }

                // Each response updates the session on its own new thread. The device list
                // broadcast is sent after all items in this response are applied.
                Runnable ThreadPuList = new Runnable() {
                    public void run() {

                        for (BVCU_PUChannelInfo info : finalList) {
                            mcu.getSession().updatePUChannelInfo(info);
                        }
                        PrimaryActivity.sendDeviceListBroadCast(MainService.this);
                    }
                };

                new Thread(ThreadPuList).start();

            }
        };

        BVRtmp.setOnStatusListener(i -> {
            // Status callbacks are moved onto the handler's thread before touching the connection
            // or showing toasts.
            handler.post(() -> {
                if (i == 1) {
                    Log.i("MainService", "rtmp i = " + i);
                } else {
                    Log.w("MainService", "rtmp error = " + i);
                    // -103 is ignored and -104 restarts the stream with the stored URL. Every
                    // other error, including -101 and -110, stops the stream.
                    if (i == -101) {// rtmp 网络有问题
                        ToastUtils.showToast(mcu, mcu.getString(R.string.NetWorkInvalid));
                        mConnection.stopRtmp();
                    } else if (i == -103) {
                        // 不处理
                    } else if (i == -104) {// 重新推流

                        mConnection.stopRtmp();
                        mConnection.startRtmp(mcu.getMcuShareDate().getSzRtmpUrl());
                    } else if (i == -110) {// 连接超时

                        ToastUtils.showToast(mcu, mcu.getString(R.string.serverConnection) + mcu.getString(R.string.overtime));
                        mConnection.stopRtmp();
                    } else {
                        mConnection.stopRtmp();

                    }
                }
            });
        });
    }

    /**
     * 发送广播关闭群组消息界面
     */
    private void sendBroadcastFinishPopupGroupActivity() {
        Intent intent = new Intent();
        intent.setAction("mcu.finish.popupGroupActivity");
        sendBroadcast(intent);
    }

    @Override
    public void onMessageFromNative(JNIMessage jniMessage) {
        Log.i("MainService", "onMessageFromNative " + jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()));
        // All native messages go to the process manager. Here they are only logged by their ID
        // parameter.
        processManager.process(jniMessage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind receive the connection object as the binder.
        return mConnection;
    }
}
