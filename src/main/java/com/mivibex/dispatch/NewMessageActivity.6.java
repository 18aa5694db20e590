package com.mivibex.dispatch;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_Search_IMMsg;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.GlideCacheUtil;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

    // adapter data
    public List<ChatMsgEntity> mDataArrays;

    private ArrayList<ChatMsgEntity> refreshMsgList;

    boolean standalonePOC;
    private ImageView switchMeCamera;

    // 对讲描述
    public TextView talkDescribeText;

    public Handler chatMsgHandler;
    private long alertingNotifyMsgID;
    public BVCU_Conf_BaseInfo confBaseInfo;
    public String confID;
    public String sourceUserName;
    public NewMessageChatWindow newMessageChatWindow;
    private MCUApplication mcu;

    private boolean bSpeak;

    private BVCU_Conf_Participator_Info speakingPInfo;

    protected int queryHistoryMsgToken;
    private boolean isFirstCombineMsg;
    private int currentIndex;
    protected boolean isFullCall;
    protected int fullCallUser;

    // 掉线状态
    private RelativeLayout disconnectedLayout;
    private TextView disConnectText;
    protected boolean bSingleChat;
    private UserEntity meEntity;
    public String speakname;
    private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback;


    /**
     * EventBus 事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        // Runs on the main thread. Each case reads its arguments by fixed position from
        // getObjectArray(), so the order of the posted array must match the casts here.
        switch (msg.getMessageType()) {
            case 608: // EVENTBUS_DISPATCH_CONF_INFO_UPDATE
                Log.i("NewMessageActivityTAG", "EVENTBUS_DISPATCH_CONF_INFO_UPDATE");
                // 改变组名与组描述
                changeGroupInfo();
                initConfState();
                updateConfInfoState();
                break;

            case 201: // 消息发送结果
                int retcode2 = (Integer) msg.getObjectArray()[0];
                int token2 = (Integer) msg.getObjectArray()[1];

                // The token ties a send result to an entity in this window. Results for tokens
                // this window does not know are dropped before the database is opened.
                ChatMsgEntity chatMsgEntity = getChatMsgForToken(token2);
                if (chatMsgEntity == null) {
                    break;
                }
                BVCU_IM_Msg bvcu_im_msg = (BVCU_IM_Msg) msg.getObjectArray()[2];
                if (null != bvcu_im_msg) {
                    try {
                        chatMsgEntity.setDate(ChatHandler.getMsgDataFromServer(bvcu_im_msg.stSendTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    chatMsgEntity.setMsgID(bvcu_im_msg.iMsgID);
                }

                ChatListDBTools dbInstance = ChatListDBTools.getInstance();
                String tempFileName = null;
                // The database stays open until closeDatabase below. Any new break or return
                // between these points must close it first.
                dbInstance.openDatabase();

                Log.i("NewMessageActivityTAG", "CHAT_MSG_SEND_RESPONSE - success: " + (retcode2 == 0 ? true : false));
                // success
                if (retcode2 == 0) {
                    chatMsgEntity.setServerIp(mcu.getServerParam().szServerAddr);
                    chatMsgEntity.setUserName(mcu.getServerParam().szUserName);
                    chatMsgEntity.setBelongUser(mcu.getServerParam().szUserName);
                    chatMsgEntity.setSourceUserName(sourceUserName);

                    if (chatMsgEntity.getFileType() == 7) {
                        alertingNotifyMsgID = chatMsgEntity.getMsgID();
                        newMessageChatWindow.alertingImage.setImageDrawable(getResources().getDrawable(R.drawable.image_im_alerting_cancel));
                        newMessageChatWindow.alertingTitleTextView.setText(getString(R.string.BwCancel));
                        newMessageChatWindow.alertingTitleTextView.setTextColor(getResources().getColor(R.color.bw_DeviceShow));
                        UserObserver.setAlertingConfState(confID, alertingNotifyMsgID);
                    }
                    if (bvcu_im_msg != null && (chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4)) {
                        // Dashes and colons are dropped and spaces become underscores, so the
                        // server send time can be used as a file name.
                        String imDate = ChatHandler.getMsgDataFromServer(bvcu_im_msg.stSendTime).replace("-", "").replace(" ", "_").replace(":", "");
                        try {
                            // Keeps the last 8 characters of the old path as the suffix of the new
                            // name. A path shorter than 8 characters throws, the catch below logs
                            // it, and tempFileName stays null, so the entity keeps its old path.
                            String typeName = chatMsgEntity.getFilePath().substring(chatMsgEntity.getFilePath().length() - 8);
                            // 使用服务器发送消息的时间作为文件名
                            File oldFile = new File(chatMsgEntity.getFilePath());
                            if (oldFile.exists()) {
                                oldFile.renameTo(new File(oldFile.getParent() + "/" + imDate + typeName));
                                // This new path replaces the entity's path before the database row
                                // is written. This happens only for types 2 and 4.
                                tempFileName = oldFile.getParent() + "/" + imDate + typeName;
                            }
                        } catch (Exception e2) {
                            Log.d("NewMessageActivityTAG", "语音文件更名失败 " + e2.getMessage());
                        }
                    }

                    if (chatMsgEntity.getFileType() == 1 || chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4 || chatMsgEntity.getFileType() == 10 || chatMsgEntity.getFileType() == 9) {
                        // 重新发送发送失败的消息时，首先判断本地库中是否存在旧数据，若存在，更新旧数据。否则插入新数据
                        if (dbInstance.fileUploadFailMsgExist(confID, chatMsgEntity)) {
                            if (tempFileName != null && (chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4)) {
                                // 更新消息前，把重命名后的文件路径替换原来的文件路径
                                String oldFile = chatMsgEntity.getFilePath();
                                chatMsgEntity.setFilePath(tempFileName);
                                // The previous path is passed so the stored row can be matched by
                                // the path it was saved under.
                                dbInstance.updateUploadFilePath(confID, chatMsgEntity, oldFile);
                            } else {
                                dbInstance.updateFileUploadFailMsg(confID, chatMsgEntity);
                            }
                        } else {
                            // 文件类型消息，把重命名后的文件路径替换原来的文件路径
                            if (tempFileName != null && (chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4)) {
                                chatMsgEntity.setFilePath(tempFileName);
                            }
                            if (dbInstance.isExistMsg(chatMsgEntity.getId())) {
                                dbInstance.updateMsgToSuccess(chatMsgEntity.getId());
                            } else {
                                dbInstance.insertMsg(chatMsgEntity, confID);
                            }
                        }
                    } else {
                        if (dbInstance.isExistMsg(chatMsgEntity.getId())) {
                            dbInstance.updateMsgToSuccess(chatMsgEntity.getId());
                        } else {
                            dbInstance.insertMsg(chatMsgEntity, confID);
                        }
                    }

                    // On failure the list is refreshed in the else branch. On success the list is
                    // refreshed only when the server returned the message.
                    if (bvcu_im_msg != null) {
                        newMessageChatWindow.mAdapter.notifyDataSetChanged();
                    }
                } else {
                    chatMsgEntity.setState(1);
                    mDataArrays = getChatMsgListForToken(token2);
                    newMessageChatWindow.mAdapter.notifyDataSetChanged();
                }

                dbInstance.closeDatabase();

                // The token is removed on both success and failure, so a later result with the
                // same token finds no entity.
                PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), token2);
                break;
            case 202:
                newMessageChatWindow.mAdapter.notifyDataSetChanged();
                refreshUserList();
                break;
            case 203:
                int dtoken = (int) msg.getObjectArray()[0];
                int code = (int) msg.getObjectArray()[1];

                ChatMsgEntity downLoadChatEntity = getChatMsgForToken(dtoken);

                if (downLoadChatEntity != null) {
                    if (code != 0) {
                        ToastUtils.showToast(this, getString(R.string.download_file_error));
                        downLoadChatEntity.setDownloadState(1);
                    } else {
                        downLoadChatEntity.setDownloadState(0);
                        ToastUtils.showToast(this, getString(R.string.DownloadSuccessfully));
                    }
                } else {
                    newMessageChatWindow.mAdapter.notifyDataSetChanged();
                    return;
                }
                // Only the row of this entity is redrawn, located by its position in mDataArrays.
                newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(downLoadChatEntity));
                break;
            case 204:
                int f_dtoken = (int) msg.getObjectArray()[0];
                ChatMsgEntity f_downLoadChatEntity = getChatMsgForToken(f_dtoken);
                if (f_downLoadChatEntity != null) {
                    f_downLoadChatEntity.setDownloadState(2);
                    newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(f_downLoadChatEntity));
                }
                break;
            case 206:
                int mainType = (int) msg.getObjectArray()[0];
                int subType = (int) msg.getObjectArray()[1];
                int confState = (int) msg.getObjectArray()[2];
                String confNotifyId = (String) msg.getObjectArray()[3];
                // Notifications for other conferences are ignored.
                if (confNotifyId.equals(confID)) {
                    addNotifyOrCtrlMsgEntity(mainType, subType, confState);
                }
                break;
            case 208:
                // The converted pair is passed to getAddress in reverse order, element 1 first,
                // then element 0.
                double[] wgs84 = GlobalTool.GCJ02_to_WGS84(((Double) msg.getObjectArray()[0]), ((Double) msg.getObjectArray()[1]));
                BVAddressHelper.getInstance().getAddress(wgs84[1], wgs84[0], onBVAddressCallback);
                break;
            case 701:
                String confId = (String) msg.getObjectArray()[0];
                if (confId.equals(confID)) {
                    refreshUserList();
                }
                break;
            case 501:
                BVCU_UCFG_User_Online user_online = (BVCU_UCFG_User_Online) msg.getObjectArray()[0];
                Log.i("NewMessageActivityTAG", "下线了：" + user_online.sUserId);
                if (bSingleChat) {
                    user_online.sUserId.equals(sourceUserName);
                }
                break;
            case 890: // EVENTBUS_RECEIVE_HISTORY_MSG_RESPONSE
                Log.i("NewMessageActivityTAG", "EVENTBUS_RECEIVE_HISTORY_MSG_RESPONSE");
                BVCU_Search_Response searchResponse = (BVCU_Search_Response) msg.getObjectArray()[0];
                int token = (int) msg.getObjectArray()[1];
                // Answers to other searches share this event and are ignored unless the token
                // matches the last history query.
                if (token == queryHistoryMsgToken) {
                    Log.i("NewMessageActivityTAG", "query history message response --- token ：" + token);

                    if (isShowChatPopupWindow()) {
                        newMessageChatWindow.reSetProgressDialog();
                        newMessageChatWindow.msgSwipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty list means there is no older history. On the first load, 892 is
                    // still posted so messages waiting for resend get merged and the bottom button
                    // is refreshed.
                    if (searchResponse.pIMMsgList != null && searchResponse.pIMMsgList.length == 0) {
                        ToastUtils.showToast(this, getString(R.string.BwNoMoreData));
                        // 主动触发一下滚动事件，刷新底部按钮显示
                        if (isFirstCombineMsg) {
                            EventBus.getDefault().post(new EventBusMessage(892));
                        }
                        return;
                    }
                    refreshMsgList.clear();
                    // currentIndex is the paging offset. The value before adding tells whether
                    // this is the first page. For example, a first page of 20 moves the offset
                    // from 0 to 20 with tempCurrentIndex 0.
                    int tempCurrentIndex = currentIndex;
                    currentIndex += searchResponse.iCount;
                    // 先把消息存入队列，独立消息或合并消息的最后一条到达时再一并处理
                    ArrayList<BVCU_IM_Msg> msgQueue = new ArrayList<BVCU_IM_Msg>();
                    BVCU_IM_Msgs historyMsgs = null;
                    // iCombMsgOrder 0 is a standalone message and -1 is the last part of a
                    // combined message. Both flush the queue at once. Any other value only queues,
                    // except at the end of the list, so a trailing partial group is still shown.
                    // For example, orders 1, 2, -1 become one BVCU_IM_Msgs with iCount 3.
                    for (int index = 0; index < searchResponse.pIMMsgList.length; index++) {
                        BVCU_Search_IMMsg tempSearchIM = searchResponse.pIMMsgList[index];

                        // 独立消息，处理并加入消息列表
                        if (tempSearchIM.iCombMsgOrder == 0) {
                            if (historyMsgs == null) {
                                historyMsgs = new BVCU_IM_Msgs();
                            }
                            msgQueue.add(tempSearchIM.stMsg);
                        } else if (tempSearchIM.iCombMsgOrder == -1) {
                            // 合并消息的最后一条，加入队列后一并处理
                            msgQueue.add(tempSearchIM.stMsg);
                        } else {
                            // 合并消息的其他部分，仅加入队列，是最后一个元素时才处理
                            if (historyMsgs == null) {
                                historyMsgs = new BVCU_IM_Msgs();
                            }
                            msgQueue.add(tempSearchIM.stMsg);
                            if (index != searchResponse.pIMMsgList.length - 1) {
                                continue;
                            }
                        }

                        // The queue is not cleared before a standalone message, so parts still
                        // queued without a closing -1 are flushed in the same batch.
                        if (historyMsgs == null) {
                            historyMsgs = new BVCU_IM_Msgs();
                        }
                        historyMsgs.im_Msg = new BVCU_IM_Msg[msgQueue.size()];
                        for (int queueIndex = 0; queueIndex < msgQueue.size(); queueIndex++) {
                            historyMsgs.im_Msg[queueIndex] = msgQueue.get(queueIndex);
                            // Sender and target are taken from the entry that triggered the flush
                            // and applied to every message in the batch.
                            historyMsgs.im_Msg[queueIndex].szJavaSourceName = tempSearchIM.szSendUserID;
                            // A sending device ID containing "PU_" is used as the source.
                            // Otherwise the sending user ID is used.
                            if (tempSearchIM.szSendDevID.contains("PU_")) {
                                historyMsgs.im_Msg[queueIndex].szSourceID = tempSearchIM.szSendDevID;
                            } else {
                                historyMsgs.im_Msg[queueIndex].szSourceID = tempSearchIM.szSendUserID;
                            }
                            historyMsgs.im_Msg[queueIndex].szTargetID = tempSearchIM.szRecvUserID;
                        }
                        historyMsgs.iCount = msgQueue.size();

                        // 消息加到列表中
                        historyProcessConfMsg(historyMsgs);

                        // 清空队列
                        msgQueue.clear();
                        // A fresh container is used for each batch, so arrays already handed to
                        // historyProcessConfMsg are not reused.
                        historyMsgs = null;
                    }

                    if (refreshMsgList.size() > 0) {
                        // Older history goes in front and is then sorted, so its order does not
                        // depend on how the server returned it.
                        mDataArrays.addAll(0, refreshMsgList);
                        sortDataArrays();
                        // On the first page, the selection waits until the list has been laid out
                        // and then jumps to the newest loaded row. On later pages the top row is
                        // selected both now and after layout, so the view stays at the newly
                        // loaded top.
                        if (tempCurrentIndex == 0) {
                            newMessageChatWindow.mListView.post(() -> {
                                newMessageChatWindow.mAdapter.notifyDataSetChanged();
                                if (refreshMsgList.size() > 0) {
                                    newMessageChatWindow.mListView.setSelection(refreshMsgList.size() - 1);
                                } else {
                                    newMessageChatWindow.mListView.setSelection(0);
                                }
                                // 主动刷新界面
                                EventBus.getDefault().post(new EventBusMessage(892));
                            });
                        } else {
                            newMessageChatWindow.mAdapter.notifyDataSetChanged();
                            newMessageChatWindow.mListView.setSelection(0);
                            newMessageChatWindow.mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    newMessageChatWindow.mListView.setSelection(0);
                                }
                            });
                        }
                    }
                    updateGpsMsgLocation();
                }
                break;
            case 893:
                updateLocationAddr((Double) msg.getObjectArray()[0], (Double) msg.getObjectArray()[1],
                        (String) msg.getObjectArray()[2]);
                break;
            case 899: // EVENTBUS_SEARCH_LIST_RESPONSE_FAIL
                int failToken = (int) msg.getObjectArray()[0];
                int errCode = (int) msg.getObjectArray()[1];
                if (failToken == queryHistoryMsgToken) {
                    newMessageChatWindow.msgSwipeRefreshLayout.setRefreshing(false);
                    newMessageChatWindow.reSetProgressDialog();
                    Log.w("NewMessageActivityTAG", "EVENTBUS_SEARCH_LIST_RESPONSE_FAIL : " + errCode);
                    ToastUtils.showToast(this, getString(R.string.obtainFail));
                }
                break;
            case 303:
                newMessageChatWindow.callImage.performClick();
                break;
            case 892:
                // 获取数据库中等待重发的消息列表
                isFirstCombineMsg = false;
                ChatListDBTools resendDbInstance = ChatListDBTools.getInstance();
                resendDbInstance.openDatabase();
                List<ChatMsgEntity> list = new ArrayList<>();
                // Messages waiting for resend are merged in. Duplicates are skipped by id. When
                // the list is not empty, only messages dated no earlier than the first shown row
                // are added, so they do not appear above history that is not loaded yet.
                list = resendDbInstance.getChatMsgByWaitResend(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
                for (ChatMsgEntity msgTemp : list) {
                    //排除已在列表中的消息
                    boolean isAdd = false;
                    for (ChatMsgEntity newTemp : mDataArrays) {
                        if (newTemp.getId() == msgTemp.getId()) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (mDataArrays.size() > 0) {
                        if (msgTemp.getDate().compareTo(mDataArrays.get(0).getDate()) >= 0) {
                            if (!isAdd) {
                                mDataArrays.add(msgTemp);
                            }
                        }
                    } else {
                        if (!isAdd) {
                            mDataArrays.add(msgTemp);
                        }
                    }
                }
                sortDataArrays();
                newMessageChatWindow.mAdapter.notifyDataSetChanged();
                if (mDataArrays.size() > 0) {
                    // Scrolls to the newest row after the merge.
                    newMessageChatWindow.mListView.setSelection(mDataArrays.size() - 1);
                }
                //刷新滚动到底部按钮的显示状态
                newMessageChatWindow.scheduleUpdateScrollToBottomButtonVisibility();
                resendDbInstance.closeDatabase();
                break;
            case 901: // 登录状态
                int state = (int) msg.getObjectArray()[0];
                if (state == 0) {
                    this.disconnectedLayout.setVisibility(View.VISIBLE);
                    this.disConnectText.setText(getString(R.string.Disconnection));
                    if (bSingleChat) {
                        newMessageChatWindow.disconnectedLayout.setVisibility(View.VISIBLE);
                        newMessageChatWindow.disConnectText.setText(getString(R.string.Disconnection));
                    }
                    Log.d("NewMessageActivityTAG", "下线");
                    // Going offline clears the current speaker and its label. Message 2000 is sent
                    // only if speaking was active and voice fragments are enabled.
                    speakingPInfo = null;
                    talkDescribeText.setText("");
                    speakname = "";
                    if (bSpeak) {
                        bSpeak = false;
                        if (mcu.getMcuShareDate().isVoiceFragment()) {
                            chatMsgHandler.sendEmptyMessage(2000);
                        }
                    }
                    refreshUserList();
                } else if (state == 1) {
                    this.disconnectedLayout.setVisibility(View.GONE);
                    if (bSingleChat) {
                        newMessageChatWindow.disconnectedLayout.setVisibility(View.GONE);
                    }
                    Log.d("NewMessageActivityTAG", "上线");
                } else if (state == 2) {
                    this.disconnectedLayout.setVisibility(View.VISIBLE);
                    this.disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
                    if (bSingleChat) {
                        newMessageChatWindow.disconnectedLayout.setVisibility(View.VISIBLE);
                        newMessageChatWindow.disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
                    }
                    Log.d("NewMessageActivityTAG", "重登录");
                }

                // After a disconnect or a repeat login in a full call with fullCallUser 1, this
                // conference is recorded once in the full call list and the window closes.
                if ((state == 0 || state == 2) && isFullCall && fullCallUser == 1) {
                    if (!mcu.getMcuShareDate().getFullCallList().contains(confID)) {
                        mcu.getMcuShareDate().getFullCallList().add(confID);
                    }
                    finish();
                }
                break;

            case 2501:
                int startSource = (int) msg.getObjectArray()[0];
                // In standalonePOC mode, start and stop requests from source 1 are ignored.
                if (standalonePOC && startSource == 1) {
                    return;
                }
                startTalk();
                break;

            case 2502:
                int endSource = (int) msg.getObjectArray()[0];
                if (standalonePOC && endSource == 1) {
                    return;
                }
                endTalk();
                break;
            case 1701:
                int currentToken = (int) msg.getObjectArray()[0];
                String videoPath = (String) msg.getObjectArray()[1];
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                for (int index = 0; index < mDataArrays.size(); index++) {
                    if (videoPath.equals(mDataArrays.get(index).getNruPath())) {
                        mDataArrays.get(index).setToken(currentToken);
                        // Uses the same download states as cases 203 and 204. A token of 0 or
                        // below gets state 1, the value set on a download error. A positive token
                        // gets state 2, the value case 204 sets.
                        if (currentToken <= 0) {
                            mDataArrays.get(index).setDownloadState(1);
                        } else {
                            mDataArrays.get(index).setDownloadState(2);
                        }
                        // The image cache is cleared before the row is redrawn, so the row's image
                        // is loaded again instead of coming from the cache.
                        GlideCacheUtil.getInstance().clearImageAllCache(this);
                        newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, index);
                        break;
                    }
                }
                break;
            case 3364: // 切换摄像头按钮的显示
                // The switch camera button is shown only when all of these hold: iConfStatus is 1,
                // a video ID is set for this user, its pInfo status is 2 or 3, and the camera
                // helper allows switching.
                if (confBaseInfo.iConfStatus != 1 || meEntity == null || TextUtils.isEmpty(meEntity.getpInfo().szVideoID) ||
                        (meEntity.getpInfo().iStatus != 2 && meEntity.getpInfo().iStatus != 3) ||
                        !VideoMeetingCameraHelper.getInstance(mcu).isEnableSwitchCamera()) {
                    switchMeCamera.setVisibility(View.GONE);
                } else {
                    switchMeCamera.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }
}
