/*
 * Shows the session's devices and their channels in one list view that switches among three modes:
 * a local tree kept as flat entity lists and drawn by DeviceAdapter, a server-group tree built as
 * PuNodeBean nodes for PuDeviceTreeListViewAdapter, and a dispatch view that replaces the list.
 * setDeviceDate rebuilds the full entity list from session channel info. Expanding or collapsing a
 * local row then copies entities into or out of the visible list by parent id and level.
 * setPuRemoteGroupList builds the server tree from the queried groups, their members and the
 * session, numbering nodes in creation order. Two broadcast receivers and an EventBus handler
 * refresh or rebuild whichever mode deviceListIndex names, and the application's enabled-channel
 * map decides which channel rows get the display flag.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.mivibex.adapter.BVCU_PUCFG_GroupInfo;
import com.mivibex.adapter.BVCU_PUCFG_GroupItem;
import com.mivibex.adapter.BVCU_PUCFG_GroupPU;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SharedTools;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceAdapter;
import com.mivibex.view.putree.PuDeviceTreeListViewAdapter;
import com.mivibex.view.putree.PuNode;
import com.mivibex.view.putree.PuNodeBean;
import com.mivibex.view.putree.PuTreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the item click and long-click listener for the local list; tree clicks, long presses and
 * event-source handling go to empty protected hooks.
 */
public class BaseDeviceListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /*
     * 布局窗口定义
     */
    protected ScrollView scrollView;
    protected LinearLayout previewToolLayout;
    protected ImageButton videoBtn, voiceBtn, talkBtn, videoRecordBtn, snapshotBtn, showMapBtn;
    protected ImageButton videoVoiceBtn, closeBtn;
    /**
     * The one list view shared by the local and remote modes; each mode swaps in its own adapter.
     */
    protected ListView listView = null;
    public DispatchUserUiView dispatchUserUiView;//调度
    protected PopupWindow popupClickWindow;
    /**
     * Only this popup is touched here: ChannelReceiver dismisses it after a rebuild.
     */
    protected PopupWindow popupLongWindow;
    private SharedPreferences shared;

    protected SharedTools sharedTools;
    protected MCUApplication mcu;
    private String TAG = "BaseDeviceFragment";
    /**
     * Last snapshot read from the session; showTargetDevice filters this copy rather than reading
     * the session again.
     */
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    /**
     * When true, setDeviceDate also adds devices whose online status is 0.
     */
    private boolean bShowAll = false;
    private Receiver mReceiver;
    private ChannelReceiver channelReceiver = new ChannelReceiver();
    /**
     * Every refresh path checks this to pick which adapter to notify; any value other than
     * REMOTE_GROUP_UI makes them notify deviceAdapter.
     */
    protected int deviceListIndex = LOCAL_GROUP_UI;//1为本地分组，2为联网分组，3为调度

    /**
     * Flat node list for the server-group tree; ids start at 1 for the server root and each node
     * names its parent by id.
     */
    protected ArrayList<PuNodeBean> mDatas = new ArrayList<PuNodeBean>();
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;

    // 本地分组相关
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();
    /**
     * Every entity built by the last rebuild, newest first because each is inserted at index 0,
     * while mDeviceElementCount above holds only the rows now shown and backs deviceAdapter.
     */
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
    /**
     * Scratch list that ChannelReceiver fills with expanded entities before a rebuild so it can
     * restore them.
     */
    protected ArrayList<DeviceElementEntity> mDeviceExpandes = new ArrayList<DeviceElementEntity>();
    protected DeviceAdapter deviceAdapter = null;
    /**
     * Root row of the latest setDeviceDate; ChannelReceiver expands it after rebuilding.
     */
    private DeviceElementEntity deviceElement;
    /**
     * Read from the "preview" preference in onCreateView, default 1.
     */
    protected int previewWindowNumber = 1;
    /**
     * Set through setSearchStatus; while true, ChannelReceiver ignores channel broadcasts.
     */
    private boolean isSearching = false;
    // 服务器分组相关
    public static final int LOCAL_GROUP_UI = 1, REMOTE_GROUP_UI = 2, PEOPLE_GROUP_UI = 3;
    private NoticeEventSourceEntity noticeEventSourceEntity;
    /**
     * Maps a server group ID to the tree node id given to it, so later groups can find their
     * parent node.
     */
    private HashMap<String, Integer> groupNodeIDList = new HashMap<String, Integer>();
    /**
     * PUIDs already placed under some group; only the keys matter, so these devices are not
     * repeated under the root.
     */
    private HashMap<String, Integer> containPUIDList = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater_.inflate(R.layout.device_fragment, null);
        listView = (ListView) view.findViewById(R.id.device_list_view);
        dispatchUserUiView = (DispatchUserUiView) view.findViewById(R.id.dispatch_directories_view_user_view);
        previewToolLayout = (LinearLayout) view.findViewById(R.id.videoPreviewTool_Layout);
        scrollView = (ScrollView) view.findViewById(R.id.videoPreviewTool_scrollview);
        videoVoiceBtn = (ImageButton) view.findViewById(R.id.video_voice_btn);
        videoBtn = (ImageButton) view.findViewById(R.id.video_btn);
        voiceBtn = (ImageButton) view.findViewById(R.id.voice_btn);
        talkBtn = (ImageButton) view.findViewById(R.id.talk_btn);
        videoRecordBtn = (ImageButton) view.findViewById(R.id.video_record_btn);
        snapshotBtn = (ImageButton) view.findViewById(R.id.video_snapshot_btn);
        showMapBtn = (ImageButton) view.findViewById(R.id.main_device_list_map_button);
        closeBtn = (ImageButton) view.findViewById(R.id.close_btn);
        dispatchUserUiView.showBottomUI(false);//先隐藏下方搜索的按钮
        dispatchUserUiView.changeListViewMargin();//改变listview的margin，以便能使listview占满全屏
        dispatchUserUiView.hideCheckbox();//隐藏checkbox
        dispatchUserUiView.hideOnlineListCheckBox();//隐藏在线过滤按钮
        dispatchUserUiView.setItemOnClickable(true);
        dispatchUserUiView.setIsDispatchUserUI(true);//设置列表的长按事件
        // Lets a long press on a row open a context menu, which works because onItemLongClick
        // returns false.
        registerForContextMenu(listView);
        shared = getActivity().getSharedPreferences(getActivity().getString(R.string.MCUShareXML), 0);
        // The preference is stored as text, so it is parsed; an absent value gives 1.
        previewWindowNumber = Integer.parseInt(shared.getString("preview", "1"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 本地分组相关信息
        sharedTools = new SharedTools(getActivity());
        mcu = (MCUApplication) getActivity().getApplication();

        // Clears which channels are marked enabled, so no row gets the display flag until the map
        // is filled again.
        if (null != mcu.getEnabledChannelDeviceIdMap()) {
            mcu.getEnabledChannelDeviceIdMap().clear();
        }
        // The local entity lists are built in every mode, since deviceAdapter is created from them
        // below.
        bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        Log.i(TAG, "bvcu_PUChannelInfos----->" + bvcu_PUChannelInfos.size());

        setDeviceDate(bvcu_PUChannelInfos);
        // The adapter keeps the same mDeviceElementCount object, so later rebuilds only need
        // notifyDataSetChanged.
        deviceAdapter = new DeviceAdapter(getActivity(), R.layout.device_item, mDeviceElementCount);
        // deviceListIndex starts as LOCAL_GROUP_UI, so this branch runs only if it was changed
        // before this point.
        if (deviceListIndex == REMOTE_GROUP_UI) {
            // 服务器分组相关
            setPuRemoteGroupList();
        } else {
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
        }
        // The long-click listener is set in both modes and always returns false.
        listView.setOnItemLongClickListener(this);
        // Resets talk state and the current device ID to fixed starting values on each creation.
        mcu.setTalkToken(0);
        mcu.setTalkDir(0);
        mcu.setDeviceID("0000");
        registerReceiver();
        // Channel broadcasts rebuild the list while keeping expanded devices; see ChannelReceiver.
        MCUBroadCast.registerBoradcastReceiver("mcu_channel", getActivity(), channelReceiver);

        // When the activity was started for a device event, its source entity goes to
        // eventSourceAction once the list exists.
        if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
            noticeEventSourceEntity = PrimaryActivity.getEventSourceEntity(mcu);
            eventSourceAction(noticeEventSourceEntity);
        }
    }

    /**
     * Returns the live list shown on screen, not a copy, so callers see later expansion and
     * rebuilds.
     */
    public List<DeviceElementEntity> getVisibleDeviceCount() {
        return mDeviceElementCount;
    }

    /**
     * Returns the live full entity list, newest entity first.
     */
    public List<DeviceElementEntity> getAllDeviceCount() {
        return mDeviceElements;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Toggles the tapped row by editing mDeviceElementCount in place. Collapsing removes the
     * deeper rows that follow it. Expanding finds every entity whose parent equals the row's id
     * and inserts each right after the row; since mDeviceElements is newest first, these inserts
     * reverse it again. Example: with devices A (id 2) and B (id 5) under the root, the walk meets
     * B first and puts it at 1, then A at 1, giving root, A, B in session order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mDeviceElementCount.get(position).isExpanded()) {
            mDeviceElementCount.get(position).setExpanded(false);
            DeviceElementEntity deviceElementEntity = mDeviceElementCount.get(position);
            List<DeviceElementEntity> toBeRemove = new ArrayList<DeviceElementEntity>();
            // A row's descendants follow it directly and are deeper, so the first row that is not
            // deeper ends its subtree.
            for (int i = position + 1; i < mDeviceElementCount.size(); i++) {
                if (deviceElementEntity.getLevel() < mDeviceElementCount.get(i).getLevel()) {
                    toBeRemove.add(mDeviceElementCount.get(i));
                } else {
                    break;
                }
            }
            // Only visible rows are removed; descendants keep their expanded flags in
            // mDeviceElements, but re-expanding resets each child to collapsed.
            mDeviceElementCount.removeAll(toBeRemove);
            deviceAdapter.notifyDataSetChanged();
        } else {
            mDeviceElementCount.get(position).setExpanded(true);
            int level = mDeviceElementCount.get(position).getLevel();
            for (DeviceElementEntity deviceElementEntity : mDeviceElements) {
                if (deviceElementEntity.getParent() == mDeviceElementCount.get(position).getId()) {
                    // Levels are set from the parent at expand time, so a child always sits one
                    // deeper than the row it was opened from.
                    deviceElementEntity.setLevel(level + 1);
                    deviceElementEntity.setExpanded(false);
                    mDeviceElementCount.add(position + 1, deviceElementEntity);
                }
            }
            // Only expanding can add channel rows, so display flags are refreshed here and not on
            // collapse.
            markRedLocal();
            deviceAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Sets the display flag on channel-bearing tree nodes by whether their device PUID is in the
     * application's enabled-channel map. With true it marks the PuNodeBean list before an adapter
     * is built from it; with false it marks the adapter's own nodes and redraws. Either way the
     * check is per device, so every channel of an enabled device is marked alike.
     */
    protected void markRedRemote(boolean localGroup) {
        if (localGroup) {
            if (null == mDatas) {
                return;
            }
            for (int i = 0; i < mDatas.size(); i++) {//相机
                if (null != mDatas.get(i).getOneChannelInfo()) {
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(mDatas.get(i)
                            .getPuChannelInfo().szPUID)) {
                        mDatas.get(i).setDisplay(true);
                    } else {
                        mDatas.get(i).setDisplay(false);
                    }
                }
            }
        } else {
            // The tree adapter exists only after setPuRemoteGroupList has run.
            if (null == puDeviceTreeListViewAdapter) {
                return;
            }
            List<PuNode> list = puDeviceTreeListViewAdapter.getmNodes();
            for (int i = 0; i < list.size(); i++) {
                if (null != list.get(i).getObject2()) {
                    BVCU_PUChannelInfo puChannelInfo = (BVCU_PUChannelInfo) list.get(i).getObject();
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(puChannelInfo.szPUID)) {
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
     * Marks each visible channel row (level 2) by whether its device, the nearest level-1 row
     * above it, is in the enabled-channel map, then redraws. Returns early until deviceAdapter is
     * created in onActivityCreated.
     */
    protected void markRedLocal() {
        if (null == deviceAdapter) {
            return;
        }
        for (int i = 0; i < mDeviceElementCount.size(); i++) {
            if (mDeviceElementCount.get(i).getLevel() == 2) {
                // Index 0 is always the level-0 root, so a level-2 row is never at index 0 and the
                // walk back to its owning level-1 row stays in range.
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
     * Returns false so the long press is not consumed and the context menu registered in
     * onCreateView can show.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        return false;
    }

    /**
     * Registers on the activity for device-list updates and push-to-talk state; the receiver is
     * kept in mReceiver so onDestroy can unregister the same object.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.deviceList");
        filter.addAction("PPTstate");
        getActivity().registerReceiver(mReceiver, filter);

    }

    /**
     * Runs on the main thread, where adapters must be notified; message type 22 only redraws the
     * current mode's adapter without rebuilding data, and in dispatch mode that is deviceAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        if (event.getMessageType() == 22) {
            if (deviceListIndex == REMOTE_GROUP_UI) {
                puDeviceTreeListViewAdapter.notifyDataSetChanged();
            } else {
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers reach into this fragment's fields, so they are unregistered here before
        // the fragment is destroyed.
        getActivity().unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(channelReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds mDeviceElements from the given channel info and resets the visible list to the root
     * row alone, so any expansion is lost. Ids come from the list size and each new entity goes to
     * index 0, so right after adding a device the list size equals its id, which parent then holds
     * for its channels. Example: one online device with channels 0 and 1 gives root id 1, device
     * id 2, and channels ids 3 and 4 with parent 2, stored as [ch1, ch0, device, root].
     */
    public void setDeviceDate(List<BVCU_PUChannelInfo> puChannelInfos) {
        mDeviceElementCount.clear();
        mDeviceElements.clear();

        // Root row, level 0, labelled with the saved login address and port; every device row
        // names id 1 as its parent.
        deviceElement = new DeviceElementEntity(1,
                getServiceString(), false, true, 0, 0, false);
        mDeviceElementCount.add(deviceElement);
        mDeviceElements.add(deviceElement);
        // An empty input leaves only the root in both lists.
        if (puChannelInfos.size() > 0) {
            for (int i = 0; i < puChannelInfos.size(); i++) {
                BVCU_PUChannelInfo puChannelInfo = puChannelInfos.get(i);
                if (puChannelInfo.pChannel.size() > 0) {
                    // Any nonzero online status counts as online here.
                    if (puChannelInfo.iOnlineStatus != 0) {
                        DeviceElementEntity deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(puChannelInfo), true, true, 1, 1, false);
                        deviceElementEntity.setiOnlineStatus(puChannelInfo.iOnlineStatus);
                        deviceElementEntity.setdeviceID(puChannelInfo.szPUID);
                        Log.i(TAG, "setdeviceID----->" + puChannelInfo.szPUID);
                        mDeviceElements.add(0, deviceElementEntity);
                        int parent = mDeviceElements.size(), iOnlineStatus = puChannelInfo.iOnlineStatus;
                        for (BVCU_PUOneChannelInfo pUOneChannelInfo : puChannelInfo.pChannel) {
                            // Channel indexes outside 0 to 65535 are skipped, in this list and in
                            // the remote tree alike.
                            if (pUOneChannelInfo.iChannelIndex >= 0 && pUOneChannelInfo.iChannelIndex <= 65535) {
                                DeviceElementEntity channel = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(pUOneChannelInfo), true, false, parent, 2, false);
                                // Counts each accepted channel on its device row.
                                deviceElementEntity.avChannelCounter();
                                channel.setiOnlineStatus(iOnlineStatus);
                                // A channel's deviceID holds its channel index as text, not the
                                // device PUID; markRedLocal reads the PUID from the parent row
                                // instead.
                                channel.setdeviceID(pUOneChannelInfo.iChannelIndex + "");
                                // The display flag starts from whether the preview manager already
                                // reports this device and channel as displayed.
                                channel.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(puChannelInfo.szPUID, pUOneChannelInfo.iChannelIndex));
                                channel.setAVStreamDir(pUOneChannelInfo.iMediaDir);
                                mDeviceElements.add(0, channel);
                            }
                        }
                    }
                } else {
                    if (puChannelInfo.iOnlineStatus != 0) {
                        // A device without channels is labelled with its PUID rather than its
                        // name.
                        DeviceElementEntity deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, puChannelInfo.szPUID, true, false, 1, 1, false);
                        deviceElementEntity.setiOnlineStatus(puChannelInfo.iOnlineStatus);
                        deviceElementEntity.setdeviceID(puChannelInfo.szPUID);
                        Log.i(TAG, "setdeviceID----->" + puChannelInfo.szPUID);
                        mDeviceElements.add(0, deviceElementEntity);

                    }
                }
            }

            // Second pass appends devices that are not online (status 0) after the
            // online ones. Their channels get no display state and no stream direction.
            if (bShowAll) {
                for (BVCU_PUChannelInfo puChannelInfo : puChannelInfos) {
                    if (puChannelInfo.pChannel.size() > 0) {
                        if (puChannelInfo.iOnlineStatus != 0) {
                            continue;
                        }

                        DeviceElementEntity deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(puChannelInfo), true, true, 1, 1, false);
                        deviceElementEntity.setiOnlineStatus(puChannelInfo.iOnlineStatus);
                        deviceElementEntity.setdeviceID(puChannelInfo.szPUID);
                        Log.i(TAG, "setdeviceID----->" + puChannelInfo.szPUID);
                        mDeviceElements.add(0, deviceElementEntity);
                        int parent = mDeviceElements.size(), iOnlineStatus = puChannelInfo.iOnlineStatus;
                        for (BVCU_PUOneChannelInfo pUOneChannelInfo : puChannelInfo.pChannel) {
                            if (pUOneChannelInfo.iChannelIndex >= 0 && pUOneChannelInfo.iChannelIndex <= 65535) {
                                DeviceElementEntity channel = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(pUOneChannelInfo), true, false, parent, 2, false);
                                channel.setiOnlineStatus(iOnlineStatus);
                                channel.setdeviceID(pUOneChannelInfo.iChannelIndex + "");
                                mDeviceElements.add(0, channel);
                            }
                        }
                    } else {
                        if (puChannelInfo.iOnlineStatus != 0) {
                            continue;
                        }
                        DeviceElementEntity deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, puChannelInfo.szPUID, true, false, 1, 1, false);
                        deviceElementEntity.setiOnlineStatus(puChannelInfo.iOnlineStatus);
                        deviceElementEntity.setdeviceID(puChannelInfo.szPUID);
                        Log.i(TAG, "setdeviceID----->" + puChannelInfo.szPUID);
                        mDeviceElements.add(0, deviceElementEntity);

                    }
                }
            }

        }
    }


    /**
     * Uses the device name unless it is null or only whitespace, then falls back to the PUID.
     */
    protected String getDeviceElemenTitle(BVCU_PUChannelInfo puChannelInfo) {
        if (null == puChannelInfo.szPUName || puChannelInfo.szPUName.trim().isEmpty()) {
            return puChannelInfo.szPUID;
        }
        return puChannelInfo.szPUName;
    }

    /**
     * Same rule for a channel, falling back to its channel index as text.
     */
    protected String getChannelElemenTitle(BVCU_PUOneChannelInfo bvcuPuOneChannelInfo) {
        if (null == bvcuPuOneChannelInfo.szName || bvcuPuOneChannelInfo.szName.trim().isEmpty()) {
            return bvcuPuOneChannelInfo.iChannelIndex + "";
        }
        return bvcuPuOneChannelInfo.szName;
    }


    /**
     * Label for the local root, built from the login address and port saved in preferences.
     */
    private String getServiceString() {
        SharedPreferences shared = getActivity().getSharedPreferences(getString(R.string.MCUShareXML), 0);
        return shared.getString("loginIP", "") + ":" + shared.getString("loginPort", "");
    }

    /**
     * Sets whether offline devices are included and rebuilds; the list then shows only the root
     * again. Needs deviceAdapter, so it can only follow onActivityCreated.
     */
    public void showOnLineDevice(boolean bshowall) {
        bShowAll = bshowall;
        bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        setDeviceDate(bvcu_PUChannelInfos);
        deviceAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds from the session with the current bShowAll, which also collapses the list to the
     * root.
     */
    protected void refreshDevice() {
        bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        setDeviceDate(bvcu_PUChannelInfos);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Only ChannelReceiver reads this flag; Receiver rebuilds on device-list broadcasts
     * regardless.
     */
    public void setSearchStatus(boolean isSearch) {//设置是否在搜索，如果在搜索，不需要刷新数据
        isSearching = isSearch;
    }

    // 以下为联网分组相关操作
    private void setPuRemoteGroupList() {
        // Rebuilds the server-group tree from scratch: the server root as node 1, then each
        // queried group with its online member devices and their channels, then online devices in
        // no group directly under the root. Node ids come from one counter in creation order; for
        // example a top-level group gets 2, its device 3, that device's two channels 4 and 5, and
        // the next group 6.
        mDatas.clear();
        groupNodeIDList.clear();
        containPUIDList.clear();

        // The root shows the address and port from the server parameters, not the login
        // preferences used by the local root.
        mDatas.add(new PuNodeBean(1, 0, mcu.getServerParam().szServerAddr + ":" + mcu.getServerParam().iServerPort, false, null, null));

        ArrayList<BVCU_PUCFG_GroupItem> puCfgGroupItems = new ArrayList<BVCU_PUCFG_GroupItem>();
        puCfgGroupItems.addAll(BVCU_QueryCmdEvent.getPuGroupList());
        int i = 2, pId;
        for (int j = 0; j < puCfgGroupItems.size(); j++) {
            BVCU_PUCFG_GroupItem bvcu_puCfgGroupItem = puCfgGroupItems.get(j);
            // A group whose parent has not been placed yet is skipped, so a child listed before
            // its parent, or one whose parent is absent, does not appear.
            if (!bvcu_puCfgGroupItem.szParentID.equals("")) {
                Object parentNodeId = groupNodeIDList.get(bvcu_puCfgGroupItem.szParentID);
                if (null != parentNodeId) {
                    pId = (Integer) parentNodeId;
                } else {
                    continue;
                }
            } else {
                pId = 1;
            }
            mDatas.add(new PuNodeBean(i, pId, bvcu_puCfgGroupItem.szName, true, null, null));
            // Recorded before its members are read, so later groups can nest under it even if it
            // has no member info.
            groupNodeIDList.put(bvcu_puCfgGroupItem.szID, i);
            int groupId = i;
            i++;
            // A group without member info stays as an empty folder.
            BVCU_PUCFG_GroupInfo bvcu_puCfgGroupInfo = BVCU_QueryCmdEvent.getPuGroupInfos().get(bvcu_puCfgGroupItem.szID);
            if (null == bvcu_puCfgGroupInfo) {
                continue;
            }
            for (BVCU_PUCFG_GroupPU bvcu_puCfgGroupPU : bvcu_puCfgGroupInfo.pPU) {
                BVCU_PUChannelInfo puChannelInfo = mcu.getSession().findPUChannelInfo(bvcu_puCfgGroupPU.szPUID);
                if (null == puChannelInfo) {
                    continue;
                }
                int puId;
                // Only status 1 counts here, unlike the local list, which takes any nonzero
                // status; members not found in the session or with another status are left out
                // along with their channels.
                if (puChannelInfo.iOnlineStatus == 1) {
                    mDatas.add(new PuNodeBean(i, groupId, puChannelInfo.szPUName, false, puChannelInfo, null));
                    // A device in several groups appears once per group, each time with new node
                    // ids, and is then left out of the ungrouped part.
                    containPUIDList.put(puChannelInfo.szPUID, 0);
                    puId = i;
                    i++;
                } else {
                    continue;
                }
                for (BVCU_PUOneChannelInfo bvcu_puOneChannelInfo : puChannelInfo.pChannel) {
                    if (bvcu_puOneChannelInfo.iChannelIndex < 0 || bvcu_puOneChannelInfo.iChannelIndex > 65535) {
                        continue;
                    }

                    mDatas.add(new PuNodeBean(i, puId, bvcu_puOneChannelInfo.szName, false, puChannelInfo, bvcu_puOneChannelInfo));
                    i++;
                }
            }
        }

        List<BVCU_PUChannelInfo> list = mcu.getSession().getPuChannelInfos();
        // Devices in no group are added under the root when their status is not 0.
        for (BVCU_PUChannelInfo puChannelInfo : list) {
            if (containPUIDList.containsKey(puChannelInfo.szPUID)) {
                continue;
            }
            if (puChannelInfo.iOnlineStatus == 0) {
                continue;
            }
            mDatas.add(new PuNodeBean(i, 1, puChannelInfo.szPUName, false, puChannelInfo, null));
            // Channels are numbered from i plus one, and i then jumps past them, keeping every id
            // unique.
            int j = i + 1;
            for (BVCU_PUOneChannelInfo bvcu_puOneChannelInfo : puChannelInfo.pChannel) {

                if (bvcu_puOneChannelInfo.iChannelIndex < 0 || bvcu_puOneChannelInfo.iChannelIndex > 65535) {
                    continue;
                }
                mDatas.add(new PuNodeBean(j, i, bvcu_puOneChannelInfo.szName, false, puChannelInfo, bvcu_puOneChannelInfo));
                j++;
            }
            i = j;
        }

        try {
            // Marks the beans before the adapter is built, so the first draw already shows the
            // display flags.
            markRedRemote(true);
            puDeviceTreeListViewAdapter = new PuDeviceTreeListViewAdapter
                    (listView, getActivity(), mDatas, 1, true);
            listView.setAdapter(puDeviceTreeListViewAdapter);
            // Tree taps and long presses go to the two protected hooks, which are empty here.
            puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(new PuTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(PuNode node, int position) {
                    puRemoteListClick(node, position);
                }

                @Override
                public void onLongClick(AdapterView<?> parent, View view, PuNode swipeNode, int swipePosition) {
                    puRemoteListLongClick(parent, view, swipeNode, swipePosition);
                }
            });
        } catch (IllegalAccessException e) {
            // If the adapter constructor throws, the field and the list keep their previous
            // adapter and no new tree listener is set.
            e.printStackTrace();
        }
    }

    /**
     * Hook for taps on a tree node in remote mode; empty here.
     */
    protected void puRemoteListClick(PuNode node, int position) {
    }

    /**
     * Hook for long presses on a tree node in remote mode; empty here.
     */
    protected void puRemoteListLongClick(AdapterView<?> parent, View view, PuNode swipeNode, int swipePosition) {
    }

    /**
     * Switches the list among the three modes; any other value changes nothing. Local mode
     * detaches the tree's listeners before putting deviceAdapter back, so tree clicks stop
     * reaching the hooks. Remote mode rebuilds the local lists as well as the tree. Dispatch mode
     * only swaps visibility, leaving the list's adapter and data in place.
     */
    public void remoteGroupingAction(int groupingIndex) {
        if (groupingIndex == LOCAL_GROUP_UI) {//本地分组
            deviceListIndex = LOCAL_GROUP_UI;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            if (null != puDeviceTreeListViewAdapter) {
                puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
                puDeviceTreeListViewAdapter.clearListener();
            }
            setDeviceDate(mcu.getSession().getPuChannelInfos());
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

        } else if (groupingIndex == REMOTE_GROUP_UI) {//联网分组
            deviceListIndex = REMOTE_GROUP_UI;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            setDeviceDate(mcu.getSession().getPuChannelInfos());
            setPuRemoteGroupList();
        } else if (groupingIndex == PEOPLE_GROUP_UI) {//调度
            deviceListIndex = PEOPLE_GROUP_UI;
            listView.setVisibility(View.GONE);
            dispatchUserUiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the local list reduced to the root plus the online device with the given PUID and its
     * channels, all already visible. It reads the cached bvcu_PUChannelInfos and dereferences
     * puDeviceTreeListViewAdapter first, so the remote tree must have been built. Unlike
     * setDeviceDate it appends in order to both lists, so no expansion is needed; deviceListIndex
     * is left unchanged.
     */
    public void showTargetDevice(String PUID) {
        puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
        puDeviceTreeListViewAdapter.clearListener();
        mDeviceElementCount.clear();
        mDeviceElements.clear();

        DeviceElementEntity deviceElement = new DeviceElementEntity(1,
                getServiceString(), false, true, 0, 0, true);
        mDeviceElementCount.add(deviceElement);
        mDeviceElements.add(deviceElement);
        for (int i = 0; i < bvcu_PUChannelInfos.size(); i++) {

            BVCU_PUChannelInfo puChannelInfo = bvcu_PUChannelInfos.get(i);
            if (puChannelInfo.pChannel.size() > 0) {
                if (puChannelInfo.iOnlineStatus == 0) {
                    continue;
                }
                if (!(puChannelInfo.szPUID.equals(PUID))) {
                    continue;
                }
                DeviceElementEntity deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(puChannelInfo), true, true, 1, 1, true);
                deviceElementEntity.setiOnlineStatus(puChannelInfo.iOnlineStatus);
                deviceElementEntity.setdeviceID(puChannelInfo.szPUID);
                mDeviceElements.add(deviceElementEntity);
                mDeviceElementCount.add(deviceElementEntity);
                // As in setDeviceDate, the list size right after adding the device equals its id,
                // used as the channels' parent.
                int parent = mDeviceElements.size(), iOnlineStatus = puChannelInfo.iOnlineStatus;
                for (BVCU_PUOneChannelInfo pUOneChannelInfo : puChannelInfo.pChannel) {
                    if (pUOneChannelInfo.iChannelIndex >= 0 && pUOneChannelInfo.iChannelIndex <= 65535) {
                        DeviceElementEntity channel = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(pUOneChannelInfo), true, false, parent, 2, true);
                        deviceElementEntity.avChannelCounter();
                        channel.setiOnlineStatus(iOnlineStatus);
                        channel.setdeviceID(pUOneChannelInfo.iChannelIndex + "");
                        channel.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(puChannelInfo.szPUID, pUOneChannelInfo.iChannelIndex));
                        channel.setAVStreamDir(pUOneChannelInfo.iMediaDir);
                        mDeviceElements.add(channel);
                        mDeviceElementCount.add(channel);
                    }
                }
            } else {
                if (puChannelInfo.iOnlineStatus == 0) {
                    continue;
                }
                if (!(puChannelInfo.szPUID.equals(PUID))) {
                    continue;
                }
                DeviceElementEntity deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, puChannelInfo.szPUID, true, false, 1, 1, true);
                deviceElementEntity.setiOnlineStatus(puChannelInfo.iOnlineStatus);
                deviceElementEntity.setdeviceID(puChannelInfo.szPUID);
                mDeviceElements.add(deviceElementEntity);
                mDeviceElementCount.add(deviceElementEntity);

            }
        }
        // Setting the adapter again redraws from the lists just filled.
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    public ImageButton getVideoRecordBtn() {
        return videoRecordBtn;
    }

    public ImageButton getSnapshotBtn() {
        return snapshotBtn;
    }

    /**
     * Hook for the notice event source passed at start-up; empty here.
     */
    protected void eventSourceAction(NoticeEventSourceEntity noticeEventSourceEntity) {
    }

    /**
     * Handles the two actions registered in registerReceiver. For push-to-talk state, each of the
     * three recognised values only redraws the current mode's adapter, and any other value is
     * ignored.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PPTstate")) {
                String pptString = intent.getStringExtra("Pstate");
                if (pptString.equals("stateSuccess")) {
                    if (deviceListIndex == REMOTE_GROUP_UI) {
                        puDeviceTreeListViewAdapter.notifyDataSetChanged();
                    } else {
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else if (pptString.equals("stopPPT")) {
                    if (deviceListIndex == REMOTE_GROUP_UI) {
                        puDeviceTreeListViewAdapter.notifyDataSetChanged();
                    } else {
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else if (pptString.equals("stateFail")) {
                    if (deviceListIndex == REMOTE_GROUP_UI) {
                        puDeviceTreeListViewAdapter.notifyDataSetChanged();
                    } else {
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Any other action, which is only "com.mivibex.deviceList" as registered,
                // rebuilds from the session. In remote mode that rebuild is the tree alone.
                bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
                Log.i(TAG, "bvcu_PUChannelInfos----->" + bvcu_PUChannelInfos.size());
                if (deviceListIndex == REMOTE_GROUP_UI) {
                    setPuRemoteGroupList();
                } else {
                    setDeviceDate(bvcu_PUChannelInfos);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds the local list on channel broadcasts while keeping which device rows were expanded.
     * It records the expanded entities, rebuilds, expands the new root, and reinserts each device
     * row, re-expanding it when its deviceID matches a recorded one. It then inserts the channels
     * after each expanded device. Matching goes by deviceID because the rebuilt entities are new
     * objects with new ids.
     */
    private class ChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While a search is in progress the broadcast is dropped, so the search results stay
            // on screen.
            if (isSearching) {
                return;
            }
            mDeviceExpandes.clear();
            for (DeviceElementEntity deviceElementEntity : mDeviceElements) {
                if (deviceElementEntity.isExpanded()) {
                    mDeviceExpandes.add(deviceElementEntity);
                }
            }
            bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
            setDeviceDate(bvcu_PUChannelInfos);
            // setDeviceDate made a new root, so the field now points at it and the root is shown
            // expanded.
            deviceElement.setExpanded(true);
            for (DeviceElementEntity deviceElementEntity : mDeviceElements) {
                if (deviceElementEntity.getParent() == deviceElement.getId()) {
                    deviceElementEntity.setLevel(1);
                    deviceElementEntity.setExpanded(false);
                    for (DeviceElementEntity deviceElementEntity2 : mDeviceExpandes) {
                        if (deviceElementEntity2.getdeviceID().equals(deviceElementEntity.getdeviceID())) {
                            deviceElementEntity.setExpanded(true);
                        }
                    }
                    // Inserting each at index 1 reverses the newest-first order of
                    // mDeviceElements, so devices show in session order.
                    mDeviceElementCount.add(1, deviceElementEntity);
                }
            }
            for (DeviceElementEntity deviceElementEntity : mDeviceElements) {
                if (deviceElementEntity.getLevel() == 1 && deviceElementEntity.isExpanded()) {
                    for (DeviceElementEntity each : mDeviceElements) {
                        if (deviceElementEntity.getId() == each.getParent()) {
                            each.setLevel(2);
                            each.setExpanded(false);
                            // Channels go right after their device, found again by indexOf; these
                            // inserts also reverse the stored order, putting channels in creation
                            // order.
                            mDeviceElementCount.add(mDeviceElementCount.indexOf(deviceElementEntity) + 1, each);
                        }
                    }
                }
            }
            // In remote mode the tree is rebuilt as well, after the local list.
            if (deviceListIndex == REMOTE_GROUP_UI) {
                setPuRemoteGroupList();
            } else {
                deviceAdapter.notifyDataSetChanged();
            }
            // The rows were just replaced, so an open long-press popup is closed.
            if (popupLongWindow != null && popupLongWindow.isShowing()) {
                popupLongWindow.dismiss();
            }
        }

    }
}
