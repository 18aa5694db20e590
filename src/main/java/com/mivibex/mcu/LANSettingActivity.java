package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.BVCU_PUCFG_DateTime;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_RegisterServer;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_WIFI_SCAN;
import com.mivibex.adapter.BVPU_PUCFG_GB28181;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_PlatformAccess;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.common.ColorUtils;
import com.mivibex.lsct.LanCfgTool;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * LAN configuration hub: searches the local network for devices through the LAN config tool and
 * opens the settings of the one tapped. While it is open, MCUApplication holds it, and it keeps
 * every value the device answers; the LAN settings screens read and clear these fields.
 */
public class LANSettingActivity extends MainBaseActivity implements LanCfgTool.LanCfgToolCallback {

    private static final String TAG = "LANSettingActivity";

    public LSCT_PlatformAccess platformAccess;
    public BVCU_PUCFG_OnlineControl onlineControl;
    public BVCU_PUCFG_Wifi wifi;
    public BVCU_WIFI_SCAN wifiScan;
    /** Register servers by platform slot (the index into platformAccess.pa_type_all), in slot order. */
    public final Map<Integer, BVCU_PUCFG_RegisterServer> registerServerMap = new TreeMap<>();
    public final Map<Integer, BVPU_PUCFG_GB28181> registerGB28181ServerMap = new TreeMap<>();
    public BVCU_PUCFG_EncoderChannel encoderChannel;
    public BVCU_PUCFG_Power pucfgPower;
    public BVCU_PUCFG_VideoIn videoIn;
    public BVCU_PUCFG_AudioIn audioIn;
    public BVCU_PUCFG_DateTime dateTime;
    public BVCU_PUCFG_Servers servers;

    private MCUApplication mcu;
    private final List<LSCT_Device> deviceList = new ArrayList<>();
    private final List<String> deviceNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_setting);
        ColorUtils.setStatusBarColor(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.lan_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();
        mcu.setLanSettingActivity(this);

        ListView listView = (ListView) findViewById(R.id.lan_setting_device_list);
        emptyText = (TextView) findViewById(R.id.lan_setting_empty_text);
        Button searchBtn = (Button) findViewById(R.id.lan_setting_search_btn);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevice(deviceList.get(position));
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDevice();
            }
        });

        // Replies of the device come back through updateDeviceList and responseData.
        mcu.getLanCfgTool().startTask(this);
        searchDevice();
    }

    private void searchDevice() {
        deviceList.clear();
        deviceNames.clear();
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.VISIBLE);
        mcu.getLanCfgTool().queryDeviceList();
    }

    /**
     * The values cached for the previous device are dropped, so every settings screen queries the
     * chosen one afresh.
     */
    private void openDevice(LSCT_Device device) {
        clearData();
        Intent intent = new Intent(this, LANDeviceSettingActivity.class);
        intent.putExtra("device", new Gson().toJson(device));
        startActivity(intent);
        overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
    }

    public void clearData() {
        platformAccess = null;
        onlineControl = null;
        wifi = null;
        wifiScan = null;
        registerServerMap.clear();
        registerGB28181ServerMap.clear();
        encoderChannel = null;
        pucfgPower = null;
        videoIn = null;
        audioIn = null;
        dateTime = null;
        servers = null;
    }

    @Override
    public void updateDeviceList(final List<LSCT_Device> list) {
        final List<LSCT_Device> devices = new ArrayList<>(list);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceList.clear();
                deviceNames.clear();
                for (LSCT_Device device : devices) {
                    deviceList.add(device);
                    deviceNames.add(device.szName + " (" + LanCfgTool.macTransition(device.chDeviceMac) + ")");
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Keeps a query answer in the field of its sub-method. Answers to controls come to the
     * screens as broadcasts and events instead.
     */
    @Override
    public void responseData(int iMethod, int iSubMethod, Object object, int iTargetIndex) {
        if (iMethod != LSCT_MajorMethod.LSCT_METHOD_QUERY || object == null) {
            return;
        }
        Log.d(TAG, "responseData " + iSubMethod);
        switch (iSubMethod) {
            case LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM:
                platformAccess = (LSCT_PlatformAccess) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_PU_REGISTER_SERVERS:
                putInSlot(registerServerMap, 0, (BVCU_PUCFG_RegisterServer) object);
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_GB28181_REGISTER_SERVERS:
                putInSlot(registerGB28181ServerMap, 4, (BVPU_PUCFG_GB28181) object);
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL:
                onlineControl = (BVCU_PUCFG_OnlineControl) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET:
                wifi = (BVCU_PUCFG_Wifi) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID:
                wifiScan = (BVCU_WIFI_SCAN) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL:
                encoderChannel = (BVCU_PUCFG_EncoderChannel) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_POWER:
                pucfgPower = (BVCU_PUCFG_Power) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_VIDEOIN:
                videoIn = (BVCU_PUCFG_VideoIn) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_AUDIOIN:
                audioIn = (BVCU_PUCFG_AudioIn) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_SYSTEM_TIME:
                dateTime = (BVCU_PUCFG_DateTime) object;
                break;
            case LSCT_SubMethod.LSCT_SUBMETHOD_SERVER:
                servers = (BVCU_PUCFG_Servers) object;
                break;
            default:
                break;
        }
    }

    /**
     * A register-server answer does not say its slot, so it takes the first slot of its platform
     * type (0 MiviBex, 4 GB28181) that has none yet; LANDeviceSettingActivity queries the slots in
     * that order.
     */
    private <T> void putInSlot(Map<Integer, T> map, int type, T server) {
        if (platformAccess == null || platformAccess.pa_type_all == null) {
            return;
        }
        for (int j = 0; j < platformAccess.pa_type_all.length; j++) {
            if (platformAccess.pa_type_all[j] == type && !map.containsKey(j)) {
                map.put(j, server);
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Several screens finish the hub; the tool is stopped once.
        if (mcu.getLanSettingActivity() == this) {
            mcu.setLanSettingActivity(null);
            mcu.getLanCfgTool().exitTask();
        }
    }
}
