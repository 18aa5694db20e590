/*
 * Reacts to storage-media broadcasts by picking a writable recording directory and updating the
 * shared storage flags, the saved "record_path" preference and the MCU path setup. onReceive runs
 * on the main thread and only gathers application objects into instance fields. It then queues
 * handle on one static single-thread executor, which updates paths, switches USB mass-storage mode
 * and posts an EventBus message. Mount and eject each choose a fallback path by checking
 * candidates for emptiness and writability.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.UMSControl;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class StorageMediaStateBroadCastReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private MCUApplication mcu;
    private MPUApplication mpu;
    private SharedTools sharedTools;

    /**
     * Being static, this one worker thread is shared by every receiver instance, so broadcasts are
     * handled one at a time in arrival order.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private WeakReference<ExecutorService> executorRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        // When this check fails, the broadcast is dropped and nothing below runs.
        if (!RunningAppTool.isRunningApp(context, "com.mivibex.mcu")) {
            return;
        }
        // These fields are set before the task is queued because handle and its helpers read them
        // on the worker thread.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        sharedTools = mcu.getSharedTools();
        String action = intent.getAction();
        Log.i(TAG, "SD card state action:" + action);
        ExecutorService executor = getExecutor();
        executor.execute(() -> handle(context, intent, action));
    }

    private void handle(Context context, Intent intent, String action) {
        UMSControl ums = new UMSControl(context);
        try {
            // A broadcast with no data URI throws here, and the catch below swallows it, so no
            // EventBus message is posted for it.
            String currPath = Objects.requireNonNull(intent.getData()).getPath();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                handleSDMounted(context, currPath);
                // The new recording path is chosen before mass-storage mode is left.
                ums.exitMassStorage();
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // handled on eject
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // Storage is stopped before the path falls back, so nothing still uses the ejected
                // card while it is switched.
                ums.stopStorage();
                handleSDUnMounted(context, currPath);
                // The preview is closed only when this feature is on, and it defaults to on when
                // unset.
                boolean disablePreview = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_USB_MODE_DISABLE_PREVIEW, true);
                if (mcu.getVideoPreviewActivity() != null && disablePreview) {
                    mcu.getVideoPreviewActivity().finish();
                }

                boolean cannotReceiveActionMediaShared =
                        DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_CANNOT_RECEIVE_ACTION_MEDIA_SHARED, false);
                // When this feature is on (off by default), mass storage is entered on eject
                // instead of on ACTION_MEDIA_SHARED.
                if (cannotReceiveActionMediaShared) {
                    ums.entryMassStorage();
                }
            } else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
                ums.entryMassStorage();
            }
            // Posted after every action that gets this far, including ACTION_MEDIA_UNMOUNTED and
            // actions not matched above.
            EventBus.getDefault().post(new EventBusMessage(800, new Object[]{action}));
        } catch (Exception e) {
            Log.d(TAG, "handle storage state error : " + e.getMessage());
        }
    }

    private ExecutorService getExecutor() {
        // Falls back to the static executor whenever the weak reference is unset or cleared, then
        // caches it again.
        ExecutorService executor = executorRef != null ? executorRef.get() : null;
        if (executor == null) {
            executor = sExecutor;
            executorRef = new WeakReference<>(executor);
        }
        return executor;
    }

    private void handleSDMounted(Context context, String currPath) {
        if (mpu.getMpuShareDate().isStorageSDOnly()) {
            String defaultPath = MCUPath.getDefaultPath(context);
            String mSDCardMountedPath = sharedTools.getShareString("record_path", "");
            if (Utils.hasSDCard(context)) {
                // If the mounted path is already the saved one, it is kept as is.
                if (!mSDCardMountedPath.equals(currPath)) {
                    if (Utils.getSDCardCount(context) > 1) {
                        String manualRecordPath = sharedTools.getShareString("manual_record_path", "");
                        // With more than one card, the manual path wins; if it is empty, the
                        // previous record path is used. Example: saved "/storage/A", manual "",
                        // newly mounted "/storage/B" gives candidate "/storage/A".
                        manualRecordPath = TextUtils.isEmpty(manualRecordPath) ? mSDCardMountedPath : manualRecordPath;
                        String builtInPath = MCUPath.getBuiltPath(context);
                        currPath = manualRecordPath;
                        // That candidate is replaced by the default path when it is empty, not
                        // writable, or is the default or built-in path itself.
                        if (TextUtils.isEmpty(currPath) || !Utils.isWritable(currPath) || currPath.equals(defaultPath) || currPath.equals(builtInPath)) {
                            currPath = defaultPath;
                        }
                    } else {
                        currPath = defaultPath;
                    }
                }
                // Nothing is committed unless the final path is writable, so the stored path stays
                // unchanged otherwise.
                if (Utils.isWritable(currPath)) {
                    StorageMgr.getInst().setmExternalStorageAvailable(true);
                    StorageMgr.getInst().setmExternalStorageWriteable(true);
                    sharedTools.setShareString("record_path", currPath);
                    MCUPath.updatePath(context,currPath);
                    MCUPath.createFileMCU();
                    BVLog.configureFileAppender();
                }
            }
        } else {
            // Priority, lowest to highest: built-in, then default, then saved record path, then
            // manual path. Each later candidate replaces the earlier one only if it is non-empty,
            // different and writable. Example: default "/d", saved "/r" writable, manual "" gives
            // "/r".
            String defaultPath = MCUPath.getDefaultPath(context);
            if (TextUtils.isEmpty(defaultPath)) {
                defaultPath = MCUPath.getBuiltPath(context);
            }

            String mSDCardMountedPath = sharedTools.getShareString("record_path", "");
            if (!TextUtils.isEmpty(mSDCardMountedPath)
                    && !mSDCardMountedPath.equals(defaultPath)
                    && Utils.isWritable(mSDCardMountedPath)) {
                defaultPath = mSDCardMountedPath;
            }
            String recordPath = sharedTools.getShareString("manual_record_path", "");
            if (!TextUtils.isEmpty(recordPath)
                    && !recordPath.equals(defaultPath)
                    && Utils.isWritable(recordPath)
            ) {
                defaultPath = recordPath;
            }

            if (!TextUtils.isEmpty(defaultPath) && Utils.isWritable(defaultPath)) {
                StorageMgr.getInst().setmExternalStorageAvailable(true);
                StorageMgr.getInst().setmExternalStorageWriteable(true);
                sharedTools.setShareString("record_path", defaultPath);
                MCUPath.updatePath(context, defaultPath);
                MCUPath.createFileMCU();
                BVLog.configureFileAppender();
            }
        }
    }

    private void handleSDUnMounted(Context context, String currPath) {
        // Only the eject of the card holding the current recording path changes anything. Ejecting
        // any other volume is ignored.
        if (!TextUtils.isEmpty(currPath) && currPath.equals(sharedTools.getShareString("record_path", ""))) {
            StorageMgr.getInst().setmExternalStorageAvailable(false);
            StorageMgr.getInst().setmExternalStorageWriteable(false);
            // In SD-only mode, the storage flags stay false and no fallback path is set.
            if (mpu.getMpuShareDate().isStorageSDOnly()) {
                Utils.hasSDCard(context);
            } else {
                String defaultPath = MCUPath.getDefaultPath(context);
                if (TextUtils.isEmpty(defaultPath)) {
                    defaultPath = MCUPath.getBuiltPath(context);
                }

                // Outside SD-only mode, recording falls back to the default path, or the built-in
                // path when that is empty, provided it is writable.
                if (!TextUtils.isEmpty(defaultPath) && Utils.isWritable(defaultPath)) {
                    StorageMgr.getInst().setmExternalStorageAvailable(true);
                    StorageMgr.getInst().setmExternalStorageWriteable(true);
                    sharedTools.setShareString("record_path", defaultPath);
                    MCUPath.updatePath(context, defaultPath);
                    MCUPath.createFileMCU();
                }
            }
        }
    }
}
