package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.PopupMenu;
import android.widget.AdapterView;
import android.widget.Toast;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreenVertical;

/**
 * This dialog switches preview screens to voice only and toggles video or audio recording on the
 * screen currently selected. "preview" selects the mode: 1 is single preview and 4 is quad.
 * "currentDisplayID" picks the quad screen.
 */
public class DialogPreviewDeviceList extends Dialog implements
        AudioHelper.OnVolumeChangeListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PopupMenu.OnMenuItemClickListener {


    private Activity context;
    /**
     * One flag per quad screen, numbered 1 to 4. Single-preview mode ("preview" == 1) also reads
     * and writes slot 1, so it shares recording state with quad screen 1.
     */
    private boolean tVideoRecord1 = false,
            tVideoRecord2 = false,
            tVideoRecord3 = false,
            tVideoRecord4 = false;

    private boolean tAudioRecord1 = false,
            tAudioRecord2 = false,
            tAudioRecord3 = false,
            tAudioRecord4 = false;
    private DisplayScreenVertical displayScreenVertical;
    protected MCUApplication mcu;
    private VideoPreviewEntity videoPreviewEntity;
    private SharedTools sharedTools;
    private DialogDeviceListCallBack dialogDeviceListCallBack;

    /*
     * 将当前画面切换为仅语音传输，并关闭该画面的视频录像与音频录制
     */
    public void voice() {
        VideoPreviewEntity preEntity;
        int displayScreenID = 0;
        // Screens are tested in order 1 to 4, and the first match wins. If nothing matches,
        // displayScreenID stays 0, preEntity is null and the whole quad block is skipped.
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
            preEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);

            // The entity is kept alive past this teardown because it is still passed to
            // mVoiceVideoTransfer below.
            displayScreenVertical
                    .destroyDisplayScreenWithoutClearEntity(displayScreenID);
            if (displayScreenID == 1) {
                // Voice-only and video-only are kept mutually exclusive for each screen.
                mcu.getVideoPreviewStateBundle().setOnlyVoiceForScreen1(true);
                mcu.getVideoPreviewStateBundle().setOnlyVideoForScreen1(false);
                setDialogDeviceList(mcu.getVideoPreviewStateBundle()
                        .getDisplayScreenVertical1());
                mcu.setVoice1(1);
                // Only the flags are cleared here. No end-record call is made for an ongoing
                // recording.
                this.tVideoRecord1 = false; // 关闭视频录像
                this.tAudioRecord1 = false; // 关闭音频录制
                this.displayScreenVertical.previewStateImage("closeVideoRecord1");
                // The blue drawable marks recording as off, and videoRecord switches to the red
                // one when recording starts.
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
                // The single-preview branch below sets the same type value 2, keeping slot 1
                // consistent in both modes.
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
            // The boolean is stored under a key per screen number, such as "displayScreen3".
            sharedTools.setShareBoolean("displayScreen" + displayScreenID, true);
            // Uses the same transfer code 8 as the single-preview path.
            mVoiceVideoTransfer(8,preEntity);
        }

        // This single-preview block runs whether or not the quad block above matched a screen, so
        // both can act in one call.
        if (sharedTools.getShareInt("preview", 0) == 1) {

            videoPreviewEntity = mcu
                    .getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            sharedTools.getShareInt("displayScreenID", 0));
            // A null entity shows "none error".
            if (videoPreviewEntity == null) {
                // Returning here also skips the "voice" state image and the volume wave update at
                // the end of the method.
                ToastUtils.showToast(context, "none error");
                return;
            }
            videoPreviewEntity
                    .setTransferState(VideoPreviewEntity.TransferState.TransferVoice);

            // Screen 0 is the single-preview display.
            displayScreenVertical.destroyDisplayScreenWithoutClearEntity(0);

            // In single-preview mode the shared slot 1 flags, voice state and type are updated.
            this.tVideoRecord1 = false; // 关闭视频录像
            this.tAudioRecord1 = false; // 关闭音频录制
            this.displayScreenVertical.previewStateImage("closeVideoRecord");
            dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            mVoiceVideoTransfer(8,videoPreviewEntity);

            // Clears the field so the switched entity is not kept on the dialog after this call.
            videoPreviewEntity = null;
            mcu.setVoice1(1);
            mcu.getVideoPreviewStateBundle().setScreen1_type(2);
        }

        // These updates run in every case except the early return above, even when no screen was
        // switched.
        this.displayScreenVertical.previewStateImage("voice");
        this.displayScreenVertical.showVolumeWaveView(true);

        // Sets TransferVoice once more on whatever preview belongs to this view's own id. If that
        // entity was already switched above, this changes nothing.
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
     * Toggles video recording on the current screen. Only "preview" values 1 and 4 do anything.
     * Any other value returns after the directories are created.
     */
    public void videoRecord() {

        // 判断外部存储可写
        if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
            // Recording is refused before any directory work when external storage is not
            // writable.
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
        // The customize directory is preferred and the common one is the fallback. When neither is
        // writable, the error is reported and nothing is recorded.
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

            // voice() sets getVoice1 to 1 when the screen switches to voice only. Any nonzero
            // value blocks video recording and asks the user to open video first.
            if (mcu.getVoice1() != 0) {
                Toast.makeText(context,
                        context.getString(R.string.pleaseOpenVideo),
                        Toast.LENGTH_SHORT).show();
                // Returns before any flag changes.
                return;
            }

            // This toggles recording. A set flag ends the recording for the entity's video token,
            // and a clear flag starts one. The flag changes only after the record call returns.
            if (this.tVideoRecord1) {
                this.mcu.getmRecordControl().endPreviewRecord(
                        this.displayScreenVertical
                                .getPreviewEntity().getTokenVideo());
                this.tVideoRecord1 = false;
                this.displayScreenVertical.previewStateImage("closeVideoRecord");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            } else {
                // The file name prefix is deviceID + "_0" + channel, so device 1001 on channel 2
                // gives "1001_02", and channel 12 gives "1001_012". storageTime defaults to 10
                // when it is unset.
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
                // The flag is set only after startPreviewRecord returns.
                this.tVideoRecord1 = true;
                this.displayScreenVertical
                        .previewStateImage("videoRecord");
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_red_new);
            }
        } else if (sharedTools.getShareInt("preview", 0) == 4) {

            // In quad mode nothing happens, with no message shown, when currentDisplayID matches
            // none of the four screens.
            if (sharedTools.getShareInt("currentDisplayID", 0) == mcu
                    .getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
                if (mcu.getVoice1() != 0) {
                    Toast.makeText(context,
                            context.getString(R.string.pleaseOpenVideo),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same toggle as the single-preview branch, but the entity comes from
                // getPreviewEntityFour with the screen number.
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
                // Each quad screen checks its own voice state before recording.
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
                    // Blue drawable shows recording has stopped on screen 2.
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
     * Toggles audio recording on the current screen and uses the same directory rules as
     * videoRecord. displayScreenID is 0 for single preview and 1 to 4 for quad screens.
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
        // When neither directory is writable, failure code 14 is reported.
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
        // Stays -1 when "preview" is neither 1 nor 4, or when no quad screen matches.
        // previewEntity then stays null, and the method stops at the null check below.
        int displayScreenID = -1;
        VideoPreviewEntity previewEntity = null;

        if (sharedTools.getShareInt("preview", 0) == 1) {
            previewEntity = mcu
                    .getConnection()
                    .getVideoPreviewManager()
                    .getPreviewByScreenID(
                            sharedTools.getShareInt("displayScreenID", 0));
            // Single preview always records through screen slot 0.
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
        // Reached when no entity is found for the resolved screen, or no screen was resolved at
        // all.
        if (previewEntity == null) {
            ToastUtils.showToast(this.context, "none error");
            return;
        }

        // This holds the new recording state and is only used to pass to setAudioRecordStatus.
        boolean over = true;// 录制状态
        // 获取音频token
        int tokenVoice = previewEntity.getTokenVoice();
        // 获得该会话的录制标志
        boolean rec = false;
        boolean only = false;
        // In single preview (0), a screen counts as video only when the entity itself is in
        // TransferVideo. For quad screens 1 to 4, the per-screen flags in the state bundle decide
        // instead.
        switch (displayScreenID) {
            case 0:
                rec = tAudioRecord1;
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo) {
                    only = true;
                }

                break;
            case 1:
                rec = tAudioRecord1;
                // Quad screens read the video-only flag that voice() clears.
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
        // The video-only check comes before the token check, so a video-only screen shows this
        // message even when its voice token is -1.
        if (only) {
            ToastUtils.showToast(mcu, "请先打开音频通道");
            return;
        }
        // A voice token of -1 cannot be recorded, so the call stops before touching the flags.
        if (tokenVoice == -1) {
            ToastUtils.showToast(mcu, "token error");
            return;
        }
        // 判读音频录制状态
        if (rec) {
            // The flag is cleared only after stopAudioRecord returns.
            this.stopAudioRecord(tokenVoice);
            over = false;
            // Slots 0 and 1 both map to tAudioRecord1.
            setAudioRecordStatus(displayScreenID, over);
            this.displayScreenVertical
                    .previewStateImage(displayScreenID != 0 ? "closeAudioRecord"
                            + displayScreenID
                            : "closeAudioRecord");
        } else {
            // The device ID is passed separately here, unlike video, where the name prefix is
            // built in this class.
            this.startAudioRecord(tokenVoice, sDir,
                    previewEntity.getDeviceID(),
                    sharedTools.getShareInt("storageTime", 10));
            // Marked as recording once startAudioRecord returns.
            over = true;
            setAudioRecordStatus(displayScreenID, over);

            // Same key rule as above, so screen 3 gives "audioRecord3" and single preview gives
            // "audioRecord".
            this.displayScreenVertical.previewStateImage(displayScreenID != 0 ? "audioRecord"
                    + displayScreenID : "audioRecord");
        }
    }

    /**
     * Screen IDs 0 and 1 share tAudioRecord1, because single-preview mode (id 0) and quad screen 1
     * use the same slot. Any other id, such as -1, changes nothing.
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
}
