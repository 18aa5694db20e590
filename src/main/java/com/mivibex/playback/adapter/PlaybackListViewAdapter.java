/*
 * Binds a RecyclerView to a list of file paths, showing each file's index, name, size, a thumbnail
 * chosen by file type and, for audio and video, a duration. Row holders open the file on a tap and
 * pass the path to one static callback on a long press. Checkbox changes add the path to the
 * MarkFileHandler queue or remove it. The checkbox appears only when the show-check flag is on and
 * the main module, found through ARouter, reports that the name can be marked. The duration lookup
 * receives a callback that rebinds the row on the main thread.
 */
package com.mivibex.playback.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.IBVMainModuleMethod;
import com.mivibex.playback.R;
import com.mivibex.playback.common.MarkFileHandler;
import com.mivibex.playback.common.PlayBackUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PlaybackListViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = PlaybackListViewAdapter.class.getSimpleName();
    private Context context;
    private List<String> fileList;
    private boolean isShowCheck;
    private RequestOptions options;
    /**
     * Looked up through ARouter in the constructor, and again in onCheckedChanged if still null;
     * while it is null, onBindViewHolder leaves the checkbox's visibility and tick as they were.
     */
    private IBVMainModuleMethod ibvMainModuleMethod;

    public PlaybackListViewAdapter(Context context, List<String> fileList) {
        super();
        this.context = context;
        this.fileList = fileList;
        ibvMainModuleMethod = ARouter.getInstance().navigation(IBVMainModuleMethod.class);
        // Shared request options for thumbnails, which are requested at 200 by 200 pixels.
        options = RequestOptions.circleCropTransform().centerCrop().override(200, 200);
    }

    /**
     * Only rows bound after the change are affected, so callers refresh the list to show or hide
     * the checkboxes.
     */
    public void setShowCheck(boolean showCheck) {
        isShowCheck = showCheck;
    }

    public boolean isShowCheck() {
        return isShowCheck;
    }

    /**
     * Main-looper handler that moves duration callbacks onto the UI thread before the adapter is
     * notified.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playback_local_list_item, parent, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonViewHolder personViewHolder = (PersonViewHolder) holder;
        // The index is one-based, so position 0 shows "1.".
        personViewHolder.fileIndexText.setText((position + 1) + ".");

        // The displayed name is the last segment after splitting on "/": "/sdcard/rec/a.mp4" gives
        // "a.mp4", and a path with no slash is its own name.
        String[] strItems = fileList.get(position).split("/");
        final File file = new File(fileList.get(position));
        long fileSize = file.length();
        personViewHolder.fileSizeText.setText(FileUtils.getPrintSize2(fileSize));
        String fileName = strItems[strItems.length - 1];
        personViewHolder.fileNameText.setText(fileName);
        // The holder's position is set before the checkbox is touched because setChecked below can
        // fire onCheckedChanged, which reads this field to find the path; onClick and onLongClick
        // also use it.
        personViewHolder.position = position;

        if (ibvMainModuleMethod != null) {
            if (ibvMainModuleMethod.isCanMark(fileName) && isShowCheck) {
                personViewHolder.markFileCheck.setVisibility(View.VISIBLE);
                // The tick mirrors whether the path is queued. If setChecked fires the listener, a
                // true state finds the path already queued, and a false state removes a path that
                // isn't queued, so binding leaves the queue unchanged.
                if (MarkFileHandler.getInstance().getVideoMarkList().contains(fileList.get(position))) {
                    personViewHolder.markFileCheck.setChecked(true);
                } else {
                    personViewHolder.markFileCheck.setChecked(false);
                }
            } else {
                personViewHolder.markFileCheck.setVisibility(View.GONE);
            }
        }


        // File type codes are 4 text, 2 audio, 3 video and 1 picture. Other types clear the
        // image. Only audio and video fill in the duration text.
        personViewHolder.durationText.setText("");
        if (PlayBackUtils.getFileType(fileName) == 4) {//txt
            Glide.with(context).load(R.drawable.bw_txt_file).into(personViewHolder.showImageView);
        } else if (PlayBackUtils.getFileType(fileName) == 2) {//audio
            // Names containing "_ENC" get a fixed placeholder image instead of a decode of the
            // file; thumbnail(0.1f) first shows a tenth-size load while the full request runs.
            if (fileName.contains("_ENC")) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.mipmap.ic_encrypted_video)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(personViewHolder.showImageView);
            } else {
                Glide.with(context).load(R.drawable.bw_audio_file).into(personViewHolder.showImageView);
            }
            // The duration is looked up again on every bind, so a row rebound by the duration
            // callback can show a value the first lookup lacked.
            personViewHolder.durationText.setText(getDurationString(file, position));

        } else if (PlayBackUtils.getFileType(fileName) == 3) {//video
            if (fileName.contains("_ENC")) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.mipmap.ic_encrypted_video)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(personViewHolder.showImageView);
            } else {
                // Plain video and picture files are decoded from the path itself into the 200 by
                // 200 circular bitmap.
                Glide.with(context).asBitmap().load(fileList.get(position)).apply(options).thumbnail(0.1f).into(personViewHolder.showImageView);
            }
            personViewHolder.durationText.setText(getDurationString(file, position));
        } else if (PlayBackUtils.getFileType(fileName) == 1) {//picture
            if (fileName.contains("_ENC")) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.mipmap.ic_encrypted_photo)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(personViewHolder.showImageView);
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(fileList.get(position))
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(personViewHolder.showImageView);
            }
        } else {
            // Clearing cancels any pending load for this image view and drops a picture a reused
            // row may still show.
            Glide.with(context).clear(personViewHolder.showImageView);
        }

    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    private String getDurationString(File file, int position) {
        // The callback posts to the main looper and then calls notifyItemChanged for this
        // position, which reruns onBindViewHolder and calls back into this method.
        Long duration = PlayBackUtils.getVideoOrAudioDuration(file.getAbsolutePath(), () -> {
            handler.post(() -> {
                notifyItemChanged(position);
            });
        });
        // Null gives empty text. For example, 3,725,000 ms is 3725 s, which gives 5 seconds, 62 %
        // 60 = 2 minutes and 1 hour, so the result is "01:02:05". Hours are not wrapped, so 100
        // hours prints as "100:00:00".
        if (duration != null) {
            int durationInSeconds = (int) (duration / 1000);
            int seconds = durationInSeconds % 60;
            int minutes = (durationInSeconds / 60) % 60;
            int hours = durationInSeconds / 3600;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return "";
        }
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        public TextView fileIndexText;
        public TextView fileSizeText;
        public TextView durationText;
        public ImageView showImageView;
        public TextView fileNameText;
        /**
         * Set on every bind and read by the click, long-click and check handlers to find this
         * row's path in fileList.
         */
        public int position;
        private RelativeLayout rootView;
        private CheckBox markFileCheck;

        public PersonViewHolder(View itemView) {
            super(itemView);
            fileIndexText = (TextView) itemView.findViewById(R.id.file_index_id);
            fileSizeText = (TextView) itemView.findViewById(R.id.playback_file_size);
            showImageView = (ImageView) itemView.findViewById(R.id.icon_image_id);
            fileNameText = (TextView) itemView.findViewById(R.id.file_name_id);
            durationText = (TextView) itemView.findViewById(R.id.playback_duration_text);
            rootView = (RelativeLayout) itemView.findViewById(R.id.file_replay_item_root);
            markFileCheck = (CheckBox) itemView.findViewById(R.id.playback_file_mark_checkbox);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            markFileCheck.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            final String fileName = fileList.get(position);
            // Only names ending in "_ENC.jpg" go to the encryption player route, with the path as
            // the filePath extra; every other path, including other "_ENC" names, is opened
            // through FileOpenUtils.
            if (fileName.endsWith("_ENC.jpg")) {
                // 使用ARouter跳转到加密播放页面
                ARouter.getInstance()
                        .build("/app/play_encryption_activity")
                        .withString("filePath", fileName)
                        .navigation();
            } else {
                FileOpenUtils.openFile(context, fileName);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            final String fileName = fileList.get(position);
            if (longClickCallback != null) {
                longClickCallback.onLongClick(context, fileName);
            }
            // A long press that reached the callback is consumed, so no normal click follows it on
            // release.
            return longClickCallback != null;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The module may have been null when the adapter was built, so it is fetched again
            // here before isCanHandlerMark is called.
            if (ibvMainModuleMethod == null) {
                ibvMainModuleMethod = ARouter.getInstance().navigation(IBVMainModuleMethod.class);
            }
            String filePath = fileList.get(position);
            if (isChecked) {
                //添加
                if (!MarkFileHandler.getInstance().getVideoMarkList().contains(filePath)) {
                    // When the module refuses, unchecking the box runs this method again with
                    // false. That calls removeFile on a path that was never added, and then a
                    // toast asks the user to wait.
                    if (!ibvMainModuleMethod.isCanHandlerMark(filePath)) {
                        buttonView.setChecked(false);
                        ToastUtils.showToast(context, context.getString(R.string.BwPleaseWaitForUploadedBeforeProceeding));
                    } else {
                        //添加到标记集合中
                        MarkFileHandler.getInstance().addFile(filePath);
                    }
                }
            } else {
                //移除
                MarkFileHandler.getInstance().removeFile(filePath);
            }
        }
    }

    /**
     * Static, so one callback serves every adapter instance until it is replaced or set to null.
     */
    private static OnLongClickCallback longClickCallback;

    public interface OnLongClickCallback {
        void onLongClick(Context context, String path);
    }


    public static void setLongClickCallback(OnLongClickCallback longClickCallback) {
        PlaybackListViewAdapter.longClickCallback = longClickCallback;
    }
}
