/*
 * Receives instant-message, file-transfer and call-record callbacks through the
 * IMControl.ConfMsgHandler interface and turns each into a ChatMsgEntity row plus a
 * conversation-list GroupEntity in ChatListDBTools. Each receive handler follows the same path:
 * optional vibration and bell, name and date resolution, entity building, a read flag chosen from
 * whichever NewMessageActivity is open, insertion, then either a handler message to that activity
 * or a system notification. It ends by posting EventBus and handler messages. Upload and download
 * progress is tracked per token in two public maps that later callbacks update and then remove.
 * Name helpers resolve display labels from UserObserver, ConfObserver and session channel data.
 */
package com.mivibex.dispatch.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.entity.ChatDownloadMsgProgressEntity;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ChatMsgReloadEntity;
import com.mivibex.dispatch.entity.ChatMsgsEditEntity;
import com.mivibex.dispatch.entity.ChatUploadFileEntity;
import com.mivibex.dispatch.entity.ChatUploadFileProgressEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取到的消息处理
 */
public class ChatHandler implements IMControl.ConfMsgHandler {

    private static final String TAG = "ChatHandler";

    /**
     * The application object holds the server parameters, login state, session and the currently
     * open activities; almost every method here reads it, and the constructor registers this
     * instance on it.
     */
    private MCUApplication mcu;
    
    private Context context;
    
    private Vibrator vibrator;

    private MCUDBHelper helper;

    /**
     * ID of the conversation behind the last system notification, written by showNotify: the
     * sender ID for a single chat, the target ID for a group.
     */
    private String groupIDofCurrentNotification;

    //发送消息用，缓存用户选中要发送的图片
    public HashMap<String, ArrayList<Bitmap>> bitList = new HashMap<String, ArrayList<Bitmap>>();
    
    //重发信息数据集合
    public ArrayList<ChatMsgReloadEntity> reloadList = new ArrayList<ChatMsgReloadEntity>();
    
    //重发信息Token集合
    public ArrayList<String> reloadTokenList = new ArrayList<String>();

    private BVCU_UCFG_User user;

    /**
     * Passed to NotifyUtil on every showNotify call, so every message notification uses this one
     * ID.
     */
    private final int MsgNotification = 110;

    /**
     * Rebuilt on every showNotify call; only the latest intent is kept.
     */
    private Intent resultIntent;
    /**
     * Scratch value used while getDepartmentNameAll walks up the group tree; it ends as the last
     * group looked up.
     */
    private BVCU_UCFG_UserGroup group;

    /**
     * Constructing a ChatHandler registers it on the application through setChatHandler, so a
     * later instance takes the place of this one there.
     */
    public ChatHandler(Context context) {
        this.context = context;
        mcu = (MCUApplication)context.getApplicationContext();
        mcu.setChatHandler(this);
        helper = new MCUDBHelper(context);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    /**
     * Callback for reverse geocoding started at the end of OnRecvNormalMsg for location messages;
     * it posts the converted coordinates and the address (or a failure text) as EventBusCustom
     * code 893.
     */
    private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback = new BVAddressHelper.OnBVAddressCallback() {
        /**
         * 返回地址信息
         *
         * @param addressInfo
         */
        @Override
        public void onAddress(BVAddressHelper.AddressInfo addressInfo) {
            try {
                String addr = addressInfo.address;
                double lat = addressInfo.latitude;
                double lng = addressInfo.longitude;

                // Converts the WGS84 coordinates from the address result to GCJ02, the same
                // conversion the location message entity uses.
                double[] doubles = GlobalTool.WGS84_to_GCJ02(lat, lng);
                // Locale.US forces '.' as the decimal separator so that Double.parseDouble below
                // can read the string back; the pattern keeps six decimals, so 39.90876543 becomes
                // 39.908765.
                String latStr = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(doubles[0]);
                String lngStr = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(doubles[1]);

                double  cacheLat = Double.parseDouble(latStr);
                double cacheLng = Double.parseDouble(lngStr) ;

                // An empty address still posts the coordinates, but paired with the localized
                // failure text, and a toast is shown.
                if (!TextUtils.isEmpty(addr)) {
                    EventBusCustom.post(893, cacheLat, cacheLng, addr);
                    Log.d(TAG, "ChatHandler 逆地理编码回调 获取到位置：" + addr);

                } else {
                    EventBusCustom.post(893, cacheLat, cacheLng, mcu.getString(R.string.Dispatch_failed_to_obtain_address));
                    ToastUtils.showToast(context, context.getString(R.string.Dispatch_failed_to_obtain_address));
                    Log.d(TAG, "ChatHandler 逆地理编码回调 未获取到位置");
                }
            } catch (Exception e) {
                Log.e(TAG, "ChatHandler 逆地理编码回调失败", e);
            }
        }
    };

    /**
     * 接收附件类消息
     *
     * @param token                 标识号
     * @param stFile                BVCU_IM_Msg.stFile
     * @param uploadedFileLocalPath 【接收处理】服务器上传下来的文件到本地路径，若此参数为空，则表示为发送状态的回调
     */
    @Override
    public void OnRecvFileMsg(int token, BVCU_IM_Msg stFile, String uploadedFileLocalPath) {
        // A null message is ignored and nothing is stored or shown.
        if (stFile == null)
            return;


        //专网接收会话
        BVCU_Conf_Info publicConfInfo = PrimaryActivity.getConfInfoForID(stFile.szTargetID);

        Log.i(TAG, "OnRecvFileMsg--msg.iType: " + stFile.iType);
        //震动,满足需要服务登录成功的条件后执行
        if (Utils.authStatus(mcu, false) && stFile.szJavaSourceName == null && TextUtils.isEmpty(uploadedFileLocalPath)) {
            // Vibration and bell run only when auth passes, szJavaSourceName is null and no local
            // path was given; a callback that carries a downloaded file path therefore does not
            // vibrate again. The bell also depends on the per-conversation sound setting read from
            // the database.
            ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
            chatListDBTools.openDatabase();
            boolean message_notification = chatListDBTools.isUseMessageSound(stFile.szTargetID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
            chatListDBTools.closeDatabase();
            vibrator.vibrate(new long[]{100, 200}, -1);

            if (message_notification) {
                //播放消息提示音
                PlayConfBell.playBell(context, R.raw.msg_audio);
            }

        }

        //获取会话名称
        String chatName = getChatName(stFile);

        // Converts the message's UTC wall time to a local "yyyy-MM-dd HH:mm:ss" string, or uses
        // the current time when the message has none.
        String date = ChatHandler.getMsgDataFromServer(stFile.stSendTime);

        // 群聊ID设置
        String groupID = stFile.szTargetID;

        //单聊,群组ID换为人ID，来源人用户名和人名合二为一
        if (PrimaryActivity.isSingleChat(stFile.szTargetID)) {
            // For a single chat the conversation is keyed by the sender, because the target is the
            // local user; queryUserInfo asks the server for the sender's info if it is not cached.
            groupID = stFile.szSourceID;

            //显示昵称
            queryUserInfo(stFile.szSourceID);
        }

        //2.保存接收到的item数据到数据库，接收到图片，视频，语音的时候保存
        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        // The database stays open from here until closeDatabase near the end of the method, so any
        // early return added in between must close it too.
        chatListDBTools.openDatabase();
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setToken(token);
        entity.setDate(date);
        entity.setMsgID(stFile.iMsgID);

        entity.setSzTargetID(stFile.szTargetID);
        entity.setSzSourceID(stFile.szSourceID);

        // Source IDs starting with "PU_" take the device naming path and CU/UA or other IDs the
        // user path; "CON" IDs (type 2) or an empty ID (type -1) leave the entity name unset.
        if (getChatType(stFile.szSourceID) == 1)
            entity.setName(getNamePU(stFile.szTargetID, stFile.szSourceID, entity));
        else if (getChatType(stFile.szSourceID) == 0) {
            entity.setName(getNameCU(stFile.szSourceID, stFile.szTargetID, stFile, entity));
        }
        entity.setMsgType(true);
        // Message types map to the stored file type: 5→1 photo, 6→2 and 8→4 recordings, 4→9 file,
        // 7→10 video; any other type is stored as 0 with a "not supported" text.
        if (stFile.iType == 5) {
            entity.setText("[" + context.getString(R.string.ChatMsgPhoto) + "]");
            entity.setFileType(1);
        } else if (stFile.iType == 6) {
            entity.setText("[" + context.getString(R.string.BwDispatch_sound_recording) + "]");
            entity.setFileType(2);
            // iDuration is divided by 1000 with integer division, so 2500 becomes 2.
            entity.setFileTime(stFile.stFile.iDuration / 1000);
        } else if (stFile.iType == 8) {
            entity.setText("[" + context.getString(R.string.BwDispatch_sound_recording) + "]");
            entity.setFileType(4);
            entity.setFileTime(stFile.stFile.iDuration / 1000);
        } else if (stFile.iType == 4) {
            entity.setText("[" + context.getString(R.string.ChatMsgFile) + "]");
            entity.setFileType(9);
        } else if (stFile.iType == 7) {
            entity.setText("[" + context.getString(R.string.BwVideo) + "]");
            entity.setFileType(10);
        } else {
            entity.setText("[" + context.getString(R.string.NotSupportedType) + "]");
            entity.setFileType(0);
        }

        entity.setFilePath(uploadedFileLocalPath);
        entity.setNruPath(stFile.stFile.szFilePath);
        entity.setNruID(stFile.stFile.szID);
        // 本地路径为空时按文件大小决定下载状态
        if (TextUtils.isEmpty(uploadedFileLocalPath)) {
            // With no local path yet, files up to 500*1024 = 512000 bytes get download state 2 and
            // larger ones state 1; a 614400-byte file gets 1. A message that already has a local
            // path gets state 0 and takes its file name from that path.
            if (stFile.stFile.iFileSize <= 500 * 1024) {
                entity.setDownloadState(2);
            } else {
                entity.setDownloadState(1);
            }
            entity.setFileName(Utils.getFileName(stFile.stFile.szFilePath));
        } else {
            entity.setDownloadState(0);
            entity.setFileName(Utils.getFileName(entity.getFilePath()));
        }

        entity.setState(0);
        entity.setBelongUser(mcu.getServerParam().szUserName);


        // 未读、已读消息设置
        if (mcu.getNewMsgActivity() == null ) {
            // Read flag is 0 only when the open chat screen shows this conversation and either its
            // popup is showing or the chat is single; every other case stores 1.
            entity.setRead(1);
        } else if (mcu.getNewMsgActivity() != null && !mcu.getNewMsgActivity().confID.equals(groupID)) {
            entity.setRead(1);
        } else if (mcu.getNewMsgActivity() != null &&
                mcu.getNewMsgActivity().confID.equals(groupID) &&
                (mcu.getNewMsgActivity().isShowChatPopupWindow() || PrimaryActivity.isSingleChat(stFile.szTargetID))) {
            entity.setRead(0);
        } else {
            entity.setRead(1);
        }

        // Checks whether this file message already has a row for this conversation; a thrown error
        // is printed and treated as no row, so the message is inserted as new.
        boolean fileExistSql = false;
        try {
            fileExistSql = chatListDBTools.fileDownloadFailMsgExist(groupID, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setID(groupID);
        groupEntity.setName(chatName);
        groupEntity.setTargetUserName(mcu.getServerParam().szUserName);

        // Participant count is 2 for a single chat and the conference's participator count for a
        // known group; otherwise the count stays at the GroupEntity default.
        if (PrimaryActivity.isSingleChat(stFile.szTargetID)) {
            groupEntity.setCount(2);
            //单聊ID显示为用户ID
            groupEntity.setID(stFile.szSourceID);
            groupEntity.setSourceUserName(stFile.szSourceID);
        } else if (PrimaryActivity.getConfInfoForID(stFile.szTargetID) != null) {
            BVCU_Conf_Info publicConf = PrimaryActivity.getConfInfoForID(stFile.szTargetID);
            if (publicConf == null) {
                groupEntity.setCount(1);
            } else {
                groupEntity.setCount(publicConf.iParticipatorCount);
            }
        }
        //3.显示item到当前界面－显示图片 如果当前activity不是显示的activiy就不显示
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().confID.equals(groupID)){
            // If the open chat screen shows this conversation, the file is shown there (only when
            // no row existed yet) instead of raising a notification.
            if (!fileExistSql) {
                mcu.getNewMsgActivity().showFile(token, uploadedFileLocalPath, stFile.szSourceID, date, stFile);
            }
        } else {
            // Outside the open conversation, a notification is raised per media type; voice types
            // 6 and 8 are not notified for a public conference, and unsupported types raise none.
            if (stFile.iType == 5) {
                showNotify(stFile, groupEntity.getName(), "[" + context.getString(R.string.ChatMsgPhoto) + "]");
            } else if (stFile.iType == 6 || stFile.iType == 8) {
                if (publicConfInfo == null || !ConfUtils.isPublicConf(publicConfInfo.baseInfo))
                    showNotify(stFile, groupEntity.getName(), "[" + context.getString(R.string.Dispatch_voice) + "]");
            } else if (stFile.iType == 4) {
                showNotify(stFile, groupEntity.getName(), "[" + context.getString(R.string.ChatMsgFile) + "]");
            } else if (stFile.iType == 7) {
                showNotify(stFile, groupEntity.getName(), "[" + context.getString(R.string.BwVideo) + "]");
            }
        }

        //4.插入当前item到数据库
        if (!fileExistSql) {
            // Single-chat rows go under the sender ID and group rows under the target ID, matching
            // the groupID chosen above.
            if (PrimaryActivity.isSingleChat(stFile.szTargetID))
                chatListDBTools.insertMsg(entity, groupID);
            else
                chatListDBTools.insertMsg(entity, stFile.szTargetID);
        } else {
            // For an existing row, only its file path is updated, and the open chat screen, if
            // any, reloads the item with the new local path.
            chatListDBTools.updateChatMsgFilePath(groupID, entity);
            if(mcu.getNewMsgActivity() != null)
                mcu.getNewMsgActivity().reloadPhoto(entity, uploadedFileLocalPath);
        }

        //查询当前会话是否存在
        if (chatListDBTools.getChatForID(groupEntity.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, groupEntity.getSourceUserName()))
            chatListDBTools.update(groupEntity, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
        else {
            // A missing conversation entry is created with sound setting 0, except for public
            // conferences, which never get a new entry from here.
            if (publicConfInfo == null || !ConfUtils.isPublicConf(publicConfInfo.baseInfo)) {
                groupEntity.setUseMessageSound(0);
                chatListDBTools.insert(groupEntity, mcu.getServerParam().szServerAddr);
            }
        }
        // Closes the database opened for the insert; UI and event notifications below do not touch
        // it.
        chatListDBTools.closeDatabase();
        //消息通知
        //判断绑定handler的对象是否为空
        if (mcu.getDispatchActivity() != null) {
            // Sends what 701 asks of the dispatch screen's handler and posts EventBusMessage 101
            // so listeners can recount unread messages; both also happen when the message was
            // shown in an open chat.
            BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler,701);
        }
        //更新未读消息数量回调
        EventBus.getDefault().post(new EventBusMessage(101));
    }


    /**
     * Handles a batch of normal messages. The first element decides the type, sender and target,
     * while the text is built from every element. The method stores one row, refreshes the
     * conversation list, then routes the message to the open chat or to a notification.
     */
    @Override
    public void OnRecvNormalMsg(BVCU_IM_Msgs msgs) {
        if (msgs == null) {
            Log.e(TAG, " --- OnRecvNormalMsg msgs == null --- ");
            return;
        }

        String text = "";
        // Only im_Msg[0] is read for type, IDs and time; an empty array would throw here.
        BVCU_IM_Msg msg = msgs.im_Msg[0];//取出第一个消息
        //专网接收会话
        BVCU_Conf_Info publicConfInfo = PrimaryActivity.getConfInfoForID(msg.szTargetID);

        //专网接收会话，接收文本消息，不做消息保存到本地
        if (publicConfInfo != null && ConfUtils.isPublicConf(publicConfInfo.baseInfo) && msg.iType == 1){
            // Text messages (type 1) in a public conference are dropped before anything is stored
            // or shown.
            return;
        }

        //震动,满足需要服务登录成功的条件后执行
        if (Utils.authStatus(mcu, false) && msg.szJavaSourceName == null && (msg.iType != 12 || msg.stCtrl.iOperate != 1)) {
            // Vibration is skipped for type 12 with iOperate 1 as well as for messages with a
            // szJavaSourceName; otherwise it matches OnRecvFileMsg.
            ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
            chatListDBTools.openDatabase();
            boolean message_notification = chatListDBTools.isUseMessageSound(msg.szTargetID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
            chatListDBTools.closeDatabase();
            vibrator.vibrate(new long[]{100, 200}, -1);

            if (message_notification) {
                //播放消息提示音
                PlayConfBell.playBell(context, R.raw.msg_audio);
            }

        }

        // Text pieces are concatenated in array order; type 2 items become "#[name.png]#" markers
        // after dropping their first character, so "/smile" yields "#[smile.png]#". Other types
        // add nothing.
        for (BVCU_IM_Msg stIMMsg : msgs.im_Msg) {
            if (stIMMsg.iType == 1) {
                text += stIMMsg.szTextMsg;
            } else if (stIMMsg.iType == 2) {
                text += "#[" + stIMMsg.szTextMsg.substring(1) + ".png]#";
            }
        }
        Log.i(TAG, "OnRecvNormalMsg--msg.iType: " + msg.iType);

        //获取会话名称
        String name = getChatName(msg);

        // Same UTC-to-local date conversion as in OnRecvFileMsg.
        String date = ChatHandler.getMsgDataFromServer(msg.stSendTime);

        // 群聊ID设置
        String groupID = msg.szTargetID;

        //单聊,群组ID换为人ID，来源人用户名和人名合二为一
        if (PrimaryActivity.isSingleChat(msg.szTargetID)) {
            groupID = msg.szSourceID;
            queryUserInfo(msg.szSourceID);
        }

        //2.保存接收到的item数据到数据库，接收到文字保存不会导致阻塞，直接保存
        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        chatListDBTools.openDatabase();
        // Ensures the detail table exists before the insert below.
        chatListDBTools.createChatDetailTable();
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(date);
        entity.setMsgID(msg.iMsgID);
        entity.setSzTargetID(msg.szTargetID);
        entity.setSzSourceID(msg.szSourceID);
        // Same sender-prefix naming rule as in OnRecvFileMsg.
        if (getChatType(msg.szSourceID) == 1) {
            entity.setName(getNamePU(msg.szTargetID, msg.szSourceID, entity));
        } else if (getChatType(msg.szSourceID) == 0) {
            entity.setName(getNameCU(msg.szSourceID, msg.szTargetID, msg, entity));
        }
        entity.setMsgType(true);
        entity.setText(text);
        // GPS values are integers scaled by 1E7, so 399087000 becomes 39.9087; they are converted
        // to GCJ02 and kept as a "lat,lng" string in the file path.
        if (msg.iType == 3) {
            BDLocation bdLocation = new BDLocation();
            bdLocation.setLatitude(msg.stGPSData.iLatitude / 1E7);
            bdLocation.setLongitude(msg.stGPSData.iLongitude / 1E7);

            BDLocation bdLocationGcj = GlobalTool.WGS84_to_GCJ02(bdLocation);

            // Six-decimal rounding with Locale.US keeps the '.' separator that parseDouble needs.
            String latitude = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(bdLocationGcj.getLatitude());
            String longitude = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(bdLocationGcj.getLongitude());

            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);

            entity.setFilePath(lat + "," + lng);

            entity.setFileType(3);
            entity.setText(mcu.getString(R.string.ObtainLocationInfo));

            // Latitude and longitude fields hold the unconverted WGS84 values, while the file path
            // holds the GCJ02 ones.
            entity.setLatitude(msg.stGPSData.iLatitude / 1E7);
            entity.setLongitude(msg.stGPSData.iLongitude / 1E7);

        } else if (msg.iType == 9) {
            // Call records (type 9 stored as 5, type 10 as 6) keep the call ID, duration and
            // state; addLog only writes a summary to the log.
            entity.setFilePath(msg.stCall.szCallID);
            entity.setFileType(5);
            entity.setFileTime(msg.stCall.iDuration);
            entity.setAnswer(msg.stCall.iState);
            //发起人是当前用户时，作为自己发出的消息显示
            if (!TextUtils.isEmpty(msg.stCall.szApplyerUserID) && msg.stCall.szApplyerUserID.equals(mcu.getServerParam().szUserName)) {
                // When the local user started the call, the row is named after the target and
                // marked as not incoming, so it displays as sent by this user.
                entity.setName(getNameCU(msg.szTargetID, msg.szTargetID, msg, entity));
                entity.setMsgType(false);
                entity.setUserName(msg.stCall.szApplyerUserID);
            }
            addLog(entity);
        } else if (msg.iType == 10) {
            entity.setFilePath(msg.stCall.szCallID);
            entity.setFileType(6);
            entity.setFileTime(msg.stCall.iDuration);
            entity.setAnswer(msg.stCall.iState);
            //发起人是当前用户时，作为自己发出的消息显示
            if (!TextUtils.isEmpty(msg.stCall.szApplyerUserID) && msg.stCall.szApplyerUserID.equals(mcu.getServerParam().szUserName)) {
                entity.setName(getNameCU(msg.szTargetID, msg.szTargetID, msg, entity));
                entity.setMsgType(false);
                entity.setUserName(msg.stCall.szApplyerUserID);
            }
            addLog(entity);
        } else if (msg.iType == 11) {//群组震动
            entity.setFileType(7);
            // With attribute bit 2 set, the ring reminder goes ahead only if the local
            // participator exists with status 2 or 3; otherwise the method closes the database and
            // returns without storing anything.
            if ((msg.stNotify.iAttribute & 2) == 2) {
                BVCU_Conf_Participator_Info participatorInfo = ConfUtils.getMeParticipatorInfo(groupID);
                if (participatorInfo == null) {
                    chatListDBTools.closeDatabase();
                    return;
                }
                if (participatorInfo.iStatus != 2 && participatorInfo.iStatus != 3) {
                    chatListDBTools.closeDatabase();
                    return;
                }
            }

            //设置多窗口所需要的数据
            HandleCmdEntity cmdEntity = new HandleCmdEntity();
            cmdEntity.setBelow(true);

            // The popup title is the conference name when base info is known, otherwise the raw
            // group ID.
            BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(groupID);
            String title = null;
            if (baseInfo != null) {
                title = baseInfo.szName;
            } else {
                title=groupID;
            }
            cmdEntity.setTitleStr(title);

            //设置弹窗行为
            if (((msg.stNotify.iContent & ~0x7fffffffL) == -2147483648L
                    || (msg.stNotify.iContent & ~0x7fffffffL) == 2147483648L) && (msg.stNotify.iContent & 0L) == 0L) {
                // The mask keeps bit 31 and every higher bit; the two comparisons accept bit 31
                // set whether iContent arrives sign-extended from an int or as a positive long,
                // with no higher bits set. Only then does popupType become 201.
                cmdEntity.setDetailStr(entity.getName() + " 发起振铃提醒");
                cmdEntity.setPopupType(201);
            }

            // Message ID and group ID travel with the command entity, which is sent to
            // PopupGroupActivity as JSON under "PopupGroupAcvitity_data_key".
            cmdEntity.setLongParam(msg.iMsgID);
            cmdEntity.setID(groupID);

            Intent intent = new Intent(context, PopupGroupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Gson gson = new Gson();
            String jsonCmd = gson.toJson(cmdEntity);
            intent.putExtra("PopupGroupAcvitity_data_key", jsonCmd);

            // Without a popup type set above, the intent is built but no activity is started.
            if (cmdEntity.getPopupType() != 0) {
                //弹窗
                context.startActivity(intent);
            }

        } else if (msg.iType == 12) {
            entity.setFileType(8);
            // Control messages (type 12) store iOperate; operation 2 is also posted as
            // EventBusMessage 205 with the raw message.
            entity.setiOperate(msg.stCtrl.iOperate);

            if (msg.stCtrl.iOperate == 2) {
                EventBus.getDefault().post(new EventBusMessage(205, new Object[]{msg}));
            }
        } else {
            // All remaining types, including text and emoticons, store an empty file path and file
            // type 0.
            entity.setFilePath("");
            entity.setFileType(0);
        }


        entity.setState(0);
        entity.setBelongUser(mcu.getServerParam().szUserName);

        // 未读、已读消息设置
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().confID.equals(groupID) &&
                (mcu.getNewMsgActivity().isShowChatPopupWindow() || PrimaryActivity.isSingleChat(msg.szTargetID))) {
            // Unlike OnRecvFileMsg, this read flag check has one branch: 0 only for the open
            // conversation with popup showing or single chat, 1 otherwise.
            entity.setRead(0);
        } else {
            entity.setRead(1);
        }

        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setName(name);
        groupEntity.setID(groupID);
        // The insert runs here, before the participant count is set, and uses the same
        // sender/target key split as the file path.
        if (PrimaryActivity.isSingleChat(msg.szTargetID)) {
            //单聊ID显示为用户ID
            groupEntity.setID(msg.szSourceID);
            groupEntity.setSourceUserName(msg.szSourceID);

            chatListDBTools.insertMsg(entity, groupID);
        } else
            chatListDBTools.insertMsg(entity, msg.szTargetID);
        groupEntity.setTargetUserName(mcu.getServerParam().szUserName);

        // With no conference info the count falls back to 3.
        BVCU_Conf_Info publicConf = PrimaryActivity.getConfInfoForID(msg.szTargetID);
        if (publicConf != null) {
            groupEntity.setCount(publicConf.iParticipatorCount);
        } else
            groupEntity.setCount(3);

        //查询当前会话是否存在
        if (chatListDBTools.getChatForID(groupEntity.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, groupEntity.getSourceUserName()))
            chatListDBTools.update(groupEntity, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
        else {
            if (publicConfInfo == null || !ConfUtils.isPublicConf(publicConfInfo.baseInfo)) {
                groupEntity.setUseMessageSound(0);
                chatListDBTools.insert(groupEntity, mcu.getServerParam().szServerAddr);
            }
        }
        // Database work ends here; the steps below only talk to the UI and event bus.
        chatListDBTools.closeDatabase();
        //调用界面显示文字
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().confID != null && mcu.getNewMsgActivity().confID.equals(groupID)) {
            // For the open conversation, text, emoticon, location and unlisted types go to the
            // chat handler; call, ring and control types (9–12) send nothing.
            if (msg.iType == 1 || msg.iType == 2 ) {
                ChatMsgsEditEntity novelEntity = new ChatMsgsEditEntity();
                novelEntity.setMsg(msgs.im_Msg[0]);
                novelEntity.setText(text);
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_REC,novelEntity);
            } else if (msg.iType == 9 || msg.iType == 10 || msg.iType == 11) {
                //do nothing
            } else if (msg.iType == 12) {
                //do nothing
            }else if (msg.iType == 3){//定位
                ChatMsgsEditEntity novelEntity = new ChatMsgsEditEntity();
                novelEntity.setMsg(msg);
                novelEntity.setData(date);
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_REC_LOCATION,novelEntity);
            } else {
                ChatMsgsEditEntity novelEntity = new ChatMsgsEditEntity();
                novelEntity.setMsg(msgs.im_Msg[0]);
                novelEntity.setText(text);
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_REC,novelEntity);
            }
        } else {

            // Notifications are raised only for text (not in a public conference), emoticon and
            // location; an empty conversation name falls back to the sender's display name.
            if ( msg.iType == 1 ) {
                //显示在通知栏,专网接收会话，接收文本消息，不做通知栏显示
                if (publicConfInfo == null || !ConfUtils.isPublicConf(publicConfInfo.baseInfo)) {
                    showNotify(msg, groupEntity.getName().equals("") ? entity.getName(): groupEntity.getName(), text);
                }
            } else if (msg.iType == 2 ) {
                showNotify(msg, groupEntity.getName().equals("") ? entity.getName(): groupEntity.getName(), "[" + context.getString(R.string.Dispatch_emoticon) + "]");
            } else if (msg.iType == 3) {
                showNotify(msg, groupEntity.getName().equals("") ? entity.getName(): groupEntity.getName(), "[" + context.getString(R.string.ChatMsgLocation) + "]");
            }
        }

        //消息通知
        //判断绑定handler的对象是否为空
        if (mcu.getDispatchActivity() != null) {
            // Same dispatch handler message and unread-count event as in OnRecvFileMsg.
            BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler,701);
        }
        //更新未读消息数量回调
        EventBus.getDefault().post(new EventBusMessage(101));

        // Reverse geocoding for location messages starts last; its result comes back through
        // onBVAddressCallback.
        if (msg.iType == 3){//定位、根据接收到的经纬度，逆地理编码，转换成地址
            double lat = msg.stGPSData.iLatitude / 1E7;
            double lng = msg.stGPSData.iLongitude / 1E7;

            // BVAddressHelper takes longitude first and latitude second, and gets the raw WGS84
            // values here.
            BVAddressHelper.getInstance().getAddress(lng, lat, onBVAddressCallback);
        }
    }




    /**
     * Sends a user-info request only when UserObserver has nothing cached for this user name.
     */
    public void queryUserInfo(String userName) {
        if (UserObserver.getUserInfoForUserName(userName) == null) {
            BVCU_UCFG_User user = new BVCU_UCFG_User();
            user.sId = userName;

            UserRequest.getUserInfo(mcu.getConnection(),user);
        }
    }

    /**
     * Adds a single-chat entry for the given user to the conversation list when none exists for
     * this server and login, labelled "name [id]" when a name is known or the bare ID otherwise.
     */
    public void checkAddToConversationList(String sourceUserName) {
        String sName = UserObserver.getUserNameForID(sourceUserName);

        String cID = sourceUserName;
        if (TextUtils.isEmpty(sName)) {
            BVCU_UCFG_UserInfo userInfo = UserObserver.getUserInfoForUserName(sourceUserName);
            if (userInfo != null) {
                cID = userInfo.sName + " [" + sourceUserName + "]";
            }
        } else {
            cID = sName + " [" + sourceUserName + "]";
        }

        // Count 2 and matching ID and source user name mark the entry as a single chat, the same
        // shape OnRecvFileMsg builds.
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setID(sourceUserName);
        groupEntity.setName(cID);
        groupEntity.setTargetUserName(mcu.getServerParam().szUserName);
        groupEntity.setCount(2);
        groupEntity.setSourceUserName(sourceUserName);
        groupEntity.setUseMessageSound(0);
        groupEntity.setServerIp(mcu.getServerParam().szServerAddr);

        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        chatListDBTools.openDatabase();
        //查询当前会话是否存在
        if (!chatListDBTools.getChatForID(groupEntity.getID(), groupEntity.getServerIp(), groupEntity.getTargetUserName(), groupEntity.getSourceUserName())) {
            // EventBusMessage 101 is posted only when a row was actually inserted.
            groupEntity.setUseMessageSound(0);
            chatListDBTools.insert(groupEntity, mcu.getServerParam().szServerAddr);
            EventBus.getDefault().post(new EventBusMessage(101));
        }
        chatListDBTools.closeDatabase();
    }

    /**
     * Builds an online-user query from a device ID and applier ID and hands it to UserRequest over
     * the current connection.
     */
    private void queryOnlineUserInfo(String szDevID,int iApplierID) {
        BVCU_UCFG_User_Online user_online = new BVCU_UCFG_User_Online();
        user_online.szDevID = szDevID;
        user_online.iApplierID = iApplierID;

        UserRequest.getOnlineUserInfo(mcu.getConnection(),user_online);
    }


    /**
     * Builds a text summary of a call record from its file type (5 voice, 6 video) and answer
     * state, and writes it only to BVLog.
     */
    private void addLog(ChatMsgEntity entity) {
        boolean sif = msgComeToOthers(entity);
        String callType = "";
        if (entity.getFileType() == 5) {
            callType = callType + "语音通话 ";

        } else if (entity.getFileType() == 6) {
            callType = callType + "视频通话 ";
        }
        // State 0 appends the duration as formatted by secToTime; states 1, 3 and 4 choose their
        // wording by msgComeToOthers, and state 2 has a single text.
        if (entity.getAnswer() == 0) {
            callType = callType + "通话时长：" + BVTimeUtils.secToTime(entity.getFileTime());
        } else if (entity.getAnswer() == 1) {
            if (sif) {
                callType = callType + "未接听";
            } else {
                callType = callType + "对方未接听";
            }
        } else if (entity.getAnswer() == 2) {
            callType = callType + "已取消";
        } else if (entity.getAnswer() == 3) {
            if (sif) {
                callType = callType + "忙线,自动挂断";
            } else {
                callType = callType + "对方忙线中";
            }
        } else if (entity.getAnswer() == 4) {
            if (sif) {
                callType = callType + "未接听";
            } else {
                callType = callType + "对方已拒绝";
            }
        }

        BVLog.d(TAG, callType);
    }

    /**
     * Returns false only when the entity's server IP and user name both equal the current login's;
     * a null in either field counts as another user.
     */
    private boolean msgComeToOthers(ChatMsgEntity entity) {
        if (entity.getServerIp() == null) {
            return true;
        }
        if (entity.getUserName() == null) {
            return true;
        }
        if (!entity.getServerIp().equals(mcu.getServerParam().szServerAddr)) {
            return true;
        }
        if (!entity.getUserName().equals(mcu.getServerParam().szUserName)) {
            return true;
        }

        return false;
    }


    /**
     * 发送消息的响应
     *
     * @param token  标识号
     * @param code   返回值，具体请查看“VCONF服务、终端以BVCU_Result开头的错误码定义”文档
     * @param stFile 发送时设置的文件信息，包括发送的文件列表
     */
    @Override
    public void OnSendMsgResponse(int token, int code, BVCU_IM_Msg stFile) {
        // Forwards the send result as EventBusMessage 201 with code, token and message, in that
        // order.
        Log.i(TAG, "OnSendMsgResponse token : " + token + "  status : " + code);

        EventBus.getDefault().post(new EventBusMessage(201, new Object[]{code, token, stFile}));
    }

    /**
     * 上传文件请求的响应
     *
     * @param token    标识号
     * @param code     BVCU_Result_UpDown_Success、BVCU_Result_UpDown_Fail等返回值
     * @param filePath 服务器返回的文件存储路径，用于后续填充到文件消息中,Windows编码采用UTF-8编码
     * @param fileID   服务器返回的文件存储ID，用于后续校验
     *                 localPath  用户执行上传文件时传入的本地文件路径
     */
    @Override
    public void OnUploadFileResponse(int token, int code, String filePath, String fileID, String localPath) {
        // Builds an upload result for the token with state 0 on code 0 and state 1 otherwise; the
        // open chat screen, if any, gets it, and EventBusMessage 200 carries it to other
        // listeners.
        Log.i(TAG, "OnUploadFileResponse token : " + token + "  status : " + code);


        ChatUploadFileEntity entity = new ChatUploadFileEntity();
        entity.setToken(token);
        entity.setPath(filePath);
        entity.setID(fileID);
        entity.setLocalPath(localPath);
        if (code == 0) {
            entity.setState(0);
            if (mcu.getNewMsgActivity() != null) {
                // On success the tracked progress is forced to 100 before the progress message is
                // sent, so the screen sees completion even if the last progress callback reported
                // less.
                if (uploadingMsgList.get(token) != null)
                    uploadingMsgList.get(token).setProgress(100);
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_PHOTO_UPLOAD_PROGRESS,token,0);
                //发送成功后更新列表
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_SEND_RESPONSE_UPLOAD,entity);
            }
        } else {
            entity.setState(1);
            if (mcu.getNewMsgActivity() != null) {
                //发送失败后更新列表
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_SEND_RESPONSE_UPLOAD,entity);
            }
        }
        // The token is removed whatever the result, so a retry with the same token starts a fresh
        // entry.
        uploadingMsgList.remove(token);
        EventBus.getDefault().post(new EventBusMessage(200, new Object[]{entity}));
    }

    //上传项
    public Map<Integer,ChatUploadFileProgressEntity> uploadingMsgList = new HashMap<Integer,ChatUploadFileProgressEntity>();
    /**
     * Records the message entity for an upload token, keeping any progress already stored; nothing
     * is recorded when not logged in.
     */
    public void putUploadingMsg(int token, String localPath, ChatMsgEntity chatMsgEntity) {
        if (!mcu.getMcuShareDate().isLogin())
            return;
        // Recreates the map if it was set to null, since the field is public.
        if (uploadingMsgList == null) {
            uploadingMsgList = new HashMap<Integer,ChatUploadFileProgressEntity>();
        }
        if (uploadingMsgList.get(token) != null) {
            uploadingMsgList.get(token).setEntity(chatMsgEntity);
        } else {
            ChatUploadFileProgressEntity analyseInfo = new ChatUploadFileProgressEntity(token, 0, localPath, chatMsgEntity);
            uploadingMsgList.put(token, analyseInfo);
        }
    }

    /**
     * 上传文件进度的回调
     *
     * @param token     标识号
     * @param Progress  进度值，0～100
     * @param localPath 用户执行上传文件时传入的本地文件路径
     */
    @Override
    public void OnUploadFileProgress(int token, int Progress, String localPath) {
        // Updates progress for a known token; an unknown token gets a new entry with progress 0
        // and no message entity, and the reported value is not stored until the next callback.
        Log.i(TAG, "OnUploadFileProgress token : " + token + "  percent : " + Progress + "  localPath = " + localPath);

        if (uploadingMsgList == null) {
            uploadingMsgList = new HashMap<Integer,ChatUploadFileProgressEntity>();
        }
        ChatUploadFileProgressEntity uploadingMsgEntity = uploadingMsgList.get(token);
        if (uploadingMsgEntity != null) {
            uploadingMsgEntity.setProgress(Progress);
        } else {
            ChatUploadFileProgressEntity analyseInfo = new ChatUploadFileProgressEntity(token, 0, localPath, null);
            uploadingMsgList.put(token, analyseInfo);
        }

        // The chat screen gets only the token and reads the progress from uploadingMsgList itself.
        if (mcu.getNewMsgActivity() != null){
            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_PHOTO_UPLOAD_PROGRESS,token,0);
        }
    }

    //下载项
    public Map<Integer,ChatDownloadMsgProgressEntity> downloadingMsgList = new HashMap<Integer,ChatDownloadMsgProgressEntity>();
    /**
     * Download counterpart of putUploadingMsg: an existing entry gets the new entity, otherwise an
     * entry is added with progress 0 and both local and server paths.
     */
    public void putDownloadingMsg(int token, String localPath,String udlPath, ChatMsgEntity chatMsgEntity) {
        if (!mcu.getMcuShareDate().isLogin())
            return;
        if (downloadingMsgList == null) {
            downloadingMsgList = new HashMap<Integer,ChatDownloadMsgProgressEntity>();
        }
        if (downloadingMsgList.get(token) != null) {
            if (downloadingMsgList.get(token) != null)
                downloadingMsgList.get(token).setEntity(chatMsgEntity);
        } else {
            ChatDownloadMsgProgressEntity analyseInfo = new ChatDownloadMsgProgressEntity(token, 0, localPath,udlPath, chatMsgEntity);
            downloadingMsgList.put(token, analyseInfo);
        }


    }

    /**
     * 下载文件进度的回调
     *
     * @param token     标识号
     * @param Progress  进度值，0～100
     * @param localPath 用户执行下载文件时传入的本地文件路径
     * @param nruPath   用户执行下载文件时传入的NRU文件路径
     */
    @Override
    public void OnDownFileProgress(int token, int Progress, String localPath, String nruPath) {
        // Stores progress the same way as OnUploadFileProgress, then posts EventBusMessage 204
        // with only the token, so listeners must read progress from downloadingMsgList.
        Log.i(TAG, "OnDownFileProgress token : " + token + "  percent : " + Progress + "  localPath = " + localPath + " nruPath = " + nruPath);

        if ( downloadingMsgList == null){
            downloadingMsgList = new HashMap<Integer,ChatDownloadMsgProgressEntity>();
        }
        ChatDownloadMsgProgressEntity  downloadingMsgEntity = downloadingMsgList.get(token);
        if(downloadingMsgEntity != null){
            downloadingMsgEntity.setProgress(Progress);
        }else {
            ChatDownloadMsgProgressEntity analyseInfo = new ChatDownloadMsgProgressEntity(token,0,localPath,nruPath,null);
            downloadingMsgList.put(token,analyseInfo);
        }

        EventBus.getDefault().post(new EventBusMessage(204, new Object[]{token}));
    }


    /**
     * 下载文件请求的响应
     *
     * @param token     标识号
     * @param code      BVCU_Result_UpDown_Success、BVCU_Result_UpDown_Fail等返回值
     * @param filePath  用户执行下载文件传入的本地文件路径,Windows编码采用UTF-8编码
     * @param nruPath   用户执行下载文件传入的nru文件路径,Windows编码采用UTF-8编码
     */
    @Override
    public void OnDownFileResponse(int token, int code, String filePath, String nruPath) {
        // Posts EventBusMessage 203 with token and code before removing the token, so listeners
        // run while the entry still exists when they are called synchronously.
        Log.i(TAG, "OnDownFileResponse token : " + token + "  status : " + code);
        EventBus.getDefault().post(new EventBusMessage(203, new Object[]{token, code}));

        downloadingMsgList.remove(token);
    }


    /**
     * Builds a display name for a device sender. Outside a known conference it uses the session's
     * channel name as "PUName [id]"; inside one it uses the matching participator's alias or user
     * name. "(id)" is the fallback in both cases.
     */
    public String getNamePU(String groupID, String userName, ChatMsgEntity messageEntity) {
        // 接收消息需要判断好本地是否存在
        BVCU_Conf_Info publicConf = getConfInfo(groupID);
        // The channel lookup runs only when an entity is passed, so a null entity outside a
        // conference always yields "(id)".
        if (publicConf == null) {
            if (messageEntity != null){
                messageEntity.setServerIp(mcu.getServerParam().szServerAddr);
                BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(userName);
                messageEntity.setUserName(userName);
                messageEntity.setSourceUserName(userName);
                if (channelInfo != null) {
                    return channelInfo.szPUName+" ["+userName+"]";
                }
            }
            return "(" + userName + ")";
        } else {
            // Participators are matched on szID; the entity's user name gets that ID while its
            // source user name gets the participator's user name.
            for (BVCU_Conf_Participator_Info participator : publicConf.pParticipators) {
                if (participator.szID.equals(userName)){
                    if (messageEntity != null){
                        messageEntity.setServerIp(mcu.getServerParam().szServerAddr);
                        messageEntity.setUserName(participator.szID);
                        messageEntity.setSourceUserName(participator.szUserName);
                    }
                    if (TextUtils.isEmpty(participator.szAliasName)) {
                        return participator.szUserName + "(" + participator.szID + ")";
                    } else {
                        return participator.szAliasName + " [" + participator.szID + "]";
                    }
                }
            }
            return "(" + userName + ")";
        }
    }




    /**
     * Prepends each group's abbreviation, or its name when there is none, to departmentNameAll and
     * recurses to the parent, giving "Top / Middle / Leaf" after three levels. It accumulates into
     * the field, so the field must be emptied before a new walk.
     */
    private void getDepartmentNameAll(String parentId){
        group = UserObserver.getUserGroupNameForID(parentId);
        if (group == null){
            return;
        }
        if (!TextUtils.isEmpty(departmentNameAll)){
            departmentNameAll = " / " + departmentNameAll;
        }
        if (TextUtils.isEmpty(group.sAbbreviation)) {
            departmentNameAll = group.sName + departmentNameAll;
        } else {
            departmentNameAll = group.sAbbreviation + departmentNameAll;
        }
        if (!TextUtils.isEmpty(group.sParentId)){
            getDepartmentNameAll(group.sParentId);
        }
    }

    private String departmentNameAll = "";
    /**
     * Builds a display name for a user sender. In a known group conference it tries UserObserver's
     * name, then the participator alias matched by szUserName, then the bare name. Otherwise it
     * tries the name and the cached user info, but only when an entity is passed.
     */
    public String getNameCU(String userName, String cID, BVCU_IM_Msg stFile, ChatMsgEntity entity) {
        // 接收消息需要判断好本地是否存在
        if (!PrimaryActivity.isSingleChat(cID) && getConfInfo(cID) != null) {
            // The passed entity gets the server address and the sender as both user name and
            // source user name before any name is chosen.
            if (entity != null){
                entity.setServerIp(mcu.getServerParam().szServerAddr);
                entity.setUserName(userName);
                entity.setSourceUserName(userName);
            }
            //设置用户姓名
            String sName = UserObserver.getUserNameForID(userName);
            // A participator found by szUserName yields "alias [user]" even if its alias is empty,
            // giving " [user]".
            if (TextUtils.isEmpty(sName)) {
                BVCU_Conf_Info confInfo = getConfInfo(cID);
                if (confInfo != null)
                    for (BVCU_Conf_Participator_Info p : confInfo.pParticipators) {
                        if (p.szUserName.equals(userName)) {
                            return p.szAliasName + " [" + p.szUserName + "]";
                        }
                    }

            } else {
                return sName + " [" + userName + "]";
            }
            return userName;

        } else {
            // showNotify calls with a null entity, so outside a group conference its notification
            // shows the bare sender ID.
            if (entity != null){
                entity.setServerIp(mcu.getServerParam().szServerAddr);
                entity.setUserName(userName);
                entity.setSourceUserName(userName);

                String sName = UserObserver.getUserNameForID(userName);
                if (TextUtils.isEmpty(sName)) {
                    BVCU_UCFG_UserInfo userInfo = UserObserver.getUserInfoForUserName(userName);
                    if (userInfo != null) {
                        return userInfo.sName + " [" + userName + "]";
                    }
                } else {
                    return sName + " [" + userName + "]";
                }
            }
            return userName;
        }
    }


    /**
     * Scans every conference known to ConfObserver and returns the first whose base ID equals cID,
     * or null when none matches.
     */
    private BVCU_Conf_Info getConfInfo(String cID) {
        BVCU_Conf_Info confInfo = null;
        for (BVCU_Conf_Info info : ConfObserver.getAllConfInfos()) {
            if (info.baseInfo.szID.equals(cID)) {
                confInfo = info;
                break;
            }
        }

        return confInfo;
    }

    /**
     * 判断当前消息类型
     *
     * @param userName
     * @return
     */
    public int getChatType(String userName) {
        // Classifies a sender ID by prefix: empty → -1, "CON" → 2, "PU_" → 1, and "CU_", "UA_" or
        // anything else → 0.
        if (TextUtils.isEmpty(userName))
            return -1;
        else if (userName.startsWith("CON")) {
            return 2;
        } else if (userName.startsWith("PU_")) {
            return 1;
        } else if (userName.startsWith("CU_") || userName.startsWith("UA_")) {
            return 0;
        }
        return 0;
    }

    //获取会话名称
    private String getChatName(BVCU_IM_Msg msg) {
        // The name stays empty only if the single-chat branch is skipped, and that branch always
        // sets it, so the final return is reached only for single chats.
        String name = "";
        // A single chat is labelled "name [sourceID]" from UserObserver's name or cached user
        // info, or the bare source ID.
        if (PrimaryActivity.isSingleChat(msg.szTargetID)) {
            String cID = msg.szSourceID;
            String sName = UserObserver.getUserNameForID(msg.szSourceID);
            if (TextUtils.isEmpty(sName)) {
                BVCU_UCFG_UserInfo userInfo = UserObserver.getUserInfoForUserName(msg.szSourceID);
                if (userInfo != null) {
                    cID = userInfo.sName + " [" + msg.szSourceID + "]";
                }
            } else {
                cID = sName + " [" + msg.szSourceID + "]";
            }

            name = cID;
        } else {
            // 专网--群聊名称设置
            BVCU_Conf_Info publicConf = ConfUtils.getConfInfoForID(msg.szTargetID);
            // Without full conference info, the name comes from the base infos the local user
            // belongs to; failing that, the sender ID is returned.
            if (publicConf == null) {
                for (BVCU_Conf_BaseInfo baseInfo : ConfObserver.getBaseInfosWithinMe())
                    if (!TextUtils.isEmpty(msg.szTargetID) && msg.szTargetID.equals(baseInfo.szID))
                        return baseInfo.szName;
                return msg.szSourceID;
            } else {
                // Counts participators whose status is non-zero, so 3 such out of 5 gives "Name
                // (3/5)"; the loop runs only when the reported count is positive, but walks the
                // whole array.
                int exitCount = 0;
                if (publicConf.iParticipatorCount > 0) {
                    for (int i = 0; i < publicConf.pParticipators.length; i++) {
                        if (publicConf.pParticipators[i].iStatus != 0)
                            exitCount++;
                    }
                }
                return publicConf.baseInfo.szName + " (" + exitCount + "/" + publicConf.iParticipatorCount + ")";
            }
        }

        return name;
    }

    /**
     * 根据语音文件的路径获取其时长
     *
     * @param path
     * @return
     */
    public int getAudioTimeForPath(String path) {
        // Reads a duration encoded in the four characters just before a four-character extension:
        // "rec_0012.amr" gives "0012", so 12. A null path gives 0.
        if (path == null)
            return 0;
        // Paths shorter than eight characters, or with non-digits in that slot, make this throw.
        String sub = path.substring(path.length() - 8, path.length() - 4);
        return Integer.parseInt(sub);
    }

    /**
     * Lets other screens check which conversation the last notification points to.
     */
    public String getGroupIDofCurrentNotification() {
        return groupIDofCurrentNotification;
    }

    //显示的通知栏
    public void showNotify(BVCU_IM_Msg msg, String groupName, String note) {
        // No notification is raised unless authentication status passes.
        if (!Utils.authStatus(mcu,false)) {
            return;
        }
        // 群聊ID设置
        String fromUserName = msg.szTargetID;

        //单聊
        if (PrimaryActivity.isSingleChat(msg.szTargetID)) {
            fromUserName = msg.szSourceID;
        }

        // The intent opens the chat screen on the conversation, using the same ID as title source,
        // confID and sourceUserName; SINGLE_TOP reuses an existing top instance.
        resultIntent = new Intent(context, NewMessageActivity.class);
        groupIDofCurrentNotification = fromUserName;

        resultIntent.putExtra("titleName", groupName);
        resultIntent.putExtra("confID", fromUserName);
        resultIntent.putExtra("state", "conversation");
        resultIntent.putExtra("sourceUserName", fromUserName);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent, so tapping
        // an older notification opens the latest conversation.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotifyUtil notifyUtil = new NotifyUtil(context, MsgNotification);

        // The body is "sender:note", with the sender label from getNameCU called without an
        // entity.
        notifyUtil.notify_HeadUp(resultPendingIntent, R.drawable.ic_launcher_sm,
                context.getString(R.string.Dispatch_you_have_a_new_message), groupName,
                getNameCU(msg.szSourceID, msg.szTargetID, msg, null) + ":" + note,
                false, false, true);

    }

    /**
     * Converts a server UTC wall time to a local "yyyy-MM-dd HH:mm:ss" string; a null time gives
     * the current local time.
     */
    public static String getMsgDataFromServer(BVCU_WallTime time) {
        String result = "";
        if (time == null) {
            result = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        } else {
            // Each part is zero-padded to two digits, so month 3 becomes "03", giving the
            // yyyyMMddHHmmss layout that utcToLocal parses when the year has four digits.
            String month = time.iMonth + "";
            if (month.length() == 1) {
                month = "0" + month;
            }
            String day = time.iDay + "";
            if (day.length() == 1) {
                day = "0" + day;
            }
            String hour = time.iHour + "";
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            String minute = time.iMinute + "";
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            String second = time.iSecond + "";
            if (second.length() == 1) {
                second = "0" + second;
            }
            result = time.iYear + month + day + hour + minute + second;
            result = BVTimeUtils.utcToLocal(result, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        }

        return result;
    }

    /**
     * Inverse of getMsgDataFromServer: parses a local "yyyy-MM-dd HH:mm:ss" string through
     * localToUTC and splits the resulting instant into wall-time fields.
     */
    public static BVCU_WallTime getServerTimeFromMsgDate(String date) {
        BVCU_WallTime result = new BVCU_WallTime();
        long formatUTC =  BVTimeUtils.localToUTC(date, "yyyy-MM-dd HH:mm:ss");

        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(formatUTC);
        result.iYear = instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to match the wall time's 1-based month.
        result.iMonth = instance.get(Calendar.MONTH) + 1;
        result.iDay = instance.get(Calendar.DATE);
        result.iHour = instance.get(Calendar.HOUR_OF_DAY);
        result.iMinute = instance.get(Calendar.MINUTE);
        result.iSecond = instance.get(Calendar.SECOND);
        return result;
    }
}
