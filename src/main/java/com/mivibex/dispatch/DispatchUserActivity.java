/*
 * Screen that hosts a DispatchUserUiView for choosing users. The boolean "isFullCall" intent extra
 * switches the title and the view's mode. The activity registers itself with MCUApplication in
 * onCreate and clears that reference in finish.
 */
package com.mivibex.dispatch;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class DispatchUserActivity extends MainBaseActivity{

    private Toolbar dispatchUserToolbar;

    private DispatchUserUiView dispatchUserUiView;
    private MCUApplication mcu;

    private TextView titleText ;

    private boolean isFullCall;

    /**
     * Static, so its contents belong to the class rather than to any one instance and stay after
     * the activity finishes.
     */
    public static ArrayList<UserEntity> addUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_user);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bw_main_title_bg), 0);
        mcu = ((MCUApplication) getApplicationContext());
        mcu.setDispatchUserActivity(this);

        // Defaults to false when the extra is missing; it must be read before initView, which uses
        // it to choose the title and the view's mode.
        isFullCall = getIntent().getBooleanExtra("isFullCall",false);

        dispatchUserToolbar = (Toolbar) findViewById(R.id.dispatch_activity_user_toolbar);
        setSupportActionBar(dispatchUserToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        initAction();
    }


    private void initView(){
        dispatchUserUiView = (DispatchUserUiView)findViewById(R.id.dispatch_activity_user_view_user_view);
        titleText = (TextView)findViewById(R.id.dispatch_activity_user_title);
        if (isFullCall){
            titleText.setText(getString(R.string.CreateFullCall));
        }
        dispatchUserUiView.setIsFullCallCreateUI(isFullCall);
        // The bottom part of the user view is shown in both modes.
        dispatchUserUiView.showBottomUI(true);
    }

    private void initAction(){
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, after the base class has seen it.
        return true;
    }


    @Override
    public void finish() {
        // Clears the application's reference before the activity closes.
        mcu.setDispatchUserActivity(null);
        super.finish();
    }
}
