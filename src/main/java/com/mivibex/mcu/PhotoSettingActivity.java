/*
 * Shows and edits the photo capture settings: snapshot resolution, quality, sequence count,
 * interval, delay, maximum count, enhance mode, timed capture and optional burst options. onCreate
 * starts a counted camera preview, registers for EventBus, then runs initView, initData and
 * initAction in that order, because initData fills the views that initView finds and initAction
 * attaches listeners to them. finish stops the same preview and is where the typed text values are
 * range-checked and written into the shared snapshot parameters. The resolution choice and the
 * enhance, burst mode and timed-capture switches write to the shared state at once, while EventBus
 * messages push outside changes back into the views.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.SwitchItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One start/stop pair of the preview counter spans the life of this activity. Closing it through
 * finish, whether from the toolbar home button, timed capture or an event, commits the edited text
 * fields.
 */
public class PhotoSettingActivity extends MainBaseActivity {

    private MCUApplication mcu;
    private MPUApplication mpu;

    private TextView resolutionTitleText;
    private AppCompatSpinner resolutionSpinner;
    private ArrayAdapter<String> resolutionAdapter;
    private SwitchItem enhanceSwitchItem;
    private EditText editTextPhotoQuality;
    private EditText editTextPhotoSequencePicCount;
    private EditText editTextPhotoSequenceInterval;
    private EditText editTextPhotoSequenceDelay;
    private EditText editTextPhotoSequenceMaxCount;
    private SwitchItem local_capture;
    private SharedTools sharedTools;
    private MPUSaveJPG mpuSaveJPG;
    //分辨率列表
    private List<String> resolutionList = new ArrayList<String>();
    private static final String TAG = "PhotoSettingActivity";
    private boolean isHand = true;

    private Toolbar photoToolbar;
    private EditText burstPhotoNum;
    private TextView tvBurstNums;
    private SwitchItem burstModeSwitchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_photo_setting);
        photoToolbar = findViewById(R.id.photo_resolution_layout);
        setSupportActionBar(this.photoToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();
        sharedTools = mcu.getSharedTools();
        mpuSaveJPG = new MPUSaveJPG(this);

        // The preview is started through a use counter, and finish makes the matching stop call.
        // The Camera2 flag picks the proxy here, and finish must pick the same one so the counter
        // returns to where it was.
        if (mcu.isPhoneCamera())//这个页面添加调用Camera2，直接调用
        {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().startPreviewByCounter();
            } else {
                CameraHolder.getCameraHolder(this).startPreviewByCounter();
            }
        }

        EventBus.getDefault().register(this);
        // initData needs the views found by initView, and initAction must come last so that
        // filling the fields and setting the spinner selection happen before the listeners are
        // attached.
        this.initView();
        this.initData();
        this.initAction();

    }

    //初始化控件
    private void initView() {
        // Finds the views and applies device-specific layout. On ZFY devices the title takes one
        // third of the row and the resolution spinner two thirds, through layout weights 1 and 2.
        this.resolutionTitleText = findViewById(R.id.resolution_title_id);
        this.resolutionSpinner = findViewById(R.id.spinner_photo_resolution);
        this.enhanceSwitchItem = findViewById(R.id.enhance_id);
        this.editTextPhotoQuality = findViewById(R.id.photo_quality_edit);
        this.editTextPhotoSequencePicCount = findViewById(R.id.photo_sequence_pic_count_edit);
        this.editTextPhotoSequencePicCount.setHint(R.string.OnlyInputOneToThree);
        this.editTextPhotoSequenceInterval = findViewById(R.id.photo_sequence_interval_edit);
        this.editTextPhotoSequenceDelay = findViewById(R.id.photo_sequence_delay_edit);
        this.editTextPhotoSequenceMaxCount = findViewById(R.id.photo_max_sequence_count_edit);
        local_capture = findViewById(R.id.local_capture);

        if (Utils.isZFY()) {
            resolutionTitleText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            resolutionSpinner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        }

        burstModeSwitchItem=findViewById(R.id.burst_mode_switch);
        burstPhotoNum = findViewById(R.id.photo_burst_num_edit);
        tvBurstNums = findViewById(R.id.photo_burst_num_text);
        // Each feature flag defaults to false. Unless a feature turns them on, the burst count
        // field and the burst switch keep the visibility their layout gives them, while
        // tvBurstNums is set to GONE.
        boolean showBurstPhotoNum = DeviceManager.getUIGlobalFeature(IUIFeature.PhotoSettingActivity_burstPhotoNum_setVisibility, false);
        boolean showBurstModeSwitch = DeviceManager.getUIGlobalFeature(IUIFeature.PhotoSettingActivity_burstModeSwitchItem_setVisibility, false);
        boolean showBurstNums = DeviceManager.getUIGlobalFeature(IUIFeature.PhotoSettingActivity_tvBurstNums_setVisibility, false);


        // 引入外部开关控制EditText中突发拍照次数和模式
        if(showBurstPhotoNum){
            burstPhotoNum.setVisibility(View.VISIBLE);
            // Shows the stored burst count. finish reads this field back and saves it only if it
            // falls in 2 to 10.
            burstPhotoNum.setText(String.valueOf(mpu.getMpuShareDate().getBurstNum()));
        }
        if(showBurstModeSwitch){
            burstModeSwitchItem.setVisibility(View.VISIBLE);
            burstModeSwitchItem.setChecked(mpu.getMpuShareDate().isBurstShotMode());
        }
        tvBurstNums.setVisibility(showBurstNums? View.VISIBLE :View.GONE);
    }


    //初始化数据
    private void initData() {
        // Fills the spinner and text fields from the shared snapshot parameters and flags. The
        // spinner position equals the index into iImageSizeAll, so the stored iImageSizeIndex can
        // be selected directly.
        this.getResolutionList();
        // The adapter wraps resolutionList itself. That is why getResolutionList clears and
        // refills this same list instead of replacing it, and why notifyDataSetChanged is enough
        // after a rebuild.
        this.resolutionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, resolutionList);
        this.resolutionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        this.resolutionSpinner.setAdapter(resolutionAdapter);
        this.resolutionSpinner.setSelection(mpu.getSnapshotParam().iImageSizeIndex, true);

        this.enhanceSwitchItem.setChecked(mpu.getMpuShareDate().isbEnhancePhoto());
        this.editTextPhotoQuality.setText(mpu.getSnapshotParam().iQuality + "");

        this.editTextPhotoSequencePicCount.setText(mpu.getSnapshotParam().iSequencePicCount + "");
        // Interval and delay are kept in milliseconds but shown in whole seconds by integer
        // division: 5000 shows as "5", and 3500 also shows as "3".
        this.editTextPhotoSequenceInterval.setText(mpu.getSnapshotParam().iSequenceInterval / 1000 + "");
        this.editTextPhotoSequenceDelay.setText(mpu.getSnapshotParam().iSequenceDelay / 1000 + "");
        this.editTextPhotoSequenceMaxCount.setText(mpu.getSnapshotParam().iMaxSequenceCount + "");

        // When timed capture is on, the four sequence fields are disabled, which is the same state
        // openTimePhoto sets when the switch is toggled.
        local_capture.setChecked(mpu.getMpuShareDate().isTimePhoto());
        editTextPhotoSequencePicCount.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
        editTextPhotoSequenceInterval.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
        editTextPhotoSequenceDelay.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
        editTextPhotoSequenceMaxCount.setEnabled(!mpu.getMpuShareDate().isTimePhoto());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        //获取事件ID
        int id = item.getItemId();
        //判断当前点击的是哪个菜单项
        if (id == android.R.id.home) {
            // finish commits the typed values before the page closes. The method returns false
            // whether or not the home item was handled.
            this.finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    //动作初始化
    private void initAction() {
        // Attaches the listeners. Text watchers limit typing to these ranges: quality 1–100, count
        // 1–3 (1–30 with Camera2), max count 0–1000, delay 1–86400 s, interval 3–86400 s. finish
        // applies its own, separate checks when it saves.
        this.resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is written to the shared parameters at once, not deferred to
                // finish.
                mpu.getSnapshotParam().iImageSizeIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //修改清晰度
        this.editTextPhotoQuality.addTextChangedListener(new PhotoParamInputWatcher(editTextPhotoQuality, 1, 100));
        //修改拍照次数 1-3，Camera2 为 1-30
        this.editTextPhotoSequencePicCount.addTextChangedListener(new PhotoParamInputWatcher(editTextPhotoSequencePicCount, 1, mcu.getMcuShareDate().isbWhetherUserCamera2() ? 30 : 3));
        //修改最大限制次数
        this.editTextPhotoSequenceMaxCount.addTextChangedListener(new PhotoParamInputWatcher(editTextPhotoSequenceMaxCount, 0, 1000));
        //修改延迟时长
        this.editTextPhotoSequenceDelay.addTextChangedListener(new PhotoParamInputWatcher(editTextPhotoSequenceDelay, 1, 86400));
        //修改间隔时长
        this.editTextPhotoSequenceInterval.addTextChangedListener(new PhotoParamInputWatcher(editTextPhotoSequenceInterval, 3, 86400));


        this.enhanceSwitchItem.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View switchItem, boolean newIsChecked) {
                // Enhance mode changes which sizes are offered, so the list is rebuilt, the
                // adapter is told, and the stored index is selected again. The index is not reset,
                // so it may now point at a different size.
                mpu.getMpuShareDate().setbEnhancePhoto(newIsChecked);
                getResolutionList();
                resolutionAdapter.notifyDataSetChanged();
                resolutionSpinner.setSelection(mpu.getSnapshotParam().iImageSizeIndex, true);
            }
        });

        this.burstModeSwitchItem.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View switchItem, boolean newIsChecked) {
                mpu.getMpuShareDate().setBurstShotMode(newIsChecked);
                // Kept in memory and persisted under "mcu_burst_mode", so both record the same
                // value.
                mcu.getSharedTools().setShareBoolean("mcu_burst_mode", newIsChecked);

            }
        });

        this.local_capture.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View switchItem, boolean newIsChecked) {
                openTimePhoto(newIsChecked);
            }
        });
    }

    /**
     * Turns timed capture on or off. The four sequence fields are disabled while it is on, because
     * those values then drive the running burst.
     */
    private void openTimePhoto(boolean isTimePhoto) {
        editTextPhotoSequencePicCount.setEnabled(!isTimePhoto);
        editTextPhotoSequenceInterval.setEnabled(!isTimePhoto);
        editTextPhotoSequenceDelay.setEnabled(!isTimePhoto);
        editTextPhotoSequenceMaxCount.setEnabled(!isTimePhoto);
        mpu.getMpuShareDate().setTimePhoto(isTimePhoto);
        //定时拍照功能为on，跳转回视频预览界面
        if (isTimePhoto) {
            // finish runs first. It stops the preview and commits the field values, including
            // iMaxSequenceCount, which the delayed startBurst below reads.
            this.finish();
            // The video preview screen is started only when the application holds none. NEW_TASK
            // is added when starting it.
            if (mcu.getVideoPreviewActivity() == null) {
                Intent videoIntent = new Intent(this, VideoPreviewActivity.class);
                if (mcu.getVideoPreviewActivity() == null) {
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(videoIntent);
            }
            // Starts the burst 1000 ms later on the looper of the calling thread, after clearing
            // the snapshot's FTP id when a snapshot exists.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mpu.getSnapshot() != null)//拍照信息可能为空
                    {
                        mpu.getSnapshot().szFTPID = "";
                    }
                    StorageMgr.getInst().startBurst(true, mpu.getSnapshotParam().iMaxSequenceCount);
                }
            }, 1000);
        } else {
            // Turning timed capture off stops the burst at once, and the page stays open.
            StorageMgr.getInst().startBurst(false, mpu.getSnapshotParam().iMaxSequenceCount);
        }
    }

    //接收EventBus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        // 2202 refreshes the resolution and quality from the shared parameters. 2203 reflects a
        // timed-capture change made elsewhere. 3361 refreshes the sequence fields.
        if (msg.getMessageType() == 2202) {
            this.resolutionSpinner.setSelection(mpu.getSnapshotParam().iImageSizeIndex, true);
            this.editTextPhotoQuality.setText(mpu.getSnapshotParam().iQuality + "");
        } else if (msg.getMessageType() == 2203) {
            // The listener is detached around setChecked, so showing an outside change cannot run
            // openTimePhoto, which would close the page and restart the burst. It is attached
            // again right after.
            local_capture.setOnSwitchItemCheckedChangeListener(null);
            this.local_capture.setChecked(mpu.getMpuShareDate().isTimePhoto());
            this.editTextPhotoSequencePicCount.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
            this.editTextPhotoSequenceInterval.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
            this.editTextPhotoSequenceDelay.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
            this.editTextPhotoSequenceMaxCount.setEnabled(!mpu.getMpuShareDate().isTimePhoto());
            local_capture.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
                @Override
                public void onSwitchItemCheckedChange(View switchItem, boolean newIsChecked) {
                    openTimePhoto(newIsChecked);
                }
            });
            try {
                // A true first object asks for the page to close. A missing, empty or non-boolean
                // array is caught, and the page stays open.
                if ((boolean) msg.getObjectArray()[0]) {
                    PhotoSettingActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //参数设置通知
        } else if (msg.getMessageType() == 3361) {
            this.editTextPhotoQuality.setText(mpu.getSnapshotParam().iQuality + "");
            this.editTextPhotoSequencePicCount.setText(mpu.getSnapshotParam().iSequencePicCount + "");
            // Milliseconds are shown as whole seconds, as in initData.
            this.editTextPhotoSequenceInterval.setText(mpu.getSnapshotParam().iSequenceInterval / 1000 + "");
            this.editTextPhotoSequenceDelay.setText(mpu.getSnapshotParam().iSequenceDelay / 1000 + "");
            this.editTextPhotoSequenceMaxCount.setText(mpu.getSnapshotParam().iMaxSequenceCount + "");
        }
    }

    /**
     * Any exception while building the list is logged rather than thrown. The list may then be
     * empty or partly filled.
     */
    private void getResolutionList() {
        try {
            _getResolutionList();
        } catch (Exception e) {
            Log.w(TAG, "getResolutionList error = ", e);
        }
    }

    /**
     * Rebuilds both iImageSizeAll and the matching "width*height" strings, for example
     * "1920*1080", in the same order.
     */
    private void _getResolutionList() {
        this.resolutionList.clear();
        {
            BVCU_PUCFG_SnapshotParam snapshotParam = mpu.getSnapshotParam();
            // Each call allocates a fresh 8-slot array and discards the previous sizes. Slots
            // beyond the sizes found stay null.
            snapshotParam.iImageSizeAll = new BVCU_ImageSize[8];
            // A camera that is not the phone camera offers exactly one size, taken from the camera
            // parameters, and returns before the shared loop below.
            if (!mcu.isPhoneCamera()) {
                snapshotParam.iImageSizeAll[0] = new BVCU_ImageSize();
                snapshotParam.iImageSizeAll[0].iWidth = mcu.getCameraParam().width;
                snapshotParam.iImageSizeAll[0].iHeight = mcu.getCameraParam().height;

                this.resolutionList.add(mcu.getCameraParam().width + "*" + mcu.getCameraParam().height);
                return;
            } else {
                if (mcu.getMcuShareDate().isbWhetherUserCamera2())//Camera2
                {
                    //至多取8个
                    List<Size> previewSizes = DeviceManager.getCamera2PhotoResolution(Camera2Proxy.getInstance().getTakePictureSizes(), mpu.getMpuShareDate().isbEnhancePhoto());

                    // At most the first 8 sizes are kept, because that is the length of the array.
                    int minSize = Math.min(previewSizes.size(), 8);
                    for (int i = 0; i < minSize; i++) {
                        snapshotParam.iImageSizeAll[i] = new BVCU_ImageSize();
                        snapshotParam.iImageSizeAll[i].iWidth = previewSizes.get(i).getWidth();
                        snapshotParam.iImageSizeAll[i].iHeight = previewSizes.get(i).getHeight();
                    }
                } else  // Camera1
                {
                    Camera camera = CameraHolder.getCameraHolder(this).getCamera();
                    if (null != camera && null != camera.getParameters()) {
                        List<Camera.Size> previewSizes = DeviceManager.getCamera1PhotoResolution(camera, mpu.getMpuShareDate().isbEnhancePhoto());
                        int minSize = Math.min(previewSizes.size(), 8);
                        for (int i = 0; i < minSize; i++) {
                            snapshotParam.iImageSizeAll[i] = new BVCU_ImageSize();
                            snapshotParam.iImageSizeAll[i].iWidth = previewSizes.get(i).width;
                            snapshotParam.iImageSizeAll[i].iHeight = previewSizes.get(i).height;
                        }
                    } else {
                        // With no camera or no parameters, the list stays empty and every slot of
                        // the array stays null.
                        return;
                    }
                }
            }
            if (snapshotParam.iImageSizeAll.length > 0) {
                // Strings are added until the first null slot. With 5 sizes found, the list gets 5
                // entries in array order.
                for (int i = 0; i < snapshotParam.iImageSizeAll.length; i++) {
                    if (snapshotParam.iImageSizeAll[i] != null) {
                        this.resolutionList.add(snapshotParam.iImageSizeAll[i].iWidth + "*" + snapshotParam.iImageSizeAll[i].iHeight);
                    } else {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Besides closing, this stops the counted preview and saves each non-empty text field that
     * passes its check. A field that fails its check keeps its old stored value.
     */
    @Override
    public void finish() {
        super.finish();
        if (mcu.isPhoneCamera())//这个页面也添加Camera，直接调用
        {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                Camera2Proxy.getInstance().stopPreviewByCounter();
            } else {
                CameraHolder.getCameraHolder(this).stopPreviewByCounter();
            }
        }

        if (!TextUtils.isEmpty(this.editTextPhotoQuality.getText().toString())) {
            int quality = Integer.parseInt(this.editTextPhotoQuality.getText().toString().trim());
            // Quality is saved only from 1 to 100. For example, 0 or 150 leaves the previous
            // quality in place.
            if (quality >= 1 && quality <= 100) {
                mpu.getSnapshotParam().iQuality = quality;
            }
        }
        if (!TextUtils.isEmpty(this.editTextPhotoSequencePicCount.getText().toString())) {
            int count = Integer.parseInt(this.editTextPhotoSequencePicCount.getText().toString().trim());
            // The allowed sequence count depends on the API: 1–30 with Camera2 and 1–3 otherwise.
            // A count of 5 is saved only under Camera2.
            if (mcu.getMcuShareDate().isbWhetherUserCamera2())//Camera2 设置突发帧数限制在30以内
            {
                if (count >= 1 && count <= 30) {
                    mpu.getSnapshotParam().iSequencePicCount = count;
                }
            } else {
                if (count >= 1 && count <= 3) {
                    mpu.getSnapshotParam().iSequencePicCount = count;
                }
            }

        }
        if (!TextUtils.isEmpty(this.editTextPhotoSequenceInterval.getText().toString())) {
            int interval = Integer.parseInt(this.editTextPhotoSequenceInterval.getText().toString().trim());
            // Interval is saved only at 3 seconds or more, converted to milliseconds: "5" is
            // stored as 5000.
            if (interval >= 3) {
                mpu.getSnapshotParam().iSequenceInterval = interval * 1000;
            }
        }
        if (!TextUtils.isEmpty(this.editTextPhotoSequenceDelay.getText().toString())) {
            int delay = Integer.parseInt(this.editTextPhotoSequenceDelay.getText().toString().trim());
            // Delay is saved here with no range test, in milliseconds: "10" is stored as 10000.
            mpu.getSnapshotParam().iSequenceDelay = delay * 1000;
        }
        if (!TextUtils.isEmpty(this.editTextPhotoSequenceMaxCount.getText().toString())) {
            int maxCount = Integer.parseInt(this.editTextPhotoSequenceMaxCount.getText().toString().trim());
            // Max count is saved as typed.
            mpu.getSnapshotParam().iMaxSequenceCount = maxCount;
        }
        // Persists enhance mode, which the enhance switch changes only in memory.
        this.sharedTools.setShareBoolean("enhance_photo", mpu.getMpuShareDate().isbEnhancePhoto());

        // 外接拍照设置突发的次数
        if(DeviceManager.getUIGlobalFeature(IUIFeature.PhotoSettingActivity_burstPhotoNum_setVisibility, false)){
            // An empty field or a number past the int range gives 0, which fails the 2 to 10
            // range, so the stored burst number stays unchanged.
            int burstNum = 0;
            if(!TextUtils.isEmpty(burstPhotoNum.getText().toString())){
                try {
                    burstNum = Integer.valueOf(burstPhotoNum.getText().toString());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "invalid burst number: " + burstPhotoNum.getText());
                }
            }
            if(burstNum >= 2 && burstNum <=10){
                // Kept in memory and persisted under "mcu_burst_NUM", so both record the same
                // value.
                mpu.getMpuShareDate().setBurstNum(burstNum);
                mcu.getSharedTools().setShareInt("mcu_burst_NUM",burstNum);
            }
        }

    }

    //输入监听
    class PhotoParamInputWatcher implements TextWatcher {

        private int editStart;
        private int editEnd;
        private CharSequence temp;
        private int min;
        private int max;
        private EditText view;

        /**
         * Limits what the user types into one numeric field to the range min to max. It trims
         * redundant zeros, undoes a keystroke that exceeds the range, clears values below a
         * minimum of 1 or less, and defers the check for a minimum above 1.
         */
        public PhotoParamInputWatcher(EditText view, int min, int max) {
            this.min = min;
            this.max = max;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text held here is what afterTextChanged parses to decide which correction to
            // apply.
            this.temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor positions are read before any deletion. They locate the character to remove
            // (the one before the cursor) and restore the cursor afterwards.
            this.editStart = view.getSelectionStart();
            this.editEnd = view.getSelectionEnd();
            if (!temp.toString().equals("")) {
                int parseInt = Integer.valueOf(temp.toString());
                // A value of zero longer than one character, such as "00", loses the character
                // before the cursor and becomes "0".
                if (parseInt == 0 && s.length() > 1) {
                    int deleteStart = Math.max(0, editStart - 1);
                    s.delete(deleteStart, Math.max(editEnd, deleteStart + 1));
                    int tempSelection = editStart;
                    view.setText(s);
                    view.setSelection(Math.max(0, tempSelection));
                } else if (parseInt < this.min && this.min > 1) {
                    // Of the watchers created here, only the interval watcher has a minimum above
                    // 1 (3). A low value is not rejected at once, so "1" can still become "15";
                    // the handler checks the field 1000 ms later.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else if (parseInt > this.max || parseInt < this.min) {
                    // The range text "1–19" in the resource is replaced with this field's bounds,
                    // for example "1-100".
                    String text = getString(R.string.PreRecordTimeToast);
                    //显示正确的最大最小值
                    text = text.replace("1\u201319", this.min + "-" + this.max);
                    ToastUtils.showToast(PhotoSettingActivity.this, text);
                    // A pending delayed interval check is dropped, because this value has already
                    // been reported.
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0);
                    }
                    if (parseInt > this.max) {
                        // Removes the character just typed before the cursor: for quality, "100"
                        // followed by "5" gives "1005", and deleting position 3 to 4 leaves "100".
                        // With no cursor position, the last character is removed instead.
                        if (editStart > 0) {
                            s.delete(editStart - 1, editEnd);
                        } else {
                            s.delete(Math.max(0, s.length() - 1), s.length());
                        }
                    } else if (parseInt < this.min) {

                        // A value below a minimum of 1 or less, for example "0" in quality,
                        // empties the field.
                        s.clear();
                    }
                    int tempSelection = editStart;
                    view.setText(s);
                    view.setSelection(Math.max(0, tempSelection));
                }
            }

        }
    }


    /**
     * Runs on the main looper for the delayed interval check. It reads the interval field when the
     * message arrives and shows a toast only if the value is still below 3. An empty or
     * non-numeric field is caught and printed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                int parseInt = Integer.parseInt(editTextPhotoSequenceInterval.getText().toString().trim());
                if (parseInt < 3) {
                    ToastUtils.showToast(PhotoSettingActivity.this, getString(R.string.onlyEnterNumbersThreeAndAbove));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
