/*
 * Routes named system actions, such as key presses for recording, PTT, SOS, volume and lights, to
 * the storage, conference, event-bus and peripheral code that carries them out. init must run
 * first, because it fills the mcu and mpu fields that most branches read. ActionCallback then
 * switches on the action name and runs one branch. Device subclasses override isMatchDevice and
 * usually rewrite a raw key action into one of these names before calling super.ActionCallback.
 * Names with no case, and names with empty cases, do nothing.
 */
package com.mivibex.framework;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.framework.bv28181.BVCU_BV28181_CallBack;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.common.SystemActionCallback;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Default Action Callback
 */
public class DefaultActionCB implements SystemActionCallback
{
    /**
     * TAG
     */
    private static final String TAG = "DefaultActionCB";

    /**
     * MCUApplication
     */
    protected MCUApplication mcu;

    /**
     * MPUApplication
     */
    protected MPUApplication mpu;

    /**
     * Returns false, so this base class matches no device of its own; subclasses test for their
     * device here.
     */
    @Override
    public boolean isMatchDevice()
    {
        return false;
    }

    @Override
    public void init(Context cxt)
    {
        // The application context is cast to MCUApplication, so this throws ClassCastException
        // under any other Application class.
        mcu = (MCUApplication) cxt.getApplicationContext();
        mpu = mcu.getMPUApplication();
    }

    @Override
    public void ActionCallback(SystemAction action, Context mContext)
    {
        // params stays null when there is no param or the param is not a PhlPostParams; the
        // branches that read it check for null first.
        PhlPostParams params = null;
        if (action.param != null)
        {
            try
            {
                // An SOS param that is an Integer fails this cast and leaves params null. That is
                // expected, since the SOS branch reads action.param directly.
                params = (PhlPostParams) action.param;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                params = null;
            }
        }
        // szAction must not be null, because a switch on a null String throws
        // NullPointerException. There is no default branch, so unknown names do nothing.
        switch (action.szAction)
        {
            case "sys.login":
                break;
            case "sys.record":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Record");
                Log.i(TAG, "Record");
                StorageMgr.getInst().isRecord();
                break;
            }
            case "sys.record.audio":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Audio");
                Log.i(TAG, "Audio");
                StorageMgr.getInst().isAudio();
                break;
            }
            case "sys.snapshot":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Photo");
                Log.i(TAG, "Photo");
                // The hand-photo counter is raised before the capture request.
                mcu.setHandPhotoCount(mcu.getHandPhotoCount() + 1);
                StorageMgr.getInst().isSavePhoto(false);
                break;
            }
            case "sys.ptt.start":
            {
                // Looks up the last group conference; this branch treats mode-speak 0 as a
                // discussion group.
                BVCU_Conf_BaseInfo confBaseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                if (confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0)
                {
                    BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(mcu.getLastGroupConfID());
                    // 讨论组点击ptt
                    if (pInfo != null)
                    {
                        // In a discussion group the same key toggles talk. With iStatus 3 the
                        // press ends talk (event 2502, direction 8) and breaks early. Any other
                        // status, or missing conference or participant info, falls through to a
                        // normal start.
                        if (pInfo.iStatus == 3)
                        {
                            Log.i(TAG, "discussion group PTT end");
                            BVLog.Info(BVLog.MessageType.ACTION, "Key PTT end");
                            EventBus.getDefault().post(new EventBusMessage(2502, new Object[]{0x1}));
                            if (Utils.pttStateIsOK(mContext) && mcu.getMPUApplication().getMpuShareDate().isPttHDXEnable())
                            {
                                //设置ptt方向
                                Utils.setPttDir(8);
                            }
                            break;
                        }
                    }
                    else
                    {
                        Log.w(TAG, "pInfo == null.");
                    }
                }
                else
                {
                    Log.w(TAG, "confBaseInfo == null.");
                }
                Log.i(TAG, "PTT start");
                BVLog.Info(BVLog.MessageType.ACTION, "Key PTT start");
                // Start posts event 2501 with payload 0x1 for PTT; the POC cases post the same ids
                // with payload 0x2.
                EventBus.getDefault().post(new EventBusMessage(2501, new Object[]{0x1}));
                // The PTT direction is set only when Utils.pttStateIsOK passes and the shared MPU
                // settings enable PTT HDX; start uses 4 and end uses 8.
                if (Utils.pttStateIsOK(mContext) && mcu.getMPUApplication().getMpuShareDate().isPttHDXEnable())
                {
                    //设置ptt方向
                    Utils.setPttDir(4);
                }
                break;
            }
            case "sys.ptt.end":
            {
                BVCU_Conf_BaseInfo confBaseInfoPttEnd = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                if (confBaseInfoPttEnd != null)
                {
                    // The release is skipped in a discussion group, because there the press itself
                    // toggles talk on and off. With no conference info, the normal end path runs.
                    if (BVCU_CONF_MODE.getModeSpeak(confBaseInfoPttEnd.iMode) == 0)
                    {
                        // 讨论组中松开ptt时跳过
                        Log.w(TAG, "讨论组end跳过");
                        break;
                    }
                }
                else
                {
                    Log.w(TAG, "confBaseInfoPttEnd == null.");
                }
                Log.i(TAG, "PTT end");
                BVLog.Info(BVLog.MessageType.ACTION, "Key PTT end");
                EventBus.getDefault().post(new EventBusMessage(2502, new Object[]{0x1}));
                if (Utils.pttStateIsOK(mContext) && mcu.getMPUApplication().getMpuShareDate().isPttHDXEnable())
                {
                    //设置ptt方向
                    Utils.setPttDir(8);
                }
                break;
            }
            case "sys.poc.start":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key POC start");
                EventBus.getDefault().post(new EventBusMessage(2501, new Object[]{0x2}));
                break;
            }
            case "sys.poc.end":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key POC end");
                EventBus.getDefault().post(new EventBusMessage(2502, new Object[]{0x2}));
                break;
            }
            case "sys.sos":

            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key SOS");
                Log.i(TAG, "sos");
                // Platform index 1 sends the alarm over the BV28181 callback and skips the
                // event-source path.
                if (mcu.getMcuShareDate().getPlatformIndex() == 1)
                {
                    BVCU_BV28181_CallBack.sendAlarmCmd();
                    break;
                }
                else if (action.param != null)
                {
                    try
                    {
                        // A non-Integer param throws ClassCastException here, and the catch sends
                        // the event with 0 instead; all three branches use event source type 5.
                        Utils.sendEventSource(mContext, 5, (int) action.param);
                    }
                    catch (Exception e)
                    {
                        Log.w(TAG, "default SOS with param error = " + e.getMessage());
                        Utils.sendEventSource(mContext, 5, 0);
                    }
                }
                else
                {
                    Utils.sendEventSource(mContext, 5, 0);
                }
                break;
            }
            case "sys.mark.file":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Mark File");
                Log.i(TAG, "mark file");
                StorageMgr.getInst().isMarkFile();
                break;
            }
            case "sys.upload.video":
            {
                Log.i(TAG, "open dialog");
                // params.object 1 opens the dialog with 10 and 0 closes it with 0; any other
                // integer sends nothing. A failing cast logs and also sends nothing. The default
                // open with 10 below runs only when there are no params.
                if (params != null && params.object != null)
                {
                    try
                    {
                        int paramInt = (int) params.object;
                        Log.i(TAG, "paramInt = " + paramInt);
                        if (paramInt == 1)
                        {
                            BVLog.Info(BVLog.MessageType.ACTION, "key open dialog with param 1");
                            IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 10);
                        }
                        else if (paramInt == 0)
                        {
                            BVLog.Info(BVLog.MessageType.ACTION, "key close dialog with param 0");
                            IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 0);
                        }
                        break;
                    }
                    catch (Exception e)
                    {
                        Log.w(TAG, "default upload video with params.object error = " + e.getMessage());
                        break;
                    }
                }
                BVLog.Info(BVLog.MessageType.ACTION, "key open dialog");
                IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 10);
                break;
            }
            case "sys.volume.up":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Volume Up");
                Log.i(TAG, "volume up");
                AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // Steps the music stream one notch and shows the system volume UI.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            }
            case "sys.volume.down":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Volume Down");
                Log.i(TAG, "volume down");
                AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            }
            case "sys.led.control":
            {
                BVLog.Info(BVLog.MessageType.ACTION, "Key Light");
                Log.i(TAG, "light");
                if (params != null && params.object != null)
                {
                    // params.object must be a PhlLedParams here; any other type throws
                    // ClassCastException, which this branch does not catch.
                    PhlLedParams ledParams = (PhlLedParams) params.object;
                    PhlMgr.getmPhl().openLED(ledParams.ledColor, ledParams.ledAction);
                }
                break;
            }
            // Zoom actions are accepted but have no effect.
            case "sys.zoom.inc":
                break;
            case "sys.zoom.dec":
                break;
            case "sys.night.vision":
            {
                /**
                 * 夜视模式切换：1 打开，2 关闭，3 自动
                 */
                if (params != null && params.object != null)
                {
                    // Any value other than 3 also calls closeAutoIR. So 1 opens IR-cut and then
                    // disables auto, 2 closes IR-cut and then disables auto, and an unknown value
                    // such as 4 only disables auto.
                    int ir_mode = (int) params.object;
                    if (ir_mode == 1)
                    {
                        BVLog.Info(BVLog.MessageType.ACTION, "Key IR Open");
                        PhlMgr.getmPhl().openIRCUT();
                    }
                    else if (ir_mode == 2)
                    {
                        BVLog.Info(BVLog.MessageType.ACTION, "Key IR Close");
                        PhlMgr.getmPhl().closeIRCUT();
                    }
                    if (ir_mode == 3)
                    {
                        BVLog.Info(BVLog.MessageType.ACTION, "Key IR Auto");
                        PhlMgr.getmPhl().openAutoIR();
                    }
                    else
                    {
                        PhlMgr.getmPhl().closeAutoIR();
                    }
                }
                break;
            }
        }
    }
}
