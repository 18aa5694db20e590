/*
 * Lays out a ring of eight direction buttons and a center button for pan-tilt control of the
 * device shown on the current preview screen. Pressing a direction button sends a PTZ start
 * command to that device through the application's connection. Releasing or cancelling the touch
 * sends the matching stop command. The target comes from a broadcast naming the active screen:
 * each broadcast looks up that screen's preview, stores it in previewEntity, and enables or
 * disables the buttons from its focus and PTZ flags. The host calls onViewDestroy to remove the
 * receiver registered in the constructor.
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
 * 云控制-按钮组合（上、下、左、右、左上、左下、右上、右下）
 */
public class CloudCircleButton extends RelativeLayout{
	
	private ImageButton mCloudCruiseButton;
	private ImageButton mCloudUpButton;
	private ImageButton mCloudDownButton;
	private ImageButton mCloudLeftButton;
	private ImageButton mCloudRightButton;
	private ImageButton mCloudULButton;
	private ImageButton mCloudURButton;
	private ImageButton mCloudDLButton;
	private ImageButton mCloudDRButton;
	/**
	 * Registered with the hosting activity in the constructor and unregistered in onViewDestroy;
	 * the field keeps the same instance so it can be removed.
	 */
	private Receiver mReceiver;
	
	private Activity activity;
	private MCUApplication mcu;		//应用程序类
	/**
	 * Preview of the currently selected screen. It is null until the first matching broadcast
	 * arrives, and while it is null ptzControl sends nothing and reSetView disables the buttons.
	 */
	private VideoPreviewEntity previewEntity;
	
	//点击事件
	private OnCloudCircleClickListener circleClickListener;
	
	/**
	 * Last state pushed to the child buttons; setEnabled compares against it so the nine buttons
	 * are only updated when the requested state differs.
	 */
	private boolean mEnabled = true;
	private String TAG = "CloudCircleButton";
	
	/**
	 * Receives center-button clicks; BtnClick always passes 0 as the command argument.
	 */
	public interface OnCloudCircleClickListener{
		void onClick(View view,int iPTZCommand);
	}
	
	/**
	 * 切换云控制大屏后 是否启用
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled){
		// Only a change of state updates the children, but the parent's own enabled flag is set
		// below on every call.
		if(mEnabled != enabled){
			if(enabled){
				mCloudCruiseButton.setEnabled(true);
				mCloudUpButton.setEnabled(true);
				mCloudDownButton.setEnabled(true);
				mCloudLeftButton.setEnabled(true);
				mCloudRightButton.setEnabled(true);
				mCloudULButton.setEnabled(true);
				mCloudURButton.setEnabled(true);
				mCloudDLButton.setEnabled(true);
				mCloudDRButton.setEnabled(true);
				mEnabled = true;			
			}else{
				mCloudCruiseButton.setEnabled(false);
				mCloudUpButton.setEnabled(false);
				mCloudDownButton.setEnabled(false);
				mCloudLeftButton.setEnabled(false);
				mCloudRightButton.setEnabled(false);
				mCloudULButton.setEnabled(false);
				mCloudURButton.setEnabled(false);
				mCloudDLButton.setEnabled(false);
				mCloudDRButton.setEnabled(false);
				mEnabled = false;
				
			}
		}
		super.setEnabled(enabled);
	}

	public CloudCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the layout with this view as parent, so the findViewById calls in initView can
		// resolve the buttons.
		LayoutInflater.from(context).inflate(R.layout.cloud_circle_btn, this, true);
		// The context must be an Activity, because the receiver is registered on it and the
		// application object is read from it; any other context makes this cast throw
		// ClassCastException.
		activity = (Activity) context;
		
		// Order matters: initView finds the buttons before initDate attaches listeners to them,
		// and it sets the application reference that the receiver and ptzControl use.
		initView();
		initDate();
		registerReceiver();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mCloudUpButton = (ImageButton) findViewById(R.id.cloud_up_btn);
		mCloudDownButton = (ImageButton) findViewById(R.id.cloud_down_btn);
		mCloudLeftButton = (ImageButton) findViewById(R.id.cloud_left_btn);
		mCloudRightButton = (ImageButton) findViewById(R.id.cloud_right_btn);
		mCloudULButton = (ImageButton) findViewById(R.id.cloud_ul_btn);
		mCloudURButton = (ImageButton) findViewById(R.id.cloud_ur_btn);
		mCloudDLButton = (ImageButton) findViewById(R.id.cloud_dl_btn);
		mCloudDRButton = (ImageButton) findViewById(R.id.cloud_dr_btn);
		mCloudCruiseButton = (ImageButton) findViewById(R.id.cloud_cruise_btn);
		
		mcu = (MCUApplication) activity.getApplication();
	}
	
	private void initDate(){
		// The center button reports a plain click to the external listener instead of sending a
		// PTZ command.
		mCloudCruiseButton.setOnClickListener(new BtnClick());
		
		// Direction buttons use touch listeners rather than clicks, so the device moves for as
		// long as the finger stays down.
		mCloudUpButton.setOnTouchListener(new BtnTouch());
		mCloudDownButton.setOnTouchListener(new BtnTouch());
		mCloudLeftButton.setOnTouchListener(new BtnTouch());
		mCloudRightButton.setOnTouchListener(new BtnTouch());
		mCloudULButton.setOnTouchListener(new BtnTouch());
		mCloudURButton.setOnTouchListener(new BtnTouch());
		mCloudDLButton.setOnTouchListener(new BtnTouch());
		mCloudDRButton.setOnTouchListener(new BtnTouch());
	}
	
	private class BtnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
				circleClickListener.onClick(v, 0);
		}
	}

	/**
	 * Finds the touched button by comparing view IDs. For the match it sends a start command on
	 * ACTION_DOWN and a stop command on ACTION_UP or ACTION_CANCEL, so a gesture taken over by a
	 * parent still stops the movement. Straight moves pass 8 and 0 as disX and disY, and diagonals
	 * pass 8 and 8.
	 */
	private class BtnTouch implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 上
			if (v.getId() == mCloudUpButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudUpButton------>按下");
					// For example, pressing up calls ptzControl(0, UP, 8, 0), which sends bStop 0
					// with iParam1 0 and iParam2 8; releasing sends the same values with bStop 1.
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP,8,0);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudUpButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP,8,0);
				};
			}
			// 下
			if (v.getId() == mCloudDownButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudDownButton------>按下");
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN,8,0);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudDownButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN,8,0);
				};
			}
			// 左
			if (v.getId() == mCloudLeftButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudLeftButton------>按下");
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT,8,0);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudLeftButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT,8,0);
				};
			}
			// 右
			if (v.getId() == mCloudRightButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudRightButton------>按下");
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT,8,0);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudRightButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT,8,0);
				};
			}
			// 左上
			if (v.getId() == mCloudULButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudULButton------>按下");
					// Diagonals set both distances, so a left-up press sends iParam1 8 and iParam2
					// 8.
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTTOP,8,8);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudULButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTTOP,8,8);
				};
			}
			// 右上
			if (v.getId() == mCloudURButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudURButton------>按下");
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTTOP,8,8);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudURButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTTOP,8,8);
				};
			}
			// 左下
			if (v.getId() == mCloudDLButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudDLButton------>按下");
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTDOWN,8,8);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudDLButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTDOWN,8,8);
				};
			}
			// 右下
			if (v.getId() == mCloudDRButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "mCloudDRButton------>按下");
					ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTDOWN,8,8);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Log.i(TAG, "mCloudDRButton------>放开");
					ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTDOWN,8,8);
				};
			}
			
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs and keeps its pressed state and gesture tracking.
			return false;
		}
	}
	
	/**
	 * 控制方向事件
	 * @param controlState  0:按下 	1:弹起
	 * @param disX 		写入 iParam2
	 * @param disY  		写入 iParam1
	 */
	private void ptzControl(int controlState,int BVCU_PTZ_Command,int disX,int disY){
		// With no selected preview there is no target device, so the press or release is dropped
		// without sending anything.
		if(previewEntity != null){
			BVCU_Command cmd = new BVCU_Command();
			cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
			cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
			// The command is addressed to the device of the current preview, with target index 0.
			cmd.szTargetID = previewEntity.getDeviceID();
			cmd.iTargetIndex = 0;
			cmd.stMsgContent = new BVCU_CmdMsgContent();
			
			BVCU_PUCFG_PTZControl ptz = new BVCU_PUCFG_PTZControl();
			ptz.iPTZCommand = BVCU_PTZ_Command;
			
			// controlState goes straight into bStop: 0 starts the movement and 1 stops it.
			ptz.bStop = controlState;
			// The axes are crossed here: the vertical distance fills iParam1 and the horizontal
			// distance fills iParam2.
			ptz.iParam1 = disY;
			ptz.iParam2 = disX;
			ptz.iParam3 = 0;
			
			cmd.stMsgContent.pData = ptz;
			// The message carries exactly one PTZ control record.
			cmd.stMsgContent.iDataCount = 1;
			// Sent through the shared connection held by the application object.
			mcu.getConnection().sendCmd(cmd);
		}
	}
	
	public void setOnCloudCircleClickListener(OnCloudCircleClickListener circleClickListener){
		this.circleClickListener = circleClickListener;
	}
	//--------------------------------------------------------------------------------
	//	设置按钮是否启用
	//--------------------------------------------------------------------------------
	private void reSetView(){
		// Buttons are enabled only when a preview is selected and both its focus and PTZ flags are
		// true; every other case, including no preview, disables them.
		if (previewEntity != null) {
			if (previewEntity.isbFocus() && previewEntity.isbPtzattr()) {
				 setEnabled(true);

			}else{
				setEnabled(false);
			}
		}else{
			setEnabled(false);
		}
	}
	
	//--------------------------------------------------------------------------------
	//	接收当前预览屏的信息	Key
	//--------------------------------------------------------------------------------
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the screen key yields -1 and is ignored, leaving the current
			// preview and button state unchanged.
			int screenId = intent.getIntExtra("Display_Key", -1);
			if (screenId != -1) {
				// The lookup may return null, in which case reSetView disables the buttons.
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
		// Only broadcasts with this action reach the receiver.
		filter.addAction("com.mivibex.Display");
		activity.registerReceiver(mReceiver, filter);
	}

	/**
	 * 销毁广播
	 */
	public void onViewDestroy(){
		// Call once when the view is torn down; the receiver stays registered with the activity
		// until then.
		activity.unregisterReceiver(mReceiver);
	}
}
