/*
 * Lets the user edit a weekly schedule of six begin/end time slices for each of seven days,
 * working on a private copy in dayTimeSlices. onCreate looks up the views, copies stWeek from the
 * application's online-control object into that copy, and only then installs listeners. Day and
 * slice buttons move indexOfDay and indexOfSlice and reload the two 24-hour pickers. Picker
 * changes write back to the selected cell, or to that slice on every day while the checkbox is
 * ticked. OK validates and merges overlapping slices per day, then copies hours and minutes back
 * with zeroed seconds; Back dismisses without copying anything.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_DayTimeSlice;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * One instance handles clicks for every picker, slice button, day button and the OK button;
 * onClick tells them apart by view id.
 */
public class OnlineControlDialog extends Dialog implements View.OnClickListener {
	/**
	 * Obtained from the application in initData and written only by saveData, so edits stay in
	 * dayTimeSlices until OK passes validation.
	 */
	private BVCU_PUCFG_OnlineControl onlineControl;
	private TimePicker beginTimePicker;
	private TimePicker endTimePicker;
	
	private Button timeSliceButton1;
	private Button timeSliceButton2;
	private Button timeSliceButton3;
	private Button timeSliceButton4;
	private Button timeSliceButton5;
	private Button timeSliceButton6;
	/**
	 * The slice button currently drawn with pressedDrawable; onClick swaps its background to
	 * unpressedDrawable before moving the highlight.
	 */
	private Button focusSliceButton;

	private Button sunButton;
	private Button monButton;
	private Button tueButton;
	private Button wedButton;
	private Button thuButton;
	private Button friButton;
	private Button satButton;
	/**
	 * Same role as focusSliceButton, for the seven day buttons.
	 */
	private Button focusDayButton;

	private CheckBox checkBox;
	
	private Button okButton;
	private Context context;
	private MCUApplication mcu;
	
	/**
	 * DAY and SLICE size dayTimeSlices and bound every loop over stWeek, so stWeek must be at
	 * least 7 by 6.
	 */
	private final int DAY = 7;
	private final int SLICE = 6;

	private Drawable pressedDrawable;
	private Drawable unpressedDrawable;

	public OnlineControlDialog(Context context) {
		super(context, R.style.bw_dialog);
		this.context = context;
		mcu = (MCUApplication) this.context.getApplicationContext();
	}

	/**
	 * Working copy indexed [day][slice]; day 0 is the Sunday button and day 6 the Saturday button.
	 * A slice whose begin and end hours and minutes are all zero counts as unused.
	 */
	private BVCU_DayTimeSlice[][] dayTimeSlices = new BVCU_DayTimeSlice[DAY][SLICE];
	/**
	 * indexOfDay ranges 0 to 6 and indexOfSlice 0 to 5; together they pick the cell the pickers
	 * show and edit.
	 */
	private int indexOfDay=0;
	private int indexOfSlice=0;
	/**
	 * Mirrors the checkbox; when true, picker edits go to the selected slice on all seven days.
	 */
	private boolean bSame=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_control_dialog);
		// Order matters: initData needs the views from initView, and initAction comes last so the
		// time-changed listeners are not yet attached when initData first fills the pickers.
		initView();
		initData();
		initAction();
		Log.d(TAG, "this "+this);
	}

	private void initView() {
		beginTimePicker = (TimePicker) findViewById(R.id.online_control_timeslice_begintime);
		endTimePicker = (TimePicker) findViewById(R.id.online_control_timeslice_endtime);
		
		timeSliceButton1 = (Button) findViewById(R.id.online_control_timeslice_button1);
		timeSliceButton2 = (Button) findViewById(R.id.online_control_timeslice_button2);
		timeSliceButton3 = (Button) findViewById(R.id.online_control_timeslice_button3);
		timeSliceButton4 = (Button) findViewById(R.id.online_control_timeslice_button4);
		timeSliceButton5 = (Button) findViewById(R.id.online_control_timeslice_button5);
		timeSliceButton6 = (Button) findViewById(R.id.online_control_timeslice_button6);
		
		sunButton = (Button) findViewById(R.id.online_control_week_button1);
		monButton = (Button) findViewById(R.id.online_control_week_button2);
		tueButton = (Button) findViewById(R.id.online_control_week_button3);
		wedButton = (Button) findViewById(R.id.online_control_week_button4);
		thuButton = (Button) findViewById(R.id.online_control_week_button5);
		friButton = (Button) findViewById(R.id.online_control_week_button6);
		satButton = (Button) findViewById(R.id.online_control_week_button7);

		okButton = (Button) findViewById(R.id.online_control_button_ok);
		checkBox = (CheckBox) findViewById(R.id.online_control_checkbox);

		pressedDrawable = context.getResources().getDrawable(
				R.drawable.button_pressed);
		unpressedDrawable = context.getResources().getDrawable(
				R.drawable.button_unpressed);
	}
	
	private void initData() {
		onlineControl = mcu.getOnlineControl();
	
		beginTimePicker.setIs24HourView(true);
		endTimePicker.setIs24HourView(true);
		// Each cell is a fresh object holding copied values, so picker edits do not reach
		// onlineControl.stWeek before saveData.
		for(int i=0;i<DAY;i++){
			for(int j=0;j<SLICE;j++){
				dayTimeSlices[i][j] = new BVCU_DayTimeSlice();
				dayTimeSlices[i][j].cHourBegin = onlineControl.stWeek[i][j].cHourBegin;
				dayTimeSlices[i][j].cMinuteBegin = onlineControl.stWeek[i][j].cMinuteBegin;
				dayTimeSlices[i][j].cSecondBegin = onlineControl.stWeek[i][j].cSecondBegin;
				
				dayTimeSlices[i][j].cHourEnd = onlineControl.stWeek[i][j].cHourEnd;
				dayTimeSlices[i][j].cMinuteEnd = onlineControl.stWeek[i][j].cMinuteEnd;
				dayTimeSlices[i][j].cSecondEnd = onlineControl.stWeek[i][j].cSecondEnd;
			}
		}
		// Shows day 0, slice 0, matching the initial indices and the buttons highlighted below.
		setTimeFromOnlineControl();
		
		focusSliceButton = timeSliceButton1;
		focusDayButton = sunButton;
		focusSliceButton.setBackgroundDrawable(pressedDrawable);
		focusDayButton.setBackgroundDrawable(pressedDrawable);
	}

	private void initAction(){
		beginTimePicker.setOnClickListener(this);
		endTimePicker.setOnClickListener(this);
		
		timeSliceButton1.setOnClickListener(this);
		timeSliceButton2.setOnClickListener(this);
		timeSliceButton3.setOnClickListener(this);
		timeSliceButton4.setOnClickListener(this);
		timeSliceButton5.setOnClickListener(this);
		timeSliceButton6.setOnClickListener(this);
		
		sunButton.setOnClickListener(this);
		monButton.setOnClickListener(this);
		tueButton.setOnClickListener(this);
		wedButton.setOnClickListener(this);
		thuButton.setOnClickListener(this);
		friButton.setOnClickListener(this);
		satButton.setOnClickListener(this);
		
		okButton.setOnClickListener(this);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bSame = isChecked;
				if(isChecked){
					// Copies the selected day's hours and minutes onto every day, the selected day
					// included, and zeroes seconds. Unticking the box only stops propagation; the
					// copied values stay.
					for(int i=0;i<DAY;i++){
						for(int j=0;j<SLICE;j++){
							dayTimeSlices[i][j].cHourBegin = dayTimeSlices[indexOfDay][j].cHourBegin;
							dayTimeSlices[i][j].cHourEnd = dayTimeSlices[indexOfDay][j].cHourEnd;
							dayTimeSlices[i][j].cMinuteBegin = dayTimeSlices[indexOfDay][j].cMinuteBegin;
							dayTimeSlices[i][j].cMinuteEnd = dayTimeSlices[indexOfDay][j].cMinuteEnd;
							dayTimeSlices[i][j].cSecondBegin = 0;
							dayTimeSlices[i][j].cSecondEnd = 0;
						}
					}
				}
			}
		});
		
		beginTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// Only the hour and minute change here; seconds in the copy are left as
						// they are until saveData zeroes them.
						if(bSame){
							for(int i=0;i<DAY;i++){
								dayTimeSlices[i][indexOfSlice].cHourBegin = hourOfDay;
								dayTimeSlices[i][indexOfSlice].cMinuteBegin = minute;
							}
						}else{
							dayTimeSlices[indexOfDay][indexOfSlice].cHourBegin=hourOfDay;
							dayTimeSlices[indexOfDay][indexOfSlice].cMinuteBegin=minute;
						}
					}
				});

		endTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						if(bSame){
							for(int i=0;i<DAY;i++){
								dayTimeSlices[i][indexOfSlice].cHourEnd = hourOfDay;
								dayTimeSlices[i][indexOfSlice].cMinuteEnd = minute;
							}
						}else{
							dayTimeSlices[indexOfDay][indexOfSlice].cHourEnd=hourOfDay;
							dayTimeSlices[indexOfDay][indexOfSlice].cMinuteEnd=minute;
						}
					}
				});
	
	}
	
	@Override
	public void onClick(View v) {
		//更新时段button，时间显示widget
		if (v.getId() == timeSliceButton1.getId()) {
			// Clicking the already selected slice returns at once, leaving the pickers and
			// highlight untouched.
			if(indexOfSlice==0) return;
			indexOfSlice = 0;
			// The index is updated before the reload because setCurrentHour and setCurrentMinute
			// fire the time-changed listeners, which write into whichever cell the indices point
			// at; with the new indices those writes land on the cell being loaded.
			setTimeFromOnlineControl();
			
			focusSliceButton.setBackgroundDrawable(unpressedDrawable);
			timeSliceButton1.setBackgroundDrawable(pressedDrawable);
			focusSliceButton = timeSliceButton1;
		}
		if (v.getId() == timeSliceButton2.getId()) {
			if(indexOfSlice==1) return;
			indexOfSlice = 1;
			setTimeFromOnlineControl();
			
			focusSliceButton.setBackgroundDrawable(unpressedDrawable);
			timeSliceButton2.setBackgroundDrawable(pressedDrawable);
			focusSliceButton = timeSliceButton2;
		}
		if (v.getId() == timeSliceButton3.getId()) {
			if(indexOfSlice==2) return;
			indexOfSlice = 2;
			setTimeFromOnlineControl();
				
			focusSliceButton.setBackgroundDrawable(unpressedDrawable);
			timeSliceButton3.setBackgroundDrawable(pressedDrawable);
			focusSliceButton = timeSliceButton3;
		}
		if (v.getId() == timeSliceButton4.getId()) {
			if(indexOfSlice==3) return;
			indexOfSlice = 3;
			setTimeFromOnlineControl();
				
			focusSliceButton.setBackgroundDrawable(unpressedDrawable);
			timeSliceButton4.setBackgroundDrawable(pressedDrawable);
			focusSliceButton = timeSliceButton4;
		}
		if (v.getId() == timeSliceButton5.getId()) {
			if(indexOfSlice==4) return;
			indexOfSlice = 4;
			setTimeFromOnlineControl();
				
			focusSliceButton.setBackgroundDrawable(unpressedDrawable);
			timeSliceButton5.setBackgroundDrawable(pressedDrawable);
			focusSliceButton = timeSliceButton5;
		}
		if (v.getId() == timeSliceButton6.getId()) {
			if(indexOfSlice==5) return;
			indexOfSlice = 5;
			setTimeFromOnlineControl();
				
			focusSliceButton.setBackgroundDrawable(unpressedDrawable);
			timeSliceButton6.setBackgroundDrawable(pressedDrawable);
			focusSliceButton = timeSliceButton6;
		}

		//更新天button
		if (v.getId() == sunButton.getId()) {
			// Day buttons follow the same pattern as the slice buttons; the slice index is kept,
			// so switching from Monday slice 3 to Friday shows Friday slice 3.
			if(indexOfDay==0) return;
			indexOfDay = 0;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			sunButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = sunButton;
		}
		if (v.getId() == monButton.getId()) {
			if(indexOfDay==1) return;
			indexOfDay = 1;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			monButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = monButton;
		}
		if (v.getId() == tueButton.getId()) {
			if(indexOfDay==2) return;
			indexOfDay = 2;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			tueButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = tueButton;
		}
		if (v.getId() == wedButton.getId()) {
			if(indexOfDay==3) return;
			indexOfDay = 3;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			wedButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = wedButton;
		}
		if (v.getId() == thuButton.getId()) {
			if(indexOfDay==4) return;
			indexOfDay = 4;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			thuButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = thuButton;
		}
		if (v.getId() == friButton.getId()) {
			if(indexOfDay==5) return;
			indexOfDay = 5;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			friButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = friButton;
		}
		if (v.getId() == satButton.getId()) {
			if(indexOfDay==6) return;
			indexOfDay = 6;
			setTimeFromOnlineControl();
			focusDayButton.setBackgroundDrawable(unpressedDrawable);
			satButton.setBackgroundDrawable(pressedDrawable);
			focusDayButton = satButton;
		}

		if (v.getId() == okButton.getId()) {
			// A negative result means a slice failed validation; the dialog stays open so the user
			// can correct it.
			if(detectTimeSlice()<0){
				return;
			}
			saveData();
			this.dismiss();
		}

	}
	
	/**
	 * Loads the pickers from the working copy dayTimeSlices at the current day and slice.
	 */
	private void setTimeFromOnlineControl(){
		BVCU_DayTimeSlice slice = dayTimeSlices[indexOfDay][indexOfSlice];
		int hourBegin = slice.cHourBegin;
		int minuteBegin = slice.cMinuteBegin;
		int hourEnd = slice.cHourEnd;
		int minuteEnd = slice.cMinuteEnd;
		// Setting the hour first fires a listener with the old minute, which is then overwritten
		// when the minute is set, so the cell ends up holding exactly the loaded values.
		beginTimePicker.setCurrentHour(hourBegin);
		beginTimePicker.setCurrentMinute(minuteBegin);
		endTimePicker.setCurrentHour(hourEnd);
		endTimePicker.setCurrentMinute(minuteEnd);
	}
	
	/**
	 * 侦测时间段是否符合要求，并合并同一天内重叠的时间段
	 */
	private int detectTimeSlice(){
		// Returns 0 when every used slice is valid, else -1 after showing a toast. Merging changes
		// dayTimeSlices in place, so days handled before a failing slice keep their merges.
		BVCU_DayTimeSlice daytimeslice=null;
		BVCU_DayTimeSlice daytimeslice1=null;
		for(int i=0;i<DAY;i++){
			for(int j=0;j<SLICE;j++){
				daytimeslice = dayTimeSlices[i][j];
				if(daytimeslice.cHourBegin==0&&daytimeslice.cMinuteBegin==0&&daytimeslice.cHourEnd==0&&daytimeslice.cMinuteEnd==0)
					continue;
				// Begin must be strictly earlier than end: 10:00 to 10:00 or 11:00 to 09:00 fails,
				// while 00:00 to 00:05 passes.
				if(daytimeslice.cHourBegin>daytimeslice.cHourEnd||(daytimeslice.cHourBegin==daytimeslice.cHourEnd&&daytimeslice.cMinuteBegin>=daytimeslice.cMinuteEnd)){
					Toast.makeText(context, "\u7ed3\u675f\u65f6\u95f4\u9700\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4", Toast.LENGTH_SHORT).show();
					return -1;
				}
				
				//与同一天其他时段比较，重叠时合并
				for(int k=0;k<SLICE;k++){
					daytimeslice1 = dayTimeSlices[i][k];
					// Slices emptied by an earlier merge become all zero and are skipped from then
					// on, both here and by the outer check.
					if(j==k) continue;
					if(daytimeslice1.cHourBegin==0&&daytimeslice1.cMinuteBegin==0&&daytimeslice1.cHourEnd==0&&daytimeslice1.cMinuteEnd==0)
						continue;
					// Case where slice j starts at or after slice k. If j starts no later than k
					// ends, they overlap or touch: j either absorbs k's start and k is cleared, or
					// j lies inside k and j is cleared.
					if((daytimeslice.cHourBegin > daytimeslice1.cHourBegin)||(daytimeslice.cHourBegin==daytimeslice1.cHourBegin&&daytimeslice.cMinuteBegin>=daytimeslice1.cMinuteBegin)){
						if((daytimeslice.cHourBegin < daytimeslice1.cHourEnd)||(daytimeslice.cHourBegin==daytimeslice1.cHourEnd&&daytimeslice.cMinuteBegin<=daytimeslice1.cMinuteEnd)){									
							if((daytimeslice.cHourEnd > daytimeslice1.cHourEnd)||(daytimeslice.cHourEnd==daytimeslice1.cHourEnd&&daytimeslice.cMinuteEnd>daytimeslice1.cMinuteEnd)){
								daytimeslice.cHourBegin= daytimeslice1.cHourBegin;
								daytimeslice.cMinuteBegin = daytimeslice1.cMinuteBegin;
								daytimeslice1.cHourBegin=0;
								daytimeslice1.cMinuteBegin=0;
								daytimeslice1.cHourEnd=0;
								daytimeslice1.cMinuteEnd=0;
							}else{
								daytimeslice.cHourBegin=0;
								daytimeslice.cMinuteBegin=0;
								daytimeslice.cHourEnd=0;
								daytimeslice.cMinuteEnd=0;
							}
						}
					}else if((daytimeslice.cHourEnd > daytimeslice1.cHourBegin)||(daytimeslice.cHourEnd==daytimeslice1.cHourBegin&&daytimeslice.cMinuteEnd>=daytimeslice1.cMinuteBegin)){									
						if((daytimeslice.cHourEnd < daytimeslice1.cHourEnd)||(daytimeslice.cHourEnd==daytimeslice1.cHourEnd&&daytimeslice.cMinuteEnd<=daytimeslice1.cMinuteEnd)){									
							daytimeslice.cHourEnd= daytimeslice1.cHourEnd;
							daytimeslice.cMinuteEnd = daytimeslice1.cMinuteEnd;
							daytimeslice1.cHourBegin=0;
							daytimeslice1.cMinuteBegin=0;
							daytimeslice1.cHourEnd=0;
							daytimeslice1.cMinuteEnd=0;
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Copies hours and minutes for all 42 cells into onlineControl.stWeek, always writing seconds
	 * as 0.
	 */
	private void saveData(){
		for(int i=0;i<DAY;i++){
			for(int j=0;j<SLICE;j++){
				onlineControl.stWeek[i][j].cHourBegin = dayTimeSlices[i][j].cHourBegin;
				onlineControl.stWeek[i][j].cHourEnd = dayTimeSlices[i][j].cHourEnd;
				
				onlineControl.stWeek[i][j].cMinuteBegin = dayTimeSlices[i][j].cMinuteBegin;
				onlineControl.stWeek[i][j].cMinuteEnd = dayTimeSlices[i][j].cMinuteEnd;
				
				onlineControl.stWeek[i][j].cSecondBegin = 0;
				onlineControl.stWeek[i][j].cSecondEnd =0;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses without calling saveData, discarding edits, and returns true to consume
		// the key; other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.dismiss();
		}else{
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	
	/**
	 * Tag for the Log.d call in onCreate; as an instance field it is already set before onCreate
	 * runs.
	 */
	private String TAG = "OnlineControl";

}
