/*
 * Groups six buttons for focus, zoom and aperture. All six report clicks to one external listener.
 * The two zoom buttons also send PTZ zoom start and stop commands on press and release through the
 * application's connection. The active screen comes from a broadcast: each one stores that
 * screen's preview, and the zoom buttons are enabled only when the preview has both its focus and
 * PTZ flags set. onViewDestroy unregisters the receiver added in the constructor.
 */
package com.mivibex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * 云控制-焦距、变倍、光圈按钮组合
 */
public class CloudRightButton extends RelativeLayout{
	
	private ImageButton mFocusIncButton;
	private ImageButton mFocusDecButton;
	private ImageButton mFocusInButton;
	private ImageButton mFocusOutButton;
	private ImageButton mApertureIncButton;
	private ImageButton mApertureDecButton;
	private Receiver mReceiver;
	
	//点击事件
	private OnCloudRightButtonClickListener buttonClickListener;
	
	private Activity activity;
	private MCUApplication mcu;		//应用程序类
	/**
	 * Preview of the current screen. It is null until a broadcast selects one, and while it is
	 * null the zoom methods send nothing.
	 */
	private VideoPreviewEntity previewEntity;
	
	/**
	 * Last state applied to all six buttons; setEnabled only updates the children when the
	 * requested state differs.
	 */
	private boolean mEnable = true;
	private String TAG = "CloudRightButton";
	
	public interface OnCloudRightButtonClickListener{
		void onClick(View view);
	}

	public CloudRightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cloud_right_btn, this, true);
		// Requires an Activity context, because the receiver is registered on it and the
		// application object is read from it.
		activity = (Activity) context;
		
		initView();
		initDate();
		registerReceiver();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mFocusIncButton = (ImageButton) findViewById(R.id.cloud_focus_inc_btn);
		mFocusDecButton = (ImageButton) findViewById(R.id.cloud_focus_dec_btn);
		mFocusInButton = (ImageButton) findViewById(R.id.cloud_focus_in_btn);
		mFocusOutButton = (ImageButton) findViewById(R.id.cloud_focus_out_btn);
		mApertureIncButton = (ImageButton) findViewById(R.id.cloud_aperture_inc_btn);
		mApertureDecButton = (ImageButton) findViewById(R.id.cloud_aperture_dec_btn);
		
		mcu = (MCUApplication) activity.getApplication();
	}
	
	private void initDate(){
		// Every button, including the two zoom buttons, forwards its click to buttonClickListener.
		mFocusIncButton.setOnClickListener(new BtnClick());
		mFocusDecButton.setOnClickListener(new BtnClick());
		mFocusInButton.setOnClickListener(new BtnClick());
		mFocusOutButton.setOnClickListener(new BtnClick());
		mApertureIncButton.setOnClickListener(new BtnClick());
		mApertureDecButton.setOnClickListener(new BtnClick());
		
		// The zoom buttons also get touch listeners. Because BtnTouch returns false, their click
		// listener still fires on release after the zoom command is sent.
		mFocusInButton.setOnTouchListener(new BtnTouch());
		mFocusOutButton.setOnTouchListener(new BtnTouch());
	}
	
	/**
	 * 云控制大屏后 是否启用
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled){
		// Only a change of state touches the children; super.setEnabled runs on every call.
		if(enabled != mEnable){
			if(enabled){
				mFocusIncButton.setEnabled(true);
				mFocusDecButton.setEnabled(true);
				mFocusInButton.setEnabled(true);
				mFocusOutButton.setEnabled(true);
				mApertureIncButton.setEnabled(true);
				mApertureDecButton.setEnabled(true);
				// Re-applies the preview rule after the blanket enable, so the zoom buttons stay
				// disabled when no preview is selected or it lacks the focus or PTZ flag.
				reSetView();
				mEnable = true;
			}else{
				mFocusIncButton.setEnabled(false);
				mFocusDecButton.setEnabled(false);
				mFocusInButton.setEnabled(false);
				mFocusOutButton.setEnabled(false);
				mApertureIncButton.setEnabled(false);
				mApertureDecButton.setEnabled(false);
				mEnable = false;
			}
		}
		super.setEnabled(enabled);
	}
	
	private class BtnTouch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == mFocusInButton.getId()) {
				// Press starts zooming (bStop 0) and release or cancel stops it (bStop 1); other
				// actions send nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mFocusInButton------>按下");
					zoomFocusIn(0);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mFocusInButton------>放开");
					zoomFocusIn(1);
				};
			}
			if (v.getId() == mFocusOutButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mFocusOutButton------>按下");
					zoomFocusOut(0);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mFocusOutButton------>放开");
					zoomFocusOut(1);
				};
			}
			
			// Returning false lets the button's normal touch handling run, and that handling is
			// what delivers the click to BtnClick.
			return false;
		}

	}
	private class BtnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
				// Passes only the view; the listener tells the six buttons apart by it.
				buttonClickListener.onClick(v);
		}
	}
	
	/**
	 * 变倍控制（放大）
	 * @param controlState  0:按下 	1:弹起
	 */
	private void zoomFocusIn(int controlState){
		// With no selected preview, the zoom-in press or release is dropped.
		if(previewEntity != null){
			BVCU_Command cmd = new BVCU_Command();
			cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
			cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
			cmd.szTargetID = previewEntity.getDeviceID();
			cmd.iTargetIndex = 0;
			cmd.stMsgContent = new BVCU_CmdMsgContent();
			
			BVCU_PUCFG_PTZControl ptz = new BVCU_PUCFG_PTZControl();
			// All three parameters are 0, so only the command and bStop vary: a press sends bStop
			// 0 and a release sends bStop 1.
			ptz.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_INC;
			
			ptz.bStop = controlState;
			ptz.iParam3 = 0;
			ptz.iParam1 = 0;
			ptz.iParam2 = 0;
			
			cmd.stMsgContent.pData = ptz;
			cmd.stMsgContent.iDataCount = 1;
			mcu.getConnection().sendCmd(cmd);
		}
	};
	
	/**
	 * 变倍控制（缩小）
	 * @param controlState  0:按下 	1:弹起
	 */
	private void zoomFocusOut(int controlState){
		// Builds the same message as zoomFocusIn except that the command is the zoom decrease.
		if(previewEntity != null){
			BVCU_Command cmd = new BVCU_Command();
			cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
			cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
			cmd.szTargetID = previewEntity.getDeviceID();;
			cmd.iTargetIndex = 0;
			cmd.stMsgContent = new BVCU_CmdMsgContent();
			
			BVCU_PUCFG_PTZControl ptz = new BVCU_PUCFG_PTZControl();
			ptz.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_DEC;
			
			ptz.bStop = controlState;
			ptz.iParam3 = 0;
			ptz.iParam1 = 0;
			ptz.iParam2 = 0;
			
			cmd.stMsgContent.pData = ptz;
			cmd.stMsgContent.iDataCount = 1;
			mcu.getConnection().sendCmd(cmd);
		}
	}
	
	public void setOnCloudRightButtonClickListener(OnCloudRightButtonClickListener buttonClickListener){
		this.buttonClickListener = buttonClickListener;
	}
	
	//--------------------------------------------------------------------------------
	//	设置按钮是否启用
	//--------------------------------------------------------------------------------
	private void reSetView(){
		// Only the two zoom buttons are toggled here; the focus and aperture buttons keep whatever
		// state setEnabled gave them.
		if (previewEntity != null) {
			if (previewEntity.isbFocus() && previewEntity.isbPtzattr()) {
				mFocusInButton.setEnabled(true);
				mFocusOutButton.setEnabled(true);
			}else{
				mFocusInButton.setEnabled(false);
				mFocusOutButton.setEnabled(false);
			}
		}else{
			mFocusInButton.setEnabled(false);
			mFocusOutButton.setEnabled(false);
		}
	}
	
	//--------------------------------------------------------------------------------
	//	接收当前预览屏的信息	Key
	//--------------------------------------------------------------------------------
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing key gives -1, and the broadcast is ignored.
			int screenId = intent.getIntExtra("Display_Key", -1);
			if (screenId != -1) {
				// A null result from the lookup disables the zoom buttons through reSetView.
				previewEntity = mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(screenId);
				reSetView();
			}
		}
	}
	
	//--------------------------------------------------------------------------------
	//	注册广播
	//--------------------------------------------------------------------------------
	private void registerReceiver(){
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivibex.Display");
		activity.registerReceiver(mReceiver, filter);
	}

	/**
	 * 销毁广播
	 */
	public void onViewDestroy(){
		// Pairs with registerReceiver in the constructor; call it once when the view is torn down.
		activity.unregisterReceiver(mReceiver);
	}
}
