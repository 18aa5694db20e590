/*
 * Shows a Wi-Fi setup dialog that lists the phone's latest Wi-Fi scan results and lets the user
 * enter an SSID, a password and an enable flag, which it sends as a WifiParam through
 * MPUBluetoothCmdHandler.sendControlWifi. The caller can seed the checkbox with setNetworkState
 * and the SSID field with setWifiParam. Both values are read only by initData during onCreate, so
 * they must be set before the dialog is first shown. Tapping a list row copies that SSID into the
 * SSID field. OK builds a fresh WifiParam from the fields, sends it and dismisses the dialog,
 * while Cancel only dismisses.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivibex.adapter.BluetoothWifiAdapter;
import com.mivibex.bluetooth.MPUBluetoothCmdHandler;
import com.mivibex.bvpubc.WifiParam;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class MPUBluetoothWifiDialog extends Dialog implements View.OnClickListener{

    /**
     * Application object cast from the context; it supplies the WifiManager and is passed to
     * sendControlWifi.
     */
    private MCUApplication mcu;

    private ListView mListView;

    /**
     * SSIDs in scan order; the adapter gets the same list, so a ListView position indexes the
     * matching entry in onItemClick.
     */
    private ArrayList<String> mSsidList;

    private TextInputEditText mSsidET;

    private TextInputEditText mPasswordET;

    private CheckBox mEnableCB;

    /**
     * Only its ssid is read, to prefill the SSID field; the password field is not prefilled from
     * it.
     */
    private WifiParam mWifiParam;

    /**
     * Initial checkbox state; it becomes true only through setNetworkState(1), and no code here
     * sets it back to false.
     */
    private boolean bWifi = false;

    private Button mButtonOK;
    private Button mButtonCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mpu_bluetooth_wifi);
        // Stretches the dialog to full screen width while its height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mButtonOK = findViewById(R.id.dialog_mpu_bluetooth_wifi_btn_ok);
        mButtonCancel = findViewById(R.id.dialog_mpu_bluetooth_wifi_btn_cancel);
        mListView = findViewById(R.id.dialog_mpu_bluetooth_wifi_list_view);
        mButtonOK.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mEnableCB = findViewById(R.id.dialog_mpu_bluetooth_wifi_enable_cb);
        mSsidET = findViewById(R.id.dialog_mpu_bluetooth_wifi_ssid_et);
        mPasswordET = findViewById(R.id.dialog_mpu_bluetooth_wifi_password_et);
        // initData and initAction write to the views just looked up, so they must run after the
        // findViewById calls.
        initData();
        initAction();
    }

    public MPUBluetoothWifiDialog(Context context) {
        super(context, R.style.bw_dialog);
        mcu = (MCUApplication) context.getApplicationContext();
    }

    private void initData(){
        mEnableCB.setChecked(bWifi);
        if (mWifiParam != null) {
            mSsidET.setText(mWifiParam.ssid);
        }

        WifiManager wifiManager =
                (WifiManager) mcu.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        mSsidList = new ArrayList<>();
        ArrayList<Integer> signalList = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            mSsidList.add(scanResult.SSID);
            // Shifts the RSSI, a negative dBm value, by 100 before handing it to the adapter, e.g.
            // -65 becomes 35.
            signalList.add(scanResult.level + 100);
        }
        BluetoothWifiAdapter wifiAdapter = new BluetoothWifiAdapter(mSsidList, signalList,
                mcu);

        mListView.setAdapter(wifiAdapter);
    }

    private void initAction() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSsidET.setText(mSsidList.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mButtonOK.getId()) {
            WifiParam wifiParam = new WifiParam();
            // Both fields are sent exactly as typed, untrimmed and possibly empty.
            wifiParam.ssid = mSsidET.getText().toString();
            wifiParam.password = mPasswordET.getText().toString();
            // The checkbox maps to iEnable as 1 when checked and 0 when unchecked.
            if (mEnableCB.isChecked()) {
                wifiParam.iEnable = 1;
            } else {
                wifiParam.iEnable = 0;
            }
            MPUBluetoothCmdHandler.sendControlWifi(mcu, wifiParam);
            dismiss();
        }else if (v.getId() == mButtonCancel.getId()) {
            dismiss();
        }
    }

    /**
     * Codes 0, 2, 3 and any other value leave bWifi unchanged.
     */
    public void setNetworkState(int i){
        switch (i){
            case 0:
                break;
            case 1:
                bWifi = true;
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    public void setWifiParam(WifiParam wifiParam){
        mWifiParam = wifiParam;
    }
}
