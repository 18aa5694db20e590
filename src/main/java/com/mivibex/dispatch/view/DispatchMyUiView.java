/*
 * Builds the "my" page of the dispatch screen. It inflates its own layout, shows the signed-in
 * user's display name, account line and round avatar, and turns taps on nine menu rows into screen
 * launches. All state comes from the MCUApplication reached through the context, which supplies
 * the server parameters, the login flag and the shared preferences. Setup runs in the constructor
 * in three steps: view lookup, then initial state, then click wiring. The last two steps are
 * skipped when no server parameters exist. The public update methods let the host refresh the
 * avatar colour and the labels later.
 */
package com.mivibex.dispatch.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.mcu.AllSettingCenterActivity;
import com.mivibex.mcu.FileRetrievalActivity;
import com.mivibex.mcu.FileSyncActivity;
import com.mivibex.mcu.GoogleMapActivity;
import com.mivibex.mcu.LoginActivity;
import com.mivibex.mcu.MainActivity;
import com.mivibex.mcu.MainActivityT6A;
import com.mivibex.mcu.MapActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SettingActivity;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.CircleIconViews;

public class DispatchMyUiView extends LinearLayout implements View.OnClickListener {
    private LinearLayout loginLayout = null;
    private LinearLayout functionLayout = null;
    private LinearLayout lawEnforcementRecordLayout = null;
    private LinearLayout previewLayout = null;
    private LinearLayout mapLayout = null;
    private LinearLayout centerLayout = null;
    private LinearLayout replayLayout = null;
    private LinearLayout settingLayout = null;
    private LinearLayout fileRetrieveLayout = null;
    private LinearLayout fileSyncLayout = null;
    private TextView nameText = null;
    private TextView accountText = null;
    private CircleIconViews headIcon = null;
    private TextView loginLayoutText = null;
    private TextView lawEnforcementRecordLayoutText = null;
    private TextView previewLayoutText = null;
    private TextView mapLayoutText = null;
    private TextView centerLayoutText = null;
    private TextView replayLayoutText = null;
    private TextView settingLayoutText = null;
    private TextView fileRetrieveLayoutText = null;
    private TextView fileSyncText = null;

    /**
     * Both come from the application object, so the context passed in must belong to an app whose
     * application class is MCUApplication, or the cast in the constructor throws a
     * ClassCastException.
     */
    private MCUApplication mcu;
    private MPUApplication mpu;
    private Context context;
    private SharedTools sharedTools = null;
    /**
     * Stored values of the map preference read in onClick. Only Baidu_Map and Gaode_Map are
     * compared there, and Baidu_Map also serves as the default when nothing is stored.
     */
    private final String Baidu_Map = "0";
    private final String Google_Map = "1";
    private final String Gaode_Map = "2";

    public DispatchMyUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated rows as children of this LinearLayout, which is what
        // lets initView find them with this view's findViewById.
        LayoutInflater.from(context).inflate(R.layout.dispatch_my_layout,
                this, true);
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        this.context = context;
        this.sharedTools = mcu.getSharedTools();

        // Runs before the server-parameter check so that every field is set even on the early
        // return; updateLayoutText sets the row labels without any such check.
        initView();
        // With no server parameters the view stops here. The views are looked up, but their
        // initial state is not set and no click listener is attached.
        if(mcu.getServerParam() == null) {
            return;
        }
        initData();
        initAction();
    }

    private void initView() {
        loginLayout = (LinearLayout) findViewById(R.id.dispatch_my_layout_login_layout);
        functionLayout = (LinearLayout) findViewById(R.id.function_layout);
        lawEnforcementRecordLayout = (LinearLayout)findViewById(R.id.dispatch_my_layout_law_enforcement_record_layout);
        previewLayout = (LinearLayout)findViewById(R.id.dispatch_my_layout_video_preview_layout);
        mapLayout = (LinearLayout) findViewById(R.id.dispatch_my_layout_map_layout);
        centerLayout = (LinearLayout) findViewById(R.id.dispatch_my_layout_configuration_center_layout);
        replayLayout = (LinearLayout) findViewById(R.id.dispatch_my_layout_replay_layout);
        settingLayout = (LinearLayout) findViewById(R.id.dispatch_my_layout_setting_layout);
        fileRetrieveLayout = (LinearLayout)findViewById(R.id.dispatch_my_layout_file_retrieve_layout);
        fileSyncLayout = (LinearLayout)findViewById(R.id.dispatch_my_layout_file_upload_layout);

        nameText = (TextView) findViewById(R.id.dispatch_my_layout_top_layout_name_text);
        accountText = (TextView) findViewById(R.id.dispatch_my_layout_top_layout_username_text);
        headIcon = (CircleIconViews)findViewById(R.id.dispatch_my_layout_top_layout_image);

        loginLayoutText = (TextView) findViewById(R.id.dispatch_my_layout_login_layout_text);
        lawEnforcementRecordLayoutText = (TextView)findViewById(R.id.dispatch_my_layout_law_enforcement_record_layout_text);
        previewLayoutText = (TextView) findViewById(R.id.dispatch_my_layout_video_preview_layout_text);
        mapLayoutText = (TextView) findViewById(R.id.dispatch_my_layout_map_layout_text);
        centerLayoutText = (TextView) findViewById(R.id.dispatch_my_layout_configuration_center_layout_text);
        replayLayoutText = (TextView) findViewById(R.id.dispatch_my_layout_replay_layout_text);
        settingLayoutText = (TextView) findViewById(R.id.dispatch_my_layout_setting_layout_text);
        fileRetrieveLayoutText = (TextView)findViewById(R.id.dispatch_my_layout_file_retrieve_layout_text);
        fileSyncText = (TextView)findViewById(R.id.dispatch_my_layout_file_upload_layout_text);
    }

    private void initData() {
        // Both the login row and the whole function block start hidden, and no method here shows
        // them again.
        loginLayout.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);

        updateMyNameTextAction();
    }

    private void initAction() {
        // Every row routes to the shared onClick, which tells them apart by view id;
        // functionLayout gets no listener.
        loginLayout.setOnClickListener(this);
        lawEnforcementRecordLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        fileRetrieveLayout.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        fileSyncLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(final View v) {
        Intent intent = null;
        // Only the login, setting, configuration center, replay and law-enforcement record rows
        // open without a login. The preview, map, file sync and file retrieve rows show a
        // not-connected toast and stop when isLogin is false.
        if (v.getId() != loginLayout.getId()  && v.getId() != settingLayout.getId()
                && v.getId() != centerLayout.getId() && v.getId() != replayLayout.getId()
                 && v.getId() != lawEnforcementRecordLayout.getId() && !mcu.getMcuShareDate().isLogin()) {
            ToastUtils.showToast(context, context.getString(R.string.deviceNotConnect));
            return;
        }

        if (v.getId() == loginLayout.getId()) {
            intent = new Intent(context, LoginActivity.class);
        } else if (v.getId() == lawEnforcementRecordLayout.getId()) {
            intent = new Intent(context, VideoPreviewActivity.class);
        } else if (v.getId() == previewLayout.getId()) {
            // Picks the portrait or the landscape main screen for the preview row, according to
            // Utils.isPortraitMainActivity.
            if (Utils.isPortraitMainActivity()) { // 竖版
                intent = new Intent(context, MainActivityT6A.class);
            } else { // 横板
                intent = new Intent(context, MainActivity.class);
            }
        } else if (v.getId() == mapLayout.getId()) {
            // The map preference defaults to the Baidu_Map value when unset, and any value other
            // than Baidu_Map or Gaode_Map opens the Google map screen. So "1" gives
            // GoogleMapActivity, while "0", "2" or no stored value gives MapActivity.
            if ((!Baidu_Map.equals(sharedTools
                    .getShareString(context.getString(R.string.KeyMap), Baidu_Map)))
                    && (!Gaode_Map.equals(sharedTools
                    .getShareString(context.getString(R.string.KeyMap), Baidu_Map)))) {
                intent = new Intent(
                        context,
                        GoogleMapActivity.class);
            } else {
                intent = new Intent(context, MapActivity.class);
            }
        } else if (v.getId() == centerLayout.getId()) {
            intent = new Intent(context, AllSettingCenterActivity.class);
        }else if (v.getId() == fileSyncLayout.getId()) {
            intent = new Intent(context, FileSyncActivity.class);
        } else if(v.getId() == fileRetrieveLayout.getId()){
            intent = new Intent(context, FileRetrievalActivity.class);
        }else if (v.getId() == replayLayout.getId()) {
            // Replay is opened through an ARouter path instead of an Intent, so it returns here
            // and skips the startActivity call below.
            ARouter.getInstance().build("/playback/main_activity").navigation();
            return;
        } else if (v.getId() == settingLayout.getId()) {
            intent = new Intent(context, SettingActivity.class);
        }
        context.startActivity(intent);
    }

	/**
	 * Fills the name line, the account line and the avatar in the online colour. Before server
	 * parameters exist it returns at once and changes nothing.
	 */
	public void updateMyNameTextAction(){
        if(mcu.getServerParam() == null) {
            return;
        }
        // The display name is looked up from the login user name and may come back empty.
        String tmpTextName = UserObserver.getUserNameForID(mcu.getServerParam().szUserName);
        nameText.setText(tmpTextName);
        accountText.setText(context.getString(R.string.LoginEditNameHint) + " : " + mcu.getServerParam().szUserName);
        // The fallback comes after nameText was set, so an empty lookup leaves the name line blank
        // while the avatar shows the user name. For user name "u1" with no display name, nameText
        // is empty and the avatar text is "u1".
        if("".equals(tmpTextName)){
            tmpTextName = mcu.getServerParam().szUserName;
        }
        // The setters chain, and updateUI is called last, after both the colour and the text are
        // set.
        headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_online)).setText_S(tmpTextName).updateUI();
    }

    /**
     * Same avatar text rule as updateMyNameTextAction, but in the offline colour. Like that
     * method, it does nothing until server parameters exist.
     */
    public void changeMyImageViewDrak(){/// 切换imageView 色值
        if(mcu.getServerParam() == null) {
            return;
        }
        String tmpTextName = UserObserver.getUserNameForID(mcu.getServerParam().szUserName);
        if("".equals(tmpTextName)){
            tmpTextName = mcu.getServerParam().szUserName;
        }
        // Only the colour resource differs from updateMyNameTextAction; the name and account lines
        // are left as they were.
        headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_offline)).setText_S(tmpTextName).updateUI();
    }

    /**
     * Re-reads every row label from string resources, so calling it again picks up whatever those
     * resources resolve to at that moment.
     */
    public void updateLayoutText() {
        loginLayoutText.setText(context.getString(R.string.DeviceLogin));
        lawEnforcementRecordLayoutText.setText(context.getString(R.string.BwLawEnforcementRecord));
        fileSyncText.setText(context.getString(R.string.SyncUpload));

        previewLayoutText.setText(context.getString(R.string.BwVideoPreview));
        mapLayoutText.setText(context.getString(R.string.electronicsMap));
        centerLayoutText.setText(context.getString(R.string.configureCenter));
        fileRetrieveLayoutText.setText(context.getString(R.string.fileRetrieve));/// 文件检索
        replayLayoutText.setText(context.getString(R.string.BwVideoReplay));
        settingLayoutText.setText(context.getString(R.string.BwSetting));

        // The account line needs the server user name, so it is the only text skipped when no
        // server parameters exist.
        if(mcu.getServerParam() != null) {
            accountText.setText(context.getString(R.string.LoginEditNameHint) + " : " + mcu.getServerParam().szUserName);
        }
    }
}
