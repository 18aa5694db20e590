/*
 * Shows work order log entries as rows, each with who reported it, its trimmed text, a formatted
 * time and a three-column grid of media thumbnails. getView builds each row's thumbnail list
 * through getLogFileInfo once per position and keeps it in fileInfoMap. It also records the
 * TaskLogFileAdapter shown at that position in itemAdapterMap, so notifyItemUploadProgressUpdate
 * can later change one thumbnail's progress in place. Both caches are keyed by list position and
 * are emptied only by notifyDataSetChanged, so changes to logList must be followed by that call.
 * setIdJump decides whether the reporter text is a link that opens UserInfoActivity through
 * onWorkerClick.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.WorkOrderFileManager;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.common.WorkOrderUtils;
import com.mivibex.dispatch.UserInfoActivity;
import com.mivibex.entity.WorkOrderLog;
import com.mivibex.entity.WorkOrderLogFileInfo;
import com.mivibex.entity.WorkOrderUser;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.GridSpaceItemDecoration;
import com.mivibex.view.NoScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderLogAdapter extends BaseAdapter {
    private static final String TAG = "WorkOrderLogAdapter";
    private final Context context;
    private final MCUApplication mcu;                   // Application对象
    /**
     * The caller's list is stored by reference, so getCount and getView always read its current
     * contents.
     */
    private final List<WorkOrderLog> logList;

    private final Map<Integer, List<WorkOrderLogFileInfo>> fileInfoMap = new HashMap<>();  // 各条目的媒体文件缓存信息
    private final Map<Integer, TaskLogFileAdapter> itemAdapterMap = new HashMap<>();      // job 指定项目下对应的文件Adapter对象缓存信息，用于更新上传进度

    public WorkOrderLogAdapter(Context context, List<WorkOrderLog> logList) {
        mcu = (MCUApplication) context.getApplicationContext();
        this.context = context;
        this.logList = logList;
    }

    @Override
    public void notifyDataSetChanged() {
        // Both caches are cleared before the base notify so the next getView rebuilds file lists
        // from the current logList; without this a position would keep the files and adapter of
        // whatever entry used to sit there.
        fileInfoMap.clear();
        itemAdapterMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list give null instead of throwing.
        if(position >= 0 && position < logList.size()) {
            return logList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work_order_log, null);
            holder = new ViewHolder();
            holder.reporter = (TextView) convertView.findViewById(R.id.item_work_order_log_reporter_text);
            holder.executor = (TextView) convertView.findViewById(R.id.item_work_order_log_executor_text);
            holder.content = (TextView) convertView.findViewById(R.id.item_work_order_log_content_text);
            holder.address = (TextView) convertView.findViewById(R.id.item_work_order_log_address_text);
            holder.time = (TextView) convertView.findViewById(R.id.item_work_order_log_time_text);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_work_order_log_content_layout);
            holder.recyclerView = (NoScrollRecyclerView)convertView.findViewById(R.id.item_work_order_log_file_recyclerview);

            // The grid layout and its 5dp spacing decoration are set only when the row view is
            // first created, because addItemDecoration adds another decoration on every call and a
            // recycled row would collect duplicates.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            int space = BVCommonUtils.dip2px(context, 5);
            holder.recyclerView.addItemDecoration(new GridSpaceItemDecoration(3, space, space));
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        WorkOrderLog info = logList.get(position);
        // Called on every bind, so the reporter text, tag, style and click listener all follow the
        // current entry even on a recycled row.
        setIdJump(holder.reporter, info.worker);

        // 工单更新有文字，无文字则此部分不显示
        if(TextUtils.isEmpty(info.content)) {
            holder.contentLayout.setVisibility(View.GONE);
        }
        else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.content.setText(info.content.trim());    // 大量空行需去除前后空白符
        }

        // The time is in seconds and is multiplied by the long literal 1000L, so a value such as
        // 1700000000 becomes 1700000000000 ms in long arithmetic.
        holder.time.setText(BVTimeUtils.getFormatTime(new Date(info.time * 1000L), "yyyy-MM-dd HH:mm:ss"));

        // Built once per position and reused until the data set changes, so later binds and
        // progress updates work on the same list objects.
        List<WorkOrderLogFileInfo> fileInfos = fileInfoMap.get(position);

        if(fileInfos == null) {
            fileInfos = getLogFileInfo(info);
            fileInfoMap.put(position, fileInfos);
        }

        // An entry with no images or videos only hides the grid; the holder's adapter is left as
        // it is.
        if(fileInfos.isEmpty()) {
            holder.recyclerView.setVisibility(View.GONE);
        }
        else {
            // 需判断集合内容是否相等，不能仅判断是否是同一个对象
            if(holder.adapter == null || !holder.adapter.getFileInfoList().equals(fileInfos)) {
                // A new adapter is made when the holder has none or when its list differs from
                // this row's, for example after the row view is reused for another entry with
                // other files.
                holder.adapter = new TaskLogFileAdapter(context, fileInfos);
            }

            holder.recyclerView.setAdapter(holder.adapter);
            holder.recyclerView.setVisibility(View.VISIBLE);

            itemAdapterMap.put(position, holder.adapter);   // 缓存指定位置项对应的adapter数据
        }

        return convertView;
    }

    /**
     * Shows the user as the current device, the current account or name(id), and stores the
     * matching online-user record in the view's tag for onWorkerClick.
     */
    public void setIdJump(TextView textView, WorkOrderUser user) {
        // Underline and italic are cleared first because a recycled row may still carry the link
        // style set below for another user.
        textView.getPaint().setFlags(0);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        BVCU_UCFG_User_Online userInfo = null;

        // A "pu" user is matched against the client id and a "user" user against the user name,
        // both ignoring case.
        if("pu".equals(user.type)) {
            // 当前设备发布的记录
            if(user.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
                textView.setText(context.getString(R.string.currentDevice));
                textView.setTextColor(context.getResources().getColor(R.color.black));
                // Clearing the tag is what turns off any click listener left from a recycled row,
                // since onWorkerClick acts only on an online-user tag.
                textView.setTag(null);
                return;
            }

            userInfo = UserObserver.getUserOnlineForDeviceID(user.id);
        }
        else if("user".equals(user.type)) {
            // 当前用户发布的记录
            if(user.id.equalsIgnoreCase(mcu.getServerParam().szUserName)) {
                textView.setText(context.getString(R.string.currentAccount));
                textView.setTextColor(context.getResources().getColor(R.color.black));
                textView.setTag(null);
                return;
            }

            userInfo = UserObserver.getUserOnlineForUserName(user.id);
        }

        // Users of any other type keep a null userInfo, so they are shown as name(id) without a
        // link.
        textView.setText(user.name + "(" + user.id + ")");
        textView.setTag(userInfo);
        textView.setTextColor(mcu.getResources().getColor(R.color.bw_main_title_bg));

        // Only a found online record makes the text a clickable, underlined, italic link.
        if(userInfo != null) {
            textView.setOnClickListener(v -> onWorkerClick(v));
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        }
        else {
            textView.setOnClickListener(null);
        }
    }

    /**
     * Finds the adapter recorded for the row at position, sets progress on the first file whose
     * uid matches and refreshes only that cell. If no adapter is recorded, because the row has not
     * been bound with files since the last notifyDataSetChanged, it logs and returns. An unknown
     * uid changes nothing.
     */
    public void notifyItemUploadProgressUpdate(int position, String uid, int progress) {
        TaskLogFileAdapter logFileAdapter = itemAdapterMap.get(position);

        if(logFileAdapter == null) {
            Log.d(TAG, "upload file update2 failed, not find adapter");
            return;
        }

        List<WorkOrderLogFileInfo> logFileInfoList = logFileAdapter.getFileInfoList();

        WorkOrderLogFileInfo logFileInfo;
        for(int i = 0; i < logFileInfoList.size(); ++i) {
            logFileInfo = logFileInfoList.get(i);

            if(logFileInfo.getUid().equals(uid)) {
                logFileInfo.setProgress(progress);
                Log.d(TAG, "upload file update2. index: " + i);
                logFileAdapter.notifyItemChanged(i, 0);     // 目的在于只刷新对应Item上的进度，非Item直接不刷新
                return;
            }
        }
    }

    /**
     * Opens the user page only when the tag set by setIdJump is an online-user record, passing its
     * sUserId as the "userName" extra.
     */
    private void onWorkerClick(View v) {
        if(v instanceof TextView) {
            Object tag = v.getTag();

            if(tag instanceof BVCU_UCFG_User_Online) {
                BVCU_UCFG_User_Online userInfo = (BVCU_UCFG_User_Online) tag;

                if(userInfo != null) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userName", userInfo.sUserId);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds thumbnail entries for images first, then videos, each pointing into the app cache
     * directory: "<cache>/workOrderLog/mini/<uid>.0" with type 1 for an image and "<uid>.1" with
     * type 2 for a video. For images [a] and videos [b] this gives a.0 then b.1. Null or empty
     * lists give an empty list, never null.
     */
    public List<WorkOrderLogFileInfo> getLogFileInfo(WorkOrderLog info) {
        List<WorkOrderLogFileInfo> fileInfoList = new ArrayList<>();

        if((info.images != null && !info.images.isEmpty())
                || (info.videos != null && !info.videos.isEmpty())) {
            String cachePath = context.getCacheDir().getAbsolutePath();

            // 遍历所有图片
            if(info.images != null) {
                String filePath;
                WorkOrderLogFileInfo fileInfo;

                for(String uid : info.images) {
                    filePath = cachePath + "/workOrderLog/mini/" + uid + ".0";
                    fileInfo = new WorkOrderLogFileInfo();
                    fileInfo.setType(1);
                    fileInfo.setFilePath(filePath);
                    fileInfo.setUid(uid);
                    fileInfoList.add(fileInfo);
                }
            }

            // 遍历所有视频
            if(info.videos != null) {
                String filePath;
                WorkOrderLogFileInfo fileInfo;

                for(String uid : info.videos) {
                    filePath = cachePath + "/workOrderLog/mini/" + uid + ".1";
                    fileInfo = new WorkOrderLogFileInfo();
                    fileInfo.setType(2);
                    fileInfo.setFilePath(filePath);
                    fileInfo.setUid(uid);
                    fileInfoList.add(fileInfo);
                }
            }
        }

        return fileInfoList;
    }

    /**
     * 检查下载缺失的图片缩略图
     */
    private void checkAndDownload() {
        WorkOrderManager manager = WorkOrderManager.getInstance(context);
        WorkOrderFileManager fileManager = manager.getFileManager();

        String cachePath = context.getCacheDir().getAbsolutePath();
        String filePath;
        File file;

        // Entries with no images and no videos are skipped. Only image uids are checked below, and
        // they use the same cache path as getLogFileInfo.
        for(WorkOrderLog info : logList) {
            if(!((info.images != null && !info.images.isEmpty())
                    || (info.videos != null && !info.videos.isEmpty()))) {
                continue;
            }

            // 遍历所有图片
            if(info.images != null) {
                for(String uid : info.images) {
                    // Uids the file manager reports as failed are not queued again.
                    if(fileManager.isDownloadFailed(uid)) {
                        continue;
                    }

                    filePath = cachePath + "/workOrderLog/mini/" + uid + ".0";
                    file = new File(filePath);

                    // A download is queued only for a thumbnail not yet on disk, so files already
                    // cached are not fetched twice.
                    if(!file.exists()) {
                        fileManager.addDownloadTask(uid, filePath, WorkOrderUtils.getDownloadMiniImageUrl(uid));
                    }
                }
            }
        }
    }

    private static class ViewHolder {
        public TextView reporter;
        public TextView executor;
        public TaskLogFileAdapter adapter;
        public TextView content;
        public TextView address;
        public TextView time;
        public LinearLayout contentLayout;
        public NoScrollRecyclerView recyclerView;
    }
}
