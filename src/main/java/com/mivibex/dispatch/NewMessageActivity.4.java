package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.PendingResponseUserEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.ConfStartView;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.framework.bvcu.BVCU_SessionEvent;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.storage.AudioPlayerUtils;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSync2;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.FloatConfSpeakView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

	public BVCU_Conf_BaseInfo confBaseInfo;
	private ArrayList<UserEntity> userList;
	private ArrayList<UserEntity> onLineUserInMeetingList;
	private TextView disConnectText;
	private MCUApplication mcu;
	private RelativeLayout disconnectedLayout;
	private Receiver mReceiver;
	private UserEntity meEntity;
	protected boolean bSingleChat;
	protected boolean isFullCall;
	protected boolean FCspeak;
	protected int fullCallUser;
	private boolean bSpeak;
	private BVCU_Conf_Participator_Info speakingPInfo;
	private int videoToken;
	
	private HashMap<String, Integer> userStateList;
	/**
	 * 组名称
	 */
	public String titleName;
	public String sourceUserName;
	public String confID;
	public BottomSheetDialog newMessageChatDialog;
	private String eventSourceDeviceID;
	private ConfStartView confStartView;
	private String tempLastConfID;
	public NewMessageChatWindow newMessageChatWindow;
	protected Gson gson;
	public List<ChatMsgEntity> mDataArrays;
	public Handler chatMsgHandler;
	private FileSync2 fileSync2;
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("NewMessageActivityTAG", "··· onStart");
		// The floating speak view is hidden while this screen is shown, and finish() makes it
		// visible again.
		FloatConfSpeakView.getInstance(NewMessageActivity.this).setVisibility(View.GONE);
		refreshUserList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("NewMessageActivityTAG", "··· onStop");
		confStartView.closeAllVideo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mcu.getMcuShareDate().isLogin()) {
			disconnectedLayout.setVisibility(View.GONE);
			if (bSingleChat) {
				newMessageChatWindow.disconnectedLayout.setVisibility(View.GONE);
			}
		} else {
			disconnectedLayout.setVisibility(View.VISIBLE);
			// -61440 表示被重复登录挤下线
			if (BVCU_SessionEvent.iOfflineResult == -61440) {
				disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
			} else {
				disConnectText.setText(getString(R.string.Disconnection));
			}
			if (bSingleChat) {
				newMessageChatWindow.disconnectedLayout.setVisibility(View.VISIBLE);
				if (BVCU_SessionEvent.iOfflineResult == -61440) {
					newMessageChatWindow.disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
				} else {
					newMessageChatWindow.disConnectText.setText(getString(R.string.Disconnection));
				}
			}
		}
		// The speak flag is cleared only when the release post reports success. Full-call mode is
		// skipped because finish() tears it down separately.
		if (mcu.getConnection() != null && mcu.getConnection().getService().getbSpeak() && !isFullCall
				&& BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) != 0
				&& ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
			mcu.getConnection().getService().setbSpeak(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the window goes away keeps Android from reporting a leaked
		// window.
		if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
			newMessageChatDialog.dismiss();
		}
		if(newMessageChatWindow!=null){
			if (newMessageChatWindow.mAdapter != null) {
				newMessageChatWindow.mAdapter.cancelCurrentAsr();
			}
		}
		super.onDestroy();
	}
	/**
	 * 判断已显示的视频中是否有自己的视频
	 *
	 * @return 有自己的视频返回true, 没有返回false
	 */
	public boolean isMeInVideoMeeting() {
		for (String deviceID : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
			if (IMControl.isMe(deviceID)) {
				Log.i("NewMessageActivityTAG", "我在视频通话中");
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取会议参与者列表
	 */
	private void getUserListData() {
		// Rebuilds userList in this order: me, online dispatchers, online users, online PU
		// devices, the same three groups offline, then pending users. If the conference is not
		// found, it returns leaving userList empty.
		if (userList == null) {
			userList = new ArrayList<>();
		}
		userList.clear();
		ArrayList<UserEntity> list = new ArrayList<>();
		BVCU_Conf_Info conf = PrimaryActivity.getConfInfoForID(confID);
		if (conf == null) {
			Log.e("NewMessageActivityTAG", "getUserListData conf == null");
			return;
		}
		ArrayList<UserEntity> adminOnlineList = new ArrayList<>();
		ArrayList<UserEntity> adminOfflineList = new ArrayList<>();
		ArrayList<UserEntity> userOnlineList = new ArrayList<>();
		ArrayList<UserEntity> userOfflineList = new ArrayList<>();
		ArrayList<UserEntity> puOnlineList = new ArrayList<>();
		ArrayList<UserEntity> puOfflineList = new ArrayList<>();
		ArrayList<UserEntity> pendingResponseUserList = new ArrayList<>();
		/* 按角色和在线状态分类会议成员 */
		for (int i = 0; i < conf.pParticipators.length; i++) {
			Log.i("NewMessageActivityTAG", "Participator info:" + gson.toJson(conf.pParticipators[i]));
			UserEntity itemEntity = new UserEntity();
			itemEntity.setID(conf.pParticipators[i].szID);
			// If several participators have a "PU_" ID, the last one in the array is kept.
			if (conf.pParticipators[i].szID.contains("PU_")){
				eventSourceDeviceID = conf.pParticipators[i].szID;
			}

			String userName = UserObserver.getUserNameForID(conf.pParticipators[i].szAliasName);
			if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(conf.pParticipators[i].szMemberName)) {
				userName = conf.pParticipators[i].szMemberName;
			}
			// The bracket shows the user name, or the device ID when there is no user name, e.g.
			// "name [userName]".
			userName = TextUtils.isEmpty(conf.pParticipators[i].szUserName)
					? userName + " [" + conf.pParticipators[i].szID + "]"
					: userName + " [" + conf.pParticipators[i].szUserName + "]";
			itemEntity.setName(userName);
			itemEntity.setLevel(1);
			itemEntity.setpInfo(conf.pParticipators[i]);

			/* 会议成员必须登录才是在线 */
			if (conf.pParticipators[i].iStatus != 0) {
				BVCU_UCFG_User_Online uo = new BVCU_UCFG_User_Online();
				uo.sUserId = conf.pParticipators[i].szUserName;
				uo.szDevID = conf.pParticipators[i].szID;

				itemEntity.setUserOnline(uo);
			}
			itemEntity.setTalkState(1);

			if (IMControl.isMe(conf.pParticipators[i])) {
				meEntity = itemEntity;
			} else if ((Utils.lowOrder(conf.pParticipators[i].iPower) & 1) == 1) {
				// 调度员权限最低位为1
				if(conf.pParticipators[i].iStatus == 0){
					adminOfflineList.add(itemEntity);
				}else{
					adminOnlineList.add(itemEntity);
				}

			} else {
				if(itemEntity.getID().contains("PU_")){
					if(conf.pParticipators[i].iStatus==0){
						puOfflineList.add(itemEntity);
					}else{
						puOnlineList.add(itemEntity);
					}
				}else{
					if(itemEntity.getUserOnline()!=null){
						userOnlineList.add(itemEntity);
					}else{
						userOfflineList.add(itemEntity);
					}
				}

			}
		} // For end

		/* 在线角色排序 管理员->普通成员 */
		if (meEntity != null) { // 我的对象排第一
			userList.add(meEntity);
		}

		userList.addAll(adminOnlineList);
		userList.addAll(userOnlineList);
		// PU devices are left out of both lists while the special group item is visible.
		if (!mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
			userList.addAll(puOnlineList);
		}

		userList.addAll(adminOfflineList);
		userList.addAll(userOfflineList);
		if (!mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
			userList.addAll(puOfflineList);
		}

		// Only status 2 or 3, which the logs call in seat or speaking, goes into the in-meeting
		// list. Offline groups are never scanned for it.
		if(meEntity != null && (meEntity.getpInfo().iStatus == 2 || meEntity.getpInfo().iStatus == 3)){
			Log.i("NewMessageActivityTAG","add meEntity:"+meEntity.getpInfo().szUserName);
			list.add(meEntity);
		}

		for(UserEntity e : adminOnlineList){
			if(e.getpInfo().iStatus == 2 || e.getpInfo().iStatus == 3){
				Log.i("NewMessageActivityTAG","add admin && inseat or speaking Entity:"+e.getpInfo().szUserName);
				list.add(e);
			}

		}

		for(UserEntity e :userOnlineList){
			if(e.getpInfo().iStatus == 2 || e.getpInfo().iStatus == 3){
				Log.i("NewMessageActivityTAG","add not admin && inseat or speaking Entity:"+e.getpInfo().szUserName);
				list.add(e);
			}
		}

		if (!mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
			for(UserEntity e : puOnlineList){
				if(e.getpInfo().iStatus == 2 || e.getpInfo().iStatus == 3){
					Log.i("NewMessageActivityTAG","add pu && inseat or speaking Entity:" + e.getpInfo().szUserName);
					list.add(e);
				}
			}
		}

		// The list is cleared and refilled in place, so the old flags are read before the clear.
		// The lock keeps other code synchronized on this activity from seeing it half-filled.
		synchronized (NewMessageActivity.this) {

			if (onLineUserInMeetingList == null) {
				onLineUserInMeetingList = new ArrayList<>();
			}
			if (onLineUserInMeetingList.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					UserEntity e = list.get(i);
					for (int j = 0; j < onLineUserInMeetingList.size(); j++) {
						UserEntity o = onLineUserInMeetingList.get(j);
						// && binds tighter than ||, so an entry with a user name matches on user
						// name and one without matches on device ID. The match copies the
						// show-video flag, so the rebuilt list keeps the videos that were already
						// open.
						if (!TextUtils.isEmpty(e.getpInfo().szUserName) && e.getpInfo().szUserName.equals(o.getpInfo().szUserName)||
								TextUtils.isEmpty(e.getpInfo().szUserName) && e.getpInfo().szID.equals(o.getpInfo().szID)) {
							e.setShowVideo(o.isShowVideo());
						}
					}
				}
			}
			/* 替换onLineUserInMeetingList */
			onLineUserInMeetingList.clear();
			onLineUserInMeetingList.addAll(list);
		}



		// Only the first pending entry for this conference is used, because of the break. A
		// pending user is listed only if UserObserver has an online record for them.
		if (PrimaryActivity.responseUserList != null && PrimaryActivity.responseUserList.size() > 0) {//有未响应用户
			for (PendingResponseUserEntity pendingResponseUserEntity : PrimaryActivity.responseUserList) {
				/* 筛选出未响应用户 */
				if (pendingResponseUserEntity.getConfID().equals(confID)) {
					BVCU_UCFG_User_Online uo;
					for (PendingResponseUserStateEntity item : pendingResponseUserEntity.getrList()) {
						UserEntity itemEntity = new UserEntity();

						uo = UserObserver.getUserOnlineForApplierID(item.getpInfo().szUserName, item.getpInfo().szID);
						if (uo != null) {
							itemEntity.setID(item.getpInfo().szID);
							String prefix = "";
							// States other than 0, 1 and 2 get no prefix.
							if (item.getState() == 0) {
								prefix = getString(R.string.Dispatch_waiting_for_response);
							} else if (item.getState() == 1) {
								prefix = getString(R.string.Dispatch_not_responding);
							} else if (item.getState() == 2) {
								prefix = getString(R.string.Dispatch_refused_to_join);
							}
							// Name falls back from alias, to member name, to the user name in
							// brackets.
							String userName = !TextUtils.isEmpty(item.getpInfo().szAliasName) ? prefix + item.getpInfo().szAliasName
									: (!TextUtils.isEmpty(item.getpInfo().szMemberName) ? prefix + item.getpInfo().szMemberName
									: prefix +  "[" + item.getpInfo().szUserName + "]");
							itemEntity.setName(userName);
							itemEntity.setLevel(1);
							itemEntity.setpInfo(item.getpInfo());
							itemEntity.setUserOnline(uo);
							itemEntity.setPendingResponse(true);

							pendingResponseUserList.add(itemEntity);
						}
					}
					break;
				}
			}

			userList.addAll( pendingResponseUserList);


		}//end of  if (PrimaryActivity.responseUserList != null && PrimaryActivity.responseUserList.size() > 0) {//有未响应用户

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				exitThisActivity();
				break;
		}
		// Returns false even after handling home.
		return false;
	}
	protected void exitThisActivity() {
		if (isFullCall) {
			finishFullCall();
		} else {
			// If no dispatch activity is alive, one is started so leaving this screen still lands
			// somewhere.
			if(mcu.getDispatchActivity()==null){
				Intent intent = new Intent(NewMessageActivity.this, DispatchActivity.class);
				startActivity(intent);
			}
			Log.i("NewMessageActivityTAG", "exitThisActivity");
			finish();
		}
	}

	@Override
	public void finish() {
		Log.i("NewMessageActivityTAG", "finish");
		// 将麦克风资源关闭
		if (confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) != 0) {
			if (bSpeak) {
				if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
					bSpeak = false;
				}
			}
			if (mcu.getConnection() != null) {
				mcu.getConnection().getService().setbSpeak(false);
			}
		}
		mcu.setNewMsgActivity(null);
		speakingPInfo = null;
		FloatConfSpeakView.getInstance(NewMessageActivity.this).setVisibility(View.VISIBLE);
		// Listeners and the event bus are detached first, so no callback reaches this activity
		// while it is being torn down.
		EventBus.getDefault().unregister(this);
		fileSync2.removeFileTransferListener(102);
		FileDownloadUtil.getInstance(NewMessageActivity.this).removeFileDownloadListener(newMessageChatWindow.mAdapter);

		// -1 means no video session is open.
		if (videoToken != -1) {
			mcu.getConnection().bye(videoToken);
		}
		// unregisterReceiver throws if the receiver was never registered, so the exception is
		// ignored.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		if (AudioPlayerUtils.getInstance().isPlaying()) {
			AudioPlayerUtils.getInstance().stop();
		}
		// Any failure while saving is caught so the rest of finish() still runs.
		try {
			Log.i("NewMessageActivityTAG", "mDataArrays.size=" + mDataArrays.size() + ", groupExist=" + groupExist());

			// A chat list entry is saved only when there are messages and the group still exists.
			// Full calls are never written, but event 101 is still posted.
			if (!mDataArrays.isEmpty() && groupExist()) {
				ChatListDBTools db = ChatListDBTools.getInstance();
				db.openDatabase();
				GroupEntity entity = new GroupEntity();
				entity.setID(confID);
				entity.setName(titleName);
				entity.setTargetUserName(mcu.getServerParam().szUserName);
				entity.setSourceUserName(sourceUserName);
				if (bSingleChat) {// 单人聊天在消息列表显示人数为2
					entity.setCount(2);
				} else {
					entity.setCount(PrimaryActivity.getConfInfoForID(confID).iParticipatorCount);
				}
				if (!isFullCall) {
					if (db.getChatForID(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName)) {
						db.update(entity, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName);
					} else {
						entity.setUseMessageSound(0);
						db.insert(entity, mcu.getServerParam().szServerAddr);
					}
				}
				db.closeDatabase();
				EventBus.getDefault().post(new EventBusMessage(101));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDataArrays != null) {
			mDataArrays.clear();
		}
		// mDataArrays is null after finish(), so later callbacks must check it.
		mDataArrays = null;
		chatMsgHandler.removeCallbacksAndMessages(null);

		if (isFullCall) {
			// The floor and capture are released here only when fullCallUser is 1 and FCspeak is
			// set.
			if (FCspeak && fullCallUser == 1) {
				ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak();
				AudioHelper.GetAudioHelper().CaptureControl(false);
				AudioHelper.GetAudioHelper().stopRecordByCounter();
				ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread();
				PlayConfBell.playBell(NewMessageActivity.this, R.raw.end);
			}

			userStateList.clear();
			userStateList = null;
			ConfSpeakPost.setDelayTime(-1);
			/* 恢复进入前的会议ID */
			mcu.setLastGroupConfID(tempLastConfID);
			if (fullCallUser == 1) {
				// This reads the conference ID just restored above, so the order of these two
				// steps matters. The wait-for-join target is set before the full-call conference
				// is deleted.
				mcu.getMcuShareDate().setWaitForJoinConfID(mcu.getLastGroupConfID());
				mcu.getMcuShareDate().setWaitJoinConfIDForUserName(mcu.getServerParam().szUserName);
				IMControl.confDelete(confID);
			}
			chatMsgHandler.removeMessages(2200);
			// The previous conference is rejoined only if one was saved and my participator info
			// is found there.
			if (!TextUtils.isEmpty(mcu.getLastGroupConfID())) {
				BVCU_Conf_Participator_Info mp = ConfUtils.getMeParticipatorInfo(mcu.getLastGroupConfID());
				if (mp != null) {
					int returnToken = IMControl.requestReturnConf(mcu.getLastGroupConfID(), mp);
					Log.i("NewMessageActivityTAG", "returnToken:" + returnToken);
				}
			}
		}
		// super.finish() runs last, after all resources tied to this activity are released.
		super.finish();
	}

}
