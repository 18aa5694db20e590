/*
 * Lets the user place, enable and size the text items drawn over recorded video or captured
 * photos, and previews the layout in a popup. Video and photo modes each keep their own config
 * object held by the MPU application. A shared mode flag, set by two checkboxes, decides which
 * config every list row, seek bar, font field and preview handler reads or writes. onCreate must
 * fetch the application objects before initView, initView before initData, and initData before
 * initAction, because each step reads what the earlier one set. Seek bar percentages are turned
 * into pixel positions against the current video or picture resolution, video changes are pushed
 * at once through the connection's initOSD, and the config is saved when the screen finishes.
 */
package com.mivibex.mcu;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.OSDSettingAdapter;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.OSDSettingEntity;
import com.mivibex.common.SharedTools;
import com.mivibex.common.UsbClientTool;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;

public class OSDSettingActivity extends MainBaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    private Toolbar osdToolbar;
    private ListView listView;
    private OSDSettingEntity osdTimeEntity;
    private OSDSettingEntity osdDevicesAndPoliceEntity;
    private OSDSettingEntity osdGPSEntity;
    private OSDSettingEntity osdNullEntity;
    private OSDSettingEntity osdTextEntity;
    private OSDSettingEntity osdChannelNameEntity;
    private OSDSettingEntity osdDeviceStatueEntity;
    private OSDSettingEntity osdBatteryEntity;
    private OSDSettingAdapter adapter;
    /**
     * Rows backing the list; a row's position is used directly as the config item index, so this
     * order decides which item each row edits.
     */
    private ArrayList<OSDSettingEntity> list = new ArrayList<>();
    private TextView osdInfoPreviewText;
    private View osdInfoPreview;
    private TextView osdInfoPreviewTextTime;
    private TextView osdInfoPreviewTextdpId;
    private TextView osdInfoPreviewTextGps;
    private TextView osdInfoPreviewTextTextInfo;
    private TextView osdInfoPreviewTextCName;
    private TextView osdInfoPreviewTextDeviceStatus;
    private TextView osdInfoPreviewTextBattery;
    private ImageButton osdInfoPreviewCloseBtn;
    private CheckBox osdVideoEnableCbk, osdPhotoEnableCbk;
    private EditText osdTextSize, osdTextSize2;
    /**
     * Mode read once at start-up, 0 for video and 1 for photo; the handlers later re-read the
     * shared flag rather than this copy.
     */
    private int OsdType;

    /**
     * Resolution in pixels that seek bar percentages are scaled against: the camera stream size in
     * video mode, the picture size in photo mode, or -1 for both when no camera is open.
     */
    private int osdW, osdH;
    /**
     * Raw stored pixel positions per item index, filled only when a resolution is known; sized for
     * ten items while the loops that fill them run to the config's iCount.
     */
    private final int[] osdSeekBarX = new int[10];
    private final int[] osdSeekBarY = new int[10];
    /**
     * Seek bar values in percent, 0 to 100, per item index; they are copied into the row entities
     * at the end of initSeekBar.
     */
    private final int[] osdSeekBarXed = new int[10];
    private final int[] osdSeekBarYed = new int[10];

    /**
     * Created lazily in initSeekBar and used only to ask the camera for the picture size.
     */
    private MPUSaveJPG mpuSaveJPG;
    /**
     * Current preview popup, kept so showPopup can skip opening a second one and the close button
     * can dismiss it.
     */
    private CommonPopupWindow popupWindow;

    private MCUApplication mcu;
    private MPUApplication mpu;
    private SharedTools sharedTools;

    @Override
    public void getChildView(View view, int layoutResId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        setContentView(R.layout.activity_osd_setting);
        osdToolbar = (Toolbar) findViewById(R.id.osd_setting_relative_layout);
        setSupportActionBar(osdToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The application context must be an MCUApplication, and mpu must be set before initView,
        // which reads the mode and font sizes from it.
        mcu = (MCUApplication)getApplicationContext();
        mpu = mcu.getMPUApplication();
        sharedTools = new SharedTools(this);
        
        initView();
        initData();
        initAction();
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.activity_osd_setting_listView);
        osdInfoPreviewText = (TextView) findViewById(R.id.osd_preview_textview);
        // Inflated without a parent, so the preview layout stays outside the activity's view tree
        // until showPopup hands it to the popup window.
        osdInfoPreview = LayoutInflater.from(OSDSettingActivity.this).inflate(R.layout.activity_osd_info_preview,null);
        osdInfoPreviewTextTime = (TextView) osdInfoPreview.findViewById(R.id.osd_info_time_textview);
        osdInfoPreviewTextdpId = (TextView) osdInfoPreview.findViewById(R.id.osd_info_device_police_id_textview);
        osdInfoPreviewTextGps = (TextView) osdInfoPreview.findViewById(R.id.osd_info_gps_textview);
        osdInfoPreviewTextTextInfo = (TextView) osdInfoPreview.findViewById(R.id.osd_info_text_info_textview);
        osdInfoPreviewTextCName = (TextView) osdInfoPreview.findViewById(R.id.osd_info_channel_name_textview);
        osdInfoPreviewTextDeviceStatus = (TextView) osdInfoPreview.findViewById(R.id.osd_info_device_status_textview);
        osdInfoPreviewTextBattery = (TextView) osdInfoPreview.findViewById(R.id.osd_info_battery_textview);
        osdInfoPreviewCloseBtn = (ImageButton) osdInfoPreview.findViewById(R.id.osd_info_close_btn);

        osdVideoEnableCbk = (CheckBox) findViewById(R.id.osd_type_video_checkbox);
        osdPhotoEnableCbk = (CheckBox) findViewById(R.id.osd_type_photo_checkbox);
        osdTextSize = (EditText) findViewById(R.id.osd_text_size_edit);
        osdTextSize2 = (EditText) findViewById(R.id.osd_text_size_edit2);


        // Only the font field for the active mode is shown and filled; a value other than 0 or 1
        // leaves both checkboxes as the layout set them and both fields visible.
        OsdType = mpu.getMpuShareDate().isOSDType();
        if (OsdType == 0){
            osdVideoEnableCbk.setChecked(true);
            osdPhotoEnableCbk.setChecked(false);
            osdTextSize2.setVisibility(View.GONE);
            osdTextSize.setText(mpu.getOSDConfig().iFontSize + "");
        }else if (OsdType == 1) {
            osdVideoEnableCbk.setChecked(false);
            osdPhotoEnableCbk.setChecked(true);
            osdTextSize.setVisibility(View.GONE);
            osdTextSize2.setText(mpu.getPhotoOSDConfig().iFontSize + "");
        }
    }

    private void initData() {
        osdTimeEntity = new OSDSettingEntity();
        osdDevicesAndPoliceEntity = new OSDSettingEntity();
        osdGPSEntity = new OSDSettingEntity();
        osdNullEntity = new OSDSettingEntity();
        osdTextEntity = new OSDSettingEntity();
        osdChannelNameEntity = new OSDSettingEntity();
        osdDeviceStatueEntity = new OSDSettingEntity();
        osdBatteryEntity = new OSDSettingEntity();
        // Must run after every entity exists, since initSeekBar writes seek values into them, and
        // before the adapter is built, so the rows start from the stored positions.
        initSeekBar();
        osdTimeEntity.setText(getString(R.string.OSDTimeInformation));
        osdDevicesAndPoliceEntity.setText(getString(R.string.Device) + "/" + getString(R.string.PoliceID));
        osdGPSEntity.setText("GPS");
        osdTextEntity.setText(getString(R.string.OSDTextInformation));
        osdChannelNameEntity.setText(getString(R.string.OSDChannelName));
        osdDeviceStatueEntity.setText(getString(R.string.DeviceStatus));
        osdBatteryEntity.setText(getString(R.string.Electricity));

        // Order matches the config item indices used in onClick and initSeekBar: time 0, text 1,
        // GPS 2, an unlabeled placeholder 3, channel name 4, device/police ID 5, device status 6,
        // battery 7.
        list.add(osdTimeEntity);
        list.add(osdTextEntity);
        list.add(osdGPSEntity);
        list.add(osdNullEntity);
        list.add(osdChannelNameEntity);
        list.add(osdDevicesAndPoliceEntity);
        list.add(osdDeviceStatueEntity);
        list.add(osdBatteryEntity);
        adapter = new OSDSettingAdapter(list, OSDSettingActivity.this);
        // The adapter must be attached before the height is set, because getListViewNewHeight asks
        // it for every row.
        listView.setAdapter(adapter);
        //set listView Height
        listView.getLayoutParams().height = getListViewNewHeight(listView);

    }

    private void initAction() {
        //init PreviewClickListener
        osdInfoPreviewText.setOnClickListener(this);

        //添加关闭监听事件
        osdInfoPreviewCloseBtn.setOnClickListener(this);

        //set checkbox and seekbar onchangelistener
        osdVideoEnableCbk.setOnCheckedChangeListener(osdInfoCheckedBox);
        osdPhotoEnableCbk.setOnCheckedChangeListener(osdInfoCheckedBox);

        // A row's checkbox sets that item's iEnable to 1 or 0 in the config of the current mode.
        // Video changes are sent at once through initOSD, while photo changes stay in the photo
        // config until it is saved.
        adapter.setOSDSettingClickListener(new OSDSettingAdapter.OSDSettingClickListener() {
            @Override
            public void onCheckChange(View view, int position, boolean isChecked) {
                if (mpu.getMpuShareDate().isOSDType() == 0) {
                    mpu.getOSDConfig().stItem[position].iEnable = isChecked ? 1 : 0;
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }else{

                    mpu.getPhotoOSDConfig().stItem[position].iEnable = isChecked ? 1 : 0;
                }
            }
        });

        adapter.SeekBarChangeListener(new OSDSettingAdapter.SeekBarChangeListener() {
            @Override
            public void onSeekBarXChange(SeekBar seekBar, int position) {
                // Converts percent to pixels: progress 50 with osdW 1920 gives 960. In photo mode
                // osdW is -1 when there is no camera, which would give a negative value, so the
                // photo branch writes iPosX only when a width is known.
                int xPos = (int) ((seekBar.getProgress() / 100.0) * osdW);
                if (mpu.getMpuShareDate().isOSDType() == 0) {
                    // In video mode, progress 0 is stored as position 1 rather than 0. The raw
                    // percent is also kept in iScaleX.
                    mpu.getOSDConfig().stItem[position].iPosX = (seekBar.getProgress() == 0) ? 1 : xPos;
                    mpu.getOSDConfig().stItem[position].iScaleX = seekBar.getProgress();
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                    // The row entity is updated as well, so it holds the same percent as the
                    // config.
                    list.get(position).setSeekBarX(mpu.getOSDConfig().stItem[position].iScaleX);
                } else {
                    if (osdW > 0) mpu.getPhotoOSDConfig().stItem[position].iPosX = xPos;
                    mpu.getPhotoOSDConfig().stItem[position].iScaleX = seekBar.getProgress();
                    list.get(position).setSeekBarX(mpu.getPhotoOSDConfig().stItem[position].iScaleX);
                }
            }

            @Override
            public void onSeekBarYChange(SeekBar seekBar, int position) {
                // The progress first goes through DeviceManager.getOSDSettingSeekbarYPos and is
                // written back to the bar, so every value below uses that adjusted progress.
                seekBar.setProgress(DeviceManager.getOSDSettingSeekbarYPos(seekBar.getProgress()));
                int yPos = (int) ((seekBar.getProgress() / 100.0) * osdH);
                if (mpu.getMpuShareDate().isOSDType() == 0) {
                    mpu.getOSDConfig().stItem[position].iPosY = (seekBar.getProgress() == 0) ? 1 : yPos;
                    mpu.getOSDConfig().stItem[position].iScaleY = seekBar.getProgress();
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                    list.get(position).setSeekBarY(mpu.getOSDConfig().stItem[position].iScaleY);
                } else {
                    // In photo mode only the percent is stored and no pixel Y is written;
                    // initSeekBar and the preview read iScaleY for photos.
                    mpu.getPhotoOSDConfig().stItem[position].iScaleY = seekBar.getProgress();
                    list.get(position).setSeekBarY(mpu.getPhotoOSDConfig().stItem[position].iScaleY);
                }
            }

        });

        //限制文字框输入的内容只能在1-100之间
        textSizeInputWatcher textSize = new textSizeInputWatcher(osdTextSize,1,100);
        // Each font field gets its own watcher bounded to 1 to 100: the first applies sizes to the
        // video config, the second to the photo config.
        osdTextSize.addTextChangedListener(textSize);
        textSizeInputWatcher2 textSize2 = new textSizeInputWatcher2(osdTextSize2,1,100);
        osdTextSize2.addTextChangedListener(textSize2);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow ends the screen through finish, which also saves the OSD config. The
        // method returns false whichever item was handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each enabled item's text is filled in and placed by left and top margins scaled into a
        // popup as wide as the screen and half its height; disabled items get null text. The popup
        // size here must match the one in showPopup for the margins to line up.
        if (v.getId() == osdInfoPreviewText.getId()) {
            //设置弹出窗大小
            int mPopwindowWidth = CommonUtils.getWidthPixels(OSDSettingActivity.this);
            int mPopwindowHeight = CommonUtils.getHeightPixels(OSDSettingActivity.this) / 2;
            if (mpu.getMpuShareDate().isOSDType() == 0) {
                // 视频模式
                CameraParam cp = mcu.getCameraParam();
                // The camera width is held in st_h and the height in st_w, and the margins below
                // divide X by st_h and Y by st_w, so positions scale by stream width and height.
                // Example: iPosX 960 on a 1920-wide stream in a 1080-pixel popup gives 960 * 1080
                // / 1920 = 540.
                int st_h = cp.width;      //实际视频大小
                int st_w = cp.height;
                // seek bar x轴最小单位 width/100  ； y轴最小单位 height/100
                if (mpu.getOSDConfig().stItem[0].iEnable == 1) {
                    //设置preview 的设置显示
                    String time = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    String osdTime = BVTimeUtils.changeFormat(time, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss");
                    osdInfoPreviewTextTime.setText(osdTime);
                    Utils.setViewMargin(osdInfoPreviewTextTime, mpu.getOSDConfig().stItem[0].iPosX * mPopwindowWidth / st_h,
                            0,
                            mpu.getOSDConfig().stItem[0].iPosY * mPopwindowHeight / st_w, 0);
                    // Font mapping shared by every preview row, iFontSize / 25 * 17: a size of 25
                    // shows at 17 sp and 50 at 34 sp.
                    osdInfoPreviewTextTime.setTextSize(mpu.getOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextTime.setText(null);
                }

                // 警员警号
                if (mpu.getOSDConfig().stItem[5].iEnable == 1) {
                    // Device ID and police ID are read from UsbClientTool and joined by a space.
                    String jh = UsbClientTool.getDID() + " " + UsbClientTool.getPID();
                    osdInfoPreviewTextdpId.setText(jh);
                    Utils.setViewMargin(osdInfoPreviewTextdpId, mpu.getOSDConfig().stItem[5].iPosX * mPopwindowWidth / st_h,
                            0,
                            mpu.getOSDConfig().stItem[5].iPosY * mPopwindowHeight / st_w, 0);
                    osdInfoPreviewTextdpId.setTextSize(mpu.getOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextdpId.setText(null);
                }

                // GPS
                if (mpu.getOSDConfig().stItem[2].iEnable == 1) {
                    //设置preview 的设置显示
                    if (mpu.getGPSData() != null) {
                        // Coordinates arrive as integers and are divided by 10,000,000 for
                        // display, e.g. 305000000 shows 30.5. With no GPS data the row keeps
                        // whatever text and margin it had from an earlier preview.
                        osdInfoPreviewTextGps.setText("lat:"+mpu.getGPSData().iLatitude/10000000.0
                                +"\nlon:"+mpu.getGPSData().iLongitude/10000000.0);
                        Utils.setViewMargin(osdInfoPreviewTextGps, mpu.getOSDConfig().stItem[2].iPosX * mPopwindowWidth / st_h,
                                0,
                                mpu.getOSDConfig().stItem[2].iPosY * mPopwindowHeight / st_w, 0);
                        osdInfoPreviewTextGps.setTextSize(mpu.getOSDConfig().iFontSize / 25.0f * 17);
                    }
                }else {
                    osdInfoPreviewTextGps.setText(null);
                }

                // text info
                if (mpu.getOSDConfig().stItem[1].iEnable == 1) {
                    //设置preview 的设置显示
                    osdInfoPreviewTextTextInfo.setText(mpu.getOSDConfig().szCustomText);
                    // The custom text comes straight from the video config, with no prefix.
                    Utils.setViewMargin(osdInfoPreviewTextTextInfo, mpu.getOSDConfig().stItem[1].iPosX * mPopwindowWidth / st_h,
                            0,
                            mpu.getOSDConfig().stItem[1].iPosY * mPopwindowHeight / st_w, 0);
                    osdInfoPreviewTextTextInfo.setTextSize(mpu.getOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextTextInfo.setText(null);
                }

                // channel name
                if (mpu.getOSDConfig().stItem[4].iEnable == 1) {
                    //设置preview 的设置显示
                    osdInfoPreviewTextCName.setText("video");
                    Utils.setViewMargin(osdInfoPreviewTextCName, mpu.getOSDConfig().stItem[4].iPosX * mPopwindowWidth / st_h,
                            0,
                            mpu.getOSDConfig().stItem[4].iPosY * mPopwindowHeight / st_w, 0);
                    osdInfoPreviewTextCName.setTextSize(mpu.getOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextCName.setText(null);
                }

                // device status: not shown in preview
                if (mpu.getOSDConfig().stItem[6].iEnable == 1) {
                }else {
                }

                // Battery
                if (mpu.getOSDConfig().stItem[7].iEnable == 1) {
                    //设置preview 的设置显示
                    osdInfoPreviewTextBattery.setText(BVCommonUtils.getCurrentBatteryValue(this) + "%");
                    Utils.setViewMargin(osdInfoPreviewTextBattery, mpu.getOSDConfig().stItem[7].iPosX * mPopwindowWidth / st_h,
                            0,
                            mpu.getOSDConfig().stItem[7].iPosY * mPopwindowHeight / st_w, 0);
                    osdInfoPreviewTextBattery.setTextSize(mpu.getOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextBattery.setText(null);
                }
            } else {
                // 拍照 onClick
                if (mpu.getPhotoOSDConfig().stItem[0].iEnable == 1) {
                    //设置preview 的设置显示
                    String timeA = BVTimeUtils.getCurrentTime("yyyyMMddHHmmss");
                    // osd 拍照 时间格式
                    timeA = BVTimeUtils.changeFormat(timeA, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                    // Photo rows get watermark prefixes. The time is first reformatted from the
                    // compact form to the dashed form, e.g. 20240101120000 becomes 2024-01-01
                    // 12:00:00.
                    String osdTime = getString(R.string.WaterMarkTime) + timeA;
                    osdInfoPreviewTextTime.setText(osdTime);
                    // Photo rows are placed from the stored percents rather than pixels: iScaleX
                    // 50 in a 1080-pixel popup gives a margin of 540. Several rows below add fixed
                    // offsets to the top margin (-5, -30, -10, +20).
                    Utils.setViewMargin(osdInfoPreviewTextTime, mpu.getPhotoOSDConfig().stItem[0].iScaleX * mPopwindowWidth / 100,
                            0,
                            mpu.getPhotoOSDConfig().stItem[0].iScaleY * mPopwindowHeight / 100, 0);

                    osdInfoPreviewTextTime.setTextSize(mpu.getPhotoOSDConfig().iFontSize / 25.0f * 17);


                }else {
                    osdInfoPreviewTextTime.setText(null);
                }

                // 警员警号
                if (mpu.getPhotoOSDConfig().stItem[5].iEnable == 1) {
                    String jh = getString(R.string.WaterMarkID) + UsbClientTool.getDID() + " " + UsbClientTool.getPID();
                    osdInfoPreviewTextdpId.setText(jh);
                    Utils.setViewMargin(osdInfoPreviewTextdpId, mpu.getPhotoOSDConfig().stItem[5].iScaleX * mPopwindowWidth / 100,
                            0,
                            mpu.getPhotoOSDConfig().stItem[5].iScaleY * mPopwindowHeight / 100 - 5, 0);
                    osdInfoPreviewTextdpId.setTextSize(mpu.getPhotoOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextdpId.setText(null);
                }

                // GPS
                if (mpu.getPhotoOSDConfig().stItem[2].iEnable == 1) {
                    //设置preview 的设置显示
                    if (mpu.getGPSData() != null) {
                        // Photo coordinates are divided by 100,000 and followed by the address
                        // looked up from GPS, or by nothing when that lookup returns null.
                        String gps = getString(R.string.WaterMarkLongitude) + mpu.getGPSData().iLongitude / 100000.0 + " "
                                + getString(R.string.WaterMarkLatitude) + mpu.getGPSData().iLatitude / 100000.0 + "\n"
                                + getString(R.string.WaterMarkAddress)
                                + ((mpu.getAddrStrFromGPS() == null)?"":mpu.getAddrStrFromGPS());
                        osdInfoPreviewTextGps.setText(gps);
                        Utils.setViewMargin(osdInfoPreviewTextGps, mpu.getPhotoOSDConfig().stItem[2].iScaleX * mPopwindowWidth / 100,
                                0,
                                mpu.getPhotoOSDConfig().stItem[2].iScaleY * mPopwindowHeight / 100, 0);
                        osdInfoPreviewTextGps.setTextSize(mpu.getPhotoOSDConfig().iFontSize / 25.0f * 17);
                    }
                }else {
                    osdInfoPreviewTextGps.setText(null);
                }

                // text info
                if (mpu.getPhotoOSDConfig().stItem[1].iEnable == 1) {
                    //设置preview 的设置显示
                    osdInfoPreviewTextTextInfo.setText(getString(R.string.WaterMarkCustomText) + mpu.getPhotoOSDConfig().szCustomText);
                    Utils.setViewMargin(osdInfoPreviewTextTextInfo, mpu.getPhotoOSDConfig().stItem[1].iScaleX * mPopwindowWidth / 100,
                            0,
                            mpu.getPhotoOSDConfig().stItem[1].iScaleY * mPopwindowHeight / 100 - 30, 0);
                    osdInfoPreviewTextTextInfo.setTextSize(mpu.getPhotoOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextTextInfo.setText(null);
                }

                // channel name
                if (mpu.getPhotoOSDConfig().stItem[4].iEnable == 1) {
                    //设置preview 的设置显示
                    String cn = getString(R.string.WaterMarkChannelName) + "video";
                    osdInfoPreviewTextCName.setText(cn);
                    Utils.setViewMargin(osdInfoPreviewTextCName, mpu.getPhotoOSDConfig().stItem[4].iScaleX * mPopwindowWidth / 100,
                            0,
                            mpu.getPhotoOSDConfig().stItem[4].iScaleY * mPopwindowHeight / 100 - 10, 0);
                    osdInfoPreviewTextCName.setTextSize(mpu.getPhotoOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextCName.setText(null);
                }

                // device status: not shown in preview
                if (mpu.getPhotoOSDConfig().stItem[6].iEnable == 1) {
                }else {
                }

                // Battery
                if (mpu.getPhotoOSDConfig().stItem[7].iEnable == 1) {
                    //设置preview 的设置显示
                    osdInfoPreviewTextBattery.setText(BVCommonUtils.getCurrentBatteryValue(this) + "%");
                    Utils.setViewMargin(osdInfoPreviewTextBattery, mpu.getPhotoOSDConfig().stItem[7].iScaleX * mPopwindowWidth / 100,
                            0,
                            mpu.getPhotoOSDConfig().stItem[7].iScaleY * mPopwindowHeight / 100 + 20, 0);
                    osdInfoPreviewTextBattery.setTextSize(mpu.getPhotoOSDConfig().iFontSize / 25.0f * 17);
                }else {
                    osdInfoPreviewTextBattery.setText(null);
                }
            }

            // Shown only after all rows are filled. If a popup is already open, showPopup returns
            // early; that popup holds this same view object, so the row changes above are made on
            // the view it is already displaying.
            showPopup(osdInfoPreview);
        }else if (v.getId() == osdInfoPreviewCloseBtn.getId()) {
            // The popup is dismissed only when it exists and is showing, so a stray close tap does
            // nothing.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    //视频/拍照 OSD 模式切换
    private CompoundButton.OnCheckedChangeListener osdInfoCheckedBox = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed filters out changes made from code, such as the setChecked calls below
            // that keep the two boxes exclusive; without it those calls would re-enter this
            // listener. Unchecking the box of the active mode leaves the mode flag as it was.
            if (buttonView.isPressed()) {
                switch (buttonView.getId()) {
                    case R.id.osd_type_video_checkbox:
                        if (isChecked) {
                            osdPhotoEnableCbk.setChecked(false);
                            osdVideoEnableCbk.setChecked(true);
                            mpu.getMpuShareDate().setOsdType(0);
                            osdTextSize2.setVisibility(View.GONE);
                            osdTextSize.setVisibility(View.VISIBLE);
                            osdTextSize.setText(mpu.getOSDConfig().iFontSize + "");
                            listView.setAdapter(adapter);
                        }
                        break;
                    case R.id.osd_type_photo_checkbox:
                        if (isChecked) {
                            osdVideoEnableCbk.setChecked(false);
                            osdPhotoEnableCbk.setChecked(true);
                            mpu.getMpuShareDate().setOsdType(1);
                            osdTextSize.setVisibility(View.GONE);
                            osdTextSize2.setVisibility(View.VISIBLE);
                            osdTextSize2.setText(mpu.getPhotoOSDConfig().iFontSize + "");
                            listView.setAdapter(adapter);

                        }
                        break;
                }
                // Recomputes the seek percentages for the newly active mode and its resolution. It
                // runs after setAdapter and updates the same entity objects the adapter holds.
                initSeekBar();
            }

        }
    };


    /**
     * initSeekBar
     */
    public void initSeekBar() {
        // Starts with the video config and swaps to the photo config in photo mode; osdW and osdH
        // come from the matching source.
        BVPU_OSD_CONFIG pu_osd_config = mpu.getOSDConfig();
        Camera cameraDevice;

        if (mpu.getMpuShareDate().isOSDType() == 0) {
            //视频 --获取视频像素的宽高
            osdW = mcu.getCameraParam().width;
            osdH = mcu.getCameraParam().height;


        } else {
            //拍照OSD设置
            pu_osd_config = mpu.getPhotoOSDConfig();

            //用于获取拍照分辨率
            if ( mpuSaveJPG == null ) {
                mpuSaveJPG = new MPUSaveJPG(this);
            }

            // With no open camera both sizes become -1, which the branch below uses to fall back
            // to the stored percents.
            cameraDevice = CameraHolder.getCameraHolder(this).getCamera();
            if (cameraDevice == null) {
                osdW = osdH = -1;
            } else {
                Camera.Size size = mpuSaveJPG.getPictureSize(cameraDevice);
                osdW = size.width;
                osdH = size.height;
            }
        }

        // Without a resolution, X and Y are both taken from the stored iScaleX and iScaleY.
        if (osdW == -1 && osdH == -1) {
            // no camera: use the stored scale values
            for (int i =0; i < mpu.getPhotoOSDConfig().iCount; i++) {
                osdSeekBarXed[i] = pu_osd_config.stItem[i].iScaleX;
                osdSeekBarYed[i] = pu_osd_config.stItem[i].iScaleY;
            }

        } else {
            for (int i =0; i < mpu.getOSDConfig().iCount; i++) {
                osdSeekBarX[i] = pu_osd_config.stItem[i].iPosX;
                osdSeekBarY[i] = pu_osd_config.stItem[i].iPosY;
                // With a resolution, X is derived from the pixel position: iPosX 960 over width
                // 1920 gives 50. Y is derived the same way in video mode, but photo mode keeps the
                // stored iScaleY, matching the photo seek handler, which stores no pixel Y.
                osdSeekBarXed[i] = (int) (((double) osdSeekBarX[i] / osdW) * 100);
                osdSeekBarYed[i] = (mpu.getMpuShareDate().isOSDType() == 0)
                        ? (int) (((double) osdSeekBarY[i] / osdH) * 100) : pu_osd_config.stItem[i].iScaleY;
            }

        }

        // Copies the percents into the row entities by config index, using the same index map as
        // the list order in initData; index 3 has no entity to update.
        osdTimeEntity.setSeekBarX(osdSeekBarXed[0]);
        osdTimeEntity.setSeekBarY(osdSeekBarYed[0]);
        osdDevicesAndPoliceEntity.setSeekBarX(osdSeekBarXed[5]);
        osdDevicesAndPoliceEntity.setSeekBarY(osdSeekBarYed[5]);
        osdGPSEntity.setSeekBarX(osdSeekBarXed[2]);
        osdGPSEntity.setSeekBarY(osdSeekBarYed[2]);
        osdTextEntity.setSeekBarX(osdSeekBarXed[1]);
        osdTextEntity.setSeekBarY(osdSeekBarYed[1]);
        osdChannelNameEntity.setSeekBarX(osdSeekBarXed[4]);
        osdChannelNameEntity.setSeekBarY(osdSeekBarYed[4]);
        osdDeviceStatueEntity.setSeekBarX(osdSeekBarXed[6]);
        osdDeviceStatueEntity.setSeekBarY(osdSeekBarYed[6]);
        osdBatteryEntity.setSeekBarX(osdSeekBarXed[7]);
        osdBatteryEntity.setSeekBarY(osdSeekBarYed[7]);

    }

    /**
     * save config
     */
    @Override
    public void finish() {
        // Saving here means every path through finish, including the home arrow, writes the config
        // with whatever the handlers changed.
        super.finish();
        MCUSaveConfig.getInstance(this).saveOSDConfig();
    }


    /**
     * Android 弹出下拉菜单
     */
    public void showPopup(View v) {
        // Returning early keeps repeated taps from stacking popups. The width and height set here
        // match the ones onClick used to compute the preview margins.
        if (popupWindow != null && popupWindow.isShowing()) return;
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(v)
                .setWidthAndHeight(CommonUtils.getWidthPixels(OSDSettingActivity.this), CommonUtils.getHeightPixels(OSDSettingActivity.this) / 2)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.BwAnimUp)
                .setViewOnclickListener(this)
                .setOutsideTouchable(false)
                .create();
        // Focusable so the popup takes input; its close button reaches onClick through the
        // listener set in initAction.
        popupWindow.setFocusable(true);

        /***< show the  dialog*/
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.TOP, 0, 0); //left top
    }


    /**
     * Keeps the video font field within min and max. When the value fits and video mode is active,
     * it writes the size to the video config, pushes it through initOSD and records it in the
     * shared data.
     */
    class textSizeInputWatcher implements TextWatcher {

        private int editStart;
        private int editEnd;
        private CharSequence temp;
        private int min = -1;
        private int max = -1;
        private EditText view = null;

        public textSizeInputWatcher(EditText edittext1,int min1,int max1) {
            super();
            min = min1;
            max = max1;
            view = edittext1;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // temp holds the text object passed here, and afterTextChanged reads it to get the
            // number.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = view.getSelectionStart();
            editEnd = view.getSelectionEnd();
            // An empty field is ignored, so clearing it leaves the last applied size in place.
            if(!temp.toString().equals("")) {
                int shuzi = Integer.valueOf(temp.toString()).intValue();
                if (((shuzi > max) || (shuzi < min))) {
                    // The shared toast text has its range swapped for the watcher's bounds, e.g.
                    // 1-100.
                    String str = OSDSettingActivity.this.getString(R.string.PreRecordTimeToast).replace("1\u201319", min + "-" + max);
                    Toast.makeText(OSDSettingActivity.this, str, Toast.LENGTH_SHORT).show();
                    // Removes the character just before the cursor (or after it when the cursor is
                    // at the start), e.g. typing 1 after "10" gives
                    // 101, which is trimmed back to "10". The setText that follows fires this
                    // watcher again with the trimmed value, and that value is then applied.
                    int delStart = (editStart > 0) ? editStart - 1 : 0;
                    s.delete(delStart, (editStart > 0) ? editEnd : editEnd + 1);
                    int tempSelection = delStart;
                    view.setText(s);
                    view.setSelection(tempSelection);
                }else {

                    // Sizes typed while photo mode is active are not applied here; this field is
                    // hidden in that mode.
                    if (mpu.getMpuShareDate().isOSDType() == 0) {
                        // 视频模式
                        mpu.getOSDConfig().iFontSize = shuzi;
                        mpu.getmConnection().initOSD(mpu.getOSDConfig(),mcu.getFontFilePath());
                        mpu.getMpuShareDate().setOsdVideoTextSizeEdit(mpu.getOSDConfig().iFontSize);
                    }
                }
            }
        }
    }
    /**
     * Applies the same bounds check as the video watcher to the photo font field. An accepted
     * value only updates the photo config and shared data, with no initOSD call.
     */
    class textSizeInputWatcher2 implements TextWatcher {

        private int editStart;
        private int editEnd;
        private CharSequence temp;
        private int min = -1;
        private int max = -1;
        private EditText view = null;

        public textSizeInputWatcher2(EditText edittext1, int min1, int max1) {
            super();
            min = min1;
            max = max1;
            view = edittext1;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = view.getSelectionStart();
            editEnd = view.getSelectionEnd();
            if(!temp.toString().equals("")) {
                int shuzi = Integer.valueOf(temp.toString()).intValue();
                if (((shuzi > max) || (shuzi < min))) {
                    String str = OSDSettingActivity.this.getString(R.string.PreRecordTimeToast).replace("1\u201319", min + "-" + max);
                    Toast.makeText(OSDSettingActivity.this, str, Toast.LENGTH_SHORT).show();
                    int delStart = (editStart > 0) ? editStart - 1 : 0;
                    s.delete(delStart, (editStart > 0) ? editEnd : editEnd + 1);
                    int tempSelection = delStart;
                    view.setText(s);
                    view.setSelection(tempSelection);
                }else {

                    // Applied only in photo mode; this field is hidden in video mode.
                    if (mpu.getMpuShareDate().isOSDType() == 1) {
                        mpu.getPhotoOSDConfig().iFontSize = shuzi;
                        mpu.getMpuShareDate().setOsdPhotoTextSizeEdit(mpu.getPhotoOSDConfig().iFontSize);
                    }
                }
            }
        }
    }

    /**
     * 计算动态 listView 高度
     * @param listView the list to measure
     * @return total height of all items plus dividers, or -1 if listView is null
     */
    private int getListViewNewHeight(ListView listView) {

        // Returns -1 when there is no list to measure.
        if (listView == null) {
            return -1;
        }

        int totalHeight = 0;

        // Each row is built by the adapter and measured with measure(0, 0), which gives its
        // natural height. The sum then adds dividers between rows: 8 rows of 120 px with 2 px
        // dividers give 960 + 14 = 974.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        totalHeight += listView.getDividerHeight() * (listView.getAdapter().getCount() - 1);
        return totalHeight;
    }
}
