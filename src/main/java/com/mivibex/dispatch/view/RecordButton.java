/*
 * Runs a press-and-hold voice recording button. Pressing plays a start tone, shows a floating
 * overlay with a volume image and an elapsed-time label, and starts capture through the shared
 * AudioHelper. Releasing more than the button's height above the press point cancels: capture
 * stops and the overlay goes away without notifying the listener. Releasing anywhere else goes
 * through finishRecord, which either reports the recorded file or, for takes under two seconds,
 * warns and locks the button for two seconds. Volume callbacks and a one-second timer post to
 * ShowVolumeHandler, which updates the overlay views on the thread that built the button.
 */
package com.mivibex.dispatch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音按钮
 * 
 */
public class RecordButton extends AppCompatButton implements AudioHelper.OnVolumeChangeListener {
	/**
	 * Message codes read by ShowVolumeHandler: a volume level, an elapsed time in milliseconds,
	 * and a request that runs finishRecord.
	 */
	private final int Volume_What_100 = 100;
	private final int Time_What_101 = 101;
	private final int CancelRecordWhat_102 = 102;
	/** 最小录音时间,毫秒为单位 */
	private int MIN_INTERVAL_TIME = 2000;
	/** 取消录音,手指离按钮的长度 */
	private int CANCLE_LENGTH = -200;

	private Context context;

	private MCUApplication mcu;

	private Dialog mDialog;
	private View dialogView;
	private TextView mTimeTv, mTitleTv;
	private ImageView mImageView;

	private Handler mVolumeHandler;

	/**录音完成的监听器*/
	private OnFinishedRecordListener finishedListener;
	private Vibrator vibrator;

	private boolean showTextHint = true;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Set on each press; both the timer's elapsed value and finishRecord's duration check are
	 * measured from it.
	 */
	private long mStartTime;

	private WindowManager windowManager;
	/**
	 * Y of the press in button coordinates; MOVE and UP events are ignored while it is negative.
	 */
	int startY = 0;// 记录按下时y的初始值

	public void setShowTextHint(boolean showTextHint) {
		this.showTextHint = showTextHint;
	}

	public RecordButton( Context context) {
		super(context);
		// Each constructor registers this button as AudioHelper's volume listener, and
		// onAttachedToWindow registers it again, before init builds the handler.
		AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);
		mcu = (MCUApplication) context.getApplicationContext();
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);
		mcu = (MCUApplication) context.getApplicationContext();
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		init();
	}

	public RecordButton( Context context, AttributeSet attrs) {
		super(context, attrs);
		AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);
		mcu = (MCUApplication) context.getApplicationContext();
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		init();
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.finishedListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the volume listener so AudioHelper stops calling a button that has left the
		// window.
		AudioHelper.GetAudioHelper().setOnVolumeChangeListener(null);
		super.onDetachedFromWindow();
	}

	private void init() {
		// A Handler built with no arguments binds to the current thread's Looper, so every message
		// it receives runs on the constructing thread.
		mVolumeHandler = new ShowVolumeHandler();
	}

	class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Volume_What_100:
                int volume = (Integer) msg.obj;
                setLevel(volume);
                break;
            case Time_What_101:
                // Example: 754000 ms gives 754 s, 12 minutes and 34 seconds, shown as "12:34";
                // 65000 ms shows "01:05". At 60 minutes or more neither branch matches and the
                // label keeps its last text.
                long time = (Long) msg.obj / 1000;
                long minute = time / 60;
                long second = time % 60;
                if (minute < 10) {// 小于10分钟
                    if (second < 10) {// 小于10秒
                        mTimeTv.setText("0" + minute + ":0" + second);
                    } else {
                        // 大于10秒
                        mTimeTv.setText("0" + minute + ":" + second);
                    }
                } else if (minute >= 10 && minute < 60) {// 大于10分钟
                    if (second < 10) {
                        // 小于10秒
                        mTimeTv.setText(minute + ":" + "0" + second);
                    } else {
                        // 大于10秒
                        mTimeTv.setText(minute + ":" + second);
                    }
                }
                break;
            case CancelRecordWhat_102:
                finishRecord();
                break;
            default:
                break;
            }
        }
    };

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// touch is false during the two-second lockout after a too-short take; events are still
		// consumed, so nothing starts.
		if (!touch) {
			return  true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			PlayConfBell.playBell(context, R.raw.audio_record_start);
			startY = (int) event.getY();
			initDialogAndStartRecord();
			break;
		case MotionEvent.ACTION_MOVE: {
			// Negative shift means the finger moved up. With a 120 px button pressed at y=60, a
			// finger at y=-70 gives -130, below -120, so the cancel hint appears.
			int shift = (int) event.getY()-startY;
			if(startY<0){
				break;
			}

			if (shift < CANCLE_LENGTH) {
				if (showTextHint) {
					mTitleTv.setText(context.getString(R.string.Dispatch_loosen_your_fingers_and_cancel_sending));
					setText(context.getString(R.string.Dispatch_loosen_your_fingers_and_cancel_sending));
				}
			} else {
				if (showTextHint) {
					mTitleTv.setText(context.getString(R.string.Dispatch_fingers_up_and_cancel_sending));
					setText(context.getString(R.string.Dispatch_fingers_up_and_cancel_sending));
				}
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int shift = (int) event.getY()-startY;
			if(startY<0){
				break;
			}
			// Cancel path: no duration check and no listener call, only stopping capture and
			// removing the overlay.
			if (shift < CANCLE_LENGTH) {
				recordEnd();
				if (dialogView != null) {
					windowManager.removeView(dialogView);
				}
			} else {
				finishRecord();
			}
			if (showTextHint) {
				setText(context.getString(R.string.Dispatch_hold_to_talk));
			}
			break;
		}
		return  true;
	}

	/**
	 * 初始化录音对话框并开始开始录音
	 */
	private void initDialogAndStartRecord() {
		// Replaces the -200 starting value with minus the button's measured height on every press,
		// so cancelling requires a drag of one button height.
		CANCLE_LENGTH = -getMeasuredHeight();
		mStartTime = System.currentTimeMillis();

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_recordbutton_alert_dialog, null);
		WindowManager.LayoutParams mLayoutParams;
		// Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows; older releases
		// use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE keeps key focus away from the overlay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		} else {
			mLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}
		mLayoutParams.gravity = Gravity.CENTER;
		mLayoutParams.x = 0;
		mLayoutParams.y = 0;
		mLayoutParams.windowAnimations = R.style.bw_recordbutton_alert_dialog;

		// VIEW ADD
		windowManager.addView(dialogView, mLayoutParams);

		// Views are looked up after the overlay is added; setLevel and the time label write to
		// these fields.
		mImageView = (ImageView) dialogView.findViewById(R.id.zeffect_recordbutton_dialog_imageview);
		mTimeTv = (TextView) dialogView.findViewById(R.id.zeffect_recordbutton_dialog_time_tv);
		mTitleTv = (TextView) dialogView.findViewById(R.id.zeffect_recordbutton_dialog_title_tv);
		if (!showTextHint) {
			mTitleTv.setText("");
		}
		recordStart();
	}

	/**
	 * 正常结束录制，尚储存录音文件
	 */
	private void finishRecord() {
		// Duration is taken before recordEnd stops capture. A 1500 ms hold is under
		// MIN_INTERVAL_TIME and takes the too-short branch.
		long endTime = System.currentTimeMillis();
		long len = endTime - mStartTime;
		recordEnd();
		if (dialogView != null) {
			windowManager.removeView(dialogView);
		}
		if (len < MIN_INTERVAL_TIME) {
			ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_recording_time_is_too_short));
			vibrator.vibrate(new long[] { 100, 100 }, -1);
			touch = false;
			setEnabled(false);
			// Message 1 reaches the handler below after 2000 ms, turning touch and the enabled
			// state back on and restoring the hint.
			handler.sendEmptyMessageDelayed(1, 2000);
		} else {
			if (finishedListener != null) {
				// Path and length are read from the application's conf audio file entity after
				// capture has been stopped.
				finishedListener.onFinishedRecord(mcu.getConfAudioFileEntity() .getFilePath(),mcu.getConfAudioFileEntity().getFileLength());
			}
		}
	}

	private boolean touch = true;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				touch = true;
				setEnabled(true);
				if (showTextHint) {
					setText(context.getString(R.string.Dispatch_hold_to_talk));
				}
				break;
			default:
				break;
			}
		}
	};

	private void setLevel(int level) {
		// Drawable levels run from 0 to 10000, which is the range onVolumeChange produces.
		if (mImageView != null)
			mImageView.getDrawable().setLevel(level);
	}

	@Override
	public void onVolumeChange(double volume) {
		// Volume is clamped below at 12, and each 20 units above that covers the full range. For
		// example, 22 gives (22-12)/20 = 0.5, which becomes level 5000. Anything at 32 or more is
		// capped at 10000.
		if (volume < 12) {
			volume = 12;
		}
		volume = (volume - 12) / 20;
		int level = (int) (volume * 10000);
		if (level > 10000)
			level = 10000;
		// Posted to mVolumeHandler so setLevel touches the ImageView on that handler's thread.
		BVHandlerUtils.sendMessage(mVolumeHandler, Volume_What_100, Integer.valueOf(level));
	}

	/**
	 * 开始录音
	 */
	private void recordStart() {
		// Start order is counter, capture on, fragment start; recordEnd runs the reverse order.
		AudioHelper.GetAudioHelper().startRecordByCounter();
		AudioHelper.GetAudioHelper().CaptureControl(true);
		AudioHelper.GetAudioHelper().voiceFragmentStart();
		// recordEnd nulls the timer, so each press builds a fresh Timer, since a cancelled
		// java.util.Timer cannot schedule again.
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					BVHandlerUtils.sendMessage(mVolumeHandler, Time_What_101, Long.valueOf(System.currentTimeMillis()- mStartTime));
				}
			};
		}
		// Zero delay posts an elapsed time of about 0 at once, so the label shows "00:00" before
		// the first full second.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 结束录音
	 */
	private void recordEnd() {
		AudioHelper.GetAudioHelper().voiceFragmentEnd();
		AudioHelper.GetAudioHelper().CaptureControl(false);
		AudioHelper.GetAudioHelper().stopRecordByCounter();
		if (timer != null) {
			// Cancelling stops further time messages; clearing both fields lets the next
			// recordStart build a new pair.
			timer.cancel();
			timer = null;
			timerTask = null;
		}
	}

	/**
	 * 录音完成后的监听器接口
	 * 
	 */
	public interface OnFinishedRecordListener {
		/**
		 * Receives the path and length taken from the application's audio file entity once a take
		 * lasts at least MIN_INTERVAL_TIME.
		 */
		public void onFinishedRecord(String audioPath, int Len);

	}

	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	};

}
