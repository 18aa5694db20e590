/*
 * Drives a device and channel list that opens, switches and closes audio/video previews, talk
 * sessions, recordings, snapshots and map views, on one display screen or on a grid of four. A row
 * click or an event-bus message sets the shared position index and calls VideoPreviewOrNot or
 * VideoPreviewOrNotHND. In one-screen mode these open the stream through the DisplayChannelManager
 * directly; in grid mode they broadcast videoPreviewChange and leave Receiverr to finish the open
 * with the cVoice, cVideo and position values they set. Long presses build a popup whose check
 * boxes go through checkBoxClick, which ends any talk session recorded on mcu and opens a new one
 * after a delay. The toolbar listeners from previewClickListener pick the active screen by
 * comparing the stored currentDisplayID with the four displayScreenNID values; displayScreen and
 * channelManager stay null until setDeviceDialog or setDialogDeviceListFragment runs, so the
 * handler keeps retrying delayed opens until then.
 */
package com.mivibex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bvmap.BVGPSDate;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManager;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.IMControl;
import com.mivibex.control.SnapshotProcess;
import com.mivibex.dialog.ModifyDeviceNameDialog;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.DeviceDialog;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.DisplayScreen;
import com.mivibex.view.ShowMapPopupWindow;
import com.mivibex.view.putree.PuNode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inherits mDeviceElementCount (the visible rows), mDeviceElements, mcu, sharedTools, the toolbar
 * buttons, both popup windows, deviceListIndex and previewWindowNumber, and reads and writes them
 * directly. Most methods act on the row at the position field rather than on a parameter, so the
 * order in which position is set and then read matters throughout.
 */
public class DialogDeviceListFragment extends BaseDeviceListFragment {

	private static final String TAG = DialogDeviceListFragment.class.getSimpleName();
	private View lineVoice,lineVideo,lineAV;
	private DeviceDialog deviceDialog = null;
	/**
	 * One-screen open state. The two preview toggles close the screen when it is true and open it
	 * when it is false, then flip it; the close button and onDestroy set it back to false.
	 */
	private boolean bOpened = false;
	private RadioGroup mRadioGroup;
	/**
	 * Index into mDeviceElementCount of the row being acted on. Clicks, long clicks,
	 * eventSourceAction and checkBoxAudioMonitorAction set it; mVoiceVideoTransfer, mPPTTransfer,
	 * mVoiceGPS, returnParentEntity, initRadioGroup and Receiverr read it later, some after a
	 * delay, so it must still point at the intended row when they run.
	 */
	private int position;
	/**
	 * Gate shared by both preview toggles. Each toggle clears it on entry and a background thread
	 * sets it back one second later; the delayed runnables in checkBoxAudioMonitorAction set it
	 * early so that their second call is not dropped.
	 */
	private boolean bClick = true;
	/**
	 * Created by registerAReceiverr. onDestroy unregisters it in grid mode only, so in that mode
	 * registerAReceiverr must have run before the fragment is destroyed.
	 */
	private Receiverr mReceiver;
	private View viewFour;
	private DisplayChannelManager channelManager;
	/**
	 * Time in milliseconds of the last accepted snapshot click. 0 means no click yet, which lets
	 * the first click through the one-second debounce.
	 */
	private long snapshotClickTime = 0;
	private RadioButton mVoiceVideoBtn, mVoiceBtn, mVideoBtn;
	private RadioButton mVoiceGPS;
	/**
	 * Popup cell size taken from the long-pressed row in showPttPopupView: half the row's width
	 * and its full height. initPopupClickWindow multiplies sizeHeight in place, so the field keeps
	 * the multiplied value afterwards.
	 */
	private int sizeWidth, sizeHeight;
	private VideoPreviewEntity videoPreviewEntity;
	private DisplayScreen displayScreen;
	/**
	 * Device ID of the preview whose snapshot was last requested. It is exposed through a getter
	 * and setter for whatever code handles the snapshot result.
	 */
	private String currentSnapShotDeviceID = "";
	/**
	 * Device stored by VideoPreviewOrNotHND when it hands a grid open to Receiverr. In the
	 * PEOPLE_GROUP_UI list, Receiverr opens channel 0 of this device.
	 */
	private String currentDeviceId;
	/**
	 * False from the moment checkBoxClick schedules a talk open until that delayed open has run.
	 * Long presses made in that window show the VideoOpening toast instead of the popup.
	 */
	private boolean allowPopupWindow = true;
	/**
	 * tTalk follows the talk button toggle. tVideoRecord1 to tVideoRecord4 record whether a
	 * recording runs on grid screens 1 to 4, and tVideoRecord1 also serves the single screen.
	 */
	private boolean tTalk = false,tVideoRecord1=false,tVideoRecord2=false,tVideoRecord3=false,tVideoRecord4=false;
	/**
	 * Stream choice of the last toggle. It is kept in fields because Receiverr reads it later to
	 * open the matching stream in grid mode.
	 */
	private boolean cVoice=false,cVideo=false;
	/**
	 * Set by onPause and read by onResume; nothing in this class clears it.
	 */
	private boolean bPause = false;
	
	private TextView modifyDeviceNameBtn;
	private CheckBox checkBoxPPT, checkBoxShout, checkBoxAudioVideoPreview;
	/**
	 * Handler message code for the delayed event-source open. It must differ from 7, which the
	 * same handler uses to redraw the display screen.
	 */
	private final int Delay_Open_Event_Source_device = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView. EventBus requires this class to declare at
		// least one @Subscribe method, otherwise register throws.
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(EventBusMessage event) {
        // Type 27 re-marks the local and remote rows. Type 1510 carries a device ID as the first
        // element of its object array and toggles a voice-plus-video preview of channel 0 of that
        // device. All other types are ignored.
        int msg = event.getMessageType();
        switch (msg) {
            case 27:
                markRedLocal();
                markRedRemote(false);
                break;
            case 1510:
            	// This local variable shadows the field of the same name. VideoPreviewOrNotHND
            	// copies it into the field only when it delegates a grid open to Receiverr.
            	String currentDeviceId = (String) event.getObjectArray()[0];
                VideoPreviewOrNotHND(currentDeviceId);
                break;
        }
    }
	
	/**
	 * A click on a row without children opens or closes its preview. The nearest row above that
	 * is not a channel supplies channelDevicesId.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mDeviceElementCount.get(position).isMhasChild()) {
            this.position = position;
            // Worked example: for a channel at row 5 under a device at row 2, with channels also
            // at rows 3 and 4, owner steps 4, 3, 2 and stops at the device row. The walk needs a
            // row of another level somewhere above the clicked row.
            int owner = position - 1;
            while (mDeviceElementCount.get(owner).getLevel() == 2) {
                owner--;
            }
            mDeviceElementCount.get(position).setChannelDevicesId(mDeviceElementCount.get(owner).getdeviceID());
            // Both isVoice and isVideo are requested here; VideoPreviewOrNot narrows them to what
            // the row's stream direction supports. The superclass handler runs afterwards for
            // every row, with or without children.
            VideoPreviewOrNot(mDeviceElementCount.get(position), true, true);
        }
        super.onItemClick(parent, view, position, id);
    }

    @Override
    protected void puRemoteListClick(PuNode node, int selectedPosition) {
        super.puRemoteListClick(node, selectedPosition);
        if (node.isGroup() || !node.isLeaf()) {
            return;
        }
        // The list is cleared before the null check, so a node without channel info leaves the
        // list empty.
        mDeviceElementCount.clear();
        BVCU_PUChannelInfo channelInfo = (BVCU_PUChannelInfo) node.getObject();
        if (channelInfo == null) {
            Log.w(TAG, "puRemoteListClick channelInfo null!");
            return;
        }
        BVCU_PUOneChannelInfo pUOneChannelInfo = (BVCU_PUOneChannelInfo) node.getObject2();
        DeviceElementEntity deviceElementEntity = new DeviceElementEntity(1, getDeviceElemenTitle(channelInfo), true, true, 0, 1, false);
        deviceElementEntity.setiOnlineStatus(channelInfo.iOnlineStatus);
        deviceElementEntity.setdeviceID(channelInfo.szPUID);
        mDeviceElementCount.add(deviceElementEntity);
        for (int i = 0; i < channelInfo.pChannel.size(); i++) {
            if (channelInfo.pChannel.get(i).iChannelIndex < 0 || channelInfo.pChannel.get(i).iChannelIndex > 65535) {
                continue;
            }
            // Channel rows hold their channel index as a string in deviceID, which
            // mVoiceVideoTransfer and VideoPreviewOrNot parse back with Integer.parseInt.
            // setChannelDevicesId records the owning device's PUID on each row.
            deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(channelInfo.pChannel.get(i)), true, false, 1, 2, false);
            deviceElementEntity.setiOnlineStatus(channelInfo.iOnlineStatus);
            deviceElementEntity.setdeviceID(channelInfo.pChannel.get(i).iChannelIndex + "");
            deviceElementEntity.setChannelDevicesId(channelInfo.szPUID);
            deviceElementEntity.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(channelInfo.szPUID, channelInfo.pChannel.get(i).iChannelIndex));
            deviceElementEntity.setAVStreamDir(channelInfo.pChannel.get(i).iMediaDir);
            mDeviceElementCount.add(deviceElementEntity);
            // The row is i + 1 because the device row sits at index 0. For example, i = 2 gives
            // row 3 when every channel passed the range check. If no channel matches the node,
            // position keeps whatever value it had before.
            if (pUOneChannelInfo.iChannelIndex == channelInfo.pChannel.get(i).iChannelIndex) {
                this.position = i + 1;
            }
        }
        // Guards against a position beyond the rebuilt list. With one device row and two channels
        // the size is 3, so a position of 3 or more returns without opening anything.
        if(this.position>=mDeviceElementCount.size()){
        	return;
        }
        VideoPreviewOrNot(mDeviceElementCount.get(position), true, true);
    }

    @Override
    protected void eventSourceAction(NoticeEventSourceEntity noticeEventSourceEntity) {
        super.eventSourceAction(noticeEventSourceEntity);
        mDeviceElementCount.get(0).setExpanded(true);
        for (DeviceElementEntity entity : mDeviceElements) {
            if (entity.getParent() == mDeviceElementCount.get(0).getId()) {
                entity.setLevel(1);
                entity.setExpanded(false);
                if (entity.getdeviceID().equals(noticeEventSourceEntity.getId())) {
                    entity.setExpanded(true);
                }
                // Each child is inserted at index 1, so the children end up in reverse order:
                // children A, B, C in mDeviceElements appear as C, B, A under the first row. Only
                // the child whose deviceID matches the event stays expanded.
                mDeviceElementCount.add(1, entity);
            }
        }
        // The lookup runs after the first insertions, so the index refers to the grown list.
        int deviceIndex = getPositionForEventSourceID(noticeEventSourceEntity.getId());
        if (deviceIndex >= 0) {
            position = deviceIndex + 1;
            for (DeviceElementEntity entity : mDeviceElements) {
                if (entity.getParent() == mDeviceElementCount.get(deviceIndex).getId()) {
                    entity.setLevel(2);
                    entity.setExpanded(false);
                    // Inserting repeatedly at the same index reverses the order again. position
                    // then points at the last child inserted, and that is the row the delayed open
                    // targets.
                    mDeviceElementCount.add(position, entity);
                }
            }
            // The open is sent 200 ms later through the handler instead of being called directly.
            // The handler reposts it every 200 ms until channelManager has been set.
            BVHandlerUtils.sendMessageDelayed(handler, Delay_Open_Event_Source_device, mDeviceElementCount.get(position), 200);
        }
        deviceAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns the index of the first row whose deviceID equals id, or -1 when no row matches.
     */
    private int getPositionForEventSourceID(String id) {
        for (DeviceElementEntity entity : mDeviceElementCount) {
            if (entity.getdeviceID().equals(id)) {
                return mDeviceElementCount.indexOf(entity);
            }
        }
        return -1;
    }
	
	/** Builds the popup window shown on a channel click. **/
	protected void initPopupClickWindow() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// i counts visible stream buttons: one for voice (bit 8), one for video (bit 2), and one
		// more for the combined button when both are present.
		int i=0;
		View view = inflater.inflate(R.layout.device_context_menu, null, false);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.device_context_group);
		mVoiceVideoBtn = (RadioButton) view.findViewById(R.id.device_context_btn1);
		lineAV = view.findViewById(R.id.device_context_line1);
		mVoiceBtn = (RadioButton) view.findViewById(R.id.device_context_btn2);
		lineVoice = view.findViewById(R.id.device_context_line2);
		mVideoBtn = (RadioButton) view.findViewById(R.id.device_context_btn3);
		lineVideo = view.findViewById(R.id.device_context_line3);
		mVoiceGPS = (RadioButton) view.findViewById(R.id.device_context_btn4);
		initRadioGroup();
		// A direction of -1 or 0 leaves the three stream buttons as the layout defines them, and i
		// stays 0.
		if(mDeviceElementCount.get(position).getAVStreamDir()!=-1){
			int avStreamDir = mDeviceElementCount.get(position).getAVStreamDir();
			if (avStreamDir != 0) {
				// bit 8: voice, bit 2: video
				if ((avStreamDir & 8) == 8) {
					mVoiceBtn.setVisibility(View.VISIBLE);
					lineVoice.setVisibility(View.VISIBLE);
					i++;
				}
				if ((avStreamDir & 2) == 2) {
					mVideoBtn.setVisibility(View.VISIBLE);
					lineVideo.setVisibility(View.VISIBLE);
					i++;
				}
				if (i == 2) {
					mVoiceVideoBtn.setVisibility(View.VISIBLE);
					lineAV.setVisibility(View.VISIBLE);
					i++;
				}
			}
		}
		// The popup is i + 1 cells high. Voice and video give i = 3 and four cells, video alone
		// gives two cells, and neither gives one. The result is written back to sizeHeight, so a
		// later call starts from the enlarged value.
		sizeHeight = sizeHeight*(i+1);
		// A focusable popup sized from fields that showPttPopupView sets. A touch on its content
		// dismisses it and clears the field.
		popupClickWindow = new PopupWindow(view, sizeWidth, sizeHeight, true);
		view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupClickWindow != null && popupClickWindow.isShowing()) {
                    popupClickWindow.dismiss();
                    popupClickWindow = null;
                }
                return false;
            }
        });
	}

	/**
	 * Toggles the popup: an existing window is dismissed, otherwise a new one is built. The field
	 * is not cleared here, only by the touch listener.
	 */
	private void getPopupClickWindow() {
		if (popupClickWindow != null) {
			popupClickWindow.dismiss();
		} else {
			initPopupClickWindow();
		}
	}
	
	/**
	 * Finds the parent row of the row at position and looks up the preview for the parent's device
	 * and the channel parsed from the selected row. The selected row's deviceID must be numeric,
	 * or Integer.parseInt throws NumberFormatException.
	 */
	private void initRadioGroup() {

        DeviceElementEntity deviceEntity = mDeviceElementCount.get(position);
        for (int i = 0; i < mDeviceElementCount.size(); i++) {
            if (mDeviceElementCount.get(i).getId() == deviceEntity.getParent()) {
                VideoPreviewEntity videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getDisplay(mDeviceElementCount.get(i).getdeviceID(), Integer.parseInt(deviceEntity.getdeviceID()));
                if (videoPreviewEntity != null) {
                    videoPreviewEntity.getTransferState();
                }
            }
        }
    }
	/**
	 * Handles a long press on a device node of the tree, one that is neither a group nor a leaf.
	 * It rebuilds the list around that device and shows the talk popup for row 0. When the
	 * activity's intent type is device_event_source, only the superclass call runs.
	 */
	@Override
    protected void puRemoteListLongClick(AdapterView<?> adapterView, View view, PuNode node, int selectedPosition) {
        super.puRemoteListLongClick(adapterView, view, node, selectedPosition);
        if (node.isGroup() || node.isLeaf()) {
            return;
        }
        String eventSourceID = PrimaryActivity.getIntentType(mcu);
        if (eventSourceID.equals("device_event_source")) {
            return;
        }
        mDeviceElementCount.clear();
        BVCU_PUChannelInfo channelInfo = (BVCU_PUChannelInfo) node.getObject();
        if (channelInfo == null) {
            Log.w(TAG, "puRemoteListClick channelInfo null!");
            return;
        }
        DeviceElementEntity deviceElementEntity = new DeviceElementEntity(1, getDeviceElemenTitle(channelInfo), true, true, 0, 1, false);
        deviceElementEntity.setiOnlineStatus(channelInfo.iOnlineStatus);
        deviceElementEntity.setdeviceID(channelInfo.szPUID);
        boolean hasTalk = false;
        boolean isShout = false;
        // Only the first channel with an index in 0 to 65535 is examined, because the loop breaks
        // after it. Its bit 4 sets hasTalk and its bit 8 sets isShout: for example, iMediaDir 12
        // sets both and 4 sets only hasTalk.
        for (int i = 0; i < channelInfo.pChannel.size(); i++) {
            BVCU_PUOneChannelInfo pUOneChannelInfo = channelInfo.pChannel.get(i);
            if (pUOneChannelInfo.iChannelIndex < 0 || pUOneChannelInfo.iChannelIndex > 65535) {
                continue;
            }
            // The device row is counted and added inside the loop. A device without any valid
            // channel is therefore not added, and the list stays empty.
            deviceElementEntity.avChannelCounter();
            mDeviceElementCount.add(deviceElementEntity);
            if ((pUOneChannelInfo.iMediaDir & 4) == 4) {
                hasTalk = true;
            }
            if ((pUOneChannelInfo.iMediaDir & 8) == 8) {
                isShout = true;
            }
            // In REMOTE_GROUP_UI, that first valid channel is also added as a level-2 row under
            // the device.
            if (deviceListIndex == REMOTE_GROUP_UI) {
                deviceElementEntity = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(pUOneChannelInfo), true, false, 1, 2, false);
                deviceElementEntity.setiOnlineStatus(channelInfo.iOnlineStatus);
                deviceElementEntity.setdeviceID(pUOneChannelInfo.iChannelIndex + "");
                deviceElementEntity.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(channelInfo.szPUID, pUOneChannelInfo.iChannelIndex));
                deviceElementEntity.setAVStreamDir(pUOneChannelInfo.iMediaDir);
                mDeviceElementCount.add(deviceElementEntity);
            }
            break;
        }
        // Row 0 is the device row just added, which the popup's check boxes act on.
        position = 0;
        // Without bit 4 on that channel, no popup appears and the
        // ShoutingAndTalkingAreNotSupported toast shows. While a talk open is still pending, the
        // VideoOpening toast shows instead.
        if (hasTalk) {
            if (allowPopupWindow) {
                showPttPopupView(view, position, hasTalk, isShout);
            } else {
                ToastUtils.showToast(mcu, getActivity().getString(R.string.VideoOpening));
            }
        } else {
            ToastUtils.showToast(mcu, getActivity().getString(R.string.ShoutingAndTalkingAreNotSupported));
        }
    }
    /**
     * Level-1 rows are handled like tree device nodes, using the session's channel info for the
     * row's device ID. Other levels, and the device_event_source intent, fall through to the
     * superclass; returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDeviceElementCount.get(position).getLevel() == 1) {
            String eventSourceID = PrimaryActivity.getIntentType(mcu);
            if (eventSourceID.equals("device_event_source")) {
                return super.onItemLongClick(parent, view, position, id);
            }
            this.position = position;
            // The result is used without a null check, so the session must know this device ID.
            BVCU_PUChannelInfo findPUChannelInfo = mcu.getSession().findPUChannelInfo(mDeviceElementCount.get(position).getdeviceID());
            boolean hasTalk = false;
            boolean isShout = false;
            for (int i = 0; i < findPUChannelInfo.pChannel.size(); i++) {
                BVCU_PUOneChannelInfo pUOneChannelInfo = findPUChannelInfo.pChannel.get(i);
                if (pUOneChannelInfo.iChannelIndex < 0 || pUOneChannelInfo.iChannelIndex > 65535) {
                    continue;
                }
                if ((pUOneChannelInfo.iMediaDir & 4) == 4) {
                    hasTalk = true;
                }
                if ((pUOneChannelInfo.iMediaDir & 8) == 8) {
                    isShout = true;
                }
                break;
            }
            if (hasTalk) {
                if (allowPopupWindow) {
                    showPttPopupView(view, position, hasTalk, isShout);
                } else {
                    ToastUtils.showToast(mcu, getActivity().getString(R.string.VideoOpening));
                }
            } else {
                ToastUtils.showToast(mcu, getActivity().getString(R.string.ShoutingAndTalkingAreNotSupported));
            }
            return true;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * Anchors the popup one third of the row's width and half its height from the row's window
     * position. For example, a 900 by 120 row at (0, 400) gives the point (300, 460) and a
     * 450-wide cell of height 120.
     */
    private void showPttPopupView(View parent, int position, boolean hasTalk, boolean isShout) {
        int[] array = new int[2];
        parent.getLocationInWindow(array);
        int x = parent.getWidth() / 3;
        int y = parent.getHeight() / 2;
        sizeWidth = parent.getWidth() / 2;
        sizeHeight = parent.getHeight();
        // isTalking is true only when a talk token is held and the row's device is the one talking
        // (mcu.getDeviceID), which pre-checks the matching box. Both other branches pass false.
        if (mcu.getTalkToken() != 0 && mDeviceElementCount.get(position).getdeviceID().equals(mcu.getDeviceID())) {
            getPopupLongWindow(true, position, hasTalk, isShout);
        } else if (mcu.getTalkToken() != 0 && !mDeviceElementCount.get(position).getdeviceID().equals(mcu.getDeviceID())) {
            getPopupLongWindow(false, position, hasTalk, isShout);
        } else if (mcu.getTalkToken() == 0) {
            getPopupLongWindow(false, position, hasTalk, isShout);
        }
        // Uses the field as getPopupLongWindow left it. That method builds a new window only when
        // the field is null.
        popupLongWindow.showAtLocation(parent, Gravity.NO_GRAVITY, array[0] + x, array[1] + y);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Builds the long-press menu with PPT, shout, audio/video preview and rename entries. It sizes
     * the menu from sizeWidth and sizeHeight and wires every entry to the row at the given
     * position.
     */
    private void initPopupLongWindow(boolean isTalking, int position, boolean hasTalk, boolean isShout) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.device_long_menu, null, false);
        checkBoxPPT = (CheckBox) view.findViewById(R.id.device_long_check_ppt);
        checkBoxShout = (CheckBox) view.findViewById(R.id.device_long_check_shout);
        modifyDeviceNameBtn = (TextView) view.findViewById(R.id.device_long_rename_device_btn);
        checkBoxAudioVideoPreview = (CheckBox) view.findViewById(R.id.device_long_check_audio_video_preview);
        // PPT appears only when the channel has both bit 4 and bit 8; the shout box appears with
        // bit 4 alone.
        if (hasTalk && isShout) {
            checkBoxPPT.setVisibility(View.VISIBLE);
        } else {
            checkBoxPPT.setVisibility(View.GONE);
        }
        if (hasTalk) {
            checkBoxShout.setVisibility(View.VISIBLE);
        } else {
            checkBoxShout.setVisibility(View.GONE);
        }
        if (UserObserver.hasDeviceManagerPermission()) {
            modifyDeviceNameBtn.setVisibility(View.VISIBLE);
        } else {
            modifyDeviceNameBtn.setVisibility(View.GONE);
        }
        if (isTalking) {
            // When this device has a session, a talk direction holding both bits 4 and 8 checks
            // PPT, and any other direction checks shout. This runs before the listeners below are
            // attached, so it does not call checkBoxClick.
            if ((mcu.getTalkDir() & 4) == 4 && (mcu.getTalkDir() & 8) == 8) {
                checkBoxPPT.setChecked(true);
            } else {
                checkBoxShout.setChecked(true);
            }
        } else {
            checkBoxPPT.setChecked(false);
            checkBoxShout.setChecked(false);
        }
        int height = sizeHeight;
        int width = sizeWidth;
        // Height in cells: with PPT and shout both visible, three cells when the preview box is
        // visible and two otherwise, else one; rename adds one more. For example, a 100-pixel cell
        // with all entries visible gives 300 + 100 = 400.
        if (hasTalk && isShout) {
            if (checkBoxAudioVideoPreview.getVisibility() == View.VISIBLE) {
                height *= 3;
            } else {
                height *= 2;
            }
        }
        if (modifyDeviceNameBtn.getVisibility() == View.VISIBLE) {
            height += sizeHeight;
        }
        popupLongWindow = new PopupWindow(view, width, height, true);
        // The field is cleared on any dismissal, so getPopupLongWindow builds a new window next
        // time.
        popupLongWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (popupLongWindow != null) {
                    popupLongWindow = null;
                }
            }
        });
        checkBoxPPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Waits 2500 ms instead of 500 ms when a talk token is already held, since
                    // checkBoxClick first ends that session with bye and then schedules the new
                    // open after this delay.
                    int time = 500;
                    if (mcu.getTalkToken() > 0) {
                        time = 2500;
                    }
                    // This is the position parameter captured when the popup was built, not the
                    // field. Later changes to the field do not redirect this box.
                    checkBoxClick(isChecked, mDeviceElementCount.get(position).getdeviceID(), true, time);
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxPPT on check error:" + e.toString());
                }
            }
        });
        checkBoxShout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    int time = 500;
                    if (mcu.getTalkToken() > 0) {
                        time = 2500;
                    }
                    checkBoxClick(isChecked, mDeviceElementCount.get(position).getdeviceID(), false, time);
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxShout on check error:" + e.toString());
                }
            }
        });
        checkBoxAudioVideoPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Ends whichever talk box is checked; the time argument matters only when a
                    // session is being started. It then toggles the preview of the channel row
                    // below the long-pressed row.
                    if (checkBoxPPT.isChecked()) {
                        checkBoxClick(false, mDeviceElementCount.get(position).getdeviceID(), true, 0);
                    } else if (checkBoxShout.isChecked()) {
                        checkBoxClick(false, mDeviceElementCount.get(position).getdeviceID(), false, 0);
                    }
                    // existVideoStream tells checkBoxAudioMonitorAction whether a preview carrying
                    // video is already on screen.
                    checkBoxAudioMonitorAction(isChecked, position, existVideoStream());
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxAudioVideoPreview on check error:" + e.toString());
                }
                if (popupLongWindow != null && popupLongWindow.isShowing()) {
                    popupLongWindow.dismiss();
                    popupLongWindow = null;
                }
            }
        });
        modifyDeviceNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, and the rename dialog is
                // skipped then.
                Activity context = getActivity();
                if (context == null) {
                    return;
                }
                String deviceID = mDeviceElementCount.get(position).getdeviceID();
                new ModifyDeviceNameDialog(context, deviceID, getDeviceName(deviceID)).show();
                PopupWindow popupWindow = popupLongWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupLongWindow = null;
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupLongWindow != null && popupLongWindow.isShowing()) {
                    popupLongWindow.dismiss();
                    popupLongWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * True when the bound screen's preview carries video, meaning its transfer state is
     * TransferVoiceVideo or TransferVideo. It is false for voice only, any other state, or no
     * preview.
     */
    private boolean existVideoStream() {
        VideoPreviewEntity previewEntity = displayScreen.getPreviewEntity();
        return previewEntity != null && (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoiceVideo || previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo);
    }

    /**
     * Acts on the row after position and leaves the field pointing at it. Checked with video
     * showing: close now, then voice plus video 1500 ms later. Unchecked with video showing: close
     * now, then video only. Without video showing, a single call requests voice only. The delayed
     * runnables set bClick first so the one-second gate does not drop their call.
     */
    private void checkBoxAudioMonitorAction(boolean isChecked, int position, boolean hasPreview) {
        final int index = position;
        this.position = position + 1;
        if (isChecked) {
            if (hasPreview) {
                VideoPreviewOrNot(mDeviceElementCount.get(this.position), true, false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        bClick = true;
                        VideoPreviewOrNot(mDeviceElementCount.get(index + 1), true, true);
                    }
                }, 1500);
            } else {
                VideoPreviewOrNot(mDeviceElementCount.get(this.position), true, false);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted 50 ms later with false as the second element, while the talk path
                    // posts true. The activity must still be attached when it runs.
                    EventBus.getDefault().post(new EventBusMessage(23, new Object[]{getActivity().getString(R.string.VideoOpening), false}));
                }
            }, 50);
        } else {
            if (hasPreview) {
                VideoPreviewOrNot(mDeviceElementCount.get(this.position), true, true);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        bClick = true;
                        VideoPreviewOrNot(mDeviceElementCount.get(index + 1), false, true);
                    }
                }, 1500);
            } else {
                VideoPreviewOrNot(mDeviceElementCount.get(this.position), true, false);
            }
        }
    }

    /**
     * Same toggle as getPopupClickWindow. Dismissing an existing window fires its dismiss
     * listener, which nulls the field.
     */
    private void getPopupLongWindow(boolean isTalking, int position, boolean hasTalk, boolean isShout) {
        if (popupLongWindow != null) {
            popupLongWindow.dismiss();
        } else {
            initPopupLongWindow(isTalking, position, hasTalk, isShout);
        }
    }

    /**
     * Linear search of bvcu_PUChannelInfos by PUID. Returns the empty string when the list is null
     * or no entry matches.
     */
    private String getDeviceName(String deviceID) {
        if (bvcu_PUChannelInfos == null) {
            return "";
        }
        for (BVCU_PUChannelInfo puChannelInfo : bvcu_PUChannelInfos) {
            if (puChannelInfo.szPUID.equals(deviceID)) {
                return puChannelInfo.szPUName;
            }
        }
        return "";
    }

    /**
     * Four cases, by whether deviceID is the device now talking and whether the box was checked.
     * Unchecking with a token held does bye on it, resets token and direction to 0 and the device
     * ID to 0000, stops capture and counted recording, broadcasts PPTstate with stopPPT and
     * dismisses the popup. Checking ends any session without that broadcast, posts event 23,
     * blocks popups, and opens talk type 12 for PPT or 4 for shout after time ms.
     */
    private void checkBoxClick(boolean isTalking, String deviceID, boolean isPTT, int time) {
        if (deviceID.equals(mcu.getDeviceID())) {
            if (!isTalking) {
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
                    getActivity().sendBroadcast(intent);
                    if (popupLongWindow != null && popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
            } else {
                if (mcu.getTalkToken() != 0) {
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                }
                EventBus.getDefault().post(new EventBusMessage(23, new Object[]{getActivity().getString(R.string.VideoOpening), true}));
                allowPopupWindow = false;
                // The delayed open reads the field position when it runs, not when it is
                // scheduled, and re-enables popups afterwards.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int type = isPTT ? 12 : 4;
                        mPPTTransfer(type);
                        allowPopupWindow = true;
                    }
                }, time);
                if (popupLongWindow != null && popupLongWindow.isShowing()) {
                    popupLongWindow.dismiss();
                    popupLongWindow = null;
                }
                // Capture starts at once, before the delayed open has run.
                AudioHelper.GetAudioHelper().startRecordByCounter();
                AudioHelper.GetAudioHelper().CaptureControl(true);
            }
        } else {
            if (isTalking) {
                if (mcu.getTalkToken() != 0) {
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                }
                EventBus.getDefault().post(new EventBusMessage(23, new Object[]{getActivity().getString(R.string.VideoOpening), true}));
                allowPopupWindow = false;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int type = isPTT ? 12 : 4;
                        mPPTTransfer(type);
                        allowPopupWindow = true;
                    }
                }, time);
                if (popupLongWindow != null && popupLongWindow.isShowing()) {
                    popupLongWindow.dismiss();
                    popupLongWindow = null;
                }
                AudioHelper.GetAudioHelper().startRecordByCounter();
                AudioHelper.GetAudioHelper().CaptureControl(true);
            } else {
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
                    getActivity().sendBroadcast(intent);
                    if (popupLongWindow != null && popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
            }
        }
    }
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * fragment. Message 7, sent by onResume, redraws the display screen. The event-source message
	 * reposts itself every 200 ms while channelManager is null, then requests voice and video for
	 * the device row it carries.
	 */
	private Handler handler=new Handler(){

	    @Override
	    public void handleMessage(Message msg) {
	    	if(msg.what==7) {
	    		displayScreen.onChangeDisplayScreen();
	    	} else if (msg.what == Delay_Open_Event_Source_device) {
                DeviceElementEntity device = (DeviceElementEntity) msg.obj;
                if (channelManager == null) {
                    BVHandlerUtils.sendMessageDelayed(this, Delay_Open_Event_Source_device, device, 200);
                } else {
                    VideoPreviewOrNot(device, true, true);
                }
            }
	    }
		
	};
	
	// Opens the audio/video stream of the selected channel.
		private void mVoiceVideoTransfer(int type,VideoPreviewEntity videoPreviewEntity) {
			// Without an entity, the target is the row at position: its parent row supplies the
			// device ID and is stored on mcu, and the row's own deviceID is parsed as the channel.
			// The loop stops at the first parent match. With an entity, its own device and channel
			// are used and mcu is not touched.
			if(videoPreviewEntity==null){
				DeviceElementEntity deviceEntity = mDeviceElementCount.get(position);
				for (DeviceElementEntity entity : mDeviceElementCount) {
					if (entity.getId() == deviceEntity.getParent()) {
						mcu.setDeviceElementEntity(entity);
						// openInvite is sent before ptzattr for the same device and channel. The
						// last argument is false here, while mPPTTransfer passes true.
						channelManager.openInvite(entity.getdeviceID(), Integer.parseInt(deviceEntity.getdeviceID()), type,false);
						channelManager.ptzattr(entity.getdeviceID(), Integer.parseInt(deviceEntity.getdeviceID()));
						break;
					}
				}
			}
			else {
				channelManager.openInvite(videoPreviewEntity.getDeviceID(), videoPreviewEntity.getDeviceChannel(), type,false);
				channelManager.ptzattr(videoPreviewEntity.getDeviceID(), videoPreviewEntity.getDeviceChannel());
			}
		}
	// Opens the PTT stream of the selected device.
	private void mPPTTransfer(int type){
		// A row whose deviceID is "0" is replaced by the row above it. The channel passed is that
		// row's avChannelCount minus 1, so a count of 1 gives channel 0. Afterwards the long-press
		// popup and the device dialog are both closed.
		DeviceElementEntity item=mDeviceElementCount.get(position);
		if(item.getdeviceID().equals("0")){
			item = mDeviceElementCount.get(position - 1);
		}
		channelManager.openInvitePPT(item.getdeviceID(), item.getAvChannelCount()-1, type,true);
		if (popupLongWindow != null && popupLongWindow.isShowing()) {
			popupLongWindow.dismiss();
			popupLongWindow = null;
		}
		if (deviceDialog != null) {
			deviceDialog.dismiss();
		}
	}
	
	//pttGPS
	private void mVoiceGPS(){
		// Uses the parent row of the row at position. If BVGPSDate already has GPS data for that
		// device, it subscribes to the device's GPS through IMControl; otherwise it broadcasts
		// com.mivibex.bvmap.LOCATE with the device ID in FUNC. Either way the click popup and
		// device dialog close and the search stops at the first parent match.
		DeviceElementEntity deviceEntity = mDeviceElementCount.get(position);
		for (DeviceElementEntity entity : mDeviceElementCount) {
			if (entity.getId() == deviceEntity.getParent()) {
				if(BVGPSDate.getInstanceBVGPSDate().isObtainGPS(entity.getdeviceID())){
					IMControl.sendControlSubscribeGPS(true,entity.getdeviceID());
					if (popupClickWindow != null && popupClickWindow.isShowing()) {
						popupClickWindow.dismiss();
						popupClickWindow = null;
					}
					if (deviceDialog != null) {
						deviceDialog.dismiss();
					}
					break;
				}
				Intent intent = new Intent();
			    intent.setAction("com.mivibex.bvmap.LOCATE");
				intent.putExtra("FUNC", entity.getdeviceID());
				getActivity().sendBroadcast(intent);
				if (popupClickWindow != null && popupClickWindow.isShowing()) {
					popupClickWindow.dismiss();
					popupClickWindow = null;
				}
				if (deviceDialog != null) {
					deviceDialog.dismiss();
				}
				break;
			}
		}
	}
	
	/**
	 * Binds the fragment to the dialog's display screen and that screen's channel manager. Until
	 * this method or setDialogDeviceListFragment runs, both fields are null and handler-driven
	 * opens keep retrying.
	 */
	public void setDeviceDialog(DeviceDialog deviceDialog) {
		this.deviceDialog = deviceDialog;
		displayScreen = deviceDialog.getDisplayScreen();
		channelManager=displayScreen.getChannelManager();
	}
	
	/**
	 * Rebinds both fields to another screen. displayScreen becomes whatever getDisplayScreen
	 * returns on the passed object, and channelManager comes from the passed object itself.
	 */
	public void setDialogDeviceListFragment(DisplayScreen screen) {
		displayScreen = screen.getDisplayScreen();
		channelManager=screen.getChannelManager();
	}
	
	/**
	 * Installs the toolbar listeners; the base-class buttons must exist by then. Most listeners
	 * find the active grid screen by comparing currentDisplayID with displayScreen1ID to
	 * displayScreen4ID in that order, giving index 1 to 4, and separately act on the single screen
	 * when preview is 1. Both parts can run in one click.
	 */
	public void previewClickListener() {
		videoVoiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoPreviewEntity previewEntity = null;
				int index = 0;
				// When several screen IDs equal the current value, for example when all are still
				// at the default 0, the first match wins.
				if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
					index = 1;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
					index = 2;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
					index = 3;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
					index = 4;
				}
				if (previewEntity != null) {
					// The stream is switched in this order: tear the screen down while keeping its
					// entity, rebind to screen N, clear its voice-only and recording flags, mark
					// displayScreenN as shown, then reopen the same device and channel with type
					// 10.
					previewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
					
					// Called on the screen bound before the rebind below. The rebind then points
					// displayScreen and channelManager at screen number index.
					displayScreen.destroyDisplayScreenWithoutClearEntity(index);
					
					if(index==1){
						setDialogDeviceListFragment(mcu.getDisplayScreen1());
						mcu.setVoice1(0);
						tVideoRecord1=false;
						displayScreen.previewStateImage("closeVideoRecord1");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 2) {
						setDialogDeviceListFragment(mcu.getDisplayScreen2());
						mcu.setVoice2(0);
						tVideoRecord2=false;
						displayScreen.previewStateImage("closeVideoRecord2");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 3) {
						setDialogDeviceListFragment(mcu.getDisplayScreen3());
						mcu.setVoice3(0);
						tVideoRecord3=false;
						displayScreen.previewStateImage("closeVideoRecord3");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if(index==4){
						setDialogDeviceListFragment(mcu.getDisplayScreen4());
						mcu.setVoice4(0);
						tVideoRecord4=false;
						displayScreen.previewStateImage("closeVideoRecord4");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					}
					sharedTools.setShareBoolean("displayScreen" + index, true);
					mVoiceVideoTransfer(10,previewEntity);
				}
				
				// Single-screen path: reopens the preview of displayScreenID with the same type,
				// using the videoPreviewEntity field only for the duration of the call.
				// getPreviewByScreenID must return an entity here.
				if (sharedTools.getShareInt("preview", 0) == 1) {
					mcu.setVoice1(0);
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreenID", 0));
					videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
					
					displayScreen.destroyDisplayScreenWithoutClearEntity(0);
					tVideoRecord1=false;
					displayScreen.previewStateImage("closeVideoRecord");
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					mVoiceVideoTransfer(10,videoPreviewEntity);
					videoPreviewEntity=null;
				}
				
				// Last, updates the icon and sets the transfer state of whatever preview the bound
				// screen now holds, if it holds one.
				displayScreen.previewStateImage("videoVoice");
				if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreen.getId()) != null) {
					mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreen.getId())
							.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
				}
			}
		});

		videoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoPreviewEntity previewEntity = null;
				int index = 0;
				if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
					index = 1;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
					index = 2;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
					index = 3;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
					index = 4;
				}
				if (previewEntity != null) {
					// Same sequence as the voice-plus-video button, with TransferVideo and type 2.
					previewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
					
					displayScreen.destroyDisplayScreenWithoutClearEntity(index);
					
					if (index == 1) {
						setDialogDeviceListFragment(mcu.getDisplayScreen1());
						mcu.setVoice1(0);
						tVideoRecord1=false;
						displayScreen.previewStateImage("closeVideoRecord1");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 2) {
						setDialogDeviceListFragment(mcu.getDisplayScreen2());
						mcu.setVoice2(0);
						tVideoRecord2=false;
						displayScreen.previewStateImage("closeVideoRecord2");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 3) {
						setDialogDeviceListFragment(mcu.getDisplayScreen3());
						mcu.setVoice3(0);
						tVideoRecord3=false;
						displayScreen.previewStateImage("closeVideoRecord3");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 4) {
						setDialogDeviceListFragment(mcu.getDisplayScreen4());
						mcu.setVoice4(0);
						tVideoRecord4=false;
						displayScreen.previewStateImage("closeVideoRecord4");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					}
					sharedTools.setShareBoolean("displayScreen" + index, true);
					mVoiceVideoTransfer(2,previewEntity);
				}
				
				if (sharedTools.getShareInt("preview", 0) == 1) {
					mcu.setVoice1(0);
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreenID", 0));
					videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
					
					displayScreen.destroyDisplayScreenWithoutClearEntity(0);
					tVideoRecord1=false;
					displayScreen.previewStateImage("closeVideoRecord");
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					mVoiceVideoTransfer(2,videoPreviewEntity);
					videoPreviewEntity=null;
				}
				
				displayScreen.previewStateImage("video");
				if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreen.getId()) != null) {
					mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreen.getId())
							.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
				}
			}
		});

		voiceBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				VideoPreviewEntity previewEntity = null;
				int index = 0;
				if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
					index = 1;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
					index = 2;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
					index = 3;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
					previewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
					index = 4;
				}
				if (previewEntity != null) {
					// Voice only sets the screen's voice flag to 1 instead of 0. The record button
					// refuses to record while that flag is non-zero.
					previewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
					
					displayScreen.destroyDisplayScreenWithoutClearEntity(index);
					
					if (index == 1) {
						setDialogDeviceListFragment(mcu.getDisplayScreen1());
						mcu.setVoice1(1);
						tVideoRecord1=false;
						displayScreen.previewStateImage("closeVideoRecord1");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 2) {
						setDialogDeviceListFragment(mcu.getDisplayScreen2());
						mcu.setVoice2(1);
						tVideoRecord2=false;
						displayScreen.previewStateImage("closeVideoRecord2");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 3) {
						setDialogDeviceListFragment(mcu.getDisplayScreen3());
						mcu.setVoice3(1);
						tVideoRecord3=false;
						displayScreen.previewStateImage("closeVideoRecord3");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else if (index == 4) {
						setDialogDeviceListFragment(mcu.getDisplayScreen4());
						mcu.setVoice4(1);
						tVideoRecord4=false;
						displayScreen.previewStateImage("closeVideoRecord4");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					}
					sharedTools.setShareBoolean("displayScreen" + index, true);
					mVoiceVideoTransfer(8,previewEntity);
				}
				
				if (sharedTools.getShareInt("preview", 0) == 1) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreenID", 0));
					videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
					
					displayScreen.destroyDisplayScreenWithoutClearEntity(0);
					tVideoRecord1=false;
					displayScreen.previewStateImage("closeVideoRecord");
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					mVoiceVideoTransfer(8,videoPreviewEntity);
					videoPreviewEntity=null;
					mcu.setVoice1(1);
				}
				
				displayScreen.previewStateImage("voice");
				if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreen.getId()) != null) {
					mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreen.getId())
							.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
				}
			}
			
		});
		
		talkBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Toggles on tTalk. Turning talk on stores the screen in talkDisplay, sets
				// clickTalk, marks the preview as TransferPPT and opens talk type 12 with capture;
				// tTalk becomes true only when a preview was found. Turning it off ends the
				// session with bye, resets token and direction, and clears talkDisplay and
				// clickTalk.
				if(!tTalk){
					VideoPreviewEntity previewEntity = null;
					int index = 0;		
					if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
						previewEntity = mcu.getConnection().getVideoPreviewManager()
								.getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
						index = 1;
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
						previewEntity = mcu.getConnection().getVideoPreviewManager()
								.getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
						index = 2;
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
						previewEntity = mcu.getConnection().getVideoPreviewManager()
								.getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
						index = 3;
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
						previewEntity = mcu.getConnection().getVideoPreviewManager()
								.getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
						index = 4;
					}
					if (previewEntity != null) {
						if (index == 1) {
							setDialogDeviceListFragment(mcu.getDisplayScreen1());
							sharedTools.setShareInt("talkDisplay", 1);
						} else if (index == 2) {
							setDialogDeviceListFragment(mcu.getDisplayScreen2());
							sharedTools.setShareInt("talkDisplay", 2);
						} else if (index == 3) {
							setDialogDeviceListFragment(mcu.getDisplayScreen3());
							sharedTools.setShareInt("talkDisplay", 3);
						} else if (index == 4) {
							setDialogDeviceListFragment(mcu.getDisplayScreen4());
							sharedTools.setShareInt("talkDisplay", 4);
						}
						sharedTools.setShareBoolean("clickTalk", true);
						previewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferPPT);
						// mPPTTransfer uses the field position, which is the last row acted on in
						// the list, not the screen's own preview.
						mPPTTransfer(12);
						AudioHelper.GetAudioHelper().CaptureControl(true);
						tTalk=true;
					}
					if (sharedTools.getShareInt("preview", 0) == 1) {
						videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
								.getPreviewByScreenID(sharedTools.getShareInt("displayScreenID", 0));
						videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferPPT);
						mPPTTransfer(12);
						AudioHelper.GetAudioHelper().CaptureControl(true);
						tTalk=true;
					}

					displayScreen.previewStateImage("talk");
				}else {
					sharedTools.setShareBoolean("clickTalk", false);
					AudioHelper.GetAudioHelper().CaptureControl(false);
					displayScreen.previewStateImage("closeTalk");
					mcu.getConnection().bye(mcu.getTalkToken());
					tTalk=false;
					displayScreen.changeTextCloseTalk();
					mcu.setTalkToken(0);
					mcu.setTalkDir(0);
					sharedTools.setShareInt("talkDisplay", 0);
				}
			}
		});
		videoRecordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Error code 13 goes to the callback handler when external storage is not
				// writable, or when neither target directory passes Utils.isWrite.
				if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
					sendMessageUpdateActionInfo(13);
					return;
				}
				// Both the customize and the common directory are created, and the customize one
				// is preferred; the common one is used when Utils.isWrite rejects the first.
				String path = MCUPath.getRecordPathAdd();
				MCUPath.creatFile(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_CUSTOMIZE + path);
				MCUPath.creatFile(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_COMMON + path);
				String prefsPath = sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_CUSTOMIZE + path;
				if (!Utils.isWrite(prefsPath)) {
					prefsPath = sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_COMMON + path;
					if (!Utils.isWrite(prefsPath)) {
						sendMessageUpdateActionInfo(13);
						return;
					}
				}
				if (sharedTools.getShareInt("preview", 0) == 1) {
					// A non-zero voice flag means the screen shows voice only, so recording is
					// refused with the pleaseOpenVideo toast.
					if(mcu.getVoice1()!=0){
						Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseOpenVideo), Toast.LENGTH_SHORT).show();
						return;
					}
					if (tVideoRecord1) {
						mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntity().getTokenVideo());
						tVideoRecord1 = false;
						displayScreen.previewStateImage("closeVideoRecord");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					} else {
						// The recording tag is deviceID + "_0" + channel, so device abc on channel
						// 3 gives abc_03. The storage time defaults to 10 when no preference is
						// stored.
						mcu.getmRecordControl().startPreviewRecord(displayScreen.getPreviewEntity().getTokenVideo(), prefsPath, sharedTools.getShareInt("storageTime", 10),
								displayScreen.getPreviewEntity().getDeviceID()+"_0"+displayScreen.getPreviewEntity().getDeviceChannel());
						tVideoRecord1 = true;
						displayScreen.previewStateImage("videoRecord");
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
					}
				} else if (sharedTools.getShareInt("preview", 0) == 4) {
					// In grid mode the same start/stop toggle runs for whichever of the four
					// screens is current, each with its own recording flag, voice check and icon
					// state.
					if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
						if(mcu.getVoice1()!=0){
							Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseOpenVideo), Toast.LENGTH_SHORT).show();
							return;
						}
						if (tVideoRecord1) {
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(1).getTokenVideo());
							tVideoRecord1 = false;
							displayScreen.previewStateImage("closeVideoRecord1");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
						} else {
							mcu.getmRecordControl().startPreviewRecord(displayScreen.getPreviewEntityFour(1).getTokenVideo(), prefsPath,
									sharedTools.getShareInt("storageTime", 10),
									displayScreen.getPreviewEntityFour(1).getDeviceID() + "_0" + displayScreen.getPreviewEntityFour(1).getDeviceChannel());
							tVideoRecord1 = true;
							displayScreen.previewStateImage("videoRecord1");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
						}
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
						if(mcu.getVoice2()!=0){
							Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseOpenVideo), Toast.LENGTH_SHORT).show();
							return;
						}
						if (tVideoRecord2) {
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(2).getTokenVideo());
							tVideoRecord2 = false;
							displayScreen.previewStateImage("closeVideoRecord2");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
						} else {
							mcu.getmRecordControl().startPreviewRecord(displayScreen.getPreviewEntityFour(2).getTokenVideo(), prefsPath,
									sharedTools.getShareInt("storageTime", 10),
									displayScreen.getPreviewEntityFour(2).getDeviceID() + "_0" + displayScreen.getPreviewEntityFour(2).getDeviceChannel());
							tVideoRecord2 = true;
							displayScreen.previewStateImage("videoRecord2");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
						}
					} else if (sharedTools.getShareInt("currentDisplayID",0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
						if(mcu.getVoice3()!=0){
							Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseOpenVideo), Toast.LENGTH_SHORT).show();
							return;
						}
						if (tVideoRecord3) {
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(3).getTokenVideo());
							tVideoRecord3 = false;
							displayScreen.previewStateImage("closeVideoRecord3");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
						} else {
							mcu.getmRecordControl().startPreviewRecord(displayScreen.getPreviewEntityFour(3).getTokenVideo(), prefsPath,
									sharedTools.getShareInt("storageTime", 10),
									displayScreen.getPreviewEntityFour(3).getDeviceID() + "_0" + displayScreen.getPreviewEntityFour(3).getDeviceChannel());
							tVideoRecord3 = true;
							displayScreen.previewStateImage("videoRecord3");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
						}
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
						if(mcu.getVoice4()!=0){
							Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseOpenVideo), Toast.LENGTH_SHORT).show();
							return;
						}
						if (tVideoRecord4) {
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(4).getTokenVideo());
							tVideoRecord4 = false;
							displayScreen.previewStateImage("closeVideoRecord4");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
						} else {
							mcu.getmRecordControl().startPreviewRecord(displayScreen.getPreviewEntityFour(4).getTokenVideo(), prefsPath,
									sharedTools.getShareInt("storageTime", 10),
									displayScreen.getPreviewEntityFour(4).getDeviceID() + "_0" + displayScreen.getPreviewEntityFour(4).getDeviceChannel());
							tVideoRecord4 = true;
							displayScreen.previewStateImage("videoRecord4");
							videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
						}
					}
				}
			}
		});
		snapshotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Error code 15 when external storage is not writable.
				if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
					sendMessageUpdateActionInfo(15);
					return;
				}
				// Debounce: a click at 1000 ms or less after the last accepted click is dropped.
				// Clicks at t = 5000 and t = 5800 keep only the first, while a click at 6001
				// passes.
				if (System.currentTimeMillis() - snapshotClickTime <= 1000 && snapshotClickTime != 0) {
					Log.w("SnapshotProcess", "snapshotBtn return");
					return;
				}
				snapshotClickTime = System.currentTimeMillis();
				String snapshotStr = MCUPath.getRecordPathAdd();
				MCUPath.creatFile(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_CUSTOMIZE + snapshotStr);
				MCUPath.creatFile(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_COMMON + snapshotStr);
				if (sharedTools.getShareInt("preview", 0) == 1) {
					if (displayScreen.getPreviewEntity() != null) {
						if (displayScreen.getPreviewEntity().getTokenVideo() > 0
								&& displayScreen.getPreviewEntity().getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
							currentSnapShotDeviceID = displayScreen.getPreviewEntity().getDeviceID();
							// The SnapshotProcess is registered with the process manager before
							// SnapshotControl is sent for the video token. Both steps need a
							// positive token and a successful invite.
							mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(getActivity()));
							mcu.getConnection().SnapshotControl(displayScreen.getPreviewEntity().getTokenVideo());
						}
					}
				} else if (sharedTools.getShareInt("preview", 0) == 4) {
					VideoPreviewEntity videoPreviewEntity = null;
					if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
						videoPreviewEntity = displayScreen.getPreviewEntityFour(1);
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
						videoPreviewEntity = displayScreen.getPreviewEntityFour(2);
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
						videoPreviewEntity = displayScreen.getPreviewEntityFour(3);
					} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
						videoPreviewEntity = displayScreen.getPreviewEntityFour(4);
					}
					// A missing grid entity yields token 0, which fails the check below, so the
					// entity is never dereferenced when null.
					int token = videoPreviewEntity != null ? videoPreviewEntity.getTokenVideo() : 0;
					if (token > 0 && videoPreviewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
						currentSnapShotDeviceID = videoPreviewEntity.getDeviceID();
						mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(getActivity()));
						mcu.getConnection().SnapshotControl(token);
					}
				}
			}
		});
		
		// Opens the map popup for the current grid screen's device and, in single-screen mode, for
		// the single preview's device as well, so both can open from one click.
		showMapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoPreviewEntity videoPreviewEntity = null;
				if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
				}
				if (videoPreviewEntity != null) {
					showMap(videoPreviewEntity.getDeviceID());
				}

				if (sharedTools.getShareInt("preview", 0) == 1) {
					showMap(displayScreen.getPreviewEntity().getDeviceID());
				}
			}
		});

		// Closes the active grid screen: stops its recording if one runs, removes its device from
		// the enabled-channel map, refreshes marks and list, destroys the screen and resets all
		// talk and recording flags. In single-screen mode it stops recording, destroys screen 0,
		// clears the whole map and resets bOpened. The intent type is cleared in every case.
		closeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				VideoPreviewEntity videoPreviewEntity = null;
				int index=0;
				if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
					index = 1;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
					index = 2;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
					index = 3;
				} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
					videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
					index = 4;
				}
				if(videoPreviewEntity!=null){
					if(index==1){
						if(tVideoRecord1){
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(1).getTokenVideo());						
							tVideoRecord1=false;
						}
					}else if (index == 2) {
						if(tVideoRecord2){
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(2).getTokenVideo());						
							tVideoRecord2=false;
						}
					}else if (index == 3) {
						if(tVideoRecord3){
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(3).getTokenVideo());						
							tVideoRecord3=false;
						}
					}else if(index==4){
						if(tVideoRecord4){
							mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(4).getTokenVideo());						
							tVideoRecord4=false;
						}
					}
					
					// getPreviewEntityFour(index) is used without a null check, so the grid screen
					// must still hold its entity at this point.
					VideoPreviewEntity previewEntity = displayScreen.getPreviewEntityFour(index);
					if (mcu.getEnabledChannelDeviceIdMap().containsKey(previewEntity.getDeviceID())) {
                        mcu.getEnabledChannelDeviceIdMap().remove(previewEntity.getDeviceID());
                    }
					markRedRemote(false);
					markRedLocal();
					deviceAdapter.notifyDataSetChanged();

                    displayScreen.destroyDisplayScreen(index);
					sharedTools.setShareBoolean("displayScreen" + index, false);
	
					previewToolLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					displayScreen.showFrameView(false);
					displayScreen.previewStateImage("close" + index);
					tTalk=false;
					tVideoRecord1=false;
					tVideoRecord2=false;
					tVideoRecord3=false;
					tVideoRecord4=false;
					sharedTools.setShareBoolean("clickTalk",false);
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
				}

				if (sharedTools.getShareInt("preview", 0) == 1) {
					if(tVideoRecord1){
						mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntity().getTokenVideo());						
						tVideoRecord1=false;
						videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
					}
					// Screen 0 is the single screen; grid screens use 1 to 4.
					displayScreen.destroyDisplayScreen(0);
	                previewToolLayout.setVisibility(View.GONE);
	                scrollView.setVisibility(View.GONE);
	                displayScreen.showFrameView(false);
	                bOpened = false;
	                tTalk=false;
	                tVideoRecord1=false;
	                displayScreen.previewStateImage("close");
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
                    // Single-screen mode keeps at most one entry in the map, so clearing it drops
                    // the one open device.
                    mcu.getEnabledChannelDeviceIdMap().clear();
                    markRedRemote(false);
                    markRedLocal();
				}
				PrimaryActivity.setIntentType(mcu, "");
			}
		});
	}
	
	private void showMap(String deviceID) {
		ShowMapPopupWindow popupPreviewWindow = new ShowMapPopupWindow(getActivity(), deviceID, 1);
		popupPreviewWindow.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.LEFT, 0, 0);
	}

	/**
	 * Toggles the preview of a channel row. In grid mode it closes the screen already showing the
	 * pair, or broadcasts videoPreviewChange so Receiverr opens it. In single-screen mode it opens
	 * or closes based on bOpened. It then updates the enabled-channel map and the row marks.
	 */
	private void VideoPreviewOrNot(DeviceElementEntity deviceEntity,boolean isVoice,boolean isVideo) {
		if(!bClick) {
			return;
		}
		else {
			bClick = false;
		}
		cVideo=false;
		cVoice=false;
		// cVoice and cVideo are the requested flags masked by the row's direction. Direction 10 (8
		// | 2) with isVoice true and isVideo false gives voice only; direction 2 never gives
		// voice; -1 or 0 gives neither.
		if (deviceEntity.getAVStreamDir() != -1) {
			int avStreamDir = deviceEntity.getAVStreamDir();
			if (avStreamDir != 0) {
				if ((avStreamDir & 8) == 8) {
					cVoice=isVoice;
				}
				if ((avStreamDir & 2) == 2) {
					cVideo=isVideo;
				}
			}
		}
		
		if (sharedTools.getShareInt("preview", 0) == 4) {
			// init four screen
			String deviceId = mDeviceElementCount.get(position - Integer.parseInt(mDeviceElementCount.get(position).getdeviceID())-1).getdeviceID();
			// The device row is found by arithmetic, position minus channel index minus one, which
			// needs the channels to sit in index order from 0 directly below their device. For
			// example, a device at row 3 and channel 1 at row 5 gives 5 - 1 - 1 = 3.
			int channelId = Integer.parseInt(mDeviceElementCount.get(position).getdeviceID());
			// When the pair is already shown, the four screens are checked in order and the first
			// one holding this device and channel is destroyed. The tool layout is hidden
			// afterwards whether or not a screen matched.
			if (mcu.getConnection().getVideoPreviewManager().isDisplay(deviceId, channelId)) {
				VideoPreviewEntity videoPreviewEntity1 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
				VideoPreviewEntity videoPreviewEntity2 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
				VideoPreviewEntity videoPreviewEntity3 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
				VideoPreviewEntity videoPreviewEntity4 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
					if (videoPreviewEntity1 != null && videoPreviewEntity1.getDeviceID().equals(deviceId) && videoPreviewEntity1.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen1", false);
						displayScreen.destroyDisplayScreen(1);
					} else if (videoPreviewEntity2 != null && videoPreviewEntity2.getDeviceID().equals(deviceId) && videoPreviewEntity2.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen2", false);
						displayScreen.destroyDisplayScreen(2);
					} else if (videoPreviewEntity3 != null && videoPreviewEntity3.getDeviceID().equals(deviceId) && videoPreviewEntity3.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen3", false);
						displayScreen.destroyDisplayScreen(3);
					} else if (videoPreviewEntity4 != null && videoPreviewEntity4.getDeviceID().equals(deviceId) && videoPreviewEntity4.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen4", false);
						displayScreen.destroyDisplayScreen(4);
					}
					previewToolLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					displayScreen.showFrameView(false);
					displayScreen.previewStateImage("close");
					tTalk=false;
					sharedTools.setShareBoolean("clickTalk", false);
			}else {
				// When the pair is not shown yet, the open is delegated through this broadcast.
				// Receiverr listens for videoPreviewChanged and completes the open with the
				// cVoice, cVideo and position values set above.
				Intent intent = new Intent();
				intent.setAction("videoPreviewChange");
				getActivity().sendBroadcast(intent);
			}
		}
		// init one screen
		else if (sharedTools.getShareInt("preview", 0) == 1) {
			// In single-screen mode a second call closes whatever is open, whichever row it came
			// from, and stops a running recording first.
			if (bOpened) {
				Log.i(TAG,"close display screen");
				if (tVideoRecord1) {
					mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntity().getTokenVideo());
					tVideoRecord1 = false;
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
				}
				displayScreen.destroyDisplayScreen(0);
				bOpened = false;
				tTalk=false;
				previewToolLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				displayScreen.showFrameView(false);
				displayScreen.previewStateImage("close");
				PrimaryActivity.setIntentType(mcu, "");
			} else {
				Log.i(TAG,"init radio group");
				// channelManager must be set and must return an entity, because setTransferState
				// is called on it in each open branch.
				videoPreviewEntity = channelManager.getVideoPreviewEntity();
				Log.d(TAG,"----------------- videoPreviewEntity "+videoPreviewEntity);

				// Types passed to openInvite: both streams give 10, or 14 when the intent type is
				// device_event_source and the row has bit 4, which also starts audio capture.
				// Video alone gives 0 ^ 2 = 2, or 4 ^ 2 = 6 in that event-source case; voice alone
				// gives 8, or 4 ^ 8 = 12. With neither flag nothing opens, yet bOpened still
				// becomes true.
				if (cVideo && cVoice) {		
					int type=10;
					String indent=PrimaryActivity.getIntentType(mcu);
					if (indent.equals("device_event_source")&&(deviceEntity.getAVStreamDir() & 4) == 4) {
						type=14;
						AudioHelper.GetAudioHelper().startRecordByCounter();
						AudioHelper.GetAudioHelper().CaptureControl(true);
					}
					videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
					mVoiceVideoTransfer(type, null);
					displayScreen.previewStateImage("videoVoice");
				} else if (cVideo && !cVoice) {
					videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
					String indent=PrimaryActivity.getIntentType(mcu);
					int type=0;
					if (indent.equals("device_event_source")&&(deviceEntity.getAVStreamDir() & 4) == 4) {
						AudioHelper.GetAudioHelper().startRecordByCounter();
						AudioHelper.GetAudioHelper().CaptureControl(true);
						type=4;
					}
					mVoiceVideoTransfer(type ^ 2, null);
					displayScreen.previewStateImage("video");
				} else if (!cVideo && cVoice) {
					videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
					String indent=PrimaryActivity.getIntentType(mcu);
					int type=0;
					if (indent.equals("device_event_source")&&(deviceEntity.getAVStreamDir() & 4) == 4) {
						AudioHelper.GetAudioHelper().startRecordByCounter();
						AudioHelper.GetAudioHelper().CaptureControl(true);
						type=4;
					}
					mVoiceVideoTransfer(type ^ 8, null);
					displayScreen.previewStateImage("voice");
				}
				bOpened = true;
				
				// pass DeviceEntity to DisplayScreen
				mcu.setDisplayEntity1(mDeviceElementCount.get(position));
				// Last channel row under the same device: position + channel count - (channel
				// index + 1). Row 4 with channel index 0 under a device with 3 channels gives 4 +
				// 3 - 1 = 6.
				int lastChannel=mDeviceElementCount.get(position).getChannelIndex()+1;
				
				mcu.setLastChannelEntity1(mDeviceElementCount.get(position+returnParentEntity().getAvChannelCount()-lastChannel));
				
				mcu.setParentEntity1(returnParentEntity());
				displayScreen.showFrameView(false);
			}
		}
		// allow the next click after one second
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bClick = true;
			}
		}).start();

        // Single-screen mode keeps at most one entry: the first toggle stores the device with the
        // current time and the next one clears the map. Grid mode toggles the presence of the
        // device's key. markRedRemote and markRedLocal run afterwards to update the list.
        if (previewWindowNumber == 1) {
            if (mcu.getEnabledChannelDeviceIdMap().size() == 0) {
                mcu.getEnabledChannelDeviceIdMap().put(deviceEntity.getChannelDevicesId(), System.currentTimeMillis());
            } else {
                mcu.getEnabledChannelDeviceIdMap().clear();
            }
        } else if (previewWindowNumber == 4) {
            if (mcu.getEnabledChannelDeviceIdMap().containsKey(deviceEntity.getChannelDevicesId())) {
                mcu.getEnabledChannelDeviceIdMap().remove(deviceEntity.getChannelDevicesId());
            } else {
                mcu.getEnabledChannelDeviceIdMap().put(deviceEntity.getChannelDevicesId(), System.currentTimeMillis());
            }
        }
        markRedRemote(false);
        markRedLocal();
	}
	
	/**
	 * Variant of VideoPreviewOrNot for a bare device ID from the event bus. It always uses channel
	 * 0 and both streams, shares the bClick gate, and stores the ID in currentDeviceId before
	 * handing a grid open to Receiverr.
	 */
	private void VideoPreviewOrNotHND(String currentDeviceId) {
		if(!bClick) {
			return;
		}
		else {
			bClick = false;
		}
		cVideo=true;
		cVoice=true;
		
		if (sharedTools.getShareInt("preview", 0) == 4) {
			// init four screen
			String deviceId = currentDeviceId;
			// Channel 0 is used both to test whether the device is displayed and to match a grid
			// screen.
			int channelId = 0;
			if (mcu.getConnection().getVideoPreviewManager().isDisplay(deviceId, channelId)) {
				VideoPreviewEntity videoPreviewEntity1 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
				VideoPreviewEntity videoPreviewEntity2 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
				VideoPreviewEntity videoPreviewEntity3 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
				VideoPreviewEntity videoPreviewEntity4 = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
					if (videoPreviewEntity1 != null && videoPreviewEntity1.getDeviceID().equals(deviceId) && videoPreviewEntity1.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen1", false);
						displayScreen.destroyDisplayScreen(1);
					} else if (videoPreviewEntity2 != null && videoPreviewEntity2.getDeviceID().equals(deviceId) && videoPreviewEntity2.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen2", false);
						displayScreen.destroyDisplayScreen(2);
					} else if (videoPreviewEntity3 != null && videoPreviewEntity3.getDeviceID().equals(deviceId) && videoPreviewEntity3.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen3", false);
						displayScreen.destroyDisplayScreen(3);
					} else if (videoPreviewEntity4 != null && videoPreviewEntity4.getDeviceID().equals(deviceId) && videoPreviewEntity4.getDeviceChannel() == channelId) {
						sharedTools.setShareBoolean("displayScreen4", false);
						displayScreen.destroyDisplayScreen(4);
					}
					previewToolLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					displayScreen.showFrameView(false);
					displayScreen.previewStateImage("close");
					tTalk=false;
					sharedTools.setShareBoolean("clickTalk", false);
			}else {
				// Stored before the broadcast, so Receiverr finds the device when it runs.
				this.currentDeviceId = currentDeviceId;
				Intent intent = new Intent();
				intent.setAction("videoPreviewChange");
				getActivity().sendBroadcast(intent);
			}
		}
		// init one screen
		else if (sharedTools.getShareInt("preview", 0) == 1) {
			if (bOpened) {
				Log.i(TAG,"close display screen");
				if (tVideoRecord1) {
					mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntity().getTokenVideo());
					tVideoRecord1 = false;
					videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
				}
				displayScreen.destroyDisplayScreen(0);
				bOpened = false;
				tTalk=false;
				previewToolLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				displayScreen.showFrameView(false);
				displayScreen.previewStateImage("close");
				PrimaryActivity.setIntentType(mcu, "");
			} else {
				Log.i(TAG,"init radio group");
				videoPreviewEntity = channelManager.getVideoPreviewEntity();
				Log.d(TAG,"----------------- videoPreviewEntity "+videoPreviewEntity);

				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
				// Opens with type 10 directly instead of through mVoiceVideoTransfer, because no
				// list row has to be resolved. mcu's display and last-channel entities are not
				// updated on this path.
				channelManager.openInvite(currentDeviceId, 0, 10,false);
				channelManager.ptzattr(currentDeviceId, 0);
				displayScreen.previewStateImage("videoVoice");
				bOpened = true;
				
				mcu.setParentEntity1(returnParentEntity());
				displayScreen.showFrameView(false);
			}
		}
		// allow the next click after one second
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bClick = true;
			}
		}).start();

        if (previewWindowNumber == 1) {
            if (mcu.getEnabledChannelDeviceIdMap().size() == 0) {
                mcu.getEnabledChannelDeviceIdMap().put(currentDeviceId, System.currentTimeMillis());
            } else {
                mcu.getEnabledChannelDeviceIdMap().clear();
            }
        } else if (previewWindowNumber == 4) {
            if (mcu.getEnabledChannelDeviceIdMap().containsKey(currentDeviceId)) {
                mcu.getEnabledChannelDeviceIdMap().remove(currentDeviceId);
            } else {
                mcu.getEnabledChannelDeviceIdMap().put(currentDeviceId, System.currentTimeMillis());
            }
        }
        markRedRemote(false);
        markRedLocal();
	}

	/**
	 * Registers the receiver for videoPreviewChanged on the activity. Call it once after attach; a
	 * second call replaces the field, and onDestroy unregisters only the latest receiver, and only
	 * in grid mode.
	 */
	public void registerAReceiverr(){
		mReceiver = new Receiverr();
		IntentFilter fromCallFilter=new IntentFilter();
		fromCallFilter.addAction("videoPreviewChanged");
		getActivity().registerReceiver(mReceiver, fromCallFilter);
	}
	
	/**
	 * Completes a grid open started by either preview toggle. It reads the newly bound preview
	 * entity from channelManager, sets its transfer state and opens the streams chosen by cVoice
	 * and cVideo for the row at position. It then stores display, last-channel and parent entities
	 * on mcu for whichever of the four screens displayScreen is.
	 */
	public class Receiverr extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (deviceListIndex != PEOPLE_GROUP_UI) {
				initRadioGroup();
			}
			videoPreviewEntity = channelManager.getVideoPreviewEntity();
			Log.d(TAG,"----------------- videoPreviewEntity "+String.valueOf(videoPreviewEntity));
			// The Gson dump is used only for this log line.
			Log.d(TAG,"----------------- videoPreviewEntity2 "+new Gson().toJson(videoPreviewEntity));
			if (cVideo && cVoice) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
				displayScreen.previewStateImage("videoVoice");
				// Rows in the PEOPLE_GROUP_UI list are not resolved through channel rows: channel
				// 0 of currentDeviceId is opened and the entity bookkeeping below is skipped.
				if(deviceListIndex == PEOPLE_GROUP_UI) {
					channelManager.openInvite(currentDeviceId, 0, 10,false);
					channelManager.ptzattr(currentDeviceId, 0);
					return;
				}
				mVoiceVideoTransfer(10, null);
			} else if (cVideo && !cVoice) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
				mVoiceVideoTransfer(2, null);
				displayScreen.previewStateImage("video");
			} else if (!cVideo && cVoice) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
				mVoiceVideoTransfer(8, null);
				displayScreen.previewStateImage("voice");
			}
			// Same last-channel arithmetic as in VideoPreviewOrNot, applied to the screen whose ID
			// matches displayScreen.getId().
			int lastChannel = mDeviceElementCount.get(position).getChannelIndex() + 1;
			if (displayScreen.getId() == sharedTools.getShareInt("displayScreen1ID", 0)) {
				mcu.setDisplayEntity1(mDeviceElementCount.get(position));
				mcu.setLastChannelEntity1(mDeviceElementCount.get(position + returnParentEntity().getAvChannelCount() - lastChannel));
				mcu.setParentEntity1(returnParentEntity());
			} else if (displayScreen.getId() == sharedTools.getShareInt("displayScreen2ID", 0)) {
				mcu.setDisplayEntity2(mDeviceElementCount.get(position));
				mcu.setLastChannelEntity2(mDeviceElementCount.get(position + returnParentEntity().getAvChannelCount() - lastChannel));
				mcu.setParentEntity2(returnParentEntity());
			} else if (displayScreen.getId() == sharedTools.getShareInt("displayScreen3ID", 0)) {
				mcu.setDisplayEntity3(mDeviceElementCount.get(position));
				mcu.setLastChannelEntity3(mDeviceElementCount.get(position + returnParentEntity().getAvChannelCount() - lastChannel));
				mcu.setParentEntity3(returnParentEntity());
			} else if (displayScreen.getId() == sharedTools.getShareInt("displayScreen4ID", 0)) {
				mcu.setDisplayEntity4(mDeviceElementCount.get(position));
				mcu.setLastChannelEntity4(mDeviceElementCount.get(position + returnParentEntity().getAvChannelCount() - lastChannel));
				mcu.setParentEntity4(returnParentEntity());
			}
		}	
	}
		
	/**
	 * Returns the first row whose id equals the parent of the row at position, or null when the
	 * parent is not in the visible list.
	 */
	private DeviceElementEntity returnParentEntity(){
		DeviceElementEntity deviceEntity = mDeviceElementCount.get(position);
		for (DeviceElementEntity entity : mDeviceElementCount) {
			if (entity.getId() == deviceEntity.getParent()) {
				return entity;
			}
		}
		return null;
	}
	
	/**
	 * Showing configures the toolbar for the current grid screen and, in single-screen mode, for
	 * screen index 0. Hiding resets video, voice, voice-plus-video and record to visible and talk
	 * to gone, ready for the next show.
	 */
	public void showPreviewTool(boolean iShow) {
		if (iShow) {
			previewToolLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
				showToolBtn(mcu.getDisplayEntity1(),mcu.getLastChannelEntity1(),1);
			} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
				showToolBtn(mcu.getDisplayEntity2(),mcu.getLastChannelEntity2(),2);
			} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
				showToolBtn(mcu.getDisplayEntity3(),mcu.getLastChannelEntity3(),3);					
			} else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {	
				showToolBtn(mcu.getDisplayEntity4(),mcu.getLastChannelEntity4(),4);				
			}
			if (sharedTools.getShareInt("preview", 0) == 1) {
				showToolBtn(mcu.getDisplayEntity1(),mcu.getLastChannelEntity1(),0);
			}
		}else {
			previewToolLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			videoBtn.setVisibility(View.VISIBLE);
			voiceBtn.setVisibility(View.VISIBLE);
			videoVoiceBtn.setVisibility(View.VISIBLE);
			videoRecordBtn.setVisibility(View.VISIBLE);
			talkBtn.setVisibility(View.GONE);
		}
	}

	private void showToolBtn(DeviceElementEntity displayEntity,DeviceElementEntity lastChannel,int index) {
		// deviceListIndex 3 substitutes rows with stream direction 14 (8 | 4 | 2), so voice,
		// video, voice plus video, record and talk all show.
		if (deviceListIndex== PEOPLE_GROUP_UI) {
			// The two substitute rows replace the entities passed in, so the stored entities are
			// ignored in this list.
			DeviceElementEntity videoDeviceEntity = new DeviceElementEntity();
			videoDeviceEntity.setAVStreamDir(14);
			DeviceElementEntity talkDeviceEntity = new DeviceElementEntity();
			talkDeviceEntity.setAVStreamDir(14);
			displayEntity = videoDeviceEntity;
			lastChannel = talkDeviceEntity;
		}
		// Button visibility comes from two rows: displayEntity decides voice, video, record and
		// voice-plus-video, and lastChannel decides talk. Nothing changes when either row is null,
		// and a direction of -1 or 0 leaves that row's buttons as they were.
		if (displayEntity != null && lastChannel != null) {
			if (displayEntity.getAVStreamDir() != -1 && displayEntity.getAVStreamDir() != 0) {
				int avStreamDir = displayEntity.getAVStreamDir();
				boolean isVoice = (avStreamDir & 8) == 8;
				boolean isVideo = (avStreamDir & 2) == 2;
				if (isVoice) {
					voiceBtn.setVisibility(View.VISIBLE);
				} else {
					voiceBtn.setVisibility(View.GONE);
				}
				if (isVideo) {
					videoBtn.setVisibility(View.VISIBLE);
					videoRecordBtn.setVisibility(View.VISIBLE);
					// The record icon turns red when mcu's recording indicator for that screen is
					// visible. Index 0, the single screen, leaves the icon unchanged.
					if(index == 1){
						if(mcu.getVideoRecordImage1() != null) {
							if(mcu.getVideoRecordImage1().getVisibility() == View.VISIBLE) {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
							}
							else {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
							}
						}
					}else if (index == 2) {
						if(mcu.getVideoRecordImage2() != null) {
							if(mcu.getVideoRecordImage2().getVisibility() == View.VISIBLE) {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
							}
							else {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
							}
						}
					}else if (index == 3) {
						if(mcu.getVideoRecordImage3() != null) {
							if(mcu.getVideoRecordImage3().getVisibility() == View.VISIBLE) {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
							}
							else {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
							}
						}
					}else if(index==4){
						if(mcu.getVideoRecordImage4() != null) {
							if(mcu.getVideoRecordImage4().getVisibility() == View.VISIBLE) {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_red_big));
							}
							else {
								videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
							}
						}
					}
				} else {
					videoBtn.setVisibility(View.GONE);
					videoRecordBtn.setVisibility(View.GONE);
				}
				if (isVideo && isVoice) {
					videoVoiceBtn.setVisibility(View.VISIBLE);
				} else {
					videoVoiceBtn.setVisibility(View.GONE);
				}
			}
			// Talk shows only when lastChannel has both bit 8 and bit 4: 12 shows it, while 4 or 8
			// alone hides it.
			if (lastChannel.getAVStreamDir() != -1 && lastChannel.getAVStreamDir() != 0) {
				int avStreamDir = lastChannel.getAVStreamDir();
				boolean isVoice = true;
				if ((avStreamDir & 8) != 8) {
					talkBtn.setVisibility(View.GONE);
					isVoice = false;
				}
				if ((avStreamDir & 4) == 4) {
					if (isVoice) {
						talkBtn.setVisibility(View.VISIBLE);
					}
				} else {
					talkBtn.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Forwards an error code as the message's what field to mcu's callback handler. In this class,
	 * recording sends 13 and snapshots send 15.
	 */
	private void sendMessageUpdateActionInfo(int errCode) {
        Message message = new Message();
        message.what = errCode;
        mcu.getCallback().handler.sendMessage(message);
    }

    /**
     * Pending handler messages are removed first, so no redraw or delayed open runs against a
     * destroyed screen. Grid mode stops each running recording whose entity exists, destroys all
     * four screens, clears the voice flags and unregisters the receiver. Single-screen mode stops
     * its recording and destroys screen 0.
     */
    @Override
	public void onDestroy() {
		bOpened = false;
		handler.removeMessages(7);
		handler.removeMessages(Delay_Open_Event_Source_device);
		if (sharedTools.getShareInt("preview", 0) == 4) {
			if (tVideoRecord1 && displayScreen.getPreviewEntityFour(1) != null) {
				mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(1).getTokenVideo());
				tVideoRecord1 = false;
			}
			if (tVideoRecord2 && displayScreen.getPreviewEntityFour(2) != null) {
				mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(2).getTokenVideo());
				tVideoRecord2 = false;
			}
			if (tVideoRecord3 && displayScreen.getPreviewEntityFour(3) != null) {
				mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(3).getTokenVideo());
				tVideoRecord3 = false;
			}
			if (tVideoRecord4 && displayScreen.getPreviewEntityFour(4) != null) {
				mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntityFour(4).getTokenVideo());
				tVideoRecord4 = false;
			}

			displayScreen.destroyDisplayScreen(1);
			displayScreen.destroyDisplayScreen(2);
			displayScreen.destroyDisplayScreen(3);
			displayScreen.destroyDisplayScreen(4);
			mcu.setVoice1(0);
			mcu.setVoice2(0);
			mcu.setVoice3(0);
			mcu.setVoice4(0);
			
			getActivity().unregisterReceiver(mReceiver);
		} else {
			if (tVideoRecord1 && displayScreen.getPreviewEntity() != null) {
				mcu.getmRecordControl().endPreviewRecord(displayScreen.getPreviewEntity().getTokenVideo());
				tVideoRecord1 = false;
				videoRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_record_white));
			}
			displayScreen.onDestroy();
			displayScreen.destroyDisplayScreen(0);
			mcu.setVoice1(0);
		}
		// Any remaining talk session is ended the same way checkBoxClick ends one, but without the
		// PPTstate broadcast.
		if(mcu.getTalkToken() != 0) {
			mcu.getConnection().bye(mcu.getTalkToken());
			mcu.setTalkToken(0);
			mcu.setTalkDir(0);
			mcu.setDeviceID("0000");
			AudioHelper.GetAudioHelper().CaptureControl(false);
			AudioHelper.GetAudioHelper().stopRecordByCounter();
		}
		// The preview manager is cleared before the superclass call, after every screen has been
		// destroyed.
		mcu.getConnection().getVideoPreviewManager().clear();
		super.onDestroy();
	}
	@Override
	public void onResume(){
		// After a pause in single-screen mode, message 7 asks the handler to redraw the display
		// screen one second later.
		if (sharedTools.getShareInt("preview", 0) == 1 && bPause) {
			Message msg = new Message();
			msg.what = 7;
			handler.sendMessageDelayed(msg, 1000);
		}
		super.onResume();
	}
	@Override
    public void onPause() {
		bPause = true;
		super.onPause();
    }
	
	public String getCurrentSnapShotDeviceID() {
		return currentSnapShotDeviceID;
	}

	public void setCurrentSnapShotDeviceID(String currentSnapShotDeviceID) {
		this.currentSnapShotDeviceID = currentSnapShotDeviceID;
	}
	@Override
	public ImageButton getVideoRecordBtn() {
		return super.getVideoRecordBtn();
	}

	@Override
	public ImageButton getSnapshotBtn() {
		return super.getSnapshotBtn();
	}
	
	/**
	 * Runs the close button's listener synchronously, with the same effects as a user tap.
	 */
	public void closePreviewClick() {
		closeBtn.performClick();
	}
	
	/**
	 * EventBus is unregistered here rather than in onDestroy, so events posted after the view is
	 * gone are not delivered.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
	
	/* RadioGroup change listener. */
	private class RadioGroupChange implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each checked button sets the transfer state on channelManager's current entity and
			// reopens the row at position: voice plus video with 10, voice with 0 ^ 8 = 8, video
			// with 0 ^ 2 = 2. The GPS button hands off to mVoiceGPS. The ifs are independent, but
			// one checkedId matches at most one button.
			videoPreviewEntity = channelManager.getVideoPreviewEntity();

			int type = 0;
			if (checkedId == mVoiceVideoBtn.getId()) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
				type = 10;
				mVoiceVideoTransfer(type, null);
			}

			if (checkedId == mVoiceBtn.getId()) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
				type = (type) ^ 8;
				mVoiceVideoTransfer(type, null);
			}

			if (checkedId == mVideoBtn.getId()) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
				type = (type) ^ 2;
				mVoiceVideoTransfer(type, null);
			}
			
			if (checkedId == mVoiceGPS.getId()) {
				videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferGPS);
				mVoiceGPS();
			}
		}
	}
}
