/*
 * Tracks wired and Bluetooth headsets from plug, Bluetooth headset connection and Bluetooth
 * adapter power broadcasts, stores the headset counts in the shared app state, and posts an
 * EventBus message for each change. When a Bluetooth headset connects, the receiver puts audio
 * into communication mode and starts SCO. A main-looper handler then checks SCO every 3 seconds,
 * restarts it up to three times, and shows a toast if it still fails. A change that sets bChange
 * re-evaluates the last group conference and switches audio capture and the PTT direction on or
 * off by whether any headset remains. onReceive must run first, because it fills mcu and
 * shareDate, which the handler and close() read.
 */
package com.mivibex.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    private final String TAG="HeadsetBroadcast";
    private BluetoothAdapter adapter;
    private AudioManager mAudioManager;
    private Context context;
    /**
     * Set by each handled branch of onReceive to say whether a headset count changed. Only when it
     * is true does the conference audio block at the end of onReceive run. An action that matches
     * none of the three branches leaves the previous value in place.
     */
    private boolean bChange=false;
    /**
     * Reassigned on every onReceive from the broadcast's context, together with shareDate, and
     * null until the first broadcast arrives.
     */
    private MCUApplication mcu;
    private MCUShareDate shareDate;
    /**
     * 定时检测手机蓝牙耳机SCO状态
     */
    private final static int CHECK_SCO=0x01;
    /**
     * Runs on the main looper. Each CHECK_SCO message carries the number of SCO restarts still
     * allowed, as an Integer in msg.obj.
     */
    private final Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case CHECK_SCO:
                    int count=(int)msg.obj;
                    // Restarts only while SCO is off, a Bluetooth headset is still counted and
                    // retries remain. Trace from a connect at 0s: the check at 3s with count 3
                    // restarts and reschedules with 2, 6s restarts with 1, 9s restarts with 0, and
                    // at 12s the else branch shows the toast if SCO is still off.
                    if(!mAudioManager.isBluetoothScoOn()&&shareDate.getiBluetoothHeadsetCount()>0&&count>0){
                        count--;
                        // close() first drops any half-started SCO link, then open() re-enters
                        // communication mode and starts SCO again.
                        close();
                        open();//其实就是再开启下
                        Log.i(TAG, "restart bluetooth sco");
                        // 3s一次，3次机会
                        BVHandlerUtils.sendMessageDelayed(handler,CHECK_SCO, count,3000L);
                    }else{
                        // This branch is also reached when SCO came on or the headset left. The
                        // toast appears only when the retries are used up and a headset is still
                        // counted without SCO.
                        if(count<=0&&!mAudioManager.isBluetoothScoOn()&&shareDate.getiBluetoothHeadsetCount()>0){
                            ToastUtils.showToast(context,"打开蓝牙SCO失败");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Keeps the context for the failure toast and takes the AudioManager that open() and close()
     * drive.
     */
    public HeadsetBroadcastReceiver(Context context){
        this.context=context;
        adapter=BluetoothAdapter.getDefaultAdapter();
        mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mcu=(MCUApplication)context.getApplicationContext();
        shareDate=mcu.getMcuShareDate();
        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
            if(intent.hasExtra("state")){
                  // The default of 2 and any value other than 0 or 1 count as no change. A plugged
                  // headset sets the count to 1 rather than adding to it, so repeated plug
                  // broadcasts keep it at 1.
                  if(intent.getIntExtra("state", 2)==0){
                      Log.i(TAG, "STATE_DISCONNECTED");
                      // 1201: 有线耳机状态
                      EventBus.getDefault().post(new EventBusMessage(1201,new Object[]{0}));
                      shareDate.setiLineHeadsetCount(0);
                      bChange=true;
                  } else if(intent.getIntExtra("state", 2)==1){
                      Log.i(TAG, "STATE_CONNECTED");
                      EventBus.getDefault().post(new EventBusMessage(1201,new Object[]{1}));
                      shareDate.setiLineHeadsetCount(1);
                      bChange=true;
                  }else{
                      bChange=false;
                  }
            }else{
                bChange=false;
            }
        }else if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
            // The default of -1 and intermediate states such as connecting fall through to the
            // no-change branch.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            Log.i(TAG, "state:"+state);
            // BluetoothProfile.STATE_DISCONNECTED;
            if(state == 0) {
                Log.i(TAG, "Bluetooth STATE_DISCONNECTED");
                close();
                shareDate.setiBluetoothHeadsetCount(0);
                // 1202: 蓝牙耳机状态
                EventBus.getDefault().post(new EventBusMessage(1202,new Object[]{0}));
                bChange=true;
                // Drops any pending SCO check so a retry does not restart SCO after the headset is
                // gone.
                handler.removeMessages(CHECK_SCO);
                // BluetoothProfile.STATE_CONNECTED
            } else if(BluetoothProfile.STATE_CONNECTED == state) {
                Log.i(TAG, "Bluetooth STATE_CONNECTED");
                open();
                shareDate.setiBluetoothHeadsetCount(1);
                EventBus.getDefault().post(new EventBusMessage(1202,new Object[]{1}));
                bChange=true;
                // Starts the retry loop with three restarts allowed; the first check comes 3
                // seconds after the connect.
                BVHandlerUtils.sendMessageDelayed(handler,CHECK_SCO, 3,3000L);
            } else{
                bChange=false;
            }
        }else if(intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")){
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            bChange=false;
            Log.i(TAG, "STATE_CHANGED:"+state);
            switch (state){
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.i(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "STATE_ON 手机蓝牙开启");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.i(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    close();
                    Log.i(TAG, "STATE_OFF 手机蓝牙关闭");
                    // SCO is closed on every adapter-off. The count, event and conference update
                    // happen only if a Bluetooth headset was counted, so turning Bluetooth off
                    // without a headset changes nothing else.
                    if(shareDate.getiBluetoothHeadsetCount()==1){
                        Log.i(TAG, "手机蓝牙关闭");
                        shareDate.setiBluetoothHeadsetCount(0);
                        bChange=true;
                        EventBus.getDefault().post(new EventBusMessage(1202,new Object[]{0}));
                    }
                    break;
                default:
                    break;
            }
        }
        if(bChange){
            if(mcu!=null&&mcu.getLastGroupConfID()!=null){
                BVCU_Conf_BaseInfo vcuc= PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                // Acts only when the last group conference is found, its speak mode value is 0 and
                // iConfStatus is 1.
                if(vcuc!=null&&BVCU_CONF_MODE.getModeSpeak(vcuc.iMode)==0&&vcuc.iConfStatus==1){
                    ConfSpeakPost.getConfSpeakPostInstance().setConfStart(true);
                    // With no headset counted in total, capture is turned off and the record
                    // counter stopped. Otherwise recording starts and capture is turned on. PTT
                    // direction 8 is set only when pttStateIsOK passes, while 12 is set
                    // unconditionally.
                    if(shareDate.getiTotalHeadsetCount()<=0){
                        if(Utils.pttStateIsOK(context)){
                            Utils.setPttDir(8);
                        }
                        AudioHelper.GetAudioHelper().CaptureControl(false);
                        AudioHelper.GetAudioHelper().stopRecordByCounter();
                    }else{
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        Utils.setPttDir(12);
                    }
                    if(mcu.getNewMsgActivity()!=null){
                        // Tells the open chat screen, if any, the conference ID whose headset
                        // count changed.
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,NewMessageActivity.CHAT_MSG_HEADSET_COUNT_CHANGE,vcuc.szID);
                    }
                }
            }
        }
    }
    /**
     * 开启蓝牙SCO，进入通话模式
     */
    private void open(){
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Turning the speaker off lets startBluetoothSco route communication audio to the headset.
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.startBluetoothSco();
    }
    /**
     * 关闭蓝牙SCO，非语音通话时返回普通模式
     */
    private void close(){
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
        Log.i(TAG, "isAudioCallBoolean = "+mcu.isAudioCallBoolean());
        // Mode and speaker are reset only when no audio call is active, so an ongoing call keeps
        // its communication routing.
        if(!mcu.isAudioCallBoolean()){
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
        }
    }
}
