package com.mivibex.filecleanup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.filecleanup.CleanupMainActivity;
import com.mivibex.filecleanup.R;
import com.mivibex.filecleanup.entity.FileDeleteEntity;

import java.util.List;

/**
 * Lists the files offered for cleanup. Each entity carries its own select flag, and the item
 * handlers keep the activity's hasSelectedSize running total in step with those flags.
 */
public class FileCleanupListViewAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<FileDeleteEntity> fileList;
    private RequestOptions options;
    private CleanupMainActivity cleanupMainActivity;
    private boolean editState = false;

    public FileCleanupListViewAdapter(Context context,List<FileDeleteEntity>fileList){
        this.context = context;
        this.fileList = fileList;
        // Circle-cropped 200x200 thumbnails, used only for file types 1 and 3 in onBindViewHolder.
        options = RequestOptions.centerCropTransform()
                .circleCrop()
                .override(200,200);
        // The context must be a CleanupMainActivity, or this cast throws ClassCastException. The
        // handlers write its delete button, select-all text and byte total directly.
        cleanupMainActivity = (CleanupMainActivity)context;
    }

    /**
     * Only stores the flag. Rows show or hide their checkbox only when they are bound again.
     */
    public void setEditState(boolean editState){
        this.editState = editState;
    }

    public boolean getEditState(){
        return editState;
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView fileIndexText;
        public ImageView showImageView;
        public TextView fileNameText;
        public TextView fileTimeSizeText;
        private CheckBox checkBox;
        private LinearLayout rootView;
        /**
         * Reassigned on every bind, because the click handlers index fileList with it and holders
         * are recycled.
         */
        public int position;

        public PersonViewHolder(View itemView){
            super(itemView);
            fileIndexText = itemView.findViewById(R.id.file_index_id);
            showImageView = itemView.findViewById(R.id.thumbnail_image_id);
            fileNameText = itemView.findViewById(R.id.file_name_id);
            fileTimeSizeText = itemView.findViewById(R.id.file_time_length_id);
            checkBox = itemView.findViewById(R.id.checkbox_id);
            rootView = itemView.findViewById(R.id.file_cleanup_item_root);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(editState){
                // Adds this file's length when changeSelect() returns true and subtracts it
                // otherwise, so the total tracks the summed lengths of the selected files.
                if(fileList.get(position).changeSelect()){
                    cleanupMainActivity.hasSelectedSize +=
                            fileList.get(position).getFile().length();
                }else{
                    cleanupMainActivity.hasSelectedSize -=
                            fileList.get(position).getFile().length();
                }
                cleanupMainActivity.deleteBtn.setText(context.getString(R.string.BwDelete) + "("
                        +  context.getString(R.string.Selected) +
                        FileUtils.getPrintSize2(cleanupMainActivity.hasSelectedSize) + ")");

                // Recounts the whole list on each tap. The label switches to "unselect all" only
                // when every entry is selected.
                int selectedCount = 0;
                for(FileDeleteEntity file : fileList){
                    if(file.isSelect()){
                        selectedCount += 1;
                    }
                }
                if(selectedCount == fileList.size()){
                    cleanupMainActivity.getAllSelectText().setText(
                            context.getString(R.string.BwUnSelectAll));
                }else{
                    cleanupMainActivity.getAllSelectText().setText(
                            context.getString(R.string.BwSelectAll));
                }
                // Rebinds only the tapped row so its checkbox shows the new flag.
                notifyItemChanged(position);
            }else{
                FileOpenUtils.openFile(context,
                        fileList.get(position).getFile().getAbsolutePath());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press enters edit mode and selects the pressed file. In edit mode it does
            // nothing, but it still consumes the event.
            if(!editState){
                cleanupMainActivity.setEditState(true);
                fileList.get(position).setSelect(true);
                cleanupMainActivity.hasSelectedSize +=
                        fileList.get(position).getFile().length();
                cleanupMainActivity.deleteBtn.setText(context.getString(R.string.BwDelete) + "("
                        +  context.getString(R.string.Selected) +
                        FileUtils.getPrintSize2(cleanupMainActivity.hasSelectedSize) + ")");
            }
            // Returning true keeps a click from also firing after the long press.
            return true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cleanup_file_list_item,parent,false);
        PersonViewHolder viewHolder = new PersonViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonViewHolder viewHolder = (PersonViewHolder)holder;
        FileDeleteEntity fileDeleteEntity = fileList.get(position);
        // The shown index is 1-based.
        viewHolder.fileIndexText.setText((position + 1) + ".");
        viewHolder.fileNameText.setText(fileDeleteEntity.getFile().getName());
        viewHolder.position = position;
        // The getFileType code picks the icon: 4, 2 and 5 use fixed drawables, 1 and 3 load a
        // thumbnail from the file itself, and any other code gets the default image.
        if(FileUtils.getFileType(fileDeleteEntity.getFile().getName()) == 4){
            Glide.with(context).load(R.drawable.bw_txt_file).into(viewHolder.showImageView);
        } else if(FileUtils.getFileType(fileDeleteEntity.getFile().getName()) == 2) {
            Glide.with(context).load(R.drawable.bw_audio_file).into(viewHolder.showImageView);
        } else if((FileUtils.getFileType(fileDeleteEntity.getFile().getName()) == 3) ||
                (FileUtils.getFileType(fileDeleteEntity.getFile().getName()) == 1)){
            // thumbnail(0.1f) first shows a 10%-size load while the full bitmap decodes.
            Glide.with(context).asBitmap().load(fileList.get(position).getFile().getAbsolutePath()).
                    apply(options).thumbnail(0.1f).into(viewHolder.showImageView);
        } else if(FileUtils.getFileType(fileDeleteEntity.getFile().getName()) == 5){
            Glide.with(context).load(R.drawable.bw_apk_file).into(viewHolder.showImageView);
        } else {
            Glide.with(context).load(R.drawable.bw_replay_file_image).into(viewHolder.showImageView);
        }
        viewHolder.fileTimeSizeText.setText(BVTimeUtils.getFormatTime(fileDeleteEntity.getFile().lastModified(),
                "yyyy/MM/dd HH:mm:ss") + " - " + FileUtils.getPrintSize2(fileDeleteEntity.getFile().length()));

        // The checked state is set on every bind in edit mode, so a recycled row never keeps
        // another file's check.
        if(editState){
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            if(fileDeleteEntity.isSelect()){
                viewHolder.checkBox.setChecked(true);
            }else{
                viewHolder.checkBox.setChecked(false);
            }
        }else{
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    // 获取数据的数量
    @Override
    public int getItemCount()
    {
        return fileList.size();
    }
}
