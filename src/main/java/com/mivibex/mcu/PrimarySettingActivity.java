/*
 * Lets the user drag the feature items shown by the primary activity into a new order and choose
 * which of them are shown, then saves both. initData builds one PrimarySettingItem per feature,
 * adding some only when a DeviceManager flag or the map condition allows. Each item starts with
 * its visibility read from shareDate. The list is then reordered by the comma-separated type names
 * stored under "mcu_primary_items_order" and handed to PrimarySettingAdapter with drag support.
 * The OK button writes the adapter's current order back to that key and each item's isFront flag
 * to shareDate, then notifies the primary activity and EventBus subscribers.
 */
package com.mivibex.mcu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.mivibex.adapter.PrimarySettingAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.Utils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.recyclerviewitem.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class PrimarySettingActivity extends MainBaseActivity implements View.OnClickListener {

    private Toolbar primarySettingToolbar;

    private RecyclerView recyclerView;

    private Button okBtn;

    private MCUApplication mcu;

    /**
     * Source of each item's starting visibility in initData and target of the visibility setters
     * in onClick.
     */
    private MCUShareDate shareDate;

    private MCUSaveConfig saveConfig;

    private String language;

    /**
     * Holds the list in its current, possibly dragged, order with each item's isFront flag;
     * onClick reads it back through getData.
     */
    private PrimarySettingAdapter adapter;

    /**
     * Kept so that a later initData call can detach the previous helper before attaching a new
     * one.
     */
    private ItemTouchHelper touchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_primary_setting);

        primarySettingToolbar = (Toolbar) findViewById(R.id.setting_center_title_toolbar);
        setSupportActionBar(primarySettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        shareDate = mcu.getMcuShareDate();
        saveConfig = new MCUSaveConfig(this);

        language = mcu.getSharedTools().getShareString(getString(R.string.KeyLanguage), "0");

        // initView must run before initData, which sets the adapter on recyclerView and attaches
        // the touch helper to it.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.primary_setting_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        okBtn = (Button) findViewById(R.id.primary_setting_ok_btn);
    }

    private void initData() {
        // Default order: items are appended in this sequence, which is also the order that
        // leftover items keep after the stored order is applied.
        List<PrimarySettingAdapter.PrimarySettingItem> primarySettings = new ArrayList();
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.LOGIN, getString(R.string.DeviceLogin), R.drawable.ic_device_little_white, shareDate.isLoginItemVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.FILE_SYNC, getString(R.string.SyncUpload), R.drawable.file_upload_color_image_white, shareDate.isFileUploadItemVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.POC, getString(R.string.PubNetIntercom), R.drawable.ic_dispatch_little_white, shareDate.isDispatchItemVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.FILE_REPLAY, getString(R.string.BwVideoReplay), R.drawable.ic_replay_little_white, shareDate.isReplayItemVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.RECORDING, getString(R.string.VideoRecording), R.drawable.law_enforcement_color_image_white, shareDate.isVideoRecordingItemVisible()));
        // The SETTING item is always created with isFront true; onClick has no case for it, so
        // only its position is saved.
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.SETTING, getString(R.string.LocalSetting), R.drawable.setting_bg, true));
        // DeviceManager flags decide whether CONFIG, ATTENDANCE, USB_DISK and TASK appear; the
        // fallback argument passed is true for all of them except USB_DISK.
        boolean settingFlip_setVisibility = DeviceManager.getUIGlobalFeature(IUIFeature.PrimarySettingActivity_settingFlip_setVisibility, true);
        if (settingFlip_setVisibility) {
            primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.CONFIG, getString(R.string.deviceConfigure), R.drawable.ic_setting_little_white, shareDate.isSettingItemVisible()));
        }
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.FILE_RETRIEVE, getString(R.string.fileRetrieve), R.drawable.fileretrieval_color_image_white, shareDate.isFileretrievalItemVisible()));
        // MAP is left out only when the stored language value is "2" and Utils.hideMapModule()
        // returns true; any other language value keeps it whatever hideMapModule returns.
        if (!getSharedPreferences(getString(R.string.MCUShareXML), MODE_PRIVATE).getString(getString(R.string.KeyLanguage), "0").equals("2") || !Utils.hideMapModule())
            primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.MAP, getString(R.string.electronicsMap), R.drawable.ic_map_little_white, shareDate.isMapItemVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.PREVIEW, getString(R.string.VidPreview), R.drawable.ic_preview_little_white, shareDate.isPreviewItemVisible()));
        boolean attendanceFlip_setVisibility = DeviceManager.getUIGlobalFeature(IUIFeature.PrimarySettingActivity_attendanceFlip_setVisibility, true);
        if (attendanceFlip_setVisibility) {
            primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.ATTENDANCE, getString(R.string.Attendance), R.drawable.attendance_white, shareDate.isAttendanceItemVisible()));
        }
        boolean usbDiskModeFlip_setVisibility = DeviceManager.getUIGlobalFeature(IUIFeature.PrimarySettingActivity_usbDiskModeFlip_setVisibility, false);
        if (usbDiskModeFlip_setVisibility) {
            primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.USB_DISK, getString(R.string.UDiskMode), R.drawable.usb_flash_disk_mode, shareDate.isUsbFlashDiskModeVisible()));
        }
        boolean taskFlip_setVisibility = DeviceManager.getUIGlobalFeature(IUIFeature.PrimarySettingActivity_taskFlip_setVisibility, true);
        if (taskFlip_setVisibility) {
            primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.TASK, getString(R.string.Task), R.drawable.ic_task_white, shareDate.isTaskItemVisible()));
        }
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.APPS, getString(R.string.Apps), R.drawable.ic_apps_white, shareDate.isAppsVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.BRAND, getString(R.string.NameplateSetting), R.drawable.ic_brand_white, shareDate.isBrandItemVisible()));
        primarySettings.add(new PrimarySettingAdapter.PrimarySettingItem(SixPalaceItem.Type.FACE_MANAGER, getString(R.string.FaceManagement), R.drawable.ic_face_manager_white, shareDate.isFaceManagerVisible()));
        // The stored order is applied by moving each named item from primarySettings into items;
        // for example "MAP,LOGIN" yields MAP, then LOGIN, followed by FILE_SYNC, POC and the rest
        // in default order.
        List<PrimarySettingAdapter.PrimarySettingItem> items = new ArrayList<>();
        String primaryItemsOrder = mcu.getSharedTools().getShareString("mcu_primary_items_order", "");
        if (!TextUtils.isEmpty(primaryItemsOrder)) {
            // An empty stored string, as after reset, skips this loop, so the default order is
            // used unchanged.
            for (String s : primaryItemsOrder.split(",")) {
                try {
                    // valueOf throws IllegalArgumentException for a name that is not a Type
                    // constant; the empty catch skips that name.
                    SixPalaceItem.Type type = SixPalaceItem.Type.valueOf(s);
                    for (int i = 0; i < primarySettings.size(); ++i) {
                        // A name whose item was not built because its feature is off, or was
                        // already moved by an earlier duplicate, finds no match and is ignored.
                        if (primarySettings.get(i).type == type) {
                            items.add(primarySettings.get(i));
                            // Removing the match means the later addAll appends only items that
                            // the stored order did not name; breaking at once avoids reading the
                            // shifted index.
                            primarySettings.remove(i);
                            break;
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        }
        items.addAll(primarySettings);
        adapter = new PrimarySettingAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // The callback wraps the new adapter, so drags reorder this list.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        // initData also runs from the reset menu item; detaching the earlier helper first stops it
        // from handling touches for the replaced adapter alongside the new one.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void initAction() {
        okBtn.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A ForegroundColorSpan over the whole title length makes the menu text draw in white.
        SpannableString resetting = new SpannableString(getString(R.string.Resetting));
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
        resetting.setSpan(fcs, 0, resetting.length(), 0);
        // Item id 1 is the id that onOptionsItemSelected checks for reset.
        menu.add(0, 1, 0, resetting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Only the stored order is cleared; the rebuild still takes each item's visibility
            // from shareDate, so reset restores the default order but not the default visibility.
            mcu.getSharedTools().setShareString("mcu_primary_items_order", "");
            initData();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okBtn.getId()) {
            StringBuilder sb = new StringBuilder();
            for (PrimarySettingAdapter.PrimarySettingItem primarySetting : adapter.getData()) {
                // A comma goes before every name except the first, giving for example
                // "LOGIN,MAP,POC" with no trailing separator, matching the split in initData.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(primarySetting.type.name());
                // Each item's isFront flag goes to its matching shareDate setter; SETTING has no
                // case, so only its position is recorded.
                switch (primarySetting.type) {
                    case LOGIN:
                        shareDate.setLoginItemVisible(primarySetting.isFront);
                        break;
                    case FILE_SYNC:
                        shareDate.setFileUploadItemVisible(primarySetting.isFront);
                        break;
                    case POC:
                        shareDate.setDispatchItemVisible(primarySetting.isFront);
                        break;
                    case FILE_REPLAY:
                        shareDate.setReplayItemVisible(primarySetting.isFront);
                        break;
                    case RECORDING:
                        shareDate.setVideoRecordingItemVisible(primarySetting.isFront);
                        break;
                    case CONFIG:
                        shareDate.setSettingItemVisible(primarySetting.isFront);
                        break;
                    case FILE_RETRIEVE:
                        shareDate.setFileretrievalItemVisible(primarySetting.isFront);
                        break;
                    case MAP:
                        shareDate.setMapItemVisible(primarySetting.isFront);
                        break;
                    case PREVIEW:
                        shareDate.setPreviewItemVisible(primarySetting.isFront);
                        break;
                    case ATTENDANCE:
                        shareDate.setAttendanceItemVisible(primarySetting.isFront);
                        break;
                    case USB_DISK:
                        shareDate.setUsbFlashDiskModeVisible(primarySetting.isFront);
                        break;
                    case TASK:
                        shareDate.setTaskItemVisible(primarySetting.isFront);
                        break;
                    case APPS:
                        shareDate.setAppsVisible(primarySetting.isFront);
                        break;
                    case BRAND:
                        shareDate.setBrandItemVisible(primarySetting.isFront);
                        break;
                    case FACE_MANAGER:
                        shareDate.setFaceManagerVisible(primarySetting.isFront);
                        break;
                }
            }
            // Stored under the same key that initData reads.
            mcu.getSharedTools().setShareString("mcu_primary_items_order", sb.toString());
            saveConfig.savePrimaryItemVisibleConfig();
            ToastUtils.showToastView(this, getString(R.string.BwSuccessfulApplication), 1500);
            // The primary activity may be null when the application holds none; changeItemVisible
            // is skipped only then.
            if (mcu.getPrimaryActivity() != null) {
                mcu.getPrimaryActivity().changeItemVisible();
            }
            // Posts an EventBusMessage with code 1401 for any other subscribers.
            EventBus.getDefault().post(new EventBusMessage(1401));
        }
    }
}
