/*
 * Settings hub that shows five entries in a grid and routes each tap to a sub-screen after its own
 * gate. Bluetooth entries first ask the system to turn Bluetooth on and resume in
 * onActivityResult. The message entry first asks for the SMS permission and resumes in
 * onRequestPermissionsResult. Device-bound entries also need the login state kept in the
 * application's shared data. Entries are matched by their displayed text, so the labels built in
 * initView and the comparisons in onItemClick must stay identical.
 */
package com.mivibex.mcu;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivibex.adapter.SixPalaceAllSettingAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置一级页面
 */
public class AllSettingCenterActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = "AllSettingCenterActivity";
    private Toolbar allSettingCenterToolbar;
    private MCUApplication mcu;
    private SixPalaceAllSettingAdapter allSettingAdapter;
    private GridView gridView;
    /**
     * Display labels in grid order; onItemClick reads the tapped label from here by position.
     */
    private List<String> configList = new ArrayList<>();

    private BluetoothAdapter bluetooth;
    /**
     * Request codes that tell apart the two Bluetooth enable prompts and the SMS permission
     * request; each only has to be distinct from the others.
     */
    private static final int ENABLE_BLUETOOTH = 1;
    private static final int ENABLE_MPU_BLUETOOTH = 3;
    private static final int REQUEST_MESSAGE_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_all_setting_center);
        ColorUtils.setStatusBarColor(this);

        allSettingCenterToolbar = (Toolbar) findViewById(R.id.all_setting_title_layout);
        setSupportActionBar(allSettingCenterToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Application object that holds the shared data read for the login check and for the
        // start-activity value used in finish.
        mcu = (MCUApplication) getApplication();
        bluetooth = BluetoothAdapter.getDefaultAdapter();

        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.all_setting_grid_view);

        // Landscape screens get three columns; portrait keeps the column count from the layout.
        if (CommonUtils.isHorizontalScreen(this)) {
            gridView.setNumColumns(3);
        }
        if (Utils.isZFY()) {
            gridView.setVerticalSpacing(BVCommonUtils.dip2px(this,10f));
            gridView.setHorizontalSpacing(BVCommonUtils.dip2px(this,10f));
        }

        // Clearing first keeps exactly five entries if initView runs again.
        configList.clear();
        configList.add(getString(R.string.BluetoothConfigure));
        configList.add(getString(R.string.MessageConfigure));
        configList.add(getString(R.string.RemoteConfigure));
        configList.add(getString(R.string.LocalConfig));
        // The MPU label is the Bluetooth label with a prefix; onItemClick rebuilds the same string
        // to match it, and it does not equal the plain Bluetooth label.
        configList.add("MPU " + getString(R.string.BluetoothConfigure));
        allSettingAdapter = new SixPalaceAllSettingAdapter(this, configList);
        gridView.setAdapter(allSettingAdapter);

        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the plain Bluetooth enable prompt: once enabled, apply the same login check
        // as the direct path in onItemClick; a cancel is only logged.
        if (requestCode == ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "------open bluetooth success");
                if (!mcu.getMcuShareDate().isLogin()) {
                    ToastUtils.showToast(this, getString(R.string.deviceNotConnect));
                } else {
                    startActivity(BluetoothDeviceActivity.class);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "----------enable cancel");
            }
        } else if (requestCode == ENABLE_MPU_BLUETOOTH && resultCode == RESULT_OK) {
            startActivity(MPUBluetoothSettingActivity.class);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through the overridden finish below. Every item is
            // reported as handled.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission was requested, so only the first result is checked; an empty result
        // array counts as a refusal.
        if (requestCode == REQUEST_MESSAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(MessageSettingActivity.class);
            } else {
                ToastUtils.showToast(this, getString(R.string.GetPermissionsFailed));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped label is compared with each resource string, e.g. a tap on position 3 holds
        // the LocalConfig text and opens LANSettingActivity with no checks.
        if (getString(R.string.BluetoothConfigure).equals(configList.get(position))) {
            // With Bluetooth off, the flow stops here and continues in onActivityResult under
            // ENABLE_BLUETOOTH.
            if (!bluetooth.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, ENABLE_BLUETOOTH);
            } else {
                if (!mcu.getMcuShareDate().isLogin()) {
                    ToastUtils.showToast(this, getString(R.string.deviceNotConnect));
                } else {
                    startActivity(BluetoothDeviceActivity.class);
                }
            }
        } else if (getString(R.string.MessageConfigure).equals(configList.get(position))) {
            // Without SEND_SMS the system prompt is shown, and the screen opens from
            // onRequestPermissionsResult if access is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_MESSAGE_CODE);
            } else {
                startActivity(MessageSettingActivity.class);
            }
        } else if (getString(R.string.RemoteConfigure).equals(configList.get(position))) {
            // Remote settings need a logged-in device but not Bluetooth.
            if (!mcu.getMcuShareDate().isLogin()) {
                ToastUtils.showToast(this, getString(R.string.deviceNotConnect));
            } else {
                startActivity(SettingCenterActivity.class);
            }
        } else if (getString(R.string.LocalConfig).equals(configList.get(position))) {
            startActivity(LANSettingActivity.class);
        } else if (("MPU " + getString(R.string.BluetoothConfigure)).equals(configList.get(position))) {
            if (!bluetooth.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, ENABLE_MPU_BLUETOOTH);
            } else {
                startActivity(MPUBluetoothSettingActivity.class);
            }
        }
    }

    /**
     * Every sub-screen opened through this helper uses the same slide-left transition.
     */
    private void startActivity(Class<?> activity) {
        Intent intent = new Intent(AllSettingCenterActivity.this, activity);
        startActivity(intent);
        overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
    }

    @Override
    public void finish() {
        // When the start-activity value in shared data equals 6, SixPalaceMainActivity is launched
        // before this screen closes, so leaving lands on it; this covers both the up arrow and any
        // other finish call.
        if (mcu.getMcuShareDate().getStartActivity() == 6) {
            Intent intent = new Intent(this, SixPalaceMainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }
}
