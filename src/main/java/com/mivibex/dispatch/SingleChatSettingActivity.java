/*
 * Shows the settings screen for a one-to-one chat. It reads the peer's ID from the launching
 * intent, then fills in the peer's display name, an account line and an avatar whose colour
 * reflects the peer's online status. Tapping the history row opens HistoryMsgActivity for the same
 * peer, and the toolbar's up arrow closes the screen.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.conf.ConfUtils;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.CircleIconViews;

public class SingleChatSettingActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Application object; initData passes it to the online-user lookup.
     */
    private MCUApplication mcu;
    //聊天对方ID
    private String userName;
    //标题
    private Toolbar singleChatToolbar;
    private LinearLayout historyLayout;
    //昵称，账号
    private TextView nameTextView, accountTextView;
    //头像
    private CircleIconViews headIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat_setting);

        //标题
        singleChatToolbar = (Toolbar) findViewById(R.id.single_chat_setting_activity_back_layout1);
        setSupportActionBar(singleChatToolbar);
        // Hides the default title text and shows the up arrow; a tap on that arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        // Must be assigned before initData runs, because the online check there uses it; initView
        // must also run first so the text views and avatar exist before they are filled.
        mcu = (MCUApplication) getApplicationContext();
        initView();
        initData();
        initAction();
    }

    private void initView() {
        //历史消息布局
        historyLayout = (LinearLayout) findViewById(R.id.single_chat_setting_activity_history_layout);
        nameTextView = (TextView) findViewById(R.id.single_chat_setting_activity_top_layout_name_text);
        accountTextView = (TextView) findViewById(R.id.single_chat_setting_activity_top_layout_username_text);
        headIcon = (CircleIconViews) findViewById(R.id.single_chat_setting_activity_top_layout_image);
    }

    private void initData(){
        // Peer ID under the key "externalJumpConID". If the extra is absent, this is null: the
        // account line then ends in "null" and the history intent carries null.
        userName = getIntent().getStringExtra("externalJumpConID");
        // Display name looked up from the peer ID; the same string is shown as the name and drawn
        // as the avatar text.
        String account = UserObserver.getUserNameForID(userName);
        nameTextView.setText(account);
        accountTextView.setText(getString(R.string.LoginEditNameHint) + " : " + userName);
        //判断头像显示状态
        if (UserObserver.getOtherUaUserOnlineForUserName(userName, mcu) == null){
            if (ConfUtils.getOneOnlinePInfoWithMe(userName) == null){
                headIcon.setText_S(account).setBgColor_S(getResources().getColor(R.color.bw_head_offline)).updateUI();
            }else{
                headIcon.setText_S(account).setBgColor_S(getResources().getColor(R.color.bw_head_online)).updateUI();
            }
        }else{
            headIcon.setText_S(account).setBgColor_S(getResources().getColor(R.color.bw_head_online)).updateUI();
        }
    }

    private void initAction(){
        //历史消息
        historyLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so the selection counts as handled even for ids this switch
        // ignores.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == historyLayout.getId()){
            //点击了历史消息
            Intent historyIntent = new Intent(SingleChatSettingActivity.this, HistoryMsgActivity.class);
            // Passes the peer ID under the key "confID", which is what the history screen reads.
            historyIntent.putExtra("confID" , userName);
            startActivity(historyIntent);
        }
    }
}
