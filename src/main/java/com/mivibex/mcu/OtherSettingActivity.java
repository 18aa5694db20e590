/*
 * Edits the picture upload settings: an on/off switch, a server IP, a port, and a frame count for
 * frame capture. The fields are filled from the shared settings object. The switch writes straight
 * back to it, while the text fields are checked as the user types and are only stored when the
 * screen finishes. finish() applies the changed values, starts the upload thread if uploading is
 * on and no thread exists, and then writes the config to storage. The two inner watchers undo a
 * keystroke that pushes the number outside its range.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.service.MCUApplication;
import com.mivibex.storage.MPUSaveJPG;
import com.mivibex.view.SwitchItem;

/**
 * 其他设置
 */

public class OtherSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange {
    private EditText uploadPictureIpAddress;
    private EditText uploadPicturePortAddress;
    private EditText frameCapturePicture;
    private SwitchItem uploadPictureSwitch;
    private Toolbar otherSettingToolbar;
    private MCUApplication mcu;
    private MCUShareDate shareDate;
    private MCUSaveConfig saveConfig;
    private CameraHolder cameraHolder;
    private MPUSaveJPG saveJPG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);

        otherSettingToolbar = (Toolbar) findViewById(R.id.activity_other_setting_title_layout);
        setSupportActionBar(otherSettingToolbar);
        // 默认不使用title作为标题，设置自己的标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The application object holds the shared settings; the config saver, camera holder and
        // JPG helper are created from it here.
        mcu = (MCUApplication) this.getApplication();
        saveConfig = new MCUSaveConfig(this);
        shareDate = mcu.getMcuShareDate();
        cameraHolder = CameraHolder.getCameraHolder(mcu);
        saveJPG = new MPUSaveJPG(mcu);

        initView();
        initData();
        initAction();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        uploadPictureIpAddress = (EditText) findViewById(R.id.other_setting_pic_upload_ip_edt);
        uploadPicturePortAddress = (EditText) findViewById(R.id.other_setting_pic_upload_port_edt);
        frameCapturePicture = (EditText) findViewById(R.id.frame_capture_photo_edt);
        uploadPictureSwitch = (SwitchItem) findViewById(R.id.other_setting_pic_upload_switch);
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // String concatenation with "" turns the stored values into text, whatever their type.
        uploadPictureSwitch.setChecked(shareDate.ismUploadPicture());
        uploadPictureIpAddress.setText("" + shareDate.getmUploadPictureIpAddress());
        uploadPicturePortAddress.setText("" + shareDate.getmUploadPicturePortAddress());
        frameCapturePicture.setText("" + shareDate.getmFrameInterapteNums());
    }

    /**
     * 初始化界面事件
     */
    private void initAction() {
        uploadPictureSwitch.setOnSwitchItemCheckedChangeListener(this);
        // Ports from 1 to 65535 are accepted, and frame counts from 25 to 30.
        uploadPicturePortAddress.addTextChangedListener(new PortWatcher(uploadPicturePortAddress, 1, 65535));
        frameCapturePicture.addTextChangedListener(new InterpteFramesWatcher(frameCapturePicture, 25, 30));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back only leaves the screen when the IP text is a valid address; otherwise a
                // toast is shown and the screen stays open, so finish() can only run with a
                // checked IP when it is reached this way.
                if (BVCommonUtils.isIPAddress(uploadPictureIpAddress.getText().toString().trim())) {
                    finish();
                } else {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.PleaseEnterCorrectIP));
                }
                break;
        }
        // Returns false for every item, whatever the superclass returned.
        return false;
    }

    @Override
    public void onSwitchItemCheckedChange(View v, boolean check) {
        if (v.getId() == uploadPictureSwitch.getId()) {
            shareDate.setmUploadOPicture(check);
        }
    }

    @Override
    public void finish() {
        // The settings below are saved after super.finish(), while the views can still be read.
        super.finish();
        String ip = uploadPictureIpAddress.getText().toString().trim();
        // The stored port and frame count are the defaults, used when the matching field is empty.
        int port = Integer.valueOf("" + shareDate.getmUploadPicturePortAddress());
        int nums = Integer.valueOf("" + shareDate.getmFrameInterapteNums());
        if (!TextUtils.isEmpty(uploadPicturePortAddress.getText().toString().trim())) {
            port = Integer.parseInt(uploadPicturePortAddress.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(frameCapturePicture.getText().toString().trim())) {
            nums = Integer.parseInt(frameCapturePicture.getText().toString().trim());
        }
        //处理图片上传。手机依赖保存配置文件
        if (!ip.equals(shareDate.getmUploadPictureIpAddress())) {
            // A changed IP is stored only if it is valid; an invalid one leaves the stored value
            // as it was.
            if (BVCommonUtils.isIPAddress(ip)) {
                shareDate.setmUploadPictureIpAddress(ip);
            }
        }
        // Values are written only when they differ from the stored ones.
        if (port != shareDate.getmUploadPicturePortAddress()) {
            shareDate.setmUploadPicturePortAddress(port);
        }
        if (nums != shareDate.getmFrameInterapteNums()) {
            shareDate.setmFrameInterapteNums(nums);
        }
        //当前是否启动了图片上传的Thread
        if (mcu.getMcuShareDate().ismUploadPicture() && saveJPG.getUploadPictureThread() == null) {
            // Creates the upload thread only when uploading is on and the JPG helper has no thread
            // yet, so a second thread is never started.
            saveJPG.createPictureUploadThread();
        }
        // Writes the settings to storage on every finish, whether or not anything changed.
        saveConfig.saveOtherSettingConfig();
    }

    // 自定义监听EditText类
    class PortWatcher implements TextWatcher {
        /**
         * The limits are set by the constructor; temp holds the text reference taken in
         * beforeTextChanged.
         */
        private int min = -1;
        private int max = -1;
        private EditText view = null;
        private CharSequence temp;
        /**
         * 记录光标的位置
         */
        private int editStart;
        private int editEnd;

        public PortWatcher(EditText editText, int min, int max) {
            this.min = min;
            this.max = max;
            view = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Keeps the sequence passed in, and afterTextChanged reads the number from it.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = view.getSelectionStart();
            editEnd = view.getSelectionEnd();
            // An empty field is allowed, because finish() then keeps the stored port.
            if (!temp.toString().equals("")) {
                int sVal = Integer.valueOf(temp.toString());

                if (sVal > max || sVal < min) {
                    // Replaces the "1–19" text in the toast string with this watcher's range, for
                    // example "1-65535".
                    String string = getString(R.string.PreRecordTimeToast).replace("1\u201319", (min + "-" + max));
                    Toast.makeText(OtherSettingActivity.this, string, Toast.LENGTH_SHORT).show();
                    // Removes the character just before the cursor, which is the one just typed
                    // (the one after it when the cursor is at the start).
                    int deleteStart = Math.max(0, editStart - 1);
                    // For example, with "6553" typing "9" gives 65539 and a cursor at 5, which is
                    // above 65535, so deleteStart is 4 and delete(4,5) leaves "6553"; with the
                    // cursor at 0 the first character is removed instead.
                    s.delete(deleteStart, Math.max(editEnd, deleteStart + 1));
                    int tempSelection = editStart;
                    // setText moves the cursor, so the position saved earlier is put back
                    // afterwards.
                    view.setText(s);
                    view.setSelection(tempSelection);
                }
            }
        }
    }

    // 自定义监听EditText类-------截图视频帧数
    class InterpteFramesWatcher implements TextWatcher {
        private int min = -1;
        private int max = -1;
        private EditText view = null;
        private CharSequence temp;
        /**
         * 记录光标的位置
         */
        private int editStart;
        private int editEnd;

        public InterpteFramesWatcher(EditText editText, int min, int max) {
            this.min = min;
            this.max = max;
            view = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = view.getSelectionStart();
            editEnd = view.getSelectionEnd();
            if (!temp.toString().equals("")) {
                int sVal = Integer.valueOf(temp.toString());
                // 2 and 3 are let through without the range check, so a user can type the first
                // digit of a value from 25 to 30; for example, "3" is kept, then "30" passes, but
                // "31" gets its last digit removed.
                if (sVal == 2 || sVal == 3) {
                } else {
                    // Values outside min to max, such as "1" or "4", are handled like in
                    // PortWatcher: a toast, then the last typed character is removed.
                    if (sVal > max || sVal < min) {
                        String string = getString(R.string.PreRecordTimeToast).replace("1\u201319", (min + "-" + max));
                        Toast.makeText(OtherSettingActivity.this, string, Toast.LENGTH_SHORT).show();
                        int deleteStart = Math.max(0, editStart - 1);
                        s.delete(deleteStart, Math.max(editEnd, deleteStart + 1));
                        int tempSelection = editStart;
                        view.setText(s);
                        view.setSelection(tempSelection);
                    }
                }
            }
        }
    }

}
