/*
 * Runs the home menu shown after login. It is a grid of ClickItem entries that open preview,
 * replay, map, file retrieval, settings, conference, dispatch and group screens, enabled or
 * disabled by device login state. onCreate wires views, then data, then listeners. It then
 * resolves the recording root path and normalises the stored custom server address before checking
 * for updates. Login results arrive as EventBus messages 403 and 404, which toggle the same items
 * that onResume enables when already logged in. Static helpers scan ConfObserver's conference
 * lists and maintain the shared static responseUserList of pending responses per conference.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.dialog.PopupGroupDialog;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.PendingResponseUserEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.update.UpdateManager;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.ClickItem;
import com.mivibex.view.FloatConfSpeakView;

import java.util.ArrayList;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首次登陆界面.
 *
 */
public class PrimaryActivity extends MainBaseActivity implements ClickItem.OnItemClick {
	/**
	 * These map type values are compared with the stored KeyMap preference, which defaults to "0"
	 * when nothing is saved.
	 */
	private final String Baidu_Map = "0";// 百度地图

	private final String Google_Map = "1";// 谷歌地图

	private final String Gaode_Map = "2";// 高德地图

	/** 显示当前手机状态（设备已连接：xxx） */
	private TextView  dirStateTV;

	/** 实况 */
	private ClickItem clickItemVideoPreview;

	/** 回放 */
	private ClickItem clickItemReplay;

	/** 电子地图 */
	private ClickItem clickItemMap;

	/** 配置中心 */
	private ClickItem clickItemSetting;

	/** 文件检索 */
	private ClickItem clickItemFileRetrieve;

	/** 设备连接 */
	private ClickItem clickItemDevice;

	/** 语音会议 */
	private ClickItem clickItemMeeting;

	/**
	 * Tapping this opens SettingActivity (see initAction).
	 */
	private ImageView titleSettingImage;

	/** 系统标题*/
	private TextView titleText;

	/**  调度 */
	private ClickItem clickItemDispatch;

	/**  系统标题的报警图标 */
	private ImageView titleEventSourceImage;

	/** 群组调度 */
	private ClickItem clickItemGroup;

	/** 双击返回退出 */
	private long exitTime;

	/**
	 * Listens for the language refresh broadcast; it is registered in onCreate and must be
	 * unregistered in onDestroy.
	 */
	private Receiver mReceiver;

	/**
	 * Registered for the conference action in onCreate and unregistered in onDestroy.
	 */
	private ConfBroadcastReceiver confBroadcastReceiver;

	/**
	 * Application object, cast in onCreate; it supplies the shared state, preferences and
	 * connection used by this class and its static helpers.
	 */
	private MCUApplication mcu;

	private MPUApplication mpu;

	/**
	 * Source of the menu visibility flags read by changeItemVisible and of the login flag read in
	 * onResume.
	 */
	private MCUShareDate shareDate;

	/**
	 * Read here for record_path, custom_server and the map type.
	 */
	private SharedTools sharedTools;//保存用户配置信息

	/** 切换会议开始 */
	public final static int CHANGE_CONF_START = 112;

	/** 切换会议停止 */
	public final static int CHANGE_CONF_STOP = 113;

	/** 会议有发言人*/
	public final static int CHANGE_CONF_SPEAK_START = 114;

	/** 会议无发言人*/
	public final static int CHANGE_CONF_SPEAK_STOP = 115;

	/** 日志标签 */
	private String TAG = "PrimaryActivity";

	/** 保存一系列用户的id存储此列表中 */
	//rList中为每个用户的pendingresponse数据   key为confID

	public static ArrayList<PendingResponseUserEntity> responseUserList = new ArrayList<PendingResponseUserEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_primary);

		// The shared objects must be fetched before initView, because changeItemVisible (called
		// from initView) reads shareDate.
		mcu = (MCUApplication) getApplication();
		mpu = mcu.getMPUApplication();
		shareDate = mcu.getMcuShareDate();
		sharedTools = mcu.getSharedTools();
		// 注册EventBus
		EventBus.getDefault().register(this);

		// All four voice values are reset to 0 each time the home screen is created.
		mcu.setVoice1(0);
		mcu.setVoice2(0);
		mcu.setVoice3(0);
		mcu.setVoice4(0);
		// Registers this instance with the application so other code can reach it; onDestroy sets
		// it back to null.
		mcu.setPrimaryActivity(this);

		FloatConfSpeakView.getInstance(this).setVisibility(View.VISIBLE);
		// initView must run before initData and initAction, since both dereference the ClickItem
		// fields it assigns.
		initView();
		initData();
		initAction();
		Utils.startMainService(this);

		// The root is the default path when Utils.haveRoot accepts the customize path, and the
		// built-in path otherwise.
		if (Utils.haveRoot(MCUPath.MCU_PATH_CUSTOMIZE, this)) {
			MCUPath.MCU_PATH_ROOT = MCUPath.getDefaultPath(this);
		} else {
			MCUPath.MCU_PATH_ROOT = MCUPath.getBuiltPath(this);
		}

		// 是否有修改地址
		if (!pathIsRight(sharedTools.getShareString("record_path",MCUPath.MCU_PATH_ROOT))) {
			// The stored record_path matched no available storage root, so it is replaced using
			// the same haveRoot test as above; no folders are created in this branch.
			Log.e(TAG,"path is not right!");
			if (Utils.haveRoot(MCUPath.MCU_PATH_CUSTOMIZE, this)) {
				sharedTools.setShareString("record_path",MCUPath.getDefaultPath(this));
			} else {
				sharedTools.setShareString("record_path",MCUPath.getBuiltPath(this));
			}
		} else {
			//创建文件夹
			MCUPath.creatFile(sharedTools.getShareString("record_path",MCUPath.MCU_PATH_ROOT)+MCUPath.MCU_PATH_CUSTOMIZE);
			// The customize and common subfolders are both created under the stored record path,
			// which falls back to MCU_PATH_ROOT when unset.
			MCUPath.creatFile(sharedTools.getShareString("record_path",MCUPath.MCU_PATH_ROOT)+MCUPath.MCU_PATH_COMMON);
		}

		// Both receivers registered here are unregistered in onDestroy; a missing registration
		// would make those unregister calls fail.
		registerConfBroadcastReceiver();
		registerAReceiver();

		UpdateManager mUpdateManager = new UpdateManager(this);

		// Normalises custom_server. A value equal to the updater's own address is cleared. A value
		// with no http or https scheme is classified as a domain (type 1) or not (type 0). A value
		// with a scheme sets type 1.
		if (sharedTools.getShareString("custom_server","").equals(mUpdateManager.getAddr())) {
			sharedTools.setShareString("custom_server","");
		}else if (!sharedTools.getShareString("custom_server","").startsWith("http://") && !sharedTools.getShareString("custom_server","").startsWith("https://")) {
			if (sharedTools.getShareString("custom_server","").startsWith("203.0.113.18:8181")) {
				String addr = sharedTools.getShareString("custom_server","");
				mpu.getMpuShareDate().setBackupServerType(0);
				String[] split = addr.split("/");
				// split drops trailing empty strings, so a value ending right after its first '/'
				// yields one part and is cleared. Example: "prefix/" gives ["prefix"] and is
				// cleared, while "prefix/abc" gives two parts and is kept as "abc".
				if (split == null || split.length < 2) {
					sharedTools.setShareString("custom_server","");
				}else {
					// 去掉地址前缀及其后的"/"
					final String serverAddr = addr.substring(18);
					sharedTools.setShareString("custom_server",serverAddr);
				}
			}else {
				// For other scheme-less values, an address with no '/' sets type 1 only when it is
				// a domain and otherwise leaves the type unchanged. With a path, only the host
				// part before the first '/' decides between 1 and 0. An empty value changes
				// nothing.
				String addr = sharedTools.getShareString("custom_server","");
				if (!TextUtils.isEmpty(addr)) {
					String[] split = addr.split("/");
					if (split == null || split.length < 2) {
						if (BVCommonUtils.isDomain(addr)) {
							mpu.getMpuShareDate().setBackupServerType(1);
						}
					}else {
						if (BVCommonUtils.isDomain(split[0])) {
							mpu.getMpuShareDate().setBackupServerType(1);
						}else {
							mpu.getMpuShareDate().setBackupServerType(0);
						}
					}
				}
			}
		}else {
			mpu.getMpuShareDate().setBackupServerType(1);
		}

		// The update check runs only after custom_server has been normalised above.
		mUpdateManager.checkUpdateForVersionCodeGreaterThanThree();//检查更新
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only enables items here, for example after returning from LoginActivity. Disabling is
		// done by initData and by events 403 and 404, never in onResume.
		if (mcu.getMcuShareDate().isLogin()) {//已经登入
			clickItemVideoPreview.setEnable(true);
			clickItemFileRetrieve.setEnable(true);
			clickItemMap.setEnable(true);
			clickItemMeeting.setEnable(true);
			clickItemDispatch.setEnable(true);
			clickItemDevice.setInfo(getString(R.string.deviceConnected));
			clickItemGroup.setEnable(true);
		}

		// Refreshed every time the screen becomes visible, because the alarm list may have changed
		// while another screen was in front.
		changeEventSourceImage();
	}

	/**
	 * 获取会议中权限等级最高的管理员，没有管理员则返回创建者
	 * @param confId 会议ID
	 * @return 对应的参会者信息，会议不存在时返回null
	 */
	public static BVCU_Conf_Participator_Info getLowAdminPinfo(String confId){
		// Finds the conference whose szID equals confId. Among participants whose
		// Utils.lowOrder(iPower) has bit 0x01 set, it keeps the one with the largest
		// Utils.highOrder(iPower); on a tie the earlier participant wins. Example: two such
		// participants with high parts 2 and 5 yield the one with 5. With no such participant the
		// creator is returned, and an unknown confId gives null.
		for (int j = 0; j < ConfObserver.getAllConfInfos().size(); j++) {
			if (ConfObserver.getAllConfInfos().get(j).baseInfo.szID.equals(confId)) {
				BVCU_Conf_Participator_Info retPI = null;
				for (int i = 0; i < ConfObserver.getAllConfInfos().get(j).pParticipators.length; i++) {
					if ((Utils.lowOrder(ConfObserver.getAllConfInfos().get(j).pParticipators[i].iPower)&0x01) == 0x01) {
						if (retPI == null) {
							retPI = ConfObserver.getAllConfInfos().get(j).pParticipators[i];
						}else {
							if (Utils.highOrder(ConfObserver.getAllConfInfos().get(j).pParticipators[i].iPower) > Utils.highOrder(retPI.iPower)) {
								retPI = ConfObserver.getAllConfInfos().get(j).pParticipators[i];
							}
						}
					}
				}
				if (retPI == null) {
					retPI = ConfObserver.getAllConfInfos().get(j).pCreator;
				}
				return retPI;
			}
		}
		return null;
	}

	/**
	 * Uses the same 0x01 test on Utils.lowOrder(iPower) as getLowAdminPinfo. It returns 0 both for
	 * an unknown conference and for one where no participant passes the test.
	 */
	public static int hasAdminCount(String confId){
		for (int j = 0; j < ConfObserver.getAllConfInfos().size(); j++) {
			if (ConfObserver.getAllConfInfos().get(j).baseInfo.szID.equals(confId)) {
				int s = 0;
				for (int i = 0; i < ConfObserver.getAllConfInfos().get(j).pParticipators.length; i++) {
					if ((Utils.lowOrder(ConfObserver.getAllConfInfos().get(j).pParticipators[i].iPower)&0x01) == 0x01) {
						s++;
					}
				}
				return s;
			}
		}
		return 0;
	}

	public static BVCU_Conf_Info getConfInfoForID(String confID){
		// A null or empty ID returns null before any scan; otherwise the first conference in
		// getAllConfInfos with that szID is returned.
		if (TextUtils.isEmpty(confID)) {
			return null;
		}
		for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
			if (confID.equals(ConfObserver.getAllConfInfos().get(i).baseInfo.szID)) {
				return ConfObserver.getAllConfInfos().get(i);
			}
		}
		return null;
	}

	public static BVCU_Conf_BaseInfo getBaseInfoForID(String confID){
		// Searches only ConfObserver.getBaseInfosWithinMe, not the full conference list, so a
		// conference present only in getAllConfInfos yields null here.
		if (confID == null || confID.equals("")) {
			return null;
		}
		for (int i = 0; i < ConfObserver.getBaseInfosWithinMe().size(); i++) {
			if (ConfObserver.getBaseInfosWithinMe().get(i).szID.equals(confID)) {
				return ConfObserver.getBaseInfosWithinMe().get(i);
			}
		}
		return null;
	}

	//每一个会议最多只能有一个发言者
	public static BVCU_Conf_Participator_Info getConfSpeakPinfoForConfID(String confID){
		// Returns the first participant with iStatus 3 in a conference matching confID, skipping
		// entries whose baseInfo is null. If the matching conference has no such participant, the
		// scan goes on through the later conferences before returning null.
		for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
			if (ConfObserver.getAllConfInfos().get(i).baseInfo != null) {
				if (confID.equals(ConfObserver.getAllConfInfos().get(i).baseInfo.szID)) {
					for (int j = 0; j < ConfObserver.getAllConfInfos().get(i).pParticipators.length; j++) {
						if (ConfObserver.getAllConfInfos().get(i).pParticipators[j].iStatus == 3) {
							return ConfObserver.getAllConfInfos().get(i).pParticipators[j];
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据群组名判断，群组是否存在
	 *
	 * @param confName
	 * 			要创建的群组名称
	 * @return
	 * 			是否存在true存在
	 */
	public static boolean containsGroupForName(String confName){
		// Matches on szName, not szID, across every conference with a non-null baseInfo, and stops
		// at the first match.
		boolean isContain = false;
		for (int i = 0; i < ConfObserver.getAllConfInfos().size(); i++) {
			if (ConfObserver.getAllConfInfos().get(i).baseInfo != null) {
				if (ConfObserver.getAllConfInfos().get(i).baseInfo.szName.equals(confName)) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}

	/**
	 * 判断所要创建得会议得名称，在当前得列表中是否已经存在该名称
	 *
	 * @param confName
	 * 		要创建得会议名称
	 * @return
	 * 		创建会议是否存在对应得值
	 */
	public static boolean isConfCreated(String confName){
		// Same name test as containsGroupForName, except that a null or empty name returns false
		// without scanning.
		if(TextUtils.isEmpty(confName))
			return false;
		boolean isCreated = false;
		for(int i = 0 ; i < ConfObserver.getAllConfInfos().size() ; i++){
			if(ConfObserver.getAllConfInfos().get(i).baseInfo != null){
				if(ConfObserver.getAllConfInfos().get(i).baseInfo.szName.equals(confName)){
					isCreated = true;
					break;
				}
			}
		}
		return isCreated;
	}

	public static String getConfID(MCUApplication mcu){
		// Prefers the conference ID held by the registered new-message activity; only when none is
		// registered does it fall back to the last group conference ID.
		if (mcu.getNewMsgActivity() != null) {
			return mcu.getNewMsgActivity().confID;
		}else {
			return mcu.getLastGroupConfID();
		}
	}

	private void initView() {
		// Also rerun by Receiver on a language refresh, so it must stay repeatable: it only
		// rebinds fields and resets visibility.
		titleText = (TextView) findViewById(R.id.main_title_text);
		titleSettingImage = (ImageView) findViewById(R.id.main_title_setting_image);
		titleEventSourceImage = (ImageView) findViewById(R.id.main_title_event_source_image);
		clickItemDevice = (ClickItem) findViewById(R.id.click_item_device_connect);
		clickItemReplay = (ClickItem) findViewById(R.id.click_item_replay);
		clickItemVideoPreview = (ClickItem) findViewById(R.id.click_item_videopreview);
		clickItemFileRetrieve = (ClickItem) findViewById(R.id.click_item_fileretrieve);
		clickItemMap = (ClickItem) findViewById(R.id.click_item_map);
		clickItemSetting = (ClickItem) findViewById(R.id.click_item_setting);
		clickItemMeeting = (ClickItem) findViewById(R.id.click_item_meeting);
		clickItemDispatch = (ClickItem) findViewById(R.id.click_item_dispatch);
		clickItemGroup = (ClickItem) findViewById(R.id.click_item_group);
		dirStateTV = (TextView) findViewById(R.id.primary_activity_dir_state_text_view);
		//根据配置显示菜单项
		changeItemVisible();
		//调度默认不显示
		clickItemDispatch.setVisibility(View.GONE);
		// Runs after changeItemVisible, so dispatch and group end hidden whatever their flags say,
		// until changeItemVisible is called again.
		clickItemGroup.setVisibility(View.GONE);
	}
	
	/**
	 * 菜单项是否显示
	 */
	public void changeItemVisible() {
		// Eight items each map to one shareDate flag. The meeting item has no flag here and keeps
		// the visibility it has in the layout.
		if (shareDate.isLoginItemVisible()) {
			clickItemDevice.setVisibility(View.VISIBLE);
		}else {
			clickItemDevice.setVisibility(View.GONE);
		}
		if (shareDate.isReplayItemVisible()) {
			clickItemReplay.setVisibility(View.VISIBLE);
		}else {
			clickItemReplay.setVisibility(View.GONE);
		}
		if (shareDate.isPreviewItemVisible()) {
			clickItemVideoPreview.setVisibility(View.VISIBLE);
		}else {
			clickItemVideoPreview.setVisibility(View.GONE);
		}
		if (shareDate.isFileretrievalItemVisible()) {
			clickItemFileRetrieve.setVisibility(View.VISIBLE);
		}else {
			clickItemFileRetrieve.setVisibility(View.GONE);
		}
		if (shareDate.isMapItemVisible()) {
			clickItemMap.setVisibility(View.VISIBLE);
		}else {
			clickItemMap.setVisibility(View.GONE);
		}
		if (shareDate.isSettingItemVisible()) {
			clickItemSetting.setVisibility(View.VISIBLE);
		}else {
			clickItemSetting.setVisibility(View.GONE);
		}
		if (shareDate.isDispatchItemVisible()) {
			clickItemDispatch.setVisibility(View.VISIBLE);
		}else {
			clickItemDispatch.setVisibility(View.GONE);
		}
		if (shareDate.isSpecialGroupItemVisible()) {
			clickItemGroup.setVisibility(View.VISIBLE);
		}else {
			clickItemGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(View v) {
		// Each branch only chooses an Intent, and a single startActivity at the end launches it.
		// Replay navigates through ARouter and leaves intent null.
		Intent intent = null;
		if (v.getId() == clickItemDevice.getId()) {
			intent = new Intent(PrimaryActivity.this, LoginActivity.class);
		} else if (v.getId() == clickItemReplay.getId()) {
			ARouter.getInstance().build("/playback/main_activity").navigation();
		} else if (v.getId() == clickItemVideoPreview.getId()) {
			// Utils.isPortraitMainActivity selects between the two preview activities; the same
			// test is used by getEventSourceEntity, getIntentType and setIntentType.
			if (Utils.isPortraitMainActivity()) {
				intent = new Intent(PrimaryActivity.this, MainActivityT6A.class);
			} else {
				intent = new Intent(PrimaryActivity.this, MainActivity.class);
			}
		} else if (v.getId() == clickItemFileRetrieve.getId()) {
			intent = new Intent(PrimaryActivity.this, FileRetrievalActivity.class);
		} else if (v.getId() == clickItemMap.getId()) {// 地图
			// The preference defaults to "0", so with nothing stored MapActivity opens; any value
			// other than "0" or "2", such as "1", opens GoogleMapActivity.
			if (Baidu_Map.equals(sharedTools.getShareString(getString(R.string.KeyMap), "0"))
					|| Gaode_Map.equals(sharedTools.getShareString(getString(R.string.KeyMap), "0"))) {// 百度 高德
				intent = new Intent(PrimaryActivity.this, MapActivity.class);
			} else {// 谷歌
				intent = new Intent(PrimaryActivity.this, GoogleMapActivity.class);
			}
		} else if (v.getId() == clickItemSetting.getId()) {
			intent = new Intent(PrimaryActivity.this, AllSettingCenterActivity.class);
		} else if (v.getId() == clickItemMeeting.getId()) {
			intent = new Intent(PrimaryActivity.this, ConfActivity.class);
		} else if (v.getId() == clickItemDispatch.getId()) {// 调度
			//一级权限控制，是否进入该功能模块
			if (!Utils.authStatus(mcu,true))
				return;
			//检测是否开启浮窗
			if (!Utils.getPermissionAlert(PrimaryActivity.this)) {
				//未开启浮窗弹出对话框
				new PopupGroupDialog(PrimaryActivity.this,getString(R.string.Dispatch_need_to_open_floating_window_permissions),44,null).show();
				// The 44 given to the dialog matches the request code that onActivityResult
				// checks. Returning here also skips the transition animation.
				return;
			}

			intent = new Intent(this,DispatchActivity.class);
		}else if (v.getId() == clickItemGroup.getId()) {// 群组
			//一级权限控制，是否进入该功能模块
			if (!Utils.authStatus(mcu,true))
				return;
			//检测是否开启浮窗
			if (!Utils.getPermissionAlert(PrimaryActivity.this)) {
				//未开启浮窗弹出对话框
				new PopupGroupDialog(PrimaryActivity.this,getString(R.string.Dispatch_need_to_open_floating_window_permissions),44,null).show();
				return;
			}
			// Group entry applies the same authorisation and overlay checks as dispatch before
			// opening SpecialGroupActivity.
			intent = new Intent(this,SpecialGroupActivity.class);
		}
		// 回放由ARouter打开，此时没有intent
		if (intent != null) {
			startActivity(intent);
		}
		// Reached after an activity start or the ARouter navigation; only the early returns above
		// skip this animation.
		overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
	}

	/**
	 * Sets each item's label and icon, and disables every item except device, replay and setting,
	 * so those three work before a device connects. Because a language refresh reruns this, items
	 * are disabled again and the device info resets to disconnected even while logged in.
	 */
	private void initData() {
		clickItemDevice.setImageResource(R.drawable.device_color_image);
		clickItemDevice.setName(getString(R.string.deviceConnection));
		clickItemDevice.setInfo(getString(R.string.deviceDisconnection));

		clickItemReplay.setImageResource(R.drawable.replay_color_image);
		clickItemReplay.setName(getString(R.string.BwVideoReplay));

		clickItemVideoPreview.setImageResource(R.drawable.video_preview_color_image);
		clickItemVideoPreview.setName(getString(R.string.BwVideoPreview));
		clickItemVideoPreview.setEnable(false);
		// Text handed to ClickItem for its disabled state; the same not-connected text is used for
		// every item disabled here.
		clickItemVideoPreview.setShowToastStr(getString(R.string.deviceNotConnect));

		clickItemFileRetrieve.setImageResource(R.drawable.fileretrieval_color_image);
		clickItemFileRetrieve.setName(getString(R.string.fileRetrieve));
		clickItemFileRetrieve.setEnable(false);
		clickItemFileRetrieve.setShowToastStr(getString(R.string.deviceNotConnect));

		clickItemMap.setImageResource(R.drawable.map_color_image);
		clickItemMap.setName(getString(R.string.electronicsMap));
		clickItemMap.setEnable(false);
		clickItemMap.setShowToastStr(getString(R.string.deviceNotConnect));

		clickItemSetting.setImageResource(R.drawable.setting_color_image);
		clickItemSetting.setName(getString(R.string.configureCenter));

		clickItemMeeting.setImageResource(R.drawable.meeting_color_image);
		clickItemMeeting.setName(getString(R.string.voiceConference));
		clickItemMeeting.setEnable(false);
		clickItemMeeting.setShowToastStr(getString(R.string.deviceNotConnect));

		clickItemDispatch.setName(getString(R.string.Dispatch));
		clickItemDispatch.setImageResource(R.drawable.dispatch_color_image);
		clickItemDispatch.setEnable(false);
		clickItemDispatch.setShowToastStr(getString(R.string.deviceNotConnect));

		clickItemGroup.setImageResource(R.drawable.dispatch_color_image);
		clickItemGroup.setName(getString(R.string.Group));
		clickItemGroup.setEnable(false);
		clickItemGroup.setShowToastStr(getString(R.string.deviceNotConnect));

	}

	/** 初始化事件 */
	private void initAction() {
		// This activity handles clicks for all nine items, and onItemClick tells them apart by
		// view id.
		clickItemDevice.setOnItemClick(this);
		clickItemReplay.setOnItemClick(this);
		clickItemVideoPreview.setOnItemClick(this);
		clickItemFileRetrieve.setOnItemClick(this);
		clickItemMap.setOnItemClick(this);
		clickItemSetting.setOnItemClick(this);
		clickItemMeeting.setOnItemClick(this);
		clickItemDispatch.setOnItemClick(this);
		clickItemGroup.setOnItemClick(this);

		titleSettingImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrimaryActivity.this, SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
			}
		});

		titleEventSourceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview item's enabled state serves as the connection test. NoticeActivity
				// opens only when at least one alarm notice is held.
				if (clickItemVideoPreview.getEnable()) {
					if (mcu.getNoticeEventSourceEntities().size() == 0) {
						Toast.makeText(PrimaryActivity.this, getString(R.string.non_alarm_equipment), Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent1 = new Intent(PrimaryActivity.this,NoticeActivity.class);
					// The key_type extra tells NoticeActivity to show the device event source
					// list.
					intent1.putExtra("key_type", "device_event_source");
					startActivity(intent1);
				}else {
					Toast.makeText(PrimaryActivity.this, getString(R.string.deviceNotConnect), Toast.LENGTH_SHORT).show();
					return;
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 44 reports the overlay permission result. On API 23 and above,
		// Settings.canDrawOverlays decides. Below that, only MIUI is checked, through
		// Utils.checkOp with operation 24, and other systems show no toast.
		switch (requestCode) {
			case 44:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {
						// SYSTEM_ALERT_WINDOW permission not granted...
						Toast.makeText(PrimaryActivity.this,getString(R.string.Dispatch_floating_window_permissions_are_not_open),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(PrimaryActivity.this,getString(R.string.Dispatch_floating_window_permissions_open_successfully),Toast.LENGTH_SHORT).show();
					}
				}else {
					//MIUI系统处理
					if (Utils.isMIUI(PrimaryActivity.this)) {
						if (Utils.checkOp(PrimaryActivity.this, 24)) {
							Toast.makeText(PrimaryActivity.this,getString(R.string.Dispatch_floating_window_permissions_open_successfully),Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(PrimaryActivity.this,getString(R.string.Dispatch_floating_window_permissions_are_not_open),Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
		}
		// The superclass is called after the local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * EventBus接收消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage messageEvent) {
		// Runs on the main thread, so views are changed directly. Type 403 carries a Boolean login
		// result in slot 0 of the object array. Type 404 disables the same six items that 403
		// toggles and marks the device disconnected. Type 11 carries a status string.
		switch (messageEvent.getMessageType()) {
			case 403:// 设备登录结果

				if ((Boolean) messageEvent.getObjectArray()[0]) {// 连接设备成功
					clickItemVideoPreview.setEnable(true);
					clickItemFileRetrieve.setEnable(true);
					clickItemMap.setEnable(true);
					clickItemMeeting.setEnable(true);
					clickItemDispatch.setEnable(true);
					clickItemDevice.setInfo(getString(R.string.deviceConnected));
					clickItemGroup.setEnable(true);
				} else {// 连接设备失败
					clickItemVideoPreview.setEnable(false);
					clickItemFileRetrieve.setEnable(false);
					clickItemMap.setEnable(false);
					clickItemMeeting.setEnable(false);
					clickItemDispatch.setEnable(false);
					clickItemDevice.setInfo(getString(R.string.deviceDisconnection));
					clickItemGroup.setEnable(false);
				}
				break;
			case 404:
				clickItemVideoPreview.setEnable(false);
				clickItemFileRetrieve.setEnable(false);
				clickItemMap.setEnable(false);
				clickItemMeeting.setEnable(false);
				clickItemDispatch.setEnable(false);
				clickItemDevice.setInfo(getString(R.string.deviceDisconnection));
				clickItemGroup.setEnable(false);
				break;
			case 11:
				String dirState = (String) messageEvent.getObjectArray()[0];
				dirStateTV.setText(dirState);
				// An empty string hides the status text; any other value shows it with that text.
				if (dirState.equals("")) {
					dirStateTV.setVisibility(View.GONE);
				}else {
					dirStateTV.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the application's reference, unregisters both receivers, the user observer and
		// EventBus, then calls mcu.exitApplication. Destroying this screen therefore also triggers
		// the application exit path.
		Log.i(TAG, "onDestroy");
		mcu.setPrimaryActivity(null);

		unregisterReceiver(mReceiver);
		unregisterReceiver(confBroadcastReceiver);
		UserObserver.unregisterObserver();
		EventBus.getDefault().unregister(this);
		mcu.exitApplication();
		super.onDestroy();
	}

	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rerunning initView and initData rebinds labels in the new language. The listeners
			// from initAction stay attached because findViewById returns the same view objects.
			if (intent.getAction().equals("mcu.language.refresh")) {//刷新语言
				initView();
				initData();
			}
		}
	}

	private void registerConfBroadcastReceiver() {
		// Receives broadcasts with the mcu_action_conf action; the key is read from the
		// mcu_conf_key extra.
		confBroadcastReceiver = new ConfBroadcastReceiver();
		IntentFilter confIntentFilter = new IntentFilter();
		confIntentFilter.addAction("mcu_action_conf");
		registerReceiver(confBroadcastReceiver, confIntentFilter);
	}

	private class ConfBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String confTag = intent.getStringExtra("mcu_conf_key");
			if (confTag.equals("mcu_conf_add")) {

			}
		}
	}

	private void registerAReceiver() {
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("mcu.language.refresh");
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * 点击两次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With successful authorisation, Back only moves the task to the background. Otherwise the
		// first press shows a toast and opens a 3000 ms window, and a second press within it
		// finishes the activity. Example: presses at 0 and 2000 ms finish; presses at 0 and 3500
		// ms show the toast again. exitTime starts at 0, so the first press always shows the
		// toast.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mcu.getAuthEntity().getAuthStatus() == AuthEntity.AUTH_STATUS_SUCCESS) {
					moveTaskToBack(false);
				}else {
					if (System.currentTimeMillis() - exitTime > 3000) {
						Toast.makeText(getApplicationContext(), getString(R.string.MainExitToast), Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
				// Back is consumed in both branches, so the default handling never finishes the
				// activity directly.
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean pathIsRight(String path){
		String pathStr = path;
		// True only when the path equals one of the roots from MCUPath.listAvailableStorage as an
		// exact string; a subfolder of a root does not match.
		for (StorageInfo storageInfo : MCUPath.listAvailableStorage(PrimaryActivity.this)) {
			if (storageInfo.getPath().equals(pathStr)) {
				return true;
			}
		}
		return false;
	}

	public static void sendDeviceListBroadCast(Context context){
		Intent intent = new Intent();
		// Sends an implicit broadcast with the deviceList action and no extras.
		intent.setAction("com.mivibex.deviceList");
		context.sendBroadcast(intent);
	}

	/**
	 * 发送获取PU列表的命令
	 */
	public static void sendCmdGetPulist(MCUApplication mcu,Context context){
		// Builds a query command with the PU list sub-method and sends it on the application's
		// connection; the reply is handled elsewhere.
		BVCU_Command cmd = new BVCU_Command();
		cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_LIST;
		mcu.getConnection().sendCmd(cmd);
	}

	/**
	 * Merges one conference's pending responses into responseUserList. An unlisted conference gets
	 * a new entry that holds rList itself. For a listed conference, each entry of rList is merged
	 * by user name and applier ID. Example: existing [(u1,1)] merged with [(u1,1 new),(u2,2)]
	 * becomes [(u1,1 new),(u2,2)].
	 */
	public static void updatePendingResponseList(String confID, ArrayList<PendingResponseUserStateEntity> rList){
		if(responseUserList == null)
			responseUserList = new ArrayList<PendingResponseUserEntity>();
		boolean isContain = false;
		if(responseUserList.size() == 0){
			PendingResponseUserEntity userEntity = new PendingResponseUserEntity();
			userEntity.setConfID(confID);
			userEntity.setrList(rList);
			responseUserList.add(userEntity);
		}else{
			for(PendingResponseUserEntity pe:responseUserList){
				if(pe.getConfID().equals(confID)){
					isContain = true;
					for(PendingResponseUserStateEntity re:rList){
						updatePendingResponseStateList(pe.getrList(), re);
					}
					break;
				}
			}
			if(!isContain){
				PendingResponseUserEntity userEntity = new PendingResponseUserEntity();
				userEntity.setConfID(confID);
				userEntity.setrList(rList);
				responseUserList.add(userEntity);
			}
		}

	}

	/**
	 * 从所有会议中移除单个用户的pendingreponse
	 *
	 * @param confID 会议id
	 * @param pInfo 用户Pinfo
	 */
	public static void removePendingResponse(String confID,BVCU_Conf_Participator_Info pInfo ){
		// Removes at most one entry: the first one in the matching conference whose user name and
		// applier ID both match. Breaking right after remove stops the for-each before its
		// iterator touches the changed list.
		if(responseUserList!=null && responseUserList.size()>0){
			for(PendingResponseUserEntity pe:responseUserList){
				if(pe.getConfID().equals(confID)){
					for(PendingResponseUserStateEntity re:pe.getrList()){
						if (re.getpInfo().szUserName.equals(pInfo.szUserName) &&
								(re.getpInfo().iApplierID == pInfo.iApplierID)) {
							pe.getrList().remove(re);
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Same removal as the overload above, with the name and applier ID passed directly instead of
	 * read from a participant object.
	 */
	public static void removePendingResponse(String confID,String szUserName,int iApplierID ){
		if(responseUserList!=null && responseUserList.size()>0){
			for(PendingResponseUserEntity pe:responseUserList){
				if(pe.getConfID().equals(confID)){
					for(PendingResponseUserStateEntity re:pe.getrList()){
						if (re.getpInfo().szUserName.equals(szUserName) &&
								(re.getpInfo().iApplierID == iApplierID)) {
							pe.getrList().remove(re);
							break;
						}
					}
					break;
				}
			}
		}
	}

	private static void updatePendingResponseStateList(ArrayList<PendingResponseUserStateEntity> rList,PendingResponseUserStateEntity re){
		// A ListIterator lets a matching entry be replaced in place with set, keeping its
		// position; entries with no match are appended at the end.
		ListIterator<PendingResponseUserStateEntity> rIterator = rList.listIterator();
		boolean isExist = false;
		while(rIterator.hasNext()){
			PendingResponseUserStateEntity r = rIterator.next();
			if(r.getpInfo().szUserName.equals(re.getpInfo().szUserName)
					&& r.getpInfo().iApplierID == re.getpInfo().iApplierID){
				rIterator.set(re);
				isExist = true;
				break;
			}
		}
		if(!isExist)rList.add(re);
	}

	/**
	 * 判断用户是否已经存入会议的pendingResponse列表中
	 *
	 * @param confID 会议id
	 * @param pInfo 申请者ID
	 * @return 是否存入的标志
	 */
	public static boolean isExistForResponseUserList(String confID,BVCU_Conf_Participator_Info pInfo){
		// Only the first entry with that confID is searched, using the same user name plus applier
		// ID match as the removal methods.
		boolean isExist = false;
		for(PendingResponseUserEntity pe:responseUserList){
			if(pe.getConfID().equals(confID)){
				for(PendingResponseUserStateEntity re:pe.getrList()){
					if (re.getpInfo().szUserName.equals(pInfo.szUserName) &&
							(re.getpInfo().iApplierID == pInfo.iApplierID)) {
						isExist = true;
						break;
					}
				}
				break;
			}
		}
		return isExist;
	}

	public void changeEventSourceImage() {
		// Returns early when the application or its alarm list is not available. Otherwise the red
		// icon variant shows when at least one notice is held.
		if (mcu == null || mcu.getNoticeEventSourceEntities() == null) {
			return;
		}
		if (mcu.getNoticeEventSourceEntities().size() > 0) {
			titleEventSourceImage.setImageResource(R.drawable.title_event_source_click_red_selector);
		}else {
			titleEventSourceImage.setImageResource(R.drawable.title_event_source_click_selector);
		}
	}

	/**
	 * 根据ConfBaseInfo获取该会议数据源pu的名称，不是报警数据源会议返回null
	 */
	public static String getEventSourcePuName(BVCU_Conf_BaseInfo conf, Context context) {
		if (conf == null)
			return null;
		// A conference is an alarm source when its name contains either marker and iTimeOut is
		// positive. The PU name is the text before the first '-'. Example: "Cam01-Equipment alarm"
		// with iTimeOut 30 gives "Cam01"; with iTimeOut 0 it gives null.
		if (conf.szName.contains("-设备报警") || conf.szName.contains("-Equipment alarm")) {
			if (conf.iTimeOut > 0) {
				return conf.szName.split("-")[0];
			}else {
				return null;
			}
		}else {
			return null;
		}
	}

	/**
	 * 判断是否为3秒内刚加入的报警数据源会议
	 */
	public static boolean temporaryGroupDirectJoin(BVCU_Conf_BaseInfo baseInfo, MCUApplication mcu) {

		if (getEventSourcePuName(baseInfo, mcu.getApplicationContext()) != null) {
			// Elapsed time since the join time recorded for this conference ID; under 3000 ms
			// counts as just joined. Example: joined at 10000 and now 12500 gives 2500, so true.
			Long nowTime = Long.valueOf(System.currentTimeMillis() - mcu.getJoinConfTimeList().get(baseInfo.szID));
			if (nowTime < 3000) {
				return true;
			}
		}
		return false;
	}

	public static boolean showChannel(BVCU_Conf_BaseInfo base, Context context) {
		// True exactly for conferences that getEventSourcePuName treats as alarm sources.
		return getEventSourcePuName(base, context) != null;
	}

	public static NoticeEventSourceEntity getEventSourceEntity(MCUApplication mcu) {
		// In landscape layout, reads from MainActivityT6A or MainActivity using the portrait test;
		// otherwise reads from the vertical preview activity.
		if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
			if (Utils.isPortraitMainActivity()) {
				return mcu.getMainActivityT6A().getEventSourceEntity();
			}else {
				return mcu.getMainActivity().getEventSourceEntity();
			}
		}else {
			return mcu.getPreviewVideoVerticalActivity().getEventSourceEntity();
		}
	}

	/**获取打开播放界面的来源 Alarm ，空字符表示未打开*/
	public static String getIntentType(MCUApplication mcu) {
		if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
			// The null check accepts either main activity, but the portrait test alone picks which
			// one is read. "" is returned when no preview activity for the current layout is
			// registered.
			if (mcu.getMainActivity() != null || mcu.getMainActivityT6A() != null) {
				if (Utils.isPortraitMainActivity()) {
					return mcu.getMainActivityT6A().getIntentType();
				}else {
					return mcu.getMainActivity().getIntentType();
				}
			}
		}else {
			if (mcu.getPreviewVideoVerticalActivity() != null) {
				return mcu.getPreviewVideoVerticalActivity().getIntentType();
			}
		}

		return "";
	}

	public static void setIntentType(MCUApplication mcu, String status) {
		// Picks the target activity the same way getIntentType does; when none is registered, the
		// status is not stored anywhere.
		if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
			if (mcu.getMainActivity() != null || mcu.getMainActivityT6A() != null) {
				if (Utils.isPortraitMainActivity()) {
					mcu.getMainActivityT6A().setIntentType(status);
				}else {
					mcu.getMainActivity().setIntentType(status);
				}
			}
		}else {
			if (mcu.getPreviewVideoVerticalActivity() != null) {
				mcu.getPreviewVideoVerticalActivity().setIntentType(status);
			}
		}
	}

	public static boolean isSingleChat(String pu){
		if (pu == null) {
			return false;
		}
		// An ID containing "CONF_" anywhere is a conference, so false; any other non-null ID is a
		// one-to-one chat.
		if (pu.contains("CONF_")) {
			return false;
		}else {
			return true;
		}
	}

	public static ChatMsgEntity getChatMsgForToken(ArrayList<ChatMsgEntity> chats, int token){
		// Linear scan returning the first message with that token, or null when none matches.
		for (ChatMsgEntity chat : chats) {
			if (chat.getToken() == token) {
				return chat;
			}
		}
		return null;
	}

	public static void removeChatMsgForToken(ArrayList<ChatMsgEntity> chats, int token){
		// Holds the list's own lock while scanning, so code that also synchronises on it sees a
		// consistent list. The break right after remove ends the for-each before its iterator
		// would detect the change.
		synchronized (chats) {
			for (ChatMsgEntity chat : chats) {
				if (chat.getToken() == token) {
					chats.remove(chat);
					break;
				}
			}
		}
	}

	public static boolean sameVersionForMCUPro(){
		// Returns true unconditionally.
		return true;
	}
}
