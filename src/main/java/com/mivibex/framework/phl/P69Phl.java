/*
 * Adapts the shared peripheral layer to the P69 model. It binds hardware key broadcasts to system
 * actions, answers camera rotation, mirroring and feature queries, and drives the status LEDs,
 * strobe, laser, flash and infrared cut filter through DeviceManager. init must run first, because
 * it stores the application object and the DeviceManager that the other methods read. Light and
 * IR-cut toggle states live in instance fields. Auto-IR mode starts a background thread that polls
 * a sysfs sensor file and switches the IR cut through the same openIRCUT and closeIRCUT pair the
 * manual key uses, and the manual path stays inactive while auto mode is on.
 */
package com.mivibex.framework.phl;

import android.app.devicemanager.DeviceManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class P69Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
  private final String TAG = P69Phl.class.getSimpleName();

  private MCUApplication mcu;

  private final String SOS_PRESS = "android.intent.action.PRESS_SOS_KEY";
  private final String SOS_LONG_PRESS = "android.intent.action.LONG_PRESS_SOS_KEY";

  private final String RECORD_PRESS = "android.intent.action.PRESS_VIDEO_KEY";
  private final String RECORD_LONG_PRESS = "android.intent.action.LONG_PRESS_VIDEO_KEY";

  private final String AUDIO_PRESS = "android.intent.action.PRESS_RECORD_KEY";
  private final String AUDIO_LONG_PRESS = "android.intent.action.LONG_PRESS_RECORD_KEY";

  private final String SNAPSHOT_PRESS = "android.intent.action.PRESS_PIC_KEY";
  private final String SNAPSHOT_LONG_PRESS = "android.intent.action.LONG_PRESS_PIC_KEY";
  private final String SNAPSHOT_LONG_PRESS_UP = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED";

  public static final String PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
  public static final String PTT_UP = "android.intent.action.UP_PTT_KEY";

  private final String MARK_PRESS = "android.intent.action.PRESS_MARK_KEY";
  private final String MARK_LONG_PRESS = "android.intent.action.LONG_PRESS_MARK_KEY";

  private final String IRCUT_LONG_PRESS = "android.intent.action.LONG_PRESS_TUCHUAN_KEY";

  /**
   * Stays null until init. Every hardware helper checks it and does nothing while it is null, so
   * those calls have no effect before init.
   */
  private DeviceManager mDeviceManager = null;

  @Override
  public boolean isMatchDevice() {
    // Exact, case-sensitive match on the model string, so a model name with any suffix does not
    // match.
    return Build.MODEL.equals("P69");
  }

  @Override
  public void init(Context context) {
    // The application context must be an MCUApplication, or this cast throws ClassCastException.
    mcu = (MCUApplication) context.getApplicationContext();
    mDeviceManager = DeviceManager.getInstance();
    pttHdxEnable = true;
    displayScale = "4/3";
    floatingFunction = false;
    startActivity = 1;
    apmNsEnable = true;

    //广播接收Action初始化;
    mBcstEvents = new ArrayList<PhlBcstEvent>();
    // Each entry pairs a system action with the broadcast action that triggers it. SOS_PRESS
    // appears twice, for sys.sos and sys.upload.video, and sys.customized is bound to both PTT
    // down and PTT up, so the list holds repeated broadcast actions and repeated system actions.
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_PRESS));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), SOS_PRESS));

    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), RECORD_PRESS));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_PRESS));
    // The PhlLedParams pairs (5,4), (6,4) and (7,4) on these long presses use the same numbers as
    // the ledId cases 5, 6 and 7, which openLED acts on only for function 4.
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), AUDIO_LONG_PRESS));

    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_PRESS));

    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));

    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_PRESS));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), MARK_LONG_PRESS));

    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), IRCUT_LONG_PRESS));
  }

  @Override
  public int getDefaultCameraRenderRotation(int cameraIndex) {
    // Camera 1 renders with rotation 0, and every other index takes the interface default.
    if (cameraIndex == 1)
      return 0;
    else
      return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
  }

  @Override
  public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
    // 270 applies only with Camera2, to cameras 0 and 1. With Camera1, photos use the default
    // rotation.
    if (useCamera2 && (cameraIndex == 0 || cameraIndex == 1))
      return 270;
    else
      return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
  }

  @Override
  public boolean needCamera1Mirror(int camera_index) {
    // Only camera 1 is mirrored under Camera1, and other indexes fall back to the default.
    if (camera_index == 1)
      return true;
    else
      return ICameraFeature.super.needCamera1Mirror(camera_index);
  }

  @Override
  public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> featureKey, T defaultValue) {
    // Mirror and gray are answered only when their condition holds; otherwise control drops
    // through to the interface default rather than returning false. For example,
    // KEY_CAMERA_PHOTO_NEED_MIRROR with camera index 0 returns whatever the default gives.
    if (featureKey == ICameraFeature.KEY_CAMERA_PHOTO_NEED_MIRROR) {
      if (mcu.getCameraIndex() == 1)
        return (T) Boolean.valueOf(true);
    } else if (featureKey == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
      if (PhlMgr.getInst().isOpenColorEffect())
        return (T) Boolean.valueOf(true);
    } else if (featureKey == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
      // These are fixed answers that ignore defaultValue: orientation 0, and both manual and
      // automatic IR-cut support reported as true.
      return (T) Integer.valueOf(0);
    } else if (featureKey == ICameraFeature.KEY_SUPPORT_IRCUT) {
      return (T) Boolean.valueOf(true);
    } else if (featureKey == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
      return (T) Boolean.valueOf(true);
    }
    return ICameraFeature.super.getCameraGlobalFeature(featureKey, defaultValue);
  }

  @Override
  public boolean interceptCameraAction(ICameraFeature.Action action, Object... params) {
    if (action == ICameraFeature.Action.FLASH_ACTION) {
      // Flips the shared static FlashUtils.status and applies the new value, then returns true
      // without calling the interface default, as every other action does.
      FlashUtils.status = !FlashUtils.status;
      setFlashLight(FlashUtils.status);
      return true;
    } else {
      return ICameraFeature.super.interceptCameraAction(action, params);
    }
  }

  @Override
  public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> featureKey, T defaultValue) {
    if (featureKey == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
      // The power-on event delay is fixed at 1000, and other keys use the default.
      return (T) Integer.valueOf(1000);
    }
    return IOtherFeature.super.getOtherGlobalFeature(featureKey, defaultValue);
  }

  /**
   * Software copies of the light states. The hardware is never read back, so these flags alone
   * decide what the next toggle does and must be reset whenever the lights are forced off.
   */
  private boolean isRedBlueLightOpen = false;
  private boolean isLaserLightOpen = false;
  /**
   * Marked volatile because the auto-IR thread reads and writes them while other threads call the
   * open and close methods.
   */
  private volatile boolean isIrCutOpen = false;
  private volatile boolean isAutoIrOpen = false;
  /**
   * Identifies the current auto-IR thread. A loop keeps running only while it is still the thread
   * stored here, so storing a new thread makes any older loop exit at its next check.
   */
  private volatile Thread autoIrThread;

  @Override
  public void openLED(int ledId, int function) {
    // ledId selects the light and function the mode. For ledIds 1 to 3 only one function has an
    // effect (2 for red and yellow, 1 for green), and for ledIds 4 to 7 only function 4 does,
    // working as a toggle. All other combinations are ignored silently.
    switch (ledId) {
      case 1:
        switch (function) {
          case 2:
            setLedFlashRed(true);
            break;

          case 1:
          case 3:
          default:
            break;
        }

        break;
      case 2:
        switch (function) {
          case 2:
            setLedFlashYellow(true);
            break;
          case 1:
          case 3:
          default:
            break;
        }
        break;
      case 3:
        switch (function) {
          case 1:
            setLedGreen(true);
            break;
          case 2:
          case 3:
          default:
            break;
        }
        break;
      case 4:
        if (function == 4) {
          // The toggle flips the flag and then applies it; for example, false becomes true and the
          // laser is switched on.
          isLaserLightOpen = !isLaserLightOpen;
          setLaserLight(isLaserLightOpen);
        }
        break;
      case 5:
        if (function == 4) {
          // The flash mode change is handed to FlashUtils together with the application object,
          // and no flag in this class tracks it.
          FlashUtils.getInstance(mcu).setFlashModel();
        }
        break;
      case 6:
        if (function == 4) {
          isRedBlueLightOpen = !isRedBlueLightOpen;
          setRedBlueLight(isRedBlueLightOpen);
        }
        break;
      case 7:
        if (function == 4) {
          // While auto IR runs, the manual toggle is ignored, so the polling thread alone decides
          // the IR-cut state.
          if (isAutoIrOpen)
            return;
          // The manual toggle flips the IR cut. It records night vision index 2 after closing and
          // 1 after opening, and both happen before the refresh event is posted.
          if (isIrCutOpen) {
            closeIRCUT();
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
          }
          else {
            openIRCUT();
            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
          }
          // refresh the night vision button state
          EventBusCustom.post(3208);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void closeLED(int ledId) {
    // Only ledIds 1 to 3 are handled here, and any other id does nothing.
    switch (ledId) {
      case 1:
        setLedFlashRed(false);
        break;
      case 2:
        setLedFlashYellow(false);
        break;
      case 3:
        setLedGreen(false);
        break;
    }
  }

  @Override
  public void openIRCUT() {
    // Sets the flag, switches the IR filter and the IR LED together, and then puts whichever
    // camera API is in use into monochrome. closeIRCUT reverses each step in the same order.
    isIrCutOpen = true;
    setIr(true);
    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
      Camera2Proxy.getInstance().setModeMono(true);
    } else {
      CameraHolder.getCameraHolder(mcu).setModeMono(true);
    }
  }

  @Override
  public void closeIRCUT() {
    isIrCutOpen = false;
    setIr(false);
    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
      Camera2Proxy.getInstance().setModeMono(false);
    } else {
      CameraHolder.getCameraHolder(mcu).setModeMono(false);
    }
  }

  @Override
  public void openAutoIR() {
    // The guard keeps a repeated call from starting another polling thread while auto mode is
    // already on.
    if (!isAutoIrOpen) {
      isAutoIrOpen = true;
      controlAutoIr();
    }
  }

  @Override
  public void closeAutoIR() {
    // This only clears the flag. The thread ends at its next loop check, which can be up to 2000
    // ms later if it is sleeping, and the IR cut keeps its current state.
    isAutoIrOpen = false;
  }

  @Override
  public void exitAppCloseLed() {
    // Clears the toggle flags along with the hardware, so the next toggle starts by switching on.
    // The IR cut and auto-IR mode are left unchanged.
    isRedBlueLightOpen = false;
    setRedBlueLight(false);
    isLaserLightOpen = false;
    setLaserLight(false);
    setFlashLight(false);
  }

  @Override
  public String getUniqueCode() {
    String sn = getSn();
    // A serial equal to the fixed string 0123456789ABCDE is reported as an empty code. Any other
    // value, including the empty string getSn returns without a DeviceManager, is returned
    // unchanged.
    if ("0123456789ABCDE".equals(sn)) {
      return "";
    } else {
      return sn;
    }
  }

  private void setRedBlueLight(boolean status) {
    if (mDeviceManager != null) {
      mDeviceManager.setStrobeLightStatus(0xFFFF00FF, status, false);
    }
  }

  public void setFlashLight(boolean status) {
    if (mDeviceManager != null) {
      mDeviceManager.openFlash(status);
      // The event with code 3141 carries the new status and is posted after the flash call, only
      // when a DeviceManager exists.
      EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{status}));
    }
  }

  private void setLaserLight(boolean status) {
    if (mDeviceManager != null) {
      mDeviceManager.laserLightEnabled(status);
    }
  }

  private void setIr(boolean status) {
    if (mDeviceManager != null) {
      mDeviceManager.irCutEnable(status);
      mDeviceManager.irLedEnable(status);
    }
  }

  private void setLedGreen(boolean status) {
    if (mDeviceManager != null) {
      mDeviceManager.greenLightEnable(status);
    }
  }

  private void setLedFlashRed(boolean status) {
    if (mDeviceManager != null) {
      // Red and yellow use the same off arguments, so closeLED(1) and closeLED(2) send identical
      // calls.
      if (status)
        mDeviceManager.setFlash(0xffff0000, 1000, 400);
      else
        mDeviceManager.setFlash(0xff000000, 0, 1);
    }
  }

  private void setLedFlashYellow(boolean status) {
    if (mDeviceManager != null) {
      if (status)
        mDeviceManager.setFlash(0xffffff00, 1000, 400);
      else
        mDeviceManager.setFlash(0xff000000, 0, 1);
    }
  }

  private void controlAutoIr() {
    // The loop waits 2000 ms while the active camera API reports no cameras or the sensor file
    // gives nothing. Otherwise it reads the value, may switch the IR cut, and waits 500 ms before
    // the next check.
    autoIrThread = new Thread(() -> {
      while (isAutoIrOpen && Thread.currentThread() == autoIrThread) {
        // Because && binds tighter than ||, this checks only the camera count of the API in use:
        // CameraHolder under Camera1 and Camera2Proxy under Camera2.
        if (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() == 0
                || mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() == 0) {
          SystemClock.sleep(2000);
          continue;
        }

        String proximitySensorValue = getProximitySensorValue();
        // isEmpty covers both a failed read, which leaves the empty default, and the null that
        // readLine returns at end of file.
        if (TextUtils.isEmpty(proximitySensorValue)) {
          SystemClock.sleep(2000);
          continue;
        }

        Log.d(TAG, "currentValue:" + proximitySensorValue);

        // Hysteresis: readings of 26 or below open the IR cut, 30 or above close it, and 27 to 29
        // keep the current state. For example, after opening at 25, a reading of 28 leaves it
        // open.
        int reading = Integer.parseInt(proximitySensorValue);
        if (reading <= 26 && !isIrCutOpen) {
          openIRCUT();
        } else if (reading >= 30 && isIrCutOpen) {
          closeIRCUT();
        }
        SystemClock.sleep(500);
      }
    });
    autoIrThread.start();
  }

  private String getProximitySensorValue() {
    String value = "";
    // Reads only the first line. try-with-resources closes the reader, and any IOException is
    // logged and leaves the empty string.
    try (BufferedReader bfr = new BufferedReader(new FileReader("/sys/class/leds/alermled/irambientdata"))) {
      value = bfr.readLine();
    } catch (IOException e) {
      Log.e(TAG, "getProximitySensorValue error", e);
    }

    return value;
  }

  private String getImei() {
    if (mDeviceManager != null) {
      Log.d(TAG, "imei:" + mDeviceManager.getImei());
      return mDeviceManager.getImei();
    }

    return "";
  }

  private String getSn() {
    if (mDeviceManager != null) {
      Log.d(TAG, "sn:" + mDeviceManager.getSn());
      return mDeviceManager.getSn();
    }

    return "";
  }

  @Override
  public boolean needCamera2Rotate90() {
    return false;
  }

  @Override
  public <T> T getUIGlobalFeature(IUIFeature.Key<T> featureKey, T defaultValue) {
    // Each listed key gets a new four-entry Integer array, and every other key goes to the
    // interface default.
    if (featureKey == VideoPreviewActivity_mImageViewFlash_setViewMargin) {
      return (T) new Integer[]{10, -1, 45, -1};
    } else if (featureKey == VideoPreviewActivity_cameraChangeBtn_setViewMargin) {
      return (T) new Integer[]{-1, 10, 45, -1};
    } else if (featureKey == VideoPreviewActivity_previewConfInfoBar_setViewMargin) {
      return (T) new Integer[]{10, 10, 40, -1};
    }
    return IUIFeature.super.getUIGlobalFeature(featureKey, defaultValue);
  }
}
