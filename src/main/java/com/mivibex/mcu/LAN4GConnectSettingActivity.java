/*
 * Shows and edits the 4G dial-up settings of the first entry in the application's shared radio
 * network list, and sends that list to a LAN device. onCreate registers the activity with
 * MCUApplication, binds views, fills them from entry 0 and wires the apply button. Apply copies
 * the fields back into entry 0, queues a failure message on handler, shows a wait dialog and sends
 * the command. handler closes the dialog on either OPERATION_RESPONSE or the failure message,
 * whichever is handled first. finish clears the registration.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

/**
 * 网络参数配置-4g 连接参数--界面
 *
 */
public class LAN4GConnectSettingActivity extends MainBaseActivity {
    /**
     * Message what code, not a time: apply queues it on handler, and handler treats it as the
     * apply having failed if the wait dialog is still open.
     */
    private static final int OPERATION_DELAY_TIME = 1002;
    /**
     * Public and never sent within this class; when handled it closes the dialog and removes the
     * queued failure message.
     */
    public static final int OPERATION_RESPONSE = 1001;
    private EditText apnEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText accessNumberEditText;
    private EditText cardNumberEditText;
    private Button applyBtn;
    private TextView onlineText;
    private TextView imeiText;
    private TextView iccidText;
    private TextView signalText;

    /**
     * Holds the radio network list this screen reads and edits in place; only entry 0 is shown or
     * changed.
     */
    private MCUApplication mcu;
    /**
     * Parsed from the "device" JSON extra; its chDeviceMac selects the target of the command.
     */
    private LSCT_Device device;
    /**
     * Non-null only while an apply is pending; handler sets it back to null, which stops the
     * second of the two messages from acting.
     */
    private LANWaitDialog waitDialog;
    private Toolbar lAN4GConnectSetToolbar ;//4G参数配置ToolBar

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4g_connect_parameter);
        ColorUtils.setStatusBarColor(this);

        lAN4GConnectSetToolbar = (Toolbar) findViewById(R.id.network_connect_4g_parameter_layout1);
        setSupportActionBar(lAN4GConnectSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication)getApplicationContext();
        // Reference is cleared again in finish.
        mcu.setLan4GConnectSettingActivity(this);

        // Views must be bound before initData fills them; initAction wires the button last.
        initView();
        initData();
        initAction();
    }

    /**
     * 初始化view
     */
    private void initView() {
        apnEditText = (EditText) findViewById(R.id.network_4g_connect_parameter_apn);
        usernameEditText = (EditText) findViewById(R.id.network_4g_connect_parameter_username);
        passwordEditText = (EditText) findViewById(R.id.network_4g_connect_parameter_password);
        accessNumberEditText = (EditText) findViewById(R.id.network_4g_connect_parameter_access_number);
        cardNumberEditText = (EditText) findViewById(R.id.network_4g_connect_parameter_card_number);
        applyBtn = (Button) findViewById(R.id.apply_btn);

        onlineText = (TextView) findViewById(R.id.network_4g_connect_parameter_online_text);
        imeiText = (TextView) findViewById(R.id.network_4g_connect_parameter_imei_text);
        iccidText = (TextView) findViewById(R.id.network_4g_connect_parameter_iccid_text);
        signalText = (TextView) findViewById(R.id.network_46_connect_parameter_4g_signal_tv) ;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without a non-null entry 0 there is nothing to show, and the get(0) calls below would
        // fail, so the screen closes.
        if(mcu.getRadioNetworkList() == null || mcu.getRadioNetworkList().isEmpty() || mcu.getRadioNetworkList().get(0) == null){
            this.finish();
            return;
        }
        Intent intent = getIntent();
        device = new Gson().fromJson(intent.getStringExtra("device"), LSCT_Device.class);
        BVCU_PUCFG_RadioNetwork item = mcu.getRadioNetworkList().get(0);
        apnEditText.setText(item.szAPN);
        usernameEditText.setText(item.szUserName);
        passwordEditText.setText(item.szPassword);
        accessNumberEditText.setText(item.szAccessNum);
        cardNumberEditText.setText(item.szCardNum);
        // bOnline 0, 1 and 2 map to offline, online and dialing; any other value shows Unknown.
        if(item.bOnline == 0){
            onlineText.setText(getString(R.string.Offline));
        } else if(item.bOnline == 1){
            onlineText.setText(getString(R.string.Online));
        } else if(item.bOnline == 2) {
            onlineText.setText(getString(R.string.Dialing));
        } else {
            onlineText.setText(getString(R.string.UnKnown));
        }
        imeiText.setText(item.szIMEI_MEID);
        iccidText.setText(item.szICCID);
        // iTypeIndex picks the entry of iSignalLevel to show: with a 3-element array, index 1
        // shows iSignalLevel[1], while index 3 shows Unknown.
        int signal_level_index = item.iTypeIndex ;
        if(signal_level_index < item.iSignalLevel.length){
            signalText.setText(String.valueOf(item.iSignalLevel[signal_level_index]));
        }else {
            signalText.setText(getString(R.string.UnKnown));
        }

    }

    /**
     * 初始化动作
     */
    private void initAction() {
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each text field is written back into entry 0 of the shared list, so the edited
                // values stay in the list even if the device rejects them.
                if(TextUtils.isEmpty(apnEditText.getText().toString())){
                    mcu.getRadioNetworkList().get(0).szAPN = "";
                } else {
                    mcu.getRadioNetworkList().get(0).szAPN = apnEditText.getText().toString();
                }

                if(TextUtils.isEmpty(usernameEditText.getText().toString())){
                    mcu.getRadioNetworkList().get(0).szUserName = "";
                } else {
                    mcu.getRadioNetworkList().get(0).szUserName = usernameEditText.getText().toString();
                }

                if(TextUtils.isEmpty(passwordEditText.getText().toString())){
                    mcu.getRadioNetworkList().get(0).szPassword = "";
                } else {
                    mcu.getRadioNetworkList().get(0).szPassword = passwordEditText.getText().toString();
                }

                if(TextUtils.isEmpty(accessNumberEditText.getText().toString())){
                    mcu.getRadioNetworkList().get(0).szAccessNum = "";
                } else {
                    mcu.getRadioNetworkList().get(0).szAccessNum = accessNumberEditText.getText().toString();
                }

                if(TextUtils.isEmpty(cardNumberEditText.getText().toString())){
                    mcu.getRadioNetworkList().get(0).szCardNum = "";
                } else {
                    mcu.getRadioNetworkList().get(0).szCardNum = cardNumberEditText.getText().toString();
                }

                // 应用操作
                BVHandlerUtils.sendMessageDelayed(handler, OPERATION_DELAY_TIME, null, 5000);
                // Non-cancelable, so it stays up until handler closes it on a response or on the
                // failure message.
                showWaitDialog();
                // The whole list is sent as an array, not only the edited entry 0.
                mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_RADIONET, device.chDeviceMac, mcu.getRadioNetworkList().toArray(new BVCU_PUCFG_RadioNetwork[mcu.getRadioNetworkList().size()]));
            }
        });
    }

    /**
     * 应用操作对应的handler
     */
    public Handler handler = new Handler(){

        // Both cases run on the handler's thread, so they cannot both see a non-null waitDialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 应用操作
                case OPERATION_RESPONSE:
                    if(waitDialog != null){
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    // Drops the queued failure message so a late one cannot show a failure toast
                    // after success.
                    handler.removeMessages(OPERATION_DELAY_TIME);
                    break;
                case OPERATION_DELAY_TIME:
                    // When a response already cleared the dialog, this case does nothing.
                    if(waitDialog != null){
                        waitDialog.dismiss();
                        waitDialog = null;
                        ToastUtils.showToastInCenter(LAN4GConnectSettingActivity.this, getString(R.string.applicationOfFailure));
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        // Returns false whether or not the home item was handled.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing after super.finish keeps the application from holding a closed activity.
        mcu.setLan4GConnectSettingActivity(null);
    }

    private void showWaitDialog(){
        waitDialog = new LANWaitDialog(LAN4GConnectSettingActivity.this);
        // User cannot dismiss it; only handler does.
        waitDialog.setCancelable(false);
        waitDialog.show();
        // Button text is set after show.
        waitDialog.setBtnText(getString(R.string.Applying));
    }
}
