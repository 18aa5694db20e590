/*
 * Shows the settings screen, stored in the shared preferences file named by R.string.MCUShareXML.
 * It loads the entries from R.xml.perference2, hides the VPN login entry and, in one case, the
 * primary tab entry, and listens for changes to the preview, language and map lists. A language
 * change is also written through SharedTools and announced with the "mcu.language.refresh"
 * broadcast. Picking English on a device with the Google service framework switches the stored map
 * choice to Google as well.
 */
package com.mivibex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class SetFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    private MCUApplication mcu;
    private ListPreference language;
    private PreferenceScreen systemSettingPreference;//系统设置
    private PreferenceScreen videoAudioSettingPreference;//视频音频
    private PreferenceScreen storageSettingPreference;//文件存储
    private PreferenceScreen primaryTab;
    private Context context;
    /**
     * Compared as a string with the value picked in the language list.
     */
    private final String Language_English = "2";
    private SharedTools sharedTools;
    private PreferenceScreen vpnLoginTab;
    private ListPreference map;
    private PreferenceScreen updatePreference;
    /**
     * Compared as a string with the value picked in the map list, and written as the map choice
     * when English is chosen.
     */
    private final String Google_Map = "1";
    private ListPreference videoPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        sharedTools = new SharedTools(getActivity());
        // The file name and mode must be set before addPreferencesFromResource, so the loaded
        // entries read and write this file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(context.getString(R.string.MCUShareXML));
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.perference2);
        mcu = (MCUApplication) getActivity().getApplication();
        videoPreview = (ListPreference) findPreference("preview");
        language = (ListPreference) findPreference("KeyLanguage");
        map = (ListPreference) findPreference("KeyMap");
        updatePreference = (PreferenceScreen) findPreference("Updated");
        storageSettingPreference = (PreferenceScreen) findPreference("StorageSetting");
        systemSettingPreference = (PreferenceScreen) findPreference("SystemSetting");
        videoAudioSettingPreference = (PreferenceScreen) findPreference("VideoAudioSetting");
        primaryTab = (PreferenceScreen) findPreference("PrimaryTab");
        vpnLoginTab = (PreferenceScreen) findPreference("VPNLogin");
        videoPreview.setOnPreferenceChangeListener(this);
        language.setOnPreferenceChangeListener(this);
        map.setOnPreferenceChangeListener(this);

        // The primary tab entry is removed only when sameVersionForMCUPro is true. The VPN login
        // entry below is removed in every case.
        if (PrimaryActivity.sameVersionForMCUPro()) {
            PreferenceScreen root = getPreferenceScreen();
            root.removePreference(primaryTab);
        }
        PreferenceScreen root = getPreferenceScreen();
        root.removePreference(vpnLoginTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_up_layout, null);
    }

    private void sendLanguageRefreshBroadCast() {
        Intent intent = new Intent();
        intent.setAction("mcu.language.refresh");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == videoPreview) {
            Integer.parseInt(String.valueOf(newValue));
        }
        // 更换语言
        if (preference == language) {
            String value = String.valueOf(newValue);
            sharedTools.setShareString(getString(R.string.KeyLanguage), value);
            // The map choice changes only when English is chosen and the Google service framework
            // is present.
            if (Language_English.equals(value) && BVCommonUtils.hasGoogleServiceFramework(getActivity())) {
                sharedTools.setShareString(getString(R.string.KeyMap), Google_Map);
            }
            // Returning true lets the list preference store the new language as well.
            sendLanguageRefreshBroadCast();
            return true;
        }

        // 配置地图
        if (preference == map) {
            String value = String.valueOf(newValue);
            // Without the Google service framework, picking Google shows a toast and skips the
            // SharedTools write. The final return true still accepts the change for the list
            // preference.
            if (Google_Map.equals(value) && !BVCommonUtils.hasGoogleServiceFramework(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.google_toast), Toast.LENGTH_LONG).show();
            } else {
                sharedTools.setShareString(getString(R.string.KeyMap), value);
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves click handling to the framework.
        return false;
    }
}
