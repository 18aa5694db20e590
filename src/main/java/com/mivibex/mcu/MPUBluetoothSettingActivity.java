/*
 * Manages Bluetooth devices: lists bonded and discovered devices, auto-confirms pairing for
 * pairingBluetoothDevice, and shows a detail panel once BVPUBC reports a connection. BVPUBC
 * callbacks go to the main-looper handler, which passes commands to MPUBluetoothCmdHandler and
 * switches between the list and the detail panel. Device data reaches onEvent as EventBus
 * messages; onEvent fills the fields and caches values for the WiFi and server dialogs. Buttons
 * send queries and control commands through the same command handler. Setup runs in onCreate's
 * order, and teardown happens in finish or, without finish, in onDestroy.
 */
package com.mivibex.mcu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.MPUBluetoothListAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bluetooth.MPUBluetoothCmdHandler;
import com.mivibex.bvpubc.BVPUBC;
import com.mivibex.bvpubc.BVPU_BLUETOOTH_CMD;
import com.mivibex.bvpubc.DeviceStateData;
import com.mivibex.bvpubc.ServerParam;
import com.mivibex.bvpubc.WifiParam;
import com.mivibex.common.BluetoothUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.dialog.MPUBluetoothServerDialog;
import com.mivibex.dialog.MPUBluetoothWifiDialog;
import com.mivibex.entity.MPUBlueToothDeviceInfo;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MPUBluetoothSettingActivity extends MainBaseActivity implements BVPUBC.OnReceiveCMD, BVPUBC.OnClientStatus, View.OnClickListener {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    //region 主页面控件
    private ListView mDeviceListView;//设备列表
    private LinearLayout mDetailLayout;//详情界面布局
    private TextView mDetailLayoutTitleTV;//蓝牙名称
    private ImageView mDetailLayoutBackIV;//返回ImageView
    private TextInputEditText mDetailLayoutBatteryEdit;//电池电量
    private TextInputEditText mDetailLayoutTFCardEdit;//内存卡
    private Button mDetailLayoutRebootBtn;//重启
    private Button mDetailLayoutRefreshBtn;//刷新
    private TextInputEditText mDetailLayoutNetEdit;//网络
    private ImageView mDetailLayoutNetSignalIV;//网络信号
    private ImageView mDetailLayoutSetWifiIV;//设置WIFI
    private TextInputEditText mDetailLayoutServerEdit;//服务器
    private TextInputEditText mDetailLayoutServerPortEdit;//服务器端口号
    private ImageView mDetailLayoutServerIV;//设置服务器
    private TextInputEditText mDetailLayoutVideoStateEdit;//视频录制状态
    private TextInputEditText mDetailLayoutAudioStateEdit;//音频录制状态
    private Button mDetailLayoutVideoBtn;//启动停止视频录制按钮
    private Button mDetailLayoutAudioBtn;//启动停止音频录制按钮
    private Button mDetailLayoutPhotoBtn;//拍照按钮
    //endregion

    private boolean btOpen;
    /**
     * Set by the first findAvailableDevice call and never reset, so bonded devices are added to
     * infoList at most once per activity instance.
     */
    private boolean hasGet;//是否搜索了
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Message codes for handler. The values match no BVPUBC status code: onClientStatus maps
     * status 1, 2 and 3 to these codes.
     */
    public static final int CMD_HANDLER_MESSAGE = 1;
    public static final int STATUS_CONNECT_SUCCESS = 2;
    public static final int STATUS_CONNECT_FAIL = 3;
    public static final int STATUS_SEND_MESSAGE_FAIL = 6;
    /**
     * Public and written only by onClientStatus: true after status 1, false after status 2. Status
     * 3 leaves it unchanged.
     */
    public boolean connectFlag;
    /**
     * Shared by reference with mDeviceListAdapter, which gets it in initData. Receivers and
     * findAvailableDevice change it in place and then call notifyDataSetChanged. The field is
     * final, so the adapter's reference never goes stale.
     */
    private final List<MPUBlueToothDeviceInfo> infoList = new ArrayList<>();
    private MPUBluetoothListAdapter mDeviceListAdapter;
    private PairReceiver pairReceiver;
    private Receiver discoverReceiver;

    private MCUApplication mcu;
    /**
     * Public and read by PairReceiver: only a pairing request whose address matches this device,
     * ignoring case, is confirmed automatically. Nothing in this class assigns it.
     */
    public BluetoothDevice pairingBluetoothDevice;
    /**
     * Set on a successful connection and cleared on failure or on a failed send.
     */
    public BluetoothDevice connectingDevice;

    private MPUBluetoothCmdHandler mMPUBluetoothCmdHandler;
    /**
     * Null until the first 3001 event arrives. The WiFi settings button does nothing while it is
     * null.
     */
    private DeviceStateData mDeviceStateData;
    private WifiParam mWifiParam;
    private ServerParam mServerParam;

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread, whichever thread
     * the BVPUBC callbacks come from. Only the four codes above have effect; any other value falls
     * to default and is ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the command forwarded unchanged by onReceiveCMD.
                case CMD_HANDLER_MESSAGE: {
                    BVPU_BLUETOOTH_CMD bvpu_bluetooth_cmd = (BVPU_BLUETOOTH_CMD) msg.obj;
                    mMPUBluetoothCmdHandler.handleCmd(bvpu_bluetooth_cmd);
                }
                break;
                case STATUS_CONNECT_SUCCESS: {
                    // Asks the device for status, WiFi and server settings right after connecting.
                    // The detail fields are not filled here; onEvent fills them when the matching
                    // EventBus messages arrive.
                    mMPUBluetoothCmdHandler.sendQueryDeviceStatus();
                    mMPUBluetoothCmdHandler.sendQueryWifi();
                    mMPUBluetoothCmdHandler.sendQueryServer();
                    // msg.obj is the device passed to onClientStatus. device.getName() is used in
                    // the log, the toast and the title, so the message must carry a device.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    Log.d(TAG, device.getName() + "连接成功");
                    ToastUtils.showToast(mcu, device.getName() + " " + getString(R.string.Connect) + " " + getString(R.string.Success));
                    // Hides the list and shows the detail panel. STATUS_CONNECT_FAIL and the back
                    // button in onClick reverse this.
                    mDeviceListView.setVisibility(View.INVISIBLE);
                    mDetailLayout.setVisibility(View.VISIBLE);
                    mDetailLayoutTitleTV.setText(device.getName());
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                break;
                // Restores the list view and clears the title so a stale name is not kept for the
                // next connection.
                case STATUS_CONNECT_FAIL: {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
                    Log.d(TAG, bluetoothDevice.getName() + "连接失败,断开连接");
                    ToastUtils.showToast(mcu, bluetoothDevice.getName() + " " + getString(R.string.Connect) + " " + getString(R.string.Fail));
                    mDeviceListView.setVisibility(View.VISIBLE);
                    mDetailLayout.setVisibility(View.GONE);
                    mDetailLayoutTitleTV.setText("");
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                break;
                // Status 3 sends no device (obj is null), so this case shows only a generic toast.
                case STATUS_SEND_MESSAGE_FAIL:
                    ToastUtils.showToast(mcu, getString(R.string.Dispatch_operation_failed));
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver BTStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // EXTRA_STATE defaults to 0 when missing, which matches neither STATE_ON nor
                // STATE_OFF, so btOpen stays unchanged.
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Log.i(TAG, "onReceive btState = " + btState);
                if (btState == BluetoothAdapter.STATE_ON) {
                    btOpen = true;
                    // Covers the case where Bluetooth was off at start-up and the user turned it
                    // on from the enable request in initData. findAvailableDevice lists bonded
                    // devices only on its first call because of hasGet; the discovery started in
                    // initAction failed while Bluetooth was off, so it is started again.
                    findAvailableDevice();
                    bluetoothAdapter.startDiscovery();
                } else if (btState == BluetoothAdapter.STATE_OFF) {
                    btOpen = false;
                }
            }
        }
    };

    /**
     * initView must run first because initData uses mDetailLayout and mDeviceListView. initData
     * must run before initAction because initAction uses bluetoothAdapter and the list adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpu_bluetooth_setting);
        ColorUtils.setStatusBarColor(this);
        setSupportActionBar((Toolbar) findViewById(R.id.mpu_bluetooth_setting_title_layout));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
        initAction();
    }

    /**
     * Binds every control of the list and detail layouts. All later methods assume these fields
     * are set.
     */
    private void initView() {
        mDeviceListView = (ListView) findViewById(R.id.mpu_bluetooth_setting_list_view);
        mDetailLayout = (LinearLayout) findViewById(R.id.mpu_bluetooth_setting_detail_layout);
        mDetailLayoutTitleTV = (TextView) findViewById(R.id.mpu_bluetooth_setting_detail_layout_title_tv);
        mDetailLayoutBackIV = (ImageView) findViewById(R.id.mpu_bluetooth_setting_detail_layout_back_iv);
        mDetailLayoutBatteryEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_battery_et);
        mDetailLayoutTFCardEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_tf_et);
        mDetailLayoutRebootBtn = (Button) findViewById(R.id.mpu_bluetooth_setting_detail_layout_reboot_btn);
        mDetailLayoutRefreshBtn = (Button) findViewById(R.id.mpu_bluetooth_setting_detail_layout_refresh_btn);
        mDetailLayoutNetEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_net_et);
        mDetailLayoutNetSignalIV = (ImageView) findViewById(R.id.mpu_bluetooth_setting_detail_layout_net_signal_iv);
        mDetailLayoutSetWifiIV = (ImageView) findViewById(R.id.mpu_bluetooth_setting_detail_layout_wifi_iv);
        mDetailLayoutServerEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_server_et);
        mDetailLayoutServerPortEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_server_port_et);
        mDetailLayoutServerIV = (ImageView) findViewById(R.id.mpu_bluetooth_setting_detail_layout_server_iv);
        mDetailLayoutVideoStateEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_video_state_et);
        mDetailLayoutAudioStateEdit = (TextInputEditText) findViewById(R.id.mpu_bluetooth_setting_detail_layout_audio_state_et);
        mDetailLayoutVideoBtn = (Button) findViewById(R.id.mpu_bluetooth_setting_detail_layout_video_state_btn);
        mDetailLayoutAudioBtn = (Button) findViewById(R.id.mpu_bluetooth_setting_detail_layout_audio_state_btn);
        mDetailLayoutPhotoBtn = (Button) findViewById(R.id.mpu_bluetooth_setting_detail_layout_photo_state_btn);
    }

    /**
     * Registers for EventBus first and hides the detail panel so the screen starts on the list. It
     * then creates the command handler, the Bluetooth adapter and the list adapter.
     */
    private void initData() {
        EventBus.getDefault().register(this);
        mDetailLayout.setVisibility(View.GONE);
        mcu = (MCUApplication) getApplicationContext();
        mMPUBluetoothCmdHandler = new MPUBluetoothCmdHandler(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //获取BluetoothAdapter实例
        // If Bluetooth is off, this only starts the system enable request and returns immediately.
        // BTStatusReceive fills the list later, when STATE_ON arrives.
        if (!bluetoothAdapter.isEnabled()) {
            btOpen = false;
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            btOpen = true;
        }
        // The adapter must exist before findAvailableDevice, which calls notifyDataSetChanged on
        // it.
        mDeviceListAdapter = new MPUBluetoothListAdapter(mcu, infoList, this);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        if (btOpen) {
            findAvailableDevice();
        }
    }

    /**
     * registerReceiver runs before startDiscovery, so no ACTION_FOUND broadcast from this scan is
     * missed. If a scan is already running, a new one is not started; its results still arrive
     * through the receiver.
     */
    private void initAction() {
        mDetailLayoutBackIV.setOnClickListener(this);
        mDetailLayoutRebootBtn.setOnClickListener(this);
        mDetailLayoutRefreshBtn.setOnClickListener(this);
        mDetailLayoutSetWifiIV.setOnClickListener(this);
        mDetailLayoutServerIV.setOnClickListener(this);
        mDetailLayoutVideoBtn.setOnClickListener(this);
        mDetailLayoutAudioBtn.setOnClickListener(this);
        mDetailLayoutPhotoBtn.setOnClickListener(this);
        registerReceiver();
        if (bluetoothAdapter.isDiscovering()) {
        } else {
            Log.d(TAG, "开始扫描");
            bluetoothAdapter.startDiscovery();
        }
        // Makes this activity the command and status listener of the BVPUBC singleton. From here
        // on, connection results and incoming commands arrive through onClientStatus and
        // onReceiveCMD.
        BVPUBC.getInstance(this).setOnReceiveCMD(this);
        BVPUBC.getInstance(this).setOnClientStatus(this);
    }

    /**
     * Registers three receivers: adapter on/off, discovery results and end of scan, and pairing
     * requests and bond changes. finish or onDestroy unregisters them.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(BTStatusReceive, filter);
        discoverReceiver = new Receiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoverReceiver, intent);
        // Register for receiving pairing request
        pairReceiver = new PairReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter2.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(pairReceiver, filter2);
    }

    /**
     * Adds each discovered device to infoList, marked as not paired. Already bonded devices are
     * skipped because findAvailableDevice lists them, marked as paired.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "扫描到的设备名 ：" + device.getName() + " " + device.getAddress());
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    return;
                }
                // Devices without a name or address are never listed, so a device that reports its
                // name only later is not added from this broadcast.
                if (TextUtils.isEmpty(device.getName()) || TextUtils.isEmpty(device.getAddress())) {
                    return;
                }
                // Deduplicates by address. For example, if two ACTION_FOUND broadcasts arrive for
                // one address during a scan, only the first adds an entry.
                for (int i = 0; i < infoList.size(); i++) {
                    if (device.getAddress().equals(infoList.get(i).getBluetoothDevice().getAddress())) {
                        return;
                    }
                }
                infoList.add(new MPUBlueToothDeviceInfo(device, false));
                mDeviceListAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                Log.i(TAG, "搜索结束");
            }
        }
    }

    /**
     * Answers pairing requests for the device in pairingBluetoothDevice and keeps each listed
     * device's paired flag in step with bond-state changes.
     */
    private class PairReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Any null device, target or address skips auto-confirmation and only logs.
                    // The system pairing dialog is then left to appear as normal.
                    if (device != null && pairingBluetoothDevice != null
                            && device.getAddress() != null
                            && device.getAddress().equalsIgnoreCase(pairingBluetoothDevice.getAddress())) {
                        // Confirms pairing and aborts the broadcast before setting the fixed PIN,
                        // so the system dialog does not open. abortBroadcast has effect only on
                        // ordered broadcasts, which the log line above records.
                        BluetoothUtils.setPairingConfirmation(device.getClass(), device, true);
                        Log.i(TAG, "isOrderedBroadcast:" + isOrderedBroadcast() + "," + "isInitialStickyBroadcast:" + isInitialStickyBroadcast());
                        // 中断广播，系统的配对框不会弹出
                        abortBroadcast();
                        BluetoothUtils.setPin(device.getClass(), device, "1234"); // 手机和蓝牙采集器配对
                    } else {
                        Log.e(TAG, "这个设备不是目标蓝牙设备");
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    // Defaults to BOND_NONE if the extra is missing, which leads to the failure
                    // toast below.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    BluetoothDevice device;
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Each listed entry with a matching address is marked as paired. A bonded
                    // device not in infoList causes no change.
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getBluetoothDevice().getAddress().equals(device.getAddress())) {
                                infoList.get(i).setPaired(true);
                                mDeviceListAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        // Shown on any move to BOND_NONE, whatever the device.
                        Toast.makeText(context, getString(R.string.Pair) + " " + getString(R.string.Fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any exception in either branch is only printed, so a failed reflection call in
                // BluetoothUtils does not end the receiver.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns BVPUBC status codes into handler messages. The UI work then happens on the main
     * thread, while the public state fields are updated in the calling thread. Codes other than 1,
     * 2 or 3 are ignored.
     */
    @Override
    public void onClientStatus(BluetoothDevice device, int status) {
        //1 成功   2.失败   3.发送失败
        if (status == 1) {
            BVHandlerUtils.sendMessage(handler, STATUS_CONNECT_SUCCESS, device);
            connectFlag = true;
            connectingDevice = device;
        } else if (status == 2) {
            BVHandlerUtils.sendMessage(handler, STATUS_CONNECT_FAIL, device);
            connectFlag = false;
            connectingDevice = null;
        } else if (status == 3) {
            connectingDevice = null;
            BVHandlerUtils.sendMessage(handler, STATUS_SEND_MESSAGE_FAIL, null);
        }
    }

    /**
     * Forwards each received command to the main thread, where handler passes it to
     * MPUBluetoothCmdHandler.handleCmd.
     */
    @Override
    public void onReceiveCMD(BVPU_BLUETOOTH_CMD bvpu_bluetooth_cmd) {
        BVHandlerUtils.sendMessage(handler, CMD_HANDLER_MESSAGE, bvpu_bluetooth_cmd);
    }


    /**
     * IDs are compared with the bound views' IDs, so each button maps to exactly one branch.
     */
    @Override
    public void onClick(View v) {
        // Leaving the detail panel also closes the BVPUBC connection, so opening another device
        // starts a fresh connection.
        if (v.getId() == mDetailLayoutBackIV.getId()) {
            mDetailLayout.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.VISIBLE);
            BVPUBC.getInstance(this).closeConnectService();
        } else if (v.getId() == mDetailLayoutRebootBtn.getId()) {
            mMPUBluetoothCmdHandler.sendControlReboot();
        } else if (v.getId() == mDetailLayoutRefreshBtn.getId()) {
            mMPUBluetoothCmdHandler.sendQueryDeviceStatus();
            mMPUBluetoothCmdHandler.sendQueryWifi();
            mMPUBluetoothCmdHandler.sendQueryServer();
        } else if (v.getId() == mDetailLayoutSetWifiIV.getId()) {
            // The WiFi dialog opens only after a 3001 status event. mWifiParam can still be null
            // here if no 3003 event has arrived yet.
            if (mDeviceStateData != null) {
                MPUBluetoothWifiDialog mpuBluetoothWifiDialog = new MPUBluetoothWifiDialog(MPUBluetoothSettingActivity.this);
                mpuBluetoothWifiDialog.setNetworkState(mDeviceStateData.networkState);
                mpuBluetoothWifiDialog.setWifiParam(mWifiParam);
                mpuBluetoothWifiDialog.setCanceledOnTouchOutside(false);
                mpuBluetoothWifiDialog.show();
            }
        } else if (v.getId() == mDetailLayoutServerIV.getId()) {
            // The server dialog opens only after a 3007 event has set a non-null server parameter.
            if (mServerParam != null) {
                MPUBluetoothServerDialog mpuBluetoothServerDialog = new MPUBluetoothServerDialog(MPUBluetoothSettingActivity.this);
                mpuBluetoothServerDialog.setServerParam(mServerParam);
                mpuBluetoothServerDialog.setCanceledOnTouchOutside(false);
                mpuBluetoothServerDialog.show();
            }
        } else if (v.getId() == mDetailLayoutVideoBtn.getId()) {
            mMPUBluetoothCmdHandler.sendControlVideo(null);
        } else if (v.getId() == mDetailLayoutAudioBtn.getId()) {
            mMPUBluetoothCmdHandler.sendControlAudio(null);
        } else if (v.getId() == mDetailLayoutPhotoBtn.getId()) {
            mMPUBluetoothCmdHandler.sendControlPhoto();
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the views can be changed directly.
     * Message types other than the four cases are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        switch (event.getMessageType()) {
            case 3001: {
                // Keeps the status object for the WiFi dialog and fills battery and storage fields
                // from it. For example, powerState 80 and TFState 32 show as "80%" and "32GB".
                mDeviceStateData = (DeviceStateData) event.getObjectArray()[0];
                mDetailLayoutBatteryEdit.setText(mDeviceStateData.powerState + "%");
                mDetailLayoutTFCardEdit.setText(mDeviceStateData.TFState + "GB");
                // networkState 1 picks the WiFi icons. A strength of 4 or more uses the top icon,
                // so 7 shows wifi_image_4. A negative strength matches no branch and leaves the
                // previous icon.
                if (mDeviceStateData.networkState == 1) {
                    mDetailLayoutNetEdit.setText("WIFI");
                    if (mDeviceStateData.iNetWorkStrength >= 4) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_4));
                    } else if (mDeviceStateData.iNetWorkStrength == 3) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_3));
                    } else if (mDeviceStateData.iNetWorkStrength == 2) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_2));
                    } else if (mDeviceStateData.iNetWorkStrength == 1) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_1));
                    } else if (mDeviceStateData.iNetWorkStrength == 0) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.wifi_image_0));
                    }
                } else if (mDeviceStateData.networkState == 0) {
                    mDetailLayoutNetEdit.setText("Mobile");
                    // In the networkState 0 branch, icons are shifted by one: strength 3 shows
                    // signal_4 and 1 shows signal_2, while 0 shows signal_0. signal_1 is never
                    // used.
                    if (mDeviceStateData.iNetWorkStrength >= 4) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.signal_5));
                    } else if (mDeviceStateData.iNetWorkStrength == 3) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.signal_4));
                    } else if (mDeviceStateData.iNetWorkStrength == 2) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.signal_3));
                    } else if (mDeviceStateData.iNetWorkStrength == 1) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.signal_2));
                    } else if (mDeviceStateData.iNetWorkStrength == 0) {
                        mDetailLayoutNetSignalIV.setImageDrawable(getResources().getDrawable(R.drawable.signal_0));
                    }
                } else if (mDeviceStateData.networkState == 9) {
                    // For networkState 9, and for any state other than 0, 1 or 9, the signal icon
                    // is cleared because no strength is shown.
                    mDetailLayoutNetEdit.setText(getString(R.string.ethernet));
                    mDetailLayoutNetSignalIV.setImageDrawable(null);
                } else {
                    mDetailLayoutNetEdit.setText("Unknown");
                    mDetailLayoutNetSignalIV.setImageDrawable(null);
                }
                // Any non-zero recording state counts as recording. The button label then offers
                // the opposite action, so 0 shows the start text and 1 shows the stop text.
                if (mDeviceStateData.videoRecordState == 0) {
                    mDetailLayoutVideoStateEdit.setText(getString(R.string.NotRecordedVideo));
                    mDetailLayoutVideoStateEdit.setTextColor(getResources().getColor(R.color.black));
                    mDetailLayoutVideoBtn.setText(getString(R.string.startVideoRecord));
                } else {
                    mDetailLayoutVideoStateEdit.setText(getString(R.string.RecordingVideo));
                    mDetailLayoutVideoStateEdit.setTextColor(getResources().getColor(R.color.bv_face_color_green700));
                    mDetailLayoutVideoBtn.setText(getString(R.string.stopVideoRecord));
                }
                if (mDeviceStateData.audioRecordState == 0) {
                    mDetailLayoutAudioStateEdit.setText(getString(R.string.NotRecordedAudio));
                    mDetailLayoutAudioStateEdit.setTextColor(getResources().getColor(R.color.black));
                    mDetailLayoutAudioBtn.setText(getString(R.string.StartAudio));
                } else {
                    mDetailLayoutAudioStateEdit.setText(getString(R.string.RecordingAudio));
                    mDetailLayoutAudioStateEdit.setTextColor(getResources().getColor(R.color.bv_face_color_green700));
                    mDetailLayoutAudioBtn.setText(getString(R.string.EndAudio));
                }
            }
            break;
            case 3002: {
                int storageState = (int) event.getObjectArray()[0];
                // Only value 0 triggers a follow-up. Two seconds later, status and WiFi are
                // queried again through handler, on the main thread; server settings are not
                // requested again.
                switch (storageState) {
                    case 0:
                        //成功 0  失败
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMPUBluetoothCmdHandler.sendQueryDeviceStatus();
                                mMPUBluetoothCmdHandler.sendQueryWifi();
                            }
                        }, 2000);
                        break;
                    default:
                        break;
                }
            }
            break;
            // Only cached for the WiFi dialog; no view shows it directly.
            case 3003: {
                mWifiParam = (WifiParam) event.getObjectArray()[0];
            }
            break;
            case 3007: {
                mServerParam = (ServerParam) event.getObjectArray()[0];
                // A null parameter, or one with an empty IP, clears the server field. The port is
                // always shown as a number when the parameter exists, so port 0 appears as "0".
                if (mServerParam != null) {
                    if (!TextUtils.isEmpty(mServerParam.szIP)) {
                        mDetailLayoutServerEdit.setText(mServerParam.szIP);
                    } else {
                        mDetailLayoutServerEdit.setText("");
                    }
                    mDetailLayoutServerPortEdit.setText(String.valueOf(mServerParam.iPort));
                } else {
                    mDetailLayoutServerEdit.setText("");
                    mDetailLayoutServerPortEdit.setText("");
                }
            }
            break;
        }
    }

    /**
     * Lists bonded devices once, marked as paired. Because of hasGet, later calls do nothing,
     * including the one from BTStatusReceive when this method already ran in initData.
     */
    private void findAvailableDevice() {
        if (hasGet) {
            return;
        }
        hasGet = true;
        // If a scan is running, infoList is emptied first, which drops any devices already found,
        // so the bonded entries start a fresh list.
        Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
        //正在搜索时清空列表
        if (null != bluetoothAdapter && bluetoothAdapter.isDiscovering()) {
            infoList.clear();
            mDeviceListAdapter.notifyDataSetChanged();
        }
        // With no bonded devices, nothing is added and the list is refreshed only if it was
        // cleared above.
        if (device.size() > 0) {
            //存在已经匹配的设备
            for (BluetoothDevice btd : device) {
                infoList.add(new MPUBlueToothDeviceInfo(btd, true));
            }
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the toolbar's up arrow closes the screen. Returning true for every item consumes all
     * menu selections here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //点击某个菜单项所触发的动作
        if (id == android.R.id.home) {
            MPUBluetoothSettingActivity.this.finish();
        }
        return true;
    }

    /**
     * All cleanup runs here when the screen is finished; when it is destroyed without finish()
     * (e.g. rotation), onDestroy releases the receivers, the BVPUBC connection and the EventBus
     * subscription.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            unregisterReceiver(discoverReceiver);
            unregisterReceiver(pairReceiver);
            unregisterReceiver(BTStatusReceive);
        } catch (Exception e) {

        }
        BVPUBC.getInstance(this).closeConnectService();
        EventBus.getDefault().unregister(this);//解除订阅
    }

    /**
     * The isRegistered check avoids unregistering twice when finish has already removed the
     * subscription.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // When finishing, finish has already released the receivers and the connection, so this
        // branch runs only for destruction without finish.
        if (!isFinishing()) {
            unregisterReceiver(discoverReceiver);
            unregisterReceiver(pairReceiver);
            unregisterReceiver(BTStatusReceive);
            BVPUBC.getInstance(this).closeConnectService();
        }
        super.onDestroy();
    }

    /**
     * Expose the list and detail panes to code that holds a reference to this activity, so it can
     * switch them itself.
     */
    public ListView getDeviceListView() {
        return mDeviceListView;
    }

    public LinearLayout getDetailLayout() {
        return mDetailLayout;
    }
}
