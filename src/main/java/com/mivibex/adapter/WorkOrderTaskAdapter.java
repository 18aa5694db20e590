/*
 * Lists the jobs of one work order, each row showing the job name, a status and an address line. A
 * finished job shows "Completed" in green; every other row shows the work order status passed to
 * the constructor, styled by WorkOrderUtils.setTextStatus.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.common.WorkOrderUtils;
import com.mivibex.entity.WorkOrderJobInfo;
import com.mivibex.mcu.R;

import java.util.List;

public class WorkOrderTaskAdapter extends BaseAdapter {
    private final Context context;
    /**
     * One status shared by all rows that are not complete, not a separate status for each job.
     */
    private final String workOrderStatus;
    private final List<WorkOrderJobInfo> jobInfoList;

    public WorkOrderTaskAdapter(Context context, String status, List<WorkOrderJobInfo> jobInfoList) {
        this.context = context;
        this.workOrderStatus = status;
        this.jobInfoList = jobInfoList;
    }

    @Override
    public int getCount() {
        return jobInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no range check here, so a bad position throws from List.get.
        return jobInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work_order_task, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_work_order_task_name);
            holder.status = (TextView)convertView.findViewById(R.id.item_work_order_task_status);
            holder.address = (TextView)convertView.findViewById(R.id.item_work_order_task_address);
            holder.addressLayout = (LinearLayout)convertView.findViewById(R.id.item_work_order_task_address_layout);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        WorkOrderJobInfo info = jobInfoList.get(position);

        holder.name.setText(info.job.name);
        if(info.jobComplete){
            holder.status.setTextColor(context.getResources().getColor(R.color.bw_green));
            holder.status.setText(context.getString(R.string.Completed));
        } else {
            // The work order status is shown here because a job that is not complete has no status
            // of its own.
            WorkOrderUtils.setTextStatus(context, holder.status, workOrderStatus);
        }

        String address;
        // A missing address shows the SyncNoneFilesUpload string in parentheses; otherwise the
        // title and address are joined with one space, so "Depot" and "No. 5 Road" give "Depot No.
        // 5 Road".
        if(info.address == null) {
            address = "(" + context.getString(R.string.SyncNoneFilesUpload) + ")";
        }
        else {
            address = info.address.title + " " + info.address.address;
        }

        holder.address.setText(address);

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView status;
        TextView address;
        LinearLayout addressLayout;
    }
}
