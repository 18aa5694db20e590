/*
 * A settings screen that reads and writes a remote unit's central-management server address, port
 * and online network mode over a Bluetooth link. On creation, and again on Refresh, it sends two
 * QUERY commands (register servers, online control), shows a wait dialog and arms a 3-second
 * timeout message. The "onlineControl" broadcast then fills the form from the objects cached in
 * MCUApplication. OK validates the form, writes it back into those objects and sends two CONTROL
 * commands. Restart sends a reboot command. The dialog, the pending timeout message and the cached
 * objects are shared between the handler, the receiver and onDestroy, which clears them.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_RegisterServer;
import com.mivibex.adapter.BVCU_PU_ONLINE_THROUGH;
import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.dialog.BluetoothConnectWatiDialog;
import com.mivibex.service.MCUApplication;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class BluetoothServerSettingActivity extends MainBaseActivity {

    private EditText domainEditText, ipEdit, portEdit;
    private CheckBox domainCheckBox;
    private Button buttonOK;
    private Button reStartButton;
    private Button reFreshButton;
    private CheckBox checkBoxEthernet;
    private CheckBox checkBoxCallNetwork;
    private CheckBox checkBoxWIFI;
    /**
     * Bluetooth link taken from the application in initDate; every command on this screen is sent
     * through it, so it must be set before any button is pressed.
     */
    private BluetoothSocketComm comm;
    private MCUApplication mcu;
    private BroadcastReceiver mReceiver;
    private BluetoothConnectWatiDialog bWatiDialog;
    /**
     * Cached online-control settings. They stay null until the "onlineControl" broadcast arrives,
     * and OK refuses to send while either this or registerServer is null.
     */
    private BVCU_PUCFG_OnlineControl onlineControl;
    private BVCU_PUCFG_RegisterServer registerServer;

    /**
     * Online mode chosen by OK. It is only assigned when at least one mode box is checked, and OK
     * returns before using it when none are.
     */
    private int tempI;
    private String TAG = "BluetoothServerSettingActivity";

    /**
     * Overlay views. Each is given an empty click listener in initAction so that it takes the
     * touches meant for the controls beneath it.
     */
    private View coveringView0,coveringView;
    private View coveringViewIP,coveringViewDomain;

    private Toolbar bleServerSetToolbar;

    /**
     * Handler message codes. IP, DOMAIN and ERROR are posted by networkTask. Code 4, used directly
     * below, is the query timeout.
     */
    private static final int IP = 1;
    private static final int DOMAIN = 2;
    private static final int ERROR = 3;
    /**
     * A Handler built with no Looper argument binds to the thread that creates it, here the main
     * thread, so it can touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IP://IP
                    Log.i(TAG, "registerServer.szAddr-->IP");
                    ipEdit.setText(registerServer.szAddr);
                    domainCheckBox.setChecked(false);
                    break;
                case DOMAIN://Domain
                    Log.i(TAG, "registerServer.szAddr-->DOMAIN");
                    domainEditText.setText(registerServer.szAddr);
                    domainCheckBox.setChecked(true);
                    break;
                case ERROR://error
                    Log.e(TAG, "registerServer.szAddr-->ERROR");
                    break;
                // Timeout after 3000 ms. The dialog is still non-null only if no "onlineControl"
                // broadcast dismissed it first, so the failure toast shows only when no reply
                // came.
                case 4:
                    if (bWatiDialog != null) {
                        Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
                        bWatiDialog.dismiss();
                        bWatiDialog = null;
                    }
                    break;

                default:
                    break;
            }
            // Runs after every message code, including the default.
            stop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_server_setting);


        bleServerSetToolbar=(Toolbar)findViewById(R.id.bluetooth_server_setting_layout1);
        setSupportActionBar(bleServerSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The application object must be taken before initDate, which reads the link and
        // connection from it.
        mcu = (MCUApplication) getApplication();
        initView();
        initDate();
        initAction();
    }

    private void initView() {
        domainEditText = (EditText) findViewById(R.id.bluetooth_domain_name_edit);
        ipEdit = (EditText) findViewById(R.id.bluetooth_server_ip_edit);
        portEdit = (EditText) findViewById(R.id.bluetooth_server_port_edit);
        domainCheckBox = (CheckBox) findViewById(R.id.bluetooth_domain_name_checkbox);
        buttonOK = (Button) findViewById(R.id.bluetooth_server_setting_button_ok);
        reStartButton = (Button) findViewById(R.id.bluetooth_server_setting_button_restart);
        reFreshButton = (Button) findViewById(R.id.bluetooth_server_setting_button_refresh);
        checkBoxCallNetwork = (CheckBox) findViewById(R.id.bluetooth_channel_CallNetwork);
        checkBoxWIFI = (CheckBox) findViewById(R.id.bluetooth_channel_WIFI);
        checkBoxEthernet = (CheckBox) findViewById(R.id.bluetooth_channel_Ethernet);
        coveringView0 = findViewById(R.id.bluetooth_channel_covering0);
        coveringView = findViewById(R.id.bluetooth_channel_covering);
        coveringViewIP = findViewById(R.id.bluetooth_server_ip_layout_hide);
        coveringViewDomain = findViewById(R.id.bluetooth_domain_name_edit_hide);
    }

    private void initDate() {
        registerReceiver();
        comm = mcu.getComm();
        mcu.setClickFlag(true);
        // The receiver is registered before the queries are sent, so a fast reply is not missed.
        bWatiDialog = new BluetoothConnectWatiDialog(BluetoothServerSettingActivity.this, false);
        if (comm.isConnected()) {
            if (bWatiDialog == null) {
                bWatiDialog = new BluetoothConnectWatiDialog(BluetoothServerSettingActivity.this, false);
            }
            bWatiDialog.show();
            //Get LinkPU central management server information
            LSCT_Command lsctCommand = new LSCT_Command();
            // Replies are addressed back to the local adapter through srcMac, while destMac
            // targets the connected remote device.
            lsctCommand.destMac = comm.getDeviceAddress();
            lsctCommand.srcMac = comm.getLocalAddress();
            lsctCommand.iMethod = LSCT_MajorMethod.LSCT_METHOD_QUERY;
            lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_PU_REGISTER_SERVERS;
            // sendMessage returns an int that is only logged here. The real answer comes later
            // through the broadcast.
            int i = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));

            //online
            lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL;
            // The same command object is reused; only the sub-method changes for the second query.
            int j = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));
            Log.d(TAG, "server-i--->" + i + "---online-j--->" + j);
            Message message = new Message();
            message.what = 4;
            // Arms the timeout. If no reply arrives within 3 seconds, handler case 4 reports
            // failure and closes the dialog.
            handler.sendMessageDelayed(message, 3000);
        } else
            Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.BluetoothDisconnect), Toast.LENGTH_SHORT).show();
    }

    private void initAction() {
        buttonOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validates whichever field the domain box selects. Only one of the two fields is
                // visible at a time; the other is covered.
                EditText addrEdit = domainCheckBox.isChecked() ? domainEditText : ipEdit;
                // Input containing any letter must pass the domain check. Input with no letters,
                // for example a dotted string of digits, must pass the IP check instead.
                if (BVCommonUtils.containLetter(addrEdit.getText().toString())) {
                    if (!BVCommonUtils.isDomain(addrEdit.getText().toString())) {
                        Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.domainNameNotLawful), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!BVCommonUtils.isIPAddress(addrEdit.getText().toString())) {
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.ipNotLawful), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty port gets its own message. Any other text goes to the range check.
                if (portEdit.getText().toString().equals("")) {
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.portNotLawful), Toast.LENGTH_SHORT).show();
                    return;
                } else if (parsePort(portEdit.getText().toString()) <= 65535 && parsePort(portEdit.getText().toString()) >= 1) {
                } else {
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.portRange), Toast.LENGTH_SHORT).show();
                    return;
                }

                // These values are filled only by the query reply. Sending before it arrives would
                // have nothing to write into.
                if (registerServer == null || onlineControl == null) {
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The IP field is used in IP mode and the domain field in domain mode.
                if (!domainCheckBox.isChecked())
                    registerServer.szAddr = ipEdit.getText().toString();
                else
                    registerServer.szAddr = domainEditText.getText().toString();
                // This is safe to parse here, because the range check above already proved the
                // text is an int between 1 and 65535.
                registerServer.iPort = Integer.parseInt(portEdit.getText().toString());
                // Ethernet wins if it is checked. Radio or WiFi is chosen only when it is the sole
                // one of those two checked. The listeners below normally keep at most one box
                // checked.
                if (checkBoxEthernet.isChecked())
                    tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET;
                else if (checkBoxCallNetwork.isChecked() && !checkBoxWIFI.isChecked())
                    tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO;
                else if (checkBoxWIFI.isChecked() && !checkBoxCallNetwork.isChecked())
                    tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI;
                // If no mode is checked, the method returns before the stRCO loop can use tempI.
                if (!checkBoxEthernet.isChecked() && !checkBoxCallNetwork.isChecked() && !checkBoxWIFI.isChecked()) {
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.onlineModeAtLeastOne), Toast.LENGTH_SHORT).show();
                    return;
                }
                //Set up LinkPU central management server parameters
                for (int i = 0; i < 6; ++i) {
                    onlineControl.stRCO[0][i].iThrough = tempI;
                    onlineControl.stRCO[1][i].iThrough = tempI;
                    onlineControl.stRCO[2][i].iThrough = tempI;
                    onlineControl.stRCO[3][i].iThrough = tempI;
                    onlineControl.stRCO[4][i].iThrough = tempI;
                    onlineControl.stRCO[5][i].iThrough = tempI;
                    onlineControl.stRCO[6][i].iThrough = tempI;
                }
                LSCT_Command lsctCommand = new LSCT_Command();
                lsctCommand.destMac = comm.getDeviceAddress();
                lsctCommand.srcMac = comm.getLocalAddress();
                lsctCommand.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
                lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_PU_REGISTER_SERVERS;
                // The payload is whatever mcu.getRegisterServer() returns, not the local
                // registerServer field.
                lsctCommand.object = mcu.getRegisterServer();
                int result = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));
                Log.i(TAG, "server-commit-i--->" + result);
                lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL;
                lsctCommand.object = mcu.getOnlineControl();
                int onlineResult = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));
                Log.i(TAG, "online-commit-j--->" + onlineResult);
                // Zero means the send succeeded. Only the first failure is reported: a failed
                // server send hides the result of the online-mode send.
                if (result != 0)
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.ServerApplyFail), Toast.LENGTH_SHORT).show();
                else if (onlineResult != 0)
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.onlineModeApplyFail), Toast.LENGTH_SHORT).show();
                else {
                    Log.i(TAG, "result---" + String.valueOf(mcu.getResult()));
                    Log.i(TAG, "onlineResult---" + String.valueOf(mcu.getOnlineResult()));
                }
            }
        });

        checkBoxEthernet.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one mode box clears the other two, so at most one stays checked.
                // Unchecking a box changes nothing else, so all three may end up clear, which OK
                // rejects.
                if (isChecked) {
                    checkBoxCallNetwork.setChecked(false);
                    checkBoxWIFI.setChecked(false);
                } else
                    return;
            }
        });

        checkBoxCallNetwork.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBoxEthernet.setChecked(false);
                    checkBoxWIFI.setChecked(false);
                } else
                    return;
            }
        });
        checkBoxWIFI.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBoxCallNetwork.setChecked(false);
                    checkBoxEthernet.setChecked(false);
                } else
                    return;
            }
        });

        domainCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In domain mode the IP field is covered and the domain field uncovered; in IP
                // mode it is the other way round.
                if (isChecked) {
                    coveringViewIP.setVisibility(View.VISIBLE);
                    coveringViewDomain.setVisibility(View.GONE);
                } else {
                    coveringViewIP.setVisibility(View.GONE);
                    coveringViewDomain.setVisibility(View.VISIBLE);
                }

            }
        });

        reStartButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LSCT_Command lsctCommand = new LSCT_Command();
                lsctCommand.destMac = comm.getDeviceAddress();
                lsctCommand.srcMac = comm.getLocalAddress();
                lsctCommand.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
                lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT;
                // Unlike Refresh, this does not check isConnected first. Success is judged only by
                // the return value of sendMessage being 0.
                int i = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));
                if (i == 0)
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.restartSuccess), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.restartFail), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "reStart-i--->" + i);
            }
        });

        reFreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (comm.isConnected()) {
                    if (bWatiDialog == null) {
                        bWatiDialog = new BluetoothConnectWatiDialog(BluetoothServerSettingActivity.this, false);
                    }
                    bWatiDialog.show();
                    LSCT_Command lsctCommand = new LSCT_Command();
                    lsctCommand.destMac = comm.getDeviceAddress();
                    lsctCommand.srcMac = comm.getLocalAddress();
                    lsctCommand.iMethod = LSCT_MajorMethod.LSCT_METHOD_QUERY;
                    lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_PU_REGISTER_SERVERS;
                    int i = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));

                    //online
                    lsctCommand.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL;
                    int j = comm.sendMessage(mcu.getConnection().packageCmdData(lsctCommand));
                    Log.i(TAG, "server-i--->" + i + "---online-j--->" + j);
                    Message message = new Message();
                    message.what = 4;
                    // Drops any timeout still pending from an earlier query, so only one 3-second
                    // timer runs at a time.
                    handler.removeMessages(4);
                    handler.sendMessageDelayed(message, 3000);
                } else
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.BluetoothDisconnect), Toast.LENGTH_SHORT).show();
            }
        });

        // These empty listeners make the overlays clickable, so taps on them are consumed and
        // never reach the covered inputs.
        coveringView0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        coveringView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        coveringViewIP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        coveringViewDomain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /*
   描述 可点左上主键，退出
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home arrow closes the screen, but every item reports as handled because
        // the method returns true.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        // These action strings must match the ones broadcast elsewhere in the app when a reply
        // arrives.
        filter.addAction("onlineControl");
        filter.addAction("registerserverControl");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so that handler case 4 cannot run against the dialog after the
        // screen is gone.
        handler.removeMessages(4);
        if (bWatiDialog != null) {
            bWatiDialog.dismiss();
            bWatiDialog = null;
        }
        unregisterReceiver(mReceiver);
        // Clearing the cached replies means the next visit's receiver finds null until a fresh
        // reply comes, rather than showing stale values.
        mcu.setRegisterServer(null);
        mcu.setOnlineControl(null);
        super.onDestroy();
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "getAction--->" + intent.getAction());
            // The register-server reply alone is ignored. The form is filled only on the
            // online-control reply, which is sent second, and only if the register-server data is
            // already cached.
            if (intent.getAction().equals("registerserverControl")) {

            } else if (intent.getAction().equals("onlineControl")) {
                // A non-null cache means the reply arrived, so the wait dialog is closed and set
                // to null. That null is what later stops the timeout from reporting failure.
                if (mcu.getRegisterServer() != null) {
                    if (bWatiDialog != null) {
                        bWatiDialog.dismiss();
                        bWatiDialog = null;
                    }
                    registerServer = mcu.getRegisterServer();
                    // The address is always placed in the IP field, whatever the domain box shows.
                    portEdit.setText(registerServer.iPort + "");
                    ipEdit.setText(registerServer.szAddr);
                    // All three boxes are cleared first, so that setting one below leaves exactly
                    // one checked. Unchecking triggers listeners that do nothing.
                    checkBoxCallNetwork.setChecked(false);
                    checkBoxEthernet.setChecked(false);
                    checkBoxWIFI.setChecked(false);
                    onlineControl = mcu.getOnlineControl();
                    // The mode shown comes only from entry [0][0]. A value that matches none of
                    // the three constants leaves every box unchecked.
                    int tempJ = onlineControl.stRCO[0][0].iThrough;
                    if (tempJ == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET)
                        checkBoxEthernet.setChecked(true);
                    else if (tempJ == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI)
                        checkBoxWIFI.setChecked(true);
                    else if (tempJ == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO)
                        checkBoxCallNetwork.setChecked(true);
                } else {
                    Toast.makeText(BluetoothServerSettingActivity.this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {

            try {
                // get domain
                URL myURL = new URL("http://" + registerServer.szAddr);
                String host = myURL.getHost();
                String ip = myURL.getHost();
                // get ip
                InetAddress inetAddress = InetAddress.getByName(host);
                ip = inetAddress.getHostAddress();
                // determine ip or domain
                if (host.equalsIgnoreCase(ip)) {
                    handler.sendEmptyMessage(IP);
                } else {
                    handler.sendEmptyMessage(DOMAIN);
                }
            } catch (MalformedURLException e) {
                handler.sendEmptyMessage(ERROR);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                handler.sendEmptyMessage(ERROR);
                e.printStackTrace();
            }

        }
    };

    /**
     * Returns -1 for any text that Integer.parseInt rejects, including overflow past the int
     * range. That lands outside 1 to 65535 and so fails validation.
     */
    private int parsePort(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Synchronized, so that reading thread and clearing it happen as one step. Once it is cleared,
     * a second call returns early and interrupts nothing twice.
     */
    private synchronized void stop() {
        if (thread == null)
            return;

        Thread t = thread;
        thread = null;
        t.interrupt();
    }

    private Thread thread;
}
