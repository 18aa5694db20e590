/*
 * Edits one GB28181 platform record, taken by index from the LAN settings activity's server map,
 * in a form of spinners and text fields. setIndex and setTitleText must be called before the
 * dialog is first shown, because onCreate reads them once in initData. Spinner picks are written
 * straight into the record through onItemSelected, while text fields are copied in only when OK is
 * pressed. OK parses every numeric field first, fills the record, hands it to controlGB28181Server
 * and closes the dialog.
 */
package com.mivibex.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mivibex.adapter.BVPU_PUCFG_GB28181;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * Registered as the item-selected listener of all five spinners; onItemSelected tells them apart
 * by view id.
 */
public class LanSetting28181ParamDialog extends AppCompatDialog implements AdapterView.OnItemSelectedListener {

    private MCUApplication mcu;
    private Activity activity;
    private TextView mTitleTV;
    private AppCompatSpinner mTransProtocolSpinner;//:设置SIP信令传输协议
    private AppCompatSpinner mCmdProtocolSpinner;//:设置命令协议
    private TextInputEditText mLocalSipPort;//:设置SIP信令端口号
    private TextInputEditText mSipServerID;//:设置SIP服务器ID号
    private TextInputEditText mSipServerDomain;//:SIP服务器域名设置
    private TextInputEditText mSipServerAddress;//:设置SIP服务器地址

    private TextInputEditText mSipServerPort;//:设置SIP服务器端口号

    private TextInputEditText mSipUsername;//:SIP 用户名
    private TextInputEditText mSipAuthID;//:SIP 用户授权ID
    private TextInputEditText mSipAuthPassword;//:SIP 用户授权密码

    private TextInputEditText mRegisterInterval;//:注册间隔
    private TextInputEditText mHeartbeatInterval;//:SIP设备心跳间隔
    private TextInputEditText mMaxTimeout;//:SIP设备心跳最大超时次数

    private TextInputEditText mVideoChannelID;//:设置视频通道ID
    private AppCompatSpinner mAutoSetChannelIdSpinner;//:自动设置ID
    private TextInputEditText mDeviceDomain;//:设置SIP设备ID域设置
    private TextInputEditText mRegisterValid;//:注册有效期

    private AppCompatSpinner mStreamTypeSpinner;//:视频流类型
    private AppCompatSpinner mProtocolVersionSpinner;//:设置GB28181协议版本
    private TextInputEditText mSipLocalAddress;//:设置SIP服务器本地绑定接口IP地址
    private String mTitleStr;
    private Button mCancel;
    private Button mOK;
    /**
     * -1 means no record has been chosen; initData then shows "Error" and loads nothing.
     */
    private int mIndex = -1;

    /**
     * The map's own record object, not a copy, so every field set here changes the entry held in
     * registerGB28181ServerMap.
     */
    private BVPU_PUCFG_GB28181 gb28181Server;

    public LanSetting28181ParamDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        mcu = (MCUApplication) activity.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lan_setting_platform_28181_param);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog is 90% of the display width, e.g. 1080 px gives 1080 * 9 / 10 = 972 px.
        lp.width = display.getWidth() * 9 / 10;
        getWindow().setAttributes(lp);
        // Only the buttons close the dialog, so a stray tap outside it cannot lose the form.
        setCanceledOnTouchOutside(false);

        // initView must run first because initData and initAction use the views it finds;
        // listeners are attached after the fields are filled.
        initView();
        initData();
        initAction();
    }

    private void initData() {
        // If setIndex was never called, the fields stay empty and gb28181Server stays null, so
        // onItemSelected ignores spinner callbacks.
        if (mIndex == -1) {
            mTitleTV.setText("Error");
            return;
        }
        gb28181Server = mcu.getLanSettingActivity().registerGB28181ServerMap.get(mIndex);
        mTitleTV.setText(mTitleStr);

        // Spinner positions are taken directly from the record's integer codes, so each code must
        // be a valid index into that spinner's entries.
        mCmdProtocolSpinner.setSelection(gb28181Server.iCmdProtocol);
        mTransProtocolSpinner.setSelection(gb28181Server.iTransProtocol);
        mProtocolVersionSpinner.setSelection(gb28181Server.iProtocolVersion);
        mStreamTypeSpinner.setSelection(gb28181Server.iStreamType);
        mAutoSetChannelIdSpinner.setSelection(gb28181Server.iAutoAllocChannelID);
        // Integer fields are shown as decimal text and parsed back with Integer.parseInt when OK
        // is pressed.
        mLocalSipPort.setText(String.valueOf(gb28181Server.iLocalSipPort));
        mSipServerID.setText(gb28181Server.szServerID);
        mSipServerDomain.setText(gb28181Server.szServerDomain);
        mSipServerAddress.setText(gb28181Server.szSipServerAddress);
        mSipServerPort.setText(String.valueOf(gb28181Server.iServerSipPort));
        mSipUsername.setText(gb28181Server.szSipUserName);
        mSipAuthID.setText(gb28181Server.szSipAuthenticateID);
        mSipAuthPassword.setText(gb28181Server.szSipAuthenticatePasswd);
        mRegisterInterval.setText(String.valueOf(gb28181Server.iRegisterInterval));
        mHeartbeatInterval.setText(String.valueOf(gb28181Server.iHeartbeatInterval));
        mMaxTimeout.setText(String.valueOf(gb28181Server.iMaxHeartbeatTimeOut));
        mVideoChannelID.setText(gb28181Server.szChannelID);
        mDeviceDomain.setText(gb28181Server.szDeviceDomain);
        mRegisterValid.setText(String.valueOf(gb28181Server.iRegisterValid));
        mSipLocalAddress.setText(gb28181Server.szSipLocalAddress);

    }



    private void initView() {
        mTitleTV = findViewById(R.id.dialog_lan_setting_platform_28181_title);
        mTransProtocolSpinner = findViewById(R.id.dialog_lan_setting_platform_28181_trans_protocol);
        mCmdProtocolSpinner = findViewById(R.id.dialog_lan_setting_platform_28181_cmd_protocol);
        mLocalSipPort = findViewById(R.id.dialog_lan_setting_platform_28181_local_sip_port);
        mSipServerID = findViewById(R.id.dialog_lan_setting_platform_28181_sip_server_id);
        mSipServerDomain = findViewById(R.id.dialog_lan_setting_platform_28181_sip_server_domain);
        mSipServerAddress = findViewById(R.id.dialog_lan_setting_platform_28181_sip_server_address);
        mSipLocalAddress = findViewById(R.id.dialog_lan_setting_platform_28181_sip_local_address);
        mSipServerPort = findViewById(R.id.dialog_lan_setting_platform_28181_sip_server_port);
        mProtocolVersionSpinner = findViewById(R.id.dialog_lan_setting_platform_28181_protocol_version);
        mSipUsername = findViewById(R.id.dialog_lan_setting_platform_28181_sip_username);
        mSipAuthID = findViewById(R.id.dialog_lan_setting_platform_28181_sip_user_auth_id);
        mSipAuthPassword = findViewById(R.id.dialog_lan_setting_platform_28181_sip_auth_password);
        mRegisterValid = findViewById(R.id.dialog_lan_setting_platform_28181_sip_register_valid);
        mHeartbeatInterval = findViewById(R.id.dialog_lan_setting_platform_28181_sip_heartbeat_interval);
        mMaxTimeout = findViewById(R.id.dialog_lan_setting_platform_28181_sip_heartbeat_max_timeout);
        mStreamTypeSpinner = findViewById(R.id.dialog_lan_setting_platform_28181_stream_type);
        mRegisterInterval = findViewById(R.id.dialog_lan_setting_platform_28181_sip_register_interval);
        mAutoSetChannelIdSpinner = findViewById(R.id.dialog_lan_setting_platform_28181_auto_set_channel_id);
        mDeviceDomain = findViewById(R.id.dialog_lan_setting_platform_28181_sip_device_domain);
        mVideoChannelID = findViewById(R.id.dialog_lan_setting_platform_28181_sip_video_channel_id);
        mCancel = findViewById(R.id.dialog_lan_setting_platform_28181_cancel);
        mOK = findViewById(R.id.dialog_lan_setting_platform_28181_ok);


    }

    /**
     * Cancel only dismisses. Spinner choices already written to the record by onItemSelected stay
     * there.
     */
    private void initAction() {
        mTransProtocolSpinner.setOnItemSelectedListener(this);
        mCmdProtocolSpinner.setOnItemSelectedListener(this);
        mProtocolVersionSpinner.setOnItemSelectedListener(this);
        mStreamTypeSpinner.setOnItemSelectedListener(this);
        mAutoSetChannelIdSpinner.setOnItemSelectedListener(this);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanSetting28181ParamDialog.this.dismiss();
            }
        });
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int localSipPort;
                int serverSipPort;
                int registerInterval;
                int heartbeatInterval;
                int maxTimeout;
                int registerValid;
                // All six numeric fields are parsed before anything is written. If any one is
                // empty or not a number, for example a blank heartbeat interval, the click returns
                // with the dialog still open and no text field copied.
                try {
                    localSipPort = Integer.parseInt(String.valueOf(mLocalSipPort.getText()));
                    serverSipPort = Integer.parseInt(String.valueOf(mSipServerPort.getText()));
                    registerInterval = Integer.parseInt(String.valueOf(mRegisterInterval.getText()));
                    heartbeatInterval = Integer.parseInt(String.valueOf(mHeartbeatInterval.getText()));
                    maxTimeout = Integer.parseInt(String.valueOf(mMaxTimeout.getText()));
                    registerValid = Integer.parseInt(String.valueOf(mRegisterValid.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                // Written again from the spinner, so the value is current even if no selection
                // callback has come.
                gb28181Server.iCmdProtocol = mCmdProtocolSpinner.getSelectedItemPosition();
                if (mLocalSipPort.getText() != null) {
                    gb28181Server.iLocalSipPort = localSipPort;
                }
                if (mSipServerID.getText() != null) {
                    gb28181Server.szServerID = mSipServerID.getText().toString();
                }
                if (mSipServerDomain.getText() != null) {
                    gb28181Server.szServerDomain = mSipServerDomain.getText().toString();
                }
                if (mSipServerAddress.getText() != null) {
                    gb28181Server.szSipServerAddress = mSipServerAddress.getText().toString();
                }
                if (mSipServerPort.getText() != null) {
                    gb28181Server.iServerSipPort = serverSipPort;
                }

                if (mSipUsername.getText() != null) {
                    gb28181Server.szSipUserName = mSipUsername.getText().toString();
                }
                if (mSipAuthID.getText() != null) {
                    gb28181Server.szSipAuthenticateID = mSipAuthID.getText().toString();
                }
                if (mSipAuthPassword.getText() != null) {
                    gb28181Server.szSipAuthenticatePasswd = mSipAuthPassword.getText().toString();
                }
                // These integer fields are assigned without null checks; the parse step above has
                // already validated them.
                gb28181Server.iRegisterInterval = registerInterval;
                gb28181Server.iHeartbeatInterval = heartbeatInterval;
                gb28181Server.iMaxHeartbeatTimeOut = maxTimeout;
                if (mVideoChannelID.getText() != null) {
                    gb28181Server.szChannelID = mVideoChannelID.getText().toString();
                }
                if (mDeviceDomain.getText() != null) {
                    gb28181Server.szDeviceDomain = mDeviceDomain.getText().toString();
                }
                gb28181Server.iRegisterValid = registerValid;
                if (mSipLocalAddress.getText() != null) {
                    gb28181Server.szSipLocalAddress = mSipLocalAddress.getText().toString();
                }


                // The edited record goes to the activity returned by getLanServerSettingActivity,
                // not to the one it was read from.
                mcu.getLanServerSettingActivity().controlGB28181Server(gb28181Server);

                LanSetting28181ParamDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The Activity is read only in onCreate for the display width, so the reference is dropped
        // once the dialog closes.
        activity = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections that arrive before a record is loaded are ignored.
        if (gb28181Server == null) {
            return;
        }
        // Spinner ids decide which record field the selected position goes into; the position
        // itself is stored as the code.
        if(parent.getId() == mTransProtocolSpinner.getId()){
            gb28181Server.iTransProtocol = position;
        }else if(parent.getId() == mCmdProtocolSpinner.getId() ){
            gb28181Server.iCmdProtocol = position;
        }else if(parent.getId() == mProtocolVersionSpinner.getId() ){
            gb28181Server.iProtocolVersion = position;
        }else if(parent.getId() == mStreamTypeSpinner.getId() ){
            gb28181Server.iStreamType = position;
        }else if(parent.getId() == mAutoSetChannelIdSpinner.getId() ){
            gb28181Server.iAutoAllocChannelID = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Read once in initData, so a change after the first show() has no effect.
     */
    public void setTitleText(String titleStr) {
        this.mTitleStr = titleStr;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }
}
