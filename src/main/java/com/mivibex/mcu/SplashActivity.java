/*
 * Startup screen that decides where the app goes when it launches. If a connection already exists
 * and this is not a restart, it forwards at once to a screen picked from a stored start-screen
 * code. Otherwise a worker thread may wait, checks write access to a removable card and asks for a
 * tree grant if needed, then requests the runtime permissions. Results arrive over EventBus in
 * onRecvPermission, which either shows a blocking dialog or checks all-files access on Android 11+
 * before jumpPrimaryActivity routes onward. activityStatus resumes these checks when the app comes
 * back from a settings screen.
 */
package com.mivibex.mcu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.common.DocumentsUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.system.CPermission;
import com.mivibex.framework.system.CStorageCard;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends MainBaseActivity implements Runnable, MyLifecycleHandler.ActivityStatusInterface {
    private String TAG = "StartActivity";
    private MCUApplication mcu;
    private SharedTools sharedTools;
    private MPUApplication mpu;
    private boolean isFirstUse;
    private CPermission cPermission;
    private static final int REQUEST_OVERLAY_PERMISSION = 1;
    private TextView textViewStart;
    //程序重启标识
    private boolean restart = false;
    private Handler handler = new Handler();
    private String defaultPath; // 默认文件路径
    private final String Baidu_Map = "0";
    private final String Google_Map = "1";
    private final String Gaode_Map = "2";
    private final String Language_Chinese = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Claims the shared lifecycle listener slot only when it is empty; finish and onDestroy
        // release it only if this instance still holds it.
        if (MyLifecycleHandler.getStatusInterface() == null) {
            MyLifecycleHandler.setStatusInterface(this);
        }
        if (getIntent() != null) {
            restart = getIntent().getBooleanExtra("Restart",false);
        }
        // A first launch whose intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT means the task already
        // exists, so this instance closes before it registers on EventBus or loads a layout.
        if (!restart && (getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Must be registered before any permission request, or the CPermission result event would
        // find no subscriber.
        EventBus.getDefault().register(this);
        mcu = (MCUApplication)getApplication();
        sharedTools = mcu.getSharedTools();
        setContentView(R.layout.activity_start);
        mpu = mcu.getMPUApplication();
        // The same CPermission unit is used to check and request permissions and arrives later as
        // the EventBus event.
        cPermission = ((CPermission)SysMgr.getInst().getUnit(CPermission.class.getName()));
        textViewStart = (TextView) findViewById(R.id.textView_start);
        // An existing connection means startup already happened, so the permission flow is skipped
        // and the start screen is chosen directly, with no first-use check.
        if (!restart && mcu.getConnection()!=null){
            Intent intent = new Intent();
            if (PrimaryActivity.sameVersionForMCUPro()){
                // Start-screen codes: 0 six-palace main, 1 video preview, 2 login, 3 dispatch, 4 a
                // preview layout, 5 a map, 6 settings center; any other value falls back to the
                // six-palace main screen.
                switch (mcu.getMcuShareDate().getStartActivity()) {
                    case 0:
                        intent.setClass(SplashActivity.this, SixPalaceMainActivity.class);
                        break;
                    case 1:
                        intent.setClass(SplashActivity.this, VideoPreviewActivity.class);
                        break;
                    case 2:
                        intent.setClass(SplashActivity.this, LoginActivity.class);
                        break;
                    case 3:
                        intent.setClass(SplashActivity.this, DispatchActivity.class);
                        break;
                    case 4:
                        // Code 4 picks one of three screens: a landscape preview layout goes to
                        // MainActivityT6A in portrait mode and to MainActivity otherwise; without
                        // it, the vertical preview screen is used.
                        if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
                            //预览竖屏显示不同
                            if (Utils.isPortraitMainActivity()) {
                                intent = new Intent(SplashActivity.this, MainActivityT6A.class);
                            } else {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            }
                        } else {
                            intent = new Intent(SplashActivity.this, PreviewVideoVerticalActivity.class);
                        }
                        break;
                    case 5:
                        // A map key of "0" or "2" opens MapActivity; any other value, for example
                        // "1", opens GoogleMapActivity. An unset key reads as "0".
                        if ("0".equals(sharedTools.getShareString(getString(R.string.KeyMap), "0")) || "2".equals(sharedTools.getShareString(getString(R.string.KeyMap), "0"))) {
                            intent = new Intent(SplashActivity.this, MapActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this, GoogleMapActivity.class);
                        }
                        break;
                    case 6:
                        intent = new Intent(SplashActivity.this, AllSettingCenterActivity.class);
                        break;
                    default:
                        intent.setClass(SplashActivity.this, SixPalaceMainActivity.class);
                        break;
                }
            }else {
                // When sameVersionForMCUPro is false, startup always goes through PrimaryActivity,
                // whatever the stored start code.
                intent = new Intent(SplashActivity.this, PrimaryActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            // run() carries on the checks off the main thread while the one-time media volume
            // setup runs here on the main thread.
            new Thread(this).start();
            initMediaVolume();
        }
    }
    @Override
    public void finish(){
        Log.i(TAG, "SplashActivity Finish");
        EventBus.getDefault().unregister(this);
        if (MyLifecycleHandler.getStatusInterface() == this) {
            MyLifecycleHandler.setStatusInterface(null);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup only when finish did not already run, for example when the system
        // destroys the activity without finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            if (MyLifecycleHandler.getStatusInterface() == this) {
                MyLifecycleHandler.setStatusInterface(null);
            }
        }
        super.onDestroy();
    }
    @Override
    public void run() {
        try {
            Log.i(TAG, "run");
            if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SPLASH_RUN_THREAD_SLEEP,false)){
                SystemClock.sleep(3000);
            }
            if (checkSDPermissions()) {
                permissionRequest();
            }
        }catch (Exception e){
            Log.e(TAG,"StartActivity_错误---->"+e);
        }
    }
    /**
     * Called once permissions are settled. With storage write permission it initialises the
     * storage-card unit, otherwise it refreshes the storage path. It then starts the main service
     * and routes onward.
     */
    private void jumpPrimaryActivity(){
        try {
            Log.i(TAG, "jumpPrimaryActivity");
            if (cPermission.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CStorageCard cStorageCard = (CStorageCard) SysMgr.getInst().getUnit(CStorageCard.class.getName());
                cStorageCard.init(getApplicationContext());
            } else {
                Utils.updateStoragePath(SplashActivity.this);
            }
            //第一次使用软件
            isFirstUse = getSharedPreferences(getString(R.string.MCUShareXML), MODE_PRIVATE).getBoolean(getString(R.string.isFirstUse), true);
            Intent intent = new Intent();
            //启动后台服务
            Utils.startMainService(this);
            if (isFirstUse) {
                // LanguageMark tells SplashLanguageActivity that this is the first launch.
                intent.setClass(SplashActivity.this, SplashLanguageActivity.class);
                intent.putExtra("LanguageMark", true);//第一次启动
            }else if (PrimaryActivity.sameVersionForMCUPro()){
                switch (mcu.getMcuShareDate().getStartActivity()) {
                    case 0:
                        intent.setClass(SplashActivity.this, SixPalaceMainActivity.class);
                        break;
                    case 1:
                        intent.setClass(SplashActivity.this, VideoPreviewActivity.class);
                        break;
                    case 2:
                        intent.setClass(SplashActivity.this, LoginActivity.class);
                        break;
                    case 3:
                        intent.setClass(SplashActivity.this, DispatchActivity.class);
                        break;
                    case 4:
                        if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
                            //预览竖屏显示不同
                            if (Utils.isPortraitMainActivity()) {
                                intent = new Intent(SplashActivity.this, MainActivityT6A.class);
                            } else {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            }
                        } else {
                            intent = new Intent(SplashActivity.this, PreviewVideoVerticalActivity.class);
                        }
                        break;
                    case 5:
                        if ("0".equals(sharedTools.getShareString(getString(R.string.KeyMap), "0")) || "2".equals(sharedTools.getShareString(getString(R.string.KeyMap), "0"))) {
                            intent = new Intent(SplashActivity.this, MapActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this, GoogleMapActivity.class);
                        }
                        break;
                    case 6:
                        intent = new Intent(SplashActivity.this, AllSettingCenterActivity.class);
                        break;
                    default:
                        intent.setClass(SplashActivity.this, SixPalaceMainActivity.class);
                        break;
                }
            }else {
                intent.setClass(SplashActivity.this, PrimaryActivity.class);
            }
            startActivity(intent);
            finish();
            Log.i(TAG, "jumpPrimaryActivity end");
        }catch (Exception e){
            Log.e(TAG,"StartActivity错误---->"+e);
        }
    }
    /**
     * 检查权限
     */
    public static boolean permissionCheck(CPermission cPermission){
        // Checks the same six permissions that permissionRequest asks for; activityStatus uses it
        // to decide whether to ask again.
        return cPermission.checkPermission(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.RECORD_AUDIO);
    }
    /**
     * 分发权限请求
     */
    private void permissionRequest(){
        // The outcome comes back as a CPermission event handled by onRecvPermission.
        cPermission.requestPermission(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
    }
    /**
     * Returns true when the caller should go straight to the runtime request. With at most one
     * storage volume listed there is no removable card, so it returns true.
     */
    private boolean checkSDPermissions() {
        //不存在外置SD卡
        if (MCUPath.listAvailableStorage(this).size() <= 1) {
            return true;
        }
        defaultPath = MCUPath.getDefaultPath(this);
        // A removable-card path is used only when a folder cannot be created there and
        // DocumentsUtils reports it as a writable root. The tree grant is then requested and false
        // defers the runtime request to onActivityResult.
        if (defaultPath != null && !isCanWrite(defaultPath) && DocumentsUtils.checkWritableRootPath(this, defaultPath)) {
            // 去请求SD卡的权限
            requestSDPermission();
            return false;
        }
        return true;
    }
    /**
     * 验证是否可写
     * @param defaultPath
     * @return
     */
    private boolean isCanWrite(String defaultPath) {
        boolean isLocked = false;
        try {
            File file = new File(defaultPath+ MCUPath.MCU_PATH_COMMON);
            file.mkdirs();
            if (file.exists()) {
                isLocked = true;
            }
        }catch (Exception e){
            e.getMessage();
        }
        return isLocked;
    }
    /**
     * 去请求SD卡的权限
     */
    private void requestSDPermission() {
        try {
            Intent intent = null;
            // On Android N and later, the volume holding defaultPath is asked for an access intent
            // for the whole volume. An unknown volume or an older system falls back to the
            // document tree picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager sm = getSystemService(StorageManager.class);
                StorageVolume volume = sm.getStorageVolume(new File(defaultPath));
                if (volume != null) {
                    intent = volume.createAccessIntent(null);
                }
            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            }
            // Request code 8000 is matched in onActivityResult.
            startActivityForResult(intent, 8000);
        }catch (Exception e){
            // If the grant screen cannot be launched, the card grant is skipped and startup goes
            // straight to the runtime permission request.
            permissionRequest();
            e.getMessage();
        }
    }
    /**
     * 获取SD卡写权限
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On code 8000 a returned tree URI is saved against defaultPath and the storage path is
        // refreshed.
        if (requestCode == 8000) {
            if (data != null && data.getData() != null) {
                Uri treeUri = data.getData();
                DocumentsUtils.saveTreeUri(this, defaultPath, treeUri);
                //更新存储路径
                Utils.updateStoragePath(this);
            } else {
                Log.d(TAG, "SD卡权限获取失败");
            }
            // Runs whether or not the grant succeeded, so a cancelled picker does not stall
            // startup.
            permissionRequest();//SD卡应用申请
        }
    }
    /**
     * Reset to true on every result and cleared by any denial; it only controls whether the same
     * onRecvPermission call goes on.
     */
    private boolean bPermission = true;
    /**
     * 分发权限请求结果
     */
    @Subscribe
    public void onRecvPermission(CPermission cPermission){
        bPermission = true;
        //total-permission
        if ((cPermission.getmPermissionsDeniedForever()!=null&&cPermission.getmPermissionsDeniedForever().size()>0)){
            bPermission = false;
            String Message = "";
            // Each known permission adds its label in 【】 brackets. For example, denied CAMERA and
            // RECORD_AUDIO give "【camera】【recording】". READ_EXTERNAL_STORAGE has no label, so if
            // only it is denied the message stays empty and no prompt text is added.
            for (String mPermissions:cPermission.getmPermissionsDeniedForever()){
                //read-phone-permission
                if (Manifest.permission.READ_PHONE_STATE.equals(mPermissions)) {
                    Message += "【"+getString(R.string.device_info) + "】";
                }
                //write-storage-permission
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(mPermissions)) {
                    Message += "【"+getString(R.string.StoragePermission) + "】";
                }
                //read-camera-permission
                if (Manifest.permission.CAMERA.equals(mPermissions)) {
                    Message += "【"+getString(R.string.CameraPermission) + "】";
                }
                //location-permission
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(mPermissions)) {
                    Message += "【"+getString(R.string.LocationPermission) + "】";
                }
                //record-audio-permission
                if (Manifest.permission.RECORD_AUDIO.equals(mPermissions)) {
                    Message += "【"+getString(R.string.RecordingPermission) + "】";
                }
            }
            showPermissionDialog(this,1,!TextUtils.isEmpty(Message)?getString(R.string.PermissionRequestToast) + Message:Message,getString(R.string.GoSet));
        }else if (cPermission.getmPermissionsDenied()!=null&&cPermission.getmPermissionsDenied().size()>0){
            bPermission = false;
            String Message = "";
            for (String mPermissions:cPermission.getmPermissionsDenied()){
                //read-phone-permission
                if (Manifest.permission.READ_PHONE_STATE.equals(mPermissions)) {
                    Message+="【"+getString(R.string.device_info)+"】";
                }
                //write-storage-permission
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(mPermissions)) {
                    Message+="【"+getString(R.string.StoragePermission)+"】";
                }
                //read-camera-permission
                if (Manifest.permission.CAMERA.equals(mPermissions)) {
                    Message+="【"+getString(R.string.CameraPermission)+"】";
                }
                //location-permission
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(mPermissions)) {
                    Message+="【"+getString(R.string.LocationPermission)+"】";
                }
                //record-audio-permission
                if (Manifest.permission.RECORD_AUDIO.equals(mPermissions)) {
                    Message+="【"+getString(R.string.RecordingPermission)+"】";
                }
            }
            showPermissionDialog(this,2,!TextUtils.isEmpty(Message)?Message+ getString(R.string.PermissionToast):Message,getString(R.string.BW_OK));
        }
        // With everything granted, Android 11+ also needs all-files access before routing; earlier
        // versions route at once.
        if (bPermission){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Log.i(TAG, "请授予文件管理权限");
                    // The handler was created with the activity on the main thread, so the dialog
                    // is built there even when EventBus delivers this event on the posting thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionDialog(SplashActivity.this,3,getString(R.string.FileManagementPermission),getString(R.string.GoSet));
                        }
                    });
                }else {
                    jumpPrimaryActivity();
                }
            }else {
                jumpPrimaryActivity();
            }
        }
    }
    /**
     * Set when the app goes to the background; the foreground branch acts only after that, i.e. on
     * return from a settings screen opened by a dialog.
     */
    private boolean background = false;
    @Override
    public void activityStatus(String status) {
        Log.i(TAG, "SplashActivity status="+status);
        if ("foreground".equals(status)&&background){
            background = false;
            //permission
            if (!SplashActivity.permissionCheck(cPermission)) {
                permissionRequest();
            }else {
                if (MyLifecycleHandler.getCurrentActivity().getLocalClassName().equals("SplashActivity")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Log.i(TAG, "请授予文件管理权限");
                            showPermissionDialog(SplashActivity.this, 3, getString(R.string.FileManagementPermission), getString(R.string.GoSet));
                        } else {
                            jumpPrimaryActivity();
                        }
                    } else {
                        jumpPrimaryActivity();
                    }
                }
            }
        }else if ("background".equals(status)){
            background = true;
        }
    }
    private void showPermissionDialog(Context context,int type,String message,String positiveButton){
        // Not cancelable, and the key listener consumes the first back press, so the dialog closes
        // only through its buttons.
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.PermissionTitle)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                    }
                })
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Type 1 opens this app's details settings page, type 2 repeats the
                        // runtime request, and type 3 opens the all-files access settings page for
                        // this package.
                        if (type==1){
                            try {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if (type==2) {
                            permissionRequest();
                        } else if (type==3) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.BwCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel ends the app: through exitApplication when a connection exists,
                        // otherwise by ending the process.
                        if (mcu.getConnection()!=null) {
                            mcu.exitApplication();
                        }else {
                            System.exit(0);
                        }
                    }
                })
                .create()
                .show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In launcher builds, back returns false without calling super, so the default back
        // handling that would close this screen does not run.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK&&BuildConfig.Launcher){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once per install, guarded by the init_media_volume flag. It sets music volume to min +
     * (max - min) × scale, with min 0 before Android P and a default scale of 0.8. Example: max
     * 15, min 1 gives 1 + 14 × 0.8 = 12.2, rounded to 12.
     */
    private void initMediaVolume() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        boolean initMediaVolume = sharedPreferences.getBoolean("init_media_volume", false);
        if (initMediaVolume) {
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int min = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            min = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
        }
        int scale = Math.round(min + (max - min) * DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_INTI_MEDIA_VOLUME_SCALE, 0.8f));
        Log.i(TAG, "初始化媒体音量 max: " + max + ", min: " + min + ", target: " + scale);
        BVLog.Info(BVLog.MessageType.CONFIG, "初始化媒体音量 max: " + max + ", min: " + min + ", target: " + scale);
        // FLAG_SHOW_UI shows the system volume panel while the level changes.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, scale, AudioManager.FLAG_SHOW_UI);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is stored only after the volume is set.
        editor.putBoolean("init_media_volume", true);
        editor.apply();
    }
}
