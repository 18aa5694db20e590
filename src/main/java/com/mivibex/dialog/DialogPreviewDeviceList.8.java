package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreenVertical;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择呼叫设备
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    private SharedTools               sharedTools;
    private Activity                  context;
    private Handler handler;
    /**
     * Starts true, and is false only while a delayed talk start is pending.
     */
    private boolean                   allowPopupWindow = true;
    /**
     * Dismissed and set to null when a talk is released by unchecking.
     */
    protected PopupWindow    popupLongWindow;
    protected    MCUApplication  mcu;
    private DialogPreviewDeviceList.DialogDeviceListCallBack      dialogDeviceListCallBack;
    private DisplayScreenVertical displayScreenVertical;
      /**
       * Written only by the delayed task, true for a PTT start and false for a shout start.
       * Nothing here resets it on release.
       */
      private boolean isPTTNow;

    /**
     * Handles a toggle of the talk checkbox for one device. The first split is whether deviceID is
     * the device mcu currently holds; the second is whether the box was checked. Checking releases
     * any held talk and then starts a new one after delayTime ms. Unchecking only releases.
     * deviceID must not be null, since equals is called on it.
     */
    private void checkBoxClick(boolean checked, String deviceID, boolean isPTT, int delayTime) {
        if (deviceID.equals(mcu.getDeviceID())) {
            if (!checked) {
                //release
                if (mcu.getTalkToken() != 0) {
                    mcu.getConnection().bye(mcu.getTalkToken());
                    mcu.setTalkToken(0);
                    mcu.setTalkDir(0);
                    mcu.setDeviceID("0000");
                    // Capture is switched off before the record counter is stopped, the reverse of
                    // the order used when a talk starts.
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                    Intent intent = new Intent();
                    // Only the unchecked paths broadcast stopPPT and dismiss the long-press popup.
                    // The checked paths leave the popup open, so the delayed task can still find
                    // it showing.
                    intent.setAction("PPTstate");
                    intent.putExtra("Pstate", "stopPPT");
                    context.sendBroadcast(intent);
                    if (popupLongWindow != null && popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        // Nulled so that later isShowing checks, including the one in the delayed
                        // task, fall through to the two-argument mPPTTransfer.
                        popupLongWindow = null;
                    }
                }
                // Cleared even when no token was held, so unchecking the current device always
                // resets all four PTT and shout slots and notifies the callback.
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
                // Posted right away with the VideoOpening text, not after the delay.
                EventBus.getDefault().post(new EventBusMessage(23, new Object[]{context.getString(R.string.VideoOpening), true}));
                // Set back to true only at the end of the delayed task, so it stays false until
                // that task has run.
                allowPopupWindow = false;
                // Runs on handler after delayTime ms, and Handler treats a negative delay as zero.
                // deviceID and isPTT keep the values of this call. popupLongWindow,
                // displayScreenVertical and the mcu state are read when the task runs, not when it
                // is posted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                          int flag;
                        // isPTT selects flag 12 and the PTT slots; otherwise flag 4 and the shout
                        // slots are used.
                        if (isPTT) {
                            isPTTNow = isPTT;
                            flag = 12;
                            // The standalone screen maps to slot 1 only when the stored "preview"
                            // setting is 1. Its default of -1 means an unset setting never
                            // matches. The bundle's first screen can also set slot 1, so either
                            // source is enough.
                            if (displayScreenVertical != null && sharedTools.getShareInt("preview", -1) == 1) {
                                if (displayScreenVertical.getPreviewEntity() != null && displayScreenVertical.getPreviewEntity().getDeviceID().equals(deviceID)) {
                                    mcu.getVideoPreviewStateBundle().setPreviewPTT_1(true);
                                }
                            }
                            // Each of the four bundle screens sets its own slot when it shows
                            // deviceID. Several slots can be set at once if more than one screen
                            // shows the same device.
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
                            // When this device is already the chosen one and is previewing, only
                            // the button drawable changes. Otherwise the device becomes the chosen
                            // one and the drawable is left as it is.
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
                        // Checked when the task runs, so a popup opened or dismissed during the
                        // delay changes which mPPTTransfer overload is called.
                        if (popupLongWindow != null && popupLongWindow.isShowing()) {
                            mPPTTransfer(flag);
                        } else {
                            mPPTTransfer(flag, deviceID);
                        }
                        allowPopupWindow = true;
                    }
                }, delayTime);
                // Audio recording and capture start at once, before the delayed task runs and
                // before any transfer is sent.
                AudioHelper.GetAudioHelper().startRecordByCounter();
                AudioHelper.GetAudioHelper().CaptureControl(true);
            }
        } else {
            // Another device was toggled. Checking releases whatever talk is held, possibly on a
            // different device, and starts one on deviceID.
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
                            // Same slot mapping as in the same-device branch: the standalone
                            // screen or the first bundle screen sets slot 1.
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
                            // Unlike the same-device branch, the chosen device is left unchanged
                            // when it differs from deviceID. The drawable changes only when they
                            // match and a preview is running.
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
}
