package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import com.mivibex.adapter.BVCU_AudioRecordParam;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.control.SnapshotProcess;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.ShowMapPopupWindow;
import com.mivibex.view.ShowPTZPopupWindow;
import com.mivibex.view.putree.PuNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists preview devices and offers recording, snapshot, PTT, shout,
 * rotation, PTZ and map controls for the selected preview screen.
 */
public class DialogPreviewDeviceList extends Dialog implements
		AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener  {
	private String TAG = "DialogPreview";
	private boolean tVideoRecord1;
	private boolean tVideoRecord2;
	private boolean tVideoRecord3;
	private boolean tVideoRecord4;
	private boolean tAudioRecord1;
	private boolean tAudioRecord2;
	private boolean tAudioRecord3;
	private boolean tAudioRecord4;
	/**
	 * Positions outside 0 to 4 are ignored.
	 */
	public void setVideoRecordStatus(int position, boolean status) {
		switch (position) {
		case 0:
			tVideoRecord1 = status;
			break;
		case 1:
			tVideoRecord1 = status;
			break;
		case 2:
			tVideoRecord2 = status;
			break;
		case 3:
			tVideoRecord3 = status;
			break;
		case 4:
			tVideoRecord4 = status;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Positions outside 0 to 4 return false.
	 */
	public boolean isAudioRecord(int position) {
		switch (position) {
		case 0:
			return tAudioRecord1;
		case 1:
			return tAudioRecord1;
		case 2:
			return tAudioRecord2;
		case 3:
			return tAudioRecord3;
		case 4:
			return tAudioRecord4;
		default:
			return false;
		}
	}
	
	/**
	 * Positions outside 0 to 4 return false.
	 */
	public boolean isVideoRecord(int position) {
		switch (position) {
		case 0:
			return tVideoRecord1;
		case 1:
			return tVideoRecord1;
		case 2:
			return tVideoRecord2;
		case 3:
			return tVideoRecord3;
		case 4:
			return tVideoRecord4;
		default:
			return false;
		}
	}
	
	
	/**
	 * time becomes the record duration. The button turns red as soon as the request is issued.
	 */
	public void startAudioRecord(int position, String filePath, String fileName, int time) {
		BVCU_AudioRecordParam recordParam = new BVCU_AudioRecordParam();
		recordParam.szFilePath = filePath;
		recordParam.szPrefix = fileName;
		recordParam.iRecordDuration = time;
		BVCU.getSDK().openDialogAudioRecord(position, recordParam);
		dialogDeviceListCallBack.setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_red_new);
	}
	
	/**
	 * The toast and the blue button follow the close call unconditionally.
	 */
	public void stopAudioRecord(int position) {
		BVCU.getSDK().closeDialogAudioRecord(position);
		ToastUtils.showToast(mcu, "结束录音");
		dialogDeviceListCallBack.setAudioRecordBtnDrawable(R.drawable.preview_audio_record_big_blue_new);
	}
	
	private long snapshotClickTime = 0L;
	private String currentSnapShotDeviceID = "";
	public void snapShot(){
		boolean mExternalStorageWriteable = StorageMgr.getInst().ismExternalStorageWriteable();
		// Without writable external storage, only message code 15 is posted and the method stops
		// before the throttle, so the click time is not recorded.
		if (mExternalStorageWriteable == false) {
			sendMessageUpdateActionInfo(15);
			return;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		// Clicks within 1000 ms of the last accepted snapshot are dropped. A snapshotClickTime of
		// 0 means none has been taken yet, so the first click always passes. For example, clicks
		// at 5000 ms and 5800 ms send only the first request.
		if (currentTimeMillis - snapshotClickTime <= 1000
				&& snapshotClickTime != 0) {
			//抓拍太快，不发送抓拍消息
			Log.w("SnapshotProcess", "snapshotBtn return");
			return;
		}
		// The time is stored only after a click passes the throttle, so dropped clicks do not
		// extend the window. It is stored even if no request is sent below.
		snapshotClickTime = System.currentTimeMillis();
		
		//创建抓拍路径
		String storagePath = sharedTools.getShareString("record_path",
				MCUPath.MCU_PATH_ROOT);
		String folderPath = storagePath + MCUPath.MCU_PATH_CUSTOMIZE;
		MCUPath.creatFile(folderPath + MCUPath.getRecordPathAdd());
		folderPath = storagePath + MCUPath.MCU_PATH_COMMON;
		MCUPath.creatFile(folderPath + MCUPath.getRecordPathAdd());
		
		// The "preview" value picks the layout. 1 uses the single screen, and 4 uses the screen
		// whose ID equals "currentDisplayID". Any other value sends nothing.
		if (sharedTools.getShareInt("preview", 0) == 1) {
			if (displayScreenVertical.getPreviewEntity()!=null&&displayScreenVertical.getPreviewEntity().getTokenVideo() > 0
				&& displayScreenVertical.getPreviewEntity().getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
				// This records which device the pending snapshot belongs to.
				currentSnapShotDeviceID = displayScreenVertical.getPreviewEntity().getDeviceID();
				mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(context));
				displayScreenVertical.getPreviewEntity().getTokenVideo();
				mcu.getConnection().SnapshotControl(displayScreenVertical.getPreviewEntity().getTokenVideo());
			}
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			VideoPreviewEntity previewEntity = null;
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
			}
			int token = previewEntity != null ? previewEntity
					.getTokenVideo() : 0;
			// A request goes out only when the screen has a positive video token and a successful
			// invite. The SnapshotProcess is added before SnapshotControl is called.
			if (token > 0
					&& previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
				currentSnapShotDeviceID = previewEntity.getDeviceID();
				mcu.getConnection().getProcessManager().addProcess(new SnapshotProcess(context));
				mcu.getConnection().SnapshotControl(token);
			}
		}
	}
	/**
	 * isPPT true toggles talk and false toggles shout. checkStatus is the new state, the inverse
	 * of the selected screen's current state. The single layout reads screen 1's flags.
	 */
	public void PTT(boolean isPPT) {
		String selectDeviceID = "";
		boolean checkStatus = false;
		boolean isTalking = false;
		boolean isShout = false;
		if (sharedTools.getShareInt("preview", 0) == 1) {
			selectDeviceID = displayScreenVertical.getPreviewEntity().getDeviceID();
			if (isPPT) {
				isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_1();
			} else {
				isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_1();
			}
			checkStatus = !(isPPT ? isTalking : isShout);
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			VideoPreviewEntity previewEntity = null;
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_1();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_1();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_2();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_2();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_3();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_3();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
				if (isPPT) {
					isTalking = mcu.getVideoPreviewStateBundle().isPreviewPTT_4();
				} else {
					isShout = mcu.getVideoPreviewStateBundle().isPreviewShout_4();
				}
				checkStatus = !(isPPT ? isTalking : isShout);
			}
			selectDeviceID = previewEntity.getDeviceID();
		}
		// The delay is 500 ms, or 2500 ms when a talk token is already held.
		int TIME_DELAY = 500;
		if (mcu.getTalkToken() > 0) {
			TIME_DELAY = 2500;
		}
		// Errors from checkBoxClick are logged and swallowed, so the button drawable below still
		// changes to the requested state.
		try {
			checkBoxClick(checkStatus, selectDeviceID, isPPT, TIME_DELAY);
		} catch (Exception e) {
			Log.e(TAG, "checkBoxPPT on check error:" + e.toString());
		}
		// Red marks the feature as on and blue as off. Exactly one of the four branches runs.
		if (checkStatus && isPPT) {
			dialogDeviceListCallBack.setPTTBtnDrawable(R.drawable.preview_talk_back_big_red_new);
		} else if (!checkStatus && isPPT) {
			dialogDeviceListCallBack.setPTTBtnDrawable(R.drawable.preview_talk_back_big_blue_new);
		} else if (checkStatus && !isPPT) {
			dialogDeviceListCallBack.setShoutBtnDrawable(R.drawable.preview_shout_big_red_new);
		} else if (!checkStatus && !isPPT) {
			dialogDeviceListCallBack.setShoutBtnDrawable(R.drawable.preview_shout_big_blue_new);
		}
	}
	public void rotate() {
		if (sharedTools.getShareInt("preview", 0) == 1) {
			mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().rotationVideo();
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1().rotationVideo();
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2().rotationVideo();
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3().rotationVideo();
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4().rotationVideo();
			}
		}
	}
	/**
	 * 能旋转就直接旋转
	 */
	public void rotateAny() {
		// Screens are checked in order 1 to 4. Only the first that exists, has a preview entity
		// and is floating full screen is rotated, so at most one rotates per call.
		if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1() != null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical1().getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical1().isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical1().rotationVideo();
		} else if (mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical2() != null
				&& mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2()
				.getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical2().isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical2().rotationVideo();
		} else if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3()
				!= null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical3().getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3()
				.isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical3().rotationVideo();
		} else if (mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4()
				!= null
				&& mcu.getVideoPreviewStateBundle()
				.getDisplayScreenVertical4().getPreviewEntity() != null
				&& mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4()
				.isFloatTopOnlyFullScreen()) {
			mcu.getVideoPreviewStateBundle()
					.getDisplayScreenVertical4().rotationVideo();
		}
	}
	
	private PopupWindow mapPopupWindow;
	private PopupWindow ptzPopupWindow;
	/**
	 * 显示地图界面
	 */
	public void showMap() {
		// While the map popup is showing, further calls return, so windows do not stack.
		if (mapPopupWindow != null && mapPopupWindow.isShowing()) {
			return;
		}
		String curretnDeviceID = "";
		//get the current selected postionID
		if (sharedTools.getShareInt("preview", 0) == 1) {
			curretnDeviceID = displayScreenVertical.getPreviewEntity()
					.getDeviceID();
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			VideoPreviewEntity previewEntity = null;
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
			}
			if (previewEntity != null) {
				curretnDeviceID = previewEntity.getDeviceID();
			}
		}
		// The popup opens even when no four-screen slot matches, in which case it gets an empty
		// device ID.
		mapPopupWindow = new ShowMapPopupWindow(context,
				curretnDeviceID, 2);
		mapPopupWindow.showAtLocation(DialogPreviewDeviceList.this
						.findViewById(android.R.id.content), Gravity.BOTTOM,
				0, 0);
	}
	
	public void showPTZ() {
		// While the PTZ popup is showing, further calls return, so windows do not stack.
		if (ptzPopupWindow != null && ptzPopupWindow.isShowing()) {
			return;
		}
		VideoPreviewEntity previewEntity = null;
		//get the current selected postionID
		if (sharedTools.getShareInt("preview", 0) == 1) {
			previewEntity = displayScreenVertical.getPreviewEntity();
		} else if (sharedTools.getShareInt("preview", 0) == 4) {
			int currentDisplayID = sharedTools.getShareInt("currentDisplayID", 0);
			if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(1);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(2);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(3);
			} else if (currentDisplayID == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				previewEntity = displayScreenVertical.getPreviewEntityFour(4);
			}
		}
		// The method returns silently when no screen was resolved or the channel list has not been
		// set.
		if (previewEntity == null) {
			return;
		}
		if (bvcu_PUChannelInfos == null) {
			return;
		}
		String curretnDeviceID;
		curretnDeviceID = previewEntity.getDeviceID();
		
		boolean isSupportPTZ = previewEntity.isSupportPTZ();
		// Devices without PTZ support get a toast instead of the popup.
		if (!isSupportPTZ) {
			ToastUtils.showToast(context,
					context.getString(R.string.NotSupportPTZ));
		} else {
			ptzPopupWindow = new ShowPTZPopupWindow(context, curretnDeviceID, 2);
			ptzPopupWindow.showAtLocation(DialogPreviewDeviceList.this
							.findViewById(android.R.id.content), Gravity.BOTTOM,
					0, 0);
		}
	}
	/**
	 * 消息发送，提醒用户
	 * @param ui 提醒内容的ID值
	 */
	private void sendMessageUpdateActionInfo(int ui) {
		// The code travels in msg.what to the application callback handler.
		Message msg = new Message();
		msg.what = ui;
		mcu.getCallback().handler.sendMessage(msg);
	}
	/**
	 * 打开选中设备通道的视频，并获取其云台属性
	 * @param type 打开类型
	 * @param entity 预览实体，为空时使用列表中选中的通道
	 */
	private void mVoiceVideoTransfer(int type,VideoPreviewEntity entity) {
			// With no entity, the element at position is treated as a channel. Its parent, matched
			// by id, supplies the device ID. The channel's device ID string is parsed as the
			// channel index, so it must be numeric. Only the first matching parent is used. The
			// invite is opened before PTZ attributes are requested.
			if (entity==null) {
			DeviceElementEntity deviceElementEntity = mDeviceElementCount.get(position);
				for (DeviceElementEntity parendeviceElement:mDeviceElementCount){
					if (parendeviceElement.getId()==deviceElementEntity.getParent()){
						mcu.setDeviceElementEntity(parendeviceElement);
						channelManagerVertical.openInvite(parendeviceElement.getdeviceID(),
								Integer.parseInt(deviceElementEntity.getdeviceID()), type, false);
						channelManagerVertical.ptzattr(parendeviceElement.getdeviceID(),Integer.parseInt(deviceElementEntity.getdeviceID()));
						break;
					}
				}
			} else {
				channelManagerVertical.openInvite(entity.getDeviceID(),
						entity.getDeviceChannel(), type,
						false);
				channelManagerVertical.ptzattr(entity.getDeviceID(),entity.getDeviceChannel());
			}
	}
	protected void puRemoteListLongClick(final AdapterView<?> parent,
			final View view, final PuNode object, final int position) {
		// Groups and leaves are ignored; only device nodes open the popup.
		if (object.isGroup() || object.isLeaf()) {
			return;
		}
		if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")){
			return;
		}
		// The list is cleared first so it holds only this device's entries.
		mDeviceElementCount.clear();
		BVCU_PUChannelInfo channelInfo = ((BVCU_PUChannelInfo) object
				.getObject());
		if (channelInfo == null) {
			Log.w(TAG, "puRemoteListClick channelInfo null!");
			return;
		}
		DeviceElementEntity deviceElementEntity = new DeviceElementEntity(
				1,
				getDeviceElemenTitle(channelInfo), 
				true,
				true,
				0,
				1, false);
		deviceElementEntity.setiOnlineStatus(channelInfo.iOnlineStatus);
		deviceElementEntity.setdeviceID(channelInfo.szPUID);
		//Use the first channel that carries any media direction.
		boolean hasLeftIN = false;
		boolean hasRightOut =false;
		// Only the first channel with any of the low four media-direction bits set is used,
		// because the loop breaks after it. If no channel has them, the list stays empty and
		// hasLeftIN stays false.
		for (int i = 0; i < channelInfo.pChannel.size(); i++) {
			BVCU_PUOneChannelInfo pChannel = channelInfo.pChannel.get(i);
			if ((0xf & pChannel.iMediaDir) ==0){
				continue;
			}
			deviceElementEntity.avChannelCounter();
			//save the devce element count
			mDeviceElementCount.add(deviceElementEntity);

			// For example, iMediaDir 0x0C sets both flags, and 0x04 sets only hasLeftIN.
			hasLeftIN = (pChannel.iMediaDir & 0x04) == 0x04;
			hasRightOut = (pChannel.iMediaDir & 0x08) == 0x08;
				// The channel entry is added only when deviceListIndex is 2. Its id is one more
				// than the size of mDeviceElements, and its device ID holds the channel index as
				// text.
				if (deviceListIndex == 2) {
					DeviceElementEntity deviceElementEntity2 = new DeviceElementEntity(
							mDeviceElements.size()+1,
							getChannelElemenTitle(pChannel), 
							true,
							false,
							1,
							2, false);
					deviceElementEntity2.setiOnlineStatus(channelInfo.iOnlineStatus);
					deviceElementEntity2.setdeviceID(pChannel.iChannelIndex+"");
					boolean display = mcu.getConnection().getVideoPreviewManager().isDisplay(
							channelInfo.szPUID,
							pChannel.iChannelIndex);
					deviceElementEntity2.setbDisplay(display);
					deviceElementEntity2.setAVStreamDir(pChannel.iMediaDir);
					deviceElementEntity2.setChannelIndex(
							channelInfo.pChannel.get(i).iChannelIndex);
					mDeviceElementCount.add(deviceElementEntity2);
				}
			break;
		}
		// Position 0 points at the device entry added above.
		this.position = 0;
		
		
		// The popup needs the 0x04 direction bit or device-manager permission. When
		// allowPopupWindow is false, a toast is shown instead.
		if (hasLeftIN || UserObserver.hasDeviceManagerPermission()) {
			if (allowPopupWindow) {
				showPttPopupView(view, this.position, hasLeftIN, hasRightOut);
			}else{
				ToastUtils.showToast(mcu,context.getString(R.string.VideoOpening));
			}
		}else{
			ToastUtils.showToast(mcu,context.getString(
					R.string.ShoutingAndTalkingAreNotSupported));
		}
	}
	private SharedTools sharedTools;
	private DisplayScreenVertical displayScreenVertical;
	private DisplayChannelManagerVertical channelManagerVertical;
	protected MCUApplication mcu;
	/**
	 * 选中元素在 mDeviceElementCount 中的位置
	 */
	private int position;
	/**
     * 存放组件
     */
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new
			ArrayList<>();

	protected ArrayList<DeviceElementEntity> mDeviceElements = new
			ArrayList<>();

	/**
	 * While this is null, showPTZ does nothing.
	 */
	protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
	protected int deviceListIndex = 1;
	private boolean allowPopupWindow = true;
	private Activity context;
	private DialogDeviceListCallBack dialogDeviceListCallBack;
	@Override
	public void show() {
		super.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
}
