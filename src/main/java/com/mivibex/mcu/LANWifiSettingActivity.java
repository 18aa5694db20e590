/*
 * Edits the Wi-Fi settings of one LAN device and restarts it. The device arrives as JSON in the
 * launching intent, while the current Wi-Fi config and scan result are read from the LAN settings
 * activity registered on the application, so that screen must still exist while this one runs.
 * Commands go out through the application's LAN config tool, and replies come back over EventBus:
 * scan replies rebuild the network list, and a successful config reply commits the sent SSID and
 * key into the shared config. The handler refreshes the views after a query and closes the wait
 * dialog, which an 8 second timer otherwise closes with a failure toast.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_WIFI_SCAN;
import com.mivibex.adapter.BluetoothWifiAdapter;
import com.mivibex.adapter.LSCT_Control_Result;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LANWifiSettingActivity extends MainBaseActivity {
    private static final String TAG = "LANWifiSettingActivity";
    /**
     * Posted by the refresh button's worker thread once its delay has passed.
     */
    private static final int REFRESH_UI = 1003;
    private Toolbar lANWifiSetToolbar;
    private BVCU_PUCFG_Wifi pucfgWifi;
    /**
     * The values last sent to the device, kept until a success reply for "pu.wifi.config" copies
     * them into the shared config.
     */
    private String sentSSID;
    private String sentWPAKey;
    private Button buttonOK;
    private Button reStartButton;
    private EditText ssidEditText;
    private EditText passwordEditText;
    private Button reFreshButton;
    private ProgressBar bar;
    private TextView barText;
    private ListView WifiListView;
    private BluetoothWifiAdapter lanWifiAdapter;
    /**
     * Parallel lists backing the adapter: index i of ssidList and of levelList describe the same
     * network. They are cleared and refilled in place rather than replaced, so the lists handed to
     * the adapter at creation stay the ones being updated.
     */
    private List<String> ssidList = new ArrayList<String>();
    private List<Integer> levelList=new ArrayList<>();
    private MCUApplication mcu;
    private CountDownTimer timer;
    private BVCU_WIFI_SCAN wifiScan;
    private LANWaitDialog waitDialog;
    private LSCT_Device device;
    /**
     * Handled by the handler to close the wait dialog; nothing in this class sends it.
     */
    public static final int OPERATION_RESPONSE = 1004;
    private TextView listViewHideView;
    private SharedTools sharedTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_wifi);
        //初始化工具栏
        lANWifiSetToolbar = (Toolbar) findViewById(R.id.bluetooth_wifi_layout1);
        setSupportActionBar(lANWifiSetToolbar);
        // 设置不显示程序名称
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //设置返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //状态栏颜色跟随工具栏颜色
        ColorUtils.setStatusBarColor(this);

        sharedTools=new SharedTools(LANWifiSettingActivity.this);
        sharedTools.setShareBoolean("listView",true);

        mcu = (MCUApplication)getApplication();

        // Makes this screen reachable through the application; both finish and onDestroy reset it
        // to null.
        mcu.setLanWifiSettingActivity(this);

        EventBus.getDefault().register(this);

        // Order matters: initDate writes into the views looked up by initView, and the listeners
        // set by initAction use device and pucfgWifi from initDate.
        initView();

        initDate();

        initAction();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        buttonOK = (Button) findViewById(R.id.wifi_setting_button_ok);
        reStartButton = (Button) findViewById(R.id.wifi_setting_button_reStrat);
        reFreshButton = (Button) findViewById(R.id.wifi_setting_button_refresh);
        ssidEditText = (EditText) findViewById(R.id.dialog_bluetooth_name_edit_wifi2);
        passwordEditText = (EditText) findViewById(R.id.dialog_bluetooth_address_edit_wifi2);
        bar = (ProgressBar) findViewById(R.id.pb_progressbar);
        barText = (TextView) findViewById(R.id.wifi_signal_intensity_progressbar_text);
        WifiListView= (ListView) findViewById(R.id.wifi_ssid_level_listview);
        listViewHideView=(TextView)findViewById(R.id.wifi_ssid_level_listview_hide_view);
    }
    /**
     * 初始化数据
     */
    private void initDate(){
        Intent intent = getIntent();
        Gson gson = new Gson();
        // The "device" extra is required, because every command reads device.chDeviceMac.
        device = gson.fromJson(intent.getStringExtra("device"),LSCT_Device.class);

        // A shared reference rather than a copy, so any write to pucfgWifi here also changes what
        // the LAN settings screen holds.
        pucfgWifi = mcu.getLanSettingActivity().wifi;
        String szSSID = pucfgWifi.stGeneral.szSSID;
        ssidEditText.setText(szSSID);
        String szWPAKey = pucfgWifi.stGeneral.szWPAKey;
        passwordEditText.setText(szWPAKey);
        int iSignalLevel = pucfgWifi.iSignalLevel;
        bar.setProgress(iSignalLevel);
        barText.setText(iSignalLevel+"");

        // Null when no scan has arrived yet; the list then starts empty and the placeholder view
        // stays visible.
        wifiScan = mcu.getLanSettingActivity().wifiScan;

        // 已经获取到扫描到的wifi信息结构体，更新listView页面内容。
        if(wifiScan != null){
            listViewHideView.setVisibility(View.GONE);
            // 按照信号强度（降序）对SSID&&信号量冒泡排序
            for (int i = 0; i < wifiScan.level.length - 1; i++) {

                for (int j = 0; j < wifiScan.level.length - 1 - i; j++) {

                    if (wifiScan.level[j] < wifiScan.level[j + 1]) {

                        int levelTemp = wifiScan.level[j];
                        String ssidTemp=wifiScan.SSID[j];

                        wifiScan.level[j] = wifiScan.level[j + 1];
                        wifiScan.SSID[j]=wifiScan.SSID[j + 1];

                        wifiScan.level[j + 1] = levelTemp;
                        wifiScan.SSID[j+1]=ssidTemp;
                    }

                }
            }
            // This repeats updateSSIDList but skips notifyDataSetChanged, because the adapter is
            // only created below.
            ssidList.clear();
            ssidList.addAll(Arrays.asList(wifiScan.SSID));

            for(int level: wifiScan.level){
                levelList.add(level);
            }

        }
        lanWifiAdapter = new BluetoothWifiAdapter(ssidList, levelList,LANWifiSettingActivity.this);
        WifiListView.setAdapter(lanWifiAdapter);
    }

    private void initAction() {
        WifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ssidEditText.setText(ssidList.get(position));
                // Picking a network clears the key field, so the old network's key is not sent
                // with the new SSID.
                passwordEditText.setText("");
            }
        });

        reFreshButton.setOnClickListener(new View.OnClickListener() {//重新获取数据
            @Override
            public void onClick(View v) {
                // The query replies are not awaited. After a fixed 1500 ms, REFRESH_UI makes the
                // handler reread whatever the LAN settings screen holds by then, unless this
                // screen was closed meanwhile (a restart closes the LAN settings screen too).
                queryWifi();
                // The Handler was created on the main thread, so the message moves the view
                // refresh off this sleeping worker thread and onto the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = REFRESH_UI;
                        handler.sendMessage(msg);
                    }
                }).start();

            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {//确定
            @Override
            public void onClick(View v) {
                //判断是否能够提交
                if (ssidEditText.getText().toString().equals("")) {
                    Toast.makeText(LANWifiSettingActivity.this,getString(R.string.SSIDCanNotBeEmpty),Toast.LENGTH_SHORT).show();
                } else if (pucfgWifi.stGeneral.szSSID.equals(ssidEditText.getText().toString()) &&
                        pucfgWifi.stGeneral.szWPAKey.equals(passwordEditText.getText().toString())){
                    Toast.makeText(LANWifiSettingActivity.this,getString(R.string.BwSuccessfulApplication),Toast.LENGTH_SHORT).show();
                } else {
                    // The shared config carries the new values only while it is sent; it takes them
                    // in onEvent once the device accepts them, so values that failed or timed out
                    // are sent again.
                    String ssid = pucfgWifi.stGeneral.szSSID;
                    String key = pucfgWifi.stGeneral.szWPAKey;
                    pucfgWifi.stGeneral.szSSID = sentSSID = ssidEditText.getText().toString();
                    pucfgWifi.stGeneral.szWPAKey = sentWPAKey = passwordEditText.getText().toString();
                    // The wait dialog and its timer start before the send, so a fast reply can
                    // already find the dialog to dismiss.
                    showWaitDialog();
                    controlWifi();
                    pucfgWifi.stGeneral.szSSID = ssid;
                    pucfgWifi.stGeneral.szWPAKey = key;
                }
            }
        });

        reStartButton.setOnClickListener(new View.OnClickListener() {//重启
            @Override
            public void onClick(View v) {
                // Only a status of 0 counts as success. Whatever the result, the LAN settings
                // screen is then finished and the settings center opened.
                int result = controlReStart();
                if ( result == 0 ) {
                    Toast.makeText(LANWifiSettingActivity.this,getString(R.string.restartSuccess),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(LANWifiSettingActivity.this,getString(R.string.restartFail),Toast.LENGTH_SHORT).show();
                }
                mcu.getLanSettingActivity().finish();
                Intent intent = new Intent(LANWifiSettingActivity.this,AllSettingCenterActivity.class);
                startActivity(intent);

                mcu.clearLanActivity();
            }
        });

    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_UI && !isFinishing()) {
                // Rebinds pucfgWifi, so later OK comparisons use whatever config the LAN settings
                // screen holds now.
                pucfgWifi = mcu.getLanSettingActivity().wifi;
                String szSSID = pucfgWifi.stGeneral.szSSID;
                ssidEditText.setText(szSSID);
                String szWPAKey = pucfgWifi.stGeneral.szWPAKey;
                passwordEditText.setText(szWPAKey);
                int iSignalLevel = pucfgWifi.iSignalLevel;
                bar.setProgress(iSignalLevel);
                barText.setText(iSignalLevel+"");

                wifiScan = mcu.getLanSettingActivity().wifiScan;
                if(wifiScan != null){
                    // 按照信号强度（降序）对SSID&&信号量冒泡排序
                    updateSSIDList();
                }

            }else if(msg.what==OPERATION_RESPONSE){
                // Nulling the dialog makes the timer's onFinish skip its failure toast.
                if(waitDialog!=null){
                    waitDialog.dismiss();
                    waitDialog=null;
                }
            }
        }
    };
    //菜单的返回事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // The home button finishes the screen, and false is returned for every item.
        return false;
    }

    /**
     * Delivered on the main thread so views can be touched. For 1653, element 0 selects the reply
     * type and element 1 carries the scan result; for 1652, they are the command and its result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        if(message.getMessageType()==1653){
            if((int) message.getObjectArray()[0]==266){
                wifiScan= (BVCU_WIFI_SCAN) message.getObjectArray()[1];
                if(wifiScan!=null){
                    updateSSIDList();
                    listViewHideView.setVisibility(View.GONE);
                }
            }
        }else if(message.getMessageType()==1652 && "pu.wifi.config".equals(message.getObjectArray()[0])
                && (int) message.getObjectArray()[1]==LSCT_Control_Result.CONTROL_RESULT_SUCCESS){
            // Later OK presses compare against these committed values, so resending them counts as
            // unchanged.
            pucfgWifi.stGeneral.szSSID = sentSSID;
            pucfgWifi.stGeneral.szWPAKey = sentWPAKey;
        }
    }


    /**重启指令下发**/
    private int controlReStart() {
        // Returns the tool's status code, which the restart button reads as 0 for success.
        return mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT,device.chDeviceMac,null);
    }

    private void queryWifi(){
        // Two queries, for the network config and for the SSID scan; their replies are not read
        // here but through onEvent or the LAN settings screen.
        mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET, device.chDeviceMac);
        mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID, device.chDeviceMac);
    }

    private void controlWifi(){
        // Sends whatever pucfgWifi holds at this moment, so the OK handler places the new SSID and
        // key in it first.
        mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET,device.chDeviceMac,pucfgWifi);
    }

    private void showWaitDialog(){
        // Any earlier dialog reference is overwritten; startTimer cancels its countdown, and a
        // non-cancelable dialog keeps the user waiting until a response or the timeout.
        waitDialog = new LANWaitDialog(this);
        startTimer();
        waitDialog.setCancelable(false);
        waitDialog.show();
        waitDialog.setBtnText(getString(R.string.Applying));
    }

    private void startTimer(){
        // Cancelling the previous timer ensures that only one countdown can raise the failure
        // toast.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        // 8000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        timer = new CountDownTimer(8000,1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A dialog that is still open at timeout means no OPERATION_RESPONSE arrived,
                // which is reported as a failed apply.
                if(waitDialog!=null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                    ToastUtils.showToast(LANWifiSettingActivity.this,getString(R.string.applicationOfFailure));
                }
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
            }
        }.start();
    }

    /**
     * Sorts the scan in place by descending level, rebuilds both parallel lists from it and then
     * tells the adapter to redraw.
     */
    private void updateSSIDList() {
        // 按照信号强度（降序）对SSID&&信号量冒泡排序
        for (int i = 0; i < wifiScan.level.length - 1; i++) {

            for (int j = 0; j < wifiScan.level.length - 1 - i; j++) {

                if (wifiScan.level[j] < wifiScan.level[j + 1]) {

                    int levelTemp = wifiScan.level[j];
                    String ssidTemp = wifiScan.SSID[j];

                    wifiScan.level[j] = wifiScan.level[j + 1];
                    wifiScan.SSID[j] = wifiScan.SSID[j + 1];

                    wifiScan.level[j + 1] = levelTemp;
                    wifiScan.SSID[j + 1] = ssidTemp;
                }

            }
        }
        ssidList.clear();
        ssidList.addAll(Arrays.asList(wifiScan.SSID));

        // Unlike initDate, this clears levelList first, since the method runs repeatedly.
        levelList.clear();
        for(int level: wifiScan.level){
            levelList.add(level);
        }

        lanWifiAdapter.notifyDataSetChanged();
    }




    @Override
    public void finish() {
        // Unregisters here so that events stop as soon as the screen starts closing rather than
        // when it is destroyed.
        mcu.setLanWifiSettingActivity(null);
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check avoids a second unregister when finish already ran; the
        // application reference is reset only on this path.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            mcu.setLanWifiSettingActivity(null);
        }
        super.onDestroy();
    }
}
