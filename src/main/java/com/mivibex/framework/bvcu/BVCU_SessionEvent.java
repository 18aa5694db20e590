/*
 * Turns session open and close callbacks from the server connection into app-wide state changes.
 * OnSessionEvent sends event 1 to the login path and event 2 to the logout path. A successful
 * login records the applier ID, marks the app as logged in, clears per-session caches, posts
 * EventBus code 403 and starts the queries in sendCmd, some at once and some from delayed
 * background threads. A failed login or a close clears the login flag, broadcasts "mpu.login.fail"
 * and shows a toast. The constructor sets the static context and mcu, which the static main-thread
 * handler also reads, so an instance must exist before any event or handler message.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_Route_Plan;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.LoginError;
import com.mivibex.common.Utils;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserRequest;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class BVCU_SessionEvent {

	/**
	 * Message codes for the handler below; onEventLogout is the only code here that queues one,
	 * EVENT_LOGOUT.
	 */
	private static final int SHOW_LOGIN_FAIL_TOAST = 1001;
	private static final int SHOW_LOGIN_SUCCESS_TOAST = 1002;
	private static final int EVENT_LOGOUT = 2001;
	/**
	 * Static and set by every construction, so the latest instance's context serves all instances
	 * and the static handler.
	 */
	private static MCUApplication mcu;
	private static Context context;
	/**
	 * When false, logoutAction shows no "Disconnection" toast and plays no bell; the repeat-login
	 * toast still shows.
	 */
	public static boolean bLogoutToast = true;
	/**
	 * Result code of the last session close, stored before logoutAction runs.
	 */
	public static int iOfflineResult;

	private final String TAG = this.getClass().getSimpleName();

	public BVCU_SessionEvent(Context context) {
		BVCU_SessionEvent.context = context;

		// Throws ClassCastException if the application object is not an MCUApplication.
		mcu = (MCUApplication) context.getApplicationContext();
	}

	/**
	 * Event 1 is an open and 2 is a close, and any other value is ignored; hSession is not read.
	 */
	public void OnSessionEvent(int hSession, int iEvent, int iResult, BVCU_SessionInfo stSessionInfo) {
		switch (iEvent) {
		case 1: // session open
			BVCU_SessionEvent.this.onEventLogin(iResult, stSessionInfo);
			break;
		case 2: // session close
			BVCU_SessionEvent.this.onEventLogout(iResult);
			break;
		default:
			break;
		}
	}

	private void onEventLogin(int iResult, BVCU_SessionInfo stSessionInfo) {
		Log.i(TAG, "BVCSP_EVENT_SESSION_OPEN iResult = " + iResult);
		// Zero means success; stSessionInfo is only read on this path.
		if (iResult == 0) {
			Log.i(TAG, "iApplierID: " + stSessionInfo.iApplierID);
			mcu.setApplierID(stSessionInfo.iApplierID);
			ApplierIDManger.getPIDMangerInstance().setCurrentApplierID(stSessionInfo.iApplierID);
			ToastUtils.showToastInCenter(context,context.getString(R.string.LoginSuccessful));
			loginSuccessAction();

		} else {
			mcu.getMcuShareDate().setLogin(false);
			Utils.sendBroadcast(context, "mpu.login.fail");

			DeviceManager.interceptOtherAction(
					IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, false,
					mcu.getServerParam().szUserName);
			Utils.updateZFYInfoOSD(mcu);
			mcu.getSession().removeAllPUChannelInfo();
			// Failure posts 403 with {false, iResult}, while success posts {true} alone, so
			// subscribers can tell them apart by array length.
			EventBus.getDefault().post(
					new EventBusMessage(403,
							new Object[] { false, iResult }));
			// Both codes are shown as credential errors; if the stored password carries the
			// "password_encrypted" prefix, the message names an expired scanned password instead.
			if (iResult == -65522 || iResult == -61440) {
				if (mcu.getServerParam().szPassword.startsWith("password_encrypted")) {
					ToastUtils.showToastInCenter(context,context.getString(R.string.LoginFail)
									+ ": "
									+ context.getString(R.string.ScanPasswordExpires));
				} else {
					ToastUtils.showToastInCenter(context,context.getString(R.string.LoginFail)
									+ ": "
									+ context.getString(R.string.UserInfoError));
				}
			} else {
				ToastUtils.showToastInCenter(context,context.getString(R.string.LoginFail)+ ": " + LoginError.getInstance(context).getError(iResult));
			}
		}
	}

	private void onEventLogout(int iResult) {
		Log.i(TAG, "BVCSP_EVENT_SESSION_CLOSE iResult = " + iResult);
		BVLog.Info(BVLog.MessageType.STATUS, "Logout", "Result:" + iResult);
		// Removing any pending EVENT_LOGOUT first means several closes within 500 ms give one
		// 404/401 pair, 500 ms after the last close.
		if (handler.hasMessages(EVENT_LOGOUT)) {
			handler.removeMessages(EVENT_LOGOUT);
		}
		BVHandlerUtils.sendMessageDelayed(handler, EVENT_LOGOUT, null, 500);
		//clear login record.
		mcu.getMcuShareDate().setLogin(false);
		Utils.sendBroadcast(context, "mpu.login.fail");

		DeviceManager.interceptOtherAction(
				IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, false,
				mcu.getServerParam().szUserName);

		iOfflineResult = iResult;
		logoutAction(iResult);
		EventBusCustom.post(3366, false);
	}

	/**
	 * Flags are reset and caches cleared before the 403 post and before sendCmd, so state from the
	 * previous session is gone before fresh lists are requested.
	 */
	private void loginSuccessAction() {
		mcu.getMcuShareDate().setHandMovementLogout(false);
		mcu.getMcuShareDate().setReconnection(false);
		mcu.getMcuShareDate().setLogin(true);
		mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(), OsdDeviceStateListEnum.ONLINE.getIntValue());
		Utils.sendBroadcast(context, "mpu.login.success");
		DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, true, mcu.getServerParam().szUserName);
		dataClearForLoginSuccess();
		EventBus.getDefault().post(new EventBusMessage(403, new Object[]{true}));
		sendCmd();
		Utils.updateZFYInfoOSD(mcu);
	}

	/**
	 * Empties lists and maps kept per session, so the new session's queries start from empty
	 * state.
	 */
	private void dataClearForLoginSuccess() {
		mcu.getSession().removeAllPUChannelInfo();
		AddUserActivity.addUserListForResult.clear();
		mcu.setLastGroupConfID("");
		UserObserver.clearAllArrayList();
		ConfObserver.clearAllListsAboutConf();
		BVCU_QueryCmdEvent.clear();
		BVCU_NotifyCmdEvent.clear();
		mcu.getChatHandler().uploadingMsgList.clear();
		mcu.getChatHandler().downloadingMsgList.clear();
		BVCU_DialogAfterRecv.mLastGpsTimeMap.clear();
	}

	/**
	 * For -61440 reconnection is turned off and 901 carries 2; any other code turns reconnection
	 * on and 901 carries 0.
	 */
	private void logoutAction(int iResult) {
		// -61440: kicked off by a repeated login elsewhere
		if (iResult == -61440) {
			EventBus.getDefault().post(new EventBusMessage(901, new Object[]{2}));
			mcu.getMcuShareDate().setReconnection(false);
			ToastUtils.showToastInCenter(context,context.getString(R.string.RepeatLoginToDisconnection));
		} else {
			EventBus.getDefault().post(new EventBusMessage(901, new Object[]{0}));
			mcu.getMcuShareDate().setReconnection(true);
			if (bLogoutToast) {
				ToastUtils.showToastInCenter(context, context.getString(R.string.Disconnection));
			}
			BVLog.d(TAG, "Logout!");
		}
		if (bLogoutToast) {
			PlayConfBell.playBell(context, R.raw.disconnect_server);
		}
		// Pending file sync and upload work, the conference-speaking flag, the network interface
		// and GPS flags are reset; then the OSD shows the server as offline.
		FileSync2.getInstance(context).clearCache();
		FileSyncUtils.getFileSyncUtilsInstance(context).getUploadQueue().clear();
		ConfSpeakPost.getConfSpeakPostInstance().setConfStart(false);
		HttpApiManager.getInstance().clearNetworkInterface(mcu);
		mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(), OsdDeviceStateListEnum.OFFLINE.getIntValue());
		mcu.setGpsSubscribe(false);
		mcu.setGpsChannel(false);
		Utils.updateZFYInfoOSD(mcu);
	}

	/**
	 * Bound to the main looper, so its messages run on the UI thread whatever thread queued them;
	 * it reads the static context set by the constructor.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_LOGIN_FAIL_TOAST:
					// For SHOW_LOGIN_FAIL_TOAST, msg.obj must be an Integer; a null obj throws
					// NullPointerException when unboxed.
					int result = (Integer) msg.obj;
					if(result == -65522 ||
					   result == -61440           ){
						ToastUtils.showToastInCenter(context, context.getString(R.string.LoginFail) + ": " + context.getString(R.string.UserInfoError));
					} else {
						ToastUtils.showToastInCenter(context, context.getString(R.string.LoginFail) + ": " + LoginError.getInstance(context).getError(result));
					}
					break;
				case SHOW_LOGIN_SUCCESS_TOAST:
					ToastUtils.showToastInCenter(context, context.getString(R.string.LoginSuccessful));
					break;
				// Runs 500 ms after the last close and posts 404, then 401.
				case EVENT_LOGOUT:
					EventBus.getDefault().post(new EventBusMessage(404));
					EventBus.getDefault().post(new EventBusMessage(401));
					break;
				default:
					break;
				}
			}
		};

	/**
	 * Sends the requests at once, then two threads send more later: one after 1.5 s, one after 3
	 * s.
	 */
	private void sendCmd() {

		IMControl.getServerHttpApi();

		if (mcu.getServerParam() != null) {
			IMControl.getDefConfList(mcu.getServerParam().szUserName);
		}

		// The user and route-plan requests need the connection, so they are skipped when it is
		// null.
		if (mcu.getConnection() != null) {

			UserRequest.getOnlineUser(mcu.getConnection(), 0);
			UserRequest.getUserGroupList(mcu.getConnection(), 1);
			UserRequest.getUserList(mcu.getConnection(), 1);
			queryRoutePlan();

		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// An interrupt is only printed, and the thread then goes on with its requests.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Asks again for the default conference list if nothing has arrived 3 s after
				// login.
				if (mcu.getDefaultConfList().size() == 0) {
					IMControl.getDefConfList(mcu.getServerParam().szUserName);
				}
				if (mcu.getConnection() != null) {
					IMControl.sendQueryUAList(mcu,null,0,128);
					mcu.getmCmdManager().QueryPUListByParam(1, 0, 0,
							mcu.getConnection().getIQueryResponse());
					mcu.getmCmdManager().QueryPUListByParam(2, 0,
							256, mcu.getConnection().getIQueryResponse());
				}
				// Set to 256 whether or not the connection was present and the PU list queries
				// were sent.
				mcu.setPuListOfflinePosition(256);

				// Deletes each conference left in the full call list.
				if (mcu.getMcuShareDate().getFullCallList().size() != 0) {
					for (String s : mcu.getMcuShareDate().getFullCallList()) {
						IMControl.confDelete(s);
					}
				}

			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Asks for the conference lists with no argument, then with 2 and 3.
				IMControl.getConfList();
				IMControl.getConfList(2);
				IMControl.getConfList(3);
			}
		}).start();
	}

	/**
	 * Queries the route plan for the 24 hours that start at local midnight, with both ends given
	 * in UTC; the connection and device ID must be non-null.
	 */
	void queryRoutePlan() {
		BVCU_Command stCommand = new BVCU_Command();
		stCommand.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_ROUTEPLAN_GET;
		Calendar cal = Calendar.getInstance();

		// start of today, shifted from local time to UTC
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// Subtracting the zone and DST offsets turns local midnight into UTC; in UTC+8 with no
		// DST, 00:00 on day D becomes 16:00 on day D-1. Milliseconds are not zeroed, but only
		// whole fields down to seconds are read.
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));

		BVCU_Route_Plan stRoutePlan = new BVCU_Route_Plan();
		stRoutePlan.stBeginTime = new BVCU_WallTime();
		stRoutePlan.stEndTime = new BVCU_WallTime();
		stRoutePlan.stBeginTime.iYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so January (0) becomes 1.
		stRoutePlan.stBeginTime.iMonth = cal.get(Calendar.MONTH) + 1;
		stRoutePlan.stBeginTime.iDay = cal.get(Calendar.DAY_OF_MONTH);
		stRoutePlan.stBeginTime.iHour = cal.get(Calendar.HOUR_OF_DAY);
		stRoutePlan.stBeginTime.iMinute = cal.get(Calendar.MINUTE);
		stRoutePlan.stBeginTime.iSecond = cal.get(Calendar.SECOND);
		// Adds 86,400,000 ms, one day, so the end time is the begin time plus 24 hours, e.g. 16:00
		// on D-1 to 16:00 on D.
		cal.add(Calendar.MILLISECOND, 1000 * 60 * 60 * 24);

		stRoutePlan.stEndTime.iYear = cal.get(Calendar.YEAR);
		stRoutePlan.stEndTime.iMonth = cal.get(Calendar.MONTH) + 1;
		stRoutePlan.stEndTime.iDay = cal.get(Calendar.DAY_OF_MONTH);
		stRoutePlan.stEndTime.iHour = cal.get(Calendar.HOUR_OF_DAY);
		stRoutePlan.stEndTime.iMinute = cal.get(Calendar.MINUTE);
		stRoutePlan.stEndTime.iSecond = cal.get(Calendar.SECOND);
		// The device ID is uppercased after "PU_", so "abc1" becomes "PU_ABC1".
		stCommand.szTargetID = "PU_"+mcu.getMcuShareDate().getDeviceID().toUpperCase();
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stRoutePlan;
		// The token from sendCmd is only logged here.
		int iToken = mcu.getConnection().sendCmd(stCommand);
		Log.d(TAG, "token = " + iToken);

	}
}
