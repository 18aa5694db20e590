/*
 * Lets the user bind hardware keys to five functions (video record, audio record, photo, PTT,
 * SOS), each as a short or a long press. onKeyDown, onKeyUp and onKeyLongPress decide the press
 * type, store it in isLongPress and open a single-choice dialog. The choice is written into the
 * KeyCodeConfigEntity held by the MPU application's shared data, and the on-screen list is rebuilt
 * from that entity. On finish the bindings are turned into PhlKeyEvent entries for PhlMgr and
 * saved as JSON in shared storage. The back key is always passed to the base class.
 */
package com.mivibex.mcu;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.common.ColorUtils;
import com.mivibex.entity.KeyCodeConfigEntity;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyConfigActivity extends MainBaseActivity {
    private MPUApplication          mpu;
    private MCUApplication          mcu;
    private ListView                keyListView;
    private ArrayAdapter<String>    arrayAdapter;
    /**
     * Display rows in the same order as dialog items 0 to 4; the adapter holds this exact list, so
     * it is refilled in place and never reassigned.
     */
    private List<String>            keyList = new ArrayList<>();
    private TextView                textView;

    private Toolbar                 keyConfigToolbar;
    private TextView                resetText;

    /**
     * Press type of the key that opened the current dialog: onKeyUp sets it false, onKeyLongPress
     * sets it true, and the dialog handler, getIndexByCode, clearLastKeyCode and checkAndAction
     * all read it.
     */
    private boolean                 isLongPress = false;
    /**
     * Per key code, whether a repeated down event has arrived since that key's first down; entries
     * are never removed, only overwritten on the next press.
     */
    private Map<Integer,Boolean>    keyLongMap = new HashMap<>() ;
    /**
     * The key selection dialog now on screen, kept so that a new press can dismiss it before
     * another opens.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        //获得MCU_APP
        mcu = (MCUApplication) this.getApplication();
        //获得MPU_APP
        mpu  = mcu.getMPUApplication();
        //加载 KeyConfig 布局
        setContentView(R.layout.activity_key_config_layout);
        //设置 ToolBar
        keyConfigToolbar = (Toolbar) findViewById(R.id.key_config_layout);
        setSupportActionBar(keyConfigToolbar);
        //不显示 Title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //设置Home按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //初始化数据
        initView();
        //初始化消息提示
        Toast toast = Toast.makeText(this,getString(R.string.PressToConfig),Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    private void initView() {
        //设备信息
        textView = (TextView)findViewById(R.id.model_id);
        textView.setText("MODEL："+ Build.MODEL);

        //初始化ListView
        keyListView = (ListView)findViewById(R.id.key_listView_id);
        //更新列表数据
        updateKeyCodeDate();
        // updateKeyCodeDate has already filled keyList; later refreshes clear and refill the same
        // list and then call notifyDataSetChanged.
        arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,keyList);
        keyListView.setAdapter(arrayAdapter);

        //重置按钮
        resetText = (TextView)findViewById(R.id.key_config_toolbar_reset_text);
        resetText.setOnClickListener((View.OnClickListener) v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(KeyConfigActivity.this);
            builder.setTitle(getString(R.string.ResetReminder));
            builder.setMessage(getString(R.string.ResetAllKeyConfiguration));
            builder.setPositiveButton(getString(R.string.BW_OK), (di, i) -> {
                // Replaces every binding with a fresh default entity; nothing reaches PhlMgr or
                // shared storage until finish runs.
                mpu.getMpuShareDate().setKeyCodeConfigEntity(new KeyCodeConfigEntity());
                updateKeyCodeDate();
                arrayAdapter.notifyDataSetChanged();
            });
            AlertDialog dialog = builder.create();
            // Returning true consumes every key except back while the dialog is open, so those
            // presses never reach onKeyDown; back stays unhandled and follows the dialog's default
            // handling.
            dialog.setOnKeyListener((di, keyCode, event) -> (keyCode != KeyEvent.KEYCODE_BACK));
            dialog.show();
        });
    }

    /**
     * 描述列表的数据
     */
    private void updateKeyCodeDate(){
        // Each row is a label, the stored key code and a press-type suffix; an unbound function
        // shows key code 0 and an empty suffix.
        keyList.clear();
        KeyCodeConfigEntity keyCodeConfigEntity = mpu.getMpuShareDate().getKeyCodeConfigEntity();
        keyList.add(this.getString(R.string.VideoRecord)+" keyCode : "+keyCodeConfigEntity.getVideoKeyCode()+ getEventTypeStr(0));
        keyList.add(this.getString(R.string.AudioRecord)+" keyCode : "+keyCodeConfigEntity.getAudioKeyCode()+ getEventTypeStr(1));
        keyList.add(this.getString(R.string.BwTakePhoto)+" keyCode : "+keyCodeConfigEntity.getPhotoKeyCode()+ getEventTypeStr(2));
        keyList.add("PTT keyCode : "+keyCodeConfigEntity.getPttKeyCode()+ getEventTypeStr(3));
        keyList.add("SOS keyCode : "+keyCodeConfigEntity.getSosKeyCode()+ getEventTypeStr(4));
    }

    /**
     * 判断每个事件是否长按
     */
    private String getEventTypeStr(int way) {
        // way is the row index, 0 to 4. A non-zero key code gives a tab-indented "keyEvent:" label
        // for long or short; code 0 or any other way value gives an empty string.
        KeyCodeConfigEntity keyCodeConfigEntity = mpu.getMpuShareDate().getKeyCodeConfigEntity();
        switch (way){
            case 0:
                if(keyCodeConfigEntity.getVideoKeyCode() != 0){
                    return "\t\t\t\t" + "keyEvent: "+( keyCodeConfigEntity.isVideoLongPress() ? getString(R.string.LongPress)  : getString(R.string.ShortPress));
                }
                break;
            case 1:
                if(keyCodeConfigEntity.getAudioKeyCode() != 0){
                    return "\t\t\t\t" + "keyEvent: "+(keyCodeConfigEntity.isAudioLongPress() ? getString(R.string.LongPress)  : getString(R.string.ShortPress));
                }
                break;
            case 2:
                if(keyCodeConfigEntity.getPhotoKeyCode() != 0){
                    return "\t\t\t\t" + "keyEvent: "+(keyCodeConfigEntity.isPhotoLongPress() ? getString(R.string.LongPress)  : getString(R.string.ShortPress));
                }
                break;
            case 3:
                if(keyCodeConfigEntity.getPttKeyCode() != 0){
                    return "\t\t\t\t" + "keyEvent: "+(keyCodeConfigEntity.isPTTLongPress() ? getString(R.string.LongPress)  : getString(R.string.ShortPress));
                }
                break;
            case 4:
                if(keyCodeConfigEntity.getSosKeyCode() != 0){
                    return "\t\t\t\t" + "keyEvent: "+(keyCodeConfigEntity.isSOSLongPress() ? getString(R.string.LongPress)  : getString(R.string.ShortPress));
                }
                break;
            default:
                break;
        }
        return "";
    }

    //返回按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is ignored and false is always returned; the home arrow leaves through
        // the overridden finish, which saves the bindings.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode,event);
        }
        // The first down event starts tracking so the framework can later call onKeyLongPress for
        // this key, and marks the key as not repeated. A held key sends repeats that mark it true,
        // so its release opens no second dialog. A quick tap stays false, and onKeyUp opens the
        // short-press dialog.
        if (event.getRepeatCount() == 0) {
            event.startTracking();
            keyLongMap.put(keyCode,false);
        } else {
            keyLongMap.put(keyCode,true);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode,event);
        } else if (keyLongMap.containsKey(keyCode) && !keyLongMap.get(keyCode)) {
            isLongPress = false;
            showSelectDialog(keyCode);
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Set before the dialog opens, so the chosen function is bound as a long press.
        isLongPress = true;
        showSelectDialog(keyCode);
        return true;
    }

    private void showSelectDialog(int keyCode) {
        // Closes any earlier dialog so only one selection dialog is open at a time.
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(KeyConfigActivity.this);
        builder.setTitle(getString(R.string.KeyConfiguration));
        // Items 0 to 5 match the switch cases below and the indexes from getIndexByCode; -1 leaves
        // no item checked.
        builder.setSingleChoiceItems(new String[]{getString(R.string.VideoRecord),getString(R.string.AudioRecord), getString(R.string.BwTakePhoto),"PTT","SOS",getString(R.string.ClearFunction)},getIndexByCode(keyCode),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // checkAndAction resolves conflicts between press types using the old state.
                // clearLastKeyCode then frees whichever function holds this key with the same
                // press type, so the binding moves instead of being duplicated. For example, key
                // 131 short-bound to photo, pressed short and set to video: photo drops to 0 and
                // video becomes 131 short. Item 5 stops here and leaves the key cleared.
                checkAndAction(i, keyCode);
                clearLastKeyCode(keyCode);
                switch (i) {
                    case 0:
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setVideoKeyCode(keyCode);
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setVideoLongPress(isLongPress);
                        break;
                    case 1:
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setAudioKeyCode(keyCode);
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setAudioLongPress(isLongPress);
                        break;
                    case 2:
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setPhotoKeyCode(keyCode);
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setPhotoLongPress(isLongPress);
                        break;
                    case 3:
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setPttKeyCode(keyCode);
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setPTTLongPress(isLongPress);
                        break;
                    case 4:
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setSosKeyCode(keyCode);
                        mpu.getMpuShareDate().getKeyCodeConfigEntity().setSOSLongPress(isLongPress);
                        break;
                    case 5:
                    default:
                        break;
                }
                // Rebuilds the rows from the updated entity so the list shows the new binding at
                // once.
                updateKeyCodeDate();
                arrayAdapter.notifyDataSetChanged();
                if (di != null) {
                    di.dismiss();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.BwCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (di != null) {
                    di.dismiss();
                }
            }
        });
        dialog = builder.create();
        // Same rule as the reset dialog: other keys are consumed, back is not.
        dialog.setOnKeyListener((di, pressedKeyCode, event) -> (pressedKeyCode != KeyEvent.KEYCODE_BACK));
        dialog.show();
    }

    /**
     * Checks the functions in a fixed order and returns the first whose key code and press type
     * both match the current press. For example, key 24 bound as SOS long and pressed long gives
     * 4; the same key pressed short gives -1 unless another function holds it as a short press.
     */
    private int getIndexByCode(int keyCode) {
        KeyCodeConfigEntity keyCodeConfigEntity = mpu.getMpuShareDate().getKeyCodeConfigEntity();
        if (keyCodeConfigEntity.getVideoKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isVideoLongPress()) {
            return 0;
        } else if (keyCodeConfigEntity.getAudioKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isAudioLongPress()) {
            return 1;
        } else if (keyCodeConfigEntity.getPhotoKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isPhotoLongPress()) {
            return 2;
        } else if (keyCodeConfigEntity.getPttKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isPTTLongPress()) {
            return 3;
        } else if (keyCodeConfigEntity.getSosKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isSOSLongPress()) {
            return 4;
        } else{
            return -1;
        }
    }

    /**
     * Only the first matching function is cleared, and its long-press flag is reset to false along
     * with the code.
     */
    private void clearLastKeyCode(int keyCode) {
        KeyCodeConfigEntity keyCodeConfigEntity = mpu.getMpuShareDate().getKeyCodeConfigEntity();
        if(keyCodeConfigEntity.getVideoKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isVideoLongPress()){
            keyCodeConfigEntity.setVideoKeyCode(0);
            keyCodeConfigEntity.setVideoLongPress(false);
        } else if(keyCodeConfigEntity.getAudioKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isAudioLongPress()){
            keyCodeConfigEntity.setAudioKeyCode(0);
            keyCodeConfigEntity.setAudioLongPress(false);
        } else if(keyCodeConfigEntity.getPhotoKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isPhotoLongPress()){
            keyCodeConfigEntity.setPhotoKeyCode(0);
            keyCodeConfigEntity.setPhotoLongPress(false);
        } else if(keyCodeConfigEntity.getPttKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isPTTLongPress()){
            keyCodeConfigEntity.setPttKeyCode(0);
            keyCodeConfigEntity.setPTTLongPress(false);
        } else if(keyCodeConfigEntity.getSosKeyCode() == keyCode && isLongPress == keyCodeConfigEntity.isSOSLongPress()){
            keyCodeConfigEntity.setSosKeyCode(0);
            keyCodeConfigEntity.setSOSLongPress(false);
        }
    }

    /**
     * Handles the cross-type case that clearLastKeyCode misses, because clearLastKeyCode matches
     * the press type exactly.
     */
    private boolean checkAndAction(int i, int keyCode) {
        switch(i){
            case 0:
            case 1:
            case 2:
            case 4:
                // a long press on a key used as short-press PTT releases the PTT binding
                if(isLongPress && mpu.getMpuShareDate().getKeyCodeConfigEntity().isAdapterShortPressPTT(keyCode)){
                    mpu.getMpuShareDate().getKeyCodeConfigEntity().setPttKeyCode(0);
                    return true;
                }
                return false;
            case 3:
                // a short press PTT on a key used by a long-press function releases that binding:
                // isAdapterLongPress clears the first long-press match on the key
                return !isLongPress && mpu.getMpuShareDate().getKeyCodeConfigEntity().isAdapterLongPress(keyCode);
            case 5:
            default:
                return false;
        }
    }

    @Override
    public void finish() {
        // Every function gives an entry even when unbound (key code 0). Video, audio, photo and
        // SOS use type 3 for a long press and 1 for a short one. PTT always gives two entries,
        // types 3 and 4 with start and end actions, whatever its stored long-press flag.
        List<PhlKeyEvent> eventList = new ArrayList<>();
        KeyCodeConfigEntity keyCodeConfigEntity = mpu.getMpuShareDate().getKeyCodeConfigEntity();
        eventList.add(new PhlKeyEvent(keyCodeConfigEntity.getVideoKeyCode(), keyCodeConfigEntity.isVideoLongPress() ? 3 : 1, new SystemAction("sys.record")));
        eventList.add(new PhlKeyEvent(keyCodeConfigEntity.getAudioKeyCode(), keyCodeConfigEntity.isAudioLongPress() ? 3 : 1, new SystemAction("sys.record.audio")));
        eventList.add(new PhlKeyEvent(keyCodeConfigEntity.getPhotoKeyCode(), keyCodeConfigEntity.isPhotoLongPress() ? 3 : 1, new SystemAction("sys.snapshot")));
        eventList.add(new PhlKeyEvent(keyCodeConfigEntity.getPttKeyCode(), 3, new SystemAction("sys.ptt.start")));
        eventList.add(new PhlKeyEvent(keyCodeConfigEntity.getPttKeyCode(), 4, new SystemAction("sys.ptt.end")));
        eventList.add(new PhlKeyEvent(keyCodeConfigEntity.getSosKeyCode(), keyCodeConfigEntity.isSOSLongPress() ? 3 : 1, new SystemAction("sys.sos")));
        // The bindings go to PhlMgr, then are stored as Gson JSON under "mpu.keycode.config",
        // before super.finish closes the activity; both the home arrow and back reach this path.
        PhlMgr.getInst().setmKeyEvents(eventList);
        mcu.getSharedTools().setShareString("mpu.keycode.config",new Gson().toJson(keyCodeConfigEntity));
        super.finish();
    }
}
