package com.mivibex.dispatch;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Invite;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.dragpointview.view.DragPointView;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天消息界面
 */
public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

	private MCUApplication mcu;

	/**
	 * 通知未读item
	 */
	private DragPointView notReadView;

	/**
	 * 聊天窗口
	 */
	public NewMessageChatWindow newMessageChatWindow;

	/**
	 * 通知未读数
	 */
	private int notReadCount = 0;

	/**
	 * 源用户名
	 */
	public String sourceUserName;

	/**
	 * 会话ID
	 */
	public String confID;

	/**
	 * 存放单聊对话内容list
	 */
	public List<ChatMsgEntity> mDataArrays;

	public Handler chatMsgHandler;

	/**
	 * 发送图片
	 *
	 * @param photoPath
	 *            图片路径
	 */
	public void sendPhoto(String photoPath) {
		Log.d("NewMessageActivityTAG", "Photopath :" + photoPath);
		int token = IMControl.uploadFile(photoPath);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
		entity.setFilePath(photoPath);
		entity.setFileType(1);
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setConfID(confID);
		// The entity is registered under its upload token and added to the sending list. This lets
		// later upload results find it, as getChatMsgForToken does.
		mcu.getChatHandler().putUploadingMsg(token, photoPath, entity);
		mcu.getChatMsgSendingList().add(entity);
		// The list is trimmed only while it holds more than 10 entries, so after the add it holds
		// at most 11. Index 0 is the oldest entry after the last sort.
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);

	}

	/**
	 * 发送语音消息
	 *
	 * @param audioTime
	 *            时长
	 * @param playSound
	 *            是否发送提示音
	 */
	private void sendAudio(String path, int audioTime, int fileType, boolean playSound) {
		int token = IMControl.uploadFile(path);
		Log.i("NewMessageActivityTAG", "sendAudio,path: " + path + ",   audioTime" + audioTime + ",  token" + token + ",  fileType = " + fileType);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
		entity.setFileTime(audioTime);
		entity.setFilePath(path);
		entity.setFileType(fileType);
		// 设置发送状态
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);

		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setConfID(confID);

		mcu.getChatHandler().putUploadingMsg(token, path, entity);
		mcu.getChatMsgSendingList().add(entity);
		// Unlike the other send paths, this one skips the list and the adapter refresh when they
		// are null. The send tone plays only when playSound is set.
		if (mDataArrays != null) {
			if (mDataArrays.size() > 10) {
				mDataArrays.remove(0);
			}
			mDataArrays.add(entity);
		}

		if (newMessageChatWindow.mAdapter != null) {
			newMessageChatWindow.mAdapter.notifyDataSetChanged();
		}
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);

		// 提示音
		if (playSound)
			PlayConfBell.playBell(this, R.raw.audio_record_send);
	}

	/**
	 * 发送定位消息
	 *
	 * @param aMapLatitude
	 * @param aMapLongitude
	 * @param latLongString
	 */
	private void sendLocation(double aMapLatitude, double aMapLongitude, String latLongString) {
		// 转换为WGS84坐标后发送
		BDLocation loc = new BDLocation();
		loc.setLatitude(aMapLatitude);
		loc.setLongitude(aMapLongitude);
		BDLocation wgsLoc = GlobalTool.GCJ02_to_WGS84(loc);
		double latitude = wgsLoc.getLatitude();
		double longitude = wgsLoc.getLongitude();
		BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
		// Coordinates go out as WGS84 degrees times 10^7, cast to int, which truncates toward
		// zero. For example, 39.9087654 becomes 399087654, and longitude 180 becomes 1800000000,
		// which still fits in an int.
		gpsData.iLatitude = (int) (latitude * 10000000);
		gpsData.iLongitude = (int) (longitude * 10000000);
		int token = IMControl.sendLocationMsg(confID, gpsData, getSourceApplierID());

		// 界面显示
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText(latLongString);
		// The file path holds the original GCJ02 input, while latitude and longitude below hold
		// the WGS84 values read back from the scaled ints.
		entity.setFilePath(aMapLatitude + "," + aMapLongitude);
		entity.setFileType(3);
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setLatitude(gpsData.iLatitude / 10000000.0);
		entity.setLongitude(gpsData.iLongitude / 10000000.0);

		// A token of zero or less means the send was not accepted. The message is then stored with
		// state 1 and written to the database at once. A positive token leaves it at state 0, like
		// the other outgoing messages.
		if (token <= 0)
		{
			entity.setState(1);
			ChatListDBTools db = ChatListDBTools.getInstance();
			db.openDatabase();
			entity.setId(db.insertMsg(entity, confID));
			db.closeDatabase();
		}
		else
			entity.setState(0);

		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
	}

	/**
	 * 发送文件
	 *
	 * @param filePath
	 *            文件路径
	 */
	public void sendFile(String filePath) {
		Log.d("NewMessageActivityTAG", "Filepath :" + filePath);
		File f = new File(filePath);
		if (!f.exists()) {
			ToastUtils.showToast(this, getString(R.string.File_does_not_exist));
			return;
		}
		// The size must stay below Integer.MAX_VALUE bytes. Larger files are rejected before any
		// upload token is taken.
		if (f.length() >= Integer.MAX_VALUE) {
			ToastUtils.showToast(this, getString(R.string.File_size_cannot_over_2GB));
			return;
		}

		int token = IMControl.uploadFile(filePath);

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.ChatMsgFile) + "]");
		entity.setFilePath(filePath);
		// Files that FileUtils reports as type 1 are shown like photos (type 1). Everything else
		// uses the generic file type 9.
		if (FileUtils.getFileType(filePath) == 1) {
			entity.setFileType(1);
		}
		else {
			entity.setFileType(9);
		}
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setConfID(confID);
		mcu.getChatHandler().putUploadingMsg(token, filePath, entity);
		mcu.getChatMsgSendingList().add(entity);
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
	}

	/**
	 * 显示接收到的定位信息
	 * @param date
	 * @param stMsg
	 */
	public void showLocation(String date, BVCU_IM_Msg stMsg) {

		BDLocation loc = new BDLocation();
		loc.setLatitude(stMsg.stGPSData.iLatitude / 10000000.0);
		loc.setLongitude(stMsg.stGPSData.iLongitude / 10000000.0);
		BDLocation gcjLoc = GlobalTool.WGS84_to_GCJ02(loc);

		// The received position is converted to GCJ02, rounded to six decimals by this pattern and
		// parsed back, so the path string keeps at most six decimals.
		String latitude  = new DecimalFormat("#.000000").format(gcjLoc.getLatitude());
		String longitude  = new DecimalFormat("#.000000").format(gcjLoc.getLongitude());
		double latitude1 = Double.parseDouble(latitude);
		double longitude1 = Double.parseDouble(longitude);
		ChatMsgEntity entity = new ChatMsgEntity();

		entity.setDate(date);
		entity.setMsgID(stMsg.iMsgID);
		entity.setSzTargetID(stMsg.szTargetID);
		entity.setSzSourceID(stMsg.szSourceID);
		// The name lookup depends on the chat type of the source. For any type other than 1 or 0,
		// no name is set.
		if (mcu.getChatHandler().getChatType(stMsg.szSourceID) == 1) {
			entity.setName(mcu.getChatHandler().getNamePU(confID, stMsg.szSourceID, entity));
		}
		else if (mcu.getChatHandler().getChatType(stMsg.szSourceID) == 0) {
			entity.setName(mcu.getChatHandler().getNameCU(stMsg.szSourceID, confID, stMsg, entity));
		}
		entity.setMsgType(true);
		entity.setText(getString(R.string.ObtainLocationInfo));
		entity.setLatitude(stMsg.stGPSData.iLatitude / 10000000.0);
		entity.setLongitude(stMsg.stGPSData.iLongitude / 10000000.0);
		entity.setFileType(3);
		entity.setFilePath(latitude1 + "," + longitude1);
		entity.setState(0);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);

		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		// 排序
		sortDataArrays();
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);

		updateNotReadView();
	}

	/**
	 * 显示接收到的多媒体信息
	 *
	 * @param token
	 * @param filePath
	 *            本地文件路径，为空表示本地没有文件
	 * @param strSendAccount
	 * @param date
	 * @param stMsg
	 */
	public void showFile(int token, String filePath, String strSendAccount, String date, BVCU_IM_Msg stMsg) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setToken(token);
		entity.setDate(date);
		entity.setMsgID(stMsg.iMsgID);
		entity.setSzTargetID(stMsg.szTargetID);
		entity.setSzSourceID(stMsg.szSourceID);
		if (mcu.getChatHandler().getChatType(strSendAccount) == 1) {
			entity.setName(mcu.getChatHandler().getNamePU(confID, strSendAccount, entity));
		}
		else if (mcu.getChatHandler().getChatType(strSendAccount) == 0) {
			entity.setName(mcu.getChatHandler().getNameCU(strSendAccount, confID, stMsg, entity));
		}
		entity.setMsgType(true);
		if (stMsg.iType == 5) {
			entity.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
			entity.setFileType(1);
		}
		else if (stMsg.iType == 6) {
			entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
			entity.setFileType(2);
			// The duration is divided by 1000 using integer division, so 2500 becomes 2.
			entity.setFileTime(stMsg.stFile.iDuration / 1000);
		}
		else if (stMsg.iType == 7) {
			entity.setText("[" + getString(R.string.BwVideo) + "]");
			entity.setFileType(10);
		}
		else if (stMsg.iType == 8) {
			entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
			entity.setFileType(4);
			entity.setFileTime(stMsg.stFile.iDuration / 1000);
		}
		else if (stMsg.iType == 4) {
			entity.setText("[" + getString(R.string.ChatMsgFile) + "]");
			entity.setFileType(9);
		}
		else {
			entity.setText("[" + getString(R.string.NotSupportedType) + "]");
			entity.setFileType(0);
		}
		entity.setFilePath(filePath);
		entity.setNruPath(stMsg.stFile.szFilePath);
		entity.setNruID(stMsg.stFile.szID);
		// A file with no local copy gets download state 2 when it is at most 512000 bytes, and
		// state 1 when larger. A file already on disk gets state 0.
		if (TextUtils.isEmpty(filePath)) {//判断该文件没有接收，那么就判断是否需要自动下载
			if (stMsg.stFile.iFileSize <= 512000) {
				entity.setDownloadState(2);
			}
			else {
				entity.setDownloadState(1);
			}
			entity.setFileName(Utils.getFileName(stMsg.stFile.szFilePath));
		}
		else {
			entity.setDownloadState(0);
			entity.setFileName(Utils.getFileName(entity.getFilePath()));
		}
		entity.setState(0);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);

		// A msgID that is already listed is not added again. The existing entry is marked
		// downloaded and pointed at the local path, and the list is not re-sorted.
		boolean isExist = false;
		for (int i = 0; i < mDataArrays.size(); i++) {
			if (entity.getMsgID() == mDataArrays.get(i).getMsgID()) {
				isExist = true;
				mDataArrays.get(i).setDownloadState(0);
				mDataArrays.get(i).setFilePath(IMControl.getLocalPath(stMsg.stFile.szFilePath));
				break;
			}
		}
		if (!isExist) {
			if (mDataArrays.size() > 10) {
				mDataArrays.remove(0);
			}
			mDataArrays.add(entity);
			//排序
			sortDataArrays();
		}

		// The list view and adapter are touched only inside this runnable on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*repaint chatlv */
				if(mDataArrays != null) {
					int position = mDataArrays.indexOf(getChatMsgForMsgID(entity.getMsgID()));
					// When the message is last, the view scrolls to it. Otherwise the first
					// visible row is kept and only the message's row is refreshed.
					if (position == mDataArrays.size() - 1) {
						newMessageChatWindow.mAdapter.notifyDataSetChanged();
						newMessageChatWindow.mListView.setSelection(position);
					}
					else {
						// 保持当前可见位置
						newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getFirstVisiblePosition());

						newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(getChatMsgForMsgID(entity.getMsgID())));
					}
				} else {
					newMessageChatWindow.mAdapter.notifyDataSetChanged();
				}
				updateNotReadView();
			}
		});
	}

	/**
	 * 数组按时间排序
	 */
	private void sortDataArrays() {
		if(mDataArrays == null) {
			return;
		}
		Collections.sort(mDataArrays, new Comparator<ChatMsgEntity>(){
			@Override
			public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
				// Dates are compared as strings. This matches time order only for fixed-width
				// formats such as the "yyyy-MM-dd HH:mm:ss" used when sending. Collections.sort is
				// stable, so equal dates keep their insertion order.
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});
	}

	/**
	 * Returns the first entry with this msgID, or null when none matches or the list is null.
	 */
	private ChatMsgEntity getChatMsgForMsgID(long msgID) {
		if(mDataArrays == null) {
			return null;
		}
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getMsgID() == msgID) {
				return chatMsgEntity;
			}
		}
		return null;
	}

	/**
	 * Returns the first entry with this token, or null when none matches or the list is null.
	 */
	public ChatMsgEntity getChatMsgForToken(int token) {
		if(mDataArrays == null) {
			return null;
		}
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getToken() == token) {
				return chatMsgEntity;
			}
		}
		return null;
	}

	/**
	 * 将该token对应消息的状态置为1，并返回消息列表
	 *
	 * @param token
	 * @return 消息列表
	 */
	private List<ChatMsgEntity> getChatMsgListForToken(int token) {
		// Every entry with the token is set to state 1, and the same list object is returned.
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getToken() == token)
				chatMsgEntity.setState(1);
		}
		return mDataArrays;
	}

	// 更新没读信息数目Item位置信息
	private void updateNotReadView() {
		// 是否处于消息列表界面
		if (isShowChatPopupWindow()) {
			notReadView.setVisibility(View.GONE); // 隐藏 消息未读item
			Log.i("NewMessageActivityTAG", "isShow, notReadCount=" + notReadCount);
			if (notReadCount > 0) {
				ChatListDBTools chatListDB = ChatListDBTools.getInstance();
				chatListDB.openDatabase();
				chatListDB.updateChatMsgRead(confID, ChatListDBTools.getDate(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName); // 更新未读信息
				chatListDB.closeDatabase();
			}
			notReadCount = 0;
		}
		else
		{
			Log.i("NewMessageActivityTAG", "not Show, notReadCount=" + notReadCount);

			notReadView.setVisibility(View.VISIBLE); // 显示 消息未读item
			notReadCount++;
			// The badge widens with the digit count: 1 to 9 use 50dp, 10 to 99 use 60dp, and 100
			// or more show "99+" at 70dp.
			if (notReadCount > 99) {
				notReadView.setText("99+");
				Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(getApplicationContext(), 70.0F));
			}
			else if (notReadCount > 9) {
				notReadView.setText("" + notReadCount);
				Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(getApplicationContext(), 60.0F));
			}
			else if (notReadCount >= 1) {
				notReadView.setText("" + notReadCount);
				Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(getApplicationContext(), 50.0F));
			}
		}

	}

	protected void inviteJoin(BVCU_Conf_Participator_Info participatorInfo) {
		// Only the ID, PID and user name are copied into the invite.
		BVCU_Conf_Participator_Invite invite = new BVCU_Conf_Participator_Invite();
		invite.szID = participatorInfo.szID;
		invite.iPID = participatorInfo.iPID;
		invite.szUserName = participatorInfo.szUserName;

		IMControl.confParticipatorInvite(confID, invite);
	}

	/**
	 * 重新加载图片
	 *
	 * @param entity
	 * @param path
	 */
	public void reloadPhoto(ChatMsgEntity entity, String path) {
		// Only the first entry with a matching msgID is updated. Message 2100 carrying the msgID
		// is sent only when both the adapter and the list view exist.
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getMsgID() == entity.getMsgID()) {
				chatMsgEntity.setFilePath(path);
				chatMsgEntity.setDownloadState(entity.getDownloadState());
				if (newMessageChatWindow.mAdapter != null && newMessageChatWindow.mListView != null) {
					BVHandlerUtils.sendMessage(chatMsgHandler, 2100, Long.valueOf(chatMsgEntity.getMsgID()));
				}
				break;
			}
		}
	}

}
