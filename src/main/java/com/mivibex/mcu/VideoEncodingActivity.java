/*
 * Shows the video encoder settings of one device channel, lets the user edit them, and sends them
 * back as a control command. onCreate sets up the toolbar and registers the screen through
 * addActivity2, then runs initView, initDate and initAction in that order. The views must be found
 * before initDate fills them from the encoder channel that mcu holds, and the listeners set last
 * rely on the lists that initDate built. The three dropdowns, two seek bars, the key-frame field
 * and five overlay boxes hold the pending choices until the OK button runs controlEncoding, which
 * copies them into the same encoderChannel object and sends it. The restart button sends a reboot
 * command instead.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_OVERLAY;
import com.mivibex.adapter.BVCU_RATECONTROL;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.SAVCodec_ID;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.ListViewSelectAdapter;
import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class VideoEncodingActivity extends MainBaseActivity {

    private String TAG = "VideoEncodingActivity";
    private RelativeLayout parentLayout, relativeLayoutSelect1, relativeLayoutSelect2, relativeLayoutSelect3;
    private ListView listViewSelect1, listViewSelect2, listViewSelect3;
    private List<String> listSelect1, listSelect2, listSelect3;
    private TextView textViewSelect1, textViewSelect2, textViewSelect3;
    private ImageView imageViewSelect1, imageViewSelect2, imageViewSelect3;
    private ListViewSelectAdapter lAdapterSelect1, lAdapterSelect2, lAdapterSelect3;
    private TextView qualityTextView, framerateTextView;
    private SeekBar qualitySeekBar, framerateSeekBar;
    private EditText intervalEdit;
    private Button buttonOk, reStratButton;
    /**
     * Taken from mcu in initDate, it supplies the initial values of every control and is also the
     * object that controlEncoding fills in and sends.
     */
    private BVCU_PUCFG_EncoderChannel encoderChannel;
    private MCUApplication mcu;
    private LinearLayout osdLayout;
    private CheckBox osdTimeCheckBox, osdTextCheckBox, osdGpsCheckBox, osdAlarmCheckBox, osdChannelCheckBox;
    private String deviceId;
    /**
     * The channel number from the intent, counted from 1 and defaulting to 1; controlEncoding
     * turns it into a zero-based target index.
     */
    private int channelId;
    private TextView osdTitleTextView;
    /**
     * Selects which pParams entry is read in initDate and written in controlEncoding: 1 when there
     * are two entries, 0 when there is one, and the field's default 0 for any other length.
     */
    private int tempNum;
    private Toolbar videoEncodeToolbar;
    /**
     * mVideoCodePosition and mImageRectIndexPosition hold list positions, while
     * mRateControlPosition holds a BVCU_RATECONTROL constant; controlEncoding copies all three
     * into the channel parameters unchanged.
     */
    private int mVideoCodePosition, mRateControlPosition, mImageRectIndexPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_video_encoding);

        videoEncodeToolbar = (Toolbar) findViewById(R.id.video_encode_setting_center_layout1);
        setSupportActionBar(videoEncodeToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();
        // Paired with removeActivity2 in finish, so the registration is undone whenever the screen
        // closes through finish.
        mcu.addActivity2(this);

        initView();
        initDate();
        initAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Home is the up arrow enabled in onCreate; it closes the screen through the
            // overridden finish, so removeActivity2 still runs.
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }


    @Override
    public void finish() {
        mcu.removeActivity2(this);
        super.finish();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        parentLayout = (RelativeLayout) findViewById(R.id.video_setting_button3_page);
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

        qualityTextView = (TextView) findViewById(R.id.video_encoding_quality_set_text);
        qualitySeekBar = (SeekBar) findViewById(R.id.video_encoding_quality_seekbar);

        framerateTextView = (TextView) findViewById(R.id.video_framerate_set_text);
        framerateSeekBar = (SeekBar) findViewById(R.id.video_framerate_seekbar);

        intervalEdit = (EditText) findViewById(R.id.interval_edit);
        buttonOk = (Button) findViewById(R.id.encoding_button_ok);
        reStratButton = (Button) findViewById(R.id.encoding_button_restart);

        osdLayout = (LinearLayout) findViewById(R.id.activity_video_encoding_osd_layout);
        osdTimeCheckBox = (CheckBox) findViewById(R.id.activity_video_encoding_osd_time_CB);
        osdTextCheckBox = (CheckBox) findViewById(R.id.activity_video_encoding_osd_text_CB);
        osdGpsCheckBox = (CheckBox) findViewById(R.id.activity_video_encoding_osd_gps_CB);
        osdAlarmCheckBox = (CheckBox) findViewById(R.id.activity_video_encoding_osd_alarm_CB);
        osdChannelCheckBox = (CheckBox) findViewById(R.id.activity_video_encoding_osd_channel_CB);
        osdTitleTextView = (TextView) findViewById(R.id.activity_video_encoding_osd_title);

    }

    /**
     * 初始化数据
     */
    private void initDate() {
        // Taps on the page background outside the dropdowns go to btnClick, which collapses all
        // three lists.
        parentLayout.setOnClickListener(new btnClick());
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        channelId = intent.getIntExtra("channelId", 1);
        encoderChannel = mcu.getEncoderChannel();


        if (encoderChannel.pParams.length == 2) {
            tempNum = 1;
        } else if (encoderChannel.pParams.length == 1) {
            tempNum = 0;
        }

        // addVideoCodecList gives every codec an entry, its name or else its number, and leaves out
        // only the unused slots (SAVCODEC_ID_NONE) that follow the codecs. iVideoCodecIndex is
        // therefore used directly as a position in the list, so listSelect1.get() below needs it
        // to be inside the list's bounds.
        listSelect1 = addVideoCodecList(encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecAll);
        int iVideoCodecIndex = encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecIndex;
        mVideoCodePosition = iVideoCodecIndex;

        lAdapterSelect1 = new ListViewSelectAdapter(this, R.id.listview_select_item_txt, listSelect1);
        listViewSelect1.setAdapter(lAdapterSelect1);
        lAdapterSelect1.setSelectedPosition(iVideoCodecIndex);
        lAdapterSelect1.notifyDataSetChanged();
        textViewSelect1.setText(listSelect1.get(iVideoCodecIndex));
        // Raises the list above its sibling views so that, when it opens, it draws over the
        // controls below it.
        listViewSelect1.bringToFront();
        Utils.setListViewHeight(listViewSelect1);

        listSelect2 = addList(encoderChannel.pParams[tempNum].pstParams[0].iRateControlAll);
        // Unlike the other two selectors, the device value here is a rate-control constant, not a
        // position, so the selected row is found by mapping the constant to its label and
        // searching the list for it.
        int iRateControl = encoderChannel.pParams[tempNum].pstParams[0].iRateControl;
        mRateControlPosition = iRateControl;
        lAdapterSelect2 = new ListViewSelectAdapter(this, R.id.listview_select_item_txt, listSelect2);
        listViewSelect2.setAdapter(lAdapterSelect2);
        // getRateControlText reads listSelect2, so addList must have run just above; indexOf gives
        // -1 when the device's current mode is not among the labels offered.
        lAdapterSelect2.setSelectedPosition(listSelect2.indexOf(getRateControlText(iRateControl)));
        lAdapterSelect2.notifyDataSetChanged();
        textViewSelect2.setText(getRateControlText(iRateControl));
        listViewSelect2.bringToFront();
        Utils.setListViewHeight(listViewSelect2);

        listSelect3 = addImageRectList(encoderChannel.pParams[tempNum].pstParams[0].iImageSizeAll);
        int iImageSizeIndex = encoderChannel.pParams[tempNum].pstParams[0].iImageSizeIndex;
        mImageRectIndexPosition = iImageSizeIndex;

        lAdapterSelect3 = new ListViewSelectAdapter(this, R.id.listview_select_item_txt, listSelect3);
        listViewSelect3.setAdapter(lAdapterSelect3);
        // Used directly as a list position; addImageRectList describes when positions and device
        // indexes agree.
        lAdapterSelect3.setSelectedPosition(iImageSizeIndex);
        lAdapterSelect3.notifyDataSetChanged();
        textViewSelect3.setText(listSelect3.get(iImageSizeIndex));
        listViewSelect3.bringToFront();
        Utils.setListViewHeight(listViewSelect3);

        // The seek bar spans progress 0..5 and shows progress + 1, so quality runs from 1 to 6; a
        // stored quality of 3 puts the thumb at 2. Its listener is attached only later in
        // initAction, so this setProgress does not rewrite the text set just above.
        int iImageQuality = encoderChannel.pParams[tempNum].pstParams[0].iImageQuality;
        qualityTextView.setText(iImageQuality + "");
        qualitySeekBar.setMax(5);
        qualitySeekBar.setProgress(iImageQuality - 1);

        // iFramesPerSec is in thousandths of a frame per second. For example, 25000 shows 25 and
        // sets progress 24, the maximum, so the slider covers 1..25 fps. Integer division drops
        // fractions, so 12500 shows 12.
        int iFramesPerSec = encoderChannel.pParams[tempNum].pstParams[0].iFramesPerSec;
        framerateTextView.setText((iFramesPerSec / 1000) + "");
        framerateSeekBar.setMax(24);
        framerateSeekBar.setProgress((iFramesPerSec / 1000) - 1);

        int iKeyFrameInterval = encoderChannel.pParams[tempNum].pstParams[0].iKeyFrameInterval;
        // The text watcher is added only in initAction, so this initial value is not
        // range-checked.
        intervalEdit.setText(iKeyFrameInterval + "");

        // Each overlay flag is tested as a mask. A box is only ever checked here, never cleared,
        // so when a flag is absent the box keeps its layout state.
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
     * 控制编码参数
     *
     * @param channelid 通道号（从1开始）
     */
    private void controlEncoding(int channelid) {
        // Builds a control command for the encoder-channel sub-method aimed at deviceId, writes
        // every pending choice into pParams[tempNum].pstParams[0], and sends the whole
        // encoderChannel as its only data item.
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL;
        command.szTargetID = deviceId;
        Log.i(TAG, "parentId--->" + deviceId);
        // Channel numbers start at 1 and target indexes start at 0, so channel 1 gives index 0.
        command.iTargetIndex = channelid - 1;
        command.stMsgContent = new BVCU_CmdMsgContent();
        encoderChannel.pParams[tempNum].pstParams[0].iVideoCodecIndex = mVideoCodePosition;
        encoderChannel.pParams[tempNum].pstParams[0].iRateControl = mRateControlPosition;
        encoderChannel.pParams[tempNum].pstParams[0].iImageSizeIndex = mImageRectIndexPosition;
        // Quality and frame rate are read back from the text views, not the seek bars. An
        // empty interval field keeps the previous key-frame interval.
        encoderChannel.pParams[tempNum].pstParams[0].iImageQuality = Integer.parseInt(qualityTextView.getText().toString());
        // This reverses the scaling in initDate, so a displayed 25 is sent as 25000.
        encoderChannel.pParams[tempNum].pstParams[0].iFramesPerSec = Integer.parseInt(framerateTextView.getText().toString()) * 1000;
        if (intervalEdit.getText().length() > 0) {
            encoderChannel.pParams[tempNum].pstParams[0].iKeyFrameInterval = Integer.parseInt(intervalEdit.getText().toString());
        }

        // The mask is rebuilt from zero out of the five boxes and replaces iOverlay, so any bits
        // other than these five flags that the device reported are not sent back.
        int overlay = 0;
        if (osdTimeCheckBox.isChecked()) {
            overlay += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TIME;
        }

        if (osdTextCheckBox.isChecked()) {
            overlay += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TEXT;
        }

        if (osdGpsCheckBox.isChecked()) {
            overlay += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_GPS;
        }

        if (osdAlarmCheckBox.isChecked()) {
            overlay += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_ALARM;
        }

        if (osdChannelCheckBox.isChecked()) {
            overlay += BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_NAME;
        }
        encoderChannel.pParams[tempNum].pstParams[0].iOverlay = overlay;
        command.stMsgContent.pData = encoderChannel;
        command.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(command);
    }

    /**
     * 控制重启设备
     */
    private void controlReStrat() {
        // The reboot command carries only the device id, with no target index and no message
        // content.
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_REBOOT;
        command.szTargetID = deviceId;
        mcu.getConnection().sendCmd(command);
    }

    /**
     * 添加action
     */
    private void initAction() {
        // The success toast is shown as soon as sendCmd returns; no reply from the device is
        // awaited.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlEncoding(channelId);
                Toast.makeText(VideoEncodingActivity.this, getString(R.string.BwSuccessfulApplication), Toast.LENGTH_SHORT).show();
            }
        });

        reStratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlReStrat();
                Toast.makeText(VideoEncodingActivity.this, getString(R.string.restartSuccess), Toast.LENGTH_SHORT).show();
                // exitApplication2 runs right after the reboot command is handed to sendCmd and
                // the toast is queued.
                mcu.exitApplication2();
            }
        });

        // Toggles the codec list. Opening it hides the other two lists and resets their arrows, so
        // at most one dropdown is open after any of these taps.
        relativeLayoutSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            }
        });

        listViewSelect1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                lAdapterSelect1.setSelectedPosition(position);
                lAdapterSelect1.notifyDataSetChanged();
                textViewSelect1.setText(listSelect1.get(position));
                imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
                listViewSelect1.setVisibility(View.GONE);
                // This is a position in the codec list, which is also the codec's index in
                // iVideoCodecAll, and controlEncoding writes it unchanged into iVideoCodecIndex.
                mVideoCodePosition = position;
            }
        });


        // Same toggle for the rate-control list, closing the codec and resolution lists when it
        // opens.
        relativeLayoutSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            }
        });

        listViewSelect2.setOnItemClickListener(new
                AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The label shown and the highlight follow the tapped row, but the value
                        // stored below is the constant, not the position.
                        lAdapterSelect2.setSelectedPosition(position);
                        lAdapterSelect2.notifyDataSetChanged();
                        textViewSelect2.setText(listSelect2.get(position));
                        imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
                        listViewSelect2.setVisibility(View.GONE);
                        // The row's label is mapped back to its rate-control constant, which
                        // controlEncoding writes into iRateControl.
                        mRateControlPosition = getRateControlValue(listSelect2.get(position));
                    }
                });


        // Same toggle for the resolution list, closing the other two when it opens.
        relativeLayoutSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            }
        });

        listViewSelect3.setOnItemClickListener(new
                AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        lAdapterSelect3.setSelectedPosition(position);
                        lAdapterSelect3.notifyDataSetChanged();
                        textViewSelect3.setText(listSelect3.get(position));
                        imageViewSelect3.setImageResource(R.drawable.listview_down_icon);
                        listViewSelect3.setVisibility(View.GONE);
                        // A position in the resolution list, which controlEncoding writes
                        // unchanged into iImageSizeIndex.
                        mImageRectIndexPosition = position;
                    }
                });

        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0..5 becomes quality 1..6 in the text view, and controlEncoding reads
                // the value back from that text.
                qualityTextView.setText((progress + 1) + "");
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

                // Progress 0..24 becomes 1..25 in the text view; controlEncoding multiplies that
                // text by 1000.
                framerateTextView.setText((progress + 1) + "");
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
     * Keeps the key-frame interval field within 1..9999 by undoing the keystroke that takes it out
     * of that range.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart, editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Stored for afterTextChanged, which range-checks the text held in temp.
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor is captured before the text is changed so that its position can be put
            // back afterwards.
            editStart = intervalEdit.getSelectionStart();
            editEnd = intervalEdit.getSelectionEnd();

            // 关键帧间隔只允许 1~9999，超出范围时撤销刚输入的字符
            if (!temp.toString().equals("") && (Integer.valueOf(temp.toString()) > 9999 || Integer.valueOf(temp.toString()) < 1)) {
                Toast.makeText(VideoEncodingActivity.this, getString(R.string.keyFrameRange), Toast.LENGTH_SHORT).show();
                // Removes the one character just before the cursor, the one just typed (the one
                // after it when the cursor is at the start). setText feeds the shortened text back
                // through this watcher.
                int deleteStart = Math.max(0, editStart - 1);
                s.delete(deleteStart, Math.max(editEnd, deleteStart + 1));
                int tempSelection = editStart;
                intervalEdit.setText(s);
                // setText replaces the field's content, so the cursor position saved before the
                // delete is applied again.
                intervalEdit.setSelection(tempSelection);
            }

        }
    };

    /**
     * 码率控制方式对应的显示文本
     */
    private String getRateControlText(int rateControl) {
        // Returns INVALID for an unknown constant and also whenever listSelect2 is empty, so it
        // depends on addList having filled that field first. Because addList always leaves at
        // least one entry, after it has run the result depends only on rateControl.
        String temp = "INVALID";
        if (listSelect2.size() > 0) {
            if (rateControl == BVCU_RATECONTROL.BVCU_RATECONTROL_CBR) {
                temp = "CBR";
            } else if (rateControl == BVCU_RATECONTROL.BVCU_RATECONTROL_VBR) {
                temp = "VBR";
            } else if (rateControl == BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR) {
                temp = "CVBR";
            }
        }
        return temp;
    }

    /**
     * 显示文本对应的码率控制方式
     */
    private int getRateControlValue(String text) {
        // The inverse of getRateControlText. The INVALID placeholder row, or any other label, maps
        // to BVCU_RATECONTROL_INVALID.
        if ("CBR".equals(text)) {
            return BVCU_RATECONTROL.BVCU_RATECONTROL_CBR;
        } else if ("VBR".equals(text)) {
            return BVCU_RATECONTROL.BVCU_RATECONTROL_VBR;
        } else if ("CVBR".equals(text)) {
            return BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR;
        }
        return BVCU_RATECONTROL.BVCU_RATECONTROL_INVALID;
    }

    /**
     * Lists each supported mode once, in the order of its first appearance, and also replaces the
     * listSelect2 field. For example, {CBR, VBR, CBR, INVALID} gives ["CBR", "VBR"].
     */
    private List<String> addList(int[] rateControlAll) {
        String addCBR = "CBR";
        String addVBR = "VBR";
        String addCVBR = "CVBR";
        boolean flagCBR = false;
        boolean flagVBR = false;
        boolean flagCVBR = false;
        listSelect2 = new ArrayList<String>();

        for (int j = 0; j < rateControlAll.length; j++) {
            // INVALID slots add nothing; values that match none of the four constants are skipped
            // as well.
            if (rateControlAll[j] == BVCU_RATECONTROL.BVCU_RATECONTROL_INVALID) {

            } else if (rateControlAll[j] == BVCU_RATECONTROL.BVCU_RATECONTROL_CBR) {
                if (!flagCBR) {
                    listSelect2.add(addCBR);
                    flagCBR = true;
                }
            } else if (rateControlAll[j] == BVCU_RATECONTROL.BVCU_RATECONTROL_VBR) {
                if (!flagVBR) {
                    listSelect2.add(addVBR);
                    flagVBR = true;
                }
            } else if (rateControlAll[j] == BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR) {
                if (!flagCVBR) {
                    listSelect2.add(addCVBR);
                    flagCVBR = true;
                }
            }
        }
        // A placeholder row means the dropdown is never empty, so getRateControlText sees a
        // non-empty list.
        if (listSelect2.isEmpty()) {
            listSelect2.add("INVALID");
        }
        return listSelect2;
    }

    /**
     * Lists each non-zero size as "WIDTHxHEIGHT" and also replaces the listSelect3 field. Because
     * zero-sized entries are dropped, a list position equals the device index only while no zero
     * entry comes before a real one, and initDate and the item click treat the two as the same.
     */
    private List<String> addImageRectList(BVCU_ImageSize[] imageRectList) {
        listSelect3 = new ArrayList<String>();
        for (BVCU_ImageSize size : imageRectList) {
            if (size.iWidth != 0 && size.iHeight != 0) {
                listSelect3.add(size.iWidth + "x" + size.iHeight);
            }
        }
        return listSelect3;
    }

    /**
     * Maps codec ids to labels in the device's order. Unrecognised ids are listed by their number
     * and only SAVCODEC_ID_NONE slots are skipped, so positions stay indexes into videoCodecAll.
     * It also replaces the listSelect1 field.
     */
    private List<String> addVideoCodecList(int[] videoCodecAll) {
        listSelect1 = new ArrayList<String>();
        for (int videoCodec : videoCodecAll) {
            if (videoCodec == SAVCodec_ID.SAVCODEC_ID_FIRST_VIDEO) {
                listSelect1.add("FIRST_VIDEO");
            } else if (videoCodec == SAVCodec_ID.SAVCODEC_ID_MJPEG) {
                listSelect1.add("MJPEG");
            } else if (videoCodec == SAVCodec_ID.SAVCODEC_ID_H264) {
                listSelect1.add("H264");
            } else if (videoCodec == SAVCodec_ID.SAVCODEC_ID_H265 || videoCodec == 1211250229) {
                // 1211250229 = 0x48323635，即 FourCC "H265"
                listSelect1.add("H265");
            } else if (videoCodec != SAVCodec_ID.SAVCODEC_ID_NONE) {
                listSelect1.add(String.valueOf(videoCodec));
            }
        }
        return listSelect1;
    }

    private class btnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is attached only to parentLayout, and this check limits it to that
            // view.
            if (v.getId() == parentLayout.getId()) {
                listViewSelect1.setVisibility(View.GONE);
                listViewSelect2.setVisibility(View.GONE);
                listViewSelect3.setVisibility(View.GONE);
                imageViewSelect1.setImageResource(R.drawable.listview_down_icon);
                imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
                imageViewSelect3.setImageResource(R.drawable.listview_down_icon);
                // Hides the soft keyboard, which may have been opened for the interval field,
                // using the tapped view's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(VideoEncodingActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    }

}
