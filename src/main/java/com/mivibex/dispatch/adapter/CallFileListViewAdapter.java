package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPlayerActivity;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.ArrayList;

/**
 * 通话录音列表：显示一条通话消息的录音文件，可下载或回放。
 */
public class CallFileListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DownloadFileInfoEntity> callFiles;
    private MCUDBHelper dbHelper;

    public CallFileListViewAdapter(Context context, ArrayList<DownloadFileInfoEntity> callFiles) {
        this.context = context;
        this.callFiles = callFiles;
        dbHelper = new MCUDBHelper(context);
    }

    public void updateCallFile(ArrayList<DownloadFileInfoEntity> callFiles) {
        this.callFiles = callFiles;
    }

    @Override
    public int getCount() {
        return callFiles == null ? 0 : callFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return callFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.call_file_list_item, parent, false);
            holder = new ViewHolder();
            holder.fileName = convertView.findViewById(R.id.call_file_item_name);
            holder.fileSize = convertView.findViewById(R.id.call_file_item_size);
            holder.percent = convertView.findViewById(R.id.call_file_item_percent);
            holder.downloadBtn = convertView.findViewById(R.id.call_file_item_download);
            holder.playBtn = convertView.findViewById(R.id.call_file_item_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownloadFileInfoEntity fileInfo = callFiles.get(position);
        holder.fileName.setText(Utils.getFileName(fileInfo.szFilePath));
        holder.fileSize.setText(FileUtils.getPrintSize(fileInfo.iFileSize));
        holder.percent.setText(fileInfo.getDownLoadPercent() + "%");
        // 下载中或已下载显示进度，否则显示下载按钮
        boolean downloading = fileInfo.getDownLoadStatus() == 1 || fileInfo.getDownLoadStatus() == 2
                || fileInfo.getDownLoadStatus() == 3;
        holder.percent.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.downloadBtn.setVisibility(downloading ? View.GONE : View.VISIBLE);

        holder.downloadBtn.setOnClickListener(v -> download(fileInfo));
        holder.playBtn.setOnClickListener(v -> {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("deviceID", fileInfo.szSourceID);
            bundle.putString("filePath", fileInfo.szFilePath);
            bundle.putString("iTimeBegin", fileInfo.iTimeBegin + "");
            bundle.putString("iTimeEnd", fileInfo.iTimeEnd + "");
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
        return convertView;
    }

    private void download(DownloadFileInfoEntity fileInfo) {
        if (!StorageMgr.getInst().ismExternalStorageWriteable()) {
            ToastUtils.showToast(context, context.getString(R.string.DownloadFailNoSD));
            return;
        }
        String fileName = Utils.getFileName(fileInfo.getSzFilePath());
        DownloadFileDBTools downloadFileDBTools = new DownloadFileDBTools(dbHelper);
        String downloadFile = downloadFileDBTools.selectFileInfoEntityByFileName(fileName).getSzFilePath();
        fileInfo.setDownLoadStatus(1);
        if (TextUtils.isEmpty(downloadFile)) {
            downloadFileDBTools.insert(fileInfo);
        } else {
            downloadFileDBTools.updateDownloadStatus(fileName, 1);
        }
        downloadFileDBTools.close();
        FileDownloadUtil.getInstance(context).downloadFile(fileInfo);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView fileName;
        TextView fileSize;
        TextView percent;
        ImageView downloadBtn;
        ImageView playBtn;
    }
}
