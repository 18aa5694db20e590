package com.mivibex.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.GroupInfoUserRecyclerAdapter;
import com.mivibex.dispatch.dragpointview.view.DragPointView;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.ConfStartView;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.HorizontalRollTextView;
import com.mivibex.view.SpaceItemDecoration;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Conference screen for one group conference or single chat, chosen by confID from the intent. It
 * shows either the live video view or a member grid, and has bottom entries for chat, members and
 * more.
 */
public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener {
    private View rootView;
    private Toolbar msgToolbar;
    //屏幕顶部标题
    public HorizontalRollTextView titleTextView;
    //切换摄像头图标
    private ImageView switchMeCamera;

    private ArrayList<UserEntity> userList;
    private ArrayList<UserEntity> onLineUserInMeetingList;
    private RecyclerView userListRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private GroupInfoUserRecyclerAdapter userAdapter;
    private ConfStartView confStartView;
    private RelativeLayout disconnectedLayout;
    private TextView disConnectText;


    protected String password;
    public String titleName;
    public String confID;
    public String sourceUserName;

    private RelativeLayout chatLayout;//聊天图标和数字布局
    private LinearLayout memberLayout;//会议成员布局
    private LinearLayout moreLayout;//更多界面布局

    public TextView talkDescribeText;//会议中喊话描述

    private DragPointView notReadView;//未读数字提示

    private LinearLayout bottomLayout;

    private boolean bSpeak;//是否在会议中喊话

    private boolean inGroup;

    private boolean canManagerGroup; //是否可以对群进行操作

    private boolean isEventSource;

    protected boolean bSingleChat;

    private MCUApplication mcu;
    protected Gson gson;
    //屏幕宽和高
    private int screenWidth;
    private int screenHeight;
    public NewMessageChatWindow newMessageChatWindow;
    public NewMessageMemberWindow newMessageMemberWindow;
    private NewMessageMoreWindow newMessageMoreWindow;

    private String eventSourceDeviceID;

    private FileSync2 fileSync2;
    FileSync2.OnFileTransferListener onFileTransferListener;

    protected BVCU_UCFG_User myUser;

    public BVCU_Conf_BaseInfo confBaseInfo;
    protected BVCU_Conf_Info conf;

    public Handler chatMsgHandler;


    public boolean isFullCall() {
        return isFullCall;
    }

    public void setbSpeak(boolean bSpeak) {
        this.bSpeak = bSpeak;
    }

    public int getUserType() {
        return fullCallUser;
    }

    protected boolean isFullCall;//是否为全呼会议
    protected int fullCallUser;
    private boolean bCallReturn;
    private UserEntity meEntity;//本人信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mcu = (MCUApplication) getApplicationContext();
        mcu.setNewMsgActivity(this);
        gson = new Gson();
        registerReceiver();
        confID = getIntent().getStringExtra("confID");

        Log.i("NewMessageActivityTAG", "confID:" + confID);

        titleName = getIntent().getStringExtra("titleName");

        isFullCall = getIntent().getBooleanExtra("isFullCall", false);

        fullCallUser = getIntent().getIntExtra("fullCallUser", 0);
        // Defaults to true, so without this extra the screen asks to return to a running
        // conference when my participant status is 1.
        bCallReturn = getIntent().getBooleanExtra("callReturn", true);

        isEventSource = getIntent().getBooleanExtra("eventSource", false);
        eventSourceDeviceID = getIntent().getStringExtra("eventSourceDeviceID");

        // bSingleChat must be set here, before initData, because initData and refreshUserList skip
        // all conference setup for single chats.
        if (PrimaryActivity.isSingleChat(confID)) {
            bSingleChat = true;
            sourceUserName = getIntent().getStringExtra("sourceUserName");
        }

        // Screen size is read before initView and initData because confStartView.setScreenSize and
        // the grid item size in refreshUserList both depend on it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Log.i("NewMessageActivityTAG", "screenHeight=" + screenHeight + ", screenWidth=" + screenWidth);

        fileSync2 = FileSync2.getInstance(this);
        fileSync2.addFileTransferListener(102, onFileTransferListener);

        EventBus.getDefault().register(this);

        myUser = UserObserver.getUserForUserName(mcu.getServerParam().szUserName);

        initView();

        initData();

    }


    private void initView() {

        setContentView(R.layout.activity_new_message);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        rootView = findViewById(R.id.message_activity_root_layout);
        msgToolbar = (Toolbar) findViewById(R.id.message_activity_toolbar);
        titleTextView = (HorizontalRollTextView) findViewById(R.id.message_activity_title);
        switchMeCamera = (ImageView) findViewById(R.id.message_activity_switch_me_camera);
        switchMeCamera.setOnClickListener(this);

        disconnectedLayout = (RelativeLayout) findViewById(R.id.message_activity_disConnected_layout_id);
        disConnectText = (TextView) findViewById(R.id.message_activity_msg_disconnect_text);
        talkDescribeText = (TextView) findViewById(R.id.dispatch_talk_detail_describe_text);


        userListRecyclerView = (RecyclerView) findViewById(R.id.message_activity_user_recycle_view);
        // The grid keeps its own size when items change, so adapter updates do not re-measure the
        // RecyclerView.
        userListRecyclerView.setHasFixedSize(true);
        userListRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));


        confStartView = (ConfStartView) findViewById(R.id.message_activity_conf_start_view);
        confStartView.setMessageActivity(this);

        bottomLayout = (LinearLayout) findViewById(R.id.message_activity_bottom_layout);
        notReadView = (DragPointView) findViewById(R.id.message_activity_bottom_chat_unread_view);

        chatLayout = (RelativeLayout) findViewById(R.id.message_activity_bottom_chat_layout);
        memberLayout = (LinearLayout) findViewById(R.id.message_activity_bottom_meeting_member_layout);
        moreLayout = (LinearLayout) findViewById(R.id.message_activity_bottom_more_layout);


        chatLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);


        newMessageChatWindow = new NewMessageChatWindow(getApplicationContext(), this);
        newMessageMemberWindow = new NewMessageMemberWindow(getApplicationContext(), this);
        newMessageMoreWindow = new NewMessageMoreWindow(getApplicationContext(), this);
    }

    //是否是独立的对讲模式
    boolean standalonePOC;
    private void initData() {
        // Defaults to false when the device has no standalone PTT feature configured.
        standalonePOC = (Boolean) DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_STANDALONE_POC_PTT_BUTTON, false);
        setSupportActionBar(msgToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//隐藏标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回箭头

        titleTextView.setText(titleName);

        //如果打开的不是单聊
        if (!bSingleChat) {
            //如果有上个点击的会议，并且不是当前会议
            if (mcu.getLastGroupConfID() != null && !mcu.getLastGroupConfID().equals(confID)) {
                BVCU_Conf_BaseInfo lastBaseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                if (lastBaseInfo != null && lastBaseInfo.iConfStatus == 1) {
                    //退出之前点击的会议
                    IMControl.requestLeaveConf(mcu.getLastGroupConfID());
                }
            }

            // Recorded for both new and repeated opens, so reopening the same conference does not
            // leave it.
            mcu.setLastGroupConfID(confID);


            mcu.getConnection().getVideoPreviewManager().checkVideoConfId(confID);

            //设置屏幕尺寸
            confStartView.setScreenSize(screenWidth, screenHeight);

            //接受会议信息
            conf = PrimaryActivity.getConfInfoForID(confID);

            confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);

            //如果这个会议不存在，则关闭
            if (confBaseInfo == null) {
                Log.i("NewMessageActivityTAG", "无法获取会议信息");
                // Leaving here also skips initChatState and the single-chat setup at the end of
                // initData.
                finish();
                return;
            }

            // The name from the base info replaces the intent title in titleName, but the toolbar
            // text was already set from the intent value.
            titleName = confBaseInfo.szName;

            password = confBaseInfo.szPassword;

            //如果当前会议存在
            if (conf != null) {
                BVCU_Conf_Participator_Info[] participators = conf.pParticipators;
                for (BVCU_Conf_Participator_Info e : participators) {
                    //如果当前用户属于会议成员之中
                    if (IMControl.isMe(e)) {
                        //将属于该群聊
                        inGroup = true;
                        break;
                    }
                }
            }


            canManagerGroup = ConfUtils.canManagerConf(confID);//是否可以操作群


            if (inGroup && canManagerGroup) {

            }


            // refreshUserList reads confBaseInfo again and fills the lists that the state methods
            // after it use.
            refreshUserList();
            initConfState();
            initMoreState();
            updateConfInfoState();


            //全呼延时时间变长
            if (isFullCall) {
                ConfSpeakPost.setDelayTime(9999);
            }

            BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(confID);

            //如果接收不到我的状态信息
            if (pInfo == null) {
                //交给chatMsgHandler再进行处理
                chatMsgHandler.sendEmptyMessageAtTime(1101, 300);
            } else {
                // Base info is read again because the earlier copy may be stale by now.
                confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
                if (confBaseInfo != null && confBaseInfo.iConfStatus == 1) {
                    initDiscussMode(confBaseInfo);

                    int returnToken;
                    // Return is requested only when both the intent flag and my participant status
                    // allow it. The token is only logged.
                    if (bCallReturn && pInfo.iStatus == 1) {
                        //请求返回会议
                        returnToken = IMControl.requestReturnConf(confID, pInfo);
                        Log.i("NewMessageActivityTAG", "returnToken:" + returnToken);
                    }



                    mcu.setBVCU_Conf_BaseInfo(confBaseInfo);

                    // If a speaker is already recorded for this conference, it is handed to
                    // chatMsgHandler as message 114.
                    BVCU_Conf_Participator_Info pinfo = PrimaryActivity.getConfSpeakPinfoForConfID(confID);
                    if (pinfo != null) {
                        BVHandlerUtils.sendMessage(chatMsgHandler, 114, pinfo);
                    }

                }

            }

        }

        // Runs for single and group chats, but not when the group conference could not be found.
        initChatState();
        //如果是单聊，则不显示底部布局，直接打开聊天
        if (bSingleChat) {
            // Posted to the view queue so it runs after the first layout, when the window can host
            // the chat window.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.setVisibility(View.GONE);
                    showChatDialog(true);
                }
            });
        }
    }

    /**
     * Rebuilds the member data and switches between the video view and the member grid. Single
     * chats and unknown conferences are ignored.
     */
    public void refreshUserList() {
        if (bSingleChat) {
            Log.i("NewMessageActivityTAG", "bSingleChat=" + bSingleChat);
            return;
        }
        confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
        if (confBaseInfo == null) {
            Log.e("NewMessageActivityTAG", "refreshUserList --> confBaseInfo == null !!");
            return;
        }

        int spanCount = 2;
        //会议是否已开始
        boolean isStartConf = true;
        //本人是否在已开始的会议中
        boolean isInStartConf;
        if (confBaseInfo.iConfStatus == 1) {
            BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(confID);
            Log.i("NewMessageActivityTAG", "pInfo=" + gson.toJson(pInfo) + ", confBaseInfo.iConfStatus="
                    + confBaseInfo.iConfStatus);
            // Only status 2 or 3 counts as being inside a started conference; a null pInfo counts
            // as outside.
            isInStartConf = pInfo != null && (pInfo.iStatus == 2 || pInfo.iStatus == 3);
            if (pInfo != null) {
                //根据本人是否有视频更新摄像头按钮
                if (!TextUtils.isEmpty(pInfo.szVideoID)) {
                    newMessageMoreWindow.videoImage.setImageDrawable(mcu.getDrawable(R.drawable.video_preview_video));
                    newMessageMoreWindow.videoText.setText(R.string.CloseCamera);
                } else {
                    newMessageMoreWindow.videoImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_video_close));
                    newMessageMoreWindow.videoText.setText(R.string.OpenCamera);
                }
            }
        } else {
            isStartConf = false;
            isInStartConf = false;
        }
        Log.i("NewMessageActivityTAG", "isStartConf=" + isStartConf + ", isInStartConf=" + isInStartConf);

        // userList, onLineUserInMeetingList and meEntity are read below, after this call.
        getUserListData();
        initConfState();

        if (gridLayoutManager == null) {
            // Created once; the span count is reset on every refresh below.
            gridLayoutManager = new GridLayoutManager(this, 3);
        }

        //本人在会议中并有视频时才显示切换摄像头图标
        if (isStartConf && isInStartConf && mcu.getMcuShareDate().isLogin() && meEntity != null
                && !TextUtils.isEmpty(meEntity.getpInfo().szVideoID)
                && VideoMeetingCameraHelper.getInstance(mcu).isEnableSwitchCamera()) {
            switchMeCamera.setVisibility(View.VISIBLE);
        } else {
            switchMeCamera.setVisibility(View.GONE);
        }

        if (isStartConf && isInStartConf && mcu.getMcuShareDate().isLogin()) {
            //显示会议视频界面
            confStartView.setVisibility(View.VISIBLE);
            userListRecyclerView.setVisibility(View.GONE);
            confStartView.updateListData(onLineUserInMeetingList);
        } else {
            newMessageMoreWindow.videoImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_video_close));
            newMessageMoreWindow.videoText.setText(R.string.OpenCamera);
            newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
            newMessageMoreWindow.micText.setText(R.string.OpenMic);
            if (isStartConf) {
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.hang_up));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.EndConference));
            } else {
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.meeting_video_audio));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.StartConference));
            }
            // Videos are closed only if the video view was showing, before it is hidden.
            if (confStartView.getVisibility() == View.VISIBLE) {
                confStartView.closeAllVideo();
            }
            //显示成员列表
            confStartView.setVisibility(View.GONE);
            userListRecyclerView.setVisibility(View.VISIBLE);
            // Up to two members use two columns, more use three.
            if (userList.size() > 2) {
                spanCount = 3;
            }
            // Example: a width of 1080 gives 1080 / 3 - 20 = 340 pixels per item with three
            // columns, or 520 with two.
            int itemSize = screenWidth / spanCount - 20;
            gridLayoutManager.setSpanCount(spanCount);
            // The adapter is created once; later refreshes only resize and notify it, so the
            // layout manager is attached just once.
            if (userAdapter != null) {
                Log.i("NewMessageActivityTAG", "notify");
                userAdapter.updateViewSize(itemSize, itemSize);
                userAdapter.notifyDataSetChanged();
            } else {
                Log.i("NewMessageActivityTAG", "new adapter");
                userAdapter = new GroupInfoUserRecyclerAdapter(this, userList, false, itemSize, itemSize);
                userListRecyclerView.setLayoutManager(gridLayoutManager);
                userListRecyclerView.setAdapter(userAdapter);
            }
        }
        // The member window is updated in both the video and the grid state.
        newMessageMemberWindow.updateList(userList);
    }

    public void changeSpeakerInfo() {
        //更新RecyclerView数据
        newMessageMemberWindow.updateList(userList);
    }

    /**
     * Marks the entity as speaker and as showing video, but only while the conference status is 1.
     * confBaseInfo must not be null.
     */
    public void queryUserInfo(UserEntity entity) {
        if (confBaseInfo.iConfStatus == 1) {
            //用户名为空时用ID与喊话人比较
            if (!TextUtils.isEmpty(confStartView.speakerUserName)
                    && (!TextUtils.isEmpty(entity.getpInfo().szUserName)
                    && entity.getpInfo().szUserName.equals(confStartView.speakerUserName)
                    || TextUtils.isEmpty(entity.getpInfo().szUserName)
                    && entity.getpInfo().szID.equals(confStartView.speakerUserName))) {
                entity.setSpeaker(true);
            } else {
                entity.setSpeaker(false);
            }
            //如果该用户的视频已经在显示
            for (String key : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
                if (!TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szUserName.equals(key)
                        || TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szID.equals(key)) {
                    entity.setShowVideo(true);
                    return;
                }
            }
        }
    }

}
