/*
 * Shows the chosen files as round thumbnails, followed by an add tile while there is room. The
 * files passed in first stay fixed at the front with no close button and cannot be moved; files
 * added later through addFile can be opened, removed or swapped. Tapping the add tile opens a
 * choice dialog that hands the pick to Callback, and the caller then passes the chosen path to
 * addFile. maxCount caps the list, and getItemCount, addFile and onItemDismiss together decide
 * when the add tile appears or goes away.
 */
package com.mivibex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.mcu.R;
import com.mivibex.view.recyclerviewitem.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectFileAdapter extends RecyclerView.Adapter<SelectFileAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final static String TAG = "SelectFileAdapter";

    private final Context context;
    private final Callback callback;
    // 添加默认文件
    private final List<String> defaultFileList;
    // 全部文件
    private final List<String> contentList = new ArrayList<>();
    // 最大数目
    private final int maxCount;
    // 选择图片对话框索引
    private int selectImageIndex = 0;
    /**
     * Glide options shared by every thumbnail load.
     */
    private RequestOptions options;

    /**
     * @param defaultFileList 添加的默认文件
     * @param maxCount 最大支持数目
     */
    public SelectFileAdapter(Context context, List<String> defaultFileList, int maxCount, Callback callback) {
        this.context = context;
        this.defaultFileList = defaultFileList;
        this.callback = callback;
        this.maxCount = maxCount;

        // Defaults are copied into contentList but also kept in defaultFileList, which
        // onBindViewHolder and onItemMove use to tell the two kinds apart.
        contentList.addAll(defaultFileList);

        // 加载图片属性：将图片裁剪成圆形，大小：200x200
        options = RequestOptions.centerCropTransform().circleCrop().override(200, 200);
    }

    // 表示没有maxCount限制
    public SelectFileAdapter(Context context, List<String> defaultFileList, Callback callback) {
        this.context = context;
        this.defaultFileList = defaultFileList;
        this.callback = callback;

        // -1 turns off every maxCount check, since each one first tests maxCount >= 0.
        this.maxCount = -1;
        contentList.addAll(defaultFileList);

        options = RequestOptions.centerCropTransform().circleCrop().override(200, 200);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 如果是默认添加的文件，则不显示关闭按钮
        // contentList的长度与defaultFileList的长度可能相同
        String content;
        // Three kinds of row: a default file, an added file with a close button, and the trailing
        // add tile at index contentList.size().
        if (position < defaultFileList.size()) {
            holder.closeImage.setVisibility(View.GONE);
            content = defaultFileList.get(position);

        } else if(position < contentList.size()) {
            holder.closeImage.setVisibility(View.VISIBLE);
            content = contentList.get(position);
            
        } else {
            // The add tile hides both overlays and returns before Glide, so its add drawable is
            // not replaced by a thumbnail.
            holder.closeImage.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_file));
            return;
        }

        // Only names ending in .mp4 or .mkv show the extra icon over the thumbnail; a reused row
        // is reset to hidden otherwise.
        if(content.endsWith(".mp4") || content.endsWith(".mkv")) {
            holder.iconImage.setVisibility(View.VISIBLE);
        } else {
            holder.iconImage.setVisibility(View.GONE);
        }

        Glide.with(context)
                .asBitmap()
                .load(content)
                .apply(options).thumbnail(0.1f)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // The add tile is left out once the list is full. With maxCount 3: two files give 3 rows,
        // the third being the add tile; three files give 3 rows and no tile.
        if (maxCount >= 0 && contentList.size() >= maxCount) {
            return contentList.size();
        }

        return contentList.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final ImageView closeImage;
        private final ImageView iconImage;

        public ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.item_select_file_imageview);
            iconImage = view.findViewById(R.id.item_select_file_icon_imageview);
            closeImage = view.findViewById(R.id.item_select_file_close_imageview);

            imageView.setOnClickListener(this);
            closeImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == imageView.getId()) {
                // A position past the last file can only be the add tile.
                if (getAdapterPosition() >= contentList.size()) {
                    Log.d(TAG, "add new file");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String[] items = {
                            context.getString(R.string.SelectLocalFiles),
                            context.getString(R.string.BwSelectPictures),
                            context.getString(R.string.BwTakePhoto)};
                    // The chosen index is kept in the field, so the next dialog opens with the
                    // last choice preselected. 0 selects local files, 1 photos, any other index
                    // the camera.
                    builder.setSingleChoiceItems(items, selectImageIndex, (dialogInterface, i) ->
                            selectImageIndex = i);
                    builder.setNegativeButton(R.string.BwCancel, null);
                    builder.setPositiveButton(R.string.BW_OK, (dialogInterface, i) -> {
                        if (selectImageIndex == 0) {
                            callback.selectLocalFile();
                        } else if (selectImageIndex == 1) {
                            callback.selectPhoto();
                        } else {
                            callback.takePhoto();
                        }
                    });
                    builder.create().show();

                } else {
                    FileOpenUtils.openFile(context, contentList.get(getAdapterPosition()));
                }
            } else if(view.getId() == closeImage.getId()) {
                // Goes through the same removal path as the drag helper's dismiss.
                onItemDismiss(this);
            }
        }
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        int fromPosition = srcHolder.getAdapterPosition();
        int toPosition = targetHolder.getAdapterPosition();

        // 只有本地添加的文件才允许移动，默认的以及＋号都不允许
        boolean from = fromPosition >= defaultFileList.size() && fromPosition < contentList.size();
        boolean to = toPosition >= defaultFileList.size() && toPosition < contentList.size();

        if(from && to) {
            if(fromPosition < contentList.size() && toPosition < contentList.size()) {
                // Unlike a shift, this exchanges the two files directly, leaving the rows between
                // them in place.
                Collections.swap(contentList, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }

            // Scale is reset as soon as a move succeeds, not only when the drag ends.
            onItemClear(srcHolder);
        }
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder view) {
        int position = view.getAdapterPosition();
        // Fullness is read before removal so the add tile can be brought back. With maxCount 3 and
        // three files, removing one leaves 2, and the tile reappears at index 2.
        boolean full = maxCount >= 0 && contentList.size() >= maxCount;
        contentList.remove(position);
        notifyItemRemoved(position);
        if (full && contentList.size() < maxCount) {
            notifyItemInserted(contentList.size());
        }
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder view) {
        view.itemView.setScaleX(1.2f);
        view.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder view) {
        view.itemView.setScaleX(1.0f);
        view.itemView.setScaleY(1.0f);
    }

    /**
     * Does nothing when the list is already full.
     */
    public void addFile(String filePath) {
        if (maxCount >= 0 && contentList.size() >= maxCount) {
            return;
        }

        contentList.add(filePath);

        // When this file fills the list, the former add tile's row now shows the file, so that row
        // is changed rather than a new one inserted. With maxCount 3, the third file turns row 2
        // from the tile into the file.
        if (maxCount >= 0 && contentList.size() >= maxCount) {
            notifyItemChanged(contentList.size() - 1);
        } else {
            notifyItemInserted(contentList.size() - 1);
        }
    }

    /**
     * Returns the live list, so later adds, removals and swaps show through it.
     */
    public List<String> getContentList() {
        return contentList;
    }

    public interface Callback {

        /**
         * 选择本地文件
         */
        void selectLocalFile();

        /**
         * 选择图片
         */
        void selectPhoto();

        /**
         * 拍照
         */
        void takePhoto();
    }
}
