/*
 * Lets the user edit the on-screen-display position and font size of four overlays (custom title
 * text, time, GPS and channel name) on a LAN-connected device, then apply them or reboot the
 * device. It reads the video-input config and encoder channel held by the LAN settings activity
 * registered on MCUApplication. It sizes the position sliders to the current image size and fills
 * the widgets from that config. Each position slider is kept in step with its text box, and
 * font-size boxes are held at one or more. Apply writes the widget values back into that same
 * config object, sends it through the LAN config tool, and keeps a wait dialog up until a
 * broadcast reply arrives or the dialog's timeout runs.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_EncoderParam;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

public class LANOSDSettingActivity extends MainBaseActivity implements View.OnClickListener {

    private static final String TAG = "LanOSDSetting";

    /**
     * Application object shared by the LAN screens; it supplies the cached configs, the command
     * tool and the registration slot this activity fills.
     */
    private MCUApplication mcu;
    /**
     * Target device decoded from the intent's "device" extra; its chDeviceMac addresses every
     * command sent from here.
     */
    private LSCT_Device device;
    /**
     * Created at the end of initData, shown while an apply is pending, and dismissed by the
     * broadcast reply or by finish().
     */
    private LANWaitDialog waitDialog;


    private SeekBar textXSeekBar;
    private EditText textXEdit;
    private SeekBar textYSeekBar;
    private EditText textYEdit;
    private EditText textFontSizeEdit;
    private EditText textContentEdit;
    private SeekBar timeXSeekBar;
    private EditText timeXEdit;
    private SeekBar timeYSeekBar;
    private EditText timeYEdit;
    private EditText timeFontSizeEdit;
    private AppCompatSpinner timeFormatSpinner;

    private AppCompatSpinner timeSeparatorSpinner;
    private SeekBar gpsXSeekBar;
    private EditText gpsXEdit;
    private SeekBar gpsYSeekBar;
    private EditText gpsYEdit;
    private EditText gpsFontSizeEdit;
    private SeekBar channelXSeekBar;
    private EditText channelXEdit;
    private SeekBar channelYSeekBar;
    private EditText channelYEdit;
    private EditText channelFontSizeEdit;
    private Button applyBtn;
    private Button restartBtn;

    /**
     * Same object the LAN settings activity holds, so apply's edits are visible there whether or
     * not the device accepts them.
     */
    private BVCU_PUCFG_VideoIn videoIn;

    /**
     * Index in pParams of the first entry whose iStreamType is 1, or -1 when none matches; it is
     * set only in initData.
     */
    private int tempNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_osd_setting);
        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.lan_osd_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        // Lets other code reach this activity through the application; finish() clears it again.
        mcu.setLanOsdSettingActivity(this);

        // Widgets must be found before initData fills them, and listeners are attached afterwards
        // so the initial fill does not trigger the clamping and font-size watchers.
        initView();
        initData();
        initAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Dismissing here keeps the wait dialog from outliving the window, including on the reboot
        // path that calls finish().
        mcu.setLanOsdSettingActivity(null);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in initData(), so each onDestroy() must be matched by that
        // registration or unregisterReceiver throws.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initView() {

        textXSeekBar = (SeekBar) findViewById(R.id.osd_text_x_seekbar);
        textXEdit = (EditText) findViewById(R.id.osd_text_x_edit);
        textYSeekBar = (SeekBar) findViewById(R.id.osd_text_y_seekbar);
        textYEdit = (EditText) findViewById(R.id.osd_text_y_edit);
        textFontSizeEdit = (EditText) findViewById(R.id.osd_text_font_size_edit);
        textContentEdit = (EditText) findViewById(R.id.osd_custom_text_edit);

        timeXSeekBar = (SeekBar) findViewById(R.id.osd_time_x_seekbar);
        timeXEdit = (EditText) findViewById(R.id.osd_time_x_edit);
        timeYSeekBar = (SeekBar) findViewById(R.id.osd_time_y_seekbar);
        timeYEdit = (EditText) findViewById(R.id.osd_time_y_edit);
        timeFontSizeEdit = (EditText) findViewById(R.id.osd_time_font_size_edit);
        timeFormatSpinner = (AppCompatSpinner) findViewById(R.id.osd_time_format_spinner);

        timeSeparatorSpinner = (AppCompatSpinner) findViewById(R.id.osd_time_separator_spinner);
        gpsXSeekBar = (SeekBar) findViewById(R.id.osd_gps_x_seekbar);
        gpsXEdit = (EditText) findViewById(R.id.osd_gps_x_edit);
        gpsYSeekBar = (SeekBar) findViewById(R.id.osd_gps_y_seekbar);
        gpsYEdit = (EditText) findViewById(R.id.osd_gps_y_edit);
        gpsFontSizeEdit = (EditText) findViewById(R.id.osd_gps_font_size_edit);
        channelXSeekBar = (SeekBar) findViewById(R.id.osd_channel_x_seekbar);
        channelXEdit = (EditText) findViewById(R.id.osd_channel_x_edit);
        channelYSeekBar = (SeekBar) findViewById(R.id.osd_channel_y_seekbar);
        channelYEdit = (EditText) findViewById(R.id.osd_channel_y_edit);
        channelFontSizeEdit = (EditText) findViewById(R.id.osd_channel_font_size_edit);

        applyBtn = (Button) findViewById(R.id.osd_setting_ok_btn);
        restartBtn = (Button) findViewById(R.id.osd_setting_restart_btn);
    }

    private void initData() {
        Intent intent = getIntent();
        device = new Gson().fromJson(intent.getStringExtra("device"), LSCT_Device.class);
        BVCU_PUCFG_EncoderChannel channelCtrlData = mcu.getLanSettingActivity().encoderChannel;
        BVCU_PUCFG_EncoderParam param = null;
        if (channelCtrlData != null) {
            int item_i = 0;
            // Only the first pParams entry with iStreamType 1 is used, and only pstParams[0]
            // within it.
            for (; item_i < channelCtrlData.pParams.length; item_i++) {
                if (channelCtrlData.pParams[item_i].iStreamType == 1) {
                    tempNum = item_i;
                    param = channelCtrlData.pParams[tempNum].pstParams[0];
                    break;
                }
            }

            if (param != null) {
                // The current resolution is the entry at iImageSizeIndex; for example, 1920 by
                // 1080 gives X sliders a range of 0 to 1920 and Y sliders a range of 0 to 1080. If
                // no entry matched, the sliders keep their layout maximum.
                BVCU_ImageSize size = param.iImageSizeAll[param.iImageSizeIndex];
                textXSeekBar.setMax(size.iWidth);
                timeXSeekBar.setMax(size.iWidth);
                gpsXSeekBar.setMax(size.iWidth);
                channelXSeekBar.setMax(size.iWidth);
                textYSeekBar.setMax(size.iHeight);
                timeYSeekBar.setMax(size.iHeight);
                gpsYSeekBar.setMax(size.iHeight);
                channelYSeekBar.setMax(size.iHeight);
            }
        }
        videoIn = mcu.getLanSettingActivity().videoIn;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mcu.bluetooth.video.in.config");
        registerReceiver(broadcastReceiver, intentFilter);

        // setMax has already run, so these progress values are not cut down by a smaller default
        // maximum.
        textXSeekBar.setProgress(videoIn.stOSDTitlePos.iLeft);
        textXEdit.setText(Integer.toString(videoIn.stOSDTitlePos.iLeft));
        textYSeekBar.setProgress(videoIn.stOSDTitlePos.iTop);
        textYEdit.setText(Integer.toString(videoIn.stOSDTitlePos.iTop));
        textFontSizeEdit.setText(Integer.toString(videoIn.iOSDTitleFontSize));
        textContentEdit.setText(videoIn.szOSDTitle);

        timeXSeekBar.setProgress(videoIn.stOSDTimePos.iLeft);
        timeXEdit.setText(Integer.toString(videoIn.stOSDTimePos.iLeft));
        timeYSeekBar.setProgress(videoIn.stOSDTimePos.iTop);
        timeYEdit.setText(Integer.toString(videoIn.stOSDTimePos.iTop));
        timeFontSizeEdit.setText(Integer.toString(videoIn.iOSDTimeFontSize));

        // The spinner position is stored directly as cOSDTime, so this array's order is the saved
        // encoding: position 0 is the localized entry and positions 1 to 12 are the patterns in
        // order.
        String[] timeFormats = { getString(R.string.SyncNoneFilesUpload), "YYYY-MM-DD hh:mm:ss", "YYYY-MM-DD W hh:mm:ss", "DDMMYYYY hh:mm:ss",
                "DDMMYYYY W hh:mm:ss", "MMDDYYYY hh:mm:ss", "MMDDYYYY W hh:mm:ss", "YYYYMMDD hh:mm:ss",
                "YYYYMMDD W hh:mm:ss", "DD-MM-YYYY hh:mm:ss", "DD-MM-YYYY W hh:mm:ss", "MM-DD-YYYY hh:mm:ss",
                "MM-DD-YYYY W hh:mm:ss" };
        ArrayAdapter<String> formatArray = new ArrayAdapter<>(this, R.layout.spinner_item_right, timeFormats);
        timeFormatSpinner.setAdapter(formatArray);
        timeFormatSpinner.setSelection(videoIn.cOSDTime);

        String[] timeSeparators = { "-", ".", "/" };
        ArrayAdapter<String> separatorArray = new ArrayAdapter<>(this, R.layout.spinner_item_right, timeSeparators);
        timeSeparatorSpinner.setAdapter(separatorArray);
        // Position is the stored value minus 45, so 45 selects "-" and 47 selects "/". Values
        // outside 45 to 47 leave the spinner at position 0, which apply then writes back as 45.
        if (videoIn.cOSDTimeSplitChar >= 45 && videoIn.cOSDTimeSplitChar <= 47) {
            timeSeparatorSpinner.setSelection(videoIn.cOSDTimeSplitChar - 45);
        }

        gpsXSeekBar.setProgress(videoIn.stOSDGPSPos.iLeft);
        gpsXEdit.setText(Integer.toString(videoIn.stOSDGPSPos.iLeft));
        gpsYSeekBar.setProgress(videoIn.stOSDGPSPos.iTop);
        gpsYEdit.setText(Integer.toString(videoIn.stOSDGPSPos.iTop));
        gpsFontSizeEdit.setText(Integer.toString(videoIn.iOSDGPSFontSize));

        channelXSeekBar.setProgress(videoIn.stOSDNamePos.iLeft);
        channelXEdit.setText(Integer.toString(videoIn.stOSDNamePos.iLeft));
        channelYSeekBar.setProgress(videoIn.stOSDNamePos.iTop);
        channelYEdit.setText(Integer.toString(videoIn.stOSDNamePos.iTop));
        channelFontSizeEdit.setText(Integer.toString(videoIn.iOSDNameFontSize));

        // Built after the receiver is registered; replies are only expected after an apply, which
        // needs this dialog to exist.
        waitDialog = new LANWaitDialog(this);
        waitDialog.setBtnText(getString(R.string.Applying));
    }

    private void initAction() {
        bindSeekBarAndEdit(textXSeekBar, textXEdit);
        bindSeekBarAndEdit(textYSeekBar, textYEdit);
        bindSeekBarAndEdit(timeXSeekBar, timeXEdit);
        bindSeekBarAndEdit(timeYSeekBar, timeYEdit);
        bindSeekBarAndEdit(gpsXSeekBar, gpsXEdit);
        bindSeekBarAndEdit(gpsYSeekBar, gpsYEdit);
        bindSeekBarAndEdit(channelXSeekBar, channelXEdit);
        bindSeekBarAndEdit(channelYSeekBar, channelYEdit);

        resetFontSizeEdit(textFontSizeEdit);
        resetFontSizeEdit(timeFontSizeEdit);
        resetFontSizeEdit(gpsFontSizeEdit);
        resetFontSizeEdit(channelFontSizeEdit);

        applyBtn.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == applyBtn.getId()) {
            videoIn.szOSDTitle = textContentEdit.getText().toString();
            // Positions come from the sliders, which hold the clamped value, not the raw text.
            videoIn.stOSDTitlePos.iLeft = textXSeekBar.getProgress();
            videoIn.stOSDTitlePos.iTop = textYSeekBar.getProgress();
            // A parse failure keeps the previous value in videoIn; resetFontSizeEdit normally
            // keeps this text a positive integer.
            try {
                videoIn.iOSDTitleFontSize = Integer.parseInt(textFontSizeEdit.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            videoIn.stOSDTimePos.iLeft = timeXSeekBar.getProgress();
            videoIn.stOSDTimePos.iTop = timeYSeekBar.getProgress();
            try {
                videoIn.iOSDTimeFontSize = Integer.parseInt(timeFontSizeEdit.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            videoIn.cOSDTime = timeFormatSpinner.getSelectedItemPosition();
            // Inverse of the mapping in initData; for example, position 1 is stored as 46.
            videoIn.cOSDTimeSplitChar = timeSeparatorSpinner.getSelectedItemPosition() + 45; // 45代表-,46代表.,47代表/

            videoIn.stOSDGPSPos.iLeft = gpsXSeekBar.getProgress();
            videoIn.stOSDGPSPos.iTop = gpsYSeekBar.getProgress();
            try {
                videoIn.iOSDGPSFontSize = Integer.parseInt(gpsFontSizeEdit.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            videoIn.stOSDNamePos.iLeft = channelXSeekBar.getProgress();
            videoIn.stOSDNamePos.iTop = channelYSeekBar.getProgress();
            try {
                videoIn.iOSDNameFontSize = Integer.parseInt(channelFontSizeEdit.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            // The return code is not checked here; the outcome arrives through broadcastReceiver
            // or the dialog's timeout callback.
            mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_VIDEOIN, device.chDeviceMac, videoIn);
            // Not cancelable, so the user cannot back out before a reply or the 8000 timeout; the
            // callback only shows a failure toast.
            waitDialog.setCancelable(false);
            waitDialog.setBtnText(getString(R.string.Applying));
            waitDialog.setTimeoutCallback(8000L, new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(LANOSDSettingActivity.this, getString(R.string.applicationOfFailure));
                }
            });
            waitDialog.show();
        } else if (v.getId() == restartBtn.getId()) {
            // Reboot carries no payload, and a return code of 0 is treated as success.
            int reCode = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null);
            if (reCode == 0) {
                ToastUtils.showToast(this, getString(R.string.restartSuccess));
            } else {
                ToastUtils.showToast(this, getString(R.string.restartFail));
            }
            // finish() runs first so the dialog is released before the settings center opens and
            // the LAN screens are cleared.
            finish();
            startActivity(new Intent(this, AllSettingCenterActivity.class));
            mcu.clearLanActivity();
        }
    }

    /**
     * Couples a position slider with its text box in both directions and keeps typed values within
     * 0 to the slider's maximum.
     */
    private void bindSeekBarAndEdit(final SeekBar seekBar, final EditText edit) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Setting the text fires afterTextChanged, which sets the same progress back; the
                // slider does not call this listener again for an unchanged value, so the loop
                // ends.
                edit.setText(Integer.toString(progress));
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text or a lone "-" throws and is only logged, leaving the slider where
                    // it was. Typing 5000 with a maximum of 1920 rewrites the text to "1920",
                    // which re-enters this watcher once with an in-range value.
                    int progress = Integer.parseInt(s.toString());
                    if (progress < 0) {
                        progress = 0;
                        edit.setText("0");
                    } else if (progress > seekBar.getMax()) {
                        progress = seekBar.getMax();
                        edit.setText(Integer.toString(progress));
                    }
                    seekBar.setProgress(progress);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Any value of zero or below, or any non-integer text including an empty box, is replaced with
     * "1". For example, clearing "12" leaves "1". Re-entry with "1" passes the check, so the
     * rewriting stops.
     */
    private void resetFontSizeEdit(final EditText edit) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int progress = Integer.parseInt(s.toString());
                    if (progress <= 0) {
                        edit.setText("1");
                    }
                } catch (Exception e) {
                    edit.setText("1");
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Handles the reply to an apply. The dialog is dismissed before parsing, so it closes even on
     * a bad reply. A "data" extra of 0 means success and any other number means failure; a missing
     * or non-numeric extra is only logged, with no toast.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mcu.bluetooth.video.in.config".equals(intent.getAction())) {
                waitDialog.dismiss();
                try {
                    int result = Integer.parseInt(intent.getStringExtra("data"));
                    if (result == 0) {
                        ToastUtils.showToast(context, context.getString(R.string.BwSuccessfulApplication));
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.applicationOfFailure));
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    };
}
