/*
 * Language picker, opened with LanguageMark on first use. The list position of each language is
 * saved as the language value, and the saved choice is preselected. The list and its frame are
 * sized to 80% of the screen. A tap stores the language and a map choice, then hands off to
 * Utils.splashLanguageStart.
 */
package com.mivibex.mcu;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.MPUDefaultDevice;
import com.mivibex.common.SharedTools;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.FrameView;

public class SplashLanguageActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
    private final String Baidu_Map = "0";
    private final String Google_Map = "1";
    private boolean bMark;
    private MCUApplication mcu;
    private ListView languageListView;
    private FrameView frameView;
    private SharedPreferences share;
    private SharedTools sharedTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // True only when SplashActivity sends a first-use launch; passed on to the post-init and
        // start helpers.
        bMark = getIntent().getBooleanExtra("LanguageMark",false);//第一次启动标识
        mcu = (MCUApplication)getApplication();
        share = getSharedPreferences(getString(R.string.MCUShareXML), MODE_PRIVATE);
        sharedTools = mcu.getSharedTools();
        initView();
        initData();
    }
    private void initView() {
        languageListView = (ListView)findViewById(R.id.splash_language_activity_language_list);
        frameView = (FrameView) findViewById(R.id.splash_language_activity_language_frameView);
    }
    private void initData() {
        // Order matters: the saved language value is the index here, for example "2" for English,
        // so reordering changes what stored values mean.
        String[] languages = new String[]{
                getString(R.string.SimplifiedChinese),
                getString(R.string.TraditionalChinese),
                getString(R.string.English),
                getString(R.string.Russian),
                getString(R.string.Kazakh),
                getString(R.string.Portuguese),
                getString(R.string.Hebrew),
                getString(R.string.Arabic),
                getString(R.string.Indonesian),
                getString(R.string.Spanish),
                getString(R.string.Vietnamese),
                getString(R.string.Serbian),
                getString(R.string.French),
                getString(R.string.Japanese)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, languages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((CheckedTextView) view).setTextColor(Color.WHITE);
                return view;
            }
        };
        languageListView.setAdapter(adapter);
        frameView.setmFrameColor(0xFF6B8E23);
        frameView.setmStrokeWidth(2);
        frameView.invalidate();
        String language = share.getString(getString(R.string.KeyLanguage),"-1");
        // "-1" means nothing has been saved. Any other value is parsed as a row index, and a
        // non-numeric value would throw NumberFormatException.
        if (!"-1".equals(language)) {
            languageListView.setItemChecked(Integer.parseInt(language),true);
        }
        languageListView.setOnItemClickListener(this);
        MPUDefaultDevice defaultDevice = new MPUDefaultDevice(SplashLanguageActivity.this);
        // The default device number is stored as lowercase hex, for example 255 becomes "ff".
        mcu.getMcuShareDate().setDeviceID(Integer.toHexString(defaultDevice.getIntDefaultDevice()));
        DeviceManager.splashLanguagePostInitOperation(this,bMark);
    }
    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateUI();
    }
    /**
     * Sizes both views to 80% of the current display. It runs on resume and on configuration
     * change, so rotation resizes them; for example 1280×720 gives 1024×576.
     */
    private void updateUI() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) languageListView.getLayoutParams();
        params.width = (int)(dm.widthPixels *.8);
        params.height = (int)(dm.heightPixels * .8);
        languageListView.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
        params1.width = (int)(dm.widthPixels *.8);
        params1.height = (int)(dm.heightPixels * .8);
        frameView.setLayoutParams(params1);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = share.edit();
        String value = String.valueOf(position);
        // Positions 0 and 1, the two Chinese entries, or a device without the Google service
        // framework get map key "0"; all others get "1", which SplashActivity routes to
        // GoogleMapActivity.
        if (value.equals("0")||value.equals("1")||!BVCommonUtils.hasGoogleServiceFramework(this)){
            editor.putString(getApplicationContext().getString(R.string.KeyMap),"0");//"china"
        }else {
            editor.putString(getApplicationContext().getString(R.string.KeyMap),"1");//"google"
        }
        editor.putString(getApplicationContext().getString(R.string.KeyLanguage),value);
        // commit writes synchronously, so the new values are on disk before the shared tools copy
        // is updated and the next screen starts.
        editor.commit();
        sharedTools.setShareString(getString(R.string.KeyLanguage),value);
        //启动
        Utils.splashLanguageStart(mcu, this, bMark);
    }
    @Override
    public void finish() {
        super.finish();
        // Runs after finish so the TTS language follows the choice just saved.
        TTSManager.setLanguage(this);
    }
}
