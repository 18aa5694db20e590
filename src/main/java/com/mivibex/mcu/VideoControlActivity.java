/*
 * Sends pan-tilt-zoom commands from a control screen to the device whose id arrives in the
 * "parentId" extra. Ten buttons each send a start command on press and a stop command on release
 * or cancel. A seek bar picks the speed. The only state shared between the seek bar and the touch
 * handler is the preference "seekbarprogress": the seek bar writes it on every change and each
 * touch reads it again, so a new speed applies from the next press. Every command is built as a
 * BVCU_Command and passed to the application's connection through sendCmd.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;

public class VideoControlActivity extends MainBaseActivity {
	private String TAG = "VideoControlActivity";
	private TextView textViewSpeed;
	private SeekBar seekBarSpeed;
	private Button mCloudUpButton;
	private Button mCloudDownButton;
	private Button mCloudLeftButton;
	private Button mCloudRightButton;
	private Button mCloudULButton;
	private Button mCloudURButton;
	private Button mCloudDLButton;
	private Button mCloudDRButton;
	private Button mFocusInButton;
	private Button mFocusOutButton;
	private SharedTools sharedTools;
	private Toolbar ptzControlSetToolbar;
	/**
	 * Application object whose connection carries every command; assigned in onCreate before any
	 * listener is attached, so touches can always reach it.
	 */
	private MCUApplication mcu;
	/**
	 * Target device id for every command; getStringExtra yields null when the launching intent has
	 * no "parentId" extra, and that null is sent as szTargetID unchanged.
	 */
	private String parentId; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_control);
		ptzControlSetToolbar = (Toolbar)findViewById(R.id.ptzControl_setting_center_layout1);
		setSupportActionBar(ptzControlSetToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mcu = (MCUApplication)getApplication();
		// Order matters: initView fills the widget fields that initDate dereferences, and initDate
		// sets the seek bar's starting position before initAction attaches the change listener, so
		// that first setProgress is not written back to preferences.
		initView();
		initDate();
		initAction();
	}
	
	private void initView(){
		textViewSpeed = (TextView)findViewById(R.id.video_setting_speed_set_text);
		seekBarSpeed = (SeekBar)findViewById(R.id.video_setting_speed_seekbar);
		mCloudUpButton = (Button)findViewById(R.id.video_setting_button1_north);
		mCloudDownButton = (Button)findViewById(R.id.video_setting_button1_south);
		mCloudLeftButton = (Button)findViewById(R.id.video_setting_button1_west);
		mCloudRightButton = (Button)findViewById(R.id.video_setting_button1_east);
		mCloudULButton = (Button)findViewById(R.id.video_setting_button1_northwest);
		mCloudURButton = (Button)findViewById(R.id.video_setting_button1_northeast);
		mCloudDLButton = (Button)findViewById(R.id.video_setting_button1_southwest);
		mCloudDRButton = (Button)findViewById(R.id.video_setting_button1_southeast);
		mFocusInButton = (Button)findViewById(R.id.video_setting_button1_enlarge);
		mFocusOutButton = (Button)findViewById(R.id.video_setting_button1_narrow);
	}
	
	/**
	 * Each button gets its own BtnTouch, but BtnTouch holds no fields, so every instance behaves
	 * the same and picks its command by comparing the touched view's id.
	 */
	private void initDate(){
		mCloudUpButton.setOnTouchListener(new BtnTouch());
		mCloudDownButton.setOnTouchListener(new BtnTouch());
		mCloudLeftButton.setOnTouchListener(new BtnTouch());
		mCloudRightButton.setOnTouchListener(new BtnTouch());
		mCloudULButton.setOnTouchListener(new BtnTouch());
		mCloudURButton.setOnTouchListener(new BtnTouch());
		mCloudDLButton.setOnTouchListener(new BtnTouch());
		mCloudDRButton.setOnTouchListener(new BtnTouch());
		mFocusInButton.setOnTouchListener(new BtnTouch());
		mFocusOutButton.setOnTouchListener(new BtnTouch());
		parentId = getIntent().getStringExtra("parentId");
		sharedTools = new SharedTools(this);
		// The label shows the stored progress plus one: with nothing saved the default 7 is shown
		// as "8", and the progress range 0 to 14 displays as 1 to 15.
		textViewSpeed.setText("" + (sharedTools.getShareInt("seekbarprogress", 7) +1));
		seekBarSpeed.setMax(14);
		seekBarSpeed.setProgress(sharedTools.getShareInt("seekbarprogress", 7));
	}
	
	private void initAction(){
		seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and programmatic changes alike, keeping the label and the
				// stored value in step; the stored value is the raw 0 to 14 progress, not the
				// displayed number.
				textViewSpeed.setText("" + (progress + 1));
				sharedTools.setShareInt("seekbarprogress", progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}
	
	private class BtnTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Read on every event rather than cached, so the value sent is the raw progress: a
			// label of "8" sends speed 7.
			int cmdSpeedValue = sharedTools.getShareInt("seekbarprogress", 7);
			if(v.getId() == mCloudUpButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudUpButton------>按下");
					// The third argument lands in iParam2 and the fourth in iParam1, so straight
					// moves carry the speed only in iParam2 and leave iParam1 at 0.
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP,cmdSpeedValue,0);
				}
				// ACTION_CANCEL also sends the stop command, so a gesture that the system takes
				// away from the button still ends the movement instead of leaving it running with
				// no release event.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudUpButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP,cmdSpeedValue,0);
				}
			}
			if(v.getId() == mCloudDownButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudDownButton------>按下");
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN,cmdSpeedValue,0);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudDownButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN,cmdSpeedValue,0);
				}
			}
			if(v.getId() == mCloudLeftButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudLeftButton------>按下");
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT,cmdSpeedValue,0);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudLeftButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT,cmdSpeedValue,0);
				}
			}
			if(v.getId() == mCloudRightButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudRightButton------>按下");
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT,cmdSpeedValue,0);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudRightButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT,cmdSpeedValue,0);
				}
			}
			if(v.getId() == mCloudULButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudULButton------>按下");
					// Diagonal moves pass the speed in both parameters: with progress 7, iParam1
					// and iParam2 are both 7.
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTTOP,cmdSpeedValue,cmdSpeedValue);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudULButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTTOP,cmdSpeedValue,cmdSpeedValue);
				}
			}
			if(v.getId() == mCloudURButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudURButton------>按下");
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTTOP,cmdSpeedValue,cmdSpeedValue);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudURButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTTOP,cmdSpeedValue,cmdSpeedValue);
				}
			}
			if(v.getId() == mCloudDLButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudDLButton------>按下");
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTDOWN,cmdSpeedValue,cmdSpeedValue);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudDLButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFTDOWN,cmdSpeedValue,cmdSpeedValue);
				}
			}
			if(v.getId() == mCloudDRButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mCloudDRButton------>按下");
					ptzControl(0,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTDOWN,cmdSpeedValue,cmdSpeedValue);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mCloudDRButton------>放开");
					ptzControl(1,BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHTDOWN,cmdSpeedValue,cmdSpeedValue);
				}
			}
			if(v.getId() == mFocusInButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mFocusInButton------>按下");
					// Zoom commands take no speed; zoomFocusIn and zoomFocusOut send zeros in all
					// three parameters whatever the seek bar shows.
					zoomFocusIn(0);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mFocusInButton------>放开");
					zoomFocusIn(1);
				}
			}
			if(v.getId() == mFocusOutButton.getId()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.i(TAG, "mFocusOutButton------>按下");
					zoomFocusOut(0);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					Log.i(TAG, "mFocusOutButton------>放开");
					zoomFocusOut(1);
				}
			}
			// Returning false leaves the event to the Button itself, which keeps its pressed-state
			// drawing. Because the Button's own handling accepts ACTION_DOWN, the later ACTION_UP
			// or ACTION_CANCEL still reaches this listener.
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives here as android.R.id.home and closes the
		// screen; any other item falls through to the default case.
		case android.R.id.home:
			VideoControlActivity.this.finish();
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Builds one control message holding a single PTZ structure and sends it straight away. The
	 * callers pass bStop 0 on press and 1 on release, always with the same command and speed
	 * values, so each start has a matching stop. iDataCount is 1 because pData holds exactly one
	 * BVCU_PUCFG_PTZControl.
	 */
	private void ptzControl(int bStop, int iPTZCommand, int iParam2, int iParam1){
		BVCU_Command bvcu_Command = new BVCU_Command();
		bvcu_Command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcu_Command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
		bvcu_Command.szTargetID = parentId;
		// Index 0 is fixed here and in both zoom methods, so every command addresses the first
		// index of the target device.
		bvcu_Command.iTargetIndex = 0;
		bvcu_Command.stMsgContent = new BVCU_CmdMsgContent();
		BVCU_PUCFG_PTZControl ptzControl = new BVCU_PUCFG_PTZControl();
		ptzControl.iPTZCommand = iPTZCommand;
		ptzControl.bStop = bStop;
		ptzControl.iParam1 = iParam1;
		ptzControl.iParam2 = iParam2;
		// iParam3 is always 0 for movement; only iParam1 and iParam2 vary, between the straight
		// and diagonal calls.
		ptzControl.iParam3 = 0;
		bvcu_Command.stMsgContent.pData = ptzControl;
		bvcu_Command.stMsgContent.iDataCount = 1;
		// The connection is fetched from the application on every call, not stored, so whatever
		// connection the application holds at send time is used.
		mcu.getConnection().sendCmd(bvcu_Command);
	}
	
	/**
	 * Same message layout as ptzControl but fixed to BVCU_PTZ_COMMAND_ZOOM_INC with all parameters
	 * zero; only bStop changes, 0 from ACTION_DOWN and 1 from ACTION_UP or ACTION_CANCEL.
	 */
	private void zoomFocusIn(int bStop){
		BVCU_Command bvcu_Command = new BVCU_Command();
		bvcu_Command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcu_Command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
		bvcu_Command.szTargetID = parentId;
		bvcu_Command.iTargetIndex = 0;
		bvcu_Command.stMsgContent = new BVCU_CmdMsgContent();
		BVCU_PUCFG_PTZControl ptzControl = new BVCU_PUCFG_PTZControl();
		ptzControl.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_INC;
		ptzControl.bStop = bStop;
		ptzControl.iParam3 = 0;
		ptzControl.iParam1 = 0;
		ptzControl.iParam2 = 0;
		bvcu_Command.stMsgContent.pData = ptzControl;
		bvcu_Command.stMsgContent.iDataCount = 1;
		mcu.getConnection().sendCmd(bvcu_Command);
	}
	
	/**
	 * Counterpart of zoomFocusIn using BVCU_PTZ_COMMAND_ZOOM_DEC, driven by the focus-out button
	 * with the same start and stop pairing.
	 */
	private void zoomFocusOut(int bStop){
		BVCU_Command bvcu_Command = new BVCU_Command();
		bvcu_Command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcu_Command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
		bvcu_Command.szTargetID = parentId;
		bvcu_Command.iTargetIndex = 0;
		bvcu_Command.stMsgContent = new BVCU_CmdMsgContent();
		BVCU_PUCFG_PTZControl ptzControl = new BVCU_PUCFG_PTZControl();
		ptzControl.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_DEC;
		ptzControl.bStop = bStop;
		ptzControl.iParam3 = 0;
		ptzControl.iParam1 = 0;
		ptzControl.iParam2 = 0;
		bvcu_Command.stMsgContent.pData = ptzControl;
		bvcu_Command.stMsgContent.iDataCount = 1;
		mcu.getConnection().sendCmd(bvcu_Command);
	}
}
