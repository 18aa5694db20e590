/*
 * Feeds a ListView with one row per PlaybackFileListEntity in the caller's list. getView reuses
 * row views through a ViewHolder stored as the view tag, sets the icon and size field from the
 * entry's type, and shows a checkbox that mirrors the entry's selection only while edit state is
 * on. Changing edit state redraws nothing by itself; rows pick up the new state on their next
 * getView.
 */
package com.mivibex.playback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.playback.R;
import com.mivibex.playback.entity.PlaybackFileListEntity;

import java.io.File;
import java.util.ArrayList;

public class PlaybackAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list by reference, so changes the caller
     * makes to that list show up in the count and in the rows.
     */
    private ArrayList<PlaybackFileListEntity> vList =
        new ArrayList<PlaybackFileListEntity>();
    private LayoutInflater mInflater;
    /**
     * Points at the holder of the row most recently built or reused; getView reassigns it on every
     * call.
     */
    protected ViewHolder holder;
    private boolean editState = false;
    private String TAG = "PlaybackAdapter";

    public PlaybackAdapter(Context context,
        ArrayList<PlaybackFileListEntity> list) {
        mInflater = LayoutInflater.from(context);
        this.vList = list;
    }

    public void setEditState(boolean state) {
        this.editState = state;
        return;
    }

    public boolean getEditState() {
        return editState;
    }

    @Override
    public int getCount() {
        return vList.size();
    }

    // 获得某一位置的数据
    @Override
    public Object getItem(int position) {
        return vList.get(position);
    }

    // 获得唯一标识
    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than the entry.
        return position;
    }

    // 获得每个Item的View
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlaybackFileListEntity entity = vList.get(position);
        // A new row is inflated and its child views looked up once; a reused row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.playback_videopreview_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.video_replay_listview_image);
            holder.textView = (TextView) convertView.findViewById(R.id.video_replay_listview_text);
            holder.fileSize = (TextView) convertView.findViewById(R.id.video_replay_listview_fileSize);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.video_replay_listview_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String picPath = vList.get(position).getFilePath();
        File file = new File(picPath);
        // Type 1 hides the size field; type 2 shows it with the formatted length; any other type
        // leaves the image and size as they were.
        if (entity.getType() == 1) {
            holder.imageView.setImageResource(R.mipmap.replay_folder_image);
            holder.fileSize.setVisibility(View.GONE);
        } else if (entity.getType() == 2) {
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.bw_replay_file_image);
            // The size is read from disk at bind time, and File.length gives 0 for a missing file,
            // so that value is what gets formatted.
            long fileSize = file.length();
            String printSize = FileUtils.getPrintSize2(fileSize);
            holder.fileSize.setText(printSize);
        }
        holder.textView.setText(entity.getFileName());

        // The checkbox is set in both directions so a reused row doesn't keep the previous entry's
        // tick.
        if (editState) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (entity.isSelect()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    protected class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView fileSize;
        public CheckBox checkBox;
    }
}
