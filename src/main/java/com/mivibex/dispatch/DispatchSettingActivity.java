/*
 * Settings screen for dispatch with five switches, each backed by a flag in the application's
 * MCUShareDate. onCreate binds the views, copies each stored flag into its switch, and only then
 * attaches this activity as the single listener. That listener tells the switches apart by view ID
 * and writes the new state back. Turning the PTT floating button switch on or off also shows the
 * button or removes its views straight away.
 */
package com.mivibex.dispatch;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.mivibex.common.ColorUtils;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.PTTFloatingButtonManager;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.SwitchItem;

/*****
 * 调度页面设置
 */
public class DispatchSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange {

    /**
     * Taken from the application, so every change here is seen by any other code reading the same
     * MCUShareDate.
     */
    private MCUShareDate shareDate;
    private SwitchItem autoResponse;
    private SwitchItem voiceFragment;
    private SwitchItem autoJumpGroupSwitch;
    private SwitchItem broadcastConfStartSwitch;
    private SwitchItem pttFloatingButtonSwitch;//悬浮钮开关
    /**
     * Runs initView, initData and initAction in that order, because the data and listener steps
     * use the views bound by initView.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_dispatch_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.dispatch_setting_toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The support action bar can be null, for example when the layout's toolbar is missing;
        // the title and up button are then left alone.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        shareDate = ((MCUApplication) getApplicationContext()).getMcuShareDate();

        initView();
        initData();
        initAction();
    }

    /***
     * 绑定View
     */
    private void initView() {
        autoResponse = (SwitchItem) findViewById(R.id.auto_response_switch);
        voiceFragment = (SwitchItem) findViewById(R.id.voice_fragment_switch);
        autoJumpGroupSwitch = (SwitchItem) findViewById(R.id.auto_jump_conf_group_switch);
        broadcastConfStartSwitch = (SwitchItem) findViewById(R.id.broadcast_conf_start_switch);
        pttFloatingButtonSwitch = (SwitchItem) findViewById(R.id.switch_item_enable_ptt_floating_button);
    }

    /***
     * 加载数据
     */
    private void initData() {
        // Runs before initAction attaches the listener, so these setChecked calls can't reach
        // onSwitchItemCheckedChange and write the values back.
        autoResponse.setChecked(shareDate.isAutoResponse());
        voiceFragment.setChecked(shareDate.isVoiceFragment());
        autoJumpGroupSwitch.setChecked(shareDate.isAutoJumpMsgActivity());
        broadcastConfStartSwitch.setChecked(shareDate.isBroadcastConfStart());
        pttFloatingButtonSwitch.setChecked(shareDate.isPttFloatingButtonEnable());
    }

    /***
     * 设置监听
     */
    private void initAction() {
        autoResponse.setOnSwitchItemCheckedChangeListener(this);
        voiceFragment.setOnSwitchItemCheckedChangeListener(this);
        autoJumpGroupSwitch.setOnSwitchItemCheckedChangeListener(this);
        broadcastConfStartSwitch.setOnSwitchItemCheckedChangeListener(this);
        pttFloatingButtonSwitch.setOnSwitchItemCheckedChangeListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and consumes the event; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isCHecked) {
        // One listener serves all five switches, so each one is matched by comparing view IDs; a
        // view that matches none of them is ignored.
        if (view.getId() == autoResponse.getId()) {
            //设置自动应答
            shareDate.setAutoResponse(isCHecked);
        } else if (view.getId() == voiceFragment.getId()) {
            //语音分片
            shareDate.setVoiceFragment(isCHecked);
        } else if (view.getId() == autoJumpGroupSwitch.getId()) {
            //收到群消息自动弹出会话页面
            shareDate.setAutoJumpMsgActivity(isCHecked);
        } else if (view.getId() == broadcastConfStartSwitch.getId()) {
            //多组广播开启
            shareDate.setBroadcastConfStart(isCHecked);
        } else if (view.getId() == pttFloatingButtonSwitch.getId()) {
            //设置pttFloatingButton的可用状态
            shareDate.setPttFloatingButtonEnable(isCHecked);
            // The view appears or disappears as soon as the flag is saved, not on the next start.
            if (isCHecked){
                //显示悬浮钮
                PTTFloatingButtonManager.showPttFloatingButton(this);
            }else {
                //隐藏悬浮钮
                PTTFloatingButtonManager.removeAllViews();
            }
        }
    }
}
