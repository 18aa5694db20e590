/*
 * Runs the login screen for four modes picked by the platform index in the application's shared
 * data. Index 0 is a user name and password login, index 1 logs in to a 28181 server through the
 * BV28181 SDK, index 2 starts and stops a local RTSP server, and index 3 starts and stops an RTMP
 * push. Clicks start the work from onClick, either directly on the application's connection object
 * or on a background thread or AsyncTask. Results come back as EventBusMessage codes that onEvent
 * handles on the main thread: it switches between the login, cancel and reconnect controls, closes
 * the wait dialog and saves login history to SQLite and SharedPreferences. The login,
 * hand-movement-logout and reconnection flags in the shared data, plus serverParam, infoList and
 * waitDialog, are shared across these paths, so the order in which flags are set before broadcasts
 * and logouts matters.
 */
package com.mivibex.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.bean.BVRtspServer_ConfigParam;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.common.AuthUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.LoginInfoEntity;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.PULoginConfig;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.dialog.LoginHistoryDialog;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.entity.Login28181Param;
import com.mivibex.entity.LoginHistoryAdapterEntity;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.system.CPermission;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.HttpApiErrorDialog;
import com.mivibex.mcu.R;
import com.mivibex.mcu.WaitDialog;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.service.MainService;
import com.mivibex.sqlite.HistoryDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileSync2;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.InputMethodRelativeLayout;
import com.mivibex.view.LoginSwitch;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面，fragment
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private String TAG = "LoginFragment";

    private EditText mLoginEdit28181Ip;
    private EditText mLoginEdit28181Port;

    private CheckBox mCheckBoxUA;
    private CheckBox mCheckDefaultPort;

    private LinearLayout httpWarningLayout;
    private TextView httpWarningText;
    private LoginSwitch loginSwitch;

    // 登陆按钮，取消按钮
    private Button loginButton, cancelButton;
    // 按住重新连接控件
    private LinearLayout reconnectionLayout;
    // 展开输入界面控件
    private InputMethodRelativeLayout inputMethodRelativeLayout;
    // 整块输入框的参数
    private LinearLayout inputLinearLayout;
    /**
     * Top margin of the input block, computed in initAction as one sixth of the screen height, so
     * SizeChanged can restore it after shrinking the margin to 10.
     */
    private int mLinearTopMargin;
    // IP、端口、用户名、密码输入框
    private EditText mLoginEditIp, mLoginEditPort, mLoginEditName, mLoginEditPassword;
    // 历史记录显示框
    private EditText mLoginEditHistory;
    private RelativeLayout historyLayout;
    // 28181登录输入框
    private LinearLayout login28181Layout;
    // 平台标题
    private TextView platformTitleText;
    // org,avc rtsp服务地址
    private TextView rtspUrlText;
    // rtsp推流开关
    private Button controlStreamButton;
    // 记住密码CheckBox
    private CheckBox mLoginCheckBox;
    private ImageButton mHistoryButton;

    /**
     * Server address exactly as typed for the last user-name login. loginClick may replace
     * serverParam.szServerAddr with a resolved address, and the save methods write this value back
     * so history and preferences keep the typed host.
     */
    private String ip = null;// 登录时输入的服务器地址

    private MCUApplication mcu;
    private MPUApplication mpu;

    private SharedPreferences shared;

    /**
     * Cached copy of every login history row. It is reloaded in setMiviBexLoginInfo, historyClick,
     * event 405 and set28181LoginRecordInfo, and setLoginRecordInfo uses it as it stands to decide
     * between update and insert.
     */
    private ArrayList<LoginInfoEntity> infoList = null;
    /**
     * Created once in initAction and filled by loginClick. The background thread started there
     * changes it too, and onEvent checks its user name to tell whether this fragment started the
     * login.
     */
    private BVCU_ServerParam serverParam;
    private MCUDBHelper dbHelper;
    private View loginIpLine;

    private LinearLayout rtspPortLayout;
    // Rtsp端口号
    private EditText mLoginDefaultPort;
    // RtspServer开关
    private Button startServerButton;
    // Rtsp链接数量
    private TextView rtspConnectedNumberText;
    private LinearLayout rtmpLayout;
    private Button mRtmpStartBtn;
    private AppCompatEditText mLoginRtmpEdit;

    private WaitDialog waitDialog;

    /**
     * Time of the last counted tap on the scroll view, used to test the 500 ms gap in the UA
     * reveal gesture.
     */
    private long layoutClickTime = 0;// 点击登录界面退出状态时的时间间隔
    /**
     * Time of the last accepted click, shared by every button routed through onClick, so a fast
     * click on one button also blocks a different one.
     */
    private long btnClickTime = 0;// 点击以上三要素进行登陆，取消登陆，重新连接按钮的时间间隔
    /**
     * Number of taps on the scroll view where each tap came within 500 ms of the one before.
     * Reaching 6 reveals the UA checkbox.
     */
    private int clickNum = 0;// 用于点击几次后显示UA选项
    private EditText mLoginDefaultSuffix;
    private ScrollView loginScrollView;
    private TextView UAModelText;
    boolean enabled = true;
    private BVRtspServer_ConfigParam param = new BVRtspServer_ConfigParam();
    private View defaultPortView;
    private ImageButton m28181HistoryBtn;
    private EditText mLogin28181EditHistory;

    /**
     * Marker stored as the server name of 28181 history rows. Other rows use "ip:user" as their
     * name, so this value is how the history filters and display text tell the two kinds apart.
     */
    public static final String SERVER_NAME_28181 = "28181History";

    /**
     * Order matters here: shared and mcu must be set before initView and initAction read them.
     * EventBus is registered before any login work can post results, and showCancelButton runs
     * last to show the button state that matches the current login state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.login_fragment, null);
        shared = getActivity().getSharedPreferences(getString(R.string.MCUShareXML), 0);
        mcu = (MCUApplication) getActivity().getApplication();
        mpu = mcu.getMPUApplication();
        EventBus.getDefault().register(this);
        initView(view);
        initAction();
        showCancelButton();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds every view, then calls updateLoginInfoUi to set visibility for the current platform
     * index. For indices 2 and 3 it also restores the server or RTMP button label from the login
     * flag, so returning to the screen while a server is running shows the stop label.
     */
    private void initView(View view) {
        httpWarningLayout = view.findViewById(R.id.http_warning_layout);
        httpWarningText = view.findViewById(R.id.http_warning_text);
        loginSwitch = view.findViewById(R.id.loginSwtich);
        loginButton = (Button) view.findViewById(R.id.login_btn_ok);
        cancelButton = (Button) view.findViewById(R.id.login_btn_cancel);
        startServerButton = (Button) view.findViewById(R.id.start_rtsp_btn);
        controlStreamButton = (Button) view.findViewById(R.id.control_rtsp_stream_btn);
        reconnectionLayout = (LinearLayout) view.findViewById(R.id.login_layout_reconnection);
        inputMethodRelativeLayout = (InputMethodRelativeLayout) view.findViewById(R.id.login_input_relative);
        inputMethodRelativeLayout.setEnabled(false);

        inputLinearLayout = (LinearLayout) view.findViewById(R.id.login_linear_input);
        login28181Layout = (LinearLayout) view.findViewById(R.id.login_28181_layout);

        mLoginEditHistory = (EditText) view.findViewById(R.id.login_edit_history);
        mLoginEditIp = (EditText) view.findViewById(R.id.login_edit_ip);
        mLoginEditPort = (EditText) view.findViewById(R.id.login_edit_port);
        mLoginEditName = (EditText) view.findViewById(R.id.login_edit_name);
        mLoginEditPassword = (EditText) view.findViewById(R.id.login_edit_password);
        mLoginEdit28181Ip = (EditText) view.findViewById(R.id.edit_28181_ip_id);
        mLoginEdit28181Port = (EditText) view.findViewById(R.id.edit_28181_port_id);
        mLogin28181EditHistory = (EditText) view.findViewById(R.id.show_28181_history_edit);

        platformTitleText = (TextView) view.findViewById(R.id.platform_title_id);
        rtspUrlText = (TextView) view.findViewById(R.id.rtsp_url_id);
        rtspConnectedNumberText = (TextView) view.findViewById(R.id.rtsp_connected_number_id);

        mLoginCheckBox = (CheckBox) view.findViewById(R.id.login_check_box);
        mLoginCheckBox.setChecked(true);

        mHistoryButton = (ImageButton) view.findViewById(R.id.login_btn_history);
        m28181HistoryBtn = (ImageButton) view.findViewById(R.id.show_28181_history_btn);
        mCheckBoxUA = (CheckBox) view.findViewById(R.id.login_check_box_ua);
        mCheckDefaultPort = (CheckBox) view.findViewById(R.id.login_check_box_default_port);

        loginIpLine = view.findViewById(R.id.login_ip_line);
        rtspPortLayout = (LinearLayout) view.findViewById(R.id.login_rtsp_layout);

        rtmpLayout = (LinearLayout) view.findViewById(R.id.login_rtmp_layout);
        mRtmpStartBtn = (Button) view.findViewById(R.id.login_start_rtmp_btn);
        mLoginRtmpEdit = (AppCompatEditText) view.findViewById(R.id.login_rtmp_edit);
        mLoginDefaultPort = (EditText) view.findViewById(R.id.edit_rtsp_port_id);
        defaultPortView = view.findViewById(R.id.rtsp_port_view_id);
        mLoginDefaultSuffix = (EditText) view.findViewById(R.id.edit_rtsp_suffix_id);
        loginScrollView = (ScrollView) view.findViewById(R.id.loginScrollView);
        UAModelText = (TextView) view.findViewById(R.id.ua_model_textView);

        updateLoginInfoUi();

        mLoginEditPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        mLoginEditName.setInputType(InputType.TYPE_CLASS_TEXT);
        mLoginEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // In RTSP server mode the login flag means the server is running, so the current URL and
        // connection count from shared data are shown; otherwise the labels are reset to an empty
        // URL and a count of 0.
        if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
            startServerButton.setVisibility(View.VISIBLE);
            rtspUrlText.setVisibility(View.VISIBLE);
            rtspConnectedNumberText.setVisibility(View.VISIBLE);
            rtspPortLayout.setVisibility(View.VISIBLE);
            mCheckDefaultPort.setVisibility(View.VISIBLE);
            if (mcu.getMcuShareDate().isLogin()) {
                startServerButton.setText(getActivity().getString(R.string.EndRtspServer));
                startServerButton.setBackground(getResources().getDrawable(R.drawable.main_btn_cancel));
                rtspUrlText.setText("URL：" + mcu.getMcuShareDate().getRtspServerUrl());
                rtspConnectedNumberText.setText(getActivity().getString(R.string.ConnectNumber)
                        + mcu.getMcuShareDate().getRtspConnectNumber());
            } else {
                startServerButton.setText(getActivity().getString(R.string.StartRtspServer));
                startServerButton.setBackground(getResources().getDrawable(R.drawable.bw_main_btn));
                rtspUrlText.setText("URL：");
                rtspConnectedNumberText.setText(getActivity().getString(R.string.ConnectNumber) + "0");
            }
        } else if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
            mLoginRtmpEdit.setText(mcu.getMcuShareDate().getSzRtmpUrl());
            if (mcu.getMcuShareDate().isLogin()) {
                mRtmpStartBtn.setText(getActivity().getString(R.string.EndRtspServer));
                mRtmpStartBtn.setBackground(getResources().getDrawable(R.drawable.main_btn_cancel));
            }
        }
    }

    /**
     * Prefills the fields from history first, so the port check at the end sees the restored
     * address and port. After that it wires listeners, sets layout margins and restores the
     * checkbox states from shared data.
     */
    private void initAction() {
        setMiviBexLoginInfo();
        serverParam = new BVCU_ServerParam();

        inputMethodRelativeLayout.setOnSizeChangedListenner(new SizeChanged());

        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        startServerButton.setOnClickListener(this);
        controlStreamButton.setOnClickListener(this);
        reconnectionLayout.setOnClickListener(this);
        mHistoryButton.setOnClickListener(this);
        m28181HistoryBtn.setOnClickListener(this);
        mRtmpStartBtn.setOnClickListener(this);

        // 连续点击登录界面显示UA选项
        loginScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept, so the parent layout cannot take these touches
                // before the scroll view.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 仅SmartEye平台
                    if (0 == mcu.getMcuShareDate().getPlatformIndex()) {
                        if (clickNum == 0) {
                            layoutClickTime = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - layoutClickTime <= 500) {
                            clickNum++;
                            layoutClickTime = System.currentTimeMillis();
                        } else {
                            clickNum = 0;
                        }

                        if (clickNum == 6) {
                            mCheckBoxUA.setVisibility(View.VISIBLE);
                        } else if (clickNum == 5){
                            Toast.makeText(mcu, getString(R.string.DoubleClickToShowUAOptions), Toast.LENGTH_SHORT).show();
                        } else if(clickNum == 4){
                            Toast.makeText(mcu, getString(R.string.ClickAgainToShowUAOptions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // and its children still get the touch.
                return false;
            }
        });

        // Example: a 1920 px tall screen gives a top margin of 320 px for the input block. The
        // platform title gets 1920 / 16 = 120 px as its fourth margin argument.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputLinearLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.topMargin = dm.heightPixels / 6;
        mLinearTopMargin = layoutParams.topMargin;
        Log.i(TAG, "mLinearTopMargin---------->" + mLinearTopMargin);
        inputLinearLayout.setLayoutParams(layoutParams);
        Utils.setViewMargin(platformTitleText, 0, 0, dm.heightPixels / 16, 0);

        // The checkbox is set before its listener is attached, so restoring the saved state does
        // not write it back. Later toggles store the UA flag in shared data and show or hide the
        // UA label.
        mCheckBoxUA.setChecked(mcu.getMcuShareDate().isUaLoginEnable());
        mCheckBoxUA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mcu.getMcuShareDate().setUaLoginEnable(isChecked);
                if (isChecked) {
                    UAModelText.setVisibility(View.VISIBLE);
                } else {
                    UAModelText.setVisibility(View.GONE);
                }
            }
        });

        mLoginDefaultSuffix.setText(mcu.getMcuShareDate().getRtspDefaultSuffix());
        // org,rtsp服务器启动方式，rtsp端口设置
        mCheckDefaultPort.setChecked(mcu.getMcuShareDate().isbDefaultPort());
        mCheckDefaultPort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    defaultPortView.setVisibility(View.VISIBLE);
                    // A checked box forces port 9554 into the field. Unchecking only hides the
                    // view and leaves whatever text is there.
                    mLoginDefaultPort.setText("9554");
                    mLoginDefaultPort.clearFocus();
                } else {
                    defaultPortView.setVisibility(View.GONE);
                }
                mcu.getMcuShareDate().setbDefaultPort(isChecked);
            }
        });
        if (mCheckDefaultPort.isChecked()) {
            defaultPortView.setVisibility(View.VISIBLE);
            mLoginDefaultPort.setText("9554");
            mLoginDefaultPort.clearFocus();
        } else {
            defaultPortView.setVisibility(View.GONE);
            // With the default-port option off, the field shows the port last saved in shared
            // data. startOrEndRtspServer stores a new one there on each start.
            mLoginDefaultPort.setText(mcu.getMcuShareDate().getRtspDefaultPort() + "");
        }

        // Device-specific margin overrides come back as four-element arrays. A null result means
        // no override, and the layout defaults stay in place.
        Integer[] inputLayoutMargin = DeviceManager.getUIGlobalFeature(
                IUIFeature.LoginFragment_inputLinearLayout_setViewMargin, null);
        if (inputLayoutMargin != null) {
            Utils.setViewMargin(inputLinearLayout, inputLayoutMargin[0], inputLayoutMargin[1], inputLayoutMargin[2],
                    inputLayoutMargin[3]);
        }
        Integer[] checkBoxMargin = DeviceManager.getUIGlobalFeature(
                IUIFeature.LoginFragment_mLoginCheckBox_setViewMargin, null);
        if (checkBoxMargin != null) {
            Utils.setViewMargin(mLoginCheckBox, checkBoxMargin[0], checkBoxMargin[1], checkBoxMargin[2],
                    checkBoxMargin[3]);
        }
        Integer[] checkBoxUAMargin = DeviceManager.getUIGlobalFeature(
                IUIFeature.LoginFragment_mCheckBoxUA_setViewMargin, null);
        if (checkBoxUAMargin != null) {
            Utils.setViewMargin(mCheckBoxUA, checkBoxUAMargin[0], checkBoxUAMargin[1], checkBoxUAMargin[2],
                    checkBoxUAMargin[3]);
        }


        // Shows both configured HTTP URLs when the HTTP API manager reports a warning. Tapping the
        // banner opens HttpApiErrorDialog with showAgain set; onResume and event 3320 hide the
        // banner once the warning no longer applies.
        BVCU_CMSCFG_HttpApi httpApi = HttpApiManager.getInstance().getHttpApi();
        if (HttpApiManager.getInstance().needShowWarningInfo(mcu) && null != httpApi) {
            httpWarningLayout.setVisibility(View.VISIBLE);
            String warningStr = httpApi.szHttpUrl + " " + httpApi.szHttpsUrl;
            httpWarningText.setText(warningStr);
            httpWarningLayout.setOnClickListener(view -> {

                Intent intent = new Intent(mcu, HttpApiErrorDialog.class);
                intent.putExtra("showAgain", true);
                startActivity(intent);
            });
        }

        // Starts a reachability check for the prefilled address and port, so an unreachable port
        // is shown in red before the user presses login.
        if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
            checkPortAllAction(mLoginEditIp.getText().toString().trim(), mLoginEditPort.getText().toString().trim());
        } else if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
            checkPortAllAction(mLoginEdit28181Ip.getText().toString().trim(), mLoginEdit28181Port.getText().toString()
                    .trim());
        }
    }

    /**
     * 获取最后一个登录成功的历史登录信息，显示在登录界面
     */
    private void setMiviBexLoginInfo() {
        // The helper is created once and reused by the later history reads in historyClick and
        // onEvent.
        if (dbHelper == null) {
            dbHelper = new MCUDBHelper(getActivity());
        }
        HistoryDBTools history = new HistoryDBTools(dbHelper);
        infoList = history.getAllLoginInfo();
        history.close();
        LoginInfoEntity info = new LoginInfoEntity();
        if (infoList.size() > 0) {

            int pos = getLastLoginPositionFromSQL();
            info = infoList.get(pos);
            if (SERVER_NAME_28181.equals(info.getServerName())) { //28181历史，直接返回
                return;
            }
            mLoginEditIp.setText(info.getServerIP());
            mLoginEditName.setText(info.getUserName());
            mLoginEditPassword.setText(info.getUserPassword());
            mLoginEditPort.setText(info.getServerPort());
            mLoginEditHistory.setText(getHistoryText(info));
            if (!TextUtils.isEmpty(info.getUserPassword())) {
                mLoginCheckBox.setChecked(true);
            }
        }
    }

    /**
     * 判断是否有输入过登录信息
     *
     * @return
     */
    private boolean hasLoginInfo() {
        return !TextUtils.isEmpty(mLoginEditIp.getText()) && !TextUtils.isEmpty(mLoginEditPort.getText())
                && !TextUtils.isEmpty(mLoginEditName.getText()) && !TextUtils.isEmpty(mLoginEditPassword.getText());
    }

    public BVCU_ServerParam getServerParam() {
        return serverParam;
    }

    /**
     * Each branch compares the clicked view's id, so exactly one matching action runs. Every
     * button here first passes the shared 800 ms throttle.
     */
    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if (!isClickable()) return;

        // 登录按钮
        if (v.getId() == loginButton.getId()) {
            // Login is refused unless the CPermission unit reports that the audio permission check
            // passed.
            CPermission cPermission =
                    (CPermission) SysMgr.getInst().getUnit(CPermission.class.getName());
            if (!cPermission.audioCheckPermission(getActivity())) {
                ToastUtils.showToastInCenter(getActivity(),
                        getActivity().getString(R.string.PermissionsDoNotGetComplete));
                return;
            }

            login();
        }
        if (v.getId() == startServerButton.getId()) {
            startOrEndRtspServer();
        }
        // Stream control needs a running RTSP server, detected by a non-empty server URL in shared
        // data. It then flips the stream flag, swaps the button label and background, and tells
        // BVRtspServer to start or stop the stream.
        if (v.getId() == controlStreamButton.getId()) {
            if (TextUtils.isEmpty(mcu.getMcuShareDate().getRtspServerUrl())) {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.StartRtspServerFirst));
                return;
            }
            if (mcu.getMcuShareDate().isbStartStream()) {
                mcu.getMcuShareDate().setbStartStream(false);
                controlStreamButton.setText(getActivity().getString(R.string.StartStream));
                controlStreamButton.setBackground(getResources().getDrawable(R.drawable.bw_main_btn));
                BVRtspServer.getInstance().OnStopStream();
            } else {
                mcu.getMcuShareDate().setbStartStream(true);
                controlStreamButton.setText(getActivity().getString(R.string.StopStream));
                controlStreamButton.setBackground(getResources().getDrawable(R.drawable.main_btn_cancel));
                BVRtspServer.getInstance().OnStartStream();
            }
        }
        // Manual logout. The login flag is cleared and the hand-movement flag is set before the
        // failure broadcast, so a later failure event in onEvent does not bring back the reconnect
        // controls.
        if (v.getId() == cancelButton.getId()) {
            BVLog.d(TAG, "手动注销");
            loginButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            reconnectionLayout.setVisibility(View.GONE);
            mcu.getMcuShareDate().setLogin(false);
            mcu.getMcuShareDate().setHandMovementLogout(true);
            Utils.sendBroadcast(getActivity(), "mpu.login.fail");
            // For 28181 only the SDK logout runs, with a logout dialog that closes itself. The
            // other branch clears the cached user, conference, query and file data, logs out the
            // connection and posts event 404, which this fragment receives to refresh its buttons
            // and close any dialog.
            if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                BV28181.getSDK().logout();
                showLogoutWaitDialog();
            } else {
                AddUserActivity.addUserListForResult.clear();
                ConfObserver.clearAllListsAboutConf();
                BVCU_QueryCmdEvent.clear();
                mcu.setLastGroupConfID("");
                UserObserver.clearAllArrayList();
                FileSync2.getInstance(getActivity()).clearCache();
                mcu.getSession().removeAllPUChannelInfo();
                UserObserver.clearAlertingList();
                UserObserver.clearUserInfo();
                mcu.getConnection().logout();
                EventBus.getDefault().post(new EventBusMessage(404));
            }
        }
        if (v.getId() == reconnectionLayout.getId()) {
            reconnectCancel();
        }
        if (v.getId() == mHistoryButton.getId()) {
            historyClick(mLoginEditHistory);
        }
        if (v.getId() == m28181HistoryBtn.getId()) {
            historyClick(mLogin28181EditHistory);
        }
        // The action depends on the button's current label: the start label starts the push and
        // the end label stops it. Event 901 updates the label later. An empty URL makes a start
        // click do nothing.
        if (v.getId() == mRtmpStartBtn.getId()) {
            if (getActivity().getString(R.string.StartRtspServer).equals(mRtmpStartBtn.getText().toString())) {
                if (TextUtils.isEmpty(mLoginRtmpEdit.getText().toString())) {
                    return;
                }
                mcu.getConnection().startRtmp(mLoginRtmpEdit.getText().toString());
            } else if (getActivity().getString(R.string.EndRtspServer).equals(mRtmpStartBtn.getText().toString())) {
                mcu.getConnection().stopRtmp();
            }
        }

    }

    /**
     * 距上次点击不超过800毫秒则认为是快速点击
     *
     * @return
     */
    private boolean isClickable() {
        if (System.currentTimeMillis() - btnClickTime > 800) {
            btnClickTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared entry for manual and QR-code logins. When UA login is on, the stored authorization
     * status must be success. The network must be available. Then it dispatches to login28181 for
     * platform index 1 and to loginClick for every other index.
     */
    private void login() {
        if (mcu.getMcuShareDate().isUaLoginEnable()
                && mcu.getAuthEntity().getAuthStatus() != AuthEntity.AUTH_STATUS_SUCCESS) {
            String error = AuthError.getInstance(mcu).getError(mcu.getAuthEntity().getAuthStatus());
            ToastUtils.showToastInCenter(getActivity(), mcu.getString(R.string.AuthFailed) + ">" + error);
            return;
        }
        if (!NetworkTools.isNetworkAvailable(getActivity())) {
            ToastUtils.showToastInCenter(getActivity(), getActivity().getString(R.string.soft_update_no_network));
            return;
        }
        BVLog.d(TAG, "手动点击登录按钮");
        if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
            Log.d(TAG, "登录28181");
            login28181();
        } else {
            Log.d(TAG, "登录SmartEye");
            loginClick();
        }
    }

    /**
     * 重新连接转手动登陆
     */
    private void reconnectCancel() {
        BVLog.d(TAG, "重连中,手动取消");
        mcu.getMcuShareDate().setHandMovementLogout(true);
        if (mcu.getConnection() != null
                && mcu.getConnection().getHandler().hasMessages(MainService.LOGIN)) {
            mcu.getConnection().getHandler().removeMessages(MainService.LOGIN);
        }
        loginButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        reconnectionLayout.setVisibility(View.GONE);
        if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
            BV28181.getSDK().logout();
        } else {
            AddUserActivity.addUserListForResult.clear();
            ConfObserver.clearAllListsAboutConf();
            BVCU_QueryCmdEvent.clear();
            mcu.setLastGroupConfID("");
            UserObserver.clearAllArrayList();
            FileSync2.getInstance(getActivity()).clearCache();
            mcu.getSession().removeAllPUChannelInfo();
            mcu.getConnection().logout();
            EventBus.getDefault().post(new EventBusMessage(404));
            // On this path the login flag is cleared after the connection logout and cache
            // clearing, whereas the cancel button clears it before logging out.
            mcu.getMcuShareDate().setLogin(false);
            Utils.sendBroadcast(getActivity(), "mpu.login.fail");
        }
    }

    public Button getLoginButton() {
        return loginButton;
    }

    /**
     * 返回最后一个历史登录成功记录的位置
     *
     * @return
     */
    private int getLastLoginPositionFromSQL() {
        String ip = shared.getString("loginIP", "");
        String name = shared.getString("loginName", "");
        for (int i = 0; i < infoList.size(); i++) {
            if (ip.trim().equals(infoList.get(i).getServerIP().trim())
                    && name.trim().equals(infoList.get(i).getUserName().trim())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 填入扫码得到的数据并登录
     *
     * @param serverParam
     */
    public void updateLoginData_ScanQrCode(BVCU_ServerParam serverParam) {
        mLoginEditIp.setText(serverParam.szServerAddr);
        mLoginEditPort.setText(String.valueOf(serverParam.iServerPort));
        mLoginEditName.setText(serverParam.szUserName);
        mLoginEditPassword.setText(serverParam.szPassword);
        if (!TextUtils.isEmpty(serverParam.szClientID)) {
            if (serverParam.szClientID.contains("UA")) {
                mCheckBoxUA.setChecked(true);
            } else {
                mCheckBoxUA.setChecked(false);
            }
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            cancelButton.performClick();
        } else if (reconnectionLayout.getVisibility() == View.VISIBLE) {
            reconnectionLayout.performClick();
        }
        //启动login
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginButton.getVisibility() == View.VISIBLE) {
                    login();
                }
            }
        }, 500);
    }

    /**
     * Unlike the user-name variant, no logout is simulated. If a 28181 session is active the login
     * button stays hidden, so the delayed check skips the login.
     */
    public void updateLoginData_ScanQrCode28181(Login28181Param login28181Param) {
        mLoginEdit28181Ip.setText(login28181Param.getServerIpAddr());
        mLoginEdit28181Port.setText(String.valueOf(login28181Param.getServerPort()));
        //启动登录
        new Handler().postDelayed(() -> {
            if (loginButton.getVisibility() == View.VISIBLE) {
                login();
            }
        }, 500);
    }

    /**
     * 通过用户名密码登陆
     */
    private void loginClick() {

        serverParam.szServerAddr = mLoginEditIp.getText().toString().trim();
        if (TextUtils.isEmpty(serverParam.szServerAddr)) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.LoginInfoToast));
            return;
        }
        if (TextUtils.isEmpty(mLoginEditPort.getText().toString().trim())) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.LoginInfoToast));
            return;
        }
        serverParam.iServerPort = Integer.parseInt(mLoginEditPort.getText().toString().trim());
        serverParam.szUserName = mLoginEditName.getText().toString().trim();
        if (TextUtils.isEmpty(serverParam.szUserName)) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.LoginInfoToast));
            return;
        }
        serverParam.szPassword = mLoginEditPassword.getText().toString().trim();
        if (TextUtils.isEmpty(serverParam.szPassword)) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.LoginInfoToast));
            return;
        }

        // 根据切换开关设置UserAgent
        if (loginSwitch.getmSwtich() == 1) {
            serverParam.szUserAgent = "monitor";
        } else {
            serverParam.szUserAgent = "manager";
        }

        // Stores the typed address before any resolution, because the resolving thread below
        // overwrites serverParam.szServerAddr.
        ip = serverParam.szServerAddr;

        checkPortAllAction(mLoginEditIp.getText().toString().trim(), mLoginEditPort.getText().toString().trim());


        // An address containing letters needs a name lookup, which does network I/O and so runs on
        // a new thread. Because that thread cannot touch views, it posts event 2503 and onEvent
        // shows the wait dialog on the main thread.
        if (BVCommonUtils.containLetter(serverParam.szServerAddr)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serverParam.szServerAddr = BVCommonUtils.domainToIpAddress(serverParam.szServerAddr);
                    PULoginConfig.getInstance(getActivity()).setCuClientID(serverParam);
                    mcu.setBvpuServerParam(PULoginConfig.getInstance(getActivity()).getPUServerParam(serverParam));
                    mcu.setServerParam(serverParam);
                    int result = mcu.getConnection().login(serverParam, mcu.getBvpuServerParam());
                    mcu.getMcuShareDate().setHandMovementLogout(false);
                    // 结果为-65522时不显示等待框
                    if (result != BVCU_Result.BVCU_RESULT_E_AUTHORIZE_FAILED) {
                        EventBus.getDefault().post(new EventBusMessage(2503));
                    }

                }
            }).start();

        } else {
            // A literal address needs no lookup, so the same parameter setup and connection login
            // run on the calling thread and the dialog is shown directly.
            PULoginConfig.getInstance(getActivity()).setCuClientID(serverParam);
            mcu.setBvpuServerParam(PULoginConfig.getInstance(getActivity()).getPUServerParam(serverParam));
            mcu.setServerParam(serverParam);
            UserObserver.clearAlertingList();
            int result = mcu.getConnection().login(mcu.getServerParam(), mcu.getBvpuServerParam());
            mcu.getMcuShareDate().setHandMovementLogout(false);
            // 结果为-65522时不显示等待框
            if (result != BVCU_Result.BVCU_RESULT_E_AUTHORIZE_FAILED) {
                showLoginWaitDialog();
            }
        }

    }

    /**
     * 28181登陆
     */
    private void login28181() {

        if(TextUtils.isEmpty(mLoginEdit28181Ip.getText().toString().trim())
                || TextUtils.isEmpty(mLoginEdit28181Port.getText().toString().trim())){
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.LoginInfoToast));
            return;
        }
        if (!AuthUtils.check_28181(mcu)) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.AuthFail));
            return;
        }
        // 获取输入的登录信息
        mcu.getMcuShareDate().getLogin28181Param().setServerIpAddr(mLoginEdit28181Ip.getText().toString().trim());
        mcu.getMcuShareDate().getLogin28181Param()
                .setServerPort(Integer.valueOf(mLoginEdit28181Port.getText().toString().trim()));
        MCUSaveConfig.getInstance(getActivity()).save28181Config();
        checkPortAllAction(mLoginEdit28181Ip.getText().toString().trim(), mLoginEdit28181Port.getText().toString()
                .trim());
        showLoginWaitDialog();
        new DefaultAsyncTask(mcu, this).execute();

    }

    /**
     * Static class holding the fragment only through a WeakReference, so an unfinished login does
     * not keep a destroyed fragment alive. The result handling then skips closing the dialog if
     * the fragment is gone.
     */
    private static class DefaultAsyncTask extends AsyncTask<Void, Void, Integer>{

        private final MCUApplication mcu;
        private WeakReference<LoginFragment> weakReference;

        public DefaultAsyncTask(MCUApplication mcu, LoginFragment fragment) {
            this.mcu = mcu;
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int result = BV28181.getSDK().login(Utils.get28181LoginParam(mcu));
            mcu.getMcuShareDate().setHandMovementLogout(false);
            Log.d("LoginFragment", "Login 28181 result : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            LoginFragment fragment = weakReference.get();
            if (integer == -65522) {
                ToastUtils.showToast(mcu, mcu.getString(R.string.AuthFail));
                if (null != fragment){
                    fragment.closeWaitDialog();
                }
            } else if (integer != 0) {
                ToastUtils.showToast(mcu, mcu.getString(R.string.LoginFail) + " result : " + integer);
                if (null != fragment){
                    fragment.closeWaitDialog();
                }
            }
            super.onPostExecute(integer);
        }
    }

    /**
     * Closes any previous dialog so waitDialog refers to a single dialog. Its cancel button logs
     * out the 28181 SDK for index 1 or the connection for index 0. commitAllowingStateLoss lets
     * the dialog be added even after the activity has saved its state, and a detached fragment
     * with no fragment manager shows nothing.
     */
    private void showLoginWaitDialog() {
        closeWaitDialog();
        waitDialog = new WaitDialog();
        waitDialog.setCancelBtnText(getString(R.string.cancelLogin));
        waitDialog.setOnCancelBtnClickListener(() -> {
           if (mcu.getMcuShareDate().getPlatformIndex() == 1){
               BV28181.getSDK().logout();
           } else if (mcu.getMcuShareDate().getPlatformIndex() == 0){
               mcu.getConnection().logout();
           }
           waitDialog.dismiss();
        });
        if (null != getFragmentManager()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(waitDialog, "login");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The logout dialog has no outcome event of its own, so it closes itself after 3000 ms. The
     * captured reference makes the timer close it only if no newer dialog has replaced it in the
     * meantime.
     */
    private void showLogoutWaitDialog() {
        closeWaitDialog();
        waitDialog = new WaitDialog();
        waitDialog.setCancelBtnText(getString(R.string.LoggingOut));
        if (null != getFragmentManager()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(waitDialog, "logout");
            transaction.commitAllowingStateLoss();
        }
        final WaitDialog currentDialog = waitDialog;
        new Handler().postDelayed(() -> {
            if (currentDialog == waitDialog) {
                closeWaitDialog();
            }
        }, 3000);
    }

    /**
     * Clears the field only when the dialog is showing. A dialog that is not yet shown stays
     * referenced, and the next show call or event handled in onEvent tries again.
     */
    private void closeWaitDialog() {
        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /*
     * rtsp功能:停止或启动rtsp_server
     */
    private void startOrEndRtspServer() {
        Log.d(TAG, "···startOrEndRtspServer···");
        if (mcu.getAuthEntity().getAuthStatus() != AuthEntity.AUTH_STATUS_SUCCESS) {
            String error = AuthError.getInstance(mcu).getError(mcu.getAuthEntity().getAuthStatus());
            ToastUtils.showToast(mcu, mcu.getString(R.string.AuthFailed) + ">" + error);
            return;
        }
        if (!NetworkTools.isNetworkAvailable(mcu)
                && mcu.getString(R.string.StartRtspServer).equals(startServerButton.getText().toString())) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.soft_update_no_network));
            return;
        }
        // The port is stored with Short.parseShort, so values above 32767 are refused here.
        // Example: 9554 passes, while 40000 shows the invalid-port toast.
        if (mcu.getString(R.string.StartRtspServer).equals(startServerButton.getText().toString())
                && (TextUtils.isEmpty(mLoginDefaultPort.getText().toString().trim())
                || Integer.parseInt(mLoginDefaultPort.getText().toString().trim()) > 32767)) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.InvalidPort));
            return;
        }

        if (mcu.getString(R.string.StartRtspServer).equals(startServerButton.getText().toString())) {
            mcu.getMcuShareDate().setRtspDefaultPort(Short.parseShort(mLoginDefaultPort.getText().toString().trim()));
            mcu.getMcuShareDate().setRtspDefaultSuffix(mLoginDefaultSuffix.getText().toString().trim());
            // A result of 0 only flips the button. The URL and connection count come later through
            // event 951, so they are not set here.
            int result = mcu.getConnection().startRtspServer();
            if (result == 0) {
                startServerButton.setText(mcu.getString(R.string.EndRtspServer));
                startServerButton.setBackground(getResources().getDrawable(R.drawable.main_btn_cancel));
                Log.d(TAG, "start RtspServer success");
            } else {
                Log.e(TAG, "start RtspServer fail");
                ToastUtils.showToast(mcu, "Start Rtsp_server failed. [" + result + "]");
            }
        } else if (mcu.getString(R.string.EndRtspServer).equals(startServerButton.getText().toString())) {
            // Stopping resets the URL to empty and the connection count to 0 without waiting for a
            // result.
            mcu.getConnection().stopRtspServer();
            startServerButton.setText(mcu.getString(R.string.StartRtspServer));
            startServerButton.setBackground(mcu.getResources().getDrawable(R.drawable.bw_main_btn));
            rtspUrlText.setText("URL：");
            rtspConnectedNumberText.setText(mcu.getString(R.string.ConnectNumber) + "0");
        }
    }

    /**
     * EventBus delivers these events on the main thread, so background login code posts here to
     * change views. Array slots and their types depend on the message code, and the casts assume
     * the poster used that layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        int type = event.getMessageType();
        switch (type) {
            // Slot 0 is a success flag. On success, a user name in serverParam means this fragment
            // started the login, so its own parameters are saved; otherwise the application's
            // current parameters are saved instead. On failure, slot 1 holds an error code, and
            // the buttons are refreshed unless the user logged out manually or the code is one of
            // the two excluded ones. The dialog is closed in every case.
            case 403:
                if ((Boolean) event.getObjectArray()[0]) {
                    Log.d(TAG, "收到广播true");
                    // 无论登录是不是用二维码，都会给serverParam赋值
                    if (serverParam != null && serverParam.szUserName != null && !serverParam.szUserName.equals("")) {
                        setLoginShareInfo();
                        mcu.setServerParam(serverParam);
                    } else {
                        setLoginShareInfoForData(mcu.getServerParam());
                        mcu.setServerParam(mcu.getServerParam());
                    }
                    setLoginRecordInfo();
                } else {
                    Log.d(TAG, "收到广播false");
                    int errorCode = (Integer) event.getObjectArray()[1];
                    if (!mcu.getMcuShareDate().isHandMovementLogout() && errorCode != BVCU_Result.BVCU_RESULT_E_AUTHORIZE_FAILED
                            && errorCode != BVCU_Result.BVCU_RESULT_E_AAA_OBJECTNOTFOUND) {
                        showCancelButton();
                    }
                }
                closeWaitDialog();
                break;
            // Posted by this fragment's own logout paths, and by any other poster of this code, to
            // refresh the buttons and close the dialog.
            case 404:
                showCancelButton();
                closeWaitDialog();
                break;
            // Slot 0 is a 28181 status: 1 refreshes the buttons and records 28181 history, -1
            // shows the reconnect controls, and 2 shows them only when the logout was not manual.
            // Any other value just closes the dialog.
            case 902:
                int status = (Integer) event.getObjectArray()[0];
                if (status == 1) {
                    showCancelButton();
                    set28181LoginRecordInfo();
                } else if (status == -1) {
                    showReconnectLayout();
                } else if (status == 2) {
                    if (!mcu.getMcuShareDate().isHandMovementLogout()) {
                        showReconnectLayout();
                    } else {
                        showLoginLayout();
                    }

                }
                closeWaitDialog();
                break;
            // A history row was edited. If it is the selected one, the visible history text
            // switches to its alias, or to its text when there is no alias, in the field for the
            // current platform. The cached list is reloaded either way.
            case 405:
                // 获取更新后的该条历史记录
                LoginHistoryAdapterEntity updateEntity = (LoginHistoryAdapterEntity) event.getObjectArray()[0];
                if (updateEntity.isSelected()) {
                    String showText;
                    if (TextUtils.isEmpty(updateEntity.getServerAlias())) {
                        showText = updateEntity.getText();
                    } else {
                        showText = updateEntity.getServerAlias();
                    }
                    if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                        mLogin28181EditHistory.setText(showText);
                    } else {
                        mLoginEditHistory.setText(showText);
                    }
                }
                HistoryDBTools sqListHistory = new HistoryDBTools(dbHelper);
                infoList = sqListHistory.getAllLoginInfo();
                sqListHistory.close();
                break;
            // Comes from the domain-resolving thread in loginClick, which cannot show the dialog
            // itself.
            case 2503:
                showLoginWaitDialog();
                break;

            case 2504:
                updateLoginInfoUi();
                break;
            // The view and activity checks guard against events that arrive after the views are
            // gone.
            case 951:
                if (rtspUrlText == null || rtspConnectedNumberText == null || getActivity() == null) return;
                rtspUrlText.setVisibility(View.VISIBLE);
                rtspUrlText.setText("URL：" + mcu.getMcuShareDate().getRtspServerUrl());
                rtspConnectedNumberText.setVisibility(View.VISIBLE);
                rtspConnectedNumberText.setText(mcu.getString(R.string.ConnectNumber)
                        + mcu.getMcuShareDate().getRtspConnectNumber());
                break;
            // Applies only in RTMP mode: 1 shows the end label and 0 the start label, which
            // onClick later reads to choose between starting and stopping.
            case 901:
                if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
                    int arg1 = (int) event.getObjectArray()[0];
                    if (arg1 == 1) {
                        mRtmpStartBtn.setText(getActivity().getString(R.string.EndRtspServer));
                        mRtmpStartBtn.setBackground(getResources().getDrawable(R.drawable.main_btn_cancel));
                    } else if (arg1 == 0) {
                        mRtmpStartBtn.setText(getActivity().getString(R.string.StartRtspServer));
                        mRtmpStartBtn.setBackground(getResources().getDrawable(R.drawable.bw_main_btn));
                    }
                }
                break;
            case 3320:
                if (httpWarningLayout.getVisibility() == View.VISIBLE
                        && !HttpApiManager.getInstance().needShowWarningInfo(mcu)) {
                    httpWarningLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * 调入登陆历史记录
     *
     * @param mLoginHistoryEdit
     */
    private void historyClick(final EditText mLoginHistoryEdit) {
        HistoryDBTools sqListHistory = new HistoryDBTools(dbHelper);
        infoList = sqListHistory.getAllLoginInfo();
        sqListHistory.close();
        final ArrayList<LoginInfoEntity> infoListShow = new ArrayList<LoginInfoEntity>();
        for (int i = 0; i < infoList.size(); i++) {
            if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                if (SERVER_NAME_28181.equals(infoList.get(i).getServerName()))
                    infoListShow.add(infoList.get(i));
            } else if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                if (!SERVER_NAME_28181.equals(infoList.get(i).getServerName()))
                    infoListShow.add(infoList.get(i));
            }
        }
        LoginHistoryDialog dialog = new LoginHistoryDialog(getActivity(), infoListShow, mLoginHistoryEdit.getText()
                .toString());
        dialog.show();
        dialog.setOnItemClickListener(new LoginHistoryDialog.OnItemClickListener() {
            @Override
            public void onItemClick(LoginHistoryDialog dlg, int position) {
                LoginInfoEntity entity = infoListShow.get(position);
                if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                    mLogin28181EditHistory.setText(getHistoryText(entity));
                    mLoginEdit28181Ip.setText(entity.getServerIP());
                    mLoginEdit28181Port.setText(entity.getServerPort());
                } else if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                    mLoginEditHistory.setText(getHistoryText(entity));
                    mLoginEditIp.setText(entity.getServerIP());
                    mLoginEditPort.setText(entity.getServerPort());
                    mLoginEditName.setText(entity.getUserName());
                    mLoginEditPassword.setText(entity.getUserPassword());
                    if (null != entity.getUserPassword() && !entity.getUserPassword().equals("")) {
                        mLoginCheckBox.setChecked(true);
                    }
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * 实时更新登录的记录信息
     */
    private void setLoginRecordInfo() {
        if (ip != null && !"".equals(ip)) {
            mcu.getServerParam().szServerAddr = ip;
        }
        HistoryDBTools sqlHistory = new HistoryDBTools(dbHelper);
        LoginInfoEntity info = new LoginInfoEntity();
        info.setServerIP(mcu.getServerParam().szServerAddr);
        info.setServerPort(mcu.getServerParam().iServerPort + "");
        info.setUserName(mcu.getServerParam().szUserName);
        if (mLoginCheckBox.isChecked()) {
            info.setUserPassword(mcu.getServerParam().szPassword);
        } else {
            info.setUserPassword("");
        }
        info.setServerName(info.getServerIP() + ":" + info.getUserName());
        boolean isExist = false;
        // Looks only at the cached infoList, so a row added since the last reload is not found and
        // gets inserted again.
        for (LoginInfoEntity entity : infoList) {
            if (entity.getServerName().equals(info.getServerName())) {
                isExist = true;
                info.setServerAlias(entity.getServerAlias());
                break;
            }
        }
        if (isExist) {
            sqlHistory.update(info);
        } else {
            sqlHistory.insert(info);
        }
        sqlHistory.close();
    }

    /**
     * 除了密码外的其他数据
     */
    private void setLoginShareInfo() {
        if (ip != null && !"".equals(ip)) {
            serverParam.szServerAddr = ip;
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("loginIP", serverParam.szServerAddr);
        editor.putString("loginPort", serverParam.iServerPort + "");
        editor.putString("loginName", serverParam.szUserName);
        editor.commit();
    }

    /**
     * 保存指定参数中除密码外的登录数据
     */
    private void setLoginShareInfoForData(BVCU_ServerParam serverParam) {
        if (ip != null && !"".equals(ip)) {
            serverParam.szServerAddr = ip;
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("loginIP", serverParam.szServerAddr);
        editor.putString("loginPort", serverParam.iServerPort + "");
        editor.putString("loginName", serverParam.szUserName);
        editor.commit();
    }

    /**
     * Records a 28181 login keyed by the marker name plus address and port compared as strings. An
     * existing row is left unchanged, and its alias is copied only so the history field below
     * shows the alias.
     */
    public void set28181LoginRecordInfo() {
        HistoryDBTools sqlHistory = new HistoryDBTools(dbHelper);
        infoList = sqlHistory.getAllLoginInfo();
        LoginInfoEntity info = new LoginInfoEntity();
        info.setServerIP(mcu.getMcuShareDate().getLogin28181Param().getServerIpAddr());
        info.setServerPort(mcu.getMcuShareDate().getLogin28181Param().getServerPort() + "");
        info.setUserName("");
        info.setUserPassword("");
        info.setServerName(SERVER_NAME_28181);
        boolean isExist = false;
        for (LoginInfoEntity entity : infoList) {
            if (SERVER_NAME_28181.equals(entity.getServerName())
                    && entity.getServerIP().equals(info.getServerIP())
                    && entity.getServerPort().equals(info.getServerPort())) {
                isExist = true;
                info.setServerAlias(entity.getServerAlias());
                break;
            }
        }
        if (!isExist) {
            sqlHistory.insert(info);
        }
        sqlHistory.close();
        mLogin28181EditHistory.setText(getHistoryText(info));

    }

    /**
     * 显示取消按钮
     */
    public void showCancelButton() {
        if (mcu.getMcuShareDate().getPlatformIndex() == 2
                || mcu.getMcuShareDate().getPlatformIndex() == 3) {
            return;
        }
        if (mcu.getMcuShareDate().isLogin()) {
            loginButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            reconnectionLayout.setVisibility(View.GONE);
        } else {
            if (!mcu.getMcuShareDate().isHandMovementLogout()) {
                if (mcu.getMcuShareDate().isReconnection()) {
                    reconnectionLayout.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);

                } else {
                    boolean canReconnection = false;
                    // For 28181, reconnecting needs a non-empty saved address and a non-zero port;
                    // for index 0 it needs all four login fields filled. Any other index never
                    // reconnects.
                    if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                        if (!TextUtils.isEmpty(mcu.getMcuShareDate().getLogin28181Param().getServerIpAddr())
                                && 0 != mcu.getMcuShareDate().getLogin28181Param().getServerPort()) {
                            canReconnection = true;
                        }
                    } else if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                        canReconnection = hasLoginInfo();
                    }

                    if (canReconnection && mcu.getMcuShareDate().isAutoLogin()) {
                        reconnectionLayout.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                    } else {
                        reconnectionLayout.setVisibility(View.GONE);
                        loginButton.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                reconnectionLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setVisibility(View.GONE);
            httpWarningLayout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Shown while a 28181 reconnect is pending or after a non-manual drop, as decided in onEvent.
     */
    public void showReconnectLayout() {
        loginButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        reconnectionLayout.setVisibility(View.VISIBLE);
    }

    public void showLoginLayout() {
        loginButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        reconnectionLayout.setVisibility(View.GONE);
    }

    /**
     * Unregistering stops events from reaching a destroyed fragment, and the login parameters are
     * saved before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        MCUSaveConfig.getInstance(getActivity()).saveLoginParam();
        super.onDestroy();
    }

    /**
     * Checks the HTTP banner again on each resume, for example after returning from
     * HttpApiErrorDialog, and hides it once the warning no longer applies.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (httpWarningLayout.getVisibility() == View.VISIBLE
                && !HttpApiManager.getInstance().needShowWarningInfo(mcu)) {
            httpWarningLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the visibility of every mode-specific control for the current platform index. Events
     * call it again through 2504 when the mode changes. Index 0 also reloads the user-name
     * history, and index 1 fills the 28181 fields only when the saved address is non-empty and the
     * port is non-zero.
     */
    private void updateLoginInfoUi() {
        if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
            if (mcu.getMcuShareDate().isUaLoginEnable()) {
                UAModelText.setVisibility(View.VISIBLE);
            } else {
                UAModelText.setVisibility(View.GONE);
            }
            mLoginCheckBox.setVisibility(View.VISIBLE);
            inputLinearLayout.setVisibility(View.VISIBLE);
            login28181Layout.setVisibility(View.GONE);
            platformTitleText.setVisibility(View.GONE);

            rtspUrlText.setVisibility(View.GONE);
            rtspConnectedNumberText.setVisibility(View.GONE);
            rtmpLayout.setVisibility(View.GONE);
            mRtmpStartBtn.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            startServerButton.setVisibility(View.GONE);
            rtspPortLayout.setVisibility(View.GONE);
            mCheckDefaultPort.setVisibility(View.GONE);
            setMiviBexLoginInfo();
        } else if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
            mCheckBoxUA.setVisibility(View.GONE);
            UAModelText.setVisibility(View.GONE);
            mLoginCheckBox.setVisibility(View.GONE);
            inputLinearLayout.setVisibility(View.GONE);
            login28181Layout.setVisibility(View.VISIBLE);
            platformTitleText.setVisibility(View.VISIBLE);
            platformTitleText.setText(getActivity().getString(R.string._28181));
            loginButton.setVisibility(View.VISIBLE);
            startServerButton.setVisibility(View.GONE);
            rtspPortLayout.setVisibility(View.GONE);
            mCheckDefaultPort.setVisibility(View.GONE);
            rtspUrlText.setVisibility(View.GONE);
            rtspConnectedNumberText.setVisibility(View.GONE);
            rtmpLayout.setVisibility(View.GONE);
            mRtmpStartBtn.setVisibility(View.GONE);
            String sz28181Ip = mcu.getMcuShareDate().getLogin28181Param().getServerIpAddr();
            int port28181 = mcu.getMcuShareDate().getLogin28181Param().getServerPort();
            if (!TextUtils.isEmpty(sz28181Ip) && 0 != port28181) {
                mLoginEdit28181Ip.setText(sz28181Ip);
                mLoginEdit28181Port.setText(String.valueOf(port28181));
                MCUDBHelper dbHelper = new MCUDBHelper(mcu);
                HistoryDBTools history = new HistoryDBTools(dbHelper);
                // Looks up the saved 28181 row so its alias can be shown. Without a row the field
                // shows "address:port".
                LoginInfoEntity info = history.get28181LoginInfo(sz28181Ip, String.valueOf(port28181));
                if (null == info) {
                    mLogin28181EditHistory.setText(sz28181Ip + ":" + port28181);
                } else {
                    mLogin28181EditHistory.setText(getHistoryText(info));
                }
                history.close();
            }

        } else if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
            mCheckBoxUA.setVisibility(View.GONE);
            UAModelText.setVisibility(View.GONE);
            mLoginCheckBox.setVisibility(View.GONE);
            inputLinearLayout.setVisibility(View.GONE);
            login28181Layout.setVisibility(View.GONE);
            rtmpLayout.setVisibility(View.GONE);
            mRtmpStartBtn.setVisibility(View.GONE);
            platformTitleText.setVisibility(View.VISIBLE);
            platformTitleText.setText(getActivity().getString(R.string.OnvifServer));
            loginButton.setVisibility(View.GONE);
            startServerButton.setVisibility(View.VISIBLE);
            rtspPortLayout.setVisibility(View.VISIBLE);
            rtspUrlText.setVisibility(View.VISIBLE);
            rtspConnectedNumberText.setVisibility(View.VISIBLE);
            rtspUrlText.setText("URL：");
            rtspConnectedNumberText.setText(getActivity().getString(R.string.ConnectNumber) + "0");
            mCheckDefaultPort.setVisibility(View.VISIBLE);
        } else if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
            mCheckBoxUA.setVisibility(View.GONE);
            UAModelText.setVisibility(View.GONE);
            mLoginCheckBox.setVisibility(View.GONE);
            inputLinearLayout.setVisibility(View.GONE);
            login28181Layout.setVisibility(View.GONE);
            platformTitleText.setVisibility(View.VISIBLE);
            platformTitleText.setText("RTMP");
            loginButton.setVisibility(View.GONE);
            startServerButton.setVisibility(View.GONE);
            rtspPortLayout.setVisibility(View.GONE);
            rtmpLayout.setVisibility(View.VISIBLE);
            mRtmpStartBtn.setVisibility(View.VISIBLE);
            mLoginRtmpEdit.setText(mcu.getMcuShareDate().getSzRtmpUrl());
            mCheckDefaultPort.setVisibility(View.GONE);
            rtspUrlText.setVisibility(View.GONE);
            rtspConnectedNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the input block up by setting its top margin to 10 when the layout reports a size
     * change, and restores the margin computed in initAction when it reports none.
     */
    private class SizeChanged implements InputMethodRelativeLayout.OnSizeChangedListenner {
        @Override
        public void onSizeChange(boolean sizeChange, int w, int h) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputLinearLayout.getLayoutParams();
            if (sizeChange) {
                layoutParams.topMargin = 10;
            } else {
                layoutParams.topMargin = mLinearTopMargin;
            }
            inputLinearLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Opens a plain TCP connection with a 5000 ms timeout and treats any exception, including an
     * unresolvable host, as unreachable. The socket is closed in every case. This blocks, so it is
     * only called from CheckPortTask's background method.
     */
    private boolean checkPortReachable(String ip, int port) {
        Socket socket = null;
        boolean status = false;
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, 5000);
            status = true;
            Log.d(TAG, "port reachable");
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
            Log.d(TAG, "checkPort error:" + e.getMessage());
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                    Log.d(TAG, "socket close");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    /**
     * Skips the check when there is no network, when either value is empty, or when already logged
     * in. The thread pool executor lets several checks run at once instead of queueing behind
     * other AsyncTasks.
     */
    private void checkPortAllAction(String ip, String port) {
        if(!NetworkTools.isNetworkAvailable(mcu)){
            return;
        }
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            return;
        } else {
            if (mcu.getMcuShareDate().isLogin()) {
                return;
            }
            new CheckPortTask(ip, Integer.parseInt(port)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Non-static inner task that colors the port field of the current platform: black when the
     * connection succeeded and red when it failed. The platform index is read when the result
     * arrives, not when the task started.
     */
    private class CheckPortTask extends AsyncTask<Void, Void, Boolean> {
        private String mIp;
        private int mPort;

        public CheckPortTask(String ip, int port) {
            mIp = ip;
            mPort = port;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "doInBackground");
            return checkPortReachable(mIp, mPort);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute 端口" + (result ? "可用" : "不可用"));
            if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                mLoginEditPort.setTextColor(result ? Color.BLACK : Color.RED);
            } else if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                mLoginEdit28181Port.setTextColor(result ? Color.BLACK : Color.RED);
            }
        }
    }

    public Button getRtmpStartBtn() {
        return mRtmpStartBtn;
    }

    /**
     * 获取历史记录Item的显示文字
     *
     * @param loginInfoEntity
     * @return
     */
    private String getHistoryText(LoginInfoEntity loginInfoEntity) {
        if (null == loginInfoEntity) {
            return "";
        }
        String showText;
        if (SERVER_NAME_28181.equals(loginInfoEntity.getServerName())) {
            if (TextUtils.isEmpty(loginInfoEntity.getServerAlias())) {
                showText = loginInfoEntity.getServerIP() + ":" + loginInfoEntity.getServerPort();
            } else {
                showText = loginInfoEntity.getServerAlias();
            }
        } else {
            if (TextUtils.isEmpty(loginInfoEntity.getServerAlias())) {
                showText = loginInfoEntity.getServerName();
            } else {
                showText = loginInfoEntity.getServerAlias();
            }
        }
        return showText;
    }

}
