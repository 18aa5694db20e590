/*
 * Fills an AdapterView grid with thumbnails for work order log files. Each cell decodes the cached
 * file at its path when that file exists, and shows a progress spinner when it does not. A
 * positive size forces every cell and its children to that square size. As a
 * WorkOrderFileManager.Callback, onResult redraws the whole grid when a result arrives for a uid
 * in its list, so a file that has since appeared on disk gets drawn.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivibex.common.WorkOrderFileManager;
import com.mivibex.entity.WorkOrderLogFileInfo;
import com.mivibex.mcu.R;

import java.io.File;
import java.util.List;

public class WorkOrderLogFileAdapter extends BaseAdapter implements WorkOrderFileManager.Callback {
    private final Context context;
    private final List<WorkOrderLogFileInfo> fileInfos;
    private final int size;     // 大小，即宽高

    /**
     * A size of zero or less keeps the dimensions from the layout file.
     */
    public WorkOrderLogFileAdapter(Context context, List<WorkOrderLogFileInfo> fileInfos, int size) {
        this.context = context;
        this.fileInfos = fileInfos;
        this.size = size;
    }

    @Override
    public int getCount() {
        return fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        if(position >= 0 && position < fileInfos.size()) {
            return fileInfos.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work_order_log_file, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.item_work_order_log_file_layout);
            holder.imageView = (ImageView)convertView.findViewById(R.id.item_work_order_log_file_imageview);
            holder.videoIcon = (ImageView)convertView.findViewById(R.id.item_work_order_log_file_video_icon);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.item_work_order_log_file_progress);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // 存在大小，即指定了一个静态大小
        if(size > 0) {
            resetSize(holder, size);
        }

        WorkOrderLogFileInfo info = fileInfos.get(position);
        // Existence is checked on every bind, so a cell moves from spinner to image once its file
        // is on disk and the grid is bound again.
        File mediaFile = new File(info.getFilePath());

        if(mediaFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(info.getFilePath());
            holder.imageView.setImageBitmap(bitmap);

            // Type 2 marks a video, as set by WorkOrderLogAdapter.getLogFileInfo, and adds the
            // play overlay on top of its thumbnail.
            if(info.getType() == 2) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.videoIcon.setVisibility(View.GONE);
            }

            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.progressBar.setVisibility(View.GONE);
        }
        else {
            // The old bitmap is cleared because a recycled view may still show another file's
            // thumbnail.
            holder.imageView.setImageBitmap(null);
            holder.videoIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Makes the cell, image and video icon size by size and the spinner half that, truncated to
     * int, so a 201 px cell gets a 100 px spinner. Views with no layout params are left alone.
     */
    private void resetSize(ViewHolder holder, int size) {
        ViewGroup.LayoutParams layoutParams;

        if((layoutParams = holder.layout.getLayoutParams()) != null) {
            layoutParams.width  = size;
            layoutParams.height = size;
            holder.layout.setLayoutParams(layoutParams);
        }

        if((layoutParams = holder.imageView.getLayoutParams()) != null) {
            layoutParams.width  = size;
            layoutParams.height = size;
            holder.imageView.setLayoutParams(layoutParams);
        }

        if((layoutParams = holder.videoIcon.getLayoutParams()) != null) {
            layoutParams.width  = size;
            layoutParams.height = size;
            holder.videoIcon.setLayoutParams(layoutParams);
        }

        if((layoutParams = holder.progressBar.getLayoutParams()) != null) {
            int progressSize = (int) (size * 0.5);
            layoutParams.width = layoutParams.height = progressSize;
            holder.progressBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResult(String uid, int result) {
        WorkOrderLogFileInfo info;

        for(int i = 0; i < fileInfos.size(); ++i) {
            info = fileInfos.get(i);

            if(info != null && info.getUid().equals(uid)) {
                notifyDataSetChanged();
                break;
            }
        }
    }

    private static class ViewHolder {
        RelativeLayout layout;
        ImageView imageView;
        ImageView videoIcon;
        ProgressBar progressBar;
    }
}
