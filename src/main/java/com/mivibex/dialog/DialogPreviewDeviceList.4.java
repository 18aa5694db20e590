package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.widget.AdapterView;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreenVertical;

import java.util.ArrayList;

/**
 * Device-list dialog for the vertical preview. It opens or closes a device's preview on tap and
 * switches the current screen between voice plus video and video only. Per-screen state is kept in
 * fields numbered 1 to 4 that match screens 1 to 4.
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    private String TAG = "DialogPreview";
    protected MCUApplication mcu;
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();

    private boolean bClick = true;
    private boolean bOpened = false;
    // 窗口数
    private int previewWindowNumber = 1;
    private boolean cVoice;//开启声音
    private boolean cVideo;//开启视频
    // 录像flag
    private boolean tVideoRecord1;
    /**
     * Recording flags are indexed by screen 1 to 4. The single-window paths use only the index-1
     * flags.
     */
    private boolean tVideoRecord2;
    private boolean tVideoRecord3;
    private boolean tVideoRecord4;
    // 录音flag
    private boolean tAudioRecord1;
    private boolean tAudioRecord2;
    private boolean tAudioRecord3;
    private boolean tAudioRecord4;
    private SharedTools sharedTools;
    private DisplayScreenVertical displayScreenVertical;
    private DialogDeviceListCallBack dialogDeviceListCallBack;
    private DisplayChannelManagerVertical channelManagerVertical;
    private VideoPreviewEntity videoPreviewEntity;
    private Activity context;

    private void VideoPreviewOrNotHND(String currentDeviceId) {
        // Taps are debounced: bClick is cleared before any work and only a background thread sets
        // it back, so taps in the next second are dropped whichever branch runs.
        if (bClick == false) {
            return;
        } else {
            bClick = false;
        }
        cVideo = true;
        cVoice = true;
        // Only the stored values 4 and 1 open or close anything. With any other value, only the
        // debounce, the enabled-device map and the markers are updated.
        if (sharedTools.getShareInt("preview", 0) == 4) {
            // Only channel 0 is checked. Screens are tried in order 1 to 4, and only the first one
            // showing this device on channel 0 is closed.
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
                // bOpened is the open/closed toggle for single-window mode only; the four-window
                // branch asks the preview manager instead.
                if (bOpened) {
                    Log.i(TAG, "close display screen");
                    //关闭视频
                    if (tVideoRecord1 == true) {
                        mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntity().getTokenVideo());
                        tVideoRecord1 = false;
                        dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
                    }
                    // Screen 0 is the single-window screen; the four-window branch above uses 1 to
                    // 4.
                    displayScreenVertical.destroyDisplayScreen(0);
                    bOpened = false;
                    displayScreenVertical.previewStateImage("close");
                    PrimaryActivity.setIntentType(mcu, "");
                    displayScreenVertical.chooseFrameSet();
                    displayScreenVertical.showFrameView(false);
                    dialogDeviceListCallBack.previewing(false);
                } else {
                    Log.i(TAG, "init radio group");
                    // The transfer state is set on the channel manager's entity before openInvite
                    // is called for channel 0.
                    videoPreviewEntity = this.channelManagerVertical.getVideoPreviewEntity();
                    Log.d(TAG, "----------------- videoPreviewEntity " + videoPreviewEntity);
                    videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
                    channelManagerVertical.openInvite(currentDeviceId, 0, 10, false);
                    channelManagerVertical.ptzattr(currentDeviceId, 0);
                    displayScreenVertical.previewStateImage("videoVoice");
                    bOpened = true;
                    // returnParentEntity reads the position field, so position must already point
                    // at the tapped row.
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
                    // The flag is re-enabled after 1000 ms even if the sleep is interrupted. The
                    // write happens off the UI thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bClick = true;
            }
        }).start();
        // In single-window mode the map swings between one entry and empty without checking which
        // device was tapped. A tap on a second device clears the map rather than replacing the
        // entry.
        if (previewWindowNumber == 1) {//当为单个窗口时，关闭其他
            if (mcu.getEnabledChannelDeviceIdMap().size() == 0) {
                mcu.getEnabledChannelDeviceIdMap().put(currentDeviceId, System.currentTimeMillis());
            } else {
                mcu.getEnabledChannelDeviceIdMap().clear();
            }
        } else {
            // In four-window mode each device's membership toggles on its own, with the tap time
            // as the value. Any other window count leaves the map untouched.
            if (previewWindowNumber == 4) {
                if (mcu.getEnabledChannelDeviceIdMap().containsKey(currentDeviceId)) {
                    mcu.getEnabledChannelDeviceIdMap().remove(currentDeviceId);
                } else {
                    mcu.getEnabledChannelDeviceIdMap().put(currentDeviceId, System.currentTimeMillis());
                }
            }
        }
        // The markers are redrawn only after the enabled-device map has been updated.
        markRedRemote(false);//刷新
        markRedLocal();
    }

    /**
     * Returns the first entity in mDeviceElementCount whose id equals the parent of the entity at
     * position. It returns null when the parent is not in the list and throws if position is out
     * of range.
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

    private int position;
    private String currentDeviceId;

    /**
     * 开启音视频
     */
    public void videoVoice() {
        VideoPreviewEntity videoPreviewEntity;
        int screenID = 0;//判断开始的哪个窗口
        // The stored "currentDisplayID" (default 0) is compared with the four screen IDs in order,
        // so the first equal ID wins. If none match, screenID stays 0 and the entity is null,
        // which skips the per-screen block.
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
            // The entity is kept, not cleared, so mVoiceVideoTransfer below can reopen the same
            // stream with the new mode.
            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(screenID);

            // Each screen is reset the same way. Both only-voice and only-video flags are cleared,
            // voice goes to 0 and recording flags drop. Screen type 0 marks voice plus video,
            // while video() sets 1.
            if (screenID == 1) {
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen1(false);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen1(false);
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

            // The key is built from the screen number, e.g. screenID 3 gives "displayScreen3".
            sharedTools.setShareBoolean("displayScreen" + screenID, true);
            mVoiceVideoTransfer(10, videoPreviewEntity);//开启声音,视频组合
        }
        // This single-window block runs after the per-screen block, not instead of it. It reads
        // "displayScreenID", not "currentDisplayID". If no entity is found it returns early, so
        // the state image and transfer-state update below are skipped.
        if (sharedTools.getShareInt("preview", 0) == 1) {
            mcu.setVoice1(0);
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

            // The field holds the entity only for this call and is cleared once the transfer has
            // been started.
            this.videoPreviewEntity = null;
            mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().resetRotateFunction();
            mcu.getVideoPreviewStateBundle().setScreen1_type(0);
        }
        displayScreenVertical.previewStateImage("videoVoice");
        displayScreenVertical.showVolumeWaveView(false);
        // This sets the transfer state on the entity bound to this dialog's own screen id, which
        // may differ from the screen handled above.
        if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()) != null) {
            mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()).setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
        }
    }

    /**
     * 开启视频
     */
    public void video() {
        // Screen lookup as in videoVoice: the first screen ID equal to "currentDisplayID" wins,
        // and no match leaves screenID 0 and the entity null.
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
            // Same sequence as videoVoice except for the TransferVideo state, only-video set true,
            // screen type 1 and mode 2 in mVoiceVideoTransfer.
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
                // Type 1 marks video only; videoVoice sets 0 for the same screen.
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
            mVoiceVideoTransfer(2, videoPreviewEntity);//开启视频
        }
        // Same single-window path as in videoVoice. A missing entity returns before the "video"
        // state image and the transfer-state update below.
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

            // Cleared after use, so the field does not keep this entity past the call.
            this.videoPreviewEntity = null;
            mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().resetRotateFunction();
            mcu.getVideoPreviewStateBundle().setScreen1_type(1);
        }
        displayScreenVertical.previewStateImage("video");
        displayScreenVertical.showVolumeWaveView(false);
        if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()) != null) {
            mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(displayScreenVertical.getId()).setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
        }
    }
}
