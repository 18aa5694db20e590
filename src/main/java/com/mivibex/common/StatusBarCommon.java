/*
 * StatusBarCommon is a singleton that keeps one status bar view in step with recording, audio,
 * storage, login, battery, network and silence-mode state. Updates arrive from EventBus, from the
 * login broadcasts, and from other classes that post the UPDATE_* codes to its handler. Each of
 * these ends in a handler message that refreshes either this class's view or the view's own
 * handler. init must run before any update, because the update paths dereference mcu and mpu.
 * setBarView attaches the view and queues every refresh, and until a view is attached most updates
 * are dropped by null checks.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CNetwork;
import com.mivibex.framework.system.IUnit;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.StatusBarView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusBarCommon {

    private static final String TAG = "StatusBarCommon";
    /**
     * Static fields set by init; every update path assumes init has already run.
     */
    private static MCUApplication mcu;
    private static MPUApplication mpu;
    private static Context mContext;

    private StatusBarView statusBarView;
    /**
     * Values of Message.what that this class's handler understands; StorageActionCallback posts
     * UPDATE_STORAGE_UI after each storage callback.
     */
    public static final int UPDATE_STORAGE_UI = 0;
    public static final int UPDATE_DEVICE_STATUS = 1;
    public static final int UPDATE_DEVICE_LOGIN = 2;
    public static final int UPDATE_FACE_AND_CAR_ICON = 3;
    public static final int UPDATE_SILENCE_MODE_STATE = 4;

    /**
     * Created lazily by an unsynchronized getInstance, so the first call should come from a single
     * thread.
     */
    private static StatusBarCommon barCommon;

    private String recordTime;
    private String audioTime;
    private String storageTime;

    /**
     * Success and failure both trigger the same refresh, because updateDevicesLoginUI reads the
     * login flag from the MCU share data rather than from the intent.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mpu.login.success".equals(intent.getAction())  || "mpu.login.fail".equals(intent.getAction())) {
                Message message = new Message();
                message.what = UPDATE_DEVICE_LOGIN;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * mContext must be set before registerAReceiver, which uses it. Calling init twice would
     * register this object with EventBus a second time, which EventBus rejects with an exception.
     */
    public void init(Context context) {
        mContext = context;
        EventBus.getDefault().register(this);
        // The application context must be an MCUApplication, otherwise this cast throws
        // ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        DialogBroadCast.registerBoradcastReceiver(context, mBroadcastReceiver);
        registerAReceiver();
    }

    public static StatusBarCommon getInstance(){
        if(barCommon == null){
            barCommon = new StatusBarCommon();
        }
        return barCommon;
    }

    /**
     * The five refreshes are queued in order (storage, device status, login, face/car icon,
     * silence mode) and run later on the handler's thread, not during this call. Passing null
     * detaches the view, and the queued messages then do nothing.
     */
    public void setBarView( StatusBarView barView){
        statusBarView = barView;
        Message msg = new Message();
        msg.what = UPDATE_STORAGE_UI;
        handler.sendMessage(msg);
        Message msg1 = new Message();
        msg1.what = UPDATE_DEVICE_STATUS;
        handler.sendMessage(msg1);
        Message msg2 = new Message();
        msg2.what = UPDATE_DEVICE_LOGIN;
        handler.sendMessage(msg2);
        Message msg3 = new Message();
        msg3.what = UPDATE_FACE_AND_CAR_ICON;
        handler.sendMessage(msg3);
        Message m = Message.obtain();
        m.what = UPDATE_SILENCE_MODE_STATE;
        handler.sendMessage(m);
    }

    public StatusBarView getBarView(){
        return statusBarView;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * that thread must have a Looper, and every refresh runs on it.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_DEVICE_STATUS:
                    updateDeviceStatusUI();
                    break;
                case UPDATE_STORAGE_UI:
                    updateUI();
                    break;
                case UPDATE_DEVICE_LOGIN:
                    updateDevicesLoginUI();
                    break;
                case UPDATE_FACE_AND_CAR_ICON:
                    updateFaceAndCarIcon();
                    break;
                case UPDATE_SILENCE_MODE_STATE:
                    if(statusBarView != null){
                        Log.i(TAG, "UPDATE_SILENCE_MODE_STATE");
                        statusBarView.setSilenceModeState();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Example: with the feature flag set and only one available storage path this returns true,
     * and updateUI skips the record and audio indicators; with two paths it returns false.
     */
    private boolean noStorageCardDevice() {
        boolean bNoStorageCardDevice = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_NO_STORAGE_CARD_DEVICE, false);
        return bNoStorageCardDevice && MCUPath.listAvailableStorage(mContext).size() <= 1;
    }

    // 进度位置: 0 预录, 1 录像/录音, 2 标记
    private void updateUI(){
        // While recording, position 1 is on, position 2 follows the file-mark flag and position 0
        // is switched off if pre-recording. When idle, positions 1 and 2 are off and position 0
        // mirrors pre-record. The whole block is skipped while the preview activity is open or on
        // a no-card device, but capacity is still refreshed below.
        if (statusBarView != null ) {
            if (mcu.getVideoPreviewActivity() == null && !noStorageCardDevice()) {
                if(mpu.getMpuShareDate().isRecord()){
                    if(mpu.getMpuShareDate().isPreRecord()){
                        startRecord( false, 0);
                    }
                    startRecord( true, 1);
                    if(mpu.getStorageFileMark()){
                        startRecord( true, 2);
                    }else{
                        startRecord( false, 2);
                    }
                }else{
                    startRecord( false, 1);
                    startRecord( false, 2);
                    if(mpu.getMpuShareDate().isPreRecord()){
                        startRecord( true, 0);
                    }else{
                        startRecord( false, 0);
                    }
                }

                // The audio branch switches off record position 0 when pre-recording, then sets
                // audio positions 1 and 2 the same way the record branch does.
                if(mpu.getMpuShareDate().isAudio()){
                    if(mpu.getMpuShareDate().isPreRecord()){
                        startRecord( false, 0);
                    }
                    startAudio( true, 1);
                    if(mpu.getStorageFileMark()){
                        startAudio( true, 2);
                    }else{
                        startAudio( false, 2);
                    }
                }else{
                    startAudio( false, 1);
                    startAudio( false, 2);
                }
            }
            // Capacity is refreshed only while external storage is writeable; otherwise the SD
            // card view is left as it was.
            if(StorageMgr.getInst().ismExternalStorageWriteable()){
                showSDCapacity(MCUPath.MPU_PATH_VIDEO);
            }
        }
    }

    private void updateDeviceStatusUI(){
        if(statusBarView != null){
            initDeviceBatteryStatus();
            initDeviceNetworkStatus();
        }
    }

    private void updateDevicesLoginUI(){
        if(statusBarView != null){
                if(mcu.getMcuShareDate().isLogin()){
                    statusBarView.loginSuccessView(true);
                }else{
                    statusBarView.loginSuccessView(false);
                }
        }
    }

    private void updateFaceAndCarIcon(){
        if (statusBarView != null) {
            statusBarView.updateFaceAndCarIcon();
        }
    }

    private void startRecord( boolean isRecord, int position) {
        if (statusBarView != null) {
            statusBarView.startRecordView(isRecord, position);
        }
    }

    private void startAudio( boolean isRecord, int position) {
        if (statusBarView != null) {
            statusBarView.startAudioView(isRecord, position);
        }
    }

    /**
     * The caller must ensure statusBarView is non-null; updateDeviceStatusUI checks this before
     * calling here and initDeviceNetworkStatus.
     */
    private void initDeviceBatteryStatus(){
        Message msg = new Message();
        msg.what = StatusBarView.UPDATE_DEVICE_BATTERY_STATUS;  //电池状态
        IUnit iUnit = SysMgr.getInst().getUnit(CBattery.class.getName());
        msg.obj = iUnit;
        statusBarView.handler.sendMessage(msg);
    }

    private void initDeviceNetworkStatus(){
        Message msg = new Message();
        msg.what = StatusBarView.UPDATE_DEVICE_NETWORK_STATUS;  //网络状态
        IUnit iUnit = SysMgr.getInst().getUnit(CNetwork.class.getName());
        msg.obj = iUnit;
        statusBarView.handler.sendMessage(msg);
    }

    private void registerAReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mpu.login.success");
        intentFilter.addAction("mpu.login.fail");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }


    /**
     * 显示SD卡容量
     *
     * @param path SD卡路径
     */
    public void showSDCapacity(String path) {
        StatFs statFs;
        try {
            // Any exception, such as StatFs rejecting an invalid path, is caught below and only
            // printed, leaving the view unchanged.
            statFs = new StatFs(path);
            // A zero block count skips all view updates.
            if (statFs.getBlockCount() != 0) {
                // 获取SDCard上每个block的SIZE
                long blockSize = statFs.getBlockSize();
                // 获取可供程序使用的Block的数量
                long availableCount = statFs.getAvailableBlocks();
                if (statusBarView != null) {
                    statusBarView.setSdCardView(true, R.drawable.sdcard);
                    // Free space is available blocks × block size / 1024³, to two decimals.
                    // Example: 2,000,000 blocks × 4096 bytes gives 8,192,000,000 bytes, which is
                    // about 7.63, shown as "7.63GB".
                    String time = String.format(Locale.CHINA, "%3.2f", ((double) availableCount * blockSize / 1024 / 1024 / 1024));
                    // With no preview activity, setRemainTimeView gets false while recording,
                    // pre-recording or audio is active and true when idle; with the preview open,
                    // only setTimeInfoStatus(true) is called.
                    if(mcu.getVideoPreviewActivity() == null){
                        if (mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord() || mpu.getMpuShareDate().isAudio()) {
                            statusBarView.setRemainTimeView(false, time + "GB");
                        }else{
                            statusBarView.setRemainTimeView(true, time + "GB");
                        }
                    }else{
                        statusBarView.setTimeInfoStatus(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getBitrate(){
        return mcu.getmRecordControl().getVideoRecordBitrate();
    }


    //--------------------------------------低电量报警---------------------------------------------------//
    private Timer LowBatteryTimer = null;   //低电量提醒定时器

    /**
     * Does nothing while a timer already exists. The task runs on the Timer's own thread, first
     * after 5 s and then every 60 s. It raises the warning on every run while the battery value is
     * at or below the threshold; for example, with a threshold of 20 and a value of 15 it warns
     * once a minute.
     */
    public void startLowBatteryWarn(){

        if (LowBatteryTimer != null){
            Log.i(TAG, "低电量报警已开启");
            return;
        }
        LowBatteryTimer = new Timer();
        LowBatteryTimer.schedule(new TimerTask() {
            @Override
            public void run() { //电量值低于临界值开始低电量提醒
                if (mpu.getMpuShareDate().getBatteryValue() <= mpu.getMpuShareDate().getLowPowerPrice()){
                    Log.i(TAG, "电量过低");
                    BVLog.Info(BVLog.MessageType.STATUS, "Power Low Alarm");

                    EventWarningMgr.getInst().handleWarningEvent(EventWarningMgr.WarningEvent.POWER_LOW);

                    DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_START_LOW_BATTERY_WARN, "");

                    // The event source is sent only when server parameters exist.
                    if(mcu.getServerParam() != null){
                        Utils.sendEventSource(mContext, 4115, 0);
                    }
                }
            }
        }, 5 * 1000, 60 * 1000);  //5秒后开始检测, 之后每1分钟检测一次
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the field is cleared to let startLowBatteryWarn
     * create a new one.
     */
    public void cancelLowBatteryWarn(){

        if (LowBatteryTimer != null) {
            Log.i(TAG, "低电量报警取消");
            BVLog.Info(BVLog.MessageType.STATUS, "Power Low Alarm Cancel");
            LowBatteryTimer.cancel();
            LowBatteryTimer = null;
        }
    }

    /**
     * This subscriber has the default thread mode and runs on the posting thread, so view updates
     * go through the view's handler. Battery values are stored in the MPU share data even with no
     * view attached, which lets the low-battery timer see them.
     */
    @Subscribe
    public void onRecvUnit(IUnit obj) {

        if (CBattery.class.getName().equals(obj.getName())){  //接收电池电量信息
            CBattery battery = (CBattery)obj;

            mpu.getMpuShareDate().setBatteryValue(battery.getBatteryValue());
            mpu.getMpuShareDate().setBatteryStatus(battery.getBatteryStatus());

            if(statusBarView != null){
                Message msg = new Message();
                msg.what = StatusBarView.UPDATE_DEVICE_BATTERY_STATUS;
                msg.obj = battery;
                statusBarView.handler.sendMessage(msg);
            }
        }else if (CNetwork.class.getName().equals(obj.getName())){  //接收网络信息
            if(statusBarView != null){
                Message msg = new Message();
                msg.what = StatusBarView.UPDATE_DEVICE_NETWORK_STATUS;
                msg.obj = obj;
                statusBarView.handler.sendMessage(msg);
            }
        }
    }

    /**
     * This subscriber runs on the main thread, so it calls the view directly instead of posting a
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvMessage(EventBusMessage messageEvent) {
        switch (messageEvent.getMessageType()) {

            case 3351:  //静音模式状态
                Log.i(TAG, "EVENTBUS_SILENCE_MODE_STATE");
                if(statusBarView != null){
                    statusBarView.setSilenceModeState();
                }
                break;

            default:
                break;
        }

    }

}
