/*
 * Adapts a device profile to a family of camera units matched by Build.MODEL. It drives the
 * indicator LEDs, the torch, the infrared light and the IR-cut filter by writing short ASCII
 * values to sysfs nodes. It can also poll ambient-light nodes to switch night vision on its own.
 * For two of the models it overrides camera rotations, and it reports IR-cut support through the
 * camera feature keys. init must run first, because every LED, IR and flash call uses the context,
 * mcu and mpu fields that it sets.
 */
package com.mivibex.framework.phl;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

public class DSJ71210A1Phl extends IPhl implements ICameraFeature {
	private static final String TAG = "DSJ71210A1Phl";

	/**
	 * Each node is switched by overwriting its whole content with one of the byte values below;
	 * the three ALS nodes are only read, as decimal text.
	 */
	private static final String LED_RED = "/sys/light_if/red";
	private static final String LED_GREEN = "/sys/light_if/green";
	private static final String LED_BLUE = "/sys/light_if/blue";
	private static final String LED_REDDISH_RED = "/sys/light_if/jsd_red";
	private static final String LED_REDDISH_BLUE = "/sys/light_if/jsd_blue";
	private static final String LED_IR = "/sys/light_if/ir";
	private static final String CAM_IR = "/sys/light_if/cam_ir_cut";
	private static final String ALS_RAW = "/sys/light_if/als_raw";
	private static final String ALS_MAX = "/sys/light_if/als_high_thrd";
	private static final String ALS_MIN = "/sys/light_if/als_low_thrd";
	private static final String LED_FLASH_LIGHT = "/sys/light_if/torchlight";

	/**
	 * OPEN is written only to the IR nodes, OPEN_LED to the colour, reddish and torch nodes, and
	 * CLOSE to all of them.
	 */
	private static final byte[] OPEN = "1".getBytes();
	private static final byte[] OPEN_LED = "6".getBytes();
	private static final byte[] CLOSE = "0".getBytes();
	/**
	 * Toggled by openLED(6) and cleared by closeLED(6); it tells whether the red/blue blink timer
	 * should be running.
	 */
	private boolean reddishFlag = false;
	/**
	 * Set only inside openIRCUT/closeIRCUT; the auto-IR task reads it so that it writes the nodes
	 * only when the state changes.
	 */
	private boolean ircutFlag = false;
	
	public static final String KEY_BROADCAST = "android.intent.action.SIDE_KEY_INTENT";
	
	public static boolean isDSJ71210A1() {
		return Build.MODEL.equals("DSJ-71210A1") || Build.MODEL.equals("DSJ-UFON1A1")
				|| Build.MODEL.equals("BN516");
	}

	private Context context;
	private MCUApplication mcu;
	private MPUApplication mpu;
	/**
	 * Each Timer owns its own background thread, so an old one is cancelled before it is replaced;
	 * otherwise two tasks would write the same nodes.
	 */
	private Timer readNodeTimer, reddishLedTimer;

	@Override
	public boolean isMatchDevice() {
		return isDSJ71210A1();
	}

	@Override
	public void init(Context context) {
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		mpu = mcu.getMPUApplication();
		pttHdxEnable = true;
		displayScale = "4/3";
		floatingFunction = false;
		startActivity = 1;
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		// Registers the side-key broadcast action as the event this profile listens for.
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_BROADCAST));
		
		// 开机点亮绿灯
		openLED(3, 1);
	}

	/**
	 * On the two listed models, camera index 1 gets 270; every other case uses the interface
	 * default.
	 */
	@Override
	public int getCamera1Rotation(int cameraIndex) {
		if ((Build.MODEL.equals("DSJ-UFON1A1") || Build.MODEL.equals("BN516")) && cameraIndex == 1) {
			return 270;
		}
		return ICameraFeature.super.getCamera1Rotation(cameraIndex);
	}

	@Override
	public int getCamera2Rotation(int cameraIndex) {
		if ((Build.MODEL.equals("DSJ-UFON1A1") || Build.MODEL.equals("BN516")) && cameraIndex == 1) {
			return 90;
		}
		return ICameraFeature.super.getCamera2Rotation(cameraIndex);
	}

	@Override
	public int getDefaultCameraRenderRotation(int cameraIndex) {
		if ((Build.MODEL.equals("DSJ-UFON1A1") || Build.MODEL.equals("BN516")) && cameraIndex == 1) {
			return 0;
		}
		return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
	}
	
    /**
     * On the two models, Camera2 index 0 gives 270 and index 1 gives 180, while Camera1 index 1
     * gives 270; any other combination, including Camera1 index 0, falls through to the default.
     */
    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        if (Build.MODEL.equals("DSJ-UFON1A1") || Build.MODEL.equals("BN516")) {
            if (useCamera2) {
                if (cameraIndex == 0) {
                    return 270;
                } else if (cameraIndex == 1) {
                    return 180;
                }
            } else {
                if (cameraIndex == 1) {
                    return 270;
                }
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }
    
    /**
     * The four keys ignore defaultValue and return boxed constants cast to T, so each key's
     * declared type must be Integer or Boolean as returned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
        	//DSJ 录像时视频画面旋转
            return (T) Integer.valueOf(0);
        } else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
        	//DSJ 二维码扫描时画面旋转
            return (T) Integer.valueOf(0);
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            // 支持夜视模式
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            // 支持自动夜视模式
            return (T) Boolean.TRUE;
        } else {
            return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
        }
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... argv) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // The shared FlashUtils.status is flipped before the write, so two presses go from off
            // to on and back to off; returning true tells the caller the action was handled here.
            FlashUtils.status = !FlashUtils.status;
            setFlashLight(FlashUtils.status);
            return true;
        } else {
            return ICameraFeature.super.interceptCameraAction(action, argv);
        }
    }
    
	@Override
	public void openLED(int index, int mode) {
		// Each colour case writes all three colour nodes, so any colour lit before is cleared.
		// Indices not listed, such as 4, do nothing.
		switch (index) {
		case 1: // red
			controlLed(LED_RED, OPEN_LED);
			controlLed(LED_GREEN, CLOSE);
			controlLed(LED_BLUE, CLOSE);
			break;

		case 2: // yellow
			controlLed(LED_RED, OPEN_LED);
			controlLed(LED_GREEN, OPEN_LED);
			controlLed(LED_BLUE, CLOSE);
			break;

		case 3: // green
			controlLed(LED_GREEN, OPEN_LED);
			controlLed(LED_RED, CLOSE);
			controlLed(LED_BLUE, CLOSE);
			break;

		case 5: // flash light
			if (mode == 4) {
				FlashUtils.getInstance(context).setFlashModel();
			}
			break;

		// Acts as a toggle: the first call starts blinking and the second stops it and turns both
		// nodes off.
		case 6: // reddish blue
			reddishFlag = !reddishFlag;
			Log.d(TAG, "REDDISH_BLUE: " + reddishFlag);
			if (reddishFlag) {
				if (reddishLedTimer != null) {
					reddishLedTimer.cancel();
				}
				// The task runs at once and then every 100 ms, so red and blue each stay lit for
				// 100 ms in a 200 ms cycle.
				reddishLedTimer = new Timer();
				reddishLedTimer.schedule(new TimerTask() {
					// Kept per task and starting false, so the first run lights red.
					boolean flag = false;

					@Override
					public void run() {
						flag = !flag;
						if (flag) {
							controlLed(LED_REDDISH_RED, OPEN_LED);
							controlLed(LED_REDDISH_BLUE, CLOSE);
						} else {
							controlLed(LED_REDDISH_RED, CLOSE);
							controlLed(LED_REDDISH_BLUE, OPEN_LED);
						}
					}
				}, 0, 100);
			} else {
				if (reddishLedTimer != null) {
					reddishLedTimer.cancel();
					reddishLedTimer = null;
				}
				controlLed(LED_REDDISH_RED, CLOSE);
				controlLed(LED_REDDISH_BLUE, CLOSE);
			}
			break;

		case 7: // toggle night vision
			// Any index other than 1, for example 0 or 2, switches night vision on and stores 1; a
			// stored 1 switches it off and stores 2.
			if(mpu.getMpuShareDate().getNightVisionIndex() != 1) {
				mpu.getMpuShareDate().setNightVisionIndex(1);
				openIRCUT();
			} else {
				mpu.getMpuShareDate().setNightVisionIndex(2);
				closeIRCUT();
			}
			Log.d(TAG, "OPEN IRCUT");
			break;

		case 8: // blue
			controlLed(LED_BLUE, OPEN_LED);
			controlLed(LED_RED, CLOSE);
			controlLed(LED_GREEN, CLOSE);
			break;
		}
	}

	@Override
	public void closeLED(int index) {
		// Indices 1, 2 and 8 fall back to the green idle light, 3 turns every colour off, and 6
		// always stops blinking, unlike the toggle in openLED(6).
		switch (index) {
		case 1:
		case 2:
		case 8:
			// back to green
			controlLed(LED_GREEN, OPEN_LED);
			controlLed(LED_RED, CLOSE);
			controlLed(LED_BLUE, CLOSE);
			break;

		case 3:
			controlLed(LED_RED, CLOSE);
			controlLed(LED_GREEN, CLOSE);
			controlLed(LED_BLUE, CLOSE);
			break;

		case 6:
			reddishFlag = false;
			if (reddishLedTimer != null) {
				reddishLedTimer.cancel();
				reddishLedTimer = null;
			}
			controlLed(LED_REDDISH_RED, CLOSE);
			controlLed(LED_REDDISH_BLUE, CLOSE);
			break;
		}
	}

	@Override
	public void openIRCUT() {
		// Puts both camera paths into mono as well as the IR nodes, then records the state for the
		// auto-IR task.
		controlLed(LED_IR, OPEN);
		controlLed(CAM_IR, OPEN);
		Camera2Proxy.getInstance().setModeMono(true);
		CameraHolder.getCameraHolder(context).setModeMono(true);
		ircutFlag = true;
	}

	@Override
	public void closeIRCUT() {
		controlLed(LED_IR, CLOSE);
		controlLed(CAM_IR, CLOSE);
		Camera2Proxy.getInstance().setModeMono(false);
		CameraHolder.getCameraHolder(context).setModeMono(false);
		ircutFlag = false;
	}

	@Override
	public void openAutoIR() {
		if (readNodeTimer != null) {
			readNodeTimer.cancel();
			readNodeTimer = null;
		}
		readNodeTimer = new Timer();
		// Polls once a second. Light at or below min turns IR on, light above max turns it off,
		// and values in between leave it as it is. Example: with min 10 and max 50, a raw value of
		// 5 turns it on, 30 changes nothing and 60 turns it off. Switching happens only while
		// camera index 0 is selected. A null read makes parseInt throw, and that cycle is then
		// skipped.
		readNodeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					int raw = Integer.parseInt(readNode(ALS_RAW));
					int max = Integer.parseInt(readNode(ALS_MAX));
					int min = Integer.parseInt(readNode(ALS_MIN));
					Log.d(TAG, "raw: " + raw + ", max: " + max + ", min: " + min);
					if (raw <= min && mcu.getCameraIndex() == 0) {
						if (!ircutFlag) {
							openIRCUT();
						}
					} else if (raw > max && mcu.getCameraIndex() == 0) {
						if (ircutFlag) {
							closeIRCUT();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		}, 0, 1000);
	}

	@Override
	public void closeAutoIR() {
		if (readNodeTimer != null) {
			readNodeTimer.cancel();
			readNodeTimer = null;
		}
	}

	private void setUsbDisk(boolean open) {
		// Sends a broadcast intent carrying the SetMSDC action with on or off as its data.
		Intent intent = new Intent("com.android.intent.action.Cust_Interface");
		intent.putExtra("cust_interface_action", "SetMSDC");
		intent.putExtra("cust_interface_data", open ? "on" : "off");
		context.sendBroadcast(intent);
	}
	
	private void setMonoMode(boolean open) {
		Intent intent = new Intent("com.android.intent.action.Cust_Interface");
		intent.putExtra("cust_interface_action", "setCameraBWMode");
		intent.putExtra("cust_interface_data", open ? "on" : "off");
		context.sendBroadcast(intent);
	}

	/**
	 * Reads up to 256 bytes and decodes the whole buffer. trim strips the trailing newline and the
	 * unused zero bytes, since it removes characters at or below U+0020. Returns null for an empty
	 * path or on any exception.
	 */
	private String readNode(String path) {
		String result = null;
		try {
			if (!TextUtils.isEmpty(path)) {
				try (FileInputStream fis = new FileInputStream(path)) {
					byte[] buffer = new byte[256];
					if (fis.read(buffer) != 0) {
						result = EncodingUtils.getString(buffer, "UTF-8").trim();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Failures are logged and not thrown, so a missing node does not stop the caller from writing
	 * the next one.
	 */
	private void controlLed(String path, byte[] state) {
		try {
			if (TextUtils.isEmpty(path)) {
				return;
			}
			try (FileOutputStream fos = new FileOutputStream(path)) {
				fos.write(state);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void setFlashLight(boolean isOpen) {
		controlLed(LED_FLASH_LIGHT, isOpen ? OPEN_LED : CLOSE);
		// Posts an EventBus message tagged 3141 that carries the new torch state, so subscribers
		// can follow it.
		EventBus.getDefault().post(new EventBusMessage(3141, new Object[] {Boolean.valueOf(isOpen)}));
	}

	private void wakeUpAndUnlock() {
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) mcu.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is then
		// released at once and does not keep the screen on.
		if (!pm.isScreenOn()) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm
					.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mcu bright");
			wl.acquire(); // 点亮屏幕
			wl.release(); // 释放
		}
		// 得到键盘锁管理器对象
		KeyguardManager km = (KeyguardManager) mcu.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is re-enabled before it is disabled, so the disable is applied to a
		// keyguard lock that is already enabled.
		KeyguardManager.KeyguardLock lock = km.newKeyguardLock("mcu unLock");
		// 解锁
		lock.reenableKeyguard();
		// 禁用显示键盘锁定
		lock.disableKeyguard();
	}

	@Override
	public void exitAppCloseLed() {
	}

}
