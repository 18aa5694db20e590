/*
 * Shows a red warning dialog that lists device alarm entries taken from the application object,
 * when it is started with KEY_TYPE set to TYPE_DEVICE_EVENT_SOURCE. onCreate runs initView,
 * initData and initAction in that order, because initAction registers listeners on the adapter
 * that initData builds. Tapping an entry's image opens a video preview screen for that entry, or
 * shows a toast if the device is not online. Deleting entries updates the list, and removing the
 * last one tells the primary activity to update its alarm image.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.NoticeEventSourceAdapter;
import com.mivibex.common.Utils;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

/**
 * 告警提示页面
 */
public class NoticeActivity extends MainBaseActivity implements View.OnClickListener, NoticeEventSourceAdapter.OnClickListener {

    /**
     * Extra keys read by this screen and also put on the intent it starts, so the preview screen
     * receives the same type and the selected entry.
     */
    public static final String KEY_DATA = "key_data";
    public static final String KEY_TYPE = "key_type";

    public static final String TYPE_DEVICE_EVENT_SOURCE = "device_event_source";

    private MCUApplication mcu;
    private LinearLayout linearLayout;
    private Button btnCancel;
    private TextView titleText, detailText, detailText2;
    private ListView eventSourceListView;
    private NoticeEventSourceAdapter eventSourceAdapter;
    private ArrayList<NoticeEventSourceEntity> eventSourceList = new ArrayList<>();

    /**
     * Replaced in initData by the KEY_TYPE extra; only TYPE_DEVICE_EVENT_SOURCE fills the list and
     * styles the dialog.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        mcu = (MCUApplication) getApplicationContext();

        initView();
        initData();
        initAction();
    }

    private void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.notice_activity_layout);
        btnCancel = (Button) findViewById(R.id.notice_activity_btn_cancel);
        titleText = (TextView) findViewById(R.id.notice_activity_title);
        detailText = (TextView) findViewById(R.id.notice_activity_detail_text_one);
        detailText2 = (TextView) findViewById(R.id.notice_activity_detail_text_two);
        eventSourceListView = (ListView) findViewById(R.id.notice_activity_list_view);
    }

    private void initData() {
        // getStringExtra returns null when the extra is missing, so callers must always pass
        // KEY_TYPE.
        type = getIntent().getStringExtra(KEY_TYPE);
        if (type.equals(TYPE_DEVICE_EVENT_SOURCE)) {
            eventSourceList = mcu.getNoticeEventSourceEntities();
            eventSourceAdapter = new NoticeEventSourceAdapter(this, eventSourceList);
            eventSourceListView.setAdapter(eventSourceAdapter);

            linearLayout.setBackgroundResource(R.drawable.view_radius_red);
            titleText.setText(getString(R.string.warning));
            titleText.setTextColor(getResources().getColor(R.color.bw_red));
            detailText2.setText(getString(R.string.Equipment_alarm));
            detailText2.setTextColor(Color.RED);
        }
    }

    private void initAction() {
        btnCancel.setOnClickListener(this);
        // Sends image and delete clicks from list rows to onImageClick and onDeleteClick below.
        eventSourceAdapter.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent is delivered to this existing instance; it reloads the alarm list
        // from the application and asks the adapter to redraw.
        eventSourceList = mcu.getNoticeEventSourceEntities();
        eventSourceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnCancel.getId()) {
            finish();
        }
    }

    @Override
    public void onImageClick(int position, String type) {
        // The adapter passes a string, and the session uses it to look up channel info; a nonzero
        // iOnlineStatus counts as online, and anything else shows the offline toast.
        BVCU_PUChannelInfo info = mcu.getSession().findPUChannelInfo(type);
        if (info != null && info.iOnlineStatus != 0) {
            // Any main screen that is already open is finished first, so the screen started below
            // is created fresh with the new extras.
            if (mcu.getMainActivity() != null) {
                mcu.getMainActivity().finish();
            }
            if (mcu.getMainActivityT6A() != null) {
                mcu.getMainActivityT6A().finish();
            }
            Intent intent;
            // Landscape preview layout goes to MainActivityT6A when Utils.isPortraitMainActivity
            // is true and to MainActivity otherwise; the vertical preview closes its open instance
            // and starts a new one.
            if (mcu.getMcuShareDate().isLandscapePreviewLayout()) {
                if (Utils.isPortraitMainActivity()) {
                    intent = new Intent(this, MainActivityT6A.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
            } else {
                if (mcu.getPreviewVideoVerticalActivity() != null) {
                    mcu.getPreviewVideoVerticalActivity().finish();
                }
                intent = new Intent(this, PreviewVideoVerticalActivity.class);
            }
            // KEY_DATA carries the entity at the tapped position, and this dialog finishes after
            // handing it on.
            intent.putExtra(KEY_TYPE, TYPE_DEVICE_EVENT_SOURCE);
            intent.putExtra(KEY_DATA, eventSourceList.get(position));
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.device_offline), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteClick(int position, String type) {
        // position is an index into eventSourceList, which initData got from the application
        // object.
        eventSourceList.remove(position);
        eventSourceAdapter.notifyDataSetChanged();
        // Once the list is empty, the primary activity is asked to change its alarm image.
        if (eventSourceList.size() <= 0) {
            if (mcu != null && mcu.getPrimaryActivity() != null) {
                mcu.getPrimaryActivity().changeEventSourceImage();
            }
        }
    }
}
