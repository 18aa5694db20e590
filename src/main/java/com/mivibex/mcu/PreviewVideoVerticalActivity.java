/*
 * Runs a portrait live-video preview screen. It hosts a one-window or four-window fragment in a
 * container, with two rows of tool buttons below. Tool clicks are forwarded to a
 * DialogPreviewDeviceList, which carries out the device operations and reports back through
 * dialogDeviceListCallBack to update icons, preview state and the account label. MCUApplication
 * holds state shared with other components: this activity, the dialog, the preview state bundle
 * and the full-preview flags. EventBus messages and a "changeDisplay" broadcast toggle full-screen
 * layouts. initView must run before initData, and sizing waits for the first window focus.
 */
package com.mivibex.mcu;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dialog.DialogPreviewDeviceList;
import com.mivibex.dialog.DialogPreviewDeviceList.DialogDeviceListCallBack;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.entity.VideoPreviewStateBundle;
import com.mivibex.fragment.VideoPreviewFragmentFourNew;
import com.mivibex.fragment.VideoPreviewFragmentOneNew;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.popupWindow.PopWindowPreviewMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewVideoVerticalActivity extends MainBaseActivity
{
	/**
	 * Tag used by the Log.e calls in showVideoFragment.
	 */
	private final String TAG = "PreviewVideoVertical";
	private Toolbar previewVideoToolbar;
	/**
	 * A second, unattached inflation of the activity layout; its only use is as the anchor view
	 * passed to popWindowPreviewMap.showAtLocation.
	 */
	private View convertView;

	private LinearLayout videoVoiceLayout;
	private LinearLayout videoBigLayout;
	private LinearLayout voiceBigLayout;
	private LinearLayout videoRecordLayout;
	private LinearLayout audioRecordLayout;
	private LinearLayout videoSnapshotLayout;
	private LinearLayout closeLayout;
	private LinearLayout talkBackLayout;
	private LinearLayout shoutLayout;
	private LinearLayout rotationLayout;
	private LinearLayout showMapLayout;
	private LinearLayout showPTZLayout;

	private ImageView videoVoiceBtn;
	private ImageView videoBigBtn;
	private ImageView voiceBigBtn;
	private ImageView videoRecordBtn;
	private ImageView audioRecordBtn;
	private ImageView videoSnapshotBtn;
	private ImageView closeBtn;
	private ImageView talkBackBtn;
	private ImageView shoutBtn;
	private ImageView rotationBtn;
	private TextView videoVoiceBtnTip;
	private TextView videoBigBtnTip;
	private TextView voiceBigBtnTip;
	private TextView videoRecordBtnTip;
	private TextView audioRecordBtnTip;
	private TextView videoSnapshotBtnTip;
	private TextView closeBtnTip;
	private TextView talkBackBtnTip;
	private TextView shoutBtnTip;
	private TextView rotationBtnTip;
	private TextView showMapBtnTip;
	private TextView showPTZBtnTip;
	private TextView showCurrentUserAccount;

	private ImageView showMapBtn;
	private ImageView showPTZBtn;

	private TextView titleTv;
	private SharedPreferences shared;
	private PopWindowPreviewMap popWindowPreviewMap;// 地图弹出框
	private FragmentTransaction transaction;
	private FrameLayout videoPreviewContainer;
	private VideoPreviewFragmentOneNew fragmentOne;
	private VideoPreviewFragmentFourNew fragmentFour;
	private FragmentManager manager;
	private MCUApplication mcu;
	private Button menuBtn;
	private View fillView;
	private View fillViewTop;
	private RelativeLayout topBarLayout;
	private LinearLayout bottomBarLayout;
	/**
	 * Changed only by the previewing() callback. While false, clickGroupVideoOperate shows a toast
	 * instead of acting, chooseFunctionUI does nothing, and closePTTOrShout picks gray icons.
	 */
	private boolean isPreviewingFlag = false;

	private NoticeEventSourceEntity noticeEventSourceEntity;
	private BroadcastReceiver confReceiver;
	/**
	 * Starts empty but becomes null when the launching intent has no "key_type" extra;
	 * getIntentType hides that null from callers.
	 */
	private String intentType = "";

	private LinearLayout operateDiv1;
	private LinearLayout operateDiv2;

	/**
	 * Layout count last pushed into the container. Its starting value 0 never equals 1 or 4, so
	 * the first onResume always installs a fragment.
	 */
	int lastAppliedVideoShowNum = 0;
	/**
	 * Raw value read from the "preview" preference on each onResume; Receiver checks it for the
	 * four-window case.
	 */
	private int videoShowNum = 1;

	private SharedTools sharedTools;

	private RelativeLayout showCurrentUserLayout;
	private TextView showCurrentUserTitle;
	private ImageView fullScreenRotateBtn;
	private DialogPreviewDeviceList dialogPreviewDeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ColorUtils.setStatusBarColor(this);
		mcu = (MCUApplication) getApplication();
		// Gives each creation of this screen a new shared state bundle; case 28 of onEvent reads
		// and flips its full-screen flag.
		mcu.setVideoPreviewStateBundle(new VideoPreviewStateBundle());
		setContentView(R.layout.activity_preview_video_vertical_scale);
		// This inflated tree is never attached to the window; it exists only as the popup anchor.
		convertView = LayoutInflater.from(this).inflate(R.layout.activity_preview_video_vertical_scale, null);
		previewVideoToolbar = (Toolbar) findViewById(R.id.activity_setting_title_scale_layout);
		setSupportActionBar(previewVideoToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// 显示返回图标
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Publishes this activity through the application object; finish() clears it again.
		mcu.setPreviewVideoVerticalActivity(this);
		// Both extras may be absent; getEventSourceEntity then returns null.
		noticeEventSourceEntity = (NoticeEventSourceEntity) getIntent().getSerializableExtra("key_data");
		intentType = getIntent().getStringExtra("key_type");
		popWindowPreviewMap = new PopWindowPreviewMap(this);
		// The dialog must exist before initData, because the listeners set in initListener call
		// into it. It is also published on the application so other components can reach it.
		dialogPreviewDeviceList = new DialogPreviewDeviceList(this, dialogDeviceListCallBack);
		dialogPreviewDeviceList.create();
		mcu.setDialogPreviewDeviceList(dialogPreviewDeviceList);
		// initView fills every view field; initData and initListener dereference them, so this
		// order cannot be swapped.
		initView();
		initData();
		// Registered only after the views exist, because onEvent touches them directly; it is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		startOrientationChangeListener();
	}

	/**
	 * Created and registered in registerAReceiver and unregistered in onDestroy.
	 */
	private Receiver mReceiver;
	private OrientationEventListener mOrientationListener;

	/**
	 * Loads preferences, registers receivers and listeners, and applies per-device UI overrides
	 * from DeviceManager. A null (or -1) feature value keeps the size, margin or text size from
	 * the layout XML.
	 */
	@SuppressWarnings("deprecation")
	private void initData()
	{
		manager = getFragmentManager();
		// Mode 0 is Context.MODE_PRIVATE; this file supplies the "preview" count read in onResume
		// and the language key below.
		shared = getSharedPreferences(getString(R.string.MCUShareXML), 0);
		sharedTools = new SharedTools(this);
		registerAReceiver();
		// initListener also looks up topBarLayout and bottomBarLayout, so it must run before the
		// topBarLayout resize below.
		initListener();
		// The four array values are passed in order to Utils.setViewMargin.
		Integer[] setViewMargin = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_showCurrentUserLayout_setViewMargin, null);
		if (setViewMargin != null)
		{
			Utils.setViewMargin(showCurrentUserLayout, setViewMargin[0], setViewMargin[1], setViewMargin[2],
					setViewMargin[3]);
		}
		// Two-element arrays are passed as the two size arguments of Utils.changeViewSize.
		Integer[] changeViewSize = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_showCurrentUserLayout_changeViewSize, null);
		if (changeViewSize != null)
		{
			Utils.changeViewSize(showCurrentUserLayout, changeViewSize[0], changeViewSize[1]);
		}
		changeViewSize = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_topBarLayout_changeViewSize, null);
		if (changeViewSize != null)
		{
			Utils.changeViewSize(topBarLayout, changeViewSize[0], changeViewSize[1]);
		}
		changeViewSize = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_showCurrentUserTitle_changeViewSize, null);
		if (changeViewSize != null)
		{
			Utils.changeViewSize(showCurrentUserTitle, changeViewSize[0], changeViewSize[1]);
		}
		changeViewSize = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_showCurrentUserAccount_changeViewSize, null);
		if (changeViewSize != null)
		{
			Utils.changeViewSize(showCurrentUserAccount, changeViewSize[0], changeViewSize[1]);
		}
		// -1 is the no-override default; TextView.setTextSize(float) interprets the value in sp.
		int iTmp = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_showCurrentUserTitle_setTextSize, -1).intValue();
		if (iTmp != -1)
		{
			showCurrentUserTitle.setTextSize(iTmp);
		}
		iTmp = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_showCurrentUserAccount_setTextSize, -1).intValue();
		if (iTmp != -1)
		{
			showCurrentUserAccount.setTextSize(iTmp);
		}
		MCUBroadCast.registerBoradcastReceiver("mcu_action_conf", this, confReceiver);
		Utils.setPttDir(0);
		// All tool icons start gray until the dialog calls setToolAble(true).
		previewToolAble(false);
		// Requests the group list only when the cached list is empty, so reopening the screen does
		// not repeat the query.
		if (BVCU_QueryCmdEvent.getPuGroupList().isEmpty())
		{
			IMControl.getPuGroupList();
		}
		// 语言设置为"3"时标题的字体改小一点
		if (shared.getString(getString(R.string.KeyLanguage), "0").equals("3"))
		{
			titleTv.setTextSize(15);
			menuBtn.setTextSize(13);
		}

	}

	/**
	 * Returns the entity passed as the "key_data" extra, or null when the screen was opened
	 * without it.
	 */
	public NoticeEventSourceEntity getEventSourceEntity()
	{
		return noticeEventSourceEntity;
	}

	/**
	 * @return the intentType
	 */
	public String getIntentType()
	{
		// Turns a missing "key_type" extra or a null from the setter into "", so callers can
		// compare without a null check.
		return intentType == null ? "" : intentType;
	}

	/**
	 * @param intentType
	 *            the intentType to set
	 */
	public void setIntentType(String intentType)
	{
		this.intentType = intentType;
	}

	/**
	 * All twelve tool layouts share one listener that dispatches on view id. The rotate button is
	 * shown only in full screen (case 28 of onEvent).
	 */
	private void initListener()
	{
		menuBtn.setOnClickListener(clickGroupShowPopUpWindow);
		topBarLayout = (RelativeLayout) findViewById(R.id.topBarLayout);
		bottomBarLayout = (LinearLayout) findViewById(R.id.bottomBarLayout);
		videoVoiceLayout.setOnClickListener(clickGroupVideoOperate);
		videoBigLayout.setOnClickListener(clickGroupVideoOperate);
		voiceBigLayout.setOnClickListener(clickGroupVideoOperate);
		videoRecordLayout.setOnClickListener(clickGroupVideoOperate);
		audioRecordLayout.setOnClickListener(clickGroupVideoOperate);
		videoSnapshotLayout.setOnClickListener(clickGroupVideoOperate);
		closeLayout.setOnClickListener(clickGroupVideoOperate);
		talkBackLayout.setOnClickListener(clickGroupVideoOperate);
		shoutLayout.setOnClickListener(clickGroupVideoOperate);
		rotationLayout.setOnClickListener(clickGroupVideoOperate);
		showMapLayout.setOnClickListener(clickGroupVideoOperate);
		showPTZLayout.setOnClickListener(clickGroupVideoOperate);
		fullScreenRotateBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogPreviewDeviceList.rotateAny();

			}
		});
	}

	/**
	 * Applies the "preview" window-count preference. Only 1 and 4 are accepted; any other value,
	 * including the -1 default for a missing key, is rewritten as "1". The fragment is replaced
	 * only when the value differs from the one last applied, so resuming with an unchanged setting
	 * does not rebuild the preview. Example: first resume with no key gives -1; -1 differs from 0,
	 * so the else branch stores "1", shows the one-window fragment and records 1.
	 */
	@Override
	public void onResume()
	{
		// The preference is stored as a string; parseInt throws NumberFormatException on a
		// non-numeric value.
		videoShowNum = Integer.parseInt(shared.getString("preview", "-1"));
		if (videoShowNum != lastAppliedVideoShowNum)
		{
			if (videoShowNum == 1)
			{
				showVideoFragment(videoShowNum);
				lastAppliedVideoShowNum = 1;
				// Also records the applied count through SharedTools, in addition to the string
				// preference.
				sharedTools.setShareInt("preview", 1);
			}
			else if (videoShowNum == 4)
			{
				showVideoFragment(videoShowNum);
				lastAppliedVideoShowNum = 4;
				sharedTools.setShareInt("preview", 4);
			}
			else
			{
				// commit() writes synchronously, so the corrected value is on disk before the
				// fragment switch.
				Editor et = shared.edit();
				et.putString("preview", "1");
				et.commit();
				showVideoFragment(1);
				lastAppliedVideoShowNum = 1;
				sharedTools.setShareInt("preview", 1);
			}
		}
		super.onResume();
	}

	/**
	 * Makes the sizing in onWindowFocusChanged run exactly once.
	 */
	private boolean isFirstLoadUI = true;// 第一次进入界面

	/**
	 * On first focus the layout has been measured, so getHeight and getWidth return real sizes
	 * rather than 0. Later focus changes, such as after a dialog closes, are ignored and the sizes
	 * are not recomputed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (!isFirstLoadUI)
		{
			return;
		}
		isFirstLoadUI = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContainerUI(dm.widthPixels, dm.heightPixels);
		setOperateUI(bottomBarLayout.getWidth(), bottomBarLayout.getHeight());
	}

	/**
	 * Gives the video area a height of width / 1.3 and splits the container's remaining height
	 * equally between the top and bottom fill views. Example: width 1080 gives a video height of
	 * (int) 830.7 = 830; with a 1400 px container, 570 remains and each filler gets 285 px.
	 */
	private void setContainerUI(int parentWidth, int parentHeight)
	{
		double remainH = 0;
		double freeH = 0;
		remainH = videoPreviewContainer.getHeight() - (int) (parentWidth / 1.3);// 容器高度-视频区域高度
		freeH = remainH / 2;
		android.view.ViewGroup.LayoutParams fillLp = fillView.getLayoutParams();
		fillLp.width = parentWidth;
		fillLp.height = (int) freeH;
		fillView.setLayoutParams(fillLp);
		android.view.ViewGroup.LayoutParams fillTopLp = fillViewTop.getLayoutParams();
		fillTopLp.width = parentWidth;
		fillTopLp.height = (int) freeH;
		fillViewTop.setLayoutParams(fillTopLp);
	}

	/**
	 * Picks one square size for all twelve tool icons, equal to curW / 2. It starts from the bar
	 * height minus 80 px. If that height minus two 8sp paddings is below a sixth of the bar width,
	 * it uses that sixth minus the paddings instead. It then shrinks in steps of 50 until curW / 2
	 * * 10 fits the width. Example: width 1080, height 300, 8sp = 24 px gives wUnit 180 and tmpH
	 * 220; 172 < 180, so curW = 132, the check 660 <= 1080 passes, and each icon is 66 px.
	 */
	private void setOperateUI(int operateW, int operateH)
	{
		int wUnit = operateW / 6;
		int tmpH = operateH - 40 - 40;
		int curW = tmpH;
		if (tmpH - BVCommonUtils.sp2px(this, 8.0F) * 2 < wUnit)
			curW = wUnit - BVCommonUtils.sp2px(this, 8.0F) * 2;
		while (curW / 2 * 10 > operateW)
		{
			curW = curW - 50;
		}
		// 设置功能按钮的大小
		ImageView tmpIv = null;
		// The same LayoutParams sequence repeats for every icon, so each one ends up curW / 2
		// pixels square.
		android.view.ViewGroup.LayoutParams tmpLp = null;

		tmpIv = videoVoiceBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = videoBigBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = voiceBigBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = videoRecordBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = audioRecordBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = videoSnapshotBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = closeBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = talkBackBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = shoutBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = rotationBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = showMapBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		tmpIv = showPTZBtn;
		tmpLp = tmpIv.getLayoutParams();
		tmpLp.width = curW / 2;
		tmpLp.height = curW / 2;
		tmpIv.setLayoutParams(tmpLp);

		// One shared LayoutParams instance is applied to both operate rows when the device defines
		// an override.
		LinearLayout.LayoutParams divParams = DeviceManager
				.getUIGlobalFeature(IUIFeature.PreviewVideoVerticalActivity_operateDiv_LayoutParams, null);
		if (divParams != null)
		{
			operateDiv1.setLayoutParams(divParams);
			operateDiv2.setLayoutParams(divParams);
		}
	}

	/**
	 * Reuses the cached fragment for the requested count and replaces whatever the container
	 * holds. A count other than 1 or 4 commits an empty transaction.
	 */
	private void showVideoFragment(int displayNum)
	{
		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		if (displayNum == 1)
		{
			if (fragmentOne == null)
			{
				fragmentOne = new VideoPreviewFragmentOneNew();
			}
			Log.e(TAG, "fragmentOne------>" + fragmentOne);
			transaction.replace(R.id.video_preview_container, fragmentOne);
		}

		if (displayNum == 4)
		{
			if (fragmentFour == null)
			{
				fragmentFour = new VideoPreviewFragmentFourNew();
			}

			Log.e(TAG, "fragmentFour------>" + fragmentFour);
			transaction.replace(R.id.video_preview_container, fragmentFour);
		}
		transaction.commit();
		// The transaction field is held only for the duration of this method.
		transaction = null;

	}

	/**
	 * Undoes what onCreate and initData set up: channel map entries, the "changeDisplay" receiver,
	 * the dialog, the PTT and shout device ids, the EventBus registration and the orientation
	 * listener.
	 */
	@Override
	protected void onDestroy()
	{
		if (mcu.getEnabledChannelDeviceIdMap() != null)
			mcu.getEnabledChannelDeviceIdMap().clear();
		unregisterReceiver(mReceiver);
		dialogPreviewDeviceList.destroy();
		mcu.setCurrentPTTDeviceId(null);
		mcu.setCurrentShoutDeviceId(null);
		EventBus.getDefault().unregister(this);
		if (mOrientationListener != null)
		{
			mOrientationListener.disable();
		}
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread, so views are changed directly. Codes 25, 26 and 31 apply the
	 * same button visibility that the mode buttons set in clickGroupVideoOperate, and 404 closes
	 * the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage messaeg)
	{
		int actionType = messaeg.getMessageType();
		switch (actionType)
		{
			// 显示录像、抓拍和录音按钮
			case 25:
				videoRecordBtn.setVisibility(View.VISIBLE);
				videoSnapshotBtn.setVisibility(View.VISIBLE);
				videoRecordBtnTip.setVisibility(View.VISIBLE);
				videoSnapshotBtnTip.setVisibility(View.VISIBLE);
				audioRecordBtn.setVisibility(View.VISIBLE);
				audioRecordBtnTip.setVisibility(View.VISIBLE);
				break;
			// 关闭界面
			case 404:
				finish();
				break;
			// 切换全屏
			case 28:
				// The branch reads the flag before it is flipped below. Leaving full screen
				// restores the bars and fillers, hides the rotate button and posts message 30.
				if (mcu.getVideoPreviewStateBundle().isDisplayScreenIsFull())
				{
					topBarLayout.setVisibility(View.VISIBLE);
					bottomBarLayout.setVisibility(View.VISIBLE);
					fillView.setVisibility(View.VISIBLE);
					fillViewTop.setVisibility(View.VISIBLE);
					fullScreenRotateBtn.setVisibility(View.GONE);
					EventBus.getDefault().post(new EventBusMessage(30));
				}
				else
				{
					topBarLayout.setVisibility(View.GONE);
					bottomBarLayout.setVisibility(View.GONE);
					fillView.setVisibility(View.GONE);
					fillViewTop.setVisibility(View.GONE);
					fullScreenRotateBtn.setVisibility(View.VISIBLE);
				}
				// The flag is flipped only after the views match the new state; message 29 then
				// tells subscribers the toggle finished.
				mcu.getVideoPreviewStateBundle().setDisplayScreenIsFull(
						!mcu.getVideoPreviewStateBundle().isDisplayScreenIsFull());
				// 通知全屏状态已切换
				EventBus.getDefault().post(new EventBusMessage(29));
				break;
			// 隐藏录音按钮
			case 31:
				audioRecordBtn.setVisibility(View.GONE);
				audioRecordBtnTip.setVisibility(View.GONE);
				break;
			// 隐藏录像和抓拍按钮
			case 26:
				videoRecordBtn.setVisibility(View.GONE);
				videoSnapshotBtn.setVisibility(View.GONE);
				videoRecordBtnTip.setVisibility(View.GONE);
				videoSnapshotBtnTip.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Only changes appearance: blue icons and tip text when true, gray when false, for all twelve
	 * tools. Whether clicks act depends on isPreviewingFlag, not on this.
	 */
	private void previewToolAble(boolean ableFlag)
	{
		if (ableFlag)
		{
			videoVoiceBtn.setImageResource(R.drawable.preview_video_voice_big_blue_new);
			videoBigBtn.setImageResource(R.drawable.preview_video_big_blue_new);
			voiceBigBtn.setImageResource(R.drawable.preview_voice_big_blue_new);
			videoRecordBtn.setImageResource(R.drawable.preview_video_record_big_blue_new);
			audioRecordBtn.setImageResource(R.drawable.preview_audio_record_big_blue_new);
			videoSnapshotBtn.setImageResource(R.drawable.preview_capture_big_blue_new);
			closeBtn.setImageResource(R.drawable.preview_close_big_blue_new);
			talkBackBtn.setImageResource(R.drawable.preview_talk_back_big_blue_new);
			shoutBtn.setImageResource(R.drawable.preview_shout_big_blue_new);
			rotationBtn.setImageResource(R.drawable.preview_rotate_90_blue);
			showMapBtn.setImageResource(R.drawable.show_map_blue);
			showPTZBtn.setImageResource(R.drawable.show_ptz_blue);
			videoVoiceBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			videoBigBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			voiceBigBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			videoRecordBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			audioRecordBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			videoSnapshotBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			closeBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			talkBackBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			shoutBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			rotationBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			showMapBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
			showPTZBtnTip.setTextColor(getResources().getColor(R.color.bw_blue));
		}
		else
		{
			videoVoiceBtn.setImageResource(R.drawable.preview_video_voice_big_gray_new);
			videoBigBtn.setImageResource(R.drawable.preview_video_big_gray_new);
			voiceBigBtn.setImageResource(R.drawable.preview_voice_big_gray_new);
			videoRecordBtn.setImageResource(R.drawable.preview_video_record_big_gray_new);
			audioRecordBtn.setImageResource(R.drawable.preview_audio_record_big_gray_new);
			videoSnapshotBtn.setImageResource(R.drawable.preview_capture_big_gray_new);
			closeBtn.setImageResource(R.drawable.preview_close_big_gray_new);
			talkBackBtn.setImageResource(R.drawable.preview_talk_back_big_gray_new);
			shoutBtn.setImageResource(R.drawable.preview_shout_big_gray_new);
			rotationBtn.setImageResource(R.drawable.preview_rotate_90_gray);
			showMapBtn.setImageResource(R.drawable.show_map_gray);
			showPTZBtn.setImageResource(R.drawable.show_ptz_gray);
			videoVoiceBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			videoBigBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			voiceBigBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			videoRecordBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			audioRecordBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			videoSnapshotBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			closeBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			talkBackBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			shoutBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			rotationBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			showMapBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
			showPTZBtnTip.setTextColor(getResources().getColor(R.color.bw_preview_gray));
		}
	}

	/**
	 * Function codes that the dialog passes to chooseFunction; each maps to one of the three mode
	 * icons in chooseFunctionUI.
	 */
	public interface Attr
	{
		public final static int FUNC_VIDEO_VOICE = 0;
		public final static int FUNC_VIDEO = 1;
		public final static int FUNC_VOICE = 2;
	}

	/**
	 * 功能按钮切换
	 * 
	 * @param functionFlag
	 *            功能选择的标记
	 */
	private void chooseFunctionUI(int functionFlag)
	{
		// Does nothing while no preview is running. Otherwise all three mode icons are reset to
		// blue and the selected one is turned red; an unknown flag leaves all three blue.
		if (!isPreviewingFlag)
		{
			return;
		}
		videoVoiceBtn.setImageResource(R.drawable.preview_video_voice_big_blue_new);
		videoBigBtn.setImageResource(R.drawable.preview_video_big_blue_new);
		voiceBigBtn.setImageResource(R.drawable.preview_voice_big_blue_new);
		switch (functionFlag)
		{
			case Attr.FUNC_VIDEO_VOICE:
				videoVoiceBtn.setImageResource(R.drawable.preview_video_voice_big_red_new);
				break;
			case Attr.FUNC_VIDEO:
				videoBigBtn.setImageResource(R.drawable.preview_video_big_red_new);
				break;
			case Attr.FUNC_VOICE:
				voiceBigBtn.setImageResource(R.drawable.preview_voice_big_red_new);
				break;
		}

	}

	/**
	 * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; the
	 * method returns false in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);

		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return false;
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		// IDs come from activity_preview_video_vertical_scale; topBarLayout and bottomBarLayout
		// are looked up in initListener instead of here.
		titleTv = (TextView) findViewById(R.id.setting_center_title);
		menuBtn = (Button) findViewById(R.id.menuBtn);
		showMapBtn = (ImageView) findViewById(R.id.show_map_btn);
		showPTZBtn = (ImageView) findViewById(R.id.show_ptz_btn);
		operateDiv1 = (LinearLayout) findViewById(R.id.operateDiv1);
		operateDiv2 = (LinearLayout) findViewById(R.id.operateDiv2);

		// 功能按钮

		videoVoiceLayout = (LinearLayout) findViewById(R.id.video_voice_layout);
		videoBigLayout = (LinearLayout) findViewById(R.id.video_big_layout);
		voiceBigLayout = (LinearLayout) findViewById(R.id.voice_big_layout);
		videoRecordLayout = (LinearLayout) findViewById(R.id.video_record_layout);
		audioRecordLayout = (LinearLayout) findViewById(R.id.audio_record_layout);
		videoSnapshotLayout = (LinearLayout) findViewById(R.id.video_snapshot_layout);
		closeLayout = (LinearLayout) findViewById(R.id.close_layout);
		talkBackLayout = (LinearLayout) findViewById(R.id.talk_back_layout);
		shoutLayout = (LinearLayout) findViewById(R.id.shout_layout);
		rotationLayout = (LinearLayout) findViewById(R.id.rotation_layout);
		showMapLayout = (LinearLayout) findViewById(R.id.show_map_layout);
		showPTZLayout = (LinearLayout) findViewById(R.id.show_ptz_layout);
		fullScreenRotateBtn = (ImageView) findViewById(R.id.full_screen_rotate_btn);

		videoVoiceBtn = (ImageView) findViewById(R.id.video_voice_btn);
		videoBigBtn = (ImageView) findViewById(R.id.video_big_btn);
		voiceBigBtn = (ImageView) findViewById(R.id.voice_big_btn);
		videoRecordBtn = (ImageView) findViewById(R.id.video_record_btn);
		audioRecordBtn = (ImageView) findViewById(R.id.audio_record_btn);
		videoSnapshotBtn = (ImageView) findViewById(R.id.video_snapshot_btn);
		closeBtn = (ImageView) findViewById(R.id.close_btn);
		talkBackBtn = (ImageView) findViewById(R.id.talk_back_btn);
		shoutBtn = (ImageView) findViewById(R.id.shout_btn);
		rotationBtn = (ImageView) findViewById(R.id.rotation_btn);

		videoVoiceBtnTip = (TextView) findViewById(R.id.video_voice_btn_tip);
		videoBigBtnTip = (TextView) findViewById(R.id.video_big_btn_tip);
		voiceBigBtnTip = (TextView) findViewById(R.id.voice_big_btn_tip);
		videoRecordBtnTip = (TextView) findViewById(R.id.video_record_btn_tip);
		audioRecordBtnTip = (TextView) findViewById(R.id.audio_record_btn_tip);
		videoSnapshotBtnTip = (TextView) findViewById(R.id.video_snapshot_btn_tip);
		closeBtnTip = (TextView) findViewById(R.id.close_btn_tip);
		talkBackBtnTip = (TextView) findViewById(R.id.talk_back_btn_tip);
		shoutBtnTip = (TextView) findViewById(R.id.shout_btn_tip);
		rotationBtnTip = (TextView) findViewById(R.id.rotation_btn_tip);
		showMapBtnTip = (TextView) findViewById(R.id.location_btn_tip);
		showPTZBtnTip = (TextView) findViewById(R.id.ptz_btn_tip);
		showCurrentUserAccount = (TextView) findViewById(R.id.show_current_user_account);
		videoPreviewContainer = (FrameLayout) findViewById(R.id.video_preview_container);
		fillView = findViewById(R.id.fill_view_preview_video_vertical_scale);
		fillViewTop = findViewById(R.id.fill_view_top_preview_video_vertical_scale);
		showCurrentUserLayout = (RelativeLayout) findViewById(R.id.show_current_user_layout);
		showCurrentUserTitle = (TextView) findViewById(R.id.show_current_user_label);
	}

	/**
	 * Every close path, including the up arrow and event 404, comes through here. It detaches the
	 * screen from the application and sends a GPS subscribe request with false. When the shared
	 * start-activity value is 4, it opens SixPalaceMainActivity.
	 */
	@Override
	public void finish()
	{
		super.finish();
		mcu.setPreviewVideoVerticalActivity(null);
		IMControl.sendControlSubscribeGPS(false, (String[]) null);

		if (mcu.getMcuShareDate().getStartActivity() == 4)
		{
			startActivity(new Intent(this, SixPalaceMainActivity.class));
		}

	}

	/**
	 * Time of the last accepted tool click, used by the debounce in clickGroupVideoOperate; 0
	 * means nothing has been clicked yet.
	 */
	private long btnClickTime = 0;
	/**
	 * menuBtn opens the device list dialog; the showMapBtn id shows the map popup at the bottom of
	 * convertView.
	 */
	private final OnClickListener clickGroupShowPopUpWindow = new OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{

				case R.id.menuBtn:
					dialogPreviewDeviceList.show();
					break;
				case R.id.showMapBtn:
					popWindowPreviewMap.showAtLocation(convertView, android.view.Gravity.BOTTOM, 0, 0);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Ignores clicks that come within 800 ms of the last accepted one. Example: accepted at t, a
	 * click at t+500 is dropped, and one at t+900 is accepted. The time is stored before the
	 * preview check, so a click rejected with the toast still starts a new 800 ms window.
	 */
	private final OnClickListener clickGroupVideoOperate = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (System.currentTimeMillis() - btnClickTime <= 800 && btnClickTime != 0)
			{
				return;
			}
			btnClickTime = System.currentTimeMillis();
			if (!isPreviewingFlag)
			{
				ToastUtils.showToast(getApplication(), getString(R.string.PleaseChooseAPreview));
				return;
			}
			switch (v.getId())
			{
				// Video plus voice shows all three record tools, video alone hides audio record,
				// and voice alone hides video record and snapshot.
				case R.id.video_voice_layout:
					dialogPreviewDeviceList.videoVoice();
					// 显示所有按钮
					videoRecordBtn.setVisibility(View.VISIBLE);
					videoSnapshotBtn.setVisibility(View.VISIBLE);
					videoRecordBtnTip.setVisibility(View.VISIBLE);
					videoSnapshotBtnTip.setVisibility(View.VISIBLE);
					audioRecordBtn.setVisibility(View.VISIBLE);
					audioRecordBtnTip.setVisibility(View.VISIBLE);
					break;
				case R.id.video_big_layout:
					dialogPreviewDeviceList.video();
					// 隐藏录音按钮
					audioRecordBtn.setVisibility(View.GONE);
					audioRecordBtnTip.setVisibility(View.GONE);
					// 显示视频按钮
					videoRecordBtn.setVisibility(View.VISIBLE);
					videoSnapshotBtn.setVisibility(View.VISIBLE);
					videoRecordBtnTip.setVisibility(View.VISIBLE);
					videoSnapshotBtnTip.setVisibility(View.VISIBLE);
					break;
				case R.id.voice_big_layout:
					dialogPreviewDeviceList.voice();
					// 隐藏视频按钮
					videoRecordBtn.setVisibility(View.GONE);
					videoSnapshotBtn.setVisibility(View.GONE);
					videoRecordBtnTip.setVisibility(View.GONE);
					videoSnapshotBtnTip.setVisibility(View.GONE);
					// 显示录音按钮
					audioRecordBtn.setVisibility(View.VISIBLE);
					audioRecordBtnTip.setVisibility(View.VISIBLE);
					break;

				case R.id.video_record_layout:
					dialogPreviewDeviceList.videoRecord();
					break;

				case R.id.audio_record_layout:
					dialogPreviewDeviceList.audioRecord();
					break;
				case R.id.video_snapshot_layout:
					dialogPreviewDeviceList.snapShot();
					break;

				// After closing, all record and snapshot tools are shown again, the same as in the
				// video-plus-voice mode.
				case R.id.close_layout:
					dialogPreviewDeviceList.closeEquipment();
					videoRecordBtn.setVisibility(View.VISIBLE);
					videoSnapshotBtn.setVisibility(View.VISIBLE);
					videoRecordBtnTip.setVisibility(View.VISIBLE);
					videoSnapshotBtnTip.setVisibility(View.VISIBLE);
					audioRecordBtn.setVisibility(View.VISIBLE);
					audioRecordBtnTip.setVisibility(View.VISIBLE);
					break;

				// The same dialog call serves both buttons; true is passed for talkback and false
				// for shout.
				case R.id.talk_back_layout:
					dialogPreviewDeviceList.PTT(true);
					break;

				case R.id.shout_layout:
					dialogPreviewDeviceList.PTT(false);
					break;

				case R.id.rotation_layout:
					dialogPreviewDeviceList.rotate();
					break;

				case R.id.show_map_layout:
					dialogPreviewDeviceList.showMap();
					break;

				case R.id.show_ptz_layout:
					dialogPreviewDeviceList.showPTZ();
					break;
			}
		}

	};

	/**
	 * Counter-rotates the full-screen rotate button against the device angle. Example: a device
	 * angle of 90 gives a button rotation of 270. When the angle is unknown, the listener reports
	 * -1, which gives 361, drawn the same as 1 degree.
	 */
	private final void startOrientationChangeListener()
	{
		mOrientationListener = new OrientationEventListener(this)
		{
			public void onOrientationChanged(int rotation)
			{
				fullScreenRotateBtn.setRotation((360 - rotation));
			}
		};
		mOrientationListener.enable();
	}

	/**
	 * Handles "changeDisplay": the first time (width still 0) it caches the container size on the
	 * application, then toggles the full-preview flag. In four-window mode it also tells
	 * fragmentFour to enlarge the window given by the "displayID" extra, defaulting to 0.
	 */
	public class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			switch (action)
			{
				// 全屏预览
				case "changeDisplay":
					if (mcu.getPreviewContainerWidth() == 0)
					{
						int previewContainerWidth = videoPreviewContainer.getWidth();
						int previewContainerHeight = videoPreviewContainer.getHeight();
						mcu.setPreviewContainerWidth(previewContainerWidth);
						mcu.setPreviewContainerHeight(previewContainerHeight);
					}
					if (mcu.isFullPreview())
					{
						mcu.setFullPreview(false);
					}
					else
					{
						mcu.setFullPreview(true);
					}

					if (videoShowNum == 4)
					{// 四分屏时让对应窗口全屏
						int displayID = intent.getIntExtra("displayID", 0);
						fragmentFour.fullScreen(displayID);
					}
					break;
			}
		}
	}

	/**
	 * The dialog calls these methods to push preview state, record, PTT and shout icons, tool
	 * colors and the current account back into this screen.
	 */
	DialogDeviceListCallBack dialogDeviceListCallBack = new DialogDeviceListCallBack()
	{

		@Override
		public void previewing(boolean previewingFlag)
		{
			isPreviewingFlag = previewingFlag;

		}

		@Override
		public void showUserAccount(String account)
		{// 显示用户名称
			// An empty account hides the label, but the text is still set, so showing the label
			// later would show the empty string.
			if ("".equals(account))
			{
				showCurrentUserAccount.setVisibility(View.GONE);
			}
			else
			{
				showCurrentUserAccount.setVisibility(View.VISIBLE);
			}
			showCurrentUserAccount.setText(account);

		}

		@Override
		public void setVideoRecordBtnDrawable(int id)
		{
			videoRecordBtn.setImageDrawable(getResources().getDrawable(id));

		}

		@Override
		public void setAudioRecordBtnDrawable(int id)
		{
			audioRecordBtn.setImageDrawable(getResources().getDrawable(id));

		}

		@Override
		public void setPTTBtnDrawable(int id)
		{
			talkBackBtn.setImageDrawable(getResources().getDrawable(id));
		}

		@Override
		public void setShoutBtnDrawable(int id)
		{
			shoutBtn.setImageDrawable(getResources().getDrawable(id));

		}

		// Goes through clickGroupVideoOperate, so the 800 ms debounce and the preview check both
		// apply; a call within 800 ms of a click does nothing.
		@Override
		public void closePerform()
		{
			closeLayout.performClick();

		}

		@Override
		public void setToolAble(boolean ableFlag)
		{
			previewToolAble(ableFlag);

		}

		// Resets both talkback and shout icons to the idle look: blue while previewing, gray
		// otherwise.
		@Override
		public void closePTTOrShout()
		{
			if (isPreviewingFlag)
			{
				talkBackBtn.setImageResource(R.drawable.preview_talk_back_big_blue_new);
			}
			else
			{
				talkBackBtn.setImageResource(R.drawable.preview_talk_back_big_gray_new);
			}

			if (isPreviewingFlag)
			{
				shoutBtn.setImageResource(R.drawable.preview_shout_big_blue_new);
			}
			else
			{
				shoutBtn.setImageResource(R.drawable.preview_shout_big_gray_new);
			}

		}

		@Override
		public void chooseFunction(int function)
		{
			chooseFunctionUI(function);
		}
	};

	/**
	 * Listens only for the "changeDisplay" action; onDestroy unregisters this receiver.
	 */
	private void registerAReceiver()
	{
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("changeDisplay");
		registerReceiver(mReceiver, intentFilter);
	}
}
