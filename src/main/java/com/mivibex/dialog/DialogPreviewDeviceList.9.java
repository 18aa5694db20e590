package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.mivibex.adapter.DeviceSearchAdapter;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.entity.SetTopInfo;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceAdapter;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.putree.PuDeviceTreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Device list dialog. It switches between the device list, remote groups, dispatch users and
 * common equipment, and closes the video screen that is currently selected.
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    /** Log tag。 */
    private String TAG = "DialogPreview";
    /** Global application。 */
    protected MCUApplication mcu;
    /**
     * Rows are read at itemIndex + 1, so index 0 of this list is never the clicked row in
     * checkBoxAudioMonitorAction.
     */
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<>();
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<>();
    /** Device list display classes (local device、Remote device). */
    protected DeviceAdapter deviceAdapter = null;
    protected ListView listView = null;
    protected PopupWindow popupLongWindow;
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;
    private PopupWindow popupWindow;
    /** Context。 */
    private Activity context;
    /** Shared parameter storage tool class。 */
    private SharedTools sharedTools;
    /** Set-top device info data。 */
    private List<SetTopInfo> setTopInfos = null;
    /** @description:The header when the device list is displayed。 */
    private TextView titleText;
    /** Display window management class。 */
    private DisplayChannelManagerVertical channelManagerVertical;
    /** Display windows。 */
    private DisplayScreenVertical displayScreenVertical;
    /**
     * Set only by remoteGroupingAction; any other type value leaves it unchanged.
     */
    protected int deviceListIndex = 1; // Device list display flag, 1 to 4 as set in remoteGroupingAction
    private int position;
    private int UiIndex = 1;
    /**
     * Reset to true only inside the delayed second request of checkBoxAudioMonitorAction, 1500 ms
     * after the first request.
     */
    private boolean bClick = true;
    private boolean bOpened = false;
    /**
     * Per-screen recording flags (1 to 4). closeEquipment ends the recording and clears the flag
     * for the screen being closed.
     */
    private boolean tVideoRecord1;
    private boolean tVideoRecord2;
    private boolean tVideoRecord3;
    private boolean tVideoRecord4;
    private EditText searchEdit;
    private ArrayList<DeviceElementEntity> deviceEntities = new ArrayList<>();
    private DialogDeviceListCallBack dialogDeviceListCallBack;
    public DispatchUserUiView dispatchUserUiView;
    private Handler handler;

    /**
     * @Title:
     * @Description:One click open audio(Or two points video)Business processing
     * @param openAudio first check flag
     * @param itemIndex item index; the device is taken at itemIndex + 1 in mDeviceElementCount
     * @param openVideo second check flag
     */
    private void checkBoxAudioMonitorAction(boolean openAudio, int itemIndex, boolean openVideo) {
        // Stored in a field because mPPTTransfer(int) reads it later. For example, itemIndex 2
        // selects mDeviceElementCount.get(3).
        position = itemIndex + 1;
        if (openAudio) {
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
            if (openVideo) {
                VideoPreviewOrNot(mDeviceElementCount.get(position), true,
                        true);
                // Same 1500 ms delay as above, but with the flags (false, true) instead of (true,
                // true).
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
        // Linear scan that keeps list order. Returns an empty list, never null, when no element
        // has this parent.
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
            // Both bits 0x04 and 0x08 must be set. For example, 0x0E matches but 0x08 does not.
            // There is no break, so the last matching child wins.
            if ((avStreamDir & 0x0C) == 0x0C){
                mDeviceElement = subElement;
            }
        }
        // With no matching child nothing is sent, but the popup below is still dismissed.
        if (mDeviceElement==null){
            Log.w(TAG,"mPPTTransfer 1 fail, subElement is null...");
            Toast.makeText(mcu, mcu.getString(R.string.Dispatch_operation_failed), Toast.LENGTH_SHORT).show();
        }else {
            channelManagerVertical.openInvitePPT(deviceElement.getdeviceID(), mDeviceElement.getChannelIndex(), operReason, true);
        }
        // Runs on both success and failure so the long-press popup never stays open after an
        // attempt.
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
        // Lets a "UA_" id match a list entry stored with "PU_". For example, "UA_1001" matches
        // either "UA_1001" or "PU_1001". The first match in list order is used.
        String puDeviceID = deviceID.replace("UA_", "PU_");
        DeviceElementEntity localDevice = null;
        for (int i = 0; i < mDeviceElementCount.size(); i++){
            if (mDeviceElementCount.get(i).getdeviceID().equals(deviceID) || mDeviceElementCount.get(i).getdeviceID().equals(puDeviceID)){
                localDevice = mDeviceElementCount.get(i);
                break;
            }
        }
        // Returns before the popup handling, unlike the one-argument overload.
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
            // Sends the deviceID as passed in, even when the match was found through the "PU_"
            // form.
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

        // Picks the screen whose ID equals the stored "currentDisplayID" (default 0). The first
        // matching branch wins. If none matches, screenID stays 0 and videoPreviewEntity stays
        // null, so the multi-screen block below is skipped.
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
        // Entered only when one of the four branches matched, so screenID is always 1 to 4 inside
        // and the switch default is never taken.
        if (videoPreviewEntity != null) {
            if (screenID == 1) {
                if (tVideoRecord1) {
                    mcu.getmRecordControl()
                            .endPreviewRecord(displayScreenVertical.getPreviewEntityFour(1).getTokenVideo());
                    tVideoRecord1 = false;
                }
                if (mcu.getVideoPreviewStateBundle()
                        .isPreviewPTT_1()) {
                    // PTT(true) is called for a PTT state and PTT(false) for a shout state. If
                    // both flags are set, both calls are made, in that order.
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
            // Falls back to the first display if the bundle returned none for the matched screen.
            if (displayScreenVertical == null) {
                displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1();
            }

            VideoPreviewEntity previewEntityFour = displayScreenVertical.getPreviewEntityFour(screenID);
            // Drops the far-end device from the enabled map before the lists are re-marked, so it
            // is no longer shown as in use.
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
        // A separate single-preview path. It is checked independently of the block above, so both
        // can run in one call. It uses screen index 0 and clears the whole enabled map rather than
        // one entry.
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
        // Always reset at the end, whether or not any screen was found.
        PrimaryActivity.setIntentType(mcu, "");
        return;
    }

    /**
     * @Title:
     * @Description:Determine whether the device has a video stream
     * @return boolean
     */
    private boolean existVideoStream() {
        // True only for TransferVoiceVideo or TransferVideo. A voice-only state or a null preview
        // gives false.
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
        // Type 4 shows the common-equipment title; every other value, including unknown ones,
        // shows the online title.
        if (type == 4) {
            titleText.setText(context.getString(R.string.CommonEquipment));
        } else {
            titleText.setText(context.getString(R.string.DeviceOnline));
        }
        if (type == 1) {
            deviceListIndex = 1;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            if (puDeviceTreeListViewAdapter != null){
                // The tree listeners are cleared before the flat adapter is set again, so tree
                // clicks stop reaching this dialog.
                puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
                puDeviceTreeListViewAdapter.clearListener();
            }
            setDeviceDate(mcu.getSession().getPuChannelInfos());
            listView.setAdapter(deviceAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        } else if(type == 2) {
            deviceListIndex = 2;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            // Unlike types 1 and 4, the ListView adapter and click listeners are not set here.
            setDeviceDate(mcu.getSession().getPuChannelInfos());
            setPuRemoteGroupList();
        } else if (type == 3) {
            deviceListIndex = 3;
            listView.setVisibility(View.GONE);
            dispatchUserUiView.setVisibility(View.VISIBLE);
        }else if(type == 4){
            deviceListIndex = 4;
            listView.setVisibility(View.VISIBLE);
            dispatchUserUiView.setVisibility(View.GONE);
            if (puDeviceTreeListViewAdapter != null){
                puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
                puDeviceTreeListViewAdapter.clearListener();
            }
            // Asynchronous. The list is replaced only when result is 0; on any other result the
            // previous adapter and title stay on screen.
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
     * Shows the search results in a dropdown as wide as the search field.
     */
    private void showTargetDevice() {
        View view = context.getLayoutInflater().inflate(R.layout.download_manager_filelist, null);
        ListView lv = (ListView) view.findViewById(R.id.file_list_id);
        //为ListView添加监听事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When UiIndex is 2, the chosen entry is handed to the other overload by device
                // id.
                if (UiIndex == 2) {
                    showTargetDevice(deviceEntities.get(position).getdeviceID() + "");
                    popupWindow.dismiss();
                    deviceEntities.clear();
                } else{
                    AdapterView.OnItemClickListener itemClickListener = listView.getOnItemClickListener();
                    // Expands the first row by simulating a click at position 0 when it is
                    // collapsed. The listener reads the list afresh on each use, so rows added by
                    // that expansion are searched too.
                    if (!getVisibleDeviceCount().get(0).isExpanded()){
                        itemClickListener.onItemClick(listView, null, 0, 0);
                    }
                    for (int i = 0; i < getVisibleDeviceCount().size(); i++) {
                        if (getVisibleDeviceCount().get(i).getdeviceID().equals(deviceEntities.get(position).getdeviceID())){
                            listView.smoothScrollToPosition(i);
                            if (!getVisibleDeviceCount().get(i).isExpanded()){
                                itemClickListener.onItemClick(listView, null, i, 0);
                            }
                            // After expanding the match, scrolls one row further so the row below
                            // it is visible. This happens only if that row exists.
                            if (getVisibleDeviceCount().size() > ++i){
                                listView.smoothScrollToPosition(i);
                            }
                            break;
                        }
                    }
                    // The results are cleared after every selection, so the adapter must be
                    // rebuilt before the next search.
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

}
