/*
 * Map settings screen with a switch for showing all devices and a row for clearing the map tile
 * cache. Toggling the switch writes the flag into the shared MCUShareDate and posts event 3401,
 * which MapActivity uses to refresh its fragments. The clear row is hidden when the stored map key
 * equals "1". When shown, it asks for confirmation, then on a background thread purges the
 * osmdroid SQL tile cache and deletes the other entries in the tile-cache directory. Back on the
 * UI thread it posts event 3402 and, if the screen is still alive, shows a toast.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUShareDate;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.SwitchItem;

import java.io.File;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.SqlTileWriter;

public class MapSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange, View.OnClickListener {

    private MCUApplication mcu;
    /**
     * Application-wide state from MCUApplication; its show-all flag seeds the switch and is
     * written on toggle.
     */
    private MCUShareDate shareDate;                         //共用变量
    private SwitchItem showAllDeviceSwitch;
    private View clearMapCacheLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏掉title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_map_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.map_setting_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mcu = (MCUApplication) getApplicationContext();
        shareDate = mcu.getMcuShareDate();
        // Views are found first, then the switch state is set, and only then are listeners
        // attached, so setting the initial state cannot reach onSwitchItemCheckedChange.
        initView();
        initData();
        initAction();
    }

    /**
     * 实例化界面控件_view
     */
    private void initView() {
        showAllDeviceSwitch = (SwitchItem) findViewById(R.id.show_all_device_switch);
        clearMapCacheLayout = findViewById(R.id.clear_map_cache_layout);

        // The stored value defaults to "0", so the clear-cache row is shown unless the key is
        // explicitly "1".
        if ("1".equals(mcu.getSharedTools().getShareString(getString(R.string.KeyMap), "0"))) {
            clearMapCacheLayout.setVisibility(View.GONE);
        }
    }

    private void initData() {
        showAllDeviceSwitch.setChecked(shareDate.isShowAll());
    }


    private void initAction() {
        showAllDeviceSwitch.setOnSwitchItemCheckedChangeListener(this);
        clearMapCacheLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        if (view.getId() == showAllDeviceSwitch.getId()) {
            shareDate.setShowAll(isChecked);
            // MapActivity.onEvent listens for 3401 and tells both map fragments the setting
            // changed.
            EventBusCustom.post(3401);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == clearMapCacheLayout.getId()) {
            new AlertDialog.Builder(this).setTitle(R.string.Dispatch_notice).setMessage(getString(R.string.ClearMapCache) + "?")
                    .setPositiveButton(R.string.BW_OK, (dialog, which) -> {
                        clearMapCache();
                    })
                    .setNegativeButton(R.string.BwCancel, null).show();
        }
    }

    private void clearMapCache() {
        // File and database work runs off the UI thread; the thread is not tied to the activity's
        // lifetime.
        new Thread(() -> {
            SqlTileWriter sqlTileWriter = null;
            try {
                sqlTileWriter = new SqlTileWriter();
                sqlTileWriter.purgeCache();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // onDetach runs in finally, so the writer is released even when purgeCache throws.
                if (sqlTileWriter != null) {
                    sqlTileWriter.onDetach();
                }
            }
            File osmDroidCache = Configuration.getInstance().getOsmdroidTileCache();
            if (osmDroidCache != null && osmDroidCache.exists()) {
                File[] files = osmDroidCache.listFiles();
                if (files != null) {
                    for (File child : files) {
                        // Entries whose names start with "cache.db" are kept; every other file or
                        // directory in the cache folder is deleted through MCUPath.
                        if (!child.getName().startsWith("cache.db")) {
                            MCUPath.deleteDirWithFile(child);
                        }
                    }
                }
            }
            // 3402 is posted even if the activity has finished, but the toast is shown only while
            // it is neither finishing nor destroyed, since the worker can outlive the screen.
            runOnUiThread(() -> {
                EventBusCustom.post(3402);
                if (!isFinishing() && !isDestroyed()) {
                    ToastUtils.showToast(this, getString(R.string.Dispatch_successful_operation));
                }
            });
        }).start();
    }
}
