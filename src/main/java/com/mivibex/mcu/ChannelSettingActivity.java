/*
 * Shows the settings menu for one video channel and opens its control, capture and encoding
 * screens. onCreate sets up the toolbar, registers the screen with the application object, then
 * runs initView, initDate and initAction in that order. That order matters because initDate writes
 * to the label that initView finds, and initAction attaches listeners to the layouts that initView
 * finds. The channel and parent identifiers from the launching intent are kept in fields and
 * passed on as extras when a sub-screen opens. finish unregisters the screen, pairing the
 * registration made in onCreate.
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

import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

/**
 * @ClassName: ChannelSettingActivity
 * @Description: 通道设置界面,包括视频的控制,采集,编码的一些设置信息

 */
public class ChannelSettingActivity extends MainBaseActivity {
    private TextView nameTextView;
    private LinearLayout controlLayout;  //控制布局
    private LinearLayout captureLayout;  //采集布局
    private LinearLayout encodingLayout; //编码布局
    private String channelName; //当前通道的名字
    private  String parentName; //父节点名字,用于显示
    private  String parentId;
    private MCUApplication mcu;  //全局变量
    private  int channelId;  //通道id
    private Toolbar channelSetToolbar;


    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_setting);
        ColorUtils.setStatusBarColor(this);
        channelSetToolbar = (Toolbar) findViewById(R.id.channel_setting_layout1);
        setSupportActionBar(channelSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication)getApplication(); //set mcu
        // Paired with removeActivity2 in finish, so registration and removal bracket the life of
        // this screen.
        mcu.addActivity2(this);
        initView();
        initDate();
        initAction();

    }
    /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish(){
        mcu.removeActivity2(this);
        super.finish();
    }
    /**
     * @Description: 设置view
     */
    private void initView() {
        nameTextView = (TextView) findViewById(R.id.channel_setting_device_name);
        controlLayout=(LinearLayout)findViewById(R.id.video_control);
        captureLayout=(LinearLayout)findViewById(R.id.video_capture);
        encodingLayout=(LinearLayout)findViewById(R.id.video_encoding);
    }

    /**
     * @Description: 设置数据和view显示要一致
     */
    private void initDate(){
        Intent intent=getIntent();
        channelName= intent.getStringExtra("channelName");
        parentName=intent.getStringExtra("parentName");
        parentId=intent.getStringExtra("parentId");
        // Defaults to 1 when the launching intent has no channelId extra; this is the value the
        // capture and encoding screens receive.
        channelId=intent.getIntExtra("channelId", 1);
        // For example, parentName "Dev" and channelName "Ch1" show the currentChannel string
        // followed by :(Dev_Ch1); a missing string extra appears as null in the text.
        nameTextView.setText(getString(R.string.currentChannel)+":("+parentName+"_"+channelName+")");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        super.onOptionsItemSelected(item);
        // The up arrow closes the screen through finish so that the application object deregisters
        // it; the method returns false whether or not the item was handled.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }
    /**
     * @Description: 各个布局的监听事件
     */
    private void initAction() {
        controlLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ChannelSettingActivity.this,VideoControlActivity.class);
                // The control screen receives the parent identifier under the key parentId, while
                // the capture and encoding screens receive the same value under deviceId.
                intent.putExtra("parentId", parentId);
                startActivity(intent);
                ChannelSettingActivity.this.overridePendingTransition(R.anim.bw_push_left_in,R.anim.bw_push_left_out); // 进入动画与退出动画
            }
        });
        captureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capture opens only when the application holds a non-null, non-empty video-input
                // value; otherwise the acquisitionFailure toast is shown.
                if(mcu.getbVideoIn()!=null&&!mcu.getbVideoIn().equals("")){
                    Intent intent=new Intent(ChannelSettingActivity.this,VideoCaptureActivity.class);
                    intent.putExtra("deviceId", parentId);
                    intent.putExtra("channelId", channelId);
                    startActivity(intent);
                    ChannelSettingActivity.this.overridePendingTransition(R.anim.bw_push_left_in,R.anim.bw_push_left_out); // 进入动画与退出动画
                }else{
                    Toast.makeText(ChannelSettingActivity.this, getString(R.string.acquisitionFailure), Toast.LENGTH_SHORT).show();
                }

            }
        });
        encodingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same gate as capture, but checked against the application's encoder channel
                // value.
                if(mcu.getEncoderChannel()!=null&&!mcu.getEncoderChannel().equals("")){
                    Intent intent=new Intent(ChannelSettingActivity.this,VideoEncodingActivity.class);
                    intent.putExtra("deviceId", parentId);
                    intent.putExtra("channelId", channelId);
                    startActivity(intent);
                    ChannelSettingActivity.this.overridePendingTransition(R.anim.bw_push_left_in,R.anim.bw_push_left_out); // 进入动画与退出动画
                }else{
                    Toast.makeText(ChannelSettingActivity.this, getString(R.string.acquisitionFailure), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
