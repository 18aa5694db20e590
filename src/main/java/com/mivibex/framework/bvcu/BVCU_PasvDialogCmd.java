package com.mivibex.framework.bvcu;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_MediaDir;
import com.mivibex.adapter.BVCU_SubDev;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FTPManager;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialogs the platform opens to this device (passive dialogs): the live video and audio it pulls
 * from here, by the BVCU_MediaDir bits of its stream direction. While a dialog sends video the
 * camera is held open, while it sends audio the microphone is; each start by counter is matched
 * by one stop when the dialog closes, changes direction or the session logs out. The handle of
 * the dialog sending video is kept in hTransferDialog for the bitrate control of MainService.
 * While a dialog on a GPS channel is open, the device's fixes go out on it (mcu.isGpsChannel): its
 * opening and closing count the location tools' reporting up and down (event 3051), as the GPS
 * subscription does (3052).
 */
public class BVCU_PasvDialogCmd {
    private final String TAG = getClass().getSimpleName();

    private static final int EVENT_OPEN = 1;
    private static final int EVENT_UPDATE = 2;
    private static final int EVENT_CLOSE = 3;
    /** MainService message that polls the dialog info; the payload is also the delay in ms. */
    private static final int MSG_QUERY_DIALOG_INFO = 500;
    private static final int QUERY_INTERVAL_MS = 1000;

    /** Handle of the passive dialog sending video, 0 when there is none. */
    public static int hTransferDialog = 0;

    private final Context context;
    private final MCUApplication mcu;
    /** Stream direction applied so far, per open passive dialog handle. */
    private final Map<Integer, Integer> openDialogs = new HashMap<>();
    /** Handles of the open passive dialogs on a GPS channel. */
    private final Set<Integer> gpsDialogs = new HashSet<>();

    public BVCU_PasvDialogCmd(Context context) {
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    /**
     * A platform asks to open a dialog. The returned code answers the request: 0 accepts it.
     */
    public int OnDialogCmd(int iSessionHandle, int iDialogHandle, BVCU_DialogParam pDialogParam) {
        Log.i(TAG, "OnDialogCmd session = " + iSessionHandle + ", avDir = "
                + (pDialogParam != null ? pDialogParam.iAVStreamDir : 0));
        return 0;
    }

    /**
     * Open, update and close of a passive dialog. A failed open or update changes nothing.
     */
    public synchronized void OnDialogEvent(int iDialogHandle, int iEventCode, BVCU_Event_DialogCmd pDlgCmd) {
        Log.i(TAG, "OnDialogEvent handle = " + iDialogHandle + ", event = " + iEventCode);
        switch (iEventCode) {
            case EVENT_OPEN:
            case EVENT_UPDATE:
                if (pDlgCmd == null || pDlgCmd.iResult != 0 || pDlgCmd.pDialogParam == null) {
                    Log.w(TAG, "dialog event failed: " + (pDlgCmd != null ? pDlgCmd.iResult : -1));
                    break;
                }
                if (onGpsChannel(pDlgCmd.pDialogParam) && gpsDialogs.add(iDialogHandle) && gpsDialogs.size() == 1) {
                    mcu.setGpsChannel(true);
                    EventBusCustom.post(3051, 1);   // the location tools start reporting
                }
                applyStreamDir(iDialogHandle, pDlgCmd.pDialogParam.iAVStreamDir);
                break;
            case EVENT_CLOSE:
                if (gpsDialogs.remove(iDialogHandle) && gpsDialogs.isEmpty()) {
                    mcu.setGpsChannel(false);
                    EventBusCustom.post(3051, 0);
                }
                applyStreamDir(iDialogHandle, 0);
                break;
            default:
                break;
        }
    }

    /**
     * A logout ends every passive dialog with the session, so what they hold is released.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        if (event.getMessageType() == 404) {
            synchronized (this) {
                if (!gpsDialogs.isEmpty()) {
                    gpsDialogs.clear();
                    EventBusCustom.post(3051, 0);
                }
                for (Integer handle : new ArrayList<>(openDialogs.keySet())) {
                    applyStreamDir(handle, 0);
                }
            }
        }
    }

    private static boolean onGpsChannel(BVCU_DialogParam param) {
        int channel = param.pTarget != null && param.pTarget.length > 0 ? param.pTarget[0].iIndexMajor : -1;
        return channel >= BVCU_SubDev.BVCU_SUBDEV_INDEXMAJOR_MIN_GPS && channel <= BVCU_SubDev.BVCU_SUBDEV_INDEXMAJOR_MAX_GPS;
    }

    private void applyStreamDir(int handle, int avDir) {
        Integer old = openDialogs.get(handle);
        int oldDir = old != null ? old : 0;
        if (oldDir == avDir) {
            return;
        }
        final int video = BVCU_MediaDir.BVCU_MEDIADIR_VIDEOSEND;
        final int audio = BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND;
        boolean videoWas = (oldDir & video) == video;
        boolean videoNow = (avDir & video) == video;
        boolean audioWas = (oldDir & audio) == audio;
        boolean audioNow = (avDir & audio) == audio;
        if (videoNow && !videoWas) {
            startVideo();
            hTransferDialog = handle;
            // Polls the dialog info so MainService can follow the bandwidth guess.
            BVHandlerUtils.sendMessageDelayed(mcu.getConnection().getHandler(), MSG_QUERY_DIALOG_INFO,
                    QUERY_INTERVAL_MS, QUERY_INTERVAL_MS);
        } else if (!videoNow && videoWas) {
            stopVideo();
            if (hTransferDialog == handle) {
                hTransferDialog = 0;
            }
        }
        if (audioNow && !audioWas) {
            AudioHelper.GetAudioHelper().startRecordByCounter();
        } else if (!audioNow && audioWas) {
            AudioHelper.GetAudioHelper().stopRecordByCounter();
        }
        if (avDir == 0) {
            openDialogs.remove(handle);
        } else {
            openDialogs.put(handle, avDir);
        }
        int mediaDir = 0;
        for (int dir : openDialogs.values()) {
            mediaDir |= dir;
        }
        BVLog.Info(BVLog.MessageType.ACTION, "Passive dialog", "handle:" + handle + " avDir:" + avDir);
        mcu.getPUDeviceinfo().setMediaDir(mediaDir);
        FTPManager.getInstance(context).checkPauseUpload();
        // MainService shows the direction in its floating view; 0 removes the view.
        EventBus.getDefault().post(new EventBusMessage(10, new Object[]{mediaDir}));
        EventBusCustom.post(3367);
    }

    private void startVideo() {
        int cameraIndex = mcu.getCameraIndex();
        if (cameraIndex == 0 || cameraIndex == 1 || cameraIndex == 4) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().startPreviewByCounter();
            } else {
                CameraHolder.getCameraHolder(context).setCapture(true);
                CameraHolder.getCameraHolder(context).startPreviewByCounter();
            }
        } else if (cameraIndex == 3) {
            if (!CameraUtils.getExtCamState()) {
                CameraUtils.openExtCameraOnly(context);
            }
        } else if (cameraIndex == 2) {
            CameraUtils.openWifiIPCOnly(context);
        }
    }

    private void stopVideo() {
        int cameraIndex = mcu.getCameraIndex();
        if (cameraIndex == 0 || cameraIndex == 1 || cameraIndex == 4) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().stopPreviewByCounter();
            } else {
                CameraHolder.getCameraHolder(context).stopPreviewByCounter();
            }
        } else if (cameraIndex == 3) {
            CameraUtils.closeExtCameraOnly(true);
        } else if (cameraIndex == 2) {
            // The IPC stream stays while a preview screen shows it.
            if (mcu.getVideoPreviewActivity() == null) {
                CameraUtils.getInstance(context).closeWifiIPC();
            }
        }
    }
}
