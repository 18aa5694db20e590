/*
 * Adapter that lists local files for the playback and sync upload screen, one row per entity with
 * an icon, name, size, upload status, progress text and checkbox. Only one upload at a time is
 * reported: setPercent stores a file name and percent, and getView compares each row's name
 * against it. During rendering getView writes the status it shows back into the entity, so a row
 * keeps that state after tracking moves on. Statuses are the localized resource strings
 * themselves, so every status check compares against context.getString values.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.FilePlaybackAndSyncFileListEntity;
import com.mivibex.mcu.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件回放同步页面
 */
public class FilePlaybackAndSyncAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list by reference; getView writes upload status back into these entries.
     */
    private ArrayList<FilePlaybackAndSyncFileListEntity> fileList = new ArrayList<>();
    private LayoutInflater inflater = null;

    /**
     * Built once in the constructor and reused for every non-audio row: a circular crop, then a
     * center crop, scaled to 200x200 pixels.
     */
    private RequestOptions options;
    /**
     * Set together with fileName by setPercent; -1 means the upload failed and 101 means it
     * finished.
     */
    private int percent;
    private String fileName;

    public FilePlaybackAndSyncAdapter(Context context, ArrayList<FilePlaybackAndSyncFileListEntity> fileList) {
        this.context = context;
        this.fileList = fileList;
        options = RequestOptions.circleCropTransform()
                .centerCrop()
                .override(200, 200);

        inflater = LayoutInflater.from(context);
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
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child views are looked up only for a fresh row; a recycled row reuses the holder in its
        // tag, so every visibility below is set again on each bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.file_playback_and_sync_list_item, null);

            viewHolder.showImageView = view.findViewById(R.id.playBack_sync_icon_image);
            viewHolder.fileNameText = view.findViewById(R.id.playBack_sync_file_name);
            viewHolder.uploadStatusText = view.findViewById(R.id.playBack_sync_file_status);
            viewHolder.fileSizeText = view.findViewById(R.id.playBack_sync_file_size);
            viewHolder.fileProcessText = view.findViewById(R.id.playBack_sync_file_process);
            viewHolder.checkBox = view.findViewById(R.id.playBack_sync_file_checkbox);
            viewHolder.rootView = view.findViewById(R.id.playback_sync_layout);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final FilePlaybackAndSyncFileListEntity infoEntity = fileList.get(position);

        String fileNames = infoEntity.getFileName();
        viewHolder.fileNameText.setText(fileNames);
        viewHolder.position = position;
        // 2 = audio file
        if (FileUtils.getFileType(fileNames) == FileUtils.file_type_audio) {
            Glide.with(context).load(R.drawable.bw_audio_file).into(viewHolder.showImageView);
        } else {
            // Non-audio files load from their local path as a bitmap; thumbnail(0.1f) shows a
            // preview at 10% size before the full image.
            Glide.with(context).asBitmap().load(fileList.get(position).getFilePath()).apply(options).thumbnail(0.1f).into(viewHolder.showImageView);
        }
        viewHolder.uploadStatusText.setText(fileList.get(position).getUpdateStatus());
        if (infoEntity.getType() == 1) {
            //播放中
        } else if (infoEntity.getType() == 2) {
            //同步文件


        }
        File file = new File(infoEntity.getFilePath());
        // A missing local file leaves the size blank instead of showing a length of 0.
        if (!file.exists()) {
            viewHolder.fileSizeText.setText("");
        } else {
            viewHolder.fileSizeText.setText(Utils.getPrintSize(file.length()));
        }

        if (fileList.get(position).isCheck()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // Together with the isCheck test above, this gives every row a definite checkbox state: it
        // is hidden when the file is waiting, already uploaded, or not checkable.
        if (fileList.get(position).getUpdateStatus().equals(context.getString(R.string.WaitUpload)) ||
                fileList.get(position).getUpdateStatus().equals(context.getString(R.string.UploadedSuccessfully)) ||
                !fileList.get(position).isCheck()) {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // The row being reported is forced to Uploading, both on screen and in the entity, and its
        // progress text is shown.
        if (fileList.get(position).getFileName().equals(fileName)) {
            viewHolder.fileProcessText.setVisibility(View.VISIBLE);
            viewHolder.uploadStatusText.setText(context.getString(R.string.Uploading));
            fileList.get(position).setUploadStatus(context.getString(R.string.Uploading));
            viewHolder.checkBox.setVisibility(View.GONE);
            // The displayed value is held between 0 and 99, so 57 shows "57%", 100 shows "99%" and
            // -1 shows "0%" until the checks below replace it.
            if (percent < 0) {
                viewHolder.fileProcessText.setText("0%");
            } else if (percent >= 100) {
                viewHolder.fileProcessText.setText("99%");
            } else {
                viewHolder.fileProcessText.setText(percent + "%");
            }


            // Clearing fileName means later binds stop matching this row; the stored success
            // status then sends it through the else branch with progress hidden.
            if (percent == 101) {
                this.fileName = "";
                viewHolder.uploadStatusText.setText(context.getString(R.string.UploadedSuccessfully));
                fileList.get(position).setUploadStatus(context.getString(R.string.UploadedSuccessfully));
                viewHolder.fileProcessText.setVisibility(View.GONE);
            }
            // fileName is not cleared here, so while percent stays -1 each later bind of this row
            // sets Uploading and then UploadFailed again, leaving the checkbox visible.
            if (percent == -1) {
                viewHolder.uploadStatusText.setText(context.getString(R.string.UploadFailed));
                fileList.get(position).setUploadStatus(context.getString(R.string.UploadFailed));
                viewHolder.fileProcessText.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }

        } else {
            // For rows not currently reported, the progress text stays visible only while the
            // stored status is still Uploading.
            if (fileList.get(position).getUpdateStatus().equals(context.getString(R.string.Uploading))) {
                viewHolder.fileProcessText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fileProcessText.setVisibility(View.GONE);
            }
            if (fileList.get(position).isOk() || fileList.get(position).getUpdateStatus().equals(context.getString(R.string.WaitUpload)) ||
                    fileList.get(position).getUpdateStatus().equals(context.getString(R.string.Uploading))) {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Only records which file and percent to show and does not refresh the list; rows change after
     * the next getView, for example after the caller calls notifyDataSetChanged.
     */
    public void setPercent(String fileNames, int percents) {
        this.fileName = fileNames;
        percent = percents;
    }

    /**
     * Row views cached in the row's tag; position is overwritten on every bind.
     */
    public static class ViewHolder {
        public ImageView showImageView;
        public TextView fileNameText;
        public TextView uploadStatusText;
        public TextView fileProcessText;
        public TextView fileSizeText;
        public CheckBox checkBox;
        public int position;
        public RelativeLayout rootView;

    }
}
