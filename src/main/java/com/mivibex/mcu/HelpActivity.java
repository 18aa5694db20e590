/*
 * Help screen whose toolbar up arrow closes it and whose one item, protectSettingItem, opens
 * ProtectSettingActivity.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

public class HelpActivity extends MainBaseActivity implements View.OnClickListener{
    private Toolbar helpSettingToolbar;
    RelativeLayout protectSettingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_layout);
        helpSettingToolbar =findViewById(R.id.help_setting_title);
        setSupportActionBar(helpSettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // Must follow initView, because it attaches the click listener to the view initView finds.
        initAction();

    }

    private void initView() {
        protectSettingItem=findViewById(R.id.protect_setting_id);
    }

    private void initAction() {
        protectSettingItem.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        // false is returned for every item; the home arrow is handled only by finishing.
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == protectSettingItem.getId()){
            startActivity(new Intent(this, ProtectSettingActivity.class));
        }
    }
}
