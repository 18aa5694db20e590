/*
 * Filters the permissions a caller asks for down to those the app's manifest requests, splits them
 * into already granted and still needed, and starts a transparent activity that asks the system
 * for the rest. When that activity gets its result, it hands control back to the unit registered
 * under this class name, which sorts each asked permission into granted, denied or denied-forever.
 * It then posts that unit on the default EventBus so subscribers can read the lists through the
 * getters. init(Context) must run first, because the static context is used by every check, and
 * the pending list is static so the activity can read it.
 */
package com.mivibex.framework.system;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mivibex.camera.CameraHolder;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CPermission implements IUnit {
    private static final String TAG = "CPermission";
    /**
     * Static so that the static checks and the nested activity can use it; it stays null until
     * init(Context) runs.
     */
    private static Context mContext;

    @Override
    public int init(Context context){
        mContext = context;
        return 0;
    }

    @Override
    public int deinit(Context context){
        return 0;
    }

    @Override
    public String getName(){
        return getClass().getName();
    }

    private static List<String> appPermission; //Manifest中添加过的权限

    private Set<String> mPermissions; //申请的权限中已在Manifest声明的权限

    private static ArrayList<String> mPermissionsRequest; //需要申请的权限
    private ArrayList<String> mPermissionsGranted; //已授予的权限
    private ArrayList<String> mPermissionsDenied; //已拒绝的权限
    private ArrayList<String> mPermissionsDeniedForever; //勾选了不再询问的权限

    public ArrayList<String> getmPermissionsRequest(){
        return mPermissionsRequest;
    }
    public ArrayList<String> getmPermissionsGranted(){
        return mPermissionsGranted;
    }
    public ArrayList<String> getmPermissionsDenied(){
        return mPermissionsDenied;
    }
    public ArrayList<String> getmPermissionsDeniedForever(){
        return mPermissionsDeniedForever;
    }

    /**
     * On one brand it probes the hardware by opening the camera and starting an audio recording.
     * Elsewhere it trusts the runtime permission state, and below API 23 it always returns true.
     */
    public boolean audioCheckPermission(Context context) {
        if(android.os.Build.BRAND.equals("Meizu")){
            if(isCameraCanUse(context)){
                if(isAudioCanUse())
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
        else {
            if(Build.VERSION.SDK_INT<23)
                return true;
            return checkPermission(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    public void requestPermission(String ... permissions){
        requestPermissions(permissions);
    }

    /**
     * Checks every permission without stopping early and returns false if any is not granted; with
     * no arguments it returns true.
     */
    public boolean checkPermission(String ... permissions){
        boolean result = true;
        for(String permission : permissions){
            if(!isGranted(permission)){
                result = false;
            }
        }
        return result;
    }

    /**
     * If the holder already has a camera, it returns true without opening one. Otherwise it opens
     * camera 0 and writes its parameters back, and any exception on that path yields false. The
     * finally block releases the probe camera so the real camera can still open it later.
     */
    private static boolean isCameraCanUse(Context context) {
        Camera mCamera = CameraHolder.getCameraHolder(context).getCamera();
        if (mCamera == null) {
            Camera openedCamera = null;
            try {
                openedCamera = Camera.open(0);
                Camera.Parameters mParameters = openedCamera.getParameters(); //针对魅族手机
                openedCamera.setParameters(mParameters);
            } catch (Exception e) {
                return false;
            } finally {
                if (openedCamera != null) {
                    openedCamera.release();
                }
            }
        }
        return true;
    }

    private boolean isAudioCanUse(){

        // Probes at 8000 Hz, mono, 16-bit. The result is whether the recorder actually reached the
        // recording state, and it is stopped and released whatever happens.
        int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        try{
            audioRecord.startRecording();
        }catch (Exception e){
            e.printStackTrace();
        }
        boolean result = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        try {
            audioRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            audioRecord.release();
        }
        return result;
    }

    /**
     * Below API 23 every declared permission counts as granted at once. Otherwise only the
     * ungranted ones go to the pending list, and the activity is started only when that list is
     * non-empty.
     */
    private void requestPermissions(String ... permissions){
        init(permissions);
        if(Build.VERSION.SDK_INT<23){
            mPermissionsGranted.addAll(mPermissions);
            requestCallback();
        }else{
            for(String permission : mPermissions){
                if(isGranted(permission)){
                    mPermissionsGranted.add(permission);
                }else {
                    mPermissionsRequest.add(permission);
                }
            }
            if(mPermissionsRequest.isEmpty()){
                requestCallback();
            }else{
                startPermissionActivity();
            }
        }
    }

    /**
     * Resets the granted and pending lists on each request. Permissions the manifest does not
     * request are dropped without notice, so asking for CAMERA twice plus one undeclared name
     * leaves mPermissions as just {CAMERA}.
     */
    private void init(String ... permissions){
        mPermissionsGranted = new ArrayList<>();
        mPermissionsRequest = new ArrayList<>();
        appPermission = getPermissions(mContext.getPackageName());
        mPermissions = new LinkedHashSet<>(); //防止有重复的权限
        for (String permission : permissions){
            if (appPermission.contains(permission)){
                mPermissions.add(permission);
            }
        }
    }
    private List<String> getPermissions(String packageName){//获得在manifest声明时的权限
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return Arrays.asList(packageInfo.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, this empty list makes init keep no permissions at all.
        return Collections.emptyList();
    }
    /**
     * Checks each pending permission again after the dialog. The early return covers a result that
     * arrives before any request has run.
     */
    private void getPermissionsStatus(Activity activity){
        if (mPermissionsGranted==null) return;
        for(String permission : mPermissionsRequest){
            if(isGranted(permission)){
                mPermissionsGranted.add(permission);
            }else {
                mPermissionsDenied.add(permission);
                // A denied permission with no rationale to show is treated as one the user blocked
                // from being asked again.
                if (Build.VERSION.SDK_INT>=23 && !activity.shouldShowRequestPermissionRationale(permission)){
                    mPermissionsDeniedForever.add(permission);
                }
            }
        }
    }
    private void requestPermissionsResult(Activity activity){
        getPermissionsStatus(activity);
        CPermission.this.requestCallback();
    }
    /**
     * The denied lists are created here, before the dialog, so the result handler can add to them.
     */
    private void startPermissionActivity(){
        mPermissionsDenied = new ArrayList<>();
        mPermissionsDeniedForever = new ArrayList<>();
        CPermissionActivity.start(mContext);
    }

    private void requestCallback(){
        // Example: CAMERA and RECORD_AUDIO are declared and only CAMERA is granted, so
        // RECORD_AUDIO is pending. If the user grants it, granted size 2 equals mPermissions size
        // 2 and the first branch posts. If the user denies it, the second branch posts. Both
        // branches post the same registered unit, so subscribers must read its lists to tell the
        // cases apart.
        if (mPermissionsRequest.size()==0 || mPermissions.size()==mPermissionsGranted.size()){ //全部允许
            EventBus.getDefault().post(SysMgr.getInst().getUnit(CPermission.class.getName()));
        }else if(!mPermissionsDenied.isEmpty()){ //有拒绝
            EventBus.getDefault().post(SysMgr.getInst().getUnit(CPermission.class.getName()));
        }
    }

    /**
     * Below API 23 this reports every permission as granted, which makes the pre-23 paths above
     * never ask the user.
     */
    private static boolean isGranted(String permission){
        return Build.VERSION.SDK_INT<23 || ActivityCompat.checkSelfPermission(mContext,permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkPermissionBackgroundLocation(Activity activity){
        // The request code is passed straight to the system, so the caller's activity receives the
        // result with that code.
        if ((Build.VERSION.SDK_INT >= 29) && !isGranted(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
            activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 20250521);
        }

        // 该权限没有接口判断，只能跳转到设置页面开启
        if (DeviceManager.getOtherGlobalFeature(com.mivibex.framework.features.IOtherFeature.KEY_SUPPORT_APPLY_OVERLAY_PERMISSION,true)) {
            // This check runs whether or not background location was requested, and the feature
            // flag defaults to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mContext)) {  //没有打开"显示在其他应用的上层"权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                    // A new-task flag is needed because the stored context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * An invisible helper that exists only so the system permission dialog has an activity to
     * attach to.
     */
    public static class CPermissionActivity extends Activity{
        public static void start(Context context){
            Intent intent = new Intent(context,CPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // These window flags are set before super.onCreate, so the activity lets touches pass
            // through and stays visually transparent.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            super.onCreate(savedInstanceState);

            // If no request has run yet, nothing is requested and the activity stays open until
            // touched.
            if (mPermissionsRequest!=null){
                int length = CPermission.mPermissionsRequest.size();
                if (length<=0){
                    finish();
                    return;
                }
                // Uses request code 1, but the result handler ignores the code and the arrays and
                // checks each permission again instead.
                ActivityCompat.requestPermissions(this,CPermission.mPermissionsRequest.toArray(new String[length]),1);
            }
        }
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Looks up the registered unit rather than a captured instance, so the unit that
            // started the request must be the one registered under this class name.
            CPermission cPermission = (CPermission) SysMgr.getInst().getUnit(CPermission.class.getName());
            cPermission.requestPermissionsResult(this);
            CPermissionActivity.this.finish();
        }
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Any touch ends the activity and consumes the event, so a stray tap cancels the
            // prompt without reaching other windows.
            finish();
            return true;
        }
    }
}
