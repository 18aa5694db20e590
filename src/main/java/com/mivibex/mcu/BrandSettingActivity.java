/*
 * Shows and edits the brand parameters held in the application's shared MCUShareDate object: an
 * enable switch, setup type, display interval, background, brightness and four text fields.
 * onCreate binds the views, loads the current values into them and then attaches listeners. Each
 * picker or text change writes straight to the shared BrandParam and persists it through
 * MCUSaveConfig. While a dialog or the image chooser is open, the BrandUtils check-click task is
 * stopped, and it is restarted on dismiss or on result. An EventBus subscription refreshes the
 * text fields, and a picked image is handed to BrandUtils on a worker thread.
 */
package com.mivibex.mcu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.common.BrandUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.entity.BrandParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DetailSettingItem;
import com.mivibex.view.SwitchItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrandSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange, View.OnClickListener {

    private final String TAG = "BrandSettingActivity";

    /**
     * Tags the image-chooser launch so onActivityResult can recognise its reply.
     */
    private final int REQUEST_CODE_SELECT_BACKGROUND = 101;

    private MCUApplication mcu;

    /**
     * Cached in onCreate and read by onEvent and onClick; it is the same reference the other
     * methods reach through mcu.getMcuShareDate().
     */
    private MCUShareDate mcuShareDate;

    private SwitchItem enableSwitchItem;

    private DetailSettingItem setupTypeItem;

    private DetailSettingItem displayIntervalItem;

    private DetailSettingItem backgroundItem;

    private DetailSettingItem brightnessItem;

    private DetailSettingItem nameItem;

    private DetailSettingItem jobItem;

    private DetailSettingItem numberItem;

    private DetailSettingItem companyNameItem;

    private DetailSettingItem selectBackgroundItem;

    private String[] setupTypeArray;

    private String[] backgroundArray;

    /**
     * Parallel to disPlayIntervalStrArray: the entry at index i is the stored number of seconds,
     * and the string at i is its label.
     */
    private int[] displayIntervalArray;

    private String[] disPlayIntervalStrArray;

    /**
     * Parallel to brightnessStrArray, so index 6 stores 0.7f and shows "70%".
     */
    private float[] brightnessArray;

    private String[] brightnessStrArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_setting);
        // Unregistered again in finish, or in onDestroy if finish did not run.
        EventBus.getDefault().register(this);
        mcu = (MCUApplication) getApplicationContext();
        mcuShareDate = mcu.getMcuShareDate();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        Toolbar toolbar = findViewById(R.id.activity_brand_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Views must be bound before initData fills them. Listeners are attached last, so the
        // setChecked call in initData runs before this activity listens.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        enableSwitchItem = findViewById(R.id.brand_setting_activity_enable_switch);
        setupTypeItem = findViewById(R.id.brand_setting_activity_setup_type_item);
        displayIntervalItem = findViewById(R.id.brand_setting_activity_display_interval_item);
        backgroundItem = findViewById(R.id.brand_setting_activity_background_item);
        brightnessItem = findViewById(R.id.brand_setting_activity_brightness_item);
        nameItem = findViewById(R.id.brand_setting_activity_name_item);
        jobItem = findViewById(R.id.brand_setting_activity_job_item);
        numberItem = findViewById(R.id.brand_setting_activity_number_item);
        companyNameItem = findViewById(R.id.brand_setting_activity_company_name_item);
        selectBackgroundItem = findViewById(R.id.brand_setting_activity_select_background_item);
    }

    private void initData() {
        BrandParam brandParam = mcu.getMcuShareDate().getBrandParam();
        enableSwitchItem.setChecked(brandParam.isEnable());
        setupTypeArray = new String[]{getString(R.string.SynchronizeTheBackground), getString(R.string.ManualSetting)};
        backgroundArray = new String[]{getString(R.string.General), getString(R.string.StateGrid), getString(R.string.ChineseRailway), getString(R.string.Custom)};
        displayIntervalArray = new int[]{10, 20, 30, 60, 120};
        disPlayIntervalStrArray = new String[]{"10s", "20s", "30s", "60s", "120s"};
        brightnessArray = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
        brightnessStrArray = new String[]{"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
        // Setup type and background are stored as raw indexes into these arrays, so getSetupType
        // must be 0 or 1 and getBackground 0 to 3.
        setupTypeItem.setDetail(setupTypeArray[brandParam.getSetupType()]);
        backgroundItem.setDetail(backgroundArray[brandParam.getBackground()]);
        // Stored values are seconds and brightness fractions, so they are first mapped back to
        // array indexes to pick the label.
        displayIntervalItem.setDetail(disPlayIntervalStrArray[getDisplayIntervalIndex(brandParam.getDisplayInterval())]);
        brightnessItem.setDetail(brightnessStrArray[getBrightnessIndex(brandParam.getBrightness())]);
        // When a field is empty, the item keeps whatever detail its layout gave it.
        if (!TextUtils.isEmpty(brandParam.getName())) {
            nameItem.setDetail(brandParam.getName());
        }
        if (!TextUtils.isEmpty(brandParam.getJob())) {
            jobItem.setDetail(brandParam.getJob());
        }
        if (!TextUtils.isEmpty(brandParam.getNumber())) {
            numberItem.setDetail(brandParam.getNumber());
        }
        if (!TextUtils.isEmpty(brandParam.getCompanyName())) {
            companyNameItem.setDetail(brandParam.getCompanyName());
        }
        updateUI(brandParam.getSetupType());
        // Index 3 is the fourth background entry, and only that choice shows the row that opens
        // the image chooser.
        selectBackgroundItem.setVisibility(brandParam.getBackground() == 3 ? View.VISIBLE : View.GONE);
    }

    private void initAction() {
        enableSwitchItem.setOnSwitchItemCheckedChangeListener(this);
        setupTypeItem.setOnClickListener(this);
        backgroundItem.setOnClickListener(this);
        displayIntervalItem.setOnClickListener(this);
        brightnessItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        jobItem.setOnClickListener(this);
        numberItem.setOnClickListener(this);
        companyNameItem.setOnClickListener(this);
        selectBackgroundItem.setOnClickListener(this);
    }

    /**
     * Linear search over the stored seconds. A value not in the table falls back to index 0: 30
     * gives 2 ("30s"), but 45 gives 0 ("10s").
     */
    private int getDisplayIntervalIndex(int displayInterval) {
        for (int i = 0; i < displayIntervalArray.length; i++) {
            if (displayInterval == displayIntervalArray[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Uses exact float equality, which matches values that were stored from brightnessArray itself
     * (0.7f gives 6, "70%"). Any other value falls back to index 0, "10%".
     */
    private int getBrightnessIndex(float brightness) {
        for (int i = 0; i < brightnessArray.length; i++) {
            if (brightness == brightnessArray[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {
        // Refresh the displayed brand fields from the shared parameters
        if (eventBusMessage.getMessageType() == 3365) {
            BrandParam brandParam = mcuShareDate.getBrandParam();
            // Unlike initData, an empty value here clears the detail to "" rather than leaving it
            // unchanged.
            jobItem.setDetail(TextUtils.isEmpty(brandParam.getJob()) ? "" : brandParam.getJob());
            nameItem.setDetail(TextUtils.isEmpty(brandParam.getName()) ? "" : brandParam.getName());
            numberItem.setDetail(TextUtils.isEmpty(brandParam.getNumber()) ? "" : brandParam.getNumber());
            companyNameItem.setDetail(TextUtils.isEmpty(brandParam.getCompanyName()) ? "" : brandParam.getCompanyName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes the activity, and finish also saves the parameters.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwitchItemCheckedChange(View switchItemView, boolean checked) {
        // The enable flag is saved first, then the check-click task is started or stopped to match
        // it.
        if (switchItemView.getId() == enableSwitchItem.getId()) {
            mcu.getMcuShareDate().getBrandParam().setEnable(checked);
            MCUSaveConfig.getInstance(mcu).saveBrandParam();
            if (checked) {
                BrandUtils.getInstance().startCheckClickTask();
            } else {
                BrandUtils.getInstance().stopCheckClickTask();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        BrandParam brandParam = mcuShareDate.getBrandParam();
        // Each picker preselects the current value's index. The listener's which is an index into
        // the same array that was shown, so it is used both for the label and for the stored
        // value.
        if (id == setupTypeItem.getId()) {
            showSingleChoiceAlertDialog(getString(R.string.SetupType), setupTypeArray, brandParam.getSetupType(), (dialog, which) -> {
                setupTypeItem.setDetail(setupTypeArray[which]);
                mcuShareDate.getBrandParam().setSetupType(which);
                updateUI(which);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
                dialog.dismiss();
            });
        } else if (id == displayIntervalItem.getId()) {
            showSingleChoiceAlertDialog(getString(R.string.DisplayInterval), disPlayIntervalStrArray, getDisplayIntervalIndex(brandParam.getDisplayInterval()), (dialog, which) -> {
                displayIntervalItem.setDetail(disPlayIntervalStrArray[which]);
                // Stores the number of seconds from displayIntervalArray, not the index.
                mcuShareDate.getBrandParam().setDisplayInterval(displayIntervalArray[which]);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
                dialog.dismiss();
            });
        } else if (id == backgroundItem.getId()) {
            showSingleChoiceAlertDialog(getString(R.string.Background), backgroundArray, brandParam.getBackground(), (dialog, which) -> {
                backgroundItem.setDetail(backgroundArray[which]);
                mcuShareDate.getBrandParam().setBackground(which);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
                // Keeps the chooser row in step with the choice, using the same index-3 rule as
                // initData.
                selectBackgroundItem.setVisibility(which == 3 ? View.VISIBLE : View.GONE);
                dialog.dismiss();
            });
        } else if (id == brightnessItem.getId()) {
            showSingleChoiceAlertDialog(getString(R.string.Brightness), brightnessStrArray, getBrightnessIndex(brandParam.getBrightness()), (dialog, which) -> {
                brightnessItem.setDetail(brightnessStrArray[which]);
                mcuShareDate.getBrandParam().setBrightness(brightnessArray[which]);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
                dialog.dismiss();
            });
        } else if (id == nameItem.getId()) {
            // These callbacks run only when OK is pressed. A cleared field stores an empty string
            // and shows "".
            showEditAlertDialog(getString(R.string.FullName), brandParam.getName(), input -> {
                nameItem.setDetail(TextUtils.isEmpty(input) ? "" : input);
                mcuShareDate.getBrandParam().setName(input);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
            });
        } else if (id == jobItem.getId()) {
            showEditAlertDialog(getString(R.string.Position), brandParam.getJob(), input -> {
                jobItem.setDetail(TextUtils.isEmpty(input) ? "" : input);
                mcuShareDate.getBrandParam().setJob(input);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
            });
        } else if (id == numberItem.getId()) {
            showEditAlertDialog(getString(R.string.Employee_number), brandParam.getNumber(), input -> {
                numberItem.setDetail(TextUtils.isEmpty(input) ? "" : input);
                mcuShareDate.getBrandParam().setNumber(input);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
            });
        } else if (id == companyNameItem.getId()) {
            showEditAlertDialog(getString(R.string.CompanyName2), brandParam.getCompanyName(), input -> {
                companyNameItem.setDetail(TextUtils.isEmpty(input) ? "" : input);
                mcuShareDate.getBrandParam().setCompanyName(input);
                MCUSaveConfig.getInstance(mcu).saveBrandParam();
            });
        } else if (id == selectBackgroundItem.getId()) {
            selectBackground();
        }
    }

    /**
     * Setup type 0 hides the four text fields; any other value shows them.
     */
    private void updateUI(int setupType) {
        nameItem.setVisibility(setupType == 0 ? View.GONE : View.VISIBLE);
        jobItem.setVisibility(setupType == 0 ? View.GONE : View.VISIBLE);
        numberItem.setVisibility(setupType == 0 ? View.GONE : View.VISIBLE);
        companyNameItem.setVisibility(setupType == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops the check-click task before the dialog appears. The dismiss listener restarts it on
     * every dismiss path: cancel, back, or the dialog.dismiss() call in a choice listener.
     */
    private void showSingleChoiceAlertDialog(String title, String[] choices, int default_choice, DialogInterface.OnClickListener choiceListener) {
        BrandUtils.getInstance().stopCheckClickTask();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(choices, default_choice, choiceListener)
                .setNegativeButton(getString(R.string.crop__cancel), null)
                .setOnDismissListener(dialog -> BrandUtils.getInstance().startCheckClickTask())
                .create();
        alertDialog.show();
        // The window is resized after show(). For a 1080-pixel-wide screen, the width becomes
        // (int)(1080 * 0.8) = 864.
        if (alertDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            int widthPixels = CommonUtils.getWidthPixels(this);
            layoutParams.width = (int) (widthPixels * 0.8);
            alertDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Hands the OK-pressed text of showEditAlertDialog back to the caller.
     */
    private interface DialogCallback {
        void inputCallback(String input);
    }

    /**
     * Follows the same stop and restart pattern for the check-click task as
     * showSingleChoiceAlertDialog. Only the positive button reaches the callback.
     */
    private void showEditAlertDialog(String title, String defultString, DialogCallback callback) {
        BrandUtils.getInstance().stopCheckClickTask();
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(10, 5, 10, 5);
        EditText editText = new EditText(this);
        // The field asks for the full screen width, but the dialog window is then narrowed to 80%.
        editText.setWidth(CommonUtils.getWidthPixels(this));

        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        if (!TextUtils.isEmpty(defultString)) {
            editText.setText(defultString);
        }
        linearLayout.addView(editText);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setView(linearLayout)
                .setPositiveButton(this.getString(R.string.BW_OK), (dialog, which) -> {
                    // The text is read when OK is clicked, so it includes whatever the user typed.
                    final String input = editText.getText().toString();
                    if (callback != null) {
                        callback.inputCallback(input);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(this.getString(R.string.crop__cancel), null)
                .setOnDismissListener(dialog -> BrandUtils.getInstance().startCheckClickTask())
                .create();
        alertDialog.show();
        if (alertDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            int widthPixels = CommonUtils.getWidthPixels(this);
            layoutParams.width = (int) (widthPixels * 0.8);
            alertDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Every way out through finish persists the current parameters once more and stops event
     * delivery.
     */
    @Override
    public void finish() {
        super.finish();
        MCUSaveConfig.getInstance(mcu).saveBrandParam();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Guards against a second unregister when finish has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void selectBackground() {
        try {
            // Opens the system document picker, limited to openable image files.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            this.startActivityForResult(intent, REQUEST_CODE_SELECT_BACKGROUND);
            // The task is stopped only after the launch succeeds. If starting the chooser throws,
            // the catch restarts the task so it is not left stopped.
            BrandUtils.getInstance().stopCheckClickTask();
        } catch (Exception e) {
            Log.e(TAG, "selectBackground error", e);
            BrandUtils.getInstance().startCheckClickTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_BACKGROUND) {
            // Restarts the task for any result code, including a cancelled pick. The picked image
            // is used only when the result is RESULT_OK and data is present.
            BrandUtils.getInstance().startCheckClickTask();
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                final Uri uri = data.getData();
                // Conversion runs on a new thread so it does not block the main thread. Its
                // completion is not awaited here.
                new Thread(() -> BrandUtils.getInstance().convertUri2Jpg(mcu, uri)).start();
            }
        }
    }
}
