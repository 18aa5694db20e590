package com.mivibex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.Utils;
import com.mivibex.mcu.R;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.List;

/**
 * Rows of one finished-download page of DownloadManagerActivity: file name, size and start time.
 * The list is the activity's own, refilled in place before notifyDataSetChanged.
 */
public class DownloadManagerFileListAdapter extends ListItemAdapter<DownloadFileInfoEntity> {

    public DownloadManagerFileListAdapter(Context context, List<DownloadFileInfoEntity> fileList) {
        super(context, fileList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_manager_file_list_item, parent, false);
            holder = new ViewHolder();
            holder.fileName = convertView.findViewById(R.id.download_manager_file_name);
            holder.fileSize = convertView.findViewById(R.id.download_manager_file_size);
            holder.fileTime = convertView.findViewById(R.id.download_manager_file_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadFileInfoEntity entity = list.get(position);
        holder.fileName.setText(Utils.getFileName(entity.szFilePath));
        holder.fileSize.setText(FileUtils.getPrintSize(entity.iFileSize));
        // the times are seconds
        holder.fileTime.setText(BVTimeUtils.getFormatTime(entity.iTimeBegin * 1000L, "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

    private static class ViewHolder {
        TextView fileName;
        TextView fileSize;
        TextView fileTime;
    }
}
