package com.mivibex.dispatch;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.sync.FileSync2;
import com.mivibex.view.HorizontalRollTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 新聊天页面
 */
public class NewMessageActivity extends MainBaseActivity implements
		View.OnClickListener, RecordButton.OnFinishedRecordListener {

	private MCUApplication mcu;

	private int endSpeakDelay;

	private FileSync2 fileSync2;

	/**
	 * 当前正在说话的说话人
	 */
	private BVCU_Conf_Participator_Info speakingPInfo;

	private boolean bSpeak;

	public NewMessageChatWindow newMessageChatWindow;// 聊天窗口
	/** 群聊标题 */
	public HorizontalRollTextView titleTextView;
	public TextView talkDescribeText;// 正在讲
	public List<ChatMsgEntity> mDataArrays;
	private ArrayList<ChatMsgEntity> refreshMsgList;

	boolean standalonePOC;
	public String confID, sourceUserName;
	public BVCU_Conf_BaseInfo confBaseInfo;// 群信息
	/** 是否单聊 */
	protected boolean bSingleChat;

	/** 是否大喇叭 */
	protected boolean isFullCall;

	/** 大喇叭用户类型 */
	protected int fullCallUser;

	protected Gson gson;

	public String titleName;

	public Handler chatMsgHandler;

	private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback;


	/** start: 处理消息相关 **/

	/**
	 * 处理群聊消息
	 * 
	 * @param pIMMsgs
	 */
	private void historyProcessConfMsg(BVCU_IM_Msgs pIMMsgs) {
		// Only downloads started up to the first non-null message give their token to UnpackMsg,
		// which runs once for the whole batch. A download started for a later message still runs,
		// but its token is not recorded. Stays -1 when nothing is downloaded.
		int i, token = -1;
		ChatListDBTools tools;

		boolean bUnpacked = false;

		if (pIMMsgs != null && pIMMsgs.iCount > 0) {
			tools = ChatListDBTools.getInstance();
			tools.openDatabase();

			for (i = 0; i < pIMMsgs.iCount; i++) {
				BVCU_IM_Msg msg = pIMMsgs.im_Msg[i];
				if (msg != null) {

					if (msg.iType != 31) {
						switch (msg.iType) {

						// 文件 图片 录音 视频
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:

							// The sender check always uses the first message's sender, because
							// every entry in a batch belongs to one chat message.
							if (msgComeToOthers(mcu.getServerParam().szServerAddr,
									pIMMsgs.im_Msg[0].szJavaSourceName)) {
								// 不超过 512000 字节时自动下载
								if (msg.stFile.iFileSize <= 512000) {
									String filePath = IMControl
											.getLocalPath(msg.stFile.szFilePath);

									try {
										File file = new File(filePath);
										// A file shorter than the announced size is treated as a
										// partial download and fetched again.
										if (!file.exists()
												|| file.length() < msg.stFile.iFileSize) {
											token = IMControl.downloadManually(msg,
													filePath);
										}
									} catch (Exception e) {
										e.printStackTrace();
										token = IMControl.downloadManually(msg,
												filePath);
									}

								}
							}
							break;
						default:
							break;
						}
					}

					if (!bUnpacked) {
						UnpackMsg(token, pIMMsgs, tools);
						bUnpacked = true;
					}
				}
			}

			tools.closeDatabase();
		}
	}

	/**
	 * 解析历史消息
	 * 
	 * @param token
	 * @param pIMMsgs
	 * @param tool
	 */
	private void UnpackMsg(int token, BVCU_IM_Msgs pIMMsgs, ChatListDBTools tool) {
		// All entries in the batch become one ChatMsgEntity. Its header fields come from
		// im_Msg[0], so iCount must be at least 1.
		BVCU_IM_Msg imMsg = pIMMsgs.im_Msg[0];
		String imConfId = imMsg.szSourceID;

		// 单聊时查询联系人信息
		if (bSingleChat) {
			mcu.getChatHandler().queryUserInfo(imConfId);
		}

		BVCU_IM_Msg[] msg = pIMMsgs.im_Msg;

		String textMsg = ""; // 文字消息
		for (BVCU_IM_Msg pMsg : msg) {
			if (pMsg.iType == 1) {
				textMsg += pMsg.szTextMsg;
			} else if (pMsg.iType == 2) {
				// 表情
				textMsg += "#[" + pMsg.szTextMsg.substring(1) + ".png]#";
			}
		}

		String sBVTime = ChatHandler.getMsgDataFromServer(imMsg.stSendTime);
		ChatMsgEntity mData = new ChatMsgEntity();

		mData.setDate(sBVTime);// 发送时间
		mData.setServerIp(mcu.getServerParam().szServerAddr);// 服务ip地址
		mData.setUserName(imMsg.szJavaSourceName);
		mData.setSourceUserName(imMsg.szJavaSourceName);// sourceUserName
		if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 1) {
			mData.setName(mcu.getChatHandler().getNamePU(confID,
					imMsg.szSourceID, mData));
		} else if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 0) {
			mData.setName(mcu.getChatHandler().getNameCU(imMsg.szSourceID,
					confID, imMsg, mData));
		}

		if (msgComeToOthers(mData.getServerIp(), mData.getUserName())) {
			mData.setMsgType(true);// 消息类型 接收
		} else {
			mData.setMsgType(false);// 消息类型 发送
		}

		mData.setText(textMsg);// 文字消息
		mData.setMsgID(imMsg.iMsgID); // 消息唯一ID
		mData.setSzTargetID(imMsg.szTargetID);
		mData.setSzSourceID(imMsg.szSourceID);

		if (imMsg.stFile != null) {
			mData.setNruPath(imMsg.stFile.szFilePath); // 服务端文件路径
			mData.setNruID(imMsg.stFile.szID);
		}
		if (imMsg.iType == 3) {
			// 位置消息，经纬度以 1E7 为单位
			BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude((double) imMsg.stGPSData.iLatitude
					/ 1E07);
			bdLocation.setLongitude((double) imMsg.stGPSData.iLongitude
					/ 1E07);
			BDLocation bdLocation2 = GlobalTool.WGS84_to_GCJ02(bdLocation);

			// The GCJ02 coordinates are rounded to six decimals and parsed back, which removes
			// trailing zeros ("31.230000" gives 31.23). updateLocationAddr matches filePath
			// against exactly this text.
			String altitude = new DecimalFormat("#.000000").format(bdLocation2
					.getLatitude());
			String longitude = new DecimalFormat("#.000000").format(bdLocation2
					.getLongitude());
			String localPath = Double.parseDouble(altitude) + ","
					+ Double.parseDouble(longitude);

			mData.setFilePath(localPath);
			mData.setFileType(3);
			mData.setText(getString(R.string.ObtainLocationInfo));
			// latitude and longitude keep the raw WGS84 values, while filePath holds the converted
			// ones. For example, 312345678 / 1E7 = 31.2345678.
			mData.setLatitude((double) imMsg.stGPSData.iLatitude
					/ 1E07);
			mData.setLongitude((double) imMsg.stGPSData.iLongitude
					/ 1E07);
		} else if (imMsg.iType == 5) {
			mData.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
			mData.setFileType(1);
		} else if (imMsg.iType == 6) {
			mData.setText("[" + getString(R.string.BwDispatch_sound_recording)
					+ "]");
			mData.setFileType(2);
			// Milliseconds are truncated to whole seconds, so 4500 gives 4. Call durations below
			// are stored unchanged.
			mData.setFileTime(imMsg.stFile.iDuration / 1000);
		} else if (imMsg.iType == 7) {
			mData.setText("[" + getString(R.string.BwVideo) + "]");
			mData.setFileType(10);
		} else if (imMsg.iType == 8) {
			mData.setText("[" + getString(R.string.BwDispatch_sound_recording)
					+ "]");
			mData.setFileType(4);
			mData.setFileTime(imMsg.stFile.iDuration / 1000);
		} else if (imMsg.iType == 4) {
			mData.setText("[" + getString(R.string.ChatMsgFile) + "]");
			mData.setFileType(9);
		} else if (imMsg.iType == 9) {
			mData.setText("Audio Call");
			mData.setFileType(5);
			mData.setFilePath(imMsg.stCall.szCallID);
			mData.setFileTime(imMsg.stCall.iDuration);
			mData.setAnswer(imMsg.stCall.iState);
		} else if (imMsg.iType == 10) {
			mData.setText("Video Call");
			mData.setFileType(6);
			mData.setFilePath(imMsg.stCall.szCallID);
			mData.setFileTime(imMsg.stCall.iDuration);
			mData.setAnswer(imMsg.stCall.iState);
		} else if (imMsg.iType == 11) {
			mData.setFileType(7);
		} else if (imMsg.iType == 12) {
			mData.setFileType(8);
			mData.setiOperate(imMsg.stCtrl.iOperate);
		} else {
			mData.setFilePath("");
			mData.setFileType(0);
		}
		mData.setToken(token);// 记录token
		mData.setState(0); // 消息发送状态，1、0
		mData.setBelongUser(mcu.getServerParam().szUserName);// 消息归属用户名
		mData.setRead(0);

		// 图片、录音、视频、文件类消息设置本地文件路径和下载状态
		if (mData.getFileType() == 1
				|| mData.getFileType() == 2
				|| mData.getFileType() == 4
				|| mData.getFileType() == 10
				|| mData.getFileType() == 9) {

			try {
				if (msgComeToOthers(mData.getServerIp(), mData.getUserName())) {
					mData.setFilePath(IMControl.getLocalPath(imMsg.stFile.szFilePath));
					File file = new File(mData.getFilePath());
					if (!file.exists()
							|| file.length() < imMsg.stFile.iFileSize) {
						// Download state 1 means missing and too large to fetch automatically.
						// State 2 means a download of 512000 bytes or less is under way. State 0
						// means the file is already complete.
						mData.setDownloadState(1);
						if(imMsg.stFile.iFileSize <= 512000) {
							mData.setDownloadState(2); 
						}
					} else {
						mData.setDownloadState(0);
					}
				} else {
					// 优先取数据库中的路径
					String path = tool.fileUploadMsgSuccessExist(confID, mData);
					if (TextUtils.isEmpty(path)) {
						mData.setFilePath(IMControl.getLocalPath(imMsg.stFile.szFilePath));
					} else {
						mData.setFilePath(path);
					}

					File file = new File(mData.getFilePath());
					if (!file.exists() || file.length() < imMsg.stFile.iFileSize) {
						mData.setDownloadState(1);
						
						if(imMsg.stFile.iFileSize <= 512000) {
							mData.setDownloadState(2); 
							mData.setToken(historyDownloadFile(imMsg.stFile.szFilePath, mData.getFilePath(), imMsg.stFile.szID));
						}
					} else {
						mData.setDownloadState(0);
					}
				}
			} catch (Exception e) {
				Log.d("NewMessageActivityTAG", e.getMessage());
			}
		}

		updateHistoryEntity(mData);
	}

	/**
	 * 判断消息是否来自对方
	 * 
	 * @param ServerAddr
	 * @param UserName
	 * @return
	 */
	private boolean msgComeToOthers(String ServerAddr, String UserName) {
		// Null arguments count as a message from someone else.
		boolean bOther = true;
		// 对比当前的登录信息
		if (ServerAddr != null && UserName != null) {
			// A message is the user's own only when both the server address and the user name
			// match the current login.
			bOther = !ServerAddr.equals(mcu.getServerParam().szServerAddr)
					|| !UserName.equals(mcu.getServerParam().szUserName);
		} else {
			Log.w("MsgActivity",
					"ChatMsgViewAdapter.msgComeToOthers something wrong !");
		}
		return bOther;
	}

	/**
	 * 历史下载服务器文件
	 * 
	 * @param pRemoteFilePathName
	 * @param pLocalFilePathName
	 * @param szTargetID
	 * @return
	 */
	private int historyDownloadFile(String pRemoteFilePathName,
			String pLocalFilePathName, String szTargetID) {

		BVCU_File_TransferParam stTransParam = new BVCU_File_TransferParam();
		// 0 makes this a download. The file ID is passed as szTargetID.
		stTransParam.bUpload = 0;
		stTransParam.pRemoteFilePathName = pRemoteFilePathName;
		stTransParam.pLocalFilePathName = pLocalFilePathName;
		stTransParam.szTargetID = szTargetID;

		int token = fileSync2.startFileTransfer(stTransParam);

		// Only positive tokens are registered, under 102. Any other value is returned without
		// being registered.
		if (token > 0) {
			fileSync2.addToken(token, 102);
		}

		return token;
	}

	/**
	 * 更新从服务器请求的历史消息
	 * 
	 * @param entity
	 */
	private void updateHistoryEntity(ChatMsgEntity entity) {
		ListIterator<ChatMsgEntity> it = mDataArrays.listIterator();
		while (it.hasNext()) {
			ChatMsgEntity chatMsgEntity = (ChatMsgEntity) it.next();
			// A message already shown is replaced in place. It keeps its token and download state,
			// so a transfer that is running is not lost.
			if (chatMsgEntity.getMsgID() == entity.getMsgID()) {
				// 保留已有消息的token和下载状态
				entity.setToken(chatMsgEntity.getToken());
				entity.setDownloadState(chatMsgEntity.getDownloadState());
				it.set(entity);
				return;
			}
		}

		// 大喇叭模式下 fullCallUser 为 2 时过滤文字消息
		if (isFullCall && fullCallUser == 2) {
			if (entity.getFileType() == 0) {
				return;
			}
		}
		// New messages go into refreshMsgList, not mDataArrays.
		refreshMsgList.add(entity);
	}

	public void updateLocationAddr(double latitude, double longitude,
			String address) {

		Iterator<ChatMsgEntity> iterator = mDataArrays.iterator();
		while (iterator.hasNext()) {
			ChatMsgEntity entity = (ChatMsgEntity) iterator.next();
			// The caller must pass the rounded GCJ02 values. Otherwise the Double text does not
			// match filePath and no entry is updated.
			if (entity.getFilePath().equals(latitude + "," + longitude)) {
				entity.setText(address);
			}
		}
		// 刷新聊天 列表
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新定位消息
	 */
	private void updateGpsMsgLocation() {
		if (mDataArrays == null) {
			return;
		}
		if (mDataArrays.isEmpty()) {
			return;
		}

		Iterator<ChatMsgEntity> iterator = mDataArrays.iterator();
		while (iterator.hasNext()) {
			ChatMsgEntity entity = (ChatMsgEntity) iterator.next();
			if (entity.getFileType() == 3) {
				// One lookup is made per location entry, using the raw WGS84 values, with
				// longitude first. Results arrive through onBVAddressCallback.
				BVAddressHelper.getInstance().getAddress(
						entity.getLongitude(), entity.getLatitude(),
						onBVAddressCallback);
			}
		}
	}

	/**
	 * 添加 通知类或者控制类消息
	 * 
	 * @param token
	 * @param iType
	 * @param iOperate
	 */
	private void addNotifyOrCtrlMsgEntity(int token, int iType, int iOperate) {

		ChatMsgEntity entity = new ChatMsgEntity();
		String sBVTime = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		entity.setDate(sBVTime);
		updateChatMsgName(entity);
		// The entry is shown as sent by the logged-in user.
		entity.setMsgType(false);
		entity.setText("NOTIFY");
		entity.setFilePath("");
		entity.setFileType(iType);
		entity.setState(0);
		entity.setToken(token);
		entity.setiOperate(iOperate);

		entity.setServerIp(mcu.getServerParam().szServerAddr);
		entity.setUserName(mcu.getServerParam().szUserName);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);

		// The oldest entry is dropped first, so the list never grows past 11 entries. A list of 11
		// goes to 10 and then back to 11.
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView
				.setSelection(newMessageChatWindow.mListView.getCount() - 1);
	}

	/** end: 处理消息相关 **/

	/** start: 发言与禁言时处理 **/

	protected boolean startTalk() {
		if (mcu.getMcuShareDate().isLogin() == false) {
			ToastUtils.showToastInCenter(this, getString(R.string.deviceDisconnection));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
			return false;
		}

		// 大喇叭模式下 fullCallUser 为 2 时不允许发言
		if (isFullCall && fullCallUser == 2) {
			return false;
		}

		// The checks run in this order: login, broadcast listener, group info, own participant
		// entry, muted. Only after these are the call and participant states checked.
		if (PrimaryActivity.getConfInfoForID(confID) == null) {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_getting_group_information));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
			return false;
		}

		BVCU_Conf_Participator_Info pInfo = ConfUtils
				.getMeParticipatorInfo(confID);

		if (pInfo == null) {
			return false;
		}

		// 用户 若被禁言
		if (pInfo.iAllowedMediaDir == 0) {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_you_have_been_banned));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
			return false;
		}

		if (confBaseInfo.iConfStatus == 1
				&& (pInfo.iStatus == 2 || pInfo.iStatus == 3)) {
			if (standalonePOC) {
				Utils.setPttDir(0);
			}

			Log.i("NewMessageActivityTAG", "startTalk:" + bSpeak);

			// If a talk is already in progress, false is returned with no prompt.
			if (!bSpeak) {
				if (ConfSpeakPost.getConfSpeakPostInstance()
						.postStartSpeak()) {
					// A pending delayed end from a quick release is cancelled, so pressing again
					// keeps the same talk going.
					chatMsgHandler.removeMessages(1100);
					bSpeak = true;
					return true;
				}
				Log.i("NewMessageActivityTAG", "postStartSpeak false");
			}
		} else {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_call_not_started_or_not_joined));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
		}
		return false;
	}

	protected void endTalk() {
		Log.i("NewMessageActivityTAG", "endTalk:" + bSpeak);
		ConfStatusPromptManage.speakFailedTohesControl(this, false);

		if (bSpeak) {
			// Ending is deferred by endSpeakDelay through message 1100. bSpeak is not cleared
			// here.
			chatMsgHandler.sendEmptyMessageDelayed(
					1100, endSpeakDelay);
		}

		if (standalonePOC && mcu.getMPUApplication().getMpuShareDate().isPttHDXEnable()) {
			Utils.changePttState(mcu.getPUDeviceinfo().getMediaDir());
		}
	}

	private void commandToast(boolean isOK) {
		if (isOK) {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_successful_operation));
		} else {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_operation_failed));
		}
	}

	/** end: 发言与禁言时处理 **/

	/** start: Group info change **/

	private void changeGroupInfo() {
		confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);

		// Logs before the null check. Gson writes a null object as "null".
		Log.i("NewMessageActivityTAG", "changeGroupInfo:" + gson.toJson(confBaseInfo));

		if (confBaseInfo == null) {
			Log.e("NewMessageActivityTAG",
					"changeGroupInfo --> confBaseInfo == null !!");
			return;
		}

		if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0
				&& confBaseInfo.iConfStatus == 1) {
			Utils.setPttDir(12);
			// bSpeak must still be true while endTalk runs, so that the delayed end is posted. It
			// is cleared only afterwards.
			endTalk();
			bSpeak = false;
		} else if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 1) {
			Utils.setPttDir(12);
			talkDescribeText.setText("");
			speakingPInfo = null;
			bSpeak = false;
		}

		titleName = confBaseInfo.szName;

		titleTextView.setText(titleName);

		ChatListDBTools tools = ChatListDBTools.getInstance();
		tools.openDatabase();
		GroupEntity mGroupEntity = new GroupEntity();
		mGroupEntity.setName(titleName);
		// An existing chat row is renamed. No row is inserted when none exists.
		if (tools.getChatForID(confID, mcu.getServerParam().szServerAddr,
				mcu.getServerParam().szUserName,
				sourceUserName)) {
			tools.update(mGroupEntity, mcu.getServerParam().szServerAddr,
					mcu.getServerParam().szUserName,
					sourceUserName);
		}
		tools.closeDatabase();
	}

	/** end: Group info change **/

}
