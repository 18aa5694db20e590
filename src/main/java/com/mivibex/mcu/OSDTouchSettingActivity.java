/*
 * Lets the user lay out on-screen overlay labels on a 4:3 preview area for either the video or the
 * photo OSD config held by the MPU application. mOsdConfig points at whichever config object is
 * active, and every edit writes straight into it: drag positions, enabled flags, custom text and
 * font size. Positions are stored as whole percentages of the preview (iScaleX/iScaleY). The
 * MSG_UPDATE_OSD_LOCATION handler turns them back into pixels, places or hides each label, and can
 * write the clamped percentages back. Changes are pushed through the MPU connection's initOSD, and
 * the config is saved when the activity finishes.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Also serves as the checked-change listener for the four MPU share-data checkboxes, so
 * onCheckedChanged tells them apart by view id.
 */
public class OSDTouchSettingActivity extends MainBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private final String TAG = getClass().getSimpleName();
    private MCUApplication mcu;
    private MPUApplication mpu;
    private BVPU_OSD_CONFIG mOsdConfig;
    /**
     * The only message mHandler handles. A Boolean true in msg.obj asks it to also rewrite the
     * stored percentages and push the config.
     */
    private final int MSG_UPDATE_OSD_LOCATION = 1;

    private TextView mToolbarOSDSubTypeTV;
    private AppCompatSpinner mSelectTypeSpinner;
    private FrameLayout mFrameLayout;

    /**
     * Width of the preview area in pixels, and the denominator when pixel X positions are turned
     * into percentages and back.
     */
    private int mScreenWidth;
    /**
     * Always three quarters of mScreenWidth, so the preview is 4:3; for example, a width of 1080
     * gives 810.
     */
    private int mScreenHeight;

    private RadioButton mVideoTypeRadioBtn;
    private RadioButton mPhotoTypeRadioBtn;

    /**
     * Chooses which config updateAllData loads and which divisor updateTextViewSize uses.
     */
    private enum OSDType {
        VIDEO, PHOTO;
    }

    private OSDType mOsdType = OSDType.VIDEO;


    /**
     * Dialog labels in label order; the entry at index 3 is the channel-name item, whose config
     * slot is stItem[4]. From that index on, label index i maps to stItem[i + 1] and stItem[3] is
     * never used.
     */
    private String[] mSubTypeItems;
    /**
     * Checked state shown by the multi-choice dialog, one per mSubTypeItems entry; updateAllData
     * fills it from stItem using the same index shift.
     */
    private boolean[] mSubTypeCheckItems;

    /**
     * Spinner entries: a full-mode entry at position 0, then a copy of mSubTypeItems, so spinner
     * position p selects mTextViewArr[p - 1].
     */
    private String[] mSelectTypeItems;

    private TextView mTimeTV;
    private TextView mCustomTV;
    private TextView mLocationTV;
    private TextView mChannelNameTV;
    private TextView mDevicePoliceIDTV;
    private TextView mDeviceStateTV;
    private TextView mBatteryTV;
    private TextView mDeviceStateListTV;
    private TextView mAddressTV;
    /**
     * Label views in the same order as mSubTypeItems; the spinner listener relies on that order to
     * enable one view by index.
     */
    private TextView[] mTextViewArr;

    private EditText mCustomTextEdit;
    private Button mCustomTextOKBtn;

    private TextView mSizeTV;
    private DiscreteSeekBar mSizeSeekBar;

    private CheckBox userNameCheckbox;
    private CheckBox deviceIDCheckbox;
    private CheckBox policeIdCheckbox;
    private CheckBox deviceNameCheckbox;

    private InputMethodManager mInputMethodManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initAction, since both use the views it looks up.
        // initData also sets the checkboxes before initAction attaches their listeners, so
        // restoring saved states does not fire onCheckedChanged.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        setContentView(R.layout.activity_osd_touch_setting);

        Toolbar toolbar = findViewById(R.id.osd_touch_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initView();
        initData();
        initAction();

        registerReceiver();
    }


    private void initView() {
        mSelectTypeSpinner = findViewById(R.id.osd_touch_setting_type_select_type_spinner);
        mFrameLayout = findViewById(R.id.osd_touch_setting_frameLayout);

        mToolbarOSDSubTypeTV = findViewById(R.id.osd_touch_setting_toolbar_subType_tv);

        mVideoTypeRadioBtn = findViewById(R.id.osd_touch_setting_type_video_radio_btn);
        mPhotoTypeRadioBtn = findViewById(R.id.osd_touch_setting_type_photo_radio_btn);

        mTimeTV = findViewById(R.id.osd_touch_setting_time_tv);
        mCustomTV  = findViewById(R.id.osd_touch_setting_custom_tv);
        mLocationTV= findViewById(R.id.osd_touch_setting_gps_tv);
        mChannelNameTV = findViewById(R.id.osd_touch_setting_channelName_tv);
        mDevicePoliceIDTV = findViewById(R.id.osd_touch_setting_device_id_tv);
        mDeviceStateTV = findViewById(R.id.osd_touch_setting_device_state_tv);
        mBatteryTV = findViewById(R.id.osd_touch_setting_battery_tv);
        mDeviceStateListTV = findViewById(R.id.osd_touch_setting_device_state_list_tv);
        mAddressTV = findViewById(R.id.osd_touch_setting_address_tv);

        mCustomTextEdit = findViewById(R.id.osd_touch_setting_custom_edit);
        mCustomTextOKBtn = findViewById(R.id.osd_touch_setting_custom_ok_btn);

        mSizeTV = findViewById(R.id.osd_touch_setting_size_tv);
        mSizeSeekBar = findViewById(R.id.osd_touch_setting_size_seekBar);

        userNameCheckbox = findViewById(R.id.osd_touch_setting_user_name_checkbox);
        deviceIDCheckbox = findViewById(R.id.osd_touch_setting_device_id_checkbox);
        policeIdCheckbox = findViewById(R.id.osd_touch_setting_police_id_checkbox);
        deviceNameCheckbox = findViewById(R.id.osd_touch_setting_device_name_checkbox);
    }

    private void initData() {
        // Only the screen width is read; the preview height comes from it, so percentages map onto
        // a 4:3 box rather than the full screen.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = (mScreenWidth * 3 / 4);
        Utils.changeViewSize(mFrameLayout, mScreenHeight, -1);

        Log.i(TAG, "screenWidth = " + mScreenWidth + ", " + mScreenHeight);

        mTextViewArr = new TextView[]{mTimeTV, mCustomTV, mLocationTV, mChannelNameTV, mDevicePoliceIDTV,
                mDeviceStateTV, mBatteryTV, mDeviceStateListTV, mAddressTV};

        // UI
        String uiFeatureChannelNameDispalName = DeviceManager.getUIGlobalFeature(IUIFeature.OSDTouchSettingActivity_mChannelNameTV_setText
        , null);
        // A global UI feature may override the channel-name label text; null keeps the layout's
        // text.
        if(uiFeatureChannelNameDispalName != null) {
            mChannelNameTV.setText(uiFeatureChannelNameDispalName);
        }
        // The resource string is passed to DeviceManager, which returns the name used for the
        // channel item in the type dialog.
        String osdChannelName = DeviceManager.getChannelOSDItemName(getString(R.string.OSDChannelName));


        mSubTypeItems = new String[]{getString(R.string.OSDTimeInformation), getString(R.string.OSDTextInformation),
                getString(R.string.Dispatch_location_information), osdChannelName,
                getString(R.string.Device) + "/" + getString(R.string.PoliceID), getString(R.string.DeviceStatus),
                getString(R.string.Electricity), getString(R.string.Device) + getString(R.string.detailedInformation)
        , getString(R.string.BwAddress)};
        // Starts all false; updateAllData at the end of initData fills it from the active config.
        mSubTypeCheckItems = new boolean[mSubTypeItems.length];

        mSelectTypeItems = new String[mSubTypeItems.length + 1];
        mSelectTypeItems[0] = "[" + getString(R.string.FullTypeMode) +  "]";
        // Copies all nine labels into slots 1 to 9 after the full-mode entry.
        System.arraycopy(mSubTypeItems, 0, mSelectTypeItems, 1, mSubTypeItems.length);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mSelectTypeItems);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mSelectTypeSpinner.setAdapter(adapter);
        // Position 0 starts in full mode, where every label can be dragged.
        mSelectTypeSpinner.setSelection(0);

        userNameCheckbox.setChecked(mpu.getMpuShareDate().isbUserNameOSDEnable());
        deviceIDCheckbox.setChecked(mpu.getMpuShareDate().isbDeviceIdOSDEnable());
        deviceNameCheckbox.setChecked(mpu.getMpuShareDate().isbDeviceNameOSDEnable());
        policeIdCheckbox.setChecked(mpu.getMpuShareDate().isbPoliceIdOSDEnable());

        // Loads the video config and fills the widgets; mOsdType already defaults to VIDEO, so
        // updateTextViewSize uses the video divisor here.
        updateAllData(OSDType.VIDEO);
    }


    /**
     * Shared by all nine labels. Each touch first drops focus from the custom-text box and hides
     * the keyboard. A drag records its offset on DOWN and moves the view on MOVE. On UP it turns
     * the final position into percentages stored in the matching stItem slot. This listener only
     * fires for enabled views, so the spinner limits which labels can be dragged.
     */
    View.OnTouchListener onTouchListener =  new View.OnTouchListener() {
        // Offset between the touch point and the view origin while dragging
        private float dX, dY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mCustomTextEdit.clearFocus();
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the gap between the view origin and the finger's raw screen point, so
                    // the view keeps its grab offset instead of jumping its corner to the finger.
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    // Stops the parent from taking over the gesture while a label is being
                    // dragged.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Maps each view id to its stItem slot. Slot 3 is skipped, so the channel-name
                    // view uses slot 4. An unknown id leaves -1 and nothing is stored.
                    int viewType = -1;
                    switch (view.getId()) {
                        case R.id.osd_touch_setting_time_tv:
                            viewType = 0;
                            break;
                        case R.id.osd_touch_setting_custom_tv:
                            viewType = 1;
                            break;
                        case R.id.osd_touch_setting_gps_tv:
                            viewType = 2;
                            break;
                        case R.id.osd_touch_setting_channelName_tv:
                            viewType = 4;
                            break;
                        case R.id.osd_touch_setting_device_id_tv:
                            viewType = 5;
                            break;
                        case R.id.osd_touch_setting_device_state_tv:
                            viewType = 6;
                            break;
                        case R.id.osd_touch_setting_battery_tv:
                            viewType = 7;
                            break;
                        case R.id.osd_touch_setting_device_state_list_tv:
                            viewType = 8;
                            break;
                        case R.id.osd_touch_setting_address_tv:
                            viewType = 9;
                            break;
                    }
                    // A view touching or past the right edge stores 99; otherwise x * 100 / width
                    // is rounded. For example, x = 540 on a 1080-wide preview gives 50.
                    int scaleX = (int) Math.round( (view.getX() + view.getWidth()) >= mScreenWidth ? 99 : (view.getX() * 100.0 / mScreenWidth));
                    int scaleY = (int) Math.round( (view.getY() + view.getHeight()) >= mScreenHeight ? 99 : (view.getY() * 100.0 / mScreenHeight));

                    // Clamps both percentages to 1..100, so a view dragged to the left or top edge
                    // stores 1 rather than 0.
                    scaleX = scaleX <= 0 ? 1 : scaleX;
                    scaleX = scaleX > 100 ? 100 : scaleX;
                    scaleY = scaleY <= 0 ? 1 : scaleY;
                    scaleY = scaleY > 100 ? 100 : scaleY;

                    if(viewType != -1) {
                        mOsdConfig.stItem[viewType].iScaleX = scaleX;
                        mOsdConfig.stItem[viewType].iScaleY = scaleY;
                        // Pushes the MPU application's OSD config to the connection so the device
                        // overlay takes up the new position.
                        mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX() + dX;
                    float newY = event.getRawY() + dY;

                    // Keeps the whole view inside the preview box. For example, a 200-wide view on
                    // a 1080 preview can move to at most x = 880.
                    float relNewX = Math.max(0f, Math.min(newX, mScreenWidth - view.getWidth()));
                    float relNewY = Math.max(0f, Math.min(newY, mScreenHeight - view.getHeight()));
                    // A zero-length animation places the view at once on each move event.
                    view.animate().x(relNewX).y(relNewY).setDuration(0).start();

                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    private void initAction() {
        mTimeTV.setOnTouchListener(onTouchListener);
        mCustomTV.setOnTouchListener(onTouchListener);
        mLocationTV.setOnTouchListener(onTouchListener);
        mChannelNameTV.setOnTouchListener(onTouchListener);
        mDevicePoliceIDTV.setOnTouchListener(onTouchListener);
        mDeviceStateTV.setOnTouchListener(onTouchListener);
        mBatteryTV.setOnTouchListener(onTouchListener);
        mDeviceStateListTV.setOnTouchListener(onTouchListener);
        mAddressTV.setOnTouchListener(onTouchListener);
        // The custom-text label starts disabled, so it cannot be dragged until the spinner enables
        // it.
        mCustomTV.setEnabled(false);

        userNameCheckbox.setOnCheckedChangeListener(this);
        deviceNameCheckbox.setOnCheckedChangeListener(this);
        deviceIDCheckbox.setOnCheckedChangeListener(this);
        policeIdCheckbox.setOnCheckedChangeListener(this);

        // Posting delays the first layout pass until the UI queue runs this runnable after the
        // views are attached and measured. The handler's edge clamping needs real widths and
        // heights.
        mDeviceStateListTV.post(new Runnable() {
            @Override
            public void run() {
                // Sent without a save flag, so this first placement only positions the views and
                // leaves the stored percentages untouched.
                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION);
            }
        });

        mToolbarOSDSubTypeTV.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(OSDTouchSettingActivity.this);
            builder.setTitle(getString(R.string.OSDType));
            builder.setMultiChoiceItems(mSubTypeItems, mSubTypeCheckItems, (dialogInterface, i, b) -> {
                // Shifts dialog rows at index 3 and above by one to skip stItem[3]; for example,
                // row 3 (channel name) sets stItem[4].
                int pos = (i >= 3) ? (i + 1) : i;
                mOsdConfig.stItem[pos].iEnable = b ? 1 : 0;
            }).setPositiveButton(getString(R.string.BW_OK), (dialogInterface, i) -> {
                // OK re-lays out the labels so newly enabled ones appear and disabled ones are
                // hidden, then pushes the config. Cancelling leaves flags already toggled in the
                // dialog set in mOsdConfig.
                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION);
                mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
            });
            builder.create().show();
        });

        mSelectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is full mode: the frame's touch delegate is removed and every label
                // becomes draggable again, including the custom-text label.
                if(position == 0) {
                    // reset
                    mFrameLayout.setTouchDelegate(null);
                    for (TextView textView : mTextViewArr) {
                        textView.setEnabled(true);
                    }
                    return;
                }
                // 1 ~ N
                int curTvIndex = position - 1;
                for (int j = 0; j < mTextViewArr.length; j++) {
                    mTextViewArr[j].setEnabled(j == curTvIndex);
                    // set Touch Delegate
                    if(j == curTvIndex){
                        mFrameLayout.setTouchDelegate(null);
                        if(mTextViewArr[j].getVisibility() == View.VISIBLE) {
                            Rect parentRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
                            TouchDelegate touchDelegate = new TouchDelegate(parentRect, mTextViewArr[j]);
                            mFrameLayout.setTouchDelegate(touchDelegate);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mCustomTextOKBtn.setOnClickListener((view) -> {
            // Stores the typed text in the active config and mirrors it on the preview label.
            mOsdConfig.szCustomText = mCustomTextEdit.getText().toString();
            mCustomTV.setText(mOsdConfig.szCustomText);
            // Only when the custom-text item (stItem[1]) is enabled does it re-lay out with saving
            // and push the config; otherwise the text is just kept in mOsdConfig.
            if(mOsdConfig.stItem[1].iEnable == 1) {
                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION, true);
                mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
            }
            mCustomTextEdit.clearFocus();
            mInputMethodManager.hideSoftInputFromWindow(mCustomTextOKBtn.getWindowToken(), 0);
        });

        mSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Each step updates the config value and the label. Views are resized and the
                // config pushed only when the drag ends.
                mOsdConfig.iFontSize = value;
                mSizeTV.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.FontSize), mOsdConfig.iFontSize));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Resizes the labels first so the saving layout pass clamps their positions
                // against the new sizes.
                updateTextViewSize();

                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION, true);
                mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
            }
        });

        mVideoTypeRadioBtn.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                // mOsdType is set before updateAllData, because updateTextViewSize reads it to
                // pick the photo or video divisor.
                mOsdType = OSDType.VIDEO;
                updateAllData(OSDType.VIDEO);
                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION, true);
            }
        });

        mPhotoTypeRadioBtn.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                mOsdType = OSDType.PHOTO;
                updateAllData(OSDType.PHOTO);
                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION, true);
            }
        });
    }

    /**
     * Switches mOsdConfig to the video or the photo config object, so all later edits write into
     * that object. It then refreshes the dialog check states, sample texts, font size label and
     * seek bar from it.
     */
    private void updateAllData(OSDType osdType) {
        if(osdType == OSDType.VIDEO)
            mOsdConfig = mpu.getOSDConfig();
        else
            mOsdConfig = mpu.getPhotoOSDConfig();
        for (int i = 0; i < mOsdConfig.stItem.length; i++) {
            // Same index shift as the dialog: stItem[i] for i > 3 fills mSubTypeCheckItems[i - 1],
            // and stItem[3] is skipped.
            if(i > 3){
                mSubTypeCheckItems[i - 1] = mOsdConfig.stItem[i].iEnable == 1;
            } else if(i == 3) {    // 3 - channelNameOSD
                continue;
            } else {
                mSubTypeCheckItems[i] = mOsdConfig.stItem[i].iEnable == 1;
            }
        }

        mTimeTV.setText(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        mCustomTV.setText(mOsdConfig.szCustomText);
        mCustomTextEdit.setText(mOsdConfig.szCustomText);

        // Raw GPS integers are divided by 10,000,000 and shown to six decimals; for example,
        // 301234567 shows as 30.123457.
        mLocationTV.setText(String.format(Locale.getDefault(), "lat:%.6f\nlon:%.6f", mpu.getGPSData().iLatitude / 10000000.0, mpu.getGPSData().iLongitude / 10000000.0));
        // device/policeID
        mDevicePoliceIDTV.setText(Utils.getZFYInfoOSDText(mcu));

        mBatteryTV.setTypeface(mcu.getCustomTypeFace());
        mBatteryTV.setText(String.format(Locale.getDefault(), "%s%s", "\ue145", "100%"));

        mDeviceStateListTV.setText(String.format(Locale.getDefault(), "%s%s%s%s%s", "", "WIFI/4G", " " + mcu.getCameraParam().width + "x" + mcu.getCameraParam().height, " ", "100%"));
        mAddressTV.setText("Address");

        // Runs before the 40 cap below, so text sizes use the config's font size as loaded.
        updateTextViewSize();

        // Caps the stored font size at 40 before it is shown and given to the seek bar.
        if(mOsdConfig.iFontSize > 40) {
            mOsdConfig.iFontSize = 40;
        }
        mSizeTV.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.FontSize), mOsdConfig.iFontSize));
        mSizeSeekBar.setProgress(mOsdConfig.iFontSize);
    }

    /**
     * Text size is iFontSize * 2 divided by 3.5 for video or 4.5 for photo, in setTextSize's
     * default sp unit. For example, size 32 gives about 18.3 for video and 14.2 for photo.
     */
    private void updateTextViewSize() {
        float scale;
        if(mOsdType == OSDType.PHOTO) {
            scale = 4.5f;
        } else {
            scale = 3.5f;
        }
        for (TextView textView : mTextViewArr) {
            textView.setTextSize(mOsdConfig.iFontSize * 2 / scale);
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The four checkboxes are matched by id; any other button only triggers the shared refresh
        // below.
        int resID = compoundButton.getId();
        if(resID == userNameCheckbox.getId()) {
            mpu.getMpuShareDate().setbUserNameOSDEnable(isChecked);
        } else if(resID == deviceIDCheckbox.getId()) {
            mpu.getMpuShareDate().setbDeviceIdOSDEnable(isChecked);
        } else if(resID == deviceNameCheckbox.getId()) {
            mpu.getMpuShareDate().setbDeviceNameOSDEnable(isChecked);
        } else if(resID == policeIdCheckbox.getId()) {
            mpu.getMpuShareDate().setbPoliceIdOSDEnable(isChecked);
        }
        // Rebuilds the device/ID overlay text from the updated flags, shows it on its label, then
        // re-lays out with saving, since the label's size may have changed.
        Utils.updateZFYInfoOSD(mcu);
        mDevicePoliceIDTV.setText(Utils.getZFYInfoOSDText(mcu));
        BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION, true);
    }


    /**
     * Places every label from the active config. Each stItem slot is matched to its view, with
     * slot 3 having none. Enabled items are turned from percentages into pixels, pulled back
     * inside the preview, and made visible; disabled items are hidden. With the save flag, clamped
     * positions are turned back into percentages, and the config is pushed after each slot.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_OSD_LOCATION:
                    boolean isSaveValue = false;
                    if(msg.obj != null) {
                        // The flag arrives boxed in msg.obj; a message without an object is
                        // treated as no save.
                        isSaveValue = (boolean) msg.obj;
                    }
                    // label location
                    for (int i = 0; i < mOsdConfig.stItem.length; i++) {
                        TextView tempView = null;
                        switch (i) {
                            case 0:
                                tempView = mTimeTV;
                                break;
                            case 1:
                                tempView = mCustomTV;
                                break;
                            case 2:
                                tempView = mLocationTV;
                                break;
                            case 4:
                                tempView = mChannelNameTV;
                                break;
                            case 5:
                                tempView = mDevicePoliceIDTV;
                                break;
                            case 6:
                                tempView = mDeviceStateTV;
                                break;
                            case 7:
                                tempView = mBatteryTV;
                                break;
                            case 8:
                                tempView = mDeviceStateListTV;
                                break;
                            case 9:
                                tempView = mAddressTV;
                                break;
                        }

                        if(mOsdConfig.stItem[i].iEnable == 1) {
                            if(tempView != null) {
                                // Percentages become pixels by p / 100 * size; for example, 50 on
                                // a 1080-wide preview gives x = 540.
                                int x = mOsdConfig.stItem[i].iScaleX;
                                int y = mOsdConfig.stItem[i].iScaleY;

                                // update view location according to the scale
                                x = (int) Math.round(x / 100.0 * mScreenWidth);
                                y = (int) Math.round(y /100.0 * mScreenHeight);

                                // Negative results are raised to 1; zero is left as it is.
                                x = x < 0 ? 1 : x;
                                y = y < 0 ? 1 : y;

                                // A view that would overflow the right or bottom edge is moved
                                // back so it ends at the edge; for example, a 200-wide view at 950
                                // on 1080 moves to 880.
                                if((tempView.getWidth() + x) > mScreenWidth) {
                                    x = mScreenWidth - tempView.getWidth();
                                }
                                if((tempView.getHeight() + y) > mScreenHeight) {
                                    y = mScreenHeight - tempView.getHeight();
                                }
                                Log.d(TAG, "Msg, type = " + i + ", iScaleX = " + mOsdConfig.stItem[i].iScaleX + ", iScaleY = " + mOsdConfig.stItem[i].iScaleY + ", x = " + x + ", y = " + y + ", w = " + tempView.getWidth() + ", h = " + tempView.getHeight());
                                tempView.setX( x);
                                tempView.setY( y);
                                tempView.setVisibility(View.VISIBLE);

                                if(isSaveValue) {
                                    // Recompute the stored scale from the clamped position
                                    int scaleX = (int) Math.round((tempView.getX() + tempView.getWidth()) >= mScreenWidth ? 99 : (tempView.getX() * 100.0 / mScreenWidth));
                                    int scaleY = (int) Math.round((tempView.getY() + tempView.getHeight()) >= mScreenHeight ? 99 : (tempView.getY() * 100.0 / mScreenHeight));

                                    scaleX = scaleX <= 0 ? 1 : scaleX;
                                    scaleX = scaleX > 100 ? 100 : scaleX;
                                    scaleY = scaleY <= 0 ? 1 : scaleY;
                                    scaleY = scaleY > 100 ? 100 : scaleY;

                                    mOsdConfig.stItem[i].iScaleX = scaleX;
                                    mOsdConfig.stItem[i].iScaleY = scaleY;
                                }
                            } else {
                                // Reached for enabled slots with no view, such as slot 3.
                                Log.w(TAG, "tempView is null... i = " + i);
                            }
                        } else {
                            Log.d(TAG, "DISABLE i = " + i);
                            if(tempView != null)
                                tempView.setVisibility(View.INVISIBLE);
                        }
                        if(isSaveValue) {
                            mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                        }
                    }

                    break;
            }

        }
    };


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This action is raised when the device-name overlay text changes elsewhere. The label
            // is refreshed and positions are re-saved, since its size may differ.
            if(action.equals("mcu.update.device.name.osd.text")) {
                mDevicePoliceIDTV.setText(Utils.getZFYInfoOSDText(mcu));
                BVHandlerUtils.sendMessage(mHandler, MSG_UPDATE_OSD_LOCATION, true);
            }
        }
    };


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mcu.update.device.name.osd.text");
        // Registered in onCreate and removed in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(receiver, filter);
    }

    @Override
    public void finish() {
        super.finish();
        // Config is saved when leaving, after all edits.
        MCUSaveConfig.getInstance(this).saveOSDConfig();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity, which also saves the OSD config through
        // finish.
        super.onOptionsItemSelected(item);
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
