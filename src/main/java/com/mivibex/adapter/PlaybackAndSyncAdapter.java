/*
 * Shows playback files in a RecyclerView. Each row has a thumbnail, the name, a date and size for
 * files, a media duration, an upload status icon, an optional selection box and an upload progress
 * bar. updateData replaces the list and lets DiffUtil, keyed on full path, work out the row
 * changes. Each ViewHolder keeps the entity it last bound, reloads the thumbnail only when the
 * file changes, and forwards taps and long presses to OnEventListener. Durations come from
 * PlayBackUtils, whose callback posts a row refresh on the main thread.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MyDiffCallback;
import com.mivibex.entity.PlaybackItemEntity;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.mcu.R;
import com.mivibex.playback.common.PlayBackUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PlaybackAndSyncAdapter extends RecyclerView.Adapter<PlaybackAndSyncAdapter.ViewHolder> {
    private final List<PlaybackItemEntity> entityList = new ArrayList<>();
    private OnEventListener onEventListener;
    /**
     * Center-crops to 200 by 200, and is applied to every video and photo thumbnail load,
     * including the encrypted-file icons.
     */
    private final RequestOptions options;
    /**
     * Its isNotAllowUpload result decides whether status icons appear at all.
     */
    private final PlaybackMenuItemType itemType;
    /**
     * Bound to the main looper, so duration callbacks can post row refreshes from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showCheckBox = false;

    public PlaybackAndSyncAdapter(PlaybackMenuItemType itemType) {
        this.itemType = itemType;
        RequestOptions centerCrop = RequestOptions.centerCropTransform();
        options = centerCrop.override(200, 200);
    }

    public void updateData(List<PlaybackItemEntity> newEntityList) {
        // The diff compares the old list, before it is cleared, with the new one, and items count
        // as the same when getFullPath matches. Dispatch comes last so the adapter already reports
        // the new size. Entries are copied into this adapter's own list, so later changes to
        // newEntityList are not seen.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffCallback<>(entityList, newEntityList, data -> data.getFullPath()));
        entityList.clear();
        entityList.addAll(newEntityList);
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_playback_and_sync, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaybackItemEntity entity = entityList.get(position);
        holder.setPlaybackItemEntity(entity);
    }


    @Override
    public int getItemCount() {
        return entityList.size();
    }

    /**
     * Returns mm:ss, or hh:mm:ss once the duration reaches an hour, or an empty string when
     * PlayBackUtils returns null. The callback it hands over posts notifyItemChanged for
     * itemPosition, which rebinds that row and asks again. Example: 3725000 ms gives 3725 s, that
     * is 1 hour, 2 minutes and 5 seconds, shown as "01:02:05"; 125000 ms gives "02:05".
     */
    private String getDurationString(File file, int itemPosition) {
        String durationString = "";
        Long duration = PlayBackUtils.getVideoOrAudioDuration(file.getAbsolutePath(), () -> {
            handler.post(() -> {
                notifyItemChanged(itemPosition);
            });
        });
        if (duration != null) {
            // Milliseconds are truncated to whole seconds, so 59999 ms shows as "00:59".
            int durationSecond = (int) (duration / 1000);
            int secondPart = durationSecond % 60;
            int minutePart = durationSecond / 60 % 60;
            int hourPart = durationSecond / 3600;
            if (hourPart <= 0) {
                durationString = String.format(Locale.getDefault(), "%02d:%02d", minutePart, secondPart);
            } else {
                durationString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hourPart, minutePart, secondPart);
            }
        }
        return durationString;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    /**
     * Only stores the flag. Visible rows change when they are next bound, so callers must refresh
     * the adapter themselves.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnailImage;
        private final TextView nameText;
        private final TextView timeText;
        private final TextView sizeText;
        private final TextView durationText;
        private final ImageView statusImage;
        private final CheckBox checkBox;
        private final ConstraintLayout rootLayout;
        private final View progressView;
        private PlaybackItemEntity entity;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            thumbnailImage = itemView.findViewById(R.id.thumbnail_image);
            nameText = itemView.findViewById(R.id.file_name_text);
            timeText = itemView.findViewById(R.id.file_time_text);
            sizeText = itemView.findViewById(R.id.file_size_text);
            durationText = itemView.findViewById(R.id.file_duration_text);
            statusImage = itemView.findViewById(R.id.status_image);
            checkBox = itemView.findViewById(R.id.check_box);
            progressView = itemView.findViewById(R.id.progress_view);
            // Not clickable, so taps fall through to the row's click listener, and the box only
            // mirrors entity.isChecked().
            checkBox.setClickable(false);
            // entity is null until the first bind, so earlier taps are dropped. The position
            // passed is getAdapterPosition at tap time.
            itemView.setOnClickListener(v -> {
                if (onEventListener != null && entity != null) {
                    onEventListener.onItemClick(getAdapterPosition(), entity);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (onEventListener != null && entity != null) {
                    onEventListener.onItemLongClick(getAdapterPosition(), entity);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        public void setPlaybackItemEntity(PlaybackItemEntity entity) {
            File file = new File(entity.getFilePath(), entity.getFileName());
            // The previous entity is kept only to compare file name and path. The thumbnail
            // reloads only when either differs, so rebinding the same file for a status or
            // progress update keeps the current image.
            PlaybackItemEntity tmp = this.entity;
            this.entity = entity;
            int fileType = FileUtils.getFileType(file.getName());
            if (tmp == null || !Objects.equals(tmp.getFileName(), entity.getFileName()) || !Objects.equals(tmp.getFilePath(), entity.getFilePath())) {
                setThumbnailImage(file, fileType);
            }
            nameText.setText(entity.getFileName());
            // Folders and other non-file entries hide the date and size.
            if (entity.isFile()) {
                // 日期，转化为yyyy/MM/dd HH:mm:ss格式
                timeText.setText(BVTimeUtils.getFormatTime(entity.getModifyTime(),
                        "yyyy/MM/dd HH:mm:ss"));
                // 文件大小
                sizeText.setText(FileUtils.getPrintSize3(file.length()));
                timeText.setVisibility(View.VISIBLE);
                sizeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
            }

            // 2: 音频, 3: 视频
            if (fileType == FileUtils.file_type_audio || fileType == FileUtils.file_type_video) {
                // The adapter position is captured now, and the duration callback later refreshes
                // whatever row sits at that index.
                String durationString = getDurationString(file, getAdapterPosition());
                if (!TextUtils.isEmpty(durationString)) {
                    durationText.setText(durationString);
                    durationText.setVisibility(View.VISIBLE);
                } else {
                    durationText.setVisibility(View.GONE);
                }
            } else {
                durationText.setVisibility(View.GONE);
            }
            updateStatus(entity.getStatus(), entity.getProgress());
            // The box reflects entity.isChecked() only while showCheckBox is on; otherwise it is
            // hidden and its checked state is left as it was.
            if (showCheckBox) {
                checkBox.setChecked(entity.isChecked());
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Progress is a percentage, so 40 makes the bar 0.4 of the row width. Setting the
            // width to 0 lets the percent constraint apply. The set is cloned from rootLayout each
            // time, so the row's other constraints stay as laid out.
            if (!entity.isUploadWaiting()) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                set.constrainPercentWidth(R.id.progress_view, ((float) entity.getProgress()) / ((float) 100));
                set.constrainWidth(R.id.progress_view, 0);
                set.applyTo(rootLayout);
            }
        }

        // fileType: 1 图片, 2 音频, 3 视频, 4 文本, 7 GPS
        private void setThumbnailImage(File file, int fileType) {
            Context context = itemView.getContext();
            // Directories are checked first, so a folder whose name looks like a media file still
            // gets the folder icon.
            if (file.isDirectory()) {
                Glide.with(context).load(R.mipmap.replay_folder_image).into(thumbnailImage);
            } else if (fileType == FileUtils.file_type_txt) {
                Glide.with(context).load(R.drawable.bw_txt_file).into(thumbnailImage);
            } else if (fileType == FileUtils.file_type_gps) {
                Glide.with(context).load(R.drawable.gps_image).into(thumbnailImage);
            } else if (fileType == FileUtils.file_type_audio) {
                Glide.with(context).load(R.drawable.bw_audio_file).into(thumbnailImage);
            } else if (fileType == FileUtils.file_type_video) {
                // Names containing "_ENC" get a fixed icon instead of a load from the file itself.
                if (file.getName().contains("_ENC")) {
                    Glide.with(context).load(R.mipmap.ic_encrypted_video).apply(options).into(thumbnailImage);
                } else {
                    Glide.with(context).load(file.getAbsolutePath()).apply(options).into(thumbnailImage);
                }
            } else if (fileType == FileUtils.file_type_photo) {
                if (file.getName().contains("_ENC")) {
                    Glide.with(context).load(R.mipmap.ic_encrypted_photo).apply(options).into(thumbnailImage);
                } else {
                    Glide.with(context).load(file.getAbsolutePath()).apply(options).into(thumbnailImage);
                }
            } else {
                // Any other type clears the image, so a recycled row does not keep the previous
                // file's thumbnail.
                Glide.with(context).clear(thumbnailImage);
            }
        }

        // curStatus: 1 等待/上传中, 2 已上传, -1 上传失败
        private void updateStatus(int curStatus, int progress) {
            // Rows of an item type that disallows upload show no status icon.
            if (itemType.isNotAllowUpload()) {
                statusImage.setVisibility(View.GONE);
            } else {
                statusImage.setVisibility(View.VISIBLE);
                // Status 1 shows the waiting icon until progress rises above 0, then the uploading
                // one. Any status not handled here falls back to the plain upload icon.
                if (curStatus == 1) {
                    if (progress <= 0) {
                        statusImage.setImageResource(R.drawable.upload_wait);
                    } else {
                        statusImage.setImageResource(R.drawable.uploading);
                    }
                } else if (curStatus == 2) {
                    statusImage.setImageResource(R.drawable.uploaded);
                } else if (curStatus == -1) {
                    statusImage.setImageResource(R.drawable.upload_failed);
                } else {
                    statusImage.setImageResource(R.drawable.upload);
                }
            }
        }
    }

    /**
     * Both receive the adapter position at the time of the tap, which is RecyclerView.NO_POSITION
     * (-1) if the row's position is not currently known.
     */
    public interface OnEventListener {
        void onItemClick(int position, PlaybackItemEntity entity);

        void onItemLongClick(int position, PlaybackItemEntity entity);
    }
}
