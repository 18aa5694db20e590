/*
 * Full-screen map screen hosting a FragmentCustomMap and a DeviceOnlineFragment. A toolbar icon
 * slides the online-device panel in as a popup, and a settings button opens MapSettingActivity.
 * The activity registers with EventBus and with MCUApplication in onCreate and undoes both in
 * onDestroy. Event 1501 or 2505 dismisses the popup; 3401, posted when MapSettingActivity toggles
 * show-all, makes both fragments refresh. finish closes the map's transfers, may force portrait
 * and return to SixPalaceMainActivity, and sends a GPS unsubscribe.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivibex.common.EventBusMessage;

import com.mivibex.common.SharedTools;
import com.mivibex.conf.IMControl;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.gaodemap.FragmentCustomMap;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapActivity extends MainBaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {


    /**
     * Separate from the base class's private mcu field, which this class cannot reach.
     */
    private MCUApplication mcu;
    private Toolbar mapToolbar;
    private FragmentCustomMap fragmentCustomMap;
    private DeviceOnlineFragment deviceOnlineFragment;
    private ImageView deviceImageView;
    private ImageButton mapSettingBtn;
    private View deviceOnlineView;

    private CommonPopupWindow popupWindow;
    private SharedTools sharedTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏掉title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mcu = (MCUApplication)getApplicationContext();
        sharedTools = new SharedTools(this);
        setContentView(R.layout.activity_map_custom);
        mapToolbar = findViewById(R.id.activity_setting_title_layout);
        // Both fragments are declared in the layout and fetched through the platform fragment
        // manager, not the support one.
        fragmentCustomMap = (FragmentCustomMap) getFragmentManager().findFragmentById(R.id.fragment_gaode_map);
        deviceOnlineFragment = (DeviceOnlineFragment) getFragmentManager().findFragmentById(R.id.fragment_online_device);//设备在线列表状态
        // Goes through MainBaseActivity.setSupportActionBar, so this toolbar also gets
        // DeviceManager's padding in onStart.
        setSupportActionBar(mapToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示左侧返回键
        initView();
        initAction();

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mcu.setMapActivity(this);
    }

    private void initView() {
        //顶部功能栏
        deviceImageView = (ImageView) findViewById(R.id.device_online_view);
        mapSettingBtn = (ImageButton) findViewById(R.id.map_setting_btn);
        deviceOnlineView = (LinearLayout) findViewById(R.id.activity_fragment_online_device);
    }

    private void initAction() {
        deviceImageView.setOnClickListener(this);
        mapSettingBtn.setOnClickListener(this);
        deviceOnlineView.setOnClickListener(this);
    }

    public void showPopup(View anchorView) {
        // At most one popup is shown at a time; a second tap while it is open does nothing.
        if (popupWindow != null && popupWindow.isShowing()) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplies before dividing in integer math. Example: on a 1080×1920 display the popup is
        // 864 px wide (4*1080/5) and 1920 px tall, shown at the top-right.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(anchorView)
                .setWidthAndHeight(4 * displayMetrics.widthPixels / 5, displayMetrics.heightPixels)
                .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小越暗
                .setAnimationStyle(R.style.BwAnimRight)
                .setViewOnclickListener(this)
                .create();
        popupWindow.setFocusable(true);
        //设置显示位置
        popupWindow.showAtLocation(this.findViewById(android.R.id.content), Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        // 1501 and 2505 both close the popup; 404 is accepted and ignored.
        if (event.getMessageType() == 1501) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (event.getMessageType() == 2505) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (event.getMessageType() == 404) {
        } else if (event.getMessageType() == 3401) {
            if (deviceOnlineFragment != null) {
                deviceOnlineFragment.onShowAllChanged();
            }
            if (fragmentCustomMap != null) {
                fragmentCustomMap.onShowAllChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is discarded and false is returned for every item. Home clears
        // "deviceShow", sets DeviceOnlineFragment.myShow and finishes.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                sharedTools.setShareBoolean("deviceShow", false);
                DeviceOnlineFragment.myShow = true;
                finish();
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == deviceImageView.getId()) {
            // The panel is detached from its layout parent before going into the popup, because a
            // view can have only one parent. After the first tap the parent is already null.
            ViewGroup skuParent = (ViewGroup) deviceOnlineView.getParent();
            if (skuParent != null) {
                skuParent.removeView(deviceOnlineView);
            }
            deviceOnlineView.setVisibility(View.VISIBLE);
            showPopup(deviceOnlineView);
        } else if (v.getId() == mapSettingBtn.getId()) {
            startActivity(new Intent(MapActivity.this, MapSettingActivity.class));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the home-button path, after super.finish.
        fragmentCustomMap.closeAllTrans();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A start-activity value of 5 means the map was entered from the six-palace flow, so that
        // screen is launched again on exit.
        if (mcu.getMcuShareDate().getStartActivity() == 5) {
            startActivity(new Intent(MapActivity.this, SixPalaceMainActivity.class));
        }
        // Turns off the GPS subscription; the device list is passed as null.
        IMControl.sendControlSubscribeGPS(false, (String[]) null);
    }

    @Override
    protected void onDestroy() {
        // Cleared again here so "deviceShow" ends false however the screen is closed.
        sharedTools.setShareBoolean("deviceShow", false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops the application's reference to this activity so it is not held after destruction.
        mcu.setMapActivity(null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void getChildView(View view, int layoutResId) {
    }

}
