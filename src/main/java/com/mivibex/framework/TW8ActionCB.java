/*
 * Dispatches TW8 custom actions, whose param object carries an operation string, to recording,
 * audio, file-marking, snapshot and dialog-call handling. Storage operations need the video
 * preview screen. When it is absent, showAlertDialog jumps to storage with the matching action,
 * first asking for confirmation if a conference is running while the message screen is open. The
 * scan and custom-file-name modes change what the record, audio and mark keys do while recording.
 * An LED-control action without the preview screen also jumps to storage, and every action then
 * reaches the parent callback.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewHelper;
import com.mivibex.service.MCUApplication;

public class TW8ActionCB extends DefaultActionCB {

    /**
     * The confirmation dialog last created. A new prompt dismisses it first, so dialogs never
     * stack.
     */
    private AlertDialog dialog;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DSJ-ZECN5A1");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams phlPostParams = null;

        if (action.szAction.equals("sys.customized")) {
            phlPostParams = (PhlPostParams) action.param;
            // Only params of type 0 carry an operation string. Other types skip all handling here
            // but still reach the parent callback.
            if (phlPostParams != null && 0 == phlPostParams.type) {
                String operation = (String) phlPostParams.object;

                //记录视频
                if (operation.equals("sys.record")) {
                    // Without the preview screen, storage is opened with the customized action
                    // instead of recording directly.
                    if (null == mcu.getVideoPreviewActivity()) {

                        showAlertDialog(mcu, StorageMgr.StorageActionEnum.STORAGE_CUSTOMIZED);
                    } else {
                        // With scan mode or custom naming on, a press while not recording opens
                        // the scan view or the file-name prompt first. A press while recording
                        // goes straight to the storage manager's record call.
                        if (mcu.getMcuShareDate().isScanRecord()) {
                            if (mpu.getMpuShareDate().isRecord()) {
                                StorageMgr.getInst().isRecord();
                            } else {
                                VideoPreviewHelper.getInstance(mcu).showScanView();
                            }
                        } else if (mcu.getMcuShareDate().isCustomRecordFileName()) {
                            if (mpu.getMpuShareDate().isRecord()) {
                                StorageMgr.getInst().isRecord();
                            } else {
                                VideoPreviewHelper.getInstance(mcu).manualUpdateRecordFileName();
                            }
                        } else {
                            StorageMgr.getInst().isRecord();
                        }
                    }

                } else if (operation.equals("sys.record.audio")) {
                    // Audio is handled unless one of these modes is on while a video is recording.
                    // For example, scan mode plus an active recording ignores the key.
                    if ((!(mcu.getMcuShareDate().isScanRecord() || mcu.getMcuShareDate().isCustomRecordFileName()))
                            || (!mpu.getMpuShareDate().isRecord())) {
                        if (null == mcu.getVideoPreviewActivity()) {
                            showAlertDialog(mcu, StorageMgr.StorageActionEnum.STORAGE_AUDIO);
                        } else
                            StorageMgr.getInst().isAudio();
                    }
                } else if (operation.equals("sys.mark.file")) {
                    // In scan or custom naming mode, marking is skipped unless audio is recording.
                    // Otherwise the file is marked, then storage is opened with no action if the
                    // preview screen is absent.
                    if ((mcu.getMcuShareDate().isScanRecord() || mcu.getMcuShareDate().isCustomRecordFileName())
                            && !mpu.getMpuShareDate().isAudio()) {
                    } else {
                        StorageMgr.getInst().isMarkFile();
                        if (null == mcu.getVideoPreviewActivity()) {
                            showAlertDialog(mcu, StorageMgr.StorageActionEnum.NO_ACTION);
                        }
                    }
                } else if (operation.equals("sys.snapshot")) {
                    if (null ==mcu.getVideoPreviewActivity()) {
                        showAlertDialog(mcu, StorageMgr.StorageActionEnum.STORAGE_PHOTO);
                    } else {
                        // Counts a manual photo, then saves it with the flag false.
                        mcu.setHandPhotoCount(mcu.getHandPhotoCount() + 1);
                        StorageMgr.getInst().isSavePhoto(false);
                    }
                } else if (operation.equals("sys.upload.video")) {
                    // When the dialog status is set, the open-dialog command is sent with 0.
                    // Otherwise a call bell plays, the command is sent with 10, and event source 5
                    // is raised.
                    if (mcu.getMcuShareDate().getDialogStatus()) {

                        IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 0);
                    } else {
                        SharedTools sharedTools = new SharedTools(context.getApplicationContext());
                        String language = sharedTools.getShareString(context.getString(R.string.KeyLanguage), "0");
                        // Language setting "2" picks the _en bell resource. The default "0" and
                        // any other value pick the other bell.
                        if (language.equals("2")) {
                            PlayConfBell.playBell(context, R.raw.tw8_open_dialog_call_en);
                        } else {
                            PlayConfBell.playBell(context, R.raw.tw8_open_dialog_call);
                        }

                        IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 10);

                        Utils.sendEventSource(context, 5, 0);

                    }
                }
            }
        } else if (action.szAction.equals("sys.led.control")) {
            // LED control jumps to storage with no action only when the preview screen is absent.
            // The parent still handles the LED action.
            if (null == mcu.getVideoPreviewActivity()) {

                StorageMgr.getInst().jumpStorage(StorageMgr.StorageActionEnum.NO_ACTION);

            }
        }

        super.ActionCallback(action, context);
    }

    /**
     * Opens storage with the given action. It does so directly unless the message screen is
     * showing during a conference, in which case the user must confirm in a dialog first.
     */
    private void showAlertDialog(MCUApplication mcu, StorageMgr.StorageActionEnum storageActionEnum) {
        if (mcu.getNewMsgActivity() == null) {
            StorageMgr.getInst().jumpStorage(storageActionEnum);
        } else {
            if (ConfSpeakPost.getConfSpeakPostInstance().getConfStart()) {
                // Dismisses any earlier prompt so only one confirmation dialog is on screen.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mcu.getNewMsgActivity());
                builder.setTitle(mcu.getString(R.string.warning));
                builder.setMessage(mcu.getString(R.string.TW8FromStartConfJumpVideoPreviewToast));
                // Not cancelable, and the key listener below consumes every key, so only the two
                // buttons can close it.
                builder.setCancelable(false);
                builder.setPositiveButton(mcu.getString(R.string.BW_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The jump happens only on OK; Cancel just closes the dialog.
                        StorageMgr.getInst().jumpStorage(storageActionEnum);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(mcu.getString(R.string.BwCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                dialog.show();

            } else {
                StorageMgr.getInst().jumpStorage(storageActionEnum);
            }
        }
    }

}
