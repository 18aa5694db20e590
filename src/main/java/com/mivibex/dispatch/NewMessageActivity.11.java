package com.mivibex.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_IMMsgFilter;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.CmdManager;
import com.mivibex.common.GetPathFromUri4kitkat;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.ConfStartView;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.ShowPTZPopupWindow;
import com.mivibex.view.popupWindow.CommonPopupWindow;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener
                                                   ,RecordButton.OnFinishedRecordListener{

    public BVCU_Conf_BaseInfo confBaseInfo;

    private ConfStartView confStartView;



    protected boolean bSingleChat;// 是否为单聊
    private MCUApplication mcu;
    private PowerManager.WakeLock mWakeLock;



    public String sourceUserName;

    protected Gson gson;

    private BVCU_SearchInfo searchInfo;
    private BVCU_Search_IMMsgFilter imMsgFilter;
    private int onePageCount;// 一页消息的数量
    private int currentIndex;// 当前查询偏移

    protected String currentShowTime;// 当前的显示的时间点

    private  String currentPtzUserName;

    protected int queryHistoryMsgToken;
    private ArrayList<ChatMsgEntity> refreshMsgList; // 刷新时的消息列表

    protected String endTime;
    public String confID;
    public Handler chatMsgHandler;

    private ArrayList<UserEntity> onLineUserInMeetingList;// 在线的在听会议的人员列表
    private ArrayList<UserEntity> userList;
    protected int fullCallUser;
    protected CommonPopupWindow newMessageMemberPopupWindow;

    private CmdManager cmdManager;
    private PopupWindow ptzPopupWindow;




    /**
     * Handles two broadcasts. "com.mivibex.Screen" carries a status: -2 means the extra is
     * missing, -1 is a size change, 0 is video opened, and any other value is a failure.
     * "deviceinfo-result" applies the device info fetched after a video opens.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mivibex.Screen")) {
                int status = intent.getIntExtra("status", -2);
                if (status == -2) { // 没有status参数
                    return;
                }
                if (status == -1) { // 更新sufaceview尺寸
                    Log.i("NewMessageActivityTAG", "更新视频尺寸");
                    final int iToken = intent.getIntExtra("token", -1);
                    final int width = intent.getIntExtra("width", -1);
                    final int height = intent.getIntExtra("height", -1);
                    Log.i("NewMessageActivityTAG", "iToken=" + iToken + ", width=" + width + ", height="
                            + height);
                    Log.i("ConfStartView", "更新视频尺寸 iToken=" + iToken + ", width=" + width + ", height="
                            + height);

                    // The token, width and height are final so the Runnable can capture them. The
                    // resize runs 200 ms later on chatMsgHandler's thread, not inside onReceive.
                    chatMsgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confStartView.updateSurfaceSize(iToken, "", width, height,true); // 更新ui
                        }
                    }, 200);

                    return;
                }
                if (status == 0) { // 视频开启成功
                    Log.i("NewMessageActivityTAG", "视频开启成功");
                    final int iToken = intent.getIntExtra("token", -1);
                    int width = intent.getIntExtra("width", -1);
                    int height = intent.getIntExtra("height", -1);
                    String deviceID = intent.getStringExtra("deviceID");
                    Log.i("NewMessageActivityTAG", "iToken=" + iToken + ", width=" + width + ", height="
                            + height+", deviceId="+deviceID);
                    // 获取电源锁，保持屏幕常亮
                    if (mWakeLock == null) {
                        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        mWakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mcu lock");
                        mWakeLock.acquire();
                        Log.i("NewMessageActivityTAG", "acquire WakeLock");
                    }

                    // With no preview entity for this token, the device ID is neither stored nor
                    // queried, so PTZ support is never set for it.
                    VideoPreviewEntity tempEntity = mcu.getConnection().getVideoPreviewManager().getEntityByToken(iToken);
                    if(tempEntity==null){
                        Log.i("NewMessageActivityTAG", "未开启视频");
                        return;
                    }

                    // Created lazily on the first successful open and reused after that.
                    if(cmdManager==null){
                        cmdManager=new CmdManager(mcu);
                    }
                    // The device ID is stored on the entity before the query. showPTZ later reads
                    // it from the entity to open the PTZ window.
                    tempEntity.setDeviceID(deviceID);
                    cmdManager.QueryDeviceInfo(deviceID);

                    return;
                }
                // 失败
                Log.i("NewMessageActivityTAG", "视频开启失败");
                final int iToken = intent.getIntExtra("token", -1);
                Toast.makeText(mcu, getString(R.string.VideoFailing), Toast.LENGTH_SHORT).show();
                confStartView.openVideoFailed(iToken);

            }else if("deviceinfo-result".equals(intent.getAction())){
                BVCU_PUCFG_DeviceInfo deviceInfo = mcu.getDeviceInfo();
                if(deviceInfo == null) {
                    Log.d("NewMessageActivityTAG", "device info is null");
                    return;
                }
                Log.d("NewMessageActivityTAG", "get device info: " + gson.toJson(deviceInfo));
                // The result is applied to whichever entity is mapped to the current speaker name,
                // not looked up by device ID.
                VideoPreviewEntity entity = (VideoPreviewEntity) mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(confStartView.speakerUserName);
                if(entity != null){
                    // PTZ counts as supported only when iPTZCount is above zero. showPTZ refuses
                    // to open when this flag is false.
                    entity.setSupportPTZ(deviceInfo.iPTZCount > 0 ? true : false);
                }
            }
        }
    }
    // 向服务器查询消息
    protected void queryFromServer() {
        Log.i("NewMessageActivityTAG", "sourceUserName=" + sourceUserName + ", onePageCount=" + onePageCount
                + ",currentIndex=" + currentIndex);

        imMsgFilter = new BVCU_Search_IMMsgFilter();

        // A null sourceUserName means a conference-wide query keyed by confID. Otherwise the peer
        // is matched as a device when its name has a CU_, UA_ or PU_ prefix, and as a user in
        // every other case.
        if (sourceUserName == null) { // 查询所有消息
            imMsgFilter.szRecvUserID = "";// 设置接收端账号为空

            imMsgFilter.szConfID = confID;
        } else {
            imMsgFilter.szRecvUserID = mcu.getServerParam().szUserName; // 接收端为自己
            if (sourceUserName.startsWith("CU_") || sourceUserName.startsWith("UA_") || sourceUserName.startsWith("PU_")) {
                imMsgFilter.szSendDevID = sourceUserName; // 发送端为对方
            } else {
                imMsgFilter.szSendUserID = sourceUserName; // 发送端为对方
            }
        }
        imMsgFilter.iHasBeenRecv = -1;
        imMsgFilter.iMsgType = 0;
        imMsgFilter.iOption = 0;
        // currentShowTime and endTime are day strings. Appending "235959" or "000000" completes
        // the yyyyMMddHHmmss pattern, and dividing by 1000 turns milliseconds into seconds.
        // currentShowTime gives the end of its day as the upper bound, and endTime gives the start
        // of its day as the lower bound.
        imMsgFilter.iEndTime = (long) BVTimeUtils.getMilliseconds(currentShowTime + "235959", "yyyyMMddHHmmss")
                / 1000;// 结束时间
        imMsgFilter.iStartTime = (long) BVTimeUtils.getMilliseconds(endTime + "000000", "yyyyMMddHHmmss") / 1000;// 开始时间
        searchInfo = new BVCU_SearchInfo();
        searchInfo.iType = 9;
        // Paging: onePageCount results starting at offset currentIndex.
        searchInfo.iCount = onePageCount;// 搜索个数
        searchInfo.iPostition = currentIndex;// 搜索开始位置

        // This must run after iOption is set to 0 above, because it overwrites iOption according
        // to whether szConfID is empty.
        setMsgFilterOption(imMsgFilter);
        // The list is cleared before the new query is issued, so results from an earlier page do
        // not mix into this one.
        refreshMsgList.clear();
        queryHistoryMsgToken = IMControl.queryHistoryMsg(imMsgFilter, searchInfo);
        Log.i("NewMessageActivityTAG", "查询服务器消息 : " + queryHistoryMsgToken + " currentIndex :"
                + currentIndex);
    }

    // 查找历史消息时设置过滤标记
    private void setMsgFilterOption(BVCU_Search_IMMsgFilter msgFilter) {
        if (TextUtils.isEmpty(msgFilter.szConfID)) { // 没有设置会议ID
            msgFilter.iOption = 17; // 同时也要填写接收端以及发送端
        } else {
            // 设置会议ID后,过滤中不能再设置接收端
            msgFilter.iOption = 32;
        }
    }

    /**
     * 处理选取图片、位置、文件和视频后的返回结果
     * <p>
     * RESULT_OK = -1 表示返回成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // 选取图片
            if (resultCode == RESULT_OK) {
                // Only the first selected path is null-checked here. The null check on data stops
                // the call from running when nothing was returned.
                if (data != null && null != Matisse.obtainPathResult(data).get(0)) {

                    // Several selections go straight to the upload list without the existence and
                    // size checks applied to a single file.
                    if (Matisse.obtainPathResult(data).size() > 1) {
                        IMControl.addUploadFileList(Matisse.obtainPathResult(data), confID, sourceUserName);
                    } else {
                        String path = Matisse.obtainPathResult(data).get(0);
                        try {
                            File file = new File(path);
                            if (!file.exists() || file.length() == 0) {
                                ToastUtils.showToast(NewMessageActivity.this,
                                        getString(R.string.ErrorFile));
                                return;
                            }

                            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, so an 11 MB photo
                            // is rejected with a toast.
                            if (getFileSize(file) > 10 * 1024 * 1024) {
                                ToastUtils.showToast(NewMessageActivity.this,
                                        getString(R.string.ChatMsgPhotoOverSize));
                                return;
                            }
                        } catch (Exception e) {
                            Log.d("NewMessageActivityTAG", e.getMessage());
                            ToastUtils.showToast(NewMessageActivity.this,
                                    getString(R.string.ErrorFile));
                            return;
                        }
                        // File type 1 is sent as a photo, and every other type as a file.
                        if (FileUtils.getFileType(path) == 1) {
                            sendPhoto(path);
                        } else {
                            sendFile(path);
                        }
                    }
                }
            }
        } else if (requestCode == 1) {
            // 位置
            if (data != null) {
                double la = data.getDoubleExtra("la", 0);
                double lo = data.getDoubleExtra("lo", 0);
                String addr = data.getStringExtra("addr");

                sendLocation(la, lo, addr);
            }
        } else if (requestCode == 2) {
            // 文件
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    final Uri uri = data.getData();
                    try {
                        String path = GetPathFromUri4kitkat.getPath(this.getApplicationContext(), uri);
                        // Any prefix before /storage/emulated/0 is dropped, e.g.
                        // "/x/storage/emulated/0/a.txt" becomes "/storage/emulated/0/a.txt". A
                        // null path goes to sendFile unchanged.
                        if (path != null && path.contains("/storage/emulated/0")) {
                            sendFile(path.substring(path.indexOf("/storage/emulated/0")));
                        } else {
                            sendFile(path);
                        }

                    } catch (Exception e) {
                        // Fallback when path resolution throws: the raw URI path is used, trimmed
                        // to /storage/emulated/0 when that is present.
                        if (uri.getPath().contains("/storage/emulated/0")) {
                            int start = uri.getPath().indexOf("/storage/emulated/0");
                            sendFile(uri.getPath().substring(start));
                        } else {
                            Log.d("NewMessageActivityTAG", "uri.getPath() : " + uri.getPath());
                            // Drops the first five characters of the URI path.
                            sendFile(uri.getPath().substring(5));
                        }
                        Log.d("NewMessageActivityTAG", "get file path error : " + e.getMessage());
                    }

                }
            }
        } else if (requestCode == 3) {
            // 视频
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String vPath = (String) bundle.get("fileUrl");
                if (FileUtils.getFileType(vPath) == 1) {
                    sendPhoto(vPath);
                } else {
                    sendFile(vPath);
                }

            }
        }
    }

    /**
     * Returns 0 when the file is missing or cannot be opened. Stream errors are logged and never
     * propagate to the caller.
     */
    private long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 逐个邀请所有 先判断是否在线
     */
    protected void inviteEveryone() {
        // A null confBaseInfo does not block invites. Only a known status other than 1 does.
        if (confBaseInfo != null && confBaseInfo.iConfStatus != 1) {
            ToastUtils.showToast(NewMessageActivity.this,
                    getString(R.string.Dispatch_call_not_started_or_not_joined));

        } else {
            // 逐个邀请
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < userList.size(); i++) {
                        if (mcu.getServerParam().szUserName
                                .equals(userList.get(i).getpInfo().szUserName)) {
                            continue;
                        }

                        if (userList.get(i).isPendingResponse()) {
                            continue;
                        }

                        if (userList.get(i).getpInfo().iStatus != 1)
                            continue;

                        inviteJoin(userList.get(i).getpInfo());

                        Log.d("NewMessageActivityTAG", "邀请 ："
                                + userList.get(i).getpInfo().szUserName);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }



    /**
     * Side effect: confBaseInfo is refreshed from PrimaryActivity on every call, and it is left
     * null when the conference is unknown.
     */
    protected boolean isConfStart() {
        // 判断会议是否已经开始
        confBaseInfo =PrimaryActivity.getBaseInfoForID(confID);
        if (confBaseInfo == null || confBaseInfo.iConfStatus != 1) {
            Toast.makeText(this, R.string.MeetinNotStarted, 0).show();
            Log.i("NewMessageActivityTAG", "会议未开始:"+confID);
            return false;
        }

        return true;
    }



    /**
     * Toggles this user's own video in the conference. It needs a login, a started conference, and
     * an entry for this user in onLineUserInMeetingList with status 2 or 3.
     */
    protected void openMeVideo() {
        if (mcu.getMcuShareDate().isLogin() == false) {
            Toast.makeText(this, getString(R.string.NotLogin), 0).show();
            return;
        }

        if(!isConfStart()){
            return;
        }

        BVCU_Conf_Participator_Info me = null;
        for (UserEntity tempUser : onLineUserInMeetingList) {
            if (IMControl.isMe(tempUser.getpInfo())) {
                me = tempUser.getpInfo();
                break;
            }
        }
        if (me == null
                || (me.iStatus != 2 && me.iStatus != 3)) {
            Toast.makeText(this, R.string.NotJoinedMeeting, 0).show();
            return;
        }

        IMControl.JsonCmdEntity entity = new IMControl.JsonCmdEntity();
        IMControl.JsonCmdDataEntity data = new IMControl.JsonCmdDataEntity();
        data.memberID = "";
        // An empty szVideoID means no video is active yet, so an apply request is sent; otherwise
        // an end request is sent.
        if ("".equals(me.szVideoID)) {
            // 申请视频
            entity.url = "/imgroup/conference/video/apply/" + confID;
            data.video = new IMControl.JsonCmdDataVideoEntity();
            // The "UA_" prefix matches the device-ID form that queryFromServer treats as a device
            // sender.
            data.video.id = "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase();
            data.video.index = 0;
        } else {
            // 结束视频
            entity.url = "/imgroup/conference/video/end/" + confID;
        }
        // data is serialized first and stored as a JSON string inside entity, so the outer JSON
        // carries it as a nested string.
        entity.data = gson.toJson(data);

        String jsonStr = gson.toJson(entity);

        Log.i("NewMessageActivityTAG", "me video:" + jsonStr);

        IMControl.jsonCmdForControl(confID, jsonStr);
    }



    /**
     * fullCallUser 1 asks for confirmation before leaving. 2 blocks leaving while the conference
     * creator has status 2 or 3. Any other value does nothing.
     */
    private void finishFullCall() {
        if (fullCallUser == 1) {
            AlertDialog.Builder build = new AlertDialog.Builder(NewMessageActivity.this);
            build.setTitle(getString(R.string.Remind));
            build.setMessage(getString(R.string.SureEndAllCall));
            build.setPositiveButton(getString(R.string.BW_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // DispatchActivity is restarted when it is gone, so finishing this screen
                    // still leaves the user on the dispatch screen.
                    if (mcu.getDispatchActivity() == null) { // 调度活动已销毁
                        Intent intent = new Intent(NewMessageActivity.this, DispatchActivity.class);
                        startActivity(intent);
                    }

                    NewMessageActivity.this.finish();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            build.setNegativeButton(getString(R.string.BwCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            build.create().show();
        } else if (fullCallUser == 2) {
            BVCU_Conf_Info info = PrimaryActivity.getConfInfoForID(confID);
            if (info != null && info.pCreator != null) {
                BVCU_Conf_Participator_Info pInfo = ConfUtils.getParticipatorInfoForName(confID,
                        info.pCreator.szUserName);
                // pInfo is used without a null check; the creator is expected to be a participant.
                if (pInfo.iStatus == 2 || pInfo.iStatus == 3) {
                    ToastUtils.showToastInCenter(NewMessageActivity.this, getString(R.string.FullCallInProgressUnableToExit));
                    return;
                }
            }

            if (mcu.getDispatchActivity() == null) { // 调度活动已销毁
                Intent intent = new Intent(NewMessageActivity.this, DispatchActivity.class);
                startActivity(intent);
            }

            NewMessageActivity.this.finish();
        }
    }


    // 消息是不是过滤条件
    private boolean isCurrentSingleChat() {
        // Conference chat always matches. A single chat matches only when confID equals
        // sourceUserName.
        if (!bSingleChat) { // 是会议聊天
            return true;
        }

        if (!confID.equals(sourceUserName)) {
            return false;
        }

        return true;
    }




    public void showPTZ(String targetUserName) {
        // A request for the user already shown is ignored. A different user replaces the open
        // window.
        if(ptzPopupWindow!=null&&ptzPopupWindow.isShowing()){
            if(currentPtzUserName.equals(targetUserName)){ // 不在显示
                return;
            }
            ptzPopupWindow.dismiss();
        }

        // This is recorded before the entity and PTZ checks, so it is updated even when no window
        // ends up being shown.
        currentPtzUserName=targetUserName;
        Log.i("NewMessageActivityTAG", "target userName="+targetUserName);
        VideoPreviewEntity tempEntity=(VideoPreviewEntity) mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(targetUserName);
        if(tempEntity==null){
            Log.i("NewMessageActivityTAG", "tempEntity is null");
            Toast.makeText(mcu, R.string.pleaseOpenVideo, 0).show();
            return;
        }
        String deviceId=tempEntity.getDeviceID();
        boolean supportPTZ=tempEntity.isSupportPTZ();

        Log.i("NewMessageActivityTAG", "ptz,deviceId="+deviceId);

        if(!supportPTZ){
            ToastUtils.showToast(mcu, mcu.getString(R.string.NotSupportPTZ));
            return;
        }

        // The member list popup is closed so that it does not sit over the PTZ window.
        if (newMessageMemberPopupWindow != null) {
            newMessageMemberPopupWindow.dismiss();
        }

        ptzPopupWindow=new ShowPTZPopupWindow(this,deviceId,2);
        ptzPopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
    }
}
