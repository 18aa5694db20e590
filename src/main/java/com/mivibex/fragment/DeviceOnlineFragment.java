/*
 * Shows the session's devices as a collapsible two-level list: a root row named after the login
 * server, with device rows beneath it. A dispatch user list shares the same space, and the toolbar
 * menu switches between the two. setDevideDate rebuilds the rows from mcu.getSession() at start,
 * on each mode change and on each com.mivibex.deviceList broadcast. Tapping a device in either
 * list stores its id in SharedTools under deviceID, posts numbered EventBus messages and
 * subscribes GPS through IMControl. A long tap on the selected device clears the selection.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bvmap.BVMapTool;
import com.mivibex.common.CmdManager;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceListAdapter;
import com.mivibex.view.FlipAnimation.OnSwipeListener;
import com.mivibex.view.FlipAnimation.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceOnlineFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, OnSwipeListener {
	public View view;
	public DeviceListAdapter deviceListAdapter = null;
	/**
	 * Holds the visible rows in display order. The adapter is built over this list instance, so it
	 * is edited in place and every change is followed by notifyDataSetChanged.
	 */
	protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();
	/**
	 * Holds every row from the last rebuild, root included; expansion copies the root's children
	 * from here into mDeviceElementCount.
	 */
	protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
	protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
	private ListView listView = null;
	private boolean bShowAll = true;
	/**
	 * Maps deviceID to row title for each level-1 row seen by showAllDevices; this class only adds
	 * entries.
	 */
	public HashMap<String, String> hashMap = new HashMap<String,String>();
	private Activity activity;
	private BVMapTool mapTool;
	private OnSwipeTouchListener otl;
	private MCUApplication mcu;
	private DispatchUserUiView userUiView;
    private SharedTools sharedTools;
    private Receiver mReceiver;
    private Toolbar mapToolbar;
    /**
     * Static, so it is shared across instances. showAllDevices sets it false whenever it finds a
     * device row, and this class never sets it back to true.
     */
    public static boolean myShow = true;
    public static Map<Integer,String> GpsInviteMap = new HashMap<>();
    public static Map<String,BVCU_PUCFG_GPSData> GpsDeviceIdMap = new HashMap<>();

    private static final String TAG = "DeviceOnlineFragment";

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.device_online_fragment, null);
        // The activity, not the fragment, is registered; onDestroy unregisters the same activity
        // through the activity field. The check prevents a second registration when the view is
        // inflated again.
        if (!EventBus.getDefault().isRegistered(getActivity())) {
            EventBus.getDefault().register(getActivity());
        }
        mapToolbar = (Toolbar) view.findViewById(R.id.devices_online_fragment_toolbar);
        mapToolbar.inflateMenu(R.menu.map_fragment_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mapToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Needed so the toolbar items reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        mapToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts 2505, the same message a right swipe sends.
                EventBus.getDefault().post(new EventBusMessage(2505));
            }
        });
		initView(view);
        // Must exist before initAction writes the selection keys; initView's listeners only read
        // it later, on a tap.
        sharedTools = new SharedTools(getActivity());
		initAction();
		return view;
	}

    private void registerReceiver() {
        // Prevents a second registration; onDestroy unregisters the single instance.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new Receiver();
        final IntentFilter filter = new IntentFilter();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first two items swap which list is visible. Refresh re-queries the PU list only when
        // a connection exists. Returning false leaves further handling of the item to the
        // framework.
        switch (item.getItemId()) {
            case R.id.action_LocalGroup:
                listView.setVisibility(View.VISIBLE);
                userUiView.setVisibility(View.GONE);
                break;
            case R.id.action_PeopleList:
                listView.setVisibility(View.GONE);
                userUiView.setVisibility(View.VISIBLE);
                break;
            case R.id.action_RefreshList:
                if (mcu.getConnection() != null) {
                    mcu.getmCmdManager().QueryPUListByParam(1, 0, 0, mcu.getConnection().getIQueryResponse());
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onSwipeRight() {
        // otl is attached to the user list view, and only a right swipe acts.
        EventBus.getDefault().post(new EventBusMessage(2505));
    }

    @Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeUp() {

	} 

	@Override
	public void onSwipeDown() {

	} 

	/**
	 * Rebuilds both lists from scratch, leaving only the root row (id 1) visible until it is
	 * expanded. Each device row takes id size()+1 and is inserted at index 0, which reverses the
	 * order. The first pass adds entries whose iOnlineStatus is not 0. The second pass runs only
	 * when bShowAll and adds entries whose iOnlineStatus is not 1. As a result, offline rows land
	 * before online ones and the root ends up last.
	 */
	private void setDevideDate(List<BVCU_PUChannelInfo> bvcu_PUChannelInfos) {
		mDeviceElementCount.clear();
        mDeviceElements.clear();
        DeviceElementEntity newEntityP0 = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, false);

        mDeviceElementCount.add(newEntityP0);
        mDeviceElements.add(newEntityP0);

        // An empty list leaves just the root.
        if (bvcu_PUChannelInfos.size() > 0) {
			for (BVCU_PUChannelInfo info : bvcu_PUChannelInfos) {
				// Rows with channels use the name, falling back to the PUID; rows without channels
				// always show the raw PUID.
				if (info.pChannel.size() > 0) {
					if(info.iOnlineStatus == 0){
						continue;
					}
					DeviceElementEntity newEntityP1 = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(info),
							true, true, 1, 1, false);
					newEntityP1.setiOnlineStatus(info.iOnlineStatus);
	                newEntityP1.setdeviceID(info.szPUID);
					mDeviceElements.add(0, newEntityP1);
				} 
				else {
					if(info.iOnlineStatus == 0){
						continue;
					}
					DeviceElementEntity newEntityP1 = new DeviceElementEntity(mDeviceElements.size() + 1, info.szPUID,
							true, false, 1, 1, false);
					newEntityP1.setiOnlineStatus(info.iOnlineStatus);
					newEntityP1.setdeviceID(info.szPUID);
					mDeviceElements.add(0, newEntityP1);
				}
			}
			if (bShowAll) {
				for (BVCU_PUChannelInfo info : bvcu_PUChannelInfos) {
					if (info.pChannel.size() > 0) {
						if(info.iOnlineStatus == 1){
							continue;
						}
						DeviceElementEntity newEntityP1 = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(info),
								true, true, 1, 1, false);
						newEntityP1.setiOnlineStatus(info.iOnlineStatus);
		                newEntityP1.setdeviceID(info.szPUID);
						mDeviceElements.add(0, newEntityP1);
					} 
					else {
						if(info.iOnlineStatus == 1){
							continue;
						}
						DeviceElementEntity newEntityP1 = new DeviceElementEntity(mDeviceElements.size() + 1, info.szPUID,
								true, false, 1, 1, false);
						newEntityP1.setiOnlineStatus(info.iOnlineStatus);
						newEntityP1.setdeviceID(info.szPUID);
						mDeviceElements.add(0, newEntityP1);
					}
				}
			}
		}

	}

	private String getDeviceElemenTitle(BVCU_PUChannelInfo info) {
        // A null, empty or blank name falls back to the PUID.
        if (info.szPUName == null || info.szPUName.trim().isEmpty()) {
            return info.szPUID;
        } else {
            return info.szPUName;
        }
    }

    private String getServiceString() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        // Builds the root title as loginIP:loginPort from private preferences; a missing key
        // contributes an empty part.
        return sharedPreferences.getString("loginIP", "") + ":" + sharedPreferences.getString("loginPort", "");
    }

    /**
	 * 展示在线设备；bShowAll 为 true 时也展示离线设备
	 */
	private void showOnLineDevice(boolean bShowAll) {
		// Stored so the second pass in setDevideDate sees the requested mode.
		this.bShowAll = bShowAll;
		bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
		setDevideDate(bvcu_PUChannelInfos);
		deviceListAdapter.notifyDataSetChanged();
	}
	
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.online_device_list);
		// The adapter receives the visible rows, not the full mDeviceElements list.
		deviceListAdapter = new DeviceListAdapter(getActivity(),
				R.layout.device_item, mDeviceElementCount);
		listView.setAdapter(deviceListAdapter);
        activity = getActivity();
        mapTool = new BVMapTool(activity);
        otl = new OnSwipeTouchListener(activity);
        userUiView = (DispatchUserUiView) view.findViewById(R.id.user_list_view);
        mcu = (MCUApplication) activity.getApplication();
        userUiView.showBottomUI(false);
        userUiView.changeListViewMargin();
        userUiView.hideCheckbox();
        userUiView.hideOnlineListCheckBox();
        userUiView.setItemOnClickable(true);
        userUiView.setOnTouchListener(otl);
        userUiView.setIsDispatchUserUI(true);
        // Mirrors the level-1 branch of onItemClick. Re-tapping the selected id posts 1501. Any
        // other id posts 1502 and 3350 and requests device info, and outside show-all mode it also
        // subscribes GPS for that device alone. Here deviceName is the bare name, and deviceID is
        // stored before the posts.
        userUiView.setInterface(new DispatchUserUiView.UserListClickListener() {
            @Override
            public void onClick(String id, String name) {
                EventBus.getDefault().post(new EventBusMessage(1503, new Object[]{id}));
                String equalsID=sharedTools.getShareString("deviceID",null);
                // equalsID is null after initAction or a deselect; equals then returns false, so
                // the tap counts as a new selection.
                if(id.equals(equalsID)){
                    EventBus.getDefault().post(new EventBusMessage(1501));
                }
                else{
                    if(!mcu.getMcuShareDate().isShowAll()){
                        IMControl.sendControlSubscribeGPS(true, id);
                        sharedTools.setShareString("deviceName",name);
                    }
                    sharedTools.setShareString("deviceID",id);
                    EventBus.getDefault().post(new EventBusMessage(1502));
                    EventBusCustom.post(3350);
                    ToastUtils.showToast(getActivity(),getActivity().getString(R.string.LongClickCancel));
                    CmdManager.QueryDeviceInfo(mcu,id);
                }
            }

            @Override
            public void onLongClick(String id) {
                EventBus.getDefault().post(new EventBusMessage(1504, new Object[]{id}));
                String equalsID=sharedTools.getShareString("deviceID",null);
                // Message 1504 goes out for any id, but only the current selection is cleared.
                if(id.equals(equalsID)){
                    ToastUtils.showToast(getActivity(),getActivity().getString(R.string.SelectionCancelled));
                    sharedTools.setShareString("deviceID",null);
                    EventBus.getDefault().post(new EventBusMessage(1502));
                }
            }
        });
	}
	
	private void initAction() {
		if (mcu.getConnection() != null) {
			// Sends the same query as the refresh menu item and is skipped without a connection.
			mcu.getmCmdManager().QueryPUListByParam(1, 0, 0, mcu.getConnection().getIQueryResponse());
		}
		// The fragment starts in online-only mode whatever the field default. Rows come from what
		// the session already holds, and later broadcasts on com.mivibex.deviceList rebuild them.
		showOnLineDevice(false);
		listView.setOnItemClickListener(this);
		otl.addSwipeListener(this);
        registerReceiver();
        // In show-all mode the freshly built root is expanded at once and every device is
        // subscribed.
        if (mcu.getMcuShareDate().isShowAll()) {
            showAllDevices();
        }
		listView.setOnItemLongClickListener(this);
        // Each new view clears any earlier selection and resets deviceShow and routeFlag to true.
        sharedTools.setShareString("deviceID",null);
        sharedTools.setShareString("deviceName",null);
        sharedTools.setShareBoolean("deviceShow",true);
        sharedTools.setShareBoolean("routeFlag",true);
	}

    /**
     * MCUShareDate中mShowAll
     */
    public void onShowAllChanged(){
        // Turning show-all off sends a false subscription with a null id array and then
        // re-subscribes only the stored selection, if there is one.
        if (mcu.getMcuShareDate().isShowAll()) {
            showAllDevices();
        }else{
            IMControl.sendControlSubscribeGPS(false, (String[])null);
            String ID=sharedTools.getShareString("deviceID",null);
            if(!TextUtils.isEmpty(ID)){
                IMControl.sendControlSubscribeGPS(true, ID);
            }
        }
    }

    private void showAllDevices(){
        // Nothing can be expanded before setDevideDate adds the root.
        if(mDeviceElementCount.isEmpty()) return;
        // Row 0 is always the root, because insertions go below it. Its deeper rows are removed
        // first; otherwise re-expanding an already open root would list each device twice.
        if(mDeviceElementCount.size()>1){
            DeviceElementEntity toCollapseElement = mDeviceElementCount.get(0);
            ArrayList<DeviceElementEntity> removeData = new ArrayList<>();
            for (int i = 1; i < mDeviceElementCount.size(); i++) {
                if (toCollapseElement.getLevel() < mDeviceElementCount.get(i).getLevel()) {
                    removeData.add(mDeviceElementCount.get(i));
                } else
                    break;
            }
            mDeviceElementCount.removeAll(removeData);
        }
        mDeviceElementCount.get(0).setExpanded(true);
        int level = mDeviceElementCount.get(0).getLevel() + 1;
        // Children are matched by getParent() against the root id, and each is inserted at index
        // 1, which reverses the order again. Example: with A and B online, C offline and bShowAll,
        // mDeviceElements is [C, B, A, root], so the visible rows become [root, A, B, C].
        for (DeviceElementEntity element : mDeviceElements) {
            if (element.getParent() == mDeviceElementCount.get(0).getId()) {
                element.setLevel(level);
                element.setExpanded(false);
                mDeviceElementCount.add(1, element);
            }
        }
        deviceListAdapter.notifyDataSetChanged();
        for (int i=0;i<mDeviceElementCount.size();i++){
            if(mDeviceElementCount.get(i).getLevel()==1){
                hashMap.put(mDeviceElementCount.get(i).getdeviceID(),mDeviceElementCount.get(i).getOutlineTitle());
                deviceListAdapter.notifyDataSetChanged();
                myShow = false;
            }
        }
        // Uses a null id array; onShowAllChanged sends the matching false call.
        IMControl.sendControlSubscribeGPS(true, (String[])null);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the root toggles it. Collapsing removes the contiguous deeper rows after it,
		// and expanding inserts its children below it in the order traced in showAllDevices.
		if (mDeviceElementCount.get(position).getLevel() == 0) {
			if (mDeviceElementCount.get(position).isExpanded()) {
				mDeviceElementCount.get(position).setExpanded(false);
				DeviceElementEntity toCollapseElement = mDeviceElementCount.get(position);
				ArrayList<DeviceElementEntity> removeData = new ArrayList<DeviceElementEntity>();
				for (int i = position + 1; i < mDeviceElementCount.size(); i++) {
					if (toCollapseElement.getLevel() < mDeviceElementCount.get(i).getLevel()) {
						removeData.add(mDeviceElementCount.get(i));
					} else
						break;
				}
				mDeviceElementCount.removeAll(removeData);
				deviceListAdapter.notifyDataSetChanged();

			} else {
				mDeviceElementCount.get(position).setExpanded(true);
				int level = mDeviceElementCount.get(position).getLevel() + 1;
				for (DeviceElementEntity element : mDeviceElements) {
					if (element.getParent() == mDeviceElementCount.get(position).getId()) {
						element.setLevel(level);
						element.setExpanded(false);
						mDeviceElementCount.add(position + 1, element);
					}
				}
				deviceListAdapter.notifyDataSetChanged();
               
			}
		} else if (mDeviceElementCount.get(position).getLevel() == 1) {

            // Works like the user-list click, except that deviceName becomes the title plus the id
            // in parentheses with PU_ removed: title Truck and id PU_7 give Truck(7). deviceID is
            // stored only after 1502 and 3350 are posted.
            EventBus.getDefault().post(new EventBusMessage(1503, new Object[]{mDeviceElementCount.get(position).getdeviceID()}));
            String equalsID=sharedTools.getShareString("deviceID",null);
            if(mDeviceElementCount.get(position).getdeviceID().equals(equalsID)){
                EventBus.getDefault().post(new EventBusMessage(1501));
            }
            else{
                if(!mcu.getMcuShareDate().isShowAll()){
                    IMControl.sendControlSubscribeGPS(true, mDeviceElementCount.get(position).getdeviceID());
                    String deviceId="("+ mDeviceElementCount.get(position).getdeviceID()+")";
                    deviceId=deviceId.replace("PU_","");
                    sharedTools.setShareString("deviceName",mDeviceElementCount.get(position).getOutlineTitle()+deviceId);
                }
                EventBus.getDefault().post(new EventBusMessage(1502));
                EventBusCustom.post(3350);
                sharedTools.setShareString("deviceID", mDeviceElementCount.get(position).getdeviceID());
                ToastUtils.showToast(getActivity(),getActivity().getString(R.string.LongClickCancel));
                CmdManager.QueryDeviceInfo(mcu, mDeviceElementCount.get(position).getdeviceID());
            }
            deviceListAdapter.notifyDataSetChanged();
        }
        
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
        // Posted for every long-pressed row, including the root; only a level-1 row matching the
        // stored deviceID is deselected.
        EventBus.getDefault().post(new EventBusMessage(1504, new Object[]{mDeviceElementCount.get(position).getdeviceID()}));
        if(mDeviceElementCount.get(position).getLevel()==1){
            String equalsID=sharedTools.getShareString("deviceID",null);
            if(mDeviceElementCount.get(position).getdeviceID().equals(equalsID)){
                sharedTools.setShareString("deviceID",null);
                deviceListAdapter.notifyDataSetChanged();
                ToastUtils.showToast(getActivity(),getActivity().getString(R.string.SelectionCancelled));
                EventBus.getDefault().post(new EventBusMessage(1502));
                EventBusCustom.post(3350);
            }
        }
		// Returning true consumes the long press, so no item click follows.
		return true;
	}

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding also collapses the list to the root, and show-all mode then re-expands
            // it.
            bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
            setDevideDate(bvcu_PUChannelInfos);
            deviceListAdapter.notifyDataSetChanged();
            if (mcu.getMcuShareDate().isShowAll()) {
                showAllDevices();
            }
        }
    }
}
