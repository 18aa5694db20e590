/*
 * Runs a four-pane video preview screen. It publishes the four DisplayScreenVertical panes and
 * their view ids into the application's shared preview state bundle, and hands pane 1 to the
 * shared device-list dialog. Each "videoPreviewChange" broadcast claims the first pane whose Free
 * flag reads false, points the dialog at it and rebroadcasts "videoPreviewChanged"; once all four
 * flags are true it shows a toast and posts event 27. EventBus events redraw selection frames (30)
 * and show per-token frame rate and bitrate (2101), a remote volume listener feeds a waveform to
 * the pane matching the stored "currentDisplayID", and fullScreen toggles between one pane and
 * four. Receiver, EventBus and listener registrations are all undone in onDestroy.
 */
package com.mivibex.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.RemoteAudioWaveformManager;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.common.VideoPreviewManager;
import com.mivibex.dialog.DialogPreviewDeviceList;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.OnDisplayListener;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewFragmentFourNew extends Fragment {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * The four panes, bound to displayScreen41..44; their ids are written into the state bundle
	 * and later compared against preview entities and "currentDisplayID".
	 */
	private DisplayScreenVertical displayScreen1, displayScreen2, displayScreen3, displayScreen4;

	private SharedTools sharedTools;
	private MCUApplication mcu;
	/**
	 * Layout views shown in four-pane mode and hidden whenever fullScreen collapses to a single
	 * pane.
	 */
	private View tempView1, tempView2;

	//联动的需求
	private DialogPreviewDeviceList dialogPreviewDeviceList;
	/**
	 * Created and registered in onCreateView and unregistered in onDestroy, so both calls must
	 * stay paired on the same activity.
	 */
	private Receiver mReceiver;

	/**
	 * Taken from the application's connection in initAction and read in onResume to restore the
	 * first preview into pane 1.
	 */
	private VideoPreviewManager videoPreviewManager;
	/**
	 * Set on the first pause and never cleared, so every resume after the first pause schedules a
	 * delayed redraw of all panes.
	 */
	private boolean vPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener field is initialised at construction, before onCreate runs, so it is
		// non-null here; the same instance is removed in onDestroy.
		EventBus.getDefault().register(this);
		RemoteAudioWaveformManager.getInstance().addListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_preview_fragment04_new, null);

		// mcu must be assigned before initView and initAction, which both read the application's
		// state bundle and connection.
		mcu = (MCUApplication) getActivity().getApplication();

		registerAReceiver();
		initView(view);
		initAction();

		return view;
	}

	private void initView(View view) {
		displayScreen1 = (DisplayScreenVertical) view.findViewById(R.id.displayScreen41);
		displayScreen2 = (DisplayScreenVertical) view.findViewById(R.id.displayScreen42);
		displayScreen3 = (DisplayScreenVertical) view.findViewById(R.id.displayScreen43);
		displayScreen4 = (DisplayScreenVertical) view.findViewById(R.id.displayScreen44);

		tempView1 = view.findViewById(R.id.video_preview_view_41);
		tempView2 = view.findViewById(R.id.video_preview_view_42);

		sharedTools = new SharedTools(getActivity());

		// The dialog instance comes from the application and is fetched only once per fragment
		// instance.
		if (dialogPreviewDeviceList == null)
			dialogPreviewDeviceList = mcu.getDialogPreviewDeviceList();

		// All four flags start false, so the first "videoPreviewChange" broadcast claims pane 1,
		// the next pane 2, and so on.
		mcu.getVideoPreviewStateBundle().setDisplayScreen1_Free(false);
		mcu.getVideoPreviewStateBundle().setDisplayScreen2_Free(false);
		mcu.getVideoPreviewStateBundle().setDisplayScreen3_Free(false);
		mcu.getVideoPreviewStateBundle().setDisplayScreen4_Free(false);

		//由于四个屏幕都联动了，要单独出来
		mcu.getVideoPreviewStateBundle().setDisplayScreen1_ID(displayScreen1.getId());
		mcu.getVideoPreviewStateBundle().setDisplayScreen2_ID(displayScreen2.getId());
		mcu.getVideoPreviewStateBundle().setDisplayScreen3_ID(displayScreen3.getId());
		mcu.getVideoPreviewStateBundle().setDisplayScreen4_ID(displayScreen4.getId());
		// Until a broadcast claims a pane, the dialog targets pane 1.
		dialogPreviewDeviceList.setDialogDeviceList(displayScreen1);
	}

	/**
	 * Each pane gets its own DisplayEvent, but any of them gaining focus clears the focus state on
	 * all four.
	 */
	private void initAction() {
		displayScreen1.setOnDisplayListener(new DisplayEvent());
		displayScreen2.setOnDisplayListener(new DisplayEvent());
		displayScreen3.setOnDisplayListener(new DisplayEvent());
		displayScreen4.setOnDisplayListener(new DisplayEvent());

		// Requires a non-null connection on the application when the view is created.
		videoPreviewManager = mcu.getConnection().getVideoPreviewManager();

		mcu.getVideoPreviewStateBundle().setDisplayScreenVertical1(displayScreen1);
		mcu.getVideoPreviewStateBundle().setDisplayScreenVertical2(displayScreen2);
		mcu.getVideoPreviewStateBundle().setDisplayScreenVertical3(displayScreen3);
		mcu.getVideoPreviewStateBundle().setDisplayScreenVertical4(displayScreen4);
		// Hands this fragment to the application so that outside code can reach it.
		mcu.setFragmentFourNewView(this);
	}

	@Override
	public void onResume() {
		// onCreateView runs before onResume, so videoPreviewManager and the panes are set; the
		// first preview is put into pane 1 only when its screen id belongs to none of panes 2 to
		// 4.
		VideoPreviewEntity videoPreviewEntity = videoPreviewManager.getFirstVideoPreview();
		if (videoPreviewEntity != null) {
			if (videoPreviewEntity.getDisplayScreenID() != displayScreen2.getId() &&
					videoPreviewEntity.getDisplayScreenID() != displayScreen3.getId() &&
					videoPreviewEntity.getDisplayScreenID() != displayScreen4.getId()) {
				displayScreen1.setPreviewEntity(videoPreviewEntity);
			}
		}
		//每次切换回界面都要重新绘图
		if (vPause) {
			// Example: pause, then resume; after 1000 ms the handler receives what 8 and calls
			// onChangeDisplayScreen on all four panes.
			Message message = new Message();
			message.what = 8;
			handler.sendMessageDelayed(message, 1000);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		vPause = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Needs the activity still attached, since the receiver is unregistered through
		// getActivity().
		displayScreen1.onDestroy();
		displayScreen2.onDestroy();
		displayScreen3.onDestroy();
		displayScreen4.onDestroy();

		getActivity().unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
		RemoteAudioWaveformManager.getInstance().removeListener(listener);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 8:
					displayScreen1.onChangeDisplayScreen();
					displayScreen2.onChangeDisplayScreen();
					displayScreen3.onChangeDisplayScreen();
					displayScreen4.onChangeDisplayScreen();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Focus callback shared by the four panes; it resets focus state on every pane.
	 */
	private class DisplayEvent implements OnDisplayListener {

		@Override
		public void onDisplayGetFocus() {
			displayScreen1.setDisplayUnfocus();
			displayScreen2.setDisplayUnfocus();
			displayScreen3.setDisplayUnfocus();
			displayScreen4.setDisplayUnfocus();
		}
	}

	/**
	 * 广播接收器，为新的预览分配第一个空闲的窗口
	 */
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "changeDisplay" intents also pass the filter but match no branch here, so they have
			// no effect.
			if (intent.getAction().equals("videoPreviewChange")) {
				// Panes are tried in order 1 to 4. Example: with the flags for panes 1 and 2
				// already set true, the next broadcast skips both and claims pane 3.
				if (!mcu.getVideoPreviewStateBundle().isDisplayScreen1_Free()) {
					dialogPreviewDeviceList.setDialogDeviceList(displayScreen1);
					mcu.getVideoPreviewStateBundle().setDisplayScreen1_Free(true);
					// Selection frames on all panes are hidden before the dialog callbacks report
					// that a preview is running and enable its tools.
					clearChooseFrame();
					dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(true);
					dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(true);
				} else if (!mcu.getVideoPreviewStateBundle().isDisplayScreen2_Free()) {
					dialogPreviewDeviceList.setDialogDeviceList(displayScreen2);
					mcu.getVideoPreviewStateBundle().setDisplayScreen2_Free(true);
					clearChooseFrame();
					dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(true);
					dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(true);
				} else if (!mcu.getVideoPreviewStateBundle().isDisplayScreen3_Free()) {
					dialogPreviewDeviceList.setDialogDeviceList(displayScreen3);
					mcu.getVideoPreviewStateBundle().setDisplayScreen3_Free(true);
					clearChooseFrame();
					dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(true);
					dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(true);
				} else if (!mcu.getVideoPreviewStateBundle().isDisplayScreen4_Free()) {
					dialogPreviewDeviceList.setDialogDeviceList(displayScreen4);
					mcu.getVideoPreviewStateBundle().setDisplayScreen4_Free(true);
					clearChooseFrame();
					dialogPreviewDeviceList.getDialogDeviceListCallBack().previewing(true);
					dialogPreviewDeviceList.getDialogDeviceListCallBack().setToolAble(true);
				} else {
					// Every flag is already true: the user is told the windows are full, the
					// application drops its top channel entry, event 27 is posted, and no
					// "videoPreviewChanged" broadcast follows.
					ToastUtils.showToast(getActivity(), getActivity().getString(R.string.PreviewWindowAlreadyFull));
					mcu.removeTopEnabledChannelDeviceIdMap();
					EventBus.getDefault().post(new EventBusMessage(27));
					return;
				}
				// Sent only after a pane has been claimed.
				Intent changedIntent = new Intent();
				changedIntent.setAction("videoPreviewChanged");
				getActivity().sendBroadcast(changedIntent);
			}
		}
	}

	/**
	 * Registers on the hosting activity, so the receiver lives only as long as this fragment's
	 * activity.
	 */
	private void registerAReceiver() {
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("changeDisplay");
		intentFilter.addAction("videoPreviewChange");
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	public void fullScreen(int id) {
		// The persisted "fourToOne" flag picks the branch. Example: with the flag false and id 3,
		// panes 1, 2 and 4 and surface views 1, 2 and 4 are hidden and the flag becomes true; the
		// next call restores all four whatever id it gets. An id outside 1 to 4 hides only the two
		// layout views.
		if (!sharedTools.getShareBoolean("fourToOne", false)) {
			tempView1.setVisibility(View.GONE);
			tempView2.setVisibility(View.GONE);
			switch (id) {
				case 1:
					displayScreen2.setVisibility(View.GONE);
					displayScreen3.setVisibility(View.GONE);
					displayScreen4.setVisibility(View.GONE);
					// Surface views in the bundle may be null, so each one is checked before it is
					// hidden.
					if (mcu.getVideoPreviewStateBundle().getSurfaceView2() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView2().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView3() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView3().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView4() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView4().setVisibility(View.GONE);

					break;
				case 2:
					displayScreen1.setVisibility(View.GONE);
					displayScreen3.setVisibility(View.GONE);
					displayScreen4.setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView1() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView1().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView3() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView3().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView4() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView4().setVisibility(View.GONE);
					break;
				case 3:
					displayScreen1.setVisibility(View.GONE);
					displayScreen2.setVisibility(View.GONE);
					displayScreen4.setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView1() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView1().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView2() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView2().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView4() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView4().setVisibility(View.GONE);
					break;
				case 4:
					displayScreen1.setVisibility(View.GONE);
					displayScreen2.setVisibility(View.GONE);
					displayScreen3.setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView1() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView1().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView2() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView2().setVisibility(View.GONE);
					if (mcu.getVideoPreviewStateBundle().getSurfaceView3() != null)
						mcu.getVideoPreviewStateBundle().getSurfaceView3().setVisibility(View.GONE);
					break;
			}

			// Persisting the flag makes the next call take the restore branch;
			// isFrameLayoutClick(true) is passed to every pane while one pane fills the screen.
			sharedTools.setShareBoolean("fourToOne", true);
			displayScreen1.isFrameLayoutClick(true);
			displayScreen2.isFrameLayoutClick(true);
			displayScreen3.isFrameLayoutClick(true);
			displayScreen4.isFrameLayoutClick(true);
		} else {
			tempView1.setVisibility(View.VISIBLE);
			tempView2.setVisibility(View.VISIBLE);

			if (mcu.getVideoPreviewStateBundle().getSurfaceView1() != null)
				mcu.getVideoPreviewStateBundle().getSurfaceView1().setVisibility(View.VISIBLE);
			if (mcu.getVideoPreviewStateBundle().getSurfaceView2() != null)
				mcu.getVideoPreviewStateBundle().getSurfaceView2().setVisibility(View.VISIBLE);
			if (mcu.getVideoPreviewStateBundle().getSurfaceView3() != null)
				mcu.getVideoPreviewStateBundle().getSurfaceView3().setVisibility(View.VISIBLE);
			if (mcu.getVideoPreviewStateBundle().getSurfaceView4() != null)
				mcu.getVideoPreviewStateBundle().getSurfaceView4().setVisibility(View.VISIBLE);

			displayScreen1.setVisibility(View.VISIBLE);
			displayScreen2.setVisibility(View.VISIBLE);
			displayScreen3.setVisibility(View.VISIBLE);
			displayScreen4.setVisibility(View.VISIBLE);

			sharedTools.setShareBoolean("fourToOne", false);
			displayScreen1.isFrameLayoutClick(false);
			displayScreen2.isFrameLayoutClick(false);
			displayScreen3.isFrameLayoutClick(false);
			displayScreen4.isFrameLayoutClick(false);
			// After all four panes are restored, only pane 1 is asked to redraw again.
			displayScreen1.onChangeDisplayScreenAgain();
		}
	}

	/**
	 * Delivered on the main thread, so the panes can be updated directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final EventBusMessage messageBase) {
		switch (messageBase.getMessageType()) {
			// Redraws the selection frame on any pane that still counts itself as chosen.
			case 30:
				if (displayScreen1.isChooseFrame())
					displayScreen1.showFrameView(true);
				if (displayScreen2.isChooseFrame())
					displayScreen2.showFrameView(true);
				if (displayScreen3.isChooseFrame())
					displayScreen3.showFrameView(true);
				if (displayScreen4.isChooseFrame())
					displayScreen4.showFrameView(true);
				break;
			case 2101:
				// The object array carries the dialog token at index 0 and its BVCU_DialogInfo at
				// index 1.
				int token = (int) messageBase.getObjectArray()[0];
				BVCU_DialogInfo controlledInfo = (BVCU_DialogInfo) messageBase.getObjectArray()[1];
				// The short-term receive FPS is scaled by 10000. Example: 250000 gives 25.0, so
				// with 512 Kbps the text reads "25.0 fps 512 Kbps"; the default locale may print a
				// comma as the decimal separator.
				double resultResFrameRate = controlledInfo.iVideoRecvFPSShortTerm / 10000.0;
				String currentFrame = String.format(Locale.getDefault(), "%.1f", resultResFrameRate);
				int currentKbps = controlledInfo.iVideoKbpsShortTerm;
				// Only the first pane whose preview entity's video token matches gets the text;
				// with no match nothing changes.
				if (displayScreen1.getPreviewEntity() != null && displayScreen1.getPreviewEntity().getTokenVideo() == token) {
					displayScreen1.changePreviewInfo(currentFrame + " fps " + currentKbps + " Kbps");
				} else if (displayScreen2.getPreviewEntity() != null && displayScreen2.getPreviewEntity().getTokenVideo() == token) {
					displayScreen2.changePreviewInfo(currentFrame + " fps " + currentKbps + " Kbps");
				} else if (displayScreen3.getPreviewEntity() != null && displayScreen3.getPreviewEntity().getTokenVideo() == token) {
					displayScreen3.changePreviewInfo(currentFrame + " fps " + currentKbps + " Kbps");
				} else if (displayScreen4.getPreviewEntity() != null && displayScreen4.getPreviewEntity().getTokenVideo() == token) {
					displayScreen4.changePreviewInfo(currentFrame + " fps " + currentKbps + " Kbps");
				}
				break;
		}
	}

	/**
	 * Hides the selection frame on all four panes.
	 */
	private void clearChooseFrame() {
		displayScreen1.showFrameView(false);
		displayScreen2.showFrameView(false);
		displayScreen3.showFrameView(false);
		displayScreen4.showFrameView(false);
	}

	/**
	 * Resolves the target pane from the stored "currentDisplayID" (default 0) compared against the
	 * four ids saved in initView; if nothing matches it logs and returns.
	 */
	private final RemoteAudioWaveformManager.OnRemoteVolumeUpdateListener listener = new RemoteAudioWaveformManager.OnRemoteVolumeUpdateListener() {
		@Override
		public void onVolumeUpdate(float volume, int token) {
			DisplayScreenVertical displayScreenVertical = null;
			if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID()) {
				displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical1();
			} else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID()) {
				displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical2();
			} else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID()) {
				displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical3();
			} else if (sharedTools.getShareInt("currentDisplayID", 0) == mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID()) {
				displayScreenVertical = mcu.getVideoPreviewStateBundle().getDisplayScreenVertical4();
			}
			if (displayScreenVertical == null) {
				Log.w(TAG, "displayScreenVertical is null");
				return;
			}
			// The waveform is fed only when this pane's entity is voice-only and its voice token
			// matches the one reported.
			VideoPreviewEntity previewEntity = displayScreenVertical.getPreviewEntity();
			// The level is converted to decibels as 20·log10(volume), with 0 mapped to -60 and 1
			// to 0. Example: 0.1 gives -20 and 0.001 gives -60.
			if (previewEntity == null || previewEntity.getTokenVoice() != token || previewEntity.getTransferState() != VideoPreviewEntity.TransferState.TransferVoice) {
				Log.w(TAG, "previewEntity is null or not equals token or not only voice transfer");
				return;
			}
			// 需要把音量转换为分贝
			if (volume == 0)
				displayScreenVertical.updateVolumeData(-60);
			else if (volume == 1)
				displayScreenVertical.updateVolumeData(0);
			else
				displayScreenVertical.updateVolumeData((float) Math.log10(volume) * 20);
		}
	};

}
