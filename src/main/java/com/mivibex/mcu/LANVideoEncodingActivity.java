/*
 * Edits the video encoder settings of one channel on a device reached over the LAN, and sends them
 * back to that device. The device comes from a JSON intent extra. The encoder channel object is
 * borrowed from the LAN settings activity through the application, so both screens work on the
 * same object. initView, initData and initAction must run in that order: initData fills the
 * drop-down lists, seek bars, interval field and overlay checkboxes from the channel, and only
 * then does initAction attach the listeners. The OK button copies the widgets back into the
 * channel, sends it and waits for a broadcast reply or an 8-second timeout; the restart button
 * reboots the device and leaves the screen.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_OVERLAY;
import com.mivibex.adapter.BVCU_RATECONTROL;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.adapter.SAVCodec_ID;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ListViewSelectAdapter;
import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * @Decription 图像编码设置页面
 */
public class LANVideoEncodingActivity extends MainBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar lANVideoEncodeToolbar;
    private MCUApplication mcu;
    private RelativeLayout parentLayout;
    private ImageView imageViewSelect1;
    private ImageView imageViewSelect2;
    private ImageView imageViewSelect3;
    private ListView listViewSelect1;
    private ListView listViewSelect2;
    private ListView listViewSelect3;
    private TextView textViewSelect1;
    private TextView textViewSelect2;
    private TextView textViewSelect3;
    private RelativeLayout relativeLayoutSelect1;
    private RelativeLayout relativeLayoutSelect2;
    private RelativeLayout relativeLayoutSelect3;
    private SeekBar qualitySeekBar;
    private TextView qualityTextView;
    private SeekBar framerateSeekBar;
    private TextView framerateTextView;
    private EditText intervalEdit;
    private CheckBox osdTimeCheckBox;
    private CheckBox osdTextCheckBox;
    private CheckBox osdGpsCheckBox;
    private CheckBox osdAlarmCheckBox;
    private CheckBox osdChannelCheckBox;
    private Button buttonOk;
    private Button reStratButton;
    private SeekBar limitBitrateSeekBar;
    private TextView limitBitrateTextView;


    private static final String TAG = "LANVideoActivity";
    private CountDownTimer timer;
    /**
     * Row in listSelect1 that setVideoEncoding writes as iVideoCodecIndex; it starts as the
     * device's own index.
     */
    private int mVideoCodePosition;
    /**
     * Unlike the other two positions, this is an index into iRateControlAll, not a row of
     * listSelect2, because that list holds each mode only once.
     */
    private int mRateControlPosition;
    /**
     * Row in listSelect3 that setVideoEncoding writes as iImageSizeIndex; it starts as the
     * device's own index.
     */
    private int mImageRectIndexPosition;
    /**
     * Created in initData, shown by setVideoEncoding, and dismissed either by the broadcast reply
     * or by finish().
     */
    private LANWaitDialog waitDialog;
    private LSCT_Device device;
    /**
     * This is the same object the LAN settings activity holds, so setVideoEncoding changes that
     * activity's copy in place before sending it.
     */
    private BVCU_PUCFG_EncoderChannel encoderChannel;
    /**
     * The add* helpers assign new lists to these three fields as well as returning them.
     */
    private List<String> listSelect1 = new ArrayList<>();
    private List<String> listSelect2 = new ArrayList<>();
    private List<String> listSelect3 = new ArrayList<>();
    private ListViewSelectAdapter lAdapterSelect1;
    private ListViewSelectAdapter lAdapterSelect2;
    private ListViewSelectAdapter lAdapterSelect3;

    /**
     * Selects which pParams entry is read and written: 1 when there are two entries, 0 when there
     * is one. Every access then goes through pstParams[0] of that entry.
     */
    private int tempNum;

    private int channelId;

    /**
     * Keeps the key-frame interval within 1..9999 by undoing the keystroke that took it out of
     * range. Example: typing a fifth 9 after 9999 shows the range toast and removes that 9, and
     * typing 0 into an empty field removes the 0.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Holds the text as passed to beforeTextChanged; afterTextChanged tests this value, not
        // the Editable it receives.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The selection is read before anything is deleted, so the cursor can be put back
            // afterwards.
            editStart = intervalEdit.getSelectionStart();
            editEnd = intervalEdit.getSelectionEnd();
            if(!temp.toString().equals("")) {
                if((Integer.valueOf(temp.toString()) > 9999) || Integer.valueOf(temp.toString()) < 1){
                    Toast.makeText(LANVideoEncodingActivity.this, getString(R.string.keyFrameRange), Toast.LENGTH_SHORT).show();
                    // Assumes the edit added one character before the cursor. A paste that goes
                    // out of range loses only its last character. With the cursor at the start,
                    // the character after it goes.
                    int deleteStart = Math.max(0, editStart - 1);
                    s.delete(deleteStart, Math.max(editEnd, deleteStart + 1));
                    // setText resets the cursor and fires this watcher again. The shortened text
                    // is then in range, so the second pass changes nothing.
                    int tempSelection = editStart;
                    intervalEdit.setText(s);
                    intervalEdit.setSelection(tempSelection);
                }
            }
        }
    };


    /**
     * Registers this activity with the application so other code can reach it (finish() clears
     * that link), then builds the screen. The listeners are attached last, so the setProgress
     * calls in initData do not run the seek-bar callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_encoding);
        lANVideoEncodeToolbar = (Toolbar) findViewById(R.id.video_encode_setting_center_layout1);
        setSupportActionBar(lANVideoEncodeToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplication();
        mcu.setLanVideoEncodingActivity(this);
        initView();
        initData();
        initAction();
    }

    /**
     * Only looks up views. initData and initAction use these fields, so this must run first.
     */
    private void initView(){

        parentLayout = (RelativeLayout) findViewById(R.id.video_setting_button3_page);
        //listView
        listViewSelect1 = (ListView) findViewById(R.id.select1_list);
        textViewSelect1 = (TextView) findViewById(R.id.click_item_select1_name);
        imageViewSelect1 = (ImageView) findViewById(R.id.click_item_select1_image);
        relativeLayoutSelect1 = (RelativeLayout) findViewById(R.id.video_setting_encoding_select1);

        listViewSelect2 = (ListView) findViewById(R.id.select2_list);
        textViewSelect2 = (TextView) findViewById(R.id.click_item_select2_name);
        imageViewSelect2 = (ImageView) findViewById(R.id.click_item_select2_image);
        relativeLayoutSelect2 = (RelativeLayout) findViewById(R.id.video_setting_encoding_select2);

        listViewSelect3 = (ListView) findViewById(R.id.select3_list);
        textViewSelect3 = (TextView) findViewById(R.id.click_item_select3_name);
        imageViewSelect3 = (ImageView) findViewById(R.id.click_item_select3_image);
        relativeLayoutSelect3 = (RelativeLayout) findViewById(R.id.video_setting_encoding_select3);

        //seekbar

        qualityTextView = (TextView) findViewById(R.id.video_encoding_quality_set_text);
        qualitySeekBar = (SeekBar) findViewById(R.id.video_encoding_quality_seekbar);

        limitBitrateSeekBar = (SeekBar) findViewById(R.id.video_encoding_bitrate_seekbar);
        limitBitrateTextView = (TextView) findViewById(R.id.video_encoding_bitrate_text);

        framerateTextView = (TextView) findViewById(R.id.video_framerate_set_text);
        framerateSeekBar = (SeekBar) findViewById(R.id.video_framerate_seekbar);
        intervalEdit = (EditText) findViewById(R.id.interval_edit);

        //osdCheckbox

        osdTimeCheckBox = (CheckBox)findViewById(R.id.activity_video_encoding_osd_time_CB);
        osdTextCheckBox = (CheckBox)findViewById(R.id.activity_video_encoding_osd_text_CB);
        osdGpsCheckBox = (CheckBox)findViewById(R.id.activity_video_encoding_osd_gps_CB);
        osdAlarmCheckBox = (CheckBox)findViewById(R.id.activity_video_encoding_osd_alarm_CB);
        osdChannelCheckBox = (CheckBox)findViewById(R.id.activity_video_encoding_osd_channel_CB);

        //button

        buttonOk = (Button) findViewById(R.id.encoding_button_ok);
        reStratButton = (Button) findViewById(R.id.encoding_button_restart);

    }

    /**
     * Loads the device from the "device" extra with Gson and takes encoderChannel from the LAN
     * settings activity, which must therefore still exist. Each drop-down then gets the same
     * steps: build its list, mark and label the current choice, bring it to the front so it draws
     * over the views below it, and size it to its rows.
     */
    private void initData() {
        // 获取传递过来的值
        Intent intent = getIntent();
        Gson listGson = new Gson();
        device = listGson.fromJson(intent.getStringExtra("device"), LSCT_Device.class);
        encoderChannel = mcu.getLanSettingActivity().encoderChannel;

        waitDialog = new LANWaitDialog(LANVideoEncodingActivity.this);

        if (encoderChannel.pParams.length == 2){
            tempNum = 1;
        }else if (encoderChannel.pParams.length == 1){
            tempNum = 0;
        }

        // Replies to the encoder command arrive by broadcast. This receiver stays registered until
        // onDestroy().
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mcu.bluetooth.encoder.config");
        LANVideoEncodingActivity.this.registerReceiver(broadcastReceiver, intentFilter);

        // The stored iVideoCodecIndex is used directly as a row, which relies on addVideoCodecList
        // keeping one row per codec slot in array order.
        listSelect1 = addVideoCodecList(encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecAll);

        int position = encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecIndex;
        mVideoCodePosition = position;
        lAdapterSelect1 = new ListViewSelectAdapter(this, R.id.listview_select_item_txt, listSelect1);
        listViewSelect1.setAdapter(lAdapterSelect1);
        lAdapterSelect1.setSelectedPosition(position);
        lAdapterSelect1.notifyDataSetChanged();
        textViewSelect1.setText(listSelect1.get(position));
        listViewSelect1.bringToFront();
        Utils.setListViewHeight(listViewSelect1);

        // For rate control, the stored value is an index into iRateControlAll. The mode at that
        // index is turned into its label, and the label's place in the de-duplicated list gives
        // the row. Example: modes {VBR, CBR, VBR} and iRateControl 2 give mode VBR, so row 0 is
        // selected and mRateControlPosition stays 2.
        listSelect2 = addList(encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll);
        position = encoderChannel.pParams[tempNum].pstParams[0].iRateControl;
        mRateControlPosition = position;
        position = encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll[position];
        lAdapterSelect2 = new ListViewSelectAdapter(this, R.id.listview_select_item_txt, listSelect2);
        listViewSelect2.setAdapter(lAdapterSelect2);
        position = listSelect2.indexOf(getRateControlText(position));
        lAdapterSelect2.setSelectedPosition(position);
        lAdapterSelect2.notifyDataSetChanged();
        textViewSelect2.setText(getRateControlText(encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll[encoderChannel.pParams[tempNum].pstParams[0].iRateControl]));
        listViewSelect2.bringToFront();
        Utils.setListViewHeight(listViewSelect2);

        // The image-size index is used as a row directly. addImageRectList leaves out zero-sized
        // entries.
        listSelect3 = addImageRectList(encoderChannel.pParams[tempNum].pstParams[0].iImageSizeAll);
        position = encoderChannel.pParams[tempNum].pstParams[0].iImageSizeIndex;
        mImageRectIndexPosition = position;
        lAdapterSelect3 = new ListViewSelectAdapter(this, R.id.listview_select_item_txt, listSelect3);
        listViewSelect3.setAdapter(lAdapterSelect3);
        lAdapterSelect3.setSelectedPosition(position);
        lAdapterSelect3.notifyDataSetChanged();
        textViewSelect3.setText(listSelect3.get(position));
        listViewSelect3.bringToFront();
        Utils.setListViewHeight(listViewSelect3);

        // The quality bar runs from 0 to 5 and shows values 1 to 6. Example: quality 3 is progress
        // 2.
        int imageQuality = encoderChannel.pParams[tempNum].pstParams[0].iImageQuality;
        qualityTextView.setText("" + imageQuality);
        qualitySeekBar.setMax(5);
        qualitySeekBar.setProgress(imageQuality-1);

        // The bitrate bar holds an offset above a minimum that depends on quality
        // (iKbpsLimitMin[quality-1]) and a maximum shared by all qualities. Example: minimum 256,
        // maximum 4096 and current 200 give a clamped value of 256, a bar maximum of 3840,
        // progress 0 and the label "256 kbps".
        int nSeekMin = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitMin[imageQuality-1];
        int nSeekMax = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitMax;
        int nCurVal = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitCurrent;
        Log.d("LANVideoActivity", "iKbpsLimitCurrent: " + nCurVal);
        Log.d("LANVideoActivity", "iKbpsCustom: " + encoderChannel.pParams[tempNum].pstParams[0].iKbpsCustom);
        if (nCurVal < nSeekMin)
            nCurVal = nSeekMin;
        limitBitrateSeekBar.setMax(nSeekMax - nSeekMin);
        limitBitrateSeekBar.setProgress(nCurVal - nSeekMin);
        limitBitrateTextView.setText(nCurVal + " kbps");

        // iFramesPerSec is kept in thousandths of a frame per second: 25000 shows as 25 and sets
        // progress 24 on a bar that covers 1 to 25.
        int framesPerSec = encoderChannel.pParams[tempNum].pstParams[0].iFramesPerSec;
        framerateTextView.setText("" + (framesPerSec / 1000));
        framerateSeekBar.setMax(24);
        framerateSeekBar.setProgress( (framesPerSec / 1000)-1 );
        int keyFrameInterval = encoderChannel.pParams[tempNum].pstParams[0].iKeyFrameInterval;
        intervalEdit.setText("" + keyFrameInterval);

        // iOverlay is a set of flags. A box is ticked only when every bit of its flag is set;
        // otherwise it keeps its layout default.
        int iOverlay = encoderChannel.pParams[tempNum].pstParams[0].iOverlay;

        if ((iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TIME) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TIME) {
            osdTimeCheckBox.setChecked(true);
        }
        if ((iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TEXT) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TEXT) {
            osdTextCheckBox.setChecked(true);
        }
        if ((iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_GPS) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_GPS) {
            osdGpsCheckBox.setChecked(true);
        }
        if ((iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_ALARM) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_ALARM) {
            osdAlarmCheckBox.setChecked(true);
        }
        if ((iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_NAME) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_NAME) {
            osdChannelCheckBox.setChecked(true);
        }
    }

    /**
     * Reloads the labels and selections of the drop-downs, quality, frame rate and interval from
     * encoderChannel, as initData does. It does not create adapters, register the receiver, or
     * touch the bitrate bar or overlay boxes. The adapters keep the lists they were given in
     * initData.
     */
    private void paddingData(){
        if (encoderChannel.pParams.length == 2){
            tempNum = 1;
        }else if (encoderChannel.pParams.length == 1){
            tempNum = 0;
        }

        listSelect1 = addVideoCodecList(encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecAll);
        int position = encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecIndex;
        mVideoCodePosition = position;
        lAdapterSelect1.setSelectedPosition(position);
        lAdapterSelect1.notifyDataSetChanged();
        textViewSelect1.setText(listSelect1.get(position));

        listSelect2 = addList(encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll);
        position = encoderChannel.pParams[tempNum].pstParams[0].iRateControl;
        mRateControlPosition = position;
        position = encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll[position];
        lAdapterSelect2.setSelectedPosition(listSelect2.indexOf(getRateControlText(position)));
        lAdapterSelect2.notifyDataSetChanged();
        textViewSelect2.setText(getRateControlText(encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll[encoderChannel.pParams[tempNum].pstParams[0].iRateControl]));

        listSelect3 = addImageRectList(encoderChannel.pParams[tempNum].pstParams[0].iImageSizeAll);
        position = encoderChannel.pParams[tempNum].pstParams[0].iImageSizeIndex;
        mImageRectIndexPosition = position;
        lAdapterSelect3.setSelectedPosition(position);
        lAdapterSelect3.notifyDataSetChanged();
        textViewSelect3.setText(listSelect3.get(position));

        int imageQuality = encoderChannel.pParams[tempNum].pstParams[0].iImageQuality;
        qualityTextView.setText("" + imageQuality);
        qualitySeekBar.setMax(5);
        // The listeners are attached by now, so a change of progress here runs the quality
        // callback and rescales the bitrate bar.
        qualitySeekBar.setProgress(imageQuality-1);

        int framerateSpinnerValue = encoderChannel.pParams[tempNum].pstParams[0].iFramesPerSec;
        framerateTextView.setText("" + (framerateSpinnerValue / 1000));
        framerateSeekBar.setMax(24);
        framerateSeekBar.setProgress( (framerateSpinnerValue / 1000)-1 );
        int keyFrameInterval = encoderChannel.pParams[tempNum].pstParams[0].iKeyFrameInterval;
        intervalEdit.setText("" + keyFrameInterval);
    }

    /**
     * Rescales the bitrate bar when the quality changes, keeping the same absolute kbps where the
     * new minimum allows. index is the quality bar's progress, that is quality minus 1.
     */
    private void updateLimitBitrate(int index)
    {
        int nSeekMin = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitMin[index];
        int nSeekMax = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitMax;
        // The old bar maximum was nSeekMax minus the old minimum, so nSeekMax - getMax() recovers
        // the old minimum, and adding the progress gives the absolute kbps. Example: maximum 4096,
        // bar maximum 3840 (old minimum 256) and progress 744 give 1000 kbps.
        int cur = nSeekMax - limitBitrateSeekBar.getMax() + limitBitrateSeekBar.getProgress();
        if (cur < nSeekMin)
            cur = nSeekMin;
        // Continuing the example, a new minimum of 512 gives a bar maximum of 3584 and progress
        // 488. A value below the new minimum is first raised to it. When the progress changes,
        // setProgress runs the bitrate listener, which relabels the bar using the new quality.
        limitBitrateSeekBar.setMax(nSeekMax - nSeekMin);
        limitBitrateSeekBar.setProgress(cur - nSeekMin);
    }

    /**
     * The quality and frame-rate callbacks write their value plus 1 into the labels.
     * setVideoEncoding reads those labels, not the bars, so the labels must stay in step.
     */
    private void initAction(){
        parentLayout.setOnClickListener(this);
        relativeLayoutSelect1.setOnClickListener(this);
        relativeLayoutSelect2.setOnClickListener(this);
        relativeLayoutSelect3.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
        reStratButton.setOnClickListener(this);
        listViewSelect1.setOnItemClickListener(this);
        listViewSelect2.setOnItemClickListener(this);
        listViewSelect3.setOnItemClickListener(this);
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int num = progress+1;
                qualityTextView.setText(Integer.toString(num));
                updateLimitBitrate(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        limitBitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is the offset plus the minimum for the quality now on the quality bar.
                // Example: minimum 512 and progress 488 show "1000 kbps".
                int limitMin = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitMin[qualitySeekBar.getProgress()];
                int num = progress + limitMin;
                limitBitrateTextView.setText(num + " kbps");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        framerateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int num = progress+1;
                framerateTextView.setText(Integer.toString(num));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        intervalEdit.addTextChangedListener(textWatcher);
    }


    /**
     * The toolbar's up arrow closes the screen. The method returns false in every case.
     */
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


    /**
     * A tap on the page background closes all three drop-downs and hides the keyboard. A tap on a
     * drop-down header toggles that list and closes the other two, so at most one list is open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == parentLayout.getId()) {
            listViewSelect1.setVisibility(View.GONE);
            listViewSelect2.setVisibility(View.GONE);
            listViewSelect3.setVisibility(View.GONE);
            imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
            imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
            imageViewSelect3.setImageResource(R.drawable.listview_down_icon);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
        } else if (v.getId() == relativeLayoutSelect1.getId()) {
            if (listViewSelect1.getVisibility() == View.GONE) {
                listViewSelect1.setVisibility(View.VISIBLE);
                imageViewSelect1.setImageResource(R.drawable.listview_up_icon);

                listViewSelect2.setVisibility(View.GONE);
                listViewSelect3.setVisibility(View.GONE);
                imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
                imageViewSelect3.setImageResource(R.drawable.listview_down_icon);
            } else {
                listViewSelect1.setVisibility(View.GONE);
                imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
            }
        }else if (v.getId() == relativeLayoutSelect2.getId()) {
            if (listViewSelect2.getVisibility() == View.GONE) {
                listViewSelect2.setVisibility(View.VISIBLE);
                imageViewSelect2.setImageResource(R.drawable.listview_up_icon);

                listViewSelect1.setVisibility(View.GONE);
                listViewSelect3.setVisibility(View.GONE);
                imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
                imageViewSelect3.setImageResource(R.drawable.listview_down_icon);
            } else {
                listViewSelect2.setVisibility(View.GONE);
                imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
            }
        }else if (v.getId() == relativeLayoutSelect3.getId()) {
            if (listViewSelect3.getVisibility() == View.GONE) {
                listViewSelect3.setVisibility(View.VISIBLE);
                imageViewSelect3.setImageResource(R.drawable.listview_up_icon);

                listViewSelect1.setVisibility(View.GONE);
                listViewSelect2.setVisibility(View.GONE);
                imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
                imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
            } else {
                listViewSelect3.setVisibility(View.GONE);
                imageViewSelect3.setImageResource(R.drawable.listview_down_icon);
            }
        }else if (v.getId() == buttonOk.getId()) {
            // The reply to this command is handled later by broadcastReceiver.
            setVideoEncoding();
        }else if (v.getId() == reStratButton.getId()) {
            // 258: reboot command
            int res = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null);
            // sendControlCmd returning 0 counts as success. Whatever the result, the screen then
            // returns to AllSettingCenterActivity and asks the application to clear its LAN
            // activities.
            if (res == 0 ) {
                ToastUtils.showToast(LANVideoEncodingActivity.this, LANVideoEncodingActivity.this.getString(R.string.restartSuccess));
            } else {
                ToastUtils.showToast(LANVideoEncodingActivity.this, LANVideoEncodingActivity.this.getString(R.string.restartFail));
            }

            Intent intent = new Intent(LANVideoEncodingActivity.this, AllSettingCenterActivity.class);
            startActivity(intent);
            finish();
            mcu.clearLanActivity();
        }
    }

    /**
     * Each pick stores the row position in the adapter's list (for the rate control, the index of
     * the mode picked in iRateControlAll). setVideoEncoding writes that back as the index; without
     * a pick it writes back the index loaded from the device.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == listViewSelect1.getId()) {
            lAdapterSelect1.setSelectedPosition(position);
            lAdapterSelect1.notifyDataSetChanged();

            textViewSelect1.setText(listSelect1.get(position));
            imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
            listViewSelect1.setVisibility(View.GONE);
            // The codec row is the value later written as iVideoCodecIndex.
            mVideoCodePosition = position;
        }else if (parent.getId() == listViewSelect2.getId()) {
            lAdapterSelect2.setSelectedPosition(position);
            lAdapterSelect2.notifyDataSetChanged();

            textViewSelect2.setText(listSelect2.get(position));
            imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
            listViewSelect2.setVisibility(View.GONE);
            // The list shows each mode once: the pick is kept as the index of the mode's first
            // entry in iRateControlAll, the index the device reads.
            int[] modes = encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll;
            for (int i = 0; i < modes.length; i++) {
                if (getRateControlText(modes[i]).equals(listSelect2.get(position))) {
                    mRateControlPosition = i;
                    break;
                }
            }
        }else if (parent.getId() == listViewSelect3.getId()) {
            lAdapterSelect3.setSelectedPosition(position);
            lAdapterSelect3.notifyDataSetChanged();

            textViewSelect3.setText(listSelect3.get(position));
            imageViewSelect3.setImageResource(R.drawable.listview_down_icon);
            listViewSelect3.setVisibility(View.GONE);
            // The image-size row is the value later written as iImageSizeIndex.
            mImageRectIndexPosition = position;
        }
    }

    /**
     * Maps a rate-control mode to its label and returns "INVALID" for any other mode. It also
     * returns "INVALID" while listSelect2 is empty, but addList never leaves that list empty, so
     * after addList this check always passes.
     */
    private String getRateControlText(int mode){

        if(listSelect2.size() > 0){
            if(mode == BVCU_RATECONTROL.BVCU_RATECONTROL_CBR){
                return "CBR";
            } else if (mode == BVCU_RATECONTROL.BVCU_RATECONTROL_VBR) {
                return "VBR";
            } else if(mode == BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR) {
                return "CVBR";
            }
        }
        return "INVALID";
    }

    /**
     * Builds the rate-control labels with each mode once, in order of first appearance, skipping
     * INVALID entries. Example: {VBR, CBR, VBR} gives ["VBR", "CBR"]. A list with no valid mode
     * becomes ["INVALID"], so the drop-down and its label are never empty.
     */
    private List<String> addList(int[] item) {
        int cbr = 0, vbr = 0, cvbr = 0;
        listSelect2 = new ArrayList<>();
        for (int value : item) {
            if (value != BVCU_RATECONTROL.BVCU_RATECONTROL_INVALID) {
                if (value == BVCU_RATECONTROL.BVCU_RATECONTROL_CBR) {
                    if (cbr == 0) {
                        listSelect2.add("CBR");
                        cbr = 1;
                    }
                } else if (value == BVCU_RATECONTROL.BVCU_RATECONTROL_VBR) {
                    if (vbr == 0) {
                        listSelect2.add("VBR");
                        vbr = 1;
                    }
                } else if (value == BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR) {
                    if (cvbr == 0) {
                        listSelect2.add("CVBR");
                        cvbr = 1;
                    }
                }
            }
        }

        if (listSelect2.isEmpty()) {
            listSelect2.add("INVALID");
        }
        return listSelect2;
    }

    /**
     * Turns each size with a non-zero width and height into a "WxH" label, in array order; for
     * example 1280 by 720 gives "1280x720". This also replaces the listSelect3 field.
     */
    private List<String> addImageRectList(BVCU_ImageSize[] sizes){
        listSelect3 = new ArrayList<>();
        BVCU_ImageSize format=null;
        for(int i=0;i<sizes.length;i++)
        {
            format = sizes[i];
            if ( (format.iWidth!=0)&&(format.iHeight!=0) ) {
                listSelect3.add(format.iWidth + "x" + format.iHeight);
            }
        }
        return listSelect3;
    }

    /**
     * Known codec IDs are listed by name and any other by its number, so iVideoCodecIndex matches
     * a list position. Only unused slots (SAVCODEC_ID_NONE), which follow the codecs, are left
     * out. This also replaces the listSelect1 field.
     */
    private List<String> addVideoCodecList(int[] item) {
        listSelect1 = new ArrayList<>();
        for (int value : item) {
            if (value == SAVCodec_ID.SAVCODEC_ID_FIRST_VIDEO) {
                listSelect1.add("FIRST_VIDEO");
            } else if (value == SAVCodec_ID.SAVCODEC_ID_MJPEG) {
                listSelect1.add("MJPEG");
            } else if (value == SAVCodec_ID.SAVCODEC_ID_H264) {
                listSelect1.add("H264");
            }else if (value == SAVCodec_ID.SAVCODEC_ID_H265) {
                listSelect1.add("H265");
            } else if (value != SAVCodec_ID.SAVCODEC_ID_NONE) {
                listSelect1.add(String.valueOf(value));
            }
        }
        return listSelect1;
    }

    /**
     * Copies the screen back into the selected pstParams[0], sends the whole channel to the
     * device, and shows a wait dialog until the reply arrives.
     */
    private void setVideoEncoding(){
        encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecIndex = mVideoCodePosition;
        encoderChannel.pParams[tempNum].pstParams[0].iRateControl = mRateControlPosition;
        encoderChannel.pParams[tempNum].pstParams[0].iImageSizeIndex = mImageRectIndexPosition;
        // Quality and frame rate are parsed from their labels. The frame rate is multiplied by
        // 1000 to match the stored unit; for example, a label of 25 stores 25000.
        encoderChannel.pParams[tempNum].pstParams[0].iImageQuality = Integer.parseInt(qualityTextView.getText().toString());
        encoderChannel.pParams[tempNum].pstParams[0].iFramesPerSec = Integer.parseInt(framerateTextView.getText().toString()) * 1000;
        // An empty interval field keeps the previous key-frame interval.
        if (intervalEdit.getText().length() > 0) {
            encoderChannel.pParams[tempNum].pstParams[0].iKeyFrameInterval = Integer.parseInt(intervalEdit.getText().toString());
        }
        // The stored bitrate uses the minimum for the quality just written. Example: quality 2
        // with iKbpsLimitMin[1] = 512 and bar progress 488 stores 1000.
        int nSeekMin = encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitMin[encoderChannel.pParams[tempNum].pstParams[0].iImageQuality-1];
        encoderChannel.pParams[tempNum].pstParams[0].iKbpsLimitCurrent = nSeekMin + limitBitrateSeekBar.getProgress();

        // The overlay value is rebuilt as the sum of the flags of the ticked boxes, the reverse of
        // the bit tests in initData. Unticked boxes contribute nothing.
        int temp = 0;
        if (osdTimeCheckBox.isChecked())
            temp += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TIME;
        if (osdTextCheckBox.isChecked())
            temp += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TEXT;
        if (osdGpsCheckBox.isChecked())
            temp += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_GPS;
        if (osdAlarmCheckBox.isChecked())
            temp += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_ALARM;
        if (osdChannelCheckBox.isChecked())
            temp += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_NAME;
        encoderChannel.pParams[tempNum].pstParams[0].iOverlay = temp;
        Log.d("LANVideoActivity", "encoder channel: " + new Gson().toJson(encoderChannel.pParams[tempNum].pstParams[0]));
        // 262: encoder configuration command
        mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac, encoderChannel);
        // The dialog cannot be cancelled by the user. It ends when broadcastReceiver dismisses it
        // on a reply; after 8000 ms the timeout callback shows the failure toast.
        waitDialog.setCancelable(false);
        waitDialog.setBtnText(getString(R.string.Applying));
        waitDialog.setTimeoutCallback(8000L, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(LANVideoEncodingActivity.this, LANVideoEncodingActivity.this.getString(R.string.applicationOfFailure));
            }
        });
        waitDialog.show();
    }

    /**
     * Sends the reboot command to the device identified by its MAC, without checking the result or
     * showing any message.
     */
    private void reStart(){
        mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null);
    }

    /**
     * Asks the device, identified by its MAC, for its encoder channel settings.
     */
    private void queryVideoEcode(){
        Log.d("LANVideoActivity", "查询视频编码信息 : " + device.chDeviceMac);
        mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac);
    }

    /**
     * 广播监听
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Replies are handled only while the wait dialog is showing, so a reply that arrives after
        // the dialog is gone shows nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("mcu.bluetooth.encoder.config".equals(action) ) {

                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                    try {

                        // The "data" extra is read as an integer status, where 0 means success. A
                        // missing or non-numeric extra throws an exception that is caught and
                        // logged, and no toast is shown.
                        if (Integer.parseInt(intent.getStringExtra("data")) == 0) {
                            ToastUtils.showToast(context, context.getString(R.string.BwSuccessfulApplication));
                        }else{
                            ToastUtils.showToast(context, context.getString(R.string.applicationOfFailure));
                        }

                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }

            }

        }
    };

    /**
     * Releases what onCreate and initData set up: the application's reference and the dialog.
     * onDestroy releases the receiver.
     */
    @Override
    public void finish() {
        super.finish();
        mcu.setLanVideoEncodingActivity(null);
        waitDialog.dismiss();
    }

    /**
     * Unregisters the receiver that initData registered, before the base class tears down the
     * activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
