/*
 * Shows the device's authorization state and lets the user renew it. The shared auth entity is
 * read from MCUApplication, and its status and token are shown. Results arrive through three
 * paths: EventBus messages for auth callbacks, module refreshes and key state; a broadcast that
 * re-renders the status; and authHandler messages carrying AuthEntity results. A hidden panel,
 * opened by six quick taps, requests a new auth ID through BillTool. A QR scan either sets the ID
 * and key on the BVCU auth interface or stores a user label and re-authenticates. Receivers and
 * the EventBus subscription are registered in onCreate and released in finish, so leaving by
 * another path keeps them registered.
 */
package com.mivibex.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.AuthUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.ShareKey;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.dialog.PopupGroupDialog;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.entity.NumKeyIdEntity;
import com.mivibex.framework.auth.BVAuth_Callback;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageAction;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVAuth_Response;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.zbar.QrConfig;
import com.mivibex.view.zbar.QrManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 认证码、授权信息界面
 */
public class AuthenticaActivity extends MainBaseActivity implements View.OnClickListener{
    private static final String TAG = "AuthenticaActivity";
    private Button button;  //兑换激活、获取码按钮
    private BillTool billTool;
    public TextView textViewNumKeyId,textViewInfo,textViewGb28181,textViewONVIF,textViewRtmp, textViewFace,textViewCar;   //认证码，（试用或者已注册），版本说明
    private AuthEntity authEntity;
    private static final int AUTH_SUCCESS = 0;
    private static final int AUTH_FAILED = 1;
    private static final int AUTH_OUT = 2;
    private TextInputEditText getAuthIDEdit;
    private ImageView scanImageView;
    private TextView getAuthIDBtn,resetAuthTextView, authIDShowNewView, netWorkStateText;
    private LinearLayout backLayout, getAuthIDLayout;                                      //获取用户交互ID布局
    private Toolbar authToolbar;
    private RelativeLayout authLayout;
    private MCUApplication mcu;
    private SharedTools sharedTools;
    private Gson gson = new Gson();
    private TextView remainAuthCountTV;
    /**
     * Counts taps on authLayout that each land within 500 ms of the previous one; drives the
     * six-tap unlock in onClick.
     */
    private int clickNum = 0 ;
    /**
     * layoutClickTime is the time of the last counted tap; btnClickTime is the last accepted
     * auth-ID request, and 0 means no request yet, so the first press is never throttled.
     */
    private long layoutClickTime = 0, btnClickTime = 0;
    /**
     * The only message code authHandler acts on; the sender must put an AuthEntity in msg.obj,
     * because it is cast without a check.
     */
    public static final int AUTH_GET_STATE = 991;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this activity, so its
     * toasts and view updates run there. Statuses other than the four handled ones are ignored.
     */
    public Handler authHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == AUTH_GET_STATE){
                AuthEntity authGetEntity = (AuthEntity) msg.obj;
                if(authGetEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_SUCCESS){       //申请交互ID成功
                    ToastUtils.showToastInCenter(AuthenticaActivity.this,getString(R.string.AuthGetIDSuccess));
                    // On success the new token fills the edit box, and the request button is
                    // hidden, so a second request cannot be sent from this screen.
                    getAuthIDEdit.setText(""+authGetEntity.getToken());
                    getAuthIDBtn.setVisibility(View.INVISIBLE);
                }else if(authGetEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_FAILED){
                    ToastUtils.showToastInCenter(AuthenticaActivity.this,getString(R.string.AuthFail));
                }else if(authGetEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_CHECK_ERROR){
                    ToastUtils.showToastInCenter(AuthenticaActivity.this,getString(R.string.AuthCheckError));
                }else if(authGetEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_TIMEOUT){
                    ToastUtils.showToastInCenter(AuthenticaActivity.this,getString(R.string.AuthTimeOut));
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            button.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };

    /**
     * Re-renders the status text only for the "mcu.server.auth" value of the "DialogBroadCast"
     * extra; other values are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("DialogBroadCast");
            if(action.equals("mcu.server.auth")){
                setTextInfo();
            }
        }
    };

    /**
     * Keeps the network warning line in step with connectivity: it is cleared when an active
     * network is available and set to the invalid-network text otherwise.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()){
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    // A null NetworkInfo means no active network, so it is treated the same as an
                    // unavailable one.
                    if(info != null && info.isAvailable()){
                        netWorkStateText.setText("");
                    }else{
                        netWorkStateText.setText(getString(R.string.NetWorkInvalid));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.authentica_activity);
        authToolbar = (Toolbar) findViewById(R.id.authentica_relative_layout);
        setSupportActionBar(authToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplication();
        // Registers this activity with the application so other code can reach it; finish sets it
        // back to null.
        mcu.setAuthActivity(AuthenticaActivity.this);
        sharedTools = new SharedTools(AuthenticaActivity.this,ShareKey.SHARED_AUTH);
        DialogBroadCast.registerBoradcastReceiver(AuthenticaActivity.this,mBroadcastReceiver);
        // Subscribes onEvent for auth callbacks; the matching unregister is in finish.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        textViewNumKeyId = (TextView) findViewById(R.id.NumKeyId_info);
        textViewInfo = (TextView) findViewById(R.id.bill_info);
        textViewGb28181 = (TextView) findViewById(R.id.bill_info_GB28181);
        textViewONVIF = (TextView) findViewById(R.id.bill_info_ONVIF);
        textViewRtmp = (TextView) findViewById(R.id.bill_info_rtmp);
        textViewFace = (TextView) findViewById(R.id.bill_info_Face);
        textViewCar = (TextView) findViewById(R.id.bill_info_Car);
        netWorkStateText = (TextView) findViewById(R.id.netWorkStateShowForAuthUI);
        button = (Button) findViewById(R.id.license_btn);
        authLayout = (RelativeLayout)findViewById(R.id.auth_layout);
        getAuthIDLayout = (LinearLayout)findViewById(R.id.get_auth_ID_layout);
        getAuthIDEdit = (TextInputEditText) findViewById(R.id.get_auth_ID_edit);
        getAuthIDBtn = (TextView) findViewById(R.id.get_auth_ID_btn);
        remainAuthCountTV = (TextView) findViewById(R.id.auth_activity_show_remain_auth_count);
        scanImageView = (ImageView)findViewById(R.id.auth_activity_scan_image_view);
        authIDShowNewView = (TextView) findViewById(R.id.auth_activity_show_token_tv);
        resetAuthTextView = (TextView)findViewById(R.id.get_auth_reset_btn);
        // The scan icon is forced visible whatever the layout declares.
        scanImageView.setVisibility(View.VISIBLE);
    }

    private void initData(){
        // Takes the shared BillTool instance before any click or scan handler can call auth() or
        // connect().
        billTool = BillTool.getInstance(this);
        // Shows the status-based message from the shared entity at start, before any callback
        // arrives.
        setNewAuthTextInfo(mcu.getAuthEntity().getAuthStatus());
        netWorkStateText.setText(checkNetWorkState());
        // String.valueOf turns the token into text, so a null token shows as "null" rather than
        // throwing.
        authIDShowNewView.setText(String.valueOf(mcu.getAuthEntity().getToken()));
    }

    private void initAction(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in finish; it is the only place netWorkStateText
        // changes after start.
        registerReceiver(netWorkReceiver, filter);
        authLayout.setOnClickListener(this);
        getAuthIDBtn.setOnClickListener(this);
        scanImageView.setOnClickListener(this);
        resetAuthTextView.setOnClickListener(this);
        // Marks the modules that are already authorized as soon as the screen opens; event type 2
        // repeats this later.
        subAuthInterface();

        checkKeyIdCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == authLayout.getId()){
            // Once the hidden panel is open, taps on the status area are ignored and the counter
            // stops changing.
            if(getAuthIDLayout.getVisibility() == View.VISIBLE){
                return;
            }
            // Trace with taps 200 ms apart: the first tap starts the clock with a 0 ms gap, so
            // clickNum becomes 1. Taps 4 and 5 show the two countdown toasts, and tap 6 opens the
            // panel.
            if (clickNum == 0) {
                layoutClickTime = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - layoutClickTime <= 500) {
                clickNum ++;
                layoutClickTime = System.currentTimeMillis();
            } else {
                //超过循环操作时间，复位
                clickNum = 0;
            }
            if (clickNum == 6) {
                getAuthIDLayout.setVisibility(View.VISIBLE);
            }else if(clickNum == 5){
                ToastUtils.showToastInCenter(AuthenticaActivity.this, getString(R.string.AuthClickOnce));
            }else if(clickNum == 4){
                ToastUtils.showToastInCenter(AuthenticaActivity.this, getString(R.string.AuthClickTwice));
            }

        }else if(v.getId() == getAuthIDBtn.getId()){
            // Ignores presses within 5 s of the last accepted one. For example, a press at t is
            // accepted, t+3 s is dropped and t+6 s is accepted.
            if((System.currentTimeMillis() - btnClickTime) <= 5000
                    && btnClickTime != 0){
                return;
            }
            btnClickTime = System.currentTimeMillis();
            // The result comes back asynchronously, through the type 1 event or authHandler, not
            // from this call.
            billTool.auth();
        }else if(v.getId() == scanImageView.getId()){

            // Transmission and recording stop before any check, so they stay stopped even when a
            // later check cancels the scan.
            Utils.closeTransAndRecord(mcu);
            // Refuses to open the scanner while the shutter flag from StorageAction is set.
            if(StorageAction.getPresShutter()){
                ToastUtils.showToast(mcu,mcu.getString(R.string.PhotoToast));
                return;
            }
            // The combined car-and-face check must come first. Otherwise the car-only check below
            // would catch this case and show only the car message.
            if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitCar() && mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable
                    && VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace() && FaceHelper.getLocalFaceParam().bFaceCheck) {
                Toast.makeText(mcu, R.string.CloseCarAndFaceRecognition, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "请先关闭车牌和人脸识别");
                return;
            }
            if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitCar() && mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable) {
                Toast.makeText(mcu, R.string.CloseCarRecognition, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "请先关闭车牌识别");
                return;
            }
            if (VideoPreviewFaceCarHelper.getInstance().isAlreadyInitFace() && FaceHelper.getLocalFaceParam().bFaceCheck) {
                Toast.makeText(mcu, R.string.CloseFaceRecognition, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "请先关闭人脸识别");
                return;
            }

            // These builder values are passed to the scanner unchanged; the scan and format
            // numbers are values the QrConfig library accepts.
            QrConfig qrConfig = new QrConfig.Builder()
                    .setDesText("(识别二维码)")//扫描框下面的文字
                    .setShowDes(false)//是否显示扫描框下面的文字
                    .setShowLight(true)//显示手电筒按钮
                    .setShowTitle(true)//显示Title
                    .setShowAlbum(true)//显示从相册选择按钮
                    .setCornerColor(Color.WHITE)//扫描框角的颜色
                    .setLineColor(Color.WHITE)//扫描线的颜色
                    .setLineSpeed(3000)//扫描线的速度
                    .setScanType(1)//扫码类型
                    .setScanViewType(1)//扫描框的样式
                    .setCustombarcodeformat(25)//扫码格式
                    .setPlaySound(true)//是否扫描成功后bi~的声音
                    .setNeedCrop(true)//识别二维码时是否显示封面框
                    .setIsOnlyCenter(false)//锁定封面框
                    .setTitleText(getString(R.string.Authentication))//设置Tilte文字
                    .setTitleTextColor(Color.WHITE)//设置Title文字颜色
                    .setShowZoom(false)//二维码识别变焦按钮
                    .create();

            QrManager.getInstance()
                    .init(qrConfig)
                    .startScan(AuthenticaActivity.this, new QrManager.OnScanResultCallback() {
                        @Override
                        public void onScanSuccess(String result) {
                            Log.i(TAG,"result: "+result);
                            try{
                                JSONObject jsonObject = new JSONObject(result);
                                // A payload whose text contains a "type" key is treated as a key
                                // delivery, and its type must equal "miyao". Every other payload
                                // goes to the label branch.
                                if(result.contains("\"type\"")){ //CertKey解密key密钥
                                    String type = jsonObject.getString("type");
                                    Log.i(TAG,"type: "+type);
                                    if (type == null) {
                                        throw new Exception("Custom Exception -> Type null");
                                    } else if (!type.equals("miyao")) {
                                        throw new Exception("Custom Exception -> Type Invalid");
                                    } else {
                                        String miyao= jsonObject.getString("key");
                                        Log.i(TAG,"key received");
                                        if (TextUtils.isEmpty(miyao)) {
                                            throw new Exception("Custom Exception -> MiYao key Invalid");
                                        } else {
                                            // Setting the key needs a network. BillTool connects
                                            // first, then the current token from the shared entity
                                            // is paired with the scanned key. The returned state
                                            // is only logged.
                                            if(NetworkTools.isNetworkAvailable(AuthenticaActivity.this)) {
                                                billTool.connect(true);
                                                int state = BVCU.getAuth().SetAuthIDAndKey(mcu.getAuthEntity().getToken(), miyao);
                                                Log.i(TAG, "SetAuthIDAndKey res = " + state);
                                                ToastUtils.showToastInCenter(getApplicationContext(), getString(R.string.AuthGetIDSuccess));
                                                Log.i(TAG, "Auth scan success!");
                                            }else{
                                                Log.w(TAG, "Network not connect");
                                                ToastUtils.showToastInCenter(getApplicationContext(), getString(R.string.notConnectNetwork));
                                            }
                                        }
                                    }
                                }else { //CertKey身份标签授权用户
                                    // The label branch needs a "label_id" field. The label is
                                    // saved under "mcu_auth_user_label" in the auth preferences,
                                    // and a non-empty label triggers a fresh auth request.
                                    String label_id = jsonObject.getString("label_id");
                                    sharedTools.setShareString("mcu_auth_user_label", label_id);
                                    Log.i(TAG, "Label_id = " + label_id);
                                    if (TextUtils.isEmpty(label_id)) {
                                        throw new Exception("Custom Exception -> UserLabel Invalid");
                                    } else {
                                        ToastUtils.showToastInCenter(getApplicationContext(), getString(R.string.obtainSuccess));
                                        Log.i(TAG, "Auth scan success!");
                                        //重新授权
                                        billTool.auth();
                                    }
                                }
                            }catch (Exception e){
                                ToastUtils.showToastInCenter(getApplicationContext(),getString(R.string.QRcode_format_incorrect));
                                Log.w(TAG,"Auth scan error = "+e.toString());
                            }
                        }
                    });

        }else if(v.getId() == resetAuthTextView.getId()){
            // Asks the user to confirm the reset before anything happens. The command code 88 and
            // an empty HandleCmdEntity go to PopupGroupDialog, which carries out the action.
            PopupGroupDialog groupDialog = new PopupGroupDialog(AuthenticaActivity.this
                    ,getString(R.string.Resetting) + getString(R.string.Authentication)+"?"
                    ,88,new HandleCmdEntity());
            groupDialog.show();
        }
    }

    /**
     * Builds "<type>:<reason>", where type is the trial or registered label taken from the shared
     * entity. Success shows the type alone. Any status other than the four listed falls back to a
     * message chosen by current network availability.
     */
    private void setTextInfo(){
        String type;
        authEntity = mcu.getAuthEntity();
        if(authEntity.getAuthType().equals(AuthEntity.AUTH_TYPE_TRIAL)){
            type = getString(R.string.Trial);
        }else{
            type = getString(R.string.Registered);
        }
        if(authEntity != null) {
            if (authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_SUCCESS){
                textViewInfo.setText(type);
            }else if(authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_FAILED){
                textViewInfo.setText(type +":"+getString(R.string.AuthFailed));
            }else if(authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_CHECK_ERROR){
                textViewInfo.setText(type +":"+getString(R.string.AuthCheckError));
            }else if(authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_TIMEOUT){
                textViewInfo.setText(type +":"+getString(R.string.AuthTimeOut));
            }else{
                if (NetworkTools.isNetworkAvailable(AuthenticaActivity.this)){
                    textViewInfo.setText(type +":"+getString(R.string.certification));
                } else {
                    textViewInfo.setText(type +":"+getString(R.string.notConnectNetwork));
                }
            }
        }
    }

    /**
     * Shows a key-state message in opaque red (ARGB 0xffff0000); only onEvent calls it, for a
     * non-zero key-state code.
     */
    private void authKeyError(String str){
        remainAuthCountTV.setTextColor(0xffff0000);
        remainAuthCountTV.setText(str);
    }

    /**
     * Runs on the main thread so it can update views directly. Message type 1 carries a
     * BVAuth_Response and an Integer error code, type 2 has no payload, and type 3 carries an
     * AuthKeyStateEntity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        switch (event.getMessageType()) {
            case 1:                    //授权回调
                BVAuth_Response response = (BVAuth_Response) event.getObjectArray()[0];
                int errorCode = (Integer) event.getObjectArray()[1];
                authEntity = mcu.getAuthEntity();
                // The type is reset to trial before setNewAuthTextInfo runs, which may switch it
                // to IMEI. As a result, each callback recomputes the type from its error code.
                authEntity.setAuthType(AuthEntity.AUTH_TYPE_TRIAL);
                // With a null response the token views keep their old values, but the status text
                // still refreshes below.
                if(response != null){
                    // The edit box is filled only while the hidden panel is open; the
                    // always-visible token line is updated in every case.
                    if(getAuthIDLayout.getVisibility() == View.VISIBLE){
                        getAuthIDEdit.setText(String.valueOf(response.getToken()));
                        getAuthIDBtn.setVisibility(View.INVISIBLE);
                    }
                    authIDShowNewView.setText(String.valueOf(response.getToken()));
                }
                setNewAuthTextInfo(errorCode);
                break;
            case 2:                          //主动授权
                subAuthInterface();
                break;
            case 3:                          //密钥剩余数量动态状态返回
                BVAuth_Callback.AuthKeyStateEntity authKeyStateEntity = (BVAuth_Callback.AuthKeyStateEntity) event.getObjectArray()[0];
                int code = authKeyStateEntity.data.code;
                // Code 0 hides the key-state line. Any other code shows the text that AuthError
                // maps it to.
                if (code == 0) {
                    remainAuthCountTV.setText("");
                    remainAuthCountTV.setVisibility(View.GONE);
                } else {
                    remainAuthCountTV.setVisibility(View.VISIBLE);
                    String authKeyErrorStr = AuthError.getInstance(mcu).getKeyError(code);
                    // For code 26, the module types listed in the payload are appended to the
                    // message, as reported by AuthUtils.checkExistModuleType.
                    if (code == 26) {
                        authKeyErrorStr += AuthUtils.checkExistModuleType(authKeyStateEntity.data.payload);
                    }
                    authKeyError(authKeyErrorStr);
                }
                break;
        }
    }

    /**
     * The error code only decides the auth type, and the shown text comes from the entity's
     * status. For example, errorCode 107 sets the type to IMEI, and the line still shows the
     * AuthError text for the current status.
     */
    private void setNewAuthTextInfo(int errorCode){
        authEntity = mcu.getAuthEntity();
        if (errorCode == 106 || errorCode == 107 || errorCode == 1024) {
            authEntity.setAuthType(AuthEntity.AUTH_TYPE_IMEI);
        }
        String authError = AuthError.getInstance(this).getError(authEntity.getAuthStatus());
        textViewInfo.setText(authError);
    }

    @Override
    public void finish() {
        mcu.setAuthActivity(null);
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(netWorkReceiver);
        } catch (Exception e) {
            Log.e(TAG, "mBroadcastReceiver not register!");
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 为已授权的功能模块显示授权标记
     */
    private void subAuthInterface(){
        Drawable myDawable = getResources().getDrawable(R.drawable.sub_auth_success);
        // Uses the minimum width for both sides, so the marker is drawn square.
        // setCompoundDrawables needs bounds set beforehand, or the drawable is not drawn.
        myDawable.setBounds(0,0,myDawable.getMinimumWidth(),myDawable.getMinimumWidth());
        if (AuthUtils.check_28181(mcu)) {
            textViewGb28181.setCompoundDrawables(null,null,myDawable,null);
        }
        if (AuthUtils.check_ONVIF(mcu)) {
            textViewONVIF.setCompoundDrawables(null, null, myDawable, null);
        }
        if (AuthUtils.check_RTMP(mcu)) {
            textViewRtmp.setCompoundDrawables(null, null, myDawable, null);
        }
        // The face and car rows become visible, and get markers, only when
        // VideoPreviewFaceCarHelper.showFaceAndCar() allows it; otherwise they keep the layout's
        // visibility.
        if (VideoPreviewFaceCarHelper.showFaceAndCar()) {
            textViewFace.setVisibility(View.VISIBLE);
            textViewCar.setVisibility(View.VISIBLE);
            if (AuthUtils.check_Face(mcu)) {
                textViewFace.setCompoundDrawables(null, null, myDawable, null);
            }
            if (AuthUtils.check_Car(mcu)) {
                textViewCar.setCompoundDrawables(null, null, myDawable, null);
            }
        }
    }


    /**
     * Runs only when the device feature flag is on, which defaults to false. The lookup URL is
     * built from the key ID, a fixed MCP type and the device model from Build.MODEL.
     */
    private void checkKeyIdCount(){
        if(!DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_NEED_CHECK_KEY_ID_COUNT, false)){
            return;
        }
        final String KeyID = BillTool.getInstance(this).GetKeyId();
        final String URL = "https://cert.vendor.example/api/v1/get_terminal_info_by_key_id/?key_id=" + KeyID + "&type=MCP&module_number=" + Build.MODEL;
        Log.d(TAG, "checkKeyIdCount URL = " + URL);
        // Android forbids network calls on the main thread, so the GET and the JSON parse run on a
        // new thread. Any failure is logged and shows nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = FaceHttpUtils.get(URL);
                    Log.d(TAG,"checkKeyIdCount result = " + result);
                    if(!TextUtils.isEmpty(result)){
                        final NumKeyIdEntity numKeyIdEntity = gson.fromJson(result,NumKeyIdEntity.class);
                        // The key ID and count appear only when the server reports more than one
                        // terminal for this key; view changes go back to the UI thread.
                        if(numKeyIdEntity.total_count > 1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textViewNumKeyId.setVisibility(View.VISIBLE);
                                    // append adds to any existing text, so the line is meant to be
                                    // filled once; initAction is the only caller.
                                    textViewNumKeyId.append(KeyID +":" + numKeyIdEntity.total_count);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG,"checkKeyIdCount error:" + e.toString());
                }
            }
        }).start();
    }

    /**
     * Returns the empty string when a network is available, so the warning line shows nothing;
     * otherwise it returns the invalid-network message.
     */
    private String checkNetWorkState(){
        if(NetworkTools.isNetworkAvailable(AuthenticaActivity.this)){
            return "";
        }else{
            return getString(R.string.NetWorkInvalid);
        }
    }
}
