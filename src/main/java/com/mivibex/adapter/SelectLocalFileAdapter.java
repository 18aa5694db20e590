/*
 * Lists local files with name, size, icon and a check box, and reports each change of selection to
 * Callback. Selected rows are tracked by adapter position in selectedIndex, which onBindViewHolder
 * reads back when it restores the check state of reused rows. Ticking the box, tapping the row and
 * setSelectStatus all end in onCheckedChanged, which applies the addable limit, recolours the row
 * and fires the callback. A long press opens the file instead of selecting it.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.mcu.R;
import com.mivibex.playback.common.PlayBackUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectLocalFileAdapter extends RecyclerView.Adapter<SelectLocalFileAdapter.ViewHolder> {

    private final Context context;
    private final List<String> fileList;
    //用于选择文件的时候处理是否还能选择，一般用于满了之后不允许继续添加
    private boolean addable = true;
    private final Callback callback;
    // 用于记录哪些条目被选中了
    private final Set<Integer> selectedIndex = new HashSet<>();

    private final RequestOptions options;

    public interface Callback {
        void onSelectedChanged(SelectLocalFileAdapter adapter, int pos, boolean selected);
    }

    public SelectLocalFileAdapter(Context context, List<String> fileList, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.fileList = fileList;

        // 加载图片属性：将图片裁剪成圆形，大小：200x200
        options = RequestOptions.centerCropTransform().circleCrop().override(200, 200);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_local_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String filePath = fileList.get(position);
        // lastIndexOf returns -1 when there is no slash, so the whole path becomes the name.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        File file = new File(filePath);

        // File.length() gives 0 for a missing file, so such a row shows a zero size.
        holder.sizeText.setText(FileUtils.getPrintSize2(file.length()));
        holder.nameText.setText(fileName);
        // Restoring the check state with the listener detached, so no callback fires. The row
        // color is set here to match.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        holder.selectCheckBox.setChecked(selectedIndex.contains(position));
        holder.itemView.setBackgroundColor(selectedIndex.contains(position) ? Color.parseColor("#888EFBD6")
                : context.getResources().getColor(R.color.bw_transparent));
        holder.selectCheckBox.setOnCheckedChangeListener(holder);

        // Type codes 4 and 2 get fixed icons. For 3 and 1 the file itself is loaded as a
        // thumbnail, unless its name contains _ENC, which gets a fixed placeholder instead.
        if (PlayBackUtils.getFileType(fileName) == 4) {
            Glide.with(context).load(R.drawable.bw_txt_file).into(holder.iconImage);
        } else if (PlayBackUtils.getFileType(fileName) == 2) {
            Glide.with(context).load(R.drawable.bw_audio_file).into(holder.iconImage);
        } else if (PlayBackUtils.getFileType(fileName) == 3) {
            if (fileName.contains("_ENC")) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.mipmap.ic_encrypted_video)
                        .apply(options).thumbnail(0.1f)
                        .into(holder.iconImage);

            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(filePath)
                        .apply(options).thumbnail(0.1f)
                        .into(holder.iconImage);
            }
        } else if (PlayBackUtils.getFileType(fileName) == 1) {
            if (fileName.contains("_ENC")) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.mipmap.ic_encrypted_photo)
                        .apply(options).thumbnail(0.1f)
                        .into(holder.iconImage);
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(filePath)
                        .apply(options).thumbnail(0.1f)
                        .into(holder.iconImage);
            }
        } else {
            // Clearing cancels any load left from the row's previous file so no stale thumbnail
            // appears.
            Glide.with(context).clear(holder.iconImage);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, as
        // the boolean passed by setSelectStatus.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            boolean isChecked = (boolean) payloads.get(0);
            // The listener stays attached here, so this runs onCheckedChanged and updates the set,
            // the row colour and the callback.
            holder.selectCheckBox.setChecked(isChecked);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * When false, onCheckedChanged turns back any new tick, while unticking still works.
     */
    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    /**
     * The status travels as a payload, so only the check box is updated rather than the whole row
     * rebound.
     */
    public void setSelectStatus(int position, boolean status) {
        notifyItemChanged(position, status);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
            CompoundButton.OnCheckedChangeListener {
        private final ImageView iconImage;
        private final TextView nameText;
        private final TextView sizeText;
        private final CheckBox selectCheckBox;

        public ViewHolder(View view) {
            super(view);

            iconImage = view.findViewById(R.id.file_icon_imageview);
            nameText = view.findViewById(R.id.file_name_text);
            sizeText = view.findViewById(R.id.file_size_text);
            selectCheckBox = view.findViewById(R.id.file_check_box);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            selectCheckBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row tap toggles the box, so it goes through onCheckedChanged like a tap on the box
            // itself.
            if (v.getId() == itemView.getId()) {
                // 单击对勾号勾选事件触发效果与单击条目触发相同
                selectCheckBox.setChecked(!selectCheckBox.isChecked());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            String filePath = fileList.get(getAdapterPosition());

            // Names ending in _ENC.jpg go to the ARouter route with the path as the filePath
            // extra; every other file opens through FileOpenUtils.
            if (filePath.endsWith("_ENC.jpg")) {
                ARouter.getInstance().build("/app/play_encryption_activity")
                        .withString("filePath", filePath).navigation();
            } else {
                FileOpenUtils.openFile(context, filePath);
            }

            // Returning true consumes the long press, so no click follows on release.
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // A tick refused because addable is false sets the box back to false, which runs this
            // listener again on the unticked branch before this call goes on to the callback.
            if (checked && !addable) {
                compoundButton.setChecked(false);
            } else {
                if (checked) {
                    // 选中
                    itemView.setBackgroundColor(Color.parseColor("#888EFBD6"));
                    selectedIndex.add(getAdapterPosition());
                } else {
                    // 非选中
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.bw_transparent));
                    selectedIndex.remove(getAdapterPosition());
                }
            }

            // Called for every change, including ones from setSelectStatus and refused ticks, with
            // the requested checked value.
            callback.onSelectedChanged(SelectLocalFileAdapter.this, getAdapterPosition(), checked);
        }
    }
}
