/*
 * Turns dialog callbacks into app notifications, branching on the event code. Code 1 posts result
 * message 1802 on EventBus. For a token the video preview manager reports as a video token, it
 * then broadcasts the target video size. For any other token, it updates that token's preview
 * entity invite state, sends PPT state broadcasts for PPT dialogs, and broadcasts the status with
 * the entity's device ID. Code 2 reports only a -1 result for video tokens. Code 3 forwards the
 * first dialog target as custom event 15. Every lookup goes through the application's connection.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.common.VideoPreviewEntity.InviteState;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;

public class BVCU_DialogEvent {
	private final String TAG = getClass().getSimpleName();
	private MCUApplication mcu;
	private Context context;

	public BVCU_DialogEvent(Context context) {
		this.context = context;
		// The application context must be an MCUApplication; otherwise the cast throws
		// ClassCastException when the object is built.
		mcu = (MCUApplication) context.getApplicationContext();
	}

	/**
	 * pDlgCmd is read without null checks for codes 1 and 3, and for code 2 when its condition
	 * holds; other codes ignore it.
	 */
	public void OnDialogEvent(int iToken, int iEventCode, BVCU_Event_DialogCmd pDlgCmd) {
		Log.i(TAG, "OnDialogEvent=" + iEventCode);

		switch (iEventCode) {
			case 1 : {
				int iResult = pDlgCmd.iResult;
				// Posted before the token check, so subscribers get the result even when no
				// preview entity matches.
				EventBus.getDefault().post(new EventBusMessage(1802, new Object[]{iResult}));
				if (mcu.getConnection().getVideoPreviewManager().isExistVideoToken(iToken)) {
					Intent intent = new Intent();
					intent.putExtra("status", iResult);
					intent.putExtra("token", iToken);
					intent.putExtra("width", pDlgCmd.pDialogParam.szTargetVideo.iWidth);
					intent.putExtra("height", pDlgCmd.pDialogParam.szTargetVideo.iHeight);
					intent.setAction("com.mivibex.Screen");
					context.sendBroadcast(intent);
				} else {
					// A token with no preview entity only logs a warning and sends no broadcast.
					VideoPreviewEntity videoPreviewEntity = mcu.getConnection().getVideoPreviewManager()
							.getPreviewEntityForToken(iToken);
					if (videoPreviewEntity == null) {
						Log.w(TAG, "video preview entity null!");
					} else {
						// The mask keeps the value-4 bit: avDir 5 gives bPPT true, avDir 3 gives
						// false.
						int avDir = pDlgCmd.pDialogParam.iAVStreamDir;
						// bit 4 of the stream direction marks a PTT dialog
						boolean bPPT = (avDir & 4) == 4;
						Log.i(TAG, "iEventCode: " + iEventCode + " ,iResult: " + iResult + " ,avDir: " + avDir
								+ " ,bPPT: " + bPPT);
						if (iResult == 0) {
							videoPreviewEntity.setInviteState(InviteState.InviteStateSuccess);
							if (bPPT) {
								Intent intent = new Intent();
								intent.setAction("PPTstate");
								intent.putExtra("Pstate", "stateSuccess");
								context.sendBroadcast(intent);
							}
						} else {
							videoPreviewEntity.setInviteState(InviteState.InviteStateFail);
							if (bPPT) {
								// On a failed PPT invite the device ID is set to "0000" before the
								// failure broadcast, which also carries the result code.
								mcu.setDeviceID("0000");
								Intent intent = new Intent();
								intent.setAction("PPTstate");
								intent.putExtra("Pstate", "stateFail");
								intent.putExtra("iResult", iResult);
								context.sendBroadcast(intent);
							}
						}
						// Sent on success and failure alike, with the device ID instead of the
						// token and video size.
						Intent intent = new Intent();
						intent.putExtra("status", iResult);
						intent.putExtra("deviceID", videoPreviewEntity.getDeviceID());
						intent.setAction("com.mivibex.Screen");
						context.sendBroadcast(intent);
					}
				}
				break;
			}

			case 2 : {
				int iResult = pDlgCmd.iResult;
				// Only a -1 result on a video token is reported; every other code-2 result is
				// dropped.
				if (iResult == -1 && mcu.getConnection().getVideoPreviewManager().isExistVideoToken(iToken)) {
					Intent intent = new Intent();
					intent.putExtra("status", iResult);
					intent.putExtra("token", iToken);
					intent.putExtra("width", pDlgCmd.pDialogParam.szTargetVideo.iWidth);
					intent.putExtra("height", pDlgCmd.pDialogParam.szTargetVideo.iHeight);
					intent.setAction("com.mivibex.Screen");
					context.sendBroadcast(intent);
				}
				break;
			}

			case 3 : {
				// pTarget must hold at least one element.
				EventBusCustom.post(15, pDlgCmd.pDialogParam.pTarget[0]);
				break;
			}

			default :
				break;
		}
	}

}
