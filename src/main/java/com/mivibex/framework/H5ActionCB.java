/*
 * Turns raw hardware key events from this device into the named actions that DefaultActionCB
 * handles, and tells short presses from long ones. A key down clears that key's long-press flag
 * and queues a handler message for 1000 ms later. If the message fires first, the flag is set, and
 * some keys trigger a side action. On key up with the flag still clear, the pending message is
 * removed and the action is replaced with the short-press name. A long press leaves the action as
 * sys.customized, which the base class ignores. Every call ends by passing the action, changed or
 * not, to super.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.mivibex.conf.IMControl;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.H5Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;

/**
 * H5执法仪
 */
public class H5ActionCB extends DefaultActionCB
{
    /**
     * TAG
     */
    private static final String TAG = "H5ZFY";

    /**
     * 长按灵敏度 ms
     */
    private static final int LONG_PRESS_SENSITIVITY = 1000;

    /**
     * VIDEO
     */
    private static final int VIDEO_HANDLER_INDEX = 0;

    /**
     * AUDIO
     */
    private static final int AUDIO_HANDLER_INDEX = 1;

    /**
     * MARK FILE
     */
    private static final int MARK_FILE_HANDLER_INDEX = 2;

    /**
     * SOS
     */
    private static final int SOS_HANDLER_INDEX = 3;

    /**
     * SNAPSHOT
     */
    private static final int SNAPSHOT_HANDLER_INDEX = 4;

    /**
     * 全局 Context
     */
    private Context context;

    /**
     * 全局  H5Phl
     */
    private H5Phl h5Phl;

    /**
     * SOS键长按标志
     */
    private boolean isSosLongPress;

    /**
     * 录像键长按标志
     */
    private boolean isVideoLongPress;

    /**
     * 录音键长按标志
     */
    private boolean isAudioLongPress;

    /**
     * 标记键长按标志
     */
    private boolean isMarkFileLongPress;

    /**
     * 抓拍键长按标志
     */
    private boolean isSnapShotLongPress;

    /**
     * Handler
     */
    Handler longPressHandler = new Handler(new Handler.Callback()
    {
        // Runs when a key has been held for LONG_PRESS_SENSITIVITY ms with no key up; msg.what is
        // that key's handler index. Setting the flag makes the later key up skip its short-press
        // action.
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case VIDEO_HANDLER_INDEX:
                    isVideoLongPress = true;
                    break;
                case AUDIO_HANDLER_INDEX:
                    isAudioLongPress = true;
                    break;
                case MARK_FILE_HANDLER_INDEX:
                    isMarkFileLongPress = true;
                    // A long hold on the mark key opens the light sensor instead of marking a
                    // file.
                    h5Phl.openLightSensor();
                    break;
                case SOS_HANDLER_INDEX:
                    isSosLongPress = true;
                    // A long hold on SOS reads the blue flash toggle instead of raising SOS.
                    h5Phl.readBlueFlashToggle();
                    break;
                case SNAPSHOT_HANDLER_INDEX:
                    isSnapShotLongPress = true;
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public boolean isMatchDevice()
    {
        // Matches only when H5Phl reports this device.
        return H5Phl.isH5ZFY();
    }

    @Override
    public void init(Context cxt)
    {
        super.init(cxt);
        context = cxt;
        // The child peripheral layer must be an H5Phl on this device, or the cast throws; the
        // handler and the LED calls depend on it.
        h5Phl = (H5Phl) PhlMgr.getChildPhl();
    }

    @Override
    public void ActionCallback(SystemAction action, Context context)
    {
        // With a null param no key is read, and the action goes to super unchanged.
        if (action.param != null)
        {
            // -1 matches no key case. A param without a KeyEvent extra, or one that is not a
            // PhlPostParams, throws, and the caught exception leaves the action unchanged.
            int key_code = -1;
            int key_up_down = -1;
            try
            {
                KeyEvent keyEventInfo = ((PhlPostParams) action.param).intent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                key_code = keyEventInfo.getKeyCode();
                key_up_down = keyEventInfo.getAction();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Only sys.customized actions carry raw keys; other actions with a param go to super
            // unchanged.
            if (action.szAction.equals("sys.customized"))
            {
                switch (key_code)
                {
                    // Key 133 maps straight to PTT start and end, with no long-press timing.
                    case 133:
                        if (key_up_down == KeyEvent.ACTION_UP)
                        {
                            action = new SystemAction("sys.ptt.end");
                        }
                        else if (key_up_down == KeyEvent.ACTION_DOWN)
                        {
                            action = new SystemAction("sys.ptt.start");
                        }
                        break;
                    case 136:
                        // Example: a down at 0 ms queues the SOS message for 1000 ms. An up at 400
                        // ms finds the flag clear, removes the message, opens the dialog with 10
                        // and sends sys.sos. An up at 1500 ms finds the flag set and sends
                        // nothing.
                        if (key_up_down == KeyEvent.ACTION_UP)
                        {
                            if (!isSosLongPress)
                            {
                                longPressHandler.removeMessages(SOS_HANDLER_INDEX);
                                // The dialog command is sent here, before the SOS action reaches
                                // the base class.
                                IMControl.sendOpenDialogCmd(mcu.getBvpuServerParam(), 10);
                                action = new SystemAction("sys.sos");
                            }
                        }
                        else if (key_up_down == KeyEvent.ACTION_DOWN)
                        {
                            // Each down resets the flag, so the previous press's long-press state
                            // does not carry over.
                            isSosLongPress = false;
                            longPressHandler.sendEmptyMessageDelayed(SOS_HANDLER_INDEX, LONG_PRESS_SENSITIVITY);
                        }
                        break;
                    case 135:
                        if (key_up_down == KeyEvent.ACTION_UP)
                        {
                            if (!isVideoLongPress)
                            {
                                longPressHandler.removeMessages(VIDEO_HANDLER_INDEX);
                                action = new SystemAction("sys.record");

                                // The LED follows the recording state read before super runs the
                                // record action. LED 1 is closed when recording is set, and
                                // otherwise opened with mode 2.
                                if (mpu.getMpuShareDate().isRecord())
                                {
                                    h5Phl.closeLED(1);
                                }
                                else
                                {
                                    h5Phl.openLED(1, 2);
                                }
                            }
                        }
                        else if (key_up_down == KeyEvent.ACTION_DOWN)
                        {
                            isVideoLongPress = false;
                            longPressHandler.sendEmptyMessageDelayed(VIDEO_HANDLER_INDEX, LONG_PRESS_SENSITIVITY);
                        }
                        break;
                    case 134:
                        if (key_up_down == KeyEvent.ACTION_UP)
                        {
                            if (!isAudioLongPress)
                            {
                                longPressHandler.removeMessages(AUDIO_HANDLER_INDEX);
                                action = new SystemAction("sys.record.audio");

                                // Audio uses the same scheme on LED 3, based on the shared audio
                                // state.
                                if (mpu.getMpuShareDate().isAudio())
                                {
                                    h5Phl.closeLED(3);
                                }
                                else
                                {
                                    h5Phl.openLED(3, 2);
                                }
                            }
                        }
                        else if (key_up_down == KeyEvent.ACTION_DOWN)
                        {
                            isAudioLongPress = false;
                            longPressHandler.sendEmptyMessageDelayed(AUDIO_HANDLER_INDEX, LONG_PRESS_SENSITIVITY);
                        }
                        break;
                    // Mark file (132) and snapshot (131) only translate short presses; a long
                    // press sets the flag and, for mark file, opens the light sensor.
                    case 132:
                        if (key_up_down == KeyEvent.ACTION_UP)
                        {
                            if (!isMarkFileLongPress)
                            {
                                longPressHandler.removeMessages(MARK_FILE_HANDLER_INDEX);
                                action = new SystemAction("sys.mark.file");
                            }
                        }
                        else if (key_up_down == KeyEvent.ACTION_DOWN)
                        {
                            isMarkFileLongPress = false;
                            longPressHandler.sendEmptyMessageDelayed(MARK_FILE_HANDLER_INDEX, LONG_PRESS_SENSITIVITY);
                        }
                        break;
                    case 131:
                        if (key_up_down == KeyEvent.ACTION_UP)
                        {
                            if (!isSnapShotLongPress)
                            {
                                longPressHandler.removeMessages(SNAPSHOT_HANDLER_INDEX);
                                action = new SystemAction("sys.snapshot");
                            }
                        }
                        else if (key_up_down == KeyEvent.ACTION_DOWN)
                        {
                            isSnapShotLongPress = false;
                            longPressHandler.sendEmptyMessageDelayed(SNAPSHOT_HANDLER_INDEX, LONG_PRESS_SENSITIVITY);
                        }
                        break;
                }
            }
        }
        // Every call reaches this line, so unmatched keys, key downs and long-press ups go through
        // as sys.customized.
        super.ActionCallback(action, context);
    }
}
