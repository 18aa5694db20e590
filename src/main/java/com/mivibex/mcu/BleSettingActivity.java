/*
 * Shows Bluetooth hand-mic devices known to PttBleUtils and starts a scan, with the connected
 * device listed first. Scan and connection changes arrive as EventBus messages on the main thread.
 * Each message either replaces the matching row or appends a new one, and connecting or connected
 * devices move to the top. Tapping a row disconnects it if it is the current connected device,
 * otherwise connects it. EventBus registration lasts from onCreate until finish or onDestroy.
 */
package com.mivibex.mcu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kylindev.pttlib.service.InterpttService;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.PttBleUtils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleSettingActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {
    private final String TAG = "BleSettingActivity";
    private ListView deviceListView;
    /**
     * The adapter holds this same list instance, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private final List<MyDevice> deviceList = new ArrayList<>();

    private MCUApplication mcu;

    private DeviceListAdapter deviceListAdapter;
    private ImageView freshImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_setting);
        mcu = (MCUApplication) getApplicationContext();
        // Unregistered in finish(), or in onDestroy when destroyed without finish.
        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.ble_setting_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceListView = findViewById(R.id.ble_setting_activity_list);
        freshImage = findViewById(R.id.ble_setting_fresh_image);

        deviceListAdapter = new DeviceListAdapter(this, deviceList);
        deviceListView.setAdapter(deviceListAdapter);
        deviceListView.setOnItemClickListener(this);

        // Taps on the refresh image are ignored while a scan is already running.
        freshImage.setOnClickListener((view) -> {
            if (PttBleUtils.getInstance().isScanning()) {
                return;
            }
            PttBleUtils.getInstance().scanLedDevice(true);
        });
    }

    /**
     * Copies the devices PttBleUtils already knows and moves the first connected one to index 0,
     * e.g. [A, B(connected), C] becomes [B, A, C], then starts a scan.
     */
    private void initData() {
        // 已经连接的设备要置顶
        deviceList.addAll(PttBleUtils.getInstance().getDeviceList());
        int pos = -1;
        if (!deviceList.isEmpty()) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).state == InterpttService.HandmicState.HANDMIC_CONNECTED) {
                    pos = i;
                    break;
                }
            }
        }

        if (pos != -1) {
            MyDevice device = deviceList.get(pos);
            deviceList.remove(device);
            deviceList.add(0, device);
        }
        deviceListAdapter.notifyDataSetChanged();

        PttBleUtils.getInstance().scanLedDevice(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return false;
    }

    /**
     * Handles only messages of type 3370, whose first object is a MyDevice carrying a device and
     * its current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        if (message.getMessageType() == 3370) {
            MyDevice device = (MyDevice) message.getObjectArray()[0];

            boolean exist = false;
            if (!deviceList.isEmpty()) {
                for (int i = 0; i < deviceList.size(); i++) {
                    // Rows are matched by BluetoothDevice equality, which compares hardware
                    // addresses, so a fresh MyDevice for the same device replaces the old row.
                    if (deviceList.get(i).device.equals(device.device)) {
                        // 已经在列表里了，就修改值
                        deviceList.set(i, device);
                        exist = true;
                        break;
                    }
                }
            }

            if (!exist) {
                // 还没放到列表里， 就添加进去
                deviceList.add(device);
            }
            // remove finds the object just stored, since MyDevice does not override equals. E.g.
            // [A, B, C] with C now connecting becomes [C, A, B].
            if (device.state == InterpttService.HandmicState.HANDMIC_CONNECTED || device.state == InterpttService.HandmicState.HANDMIC_CONNECTING) {
                deviceList.remove(device);
                // 连接成功的设备要置顶显示
                deviceList.add(0, device);
            }

            deviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * equals here is object identity, so only the very instance returned by getConnectedDevice
     * counts as connected; any other row triggers a connect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyDevice myDevice = deviceList.get(position);
        MyDevice connectedDevice = PttBleUtils.getInstance().getConnectedDevice();
        if (connectedDevice != null && myDevice.equals(connectedDevice)) {
            PttBleUtils.getInstance().disconnectDevice();
        } else {
            PttBleUtils.getInstance().connectDevice(deviceList.get(position));
        }
    }

    /**
     * Unregisters after finishing so no further events update the list; onDestroy then sees it is
     * no longer registered.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Covers destruction without finish(); the isRegistered check prevents a second unregister
     * when finish() already ran.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * getItemId returns the position, so ids are not stable across reordering.
     */
    static class DeviceListAdapter extends BaseAdapter {

        private final Context context;
        private final List<MyDevice> deviceList;

        public DeviceListAdapter(Context context, List<MyDevice> deviceList) {
            this.context = context;
            this.deviceList = deviceList;
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view tag, so every field must
         * be reset on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bluetooth_device_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceNameText = convertView.findViewById(R.id.bluetooth_device_name);
                viewHolder.deviceMacText = convertView.findViewById(R.id.bluetooth_device_mac);
                viewHolder.deviceStatusText = convertView.findViewById(R.id.bluetooth_device_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyDevice myDevice = deviceList.get(position);
            // Empty names and addresses are set to "" explicitly so a recycled row does not keep a
            // previous device's text.
            if (!TextUtils.isEmpty(myDevice.device.getName())) {
                viewHolder.deviceNameText.setText(myDevice.device.getName());
            } else {
                viewHolder.deviceNameText.setText("");
            }
            if (!TextUtils.isEmpty(myDevice.device.getAddress())) {
                viewHolder.deviceMacText.setText(myDevice.device.getAddress());
            } else {
                viewHolder.deviceMacText.setText("");
            }
            // Each of the three hand-mic states gets its own label and colour: gray for not
            // connected, red for connecting, blue for connected.
            if (myDevice.state == InterpttService.HandmicState.HANDMIC_DISCONNECTED) {
                viewHolder.deviceStatusText.setText(context.getString(R.string.NotConnected));
                viewHolder.deviceStatusText.setTextColor(Color.GRAY);
            } else if (myDevice.state == InterpttService.HandmicState.HANDMIC_CONNECTING) {
                viewHolder.deviceStatusText.setText(context.getString(R.string.connecting));
                viewHolder.deviceStatusText.setTextColor(Color.RED);
            } else if (myDevice.state == InterpttService.HandmicState.HANDMIC_CONNECTED) {
                viewHolder.deviceStatusText.setText(context.getString(R.string.deviceConnected));
                viewHolder.deviceStatusText.setTextColor(Color.BLUE);
            }

            return convertView;
        }

        static class ViewHolder {
            TextView deviceNameText;
            TextView deviceMacText;
            TextView deviceStatusText;
        }
    }

    /**
     * Pairs a Bluetooth device with its hand-mic connection state; instances are replaced rather
     * than mutated when updates arrive.
     */
    public static class MyDevice {
        public BluetoothDevice device;
        public InterpttService.HandmicState state;

        public MyDevice(BluetoothDevice device, InterpttService.HandmicState state) {
            this.device = device;
            this.state = state;
        }
    }
}
