package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.entity.SetTopInfo;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceAdapter;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.putree.PuDeviceTreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    private Activity context;
    private String TAG = "DialogPreview";
    private ImageView cancel_search_image_btn;
    private TextView titleText;//标题
    private ImageButton reFreshBtn;
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;//树形adapter
    private AlphaAnimation layoutAppearAnimation;//动画
    //mcu.event.source.invite.show/hide事件显示的布局
    private LinearLayout eventSourceinviteLayout;
    private LinearLayout deviceListLayout;//设备列表布局
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();
    protected MCUApplication mcu;
    protected DeviceAdapter deviceAdapter = null;
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    private List<SetTopInfo> setTopInfos = null;
    //设备列表当前界面的序号 2：树形列表 4：常用设备列表
    protected int deviceListIndex = 1;
    private int UiIndex = 1;
    private int position;
    private String currentDeviceId;
    private VideoPreviewEntity videoPreviewEntity;
    /**
     * The chosen voice and video flags decide which transfer starts when the preview changes.
     */
    private boolean cVoice, cVideo;
    private DisplayScreenVertical displayScreenVertical;
    private DisplayChannelManagerVertical channelManagerVertical;

    /**
     * Handles the push-to-talk, invite show and hide, device list and preview change broadcasts.
     * Other actions are ignored.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "PPTstate":
                    String Pstate = intent.getStringExtra("Pstate");
                    // The list is redrawn only for the end states, not for "stateing". Index 2
                    // uses the tree adapter and every other index uses the flat adapter.
                    if (Pstate.equals("stateSuccess") || Pstate.equals("stopPPT") || Pstate.equals("stateFail")) {
                        if (deviceListIndex == 2) {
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
                        // Talk mode needs both bits 4 and 8 of the talk direction. If either bit
                        // is missing, the shout messages are shown instead.
                        if (truemode) {
                            titleText.setText(context.getString(R.string.TalkSuccess));
                            ToastUtils.showToast(context, context.getString(R.string.TalkSuccess));
                        } else {
                            titleText.setText(context.getString(R.string.ShoutSuccessfully));
                            ToastUtils.showToast(context, context.getString(R.string.ShoutSuccessfully));
                        }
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
                        // The title goes back to the current list's title: common equipment for
                        // index 4, online devices otherwise.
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
                    // Shows the dialog so the invite layout is visible even if the dialog was
                    // closed. The hide event below swaps the layouts back but leaves the dialog
                    // open.
                    show();
                    break;
                case "mcu.event.source.invite.hide":
                    deviceListLayout.setVisibility(View.VISIBLE);
                    eventSourceinviteLayout.setVisibility(View.GONE);
                    titleText.setText(deviceListIndex == 4 ? context.getString(R.string.CommonEquipment) : context.getString(R.string.DeviceOnline));
                    reFreshBtn.setVisibility(View.VISIBLE);
                    break;
                case "com.mivibex.deviceList":
                    bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
                    Log.i(TAG, "bvcu_PUChannelInfos----->" + bvcu_PUChannelInfos.size());
                    // Index 4 is not rebuilt here. It is rebuilt from set-top data once the
                    // request below returns.
                    if (deviceListIndex == 2) {
                        setPuRemoteGroupList();
                    } else if (deviceListIndex != 4) {
                        setDeviceDate(bvcu_PUChannelInfos);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    // Fetched on every device list update. Only code 0 counts as success, and the
                    // common equipment list is rebuilt only if index 4 is still showing when the
                    // callback runs.
                    SetTopManager.getInstance().getAllSetTopInfos((code, results) -> {
                        if (code == 0) {
                            setTopInfos = (List<SetTopInfo>) results[0];
                            if (deviceListIndex == 4) {
                                setCommonEquipmentData();
                            }
                        }
                    });
                    break;
                // Index 3 skips the radio group refresh. The transfer codes below are 2 for video
                // only, 8 for voice only and 10 for both, which is 2 plus 8.
                case "videoPreviewChanged":
                    if (deviceListIndex != 3) {
                        initRadioGroup();
                    }
                    videoPreviewEntity = channelManagerVertical.getVideoPreviewEntity();
                    if (videoPreviewEntity != null) {
                        mcu.setCurrentChooseDeviceId(videoPreviewEntity.getDeviceID());
                        mcu.setPreviewing(true);
                    }
                    Log.d(TAG, "----------------- videoPreviewEntity " + videoPreviewEntity);
                    Log.d(TAG, "----------------- videoPreviewEntity2 " + new Gson().toJson(videoPreviewEntity));
                    // With neither video nor voice chosen, no transfer starts, but the slot
                    // bookkeeping below still runs.
                    if (cVideo && cVoice) {
                        videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
                        displayScreenVertical.previewStateImage("videoVoice");
                        // In index 3 the invite is opened directly and the method returns, so none
                        // of the display slot bookkeeping below runs in this case.
                        if (deviceListIndex == 3) {
                            channelManagerVertical.openInvite(currentDeviceId, 0, 10, false);
                            channelManagerVertical.ptzattr(currentDeviceId, 0);
                            return;
                        } else {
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
                    // Stores the chosen element and its parent in the one of the four display
                    // slots whose ID matches this screen's view ID. If no ID matches, nothing is
                    // stored. position must still be a valid index into mDeviceElementCount.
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


    /**
     * Shows the clear search button while text is present. When the text is emptied in UI index 2,
     * it restores the full device list.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                cancel_search_image_btn.setVisibility(View.VISIBLE);
            } else if (temp.length() == 0 && UiIndex == 2) {
                setDeviceDate(mcu.getSession().getPuChannelInfos());
            }
        }
    }


}
