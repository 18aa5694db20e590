/*
 * Tracks whether the local user is in a started conference and sends start-speaking and
 * end-speaking requests through the application's connection. One shared instance comes from
 * getConfSpeakPostInstance, and setContext must be called before the other methods because it
 * supplies the application, audio manager and context they use. setConfStart(true) takes audio
 * focus and registers MediaButtonReceiver for media buttons, while setConfStart(false) or a focus
 * loss releases both. The post methods check bConfStart and bConfZCR before sending, and
 * startDelayThread arms a timer that calls postEndSpeak after DELAY_TIME seconds unless
 * interruptDelayThread cancels it first.
 */
package com.mivibex.conf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class ConfSpeakPost {
	private BVCU_Conf_BaseInfo baseInfo;
	private static final String TAG = "ConfSpeakPost";
	//默认延迟时间：24个小时和120s
	private static int DELAY_TIME = 24 * 60 * 60;
	private static int DELAY_TIME_ZHX = 120;
	private boolean bConfStart = false;
	private AudioManager mAudioManager = null;
	private static ConfSpeakPost speakPost;
	private Thread dThread;
	private ComponentName mRemoteControlClientReceiverComponent;
	/**
	 * On AUDIOFOCUS_LOSS this undoes what setConfStart(true) registered and drops the references;
	 * any other focus change is only logged.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		
		public void onAudioFocusChange(int focusChange) {
			Log.i(TAG, "focusChange "+focusChange);
			switch (focusChange){
			case AudioManager.AUDIOFOCUS_LOSS :
				mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
				mRemoteControlClientReceiverComponent = null;
				mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
				mAudioFocusChangeListener = null;
				break;
			}
		}
	};
	/**
	 * Starts as mFocusChangeListener and is nulled on release; setConfStart(true) reassigns it so
	 * focus can be requested again.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = mFocusChangeListener;
	private MCUApplication mcu;
	private Context context;
	private BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static ConfSpeakPost getConfSpeakPostInstance () {
        if (speakPost == null) {
            speakPost = new ConfSpeakPost ();
        }
        return speakPost;
    }

    public ComponentName getComponentName (){
    	return mRemoteControlClientReceiverComponent;
    }
    	
    public AudioManager.OnAudioFocusChangeListener getAudioFocusChangeListener (){
    	return mAudioFocusChangeListener;
    }

    public void setContext (Context context){
    	mcu = (MCUApplication) context.getApplicationContext();
    	mAudioManager =	(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	this.context = context;
    }

    public void setConfStart (boolean bConfStart) {
    	this.bConfStart = bConfStart;
    	// Turning the conference on forces the speakerphone off before registering the receiver
    	// and taking focus.
    	if (bConfStart) {
    		if (mAudioManager.isSpeakerphoneOn()){
    			mAudioManager.setSpeakerphoneOn(false);
    		}
    		mRemoteControlClientReceiverComponent = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
    		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
    		mAudioFocusChangeListener = mFocusChangeListener;
    		mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
    				AudioManager.AUDIOFOCUS_GAIN);
    	} else {
    		mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
    		mRemoteControlClientReceiverComponent = null;
    		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    		mAudioFocusChangeListener = null;
    	}
    }

    public  boolean getConfStart() {
    	return bConfStart;
    }
    
    /**
     * 
     * 这个方法会根据情况调用postStartSpeak或者postEndSpeak
     * @return 是否掉用了postStartSpeak或者postEndSpeak
     */
    public boolean postSpeak() {
    	// speakState true leads to a start request and false to an end request; the result is
    	// whether that request was sent.
    	if (ApplierIDManger.getPIDMangerInstance().speakState()) {
    		if (this.postStartSpeak()) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		if (postEndSpeak()) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    }
    
    /**
     * 
     * @return 是否发送了开始发言命令
     */
    public boolean postStartSpeak() {
    	// When not started, the toast and prompt are shown and the next test returns false; when
    	// started but bConfZCR is false, it returns false with no prompt.
    	if (!bConfStart) {
    		ToastUtils.showToast(context, context.getString(
    				R.string.Dispatch_call_not_started_or_not_joined));
    		ConfStatusPromptManage.operationFailedTohesControl(context);
    	}
    	
    	if(!bConfStart || !bConfZCR())
    		return false;
    	else {
    		Log.d(TAG, "---------------->postStartSpeak");
    		commandStartSpeark();
    		return true;
    	}	
    }
    
    public void commandStartSpeark(){
    	// An empty conference ID leaves nothing to address, so no command is sent.
    	if(PrimaryActivity.getConfID(mcu).equals("")){
    		Log.e(TAG, "-------->commandStartSpeark  error");
    		return;
    	}
    	
    	BVCU_Command stCmd = new BVCU_Command();
    	
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK;
		stCmd.szTargetID = PrimaryActivity.getConfID(mcu);
		// Start requests wait 10000 ms, while end requests in commandEndSpeak wait 30000 ms.
		stCmd.iTimeOut = 10000;
		Log.d(TAG, "-------->commandStartSpeark");
		mcu.getConnection().sendCmd(stCmd);    	
    }
    
    public boolean interruptDelayThread(){
    	// Returns whether a pending timer was cancelled; the interrupt wakes the sleep,
    	// DelayThread catches the InterruptedException and no end command is sent.
    	if(dThread!=null){
			/*强制终止线程*/
			dThread.interrupt();
	    	dThread = null;
			Log.d(TAG, "-------------------->强制终止线程");
			return true;
    	}
    	return false;
    }

    public void startDelayThread(){
    	// dThread is simply overwritten, so an earlier timer keeps running unless
    	// interruptDelayThread is called first.
    	dThread = new Thread(new DelayThread());
    	dThread.start();
    }
    
    
    
    /**
     * 只针对会议发言
     * @return 是否成功成功发送结束类似
     */
    public boolean postEndSpeakDirect() {
    	// Applies the same checks as postEndSpeak and sends the same command.
    	if (bConfStart&& bConfZCR()) {
    		Log.d(TAG, "---------------->postEndSpeakDirect");
    		commandEndSpeak();
    		return true;
    	}
    	return false;
    }
    
    /**
     * 只针对会议发言
     * @return 是否成功成功发送结束类型
     */
    public boolean postEndSpeak() {

    	if (bConfStart&&bConfZCR()) {
    		Log.d(TAG, "---------------->postEndSpeak");
    		commandEndSpeak();
    		return true;
    	}
    	
    	return false;
    }
    
    private void commandEndSpeak(){
    	Log.d(TAG, "-------->commandEndSpeak");
    	BVCU_Command stCmd = new BVCU_Command();
    	
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK;
		stCmd.szTargetID = PrimaryActivity.getConfID(mcu);
		stCmd.iTimeOut = 30000;
		// The token returned by sendCmd is only logged.
		int token = mcu.getConnection().sendCmd(stCmd);
		BVLog.d(TAG, "结束发言 token : "+token); 
    }
    
    /**
     * 
     * Description: 判断当前为主持人模式
     * 
     * @return 会议基本信息为空时返回 false
     * 
     */
    public boolean bConfZCR() {
    	// Reads the base info anew on each call and stores it in baseInfo; false comes back only
    	// when the application holds no base info.
    	baseInfo = mcu.getBVCU_Conf_BaseInfo();
		if (baseInfo == null) {
			return false;
		}
		if ((baseInfo.iMode & 0x00000001) == 0x00000001
				|| ConfUtils.isPublicConf(baseInfo)
				|| (baseInfo.iMode & 0x00000001) == 0x00000000) {
			return true;
		} else {
			return false;
		}
    }

    class DelayThread implements Runnable{
    	public void run() {
    		try {
				// The long literal makes the product long, so the default 86400 s becomes
				// 86,400,000 ms and larger values from setDelayTime do not overflow int.
				Thread.sleep(DELAY_TIME*1000L);
	    		Log.d(TAG, "--------------------> 超时,强制终止发言 = "+DELAY_TIME);
	    		/*超时结束后,强制停止发言*/
	    		postEndSpeak();
	    		PlayConfBell.playBell(mcu, R.raw.end);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 设置延迟时间
     */
    public static void setDelayTime (int timeSec){
    	//传递-1则恢复默认值
    	if (timeSec == -1){
    		ConfSpeakPost.DELAY_TIME = 24*60*60;
    		ConfSpeakPost.DELAY_TIME_ZHX = 2*60;
    	} else {
    		// Any other value, including 0 or a negative, sets both fields to timeSec; a
    		// DelayThread already sleeping keeps the value it read when it started.
    		ConfSpeakPost.DELAY_TIME = timeSec;
    		ConfSpeakPost.DELAY_TIME_ZHX = timeSec;
    	}
    }
}
