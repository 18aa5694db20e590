/*
 * Same main screen as MainActivity, but it uses the activity_main_t6a layout and registers with
 * the application through the T6A setter. It reads the notice entity ("key_data") and the type
 * ("key_type") from the intent, listens for "listBack" broadcasts and EventBus messages, and sets
 * the PTT direction to 0. Unlike MainActivity, it does not request the PU group list. The back
 * key, a "listBack" broadcast or an EventBus message of type 404 close it. finish clears the T6A
 * reference, stops the GPS subscription, and starts SixPalaceMainActivity when the start mode is
 * 4.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SlidingMenuTool;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityT6A extends MainBaseActivity {
    public boolean bPad = false;
    public int mCurrent = -1;
    public SlidingMenuTool slidingMenuTool;
    private MCUApplication mcu;
    private LinearLayout mContent, mMenu;
    private long exitTime;
    private Receiver mReceiver;
    private BroadcastReceiver confReceiver;
    private NoticeEventSourceEntity noticeEventSourceEntity;
    private Context context;
    private String intentType = "";
    private boolean bSpeak = false;  //没用到

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main_t6a);
        mcu = (MCUApplication) getApplication();
        mcu.setMainActivityT6A(this);
        // The layout decides the mode: when it contains linear_pad, bPad is true and initValues
        // skips the sliding menu.
        if (findViewById(R.id.linear_pad) != null) {
            bPad = true;
        } else {
            bPad = false;
        }

        initValues();
        registerAReceiver();

        EventBus.getDefault().register(this);

        MCUBroadCast.registerBoradcastReceiver("mcu_action_conf", context, confReceiver);
        noticeEventSourceEntity = (NoticeEventSourceEntity) getIntent().getSerializableExtra("key_data");
        intentType = getIntent().getStringExtra("key_type");
        Utils.setPttDir(0);
    }

    public NoticeEventSourceEntity getEventSourceEntity() {
        return noticeEventSourceEntity;
    }

    public String getIntentType() {
        // Returns "" when the intent had no "key_type" extra.
        return intentType == null ? "" : intentType;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so the receiver and the subscriber do not
        // outlive the activity.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The close is requested first; clearing the reference, stopping GPS and the possible
        // relaunch follow in the same call.
        super.finish();
        mcu.setMainActivityT6A(null);
        IMControl.sendControlSubscribeGPS(false, (String[]) null);
        //如果是以暗柜模式启动界面，重新启动暗柜模式
        if (mcu.getMcuShareDate().getStartActivity() == 4) {
            startActivity(new Intent(this, SixPalaceMainActivity.class));
        }
    }

    private void initValues() {
        mContent = (LinearLayout) findViewById(R.id.main_linear_content);
        mMenu = (LinearLayout) findViewById(R.id.main_linear_menu);
        // The sliding menu is built only for the non-pad layout; in pad mode both panes are left
        // as the layout places them.
        if (!bPad) {
            slidingMenuTool = new SlidingMenuTool(mContent, mMenu, this);
            slidingMenuTool.initSlidingMenu();
        }

    }

    private void registerAReceiver() {
        mReceiver = new Receiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("listBack");
        registerReceiver(mReceiver, iFilter);
    }

    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast carrying the "listBack" action closes this activity.
            finish();
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage e){
        switch (e.getMessageType()){
            // Only message type 404 is handled; every other type is ignored.
            case 404:
                finish();
                break;
            default:
                break;
        }
    }

}
