package com.mivibex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivibex.common.Utils;
import com.mivibex.mcu.R;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.List;

/**
 * Rows of the downloading page of DownloadManagerActivity: file name and how far its download has
 * got (downLoadPercent, 0..100), which the activity updates in place.
 */
public class DownloadingManagerFileListAdapter extends ListItemAdapter<DownloadFileInfoEntity> {

    public DownloadingManagerFileListAdapter(Context context, List<DownloadFileInfoEntity> fileList) {
        super(context, fileList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.downloading_manager_file_list_item, parent, false);
            holder = new ViewHolder();
            holder.fileName = convertView.findViewById(R.id.downloading_manager_file_name);
            holder.percent = convertView.findViewById(R.id.downloading_manager_file_percent);
            holder.progressBar = convertView.findViewById(R.id.downloading_manager_file_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadFileInfoEntity entity = list.get(position);
        holder.fileName.setText(Utils.getFileName(entity.szFilePath));
        holder.percent.setText(entity.getDownLoadPercent() + "%");
        holder.progressBar.setProgress(entity.getDownLoadPercent());
        return convertView;
    }

    private static class ViewHolder {
        TextView fileName;
        TextView percent;
        ProgressBar progressBar;
    }
}
