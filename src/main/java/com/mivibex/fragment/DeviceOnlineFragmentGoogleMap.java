/*
 * Shows the session's devices as a collapsible two-level list under one server row and lets the
 * user pick a device to follow. setDevideDate fills mDeviceElements, the full set of rows, from
 * the session's channel list. mDeviceElementCount holds only the rows the adapter shows, and
 * expanding, collapsing and showAllDevices copy entries between the two lists. A broadcast with
 * action com.mivibex.deviceList triggers a rebuild, and the refresh icon re-sends the device-list
 * query. The chosen device is kept in SharedTools under deviceID2 and deviceName2, and selection
 * changes are posted as EventBus messages.
 */
package com.mivibex.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bvmap.BVMapTool;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.conf.IMControl;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceListAdapterGoogleMap;
import com.mivibex.view.FlipAnimation.OnSwipeListener;
import com.mivibex.view.FlipAnimation.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceOnlineFragmentGoogleMap extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnSwipeListener {
    /**
     * Static, so it is shared by every instance; set true when the toolbar navigation is tapped
     * and false once showAllDevices lists at least one device row.
     */
    public static boolean myShow2 = true;
    private SharedTools sharedTools;
    private Receiver mReceiver;
    private Activity activity;
    private BVMapTool bvMapTool;
    private OnSwipeTouchListener touchListener;
    protected DeviceListAdapterGoogleMap deviceListAdapterGoogleMap = null;
    /**
     * Rows currently shown, in display order. It is the adapter's backing list, so it must be
     * changed in place, never reassigned, and each change needs notifyDataSetChanged.
     */
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();
    /**
     * Every row built by setDevideDate, including devices not shown; expanding copies entries from
     * here into mDeviceElementCount.
     */
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    private MCUApplication mcu;
    private ListView listView = null;
    private ImageView refresh;
    /**
     * When true, setDevideDate also adds offline devices; showOnLineDevice overwrites it, and
     * initAction passes false.
     */
    private boolean bShowAll = true;
    /**
     * Maps device ID to display title for each device row showAllDevices has listed; it is never
     * cleared here, so entries accumulate and a repeated ID overwrites its title.
     */
    public HashMap<String, String> hashMap = new HashMap<>();
    public View view;
    private Toolbar googleMapToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.device_online_fragment, null);
        // The host activity, not this fragment, is the EventBus subscriber, and onDestroy
        // unregisters that same activity; the check matters because EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(getActivity())) {
            EventBus.getDefault().register(getActivity());
        }
        googleMapToolbar = (Toolbar) view.findViewById(R.id.devices_online_fragment_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(googleMapToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);
        googleMapToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sharedTools is assigned further down in this method, but a tap can only arrive
                // after onCreateView returns, so it is set by then.
                sharedTools.setShareBoolean("deviceShow2", false);
                myShow2 = true;
                EventBus.getDefault().post(new EventBusMessage(2505));
            }
        });
        // initView must run before initAction, which uses mcu, refresh and listView, and
        // sharedTools must exist before initAction writes to it.
        initView(view);
        sharedTools = new SharedTools(getActivity());
        initAction();
        return view;
    }


    private void registerReceiver() {
        // Dropping the previous receiver keeps a single registration, so one broadcast causes one
        // rebuild.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.deviceList");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(activity);
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onSwipeDown() {

    }

    @Override
    public void onSwipeUp() {

    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeRight() {
        // A right swipe posts message 2505, the same one the toolbar navigation posts, but without
        // changing deviceShow2; the other directions do nothing.
        EventBus.getDefault().post(new EventBusMessage(2505));
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast re-reads the whole channel list and rebuilds both lists, which leaves
            // only the server row visible; in show-all mode the device rows are then put back.
            bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
            setDevideDate(bvcu_PUChannelInfos);
            deviceListAdapterGoogleMap.notifyDataSetChanged();
            if (mcu.getMcuShareDate().isShowAll()) {
                showAllDevices();
            }
        }
    }

    /**
     * Device rows take their parent from the server row's id, which is 1, and the order of
     * insertion below decides the order in which the rows are shown.
     */
    private void setDevideDate(List<BVCU_PUChannelInfo> puInfos) {
        mDeviceElementCount.clear();
        mDeviceElements.clear();

        // The server row, titled with the login address, is the only row put into
        // mDeviceElementCount, so after a rebuild the list shows just this row until it is
        // expanded.
        DeviceElementEntity deviceElement = new DeviceElementEntity(1,
                getServiceString(), false, true, 0, 0, false);
        mDeviceElementCount.add(deviceElement);
        mDeviceElements.add(deviceElement);

        // The first pass skips devices whose iOnlineStatus is 0 and the second pass skips those
        // whose status is 1; the second pass runs only when bShowAll is set.
        if (puInfos.size() > 0) {
            for (BVCU_PUChannelInfo suInfo : puInfos) {
                // Devices with at least one channel are titled by getDeviceElemenTitle; those with
                // none use their PUID and get false instead of true as the fourth constructor
                // argument.
                if (suInfo.pChannel.size() > 0) {
                    if (suInfo.iOnlineStatus == 0) {
                        continue;
                    }
                    // The ID is the list size plus one at creation, so device IDs start at 2 after
                    // the server's 1. Inserting at index 0 reverses the order: online A then C
                    // give [C, A, server], and expanding the server shows server, A, C.
                    DeviceElementEntity deviceElement1 = new DeviceElementEntity(
                            mDeviceElements.size() + 1,
                            getDeviceElemenTitle(suInfo), true, true, 1, 1,
                            false);
                    deviceElement1.setiOnlineStatus(suInfo.iOnlineStatus);
                    deviceElement1.setdeviceID(suInfo.szPUID);
                    mDeviceElements.add(0, deviceElement1);
                } else {
                    if (suInfo.iOnlineStatus == 0) {
                        continue;
                    }
                    DeviceElementEntity deviceElement1 = new DeviceElementEntity(
                            mDeviceElements.size() + 1, suInfo.szPUID, true,
                            false, 1, 1, false);
                    deviceElement1.setiOnlineStatus(suInfo.iOnlineStatus);
                    deviceElement1.setdeviceID(suInfo.szPUID);
                    mDeviceElements.add(0, deviceElement1);
                }
            }

            // These rows are inserted after all online ones, so they sit ahead of them in
            // mDeviceElements and appear after them once expanded.
            if (bShowAll) {
                for (BVCU_PUChannelInfo suInfo : puInfos) {
                    if (suInfo.pChannel.size() > 0) {
                        if (suInfo.iOnlineStatus == 1) {
                            continue;
                        }
                        DeviceElementEntity deviceElement1 = new DeviceElementEntity(
                                mDeviceElements.size() + 1,
                                getDeviceElemenTitle(suInfo), true, true, 1, 1,
                                false);
                        deviceElement1.setiOnlineStatus(suInfo.iOnlineStatus);
                        deviceElement1.setdeviceID(suInfo.szPUID);
                        mDeviceElements.add(0, deviceElement1);
                    } else {
                        if (suInfo.iOnlineStatus == 1) {
                            continue;
                        }
                        DeviceElementEntity deviceElement1 = new DeviceElementEntity(
                                mDeviceElements.size() + 1, suInfo.szPUID, true,
                                false, 1, 1, false);
                        deviceElement1.setiOnlineStatus(suInfo.iOnlineStatus);
                        deviceElement1.setdeviceID(suInfo.szPUID);
                        mDeviceElements.add(0, deviceElement1);
                    }
                }
            }
        }
    }

    private String getDeviceElemenTitle(BVCU_PUChannelInfo suInfo) {
        String szPUName = suInfo.szPUName;
        // A missing or blank name falls back to the PUID.
        if (szPUName == null || szPUName.trim().isEmpty()) {
            szPUName = suInfo.szPUID;
        }
        return szPUName;
    }

    private String getServiceString() {
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences(getString(R.string.MCUShareXML),
                        Context.MODE_PRIVATE);
        // Builds ip:port from the login preferences, with missing values defaulting to empty
        // strings.
        String serviceString = sharedPreferences.getString("loginIP", "") + ":"
                + sharedPreferences.getString("loginPort", "");
        return serviceString;
    }

    private void showOnLineDevice(boolean isAll) {
        // The flag is stored first because setDevideDate reads bShowAll.
        bShowAll = isAll;
        bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        setDevideDate(bvcu_PUChannelInfos);
        deviceListAdapterGoogleMap.notifyDataSetChanged();
    }

    private void initView(View view) {

        refresh = (ImageView) view.findViewById(R.id.online_device_list_dialog_refresh);
        refresh.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.online_device_list);
        // The adapter gets mDeviceElementCount, the visible rows, not the full device list.
        deviceListAdapterGoogleMap = new DeviceListAdapterGoogleMap(
                getActivity(), R.layout.device_item, mDeviceElementCount);
        listView.setAdapter(deviceListAdapterGoogleMap);
        activity = getActivity();
        mcu = (MCUApplication) activity.getApplication();
        bvMapTool = new BVMapTool(activity);
        touchListener = new OnSwipeTouchListener(activity);

    }

    private void initAction() {
        // Sends the device-list query, then builds the list at once from whatever the session
        // already holds.
        mcu.getmCmdManager().QueryPUListByParam(1, 0, 0,
                mcu.getConnection().getIQueryResponse());
        refresh.setOnClickListener(this);
        showOnLineDevice(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerReceiver();

        if (mcu.getMcuShareDate().isShowAll()) {
            showAllDevices();
        }
        listView.setOnTouchListener(touchListener);
        touchListener.addSwipeListener(this);
        // Clears any previous selection and sets deviceShow2, so a new view starts with no
        // selected device.
        sharedTools.setShareString("deviceID2", null);
        sharedTools.setShareString("deviceName2", null);
        sharedTools.setShareBoolean("deviceShow2", true);

    }

    @Override
    public void onClick(View v) {
        // Only the refresh icon is handled; it re-sends the query when a connection exists and
        // leaves the list itself untouched.
        if (v.getId() == refresh.getId()) {
            if (mcu.getConnection() != null) {
                mcu.getmCmdManager().QueryPUListByParam(1, 0, 0,
                        mcu.getConnection().getIQueryResponse());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // Server row: a tap toggles between collapsed and expanded.
        if (mDeviceElementCount.get(position).getLevel() == 0) { // 服务器点击
            if (mDeviceElementCount.get(position).isExpanded()) { // 折叠下拉列表项
                mDeviceElementCount.get(position).setExpanded(false);
                DeviceElementEntity count = mDeviceElementCount.get(position);
                ArrayList<DeviceElementEntity> temp = new ArrayList<DeviceElementEntity>(); // 如要删除的多个项并不连续,可使用这个集合存放
                // A server's children follow it contiguously with a higher level, so the scan
                // stops at the first row whose level is not higher.
                for (int i = position + 1; i < mDeviceElementCount.size(); i++) { // 遍历查找同一服务器下面的设备信息
                    if (count.getLevel() < mDeviceElementCount.get(i).getLevel()) { // 查找到同一服务器下面的设备删除
                        temp.add(mDeviceElementCount.get(i));
                    } else {
                        break;
                    }
                }
                mDeviceElementCount.removeAll(temp);
                deviceListAdapterGoogleMap.notifyDataSetChanged();
            } else { // 展开下拉列表项
                mDeviceElementCount.get(position).setExpanded(true);
                int level = mDeviceElementCount.get(position).getLevel() + 1; // 下一级
                for (DeviceElementEntity count : mDeviceElements) {
                    // Each child gets level server plus one, which is 1, the level the device
                    // branch below checks. Each is inserted right after the server, so later
                    // entries land above earlier ones, undoing the front insertion in
                    // setDevideDate.
                    if (count.getParent() == mDeviceElementCount.get(position).getId()) { // 父项为点击项,插入到下一位置
                        count.setLevel(level);
                        count.setExpanded(false);
                        mDeviceElementCount.add(position + 1, count);
                    }
                }
                deviceListAdapterGoogleMap.notifyDataSetChanged();
            }

        } else if (mDeviceElementCount.get(position).getLevel() == 1) {
            // Tapping the device that is already selected only posts 1501; any other device
            // becomes the new selection.
            if (mDeviceElementCount.get(position).getdeviceID().equals(sharedTools.getShareString("deviceID2", null))) {
                EventBus.getDefault().post(new EventBusMessage(1501));
            } else {
                // In show-all mode no single-device subscription or name is stored. Otherwise the
                // name is the title plus the ID in brackets with every PU_ removed, so title Car
                // and ID PU_12 give Car(12).
                if (!mcu.getMcuShareDate().isShowAll()) {
                    IMControl.sendControlSubscribeGPS(true, mDeviceElementCount.get(position)
                            .getdeviceID());
                    String checkName = "(" + mDeviceElementCount.get(position)
                            .getdeviceID() + ")";
                    String ReplaceCheckName = checkName.replace("PU_", "");
                    sharedTools.setShareString("deviceName2", mDeviceElementCount.get(position)
                            .getOutlineTitle() + ReplaceCheckName);
                }
                EventBus.getDefault().post(new EventBusMessage(1502));
                sharedTools.setShareString("deviceID2", mDeviceElementCount.get(position).getdeviceID());
                ToastUtils.showToast(getActivity(),
                        getActivity().getString(
                                R.string.LongClickCancel));
            }
            deviceListAdapterGoogleMap.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // A long press only cancels: when the pressed device is the current selection it clears
        // deviceID2 and posts 1502, and any other row is ignored.
        if (mDeviceElementCount.get(position).getLevel() == 1) { // 设备项长按
            if (mDeviceElementCount.get(position).getdeviceID().equals(sharedTools.getShareString("deviceID2", null))) {
                sharedTools.setShareString("deviceID2", null);
                EventBus.getDefault().post(new EventBusMessage(1502));
                ToastUtils.showToast(getActivity(),
                        getActivity().getString(R.string.SelectionCancelled));
                deviceListAdapterGoogleMap.notifyDataSetChanged();
            }
        }
        // Returning true consumes the long press, so onItemClick does not also run for it.
        return true;
    }

    /**
     * Runs when the show-all setting changes: turning it on expands every device. Turning it off
     * unsubscribes with a null ID array, then re-subscribes only the ID stored in deviceID2, which
     * deviceName holds, if there is one.
     */
    public void onShowAllChanged() {
        if (mcu.getMcuShareDate().isShowAll()) {
            showAllDevices();
        } else {
            IMControl.sendControlSubscribeGPS(false, (String[]) null);
            String deviceName = sharedTools.getShareString("deviceID2", null);
            if (!TextUtils.isEmpty(deviceName)) {
                IMControl.sendControlSubscribeGPS(true, deviceName);
            }
        }
    }

    /**
     * Treats row 0 as the server row, which it is after setDevideDate. It removes any children
     * already shown so that adding them again cannot duplicate them, then inserts every child,
     * records titles and sends one subscription with a null ID array.
     */
    private void showAllDevices() {
        // Guards the get(0) calls below against an empty list.
        if (mDeviceElementCount.isEmpty()) {
            return;
        }
        if (mDeviceElementCount.size() > 1) {
            DeviceElementEntity count = mDeviceElementCount.get(0);
            ArrayList<DeviceElementEntity> temp = new ArrayList<DeviceElementEntity>(); // 如要删除的多个项并不连续,可使用这个集合存放
            for (int i = 1; i < mDeviceElementCount.size(); i++) { // 遍历查找同一服务器下面的设备信息
                if (count.getLevel() < mDeviceElementCount.get(i).getLevel()) { // 查找到同一服务器下面的设备删除
                    temp.add(mDeviceElementCount.get(i));
                } else {
                    break;
                }
            }
            mDeviceElementCount.removeAll(temp);
        }
        mDeviceElementCount.get(0).setExpanded(true);
        int level = mDeviceElementCount.get(0).getLevel() + 1; // 下一级

        for (DeviceElementEntity count : mDeviceElements) {
            if (count.getParent() == mDeviceElementCount.get(0).getId()) { // 父项为第一项,插入到下一位置
                count.setLevel(level);
                count.setExpanded(false);
                mDeviceElementCount.add(1, count);
            }
        }
        deviceListAdapterGoogleMap.notifyDataSetChanged();
        // Only device rows, which are at level 1 after expansion, go into hashMap, and myShow2
        // becomes false if at least one is found.
        for (int i = 0; i < mDeviceElementCount.size(); i++) {
            if (mDeviceElementCount.get(i).getLevel() == 1) {
                hashMap.put(mDeviceElementCount.get(i).getdeviceID(), mDeviceElementCount.get(i).getOutlineTitle());
                deviceListAdapterGoogleMap.notifyDataSetChanged();
                myShow2 = false;
            }
        }
        IMControl.sendControlSubscribeGPS(true, (String[]) null);
    }
}
