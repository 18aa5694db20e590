/*
 * Adapts the shared peripheral layer to the PoC-D600 model. init stores the context and
 * application object and builds the table that binds F-key, PTT and SOS broadcasts to system
 * actions. The stored context is later used to send LED broadcasts and the application object to
 * answer camera queries, so init must run before either. Camera answers fix rotations for cameras
 * 0 and 1, and LED requests become broadcasts instead of device API calls. The LED-off, IR-cut and
 * auto-IR hooks do nothing on this device.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bumptech.glide.request.RequestOptions;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

/**
 * PoC D600设备.
 */
public class POCD600Phl extends IPhl implements ICameraFeature, IOtherFeature {

  private final String TAG = getClass().getSimpleName();

  public static final String F5_DOWN = "com.android.F5.ACTION_DOWN";
  public static final String F5_LONG_PRESS = "com.android.F5.ACTION_LONGPRESS";
  public static final String F5_UP = "com.android.F5.ACTION_UP";

  private final String AUDIO_DOWN = "com.android.F1.ACTION_DOWN";
  private final String AUDIO_LONG_PRESS = "com.android.F1.ACTION_LONGPRESS";
  private final String AUDIO_UP = "com.android.F1.ACTION_UP";

  private final String SNAPSHOT_DOWN = "com.android.F2.ACTION_DOWN";
  private final String SNAPSHOT_LONG_PRESS = "com.android.F2.ACTION_LONGPRESS";
  private final String SNAPSHOT_UP = "com.android.F2.ACTION_UP";

  private final String RECORD_DOWN = "com.android.F3.ACTION_DOWN";
  private final String RECORD_LONG_PRESS = "com.android.F3.ACTION_LONGPRESS";
  private final String RECORD_UP = "com.android.F3.ACTION_UP";

  private final String PTT_DOWN = "com.android.PTT.ACTION_DOWN";
  private final String PTT_LONG_PRESS = "com.android.PTT.ACTION_LONGPRESS";
  private final String PTT_UP = "com.android.PTT.ACTION_UP";

  private final String SOS_DOWN = "com.android.SOS.ACTION_DOWN";
  private final String SOS_LONG_PRESS = "com.android.SOS.ACTION_LONGPRESS";
  private final String SOS_UP = "com.android.SOS.ACTION_UP";

  private final String POC_BATTERY_LIGHT = "yaoyou.cmccpoc.light.changed";

  /**
   * These values go into the lightColor and lightStatus extras of the light broadcast, and the
   * color codes follow the mapping noted in setLight.
   */
  private final int LIGHT_RED = 1;
  private final int LIGHT_GREEN = 2;
  private final int LIGHT_BLUE = 3;
  private final int LIGHT_RED_BREATH = 4;
  private final int LIGHT_BLUE_BREATH = 6;
  private final int LIGHT_STATE_CLOSE = 0;
  private final int LIGHT_STATE_OPEN = 1;

  private MCUApplication mcu;

  private Context context;

  @Override
  public boolean isMatchDevice() {
    return Build.MODEL.equals("PoC-D600");
  }

  @Override
  public void init(Context context) {
    this.context = context;
    mcu = (MCUApplication) context.getApplicationContext();
    pttHdxEnable = true;
    displayScale = "4/3";
    floatingFunction = false;
    startActivity = 1;

    //广播接收Action初始化;
    mBcstEvents = new ArrayList<PhlBcstEvent>();
    // Each action is bound to key down, except PTT, which starts on long press and ends on
    // release. F5 down and F5 up both map to sys.customized.
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), RECORD_DOWN));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_DOWN));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_LONG_PRESS));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_DOWN));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), F5_DOWN));
    mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), F5_UP));
  }

  @Override
  public int getCamera1Rotation(int camera_index) {
    // Cameras 0 and 1 get 90 and 270 under both camera APIs, and other indexes use the defaults.
    if (camera_index == 0) {
      return 90;
    } else if (camera_index == 1) {
      return 270;
    } else {
      return ICameraFeature.super.getCamera1Rotation(camera_index);
    }
  }

  @Override
  public int getCamera2Rotation(int camera_index) {
    if (camera_index == 0) {
      return 90;
    } else if (camera_index == 1) {
      return 270;
    } else {
      return ICameraFeature.super.getCamera2Rotation(camera_index);
    }
  }

  @Override
  public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
    // Photo rotation is overridden only when useCamera2 is false. With Camera2, photos use the
    // default rotation.
    if (!useCamera2) {
      if (cameraIndex == 0) {
        return 90;
      } else if (cameraIndex == 1) {
        return 270;
      }
    }
    return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
  }

  @Override
  public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> featureKey, T defaultValue) {
    if (featureKey == ICameraFeature.KEY_CAMERA_PHOTO_SCREENSHOT) {
      // Screenshot capture is reported only under Camera2. Under Camera1 the key falls through to
      // the default rather than returning false.
      if (mcu.getMcuShareDate().isbWhetherUserCamera2())
        return (T) Boolean.valueOf(true);
    }
    return ICameraFeature.super.getCameraGlobalFeature(featureKey, defaultValue);
  }

  @Override
  public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> featureKey, T defaultValue) {
    if (featureKey == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
      return (T) Integer.valueOf(1000);
    }
    return IOtherFeature.super.getOtherGlobalFeature(featureKey, defaultValue);
  }

  @Override
  public RequestOptions getGlideRequestOptions() {
    // Starts from the interface's default options and sets the target load size to 200 by 200
    // pixels.
    RequestOptions requestOptions = IOtherFeature.super.getGlideRequestOptions();
    requestOptions.override(200, 200);
    return requestOptions;
  }

  @Override
  public void openLED(int ledId, int function) {
    // ledIds 1 and 2 act only for function 2 and use the breathing colors, and ledId 3 acts only
    // for function 1 with steady green. Every other pair is ignored.
    switch (ledId) {
      case 1:
        if (function == 2)
          setLight(LIGHT_RED_BREATH, LIGHT_STATE_OPEN);
        break;
      case 2:
        if (function == 2)
          setLight(LIGHT_BLUE_BREATH, LIGHT_STATE_OPEN);
        break;
      case 3:
        if (function == 1)
          setLight(LIGHT_GREEN, LIGHT_STATE_OPEN);
        break;
    }
  }

  private void setLight(int lightColor, int lightStatus) {
    // The light is changed by a broadcast with action POC_BATTERY_LIGHT, so nothing here confirms
    // it took effect. The context is the one saved in init and is still null before init.
    Intent intent = new Intent();
    intent.setAction(POC_BATTERY_LIGHT);
    intent.putExtra("lightColor", lightColor);//（1:red\2:green\3:blue\4:red breathing\6:blue breathing）
    intent.putExtra("lightStatus", lightStatus);//0:off;/1:on）。
    context.sendBroadcast(intent);
  }

  /**
   * These hooks are empty, so LED-off, IR-cut and auto-IR requests return without effect on this
   * device.
   */
  @Override
  public void closeLED(int ledId) {
  }

  @Override
  public void openIRCUT() {
  }

  @Override
  public void closeIRCUT() {
  }

  @Override
  public void openAutoIR() {
  }

  @Override
  public void closeAutoIR() {
  }

  @Override
  public void exitAppCloseLed() {
  }
}
