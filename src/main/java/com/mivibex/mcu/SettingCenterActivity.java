/*
 * Shows a settings screen with an up-navigation toolbar and keeps a reference to the application
 * object. Each time the screen is created, it stores true under the shared "listView" flag, so
 * that flag is reset on every visit.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivibex.common.ColorUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;

public class SettingCenterActivity extends MainBaseActivity {

    private Toolbar settingCenterToolbar;
    private SharedTools sharedTools;
    private MCUApplication mcu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_center);
        ColorUtils.setStatusBarColor(this);
        initView();
        initDate();

    }

    private void initView() {
        settingCenterToolbar = (Toolbar) findViewById(R.id.setting_center_layout1);
        setSupportActionBar(settingCenterToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedTools = new SharedTools(this);

        // 网格与列表视图
        sharedTools.setShareBoolean("listView", true);


        mcu = (MCUApplication) getApplication();


    }

    private void initDate() {

    }

    /**
     * Every menu item is reported as handled, but only the home arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
