/*
 * Shows the files attached to a work-order log as round thumbnails in a RecyclerView, and opens
 * the image viewer or a video player when one is tapped. Binding chooses a path from whether the
 * file exists locally, the item type and its progress value. Local files load directly, videos
 * load a server thumbnail with an Authorization header, and images not yet present are handed to
 * the WorkOrderFileManager with this adapter as listener. When the manager reports back through
 * onResult, the adapter finds the matching uid and issues a partial rebind carrying the result
 * type. That rebind marks the item failed when the type is nonzero and then runs the full bind
 * again.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.WorkOrderFileManager;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.common.WorkOrderUtils;
import com.mivibex.entity.WorkOrderLogFileInfo;
import com.mivibex.mcu.ImageViewPagerActivity;
import com.mivibex.mcu.OpenVideoActivity;
import com.mivibex.mcu.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 工单日志图片列表适配器
 *
 */
public class TaskLogFileAdapter  extends RecyclerView.Adapter<TaskLogFileAdapter.ViewHolder> implements WorkOrderFileManager.Callback {

    private static final String TAG = "TaskLogFileAdapter";

    private final Context context;

    // 日志文件信息列表
    private final List<WorkOrderLogFileInfo> fileInfoList;

    /**
     * Manager taken from the WorkOrderManager singleton. It accepts thumbnail download tasks and
     * answers isDownloadFailed per uid.
     */
    private final WorkOrderFileManager fileManager;

    /**
     * Shared Glide options: centre-crop then circle-crop to 200 x 200 pixels. frame picks the
     * frame at one second when the source is a video.
     */
    private final RequestOptions options;

    public TaskLogFileAdapter(Context ctx, List<WorkOrderLogFileInfo> list) {
        this.context = ctx;
        this.fileInfoList = list;
        this.fileManager = WorkOrderManager.getInstance(ctx).getFileManager();
        options = RequestOptions
                .centerCropTransform()
                .circleCrop()
                .override(200, 200)
                .frame(TimeUnit.SECONDS.toMicros(1));

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_order_log_file, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the live list itself, so the caller's changes are seen by the adapter and need a
     * notify call.
     */
    public List<WorkOrderLogFileInfo> getFileInfoList() {
        return fileInfoList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WorkOrderLogFileInfo info = fileInfoList.get(position);
        // Whether info's own file path exists decides between local loading and the remote
        // branches below.
        File file = new File(info.getFilePath());
        int progress = info.getProgress();
        String filePath = WorkOrderManager.getInstance(context).getFileNameBySipId(info.getUid());
        if (filePath != null) {
            Log.d("WorkOrderLogFileTAG", "sipId: " + info.getUid() + ", type: " + info.getType() + ", progress: " + progress + ", fileName: " + filePath);
        }
        if (file.exists()) { // 本地已经存在，则加载本地文件
            // 加载本地文件
            Glide.with(context).asBitmap()
                    .load(info.getFilePath())
                    .apply(options)
                    .thumbnail(0.1f)
                    .into(holder.imageView);
            // Type 2 is a video, so the play icon is laid over its thumbnail.
            if (info.getType() == 2) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            holder.progressBar.setVisibility(View.GONE);
        } else { // 本地不存在时，需要从服务器端拉取图片
            // Progress encodes state. Integer.MIN_VALUE or anything above 100 means fetch from the
            // server, a negative value means failed, and 0 to 100 is shown as determinate
            // progress. Values above 100 are reset to MIN_VALUE so that later binds keep taking
            // this branch.
            if (progress > 100 || progress == Integer.MIN_VALUE) { // 需要从服务器拉取
                info.setProgress(Integer.MIN_VALUE);
                if (info.getType() == 2) { // 视频文件
                    // 显示视频图标
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    // 加载网络图片缩略图
                    String imageUrl = WorkOrderUtils.getDownloadMiniImageUrl(info.getUid());
                    Log.d("WorkOrderLogFileTAG", "加载缩略图, url: " + imageUrl);
                    // The thumbnail request carries the token from HttpApiManager in an
                    // Authorization header, attached through LazyHeaders.
                    GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                            .addHeader("Authorization", HttpApiManager.getInstance().getToken())
                            .build());
                    Glide.with(context).load(glideUrl)
                            .apply(options)
                            .thumbnail(0.1f)
                            .into(holder.imageView);
                    holder.progressBar.setVisibility(View.GONE);
                } else { // 图片文件
                    holder.videoIcon.setVisibility(View.GONE);
                    // Images already reported as failed by the manager are not queued again.
                    if (!fileManager.isDownloadFailed(info.getUid())) { // 没有下载失败
                        // 加载网络图片
                        String filePath1 = context.getCacheDir().getAbsolutePath() + "/workOrderLog/mini/" + info.getUid() + ".0";
                        String imageUrl = WorkOrderUtils.getDownloadMiniImageUrl(info.getUid());
                        fileManager.addTaskOrListener(info.getUid(), filePath1, imageUrl, this); // 添加任务或者添加监听者
                        // Clearing cancels any Glide load still aimed at this recycled view, so an
                        // older row's picture cannot land on it. An indeterminate bar then shows
                        // until onResult triggers a rebind.
                        Glide.with(context).clear(holder.imageView);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setIndeterminate(true);
                    } else { // 下载失败，设置加载失败图标，隐藏进度条
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_picture_loadfailed));
                    }
                }
            } else if (progress < 0) {
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_picture_loadfailed));
            } else {
                // Values from 0 to 100 are shown directly against the bar's max of 100, which is
                // set in ViewHolder.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
                holder.progressBar.setIndeterminate(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The first payload is the result type passed by onResult through notifyItemChanged, and
        // it must be an Integer or the cast throws. Zero leaves progress unchanged, so the full
        // bind below takes the fetch branch again. Any other value sets -1, and the bind then
        // shows the failure icon. With no payloads this is an ordinary full bind.
        if (!payloads.isEmpty()) {
            Log.d(TAG, "onBindViewHolder payloads: " + new Gson().toJson(payloads));
            int type = (int) payloads.get(0);
            if (type != 0) {
                // 下载失败
                fileInfoList.get(position).setProgress(-1);
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return fileInfoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        ConstraintLayout layout;
        ImageView imageView;
        ImageView videoIcon;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.item_work_order_log_file_layout);
            imageView = itemView.findViewById(R.id.item_work_order_log_file_imageview);
            videoIcon = itemView.findViewById(R.id.item_work_order_log_file_video_icon);
            progressBar = itemView.findViewById(R.id.item_work_order_log_file_progress);

            layout.setOnClickListener(this);

            // Item progress values are percentages, which matches this max.
            progressBar.setMax(100);
        }

        @Override
        public void onClick(View view) {
            // The layout position is read at click time and used as an index into the live list.
            int pos = getLayoutPosition();
            WorkOrderLogFileInfo info = fileInfoList.get(pos);
            if (null == info) {
                return;
            }
            // Once a download has failed, tapping the tile does nothing.
            if (fileManager.isDownloadFailed(info.getUid())) { // 下载失败，不进行操作
                return;
            }
            // Type 1 is an image, and any other type is treated as a video here, whereas binding
            // checks for type 2.
            if (info.getType() == 1) { // 图片
                Intent intent = new Intent(context, ImageViewPagerActivity.class);
                // The full image is looked for in the images cache folder under uid + ".0". When
                // it is missing, the viewer receives info's path plus originalUid instead.
                String filePath = context.getCacheDir().getAbsolutePath() + "/workOrderLog/images/" + info.getUid() + ".0";
                File file = new File(filePath);
                if (file.exists()) { // 图片已经下载到本地，直接查看
                    intent.putExtra("filePath", filePath);
                } else { // 图片在本地不存在，同时传入原始 uid
                    intent.putExtra("filePath", info.getFilePath());
                    intent.putExtra("originalUid", info.getUid());
                }
                intent.putExtra("viewMode", "only");
                intent.putExtra("title", context.getString(R.string.ViewImage));
                context.startActivity(intent);
            } else { // 视频
                // Exceptions from building the preview URL or starting the activity are logged,
                // not rethrown.
                try {
                    String videoUrl = WorkOrderUtils.getVideoPreviewUrl(info.getUid());
                    if (TextUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    Intent intent = new Intent(context, OpenVideoActivity.class);
                    intent.putExtra("url", videoUrl);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }

            }
        }
    }

    @Override
    public void onResult(String uid, int type) {
        // Linear scan in which null entries are skipped and only the first matching uid is
        // refreshed. Passing type as the payload routes the refresh through the three-argument
        // onBindViewHolder. For example, result type 1 for the item at index 3 calls
        // notifyItemChanged(3, 1), which marks that item failed.
        for (int i = 0; i < fileInfoList.size(); i ++) {
            WorkOrderLogFileInfo info = fileInfoList.get(i);
            if (null == info) {
                continue;
            }
            if (info.getUid().equals(uid)) {
                notifyItemChanged(i, type);
                break;
            }
        }
    }
}
