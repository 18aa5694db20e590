/*
 * Maps the SOS, POC and PTT key broadcasts to system actions, using delayed Handler messages as
 * long-press timers. A key down queues a delayed message. On key up, if the message is still
 * queued, the press was short: the message is removed and the action is renamed. Otherwise the
 * Handler has already posted the long-press events on EventBus. The possibly renamed action then
 * goes to the superclass.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class M6PROActionCB extends DefaultActionCB {

	/**
	 * Message ids for the main-looper Handler; they serve only as long-press timers.
	 */
	private final int PTT_LONG_PRESS = 102;
	private final int SOS_LONG_PRESS = 103;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case PTT_LONG_PRESS:
					EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
					break;
				case SOS_LONG_PRESS:
					EventBus.getDefault().post(new SystemAction("sys.sos"));
					EventBus.getDefault().post(new SystemAction("sys.upload.video"));
					break;
				default:
					break;
			}
		}
	};


	public M6PROActionCB() {

	}

	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("M6 PRO");
	}

	@Override
	public void ActionCallback(SystemAction action, Context context) {
		PhlPostParams params = null;
		if (action.param != null) {
			params = (PhlPostParams) action.param;
		}

		if (action.szAction.equals("sys.customized")) {
			if (params == null || params.intent == null || TextUtils.isEmpty(params.intent.getAction())) {
				return;
			}
			String actionStr = Objects.requireNonNull(params.intent.getAction());
			// 255 stands for an unrecognised intent action; it matches no case below, so the
			// action reaches the superclass still named sys.customized.
			int keyCode = 255;

			switch (actionStr) {
				case "com.aoro.sos.key.down":
					keyCode = 2;
					break;
				case "com.aoro.sos.key.up":
					keyCode = 4;
					break;
				case "com.aoro.poc.key.down":
					keyCode = 3;
					break;
				case "com.aoro.poc.key.up":
					keyCode = 5;
					break;
				case "com.aoro.ptt.key.down":
					keyCode = 0;
					break;
				case "com.aoro.ptt.key.up":
					keyCode = 1;
					break;
			}
			switch (keyCode) {
				case 0: // com.aoro.ptt.key.down
					// Example: a release at 100 ms finds the message still queued and becomes
					// sys.snapshot; a release at 400 ms comes after sys.ptt.start was posted at
					// 250 ms and becomes sys.ptt.end.
					handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 250);
					break;
				case 1: // com.aoro.ptt.key.up
					// 短按拍照，长按对讲，抬起时结束
					if (handler.hasMessages(PTT_LONG_PRESS)) {
						handler.removeMessages(PTT_LONG_PRESS);
						action.szAction = "sys.snapshot";
					} else {
						action.szAction = "sys.ptt.end";
					}
					break;
				case 2: // com.aoro.sos.key.down
				case 3: // com.aoro.poc.key.down
					// SOS and POC share one message, so both keys behave the same, with a 500 ms
					// threshold.
					handler.sendEmptyMessageDelayed(SOS_LONG_PRESS, 500);
					break;
				case 4: // com.aoro.sos.key.up
				case 5: // com.aoro.poc.key.up
					// A short press becomes sys.record. After a long press, the key up leaves the
					// action as sys.customized.
					if (handler.hasMessages(SOS_LONG_PRESS)) {
						handler.removeMessages(SOS_LONG_PRESS);

						action.szAction = "sys.record";
					}
					break;

			}
		}
		super.ActionCallback(action, context);
	}
}
