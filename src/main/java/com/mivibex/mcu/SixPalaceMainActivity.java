/*
 * Shows the home screen as a paged grid of feature tiles and opens the matching screen when a tile
 * is tapped. resetFuncModular builds the tile list from the visibility flags in the shared
 * MCUShareDate, reorders it by a saved order string, and cuts it into pages of gridRow × gridCol
 * tiles. Each page gets its own grid view, adapter and indicator dot, and the grid is rebuilt on
 * every onStart and on a refresh event. EventBus messages handled on the main thread rebuild the
 * grid, update the login tile in place, or update the status bar's storage views. onCreate
 * registers the activity with the application and with EventBus, and finish or onDestroy undo
 * both.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.SixPalaceAdapter;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.SharedTools;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CPermission;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.update.UpdateManager;
import com.mivibex.view.StatusBarView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every page's grid view, so onItemClick maps a grid position
 * back to the tile on the page currently shown.
 */
public class SixPalaceMainActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Tiles per page is gridRow * gridCol. These 3 × 2 defaults are replaced from DeviceManager by
     * calculateRowAndCol at the start of each rebuild.
     */
    private int gridRow = 3;
    private int gridCol = 2;

    private MCUApplication mcu;
    private MPUApplication mpu;
    private MCUShareDate shareDate;
    private SharedTools sharedTools;
    private ViewPager viewPager;
    private LinearLayout pageBottomLayout;

    /**
     * Page to reselect after a rebuild. It is -1 until resetFuncModular first reads the pager's
     * current item, and the page-change listener keeps it up to date after that.
     */
    private int viewPagerIndex = -1;

    /**
     * Per-page state: the slice of tiles shown, the inflated page view that goes into the
     * ViewPager, its grid and adapter, and the indicator dot placed in pageBottomLayout.
     */
    private static class PagerItem{
        private List<SixPalaceItem> itemList;
        private View view;
        private GridView gridView;
        private ImageView dotImage;
        private SixPalaceAdapter adapter;
    }

    /**
     * Rebuilt from scratch by resetFuncModular in the same order as the ViewPager's pages, so a
     * page index taken from the pager indexes this list directly.
     */
    private final List<PagerItem> pagerItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_six_palace);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_background_color),0);

        // The application object holds the shared state used here: MCUShareDate, SharedTools and
        // the MPU application. Registering this activity with it lets other code reach the screen
        // until finish or onDestroy clears the reference.
        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();
        mcu.setSixPalaceMainActivity(this);
        sharedTools = mcu.getSharedTools();
        shareDate = mcu.getMcuShareDate();

        // Must be paired with an unregister. Both finish and onDestroy do this, so the bus stops
        // delivering events to a closed screen.
        EventBus.getDefault().register(this);

        Utils.startMainService(this);

        initView();
        initAction();

        // Ten seconds after creation, normalizes the stored custom_server value, sets the backup
        // server type from its form, and then runs the update check. Type 1 is chosen for
        // http/https URLs and domain names. Type 0 is chosen for the fixed address prefix and for
        // non-domain hosts given with a path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateManager mUpdateManager = new UpdateManager(SixPalaceMainActivity.this);
                // A value equal to the update manager's own address is cleared, and the backup
                // type is left unchanged.
                if(sharedTools.getShareString("custom_server", "").equals(mUpdateManager.getAddr())){
                    sharedTools.setShareString("custom_server", "");
                }else if (sharedTools.getShareString("custom_server", "").startsWith("http://") || sharedTools.getShareString("custom_server","").startsWith("https://")){
                    mpu.getMpuShareDate().setBackupServerType(1);

                }else if(sharedTools.getShareString("custom_server", "").startsWith("203.0.113.18:8181")){
                    String customServerAddr = sharedTools.getShareString("custom_server","");
                    mpu.getMpuShareDate().setBackupServerType(0);
                    String[] serverAddr = customServerAddr.split("/");
                    if(serverAddr != null && serverAddr.length >= 2){
                        customServerAddr = customServerAddr.substring(18);
                        sharedTools.setShareString("custom_server", customServerAddr);
                    }else{
                        sharedTools.setShareString("custom_server", "");
                    }
                }else{
                    // For any other non-empty value with a path, only the part before the first
                    // "/" is tested as a domain, so "example.com/api" gives type 1. A bare value
                    // is set to type 1 only if it is a domain; otherwise the type is left as it
                    // was.
                    String customServerAddr = sharedTools.getShareString("custom_server","");
                    if(!TextUtils.isEmpty(customServerAddr)){
                        String[] serverAddr = customServerAddr.split("/");
                        if(serverAddr != null && serverAddr.length >= 2){
                            if(BVCommonUtils.isDomain(serverAddr[0])){
                                mpu.getMpuShareDate().setBackupServerType(1);
                            }else{
                                mpu.getMpuShareDate().setBackupServerType(0);
                            }
                        }else{
                            boolean isDomain = BVCommonUtils.isDomain(customServerAddr);
                            if(isDomain){
                                mpu.getMpuShareDate().setBackupServerType(1);
                            }
                        }
                    }
                }
                // Runs after whichever branch was taken, including when custom_server is empty.
                mUpdateManager.checkUpdateForVersionCodeGreaterThanThree();
            }
        },10000);

    }


    private void initView(){
        StatusBarView statusBarView = findViewById(R.id.status_bar_view);
        StatusBarCommon.getInstance().setBarView(statusBarView);


        viewPager = findViewById(R.id.root_view_pager);
        pageBottomLayout = findViewById(R.id.page_bottom_layout);

    }

    private void initAction(){
        CPermission.checkPermissionBackgroundLocation(this);
    }


    /**
     * Read again at every rebuild, so the page size follows DeviceManager's current values. Both
     * the chunking loop and newPagerItem rely on these two fields.
     */
    private void calculateRowAndCol(){
        gridRow = DeviceManager.getSixPalaceGridRow(this);
        gridCol = DeviceManager.getSixPalaceGideCol(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The build is posted through the pager instead of run inline, so it happens after onStart
        // returns. On devices flagged by KEY_NEED_DELAY_INIT_UI it waits 800 ms first.
        // newPagerItem reads the pager's height through DeviceManager.
        Boolean needDelay = DeviceManager.getUIGlobalFeature(IUIFeature.KEY_NEED_DELAY_INIT_UI, false);

        if(needDelay){
            viewPager.postDelayed(this::resetFuncModular, 800);
        }else{
            viewPager.post(this::resetFuncModular);
        }
    }


    /**
     * Rebuilds the whole grid: collects the visible tiles, applies the saved order, splits them
     * into pages, recreates the dots and the adapter, and restores the selected page. The SETTING
     * tile is added unconditionally, so at least one page always exists for the final get on
     * pagerItemList.
     */
    private void resetFuncModular() {
        calculateRowAndCol();

        List<SixPalaceItem> primaryItemList = new ArrayList<>();

        // Platform-dependent items are only enabled on the default platform
        boolean itemEnabled = mcu.getMcuShareDate().getPlatformIndex() == 0;

        // Tiles marked disabled here still appear, with a dark or grey icon, but onItemClick
        // ignores taps on them. Tiles that never call setEnable keep whatever SixPalaceItem sets
        // by default.
        SixPalaceItem item;
        if (shareDate.isLoginItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.LOGIN);

            // While logged in, the title depends on the platform index. Index 1 shows the
            // R.string._28181 text, 2 shows the OnvifServer string, 3 shows the literal RTMP, and
            // any other index shows the server user name. resetLoginStatus repeats this logic, so
            // the two must be changed together.
            String title;
            if (mcu.getMcuShareDate().isLogin()) {
                if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                    title = getString(R.string.DeviceLogin) + ":" + getString(R.string._28181);
                } else if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
                    title = getString(R.string.OnvifServer);
                } else if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
                    title = "RTMP";
                }else {
                    title = getString(R.string.DeviceLogin) + ":" + mcu.getServerParam().szUserName;
                }
                item.setIconRes(R.drawable.device_login_bg);
            } else {
                title = getString(R.string.DeviceLogin) + ":" + getString(R.string.NotLogin);
                item.setIconRes(R.drawable.device_login_ofline_bg);
            }
            item.setName(title);
            primaryItemList.add(item);
        }

        if (shareDate.isFileUploadItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.FILE_SYNC);
            item.setName(getString(R.string.SyncUpload));
            item.setEnable(itemEnabled);
            if(item.isEnable()){
                item.setIconRes(R.drawable.sync_file_bg);
            }else{
                item.setIconRes(R.drawable.file_upload_color_image_dark);
            }
            primaryItemList.add(item);
        }

        if (shareDate.isDispatchItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.POC);
            item.setName(getString(R.string.PubNetIntercom));
            item.setEnable(itemEnabled);
            if(item.isEnable()){
                item.setIconRes(R.drawable.poc_bg);
            }else{
                item.setIconRes(R.drawable.poc_image_dark);
            }
            primaryItemList.add(item);
        }

        if (shareDate.isReplayItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.FILE_REPLAY);
            item.setName(getString(R.string.BwVideoReplay));
            item.setIconRes(R.drawable.video_replay_bg);
            primaryItemList.add(item);
        }

        if (shareDate.isVideoRecordingItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.RECORDING);
            item.setName(getString(R.string.VideoRecording));
            item.setIconRes(R.drawable.video_recording_bg);
            primaryItemList.add(item);
        }

        // Added regardless of any visibility flag, which keeps the tile list from ever being
        // empty.
        item = new SixPalaceItem(SixPalaceItem.Type.SETTING);
        item.setName(getString(R.string.LocalSetting));
        item.setIconRes(R.drawable.setting_bg);
        primaryItemList.add(item);

        if (shareDate.isSettingItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.CONFIG);
            item.setName(getString(R.string.deviceConfigure));
            item.setIconRes(R.drawable.config_setting_bg);
            primaryItemList.add(item);
        }

        if (shareDate.isFileretrievalItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.FILE_RETRIEVE);
            item.setName(getString(R.string.fileRetrieve));
            item.setIconRes(R.drawable.file_retrieval_bg);
            primaryItemList.add(item);
        }

        if (shareDate.isMapItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.MAP);
            item.setName(getString(R.string.electronicsMap));
            item.setEnable(itemEnabled);
            if(item.isEnable()){
                item.setIconRes(R.drawable.map_bg);
            }else{
                item.setIconRes(R.drawable.map_color_image_dark);
            }
            primaryItemList.add(item);
        }

        if (shareDate.isPreviewItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.PREVIEW);
            item.setName(getString(R.string.VidPreview));
            item.setEnable(itemEnabled);
            if(item.isEnable()){
                item.setIconRes(R.drawable.video_preview_bg);
            }else{
                item.setIconRes(R.drawable.video_preview_color_image_dark);
            }
            primaryItemList.add(item);
        }

        if (shareDate.isAttendanceItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.ATTENDANCE);
            item.setName(getString(R.string.Attendance));
            item.setEnable(itemEnabled);
            if(item.isEnable()){
                item.setIconRes(R.drawable.attendance_bg);
            }else{
                item.setIconRes(R.drawable.attendance_grey);
            }
            primaryItemList.add(item);
        }

        if (shareDate.isUsbFlashDiskModeVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.USB_DISK);
            item.setName(getString(R.string.UDiskMode));
            item.setIconRes(R.drawable.usb_flash_disk_mode);
            primaryItemList.add(item);
        }

        if (shareDate.isTaskItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.TASK);
            item.setName(getString(R.string.Task));
            item.setEnable(itemEnabled);
            if(item.isEnable()){
                item.setIconRes(R.drawable.ic_task_bg);
            }else{
                item.setIconRes(R.drawable.ic_task_grey);
            }
            primaryItemList.add(item);
        }

        if (shareDate.isAppsVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.APPS);
            item.setName(getString(R.string.Apps));
            item.setIconRes(R.drawable.ic_apps_bg);
            primaryItemList.add(item);
        }

        if (shareDate.isBrandItemVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.BRAND);
            item.setName(getString(R.string.NameplateSetting));
            item.setIconRes(R.drawable.ic_brand_bg);
            primaryItemList.add(item);
        }

        if (shareDate.isFaceManagerVisible()) {
            item = new SixPalaceItem(SixPalaceItem.Type.FACE_MANAGER);
            item.setName(getString(R.string.FaceManagement));
            item.setIconRes(R.drawable.ic_face_manager_bg);
            primaryItemList.add(item);
        }

        // Applies the saved comma-separated order of Type names. Each known name moves its first
        // remaining tile into tmp. Unknown names are skipped through the caught
        // IllegalArgumentException, and a repeated name finds nothing left to move. For example,
        // order "MAP,LOGIN" on [LOGIN, SETTING, MAP] gives [MAP, LOGIN, SETTING], with unnamed
        // tiles keeping their relative order at the end.
        List<SixPalaceItem> tmp = new ArrayList<>();
        String orderStr = sharedTools.getShareString("mcu_primary_items_order", "");
        if (!TextUtils.isEmpty(orderStr)) {
            String[] orderStrs = orderStr.split(",");
            for (String str : orderStrs) {
                try {
                    SixPalaceItem.Type type = SixPalaceItem.Type.valueOf(str);
                    for (int i = 0; i < primaryItemList.size(); i++) {
                        if (primaryItemList.get(i).getType() == type) {
                            tmp.add(primaryItemList.get(i));
                            // Removing the tile before the break keeps the index loop valid and
                            // stops the same tile from being placed twice.
                            primaryItemList.remove(i);
                            break;
                        }
                    }
                } catch (IllegalArgumentException ignore) {
                }
            }
        }
        tmp.addAll(primaryItemList);
        primaryItemList = tmp;

        // Cuts the list into pages of gridRow * gridCol tiles. With 3 × 2 and 14 tiles this gives
        // pages of 6, 6 and 2, and the last partial page is added after the loop.
        pagerItemList.clear();
        List<SixPalaceItem> itemList = new ArrayList<>();
        for (int i = 0; i < primaryItemList.size(); i++) {
            itemList.add(primaryItemList.get(i));
            if (itemList.size() == gridRow * gridCol) {
                pagerItemList.add(newPagerItem(itemList));
                itemList = new ArrayList<>();
            }
        }
        if (!itemList.isEmpty()) {
            pagerItemList.add(newPagerItem(itemList));
        }

        // Old dots are removed first because every rebuild creates new ImageViews. Each dot is 10
        // dp square with 5 dp margins, converted to pixels.
        List<View> list = new ArrayList<>();
        pageBottomLayout.removeAllViews();
        for (PagerItem pagerItem : pagerItemList) {
            list.add(pagerItem.view);

            pageBottomLayout.addView(pagerItem.dotImage);
            int wh = BVCommonUtils.dip2px(this, 10);
            int margin = BVCommonUtils.dip2px(this, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
            params.setMargins(margin, margin, margin, margin);
            pagerItem.dotImage.setLayoutParams(params);
        }


        // A new adapter replaces the old page views. Listeners are cleared first so that repeated
        // rebuilds do not stack duplicate page-change listeners.
        ViewPagerAdapter adapter = new ViewPagerAdapter(list);
        viewPager.setAdapter(adapter);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (PagerItem pagerItem : pagerItemList) {
                    pagerItem.dotImage.setImageResource(R.drawable.dot_normal);
                }
                viewPagerIndex = position;
                pagerItemList.get(position).dotImage.setImageResource(R.drawable.dot_focused);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restores the previously shown page only when that index still exists after the rebuild.
        // Either way, the index is then synced with the pager and that page's dot is highlighted,
        // because the new dots were all created unfocused.
        if (viewPagerIndex >= 0 && viewPagerIndex < list.size()) {
            viewPager.setCurrentItem(viewPagerIndex);
        }
        viewPagerIndex = viewPager.getCurrentItem();
        pagerItemList.get(viewPager.getCurrentItem()).dotImage.setImageResource(R.drawable.dot_focused);
    }

    /**
     * Builds one page from its tiles. The page layout is inflated with viewPager as parent for
     * layout params but is not attached, and the grid's columns, spacing and adapter are set. The
     * adapter receives the pager height and gridRow, and this activity becomes the grid's click
     * listener.
     */
    private PagerItem newPagerItem(List<SixPalaceItem> itemList) {
        PagerItem pagerItem = new PagerItem();
        pagerItem.itemList = itemList;
        pagerItem.view = LayoutInflater.from(this).inflate(R.layout.six_palace_ui_view, viewPager, false);
        pagerItem.gridView = pagerItem.view.findViewById(R.id.six_palace_grid_view);

        pagerItem.dotImage = new ImageView(this);
        pagerItem.dotImage.setImageResource(R.drawable.dot_normal);

        pagerItem.gridView.setNumColumns(gridCol);
        int spacing = DeviceManager.getSixPalaceGridViewSpacing();
        pagerItem.gridView.setVerticalSpacing(BVCommonUtils.dip2px(this, spacing));
        pagerItem.gridView.setHorizontalSpacing(BVCommonUtils.dip2px(this, spacing));

        int viewPagerHeight = DeviceManager.getSixPalaceViewPagerHeight(viewPager);

        pagerItem.adapter = new SixPalaceAdapter(this, itemList, viewPagerHeight, gridRow);
        pagerItem.gridView.setAdapter(pagerItem.adapter);
        pagerItem.gridView.setOnItemClickListener(this);

        return pagerItem;
    }

    /**
     * Runs on the main thread, so it may touch views directly. 1401 rebuilds the whole grid, while
     * 901 and 902 only retitle the login tile. 800 carries an intent action string at index 0 of
     * its object array and updates the status bar's storage views. 2403 calls bHiddenModeVideo on
     * the bar view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        switch (msg.getMessageType()) {
            case 1401: {
                refreshUi();
            }
            break;

            case 901: {
                resetLoginStatus();
            }
            break;

            case 902: {
                resetLoginStatus();
            }
            break;

            case 800: {
                Object[] objs = msg.getObjectArray();
                String action = (String) objs[0];
                // On mount, SD capacity is shown only if external storage reports available. On
                // eject, a device set to SD-only storage hides the SD and remaining-time views;
                // otherwise capacity is shown again for the video path.
                if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                    if (StorageMgr.getInst().ismExternalStorageAvailable()) { // sd卡挂载上
                        StatusBarCommon.getInstance().showSDCapacity(MCUPath.MPU_PATH_VIDEO);
                    }
                } else if (action.equals("android.intent.action.MEDIA_EJECT")) {
                    if (mpu.getMpuShareDate().isStorageSDOnly()) {
                        StatusBarCommon.getInstance().getBarView().setSdCardView(false, -1);
                        StatusBarCommon.getInstance().getBarView().setRemainTimeView(false, "");
                    } else {
                        StatusBarCommon.getInstance().showSDCapacity(MCUPath.MPU_PATH_VIDEO);
                    }
                }
            }
            break;

            case 2403:{
                StatusBarCommon.getInstance().getBarView().bHiddenModeVideo();
            }

        }
    }

    /**
     * 刷新UI
     */
    private void refreshUi() {
        Log.d("SixPalaceTAG", "refresh ui");
        resetFuncModular();
    }

    /**
     * 重置登陆状态
     */
    private void resetLoginStatus() {
        Log.d("SixPalaceTAG", "reset login status");
        // Updates the login tile in place and notifies every page's adapter, without the full
        // rebuild that resetFuncModular does. It cannot add or remove tiles, and if the login tile
        // is hidden nothing changes.
        for (PagerItem pagerItem : pagerItemList) {
            for (SixPalaceItem item : pagerItem.itemList) {
                if (item.getType() == SixPalaceItem.Type.LOGIN) {
                    String title;
                    if (mcu.getMcuShareDate().isLogin()) {
                        if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                            title = getString(R.string.DeviceLogin) + ":" + getString(R.string._28181);
                        } else if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
                            title = getString(R.string.OnvifServer);
                        } else if(mcu.getMcuShareDate().getPlatformIndex() == 3){
                            title = "RTMP";
                        }else {
                            title = getString(R.string.DeviceLogin) + ":" + mcu.getServerParam().szUserName;
                        }
                        item.setIconRes(R.drawable.device_login_bg);
                    } else {
                        title = getString(R.string.DeviceLogin) + ":" + getString(R.string.NotLogin);
                        item.setIconRes(R.drawable.device_login_ofline_bg);
                    }
                    item.setName(title);
                }
            }
            pagerItem.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds this screen's status bar view to the shared StatusBarCommon instance, as
        // initView does in onCreate, when the activity restarts after being stopped.
        StatusBarView statusBarView = findViewById(R.id.status_bar_view);
        StatusBarCommon.getInstance().setBarView(statusBarView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tile is looked up on the page currently shown, because each grid's positions start
        // at 0. Disabled tiles do nothing. LOGIN, SETTING and USB_DISK open a VerifyPasswordDialog
        // (codes 6, 3 and 0) instead when password protection is on and the local password is not
        // remembered. POC, PREVIEW, ATTENDANCE and TASK need a login.
        Intent intent = null;
        boolean isNeedLogin = false;
        SixPalaceItem item = pagerItemList.get(viewPager.getCurrentItem()).itemList.get(position);
        if (!item.isEnable()) {
            return;
        }
        if (item.getType() == SixPalaceItem.Type.LOGIN) {
            if ((mcu.getMcuShareDate().isOpenPasswordProtect() & !mcu.isLocalPasswordIsRemember())) {
                new VerifyPasswordDialog(this, 6).show();
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
        } else if (item.getType() == SixPalaceItem.Type.MAP) {
            // A KeyMap value of "1" picks GoogleMapActivity. Any other value, including the
            // default "0", picks MapActivity.
            if ("1".equals(sharedTools.getShareString(getString(R.string.KeyMap), "0"))) {
                intent = new Intent(this, GoogleMapActivity.class);
            } else {
                intent = new Intent(this, MapActivity.class);
            }
        } else if (item.getType() == SixPalaceItem.Type.POC) {
            isNeedLogin = true;
            intent = new Intent(this, DispatchActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.PREVIEW) {
            isNeedLogin = true;
            // The landscape layout picks MainActivityT6A or MainActivity depending on
            // Utils.isPortraitMainActivity; otherwise the vertical preview screen opens.
            if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
                if (Utils.isPortraitMainActivity()) {
                    intent = new Intent(this, MainActivityT6A.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
            } else {
                intent = new Intent(this, PreviewVideoVerticalActivity.class);
            }
        } else if (item.getType() == SixPalaceItem.Type.RECORDING) {
            // Recording needs external storage, and taps within 1000 ms of the last preview close
            // are dropped. For example, a close at 5000 ms elapsed and a tap at 5600 ms gives 600
            // < 1000, so nothing opens.
            if (!StorageMgr.getInst().ismExternalStorageAvailable()) {
                ToastUtils.showToast(mcu, getString(R.string.EjectToast));
                return;
            }
            if (SystemClock.elapsedRealtime() - mcu.getLastClosePreviewActivityTime() < 1000) {
                return;
            }
            intent = new Intent(this, VideoPreviewActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.SETTING) {
            if ((mcu.getMcuShareDate().isOpenPasswordProtect() & !mcu.isLocalPasswordIsRemember())) {
                new VerifyPasswordDialog(this, 3).show();
            } else {
                intent = new Intent(this, SettingActivity.class);
            }
        } else if (item.getType() == SixPalaceItem.Type.CONFIG) {
            intent = new Intent(this, AllSettingCenterActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.FILE_RETRIEVE) {
            intent = new Intent(this, FileRetrievalActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.FILE_SYNC) {
            intent = new Intent(this, FileSyncActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.FILE_REPLAY) {
            intent = new Intent(this, PlaybackMenuActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.ATTENDANCE) {
            isNeedLogin = true;
            intent = new Intent(this, AttendanceActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.TRANSLATION) {
            intent = new Intent(this, VoiceTranslationActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.TASK) {
            isNeedLogin = true;
            intent = new Intent(this, WorkOrderActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.USB_DISK) {
            if ((mcu.getMcuShareDate().isOpenPasswordProtect() & !mcu.isLocalPasswordIsRemember())) {
                new VerifyPasswordDialog(this, 0).show();
            } else {
                // Enters USB disk mode directly. intent stays null, so nothing is started below.
                Utils.enterUsbDiskMode(this);
            }
        } else if(item.getType() == SixPalaceItem.Type.APPS){
            intent = new Intent(this, AppsActivity.class);
        } else if (item.getType() == SixPalaceItem.Type.BRAND){
            intent = new Intent(this, BrandSettingActivity.class);
        } else if(item.getType() == SixPalaceItem.Type.FACE_MANAGER){
            intent = new Intent(this, FaceAlarmRecordActivity.class);
        }
        // The login check runs after the intent is chosen, so it blocks any screen flagged as
        // needing login. Paths that showed a dialog or a toast leave intent null and start
        // nothing.
        if (isNeedLogin && !mcu.getMcuShareDate().isLogin()) {
            ToastUtils.showToast(this, getString(R.string.Please_login_first));
        } else {
            if (intent != null) {
                startActivity(intent);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Clears the application's reference set in onCreate and ends event delivery. Both happen on
     * finish(), and in onDestroy when the screen is destroyed without finish().
     */
    @Override
    public void finish() {
        super.finish();
        mcu.setSixPalaceMainActivity(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Cleans up only if still registered. After finish has already unregistered and cleared
        // the reference, this adds nothing and avoids a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            mcu.setSixPalaceMainActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For MCU Pro builds, the back key never finishes this screen. A launcher build returns
        // false without calling super; otherwise the task moves to the background and the activity
        // stays alive. All other builds fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(PrimaryActivity.sameVersionForMCUPro()){
                if(BuildConfig.Launcher){
                    return false;
                }else{
                    moveTaskToBack(true);
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
