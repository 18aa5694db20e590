package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.entity.SetTopInfo;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceAdapter;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.putree.PuDeviceTreeListViewAdapter;
import com.mivibex.view.putree.PuNodeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AudioRecordParam;
import com.mivibex.adapter.BVCU_PUCFG_GroupInfo;
import com.mivibex.adapter.BVCU_PUCFG_GroupItem;
import com.mivibex.adapter.BVCU_PUCFG_GroupPU;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.adapter.DeviceSearchAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.Utils;
import com.mivibex.control.SnapshotProcess;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.sdk.BVCU;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.ShowMapPopupWindow;
import com.mivibex.view.ShowPTZPopupWindow;
import com.mivibex.view.putree.PuNode;
import com.mivibex.view.putree.PuTreeListViewAdapter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
/**
 * Dialog listing the device and channel tree with search, a grouping menu and a talk volume meter.
 * It also handles list item clicks and volume callbacks.
 *
 * Device list dialog. Building the PU tree and clicking a channel opens or closes its preview on
 * the vertical display screens.
 *
 * Device-list dialog for the vertical preview. It opens or closes a device's preview on tap and
 * switches the current screen between voice plus video and video only. Per-screen state is kept in
 * fields numbered 1 to 4 that match screens 1 to 4.
 *
 * This dialog switches preview screens to voice only and toggles video or audio recording on the
 * screen currently selected. "preview" selects the mode: 1 is single preview and 4 is quad.
 * "currentDisplayID" picks the quad screen.
 *
 * Dialog that lists preview devices and offers recording, snapshot, PTT, shout,
 * rotation, PTZ and map controls for the selected preview screen.
 *
 * Device list dialog. It updates from EventBus messages on the main thread, and a long press opens
 * a popup offering push-to-talk, shout, rename, favourite and audio/video preview for the chosen
 * device.
 *
 * 选择呼叫设备
 *
 * Device list dialog. It switches between the device list, remote groups, dispatch users and
 * common equipment, and closes the video screen that is currently selected.
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Values of deviceListIndex. onMenuItemClick maps popup items 2, 3, 4 and 6 to these through
     * remoteGroupingAction, and the title, the row source and which adapter receives broadcasts
     * all depend on which one is current.
     */
    public static final int LOCAL_GROUP_UI = 1;
    public static final int REMOTE_GROUP_UI = 2;
    public static final int PEOPLE_GROUP_UI = 3;
    public static final int COMMON_EQUIPMENT_UI = 4;

    /** Log tag。 */
    private String TAG = "DialogPreview";
    /** Context。 */
    private Activity context;
    /**
     * Inflated once in the constructor so that onCreate can set it as the dialog content and
     * initView can find every child inside it; the long-press popup is also placed relative to
     * this view.
     */
    private LayoutInflater inflater;
    private View convertView;

    /**
     * Root row of the local tree (id 1, level 0, titled with the server address). setDeviceDate
     * and setCommonEquipmentData recreate it, every device row points to it as parent, and
     * channelReceiverAction expands it after a rebuild.
     */
    private DeviceElementEntity DeviceElement1;
	/**
     * 存放组件
     */
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();// 用来存放忽略掉root节点的所有在线左右的设备列表
    //记录局域网设备节点数据
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
    //展开状态的通道
    protected ArrayList<DeviceElementEntity> mDeviceExpandes = new ArrayList<DeviceElementEntity>();
    //局域网设备列表适配器
    protected DeviceAdapter deviceAdapter = null; // 总设备列表适配器
    //设备列表
    protected ListView listView = null;
    /** Global application。 */
    protected MCUApplication mcu;
    /**
     * 配置我的配置xml文件（很多数据都需要从该文件中读取，所以就应该实例化）
     */
    private SharedPreferences shared;

	/**
	 * The session's device and channel list, reread from mcu.getSession() on creation and on each
	 * list or channel broadcast. showPTZ and getDeviceName return early while it is null.
	 */
	protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    /** Set-top device info data。 */
    private List<SetTopInfo> setTopInfos = null; // 机顶盒
    /** Shared parameter storage tool class。 */
    private SharedTools sharedTools;
    /**
     * 所有按钮，显示在跟目录中
     */
    private ImageButton refreshBtn, searchBtn, reFreshBtn;
    private RelativeLayout retractionListBtn;
    private TextView setTopBtn, modifyDeviceNameBtn, titleText;
    /**
     * deviceListLayout and eventSourceinviteLayout swap visibility: the invite-show broadcast
     * hides the list and fades the invite layout in, and the invite-hide broadcast or the end of
     * layoutDisappearAnimation brings the list back.
     */
    private LinearLayout deviceListLayout, eventSourceinviteLayout;
    /**
     * When true, setDeviceDate runs a second pass that appends devices whose online status is not
     * 1, after all online ones.
     */
    private boolean bShowAll = false;
    /**
     * Registered through MCUBroadCast for "mcu_channel" in initData and unregistered in destroy;
     * it rebuilds the list when channel data changes.
     */
    private ChannelReceiver channelReceiver = new ChannelReceiver();
    /**
     * Handles the five actions added in registerAReceiver; created and registered in initData,
     * unregistered in destroy.
     */
    private Receiver mReceiver;
    /**
     * Starts at LOCAL_GROUP_UI, so initData binds deviceAdapter rather than the remote tree on
     * first show.
     */
    protected int deviceListIndex = LOCAL_GROUP_UI; // 1:本级设备列表　2:远程设备列表
    //数据源
    protected ArrayList<PuNodeBean> mDatas = new ArrayList<PuNodeBean>();
    //一级设备列表自适应适配器
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;

    /**
     * Gate for refreshDeviceList: cleared when a query is sent and set again by a background
     * thread three seconds later, so repeated refresh requests within that window are dropped.
     */
    private boolean bRefresh = true;
    /**
     * Set next to deviceListIndex by the refresh menu; value 2 makes clearing or hiding the search
     * rebuild the remote tree and sends search picks to showTargetDevice(String).
     */
    private int UiIndex = 1;// 1:本级设备UI 2:领导一级 3:值班员二级
    /**
     * Re-entry guard for the preview toggles. VideoPreviewOrNot and VideoPreviewOrNotHND clear it
     * on entry and a background thread sets it back one second later; checkBoxAudioMonitorAction
     * forces it true before its delayed second call.
     */
    private boolean bClick = true;// 单击

    /**
     * 用于点击抓拍
     */
    private boolean bOpened = false;// 用来记录两次抓拍间隔时间
    /**
     * Time of the last accepted snapshot; 0 means none yet, which lets the first press through
     * without the one-second check.
     */
    private long snapshotClickTime = 0;
    //拍照设备
    private String currentSnapShotDeviceID = "";// 用来记录设备号，因为每次点击抓图的时候必须预览当前抓拍
    /**
     * Cleared while checkBoxClick has a delayed talk or shout request pending and set again when
     * that request runs; long presses in that time show a "video opening" toast instead of the
     * popup.
     */
    private boolean allowPopupWindow = true;// 用来记录抓拍的时候是否pop开启
    /**
     * popupWindow shows search results; ptzPopupWindow and mapPopupWindow are kept so showPTZ and
     * showMap do not stack a second copy while one is showing.
     */
    protected PopupWindow popupClickWindow = null; // 单击
    protected PopupWindow popupLongWindow = null; // 长按
    private PopupWindow popupWindow = null;
    private PopupWindow ptzPopupWindow = null;
    private PopupWindow mapPopupWindow = null;

    /**
     * 事件源相关
     */
    private NoticeEventSourceEntity noticeEventSourceEntity;
    /**
     * The appear animation fades the invite layout in on the invite-show broadcast; the disappear
     * animation's end listener, set in initData, restores the device list layout and title.
     */
    private AlphaAnimation layoutAppearAnimation, layoutDisappearAnimation;
    /**
     * 和通道预览相关
     */
    private DisplayChannelManagerVertical channelManagerVertical; // 固定到某个固定窗体数据管理
    /**
     * Scratch reference to the preview entity being opened or switched; voice, video and
     * videoVoice set it and null it again in single-screen mode.
     */
    private VideoPreviewEntity videoPreviewEntity;
    private EditText searchEdit;
    public DispatchUserUiView dispatchUserUiView; // 个人
    private RelativeLayout search_layout, onlineDeviceLayout;
    private ImageView cancel_search_image_btn, talkVolumeImageView;// 搜索图片,对讲音量图标
    /**
     * Views of the long-press popup; initPopupLongWindow reassigns them each time it builds a new
     * popup.
     */
    private CheckBox checkBoxAudioVideoPreview, checkBoxPPT, checkBoxShout;
    /**
     * Device id saved by VideoPreviewOrNotHND before it broadcasts videoPreviewChange; the
     * videoPreviewChanged handler opens this id on channel 0 when the people list is current.
     */
    private String currentDeviceId;
      /**
       * Records whether the last delayed request from checkBoxClick was a talk (true) or a shout
       * (false).
       */
      private boolean isPTTNow;
	/**
	 * 选中元素在 mDeviceElementCount 中的位置
	 */
	private int position;
    /**
     * Mirrors the search bar's visibility; while true, ChannelReceiver leaves the list alone so
     * search results are not rebuilt away.
     */
    private boolean isSearching = false;
    /**
     * Matches from the last search action, shown by showTargetDevice() and cleared after a result
     * is picked.
     */
    private ArrayList<DeviceElementEntity> deviceEntities = new ArrayList<DeviceElementEntity>();
    // 窗口数
    private int previewWindowNumber = 1;// 预览窗体个数
    /**
     * Half the row width and the full row height of the long-pressed row; initPopupLongWindow
     * sizes the popup from them.
     */
    private int sizeWidth, sizeHeight;

    /**
     * Maps a device id to the second value of EventBus message 1510; getUaNameByDeviceId reads it.
     */
    private HashMap<String, String> uaInfoMap = new HashMap<String, String>();
    /**
     * Message what value on handlerWarning that opens a preview for the event-source channel;
     * destroy removes any still pending.
     */
    private final int Delay_Open_Event_Source_device = 8;

    /**
     * Main-thread handler for delayed preview work: what 7 refreshes the attached display screen,
     * and the event-source value opens the queued channel once a channel manager exists.
     */
    private Handler handlerWarning = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) { // 当点击预览预案时时候，应该需要延迟刷新，没有名字显示为状态未定
                displayScreenVertical.onChangeDisplayScreen();
            } else if (msg.what == Delay_Open_Event_Source_device) {
                DeviceElementEntity deviceElement = (DeviceElementEntity) msg.obj;
                // Retries every 200 ms until setDialogDeviceList has supplied the channel manager,
                // because VideoPreviewOrNot needs it to open the stream.
                if (channelManagerVertical == null) {
                    BVHandlerUtils
                            .sendMessageDelayed(handlerWarning, Delay_Open_Event_Source_device, deviceElement, 200);
                } else {// 开启事件设备预览,当前PU通道不存在的时候直接抛出异常
                    VideoPreviewOrNot(deviceElement, true, true);
                }

            }
        }
    };
    /**
     * Created on the thread that builds the dialog; used to post volume-meter levels and the
     * delayed talk, shout and second preview requests.
     */
    private Handler handler = new Handler();

    /**
     * Volume meter level from 0 to 10000, written by onVolumeChange and read every 100 ms by the
     * thread started in startImageTalk.
     */
    private int iLevel = 0;

    /**
     * 组ID与设备树节点ID映射表
     */
    private HashMap<String, Integer> groupNodeIDList = new HashMap<String, Integer>();
    /**
     * 已加入设备树的PU ID
     */
    private HashMap<String, Integer> containPUIDList = new HashMap<String, Integer>();
    /**
     * Media choice of the last preview request. VideoPreviewOrNot narrows them to what the channel
     * supports, and the videoPreviewChanged handler uses them to choose which stream to open once
     * the screen is ready.
     */
    private boolean cVoice = false;
    private boolean cVideo = false;
    // 录像flag
    private boolean tVideoRecord1 = false;
    private boolean tVideoRecord2 = false;
    private boolean tVideoRecord3 = false;
    private boolean tVideoRecord4 = false;
    // 录音flag
    private boolean tAudioRecord1 = false;
    private boolean tAudioRecord2 = false;
    private boolean tAudioRecord3 = false;
    private boolean tAudioRecord4 = false;

    /**
     * Inflates the layout now so the views exist before onCreate; the callback is kept for the
     * dialog's life and is called without null checks.
     */
    public DialogPreviewDeviceList(Activity context, DialogDeviceListCallBack dialogDeviceListCallBack) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.pop_window_preview_device_list, null);
        this.dialogDeviceListCallBack = dialogDeviceListCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(convertView);
        Window dialogWindow = this.getWindow();

        dialogWindow.setWindowAnimations(R.style.PopWindowPreviewDeviceListAnim);  //设置窗口弹出动画
        this.setCanceledOnTouchOutside(true);
        dialogWindow.setBackgroundDrawable(null);

        // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the panel is as wide as its content
        // and as tall as the screen; with right gravity it sits against the right edge.
        dialogWindow.setLayout(-2, WindowManager.LayoutParams.MATCH_PARENT);
        // A dim amount of 0 keeps the preview screens behind the panel at full brightness.
        dialogWindow.setDimAmount(0.0f);
        dialogWindow.setGravity(Gravity.RIGHT);
        initView();
        initListener();
        initData();
    }

    /**
     * Registers receivers, the EventBus subscriber and the volume listener, loads the device list,
     * then resets talk state; destroy() undoes each registration.
     */
    private void initData() {
        registerAReceiver();
        EventBus.getDefault().register(this);
        AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);
        mcu = (MCUApplication) context.getApplicationContext();
        // Clearing the enabled-device map means no row starts marked as previewed.
        if (mcu.getEnabledChannelDeviceIdMap() != null) {
            mcu.getEnabledChannelDeviceIdMap().clear();
        }

        shared = context.getSharedPreferences(context.getString(R.string.MCUShareXML),
                Context.MODE_PRIVATE);
        sharedTools = new SharedTools(context);

        layoutAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
        layoutAppearAnimation.setDuration(500);
        // 渐渐隐藏的动画
        layoutDisappearAnimation = new AlphaAnimation(1.0f, 0.0f);
        layoutDisappearAnimation.setDuration(300);

        layoutDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                deviceListLayout.setVisibility(View.VISIBLE);
                eventSourceinviteLayout.setVisibility(View.GONE);
                titleText.setText(deviceListIndex == COMMON_EQUIPMENT_UI ? context.getString(R.string.CommonEquipment)
                        : context.getString(R.string.DeviceOnline));
                reFreshBtn.setVisibility(View.VISIBLE);
            }
        });
        // The adapter wraps mDeviceElementCount itself, so changing that list and calling
        // notifyDataSetChanged is how every tree edit reaches the screen.
        deviceAdapter = new DeviceAdapter(context, R.layout.device_item,
                mDeviceElementCount);
        // deviceListIndex is still LOCAL_GROUP_UI here, so this binds deviceAdapter and the click
        // listener.
        if (deviceListIndex == REMOTE_GROUP_UI) {
            setPuRemoteGroupList();
        } else {
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
        }
        searchEdit.setHint(context.getString(R.string.pleaseInputDeviceName) + "/ID");
        // 加载本级设备列表
        bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        Log.i(TAG, "bvcu_PUChannelInfos----->" + bvcu_PUChannelInfos.size());

        // Leaves only the root row visible; the user taps it to expand the devices, or
        // eventSourceAction expands it below.
        setDeviceDate(bvcu_PUChannelInfos);

        // Favourites are fetched asynchronously; when the call succeeds the callback rebuilds the
        // rows from the favourites instead.
        if (deviceListIndex == COMMON_EQUIPMENT_UI) {
            SetTopManager.getInstance().getAllSetTopInfos((code, result) -> {
                if (code == 0) {
                    setTopInfos = (List<SetTopInfo>) result[0];
                    setCommonEquipmentData();
                }
            });
        }

        if (deviceListIndex == REMOTE_GROUP_UI) {
            setPuRemoteGroupList();
        } else {
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
        }
        // The long-press listener stays on the ListView whichever adapter is bound.
        listView.setOnItemLongClickListener(this);
        // 以下是对讲准备动作
        mcu.setTalkToken(0); // 上来我们并没有被赋予权限
        mcu.setTalkDir(0); // 上来设置这个允许被抢夺的参数
        mcu.setDeviceID("0000");// 上来设置一个错误的”0000“
        // Adds the channel-change receiver next to the one from registerAReceiver; destroy
        // unregisters both.
        MCUBroadCast.registerBoradcastReceiver("mcu_channel", context,
                channelReceiver); // 注册

        // Opened for an event source: expand down to that device and queue an automatic preview of
        // its channel.
        if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
            noticeEventSourceEntity = PrimaryActivity.getEventSourceEntity(mcu);

            eventSourceAction(noticeEventSourceEntity);
        }
        // A stored value that is not a number makes Integer.parseInt throw here.
        previewWindowNumber = Integer.parseInt(shared.getString("preview", "1"));
    }

    /**
     * Expands the tree to the event device. It expects the shown list to hold only the root at
     * index 0, as setDeviceDate leaves it. Every device is inserted at index 1, then the event
     * device's channels are inserted right after it and the channel at the new position is queued
     * on handlerWarning to open 500 ms later. If the device is not in the list, only the first
     * level is expanded. Example: if the device ends up at index 2, its channels go in from index
     * 3 and position becomes 3.
     */
    protected void eventSourceAction(NoticeEventSourceEntity noticeEventSourceEntity) { // 增加事件源
        mDeviceElementCount.get(0).setExpanded(true);
        for (DeviceElementEntity deviceElementEn : mDeviceElements) {
            if (deviceElementEn.getParent() == mDeviceElementCount.get(0).getId()) {
                deviceElementEn.setLevel(1);
                deviceElementEn.setExpanded(false);
                if (deviceElementEn.getdeviceID().equals(noticeEventSourceEntity.getId())) {
                    deviceElementEn.setExpanded(true);
                }
                // Inserting each device at index 1 reverses mDeviceElements' order, which
                // setDeviceDate built newest-first, so devices show in session order.
                mDeviceElementCount.add(1, deviceElementEn);
            }
        }
        int idPosition = getPositionForEventSourceID(noticeEventSourceEntity.getId());
        if (idPosition >= 0) { // 当当前事件源节点存在的时候才需要展开
            position = idPosition + 1;
            for (DeviceElementEntity deviceElementEn : mDeviceElements) {
                if (deviceElementEn.getParent() == mDeviceElementCount.get(idPosition).getId()) {// 展开当前子节点
                    deviceElementEn.setLevel(2);
                    deviceElementEn.setExpanded(false);
                    // Every child is inserted at the same index, so the last one found ends up
                    // first; position then points at that row, which the message carries.
                    mDeviceElementCount.add(position, deviceElementEn);
                }
            }

            BVHandlerUtils.sendMessageDelayed(handlerWarning, Delay_Open_Event_Source_device,
                    mDeviceElementCount.get(position), 500);

        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan of the shown rows by device id; returns -1 when none matches, and
     * eventSourceAction then skips the channel expansion.
     */
    private int getPositionForEventSourceID(String deviceID) {
        for (DeviceElementEntity deviceElementEntity : mDeviceElementCount) {
            if (deviceElementEntity.getdeviceID().equals(deviceID)) {
                return mDeviceElementCount.indexOf(deviceElementEntity);
            }
        }
        return -1;
    }

    /**
     * Looks up every view once. refreshBtn and reFreshBtn are the same view: one gets the menu
     * listener, the other is hidden and shown by the invite broadcasts.
     */
    private void initView() {
        retractionListBtn = (RelativeLayout) convertView.findViewById(R.id.retractionListBtn);
        refreshBtn = (ImageButton) convertView.findViewById(R.id.main_device_list_dialog_refresh);
        searchBtn = (ImageButton) convertView.findViewById(R.id.main_device_list_dialog_search);
        dispatchUserUiView = (DispatchUserUiView) convertView.findViewById(R.id.dispatch_directories_view_user_view);
        search_layout = (RelativeLayout) convertView.findViewById(R.id.search_layout);
        searchEdit = (EditText) convertView.findViewById(R.id.device_search_edit);
        cancel_search_image_btn = (ImageView) convertView.findViewById(R.id.cancel_search_image_btn);
        listView = (ListView) convertView.findViewById(R.id.popup_device_list_view);
        onlineDeviceLayout = (RelativeLayout) convertView.findViewById(R.id.main_device_list_relate_layout);
        eventSourceinviteLayout = (LinearLayout) convertView.findViewById(R.id.main_event_source_invite_fragment_layout);
        titleText = (TextView) convertView.findViewById(R.id.main_device_list_text);
        deviceListLayout = (LinearLayout) convertView.findViewById(R.id.main_device_list_fragment_layout);
        eventSourceinviteLayout = (LinearLayout) convertView.findViewById(R.id.main_event_source_invite_fragment_layout);
        reFreshBtn = (ImageButton) convertView.findViewById(R.id.main_device_list_dialog_refresh);
        talkVolumeImageView = (ImageView) convertView.findViewById(R.id.main_device_list_talk_volume_image_view);
        // Sets the embedded dispatch-user view up for this panel: no bottom bar or checkboxes, and
        // item taps enabled.
        dispatchUserUiView.showBottomUI(false);
        dispatchUserUiView.changeListViewMargin();
        dispatchUserUiView.hideCheckbox();
        dispatchUserUiView.hideOnlineListCheckBox();
        dispatchUserUiView.setItemOnClickable(true);
        dispatchUserUiView.setIsDispatchUserUI(true);
    }

    //定义回调接口
    public static interface DialogDeviceListCallBack {
        /**
         * 用来停止云台转动的动画
         */
        void closePerform();

        /**
         * 用来停止所有PTT(组呼,但了,密话)
         */
        void closePTTOrShout();

        /**
         * 用来显示用户帐号
         *
         * @param useAccount
         */
        void showUserAccount(String useAccount);

        /**
         * 用来设置视频录像按钮背景颜色
         *
         * @param videoState
         */
        void setVideoRecordBtnDrawable(int videoState);

        /**
         * 用来设置音频录像按钮背景颜色
         *
         * @param audioState
         */
        void setAudioRecordBtnDrawable(int audioState);

        /**
         * TTR广播计数器调用
         *
         * @param videoState
         */
        void chooseFunction(int videoState);

        //预览
        void previewing(boolean preview);

        //设置工具按钮是否可用
        void setToolAble(boolean able);

        //对讲
        void setPTTBtnDrawable(int state);

        // 喊话
        void setShoutBtnDrawable(int state);
    }

    /**
     * Receives record, talk, shout and preview state changes from this dialog; it comes from the
     * constructor and is never replaced.
     */
    private DialogDeviceListCallBack dialogDeviceListCallBack;

    /**
     * Loop flag for the volume-meter thread; stopImageTalk clears it and the thread ends after its
     * current 100 ms sleep.
     */
    private boolean bRecord = false;
    /** Display windows。 */
    private DisplayScreenVertical displayScreenVertical; // 动态显示当前所有预览窗口管理

    /**
     * Wires the header buttons, the search box and the search-cancel icon.
     */
    private void initListener() {
        retractionListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Item ids 1 to 4 and 6 are the ones onMenuItemClick handles;
                // DeviceManager.specialDialogPreviewDeviceMenu receives the menu before it is
                // shown, and any other id falls through the switch.
                PopupMenu popup = new PopupMenu(context, v);
                Menu menu = popup.getMenu();
                menu.add(Menu.NONE, 1, 0, context.getString(R.string.RefreshList));
                menu.add(Menu.NONE, 2, 0, context.getString(R.string.LocalGroup));
                menu.add(Menu.NONE, 3, 0, context.getString(R.string.RemoteGroup));
                menu.add(Menu.NONE, 4, 0, context.getString(R.string.PeopleList));

                menu.add(Menu.NONE, 6, Menu.NONE, context.getString(R.string.CommonEquipment));
                DeviceManager.specialDialogPreviewDeviceMenu(menu);
                popup.setOnMenuItemClickListener(DialogPreviewDeviceList.this);
                popup.show();

            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        // A one-element array lets the anonymous listener update the timestamp. It starts at the
        // time listeners are attached, so a search action in the first second after that is
        // ignored too.
        final long[] searchEditClickTime = {System.currentTimeMillis()};
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
//        防止重复点击
                if (System.currentTimeMillis() - searchEditClickTime[0] < 1000) {
                    return false;
                }
                searchEditClickTime[0] = System.currentTimeMillis();
                // 3 is EditorInfo.IME_ACTION_SEARCH, the keyboard's search key.
                if (actionId == 3) {

                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    // More than one node is needed because index 0 is always the root row.
                    if (getAllDeviceCount().size() > 1 && !TextUtils.isEmpty(searchEdit.getText().toString())) {

                        deviceEntities.clear();

                        for (int i = 0; i < getAllDeviceCount().size(); i++) {

                            // Skips rows with no title or id and rows whose id is "0".
                            if (!TextUtils.isEmpty(getAllDeviceCount().get(i).getOutlineTitle()) && !TextUtils.isEmpty(getAllDeviceCount().get(i).getdeviceID())
                                    && !"0".equals(getAllDeviceCount().get(i).getdeviceID())) {
                                // Case-sensitive substring match on title or id. Channel rows
                                // carry their channel index as id, so a query of digits can also
                                // match channel rows.
                                if (getAllDeviceCount().get(i).getOutlineTitle().contains(searchEdit.getText().toString())
                                        || getAllDeviceCount().get(i).getdeviceID().contains(searchEdit.getText().toString())) {
                                    // If a UA record exists for the id, the result title gets its
                                    // user id appended in brackets.
                                    BVCU_Search_UAInfo bvcu_search_uaInfo = BVCU_QueryCmdEvent.getUaInfoMap().get(getAllDeviceCount().get(i).getdeviceID());
                                    DeviceElementEntity deviceElementEntity = new DeviceElementEntity();
                                    deviceElementEntity.setOutlineTitle(getAllDeviceCount().get(i).getOutlineTitle());
                                    deviceElementEntity.setdeviceID(getAllDeviceCount().get(i).getdeviceID());
                                    if (bvcu_search_uaInfo != null) {
                                        deviceElementEntity.setOutlineTitle(deviceElementEntity.getOutlineTitle() + "(" + bvcu_search_uaInfo.szUserID + ")");
                                    } else {
                                        deviceElementEntity.setOutlineTitle(deviceElementEntity.getOutlineTitle());
                                    }
                                    deviceEntities.add(deviceElementEntity);
                                }
                            }

                        }

                        if (deviceEntities.size() > 0) {

                            showTargetDevice();
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                    }

                }

                return false;
            }
        });
        // Returning true consumes the back key while the search box has focus, so it only drops
        // focus and hides the keyboard rather than being passed on to the dialog.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        searchEdit.clearFocus();

                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);

                        result = true;
                        break;
                }
                return result;
            }
        });

        searchEdit.addTextChangedListener(new EditChangedListener());
        // Emptying the text also runs EditChangedListener; in the remote tree the tree is rebuilt
        // so the full grouping returns.
        cancel_search_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                cancel_search_image_btn.setVisibility(View.GONE);

                if (UiIndex == 2)
                    remoteGroupingAction(REMOTE_GROUP_UI);


            }
        });
    }

    public void setShowCurrentUserAccount(String account) {

        dialogDeviceListCallBack.showUserAccount(account);

    }

    /**
     * Toggles the search bar. isSearching follows its visibility, and closing it in the remote
     * tree rebuilds that tree.
     */
    private void showSearchDialog() {
        if (search_layout.getVisibility() == View.VISIBLE) {
            search_layout.setVisibility(View.GONE);
            isSearching = false;
            searchBtn.setImageDrawable(context.getDrawable(R.drawable.bw_ic_search_dialog_search_image_white));
            if (UiIndex == 2)
                remoteGroupingAction(REMOTE_GROUP_UI);
        } else {
            isSearching = true;
            search_layout.setVisibility(View.VISIBLE);
            searchBtn.setImageDrawable(context.getDrawable(R.drawable.bw_pick_search_image));
        }
    }

    public DisplayChannelManagerVertical getChannelManagerVertical() {
        return channelManagerVertical;
    }

    /**
     * Returns the row at position; throws IndexOutOfBoundsException if the shown list has since
     * shrunk below it.
     */
    public DeviceElementEntity getVisibleDeviceCountEntity() {

        return mDeviceElementCount.get(position);
    }

    /**
     * Both getters hand out the live lists, so callers that change them change what the dialog
     * shows.
     */
    public List<DeviceElementEntity> getVisibleDeviceCount() {

        return mDeviceElementCount;
    }

    public List<DeviceElementEntity> getAllDeviceCount() {

        return mDeviceElements;
    }

    /**
     * Registered on the owning activity; destroy() must run to unregister it, or it keeps
     * receiving after the dialog is gone.
     */
    private void registerAReceiver() {

        this.mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivibex.deviceList");
        intentFilter.addAction("PPTstate");
        intentFilter.addAction("videoPreviewChanged");

        intentFilter.addAction("mcu.event.source.invite.show");
        intentFilter.addAction("mcu.event.source.invite.hide");
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Shows the talk volume icon and starts a thread that every 100 ms posts the latest level to
     * the icon's drawable on the main thread, until stopImageTalk clears bRecord.
     */
    private void startImageTalk() {

        bRecord = true;
        // Resets the level so the meter starts empty instead of showing the last session's value.
        iLevel = 0;
        talkVolumeImageView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (bRecord) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Copied into a final local because the posted Runnable cannot read the
                    // changing field safely at run time.
                    final int finalLevel = iLevel;
                    handler.post(new Runnable() {
                        public void run() {
                            talkVolumeImageView.getDrawable().setLevel(finalLevel);
                        }
                    });
                }
            }
        }).start();
    }

    private void stopImageTalk() {

        bRecord = false;
        talkVolumeImageView.setVisibility(View.GONE);
    }

    /**
     * Maps a volume reading to a drawable level from 0 to 10000: values up to 12 give 0, and each
     * 20 above that spans the full range. Example: 22 gives (22 - 12) / 20 * 10000 = 5000; 32 or
     * more gives 10000.
     */
    @Override
    public void onVolumeChange(double volume) {
        double minDb = 12;
        double step = 20;
        volume = volume < minDb ? minDb : volume;
        int newLevel = (int) ((volume - minDb) / step * 10000);
        iLevel = newLevel > 10000 ? 10000 : newLevel;
    }

    /**
     * Runs the refresh or switches list kind; UiIndex is set after the switch, and false is
     * returned for every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                refreshDeviceList();
                break;
            case 2:

                remoteGroupingAction(LOCAL_GROUP_UI);
                UiIndex = 1;
                break;

            case 3:
                remoteGroupingAction(REMOTE_GROUP_UI);
                UiIndex = 2;
                break;
            case 4:
                remoteGroupingAction(PEOPLE_GROUP_UI);
                UiIndex = 3;
                break;
            case 6:
                remoteGroupingAction(COMMON_EQUIPMENT_UI);
                UiIndex = 4;
                break;

        }
        return false;
    }

    /**
     * Asks the server for the device list, at most once every three seconds; synchronized so two
     * callers cannot both pass the bRefresh check. Only the query is sent here.
     */
    private synchronized void refreshDeviceList() {

        Log.i(TAG, "-------refresh list view");
        if (!bRefresh) {
            return;
        }

        bRefresh = false;

        mcu.getmCmdManager().QueryPUListByParam(1, 0, 0, mcu.getConnection().getIQueryResponse());
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // 5000 - 2000 gives a three-second block.
                    Thread.sleep(5000 - 2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bRefresh = true;
            }
        }).start();
    }

    /**
     * Looks up the preview for the row at position under its parent device; the row's device id
     * must parse as an integer channel index or Integer.parseInt throws.
     */
    private void initRadioGroup() {
        DeviceElementEntity entity = mDeviceElementCount.get(position);

        for (DeviceElementEntity e : mDeviceElementCount) {
            if (e.getId() == entity.getParent()) {
                VideoPreviewEntity preEntity = mcu.getConnection().getVideoPreviewManager().getDisplay(e.getdeviceID(), Integer.parseInt(entity.getdeviceID()));
                if (preEntity != null) {
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoiceVideo) {
                    }
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo) {
                    }
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoice) {
                    }
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferGPS) {
                    }
                }
            }
        }
    }


    /**
     * Rebuilds both lists from the session data and leaves only the root visible. Each node's id
     * is the list size plus one when it is made, so ids stay unique. Example: with only the root
     * present (size 1), a device gets id 2; after it is added the size is 2, so PUIndex is 2 and
     * its channels, with ids 3, 4 and so on, point to parent 2. Offline devices are skipped unless
     * bShowAll adds them in a second pass.
     */
    public void setDeviceDate(List<BVCU_PUChannelInfo> bvcu_puChannelInfoList) {
        mDeviceElementCount.clear();
        mDeviceElements.clear();

        DeviceElement1 = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, false);
        this.mDeviceElementCount.add(DeviceElement1);
        this.mDeviceElements.add(DeviceElement1);

        if (bvcu_puChannelInfoList.size() > 0) {
            for (int i = 0; i < bvcu_puChannelInfoList.size(); i++) {

                BVCU_PUChannelInfo info = bvcu_puChannelInfoList.get(i);

                // A device with channels becomes an expandable level-1 row; one without channels
                // becomes a leaf row titled by its PUID.
                if (info.pChannel.size() > 0) {
                    if (info.iOnlineStatus == 0) {
                        continue;
                    }

                    DeviceElementEntity puElement = new DeviceElementEntity(
                            this.mDeviceElements.size() + 1,
                            getDeviceElemenTitle(info),
                            true, true, 1, 1, false);
                    puElement.setiOnlineStatus(info.iOnlineStatus);
                    puElement.setdeviceID(info.szPUID);
                    // Adding at the front leaves mDeviceElements newest-first. The expand code
                    // inserts each child at the same index, which reverses it again, so rows
                    // appear in the order they were built.
                    this.mDeviceElements.add(0, puElement);
                    // Equals puElement's id, since the id was the old size plus one and the size
                    // has just grown by one.
                    int PUIndex = this.mDeviceElements.size();

                    int iOnlineStatus = info.iOnlineStatus;

                    for (BVCU_PUOneChannelInfo channelInfo : info.pChannel) {

                        // Only channels with at least one of the low four media-direction bits
                        // become rows; the same test is used by every tree builder here.
                        if ((channelInfo.iMediaDir & 0xf) == 0)
                            continue;

                        DeviceElementEntity avElement = new DeviceElementEntity(
                                this.mDeviceElements.size() + 1,
                                getChannelElemenTitle(channelInfo),
                                true, false, PUIndex, 2, false);
                        // a&v channel device has a counter
                        puElement.avChannelCounter();

                        avElement.setiOnlineStatus(iOnlineStatus);
                        avElement.setdeviceID(channelInfo.iChannelIndex + "");

                        // Marks the channel as displayed if the preview manager already shows this
                        // PU and channel.
                        avElement.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(info.szPUID, channelInfo.iChannelIndex));
                        avElement.setAVStreamDir(channelInfo.iMediaDir);
                        avElement.setChannelIndex(channelInfo.iChannelIndex);

                        this.mDeviceElements.add(0, avElement);
                    }
                } else {
                    if (info.iOnlineStatus == 0) {
                        continue;
                    }

                    DeviceElementEntity puElement = new DeviceElementEntity(
                            this.mDeviceElements.size() + 1, info.szPUID,
                            true, false, 1, 1, false);
                    puElement.setiOnlineStatus(info.iOnlineStatus);
                    puElement.setdeviceID(info.szPUID);
                    this.mDeviceElements.add(0, puElement);
                }
            }

            // Offline devices are appended the same way, but channel rows made here get no stream
            // direction or display flag and the device's channel counter is not advanced.
            if (bShowAll) {
                // 显示离线设备
                for (BVCU_PUChannelInfo info : bvcu_puChannelInfoList) {
                    if (info.pChannel.size() > 0) {

                        if (info.iOnlineStatus == 1)
                            continue;

                        DeviceElementEntity puElement = new DeviceElementEntity(
                                this.mDeviceElements.size() + 1,
                                getDeviceElemenTitle(info),
                                true, true, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        this.mDeviceElements.add(0, puElement);
                        int PUIndex = this.mDeviceElements.size();

                        int iOnlineStatus = info.iOnlineStatus;

                        for (BVCU_PUOneChannelInfo channelInfo : info.pChannel) {

                            if ((channelInfo.iMediaDir & 0xf) == 0)
                                continue;

                            DeviceElementEntity avElement = new DeviceElementEntity(
                                    this.mDeviceElements.size() + 1,
                                    getChannelElemenTitle(channelInfo),
                                    true, false, PUIndex, 2, false);

                            avElement.setiOnlineStatus(iOnlineStatus);
                            avElement.setdeviceID(channelInfo.iChannelIndex + "");
                            avElement.setChannelIndex(channelInfo.iChannelIndex);
                            this.mDeviceElements.add(0, avElement);
                        }
                    } else {
                        if (info.iOnlineStatus == 1)
                            continue;

                        DeviceElementEntity puElement = new DeviceElementEntity(
                                this.mDeviceElements.size() + 1, info.szPUID,
                                true, false, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        this.mDeviceElements.add(0, puElement);
                    }
                }
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the same tree shape as setDeviceDate, but only for devices whose PUID equals a
     * favourite's contactid, in favourite order and whatever their online state. If either list is
     * empty only the root is left; a device listed in two favourite entries appears twice.
     */
    private void setCommonEquipmentData() {
        mDeviceElementCount.clear();
        mDeviceElements.clear();

        DeviceElement1 = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, false);
        mDeviceElementCount.add(DeviceElement1);
        mDeviceElements.add(DeviceElement1);

        if (!setTopInfos.isEmpty() && !bvcu_PUChannelInfos.isEmpty()) {
            for (SetTopInfo setTopinfo : setTopInfos) {
                for (BVCU_PUChannelInfo info : bvcu_PUChannelInfos) {
                    if (!setTopinfo.contactid.equals(info.szPUID)) {
                        continue;
                    }

                    if (!info.pChannel.isEmpty()) {
                        DeviceElementEntity puElement = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(info), true, true, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        mDeviceElements.add(0, puElement);
                        int PUIndex = mDeviceElements.size();
                        int iOnlineStatus = info.iOnlineStatus;
                        for (BVCU_PUOneChannelInfo channelInfo : info.pChannel) {
                            if ((channelInfo.iMediaDir & 0xf) == 0)
                                continue;

                            DeviceElementEntity avElement = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(channelInfo), true, false, PUIndex, 2, false);
                            // a&v channel device has a counter
                            puElement.avChannelCounter();

                            avElement.setiOnlineStatus(iOnlineStatus);
                            avElement.setdeviceID(channelInfo.iChannelIndex + "");

                            avElement.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(info.szPUID, channelInfo.iChannelIndex));
                            avElement.setAVStreamDir(channelInfo.iMediaDir);
                            avElement.setChannelIndex(channelInfo.iChannelIndex);
                            mDeviceElements.add(0, avElement);
                        }
                    } else {
                        DeviceElementEntity puElement = new DeviceElementEntity(mDeviceElements.size() + 1, info.szPUID, true, false, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        mDeviceElements.add(0, puElement);
                    }

                }
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the PU name, or the PUID when the name is null or blank.
     */
    protected String getDeviceElemenTitle(BVCU_PUChannelInfo info) {
        String cTitle = info.szPUName;

        return ((cTitle == null) || cTitle.trim().isEmpty()) ? info.szPUID
                : cTitle;
    }

    /**
     * Uses the channel name, or the channel index as text when the name is null or blank; for
     * example an unnamed channel 2 is titled "2".
     */
    protected String getChannelElemenTitle(BVCU_PUOneChannelInfo info) {

        return ((info.szName == null) || info.szName.trim().isEmpty()) ? ""
                + info.iChannelIndex : info.szName;
    }


    /**
     * Shows the cancel icon once the search text is non-empty; when it becomes empty in the remote
     * tree, the local rows are rebuilt from the session.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }


        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                cancel_search_image_btn.setVisibility(View.VISIBLE);
            } else if (temp.length() == 0) {
                if (UiIndex == 2) {
                    setDeviceDate(mcu.getSession().getPuChannelInfos());
                }
            }

        }
    }

    /**
     * Joins the stored login host and port with a colon; used as the root title.
     */
    private String getServiceString() {
        SharedPreferences sh = context.getSharedPreferences(
                context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        return sh.getString("loginIP", "") + ":"
                + sh.getString("loginPort", "");
    }

    /**
     * Restores expansion after a rebuild. It expects the shown list to hold only the new root.
     * Every device is reinserted at index 1 and re-expanded if a device with the same id was
     * expanded before; the entities are new objects, so matching is by device id. Then the
     * children of each expanded device are inserted right after it.
     */
    private void channelReceiverAction() {
        DeviceElement1.setExpanded(true);
        DeviceElementEntity receiverChannel;
        for (DeviceElementEntity mDeviceElement : mDeviceElements) {
            if (mDeviceElement.getParent() == DeviceElement1.getId()) {
                receiverChannel = mDeviceElement;
                receiverChannel.setLevel(1);
                receiverChannel.setExpanded(false);

                for (DeviceElementEntity mDeviceExpande : mDeviceExpandes) {
                    if (mDeviceExpande.getdeviceID().equals(receiverChannel.getdeviceID())) {
                        receiverChannel.setExpanded(true);
                    }
                }
                // Inserting at index 1 each time puts devices back in session order, as in
                // eventSourceAction.
                mDeviceElementCount.add(1, receiverChannel);
            }
        }
        for (DeviceElementEntity mDeviceElement : mDeviceElements) {
            if (mDeviceElement.getLevel() == 1 && mDeviceElement.isExpanded()) {
                for (DeviceElementEntity element : mDeviceElements) {
                    if (mDeviceElement.getId() == element.getParent()) {
                        receiverChannel = element;
                        receiverChannel.setLevel(2);
                        receiverChannel.setExpanded(false);
                        // indexOf plus one keeps children directly under their device; inserting
                        // each at the same index gives creation order.
                        mDeviceElementCount.add(mDeviceElementCount.indexOf(mDeviceElement) + 1, receiverChannel);
                    }
                }
            }
        }
    }


    //查组关系，找到pu并显示
    private void setPuRemoteGroupList() {
        mDatas.clear();
        containPUIDList.clear();   //清空已显示pu缓存队列和已经显示的组ID缓存列表
        groupNodeIDList.clear();
        mDatas.add(new PuNodeBean(0x01, 0x00, mcu.getServerParam().szServerAddr + ":" +
                mcu.getServerParam().iServerPort, false, null, null));

        int id = 0x02;
        int pId;
        ArrayList<BVCU_PUCFG_GroupItem> GroupList = new ArrayList<>();   //接收组列表信息
        GroupList.addAll(BVCU_QueryCmdEvent.getPuGroupList());
        if (GroupList.size() > 0) {
            for (int i = 0; i < GroupList.size(); ++i) {
                BVCU_PUCFG_GroupItem group = GroupList.get(i);
                // An empty parent id puts the group straight under the root.
                if (!group.szParentID.equals("")) {
                    Integer parentNodeId = groupNodeIDList.get(group.szParentID);
                    if (parentNodeId == null) {     //父组未加入树中，跳过该组
                        continue;
                    }
                    pId = parentNodeId;
                } else {
                    pId = 0x01;
                }
                mDatas.add(new PuNodeBean(id, pId, group.szName, true, null, null));
                groupNodeIDList.put(group.szID, id);
                int groupId = id;
                id++;
                // A group with no info record keeps its node but gets no PUs.
                BVCU_PUCFG_GroupInfo groupInfo = BVCU_QueryCmdEvent.getPuGroupInfos().get(group.szID);
                if (groupInfo == null) {
                    continue;
                }
                //进行遍历得到每一个PUID，在根据PUID在PUChannelList中找到对应的信息
                for (BVCU_PUCFG_GroupPU pu : groupInfo.pPU) {
                    BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(pu.szPUID);
                    // Only PUs with online status exactly 1 are shown.
                    if (channelInfo == null || channelInfo.iOnlineStatus != 0x01) {
                        continue;
                    }
                    mDatas.add(new PuNodeBean(id, groupId, channelInfo.szPUName, false, channelInfo, null));
                    // Only the keys are used, to keep grouped PUs out of the ungrouped pass; a PU
                    // in two groups still appears under both.
                    containPUIDList.put(channelInfo.szPUID, 0x00);

                    id++;
                    // id was already advanced past the PU, so iId - 1 is the PU's node id that its
                    // channels point to.
                    int iId = id;
                    for (BVCU_PUOneChannelInfo info : channelInfo.pChannel) {
                        if ((info.iMediaDir & 0x0F) != 0) {
                            mDatas.add(new PuNodeBean(id, iId - 1, info.szName, false,
                                    channelInfo, info));
                            id++;
                        }
                    }
                }

            }
        }
        //显示直属PU
        for (BVCU_PUChannelInfo puChannelInfo : mcu.getSession().getPuChannelInfos()) {
            if (!containPUIDList.containsKey(puChannelInfo.szPUID)) {     //不在已显示pu缓存队列里面
                if (puChannelInfo.iOnlineStatus == 0x00) {      //判断是否在线，若不在线，则不显示
                    continue;
                }
                mDatas.add(new PuNodeBean(id, 0x01, puChannelInfo.szPUName, false, puChannelInfo, null));
                // Captured before the increment here, so the channels point at iId directly.
                int iId = id;
                id++;
                for (BVCU_PUOneChannelInfo info : puChannelInfo.pChannel) {
                    if ((info.iMediaDir & 0x0F) != 0) {

                        mDatas.add(new PuNodeBean(id, iId, info.szName, false,
                                puChannelInfo, info));
                        id++;
                    }
                }
            }
        }

        try {
            // Flags previewed channels in mDatas before the adapter copies them into nodes.
            markRedRemote(true);
            //初始化自适应适配器，并绑定点击监听
            puDeviceTreeListViewAdapter = new PuDeviceTreeListViewAdapter(listView, context, mDatas, 2, true);
            listView.setAdapter(puDeviceTreeListViewAdapter);
            puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(new PuTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(PuNode node, int position) {
                    puRemoteListClick(node, position);
                }

                @Override
                public void onLongClick(AdapterView<?> parent, View view, PuNode node, int position) {
                    puRemoteListLongClick(parent, view, node, position);
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //本地数组列表及局域网设备列表点击监听
    protected void puRemoteListClick(PuNode node, int nodePosition) {
        if (node.isGroup()) {
            return;
        } else if (!node.isLeaf()) {
            return;
        }
        // The local rows are dropped; switching back to the local list rebuilds them with
        // setDeviceDate.
        mDeviceElementCount.clear();
        BVCU_PUChannelInfo channelInfo = (BVCU_PUChannelInfo) node.getObject();
        if (channelInfo == null) {
            Log.w(TAG, "puRemoteListClick channelInfo null!");
            return;
        }
        //获取设备id，并判断是否在队列中表示已占用
        BVCU_PUOneChannelInfo channe = (BVCU_PUOneChannelInfo) node.getObject2();
        DeviceElementEntity entity = new DeviceElementEntity(1, getDeviceElemenTitle(channelInfo),
                true, true, 0, 1, false);
        entity.setiOnlineStatus(channelInfo.iOnlineStatus);
        entity.setdeviceID(channelInfo.szPUID);
        mDeviceElementCount.add(entity);
        for (int j = 0; j < channelInfo.pChannel.size(); j++) {
            if ((channelInfo.pChannel.get(j).iMediaDir & 0x0F) != 0) {
                DeviceElementEntity receiverChannel = new DeviceElementEntity(mDeviceElements.size() + 1,
                        getChannelElemenTitle(channelInfo.pChannel.get(j)),
                        true, false, 1, 2, false);
                receiverChannel.setiOnlineStatus(channelInfo.iOnlineStatus);
                receiverChannel.setdeviceID(channelInfo.pChannel.get(j).iChannelIndex + "");
                // The PU id stored here is the key VideoPreviewOrNot puts into the enabled-device
                // map.
                receiverChannel.setChannelDevicesId(channelInfo.szPUID);
                receiverChannel.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(channelInfo.szPUID, channelInfo.pChannel.get(j).iChannelIndex));
                receiverChannel.setAVStreamDir(channelInfo.pChannel.get(j).iMediaDir);
                receiverChannel.setChannelIndex(channelInfo.pChannel.get(j).iChannelIndex);

                //将设备通道添加进入缓存队列
                mDeviceElementCount.add(receiverChannel);

                if (channe.iChannelIndex == channelInfo.pChannel.get(j).iChannelIndex) {
                    position = j + 1;  //展开表格(自己)位置
                }
            }
        }
        // Returns without a preview when position falls outside the rebuilt list.
        if (position >= mDeviceElementCount.size()) {
            return;
        }
        VideoPreviewOrNot(mDeviceElementCount.get(position), true, true);

    }

    /**
     * 给远程设备列表恢复之前的预览标记
     *
     * @param flag true:刷新数据源 false:刷新适配器中的节点
     */
    private void markRedRemote(boolean flag) {
        if (flag) {
            if (mDatas == null) {
                return;
            }
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).getOneChannelInfo() != null) {
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(mDatas.get(i).getPuChannelInfo().szPUID)) {
                        mDatas.get(i).setDisplay(true);
                    } else {
                        mDatas.get(i).setDisplay(false);
                    }
                }
            }
        } else {
            if (puDeviceTreeListViewAdapter == null) {
                return;
            }
            // The adapter's nodes are separate from mDatas, so after a preview change they must be
            // updated here directly.
            List nodeList = puDeviceTreeListViewAdapter.getmNodes();
            for (int i = 0; i < nodeList.size(); i++) {
                if (((PuNode) nodeList.get(i)).getObject2() != null) {
                    BVCU_PUChannelInfo info =
                            (BVCU_PUChannelInfo) ((PuNode) nodeList.get(i)).getObject();
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(info.szPUID)) {
                        ((PuNode) puDeviceTreeListViewAdapter.getmNodes().get(i)).setDisplay(true);
                    } else {
                        ((PuNode) puDeviceTreeListViewAdapter.getmNodes().get(i)).setDisplay(false);
                    }
                }
            }
            puDeviceTreeListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks level-2 rows whose owning device id is in the enabled-device map and redraws; like
     * markRedRemote, it works per device, not per channel.
     */
    private void markRedLocal() {
        if (deviceAdapter == null) {
            return;
        }
        for (int i = 0; i < mDeviceElementCount.size(); i++) {
            if ((mDeviceElementCount.get(i).getLevel() == 2)) {
                // Takes the PU ID from the level-1 row above a level-2 row, its owning device. This
                // relies on index 0 never being level 2.
                int owner = i - 1;
                while (mDeviceElementCount.get(owner).getLevel() != 1) {
                    owner--;
                }
                if (mcu.getEnabledChannelDeviceIdMap().containsKey(mDeviceElementCount.get(owner).getdeviceID())) {
                    mDeviceElementCount.get(i).setbDisplay(true);
                } else {
                    mDeviceElementCount.get(i).setbDisplay(false);
                }
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches the screen to work on; the getters are used, so the screen may return another
     * instance and the matching channel manager. voice, video and videoVoice call this to retarget
     * the dialog to the screen they change.
     */
    public void setDialogDeviceList(DisplayScreenVertical displayScreen) {
        this.displayScreenVertical = displayScreen.getDisplayScreenVertical();
        this.channelManagerVertical = displayScreen.getChannelManagerVertical();
    }

    /**
     * 判定是否进行视频预览
     *
     * @param deviceElement 预览对象
     * @param cVoice        是否开启语音
     * @param cVideo        是否开启视屏
     */
    private void VideoPreviewOrNot(DeviceElementEntity deviceElement, boolean cVoice,
                                   boolean cVideo) {
        if (!bClick) {
            return;
        }
        bClick = false;
        this.cVideo = false;
        this.cVoice = false;
        // A direction of -1 or 0 leaves both flags false, so no stream type is chosen below.
        if (deviceElement.getAVStreamDir() != -1) {
            int transferState = deviceElement.getAVStreamDir();
            if (transferState != 0x00) {
                if ((transferState & 0x08) == 0x08) {
                    this.cVoice = cVoice;
                }
                if ((transferState & 0x02) == 0x02) {
                    this.cVideo = cVideo;
                }
            }
        }
        if (sharedTools.getShareInt("preview", 0) == 1) {
            if (bOpened) {     //如果当前显示屏有预览，则关闭预览，录制按钮恢复至未录制状态
                Log.i(TAG, "close display screen");
                if (tVideoRecord1) {       //存在视屏录制，则停止录制
                    mcu.getmRecordControl().endPreviewRecord(
                            displayScreenVertical.getPreviewEntity().getTokenVideo());
                    tVideoRecord1 = false;
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
                }

                // PTT toggles, so calling it while this screen's talk or shout flag is set
                // releases that session before the screen is destroyed.
                if (mcu.getVideoPreviewStateBundle().isPreviewPTT_1()) {
                    PTT(true);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewShout_1()) {
                    PTT(false);
                }
                displayScreenVertical.destroyDisplayScreen(0);
                bOpened = false;
                displayScreenVertical.chooseFrameSet();
                displayScreenVertical.previewStateImage("close");

                PrimaryActivity.setIntentType(mcu, "");
                dialogDeviceListCallBack.previewing(false);
            }
            Log.i(TAG, "init radio group");
            // Needs channelManagerVertical from setDialogDeviceList; the event-source path waits
            // for it in handlerWarning.
            videoPreviewEntity = channelManagerVertical.getVideoPreviewEntity();
            Log.d(TAG, "----------------- videoPreviewEntity " + videoPreviewEntity);
            if (this.cVideo && this.cVoice) {
                // Example: 1 << 1 | 1 << 3 is 2 | 8 = 10; adding 1 << 2 for an event source gives
                // 14.
                int channelType = 1 << 1 | 1 << 3;         //1左移1位后按位或"|"1左移3位 代表开启视屏和语音
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    // Only for an event-source open on a channel with the 0x04 direction bit:
                    // starts local audio capture and adds that bit to the type.
                    if ((deviceElement.getAVStreamDir() & 0x04) == 0x04) {
                        channelType |= 1 << 2;
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                    }
                }
                videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
                mVoiceVideoTransfer(channelType, null);
                displayScreenVertical.previewStateImage("videoVoice");
            } else if (this.cVideo && !this.cVoice) {

                //根据stream来选择开启音视频
                videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
                int channelType = 0;
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    if ((deviceElement.getAVStreamDir() & 0x04) == 0x04) {
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        channelType |= 1 << 2;
                    }
                }
                // ^ applies after <<, so this XORs with 2: a type of 0 becomes 2 and 4 becomes 6,
                // because that bit is known to be clear.
                mVoiceVideoTransfer(channelType ^ 1 << 1, null);
                displayScreenVertical.previewStateImage("video");
            } else if (!this.cVideo && this.cVoice) {
                videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
                int channelType = 0;
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    if ((deviceElement.getAVStreamDir() & 0x04) == 0x04) {
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        channelType |= 1 << 2;
                    }
                }
                // XOR with 8 on a clear bit: 0 becomes 8 and 4 becomes 12.
                mVoiceVideoTransfer(channelType ^ 1 << 3, null);
                displayScreenVertical.previewStateImage("voice");
            }

            bOpened = true;
            // Records the row at position rather than the parameter; callers point position at the
            // same row first.
            mcu.setDisplayEntity1(mDeviceElementCount.get(position));
            DeviceElementEntity entity = returnParentEntity();
            mcu.setLastChannelEntity1(entity);
            mcu.setParentEntity1(entity);

            dialogDeviceListCallBack.previewing(true);
            displayScreenVertical.showFrameView(false);
        } else if (sharedTools.getShareInt("preview", 0) == 4) {
            // In quad mode the parent row gives the device id and the row's own id gives the
            // channel number.
            DeviceElementEntity parentEntity = returnParentEntity();
            if (parentEntity == null) {
                Log.w(TAG, "VideoPreviewOrNot parentElement is null. (number 4)");
                return;
            }
            String elementDeviceIDParents = parentEntity.getdeviceID();
            int channel = Integer.parseInt(mDeviceElementCount.get(position).getdeviceID());
            // Compares against each of the four screens in turn and closes only the first that
            // shows this device and channel.
            if (mcu.getConnection().getVideoPreviewManager().isDisplay(elementDeviceIDParents, channel)) {
                VideoPreviewEntity screen1_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID());
                VideoPreviewEntity screen2_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID());
                VideoPreviewEntity screen3_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID());
                VideoPreviewEntity screen4_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID());
                //从4个设备当中查看是否已开启该设备，若开启则销毁预览画面
                if (screen1_Token != null && screen1_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen1_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen1_Free(false);
                    displayScreenVertical.destroyDisplayScreen(1);
                    displayScreenVertical.previewStateImage("close1");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_1()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_1()) {
                        PTT(false);
                    }
                } else if (screen2_Token != null && screen2_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen2_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen2_Free(false);
                    displayScreenVertical.destroyDisplayScreen(2);
                    displayScreenVertical.previewStateImage("close2");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_2()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_2()) {
                        PTT(false);
                    }
                } else if (screen3_Token != null && screen3_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen3_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen3_Free(false);
                    displayScreenVertical.destroyDisplayScreen(3);
                    displayScreenVertical.previewStateImage("close3");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_3()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_3()) {
                        PTT(false);
                    }
                } else if (screen4_Token != null && screen4_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen4_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen4_Free(false);
                    displayScreenVertical.destroyDisplayScreen(4);
                    displayScreenVertical.previewStateImage("close4");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_4()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_4()) {
                        PTT(false);
                    }
                }
                displayScreenVertical.chooseFrameSet();
                sharedTools.setShareBoolean("clickTalk", false);

            } else {     //该设备没有打开预览，则通知执行预览操作
                // Nothing is opened here; the stream is opened later when the videoPreviewChanged
                // broadcast arrives.
                Intent intent = new Intent();
                intent.setAction("videoPreviewChange");
                context.sendBroadcast(intent);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bClick = true;
            }
        }).start();   //1秒后恢复可点击

        // Dismisses even when nothing was opened or closed.
        dismiss();    //点击之后隐藏该窗口

        // Single screen: an empty map gets this channel's device id, any other state is cleared,
        // matching the open-then-close toggle. Example: first tap adds the id; the next tap, which
        // closed the preview, empties the map.
        if (previewWindowNumber == 1) {     //单画面预览
            if (mcu.getEnabledChannelDeviceIdMap().size() == 0) {
                mcu.getEnabledChannelDeviceIdMap().put(deviceElement.getChannelDevicesId(),
                        System.currentTimeMillis());
            } else {
                mcu.getEnabledChannelDeviceIdMap().clear();
            }
        } else if (previewWindowNumber == 4) {
            if (mcu.getEnabledChannelDeviceIdMap().containsKey(deviceElement.getChannelDevicesId())) {
                mcu.getEnabledChannelDeviceIdMap().remove(deviceElement.getChannelDevicesId());
            } else {
                mcu.getEnabledChannelDeviceIdMap().put(deviceElement.getChannelDevicesId(),
                        System.currentTimeMillis());
            }
        }
        markRedRemote(false);   //远程设备列表标红预览设备
        markRedLocal();     //本地设备列表标记
    }

    /**
     * Same toggle as VideoPreviewOrNot, but for a device id on channel 0 with voice and video,
     * started by EventBus message 1510. Quad mode closes the first screen showing channel 0 of
     * that device, or saves the id and broadcasts so the videoPreviewChanged handler opens it.
     * Single mode closes an open preview, or opens the device directly with type 10. The
     * enabled-device map is then updated by device id.
     */
    private void VideoPreviewOrNotHND(String currentDeviceId) {
        if (bClick == false) {
            return;
        } else {
            bClick = false;
        }
        // Set before any branch so the videoPreviewChanged handler opens both streams.
        cVideo = true;
        cVoice = true;
        if (sharedTools.getShareInt("preview", 0) == 4) {
            if (mcu.getConnection().getVideoPreviewManager().isDisplay(currentDeviceId, 0)) {
                //判断该设备是否开启预览channel = 0
                VideoPreviewEntity videoPreviewEntity1 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID());
                VideoPreviewEntity videoPreviewEntity2 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID());
                VideoPreviewEntity videoPreviewEntity3 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID());
                VideoPreviewEntity videoPreviewEntity4 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID());
                if (videoPreviewEntity1 != null && videoPreviewEntity1.getDeviceID().equals(currentDeviceId) && videoPreviewEntity1.getDeviceChannel() == 0) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen1_Free(false);
                    displayScreenVertical.destroyDisplayScreen(1);
                } else {
                    if (videoPreviewEntity2 != null && videoPreviewEntity2.getDeviceID().equals(currentDeviceId) && videoPreviewEntity2.getDeviceChannel() == 0) {
                        mcu.getVideoPreviewStateBundle().setDisplayScreen2_Free(false);
                        displayScreenVertical.destroyDisplayScreen(2);
                    } else {
                        if (videoPreviewEntity3 != null && videoPreviewEntity3.getDeviceID().equals(currentDeviceId) && videoPreviewEntity3.getDeviceChannel() == 0) {
                            mcu.getVideoPreviewStateBundle().setDisplayScreen3_Free(false);
                            displayScreenVertical.destroyDisplayScreen(3);
                        } else {
                            if (videoPreviewEntity4 != null && videoPreviewEntity4.getDeviceID().equals(currentDeviceId) && videoPreviewEntity4.getDeviceChannel() == 0) {
                                mcu.getVideoPreviewStateBundle().setDisplayScreen4_Free(false);
                                displayScreenVertical.destroyDisplayScreen(4);
                            }
                        }
                    }
                }
                displayScreenVertical.previewStateImage("close");
                sharedTools.setShareBoolean("clickTalk", false);
                displayScreenVertical.chooseFrameSet();
            } else {
                //开启
                this.currentDeviceId = currentDeviceId;
                Intent intent = new Intent();
                intent.setAction("videoPreviewChange");
                context.sendBroadcast(intent);
            }
        } else {
            if (sharedTools.getShareInt("preview", 0) == 1) {
                if (bOpened) {
                    Log.i(TAG, "close display screen");
                    //关闭视频
                    if (tVideoRecord1 == true) {
                        mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntity().getTokenVideo());
                        tVideoRecord1 = false;
                        dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
                    }
                    displayScreenVertical.destroyDisplayScreen(0);
                    bOpened = false;
                    displayScreenVertical.previewStateImage("close");
                    PrimaryActivity.setIntentType(mcu, "");
                    displayScreenVertical.chooseFrameSet();
                    displayScreenVertical.showFrameView(false);
                    dialogDeviceListCallBack.previewing(false);
                } else {
                    Log.i(TAG, "init radio group");
                    videoPreviewEntity = this.channelManagerVertical.getVideoPreviewEntity();
                    Log.d(TAG, "----------------- videoPreviewEntity " + videoPreviewEntity);
                    videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
                    // 10 combines the video (2) and voice (8) bits used in VideoPreviewOrNot, on
                    // channel 0.
                    channelManagerVertical.openInvite(currentDeviceId, 0, 10, false);
                    channelManagerVertical.ptzattr(currentDeviceId, 0);
                    displayScreenVertical.previewStateImage("videoVoice");
                    bOpened = true;
                    mcu.setParentEntity1(returnParentEntity());
                    displayScreenVertical.showFrameView(false);
                }
            }
        }
        // 1秒后才允许再次点击
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bClick = true;
            }
        }).start();
        if (previewWindowNumber == 1) {//当为单个窗口时，关闭其他
            if (mcu.getEnabledChannelDeviceIdMap().size() == 0) {
                mcu.getEnabledChannelDeviceIdMap().put(currentDeviceId, System.currentTimeMillis());
            } else {
                mcu.getEnabledChannelDeviceIdMap().clear();
            }
        } else {
            if (previewWindowNumber == 4) {
                if (mcu.getEnabledChannelDeviceIdMap().containsKey(currentDeviceId)) {
                    mcu.getEnabledChannelDeviceIdMap().remove(currentDeviceId);
                } else {
                    mcu.getEnabledChannelDeviceIdMap().put(currentDeviceId, System.currentTimeMillis());
                }
            }
        }
        markRedRemote(false);//刷新
        markRedLocal();
    }

    /**
     * Finds the shown row whose id equals the parent of the row at position; returns null when
     * that parent is not in the shown list. For a device row the result is the root.
     */
    private DeviceElementEntity returnParentEntity() {
        DeviceElementEntity deviceElementEntity = mDeviceElementCount.get(position);
        for (int i = 0; i < mDeviceElementCount.size(); i++) {
            if (mDeviceElementCount.get(i).getId() == deviceElementEntity.getParent()) {
                return mDeviceElementCount.get(i);
            }
        }
        return null;
    }

    /**
     * 开启音视频
     */
    public void videoVoice() {
        VideoPreviewEntity videoPreviewEntity;
        int screenID = 0;//判断开始的哪个窗口
        // The shared "currentDisplayID" is compared with each screen's id in turn; no match leaves
        // the entity null and skips the quad part.
        if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
            videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID());
            screenID = 1;
        } else {
            if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID());
                screenID = 2;
            } else {
                if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                    videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID());
                    screenID = 3;
                } else {
                    if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                        videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID());
                        screenID = 4;
                    } else {
                        videoPreviewEntity = null;
                    }
                }
            }
        }
        if (videoPreviewEntity != null) {
            videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
            // Keeps the entity so it can be handed back to mVoiceVideoTransfer to reopen with the
            // new type.
            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(screenID);

            if (screenID == 1) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen1(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen1(false);
                // Retargets this dialog to screen 1, so the calls after it act on that screen.
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1());
                // 0 clears the voice-only mark that videoRecord checks before it allows recording.
                mcu.setVoice1(0);
                //关闭录像，录音
                tVideoRecord1 = false;
                tAudioRecord1 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord1");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen1_type(0);
            } else if (screenID == 2) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen2(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen2(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2());
                mcu.setVoice2(0);
                //关闭录像，录音
                tVideoRecord2 = false;
                tAudioRecord2 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord2");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen2_type(0);
            } else if (screenID == 3) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen3(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen3(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3());
                mcu.setVoice3(0);
                //关闭录像，录音
                tVideoRecord3 = false;
                tAudioRecord3 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord3");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen3_type(0);
            } else if (screenID == 4) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen4(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen4(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4());
                mcu.setVoice4(0);
                //关闭录像，录音
                tVideoRecord4 = false;
                tAudioRecord4 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord4");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen4_type(0);
            }

            // Marks the screen as in use under "displayScreen" plus its number.
            sharedTools.setShareBoolean("displayScreen" + screenID, true);
            mVoiceVideoTransfer(10, videoPreviewEntity);//开启声音,视频组合
        }
        if (sharedTools.getShareInt("preview", 0) == 1) {
            mcu.setVoice1(0);
            // Single mode finds its entity by the stored "displayScreenID"; if none is found a
            // toast is shown and the image and state updates below are skipped.
            this.videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreenID", 0));

            if (this.videoPreviewEntity == null) {
                ToastUtils.showToast(context, "none error");
                return;
            }

            this.videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(0);
            //关闭录像，录音
            tVideoRecord1 = false;
            tAudioRecord1 = false;
            displayScreenVertical.previewStateImage("closeVideoRecord");
            //恢复录像按钮
            dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            mVoiceVideoTransfer(10, this.videoPreviewEntity);//开启声音,视频组合

            this.videoPreviewEntity = null;
            mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().resetRotateFunction();
            mcu.getVideoPreviewStateBundle().setScreen1_type(0);
        }
        displayScreenVertical.previewStateImage("videoVoice");
        displayScreenVertical.showVolumeWaveView(false);
        // Sets the transfer state again on the preview bound to the current screen id.
        if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()) != null) {
            mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()).setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
        }
    }

    /**
     * 开启视频
     */
    public void video() {
        VideoPreviewEntity videoPreviewEntity;
        int screenID = 0;//判断开始的哪个窗口
        if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
            videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID());
            screenID = 1;
        } else {
            if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID());
                screenID = 2;
            } else {
                if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                    videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID());
                    screenID = 3;
                } else {
                    if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                        videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID());
                        screenID = 4;
                    } else {
                        videoPreviewEntity = null;
                    }
                }
            }
        }
        if (videoPreviewEntity != null) {
            videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(screenID);

            if (screenID == 1) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen1(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen1(true);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1());
                mcu.setVoice1(0);
                //关闭录像，录音
                tVideoRecord1 = false;
                tAudioRecord1 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord1");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen1_type(1);
            } else if (screenID == 2) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen2(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen2(true);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2());
                mcu.setVoice2(0);
                //关闭录像，录音
                tVideoRecord2 = false;
                tAudioRecord2 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord2");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen2_type(1);
            } else if (screenID == 3) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen3(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen3(true);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3());
                mcu.setVoice3(0);
                //关闭录像，录音
                tVideoRecord3 = false;
                tAudioRecord3 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord3");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen3_type(1);
            } else if (screenID == 4) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen4(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen4(true);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4());
                mcu.setVoice4(0);
                //关闭录像，录音
                tVideoRecord4 = false;
                tAudioRecord4 = false;
                displayScreenVertical.previewStateImage("closeVideoRecord4");
                //恢复录像按钮
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                //重置转屏功能
                mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().resetRotateFunction();
                mcu.getVideoPreviewStateBundle().setScreen4_type(1);
            }

            sharedTools.setShareBoolean("displayScreen" + screenID, true);
            // 2 is the video bit alone.
            mVoiceVideoTransfer(2, videoPreviewEntity);//开启视频
        }
        if (sharedTools.getShareInt("preview", 0) == 1) {
            mcu.setVoice1(0);
            this.videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreenID", 0));

            if (this.videoPreviewEntity == null) {
                ToastUtils.showToast(context, "none error");
                return;
            }

            this.videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(0);
            //关闭录像，录音
            tVideoRecord1 = false;
            tAudioRecord1 = false;
            displayScreenVertical.previewStateImage("closeVideoRecord");
            //恢复录像按钮
            dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            mVoiceVideoTransfer(2, this.videoPreviewEntity);//开启视频

            this.videoPreviewEntity = null;
            mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().resetRotateFunction();
            mcu.getVideoPreviewStateBundle().setScreen1_type(1);
        }
        displayScreenVertical.previewStateImage("video");
        // Video-only screens hide the volume wave; voice() shows it.
        displayScreenVertical.showVolumeWaveView(false);
        if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()) != null) {
            mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()).setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
        }
    }

    /*
     * 将当前画面切换为仅语音传输，并关闭该画面的视频录像与音频录制
     */
    public void voice() {
        VideoPreviewEntity preEntity;
        int displayScreenID = 0;
        if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
            preEntity = mcu.getConnection().getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen1_ID());
            displayScreenID = 1;
        } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
            preEntity = mcu.getConnection().getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen2_ID());
            displayScreenID = 2;
        } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
            preEntity = mcu.getConnection().getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen3_ID());
            displayScreenID = 3;
        } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
            preEntity = mcu.getConnection().getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen4_ID());
            displayScreenID = 4;
        } else {
            preEntity = null;
        }
        if (preEntity != null) {
            // Same steps as videoVoice, but voice only: the only-voice flag and voice mark are
            // set, the type becomes 2 and the stream is reopened with type 8.
            preEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);

            displayScreenVertical
                    .destroyDisplayScreenWithoutClearEntity(displayScreenID);
            if (displayScreenID == 1) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen1(true);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen1(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle()
                        .getDisplayScreenVertical1());
                // A nonzero voice mark makes videoRecord refuse to record this screen.
                mcu.setVoice1(1);
                this.tVideoRecord1 = false; // 关闭视频录像
                this.tAudioRecord1 = false; // 关闭音频录制
                this.displayScreenVertical.previewStateImage("closeVideoRecord1");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                mcu.getVideoPreviewStateBundle().setScreen1_type(2);
            } else if (displayScreenID == 2) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen2(true);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen2(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle()
                        .getDisplayScreenVertical2());
                mcu.setVoice2(1);
                this.tVideoRecord2 = false; // 关闭视频录像
                this.tAudioRecord2 = false; // 关闭音频录制
                this.displayScreenVertical.previewStateImage("closeVideoRecord2");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                mcu.getVideoPreviewStateBundle().setScreen2_type(2);
            } else if (displayScreenID == 3) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen3(true);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen3(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle()
                        .getDisplayScreenVertical3());
                mcu.setVoice3(1);
                this.tVideoRecord3 = false; // 关闭视频录像
                this.tAudioRecord3 = false; // 关闭音频录制
                this.displayScreenVertical.previewStateImage("closeVideoRecord3");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                mcu.getVideoPreviewStateBundle().setScreen3_type(2);
            } else if (displayScreenID == 4) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen4(true);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen4(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle()
                        .getDisplayScreenVertical4());
                mcu.setVoice4(1);
                this.tVideoRecord4 = false; // 关闭视频录像
                this.tAudioRecord4 = false; // 关闭音频录制
                this.displayScreenVertical.previewStateImage("closeVideoRecord4");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                mcu.getVideoPreviewStateBundle().setScreen4_type(2);
            }
            sharedTools.setShareBoolean("displayScreen" + displayScreenID, true);
            // 8 is the voice bit alone.
            mVoiceVideoTransfer(8,preEntity);
        }

        if (sharedTools.getShareInt("preview", 0) == 1) {

            videoPreviewEntity = mcu
                    .getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            sharedTools.getShareInt("displayScreenID", 0));
            if (videoPreviewEntity == null) {
                ToastUtils.showToast(context, "none error");
                return;
            }
            videoPreviewEntity
                    .setTransferState(VideoPreviewEntity.TransferState.TransferVoice);

            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(0);

            this.tVideoRecord1 = false; // 关闭视频录像
            this.tAudioRecord1 = false; // 关闭音频录制
            this.displayScreenVertical.previewStateImage("closeVideoRecord");
            dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            mVoiceVideoTransfer(8,videoPreviewEntity);

            videoPreviewEntity = null;
            mcu.setVoice1(1);
            mcu.getVideoPreviewStateBundle().setScreen1_type(2);
        }

        this.displayScreenVertical.previewStateImage("voice");
        // Shows the volume wave because no picture is left on this screen.
        this.displayScreenVertical.showVolumeWaveView(true);

        if (mcu.getConnection().getVideoPreviewManager()
                .getPreviewByScreenID(this.displayScreenVertical.getId()) != null) {
            mcu.getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(this.displayScreenVertical.getId())
                    .setTransferState(
                            VideoPreviewEntity.TransferState.TransferVoice);
        }

    }

    /**
     * Starts or stops video recording on the selected screen. If storage is not writable, or
     * neither the customize nor the common record folder is writable, message 13 goes to the
     * application callback. Both folders are created first, and the customize one is preferred. A
     * voice-only screen is refused with a toast. The file prefix is device id + "_0" + channel,
     * e.g. device D on channel 1 gives "D_01". In quad mode nothing happens if currentDisplayID
     * matches no screen.
     */
    public void videoRecord() {

        // 判断外部存储可写
        if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
            sendMessageUpdateActionInfo(13);
            return;
        }
        // 创建录像目录
        MCUPath.creatFile(sharedTools.getShareString("record_path",
                MCUPath.MCU_PATH_ROOT)
                + MCUPath.MCU_PATH_CUSTOMIZE
                + MCUPath.getRecordPathAdd());

        MCUPath.creatFile(sharedTools.getShareString("record_path",
                MCUPath.MCU_PATH_ROOT)
                + MCUPath.MCU_PATH_COMMON
                + MCUPath.getRecordPathAdd());
        String sDir = sharedTools.getShareString("record_path",
                MCUPath.MCU_PATH_ROOT)
                + MCUPath.MCU_PATH_CUSTOMIZE
                + MCUPath.getRecordPathAdd();
        // Falls back to the common folder when the customize folder cannot be written.
        if (!Utils.isWrite(sDir)) {
            sDir = sharedTools.getShareString("record_path",
                    MCUPath.MCU_PATH_ROOT)
                    + MCUPath.MCU_PATH_COMMON
                    + MCUPath.getRecordPathAdd();
            if (!Utils.isWrite(sDir)) {
                sendMessageUpdateActionInfo(13);
                return;
            }
        }


        if (sharedTools.getShareInt("preview", 0) == 1) {

            if (mcu.getVoice1() != 0) {
                Toast.makeText(context,
                        context.getString(R.string.pleaseOpenVideo),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (this.tVideoRecord1) {
                this.mcu.getmRecordControl().endPreviewRecord(
                        this.displayScreenVertical
                                .getPreviewEntity().getTokenVideo());
                this.tVideoRecord1 = false;
                this.displayScreenVertical.previewStateImage("closeVideoRecord");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            } else {
                this.mcu.getmRecordControl()
                        .startPreviewRecord(
                                this.displayScreenVertical
                                        .getPreviewEntity().getTokenVideo(),
                                sDir,
                                sharedTools.getShareInt("storageTime", 10),
                                this.displayScreenVertical
                                        .getPreviewEntity()
                                        .getDeviceID()
                                        + "_0"
                                        + this.displayScreenVertical
                                        .getPreviewEntity()
                                        .getDeviceChannel());
                this.tVideoRecord1 = true;
                this.displayScreenVertical
                        .previewStateImage("videoRecord");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
            }
        } else if (sharedTools.getShareInt("preview", 0) == 4) {

            if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                if (mcu.getVoice1() != 0) {
                    Toast.makeText(context,
                            context.getString(R.string.pleaseOpenVideo),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (this.tVideoRecord1) {

                    this.mcu.getmRecordControl().endPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(1).getTokenVideo());
                    this.tVideoRecord1 = false;
                    this.displayScreenVertical
                            .previewStateImage("closeVideoRecord1");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                } else {

                    this.mcu.getmRecordControl().startPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(1)
                                    .getTokenVideo(),
                            sDir,
                            sharedTools.getShareInt("storageTime", 10),
                            this.displayScreenVertical
                                    .getPreviewEntityFour(1)
                                    .getDeviceID()
                                    + "_0"
                                    + this.displayScreenVertical
                                    .getPreviewEntityFour(1)
                                    .getDeviceChannel());

                    this.tVideoRecord1 = true;
                    this.displayScreenVertical
                            .previewStateImage("videoRecord1");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
                }
            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                if (mcu.getVoice2() != 0) {
                    Toast.makeText(context,
                            context.getString(R.string.pleaseOpenVideo),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.tVideoRecord2) {

                    this.mcu.getmRecordControl().endPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(2).getTokenVideo());
                    this.tVideoRecord2 = false;
                    this.displayScreenVertical
                            .previewStateImage("closeVideoRecord2");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                } else {

                    this.mcu.getmRecordControl().startPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(2)
                                    .getTokenVideo(),
                            sDir,
                            sharedTools.getShareInt("storageTime", 10),
                            this.displayScreenVertical
                                    .getPreviewEntityFour(2)
                                    .getDeviceID()
                                    + "_0"
                                    + this.displayScreenVertical
                                    .getPreviewEntityFour(2)
                                    .getDeviceChannel());

                    this.tVideoRecord2 = true;
                    this.displayScreenVertical
                            .previewStateImage("videoRecord2");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable
                            .preview_video_record_big_red_new);
                }
            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                if (mcu.getVoice3() != 0) {

                    Toast.makeText(context,
                            context.getString(R.string.pleaseOpenVideo),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.tVideoRecord3) {

                    this.mcu.getmRecordControl().endPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(3).getTokenVideo());
                    this.tVideoRecord3 = false;
                    this.displayScreenVertical
                            .previewStateImage("closeVideoRecord3");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                } else {

                    this.mcu.getmRecordControl().startPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(3)
                                    .getTokenVideo(),
                            sDir,
                            sharedTools.getShareInt("storageTime", 10),
                            this.displayScreenVertical
                                    .getPreviewEntityFour(3)
                                    .getDeviceID()
                                    + "_0"
                                    + this.displayScreenVertical
                                    .getPreviewEntityFour(3)
                                    .getDeviceChannel());

                    this.tVideoRecord3 = true;
                    this.displayScreenVertical
                            .previewStateImage("videoRecord3");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
                }
            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                if (mcu.getVoice4() != 0) {
                    Toast.makeText(context,
                            context.getString(R.string.pleaseOpenVideo),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.tVideoRecord4) {

                    this.mcu.getmRecordControl().endPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(4).getTokenVideo());
                    this.tVideoRecord4 = false;
                    this.displayScreenVertical
                            .previewStateImage("closeVideoRecord4");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                } else {

                    this.mcu.getmRecordControl().startPreviewRecord(
                            this.displayScreenVertical
                                    .getPreviewEntityFour(4)
                                    .getTokenVideo(),
                            sDir,
                            sharedTools.getShareInt("storageTime", 10),
                            this.displayScreenVertical
                                    .getPreviewEntityFour(4)
                                    .getDeviceID()
                                    + "_0"
                                    + this.displayScreenVertical
                                    .getPreviewEntityFour(4)
                                    .getDeviceChannel());

                    this.tVideoRecord4 = true;
                    this.displayScreenVertical
                            .previewStateImage("videoRecord4");
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable
                            .preview_video_record_big_red_new);
                }
            }
        }
    }

    /**
     * Starts or stops audio recording on the selected screen, with the same folder checks as
     * videoRecord but reporting message 14. Finds the entity for the single screen or the matched
     * quad screen, refuses when that screen carries video only or the voice token is -1, then
     * toggles using the flag shared by screen ids 0 and 1. The image name gets the screen number,
     * e.g. "audioRecord3", or none for the single screen.
     */
    public void audioRecord() {
        // 判断外部存储可写
        if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
            sendMessageUpdateActionInfo(14);
            return;
        }
        // 创建录制目录
        MCUPath.creatFile(sharedTools.getShareString("record_path",
                MCUPath.MCU_PATH_ROOT)
                + MCUPath.MCU_PATH_CUSTOMIZE
                + MCUPath.getRecordPathAdd());

        MCUPath.creatFile(sharedTools.getShareString("record_path",
                MCUPath.MCU_PATH_ROOT)
                + MCUPath.MCU_PATH_COMMON
                + MCUPath.getRecordPathAdd());
        String sDir = sharedTools.getShareString("record_path",
                MCUPath.MCU_PATH_ROOT)
                + MCUPath.MCU_PATH_CUSTOMIZE
                + MCUPath.getRecordPathAdd();
        if (!Utils.isWrite(sDir)) {
            sDir = sharedTools.getShareString("record_path",
                    MCUPath.MCU_PATH_ROOT)
                    + MCUPath.MCU_PATH_COMMON
                    + MCUPath.getRecordPathAdd();
            if (!Utils.isWrite(sDir)) {
                sendMessageUpdateActionInfo(14);
                return;
            }
        }
        int displayScreenID = -1;
        VideoPreviewEntity previewEntity = null;

        if (sharedTools.getShareInt("preview", 0) == 1) {
            previewEntity = mcu
                    .getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            sharedTools.getShareInt("displayScreenID", 0));
            displayScreenID = 0;
        } else if (sharedTools.getShareInt("preview", 0) == 4) {
            if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                previewEntity = mcu.getConnection().getVideoPreviewManager()
                        .getPreviewByScreenID(
                                mcu.getVideoPreviewStateBundle()
                                        .getDisplayScreen1_ID());
                displayScreenID = 1;
            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                previewEntity = mcu.getConnection().getVideoPreviewManager()
                        .getPreviewByScreenID(
                                mcu.getVideoPreviewStateBundle()
                                        .getDisplayScreen2_ID());
                displayScreenID = 2;
            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                previewEntity = mcu.getConnection().getVideoPreviewManager()
                        .getPreviewByScreenID(
                                mcu.getVideoPreviewStateBundle()
                                        .getDisplayScreen3_ID());
                displayScreenID = 3;
            } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                previewEntity = mcu.getConnection().getVideoPreviewManager()
                        .getPreviewByScreenID(
                                mcu.getVideoPreviewStateBundle()
                                        .getDisplayScreen4_ID());
                displayScreenID = 4;
            }
        }
        if (previewEntity == null) {
            ToastUtils.showToast(this.context, "none error");
            return;
        }

        boolean over = true;// 录制状态
        // 获取音频token
        int tokenVoice = previewEntity.getTokenVoice();
        // 获得该会话的录制标志
        boolean rec = false;
        boolean only = false;
        switch (displayScreenID) {
            case 0:
                rec = tAudioRecord1;
                // The single screen decides video-only from the entity's transfer state; quad
                // screens use the flags kept by voice, video and videoVoice.
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo) {
                    only = true;
                }

                break;
            case 1:
                rec = tAudioRecord1;
                only = mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen1();
                break;
            case 2:
                rec = tAudioRecord2;
                only = mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen2();
                break;
            case 3:
                rec = tAudioRecord3;
                only = mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen3();
                break;
            case 4:
                rec = tAudioRecord4;
                only = mcu.getVideoPreviewStateBundle().isOnlyVideoForScreen4();
                break;

        }
        if (only) {
            ToastUtils.showToast(mcu, "请先打开音频通道");
            return;
        }
        // -1 is the token value this method treats as having no voice stream.
        if (tokenVoice == -1) {
            ToastUtils.showToast(mcu, "token error");
            return;
        }
        // 判读音频录制状态
        if (rec) {
            this.stopAudioRecord(tokenVoice);
            over = false;
            setAudioRecordStatus(displayScreenID, over);
            this.displayScreenVertical
                    .previewStateImage(displayScreenID != 0 ? "closeAudioRecord"
                            + displayScreenID
                            : "closeAudioRecord");
        } else {
            // The file prefix here is the device id alone, with no channel suffix.
            this.startAudioRecord(tokenVoice, sDir,
                    previewEntity.getDeviceID(),
                    sharedTools.getShareInt("storageTime", 10));
            over = true;
            setAudioRecordStatus(displayScreenID, over);

            this.displayScreenVertical.previewStateImage(displayScreenID != 0 ? "audioRecord"
                    + displayScreenID : "audioRecord");
        }
    }

    /**
     * Screen ids 0 and 1 share the first flag; ids outside 0 to 4 change nothing.
     */
    public void setAudioRecordStatus(int displayScreenID, boolean status) {
        switch (displayScreenID) {
            case 0:
            case 1:
                tAudioRecord1 = status;
                break;
            case 2:
                tAudioRecord2 = status;
                break;
            case 3:
                tAudioRecord3 = status;
                break;
            case 4:
                tAudioRecord4 = status;
                break;

        }
    }
	/**
	 * Same mapping as setAudioRecordStatus: 0 and 1 share the first flag and other values are
	 * ignored.
	 */
	public void setVideoRecordStatus(int position, boolean status) {
		switch (position) {
		case 0:
			tVideoRecord1 = status;
			break;
		case 1:
			tVideoRecord1 = status;
			break;
		case 2:
			tVideoRecord2 = status;
			break;
		case 3:
			tVideoRecord3 = status;
			break;
		case 4:
			tVideoRecord4 = status;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false for any id outside 0 to 4.
	 */
	public boolean isAudioRecord(int position) {
		switch (position) {
		case 0:
			return tAudioRecord1;
		case 1:
			return tAudioRecord1;
		case 2:
			return tAudioRecord2;
		case 3:
			return tAudioRecord3;
		case 4:
			return tAudioRecord4;
		default:
			return false;
		}
	}
	
	public boolean isVideoRecord(int position) {
		switch (position) {
		case 0:
			return tVideoRecord1;
		case 1:
			return tVideoRecord1;
		case 2:
			return tVideoRecord2;
		case 3:
			return tVideoRecord3;
		case 4:
			return tVideoRecord4;
		default:
			return false;
		}
	}
	
	
	/**
	 * The first argument is passed to openDialogAudioRecord as the dialog to record; audioRecord
	 * passes the preview's voice token. The button turns red right after the SDK call.
	 */
	public void startAudioRecord(int position, String filePath, String fileName, int time) {
		BVCU_AudioRecordParam recordParam = new BVCU_AudioRecordParam();
		recordParam.szFilePath = filePath;
		recordParam.szPrefix = fileName;
		recordParam.iRecordDuration = time;
		BVCU.getSDK().openDialogAudioRecord(position, recordParam);
		dialogDeviceListCallBack.setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_red_new);
	}
	
	/**
	 * Closes the recording for that token, shows a toast and turns the button blue.
	 */
	public void stopAudioRecord(int position) {
		BVCU.getSDK().closeDialogAudioRecord(position);
		ToastUtils.showToast(mcu, "结束录音");
		dialogDeviceListCallBack.setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_blue_new);
	}
	/**
	 * Requests a snapshot of the selected screen. It returns with message 15 if storage is not
	 * writable and ignores presses within one second of the last accepted one, e.g. a press 800 ms
	 * after it is dropped and one 1200 ms after passes. Both record folders are created, and a
	 * request is sent only when the screen has a video token above 0 and a successful invite.
	 */
	public void snapShot(){
		boolean mExternalStorageWriteable = StorageMgr.getInst().ismExternalStorageWriteable();
		if (mExternalStorageWriteable == false) {
			sendMessageUpdateActionInfo(15);
			return;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - snapshotClickTime <= 1000
				&& snapshotClickTime != 0) {
			//抓拍太快，不发送抓拍消息
			Log.w("SnapshotProcess", "snapshotBtn return");
			return;
		}
		snapshotClickTime = System.currentTimeMillis();
		
		//创建抓拍路径
		String storagePath = sharedTools.getShareString("record_path",
				MCUPath.MCU_PATH_ROOT);
		String folderPath = storagePath + MCUPath.MCU_PATH_CUSTOMIZE;
		MCUPath.creatFile(folderPath + MCUPath.getRecordPathAdd());
		folderPath = storagePath + MCUPath.MCU_PATH_COMMON;
		MCUPath.creatFile(folderPath + MCUPath.getRecordPathAdd());
		
		if (sharedTools.getShareInt("preview", 0) == 1) {
			if (displayScreenVertical.getPreviewEntity()!=null&&displayScreenVertical.getPreviewEntity().getTokenVideo() > 0
				&& displayScreenVertical.getPreviewEntity().getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
				currentSnapShotDeviceID = displayScreenVertical.getPreviewEntity().getDeviceID();
				// Adds a SnapshotProcess to the connection's process manager before the snapshot
				// command is sent.
				mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(context));
				displayScreenVertical.getPreviewEntity().getTokenVideo();
				mcu.getConnection().SnapshotControl(displayScreenVertical.getPreviewEntity().getTokenVideo());
			}
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			VideoPreviewEntity previewEntity = null;
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
			}
			int token = previewEntity != null ? previewEntity
					.getTokenVideo() : 0;
			if (token > 0
					&& previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
				currentSnapShotDeviceID = previewEntity.getDeviceID();
				mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(context));
				mcu.getConnection().SnapshotControl(token);
			}
		}
	}
	/**
	 * Toggles talk (true) or shout (false) on the device of the selected screen. The new state is
	 * the opposite of that screen's current flag, and checkBoxClick carries it out after 500 ms,
	 * or 2500 ms when a talk session is already held, since it releases that session first. The
	 * button drawable is set to red for on and blue for off even if checkBoxClick threw.
	 */
	public void PTT(boolean isPPT) {
		String selectDeviceID = "";
		boolean checkStatus = false;
		boolean isTalking = false;
		boolean isShout = false;
		if (sharedTools.getShareInt("preview", 0) == 1) {
			// Single mode needs a preview entity on the screen; getDeviceID is called on it
			// directly.
			selectDeviceID = displayScreenVertical.getPreviewEntity().getDeviceID();
			if (isPPT) {
				isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_1();
			} else {
				isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_1();
			}
			checkStatus = !(isPPT ? isTalking : isShout);
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			VideoPreviewEntity previewEntity = null;
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_1();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_1();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_2();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_2();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_3();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_3();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_4();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_4();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			}
			selectDeviceID = previewEntity.getDeviceID();
		}
		int TIME_DELAY = 500;
		if (mcu.getTalkToken() > 0) {
			TIME_DELAY = 2500;
		}
		try {
			checkBoxClick(checkStatus, selectDeviceID, isPPT, TIME_DELAY);
		} catch (Exception e) {
			Log.e(TAG, "checkBoxPPT on check error:" + e.toString());
		}
		if (checkStatus && isPPT) {
			dialogDeviceListCallBack.setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
		} else if (!checkStatus && isPPT) {
			dialogDeviceListCallBack.setPTTBtnDrawable(R.drawable.preview_talk_back_big_blue_new);
		} else if (checkStatus && !isPPT) {
			dialogDeviceListCallBack.setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
		} else if (!checkStatus && !isPPT) {
			dialogDeviceListCallBack.setShoutBtnDrawable(R.drawable.preview_shout_big_blue_new);
		}
	}
	/**
	 * Rotates the selected screen; single mode always uses screen 1.
	 */
	public void rotate() {
		if (sharedTools.getShareInt("preview", 0) == 1) {
			mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().rotationVideo();
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().rotationVideo();
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().rotationVideo();
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().rotationVideo();
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().rotationVideo();
			}
		}
	}
	/**
	 * 能旋转就直接旋转
	 */
	public void rotateAny() {
		if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1() != null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical1().getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical1().isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical1().rotationVideo();
		} else if (mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical2() != null
				&& mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2()
				.getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical2().isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical2().rotationVideo();
		} else if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3()
				!= null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical3().getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3()
				.isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical3().rotationVideo();
		} else if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4()
				!= null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical4().getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4()
				.isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical4().rotationVideo();
		}
	}
	/**
	 * 显示地图界面
	 */
	public void showMap() {
		if (mapPopupWindow != null && mapPopupWindow.isShowing()) {
			return;
		}
		String curretnDeviceID = "";
		//get the current selected postionID
		if (sharedTools.getShareInt("preview", 0) == 1) {
			curretnDeviceID = displayScreenVertical.getPreviewEntity()
					.getDeviceID();
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			VideoPreviewEntity previewEntity = null;
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
			}
			if (previewEntity != null) {
				curretnDeviceID = previewEntity.getDeviceID();
			}
		}
		mapPopupWindow = new ShowMapPopupWindow(context,
				curretnDeviceID, 2);
		// android.R.id.content is this dialog's content frame, so the popup is placed at the
		// bottom of the panel's window.
		mapPopupWindow.showAtLocation((View) DialogPreviewDeviceList.this
						.findViewById(android.R.id.content), Gravity.BOTTOM,
				0, 0);
	}
	
	/**
	 * Opens PTZ control for the selected screen's device if its preview reports PTZ support,
	 * otherwise shows a toast. Does nothing without a preview entity, before the device list is
	 * loaded, or while a PTZ popup is showing.
	 */
	public void showPTZ() {
		if (ptzPopupWindow != null && ptzPopupWindow.isShowing()) {
			return;
		}
		VideoPreviewEntity previewEntity = null;
		//get the current selected postionID
		if (sharedTools.getShareInt("preview", 0) == 1) {
			previewEntity = displayScreenVertical.getPreviewEntity();
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
			}
		}
		if (previewEntity == null) {
			return;
		}
		if (bvcu_PUChannelInfos == null) {
			return;
		}
		String curretnDeviceID;
		curretnDeviceID = previewEntity.getDeviceID();
		
		boolean isSupportPTZ = previewEntity.isSupportPTZ();
		if (!isSupportPTZ) {
			ToastUtils.showToast(context,
					context.getString(R.string.NotSupportPTZ));
		} else {
			ptzPopupWindow = new ShowPTZPopupWindow(context, curretnDeviceID, 2);
			ptzPopupWindow.showAtLocation((View) DialogPreviewDeviceList.this
							.findViewById(android.R.id.content), Gravity.BOTTOM,
					0, 0);
		}
	}
	/**
	 * 消息发送，提醒用户
	 * @param ui 提醒内容的ID值
	 */
	private void sendMessageUpdateActionInfo(int ui) {
		Message msg = new Message();
		msg.what = ui;
		mcu.getCallback().handler.sendMessage(msg);
	}
	/**
	 * 打开选中设备通道的视频，并获取其云台属性
	 * @param type 打开类型
	 * @param entity 预览实体，为空时使用列表中选中的通道
	 */
	private void mVoiceVideoTransfer(int type,VideoPreviewEntity entity) {
			if (entity==null) {
			DeviceElementEntity deviceElementEntity = mDeviceElementCount.get(position);
				for (DeviceElementEntity parendeviceElement:mDeviceElementCount){
					if (parendeviceElement.getId()==deviceElementEntity.getParent()){
						mcu.setDeviceElementEntity(parendeviceElement);
						channelManagerVertical.openInvite(parendeviceElement.getdeviceID(),
								Integer.parseInt(deviceElementEntity.getdeviceID()), type, false);
						channelManagerVertical.ptzattr(parendeviceElement.getdeviceID(),Integer.parseInt(deviceElementEntity.getdeviceID()));
						break;
					}
				}
			} else {
				channelManagerVertical.openInvite(entity.getDeviceID(),
						entity.getDeviceChannel(), type,
						false);
				channelManagerVertical.ptzattr(entity.getDeviceID(),entity.getDeviceChannel());
			}
	}
	/**
	 * Long press on a PU node of the remote tree; groups and channel leaves are ignored, as are
	 * presses during an event-source session. The shown list is rebuilt as that PU, plus its first
	 * media channel when the remote list is current, position is set to 0, and the talk popup is
	 * shown if the channel has the 0x04 bit or the user may manage devices.
	 */
	protected void puRemoteListLongClick(final AdapterView<?> parent,
			final View view, final PuNode object, final int position) {
		if (object.isGroup() || object.isLeaf()) {
			return;
		}
		if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")){
			return;
		}
		mDeviceElementCount.clear();
		BVCU_PUChannelInfo channelInfo = ((BVCU_PUChannelInfo) object
				.getObject());
		if (channelInfo == null) {
			Log.w(TAG, "puRemoteListClick channelInfo null!");
			return;
		}
		DeviceElementEntity deviceElementEntity = new DeviceElementEntity(
				1,
				getDeviceElemenTitle(channelInfo), 
				true,
				true,
				0,
				1, false);
		deviceElementEntity.setiOnlineStatus(channelInfo.iOnlineStatus);
		deviceElementEntity.setdeviceID(channelInfo.szPUID);
		//Use the first channel that carries any media direction.
		boolean hasLeftIN = false;
		boolean hasRightOut =false;
		// Only the first channel with any of the low four direction bits is used, because of the
		// break below; the PU row is added once that channel is found.
		for (int i = 0; i < channelInfo.pChannel.size(); i++) {
			BVCU_PUOneChannelInfo pChannel = channelInfo.pChannel.get(i);
			if ((0xf & pChannel.iMediaDir) ==0){
				continue;
			}
			deviceElementEntity.avChannelCounter();
			//save the devce element count
			mDeviceElementCount.add(deviceElementEntity);

			// The first flag reads the 0x04 direction bit and the second the 0x08 bit; they are
			// passed in that order to showPttPopupView.
			hasLeftIN = (pChannel.iMediaDir & 0x04) == 0x04;
			hasRightOut = (pChannel.iMediaDir & 0x08) == 0x08;
				if (deviceListIndex == REMOTE_GROUP_UI) {
					DeviceElementEntity deviceElementEntity2 = new DeviceElementEntity(
							mDeviceElements.size()+1,
							getChannelElemenTitle(pChannel), 
							true,
							false,
							1,
							2, false);
					deviceElementEntity2.setiOnlineStatus(channelInfo.iOnlineStatus);
					deviceElementEntity2.setdeviceID(pChannel.iChannelIndex+"");
					boolean display = mcu.getConnection().getVideoPreviewManager().isDisplay(
							channelInfo.szPUID,
							pChannel.iChannelIndex);
					deviceElementEntity2.setbDisplay(display);
					deviceElementEntity2.setAVStreamDir(pChannel.iMediaDir);
					deviceElementEntity2.setChannelIndex(
							channelInfo.pChannel.get(i).iChannelIndex);
					mDeviceElementCount.add(deviceElementEntity2);
				}
			break;
		}
		this.position = 0;
		
		
		if (hasLeftIN || UserObserver.hasDeviceManagerPermission()) {
			if (allowPopupWindow) {
				showPttPopupView(view, this.position, hasLeftIN, hasRightOut);
			}else{
				ToastUtils.showToast(mcu,context.getString(R.string.VideoOpening));
			}
		}else{
			ToastUtils.showToast(mcu,context.getString(
					R.string.ShoutingAndTalkingAreNotSupported));
		}
	}
	@Override
	public void show() {
		super.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

    /**
     * Runs on the main thread. 23 sets the title when its flag is true (checkBoxClick posts true,
     * checkBoxAudioMonitorAction posts false), 27 redraws the preview marks, 24 closes the dialog,
     * 3121 reports a rename and refreshes on result 0, and 1510 stores the device's second value
     * and toggles its channel-0 preview. Payload elements are cast directly, so a wrong type
     * throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            case 23:
                String title = (String) message.getObjectArray()[0];
                boolean f = (Boolean) message.getObjectArray()[1];
                if (f) {
                    titleText.setText(title);
                }
                break;
            case 27:
                markRedLocal();
                markRedRemote(false);
                break;
            case 24:
                dismiss();
                break;
            case 3121:
                Integer result = (Integer) message.getObjectArray()[0];
                if (result == 0) {
                    ToastUtils.showToast(context, context.getString(R.string.ModifyDeviceNameSuccess));
                    refreshDeviceList();
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.ModifyDeviceNameFailure));
                }
                break;
            case 1510:
                String deviceID = (String) message.getObjectArray()[0];
                String uaVersion = (String) message.getObjectArray()[1];
                uaInfoMap.put(deviceID, uaVersion);
                VideoPreviewOrNotHND(deviceID);
                break;

        }
    }

    /**
     * 长按popWindow
     *
     * @param view
     */
    private void showPttPopupView(View view, int selectPostion, boolean isShout, boolean isPPT) {
        int[] gridPos = new int[2];
        view.getLocationInWindow(gridPos);//控件在窗体的位置坐标
        int w = view.getWidth() / 3;
        int ho = view.getHeight() / 2;
        sizeWidth = view.getWidth() / 2;
        sizeHeight = view.getHeight();
        if (mcu.getTalkToken() != 0 && mDeviceElementCount.get(selectPostion).getdeviceID().equals(mcu.getDeviceID())) {  // 当前选择设备本地，返回true
            getPopupLongWindow(true, selectPostion, isShout, isPPT);
        } else if (mcu.getTalkToken() != 0 && !mDeviceElementCount.get(selectPostion).getdeviceID().equals(mcu.getDeviceID())) {
            getPopupLongWindow(false, selectPostion, isShout, isPPT);
        } else if (mcu.getTalkToken() == 0) {
            getPopupLongWindow(false, selectPostion, isShout, isPPT);
        }
        // No popup is shown when none was built, either because one was already open or because no
        // item in it is visible.
        if (null == popupLongWindow) {
            return;
        }
        popupLongWindow.showAtLocation(convertView, Gravity.NO_GRAVITY, gridPos[0] + w, gridPos[1] + ho);
    }

    /**
     * 获取PopupWindow实例
     */
    private void getPopupLongWindow(boolean f, int selectPostion, boolean isShout, boolean isPPT) {
        if (null != popupLongWindow) {
            popupLongWindow.dismiss();
            return;
        } else {
            initPopupLongWindow(f, selectPostion, isShout, isPPT);
        }
    }

    /**
     * 创建PopupWindow
     *
     * @param f
     * @param selectPostion
     */
    private void initPopupLongWindow(boolean f, int selectPostion, boolean isShout, boolean isPPT) {
        // 获取自定义布局文件的视图
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Builds the popup views. The talk box needs both flags and the shout box the first flag
        // (the 0x04 bit from the callers), and rename needs device-manager permission. The
        // favourite button and the audio/video preview box are always present, and the popup
        // height is one row per visible item.
        View popupWindow_view = inflater.inflate(R.layout.device_long_menu, null);
        checkBoxPPT = popupWindow_view.findViewById(R.id.device_long_check_ppt);
        checkBoxShout = popupWindow_view.findViewById(R.id.device_long_check_shout);
        modifyDeviceNameBtn = popupWindow_view.findViewById(R.id.device_long_rename_device_btn);
        setTopBtn = popupWindow_view.findViewById(R.id.device_long_set_top_btn);
        checkBoxAudioVideoPreview = popupWindow_view.findViewById(R.id.device_long_check_audio_video_preview);

        if (isShout && isPPT) {
            checkBoxPPT.setVisibility(View.VISIBLE);
        } else {
            checkBoxPPT.setVisibility(View.GONE);
        }

        if (isShout) {
            checkBoxShout.setVisibility(View.VISIBLE);
        } else {
            checkBoxShout.setVisibility(View.GONE);
        }
        if (UserObserver.hasDeviceManagerPermission()) {
            modifyDeviceNameBtn.setVisibility(View.VISIBLE);
        } else {
            modifyDeviceNameBtn.setVisibility(View.GONE);
        }
        // 收藏设备
        String deviceId = mDeviceElementCount.get(selectPostion).getdeviceID();
        // Read once when the popup is built; the button acts on that value even if the favourite
        // changes in the meantime.
        boolean already = com.mivibex.common.SetTopManager.getInstance().isAlreadySetTop(deviceId);
        setTopBtn.setText(mcu.getString(already ? R.string.CancelCollection : R.string.CollectionEquipment));
        // Favourite toggle through asynchronous SetTopManager calls. Cancelling looks up the
        // favourite entry by device id and cancels the first result. Adding first checks that no
        // entry with the same contactid exists, and still adds when the lookup fails. Either
        // success refreshes the list if favourites are shown. The popup is dismissed at once,
        // before any reply.
        setTopBtn.setOnClickListener(v -> {
            if (already) {
                SetTopManager.getInstance().getSetTopInfoById(deviceId, (code, data) -> {
                    if (code == 0) {
                        List<SetTopInfo> list = (List<SetTopInfo>) data[0];
                        if (!list.isEmpty()) {
                            SetTopInfo setTopInfo = list.get(0);
                            SetTopManager.getInstance().cancelSetTopDevice(setTopInfo.id, (codeCancel, dataCancel) -> {
                                if (codeCancel == 0) {
                                    if (deviceListIndex == COMMON_EQUIPMENT_UI) {
                                        refreshDeviceList();
                                    }
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.UnfavoriteSuccessfully));
                                } else {
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.UnfavoriteingFailed));
                                }
                            });
                        } else {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.CancelCollectionFailedTips));
                        }
                    } else {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.CancelCollectionFailedTips));
                    }
                });
            } else {
                SetTopManager.getInstance().getSetTopInfoById(deviceId, (code, data) -> {
                    if (code == 0) {
                        List<SetTopInfo> list = (List<SetTopInfo>) data[0];
                        if (!list.isEmpty() && list.get(0).contactid.equals(deviceId)) {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.AddCollectionFailedTips));
                        } else {
                            SetTopManager.getInstance().addSetTopDevice(deviceId, SetTopManager.ContactType.PU, (codeAdd, dataAdd) -> {
                                if (codeAdd == 0) {
                                    if (deviceListIndex == COMMON_EQUIPMENT_UI) {
                                        refreshDeviceList();
                                    }
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionSuccessful));
                                } else {
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionFailed));
                                }
                            });
                        }
                    } else {
                        SetTopManager.getInstance().addSetTopDevice(deviceId, SetTopManager.ContactType.PU, (codeAdd, dataAdd) -> {
                            if (codeAdd == 0) {
                                if (deviceListIndex == COMMON_EQUIPMENT_UI) {
                                    refreshDeviceList();
                                }
                                ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionSuccessful));
                            } else {
                                ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionFailed));
                            }
                        });
                    }
                });
            }
            if (popupLongWindow != null && popupLongWindow.isShowing()) {
                popupLongWindow.dismiss();
            }
        });
        // These setChecked calls run before the change listeners below are attached, so they only
        // show state and send no request. With a session held, talk is checked if the talk
        // direction has both the 4 and 8 bits, otherwise shout.
        if (f) {
            if ((mcu.getTalkDir() & 0x00000004) == 4 && (mcu.getTalkDir() & 0x00000008) == 8) {
                checkBoxPPT.setChecked(true);
            } else {
                checkBoxShout.setChecked(true);
            }
        } else {
            checkBoxPPT.setChecked(false);
            checkBoxShout.setChecked(false);
        }
        // Example: shout, rename and preview visible with 90 px rows gives 270. With nothing
        // visible the method returns and popupLongWindow stays null.
        int size = 0;
        if (checkBoxPPT.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (checkBoxShout.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (modifyDeviceNameBtn.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (checkBoxAudioVideoPreview.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (size == 0) {
            return;
        }

        // Focusable, so the popup takes touches and an outside touch dismisses it.
        popupLongWindow = new PopupWindow(popupWindow_view, sizeWidth, size, true);

        // Clearing the reference lets the next long press build a fresh popup.
        popupLongWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != popupLongWindow) {
                    popupLongWindow = null;
                }
            }
        });
        // Starts or stops talk with the popup row's device id; the delay grows to 2500 ms when a
        // session is already held.
        checkBoxPPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int delay = 500;
                try {
                    if (mcu.getTalkToken() > 0) {
                        delay = 2500;
                    }
                    checkBoxClick(isChecked, mDeviceElementCount.get(selectPostion).getdeviceID(), true, delay);
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxPPT on check error:" + e.toString());
                }
            }
        });
        checkBoxShout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int delay = 500;
                try {
                    if (mcu.getTalkToken() > 0) {
                        delay = 2500;
                    }
                    checkBoxClick(isChecked, mDeviceElementCount.get(selectPostion).getdeviceID(), false, delay);
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxShout on check error:" + e.toString());
                }

            }
        });
        // Releases any checked talk or shout at once with no delay, then opens audio monitoring
        // for the row; whether the selected screen already carries video decides whether a second,
        // video request follows.
        checkBoxAudioVideoPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (checkBoxPPT.isChecked()) {
                        checkBoxClick(false, mDeviceElementCount.get(selectPostion).getdeviceID(), true, 0);
                    } else if (checkBoxShout.isChecked()) {
                        checkBoxClick(false, mDeviceElementCount.get(selectPostion).getdeviceID(), false, 0);
                    }
                    checkBoxAudioMonitorAction(isChecked, selectPostion, existVideoStream());
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxAudioVideoPreview on check error:" + e.toString());
                }
                if (null != popupLongWindow) {
                    if (popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
            }
        });
        // Opens the rename dialog filled with the current name from the session list, or empty
        // when the id is not found.
        modifyDeviceNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceID = mDeviceElementCount.get(selectPostion).getdeviceID();
                new ModifyDeviceNameDialog(getContext(), deviceID, getDeviceName(deviceID)).show();
                if (null != popupLongWindow) {
                    popupLongWindow.dismiss();
                    popupLongWindow = null;
                }
            }
        });

        // Touches that no child takes reach this listener and close the popup; returning false
        // does not consume them.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupLongWindow) {
                    if (popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Linear search of the session list by PUID; returns empty when the list is not loaded or the
     * id is unknown.
     */
    private String getDeviceName(String deviceID) {
        if (bvcu_PUChannelInfos == null) {
            return "";
        }
        for (BVCU_PUChannelInfo entity : bvcu_PUChannelInfos) {
            if (entity.szPUID.equals(deviceID)) {
                return entity.szPUName;
            }
        }
        return "";
    }

    /**
     * Carries out a talk or shout change for a device. If the device holds the current session,
     * unchecking releases it and clears every screen's talk and shout flags; for another device,
     * unchecking releases only when a session exists. Checking releases any held session, disables
     * long-press popups, starts local capture right away, and after delayTime marks each screen
     * showing the device, records it as the current talk or shout device and sends the request
     * with flag 12 (talk) or 4 (shout).
     */
    private void checkBoxClick(boolean checked, String deviceID, boolean isPTT, int delayTime) {
        if (deviceID.equals(mcu.getDeviceID())) {
            if (!checked) {
                //release
                if (mcu.getTalkToken() != 0) {
                    // Ends the held session and resets the token, direction and device id to the
                    // values initData starts with.
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                    Intent intent = new Intent();
                    intent.setAction("PPTstate");
                    intent.putExtra("Pstate", "stopPPT");
                    // The stopPPT broadcast resets the title and stops the volume meter in
                    // Receiver.
                    context.sendBroadcast(intent);
                    if (popupLongWindow != null && popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
                mcu.getVideoPreviewStateBundle().setPreviewPTT_1(false);
                mcu.getVideoPreviewStateBundle().setPreviewPTT_2(false);
                mcu.getVideoPreviewStateBundle().setPreviewPTT_3(false);
                mcu.getVideoPreviewStateBundle().setPreviewPTT_4(false);
                mcu.getVideoPreviewStateBundle().setPreviewShout_1(false);
                mcu.getVideoPreviewStateBundle().setPreviewShout_2(false);
                mcu.getVideoPreviewStateBundle().setPreviewShout_3(false);
                mcu.getVideoPreviewStateBundle().setPreviewShout_4(false);
                mcu.setCurrentPTTDeviceId(null);
                mcu.setCurrentShoutDeviceId(null);
                dialogDeviceListCallBack.closePTTOrShout();
            } else {
                //release
                if (mcu.getTalkToken() != 0) {
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();

                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_4(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_4(false);
                    dialogDeviceListCallBack.closePTTOrShout();
                }
                // Shows "video opening" as the title through EventBus message 23 while the request
                // waits.
                EventBus.getDefault().post(new EventBusMessage(23, new Object[]{context.getString(R.string.VideoOpening), true}));
                allowPopupWindow = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                          // 12 has both the 4 and 8 bits that initPopupLongWindow and Receiver
                          // test on the talk direction to tell talk from shout; 4 has only the
                          // first.
                          int flag;
                        if (isPTT) {
                            isPTTNow = isPTT;
                            flag = 12;
                            if (displayScreenVertical != null && sharedTools.getShareInt("preview", -1) == 1) {
                                if (displayScreenVertical.getPreviewEntity() != null && displayScreenVertical.getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_2(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_3(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_4(true);
                                }
                            }
                            mcu.setCurrentPTTDeviceId(deviceID);
                            // For the device held by the session, the talk button turns red only
                            // when that device is chosen and previewing; otherwise it becomes the
                            // chosen device.
                            if (mcu.getCurrentChooseDeviceId() != null && mcu.getCurrentChooseDeviceId().equals(deviceID) && mcu.isPreviewing()) {
                                dialogDeviceListCallBack.setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
                            } else {
                                mcu.setCurrentChooseDeviceId(deviceID);
                            }
                        } else {
                            isPTTNow = false;
                            flag = 4;
                            if (displayScreenVertical != null && sharedTools.getShareInt("preview", -1) == 1) {
                                if (displayScreenVertical.getPreviewEntity() != null && displayScreenVertical.getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_2(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_3(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_4(true);
                                }
                            }
                            mcu.setCurrentShoutDeviceId(deviceID);
                            if (mcu.getCurrentChooseDeviceId() != null && mcu.getCurrentChooseDeviceId().equals(deviceID) && mcu.isPreviewing()) {
                                dialogDeviceListCallBack.setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
                            } else {
                                mcu.setCurrentChooseDeviceId(deviceID);
                            }
                        }
                        // With the popup open, position still points at its row, so the
                        // position-based overload is used; otherwise the device is found by id.
                        if (popupLongWindow != null && popupLongWindow.isShowing()) {
                            mPPTTransfer(flag);
                        } else {
                            mPPTTransfer(flag, deviceID);
                        }
                        allowPopupWindow = true;
                    }
                }, delayTime);
                // Capture starts now, before the delayed request is sent.
                AudioHelper.GetAudioHelper().startRecordByCounter();
                AudioHelper.GetAudioHelper().CaptureControl(true);
            }
        } else {
            // Another device: checking releases the current session first, then follows the same
            // delayed request, without changing the chosen device.
            if (checked) {
                //release OtherDevices
                if (mcu.getTalkToken() != 0) {
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_4(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_4(false);
                    dialogDeviceListCallBack.closePTTOrShout();
                }
                EventBus.getDefault().post(new EventBusMessage(23, new Object[]{context.getString(R.string.VideoOpening), true}));
                allowPopupWindow = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         int flag;
                        if (isPTT) {
                            isPTTNow = isPTT;
                            flag = 12;
                            if (displayScreenVertical != null && sharedTools.getShareInt("preview", -1) == 1) {
                                if (displayScreenVertical.getPreviewEntity() != null && displayScreenVertical.getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_2(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_3(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_4(true);
                                }
                            }
                            mcu.setCurrentPTTDeviceId(deviceID);
                            if (mcu.getCurrentChooseDeviceId() != null && mcu.getCurrentChooseDeviceId().equals(deviceID) && mcu.isPreviewing()) {
                                dialogDeviceListCallBack.setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
                            }
                        } else {
                            isPTTNow = false;
                            flag = 4;
                            if (displayScreenVertical != null && sharedTools.getShareInt("preview", -1) == 1) {
                                if (displayScreenVertical.getPreviewEntity() != null && displayScreenVertical.getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_2(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_3(true);
                                }
                            }
                            if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4() != null && mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity() != null) {
                                if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewShout_4(true);
                                }
                            }
                            mcu.setCurrentShoutDeviceId(deviceID);
                            if (mcu.getCurrentChooseDeviceId() != null && mcu.getCurrentChooseDeviceId().equals(deviceID) && mcu.isPreviewing()) {
                                dialogDeviceListCallBack.setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
                            }
                        }
                        if (popupLongWindow != null && popupLongWindow.isShowing()) {
                            mPPTTransfer(flag);
                        } else {
                            mPPTTransfer(flag, deviceID);
                        }
                        allowPopupWindow = true;
                    }
                }, delayTime);
                AudioHelper.GetAudioHelper().startRecordByCounter();
                AudioHelper.GetAudioHelper().CaptureControl(true);
            } else {
                //release self and others
                if (mcu.getTalkToken() != 0) {
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                    Intent intent = new Intent();
                    intent.setAction("PPTstate");
                    intent.putExtra("Pstate", "stopPPT");
                    context.sendBroadcast(intent);
                    if (popupLongWindow != null && popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewPTT_4(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_1(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_2(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_3(false);
                    mcu.getVideoPreviewStateBundle().setPreviewShout_4(false);
                    mcu.setCurrentPTTDeviceId(null);
                    mcu.setCurrentShoutDeviceId(null);
                    dialogDeviceListCallBack.closePTTOrShout();
                }

            }
        }
    }

    /**
     * @Title:
     * @Description:One click open audio(Or two points video)Business processing
     * @param openAudio first check flag
     * @param itemIndex item index; the device is taken at itemIndex + 1 in mDeviceElementCount
     * @param openVideo second check flag
     */
    private void checkBoxAudioMonitorAction(boolean openAudio, int itemIndex, boolean openVideo) {
        // Expands the row at itemIndex through onItemClick when it has children, is collapsed and
        // its first child is not already right below it, then points position at itemIndex + 1,
        // its first channel. Example: itemIndex 3 makes position 4.
        DeviceElementEntity itemElement = mDeviceElementCount.get(itemIndex);
        if (itemElement.isMhasChild() && !itemElement.isExpanded()
                && (mDeviceElementCount.size() <= itemIndex + 1
                || mDeviceElementCount.get(itemIndex + 1).getParent() != itemElement.getId())) {
            onItemClick(listView, null, itemIndex, 0);
        }
        position = itemIndex + 1;
        if (openAudio) {
            // Opens voice first; 1500 ms later bClick is forced true and the toggle runs again
            // with both streams, which in single mode closes the voice preview and reopens with
            // voice and video.
            if (openVideo) {
                VideoPreviewOrNot(mDeviceElementCount.get(position), true,
                        false);
                //Delay the second request and allow clicking again afterwards
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bClick = true;
                        VideoPreviewOrNot(mDeviceElementCount.get(itemIndex + 1), true,
                                true);
                    }
                }, 1500);
            } else {
                VideoPreviewOrNot(mDeviceElementCount.get(position), true,
                        false);
            }
            // Notify that the video is opening
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EventBusMessage(
                            23, new Object[]{
                            context.getString(R.string.VideoOpening), false}));
                }
            }, 50);
        } else {
            // Opens both streams, then 1500 ms later runs the toggle again with video only.
            if (openVideo) {
                VideoPreviewOrNot(mDeviceElementCount.get(position), true,
                        true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bClick = true;
                        VideoPreviewOrNot(mDeviceElementCount.get(itemIndex + 1), false,
                                true);
                    }
                }, 1500);
            } else {
                VideoPreviewOrNot(mDeviceElementCount.get(position), true,
                        false);
            }
        }
    }

    /**
     * @Title getAllChildElementForParentID
     * @Description Get all child elements of the given parent element
     * @param parentElementID parent element ID
     * @return ArrayList<DeviceElementEntity>
     */
    private ArrayList<DeviceElementEntity> getAllChildElementForParentID(int parentElementID){
        ArrayList<DeviceElementEntity> childElements = new ArrayList<>();
        for (int i = 0; i < mDeviceElements.size(); i++){
            if (mDeviceElements.get(i).getParent() == parentElementID){
                childElements.add(mDeviceElements.get(i));
            }
        }
        return childElements;
    }

    /**
     * @Title PPTTransfer
     * @Description One key control call PTT forward（When the current screen have no video）
     * @param operReason Operation reason
     */
    private void mPPTTransfer(int operReason) {
        DeviceElementEntity deviceElement = mDeviceElementCount.get(position);
        ArrayList<DeviceElementEntity> deviceElements = getAllChildElementForParentID(deviceElement.getId());
        DeviceElementEntity mDeviceElement = null;
        for (DeviceElementEntity subElement:deviceElements){
            int avStreamDir = subElement.getAVStreamDir();
            if ((avStreamDir & 0x0C) == 0x0C){
                mDeviceElement = subElement;
            }
        }
        if (mDeviceElement==null){
            Log.w(TAG,"mPPTTransfer 1 fail, subElement is null...");
            Toast.makeText(mcu, mcu.getString(R.string.Dispatch_operation_failed), Toast.LENGTH_SHORT).show();
        }else {
            channelManagerVertical.openInvitePPT(deviceElement.getdeviceID(), mDeviceElement.getChannelIndex(), operReason, true);
        }
        if (popupLongWindow != null && popupLongWindow.isShowing()) {
            popupLongWindow.dismiss();
            popupLongWindow = null;
        }
    }

    /**
     * @Title PPTTransfer
     * @Description One key control call PTT forward to a given device
     * @param operReason Operation reason
     * @param deviceID Forward target device
     */
    private void mPPTTransfer(int operReason, String deviceID){
        String puDeviceID = deviceID.replace("UA_", "PU_");
        DeviceElementEntity localDevice = null;
        for (int i = 0; i < mDeviceElementCount.size(); i++){
            if (mDeviceElementCount.get(i).getdeviceID().equals(deviceID) || mDeviceElementCount.get(i).getdeviceID().equals(puDeviceID)){
                localDevice = mDeviceElementCount.get(i);
                break;
            }
        }
        if (localDevice==null){
            Log.w(TAG,"mPPTTransfer 2 fail, entity is null...");
            Toast.makeText(mcu, mcu.getString(R.string.Dispatch_operation_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<DeviceElementEntity> deviceElements = getAllChildElementForParentID(localDevice.getId());
        DeviceElementEntity mDeviceElement = null;
        for (DeviceElementEntity subElement:deviceElements){
            int avStreamDir = subElement.getAVStreamDir();
            if ((avStreamDir & 0x0C) == 0x0C){
                mDeviceElement = subElement;
            }
        }
        if (mDeviceElement != null) {
            channelManagerVertical.openInvitePPT(deviceID, mDeviceElement.getChannelIndex(), operReason, true);
        }else {
            Log.w(TAG,"mPPTTransfer 2 fail, subElement is null...");
            Toast.makeText(mcu, mcu.getString(R.string.Dispatch_operation_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @Title:
     * @Description:Close the screen
     */
    public void closeEquipment() {
        int screenID = 0;
        VideoPreviewEntity videoPreviewEntity = null;

        if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
            screenID = 1;
            mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen1(false);
            mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen1(false);
            videoPreviewEntity = mcu.getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen1_ID());
            displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1();
        } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
            screenID = 2;
            mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen2(false);
            mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen2(false);
            videoPreviewEntity = mcu.getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen2_ID());
            displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2();
        } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
            screenID = 3;
            mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen3(false);
            mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen3(false);
            videoPreviewEntity = mcu.getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen3_ID());
            displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3();
        } else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                .getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
            screenID = 4;
            mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen4(false);
            mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen4(false);
            videoPreviewEntity = mcu.getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            mcu.getVideoPreviewStateBundle()
                                    .getDisplayScreen4_ID());
            displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4();
        }
        if (videoPreviewEntity != null) {
            if (screenID == 1) {
                if (tVideoRecord1) {
                    mcu.getmRecordControl()
                            .endPreviewRecord(displayScreenVertical.getPreviewEntityFour(1).getTokenVideo());
                    tVideoRecord1 = false;
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewPTT_1()) {
                    PTT(true);
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewShout_1()) {
                    PTT(false);
                }
                mcu.getVideoPreviewStateBundle().setScreen1_type(0);
            } else if (screenID == 2) {
                if (tVideoRecord2) {
                    mcu.getmRecordControl()
                            .endPreviewRecord(displayScreenVertical.getPreviewEntityFour(2).getTokenVideo());
                    tVideoRecord2 = false;
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewPTT_2()) {
                    PTT(true);
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewShout_2()) {
                    PTT(false);
                }
                mcu.getVideoPreviewStateBundle().setScreen2_type(0);
            } else if (screenID == 3) {
                if (tVideoRecord3) {
                    mcu.getmRecordControl()
                            .endPreviewRecord(displayScreenVertical.getPreviewEntityFour(3).getTokenVideo());
                    tVideoRecord3 = false;
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewPTT_3()) {
                    PTT(true);
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewShout_3()) {
                    PTT(false);
                }
                mcu.getVideoPreviewStateBundle().setScreen3_type(0);
            } else if (screenID == 4) {
                if (tVideoRecord4) {
                    mcu.getmRecordControl()
                            .endPreviewRecord(displayScreenVertical.getPreviewEntityFour(4).getTokenVideo());
                    tVideoRecord4 = false;
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewPTT_4()) {
                    PTT(true);
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewShout_4()) {
                    PTT(false);
                }
                mcu.getVideoPreviewStateBundle().setScreen4_type(0);
            }
            // Falls back to screen 1 when retargeting left no screen.
            if (displayScreenVertical == null) {
                displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1();
            }

            // The screen's entity is used without a null check to find the device id to drop from
            // the map.
            VideoPreviewEntity previewEntityFour = displayScreenVertical.getPreviewEntityFour(screenID);
            if (mcu.getEnabledChannelDeviceIdMap().containsKey(previewEntityFour.getDeviceID())) {
                mcu.getEnabledChannelDeviceIdMap().remove(previewEntityFour.getDeviceID());
            }
            //Refresh the device list
            markRedRemote(false);
            markRedLocal();
            deviceAdapter.notifyDataSetChanged();

            //Destroy the display interface
            displayScreenVertical.destroyDisplayScreen(screenID);
            // Mark the display screen as no longer in use
            sharedTools.setShareBoolean("displayScreen" + screenID, false);
            //  Release the occupancy state of the screen
            switch (screenID) {
                case 1:
                    mcu.getVideoPreviewStateBundle().setDisplayScreen1_Free(false);
                    break;
                case 2:
                    mcu.getVideoPreviewStateBundle().setDisplayScreen2_Free(false);
                    break;
                case 3:
                    mcu.getVideoPreviewStateBundle().setDisplayScreen3_Free(false);
                    break;
                case 4:
                    mcu.getVideoPreviewStateBundle().setDisplayScreen4_Free(false);
                    break;
                default:
                    break;
            }
            //Refresh the video window choice page
            displayScreenVertical.chooseFrameSet();
            //Video background
            displayScreenVertical.previewStateImage("close" + screenID);
            sharedTools.setShareBoolean("clickTalk", false);
            dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
            dialogDeviceListCallBack.setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_gray_new);
        }
        if (sharedTools.getShareInt("preview", 0) == 1) {
            if (tVideoRecord1) {
                mcu.getmRecordControl()
                        .endPreviewRecord(displayScreenVertical.getPreviewEntity().getTokenVideo());
                tVideoRecord1 = false;
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
            }
            if (mcu.getVideoPreviewStateBundle().isPreviewPTT_1()) {
                PTT(true);
            }
            if (mcu.getVideoPreviewStateBundle().isPreviewShout_1()) {
                PTT(false);
            }
            displayScreenVertical.destroyDisplayScreen(0);
            bOpened = false;
            tVideoRecord1 = false;
            displayScreenVertical.previewStateImage("close");
            dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
            dialogDeviceListCallBack.setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_gray_new);
            displayScreenVertical.chooseFrameSet();
            mcu.getVideoPreviewStateBundle().setScreen1_type(0);
            //Empty the opposite end id
            mcu.getEnabledChannelDeviceIdMap().clear();
            //Refresh the device list
            markRedRemote(false);
            markRedLocal();
        }
        PrimaryActivity.setIntentType(mcu, "");
        return;
    }

    /**
     * @Title:
     * @Description:Determine whether the device has a video stream
     * @return boolean
     */
    private boolean existVideoStream() {
        VideoPreviewEntity videoPreviewEntity = displayScreenVertical.getPreviewEntity();
        if (videoPreviewEntity != null
                && (videoPreviewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoiceVideo
                || videoPreviewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @Title remoteGroupingAction
     * @Description Switch the device list shown
     * @param type 1, device list; 2, remote group list; 3, dispatch users; 4, common equipment
     */
    public void remoteGroupingAction(int type) {
        if (type == COMMON_EQUIPMENT_UI) {
            titleText.setText(context.getString(R.string.CommonEquipment));
        } else {
            titleText.setText(context.getString(R.string.DeviceOnline));
        }
        if (type == LOCAL_GROUP_UI) {
            deviceListIndex = LOCAL_GROUP_UI;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            // Detaching stops the tree adapter from handling taps once deviceAdapter is bound
            // again.
            if (puDeviceTreeListViewAdapter != null){
                puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
                puDeviceTreeListViewAdapter.clearListener();
            }
            setDeviceDate(mcu.getSession().getPuChannelInfos());
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        } else if(type == REMOTE_GROUP_UI) {
            deviceListIndex = REMOTE_GROUP_UI;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            setDeviceDate(mcu.getSession().getPuChannelInfos());
            setPuRemoteGroupList();
        } else if (type == PEOPLE_GROUP_UI) {
            deviceListIndex = PEOPLE_GROUP_UI;
            listView.setVisibility(View.GONE);
            dispatchUserUiView.setVisibility(View.VISIBLE);
        }else if(type == COMMON_EQUIPMENT_UI){
            deviceListIndex = COMMON_EQUIPMENT_UI;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            if (puDeviceTreeListViewAdapter != null){
                puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
                puDeviceTreeListViewAdapter.clearListener();
            }
            SetTopManager.getInstance().getAllSetTopInfos((result, values) -> {
                if (result == 0) {
                    setTopInfos = (List<SetTopInfo>) values[0];
                    setCommonEquipmentData();
                    listView.setAdapter(deviceAdapter);
                    listView.setOnItemClickListener(this);
                    listView.setOnItemLongClickListener(this);
                }
            });
        }
    }

    /**
     * Shows the search results in a popup under the search box. In the remote tree a pick rebuilds
     * the list as that one device. Otherwise the root is expanded if needed, and the matching row
     * is scrolled to, expanded and followed by a scroll to the next row. The results are cleared
     * after a pick.
     */
    private void showTargetDevice() {
        View view = context.getLayoutInflater().inflate(R.layout.download_manager_filelist, null);
        ListView lv = (ListView) view.findViewById(R.id.file_list_id);
        //为ListView添加监听事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UiIndex == 2) {
                    showTargetDevice(deviceEntities.get(position).getdeviceID() + "");
                    popupWindow.dismiss();
                    deviceEntities.clear();
                } else{
                    // Calls the ListView's own click listener with a null view, which onItemClick
                    // does not use.
                    AdapterView.OnItemClickListener itemClickListener = listView.getOnItemClickListener();
                    if (!getVisibleDeviceCount().get(0).isExpanded()){
                        itemClickListener.onItemClick(listView, null, 0, 0);
                    }
                    for (int i = 0; i < getVisibleDeviceCount().size(); i++) {
                        if (getVisibleDeviceCount().get(i).getdeviceID().equals(deviceEntities.get(position).getdeviceID())){
                            listView.smoothScrollToPosition(i);
                            if (!getVisibleDeviceCount().get(i).isExpanded()){
                                itemClickListener.onItemClick(listView, null, i, 0);
                            }
                            // ++i moves to the row after the match, normally its first channel.
                            if (getVisibleDeviceCount().size() > ++i){
                                listView.smoothScrollToPosition(i);
                            }
                            break;
                        }
                    }
                    popupWindow.dismiss();
                    deviceEntities.clear();
                }
            }
        });
        //为ListView设置数据
        lv.setAdapter(new DeviceSearchAdapter(context, R.layout.download_manager_item, deviceEntities));
        //设置popwindow
        popupWindow = new PopupWindow(view, searchEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        //设置动画样式
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        //设置白色背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //弹出窗口
        popupWindow.showAsDropDown(searchEdit, 0, 0);
    }

    /**
     * Replaces both lists with the root plus the given online device and its media channels, all
     * flagged expanded and added at the end in creation order, then binds deviceAdapter. It
     * detaches the tree adapter first, so it is only called with the remote tree built.
     */
    public void showTargetDevice(String deviceId) {
        puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
        puDeviceTreeListViewAdapter.clearListener();
        mDeviceElementCount.clear();
        mDeviceElements.clear();
        DeviceElementEntity deviceElementTemp = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, true);
        mDeviceElementCount.add(deviceElementTemp);
        mDeviceElements.add(deviceElementTemp);

        for (BVCU_PUChannelInfo bvcu_PUChannelInfo : bvcu_PUChannelInfos) {
            if (bvcu_PUChannelInfo.pChannel.size() > 0) {
                if (bvcu_PUChannelInfo.iOnlineStatus == 0 || !bvcu_PUChannelInfo.szPUID.equals(deviceId)) {
                    continue;
                }
                DeviceElementEntity deviceElement1 = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(bvcu_PUChannelInfo), true, true, 1, 1, true);
                deviceElement1.setiOnlineStatus(bvcu_PUChannelInfo.iOnlineStatus);
                deviceElement1.setdeviceID(bvcu_PUChannelInfo.szPUID);
                mDeviceElements.add(deviceElement1);
                mDeviceElementCount.add(deviceElement1);
                int totalDeviceElementSize = mDeviceElements.size();
                int iOnlineStatus = bvcu_PUChannelInfo.iOnlineStatus;
                for (BVCU_PUOneChannelInfo bvcu_PUOneChannelInfo : bvcu_PUChannelInfo.pChannel) {
                    if ((bvcu_PUOneChannelInfo.iMediaDir & 0xF) != 0) {//0 不参与统计
                        // The channel's parent is the list size right after the device was
                        // appended, which equals the device's id.
                        DeviceElementEntity deviceElement2 = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(bvcu_PUOneChannelInfo), true, false, totalDeviceElementSize, 2, true);
                        deviceElement1.avChannelCounter();
                        deviceElement2.setiOnlineStatus(iOnlineStatus);
                        deviceElement2.setdeviceID(bvcu_PUOneChannelInfo.iChannelIndex + "");
                        deviceElement2.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(bvcu_PUChannelInfo.szPUID, bvcu_PUOneChannelInfo.iChannelIndex));
                        deviceElement2.setAVStreamDir(bvcu_PUOneChannelInfo.iMediaDir);
                        deviceElement2.setChannelIndex(bvcu_PUOneChannelInfo.iChannelIndex);
                        mDeviceElements.add(deviceElement2);
                        mDeviceElementCount.add(deviceElement2);
                    }
                }
            } else {
                if (bvcu_PUChannelInfo.iOnlineStatus == 0 || !bvcu_PUChannelInfo.szPUID.equals(deviceId)) {
                    continue;
                }
                // A device without channels becomes a leaf titled by its raw PUID.
                DeviceElementEntity deviceElementOnly1 = new DeviceElementEntity(mDeviceElements.size() + 1, bvcu_PUChannelInfo.szPUID, true, false, 1, 1, true);
                deviceElementOnly1.setiOnlineStatus(bvcu_PUChannelInfo.iOnlineStatus);
                deviceElementOnly1.setdeviceID(bvcu_PUChannelInfo.szPUID);
                mDeviceElements.add(deviceElementOnly1);
                mDeviceElementCount.add(deviceElementOnly1);
            }
        }
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /*设备树的点击事件*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mDeviceElementCount.get(position).isMhasChild()) { //树的叶子节点
            this.position = position;
            // 设置通道所属设备的ID
            mDeviceElementCount.get(position).setChannelDevicesId(returnParentEntity().getdeviceID());
            VideoPreviewOrNot(mDeviceElementCount.get(position), true, true);
            dismiss();
        }
        if (mDeviceElementCount.get(position).isExpanded()) {    //伸展状态->折叠
            mDeviceElementCount.get(position).setExpanded(false);
            DeviceElementEntity nodeCurrent = mDeviceElementCount.get(position);
            ArrayList<DeviceElementEntity> nodeRemove = new ArrayList<DeviceElementEntity>();
            //移除次级节点
            for (int i = position + 1; i < mDeviceElementCount.size(); i++) {
                if (nodeCurrent.getLevel() < mDeviceElementCount.get(i).getLevel()) {
                    nodeRemove.add(mDeviceElementCount.get(i));
                } else {
                    break;
                }
            }
            mDeviceElementCount.removeAll(nodeRemove);
            //更改设备列表的显示状态
            deviceAdapter.notifyDataSetChanged();
        } else {    //收缩状态->展开
            mDeviceElementCount.get(position).setExpanded(true);
            int level = mDeviceElementCount.get(position).getLevel() + 1;
            for (DeviceElementEntity deviceElement : mDeviceElements) {
                if (deviceElement.getParent() == mDeviceElementCount.get(position).getId()) {
                    deviceElement.setLevel(level);
                    deviceElement.setExpanded(false);
                    mDeviceElementCount.add(position + 1, deviceElement);
                }
            }
            markRedLocal();
            //更改设备列表的显示状态
            deviceAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Long press acts on level-1 device rows only and always returns true, so no click follows.
     * Event-source sessions are skipped. The first media channel's 0x04 and 0x08 bits decide which
     * popup items appear, and the popup needs the 0x04 bit or device-manager permission.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        /*长按事件只针对设备节点*/
        if (mDeviceElementCount.get(position).getLevel() == 1) {
            if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                return false;
            }
            this.position = position;
            String currentDeviceId = mDeviceElementCount.get(position).getdeviceID();
            BVCU_PUChannelInfo bvcu_pUChannelInfo = mcu.getSession().findPUChannelInfo(currentDeviceId);
            boolean isSiji = false;
            boolean isSupportShout = false;

            for (BVCU_PUOneChannelInfo bvcu_PUOneChannelInfo : bvcu_pUChannelInfo.pChannel) {
                if ((bvcu_PUOneChannelInfo.iMediaDir & 0xF) != 0) {//0 不参与统计
                    isSiji = ((bvcu_PUOneChannelInfo.iMediaDir & 0x4) == 0x4);
                    isSupportShout = ((bvcu_PUOneChannelInfo.iMediaDir & 0x8) == 0x8);
                    break;
                }
            }
            //长按弹出对讲/喊话窗口
            if (isSiji || UserObserver.hasDeviceManagerPermission()) {
                if (allowPopupWindow) {
                    showPttPopupView(view, position, isSiji, isSupportShout);
                } else {
                    ToastUtils.showToast(mcu, context.getString(R.string.VideoOpening));
                }
            } else {
                ToastUtils.showToast(mcu, context.getString(R.string.ShoutingAndTalkingAreNotSupported));
            }
        }
        return true;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }


    /**
     * @return 获取当前拍照的设备号
     */
    public String getCurrentSnapShotDeviceID() {
        return currentSnapShotDeviceID;
    }

    public void setCurrentSnapShotDeviceID(String currentSnapShotDeviceID) {
        this.currentSnapShotDeviceID = currentSnapShotDeviceID;
    }

    /**
     * 释放所有资源
     */
    public void destroy() {
        context.unregisterReceiver(mReceiver);
        context.unregisterReceiver(channelReceiver);
        EventBus.getDefault().unregister(this);
        //释放监听
        AudioHelper.GetAudioHelper().setOnVolumeChangeListener(null);
        //是否进入过设备列表 是否使用app关闭预览
        bOpened = false;
        handlerWarning.removeMessages(Delay_Open_Event_Source_device);
        // Quad mode ends recordings on each screen that has an entity and destroys all four
        // screens; otherwise only the single screen is handled.
        if (sharedTools.getShareInt("preview", 0) == 4) {
            //结束正在进行的录像
            if (tVideoRecord1 && displayScreenVertical.getPreviewEntityFour(1) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(1).getTokenVideo());
                tVideoRecord1 = false;

            }
            if (tVideoRecord2 && displayScreenVertical.getPreviewEntityFour(2) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(2).getTokenVideo());
                tVideoRecord2 = false;
            }
            if (tVideoRecord3 && displayScreenVertical.getPreviewEntityFour(3) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(3).getTokenVideo());
                tVideoRecord3 = false;
            }
            if (tVideoRecord4 && displayScreenVertical.getPreviewEntityFour(4) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(4).getTokenVideo());
                tVideoRecord4 = false;
            }
            //释放窗口
            displayScreenVertical.destroyDisplayScreen(1);
            displayScreenVertical.destroyDisplayScreen(2);
            displayScreenVertical.destroyDisplayScreen(3);
            displayScreenVertical.destroyDisplayScreen(4);
            //释放语音通道
            mcu.setVoice1(0);
            mcu.setVoice2(0);
            mcu.setVoice3(0);
            mcu.setVoice4(0);
        } else {
            //结束正在进行的录像
            if (tVideoRecord1 && displayScreenVertical.getPreviewEntity() != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntity().getTokenVideo());
                tVideoRecord1 = false;
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            }
            //释放窗口
            displayScreenVertical.destroyDisplayScreen(0);
            //释放语音通道
            mcu.setVoice1(0);
        }

        // 判断是否开启语音
        if (mcu.getTalkToken() != 0) {
            // 释放语音,播放通道id,语音方向
            mcu.getConnection().bye(mcu.getTalkToken());
            mcu.setTalkToken(0);
            mcu.setTalkDir(0);
            mcu.setDeviceID("0000");

            AudioHelper.GetAudioHelper().CaptureControl(false);
            AudioHelper.GetAudioHelper().stopRecordByCounter();
        }
        mcu.getConnection().getVideoPreviewManager().clear();
    }


    /**
     * 收到通道信息变化广播时刷新设备列表
     */
    private class ChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSearching) {
                return;
            }
            //缓存当前打开的节点
            mDeviceExpandes.clear();
            for (DeviceElementEntity deviceElement : mDeviceElements) {
                if (deviceElement.isExpanded()) {
                    mDeviceExpandes.add(deviceElement);
                }
            }
            bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
            if (deviceListIndex == COMMON_EQUIPMENT_UI) {
                SetTopManager.getInstance().getAllSetTopInfos((code, infos) -> {
                    if (0 == code) {
                        setTopInfos = (List<SetTopInfo>) infos[0];
                        setCommonEquipmentData();
                        channelReceiverAction();
                        deviceAdapter.notifyDataSetChanged();
                        if (popupLongWindow != null && popupLongWindow.isShowing()) {
                            popupLongWindow.dismiss();
                        }
                    }
                });
                return;
            }
            setDeviceDate(bvcu_PUChannelInfos);
            channelReceiverAction();
            if (deviceListIndex == REMOTE_GROUP_UI) {
                setPuRemoteGroupList();
            } else {
                deviceAdapter.notifyDataSetChanged();
            }
            if (popupLongWindow != null && popupLongWindow.isShowing()) {
                popupLongWindow.dismiss();
            }
        }
    }

    //根据设备ID获取UA名称
    public String getUaNameByDeviceId(String uaName) {
        return uaInfoMap.get(uaName);
    }

    /**
     * 根据设备ID获取设备节点
     */
    public DeviceElementEntity getEntityByDeviceId(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (int i = 0; i < mDeviceElements.size(); i++) {
            if (deviceId.equals(mDeviceElements.get(i).getdeviceID())) {
                return mDeviceElements.get(i);
            }
        }
        return null;
    }

    public DialogDeviceListCallBack getDialogDeviceListCallBack() {
        return dialogDeviceListCallBack;
    }

    public void closePreviewClick() {
        dialogDeviceListCallBack.closePerform();
    }

    /**
     * Handles talk state, event-source invite visibility, device list updates and the completion
     * of asynchronous previews; registered in registerAReceiver.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "PPTstate":
                    String Pstate = intent.getStringExtra("Pstate");
                    // On a final talk state, redraws whichever adapter the current list uses.
                    if (Pstate.equals("stateSuccess") || Pstate.equals("stopPPT") || Pstate.equals("stateFail")) {
                        if (deviceListIndex == REMOTE_GROUP_UI) {
                            puDeviceTreeListViewAdapter.notifyDataSetChanged();
                        } else {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                    //speak and listen
                    boolean truemode = (mcu.getTalkDir() & 4) == 4 && (mcu.getTalkDir() & 8) == 8;
                    if (intent.getStringExtra("Pstate").equals("stateing")) {
                        titleText.setText(context.getString(R.string.VideoOpening));
                    } else if (intent.getStringExtra("Pstate").equals("stateSuccess")) {
                        if (truemode) {
                            titleText.setText(context.getString(R.string.TalkSuccess));
                            ToastUtils.showToast(context, context.getString(R.string.TalkSuccess));
                        } else {
                            titleText.setText(context.getString(R.string.ShoutSuccessfully));
                            ToastUtils.showToast(context, context.getString(R.string.ShoutSuccessfully));
                        }
                        // Success starts the volume meter; stopPPT stops it.
                        startImageTalk();
                    } else if (intent.getStringExtra("Pstate").equals("stateFail")) {
                        // -65511: channel occupied
                        if (intent.getIntExtra("iResult", -65536) == -65511) {
                            titleText.setText(context.getString(R.string.ChannelOccupied));
                        } else {
                            if (truemode) {
                                titleText.setText(context.getString(R.string.TalkFailing));
                                ToastUtils.showToast(context, context.getString(R.string.TalkFailing));
                            } else {
                                titleText.setText(context.getString(R.string.ShoutFailed));
                                ToastUtils.showToast(context, context.getString(R.string.ShoutFailed));
                            }
                        }

                    } else if (intent.getStringExtra("Pstate").equals("stopPPT")) {
                        titleText.setText(deviceListIndex == 4 ? context.getString(R.string.CommonEquipment) : context.getString(R.string.DeviceOnline));
                        stopImageTalk();
                    }
                    break;
                case "mcu.event.source.invite.show":
                    deviceListLayout.setVisibility(View.GONE);
                    eventSourceinviteLayout.startAnimation(layoutAppearAnimation);
                    eventSourceinviteLayout.setVisibility(View.VISIBLE);
                    titleText.setText(context.getString(R.string.Dispatch_online_contacts));
                    reFreshBtn.setVisibility(View.INVISIBLE);
                    // The invite broadcast also makes the dialog visible if it was hidden.
                    show();
                    break;
                case "mcu.event.source.invite.hide":
                    deviceListLayout.setVisibility(View.VISIBLE);
                    eventSourceinviteLayout.setVisibility(View.GONE);
                    titleText.setText(deviceListIndex == 4 ? context.getString(R.string.CommonEquipment) : context.getString(R.string.DeviceOnline));
                    reFreshBtn.setVisibility(View.VISIBLE);
                    break;
                // New device list: rebuilds the tree or the local rows for the current mode, and
                // fetches favourites every time but rebuilds from them only when favourites are
                // shown.
                case "com.mivibex.deviceList":
                    bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
                    Log.i(TAG, "bvcu_PUChannelInfos----->" + bvcu_PUChannelInfos.size());
                    if (deviceListIndex == REMOTE_GROUP_UI) {
                        setPuRemoteGroupList();
                    } else if (deviceListIndex != 4) {
                        setDeviceDate(bvcu_PUChannelInfos);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    SetTopManager.getInstance().getAllSetTopInfos((code, results) -> {
                        if (code == 0) {
                            setTopInfos = (List<SetTopInfo>) results[0];
                            if (deviceListIndex == COMMON_EQUIPMENT_UI) {
                                setCommonEquipmentData();
                            }
                        }
                    });
                    break;
                // Finishes an asynchronous open. The current entity becomes the chosen, previewing
                // device, its transfer state is set from cVideo and cVoice, and the stream is
                // opened. In the people list the saved currentDeviceId is opened on channel 0 and
                // the method returns. Otherwise the row at position and its parent are recorded
                // for the screen whose id matches displayScreenVertical.
                case "videoPreviewChanged":
                    if (deviceListIndex != 3) {
                        initRadioGroup();
                    }
                    // Needs setDialogDeviceList to have run, and the entity must exist whenever
                    // cVideo or cVoice is set.
                    videoPreviewEntity = channelManagerVertical.getVideoPreviewEntity();
                    if (videoPreviewEntity != null) {
                        mcu.setCurrentChooseDeviceId(videoPreviewEntity.getDeviceID());
                        mcu.setPreviewing(true);
                    }
                    Log.d(TAG, "----------------- videoPreviewEntity " + videoPreviewEntity);
                    Log.d(TAG, "----------------- videoPreviewEntity2 " + new Gson().toJson(videoPreviewEntity));
                    if (cVideo && cVoice) {
                        videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
                        displayScreenVertical.previewStateImage("videoVoice");
                        if (deviceListIndex == PEOPLE_GROUP_UI) {
                            channelManagerVertical.openInvite(currentDeviceId, 0, 10, false);
                            channelManagerVertical.ptzattr(currentDeviceId, 0);
                            return;
                        } else {
                            // 10 is video (2) plus voice (8), opened on the row at position.
                            mVoiceVideoTransfer(10, null);
                        }
                    } else if (cVideo && !cVoice) {
                        videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
                        mVoiceVideoTransfer(2, null);
                        displayScreenVertical.previewStateImage("video");
                    } else if (!cVideo && cVoice) {
                        videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
                        mVoiceVideoTransfer(8, null);
                        displayScreenVertical.previewStateImage("voice");
                    }
                    DeviceElementEntity newGetParENT = returnParentEntity();
                    if (displayScreenVertical.getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                        mcu.setDisplayEntity1(mDeviceElementCount.get(position));
                        mcu.setLastChannelEntity1(newGetParENT);
                        mcu.setParentEntity1(newGetParENT);

                    } else if (displayScreenVertical.getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
                        mcu.setDisplayEntity2(mDeviceElementCount.get(position));
                        mcu.setLastChannelEntity2(newGetParENT);
                        mcu.setParentEntity2(newGetParENT);
                    } else if (displayScreenVertical.getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
                        mcu.setDisplayEntity3(mDeviceElementCount.get(position));
                        mcu.setLastChannelEntity3(newGetParENT);
                        mcu.setParentEntity3(newGetParENT);
                    } else if (displayScreenVertical.getId() == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
                        mcu.setDisplayEntity4(mDeviceElementCount.get(position));
                        mcu.setLastChannelEntity4(newGetParENT);
                        mcu.setParentEntity4(newGetParENT);
                    }
                    break;
            }
        }
    }

}
