/*
 * Edits the MiviBex platform sync options: photo auto-sync, the audio/video sync level, auto
 * re-upload and delete after sync. Values are read from the shared MPU data when the view is
 * built. The level is picked in a single-choice dialog that only updates a field and the row's
 * text. Saving is refused while an upload runs; otherwise all four values plus upload protocol 0
 * go into the shared data and are then copied into shared preferences.
 */
package com.mivibex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.mcu.FileSyncSettingActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.DetailSettingItem;
import com.mivibex.view.SwitchItem;

/**
 * SmartEye平台同步设置
 */
public class SyncSettingMiviBexFragment extends Fragment implements View.OnClickListener {

    private MCUApplication mcu;
    private MPUApplication mpu;

    private SwitchItem autoUploadPhotoSwitch; // 自动上传照片
    private SwitchItem autoReuploadSwitch; // 自动重传
    private DetailSettingItem autoUploadTypeSettings; // 自动上传类型设置
    private SwitchItem syncFileDeleteSwitch; // 同步后删除

    private Button saveBtn; // 保存按钮

    /**
     * Labels for levels 0 to 2; the level is used directly as an index into this array.
     */
    private String[] autoSyncFilesItems; // 自动同步文件类型项
    /**
     * Holds the chosen level between the dialog and saveSettings; it is not stored until a save.
     */
    private int autoAudioVideoSync; // 自动同步音视频

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mcu = (MCUApplication) requireContext().getApplicationContext();
        mpu = mcu.getMPUApplication();

        View view = inflater.inflate(R.layout.fragment_sync_setting_mivibex, container, false);

        initView(view);
        initData();
        initAction();

        return view;
    }

    /**
     * 初始化界面
     *
     * @param view 界面
     */
    private void initView(View view) {
        autoUploadPhotoSwitch = view.findViewById(R.id.auto_photoSync_switch);
        autoReuploadSwitch = view.findViewById(R.id.file_auto_re_upload_switch);
        autoUploadTypeSettings = view.findViewById(R.id.auto_sync_audio_video_setting);
        syncFileDeleteSwitch = view.findViewById(R.id.sync_file_delete_switch);

        saveBtn = view.findViewById(R.id.save_btn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 照片同步
        autoUploadPhotoSwitch.setChecked(mpu.getMpuShareDate().isAutoPhotoSync());

        // 音视频文件同步
        autoSyncFilesItems = new String[]{
                getString(R.string.SyncNoneFilesUpload),
                getString(R.string.SyncKeyFilesUpload),
                getString(R.string.SyncAllFilesUpload)};
        autoAudioVideoSync = mpu.getMpuShareDate().getAutoAudioVideoSync();
        // Keeps the index inside the three labels. For example a stored 5 becomes 0, the first
        // label is shown, and 0 is written back to the in-memory data only; preferences change on
        // the next save.
        if (autoAudioVideoSync > 2 || autoAudioVideoSync < 0) {
            autoAudioVideoSync = 0;
            mpu.getMpuShareDate().setAutoAudioVideoSync(autoAudioVideoSync);
        }
        autoUploadTypeSettings.setDetail(autoSyncFilesItems[autoAudioVideoSync]);

        // 自动同步重传
        autoReuploadSwitch.setChecked(mpu.getMpuShareDate().isAutoReUpload());

        // 同步后删除
        syncFileDeleteSwitch.setChecked(mpu.getMpuShareDate().isSyncFileDelete());
    }

    /**
     * 初始化点击事件
     */
    private void initAction() {
        autoUploadTypeSettings.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == autoUploadTypeSettings.getId()) {
            showUploadTypeDialog();
        } else if (v.getId() == saveBtn.getId()) {
            saveSettings();
        }
    }

    /**
     * 显示上传类型选择对话框
     */
    private void showUploadTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.SyncAudioVideoUpload)); // 音视频上传
        // The current level preselects its row. Picking a row updates only the field and the shown
        // label, and Cancel leaves both unchanged.
        builder.setSingleChoiceItems(autoSyncFilesItems, autoAudioVideoSync, (dialog, which) -> {
            autoAudioVideoSync = which;
            autoUploadTypeSettings.setDetail(autoSyncFilesItems[which]);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.BwCancel), null); // 取消
        builder.create().show();
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        // Nothing is written while FileSyncSettingActivity reports an upload in progress.
        if (FileSyncSettingActivity.isUploading(mcu)) {
            // 文件上传时不允许修改设置
            ToastUtils.showToast(mcu, getString(R.string.FileUploadingNotAllowModifySettings));
            return;
        }

        mpu.getMpuShareDate().setAutoPhotoSync(autoUploadPhotoSwitch.isChecked());
        mpu.getMpuShareDate().setAutoAudioVideoSync(autoAudioVideoSync);
        mpu.getMpuShareDate().setAutoReUpload(autoReuploadSwitch.isChecked());
        mpu.getMpuShareDate().setSyncFileDelete(syncFileDeleteSwitch.isChecked());
        // Protocol 0 selects the MiviBex platform; the FTP settings save 1.
        mpu.getMpuShareDate().setFileUploadProtocol(0);

        // Each preference value is read back from the shared data just set, so the two copies
        // match.
        mcu.getSharedTools().setShareBoolean("mpu.photo.sync", mpu.getMpuShareDate().isAutoPhotoSync());
        mcu.getSharedTools().setShareInt("mpu.audio_video.sync", mpu.getMpuShareDate().getAutoAudioVideoSync());
        mcu.getSharedTools().setShareBoolean("mpu.auto.re.upload", mpu.getMpuShareDate().isAutoReUpload());
        mcu.getSharedTools().setShareBoolean("sync.file.delete", mpu.getMpuShareDate().isSyncFileDelete());
        mcu.getSharedTools().setShareInt("mpu.file_upload_protocol", mpu.getMpuShareDate().getFileUploadProtocol());

        ToastUtils.showToast(mcu, getString(R.string.SaveSuccess));
    }

}
