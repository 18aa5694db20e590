/*
 * Shows device state in a status bar: battery, Wi‑Fi and mobile signal, SD card, login, silence or
 * quiet mode, face and plate recognition, record and audio indicators, and a time text. The
 * constructors get the MCUApplication, its MPUApplication and the shared data. onFinishInflate
 * binds the child views and applies per-device text size, view size and padding overrides read
 * from DeviceManager. Battery and network changes arrive as Messages on the public handler,
 * carrying CBattery or CNetwork objects. A background thread posts a clock tick once a second.
 * Methods that touch child views need onFinishInflate to have run first; only bHiddenModeVideo
 * checks for this itself.
 */
package com.mivibex.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.Utils;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CNetwork;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.entity.LocalFaceParam;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

public class StatusBarView extends RelativeLayout {
    private Context context;
    private LinearLayout rootLayout;
    private ImageView loginSuccessImage;
    private ImageView batteryImage;
    private ImageView batteryImage2;
    private ImageView sdcardImage;
    private ImageView wifiImage;
    private ImageView m4GImage;
    private TextView batteryText;
    private TextView m4GText;
    private TextView remainTimeView;
    private RecordView recordView;
    private AudioView audioView;
    /**
     * Both clip layers are fetched again from the battery icon's LayerDrawable on every
     * calculateLevel call, so these fields only hold the layers from the latest call.
     */
    private ClipDrawable clipDrawable ;
    private ClipDrawable clipDrawableLowPower ;
    private ImageView faceAndCarImage;
    private ImageView silenceModeImage;

    private int batteryStatus;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private MCUShareDate mcuShareDate;
    /**
     * Values for Message.what that the handler below switches on; senders must put a CBattery or
     * CNetwork in obj to match the code.
     */
    public static final int UPDATE_DEVICE_BATTERY_STATUS = 10;
    public static final int UPDATE_DEVICE_NETWORK_STATUS = 11;
    public static final int UPDATE_PREVIEW_TIME_INFO = 12;
    public StatusBarView(Context context) {
        super(context);
        this.context = context;
        // The application context must be an MCUApplication, or this cast throws
        // ClassCastException and the view cannot be built.
        mcu = (MCUApplication) context.getApplicationContext() ;
        mpu = mcu.getMPUApplication();
        mcuShareDate = mcu.getMcuShareDate();
        // No child view is bound yet, so recordView is still null and this call returns at once;
        // the effective call is the one in onFinishInflate.
        bHiddenModeVideo();

    }
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext() ;
        mpu = mcu.getMPUApplication();
        mcuShareDate = mcu.getMcuShareDate();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Passing true for attachToRoot adds the inflated layout as a child of this view, which
        // the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.include_status_bar_layout, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.status_bar_root_layout);
        recordView = (RecordView) findViewById(R.id.status_bar_record_view);
        audioView = (AudioView) findViewById(R.id.status_bar_audio_view);
        loginSuccessImage = (ImageView) findViewById(R.id.status_bar_login_success_image);
        batteryImage = (ImageView) findViewById(R.id.status_bar_battery_image);
        batteryImage2 = (ImageView) findViewById(R.id.status_bar_battery_image2);
        batteryText = (TextView) findViewById(R.id.status_bar_battery) ;
        wifiImage = (ImageView) findViewById(R.id.status_bar_wifi_image);
        m4GImage = (ImageView) findViewById(R.id.status_bar_m4G_image);
        sdcardImage = (ImageView) findViewById(R.id.status_bar_sdcard_image);
        m4GText = (TextView) findViewById(R.id.status_bar_m4G_text);
        remainTimeView = (TextView) findViewById(R.id.status_bar_remainTime_view);
        faceAndCarImage = findViewById(R.id.status_bar_face_and_car_image);
        silenceModeImage = findViewById(R.id.status_bar_silence_mode_image);

        // These sizes are set first, so a configured size from DeviceManager below replaces them
        // on the same device.
        if (Utils.isZFY()) {
            remainTimeView.setTextSize(13);
            recordView.setTextSize(13);
            audioView.setTextSize(13);
            batteryText.setTextSize(12);
        }

        // -1 is the default returned when no value is configured and means leave the size alone;
        // any other value is used as the text size.
        Integer remainTimeViewTextSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_remainTimeView_setTextSize, -1);
        if (remainTimeViewTextSize != -1) remainTimeView.setTextSize(remainTimeViewTextSize);

        Integer batteryTextTextSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_batteryText_setTextSize, -1);
        if (batteryTextTextSize != -1) batteryText.setTextSize(batteryTextTextSize);

        // Each array has two entries, used as width and height by Utils.changeViewSize; null means
        // the layout's own size is kept.
        Integer[] batteryTextChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_batteryText_changeViewSize, null);
        if (batteryTextChangeViewSize != null) Utils.changeViewSize(batteryText, batteryTextChangeViewSize[0],batteryTextChangeViewSize[1]);

        Integer[] batteryImageChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_batteryImage_changeViewSize, null);
        if (batteryImageChangeViewSize != null) Utils.changeViewSize(batteryImage, batteryImageChangeViewSize[0],batteryImageChangeViewSize[1]);

        Integer[] batteryImage2ChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_batteryImage2_changeViewSize, null);
        if (batteryImage2ChangeViewSize != null) Utils.changeViewSize(batteryImage2, batteryImage2ChangeViewSize[0],batteryImage2ChangeViewSize[1]);

        Integer[] sdcardImageChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_sdcardImage_changeViewSize, null);
        if (sdcardImageChangeViewSize != null) Utils.changeViewSize(sdcardImage, sdcardImageChangeViewSize[0],sdcardImageChangeViewSize[1]);

        Integer[] wifiImageChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_wifiImage_changeViewSize, null);
        if (wifiImageChangeViewSize != null) Utils.changeViewSize(wifiImage, wifiImageChangeViewSize[0],wifiImageChangeViewSize[1]);

        Integer[] m4GImageChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_m4GImage_changeViewSize, null);
        if (m4GImageChangeViewSize != null) Utils.changeViewSize(m4GImage, m4GImageChangeViewSize[0],m4GImageChangeViewSize[1]);

        Integer[] loginSuccessImageChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_loginSuccessImage_changeViewSize, null);
        if (loginSuccessImageChangeViewSize != null) Utils.changeViewSize(loginSuccessImage, loginSuccessImageChangeViewSize[0],loginSuccessImageChangeViewSize[1]);

        Integer[] faceAndCarImageChangeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_faceAndCarImage_changeViewSize, null);
        if (faceAndCarImageChangeViewSize != null) Utils.changeViewSize(faceAndCarImage, faceAndCarImageChangeViewSize[0],faceAndCarImageChangeViewSize[1]);

        // The four entries are start, top, end and bottom padding, in that order.
        Integer[] rootLayoutSetPaddingRelative = DeviceManager.getUIGlobalFeature(IUIFeature.StatusBarView_rootLayout_setPaddingRelative, null);
        if (rootLayoutSetPaddingRelative != null) rootLayout.setPaddingRelative(rootLayoutSetPaddingRelative[0], rootLayoutSetPaddingRelative[1],rootLayoutSetPaddingRelative[2],rootLayoutSetPaddingRelative[3]);

        // Run here because recordView and silenceModeImage now exist; both read the current flags
        // from the shared data.
        bHiddenModeVideo();
        setSilenceModeState();
    }

    public RecordView getRecordView(){
     return  recordView;
    }

    public AudioView getAudioView() {
        return audioView;
    }

    /**
     * Passes flag and count straight to RecordView, which decides what the indicator shows.
     */
    public void startRecordView(boolean flag, int videoNum){
        recordView.recordVisibility(flag,videoNum);
    }
    public void startAudioView(boolean flag, int audioNum) {  audioView.audioVisibility(flag,audioNum);  }

    /**
     * true shows the login icon; false uses GONE, so the icon also gives up its space in the row.
     */
    public void loginSuccessView(boolean flag){
        try{
            if (flag == true){
                loginSuccessImage.setVisibility(View.VISIBLE);
            }else {
                loginSuccessImage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * With result true the icon is shown, and resourceId -1 keeps the drawable it already has;
     * result false hides it and ignores resourceId.
     */
    public void setSdCardView(boolean result, int resourceId){
        if (result){
            sdcardImage.setVisibility(View.VISIBLE);
            if (resourceId != -1) {
                sdcardImage.setImageDrawable(getResources().getDrawable(resourceId));
            }
        }else {
            sdcardImage.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is changed only when it differs. Text is cleared only when a visible view is
     * hidden; showing always writes the new text.
     */
    public void setRemainTimeView(boolean isVisible, String text) {
        if (isVisible) {
            if (remainTimeView.getVisibility() != View.VISIBLE) remainTimeView.setVisibility(View.VISIBLE);
            remainTimeView.setText(text);
        } else {
            if (remainTimeView.getVisibility() != View.GONE) {
                remainTimeView.setText("");
                remainTimeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Silence mode wins over quiet mode when both are set. Any exception is printed and swallowed,
     * which leaves the icon as it was.
     */
    public void setSilenceModeState() {
        try {
            if(mcu.getMcuShareDate().isSilenceModeEnable()){
                silenceModeImage.setVisibility(View.VISIBLE);
                silenceModeImage.setImageDrawable(getResources().getDrawable(R.drawable.silence_mode));
            }else if(mcu.getMcuShareDate().isQuiteMode()){
                silenceModeImage.setVisibility(View.VISIBLE);
                silenceModeImage.setImageDrawable(getResources().getDrawable(R.drawable.quite_mode));
            }else {
                silenceModeImage.setVisibility(View.GONE);
            }
        } catch (Exception e){
           e.printStackTrace();
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so messages
     * sent from other threads are handled there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DEVICE_BATTERY_STATUS: {
                    if (msg.obj != null) {
                        CBattery cBattery = (CBattery) msg.obj;
                        int batteryValue = cBattery.getBatteryValue();
                        int batteryLevel = cBattery.getBatteryLevel();
                        boolean batteryStatus = cBattery.isCharge();
                        // Values of 100 or more are shown as "100%"; lower values, even negative
                        // ones, are shown as given.
                        if (batteryValue >= 100){
                            batteryText.setText("100%");
                        }else {
                            batteryText.setText(batteryValue + "%");
                        }

                        // The background is reset on every update. The cast on the next line works
                        // only while battery_gif inflates to an AnimationDrawable.
                        batteryImage2.setBackgroundResource(R.drawable.battery_gif);
                        AnimationDrawable animationDrawable = (AnimationDrawable) batteryImage2.getBackground();
                        if (batteryLevel == 100) {
                            batteryImage2.setVisibility(GONE);
                        }
                        if (batteryStatus) {      //处于充电状态下，显示充电动图
                            batteryImage.setVisibility(View.GONE);
                            batteryImage2.setVisibility(View.VISIBLE);
                            // Starts only when not running, so repeated updates while charging do
                            // not restart the animation from its first frame.
                            if (!animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                animationDrawable.start();
                            }
                        } else {
                            animationDrawable.stop();
                            batteryImage2.setVisibility(View.GONE);
                            batteryImage.setVisibility(View.VISIBLE);
                            // When not charging, the static icon's fill is set from the percentage
                            // instead of the animation.
                            calculateLevel(batteryValue);
                        }
                    }
                }
                break;

                case UPDATE_DEVICE_NETWORK_STATUS: {
                    if (msg.obj != null) {
                        CNetwork network = (CNetwork) msg.obj;
                        if (network.isOpenWiFi()){
                            wifiImage.setVisibility(View.VISIBLE);
                        }else {
                            wifiImage.setVisibility(View.GONE);
                        }

                        // A negative signal value matches no branch and keeps the previous Wi‑Fi
                        // icon.
                        int wifiSignal = network.getWifiSignal();
                        if (wifiSignal >= 4){ //Wi-Fi信号强度满格
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_4));
                        }else if (wifiSignal == 3) { //Wi-Fi信号强度：3格
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_3));
                        }else if (wifiSignal == 2){ //Wi-Fi信号强度：2格
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_2));
                        }else if (wifiSignal == 1){  //Wi-Fi信号强度：1格
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_1));
                        }else if (wifiSignal == 0){   //Wi-Fi信号强度：0格
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_0));
                        }

                        // For mobile data the generation badge goes in the background and the bar
                        // count in the foreground image of the same ImageView.
                        if (network.getNetworkType() == ConnectivityManager.TYPE_MOBILE ){//网络类型为mobile，如：是3G网络
                            m4GText.setVisibility(View.VISIBLE);
                            m4GImage.setVisibility(View.VISIBLE);
                            // subType is the generation number: 2 = 2G ... 5 = 5G
                            switch (network.getSubType()) {
                                case 2:
                                    m4GText.setText("2G");
                                    m4GImage.setBackgroundResource(R.drawable.signal_eg_small);
                                    break;
                                case 3:
                                    m4GText.setText("3G");
                                    m4GImage.setBackgroundResource(R.drawable.signal_3g_small);
                                    break;
                                case 4:
                                    m4GText.setText("4G");
                                    m4GImage.setBackgroundResource(R.drawable.signal_4g_small);
                                    break;
                                case 5:
                                    m4GText.setText("5G");
                                    m4GImage.setBackgroundResource(R.drawable.signal_5g_small);
                                    break;
                                // An unknown subtype clears the badge but leaves m4GText with
                                // whatever it showed before.
                                default:
                                    m4GImage.setBackgroundResource(0);
                            }
                            // Bars map one step up, e.g. 3 shows signal_4 and 4 or more shows
                            // signal_5; 0 shows signal_0 and negative values keep the old image.
                            int gprsSignal = network.getGprsSignal();
                            if (gprsSignal >= 4) {
                                m4GImage.setImageDrawable(getResources().getDrawable(R.drawable.signal_5));
                            } else if(gprsSignal == 3){
                                m4GImage.setImageDrawable(getResources().getDrawable(R.drawable.signal_4));
                            }else if(gprsSignal == 2){
                                m4GImage.setImageDrawable(getResources().getDrawable(R.drawable.signal_3));
                            }else if(gprsSignal == 1){
                                m4GImage.setImageDrawable(getResources().getDrawable(R.drawable.signal_2));
                            }else if(gprsSignal == 0){
                                m4GImage.setImageDrawable(getResources().getDrawable(R.drawable.signal_0));
                            }
                        } else if(network.getNetworkType() == ConnectivityManager.TYPE_WIFI){//网络类型为WIFI，将4G标签置空
                            wifiImage.setVisibility(View.VISIBLE);
                            if (network.getOpenGprs() == 0) m4GImage.setBackgroundResource(0);
                        }else if (network.getNetworkType() == -1) {
                            wifiImage.setVisibility(View.GONE);
                            m4GText.setVisibility(View.GONE);
                            m4GImage.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                case UPDATE_PREVIEW_TIME_INFO: {
                    // Writes the current time into remainTimeView, replacing any remaining-time
                    // text, then falls into default, which only breaks.
                    remainTimeView.setText(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                }
                default:
                    break;
            }
        }
    };


    /**
     * Null while no tick thread runs. timeInfoRequested stays true once updates are asked for, so
     * onAttachedToWindow can start them again.
     */
    private Thread timeInfoThread;
    private boolean timeInfoRequested;

    /**
     * Each call replaces any earlier thread, which is interrupted and ends. The thread stops when
     * the view is detached and starts again when it is attached. The text update runs on the
     * thread that created the view, because that is where the handler was bound.
     */
    public void startUpdateTimeInfo() {
        timeInfoRequested = true;
        // Interrupting the old thread makes its sleep throw, so it returns and only one thread
        // keeps posting ticks.
        if (timeInfoThread != null) timeInfoThread.interrupt();
        timeInfoThread = new Thread(() -> {
            // The check handles an interrupt that arrives between sleeps. Sleep clears the flag
            // when it throws, so the catch must return to end the loop.
            while (!Thread.currentThread().isInterrupted()) {
                handler.sendEmptyMessage(UPDATE_PREVIEW_TIME_INFO);
                try {
                    Thread.sleep(1000);//每隔1s更新一次
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        timeInfoThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the ticks only if they were asked for and onDetachedFromWindow has cleared the
        // thread; a running thread is left as is.
        if (timeInfoRequested && timeInfoThread == null) startUpdateTimeInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeInfoThread != null) {
            timeInfoThread.interrupt();
            timeInfoThread = null;
        }
        // Drops ticks already queued, so the time text is not written after the view leaves the
        // window.
        handler.removeMessages(UPDATE_PREVIEW_TIME_INFO);
    }

    /**
     * Changes visibility only; ticks keep updating the text while it is hidden.
     */
    public void setTimeInfoStatus(boolean enable) {
        remainTimeView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Each later call overrides the earlier image: face only shows the face icon, plate only the
     * car icon, and both end on the combined icon. If neither is enabled the view is hidden and
     * its image is not changed.
     */
    public void updateFaceAndCarIcon() {
        LocalFaceParam localFaceParam = FaceHelper.getLocalFaceParam();
        LocalCarLicensePlateParam localCarLicensePlateParam = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        boolean isEnable = localFaceParam.bFaceCheck || localCarLicensePlateParam.bEnable;
        faceAndCarImage.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        if (localFaceParam.bFaceCheck) {
            faceAndCarImage.setImageResource(R.drawable.status_bar_face_image);
        }
        if (localCarLicensePlateParam.bEnable) {
            faceAndCarImage.setImageResource(R.drawable.status_bar_car_image);
        }
        if (localFaceParam.bFaceCheck && localCarLicensePlateParam.bEnable) {
            faceAndCarImage.setImageResource(R.drawable.status_bar_face_and_car_image);
        }
    }
    /**
     * The no-light mode flag is passed to recordView.setImageView as true or false. The method
     * returns early before the child views are bound.
     */
    public void bHiddenModeVideo(){
        if (recordView == null) return;
        if(mcu.getMcuShareDate().isNoLightMode()){
            recordView.setImageView(true);
        } else {
            recordView.setImageView(false);
        }
    }

    private void calculateLevel(int batteryValue){
        //level等于0的时候，会完全隐藏，而level等于10000的时候会
        //完全显示，所以我们要把level值换算成0-10000之间的数字。
        LayerDrawable layerDrawable = (LayerDrawable) batteryImage.getDrawable();
        // Missing layers come back as null, and the null checks below skip them; the icon's
        // drawable itself must be a LayerDrawable for the cast above.
        clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip_drawable);
        clipDrawableLowPower = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip_LowPower);
        int _0_34 = BVCommonUtils.dip2px(context, 34);
        int _0_2916 = BVCommonUtils.dip2px(context, 291);
        int _3_76 = BVCommonUtils.dip2px(context, 376);
        // The percentage maps onto the 34 to 376 span, scaled to a level out of 10000. If dip2px
        // returned 34, 291 and 376, then 50% gives 291*50/100 = 145, then 179*10000/376 = 4760. 0%
        // gives 904 and 100% gives 8643.
        int level = (_0_34 + _0_2916 * batteryValue / 100) * 10000 / _3_76;
        // Above 15% only the normal layer is filled. At 15% or below only the low-power layer is
        // filled, and the other layer is set to 0 so it is hidden.
        if (batteryValue > 15) {
            if (clipDrawableLowPower != null) clipDrawableLowPower.setLevel(0);
            if (clipDrawable != null) clipDrawable.setLevel(level);
        } else {

            if (clipDrawable != null) clipDrawable.setLevel(0);
            if (clipDrawableLowPower != null) clipDrawableLowPower.setLevel(level);
        }
    }
}
