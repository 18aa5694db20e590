/*
 * Counts elapsed audio time as six decimal digits (hh:mm:ss) held in static fields, so every
 * instance shares one clock and one display target. startAudioTime(true) either keeps the digits
 * and posts an immediate tick, when StatusBarCommon already holds a time, or zeroes them. It then
 * schedules a daemon Timer whose task posts message 1 every second. The handler runs on the thread
 * whose Looper it was created with. It stores the current text in StatusBarCommon, advances the
 * count and shows the new text on the registered AudioView. startAudioTime(false) cancels the
 * timer and task and clears the StatusBarCommon time, so the next start begins from zero.
 */
package com.mivibex.view;

import android.os.Handler;
import android.os.Message;

import com.mivibex.common.StatusBarCommon;

import java.util.Timer;
import java.util.TimerTask;

public class AudioViewTime {

	/**
	 * Static, so the last view passed to setAudioView receives ticks from every instance; null
	 * leaves ticks counting with nothing displayed.
	 */
	private static AudioView audioView;

	/**
	 * augmentTime's carries keep secondHigh and minuteHigh in 0–5 and the low digits in 0–9;
	 * hourHigh is never wrapped.
	 */
	private static int hourHigh;
	private static int hourLow;
	private static int minuteHigh;
	private static int minuteLow;
	private static int secondHigh;
	private static int secondLow;
	private Timer timer;
	private TimerTask timerTask;

	public static void setAudioView(AudioView audioView2) {
		audioView = audioView2;
		if (audioView != null) {
			audioView.setText(getTimeInfo());
		}
	}

	public void startAudioTime(boolean flag) {
		if (flag) {
			// A non-null stored time means a count is already in progress, so the static digits
			// are kept rather than reset.
			boolean resumed = StatusBarCommon.getInstance().getAudioTime() != null;
			if (resumed) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			} else {
				resetTime();
			}
			// The null checks mean a second start call while running reuses the existing task and
			// does not schedule another timer.
			if (timerTask == null) {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
			}
			if (timer == null) {
				timer = new Timer(true);
				// Daemon timer, first run at once (after 1000 ms when resuming, as the immediate
				// tick was already sent), then every 1000 ms; run only posts to the handler.
				timer.schedule(timerTask, resumed ? 1000 : 0, 1000);
			}
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			// Clearing the stored time is what makes the next startAudioTime(true) take the reset
			// branch.
			StatusBarCommon.getInstance().setAudioTime(null);
		}
	}

	/**
	 * Concatenates digit by digit, e.g. hourLow 1, minuteLow 5, secondLow 9 with the other digits
	 * 0 gives "01:05:09".
	 */
	private static String getTimeInfo() {
		String time = "" + hourHigh + hourLow + ":" + minuteHigh + minuteLow
				+ ":" + secondHigh + secondLow;
		return time;
	}

	public void resetTime() {
		hourHigh = minuteHigh = minuteLow = secondHigh = secondLow = hourLow = 0;
	}

	/**
	 * Ripple carry: from 00:59:59, secondLow 10→0, secondHigh 6→0, minuteLow 10→0, minuteHigh 6→0,
	 * hourLow 0→1, giving 01:00:00.
	 */
	public void augmentTime() {
		secondLow = secondLow + 1;
		if (secondLow == 10) {
			secondLow = secondLow - 10;
			secondHigh = secondHigh + 1;
			if (secondHigh == 6) {
				secondHigh = secondHigh - 6;
				minuteLow = minuteLow + 1;
				if (minuteLow == 10) {
					minuteLow = minuteLow - 10;
					minuteHigh = minuteHigh + 1;
					if (minuteHigh == 6) {
						minuteHigh = minuteHigh - 6;
						hourLow = hourLow + 1;
						if (hourLow == 10) {
							hourLow = hourLow - 10;
							hourHigh = hourHigh + 1;
						}
					}
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so this object must be built
	 * on a thread that has one, such as the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The pre-increment text is stored only while the timer exists, so a message
				// handled after stopping does not put a time back into StatusBarCommon.
				if (timer != null) {
					StatusBarCommon.getInstance().setAudioTime(getTimeInfo());
				}
				// The count advances before the view update, so the displayed text is one second
				// ahead of the value just stored.
				augmentTime();
				if (audioView != null) {
					audioView.setText(getTimeInfo());
				}
			}
			super.handleMessage(msg);
		};
	};

}
