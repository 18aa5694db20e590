/*
 * A settings menu screen for a connected Bluetooth device that shows the device name passed in by
 * the caller and routes taps on each row to a sub-screen. It reads the shared connection object
 * and a click flag from the application object; the server and Wi-Fi rows open their screens only
 * while that connection reports connected and the flag is true, then clear the flag. The Ethernet
 * and 3G rows only show a fixed not-supported toast, and file search always opens its screen.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.service.MCUApplication;

public class BluetoothSettingActivity extends  MainBaseActivity {
    private LinearLayout layout;
    /**
     * Shared connection taken from the application in initDate; the server and Wi-Fi listeners
     * check it before navigating.
     */
    private BluetoothSocketComm comm;
    private TextView deviceNameText;
    /**
     * Value of the "deviceName" intent extra; it is shown in the header and not used elsewhere
     * here.
     */
    private String deviceName;
    private LinearLayout ethernetLayout;
    private LinearLayout wifiLayout;
    private LinearLayout o3GLayout;
    private LinearLayout fileSearchLayout;
    //点击属性
    private MCUApplication mcu;
    //标题键
    private Toolbar bleSetToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_setting);
        //设置标题
        bleSetToolbar = (Toolbar)findViewById(R.id.bluetooth_setting_layout1);
        setSupportActionBar(bleSetToolbar); //将Toolbar显示到界面
        getSupportActionBar().setDisplayShowTitleEnabled(false);    //设置是否自定义标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);      //设置左边是否有返回键
        // The cast needs the app's Application class to be MCUApplication, or it throws
        // ClassCastException here.
        mcu=(MCUApplication) this.getApplication();
        // Order matters: initDate writes into deviceNameText found by initView, and the listeners
        // set in initAction read comm, which initDate assigns.
        initView();
        initDate();
        initAction();
    }
    /**
     * 初始化控件
     */
    private void initView(){
        this.layout=(LinearLayout)findViewById(R.id.bluetooth_server_control);// 服务器模块
        this.deviceNameText = (TextView) findViewById(R.id.bluetooth_setting_device_name);// 设备名称
        this.ethernetLayout=(LinearLayout)findViewById(R.id.bluetooth_Ethernet);
        this.wifiLayout=(LinearLayout) findViewById(R.id.bluetooth_WIFI);//WIFI
        this.o3GLayout=(LinearLayout) findViewById(R.id.bluetooth_3G);//3G
        this.fileSearchLayout=(LinearLayout)findViewById(R.id.bluetooth_FileSearch);// 文件查找
    }
    // 初始化数据
    private void initDate(){
        // Re-arms the gate on every creation of this screen, so the first tap on the server or
        // Wi-Fi row can navigate.
        mcu.setClickFlag(true);
        this.deviceName = getIntent().getStringExtra("deviceName");
        // Concatenation turns a missing extra into the text null; for example, a name of X gives
        // the current-device label followed by :(X).
        this.deviceNameText.setText(getString(R.string.currentDevice)+":("+this.deviceName+")");
        comm=mcu.getComm();
    }
    // 初始化事件
    private void initAction() {
        // 服务器设定按钮
        this.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comm.isConnected()){
                    // When the flag is false, a tap while connected does nothing, with no toast.
                    if(mcu.isClickFlag()){
                        Intent intent2 = new Intent(BluetoothSettingActivity.this,
                                BluetoothServerSettingActivity.class);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
                        // Cleared after launching, so further taps cannot open a second copy until
                        // the flag is set true again.
                        mcu.setClickFlag(false);
                    }
                }else{
                    Toast.makeText(BluetoothSettingActivity.this,getString(R.string.BluetoothDisconnect),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 以太网网络配置
        this.ethernetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(BluetoothSettingActivity.this,"暂不支持", Toast.LENGTH_SHORT).show();
            }
        });
        // WIFI网络配置
        this.wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comm.isConnected()){
                    if(mcu.isClickFlag()){
                        Intent intent2 = new Intent(BluetoothSettingActivity.this,
                                BluetoothWifiActivity.class);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
                        mcu.setClickFlag(false);
                    }
                }else{
                    Toast.makeText(BluetoothSettingActivity.this,getString(R.string.BluetoothDisconnect),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 3G网络配置
        this.o3GLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(BluetoothSettingActivity.this,"暂不支持", Toast.LENGTH_SHORT).show();
            }
        });
        // 文件查
        this.fileSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the server and Wi-Fi rows, this opens without a connection check and
                // leaves the click flag unchanged.
                Intent intent2  = new Intent(BluetoothSettingActivity.this,
                        BluetoothFileSearchActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar back arrow is handled; it closes this screen like the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:  //点击ActionBar的返回键
                finish();
        }
        // Returns true for every item, so no item is passed on to other handlers.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
