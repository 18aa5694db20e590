/*
 * Shows a pop-up notice for one work order, found by the "uid" intent extra and titled as new or
 * updated by the "type" extra, and closes it on its own after about ten seconds. onCreate binds
 * the views, fills them from the WorkOrderInfo, wires the two buttons and then starts the
 * countdown, which rewrites the cancel button label on each tick. The process button opens
 * WorkOrderDetailActivity for the same uid. Cancel, the end of the countdown and a missing order
 * all close the screen through the overridden finish, which cancels the timer. onStart narrows the
 * window to 85% of the screen width.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.entity.WorkOrderInfo;
import com.mivibex.entity.WorkOrderUser;
import com.mivibex.service.MCUApplication;

import java.util.Date;

public class WorkOrderNoticeActivity extends MainBaseActivity implements View.OnClickListener {
	private MCUApplication mcu;

	private TextView taskTitle;
	private TextView taskName;
	private TextView taskExecutor;
	private TextView taskHelper;
	private TextView taskBeginTime;
	private TextView taskEndTime;
	private TextView taskLocation;
	private LinearLayout taskHelperLayout;
	private Button processBtn;
	private Button cancelBtn;
	
	private WorkOrderInfo info;
	
	//自动关闭界面定时器
	private final CountDownTimer timer = new CountDownTimer(10000, 1000) {
        
        @Override
        public void onTick(long millisUntilFinished) {
        	// Integer division truncates, so the +1 rounds the count up: with 9,990 ms left the
        	// label ends in (10), and with 950 ms left it ends in (1), so it never shows (0).
        	String txt = mcu.getString(R.string.BwCancel) + "(" + (millisUntilFinished / 1000 + 1) + ")";
        	cancelBtn.setText(txt);
        }

        @Override
        public void onFinish() {
        	// Restores the bare label, without the countdown suffix, before the screen closes.
        	cancelBtn.setText(mcu.getString(R.string.BwCancel));
        	finish();
        }
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_work_order_notice);
		
		// The application context is used as the string source inside the timer and as the context
		// for the detail intent.
		this.mcu = (MCUApplication) this.getApplicationContext();
		
		// Order matters: initData writes into views that initView looks up, and the timer starts
		// last so onTick always finds cancelBtn assigned.
		this.initView();
		this.initData();
		this.initAction();
		
		this.timer.start();
	}
	
	
/*
 * *******************************************************************************************
 * Initialize
 **********************************************************************************************
 */
	private void initView() {
		taskTitle = (TextView) this.findViewById(R.id.dialog_work_order_notify_title_text);
		taskName = (TextView) this.findViewById(R.id.dialog_work_order_notify_name_text);
		taskExecutor = (TextView) this.findViewById(R.id.dialog_work_order_notify_executor_text);
		taskHelper = (TextView) this.findViewById(R.id.dialog_work_order_notify_helper_text);
		taskBeginTime = (TextView) this.findViewById(R.id.dialog_work_order_notify_begin_time_text);
		taskEndTime = (TextView) this.findViewById(R.id.dialog_work_order_notify_end_time_text);
		taskLocation = (TextView) this.findViewById(R.id.dialog_work_order_notify_location_text);
		taskHelperLayout = (LinearLayout) this.findViewById(R.id.dialog_work_order_notify_helper_layout);
		processBtn = (Button) this.findViewById(R.id.dialog_work_order_notify_process_btn);
		cancelBtn = (Button) this.findViewById(R.id.dialog_work_order_notify_cancel_btn);
	}
	
	private void initData() {
		String uid = this.getIntent().getStringExtra("uid");
		String type = this.getIntent().getStringExtra("type");
		
		// When no order is found, the screen closes and returns before any text is set.
		info = WorkOrderManager.getInstance(this).getWorkOrderListItem(uid);
		if (info == null) {
			this.finish();
			return;
		}
		
		// Any other type, including null, leaves the title text from the layout.
		if ("add".equals(type)) {
			taskTitle.setText(this.getString(R.string.NewTask));
		} else if ("update".equals(type)) {
			taskTitle.setText(this.getString(R.string.UpdateTask));
		}
		
		taskName.setText(info.name);
		
		int textBlackColor = this.getResources().getColor(R.color.bw_text_black);
		int textGreyColor = this.getResources().getColor(R.color.bw_text_grey);
		
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(textBlackColor);
		ForegroundColorSpan greySpan = new ForegroundColorSpan(textGreyColor);
		
		// The text is built as "name (id)". For a name "abc" and id 12 it reads "abc (12)": black
		// covers [0,3) and grey covers [3,8), which includes the space and the parentheses.
		String workerText = info.worker.name + " (" + info.worker.id + ")";
		SpannableString sp = new SpannableString(workerText);
		// Two separate span objects are needed, because attaching the same span object again would
		// move it instead of adding a second range.
		sp.setSpan(blackSpan, 0, info.worker.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(greySpan, info.worker.name.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		taskExecutor.setText(sp);
		
		if (info.assistUsers != null && !info.assistUsers.isEmpty()) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			for (WorkOrderUser user : info.assistUsers) {
				// A newline goes only between entries, so there is no leading or trailing line
				// break.
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(user.name);
				// The start offset is the current length minus the text just appended, so each
				// span covers only that piece. A new span object is created for every range.
				sb.setSpan(new ForegroundColorSpan(textBlackColor), sb.length() - user.name.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				String s = " (" + user.id + ")";
				sb.append(s);
				sb.setSpan(new ForegroundColorSpan(textGreyColor), sb.length() - s.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			taskHelper.setText(sb);
		} else {
			// A null or empty helper list hides the whole helper row, so no empty field is shown.
			taskHelperLayout.setVisibility(View.GONE);
		}
		
		// The begin and end times are multiplied by 1000L to turn seconds into milliseconds for
		// Date, using long arithmetic; for example, 90 becomes 90,000 ms.
		String time = BVTimeUtils.getFormatTime(new Date(info.beginTime * 1000L), "yyyy-MM-dd HH:mm:ss");
		taskBeginTime.setText(time);
		time = BVTimeUtils.getFormatTime(new Date(info.endTime * 1000L), "yyyy-MM-dd HH:mm:ss");
		taskEndTime.setText(time);
		
		// The location is shown as the address title and the address, joined by one space.
		String text = info.address.title + " " + info.address.address;
		taskLocation.setText(text);
	}

	private void initAction() {
		this.processBtn.setOnClickListener(this);
		this.cancelBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// This runs in onStart, once the window exists. Only the width changes: for example, a
		// display 1080 px wide gives 918 px.
		Window window = this.getWindow();
    	WindowManager.LayoutParams lp = window.getAttributes();
 
    	DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = (int)(dm.widthPixels * 0.85);
        window.setAttributes(lp);
	}


/*
 * *******************************************************************************************
 * UI Event Listener
 **********************************************************************************************
 */
	@Override
	public void onClick(View v) {
		// The clicked view is matched by comparing its id with each button's id.
		if (v.getId() == this.processBtn.getId()) {
			Intent intent = new Intent(mcu, WorkOrderDetailActivity.class);
			intent.putExtra("uid", info.uid);
			this.startActivity(intent);
			
			// Closing the notice after starting the detail screen keeps it from reappearing on
			// Back.
			this.finish();
		} else if (v.getId() == this.cancelBtn.getId()) {
			this.finish();
		}
	}
	
	@Override
	public void finish() {
		// Cancelling first stops any pending tick or onFinish from touching the closing screen.
		// Every close path in this class passes through here.
		this.timer.cancel();
		super.finish();
	}

}
