/*
 * Binds each row of a tree list of upload items to a child layout showing name, file size, upload
 * status icon, checkbox and a progress strip. The parent TreeListViewAdapter supplies the visible
 * nodes and the inflater, and calls getConvertView for each row. That method reads the matching
 * ExpandItemEntity from the same list by position and copies its status and check state onto the
 * Node. Status is a localized text compared against string resources. While an item is uploading,
 * the entity's percent drives the strip width through uploadProgressBar, and setViewCheckBox lets
 * callers tick a node and redraw.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.util.BVNetworkUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.tree.ExpandItemEntity;
import com.mivibex.view.tree.Node;
import com.mivibex.view.tree.TreeListViewAdapter;

import java.io.File;
import java.util.List;

public class UploadListViewAdapter extends TreeListViewAdapter<ExpandItemEntity> {

    private final String TAG = UploadListViewAdapter.class.getSimpleName();

    private final Context context;
    private final List<ExpandItemEntity> data;

    private final MCUApplication mcu;

    /**
     * Width in pixels that a 100 percent upload maps to; it is refreshed from the file sync
     * activity on each progress update and keeps its previous value, initially 0, while that
     * activity is absent.
     */
    private int screenWidth = 0;

    public UploadListViewAdapter(ListView mTree, Context context,
            List<ExpandItemEntity> datas, int defaultExpandLevel, boolean cbShow)
            throws IllegalArgumentException, IllegalAccessException
    {
        super(mTree, context, datas, defaultExpandLevel, cbShow);
        this.context = context;
        this.data = datas;
        // The application context is cast to MCUApplication, so this adapter only works inside
        // that application; the cast is used to reach the file sync activity for the screen width.
        mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Rows are recycled by the list; the holder stored as the view tag caches child lookups so
        // only the first bind of a view pays for findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_child_item_layout, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.id_tree_node_icon);
            holder.mChildName = convertView.findViewById(R.id.expandable_child_item_name);
            holder.mFileSize = convertView.findViewById(R.id.upload_file_size);
            holder.mDetail = convertView.findViewById(R.id.id_upload_status_icon);
            holder.mUploadProgressBar = convertView.findViewById(R.id.expandable_progress);
            holder.checkBox = convertView.findViewById(R.id.expandable_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Kept so uploadProgressBar can find this row's entity without a separate position
        // argument.
        holder.index = position;

        // 图标
        if (node.getIcon() == -1) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }

        // 多选框是否显示
        if (node.isHideChecked()) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The box is drawn from the node's state before the entity's check flag is copied onto
            // the node further down.
            setCheckBoxBg(holder.checkBox, node.isChecked());
        }

        // Position indexes the entity list directly, so the visible row order is expected to match
        // the order of data.
        ExpandItemEntity entity = data.get(position);
        // Directory and name are joined with a slash, for example /sdcard/rec and a.mp4 give
        // /sdcard/rec/a.mp4; File.length() on that path is 0 when the file does not exist.
        String filePath = entity.getFilePath() + "/" + entity.getName();
        String detail = entity.getDetail();

        holder.mChildName.setText(entity.getName());
        // Row 0 keeps its name but hides the status icon (INVISIBLE keeps its space) and the size
        // (GONE frees it).
        if (position == 0) {
            holder.mDetail.setVisibility(View.INVISIBLE);
            holder.mFileSize.setVisibility(View.GONE);
        } else {
            holder.mDetail.setVisibility(View.VISIBLE);
            holder.mFileSize.setVisibility(View.VISIBLE);

            File file = new java.io.File(filePath);

            // Ordinary files show their size followed by the current upload speed text for that
            // name; .gps files show only their size, and nothing once uploaded successfully.
            if (!entity.getName().endsWith(".gps")) {
                holder.mFileSize.setText(FileUtils.getPrintSize2(file.length())
                        + BVNetworkUtils.getInstance().getUploadSpeedStr(entity.getName()));
            } else {
                if (!detail.equals(context.getString(R.string.UploadedSuccessfully))) {
                    holder.mFileSize.setText(FileUtils.getPrintSize2(file.length()));
                } else {
                    holder.mFileSize.setText("");
                }
            }
        }

        // The status text must come from the same localized strings to match; an unmatched value
        // leaves whatever icon the recycled view last showed.
        if (detail.equals(context.getString(R.string.FileNotUpload))) {
            holder.mDetail.setImageResource(R.drawable.upload);
        } else if (detail.equals(context.getString(R.string.WaitUpload))) {
            holder.mDetail.setImageResource(R.drawable.upload_wait);
        } else if (detail.equals(context.getString(R.string.Uploading))) {
            holder.mDetail.setImageResource(R.drawable.uploading);
        } else if (detail.equals(context.getString(R.string.UploadedSuccessfully))) {
            holder.mDetail.setImageResource(R.drawable.uploaded);
        } else if (detail.equals(context.getString(R.string.UploadFailed))) {
            holder.mDetail.setImageResource(R.drawable.upload_failed);
        }
        // Mirrors the entity's status and check state onto the tree node so Node-based code in the
        // parent sees the same values as the row.
        node.setDetail(detail);

        // 文件是否选择
        boolean isChecked = entity.isCheck();
        node.setChecked(isChecked);

        // While uploading, the checkbox is hidden and the strip resized; percent 101 marks success
        // and -1 failure, and each case rewrites the entity's detail so the next bind draws the
        // finished state through the other branch.
        if (detail.equals(mContext.getString(R.string.Uploading))) {
            holder.mUploadProgressBar.setVisibility(View.VISIBLE);
            entity.setDetail(mContext.getString(R.string.Uploading));
            holder.checkBox.setVisibility(View.INVISIBLE);
            uploadProgressBar(holder);
            int percent = data.get(holder.index).getPercent();
            if (percent == 101) {            // 上传成功
                holder.mDetail.setImageResource(R.drawable.uploaded);
                entity.setDetail(mContext.getString(R.string.UploadedSuccessfully));
                holder.mUploadProgressBar.setVisibility(View.INVISIBLE);
            }
            if (percent == -1) {         // 上传失败
                holder.mDetail.setImageResource(R.drawable.upload_failed);
                entity.setDetail(mContext.getString(R.string.UploadFailed));
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.mUploadProgressBar.setVisibility(View.INVISIBLE);
            }

        } else {
            if (detail.equals(mContext.getString(R.string.Uploading))) {
                holder.mUploadProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.mUploadProgressBar.setVisibility(View.INVISIBLE);
            }

            // Rows already uploaded, flagged successful, queued or in progress cannot be selected
            // again, so their checkbox is hidden but keeps its space.
            if (entity.isUploadSuccess() || detail.equals(context.getString(R.string.UploadedSuccessfully)) || detail.equals(context.getString(R.string.WaitUpload)) || detail.equals(mContext.getString(R.string.Uploading))) {
                // 文件已经上传过，初始化时，复选框不能选中
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Only the checked state is set from the flag.
     */
    private void setCheckBoxBg(CheckBox checkBox, boolean isChecked) {
        // 选中和未选中的背景
        if (isChecked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Cached child views of one row plus the position it was last bound to; mUploadProgressBar is
     * a plain TextView whose width and color form the progress strip.
     */
    private final class ViewHolder {
        ImageView icon;
        TextView mChildName;
        ImageView mDetail;
        CheckBox checkBox;
        TextView mUploadProgressBar;
        TextView mFileSize;
        int index;
    }

    /**
     * Width is screenWidth scaled by percent / 100, for example 45 percent on a 1080 pixel screen
     * gives (int)(0.45 * 1080) = 486; 101 is the success marker and maps to the full width. The
     * light blue background and new layout params are applied on every call.
     */
    public void uploadProgressBar(ViewHolder holder) {
        if (mcu.getFileSyncActivity() != null) {
            screenWidth = CommonUtils.getWidthPixels(mcu.getFileSyncActivity());
        }
        ViewGroup.LayoutParams lp = holder.mUploadProgressBar.getLayoutParams();
        int percent = data.get(holder.index).getPercent();
        if (percent == 101) {            // 上传成功
            lp.width = screenWidth;
        } else {
            lp.width = (int) ((float) percent / 100 * screenWidth);
        }
        holder.mUploadProgressBar.setBackgroundColor(0xFFADD8E6);
        holder.mUploadProgressBar.setLayoutParams(lp);
    }

    /**
     * Positions at or beyond the node count are ignored; otherwise the node is ticked and the
     * whole list is redrawn, which reruns getConvertView for the visible rows.
     */
    public void setViewCheckBox(final int position) {
        if (position >= mNodes.size()) {
            return;
        }
        mNodes.get(position).setChecked(true);
        notifyDataSetChanged();
    }
}
