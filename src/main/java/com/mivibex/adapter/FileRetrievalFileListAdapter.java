/*
 * Adapter for a list of remote files that can be downloaded, one row per DownloadFileInfoEntity
 * with its name, size, progress and a download button. Pressing download marks the entry with
 * status 1, stores or updates it in the local download database through DownloadFileDBTools, and
 * hands it to FileDownloadUtil. setPercent updates the matching entry's percent and status, and
 * every change ends in notifyDataSetChanged. getView then shows the progress layout for statuses 1
 * to 3 and the download button for any other status. The attribute icon opens a dialog with the
 * file's metadata, which can launch VideoPlayerActivity for playable videos.
 */
package com.mivibex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPlayerActivity;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSync2;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.List;

/**
 * 文件回传文件显示页面的适配器
 */
public class FileRetrievalFileListAdapter extends BaseAdapter {

    private static final String TAG = "FileListAdapter";

    private final Context context;
    /**
     * Public and modified in place: the download click and setPercent both change entries, then
     * refresh the list.
     */
    public List<DownloadFileInfoEntity> fileList;
    protected LayoutInflater mInflater;
    public int targetIndex;

    /**
     * Created once per adapter; each download click wraps it in a new DownloadFileDBTools and
     * closes that wrapper afterwards.
     */
    private final MCUDBHelper dbHelper;

    private Dialog fileInfoDialog;
    public FileSync2 fileSync2;

    public FileRetrievalFileListAdapter(Context context, List<DownloadFileInfoEntity> fileList) {

        this.context = context;
        this.fileList = fileList;
        this.mInflater = LayoutInflater.from(context);
        fileSync2 = FileSync2.getInstance(context);
        dbHelper = new MCUDBHelper(context);

    }

    public void setStartIndex(int index) {
        this.targetIndex = index;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            // Inflating with the parent but without attaching applies the list's layout params to
            // the row.
            convertView = mInflater.inflate(R.layout.fileretrieval_filelist_item, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.fileName = convertView.findViewById(R.id.file_name);
            holder.fileSize = convertView.findViewById(R.id.file_size);
            holder.percent = convertView.findViewById(R.id.download_percent);
            holder.attribute = convertView.findViewById(R.id.file_attribute);
            holder.percentLayout = convertView.findViewById(R.id.download_percent_layout);
            holder.downloadLayout = convertView.findViewById(R.id.download_file_layout);
            holder.downloadBtn = convertView.findViewById(R.id.download_btn);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String fileName = Utils.getFileName(fileList.get(position).szFilePath);
        //设置文件名
        holder.fileName.setText(fileName);
        holder.fileSize.setText(FileUtils.getPrintSize(fileList.get(position).iFileSize));
        holder.percent.setText(fileList.get(position).getDownLoadPercent() + "%");

        // Status 1 is set by the download click and later statuses come from setPercent's flag.
        // Any value other than 1, 2 or 3 (such as 0) shows the download button again.
        if(fileList.get(position).getDownLoadStatus() == 1 ||
                fileList.get(position).getDownLoadStatus() == 2 ||
                fileList.get(position).getDownLoadStatus() == 3){
            holder.percentLayout.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.GONE);
            Log.d(TAG,"显示下载进度");
        }else {
            holder.percentLayout.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.VISIBLE);
            Log.d(TAG,"隐藏下载进度");

        }

        //下载文件
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, so a recycled row's button always refers to the
            // position it currently shows.
            @Override
            public void onClick(View v) {

                // 判断是否有SD卡, 保存远程文件到本地
                if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
                    // 没有SD卡，不能下载文件
                    ToastUtils.showToast(context, context.getString(R.string.DownloadFailNoSD));
                    // Without writable external storage nothing is stored or started, and the row
                    // keeps its download button.
                    return;
                }

                // The stored record is looked up by file name only; an empty path on the returned
                // record is taken as "not stored yet".
                DownloadFileDBTools downloadFileDBTools = new DownloadFileDBTools(dbHelper);
                String downloadFile = downloadFileDBTools
                        .selectFileInfoEntityByFileName(Utils.getFileName(fileList.get(position).getSzFilePath())).getSzFilePath();

                // Setting status 1 first means the inserted record carries it, and the refresh
                // below switches the row to its progress layout.
                fileList.get(position).setDownLoadStatus(1);
                if (TextUtils.isEmpty(downloadFile)) {
                    //数据库没有此文件存储
                    Log.d(TAG, "此前未插入 ： " + downloadFile);
                    // New file: the whole entity is inserted, including the status set above.
                    downloadFileDBTools.insert(fileList.get(position));
                } else {
                    //数据库已经有此文件存储
                    Log.d(TAG, "此前已插入 ： " + downloadFile);
                    // Known file: only its stored download status is reset to 1.
                    downloadFileDBTools.updateDownloadStatus(Utils.getFileName(fileList.get(position).getSzFilePath()), 1);
                }
                // The database wrapper is closed before the download starts, since nothing after
                // this point uses it.
                downloadFileDBTools.close();

                FileDownloadUtil.getInstance(context).downloadFile(fileList.get(position));

                // Refreshes the list so the row now shows progress instead of the button.
                notifyDataSetChanged();
            }
        });

        holder.attribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createInfoDialog(position);
            }
        });


        return convertView;
    }

    /**
     * 设置进度条
     *
     * @param fileName fileName
     * @param percent  percent
     * @param flag     flag
     */
    public void setPercent(String fileName, int percent, int flag) {

        // Matches the whole remote path or its file name exactly. Only the first matching entry is
        // updated.
        for(DownloadFileInfoEntity fileInfoEntity : fileList){

            if(fileInfoEntity.getSzFilePath().equals(fileName)
                    || Utils.getFileName(fileInfoEntity.getSzFilePath()).equals(fileName)){
                // A negative percent is stored as 0. For example setPercent("a.mp4", -5, 2) on a
                // matching entry stores 0% with status 2, so its row keeps showing progress.
                fileInfoEntity.setDownLoadPercent(percent < 0 ? 0 : percent);
                fileInfoEntity.setDownLoadStatus(flag);
                break;
            }
        }

        // Refreshes even when no entry matched, so a name that is not in the list only causes a
        // redraw.
        notifyDataSetChanged();

    }

    /**
     * 显示文件信息
     *
     * @param position position
     */
    private void createInfoDialog(final int position) {

        final DownloadFileInfoEntity fileInfoEntity = fileList.get(position);

        View view = mInflater.inflate(R.layout.fileretrieval_fileinfo_dialog_layout, null);

        // Kept in a field so the cancel listener can dismiss it; each call replaces the previous
        // dialog.
        fileInfoDialog = new Dialog(context, R.style.bw_recordbutton_alert_dialog);
        fileInfoDialog.setContentView(view);
        Button cancelBtn = view.findViewById(R.id.cancel);
        Button playBtn = view.findViewById(R.id.play_id);
        TextView fileName = view.findViewById(R.id.text_file_name);
        TextView fileType = view.findViewById(R.id.text_file_type);
        TextView fileSize = view.findViewById(R.id.text_file_size);
        TextView fileRecordType = view.findViewById(R.id.text_record_type);
        TextView fileCreateTime = view.findViewById(R.id.text_file_start_time);
        TextView fileModifyTime = view.findViewById(R.id.text_file_end_time);
        TextView fileStoragePath = view.findViewById(R.id.text_file_storage_path);
        TextView fileDescribe1 = view.findViewById(R.id.text_file_describe1);
        TextView fileDescribe2 = view.findViewById(R.id.text_file_describe2);

        fileName.setText(Utils.getFileName(fileInfoEntity.szFilePath));
        // Type codes 1, 8, 2 and 4 map to video, audio, photo and GPS. Any other code leaves the
        // layout's default text.
        if (fileInfoEntity.iFileType == 1) {
            fileType.setText(R.string.videoFile);
        } else if (fileInfoEntity.iFileType == 8) {
            fileType.setText(R.string.audioFile);
        } else if (fileInfoEntity.iFileType == 2) {
            fileType.setText(R.string.photoFile);
        } else if (fileInfoEntity.iFileType == 4) {
            fileType.setText(R.string.GPSFile);
        }
        fileSize.setText(FileUtils.getPrintSize(fileInfoEntity.iFileSize));

        // Record type codes: 0x100 all, 0x01 manual, 0x00 none, 4 on alarm and 2 timed. Any other
        // code leaves the text unchanged.
        if (fileInfoEntity.iRecordType == 0x100) {
            fileRecordType.setText(R.string.allRecordType);
        } else if (fileInfoEntity.iRecordType == 0x01) {
            fileRecordType.setText(R.string.manualRecordType);
        } else if (fileInfoEntity.iRecordType == 0x00) {
            fileRecordType.setText(R.string.noneRecordType);
        } else if (fileInfoEntity.iRecordType == 4) {
            fileRecordType.setText(R.string.onAlarmRecordType);
        } else if (fileInfoEntity.iRecordType == 2) {
            fileRecordType.setText(R.string.onTimeRecordType);
        }
        // Times are in seconds.
        fileCreateTime.setText(BVTimeUtils.getFormatTime(fileInfoEntity.iTimeBegin * 1000, "yyyy-MM-dd HH:mm:ss"));
        fileModifyTime.setText(BVTimeUtils.getFormatTime(fileInfoEntity.iTimeEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
        fileStoragePath.setText(fileInfoEntity.szFilePath);
        fileDescribe1.setText(fileInfoEntity.szDesc1);
        fileDescribe2.setText(fileInfoEntity.szDesc2);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileInfoDialog.dismiss();
            }
        });

        // Play is offered only for .mkv or .mp4 paths whose source ID does not contain "NRU_".
        // Otherwise the button keeps its layout visibility, and this requires a non-null
        // szSourceID.
        if ((fileInfoEntity.szFilePath.endsWith(".mkv") || (fileInfoEntity.szFilePath.endsWith(".mp4")))
                && (!fileInfoEntity.szSourceID.contains("NRU_"))
                ) {
            playBtn.setVisibility(View.VISIBLE);
        }

        // 跳转到播放器界面
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every extra is passed as a string, including the begin and end times, which stay
                // in seconds as decimal text.
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("deviceID", fileInfoEntity.szSourceID);
                mBundle.putString("filePath", fileInfoEntity.szFilePath);
                mBundle.putString("iTimeBegin", fileInfoEntity.iTimeBegin + "");
                mBundle.putString("iTimeEnd", fileInfoEntity.iTimeEnd + "");
                intent.putExtras(mBundle);
                context.startActivity(intent);
            }
        });

        fileInfoDialog.show();

    }

    /**
     * Row views cached in each row's tag by getView.
     */
    private class ViewHolder {
        public TextView fileName;
        public TextView fileSize;
        public TextView percent;
        public ImageView attribute;
        public LinearLayout percentLayout;
        public LinearLayout downloadLayout;
        public ImageView downloadBtn;
    }

}
