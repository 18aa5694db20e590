/*
 * Lists the devices from the session's channel list and lets the user view and set a decryption
 * key for each one. Rows are built from the session, and each row's stored key is loaded from the
 * key database. If a device has no database row yet, one is created with an empty key. Typing in
 * the search box filters the displayed list against the full list. A device-list broadcast
 * rebuilds both lists. Tapping a row opens a dialog whose key goes to the in-memory row, the
 * database and, when connected, the connection.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivibex.adapter.AudioVideoDecryptAdapter;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DecryptKeyEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DecryptKeyDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频解密设置界面
 */
public class AudioVideoDecryptActivity extends MainBaseActivity implements AdapterView.OnItemClickListener {

    private static String TAG = AudioVideoDecryptActivity.class.getSimpleName();

    private MCUApplication mcu;
    private EditText searchEdit;
    private ListView deviceList;
    private AudioVideoDecryptAdapter decryptAdapter;
    private Toolbar audioVideoDecryptToolbar;

    /**
     * List the adapter displays; the adapter was given this instance, so it is only ever cleared
     * and refilled in place, never reassigned.
     */
    protected ArrayList<DecryptKeyEntity> mDeviceList = new ArrayList<>();
    /**
     * Full, unfiltered list rebuilt by setDeviceData; search results are drawn from it and an
     * empty search restores it, sharing the same entity objects with mDeviceList.
     */
    protected ArrayList<DecryptKeyEntity> tempDeviceList = new ArrayList<>();
    private MCUDBHelper dbHelper;
    private DecryptKeyDBTools dbTools;

    //设备列表广播接收器
    private Receiver mReceiver;
    /**
     * Latest channel list read from the session, replaced on creation and on every device-list
     * broadcast.
     */
    protected List<BVCU_PUChannelInfo> PUChannelInfo = null;

    /**
     * dbTools must exist before initAction runs, because setDeviceData looks up each device's
     * stored key through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mcu = (MCUApplication) getApplicationContext();
        if (dbHelper == null) {
            dbHelper = new MCUDBHelper(this);
        }
        dbTools = new DecryptKeyDBTools(dbHelper);
        setContentView(R.layout.activity_audio_video_decrypt);
        audioVideoDecryptToolbar = findViewById(R.id.audio_video_decrypt_title);
        setSupportActionBar(audioVideoDecryptToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initData();
        initAction();
    }

    /**
     * Binds the adapter to mDeviceList while the list is still empty; initAction fills it
     * afterwards.
     */
    private void initData() {
        searchEdit = findViewById(R.id.decrypt_info_device_list_search_edit);
        deviceList = findViewById(R.id.decrypt_device_list); //获取设备列表
        decryptAdapter = new AudioVideoDecryptAdapter(getApplicationContext(),mDeviceList);//设备列表适配器
        deviceList.setAdapter(decryptAdapter);
    }

    /**
     * If a connection exists, a device query is sent. The list is then filled at once from the
     * session's current channel list rather than waiting for a reply.
     */
    private void initAction() {
        deviceList.setOnItemClickListener(this);
        if(mcu.getConnection() != null){
            mcu.getmCmdManager().QueryPUListByParam( 1, 0, 0,mcu.getConnection().getIQueryResponse());
        }
        PUChannelInfo = mcu.getSession().getPuChannelInfos();
        setDeviceData(PUChannelInfo);
        decryptAdapter.notifyDataSetChanged();
        registerReceiver();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the full list; otherwise the list is replaced by substring
                // matches, e.g. "12" keeps a device numbered "PU_1234".
                String keywords = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keywords)){
                    mDeviceList.clear();
                    mDeviceList.addAll(tempDeviceList);
                }else{
                    mDeviceList.clear();
                    mDeviceList.addAll(getSearchList(keywords));
                }
                decryptAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 搜索后的设备列表
     */
    private ArrayList<DecryptKeyEntity> getSearchList(String keyword) {
        // Matching is case-sensitive and checks both the displayed title and the full device
        // number, prefix included.
        ArrayList<DecryptKeyEntity> deviceList = new ArrayList<>();
        for (DecryptKeyEntity entity : tempDeviceList) {
            if (entity.getOutlineTitle().contains(keyword) || entity.getDeviceNumber().contains(keyword)){
                deviceList.add(entity);
            }
        }
        return deviceList;
    }

    /**
     * Listens for the "com.mivibex.deviceList" action; the receiver is unregistered in onDestroy.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.deviceList");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Falls back to the ID when the name is null or only whitespace, so a name of "  " shows
     * szPUID instead.
     */
    private String getDeviceElementTitle(BVCU_PUChannelInfo infoEntity) {
        String deviceElementTitle;
        if (infoEntity.szPUName == null || infoEntity.szPUName.trim().isEmpty()){
            deviceElementTitle = infoEntity.szPUID;
        }else{
            deviceElementTitle = infoEntity.szPUName;
        }
        return deviceElementTitle;
    }

    /**
     * Clears both lists, then fills tempDeviceList in two passes and copies it into mDeviceList;
     * an empty channel list leaves both empty.
     */
    private void setDeviceData(List<BVCU_PUChannelInfo> PUChannelInfo) {
        mDeviceList.clear();
        tempDeviceList.clear();
        if (PUChannelInfo.size() > 0) {
            //先添加在线设备
            for(int i = 0; i < PUChannelInfo.size(); i ++){
                BVCU_PUChannelInfo infoEntity = PUChannelInfo.get(i);
                if (infoEntity.iOnlineStatus != 0) {
                    DecryptKeyEntity newEntity = new DecryptKeyEntity();
                    newEntity.setOutlineTitle(getDeviceElementTitle(infoEntity));
                    newEntity.setOnlineStatus(infoEntity.iOnlineStatus);
                    newEntity.setDeviceNumber(infoEntity.szPUID);
                    setDecryptKey(newEntity);
                    tempDeviceList.add(newEntity);
                }
            }
            // The second pass takes entries whose status is not 1. The first pass took those with
            // a nonzero status, which orders online devices ahead of offline ones.
            for(int i = 0; i < PUChannelInfo.size(); i ++){
                BVCU_PUChannelInfo infoEntity = PUChannelInfo.get(i);
                if (infoEntity.iOnlineStatus != 1) {
                    DecryptKeyEntity newEntity = new DecryptKeyEntity();
                    newEntity.setOutlineTitle(getDeviceElementTitle(infoEntity));
                    newEntity.setOnlineStatus(infoEntity.iOnlineStatus);
                    newEntity.setDeviceNumber(infoEntity.szPUID);
                    setDecryptKey(newEntity);
                    tempDeviceList.add(newEntity);
                }
            }
            mDeviceList.addAll(tempDeviceList);
        }
    }

    /**
     * 设置解密密钥
     */
    private void setDecryptKey(DecryptKeyEntity decryptKeyEntity) {
        // The key database is keyed by the number with "PU_" removed, e.g. "PU_0001" is looked up
        // as "0001"; an empty device number leaves the key unset.
        String deviceNumber = decryptKeyEntity.getDeviceNumber();
        if (!TextUtils.isEmpty(deviceNumber)) {
            deviceNumber = deviceNumber.replace("PU_", "");
            DecryptKeyEntity deviceEntity = dbTools.query(deviceNumber);
            // An empty device number in the query result means no stored row. A row with an empty
            // key is inserted so later updates from the dialog have a record to change.
            if (TextUtils.isEmpty(deviceEntity.getDeviceNumber())) {
                dbTools.insert(deviceNumber, "");
                decryptKeyEntity.setDecryptKey("");
            } else {
                decryptKeyEntity.setDecryptKey(deviceEntity.getDecryptKey());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Undoes onCreate's setup: the receiver registered in initAction is removed and the database
     * helper is closed.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        dbTools.close();
        super.onDestroy();
    }

    /**
     * position indexes mDeviceList, the possibly filtered list the adapter shows, not
     * tempDeviceList.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        audioVideoDecryptAction(mDeviceList.get(position).getDeviceNumber(),
                mDeviceList.get(position).getDecryptKey());
    }

    /**
     * Rebuilds both lists from the session on each device-list broadcast, so the display shows
     * every device again even if search text is present.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PUChannelInfo = mcu.getSession().getPuChannelInfos();
            setDeviceData(PUChannelInfo);
            decryptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 音视频解密操作
     */
    private void audioVideoDecryptAction(final String deviceID, String decryptKey){
        // Shows the device number with "PU_" and "UA_" removed in a read-only field and prefills
        // the current key.
        LayoutInflater inflater = getLayoutInflater();
        View decryptView = inflater.inflate(R.layout.dialog_audio_video_decrypt, (ViewGroup) findViewById(R.id.dialog_audio_video_decrypt_layout));
        EditText deviceIDEdit = decryptView.findViewById(R.id.dialog_audio_video_decrypt_id_edit);
        final EditText audioVideoDecryptionEdit = decryptView.findViewById(R.id.audio_video_decrypt_edit);
        deviceIDEdit.setText(deviceID.replace("PU_", "").replace("UA_",""));
        deviceIDEdit.setEnabled(false);
        audioVideoDecryptionEdit.setText(decryptKey);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.DecryptionKeySettings);
        builder.setView(decryptView); //设置文本输入框内容
        builder.setPositiveButton(getString(R.string.BW_OK), null);
        builder.setNegativeButton(getString(R.string.BwCancel), null);
        final AlertDialog decryptDialog = builder.create();
        decryptDialog.show();
        // The OK listener is attached after show(), replacing the builder's null listener. This
        // keeps the dialog open on invalid input instead of closing automatically.
        Button okButton = decryptDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String decryptKey = audioVideoDecryptionEdit.getText().toString();
                // Only an empty key (clearing it) or one of exactly 16 characters is accepted;
                // e.g. a 15-character entry falls to the else branch.
                if (TextUtils.isEmpty(decryptKey) || decryptKey.length() == 16) {
                    // Matches on the full device number with prefix. Updating the shared entity
                    // also changes tempDeviceList, so the key survives clearing the search.
                    for (DecryptKeyEntity decryptKeyEntity : mDeviceList) {
                        if (decryptKeyEntity.getDeviceNumber().equals(deviceID)) {
                            decryptKeyEntity.setDecryptKey(decryptKey);
                            String deviceNumber = decryptKeyEntity.getDeviceNumber().replace("PU_", "");  //将PU_XXXXXXXX转换为XXXXXXXX
                            dbTools.update(deviceNumber, decryptKey);
                            if (mcu.getConnection() != null) {
                                mcu.getConnection().decrypt(deviceNumber,decryptKey);
                            }
                        }
                    }
                    decryptAdapter.notifyDataSetChanged();  //刷新适配器
                    decryptDialog.dismiss();
                } else {
                    // On rejection the dialog stays open, the soft keyboard is toggled back and a
                    // toast explains the rule.
                    InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethod.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); //显示软键盘
                    ToastUtils.showToast(AudioVideoDecryptActivity.this, getString(R.string.DecryptionKeyToast));
                }
            }
        });
    }

}
