/*
 * Edits per-platform settings held in the application's shared MCU and MPU data objects, and
 * pushes some of them to the 28181 SDK. onCreate fetches those objects before initView binds the
 * widgets, initData fills the widgets from stored values and initAction attaches the listeners.
 * Clicks are routed by view id through onClick, and switch changes go through
 * onSwitchItemCheckedChange, which mostly writes to shared data at once. Several paths call
 * set28181Config, which rebuilds a full BVGB28181_Config from the shared values. 28181 login
 * fields reach the shared Login28181Param only through the save button, while finish stores the
 * heartbeat period and the encryption key and then persists the platform config.
 */
package com.mivibex.mcu;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bv28181.adapter.BVGB28181_Config;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.MinMaxInputFilter;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.PTTFloatingButtonManager;
import com.mivibex.common.Utils;
import com.mivibex.entity.Login28181Param;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.DetailSettingItem;
import com.mivibex.view.SwitchItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings screen for the selected platform: MiviBex, 28181, RTSP/ONVIF server or RTMP. Only the
 * section for the current platform is visible. Most switches write to the shared data as soon as
 * they change; the 28181 fields, ONVIF values and encryption key are saved by their buttons or on
 * finish.
 */
public class PlatformSettingActivity extends MainBaseActivity implements View.OnClickListener, SwitchItem.OnSwitchItemCheckedChange {
    /**
     * Values stored by setPlatformIndex; initData and the platform dialog map each one to the
     * section that is shown. The dialog stores the chosen list position directly, so the order of
     * the platform array must match these numbers.
     */
    public static final int Platform_MiviBex = 0;
    public static final int Platform_28181 = 1;
    public static final int Platform_RtspServer = 2;
    public static final int Platform_Rtmp = 3;
    private static final String TAG = PlatformSettingActivity.class.getSimpleName();
    private Toolbar platformToolbar;

    private RelativeLayout platformSwitchLayout;//选择平台类型的布局
    private TextView platformText;//当前平台显示的文本
    private String[] platformItems;//平台下面的子项
    /**
     * Section shown only while the platform index is Platform_MiviBex.
     */
    private LinearLayout miviBexSettingLayout;
    private SwitchItem autoPhotoSyncSwitch;
    private LinearLayout autoSyncFilesLayout;
    private TextView autoSyncFilesType;
    private SwitchItem autoReUploadSwitch;
    private SwitchItem pttHdxSwitch, syncFileDelete;
    private SwitchItem videoTranSwitch, audioTranSwitch;
    /**
     * Heartbeat period text for the MiviBex section; nothing is written while typing, because
     * finish parses and stores it.
     */
    private EditText heardPeriodEdit;
    private SwitchItem intercomUsePsCodeStream;
    private SwitchItem udpIntercomPortReuseSwitch, usePlatformParamSwitch, enableAudioAlarmChannelSwitch,
            use2022VersionLogoSwitch, enablePsAudioMergeSwitch, enableTimeAdjustmentSwitch;

    private LinearLayout show28181SpecialSettingLayout;
    private ImageView show28181SpecialSettingImage;
    private LinearLayout specialSetting28181Layout;
    private SwitchItem pttHdx28181Switch;
    private SwitchItem autoSendGpsSwitch;
    private SwitchItem refreshRegisterSwitch;
    private SwitchItem enableComStreamSwitch;
    private SwitchItem firstDataTypeSwitch;
    private SwitchItem platFormTextToSpeech;
    private TextView dataChannelTitleText;
    private CheckBox audioVideoEncryptionEnableCbx;
    /**
     * Encryption key text; finish accepts it only if it is exactly 16 characters long while the
     * enable checkbox is checked.
     */
    private EditText audioVideoEncryptionEdit;
    private TextInputLayout audioVideoEncryptionInputLayout;
    private RelativeLayout audioAndVideoDecryptLayout;
    /**
     * Kept as a field because the item listener is created before the dialog exists and needs this
     * reference to dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Section shown only while the platform index is Platform_28181.
     */
    private LinearLayout _28181SettingLayout;
    /**
     * Login fields filled from Login28181Param in initData and copied back by save28181LoginParam;
     * a field left empty keeps the stored value.
     */
    private EditText timeoutEdit, termOfValidityRegisterEdit, heartBeatCycleEdit,
            maxDelayTimesEdit, userNameEdit, userAuthIdEdit, passwordEdit,
            passwordConfirmEdit, deviceIdEdit, videoChannelIdEdit, audioChannelIdEdit,
            alarmChannelIdEdit, localIpEdit, localPortEdit, serverIdEdit, serverDomainEdit;
    /**
     * Opens the RTP port type dialog and shows the label of rtpPortType28181 as its detail text.
     */
    private DetailSettingItem rtpPortTypeSetting28181;
    private TextInputLayout rtpFixedPort28181Layout;
    private EditText rtpFixedPort28181Edit, rtpMinPort28181Edit, rtpMaxPort28181Edit;
    private LinearLayout rtpPortRangeLayout;
    /**
     * The selected position is used directly as the protocol type number in Login28181Param, so
     * the spinner entry order defines those numbers.
     */
    private AppCompatSpinner signalingProtocolSpinner, intercomProtocolSpinner;
    private String[] rtpPortTypeItems;//rtp端口设置子项
    private int rtpPortType28181 = 0;//rtp端口设置，0不指定，1固定端口，2指定范围
    private Button saveBtn;

    /**
     * Shared state taken from the application in onCreate; every handler reads and writes through
     * these references.
     */
    private MCUShareDate mcuShareDate;
    private MPUShareDate mpuShareDate;
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Array resource id supplied by DeviceManager; it serves both the labels in initData and the
     * platform dialog items, so a dialog position equals a platform index.
     */
    private int platformArrItemId;

    /**
     * Three labels indexed by the auto sync value; initData resets any stored value outside 0..2
     * so this lookup stays in bounds.
     */
    private String[] autoSyncFilesItems;
    private AlertDialog autoSyncFilesDialog;
    private AppCompatSpinner powerLowAlarmSpinner;

    /**
     * Position 0 is UDP and 1 is TCP; the position is stored as the overTCP value.
     */
    private AppCompatSpinner miviBexDataChannelSpinner;
    private LinearLayout onvifSettingLayout;

    /**
     * Shows or hides onvifParamLayout and is persisted as soon as it changes, unlike the RTSP
     * credentials, which wait for onvifSaveBtn.
     */
    private SwitchItem useRtspAuthSwitch;
    private LinearLayout onvifParamLayout;
    private EditText rtspUsernameEdit;
    private EditText rtspPasswordEdit;
    private TextInputLayout onvifUserPasswordLayout;
    private EditText onvifUserPasswordEdit;
    private Button onvifSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        setContentView(R.layout.activity_platform_setting);
        platformToolbar = (Toolbar) findViewById(R.id.activity_platform_setting_title_layout);
        setSupportActionBar(platformToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The application context must be an MCUApplication; the MPU application and both share
        // objects are reached through it.
        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();
        mcuShareDate = mcu.getMcuShareDate();
        mpuShareDate = mpu.getMpuShareDate();
        initView();
        initData();
        initAction();
    }

    /**
     * Binds all widgets by id. While the device is logged in, the GPS, refresh-register,
     * compound-stream and first-data-type switches and the signaling protocol spinner are
     * disabled, so those values can be edited only while logged out.
     */
    private void initView() {
        platformSwitchLayout = (RelativeLayout) findViewById(R.id.platform_switch_layout);
        platformText = (TextView) findViewById(R.id.platform_text);
        miviBexSettingLayout = (LinearLayout) findViewById(R.id.miviBex_platform_setting_layout);
        _28181SettingLayout = (LinearLayout) findViewById(R.id._28181_config_layout);
        onvifSettingLayout = (LinearLayout) findViewById(R.id.onvif_platform_setting_layout);
        autoPhotoSyncSwitch = (SwitchItem) findViewById(R.id.auto_photoSync_switch);
        autoSyncFilesLayout = (LinearLayout) findViewById(R.id.auto_sync_audio_video_layout);
        autoSyncFilesType = (TextView) findViewById(R.id.auto_sync_file_type_text);
        autoReUploadSwitch = (SwitchItem) findViewById(R.id.file_auto_re_upload_switch);
        pttHdxSwitch = (SwitchItem) findViewById(R.id.ptt_hdx_switch);
        syncFileDelete = (SwitchItem) findViewById(R.id.sync_file_delete_switch);
        videoTranSwitch = (SwitchItem) findViewById(R.id.video_tran_switch);
        audioTranSwitch = (SwitchItem) findViewById(R.id.audio_tran_switch);
        heardPeriodEdit = (EditText) findViewById(R.id.platform_heard_period);
        // The filter is built with the bounds 1 and 60; finish separately skips any value below 1
        // before storing it.
        heardPeriodEdit.setFilters(new InputFilter[]{new MinMaxInputFilter(1, 60)});
        pttHdx28181Switch = (SwitchItem) findViewById(R.id.ptt_hdx_28181_switch);
        autoSendGpsSwitch = (SwitchItem) findViewById(R.id.auto_send_gps);
        refreshRegisterSwitch = (SwitchItem) findViewById(R.id.refresh_registration);
        enableComStreamSwitch = (SwitchItem) findViewById(R.id.enable_compound_stream);
        firstDataTypeSwitch = (SwitchItem) findViewById(R.id.first_data_type);
        intercomUsePsCodeStream = (SwitchItem) findViewById(R.id.intercom_use_ps_code_stream_switch);
        udpIntercomPortReuseSwitch = (SwitchItem) findViewById(R.id.udp_intercom_port_reuse_switch);
        usePlatformParamSwitch = (SwitchItem) findViewById(R.id.use_platform_encode_param_switch);
        enableAudioAlarmChannelSwitch = (SwitchItem) findViewById(R.id.enable_audio_alarm_channel_switch);
        use2022VersionLogoSwitch = (SwitchItem) findViewById(R.id.use_2022_version_logo_switch);
        enablePsAudioMergeSwitch = (SwitchItem) findViewById(R.id.enable_ps_audio_merge_switch);
        enableTimeAdjustmentSwitch = (SwitchItem) findViewById(R.id.enable_time_adjustment_switch);
        show28181SpecialSettingLayout = (LinearLayout) findViewById(R.id.show_special_setting_layout);
        show28181SpecialSettingImage = (ImageView) findViewById(R.id.show_special_setting_imageview);
        specialSetting28181Layout = (LinearLayout) findViewById(R.id.special_setting_28181_layout);
        platFormTextToSpeech = (SwitchItem) findViewById(R.id.switch_item_platform_text_to_speech_broadcast);
        localIpEdit = (EditText) findViewById(R.id.local_ip_edit);
        localPortEdit = (EditText) findViewById(R.id.local_port_edit);
        serverIdEdit = (EditText) findViewById(R.id.sip_server_id_edit);
        serverDomainEdit = (EditText) findViewById(R.id.sip_server_domain_edit);
        userNameEdit = (EditText) findViewById(R.id.username_edit);
        userAuthIdEdit = (EditText) findViewById(R.id.use_id_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm_edit);
        timeoutEdit = (EditText) findViewById(R.id.timeout_edit);
        termOfValidityRegisterEdit =
                (EditText) findViewById(R.id.term_of_validity_registration_edit);
        heartBeatCycleEdit = (EditText) findViewById(R.id.heart_beat_cycle_edit);
        maxDelayTimesEdit = (EditText) findViewById(R.id.max_delay_times_edit);
        deviceIdEdit = (EditText) findViewById(R.id.device_coding_id_edit);
        videoChannelIdEdit = (EditText) findViewById(R.id.video_channel_id_edit);
        audioChannelIdEdit = (EditText) findViewById(R.id.audio_channel_id_edit);
        alarmChannelIdEdit = (EditText) findViewById(R.id.alarm_channel_id_edit);
        rtpPortTypeSetting28181 = (DetailSettingItem) findViewById(R.id.rtp_port_type_setting);
        rtpFixedPort28181Layout = (TextInputLayout) findViewById(R.id.rtp_fixed_port_edit_layout);
        rtpFixedPort28181Edit = (EditText) findViewById(R.id.rtp_fixed_port_edit);
        rtpMinPort28181Edit = (EditText) findViewById(R.id.rtp_min_port_edit);
        rtpMaxPort28181Edit = (EditText) findViewById(R.id.rtp_max_port_edit);
        rtpPortRangeLayout = (LinearLayout) findViewById(R.id.rtp_port_range_layout);
        signalingProtocolSpinner = (AppCompatSpinner) findViewById(R.id.signaling_protocol_spinner);
        intercomProtocolSpinner = (AppCompatSpinner) findViewById(R.id.intercom_protocol_spinner);
        saveBtn = (Button) findViewById(R.id.save_button);

        if (mcu.getMcuShareDate().isLogin()) {
            autoSendGpsSwitch.setEnable(false);
            refreshRegisterSwitch.setEnable(false);
            enableComStreamSwitch.setEnable(false);
            signalingProtocolSpinner.setEnabled(false);
            firstDataTypeSwitch.setEnable(false);
        }

        audioVideoEncryptionEnableCbx = (CheckBox) findViewById(R.id.audio_and_video_data_encryption_checkbox);
        audioVideoEncryptionEdit = (EditText) findViewById(R.id.audio_and_video_data_encryption_edit);
        audioVideoEncryptionInputLayout = (TextInputLayout) findViewById(R.id.audio_and_video_data_encryption_input_layout);
        audioAndVideoDecryptLayout = (RelativeLayout) findViewById(R.id.audio_and_video_data_decode_layout);

        dataChannelTitleText = (TextView) findViewById(R.id.Channel_layout_id);
        miviBexDataChannelSpinner = (AppCompatSpinner) findViewById(R.id.spinner_udp_tcp);
        useRtspAuthSwitch = (SwitchItem) findViewById(R.id.onvif_use_rtsp_auth);
        onvifParamLayout = (LinearLayout) findViewById(R.id.onvif_param_layout);
        rtspUsernameEdit = (EditText) findViewById(R.id.onvif_rtsp_username);
        rtspPasswordEdit = (EditText) findViewById(R.id.onvif_rtsp_password);
        onvifUserPasswordLayout = (TextInputLayout) findViewById(R.id.onvif_onvif_password_layout);
        onvifUserPasswordEdit = (EditText) findViewById(R.id.onvif_onvif_password);
        onvifSaveBtn = (Button) findViewById(R.id.onvif_save_button);
    }

    /**
     * Copies the stored values into the widgets. It runs before initAction, so these setChecked
     * and setText calls take place before the listeners in this class are attached.
     */
    private void initData() {
        // The platform list comes from DeviceManager. Only the MiviBex label is read from it; the
        // other platforms use fixed strings.
        platformArrItemId = DeviceManager.getPlatformArrItemId(R.array.platform_type);
        platformItems = getResources().getStringArray(platformArrItemId);
        // Only the current platform's section is shown; RTMP hides all three. An index outside
        // 0..3 matches no branch and leaves the label and visibility as defined in the layout.
        if (mcuShareDate.getPlatformIndex() == Platform_MiviBex) {
            platformText.setText(platformItems[Platform_MiviBex]);
            miviBexSettingLayout.setVisibility(View.VISIBLE);
            _28181SettingLayout.setVisibility(View.GONE);
            onvifSettingLayout.setVisibility(View.GONE);
        } else if (mcuShareDate.getPlatformIndex() == Platform_28181) {
            platformText.setText(getString(R.string._28181));
            miviBexSettingLayout.setVisibility(View.GONE);
            _28181SettingLayout.setVisibility(View.VISIBLE);
            onvifSettingLayout.setVisibility(View.GONE);
        } else if (mcuShareDate.getPlatformIndex() == Platform_RtspServer) {
            platformText.setText(getString(R.string.OnvifServer));
            miviBexSettingLayout.setVisibility(View.GONE);
            _28181SettingLayout.setVisibility(View.GONE);
            onvifSettingLayout.setVisibility(View.VISIBLE);
        } else if (mcuShareDate.getPlatformIndex() == Platform_Rtmp) {
            platformText.setText("RTMP");
            miviBexSettingLayout.setVisibility(View.GONE);
            _28181SettingLayout.setVisibility(View.GONE);
            onvifSettingLayout.setVisibility(View.GONE);
        }
        autoPhotoSyncSwitch.setChecked(mpuShareDate.isAutoPhotoSync());

        autoSyncFilesItems = new String[] {
                getString(R.string.SyncNoneFilesUpload), getString(R.string.SyncKeyFilesUpload),
                getString(R.string.SyncAllFilesUpload)
        };
        // A stored value outside 0..2 would overrun autoSyncFilesItems, so it is reset to 0 both
        // locally and in shared data; a stored 5, for example, shows the first label and is saved
        // back as 0.
        int index = mpuShareDate.getAutoAudioVideoSync();
        if (index > 2 || index < 0) {
            mpuShareDate.setAutoAudioVideoSync(0);
            index = 0;
        }
        autoSyncFilesType.setText(autoSyncFilesItems[index]);
        autoReUploadSwitch.setChecked(mpuShareDate.isAutoReUpload());
        pttHdxSwitch.setChecked(mpuShareDate.isPttHDXEnable());
        syncFileDelete.setChecked(mpuShareDate.isSyncFileDelete());
        videoTranSwitch.setChecked(mpuShareDate.isbVideoTran());
        audioTranSwitch.setChecked(mpuShareDate.isbVoiceTran());
        pttHdx28181Switch.setChecked(mpuShareDate.isPttHDX28181Enable());
        autoSendGpsSwitch.setChecked(mpuShareDate.isAutoSendGps());
        refreshRegisterSwitch.setChecked(mpuShareDate.isRefreshRegister());
        enableComStreamSwitch.setChecked(mpuShareDate.isEnableComStream());
        firstDataTypeSwitch.setChecked(mpuShareDate.isFirstDataType());

        intercomUsePsCodeStream.setChecked(mpuShareDate.isUsePsCodeStream28181());
        udpIntercomPortReuseSwitch.setChecked(mpuShareDate.isUdpPortReuse28181());
        usePlatformParamSwitch.setChecked(mpuShareDate.isUsePlatformParam28181());
        enableAudioAlarmChannelSwitch.setChecked(mpuShareDate.isEnableAudioAlarmChannel28181());
        use2022VersionLogoSwitch.setChecked(mpuShareDate.isUse28181VersionLogo());
        enablePsAudioMergeSwitch.setChecked(mpuShareDate.isEnablePSAudioMerge());
        enableTimeAdjustmentSwitch.setChecked(mpuShareDate.isEnable28181TimeAdjustment());
        platFormTextToSpeech.setChecked(mcuShareDate.isPlatFormTextToSpeech());

        Login28181Param param = mcu.getMcuShareDate().getLogin28181Param();

        // The IP is read from the network interface rather than from the stored param, and the
        // field cannot be focused; save28181LoginParam still copies this text into the param.
        localIpEdit.setText(NetworkTools.getLocalIP(this));
        localIpEdit.setFocusable(false);
        localIpEdit.setClickable(false);

        // Concatenating with an empty string turns the int into text; the same trick is used for
        // the other numeric fields below.
        localPortEdit.setText("" + param.getLocalPort());
        serverIdEdit.setText(param.getServerId());
        serverDomainEdit.setText(param.getServerDomain());
        userNameEdit.setText(param.getUserName());
        userAuthIdEdit.setText(param.getAuthenticationId());
        passwordEdit.setText(param.getPassWord());
        // The confirm field gets the same stored password, so an untouched pair matches when
        // save28181LoginParam compares them.
        passwordConfirmEdit.setText(param.getPassWord());
        // The timeout is stored in milliseconds and shown in seconds. Integer division drops the
        // remainder: 2500 ms shows as 2, and saving then writes back 2000.
        timeoutEdit.setText("" + param.getTimeout() / 1000);
        termOfValidityRegisterEdit.setText("" + param.getRegisterValidityPeriod());
        heartBeatCycleEdit.setText("" + param.getHeartbeatCycle());
        maxDelayTimesEdit.setText("" + param.getHeartbeatTimeoutCount());
        deviceIdEdit.setText(param.getDeviceCodingId());
        videoChannelIdEdit.setText(param.getVideoChannelCodingId());
        audioChannelIdEdit.setText(param.getAudioChannelCodingId());
        alarmChannelIdEdit.setText(param.getAlarmChannelCodingId());
        heardPeriodEdit.setText("" + mpu.getMpuShareDate().getHeartbeatPeriod());

        rtpPortTypeItems = new String[] {
                getString(R.string.NotSpecified), getString(R.string.FixedPort),
                getString(R.string.SpecifiedRange)
        };
        // The stored type may be any int; update28181Layout, called below, turns anything other
        // than 1 or 2 into 0.
        rtpPortType28181 = param.getRtpPortType();
        // All three port fields are filled whatever the type, so switching the type in the dialog
        // shows the stored ports instead of blank fields.
        rtpFixedPort28181Edit.setText(String.valueOf(param.getRtpFixedPort()));
        rtpMinPort28181Edit.setText(String.valueOf(param.getRtpMinPort()));
        rtpMaxPort28181Edit.setText(String.valueOf(param.getRtpMaxPort()));
        // Must run after rtpPortTypeItems is assigned, because it reads the label from that array.
        update28181Layout();

        // The protocol listeners are attached later in initAction, so this restores the stored
        // selection without calling the handlers in this class.
        signalingProtocolSpinner.setSelection(param.getProtocolType(), true);
        intercomProtocolSpinner.setSelection(param.getIntercomProtocolType(), true);

        audioVideoEncryptionEdit.setText(mcuShareDate.getAudioVideoEncryptionParam().szKey);
        audioVideoEncryptionEnableCbx
            .setChecked(mcuShareDate.getAudioVideoEncryptionParam().bEnable);

        // The key input is shown only while encryption is enabled; the checkbox handler in onClick
        // keeps this in step afterwards.
        if (audioVideoEncryptionEnableCbx.isChecked()) {
            audioVideoEncryptionInputLayout.setVisibility(View.VISIBLE);
        } else {
            audioVideoEncryptionInputLayout.setVisibility(View.GONE);
        }

        initMiviBexDataChannelParam();

        useRtspAuthSwitch.setChecked(mcuShareDate.isbUseRtspAuth());
        // The RTSP and ONVIF fields are visible only when RTSP authentication is enabled, matching
        // the switch handler.
        if (mcuShareDate.isbUseRtspAuth()) {
            onvifParamLayout.setVisibility(View.VISIBLE);
        } else {
            onvifParamLayout.setVisibility(View.GONE);
        }
        rtspUsernameEdit.setText(mcuShareDate.getRtspUsername());
        rtspPasswordEdit.setText(mcuShareDate.getRtspPassword());
        onvifUserPasswordEdit.setText(mcuShareDate.getOnvifUserPassword());
        onvifUserPasswordLayout.setHint("ONVIF" + getString(R.string.BwPassword));

        // The time adjustment switch is shown only while the tool service is bound; its checked
        // state was loaded above either way.
        if (BVToolServiceConnection.getInstance().isBound()) {
            enableTimeAdjustmentSwitch.setVisibility(View.VISIBLE);
        } else {
            enableTimeAdjustmentSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Every SwitchItem reports to onSwitchItemCheckedChange, and every clickable view reports to
     * onClick, which tells them apart by view id.
     */
    private void initAction() {
        platformSwitchLayout.setOnClickListener(this);
        autoPhotoSyncSwitch.setOnSwitchItemCheckedChangeListener(this);
        autoSyncFilesLayout.setOnClickListener(this);
        autoReUploadSwitch.setOnSwitchItemCheckedChangeListener(this);
        pttHdxSwitch.setOnSwitchItemCheckedChangeListener(this);
        syncFileDelete.setOnSwitchItemCheckedChangeListener(this);
        videoTranSwitch.setOnSwitchItemCheckedChangeListener(this);
        audioTranSwitch.setOnSwitchItemCheckedChangeListener(this);
        audioVideoEncryptionEnableCbx.setOnClickListener(this);
        audioAndVideoDecryptLayout.setOnClickListener(this);
        pttHdx28181Switch.setOnSwitchItemCheckedChangeListener(this);
        autoSendGpsSwitch.setOnSwitchItemCheckedChangeListener(this);
        refreshRegisterSwitch.setOnSwitchItemCheckedChangeListener(this);
        enableComStreamSwitch.setOnSwitchItemCheckedChangeListener(this);
        firstDataTypeSwitch.setOnSwitchItemCheckedChangeListener(this);

        intercomUsePsCodeStream.setOnSwitchItemCheckedChangeListener(this);
        udpIntercomPortReuseSwitch.setOnSwitchItemCheckedChangeListener(this);
        usePlatformParamSwitch.setOnSwitchItemCheckedChangeListener(this);
        enableAudioAlarmChannelSwitch.setOnSwitchItemCheckedChangeListener(this);
        use2022VersionLogoSwitch.setOnSwitchItemCheckedChangeListener(this);
        enablePsAudioMergeSwitch.setOnSwitchItemCheckedChangeListener(this);
        enableTimeAdjustmentSwitch.setOnSwitchItemCheckedChangeListener(this);
        platFormTextToSpeech.setOnSwitchItemCheckedChangeListener(this);
        rtpPortTypeSetting28181.setOnClickListener(this);

        saveBtn.setOnClickListener(this);
        // The selected protocol is written into the shared Login28181Param as soon as it changes;
        // the save button is not needed for this value to reach shared data.
        signalingProtocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mcu.getMcuShareDate().getLogin28181Param().setProtocolType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        intercomProtocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mcu.getMcuShareDate().getLogin28181Param().setIntercomProtocolType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        show28181SpecialSettingLayout.setOnClickListener(this);

        useRtspAuthSwitch.setOnSwitchItemCheckedChangeListener(this);
        onvifSaveBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == platformSwitchLayout.getId()) {
            // The platform cannot be changed while logged in; only a toast is shown.
            if (mcu.getMcuShareDate().isLogin()) {
                Toast.makeText(this, getString(R.string.LogoutToSetPlatform), Toast.LENGTH_SHORT)
                    .show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.PlatformSetting));
                // The current index preselects the matching row, and the chosen position is stored
                // as the new platform index before the dialog closes.
                builder.setSingleChoiceItems(platformArrItemId, mcuShareDate.getPlatformIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mcuShareDate.setPlatformIndex(i);
                                // alertDialog is assigned below before show(), so by the time a
                                // row can be tapped it refers to this dialog.
                                alertDialog.dismiss();
                                if (mcuShareDate.getPlatformIndex() == Platform_MiviBex) {
                                    platformText.setText(platformItems[Platform_MiviBex]);
                                    miviBexSettingLayout.setVisibility(View.VISIBLE);
                                    _28181SettingLayout.setVisibility(View.GONE);
                                    onvifSettingLayout.setVisibility(View.GONE);
                                } else if (mcuShareDate.getPlatformIndex() == Platform_28181) {
                                    platformText.setText(getString(R.string._28181));
                                    miviBexSettingLayout.setVisibility(View.GONE);
                                    _28181SettingLayout.setVisibility(View.VISIBLE);
                                    onvifSettingLayout.setVisibility(View.GONE);
                                } else if (mcuShareDate.getPlatformIndex() == Platform_RtspServer) {
                                    platformText.setText(getString(R.string.OnvifServer));
                                    miviBexSettingLayout.setVisibility(View.GONE);
                                    _28181SettingLayout.setVisibility(View.GONE);
                                    onvifSettingLayout.setVisibility(View.VISIBLE);
                                } else if (mcuShareDate.getPlatformIndex() == Platform_Rtmp) {
                                    platformText.setText("RTMP");
                                    miviBexSettingLayout.setVisibility(View.GONE);
                                    _28181SettingLayout.setVisibility(View.GONE);
                                    onvifSettingLayout.setVisibility(View.GONE);
                                }
                                // These three events are posted after every selection, even when
                                // the current platform is chosen again.
                                EventBus.getDefault().post(new EventBusMessage(1401));
                                EventBus.getDefault().post(new EventBusMessage(2504));
                                EventBus.getDefault().post(new EventBusMessage(3310));
                                // The PTT floating button is shown only for the MiviBex platform
                                // when it is enabled. For every other case, all its views are
                                // removed.
                                if (mcu.getMcuShareDate().getPlatformIndex() == Platform_MiviBex
                                        && mcu.getMcuShareDate().isPttFloatingButtonEnable()) {
                                    PTTFloatingButtonManager.showPttFloatingButton(mcu);
                                } else {
                                    PTTFloatingButtonManager.removeAllViews();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.BwCancel), null);
                alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (view.getId() == saveBtn.getId()) {
            // -1 is a sentinel: empty or non-numeric text makes parseInt throw, the exception is
            // ignored, and -1 then fails the range check. With "abc", for example, a toast appears
            // and nothing is saved.
            int port = -1;
            // Type 0 (not specified) skips validation entirely and goes straight to saving.
            if (rtpPortType28181 == 1) {
                try {
                    port = Integer.parseInt(rtpFixedPort28181Edit.getText().toString().trim());
                } catch (Exception e) {
                }
                if (port < 0 || port > 65535) {
                    ToastUtils.showToast(this, getString(R.string.port_input_illegal));
                    return;
                }
            } else if (rtpPortType28181 == 2) {
                // Both ends must parse and 0 <= min <= max <= 65535 must hold; min 20000 with max
                // 30000 passes, while min 30000 with max 20000 is rejected by port < minPort. The
                // upper bound on min follows from min <= max <= 65535.
                int minPort = -1;
                try {
                    minPort = Integer.parseInt(rtpMinPort28181Edit.getText().toString().trim());
                    port = Integer.parseInt(rtpMaxPort28181Edit.getText().toString().trim());
                } catch (Exception e) {
                }
                if (minPort < 0 || port < 0 || port > 65535 || port < minPort) {
                    ToastUtils.showToast(this, getString(R.string.port_input_illegal));
                    return;
                }
            }
            // The fields are first copied into shared data, which also pushes a new SDK config,
            // and then written out by MCUSaveConfig.
            save28181LoginParam();
            MCUSaveConfig.getInstance(this).save28181Config();
            ToastUtils.showToastInCenter(this, getString(R.string.SaveSuccess));
        } else if (view.getId() == audioVideoEncryptionEnableCbx.getId()) {
            // The checkbox only toggles the key field's visibility here; the flag and the key are
            // stored in finish.
            if (audioVideoEncryptionEnableCbx.isChecked()) {
                audioVideoEncryptionInputLayout.setVisibility(View.VISIBLE);
            } else {
                audioVideoEncryptionInputLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == audioAndVideoDecryptLayout.getId()) {
            // The decrypt screen opens only while logged in; otherwise a not-connected toast is
            // shown.
            if (mcu.getMcuShareDate().isLogin()) {
                startActivity(new Intent(this, AudioVideoDecryptActivity.class));
            } else
                ToastUtils.showToast(this, getString(R.string.deviceNotConnect));
        } else if (view.getId() == autoSyncFilesLayout.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SyncAudioVideoUpload));
            // The current value preselects its row; initData has already clamped it to 0..2, so it
            // is a valid position.
            builder.setSingleChoiceItems(autoSyncFilesItems, mpuShareDate.getAutoAudioVideoSync(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mpuShareDate.setAutoAudioVideoSync(i);
                            autoSyncFilesDialog.dismiss();
                            autoSyncFilesType.setText(autoSyncFilesItems[i]);
                        }
                    });
            builder.setNegativeButton(getString(R.string.BwCancel), null);
            autoSyncFilesDialog = builder.create();
            autoSyncFilesDialog.show();
        } else if (view.getId() == rtpPortTypeSetting28181.getId()) {
            // The dialog changes only the local rtpPortType28181 and the visible port fields;
            // Login28181Param gets the new type only when the save button runs
            // save28181LoginParam.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.StreamingMediaPortSetting);
            builder.setSingleChoiceItems(rtpPortTypeItems, rtpPortType28181,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rtpPortType28181 = which;
                            update28181Layout();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.BwCancel, null);
            AlertDialog dlg = builder.create();
            dlg.show();
        } else if (view.getId() == show28181SpecialSettingLayout.getId()) {
            // The target height is the number of non-GONE children times 40 dp, not a measured
            // height. With five visible children, for example, the layout animates to the pixel
            // size of 200 dp.
            int count = 0;
            for (int i = 0; i < specialSetting28181Layout.getChildCount(); i++) {
                if (specialSetting28181Layout.getChildAt(i).getVisibility() != View.GONE) {
                    count++;
                }
            }
            final int height = BVCommonUtils.dip2px(this, count * 40);

            // When expanding, the layout is made visible first so the 0-to-height animation can be
            // seen; it keeps that fixed height after the animation ends.
            if (specialSetting28181Layout.getVisibility() == View.GONE) {
                specialSetting28181Layout.setVisibility(View.VISIBLE);
                show28181SpecialSettingImage.setImageResource(R.drawable.listview_up_icon);
                ValueAnimator animator = ValueAnimator.ofInt(0, height);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams =
                                specialSetting28181Layout.getLayoutParams();
                        layoutParams.height = val;
                        specialSetting28181Layout.setLayoutParams(layoutParams);
                    }
                });
                animator.setDuration(200);
                animator.start();
            } else {
                // When collapsing, the layout is set to GONE once the height reaches 0, because
                // the next click decides expand or collapse from that visibility.
                show28181SpecialSettingImage.setImageResource(R.drawable.listview_down_icon);
                ValueAnimator animator = ValueAnimator.ofInt(height, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams =
                                specialSetting28181Layout.getLayoutParams();
                        layoutParams.height = val;
                        specialSetting28181Layout.setLayoutParams(layoutParams);
                        if (val <= 0) {
                            specialSetting28181Layout.setVisibility(View.GONE);
                        }
                    }
                });
                animator.setDuration(200);
                animator.start();
            }
        } else if (view.getId() == onvifSaveBtn.getId()) {
            saveOnvifParam();
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        if (view.getId() == autoPhotoSyncSwitch.getId()) {
            mpuShareDate.setAutoPhotoSync(isChecked);
        } else if (view.getId() == autoReUploadSwitch.getId()) {
            mpuShareDate.setAutoReUpload(isChecked);
        } else if (view.getId() == pttHdxSwitch.getId()) {
            mpuShareDate.setPttHDXEnable(isChecked);
            // When enabled, the PTT state is set from the device's media direction value; when
            // disabled, it is set to 0.
            if (isChecked) {
                Utils.changePttState(mcu.getPUDeviceinfo().getMediaDir());
            } else {
                Utils.changePttState(0);
            }
        } else if (view.getId() == syncFileDelete.getId()) {
            mpuShareDate.setSyncFileDelete(isChecked);
        } else if (view.getId() == videoTranSwitch.getId()) {
            mpuShareDate.setbVideoTran(isChecked);
            BVPU_ServerParam bvpuServerParam = mcu.getBvpuServerParam();
            if (bvpuServerParam != null) {
                // XOR flips bit 0 of iMediaDir on each change of the switch, whichever way it
                // moves; without a server param, only the shared flag changes.
                bvpuServerParam.iMediaDir ^= 0x00000001;
            }
        } else if (view.getId() == audioTranSwitch.getId()) {
            mpuShareDate.setbVoiceTran(isChecked);
            BVPU_ServerParam bvpuServerParam = mcu.getBvpuServerParam();
            if (bvpuServerParam != null) {
                // The mask 0x0C flips bits 2 and 3 together on each change of the switch; without
                // a server param, only the shared flag changes.
                bvpuServerParam.iMediaDir ^= 0x0000000C;
            }
        } else if (view.getId() == pttHdx28181Switch.getId()) {
            mpuShareDate.setPttHDX28181Enable(isChecked);
            // Applies the new 28181 PTT state to the SDK data at once, in addition to storing the
            // flag.
            BV28181.getData().setPttState(isChecked, false);
        } else if (view.getId() == autoSendGpsSwitch.getId()) {
            mpuShareDate.setAutoSendGps(isChecked);
        } else if (view.getId() == refreshRegisterSwitch.getId()) {
            mpuShareDate.setRefreshRegister(isChecked);
            // These options are part of BVGB28181_Config, so the whole config is rebuilt and sent
            // to the SDK, whereas switches such as GPS or first data type only update shared data.
            set28181Config();
        } else if (view.getId() == enableComStreamSwitch.getId()) {
            mpuShareDate.setEnableComStream(isChecked);
            set28181Config();
        } else if (view.getId() == firstDataTypeSwitch.getId()) {
            mpuShareDate.setFirstDataType(isChecked);
        } else if (view.getId() == intercomUsePsCodeStream.getId()) {
            mpuShareDate.setUsePsCodeStream28181(isChecked);
        } else if (view.getId() == udpIntercomPortReuseSwitch.getId()) {
            mpuShareDate.setUdpPortReuse28181(isChecked);
        } else if (view.getId() == usePlatformParamSwitch.getId()) {
            mpuShareDate.setUsePlatformParam28181(isChecked);
        } else if (view.getId() == enableAudioAlarmChannelSwitch.getId()) {
            mpuShareDate.setEnableAudioAlarmChannel28181(isChecked);
        } else if (view.getId() == use2022VersionLogoSwitch.getId()) {
            mpuShareDate.setUse28181VersionLogo(isChecked);
            set28181Config();
        } else if (view.getId() == enablePsAudioMergeSwitch.getId()) {
            mpuShareDate.setEnablePSAudioMerge(isChecked);
            set28181Config();
        } else if (view.getId() == enableTimeAdjustmentSwitch.getId()) {
            mpuShareDate.setEnable28181TimeAdjustment(isChecked);
            set28181Config();
        } else if (view.getId() == platFormTextToSpeech.getId()) {
            mcuShareDate.setPlatFormTextToSpeech(isChecked);
        } else if (view.getId() == useRtspAuthSwitch.getId()) {
            // The RTSP and ONVIF fields are shown while authentication is on. The flag also goes
            // straight to shared preferences under a fixed key, while the credentials wait for the
            // ONVIF save button.
            if (isChecked) {
                onvifParamLayout.setVisibility(View.VISIBLE);
            } else {
                onvifParamLayout.setVisibility(View.GONE);
            }
            mcuShareDate.setbUseRtspAuth(isChecked);
            mcu.getSharedTools().setShareBoolean("mcu_use_rtsp_auth", isChecked);
        }
    }

    /**
     * Builds a new config from the current shared values each time it is called, mapping each
     * boolean to 1 or 0. SPS/PPS split is always 0, and the version field is 3 while the version
     * logo switch is on and 0 otherwise.
     */
    private void set28181Config() {
        BVGB28181_Config config = new BVGB28181_Config();
        config.bEnableRefreshRegister = (mpuShareDate.isRefreshRegister() ? 1 : 0);
        config.bEnableComStream = (mpuShareDate.isEnableComStream() ? 1 : 0);
        config.bEnableSPSPPSSplit = 0;
        config.version = (mpu.getMpuShareDate().isUse28181VersionLogo() ? 3 : 0);
        // The keepalive and registration numbers come from Login28181Param, so values saved by
        // save28181LoginParam reach the SDK through the set28181Config call at its end.
        config.maxKeepaliveCount = (mcu.getMcuShareDate().getLogin28181Param()
                .getHeartbeatTimeoutCount());
        config.registerTime = (mcu.getMcuShareDate().getLogin28181Param()
                .getRegisterValidityPeriod());
        config.keepaliveTime = (mcu.getMcuShareDate().getLogin28181Param().getHeartbeatCycle());
        config.bEnablePSAudioMerge = (mpuShareDate.isEnablePSAudioMerge() ? 1 : 0);
        BV28181.getSDK().setConfig(config);
    }

    @Override
    public void finish() {
        // An empty field or a value below 1 leaves the stored heartbeat period unchanged.
        if (!TextUtils.isEmpty(heardPeriodEdit.getText().toString())) {
            if (Integer.parseInt(heardPeriodEdit.getText().toString()) >= 1) {
                mpuShareDate.setHeartbeatPeriod(Integer.parseInt(heardPeriodEdit.getText()
                    .toString()));
            }
        }
        // With encryption enabled, a key of any length other than 16 returns before super.finish,
        // so the activity stays open; a 12-character key, for example, only shows a toast. With
        // encryption disabled, a key of any length is stored.
        if (audioVideoEncryptionEnableCbx.isChecked()
                && audioVideoEncryptionEdit.getText().length() != 16) {
            ToastUtils.showToast(this, getString(R.string.AudioVideoEncryptionBitsNotEnough));
            return;
        }
        mcu.getMcuShareDate().getAudioVideoEncryptionParam()
            .szKey = audioVideoEncryptionEdit.getText().toString();
        mcu.getMcuShareDate().getAudioVideoEncryptionParam()
            .bEnable = audioVideoEncryptionEnableCbx
                .isChecked();
        // Called after both the key and the flag have been written into the shared encryption
        // param.
        mcu.getConnection().encrypt();
        super.finish();
        // super.finish only marks the activity to close, so the platform config is still written
        // after it.
        MCUSaveConfig.getInstance(this).savePlatformConfig();
    }

    /**
     * Copies every non-empty field into the shared Login28181Param, leaving the stored value for
     * each empty one, then stores the param and pushes a rebuilt SDK config.
     */
    private void save28181LoginParam() {
        Login28181Param param = mcu.getMcuShareDate().getLogin28181Param();
        if (!TextUtils.isEmpty(localIpEdit.getText().toString())) {
            param.setLocalIp(localIpEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(localPortEdit.getText().toString())) {
            param.setLocalPort(Integer.parseInt(localPortEdit.getText().toString().trim()));
        }
        if (!TextUtils.isEmpty(serverIdEdit.getText().toString())) {
            param.setServerId(serverIdEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(serverDomainEdit.getText().toString())) {
            param.setServerDomain(serverDomainEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(userNameEdit.getText().toString())) {
            param.setUserName(userNameEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(userAuthIdEdit.getText().toString())) {
            param.setAuthenticationId(userAuthIdEdit.getText().toString().trim());
        }
        // The password changes only when both fields are filled and equal. A mismatch shows a
        // toast, but the other fields are still copied and the save continues.
        if (!TextUtils.isEmpty(passwordEdit.getText().toString())
                && !TextUtils.isEmpty(passwordConfirmEdit.getText().toString())) {
            if (passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
                param.setPassWord(passwordConfirmEdit.getText().toString());
            } else {
                Toast.makeText(this, getString(R.string.Dispatch_two_password_is_inconsistent),
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (!TextUtils.isEmpty(timeoutEdit.getText().toString())) {
            // The field is in seconds and the param in milliseconds; entering 5 stores 5000.
            param.setTimeout(Integer.parseInt(timeoutEdit.getText().toString().trim()) * 1000);
        }
        if (!TextUtils.isEmpty(termOfValidityRegisterEdit.getText().toString())) {
            param.setRegisterValidityPeriod(
                Integer.parseInt(termOfValidityRegisterEdit.getText().toString().trim()));
        }
        if (!TextUtils.isEmpty(heartBeatCycleEdit.getText().toString())) {
            param.setHeartbeatCycle(Integer.parseInt(heartBeatCycleEdit.getText().toString().trim()));
        }
        if (!TextUtils.isEmpty(maxDelayTimesEdit.getText().toString())) {
            param.setHeartbeatTimeoutCount(
                Integer.parseInt(maxDelayTimesEdit.getText().toString().trim()));
        }
        if (!TextUtils.isEmpty(deviceIdEdit.getText().toString())) {
            param.setDeviceCodingId(deviceIdEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(videoChannelIdEdit.getText().toString())) {
            param.setVideoChannelCodingId(videoChannelIdEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(audioChannelIdEdit.getText().toString())) {
            param.setAudioChannelCodingId(audioChannelIdEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(alarmChannelIdEdit.getText().toString())) {
            param.setAlarmChannelCodingId(alarmChannelIdEdit.getText().toString().trim());
        }
        // Type 1 stores only the fixed port and type 2 only the range, so the stored ports of the
        // other type are kept. Any other value becomes type 0 before it is stored.
        if (rtpPortType28181 == 1) {
            param.setRtpFixedPort(Integer.parseInt(rtpFixedPort28181Edit.getText().toString().trim()));
        } else if (rtpPortType28181 == 2) {
            param.setRtpMinPort(Integer.parseInt(rtpMinPort28181Edit.getText().toString().trim()));
            param.setRtpMaxPort(Integer.parseInt(rtpMaxPort28181Edit.getText().toString().trim()));
        } else {
            rtpPortType28181 = 0;
        }
        param.setRtpPortType(rtpPortType28181);
        mcu.getMcuShareDate().setLogin28181Param(param);
        // Runs last so the SDK config picks up the new heartbeat and registration values just
        // written.
        set28181Config();
    }

    /**
     * With RTSP authentication on, the username and password must both be non-empty and are stored
     * before the ONVIF password is checked. Success, the toast and persisting all depend only on
     * the ONVIF password being non-empty. With authentication off, the stored RTSP values are left
     * as they are.
     */
    private void saveOnvifParam() {
        boolean success = false;
        if (useRtspAuthSwitch.isChecked()) {
            String username = rtspUsernameEdit.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.showToast(this, getString(R.string.Username_cannot_be_empty));
                return;
            }
            String password = rtspPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(this,
                        "RTSP" + getString(R.string.Dispatch_password_cannot_be_empty));
                return;
            } else {
                mcuShareDate.setRtspUsername(username);
                mcuShareDate.setRtspPassword(password);
            }
        }
        String onvifPassword = onvifUserPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(onvifPassword)) {
            ToastUtils.showToast(this,
                    "ONVIF" + getString(R.string.Dispatch_password_cannot_be_empty));
        } else {
            mcuShareDate.setOnvifUserPassword(onvifPassword);
            success = true;
        }
        if (success) {
            ToastUtils.showToast(this, getString(R.string.SaveSuccess));
            MCUSaveConfig.getInstance(this).saveOnvifParam();
        }
    }

    private void initMiviBexDataChannelParam() {
        // The order of this list defines the stored value: position 0 is UDP and position 1 is
        // TCP.
        List<String> dataList = new ArrayList<String>();
        dataList.add("UDP");
        dataList.add("TCP");
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item_main, dataList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        miviBexDataChannelSpinner.setAdapter(arrayAdapter);
        miviBexDataChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mcuShareDate.setOverTCP(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listener is already attached, so this selection can call it and write the same
        // stored value back.
        miviBexDataChannelSpinner.setSelection(mcuShareDate.getOverTCP());
        String dataChannelStr = getString(R.string.DataChannel);
        // The title is split at its first newline: the text before it gets front_style1, and the
        // rest, including the newline, gets back_style2. If the first line is 12 characters long,
        // for example, endIndex is 12.
        int endIndex = dataChannelStr.indexOf("\n");
        SpannableString style = new SpannableString(dataChannelStr);
        style.setSpan(new TextAppearanceSpan(this, R.style.front_style1), 0, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new TextAppearanceSpan(this, R.style.back_style2), endIndex,
                dataChannelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataChannelTitleText.setText(style, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the fixed-port field for type 1 and the range fields for type 2. Any other value hides
     * both and resets the type to 0; a stored 7, for example, becomes 0, which keeps the label
     * lookup below within 0..2.
     */
    private void update28181Layout() {
        switch (rtpPortType28181) {
            case 1:
                rtpFixedPort28181Layout.setVisibility(View.VISIBLE);
                rtpPortRangeLayout.setVisibility(View.GONE);
                break;
            case 2:
                rtpFixedPort28181Layout.setVisibility(View.GONE);
                rtpPortRangeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                rtpFixedPort28181Layout.setVisibility(View.GONE);
                rtpPortRangeLayout.setVisibility(View.GONE);
                rtpPortType28181 = 0;
                break;
        }
        rtpPortTypeSetting28181.setDetail(rtpPortTypeItems[rtpPortType28181]);
    }
}
