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

public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    public static final int LOCAL_GROUP_UI = 1;
    public static final int REMOTE_GROUP_UI = 2;
    public static final int PEOPLE_GROUP_UI = 3;
    public static final int COMMON_EQUIPMENT_UI = 4;
    private String TAG = "DialogPreview";
    private Activity context;
    private LayoutInflater inflater;
    private View convertView;

    private DeviceElementEntity DeviceElement1;
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();// 用来存放忽略掉root节点的所有在线左右的设备列表
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
    protected ArrayList<DeviceElementEntity> mDeviceExpandes = new ArrayList<DeviceElementEntity>();
    protected DeviceAdapter deviceAdapter = null; // 总设备列表适配器
    protected ListView listView = null;
    protected MCUApplication mcu;
    /**
     * 配置我的配置xml文件（很多数据都需要从该文件中读取，所以就应该实例化）
     */
    private SharedPreferences shared;
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    private List<SetTopInfo> setTopInfos = null; // 机顶盒
    private SharedTools sharedTools;
    /**
     * 所有按钮，显示在跟目录中
     */
    private ImageButton refreshBtn, searchBtn, reFreshBtn;
    private RelativeLayout retractionListBtn;
    private TextView setTopBtn, modifyDeviceNameBtn, titleText;
    private LinearLayout deviceListLayout, eventSourceinviteLayout;
    private boolean bShowAll = false;
    private ChannelReceiver channelReceiver = new ChannelReceiver();
    private Receiver mReceiver;
    /**
     * COMMON_EQUIPMENT_UI is also used: it loads the set-top list and switches the title text.
     */
    protected int deviceListIndex = LOCAL_GROUP_UI; // 1:本级设备列表　2:远程设备列表

    protected ArrayList<PuNodeBean> mDatas = new ArrayList<PuNodeBean>();
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;

    private boolean bRefresh = true;
    private int UiIndex = 1;// 1:本级设备UI 2:领导一级 3:值班员二级
    private boolean bClick = true;// 单击

    /**
     * 用于点击抓拍
     */
    private boolean bOpened = false;// 用来记录两次抓拍间隔时间
    private long snapshotClickTime = 0;
    private String currentSnapShotDeviceID = "";// 用来记录设备号，因为每次点击抓图的时候必须预览当前抓拍

    private boolean allowPopupWindow = true;// 用来记录抓拍的时候是否pop开启
    protected PopupWindow popupClickWindow = null; // 单击
    protected PopupWindow popupLongWindow = null; // 长按
    private PopupWindow popupWindow = null;
    private PopupWindow ptzPopupWindow = null;
    private PopupWindow mapPopupWindow = null;

    /**
     * 事件源相关
     */
    private NoticeEventSourceEntity noticeEventSourceEntity;
    private AlphaAnimation layoutAppearAnimation, layoutDisappearAnimation;
    /**
     * 和通道预览相关
     */
    private DisplayChannelManagerVertical channelManagerVertical; // 固定到某个固定窗体数据管理
    private VideoPreviewEntity videoPreviewEntity;
    private EditText searchEdit;
    public DispatchUserUiView dispatchUserUiView; // 个人
    private RelativeLayout search_layout, onlineDeviceLayout;
    private ImageView cancel_search_image_btn, talkVolumeImageView;// 搜索图片,对讲音量图标
    private CheckBox checkBoxAudioVideoPreview, checkBoxPPT, checkBoxShout;
    private String currentDeviceId;
    private boolean isPTTNow;
    private int position;
    private boolean isSearching = false;
    private ArrayList<DeviceElementEntity> deviceEntities = new ArrayList<DeviceElementEntity>();
    private int previewWindowNumber = 1;// 预览窗体个数
    private int sizeWidth, sizeHeight;

    private HashMap<String, String> uaInfoMap = new HashMap<String, String>();
    /**
     * Must stay different from 7, which handlerWarning also handles.
     */
    private final int Delay_Open_Event_Source_device = 8;

    private Handler handlerWarning = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) { // 当点击预览预案时时候，应该需要延迟刷新，没有名字显示为状态未定
                displayScreenVertical.onChangeDisplayScreen();
            } else if (msg.what == Delay_Open_Event_Source_device) {
                DeviceElementEntity deviceElement = (DeviceElementEntity) msg.obj;
                if (channelManagerVertical == null) {
                    // Re-posts itself every 200 ms while channelManagerVertical is null, so the
                    // preview only opens once the channel manager exists; it keeps retrying for as
                    // long as the field stays null.
                    BVHandlerUtils
                            .sendMessageDelayed(handlerWarning, Delay_Open_Event_Source_device, deviceElement, 200);
                } else {// 开启事件设备预览,当前PU通道不存在的时候直接抛出异常
                    VideoPreviewOrNot(deviceElement, true, true);
                }

            }
        }
    };
    private Handler handler = new Handler();

    private int iLevel = 0;
    private HashMap<String, Integer> groupNodeIDList = new HashMap<String, Integer>();
    private HashMap<String, Integer> containPUIDList = new HashMap<String, Integer>();
    private boolean cVoice = false;
    private boolean cVideo = false;
    private boolean tVideoRecord1 = false;
    private boolean tVideoRecord2 = false;
    private boolean tVideoRecord3 = false;
    private boolean tVideoRecord4 = false;
    private boolean tAudioRecord1 = false;
    private boolean tAudioRecord2 = false;
    private boolean tAudioRecord3 = false;
    private boolean tAudioRecord4 = false;

    /**
     * The layout is inflated here, so convertView already exists when onCreate passes it to
     * setContentView.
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

        // -2 is WindowManager.LayoutParams.WRAP_CONTENT: the panel is as wide as its content and
        // as tall as the screen, pinned to the right edge by the gravity below.
        dialogWindow.setLayout(-2, WindowManager.LayoutParams.MATCH_PARENT);
        // A dim of 0 leaves the screen behind the panel undarkened.
        dialogWindow.setDimAmount(0.0f);
        dialogWindow.setGravity(Gravity.RIGHT);
        // initView must come first: initListener and initData use the views it looks up, such as
        // listView and searchEdit.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        registerAReceiver();
        EventBus.getDefault().register(this);
        AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);
        mcu = (MCUApplication) context.getApplicationContext();
        // Clears the enabled-channel map each time the dialog is created, so the list starts with
        // no channel marked enabled.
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

        // When the fade-out ends, the device list comes back in place of the event source layout,
        // and the title follows the current mode.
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
        // The adapter shows mDeviceElementCount directly, so any change to that list needs
        // notifyDataSetChanged to appear.
        deviceAdapter = new DeviceAdapter(context, R.layout.device_item,
                mDeviceElementCount);
        // REMOTE_GROUP_UI shows the tree list; every other mode shows the flat device list with
        // this dialog as the click listener.
        if (deviceListIndex == REMOTE_GROUP_UI) {
            setPuRemoteGroupList();
        } else {
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
        }
        searchEdit.setHint(context.getString(R.string.pleaseInputDeviceName) + "/ID");
        // 加载本级设备列表
        bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        // getPuChannelInfos must not return null here, because size() is called on it directly.
        Log.i(TAG, "bvcu_PUChannelInfos----->" + bvcu_PUChannelInfos.size());

        setDeviceDate(bvcu_PUChannelInfos);

        if (deviceListIndex == COMMON_EQUIPMENT_UI) {
            SetTopManager.getInstance().getAllSetTopInfos((code, result) -> {
                // 0 means success, and result[0] then holds the set-top list. Any other code
                // leaves setTopInfos unchanged.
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
        listView.setOnItemLongClickListener(this);
        // 以下是对讲准备动作
        mcu.setTalkToken(0); // 上来我们并没有被赋予权限
        mcu.setTalkDir(0); // 上来设置这个允许被抢夺的参数
        mcu.setDeviceID("0000");// 上来设置一个错误的”0000“
        MCUBroadCast.registerBoradcastReceiver("mcu_channel", context,
                channelReceiver); // 注册

        // When launched from an event source, its device is expanded in the list and previewed
        // after a delay.
        if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
            noticeEventSourceEntity = PrimaryActivity.getEventSourceEntity(mcu);

            eventSourceAction(noticeEventSourceEntity);
        }
        // The stored value must be an integer string, or parseInt throws; "1" is used when the key
        // is absent.
        previewWindowNumber = Integer.parseInt(shared.getString("preview", "1"));
    }

    protected void eventSourceAction(NoticeEventSourceEntity noticeEventSourceEntity) { // 增加事件源
        // Needs mDeviceElementCount to hold at least the root row; an empty list throws here.
        mDeviceElementCount.get(0).setExpanded(true);
        for (DeviceElementEntity deviceElementEn : mDeviceElements) {
            if (deviceElementEn.getParent() == mDeviceElementCount.get(0).getId()) {
                deviceElementEn.setLevel(1);
                deviceElementEn.setExpanded(false);
                if (deviceElementEn.getdeviceID().equals(noticeEventSourceEntity.getId())) {
                    deviceElementEn.setExpanded(true);
                }
                // Each child is inserted at index 1, directly under the root, so children end up
                // in reverse order: children A, B, C give root, C, B, A.
                mDeviceElementCount.add(1, deviceElementEn);
            }
        }
        int idPosition = getPositionForEventSourceID(noticeEventSourceEntity.getId());
        // getPositionForEventSourceID returns -1 when the event source is not a row, and then
        // nothing is expanded or previewed.
        if (idPosition >= 0) { // 当当前事件源节点存在的时候才需要展开
            position = idPosition + 1;
            for (DeviceElementEntity deviceElementEn : mDeviceElements) {
                if (deviceElementEn.getParent() == mDeviceElementCount.get(idPosition).getId()) {// 展开当前子节点
                    deviceElementEn.setLevel(2);
                    deviceElementEn.setExpanded(false);
                    // All children go in at the same position, so they are reversed as well, and
                    // the row at position afterwards is the last matching child in
                    // mDeviceElements.
                    mDeviceElementCount.add(position, deviceElementEn);
                }
            }

            // The row now at position is the one previewed after 500 ms. Messages run on this
            // handler's thread, so this cannot fire before initData returns.
            BVHandlerUtils.sendMessageDelayed(handlerWarning, Delay_Open_Event_Source_device,
                    mDeviceElementCount.get(position), 500);

        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first row whose deviceID matches, or -1 if none does.
     */
    private int getPositionForEventSourceID(String deviceID) {
        for (DeviceElementEntity deviceElementEntity : mDeviceElementCount) {
            // Every row must have a non-null deviceID, since equals is called on it.
            if (deviceElementEntity.getdeviceID().equals(deviceID)) {
                int position = mDeviceElementCount.indexOf(deviceElementEntity);
                return position;
            }
        }
        return -1;
    }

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
        // Same lookup as a few lines above; the field ends up holding the same view.
        eventSourceinviteLayout = (LinearLayout) convertView.findViewById(R.id.main_event_source_invite_fragment_layout);
        // Uses the same view id as refreshBtn, so refreshBtn and reFreshBtn refer to one button.
        reFreshBtn = (ImageButton) convertView.findViewById(R.id.main_device_list_dialog_refresh);
        talkVolumeImageView = (ImageView) convertView.findViewById(R.id.main_device_list_talk_volume_image_view);
        dispatchUserUiView.showBottomUI(false);
        dispatchUserUiView.changeListViewMargin();
        dispatchUserUiView.hideCheckbox();
        dispatchUserUiView.hideOnlineListCheckBox();
        dispatchUserUiView.setItemOnClickable(true);
        dispatchUserUiView.setIsDispatchUserUI(true);
    }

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

        void previewing(boolean preview);

        void setToolAble(boolean able);

        void setPTTBtnDrawable(int state);

        void setShoutBtnDrawable(int state);
    }

    private DialogDeviceListCallBack dialogDeviceListCallBack;

    private boolean bRecord = false;

    private DisplayScreenVertical displayScreenVertical; // 动态显示当前所有预览窗口管理

}
