/*
 * Displays 4G radio status from the first entry in the application's radio network list: online
 * state, IMEI/MEID, ICCID and one signal level. If the list is null or empty, or its first entry
 * is null, nothing is filled in and the layout's defaults remain. The toolbar's up arrow closes
 * the screen.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

/**
 * @ClassName: Device4GSettingActivity
 * @Description: 显示4G无线网络的参数
 *
 */
public class Device4GSettingActivity extends MainBaseActivity {

    private BVCU_PUCFG_RadioNetwork radioNetwork;
    private Toolbar netSetToolbar;//添加的标题栏
    private MCUApplication mcu;
    private TextView onlineText;
    private TextView imeiText;
    private TextView iccidText;
    private TextView signalText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_4g_setting);
        netSetToolbar = (Toolbar) findViewById(R.id.network_connect_4g_parameter_layout1);
        setSupportActionBar(netSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ColorUtils.setStatusBarColor(this);//状态栏的颜色
        // The application object supplies the radio network list that initData reads.
        mcu  = (MCUApplication)getApplicationContext();
        initView();
        initData();
    }

    private void initView(){
        onlineText = (TextView)findViewById(R.id.network_4g_connect_parameter_online_text);
        imeiText = (TextView)findViewById(R.id.network_4g_connect_parameter_imei_text);
        iccidText = (TextView)findViewById(R.id.network_4g_connect_parameter_iccid_text);
        signalText = (TextView)findViewById(R.id.network_46_connect_parameter_4g_signal_tv);

    }

    private void initData(){
        // Checked before get(0), so an empty list returns early instead of throwing.
        if((mcu.getRadioNetworkList()==null)||(mcu.getRadioNetworkList().size()==0)){
            return;
        }
        radioNetwork = mcu.getRadioNetworkList().get(0);
        if(radioNetwork == null){
            return;
        }
        // bOnline 0 maps to Offline, 1 to Online and 2 to Dialing; any other value shows Unknown.
        if(radioNetwork.bOnline==0){
            onlineText.setText(getString(R.string.Offline));
        }else if(radioNetwork.bOnline==1){
            onlineText.setText(getString(R.string.Online));
        }else if(radioNetwork.bOnline==2){
            onlineText.setText(getString(R.string.Dialing));
        }else{
            onlineText.setText(getString(R.string.UnKnown));
        }

        imeiText.setText(radioNetwork.szIMEI_MEID);
        iccidText.setText(radioNetwork.szICCID);

        // iTypeIndex selects one entry of iSignalLevel. For example, index 1 with a three-element
        // array shows the second entry, while an index equal to or beyond the length shows
        // Unknown.
        if(radioNetwork.iTypeIndex<radioNetwork.iSignalLevel.length ){
            signalText.setText(String.valueOf(radioNetwork.iSignalLevel[radioNetwork.iTypeIndex]));
        }else{
            signalText.setText(getString(R.string.UnKnown));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow finishes the screen; the method returns false whether or not the
                // item was handled.
                finish();
                break;
        }
        return false;
    }
}
