/*
 * Shows the login screen, places a LoginFragment built from the launching intent's "param" extra,
 * and lets the user fill that fragment's fields by scanning a QR code. Before a scan, transfer and
 * recording are closed, and the scan is refused while a photo is being taken or while plate or
 * face recognition is on. The scanned text is Base64-decoded, parsed as JSON with Gson, and routed
 * by the shared platform index to the MiviBex parser (index 0) or the 28181 parser (index 1). Both
 * parsers check the host and port before handing values to the fragment; the 28181 path also
 * writes the shared 28181 parameters and saves them. The application holds this activity from
 * onCreate until finish clears it.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.Utils;
import com.mivibex.entity.Login28181Param;
import com.mivibex.fragment.LoginFragment;
import com.mivibex.framework.storage.StorageAction;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.zbar.QrConfig;
import com.mivibex.view.zbar.QrManager;

/**
 * Login screen that hosts LoginFragment and fills its fields from a scanned QR code. Platform
 * index 0 uses the MiviBex format and index 1 uses the 28181 format. The application holds a
 * reference to this activity until finish clears it.
 */
public class LoginActivity extends MainBaseActivity {
    /**
     * Set from the "crash" intent extra in onCreate and read back through isCrash.
     */
    private boolean crash = false;
    /**
     * Reused for each settings or feature screen started from the options menu.
     */
    private Intent intent;
    private MCUApplication mcu;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LoginFragment loginFragment = null;
    private VerifyPasswordDialog verifydialog;

    private String TAG = this.getClass().getSimpleName();

    private Toolbar loginToolbar;
    private MenuItem scanItem;
    private MenuItem  platFormSetItem,localSetItem,menuAttendanceItem,menuDeviceConfigureItem;
    private ImageView scanImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ColorUtils.setStatusBarColor(this);

        loginToolbar = (Toolbar) findViewById(R.id.server_connection_toolbar);
        scanImageView = (ImageView) findViewById(R.id.server_connection_scan_image_view);

        setSupportActionBar(loginToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();
        // Other code can reach this activity through the application; finish sets this reference
        // back to null.
        mcu.setLoginActivity(this);

        Intent intentO = getIntent();
        crash = intentO.getBooleanExtra("crash",false);

        // After a crash relaunch, the shared data is set for auto login and reconnection, and the
        // logout is marked as not manual, all before the fragment is created.
        if (crash) {
            mcu.getMcuShareDate().setAutoLogin(true);
            mcu.getMcuShareDate().setReconnection(true);
            mcu.getMcuShareDate().setHandMovementLogout(false);
        }

        if (PrimaryActivity.sameVersionForMCUPro()) {
            Utils.startMainService(this);
        }

        Intent intent = getIntent();
        loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the literal key "Acitivty", spelled as it stands, plus the intent's
        // "param" extra, which is null when the extra is absent.
        bundle.putCharSequence("Acitivty", "LoginActivity");
        bundle.putString("param", intent.getStringExtra("param"));
        loginFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.login_linear, loginFragment);

        fragmentTransaction.commit();

        scanImageView.setOnClickListener(v -> {
            // call on UI thread.
            scanQrCodeLogin();
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The icon is shown for indices 0 and 1, the two formats the scan callback can parse. This
        // is rechecked on every resume, so a platform changed in settings applies on return.
        if (mcu.getMcuShareDate().getPlatformIndex() == 0
                || mcu.getMcuShareDate().getPlatformIndex() == 1) {
            //平台为0或者1.显示扫描.
            scanImageView.setVisibility(View.VISIBLE);
        } else {
            scanImageView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);

        scanItem = menu.findItem(R.id.action_scanningLogin);
        platFormSetItem = menu.findItem(R.id.action_platformSetting);
        localSetItem = menu.findItem(R.id.action_localSetting);
        menuAttendanceItem = menu.findItem(R.id.action_attendance);
        menuDeviceConfigureItem = menu.findItem(R.id.action_deviceConfigure);

        // This activity never makes these two entries visible, so their cases in
        // onOptionsItemSelected are not reached from here.
        menuAttendanceItem.setVisible(false);
        menuDeviceConfigureItem.setVisible(false);

        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu's scan entry is shown only for platform 0, while the toolbar icon also appears
        // for platform 1.
        if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
            scanItem.setVisible(true);
        } else {
            scanItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_platformSetting:
                // With password protection on and the local password not remembered, a
                // VerifyPasswordDialog opens with argument 2 instead of the settings screen. The
                // local-settings case below passes 3.
                if (mcu.getMcuShareDate().isOpenPasswordProtect()&!mcu.isLocalPasswordIsRemember()) {
                    //验证密码
                    verifydialog = new VerifyPasswordDialog(this,2);
                    verifydialog.show();
                } else {
                    intent = new Intent(this, PlatformSettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.action_localSetting:
                if (mcu.getMcuShareDate().isOpenPasswordProtect()&!mcu.isLocalPasswordIsRemember()) {
                    //验证密码
                    verifydialog = new VerifyPasswordDialog(this,3);
                    verifydialog.show();
                } else {
                    startActivity(new Intent(this, SettingActivity.class));
                }
                break;
            case R.id.action_scanningLogin://活动-扫描登录
                scanQrCodeLogin();
                break;
            case R.id.action_deviceConfigure://活动-设备配置
                intent = new Intent(this, AllSettingCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.action_attendance://活动-考勤
                intent = new Intent(this, AttendanceActivity.class);
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ids that match no case.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through finish so that the application reference is cleared and the
            // start-mode check runs.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // The reference is cleared before anything else. When start mode is 2,
        // SixPalaceMainActivity is started before this activity closes.
        mcu.setLoginActivity(null);
        //如果是以暗柜模式启动界面，重新启动暗柜模式
        if (mcu.getMcuShareDate().getStartActivity() == 2) {
            startActivity(new Intent(this, SixPalaceMainActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean isCrash(){
        return crash;
    }


    /**
     * 处理扫码登录.
     */
    private void scanQrCodeLogin(){
        //关闭传输和录像.
        Utils.closeTransAndRecord(mcu);

        //正在拍照禁止扫描登录.
        if (StorageAction.getPresShutter()) {
            // Transfer and recording were already closed above, so they stay closed even when the
            // scan is refused here.
            ToastUtils.showToast(mcu,mcu.getString(R.string.PhotoToast));
            return;
        }

        //车牌或人脸识别开启时不允许扫描登录
        if(VideoPreviewFaceCarHelper.getInstance().isAlreadyInitCar() && mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
            // Each recognizer counts as on only when its engine is initialised and its local
            // parameter enables it. With both on, one combined message is shown; otherwise plate
            // and face each get their own message. Every branch returns before the scanner opens.
            if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace() && FaceHelper.getLocalFaceParam().bFaceCheck) {//车牌和人脸同时开启，先关闭
                Toast.makeText(mcu,R.string.CloseCarAndFaceRecognition,Toast.LENGTH_SHORT).show();
                Log.i(TAG, "请先关闭车牌和人脸识别");
                return;
            }else {
                Toast.makeText(mcu,R.string.CloseCarRecognition,Toast.LENGTH_SHORT).show();
                Log.i(TAG, "请先关闭车牌识别");
                return;
            }
        }else if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace() && FaceHelper.getLocalFaceParam().bFaceCheck) {
            Toast.makeText(mcu,R.string.CloseFaceRecognition,Toast.LENGTH_SHORT).show();
            Log.i(TAG, "请先关闭人脸识别");
            return;
        }

        // The scan type, view type and custom format numbers are passed to the scanner exactly as
        // given.
        QrConfig qrConfig = new QrConfig.Builder()
                .setDesText("")//扫描框下文字
                .setShowDes(false)//是否显示扫描框下面文字
                .setShowLight(true)//显示手电筒按钮
                .setShowTitle(true)//显示Title
                .setShowAlbum(true)//显示从相册选择按钮
                .setCornerColor(Color.WHITE)//设置扫描框颜色
                .setLineColor(Color.WHITE)//设置扫描线颜色
                .setLineSpeed(3000)//设置扫描线速度
                .setScanType(1)//设置扫码类型(二维码，条形码，全部，自定义，默认为二维码)
                .setScanViewType(1)//设置扫描框类型(二维码还是条形码，默认为二维码)
                .setCustombarcodeformat(25)//自定义扫码格式
                .setPlaySound(true)//设置扫描成功是否播放提示音
                .setNeedCrop(true)//设置是否看到截图，默认true
                .setIsOnlyCenter(false)
                .setTitleText(getString(R.string.ScanningLogin))//设置Tilte文字
                .setTitleTextColor(Color.WHITE)//设置Title文字颜色
                .setShowZoom(false) //设置显示zoomControls
                .create();

        // The platform index is read when the result arrives, not when the scan starts. An index
        // other than 0 or 1 drops the result without any message.
        QrManager.getInstance().init(qrConfig).startScan(this, scanResult -> {
            if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                qrCodeLoginMiviBex(scanResult);
            } else if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                qrCodeLogin28181(scanResult);
            }
        });
    }

    // 字段名与二维码中的JSON键一致，由Gson按名称解析.
    private static class LoginInfo {
       /**
        * Gson fills these fields from the matching one-letter JSON keys. A missing "p" leaves the
        * port at 0, which the range check then rejects.
        */
       public String i; // 服务器地址
       public int p; // 服务器端口
       public String t; // 客户端ID
       public String u; // 用户名
       public String d; // 密码
       public int n; // 协议类型
    }

    /**
     * MCU智能眼登录.
     * @param result
     */
    private void qrCodeLoginMiviBex(String result) {
        try {
            Log.i(TAG, "scan result received");
            // A malformed Base64 string throws here and ends in the catch below. The bytes are
            // turned into a String with the platform default charset.
            byte[] decode = Base64.decode(result, Base64.DEFAULT);
            String jsonResult = new String(decode);
            if (TextUtils.isEmpty(jsonResult))
                throw new Exception("Login Scan Custom Exception -> jsonResult null!");
             LoginInfo loginInfo = new Gson().fromJson(jsonResult, LoginInfo.class);
            if (null == loginInfo)
                throw new Exception("Login Scan Custom Exception -> loginInfo null!");
            //判断地址是IP还是域名
            if (BVCommonUtils.containLetter(loginInfo.i)) {
                if (!BVCommonUtils.isDomain(loginInfo.i)) {
                    ToastUtils.showToast(LoginActivity.this,getString(R.string.domainNameNotLawful));
                    // Each validation failure shows its own toast and then throws, so the catch
                    // shows a second, generic format toast.
                    throw new Exception("Login Scan Custom Exception -> Domain error!");
                }
            } else if (!BVCommonUtils.isIPAddress(loginInfo.i)){
                ToastUtils.showToast(LoginActivity.this,getString(R.string.ipNotLawful));
                throw new Exception("Login Scan Custom Exception -> Ip error!");
            }

            // The accepted range is 1 to 65535. The port failure reuses the IP-invalid message.
            if (loginInfo.p > 65535 || loginInfo.p < 1) {
                ToastUtils.showToast(LoginActivity.this,getString(R.string.ipNotLawful));
                throw new Exception("Login Scan Custom Exception -> Port range error!");
            }

            // Fields reach the form only when the fragment exists; otherwise a valid scan changes
            // nothing.
            if (null != loginFragment) {
                BVCU_ServerParam serverParam = new BVCU_ServerParam();
                serverParam.szServerAddr = loginInfo.i;
                serverParam.iServerPort = loginInfo.p;
                serverParam.szClientID = loginInfo.t;
                serverParam.szUserName = loginInfo.u;
                serverParam.szPassword = loginInfo.d;
                //回显密码.
                if (TextUtils.isEmpty(serverParam.szPassword)) {
                    serverParam.szPassword = "";
                } else {
                    serverParam.szPassword = "password_encrypted" + serverParam.szPassword;
                }
                loginFragment.updateLoginData_ScanQrCode(serverParam);
            }
        } catch (Exception e) {
            // Decode, parse and validation failures all end here, and nothing is passed to the
            // fragment.
            ToastUtils.showToast(getApplicationContext(),getString(R.string.QRcode_format_incorrect));
            Log.w(TAG, "Login scan error = ", e);
        }
    }

    // 字段名与二维码中的JSON键一致，由Gson按名称解析.
    private static class LoginInfo28181 {
        /**
         * Same key-to-field matching as LoginInfo, but here "n" is a string such as "tcp" or
         * "udp".
         */
        public String i; // 服务器地址
        public int p; // 服务器端口
        public String n; // 协议类型(tcp/udp)
        public String u; // 用户名
        public String d; // 密码
        public String sid; // 服务器ID
        public String sr; // 服务器域
        public String did; // 设备编码ID
        public String cid; // 视频通道编码ID
        public String aid; // 报警通道编码ID
    }

    /**
     * 28181登录.
     * @param result
     */
    private void qrCodeLogin28181(String result) {

        //防止登录中.
        if (mcu.getMcuShareDate().isLogin()) {
            // While the shared data reports a login, the scan is ignored before any parsing, with
            // no toast.
            Log.w(TAG, "Already login 28181, return.");
            return;
        }

        try {
            Log.i(TAG, "scan result received");
            byte[] decode = Base64.decode(result, Base64.DEFAULT);
            String jsonResult = new String(decode);
            // Only the length is logged, so the credentials never reach the log.
            Log.i(TAG,"jsonResult length = " + jsonResult.length());
            if (TextUtils.isEmpty(jsonResult))
                throw new Exception("Login Scan Custom Exception -> jsonResult null!");
            LoginInfo28181 loginInfo = new Gson().fromJson(jsonResult, LoginInfo28181.class);
            if (null == loginInfo)
                throw new Exception("Login Scan Custom Exception -> loginInfo null!");

            //地址为空时置为空字符串
            if (null == loginInfo.i) {
                // A missing host becomes "" so that the letter check receives a string. ""
                // contains no letters, so it goes on to isIPAddress.
                loginInfo.i = "";
            }

            //判断地址是IP还是域名
            if (BVCommonUtils.containLetter(loginInfo.i)) {
                if (!BVCommonUtils.isDomain(loginInfo.i)) {
                    ToastUtils.showToast(LoginActivity.this,getString(R.string.domainNameNotLawful));
                    throw new Exception("Login Scan Custom Exception -> Domain error!");
                }
            } else if (!BVCommonUtils.isIPAddress(loginInfo.i)){
                ToastUtils.showToast(LoginActivity.this,getString(R.string.ipNotLawful));
                throw new Exception("Login Scan Custom Exception -> Ip error!");
            }

            if (loginInfo.p > 65535 || loginInfo.p < 1) {
                ToastUtils.showToast(LoginActivity.this,getString(R.string.ipNotLawful));
                throw new Exception("Login Scan Custom Exception -> Port range error!");
            }

            if (null != loginFragment) {
                // Values are set on the object returned by getLogin28181Param; that same object is
                // then saved and passed to the fragment.
                Login28181Param login28181Param = mcu.getMcuShareDate().getLogin28181Param();

                //解析协议.
                if (!TextUtils.isEmpty(loginInfo.n)) {
                    // "tcp" gives 0; "udp" and any other non-empty value give 1, so "TCP" in
                    // capitals becomes 1. An empty or missing "n" leaves the current type as it
                    // is.
                    if ("tcp".equals(loginInfo.n)) {
                        login28181Param.setProtocolType(0); // TCP
                    } else if ("udp".equals(loginInfo.n)) {
                        login28181Param.setProtocolType(1); // UDP
                    } else {
                        login28181Param.setProtocolType(1); // UDP
                    }
                }

                //填充地址.
                login28181Param.setServerIpAddr(loginInfo.i);
                login28181Param.setServerPort(loginInfo.p);

                //填充用户信息密码.
                if (!TextUtils.isEmpty(loginInfo.u)) {
                    login28181Param.setUserName(loginInfo.u);
                    // The username is also used as the authentication ID.
                    login28181Param.setAuthenticationId(loginInfo.u);
                }
                if (!TextUtils.isEmpty(loginInfo.d)) {
                    login28181Param.setPassWord(loginInfo.d);
                }

                //填充server id和域.
                if (!TextUtils.isEmpty(loginInfo.sid)) {
                    login28181Param.setServerId(loginInfo.sid);
                }
                if (!TextUtils.isEmpty(loginInfo.sr)) {
                    login28181Param.setServerDomain(loginInfo.sr);
                }

                //设备和视频通道ID.
                if (!TextUtils.isEmpty(loginInfo.did)) {
                    login28181Param.setDeviceCodingId(loginInfo.did);
                }
                if (!TextUtils.isEmpty(loginInfo.cid)) {
                    login28181Param.setVideoChannelCodingId(loginInfo.cid);
                }
                //告警ID.
                if (!TextUtils.isEmpty(loginInfo.aid)) {
                    login28181Param.setAlarmChannelCodingId(loginInfo.aid);
                }

                //保存28181配置.
                MCUSaveConfig.getInstance(this).save28181Config();

                //更新UI.
                loginFragment.updateLoginData_ScanQrCode28181(login28181Param);
            }
        } catch (Exception e) {
            // Failures leave the fields already set on the object but skip the save and the form
            // update.
            ToastUtils.showToast(getApplicationContext(),getString(R.string.QRcode_format_incorrect));
            Log.w(TAG, "28181 login scan error = ", e);
        }
    }
}
