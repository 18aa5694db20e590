/*
 * Turns the camera, video, SOS and PTT key broadcasts into single-click, double-click, long-press
 * and release gestures, and maps each gesture to a SystemAction posted on EventBus. ActionCallback
 * feeds the down and up intent actions to one KeyEventDetector per key, whose timers run on a
 * main-looper Handler. Apart from customized actions that carry no intent action, each action is
 * then passed on to the superclass. A PTT double-click toggles a stillness alarm. While the alarm
 * is on, MotionDetector state reports arm or cancel a 15-second Timer. When that Timer fires,
 * startAlarm speaks a 10-to-1 countdown and then loops a siren and blinks LEDs until isRunning is
 * cleared.
 */
package com.mivibex.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.common.MotionDetector;
import com.mivibex.common.TTSManager;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.L610Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.mcu.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class L610ActionCB extends DefaultActionCB implements MotionDetector.MotionListener {
	private final String TAG = L610ActionCB.class.getSimpleName();
	private KeyEventDetector snapshotDetector;
	private KeyEventDetector videoDetector;
	private KeyEventDetector sosDetector;
	private KeyEventDetector pttKeyDetector;
	private MotionDetector motionDetector;
	/**
	 * Flipped only by a PTT double-click; true while the stillness alarm feature is switched on.
	 */
	private boolean isOpenStillAlarm = false;
	/**
	 * Volatile because the Timer thread sets it and reads it in startAlarm's loops while other
	 * threads clear it through stopStillAlarmTimer.
	 */
	private volatile boolean isRunning = false;
	// 拍照按键回调
	private final KeyCallback snapshotKeyCallback = new KeyCallback() {
		@Override
		public void onSingleClick() {
			// 拍照
			EventBus.getDefault().post(new SystemAction("sys.snapshot"));
		}

		@Override
		public void onDoubleClick() {
			// Double-clicks on the camera, video and SOS keys post the same sys.led.control
			// request and differ only in the first PhlLedParams argument (5, 4 and 6); a video
			// long press uses 7.
			EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(5, 4))));
		}

		@Override
		public void onLongPress() {
			// 标记文件
			EventBus.getDefault().post(new SystemAction("sys.mark.file"));
		}

		@Override
		public void onLongPressUp() {

		}
	};
	// 录像键回调
	private final KeyCallback videoKeyCallback = new KeyCallback() {
		@Override
		public void onSingleClick() {
			// 录像
			EventBus.getDefault().post(new SystemAction("sys.record"));
		}

		@Override
		public void onDoubleClick() {
			EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(4, 4))));
		}

		@Override
		public void onLongPress() {
			EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(7, 4))));
		}

		@Override
		public void onLongPressUp() {

		}
	};
	// SOS回调
	private final KeyCallback sosKeyCallback = new KeyCallback() {
		@Override
		public void onSingleClick() {
			EventBus.getDefault().post(new SystemAction("sys.record.audio"));
		}

		@Override
		public void onDoubleClick() {
			EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(6, 4))));
		}

		@Override
		public void onLongPress() {
			// Two separate events are posted, sys.sos first and then sys.upload.video.
			EventBus.getDefault().post(new SystemAction("sys.sos"));
			EventBus.getDefault().post(new SystemAction("sys.upload.video"));
		}

		@Override
		public void onLongPressUp() {

		}
	};

	private final KeyCallback pttKeyCallback = new KeyCallback() {
		@Override
		public void onSingleClick() {

		}

		@Override
		public void onDoubleClick() {
			isOpenStillAlarm = !isOpenStillAlarm;
			if (isOpenStillAlarm) {
				Log.d(TAG, "开启态势感知预警");
				TTSManager.speak(mcu, "态势感知预警开启");
				// The 15 s timer is armed at once, so unless the detector reports a non-STILL
				// state, the alarm starts 15 s after the feature is enabled.
				motionDetector.start();
				startStillAlarmTask();
			} else {
				Log.d(TAG, "关闭态势感知预警");
				TTSManager.speak(mcu, "态势感知预警关闭");
				motionDetector.stop();
				// Besides cancelling the timer, this also stops a siren that is already playing.
				stopStillAlarmTimer();
			}
		}

		@Override
		public void onLongPress() {
			// A long PTT hold starts talking. Releasing it then posts sys.ptt.end through
			// onLongPressUp, which fires only after onLongPress has fired for the same press.
			EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
		}

		@Override
		public void onLongPressUp() {
			EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
		}
	};


	public L610ActionCB() {

	}

	@Override
	public void init(Context context) {
		super.init(context);

		// Each detector has its own Handler and state, so presses on different keys are timed
		// separately.
		snapshotDetector = new KeyEventDetector(this.snapshotKeyCallback);
		videoDetector = new KeyEventDetector(this.videoKeyCallback);
		sosDetector = new KeyEventDetector(this.sosKeyCallback);
		pttKeyDetector = new KeyEventDetector(this.pttKeyCallback);
		// Video and SOS need a 2000 ms hold to count as a long press; camera and PTT keep the 1000
		// ms default.
		videoDetector.setLongPressTime(2000L);
		sosDetector.setLongPressTime(2000L);

		motionDetector = new MotionDetector(context, this);
	}

	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("L610");
	}

	@Override
	public void ActionCallback(SystemAction action, Context context) {
		PhlPostParams params = null;
		if (action.param != null) {
			params = (PhlPostParams) action.param;
		}

		if (action.szAction.equals("sys.customized")) {
			// A customized action without an intent action returns here, so it never reaches the
			// superclass.
			if (params == null || params.intent == null || TextUtils.isEmpty(params.intent.getAction())) {
				return;
			}
			String actionStr = params.intent.getAction();
			// Unknown intent actions match no branch and pass to the superclass unchanged.
			if ("android.intent.action.CAMERA.down".equals(actionStr)) {
				snapshotDetector.onKeyDown();
			} else if ("android.intent.action.CAMERA.up".equals(actionStr)) {
				snapshotDetector.onKeyUp();
			} else if ("android.intent.action.VIDEO.down".equals(actionStr)) {
				videoDetector.onKeyDown();
			} else if ("android.intent.action.VIDEO.up".equals(actionStr)) {
				videoDetector.onKeyUp();
			} else if ("android.intent.action.SOS.down".equals(actionStr)) {
				sosDetector.onKeyDown();
			} else if ("android.intent.action.SOS.up".equals(actionStr)) {
				sosDetector.onKeyUp();
			} else if ("android.intent.action.PTT.down".equals(actionStr)) {
				pttKeyDetector.onKeyDown();
			} else if ("android.intent.action.PTT.up".equals(actionStr)) {
				pttKeyDetector.onKeyUp();
			}
		}


		// The original sys.customized action still goes on after the detectors are updated; the
		// gestures themselves are posted later through EventBus.
		super.ActionCallback(action, context);
	}

	@Override
	public void onStateChanged(MotionDetector.MotionState state) {
		Log.d(TAG, "state:" + state);
		// A STILL report restarts the 15 s countdown, replacing any pending one; any other state
		// cancels it and silences the siren.
		if (state == MotionDetector.MotionState.STILL) {
			startStillAlarmTask();

		} else {
			stopStillAlarmTimer();
		}
	}

	@Override
	public void onData(float accelMagnitude, float tempC) {

	}

	/**
	 * onSingleClick and onLongPress run from the detector's main-looper Handler; onDoubleClick and
	 * onLongPressUp run on whichever thread calls onKeyUp.
	 */
	interface KeyCallback {
		void onSingleClick();

		void onDoubleClick();

		void onLongPress();

		void onLongPressUp();
	}

	/**
	 * Example with the defaults: down at 0 and up at 100 leaves a single click pending until 600.
	 * If a second press is released at 400, then 400 − 100 = 300 ≤ 500, so a double click fires
	 * instead. Holding the key past longPressTime fires the long press during the hold.
	 */
	static class KeyEventDetector {
		private final String TAG = KeyEventDetector.class.getSimpleName();
		private long longPressTime = 1000;
		private long doubleClickInterval = 500;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private KeyCallback callback;
		private boolean isKeyDown = false;
		private boolean longPressTriggered = false;
		private boolean pendingSingleClick = false;
		private long lastShortPressTime = 0;

		public KeyEventDetector(KeyCallback callback) {
			this.callback = callback;
		}

		public void setLongPressTime(long ms) {
			this.longPressTime = ms;
		}

		public void setDoubleClickInterval(long ms) {
			this.doubleClickInterval = ms;
		}

		public void onKeyDown() {
			// Repeated downs without an up are ignored, so the long-press runnable is posted only
			// once per press.
			if (isKeyDown) return;
			Log.d(TAG, "onKeyDown");
			isKeyDown = true;
			longPressTriggered = false;
			handler.postDelayed(longPressRunnable, longPressTime);
		}

		public void onKeyUp() {
			if (!isKeyDown) return;
			Log.d(TAG, "onKeyUp");
			isKeyDown = false;
			// A release before longPressTime removes the pending long press, so the press counts
			// as a click.
			handler.removeCallbacks(longPressRunnable);
			if (longPressTriggered) {
				callback.onLongPressUp();
			} else {
				long now = System.currentTimeMillis();
				// The double-click window runs from the first release to the second release, not
				// between presses.
				if (pendingSingleClick && now - lastShortPressTime <= doubleClickInterval) {
					pendingSingleClick = false;
					handler.removeCallbacks(singleClickRunnable);
					if (callback != null) {

						callback.onDoubleClick();
					}
				} else {
					// A release outside the window starts a new pending click, so a third quick
					// press after a double-click counts as a fresh first click.
					lastShortPressTime = now;
					pendingSingleClick = true;
					handler.postDelayed(singleClickRunnable, doubleClickInterval);
				}
			}
		}

		private final Runnable longPressRunnable = () -> {
			// The runnable fires only if the key is still held and this press has not already
			// reported a long press.
			if (isKeyDown && !longPressTriggered) {
				longPressTriggered = true;
				if (callback != null) {

					callback.onLongPress();
				}
				Log.d(TAG, "longPressRunnable");
			}
		};

		private final Runnable singleClickRunnable = () -> {
			if (pendingSingleClick) {

				pendingSingleClick = false;
				if (callback != null) {

					callback.onSingleClick();
				}
				Log.d(TAG, "singleClickRunnable");
			}
		};

		public void release() {
			// Drops both pending runnables so no gesture fires afterwards.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Holds at most one pending alarm timer; each start replaces it.
	 */
	private Timer stillAlarmTimer = null;

	// 开始计时
	private void startStillAlarmTask() {
		// Cancelling the old timer makes repeated STILL reports restart the 15 s wait instead of
		// stacking alarms.
		if (stillAlarmTimer != null) {
			stillAlarmTimer.cancel();
			stillAlarmTimer = null;
		}
		stillAlarmTimer = new Timer();
		// TimerTask runs on the Timer's own thread, so the sleeps in startAlarm block that thread
		// and not the main thread.
		stillAlarmTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				isRunning = true;
				startAlarm();
			}
		}, 15000);
	}

	// 取消定时器和停止音乐
	private void stopStillAlarmTimer() {
		if (stillAlarmTimer != null) {
			// Timer.cancel does not interrupt a task that is already running, so clearing this
			// flag is what ends an alarm in progress.
			isRunning = false;
			stillAlarmTimer.cancel();
			stillAlarmTimer = null;
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Timeline: announcement, then 1 s, then ten numbers at 1 s each with isRunning checked before
	 * each one, then the siren and endless LED cycles.
	 */
	private void startAlarm() {
		TTSManager.speak(mcu, "态势感知开始预警");
		SystemClock.sleep(1000);
		Log.d(TAG, "开始10秒倒计时");
		int count = 10;
		while (isRunning && count >= 1) {
			TTSManager.speak(mcu, String.valueOf(count));
			count--;
			SystemClock.sleep(1000);
		}
		// If the alarm is stopped during the countdown, the siren never starts.
		if (!isRunning) {
			return;
		}
		Log.d(TAG, "10秒倒计时结束开始报警");
		playAlarm();
		// Each cycle is red on, red off, green on, green off at 300 ms each (1.2 s), so a stop
		// takes effect at the end of a cycle and leaves both LEDs off.
		while (isRunning) {
			((L610Phl) PhlMgr.getChildPhl()).controlRedAlarmLed(true);
			SystemClock.sleep(300);
			((L610Phl) PhlMgr.getChildPhl()).controlRedAlarmLed(false);
			SystemClock.sleep(300);
			((L610Phl) PhlMgr.getChildPhl()).controlGreenAlarmLed(true);
			SystemClock.sleep(300);
			((L610Phl) PhlMgr.getChildPhl()).controlGreenAlarmLed(false);
			SystemClock.sleep(300);
		}
	}

	/**
	 * Shared by playAlarm on the Timer thread and stopStillAlarmTimer, which stops and releases
	 * it.
	 */
	MediaPlayer mediaPlayer;

	private void playAlarm() {
		// A player that is already playing is released first, so only one siren loops at a time.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(mcu, R.raw.police_alarm_bftd);
		// Looping keeps the siren playing until stopStillAlarmTimer stops it.
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
	}
}
