package com.mivibex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.libbvface.entity.FaceAlarmRecord;
import com.mivibex.libbvface.entity.LocalFaceAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of the face alarm record table (FaceAlarmRecordActivity): time, source, type, device and
 * description of each stored alarm, newest first.
 */
public class FaceAlarmRecordAdapter extends RecyclerView.Adapter<FaceAlarmRecordAdapter.ViewHolder> {

    private final Context context;
    private final List<FaceAlarmRecord> records = new ArrayList<>();

    public FaceAlarmRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the records that carry an alarm (a remote or a local entity) and drops the others.
     *
     * @return how many rows are shown
     */
    public int setData(List<FaceAlarmRecord> data) {
        records.clear();
        if (data != null) {
            for (FaceAlarmRecord record : data) {
                if (record != null && (record.getRemoteEntity() != null || record.getLocalEntity() != null)) {
                    records.add(record);
                }
            }
        }
        Collections.sort(records, new Comparator<FaceAlarmRecord>() {
            @Override
            public int compare(FaceAlarmRecord a, FaceAlarmRecord b) {
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
        notifyDataSetChanged();
        return records.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.face_alarm_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FaceAlarmRecord record = records.get(position);
        holder.timeText.setText(BVTimeUtils.getFormatTime(record.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        String type = "";
        String device = "";
        String desc = "";
        if (record.getSource() == FaceAlarmRecord.SOURCE_LOCAL && record.getLocalEntity() != null) {
            LocalFaceAlarmEntity local = record.getLocalEntity();
            holder.sourceText.setText(R.string.LocalFaceAlarm);
            type = local.getAlarmType();
            device = local.getDeviceId();
            desc = local.getDesc();
        } else {
            WebSocketAlarmEntity remote = record.getRemoteEntity();
            holder.sourceText.setText(R.string.FaceAlarmRemote);
            if (remote != null) {
                if (remote.labels != null) {
                    type = remote.labels.type;
                }
                if (remote.annotations != null) {
                    desc = remote.annotations.summary;
                    if (remote.annotations.source != null) {
                        device = remote.annotations.source.name;
                    }
                }
            }
        }
        holder.typeText.setText(type == null ? "" : type);
        holder.deviceText.setText(device == null ? "" : device);
        holder.descText.setText(desc == null ? "" : desc);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView timeText;
        final TextView sourceText;
        final TextView typeText;
        final TextView deviceText;
        final TextView descText;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.face_alarm_record_item_time);
            sourceText = itemView.findViewById(R.id.face_alarm_record_item_source);
            typeText = itemView.findViewById(R.id.face_alarm_record_item_type);
            deviceText = itemView.findViewById(R.id.face_alarm_record_item_device);
            descText = itemView.findViewById(R.id.face_alarm_record_item_desc);
        }
    }
}
