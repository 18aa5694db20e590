/*
 * Lets the user choose a source and a target language from a two-entry list, and swap them.
 * Tapping either language label opens a bottom popup that holds a single-choice list. The popup
 * preselects the current index, and OK writes the chosen index back to the side that opened it.
 * The two indices point into languageList, and the labels show the chosen entries. A finished
 * recording is only logged.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.ListviewSelectOneAdapter;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;

public class VoiceTranslationActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener, CommonPopupWindow.ViewInterface {
    private static final String TAG = "VoiceTranslationActivity";
    private Toolbar voiceTransToolbar;
    private RecordButton recordButton;
    private Button exchangeBT;
    private TextView sourceTV;
    private TextView targetTV;
    private CommonPopupWindow popupWindow;
    private ListView languageListView;
    private ImageButton languageCancel, languageOk;
    private View languageView;
    private TextView languageTitleText;
    private ArrayList<String> languageList = new ArrayList<>();
    private ListviewSelectOneAdapter languageAdapter;
    /**
     * True when the open popup edits the source language and false when it edits the target; OK
     * reads it to decide which index to update.
     */
    private boolean sourceLanguage = false;
    /**
     * Indices into languageList, which holds two entries (0 and 1), so the defaults point at the
     * first and second entries.
     */
    private int sourceID = 0, targetID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_voice_translation);
        voiceTransToolbar = (Toolbar) findViewById(R.id.activity_translation_title_layout);
        setSupportActionBar(voiceTransToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
    }

    @Override
    public void finish() {
        // Turns back on the text hint that initData turned off for this screen.
        recordButton.setShowTextHint(true);
        super.finish();
    }

    private void initView() {
        sourceTV = (TextView) findViewById(R.id.voice_translation_source_language);
        targetTV = (TextView) findViewById(R.id.voice_translation_target_language);
        exchangeBT = (Button) findViewById(R.id.voice_translation_exchange_language);
        recordButton = (RecordButton) findViewById(R.id.voice_translation_record_button);
        // Inflated once with no parent and reused for every popup; showPopup measures it to get
        // the popup height.
        languageView = (LayoutInflater.from(VoiceTranslationActivity.this)).inflate(R.layout.popup_osd_information_view, null);
        languageListView = (ListView) languageView.findViewById(R.id.popup_osd_information_list_view);
        languageOk = (ImageButton) languageView.findViewById(R.id.popup_osd_information_view_ok);
        languageCancel = (ImageButton) languageView.findViewById(R.id.popup_osd_information_view_cancel);
        languageTitleText = (TextView) languageView.findViewById(R.id.popup_title_text);
    }

    private void initData() {
        recordButton.setShowTextHint(false);
        recordButton.setOnFinishedRecordListener(this);
        initStartActivityList();
        sourceTV.setOnClickListener(this);
        targetTV.setOnClickListener(this);
        exchangeBT.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // Shares languageList, so the adapter sees the entries added just above.
        languageAdapter = new ListviewSelectOneAdapter(VoiceTranslationActivity.this, languageList);
        languageListView.setAdapter(languageAdapter);
        languageCancel.setOnClickListener(this);
        languageOk.setOnClickListener(this);
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlighted row changes here; nothing is saved until OK is pressed.
                languageAdapter.setSelectIndex(position);
                languageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initStartActivityList() {
        languageList.add(getString(R.string.LanguageChinese));
        languageList.add(getString(R.string.LanguageEnglish));
    }

    public void showPopup(final View view) {
        // Stops a second popup from being built while one is shown; OK and Cancel set the field to
        // null so that the next open builds a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // The view must be measured before its measured height is used as the popup height below.
        Utils.measureWidthAndHeight(view);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, view.getMeasuredHeight())
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.BwAnimUp)
                .setViewOnclickListener(this)
                .create();
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Always returns false, even after handling the home button.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == sourceTV.getId()) {
            sourceLanguage = true;
            languageTitleText.setText(R.string.SourceLanguage);
            languageAdapter.setSelectIndex(sourceID);
            // Setting the adapter again refreshes the list so that it shows the preselected index.
            languageListView.setAdapter(languageAdapter);
            showPopup(languageView);
        } else if (view.getId() == targetTV.getId()) {
            sourceLanguage = false;
            languageTitleText.setText(R.string.TargetLanguage);
            languageAdapter.setSelectIndex(targetID);
            languageListView.setAdapter(languageAdapter);
            showPopup(languageView);
        } else if (view.getId() == exchangeBT.getId()) {
            // Swaps the two indices, turning 0 and 1 into 1 and 0, and then relabels both sides.
            int i = sourceID;
            sourceID = targetID;
            targetID = i;
            sourceTV.setText(languageList.get(sourceID) + "");
            targetTV.setText(languageList.get(targetID) + "");
        } else if (view.getId() == languageCancel.getId()) {
            // popupWindow is set only by showPopup, and these buttons sit inside the popup, so it
            // exists when they are clicked.
            popupWindow.dismiss();
            popupWindow = null;
        } else if (view.getId() == languageOk.getId()) {
            if (sourceLanguage) {
                sourceID = languageAdapter.getSelectIndex();
                sourceTV.setText(languageList.get(sourceID) + "");
            } else {
                targetID = languageAdapter.getSelectIndex();
                targetTV.setText(languageList.get(targetID) + "");
            }
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onFinishedRecord(String audioPath, int time) {
        Log.i(TAG, "path=" + audioPath);
        Log.i(TAG, "time=" + time);
    }

    @Override
    public void getChildView(View view, int layoutResId) {

    }
}
