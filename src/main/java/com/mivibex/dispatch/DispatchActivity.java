/*
 * Hosts the dispatch home screen: a three-page ViewPager (conversations, contacts, my page) with
 * tab buttons, an action-bar menu, and an offline banner. EventBus events and conference callbacks
 * come in on the main thread and are mostly turned into messages on the main-looper handler, which
 * refreshes the conversation list, rewrites chat display names, and drives the group-creation
 * progress dialog. Creating a group is a chain: a successful create response posts
 * DISPATCH_CONF_CREATE, the handler shows the dialog and polls once a second until this device and
 * the low admin appear in the conference, and dismissing the dialog adds the chosen users and
 * opens the chat screen.
 */
package com.mivibex.dispatch;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.FragmentAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.dialog.FullCallingDialog;
import com.mivibex.dispatch.entity.AddUserEntity;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.fragment.DispatchContactsFragment;
import com.mivibex.dispatch.fragment.DispatchConversationFragment;
import com.mivibex.dispatch.fragment.DispatchMyFragment;
import com.mivibex.dispatch.tree.Node;
import com.mivibex.framework.bvcu.BVCU_SessionEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.storage.StorageAction;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SixPalaceMainActivity;
import com.mivibex.mcu.StorageInfo;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.FloatConfSpeakView;
import com.mivibex.view.zbar.QrConfig;
import com.mivibex.view.zbar.QrManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispatchActivity extends MainBaseActivity implements View.OnClickListener{

	private final String TAG = "DispatchActivity";
	private ViewPager mViewPager;
	private ImageView searchDeviceBtn;
	private Button conversationBtn;
	private Button contactsBtn;
	private Button myBtn;
	/**
	 * Public static and starts empty.
	 */
	public static String joinOtherConfID = "";
	private MCUApplication mcu;
	/**
	 * Private handler code used only for the one-second polling loop that decides when the
	 * group-creation dialog may close.
	 */
	private final static int DIALOG_GROUP_CREATING_DISMISS = 599;
	/**
	 * Public handler codes, all handled in the handler below; 799 starts the group-creation flow
	 * and 800 starts the display-name rewrite loop.
	 */
	public static final int DISPATCH_CHAT_LIST = 701;
	public static final int DISPATCH_CHAT_LIST_DEL_BTN = 702;
	public static final int DISPATCH_CONF_CREATE = 799;
	public static final int DISPATCH_UPDATE_MSG_NAME_DEVICE_ID = 800;
	private ProgressDialog dialogGroupCreating;
	private Gson gson = new Gson();
	private SharedTools sharedTools;

	private BVCU_UCFG_UserGroup group;
	private String departmentNameAll = "";

	private DispatchConversationFragment conversationFragment;
	private DispatchContactsFragment contactsFragment;
	private DispatchMyFragment myFragment;

	private RelativeLayout disconnectedLayout;
	private TextView disConnectText;

	private MenuItem searchDeviceItem;
	private MenuItem createGroupItem;
	private MenuItem openVideoItem;
	private MenuItem fullCallingItem;

	/**
	 * Chat messages whose names contain a device id; onEvent case 605 fills it and the
	 * DISPATCH_UPDATE_MSG_NAME_DEVICE_ID case consumes and clears it.
	 */
	ArrayList<ChatMsgEntity> msgDeviceIDList = new ArrayList<ChatMsgEntity>();
	/**
	 * Conference created most recently; set in the DISPATCH_CONF_CREATE case before the dialog is
	 * shown, because the dialog's dismiss listener reads its ID and name.
	 */
	private BVCU_Conf_Info dialogGroupCreatingConfInfo = null;


	/**
	 * Bound to the main looper, so every case runs on the UI thread even when a message is sent
	 * from a worker thread; onDestroy removes pending messages, which also stops both retry loops.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String confID;
			switch (msg.what) {
			case DIALOG_GROUP_CREATING_DISMISS:
				// 等新建的会议中有自己和管理员的信息后再关闭对话框
				confID = (String) msg.obj;
				// Polling step: if either participant is still missing, the same message is
				// re-sent after 1000 ms with the same conference ID, so the dialog stays up until
				// both are present.
				BVCU_Conf_Participator_Info meParticipatorInfo = ConfUtils.getMeParticipatorInfo(confID);
				BVCU_Conf_Participator_Info lowAdminPinfo = PrimaryActivity.getLowAdminPinfo(confID);
				if (null == meParticipatorInfo || null == lowAdminPinfo) {
					BVHandlerUtils.sendMessageDelayed(handler, DIALOG_GROUP_CREATING_DISMISS, confID, 1000);
				} else {
					// Dismissing triggers the OnDismissListener set in initAction, which does the
					// real participant-adding work.
					dialogGroupCreating.dismiss();
				}
				break;	
			case DISPATCH_CHAT_LIST:
				conversationFragment.updateGroup();
				break;
			case DISPATCH_CHAT_LIST_DEL_BTN:
				GroupEntity groupEntity = (GroupEntity)msg.obj;
				conversationFragment.deleteAndUpdateGroup(groupEntity);
				break;
			case DISPATCH_CONF_CREATE:
				BVCU_Conf_Info confInfo = (BVCU_Conf_Info)msg.obj;
				dialogGroupCreatingConfInfo = confInfo;
				Log.i(TAG, "dialogGroupCreatingConfInfo.szID:" + dialogGroupCreatingConfInfo.baseInfo.szID);
				// Requests fresh conference details so the participant lookups in the polling case
				// can eventually succeed.
				IMControl.getConfInfo(confInfo.baseInfo.szID);
				dialogGroupCreating.setTitle("");
				dialogGroupCreating.setMessage(getString(R.string.Dispatch_being_processed));
				dialogGroupCreating.setCancelable(false);
				dialogGroupCreating.show();
				// The first poll runs one second after the dialog appears.
				BVHandlerUtils.sendMessageDelayed(handler, DIALOG_GROUP_CREATING_DISMISS, confInfo.baseInfo.szID, 1000);
				break;
			case DISPATCH_UPDATE_MSG_NAME_DEVICE_ID:
				// User data is needed to map a device to a user; until the query is ready the
				// message is re-sent every 2000 ms and the list is kept.
				if(UserObserver.userQueryReady()){
					ChatListDBTools chatDbTools = ChatListDBTools.getInstance();
					chatDbTools.openDatabase();

					if(msgDeviceIDList == null){
						msgDeviceIDList = new ArrayList<ChatMsgEntity>();
					}
					for (ChatMsgEntity entity : msgDeviceIDList) {
						BVCU_UCFG_User user = null;
						// Each entity's name is a device id; it is resolved to an online
						// participant and then to a user by that participant's user name. Entities
						// with no match are skipped and keep their old display name.
						BVCU_Conf_Participator_Info oneOnlinePInfoWithMeForDeviceID = ConfUtils.getOneOnlinePInfoWithMeForDeviceID(entity.getName());
						if(oneOnlinePInfoWithMeForDeviceID != null){
							user = UserObserver.getUserForUserName(oneOnlinePInfoWithMeForDeviceID.szUserName);
						}
						if(user != null){
							// Display names take the form "name (id)"; for example sName "Desk"
							// and sId "d7" give "Desk (d7)".
							chatDbTools.updateDisplayNameForMsgName(entity.getName(), user.sName + " (" + user.sId + ")");
						}
					}

					chatDbTools.closeDatabase();
					// Cleared after the pass so a later case 605 starts from a new list.
					msgDeviceIDList.clear();

					//更新界面信息
					EventBus.getDefault().post(new EventBusMessage(202));
				}else{
					handler.sendEmptyMessageDelayed(DISPATCH_UPDATE_MSG_NAME_DEVICE_ID, 2000);
				}
				break;
			default:
				break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run before initData and initAction, since those use the fragments and
		// buttons it creates; EventBus registration comes last so no event arrives before the
		// views exist.
		setContentView(R.layout.activity_dispatch);

		//设置状态栏颜色
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);

		mcu = (MCUApplication) getApplicationContext();

		Toolbar mcuToolbar = (Toolbar)findViewById(R.id.dispatch_activity_toolbar);

		setSupportActionBar(mcuToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mcu.setDispatchActivity(this);
		sharedTools = mcu.getSharedTools();

		FloatConfSpeakView.getInstance(this).setVisibility(View.VISIBLE);
		initView();

		initData();
		initAction();

		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dispatch_menu, menu);

		// The items are stored so onOptionsItemSelected can compare item ids against them.
		searchDeviceItem = menu.findItem(R.id.action_SearchDevice);
		createGroupItem = menu.findItem(R.id.dispatch_menu_create_group);
		fullCallingItem = menu.findItem(R.id.dispatch_menu_full_calling);
		openVideoItem = menu.findItem(R.id.dispatch_menu_open_video);

		searchDeviceItem.setVisible(false);
		openVideoItem.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to return true, so the selection counts as handled even for
		// ids not listed here.
		super.onOptionsItemSelected(item);

		Intent intent = null;

		if(item.getItemId() == android.R.id.home){
			finish();
		}else if(item.getItemId() == searchDeviceItem.getItemId()){
			intent = new Intent(DispatchActivity.this, DispatchUserSearchActivity.class);
		}else if(item.getItemId() == createGroupItem.getItemId()){
			intent = new Intent(DispatchActivity.this, DispatchUserActivity.class);
		}else if(item.getItemId() == fullCallingItem.getItemId()){
			intent = new Intent(DispatchActivity.this, DispatchUserActivity.class);
			// Same user-picker screen as create group, with the isFullCall extra set to true.
			intent.putExtra("isFullCall", true);
		}else if(item.getItemId() == R.id.dispatch_menu_open_video){
			intent = new Intent(DispatchActivity.this, OpenVideoListActivity.class);
		} else if (item.getItemId() == R.id.dispatch_menu_scanner_join_conf) {
			// Scanning to join needs a login; without one a toast is shown and nothing else runs.
			if(!mcu.getMcuShareDate().isLogin()){
				Toast.makeText(this, getString(R.string.device_offline), Toast.LENGTH_LONG).show();
				return true;
			}

			//关闭本地录像
			Utils.closeTransAndRecord(mcu);
			// Local recording is closed first; if the shutter flag is still set afterwards,
			// scanning is refused with a photo toast.
			if(StorageAction.getPresShutter()){
				ToastUtils.showToast(mcu, mcu.getString(R.string.PhotoToast));
				return true;
			}

			// Car-plate and face recognition each have to be both initialised and enabled to block
			// scanning; the combined case is tested first so that the message names both when both
			// are active.
			if(VideoPreviewFaceCarHelper.getInstance().isAlreadyInitCar() && mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable
					&& VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace() && FaceHelper.getLocalFaceParam().bFaceCheck){
				Toast.makeText(mcu, R.string.CloseCarAndFaceRecognition, Toast.LENGTH_SHORT).show();
				Log.i(TAG, "请先关闭车牌和人脸识别");
				return true;

			}else if(VideoPreviewFaceCarHelper.getInstance().isAlreadyInitCar() && mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable){
				Toast.makeText(mcu, R.string.CloseCarRecognition, Toast.LENGTH_SHORT).show();
				Log.i(TAG, "请先关闭车牌识别");
				return true;

			}else if(VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace() && FaceHelper.getLocalFaceParam().bFaceCheck){
				Toast.makeText(mcu, R.string.CloseFaceRecognition, Toast.LENGTH_SHORT).show();
				Log.i(TAG, "请先关闭人脸识别");
				return true;
			}

			QrConfig qrConfig = new QrConfig.Builder()
					.setDesText("(识别二维码)")// 扫描框下文字
					.setShowDes(false)// 是否显示扫描框下面文字
					.setShowLight(true)// 显示手电筒按钮
					.setShowTitle(true)// 显示Title
					.setShowAlbum(true)// 显示从相册选择按钮
					.setIsOnlyCenter(false)// 是否只识别框中内容
					.setTitleText(getString(R.string.ScanningJoinGroup))// Title文字
					.setTitleTextColor(0xFFFFFFFF)// 字体颜色
					.setShowZoom(false)// 是否开启缩放条
					.setCornerColor(0xFFFFFFFF)// 设置扫描框颜色
					.setLineColor(Color.WHITE)// 设置扫描线颜色
					.setLineSpeed(3000)// 设置扫描线速度
					.setScanType(1)// 设置扫码类型
					.setScanViewType(1)// 设置扫描框类型
					.setCustombarcodeformat(25)// 自定义条码格式
					.setPlaySound(true)// 是否扫描成功后bi~的声音提示
					.setNeedCrop(true)//是否需要识别后裁剪二维码图片
					.create();

			QrManager.getInstance().init(qrConfig).startScan(DispatchActivity.this, new QrManager.OnScanResultCallback() {
				@Override
				public void onScanSuccess(String result) {
					Log.i(TAG, "result: " + result);

					try {

						IMControl.JsonCmdEntity jsonCmd = null;
						//解码
						String base64Result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
						Log.i(TAG, "base64Result=" + base64Result);

						ScanResultEntity resultEntity = gson.fromJson(base64Result, ScanResultEntity.class);
						String id = resultEntity.id;
						Log.i(TAG, "id=" + id);

						jsonCmd = new IMControl.JsonCmdEntity();
						// The scanned id is appended to the share-join path; an id of "abc" gives
						// "/imgroup/members/add/byshare/abc".
						jsonCmd.url = "/imgroup/members/add/byshare/" + id ;
						jsonCmd.data = "";

						String json = gson.toJson(jsonCmd);
						Log.i(TAG, "json=" + json);

						IMControl.jsonCmdForControl("", json);
					} catch (Exception e) {
						ToastUtils.showToastInCenter(getApplicationContext(), getString(R.string.QRcode_format_incorrect));
						Log.w(TAG, "Auth scan error = " + e.toString());
					}
				}
			});
		}else if(item.getItemId() == R.id.dispatch_menu_setting){
			intent = new Intent(DispatchActivity.this, DispatchSettingActivity.class);
		}

		if(intent != null){
			startActivity(intent);
		}

		return true;
	}

	@Override
	protected void onDestroy(){
		// Drops queued handler messages so the one-second and two-second retry loops stop after
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		// finish() already unregisters, so the check prevents a second unregister here.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner follows the login state each time the screen returns to the foreground; the
		// offline result code chooses between the repeat-login text and the plain disconnect text.
		if(mcu.getMcuShareDate().isLogin()){
			disconnectedLayout.setVisibility(View.GONE);
		}else{
			//掉线了
			disconnectedLayout.setVisibility(View.VISIBLE);
			if(BVCU_SessionEvent.iOfflineResult == -61440){//其他设备登陆相同的用户名
				disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
			}else{
				disConnectText.setText(getString(R.string.Disconnection));
			}
		}
		Log.d(TAG, "\u00b7\u00b7\u00b7\u00b7onResume");
	}

	@Override
	public void finish() {
		super.finish();

		// Clears the application's reference to this activity and stops event delivery as soon as
		// the activity finishes, before onDestroy runs.
		mcu.setDispatchActivity(null);
		EventBus.getDefault().unregister(this);

		// When the stored start-activity value is 3, leaving this screen opens
		// SixPalaceMainActivity.
		if(mcu.getMcuShareDate().getStartActivity() == 3){
			Intent intent = new Intent(DispatchActivity.this, SixPalaceMainActivity.class);
			startActivity(intent);
		}
	}

	private void initView() {

		searchDeviceBtn = (ImageView)findViewById(R.id.search_device_btn);
		disconnectedLayout = (RelativeLayout)findViewById(R.id.dispatch_disConnected_layout_id);
		disConnectText = (TextView)findViewById(R.id.dispatch_disconnect_text);
		// A global UI feature value of -1 means no override, so the text size from the layout
		// stays; the three button sizes below follow the same rule.
		int disConnectTextSize = DeviceManager.getUIGlobalFeature(IUIFeature.DispatchActivity_disConnectText_setTextSize, -1);
		if(disConnectTextSize != -1){
			disConnectText.setTextSize(disConnectTextSize);
		}

		mViewPager = (ViewPager) findViewById(R.id.dispatch_activity_page);

		// The fragments are created here and only added to the pager in initData; their order sets
		// page indexes 0, 1 and 2 used by onClick and changeColor.
		conversationFragment = new DispatchConversationFragment();
		contactsFragment = new DispatchContactsFragment();
		myFragment = new DispatchMyFragment();

		conversationBtn = (Button)findViewById(R.id.dispatch_activity_conversation_btn);
		contactsBtn = (Button)findViewById(R.id.dispatch_activity_group_btn);
		myBtn = (Button)findViewById(R.id.dispatch_activity_my_btn);

		int conversationSize = DeviceManager.getUIGlobalFeature(IUIFeature.DispatchActivity_conversationBtn_setTextSize, -1).intValue();
		if (conversationSize != -1) {
			conversationBtn.setTextSize(conversationSize);
		}
		int contactsSize = DeviceManager.getUIGlobalFeature(IUIFeature.DispatchActivity_contactsBtn_setTextSize, -1).intValue();
		if (contactsSize != -1) {
			contactsBtn.setTextSize(contactsSize);
		}
		int mySize = DeviceManager.getUIGlobalFeature(IUIFeature.DispatchActivity_myBtn_setTextSize, -1).intValue();
		if (mySize != -1) {
			myBtn.setTextSize(mySize);
		}
	}

	private void initData(){
		List<Fragment> fragmentList=new ArrayList<>();
		fragmentList.add(conversationFragment);
		fragmentList.add(contactsFragment);
		fragmentList.add(myFragment);

		// The adapter gets the list in the same order the tab buttons use.
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(adapter);

		//设置页面切换动画
		mViewPager.setPageTransformer(true,new ZoomOutPageTransformer());
	}

	private void initAction(){
		searchDeviceBtn.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		conversationBtn.setOnClickListener(this);
		contactsBtn.setOnClickListener(this);
		myBtn.setOnClickListener(this);

		dialogGroupCreating = new ProgressDialog(this);
		// Runs after the polling loop dismisses the dialog; it turns the picked users in
		// DispatchUserActivity.addUserList into conference participants.
		dialogGroupCreating.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Toast.makeText(DispatchActivity.this,
						getString(R.string.Dispatch_create_success),
						Toast.LENGTH_SHORT).show();

				ArrayList<BVCU_Conf_Participator_Info> participators = new ArrayList<BVCU_Conf_Participator_Info>();
				ArrayList<PendingResponseUserStateEntity> userStateList = new ArrayList<>();
				for (UserEntity entity : DispatchUserActivity.addUserList) {
					ArrayList<BVCU_UCFG_User_Online> usersOnline = UserObserver.getUserOnlineListForUserName(entity.getName());
					// A user with no online session becomes one participant, built from the stored
					// participator info or, when that is null, from the "CU_" id and the user name
					// alone; no pending-response state is recorded for it.
					if (usersOnline.isEmpty()) {
						BVCU_Conf_Participator_Info participator = new BVCU_Conf_Participator_Info();
						if(entity.getpInfo() == null){
							participator.szID = "CU_";
							participator.szUserName = entity.getName();
						}else{
							participator.szID = entity.getpInfo().szID;
							participator.szUserName = entity.getName();
							participator.szAddr = entity.getpInfo().szAddr;
							participator.iApplierID = entity.getpInfo().iApplierID;
						}

						participator.szAliasName = entity.getDisplayName();
						participators.add(participator);
					} else {
						// An online user becomes one participant per online session, each with a
						// pending state of 0; the session matching this device's applier ID and
						// login user name is skipped because the creator is already in the
						// conference.
						for (BVCU_UCFG_User_Online online : usersOnline) {
							if (online.iApplierID == mcu.getApplierID() && entity.getName().equals(mcu.getServerParam().szUserName)) {
								// 创建会议时，不需要将自己再添加一次
								continue;
							}
							BVCU_Conf_Participator_Info participator = new BVCU_Conf_Participator_Info();
							participator.szID = online.szDevID;
							participator.szUserName = entity.getName();
							participator.szAddr = online.szAddr;
							participator.iApplierID = online.iApplierID;
							participator.szAliasName = entity.getDisplayName();
							participators.add(participator);
							PendingResponseUserStateEntity state = new PendingResponseUserStateEntity();
							state.setpInfo(participator);
							state.setState(0);
							userStateList.add(state);
						}
					}
				}

				// The shared pick list is cleared so the next creation starts empty.
				DispatchUserActivity.addUserList.clear();
				PrimaryActivity.updatePendingResponseList(dialogGroupCreatingConfInfo.baseInfo.szID, userStateList);

				//通知聊天界面刷新
				if(mcu.getNewMsgActivity() != null){
					BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_PENDING_RESPONSE_UPDATE, dialogGroupCreatingConfInfo.baseInfo.szID);
				}

				/**
				 * 将添加的用户转到新的页面去做标记
				 */
				for (BVCU_Conf_Participator_Info pInfo : participators) {
					// Each add returns a token that is stored with its participant in
					// AddUserActivity.addUserListForResult for later matching.
					int nRet = IMControl.confParticipatorAdd(dialogGroupCreatingConfInfo.baseInfo.szID, pInfo);
					AddUserEntity addUserEntity = new AddUserEntity();
					addUserEntity.setpInfo(pInfo);
					addUserEntity.setToken(nRet);
					AddUserActivity.addUserListForResult.add(addUserEntity);
				}

				/** 将会议信息带入到聊天界面 */
				Intent intent = new Intent();
				intent.putExtra("titleName", dialogGroupCreatingConfInfo.baseInfo.szName);
				intent.putExtra("confID", dialogGroupCreatingConfInfo.baseInfo.szID);
				// Public conferences open the chat as a full call with fullCallUser 1; an active
				// call adds the AutoStart state.
				if(ConfUtils.isPublicConf(dialogGroupCreatingConfInfo.baseInfo)){
					intent.putExtra("isFullCall", true);
					intent.putExtra("fullCallUser", 1);
				}
				if(mcu.isCall()){
					intent.putExtra("state", "AutoStart");
				}
				intent.setClass(DispatchActivity.this, NewMessageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
			}
		});

		// The root storage path is chosen first, then the saved record_path is checked against the
		// device's available storage roots.
		if(Utils.haveRoot(MCUPath.MCU_PATH_CUSTOMIZE,this)){
			MCUPath.MCU_PATH_ROOT = MCUPath.getDefaultPath(this);
		}else{
			MCUPath.MCU_PATH_ROOT = MCUPath.getBuiltPath(this);
		}
		// If the saved path is not an available root it is reset to the default or built path; on
		// this branch no subfolders are created.
		if(!pathIsRight(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT))){
			Log.e(TAG, "path is not right!");
			if(Utils.haveRoot(MCUPath.MCU_PATH_CUSTOMIZE,this)){
				sharedTools.setShareString("record_path", MCUPath.getDefaultPath(this));
			}else{
				sharedTools.setShareString("record_path", MCUPath.getBuiltPath(this));
			}
		}else{
			// Otherwise the customize and common subfolders are created under the saved path.
			MCUPath.creatFile(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_CUSTOMIZE);
			MCUPath.creatFile(sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT) + MCUPath.MCU_PATH_COMMON);
		}
	}

	private void showFullCallingDialog(String confID){
		FullCallingDialog fullCallingDialog = new FullCallingDialog(this);
		fullCallingDialog.setConfID(confID);
		fullCallingDialog.action();
	}

	@Override
	public void onClick(View v) {
		// The tab buttons move the pager and restyle the buttons together; swiping restyles them
		// through MyOnPageChangeListener.
		if(v.getId() == searchDeviceBtn.getId()){
			Intent intent = new Intent(DispatchActivity.this, DispatchUserSearchActivity.class);
			startActivity(intent);
		}else if(v.getId() == conversationBtn.getId()){
			mViewPager.setCurrentItem(0);
			changeColor(0);
		}else if(v.getId() == contactsBtn.getId()){
			mViewPager.setCurrentItem(1);
			changeColor(1);
		}else if(v.getId() == myBtn.getId()){
			mViewPager.setCurrentItem(2);
			changeColor(2);
		}
	}

	public List<Node> getUserNodes() {
		// Delegates to the contacts fragment.
		return contactsFragment.getUserNodes();
	}

	/**
	 * Gson fills these fields by name from the decoded QR JSON; only id is read.
	 */
	private class ScanResultEntity{
		private String create_time;
		private String expire_time;
		private String groupid;
		private String id;
	}

	/**
	 * ViewPager滑动切换
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// Keeps the tab buttons in step with pages changed by swiping.
			changeColor(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	}

	/**
	 * 加入其他会议
	 * @param confid
	 */
	public void joinOtherConf(String confid, String psd){
		// Joins as this participant with the given password and an empty alias; a negative token
		// is shown to the user as "error" followed by the code.
		BVCU_Conf_Participator_Join meInfo = new BVCU_Conf_Participator_Join();

		meInfo.szPassword = psd;
		meInfo.szAliasName = "";

		int nToken = IMControl.confParticipatorJoin(confid, meInfo);
		if(nToken < 0){
			Toast.makeText(DispatchActivity.this, "error" + nToken, Toast.LENGTH_SHORT).show();
		}
	}

	private void updateMsgName(){
		ChatListDBTools chatDbTools = ChatListDBTools.getInstance();
		chatDbTools.openDatabase();
		// Every known user's chat display name is rewritten in the "name (id)" form, matched by
		// user id.
		for (int i=0; i<UserObserver.getAllUsers().size(); ++i) {
			BVCU_UCFG_User user = UserObserver.getAllUsers().get(i);
			chatDbTools.updateDisplayNameForUserName(user.sId, user.sName + " (" + user.sId + ")");
		}
		chatDbTools.closeDatabase();
	}

	/**
	 * 获取部门全称
	 * @param sGroupID
	 */
	private void getDepartmentNameAll(String sGroupID){
		// Builds the full department path by walking up parent ids and prepending each level,
		// using the abbreviation when present and otherwise the name. Starting from an empty
		// departmentNameAll, a leaf "Team" whose parent is "Sales" gives "Team" then "Sales /
		// Team". Callers must reset departmentNameAll first because it accumulates, and the walk
		// stops at an unknown group or an empty parent id.
		group = UserObserver.getUserGroupNameForID(sGroupID);
		if(group == null) return;

		if(!TextUtils.isEmpty(departmentNameAll)){
			departmentNameAll = " / " + departmentNameAll;
		}

		if(TextUtils.isEmpty(group.sAbbreviation)){
			departmentNameAll = group.sName + departmentNameAll;
		}else{
			departmentNameAll = group.sAbbreviation + departmentNameAll;
		}

		if(!TextUtils.isEmpty(group.sParentId)){
			getDepartmentNameAll(group.sParentId);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage mcuEvent){
		switch (mcuEvent.getMessageType()){
			case 101:
				//发送更新群组列表消息
				handler.sendEmptyMessage(DISPATCH_CHAT_LIST);
				break;
			case 102: //更新群组置顶设置
				// The event carries the group id and the pin flag as the first two objects; the
				// flag is saved to the chat database before the list is redrawn.
				String groupID = (String)mcuEvent.getObjectArray()[0];
				boolean isTop = (Boolean)mcuEvent.getObjectArray()[1];
				ChatListDBTools chatDbTools = ChatListDBTools.getInstance();
				chatDbTools.openDatabase();
				chatDbTools.setGroupPinned(groupID, isTop);
				chatDbTools.closeDatabase();
				conversationFragment.updateGroup();
				break;
			case 603:
				//延时更新群组列表
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(2000);
							handler.sendEmptyMessage(DISPATCH_CHAT_LIST);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}).start();
				break;
			case 605:
				//更新消息名称_DEVICE_ID
				ChatListDBTools chatDbTools2 = ChatListDBTools.getInstance();
				chatDbTools2.openDatabase();

				if(msgDeviceIDList == null){
					msgDeviceIDList = new ArrayList<ChatMsgEntity>();
				}
				// The list is replaced with messages whose names contain a "CU_" or "UA_" device
				// id, and the handler then rewrites their display names once user data is ready.
				msgDeviceIDList = chatDbTools2.getChatMsgContainDeviceID("CU_");
				msgDeviceIDList.addAll(chatDbTools2.getChatMsgContainDeviceID("UA_"));
				chatDbTools2.closeDatabase();

				handler.sendEmptyMessage(DISPATCH_UPDATE_MSG_NAME_DEVICE_ID);

				break;
			case 609:
				String confIdemp = (String)mcuEvent.getObjectArray()[0];
				Log.i(TAG, "removeConfID:" + confIdemp);
				conversationFragment.deleteAndUpdateGroup(confIdemp);
				break;
			case 901:
				// Banner control codes: 0 shows the plain disconnect text, 1 hides the banner, 2
				// shows the repeat-login text; other values change nothing.
				int visibility = (Integer)mcuEvent.getObjectArray()[0];
				if(visibility == 0){
					disconnectedLayout.setVisibility(View.VISIBLE);
					disConnectText.setText(getString(R.string.Disconnection));
				}else if(visibility == 1){
					disconnectedLayout.setVisibility(View.GONE);
				}else if(visibility == 2){
					disconnectedLayout.setVisibility(View.VISIBLE);
					disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
				}
				break;
			case 401:
				myFragment.disable();
				break;
			case 702:
				myFragment.update();
				break;
			default:
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConfEventBean confEventBean){
		switch (confEventBean.getSubMethod()){
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
				EventBus.getDefault().post(new EventBusMessage(601));
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE:
				Log.i(TAG, "BVCU_SUBMETHOD_CONF_CREATE,bean.getType():"+confEventBean.getType());
				// A successful create response refreshes the conference list and packs the
				// returned base info and the single returned participator into a conference info
				// for the handler; a failed response only shows a toast. Event 601 is posted in
				// every CONF_CREATE case.
				if (confEventBean.getType() == ConfManager.CmdResponse) {
					if (ConfObserver.isSuccess(confEventBean.getResult())) {
						IMControl.getConfList(3);	// 刷新会议列表

						BVCU_Conf_BaseInfo base = (BVCU_Conf_BaseInfo)confEventBean.getDataObjects()[0];
						BVCU_Conf_Participator_Info participator = (BVCU_Conf_Participator_Info)confEventBean.getDataObjects()[1];

						BVCU_Conf_Info confInfo = new BVCU_Conf_Info();
						confInfo.baseInfo = base;
						confInfo.pParticipators = new BVCU_Conf_Participator_Info[]{participator};

						BVHandlerUtils.sendMessage(handler, DISPATCH_CONF_CREATE, confInfo);
					} else {
						Toast.makeText(this, getString(R.string.Dispatch_failed_to_create_group), Toast.LENGTH_SHORT).show();
					}
				} else {
					confEventBean.getType();
				}
				EventBus.getDefault().post(new EventBusMessage(601));

				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:
				// The deleted conference's id is the first data object and is removed from the
				// conversation list.
				String deleteConfID = (String)confEventBean.getDataObjects()[0];
				Log.i(TAG, "deleteConfID:" + deleteConfID);

				conversationFragment.deleteAndUpdateGroup(deleteConfID);

				break;
			default:
				break;
		}//end switch
	}

	private void changeColor(int position) {
		// Positions 0 to 2 match the pager pages; the selected button gets the focus colours and a
		// short slide animation, and any other position changes nothing.
		if(position == 0){
			focusBtnChangeView(conversationBtn);
			noFocusBtnChangeView(contactsBtn);
			noFocusBtnChangeView(myBtn);

			conversationBtn.startAnimation(Utils.getAnimation(100, 0f, 0f, 0f, 50f));
		}else if(position == 1){
			noFocusBtnChangeView(conversationBtn);
			focusBtnChangeView(contactsBtn);
			noFocusBtnChangeView(myBtn);

			contactsBtn.startAnimation(Utils.getAnimation(100, 0f, 0f, 0f, 50f));
		}else if(position == 2){
			noFocusBtnChangeView(conversationBtn);
			noFocusBtnChangeView(contactsBtn);
			focusBtnChangeView(myBtn);

			myBtn.startAnimation(Utils.getAnimation(100, 0f, 0f, 0f, 50f));
		}
	}

	private void focusBtnChangeView(Button button) {
		button.setBackgroundColor(getResources().getColor(R.color.bw_main_button_bg));
		button.setTextColor(getResources().getColor(R.color.bw_white));
	}

	private void noFocusBtnChangeView(Button button) {
		button.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
		button.setTextColor(getResources().getColor(R.color.bw_black));
	}

	/**
	 * Linear search by exact ID match over conferences that include this user.
	 */
	private boolean confExist(String ConfId){
		ArrayList<BVCU_Conf_BaseInfo> confList = ConfObserver.getBaseInfosWithinMe();
		for (BVCU_Conf_BaseInfo conf : confList) {
			if(conf.szID.equals(ConfId))
				return true;
		}
		return false;
	}

	/**
	 * True only when the given path exactly equals the path of one of the available storage roots;
	 * a subfolder of a root does not match.
	 */
	private boolean pathIsRight(String putPath){
		List<StorageInfo> storageInfoList = MCUPath.listAvailableStorage(this);
		String sdPath = putPath;
		boolean bRight = false;
		for (StorageInfo storageInfo : storageInfoList) {
			if(storageInfo.getPath().equals(sdPath)){
				bRight = true;
			}
		}
		return bRight;
	}
}
