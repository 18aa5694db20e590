package com.mivibex.dispatch;

import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_IMMsgFilter;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.CmdManager;
import com.mivibex.dispatch.adapter.GroupInfoUserRecyclerAdapter;
import com.mivibex.dispatch.dragpointview.view.DragPointView;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.ConfStartView;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.view.HorizontalRollTextView;
import com.mivibex.view.popupWindow.CommonPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clicks on views registered with this listener and finished recordings from RecordButton both
 * arrive in this activity.
 */
public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

    public TextView talkDescribeText;
    private View rootView;
    public BVCU_Conf_BaseInfo confBaseInfo;
    public BottomSheetDialog newMessageChatDialog;
    public NewMessageChatWindow newMessageChatWindow;
    boolean standalonePOC;
    public NewMessageMemberWindow newMessageMemberWindow;
    protected CommonPopupWindow newMessageMemberPopupWindow;
    protected CommonPopupWindow newMessageMorePopupWindow;
    private NewMessageMoreWindow newMessageMoreWindow;
    public String speakname;
    public Handler chatMsgHandler;
    public HorizontalRollTextView titleTextView;
    public String titleName;
    protected BVCU_UCFG_User myUser;
    /**
     * Final with no initializer here, so every constructor must assign it exactly once, or the
     * class will not compile.
     */
    protected final String TAG;
    public String confID;
    protected BVCU_Conf_Info conf;
    /**
     * A wake lock acquired through this field keeps the device awake until it is released, so each
     * acquire needs a matching release, including when the activity ends.
     */
    private PowerManager.WakeLock mWakeLock;
    private long alertingNotifyMsgID;

    protected String password;
    protected String endTime;
    protected String currentShowTime;
    private ConfStartView confStartView;
    private String tempLastConfID;
    private MCUApplication mcu;
    private boolean inGroup;
    private boolean canManagerGroup;

    /**
     * Both sizes stay 0 until assigned, so any ratio or scale computed from them before then works
     * with zero.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private LinearLayout bottomLayout;
    private LinearLayout moreLayout;
    private LinearLayout memberLayout;
    private RelativeLayout chatLayout;
    private ImageView switchMeCamera;
    private PopupWindow mapPopupWindow;
    private PopupWindow ptzPopupWindow;
    private GroupInfoUserRecyclerAdapter userAdapter;
    private RecyclerView userListRecyclerView;
    private ArrayList<UserEntity> userList;
    private ArrayList<UserEntity> onLineUserInMeetingList;
    /**
     * Looking up a name that is absent returns null, and unboxing that null into an int throws
     * NullPointerException, so check for the key or handle null first.
     */
    private HashMap<String, Integer> userStateList;

    protected boolean canSpeak;

    private Toolbar msgToolbar;
    private Receiver mReceiver;
    protected boolean FCspeak;
    private boolean bSpeak;
    private boolean alreadyRead;
    protected int queryHistoryMsgToken;

    public List<ChatMsgEntity> mDataArrays;

    private UserEntity meEntity;
    private String state;
    protected boolean isFullCall;
    protected int fullCallUser;

    private RelativeLayout disconnectedLayout;
    private TextView disConnectText;
    private String currentPtzUserName;
    private DragPointView notReadView;
    private int notReadCount;

    public static final int FULL_CALL_CREATER = 1;
    public static final int FULL_CALL_RECEIVER = 2;
    /**
     * These codes share one value space with the other CHAT_MSG, CHECK_SPEAK_STATE and
     * OPEN_ME_DIALOG codes. Keep every value unique, because a switch cannot hold two equal case
     * labels and two messages with one code cannot be told apart.
     */
    public final static int CHAT_MSG_MY_PINFO_IS_NULL_FOR_DISCONNECTION_DELAY = 1101;
    public static final int CHAT_MSG_TEXT_COPY = 1991;
    public static final int CHAT_MSG_TEXT_DELETE = 1992;
    public static final int CHAT_FULL_CALL_USER_MODIFY = 2300;
    public static final int CHAT_FULL_CALL_USER_RETURN = 2301;
    public static final int CHAT_FULL_CALL_USER_INVITE_RESPONSE = 2302;

    private FileSync2 fileSync2;
    FileSync2.OnFileTransferListener onFileTransferListener;
    private BVCU_Conf_Participator_Info speakingPInfo, kickParticipatorInfo;
    private String eventSourceDeviceID;
    protected boolean bSingleChat;

    private int onePageCount;
    private ArrayList<ChatMsgEntity> refreshMsgList;
    private ArrayList<BVCU_IM_Msg> msgsEditList;
    private GridLayoutManager gridLayoutManager;

    public static final int CHAT_MSG_REC_LOCATION = 1900;
    public static final int CHAT_MSG_REC = 1901;
    public static final int CHAT_MSG_PHOTO_UPLOAD_PROGRESS = 1999;//发送图片应答
    public static final int CHAT_MSG_RELOAD_PHOTO_PROGRESS = 2100;//发送重新发送图片
    public static final int CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY = 2000;
    public static final int CHAT_MSG_SPEAK_END_DELAY = 1100;//结束发言的延时
    public static final int CHAT_MSG_PENDING_RESPONSE_UPDATE = 1400;//待定通知答复
    public static final int CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS = 1200;
    public static final int CHAT_MSG_HEADSET_COUNT_CHANGE = 1500;
    public static final int CHECK_SPEAK_STATE = 2200;//检测自已是否是发言者
    public static final int CHAT_MSG_USER_LIST_UPDATE = 1300;
    /**
     * The 160x codes are requests about a participant's speaking or membership, and the 170x codes
     * are actions aimed at one user. New codes belong in the block they match.
     */
    public static final int CHAT_MSG_USER_LIST_APPOINT_SPEAK = 1601;//指定发言
    public static final int CHAT_MSG_USER_LIST_APPOINT_SPEAK_END = 1602;//指定发言结束
    public static final int CHAT_MSG_USER_LIST_BAN_SPEAK = 1603;//禁止发言请求
    public static final int CHAT_MSG_USER_LIST_NOT_BAN_SPEAK = 1604;//不禁止发言请求
    public static final int CHAT_MSG_USER_LIST_KICK = 1605;//踢出会议
    public static final int CHAT_MSG_USER_LIST_INVITE_JOIN = 1701;//邀请单独入会
    public static final int CHAT_MSG_USER_LIST_SET_SPEAKER = 1702;//设为发言人
    public static final int CHAT_MSG_USER_LIST_CANCEL_SPEAKER = 1703;//取消发言人
    public static final int CHAT_MSG_USER_LIST_OPEN_VIDEO = 1704;//请求视频
    public static final int CHAT_MSG_USER_LIST_CLOSE_VIDEO = 1705;//关闭视频
    public static final int CHAT_MSG_USER_LIST_SEND_MESSAGE = 1706;//发送消息
    public static final int CHAT_MSG_USER_LIST_PTZ_CONTROL = 1707;//透传PTZ控制
    public static final int CHAT_MSG_USER_LIST_SCREEN_ROTATION = 1708;//透传屏幕旋转控制
    public static final int CHAT_MSG_USER_LIST_OPEN_LOCATION = 1709;
    public static final int CHAT_MSG_SEND_RESPONSE_UPLOAD = 1905;

    public static final int OPEN_ME_DIALOG = 2502;

    /**
     * This is the only flag here that starts true, and it stays true until code first clears it.
     */
    private boolean isFirstCombineMsg = true;
    public String sourceUserName;
    private int sourceApplierID;

    private int endSpeakDelay;
    private int currentIndex;
    private boolean isEventSource;
    /**
     * Like TAG, this final callback must be assigned exactly once during construction and cannot
     * be replaced later.
     */
    private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback;
    protected Gson gson;
    private boolean bCallReturn;
    private int videoToken;

    private BVCU_SearchInfo searchInfo;
    private BVCU_Search_IMMsgFilter imMsgFilter;
    private CmdManager cmdManager;
}
