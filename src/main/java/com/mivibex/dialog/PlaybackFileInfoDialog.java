/*
 * Shows a dialog with a playback file's name, absolute path, size and the upload addresses
 * recorded for it in the storage-file database, with buttons to re-upload, restore a mark or
 * close. The constructor builds the whole view and opens its own MCUDBHelper and
 * StorageFileDBTools, and dismiss closes both, so each button ends by calling dismiss. Re-upload
 * sets the stored upload status to 0; when no row changed and none exists for the name,
 * insertFileInfo builds a record from the file name, suffix and timestamps. The static init
 * registers a long-click callback on PlaybackListViewAdapter that opens this dialog.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.mcu.R;
import com.mivibex.playback.adapter.PlaybackListViewAdapter;
import com.mivibex.playback.common.MarkFileHandler;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FileSyncUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaybackFileInfoDialog extends Dialog {
    private static final String TAG = "PlaybackFileInfoDialog";
    private final MCUApplication mcu;
    private final StorageFileDBTools tools;
    private final MCUDBHelper helper;
    private final TextView filePath;
    private final TextView fileSize;
    private final TextView uploadedIP;
    private final Button reUploadBtn;
    private final Button cancelMarkBtn;
    private final Button cancelBtn;
    public PlaybackFileInfoDialog(Context context, String path) {
        super(context);
        // The no-title feature must be requested before setContentView, because window features
        // cannot be requested once content has been added.
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_playback_file_info);

        mcu = (MCUApplication) context.getApplicationContext();
        TextView fileNameText = findViewById(R.id.dialog_file_info_file_name);
        filePath = findViewById(R.id.dialog_file_info_file_path);
        fileSize = findViewById(R.id.dialog_file_info_file_size);
        uploadedIP = findViewById(R.id.dialog_file_info_uploaded_ip);
        reUploadBtn = findViewById(R.id.dialog_file_info_re_upload_btn);
        cancelBtn = findViewById(R.id.dialog_file_info_cancel_btn);
        cancelMarkBtn = findViewById(R.id.dialog_file_info_mark_restore_btn);

        File file = new File(path);
        fileNameText.setText(file.getName());
        filePath.setText(file.getAbsolutePath());
        fileSize.setText(FileUtils.getPrintSize2(file.length()));

        helper = new MCUDBHelper(context);
        tools = new StorageFileDBTools(helper);
        // Upload addresses and the record below are looked up by bare file name, not by full path.
        List<String> ips = tools.getUploadedIPs(file.getName());
        if (!ips.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Non-empty addresses are joined one per line, so a list of two addresses a and b
            // shows as "a", a line break, then "b".
            for (int i = 0; i < ips.size(); i++) {
                if (!TextUtils.isEmpty(ips.get(i))) {
                    sb.append(ips.get(i));
                    if (i < ips.size() - 1) {
                        sb.append("\n");
                    }
                }
            }
            uploadedIP.setText(sb.toString());
        } else {
            uploadedIP.setText(context.getString(R.string.SyncNoneFilesUpload));
        }

        BVDB_StorageFileInfo info = tools.queryInfoForFileName(file.getName());
        // Restoring a mark is offered only for a record that is marked, has type 1 (the type
        // insertFileInfo gives mkv and mp4 files) and has status 0.
        cancelMarkBtn.setVisibility((info.bFileMark && info.iFileType == 1 && info.iFileStatus == 0) ? View.VISIBLE : View.GONE);

        // 点击事件
        reUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ret = tools.updateUploadStatus(file.getName(), 0);
                // A result of zero or less means no row was updated; a new row is inserted only if
                // none exists for this name. An insert failure shows a toast and is logged, and
                // the dialog still closes.
                if (ret <= 0 && !tools.queryFileInfoIsExistByFileName(file.getName())) {
                    try {
                        insertFileInfo(file);
                    } catch (Exception e) {
                        ToastUtils.showToast(context, context.getString(R.string.BwAddFailure));
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                dismiss();
            }
        });

        cancelMarkBtn.setOnClickListener(v -> {
            // 先判断该文件是否正在上传、以及是否在上传队列中
            FileSyncUtils fUtils = FileSyncUtils.getFileSyncUtilsInstance(mcu);
            boolean bAlreadyExist = fUtils.bInUploadQueue(file.getAbsolutePath());
            // The mark is not restored while the file is queued or being uploaded, comparing
            // absolute paths; the user is asked to wait and the dialog closes.
            if (bAlreadyExist || fUtils.getUploadingFilePath().equals(file.getAbsolutePath())) {
                ToastUtils.showToast(mcu, mcu.getString(R.string.BwPleaseWaitForUploadedBeforeProceeding));
                dismiss();
                return;
            }

            MarkFileHandler.getInstance().restoreVideoMark(file.getAbsolutePath());
            dismiss();
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Works at any time after construction, since the constructor already binds the button.
     */
    public void setReUploadVisible(boolean visible) {
        reUploadBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The type comes from the name's suffix, compared without a dot. Names with any other suffix
     * return before anything is written, so re-upload then adds no record.
     */
    private void insertFileInfo(File file) {

        BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();
        if (file.getName().endsWith("mkv") || file.getName().endsWith("mp4")) {
            info.iFileType = 1;
        } else if (file.getName().endsWith("aac")) {
            info.iFileType = 8;
        } else if (file.getName().endsWith("jpg")) {
            info.iFileType = 2;
        } else {
            return;
        }
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // A file counts as marked when its name contains "IMP".
        info.bFileMark = file.getName().contains("IMP");
        info.iFileStatus = 0;
        info.iRecordType = 1;
        info.szPUID = "" + mcu.getMcuShareDate().getDeviceID();
        info.szPUNAME = mcu.getMcuShareDate().getDeviceName();
        // The directory and the name are stored in separate fields.
        info.szFilePath = file.getParentFile().getAbsolutePath();
        info.szFileName = file.getName();
        Date beginTime = getBeginTime(file.getName());
        info.szBeginTime =formatTime.format(beginTime);
        // Video and audio records end at the file's last-modified time, raised to the begin time
        // if it is earlier. Photos use the begin time as their end time.
        if( info.iFileType == 1 || info.iFileType == 8 ){
            Date endTime = new Date(file.lastModified());
            info.szEndTime = endTime.before(beginTime) ? formatTime.format(beginTime) : formatTime.format(endTime);
        }else{
            info.szEndTime = info.szBeginTime;
        }
        info.iUpLoadStatus = 0;
        // 位置信息默认给个无效值
        info.Latitude =2000000000;
        info.Longitude =2000000000;

        // 检查是否需要插入工单信息
        WorkOrderManager.getInstance(mcu).checkAndAddWorkOrderFile(info);

        Log.d(TAG, "Insert file name: " + info.szFileName);
        tools.insert(info);
    }

    private Date getBeginTime(String fileName) {
        // Matches a yyyyMMdd_HHmmss timestamp anywhere in the name, limiting month to 01-12, day
        // to 01-31, hour to 00-23 and minutes and seconds to 00-59.
        Pattern pattern = Pattern.compile("[1-9]\\d{3}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])_([0-1]\\d|2[0-3])([0-5]\\d)([0-5]\\d)");
        Matcher matcher = pattern.matcher(fileName);
        Date dateTime = null;

        if (matcher.find()) {
            // Group 0 is the whole timestamp and is parsed first; the loop stops at the first
            // successful parse.
            for (int i = 0; i < matcher.groupCount(); i++) {
                String patternTime = matcher.group(i);
                try {
                    dateTime = BVTimeUtils.changeFormatTimeToDate(patternTime, "yyyyMMdd_HHmmss");
                    break;
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }

        // Falls back to the current time when nothing matches or parses, so callers never get
        // null.
        return dateTime == null ? new Date() : dateTime;
    }

    @Override
    public void dismiss() {
        // Closes the database objects opened in the constructor before the window goes away.
        tools.close();
        helper.close();
        super.dismiss();
    }

    /**
     * Long clicks in the playback list open this dialog only after init has registered the
     * callback.
     */
    public static void init() {
        PlaybackListViewAdapter.setLongClickCallback(new PlaybackListViewAdapter.OnLongClickCallback() {
            @Override
            public void onLongClick(Context context, String file) {
                // 无扩展名或为 txt / log 文件时不显示
                String name = new File(file).getName();
                // The extension is the text after the last dot, for example "gz" for "a.tar.gz". A
                // name with no dot gets an empty extension and is ignored.
                String ext = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".") + 1);
                if (TextUtils.isEmpty(ext) || ext.equals("txt") || ext.equals("log")) return;

                PlaybackFileInfoDialog dialog = new PlaybackFileInfoDialog(context, file);
                dialog.show();
            }
        });
    }
}
