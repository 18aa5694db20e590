package com.mivibex.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.baidumap.BaiduLocationTools;
import com.mivibex.bean.BVRtspServer_ConfigParam;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.BillTool;
import com.mivibex.bv28181.adapter.BVGB28181_Config;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.camera.CameraUtils;
import com.mivibex.common.BrandUtils;
import com.mivibex.common.DecryptKeyEntity;
import com.mivibex.common.EnterStrongBroadCastReceiver;
import com.mivibex.common.FTPManager;
import com.mivibex.common.HeadsetBroadcastReceiver;
import com.mivibex.common.HomeKeyReceiver;
import com.mivibex.common.LoginInfoEntity;
import com.mivibex.common.MCUStopBroadcastReceiver;
import com.mivibex.common.NetWorkBroadcastReceiver;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.PTTFloatingButtonManager;
import com.mivibex.common.PULoginConfig;
import com.mivibex.common.PttBleUtils;
import com.mivibex.common.ScreenStatusReceiver;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.UsbStateBroadCastReceiver;
import com.mivibex.common.VendorSpecificHeadSetEventReceiver;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.MediaButtonReceiver;
import com.mivibex.conf.SCOReceiver;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SixPalaceMainActivity;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.mcu.aidl.IMCUAidlInterface;
import com.mivibex.sdk.BVCU;
import com.mivibex.sqlite.DecryptKeyDBTools;
import com.mivibex.sqlite.HistoryDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FaceDataSync;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;

public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {

	private NetWorkBroadcastReceiver netWorkBroadcastReceiver;
	private HeadsetBroadcastReceiver headsetBroadcastReceiver;

	private SCOReceiver scoReceiver;

	private MCUStopBroadcastReceiver mcuStopBroadcastReceiver;

	private UsbStateBroadCastReceiver usbStateBroadCastReceiver;
	private VendorSpecificHeadSetEventReceiver vendorSpecificHeadSetEventReceiver;

	private MCUApplication mcu;
	private MPUApplication mpu;

	private ConfManager confManager;
	private MCUDBHelper helper;

	private ServiceConnection mSubConnection;
	private IMCUAidlInterface iMCUAidlInterface;

	private BaiduLocationTools baiduLocationTools;

	@Override
	public void OnQueryCmdResponse(int cmd, int subCmd, int result, Object data) {
	}

	private AudioManager audioManager;

	private HomeKeyReceiver homeKeyReceiver;
	private boolean bSpeak;

	private ScreenStatusReceiver mScreenStatusReceiver;
	private EnterStrongBroadCastReceiver enterStrongBroadCastReceiver;

	private ScheduledExecutorService commonDelayScheduler;
	private final Handler handler;

	private void init28181Config() {
		BVGB28181_Config config = new BVGB28181_Config();
		// The SDK config takes 1/0 flags instead of booleans.
		config.bEnableRefreshRegister = mpu.getMpuShareDate().isRefreshRegister() ? 1 : 0;
		config.bEnableComStream = mpu.getMpuShareDate().isEnableComStream() ? 1 : 0;
		// SPS/PPS splitting is always disabled.
		config.bEnableSPSPPSSplit = 0;
		// The version is 3 when the 28181 version logo is enabled, otherwise 0.
		config.version = mpu.getMpuShareDate().isUse28181VersionLogo() ? 3 : 0;
		config.maxKeepaliveCount = mcu.getMcuShareDate().getLogin28181Param().getHeartbeatTimeoutCount();// 最大心跳丢失判定次数
		config.registerTime = mcu.getMcuShareDate().getLogin28181Param().getRegisterValidityPeriod();// 注册有效期,用于隔段时间定时注册
		config.keepaliveTime = mcu.getMcuShareDate().getLogin28181Param().getHeartbeatCycle();// 心跳时间,用于隔段时间定时发送心跳包
		config.bEnablePSAudioMerge = mpu.getMpuShareDate().isEnablePSAudioMerge() ? 1 : 0;
		BV28181.getSDK().setConfig(config);
		BV28181.getData().setPttState(mpu.getMpuShareDate().isPttHDX28181Enable(), false);
	}

	private void startForegroundNotification(){
		Notification.Builder builder = new Notification.Builder(this);
		PendingIntent contentIntent;
		if(PrimaryActivity.sameVersionForMCUPro()){
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SixPalaceMainActivity.class), 0);
		}else{
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, PrimaryActivity.class), 0);
		}
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(com.mivibex.lpr.R.drawable.ic_launcher);
		builder.setTicker("Foreground Service Start");
		builder.setContentTitle("Foreground Service");
		builder.setContentText("Make this service run in the foreground.");

		// From API 26 on, the notification needs a channel. The ID set here must match the one
		// created in createNotifChannel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String NOTIFICATION_CHANNEL_ID = "com.mivibex.mcu";
			builder.setChannelId(NOTIFICATION_CHANNEL_ID);
			createNotifChannel();
		}

		Notification notification = builder.getNotification();
		// Notification ID 1234 identifies this foreground notification; stopForeground(true) in
		// onDestroy removes it.
		startForeground(1234,notification);
	}

	@TargetApi(26)
	private void createNotifChannel() {

		String NOTIFICATION_CHANNEL_ID = "com.mivibex.mcu";

		// The user-visible name of the channel.
		String name = "MyApp events";
		// The user-visible description of the channel.
		String description = "MyApp event controls";

		// Low importance posts without sound.
		int importance = NotificationManager.IMPORTANCE_LOW;

		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

		// Configure the notification channel.
		mChannel.setDescription(description);

		//Enables or disables the showing of a badge
		mChannel.setShowBadge(false);

		// Sets whether notifications posted to this channel appear on the lockscreen or not
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(mChannel);
	}

	/**
	 * 注册网络状态广播
	 */
	private void registerNetBroadCast() {
		netWorkBroadcastReceiver = new NetWorkBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkBroadcastReceiver, intentFilter);
	}

	private void registerMCUStopBroadcastReceiver() {
		mcuStopBroadcastReceiver = new MCUStopBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Both the system shutdown and the vendor shutdown action go to the same receiver.
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		intentFilter.addAction("meig.intent.action.ACTION_SHUTDOWN");
		registerReceiver(mcuStopBroadcastReceiver, intentFilter);
	}

	/***
	 * 注册进入U盘模式及ping回复广播
	 */
	private void registerEnterStrongBroadCastReceiver() {
		enterStrongBroadCastReceiver = new EnterStrongBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("usbClient.to.mcu.enterUDiskMode");
		intentFilter.addAction("usbClient.to.mcu.reply.ping");
		registerReceiver(enterStrongBroadCastReceiver, intentFilter);
	}

	/**
	 * 监听屏幕的亮灭广播
	 */
	private void registerScreenStatusReceiver() {
		mScreenStatusReceiver = new ScreenStatusReceiver();
		IntentFilter sf = new IntentFilter();
		sf.addAction(Intent.ACTION_SCREEN_ON);
		sf.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenStatusReceiver, sf);
	}
	
	private void registerUSBStateReceiver() {
		usbStateBroadCastReceiver = new UsbStateBroadCastReceiver(); 
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("android.hardware.usb.action.USB_STATE"); 
		intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED"); 
		intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		registerReceiver(usbStateBroadCastReceiver, intentFilter);
	}

	private void registerVendorSpecificHeadSetEventReceiver() {
		IntentFilter intentFilter = new IntentFilter("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
		// Only headset events carrying this company category are delivered.
		intentFilter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
		vendorSpecificHeadSetEventReceiver = new VendorSpecificHeadSetEventReceiver();
		registerReceiver(vendorSpecificHeadSetEventReceiver, intentFilter);
	}

	private boolean hasLogined() {
		// This returns true at once when both server params are already in memory. Otherwise they
		// are rebuilt from the last login saved for the stored IP and user name.
		if (mcu.getServerParam() != null && mcu.getBvpuServerParam() != null) {
			return true;
		}

		SharedPreferences preferences = this.getSharedPreferences(getString(R.string.MCUShareXML), Activity.MODE_PRIVATE);
		String ip = preferences.getString("loginIP", null);
		String name = preferences.getString("loginName", null);
		if (ip != null && name != null) {
			MCUDBHelper helper = new MCUDBHelper(this);
			HistoryDBTools historyDBTools = new HistoryDBTools(helper);
			LoginInfoEntity lastLoginInfo = historyDBTools.getLastLoginInfo(ip, name);
			historyDBTools.close();
			if (lastLoginInfo != null) {
				BVCU_ServerParam param = new BVCU_ServerParam();
				param.szServerAddr = lastLoginInfo.getServerIP();
				// A port that is not numeric throws NumberFormatException here.
				param.iServerPort = Integer.parseInt(lastLoginInfo.getServerPort());
				param.szUserName = lastLoginInfo.getUserName();
				param.szPassword = lastLoginInfo.getUserPassword();
				PULoginConfig.getInstance(this).setCuClientID(param);
				mcu.setServerParam(param);
				// As a side effect, the in-memory params are set, so later calls take the fast
				// path.
				mcu.setBvpuServerParam(PULoginConfig.getInstance(this).getPUServerParam(param));
				return true;
			}

		}
		return false;
	}
	public void setbSpeak(boolean bSpeak) {
		this.bSpeak = bSpeak;
	}

	public boolean getbSpeak() {
		return bSpeak;
	}
	private boolean autoLogin() {
		// Because of short-circuit evaluation, hasLogined and its side effects run only when auto
		// login is enabled.
		if (mcu.getMcuShareDate().isAutoLogin() && hasLogined()) {
			return true;
		}
		return false;
	}

	@Override
    public void onLowMemory() {
        Log.i("MainService", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("MainService", "onTrimMemory " + level);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MainService", "server onStartCommand "+intent);
		// Authorization is started only while the status is still AUTH_STATUS_NONE.
		if(mcu.getAuthEntity().getAuthStatus() == AuthEntity.AUTH_STATUS_NONE) {
			BillTool.getInstance(this).auth();
		}
		// A missing network only shows a toast; startup goes on.
		if(!NetworkTools.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(R.string.soft_update_no_network));
		}
		mcu.getConnection().encrypt();
		initDecrypt();
		PTTFloatingButtonManager.showPttFloatingButton(this);
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	/***
	 * 初始化解密信息
	 */
	private void initDecrypt(){
		DecryptKeyDBTools decryptKeyDBTools = new DecryptKeyDBTools(helper);
		ArrayList<DecryptKeyEntity> entities = decryptKeyDBTools.queryAll();
		// Entries with an empty key are skipped; a null or empty query does nothing.
		if(entities != null && entities.size() > 0){
			for(DecryptKeyEntity entity : entities){
				if(!TextUtils.isEmpty(entity.getDecryptKey())){
					mcu.getConnection().decrypt(entity.getDeviceNumber(), entity.getDecryptKey());
				}
			}
		}
		decryptKeyDBTools.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterScreenState();
		SetTopManager.getInstance().unInit();
		BrandUtils.getInstance().unInit();
		PTTFloatingButtonManager.removeAllViews();
		if (PttBleUtils.useBluetoothPtt){
			PttBleUtils.getInstance().unInit();
		}

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// -1 means the ":remote" process was not found. Its pid is looked up here and killed only
		// near the end, after the other components have been stopped.
		int pid = -1;
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
			if (appProcessList != null && appProcessList.size() > 0) {
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
					if ("com.mivibex.mcu:remote".equals(appProcess.processName)) {
						pid = appProcess.pid;
						break;
					}
				}
			}
		}
		FaceDataSync.getInstance(this).unInit();

		stopForeground(true);
		EventBus.getDefault().unregister(this);
		stopCheckBVPUPingCmd();
		// The native SDK is torn down and the connection is cleared before the receivers are
		// unregistered, so later callbacks find no connection to use.
		BVCU.getSDK().deinit();
		mcu.setConnection(null);
		this.unregisterReceiver(netWorkBroadcastReceiver);
		this.unregisterReceiver(headsetBroadcastReceiver);
		this.unregisterReceiver(scoReceiver);
		this.unregisterReceiver(mcuStopBroadcastReceiver);
		this.unregisterReceiver(usbStateBroadCastReceiver);
		this.unregisterReceiver(vendorSpecificHeadSetEventReceiver);
		VideoPreviewFaceCarHelper.getInstance().unInit();
		FTPManager.getInstance(this).unInit();
		ComponentName mediaName = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());

		// The media button receiver is unregistered by component name.
		audioManager.unregisterMediaButtonEventReceiver(mediaName);
		ComponentName confMediaName = ConfSpeakPost.getConfSpeakPostInstance().getComponentName();
		// The conference component and focus listener may be null if a conference never set them.
		if(confMediaName != null) {
            audioManager.unregisterMediaButtonEventReceiver(confMediaName);
        }

		AudioManager.OnAudioFocusChangeListener mListener = ConfSpeakPost.getConfSpeakPostInstance().getAudioFocusChangeListener();
		if(mListener != null) {
            audioManager.abandonAudioFocus(mListener);
        }
		AudioHelper.GetAudioHelper().ReleaseAudioPlayer();
		AudioHelper.GetAudioHelper().ReleaseAudioRecorder();
		stopSCO();

		Log.i("MainService", "server-------------->onDestroy");
		this.confManager.quitManager();
		this.baiduLocationTools.stopLocationStart();
		// The ":remote" process is killed only after the location service and the conference
		// manager have stopped.
		if(pid != -1) {
			android.os.Process.killProcess(pid);
		}

		// On factory setting, both preference files are deleted only after every component that
		// reads them has been stopped.
		if (mcu.getMcuShareDate().isFactorySetting()) {
			File file = new File("/data/data/" + getPackageName().toString() + "/shared_prefs", "mcushared.xml");
			if (file.exists()) {
				file.delete();
			}
			file = new File("/data/data/" + getPackageName().toString() + "/shared_prefs", "bvFaceShared.xml");
			if (file.exists()) {
				file.delete();
			}
		}

		// Stopping and unbinding the sub process is wrapped so that a failure here does not keep
		// the process from exiting below.
		try {
			iMCUAidlInterface.stopSubProcess();
			this.getApplicationContext().unbindService(mSubConnection);
		}catch (Exception e){
			e.printStackTrace();
		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void stopSCO() {
		// SCO is stopped only if it is on, and the speaker is turned off only if it is on. The
		// audio mode is always reset to normal.
		if(audioManager.isBluetoothScoOn()) {
			Log.i("MainService", "------stop sco");
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
		}
		if(audioManager.isSpeakerphoneOn()) {
			Log.i("MainService", "-----stop speaker");
			audioManager.setSpeakerphoneOn(false);
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);

	}

	private void startCheckBVPUPingCmd() {
		// Any pending 5000 message is removed first, so only one delayed check is queued at a
		// time.
		if(handler.hasMessages(5000)) {
			handler.removeMessages(5000);
		}
		// Message what=5000 is sent after a 5000 ms delay.
		BVHandlerUtils.sendMessageDelayed(handler, 5000, null, 5000L);
	}
	private void stopCheckBVPUPingCmd() {
		handler.removeMessages(5001);
	}
	private void writeLog(String tag, int logLevel, String logContext) {
		// Levels 0 to 3 map to debug, info, warn and error; any other level is dropped without
		// logging.
		switch (logLevel) {
		case 0:
			BVLog.d(tag, logContext);
			break;
		case 1:
			BVLog.i(tag, logContext);
			break;
		case 2:
			BVLog.w(tag, logContext);
			break;
		case 3:
			BVLog.e(tag, logContext);
			break;
		default:
			break;
		}
	}

	private void registerHome() {
		homeKeyReceiver = new HomeKeyReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, homeFilter);
	}

	private void sendAudio(String path, int audioTime, int fileType) {
		// The upload token is the key under which the chat handler tracks this message until the
		// upload finishes.
		int token = IMControl.uploadFile(path);
		Log.i("MainService", "sendAudio,path: " + path + ",   audioTime" + audioTime + ",  token" + token + ",  fileType = " + fileType);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		// false marks the message as sent by this user.
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
		entity.setFileTime(audioTime);
		entity.setFilePath(path);
		entity.setFileType(fileType);
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);
		// This needs the server params to be set, or getServerParam() returns null and throws
		// here.
		entity.setServerIp(mcu.getServerParam().szServerAddr);
		entity.setUserName(mcu.getServerParam().szUserName);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setConfID(mcu.getLastGroupConfID());
		mcu.getChatHandler().putUploadingMsg(token, path, entity);
		mcu.getChatMsgSendingList().add(entity);
	}

	/**
	 * 设置消息显示名:有昵称时为 "昵称 [用户名]",否则为用户名
	 */
	private void updateChatMsgName(ChatMsgEntity entity) {
		// For example, nickname "nick" with user "user1" gives "nick [user1]"; without a user
		// record or a nickname, the name is just "user1".
		String userName = mcu.getServerParam().szUserName;
		BVCU_UCFG_User user = UserObserver.getUserForUserName(userName);
		if (user != null) {
			if (TextUtils.isEmpty(user.sName)) {
				entity.setName(mcu.getServerParam().szUserName);
			} else {
				entity.setName(user.sName + " [" + mcu.getServerParam().szUserName + "]");
			}
		} else {
			entity.setName(mcu.getServerParam().szUserName);
		}
	}

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("WakeLockMPU", "Screen Broadcast:" + action);
			// USER_PRESENT counts as screen on, the same as SCREEN_ON.
			if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
				Log.i("WakeLockMPU", "亮屏");
				isScreenState = true;
				startAlarm();

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Log.i("WakeLockMPU", "息屏");
				isScreenState = false;
				startAlarm();
			}
		}
	}

	private ScreenStateReceiver screenStateReceiver;

	private void registerScreenState() {

		// The receiver is registered only once; later calls only refresh the screen state.
		if (screenStateReceiver == null) {
			Log.i("WakeLockMPU", "registerReceiver");
			screenStateReceiver = new ScreenStateReceiver();
			IntentFilter screenStateFilter = new IntentFilter();
			screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(screenStateReceiver, screenStateFilter);
		}
		try {
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

			// Below API 20 isScreenOn is used; from API 20 on, isInteractive is used.
			if (Build.VERSION.SDK_INT < 20) {

				isScreenState = powerManager.isScreenOn();

			} else {
				isScreenState = powerManager.isInteractive();
			}

			Log.i("WakeLockMPU", "int screen state=" + isScreenState);
			// A screen that is already off gets no broadcast, so the wake lock decision is made
			// here straight away.
			if(!isScreenState) {
				startAlarm();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isScreenState;
	private PowerManager.WakeLock wakeLock;

	public void startAlarm() {
		Log.i("WakeLockMPU", "isLogin=" + mcu.getMcuShareDate().isLogin() + "isScreenState=" + isScreenState + "，isRecord=" + mpu.getMpuShareDate().isRecord()
				+ "，isPreRecord=" + mpu.getMpuShareDate().isPreRecord() + "，isAudio=" + mpu.getMpuShareDate().isAudio()+ "，extCamState=" + CameraUtils.getExtCamState());
		// The wake lock is kept while logged in or while the external camera is active, but only
		// with the screen off. Recording, pre-recording and audio keep it held whatever the screen
		// state.
		if ((mcu.getMcuShareDate().isLogin() && !isScreenState) || (CameraUtils.getExtCamState() && !isScreenState) || mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord()
				|| mpu.getMpuShareDate().isAudio()) {
			acquireWakeLock();
		} else {
			releaseWakeLock();
		}
	}

	private void acquireWakeLock() {
		try {
			// The lock is created once and reused until releaseWakeLock clears it.
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) this.mcu.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MCPAlarm");
			}

			if (wakeLock != null) {
				Log.i("WakeLockMPU", "acquire WakeLock");
				wakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseWakeLock() {

		try {
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				Log.i("WakeLockMPU", "release wakeLock");
				wakeLock.release();
				// The lock is cleared after release so the next acquire creates a new one.
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void unregisterScreenState() {
		// The wake lock is released before the receiver is removed, so no lock stays held after
		// the service stops.
		releaseWakeLock();
		try {
			Log.i("WakeLockMPU", "unregisterScreenState");
			if (screenStateReceiver != null) {
				unregisterReceiver(screenStateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The binder gives clients the service itself, its handler and its shared delayed scheduler.
	 */
	public class Connection extends Binder {


		private BVRtspServer_ConfigParam bvRtspServerConfigParam = new BVRtspServer_ConfigParam();

		public MainService getService() {
            return MainService.this;
        }

		public Handler getHandler() {
			return MainService.this.handler;
		}


		public ScheduledExecutorService getCommonDelayScheduler() {
			return commonDelayScheduler;
		}

	}

}
