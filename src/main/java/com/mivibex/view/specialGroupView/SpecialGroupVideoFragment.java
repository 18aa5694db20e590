/*
 * Plays one device's audio and video stream inside the special-group screen. A video-preview click
 * in the host activity's user fragment closes any current preview, finds the device's channel
 * info, chooses audio and/or video from its media-direction bits and opens an invite whose token
 * is kept in previewEntity. That entity is the shared state: surface callbacks attach or detach
 * the render surface for its video token, the close button and onDestroy send bye for its tokens,
 * and each "com.mivibex.Screen" broadcast redraws the status text from its invite state. onCreate
 * requires the host to be a SpecialGroupActivity and registers the receiver that onDestroy
 * unregisters.
 */
package com.mivibex.view.specialGroupView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.common.VideoPreviewEntity.InviteState;
import com.mivibex.common.VideoPreviewEntity.TransferState;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SpecialGroupActivity;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

/**
 * 专用组网中的音视频播放fragment
 */
public class SpecialGroupVideoFragment extends Fragment {
	private SurfaceView surfaceView; // 视频播放View
	private SurfaceHolder holder; // 视频播放holder
	private MCUApplication mcu;
	private ImageButton closeBtn; // 关闭当前播放
	private TextView stateTextView; // 视频播放状态
	private Receiver mReceiver; // 广播接受者
	private VideoPreviewEntity previewEntity; // 该fragment当前预览的实体（保存的一些信息）
	private SpecialGroupActivity activity;

	/** 点击在线用户视频预览按钮监听事件 **/
	private SpecialGroupUserFragment.OnVideoPreviewClickListener videoPreviewClickListener = new SpecialGroupUserFragment.OnVideoPreviewClickListener() {

		// Every click tears down the running preview first, so the fragment holds at most one
		// preview at a time.
		@Override
		public void onVideoClick(SpecialGroupUserEntity entity) {
			destoryPreview(); // 关闭当前正在播放的视频
			String szID = entity.getpInfo().szID;
			// replace swaps every "UA_" in the ID, e.g. "UA_7" becomes "PU_7", which is the key
			// used for the channel lookup; the invite itself still targets the original szID.
			String puID = szID.replace("UA_", "PU_");
			BVCU_PUChannelInfo pChannelInfo = mcu.getSession()
					.findPUChannelInfo(puID);
			if (pChannelInfo != null) {
				previewEntity = new VideoPreviewEntity();
				int pAVStreamDir = 0;
				boolean isVideoPer=false,isVoicePer=false;
				// Only the first channel's direction bits are read, and get(0) fails if that
				// channel list is empty.
				int iMediaDir=pChannelInfo.pChannel.get(0).iMediaDir;
				if(iMediaDir!=0){
					isVoicePer=((iMediaDir&8)==8); // 音频接收位
					isVideoPer=((iMediaDir&2)==2); // 视频接收位
				}
				// Example: iMediaDir 10 has both bits set, giving direction 2|8 = 10 and
				// TransferVoiceVideo; iMediaDir 2 gives video only.
				if (isVideoPer && isVoicePer) {
					pAVStreamDir = 2 | 8;
					previewEntity.setTransferState(TransferState.TransferVoiceVideo);
				} else if (isVideoPer && !isVoicePer) {
					pAVStreamDir = 2;
					previewEntity.setTransferState(TransferState.TransferVideo);
				} else if (!isVideoPer && isVoicePer) {
					pAVStreamDir = 8;
					previewEntity.setTransferState(TransferState.TransferVoice);
				}
				// If neither bit is set, previewEntity is still assigned but no invite is opened,
				// so no token is set on it here.
				if (pAVStreamDir != 0) {
					openInvite(szID, 0, pAVStreamDir, false, previewEntity);
				}

			} else
				ToastUtils.showToast(getActivity(), getActivity().getString(R.string.DeviceInformationIsNotQuerying));

		}
	};

	public static SpecialGroupVideoFragment newInstance() {
		return new SpecialGroupVideoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcu = (MCUApplication) getActivity().getApplicationContext();
		activity = (SpecialGroupActivity) getActivity();
		// Wiring is done on the activity's user fragment, so that fragment must already exist when
		// this fragment is created.
		activity.getUserFragment().setOnVideoPreviewClickListener(
				videoPreviewClickListener);
		// Registered here and unregistered in onDestroy; both use getActivity(), so the pairing
		// relies on the same host.
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.special_group_video_view, null);
		initView(view);
		initAction();
		return view;
	}

	private void initView(View view) {
		surfaceView = (SurfaceView) view
				.findViewById(R.id.special_group_video_view_surface_view);
		// The surface is sized from half the screen height in pixels.
		Utils.changeViewSize(surfaceView, CommonUtils.getHeightPixels(getActivity())/2, -1);
		holder = surfaceView.getHolder();
		closeBtn = (ImageButton) view
				.findViewById(R.id.special_group_video_view_close_btn);
		stateTextView = (TextView) view
				.findViewById(R.id.special_group_video_view_state_text_view);
	}

	private void initAction() {
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// When the surface is recreated for a stream that is already open, the new Surface
				// is handed to the existing dialog through control() instead of sending a new
				// invite.
				if (previewEntity != null
						&& previewEntity.getTokenVideo() != -1) {
					BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
					controlParam.stRender = new BVCU_DialogControlParam_Render();
					controlParam.stRender.hWnd = holder.getSurface();
					mcu.getConnection().control(previewEntity.getTokenVideo(),
							controlParam);
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				onChangeDisplayScreen();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Sending a null render target tells the connection to stop drawing to the surface
				// that is being destroyed.
				onPauseDisplayScreen();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destoryPreview();
			}
		});
	}

	/** 关闭当前预览 **/
	private void destoryPreview() {
		// A PPT (talk) session also has its audio capture switched off; a token is closed with bye
		// only when it is positive and the invite is not already closed.
		if (previewEntity != null) {
			if (previewEntity.getTransferState() == TransferState.TransferPPT) {
				AudioHelper.GetAudioHelper().CaptureControl(false);
			}
			if (previewEntity.getInviteState() != InviteState.InviteClose) {
				if (previewEntity.getTokenVoice() > 0)
					mcu.getConnection().bye(previewEntity.getTokenVoice());
				if (previewEntity.getTokenVideo() > 0)
					mcu.getConnection().bye(previewEntity.getTokenVideo());
				if (previewEntity.getTokenGPS() > 0)
					mcu.getConnection().bye(previewEntity.getTokenGPS());
				if (previewEntity.getTokenPtzattr() > 0)
					mcu.getConnection().bye(previewEntity.getTokenPtzattr());
			}
			// Clearing the entity makes the surface callbacks and setViewInfo treat the fragment
			// as idle.
			previewEntity = null;
		}

		stateTextView.setText(activity.getString(R.string.NoVideo));

	}

	/**
	 * 
	 * @param deviceID
	 *            音视频播放的设备ID
	 * @param channel
	 *            音视频播放的设备通道
	 * @param trasferState
	 *            音视频传输的模式
	 * @param isHistoryVideo
	 *            为true时令牌保存为对讲令牌，否则同时作为音频令牌
	 * @param VideoPreviewEntity
	 *            用于这次音视频播放的实体对象
	 */
	public void openInvite(String deviceID, int channel, int trasferState,
			boolean isHistoryVideo, VideoPreviewEntity VideoPreviewEntity) {
		// Builds a single-target dialog: major index is the channel, minor index is -1, and the
		// stream direction is the bit mask chosen by the caller.
		BVCU_DialogInfo pInfo = new BVCU_DialogInfo();
		pInfo.stParam = new BVCU_DialogParam();
		pInfo.stParam.iTargetCount = 1;
		pInfo.stParam.pTarget = new BVCU_DialogTarget[1];
		pInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
		pInfo.stParam.pTarget[0].iIndexMajor = channel;
		pInfo.stParam.pTarget[0].iIndexMinor = -1;
		pInfo.stParam.pTarget[0].szID = deviceID;
		pInfo.stParam.iAVStreamDir = trasferState;

		// 播放器参数
		pInfo.stControlParam = new BVCU_DialogControlParam();
		pInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
		// The render surface is supplied with the invite, so playback can start on the current
		// holder without a later control call.
		pInfo.stControlParam.stRender.hWnd = holder.getSurface();
		VideoPreviewEntity.setDeviceID(deviceID);
		VideoPreviewEntity.setDeviceChannel(channel);
		// The token returned by invite is stored as the video token and is what bye and control()
		// use later.
		VideoPreviewEntity.setTokenVideo(mcu.getConnection().invite(pInfo));
		if (!isHistoryVideo) {
			// For a live preview the same token also serves as the voice token, so destoryPreview
			// sends bye for it on both the voice and video checks.
			VideoPreviewEntity.setTokenVoice(VideoPreviewEntity
					.getTokenVideo());
		} else {
			// For the history case the token and direction are stored on the application as the
			// talk session instead.
			mcu.setTalkToken(VideoPreviewEntity.getTokenVideo());
			mcu.setTalkDir(trasferState);
		}
		// Only the opening state is set here; the display changes when a "com.mivibex.Screen"
		// broadcast arrives.
		VideoPreviewEntity.setInviteState(InviteState.InviteStateing);
		Log.d("SpecialGroup", "vtoken----->" + VideoPreviewEntity.getTokenVideo());
	}

	/**
	 * 暂停屏幕显示 Surface销毁时调用
	 */
	public void onPauseDisplayScreen() {
		// A video token of -1 means no dialog to control, so nothing is sent.
		if (null != previewEntity && previewEntity.getTokenVideo() != -1) {
			BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
			controlParam.stRender = new BVCU_DialogControlParam_Render();
			controlParam.stRender.hWnd = null;
			mcu.getConnection().control(previewEntity.getTokenVideo(),
					controlParam);
		}
	}

	/**
	 * 改变surface宽高
	 */
	public void onChangeDisplayScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Fixes the surface buffer to the full display size, whatever the view's own layout size
		// is.
		holder.setFixedSize(dm.widthPixels, dm.heightPixels);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering before teardown stops a late broadcast from reaching setViewInfo while the
		// preview is being cleared.
		getActivity().unregisterReceiver(mReceiver);
		destoryPreview();
	}

	/** 注册接听者 **/
	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivibex.Screen");
		getActivity().registerReceiver(mReceiver, filter);
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setViewInfo();
		}
	}

	/** 收到广播时刷新播放状态显示 **/
	private void setViewInfo() {
		if (previewEntity != null) {
			// PPT sessions get talk-specific messages; every other transfer state gets the video
			// messages.
			if (previewEntity.getInviteState() == InviteState.InviteStateFail) {
				if (previewEntity.getTransferState() == TransferState.TransferPPT)
					stateTextView.setText(activity.getString(R.string.TalkFailing));
				else
					stateTextView.setText(activity.getString(R.string.VideoFailing));
			} else if (previewEntity.getInviteState() == InviteState.InviteStateing) {
				stateTextView.setText(activity.getString(R.string.VideoOpening));
			} else if (previewEntity.getInviteState() == InviteState.InviteStateSuccess) {
				if (previewEntity.getTransferState() == TransferState.TransferPPT)
					stateTextView.setText(activity.getString(R.string.TalkSuccess));
				else {
					// On success the text shows the stored device ID and channel number, using the
					// Device and Channel string resources.
					String text = activity.getString(R.string.Device) + "ID:"
							+ previewEntity.getDeviceID() + " "
							+ activity.getString(R.string.Channel) + ":" + previewEntity.getDeviceChannel();
					stateTextView.setText(text);
				}
			}
		} else {
			stateTextView.setText(activity.getString(R.string.NoVideo));
		}
	}

	/** 可见性变化时显示或隐藏视图 **/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView() is null before onCreateView, so a visibility hint that arrives earlier changes
		// nothing.
		if (getView() != null) {
			getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);

		}
	}
}
