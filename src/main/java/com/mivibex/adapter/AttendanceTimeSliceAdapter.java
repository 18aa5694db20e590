/*
 * List adapter that shows each attendance time slice as a punch-in and punch-out pair. For each
 * row, it asks AttendanceManager to update the status at that index of the shared list. It then
 * prints both duty times as two-digit hour:minute values, marking night slices as yesterday or
 * tomorrow relative to today's weekday. It maps each duty's status code to status text, an icon
 * and a description, and sets a minimum width for both halves based on the width passed to
 * setParentWidth.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.AttendanceManager;
import com.mivibex.entity.AttendanceTimeSliceEntity;
import com.mivibex.mcu.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AttendanceTimeSliceAdapter extends BaseAdapter {
    private static final String TAG = "AttendanceAdapter";
    private final Context context;
    private final AttendanceManager manager;
    private int parentWidth;
    private final List<AttendanceTimeSliceEntity> timeSlices;
    /**
     * Pattern "00" pads single digits, so hour 7 and minute 5 print as "07:05".
     */
    private final DecimalFormat timeFormat;

    private static class ViewHolder {
        private int index;
        private final Item punchIn = new Item();
        private final Item punchOut = new Item();

        private static class Item {
            private TextView desc;
            private ImageView imageView;
            private TextView info;
            private LinearLayout layout;
            private TextView status;

            private Item() {
            }
        }

        private ViewHolder() {
        }
    }

    public AttendanceTimeSliceAdapter(Context context, List<AttendanceTimeSliceEntity> timeSlices) {
        this.context = context;
        this.timeSlices = timeSlices;
        this.manager = AttendanceManager.Instance(context);
        this.timeFormat = new DecimalFormat("00");
    }

    /**
     * notifyDataSetChanged makes every row call getView again, so setMinWidth recomputes with the
     * new width. Until this is called, parentWidth is 0 and no minimum width is applied.
     */
    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
        Log.d(TAG, "parentWidth: " + parentWidth);
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.timeSlices.size();
    }

    public Object getItem(int position) {
        return this.timeSlices.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_attendance_time_slice, null);
            holder = new ViewHolder();
            holder.index = position;
            holder.punchIn.imageView = (ImageView) convertView.findViewById(R.id.item_attend_time_punch_in);
            holder.punchIn.info = (TextView) convertView.findViewById(R.id.item_attend_time_punch_in_info);
            holder.punchIn.status = (TextView) convertView.findViewById(R.id.item_attend_time_punch_in_status);
            holder.punchIn.desc = (TextView) convertView.findViewById(R.id.item_attend_time_punch_in_desc);
            holder.punchIn.layout = (LinearLayout) convertView.findViewById(R.id.item_attend_time_punch_in_layout);
            holder.punchOut.imageView = (ImageView) convertView.findViewById(R.id.item_attend_time_punch_out);
            holder.punchOut.info = (TextView) convertView.findViewById(R.id.item_attend_time_punch_out_info);
            holder.punchOut.status = (TextView) convertView.findViewById(R.id.item_attend_time_punch_out_status);
            holder.punchOut.desc = (TextView) convertView.findViewById(R.id.item_attend_time_punch_out_desc);
            holder.punchOut.layout = (LinearLayout) convertView.findViewById(R.id.item_attend_time_punch_out_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Must be refreshed when a view is recycled; otherwise the row would show the slice
            // its view held before.
            holder.index = position;
        }
        AttendanceTimeSliceEntity entity = this.timeSlices.get(holder.index);
        // Runs before any duty field below is read for this row.
        this.manager.updateAttendStatus(holder.index, this.timeSlices);
        // A night slice is labelled yesterday on punch-in when its weekday differs from today's,
        // and tomorrow on punch-out when its weekday equals today's. So a night slice always gets
        // exactly one of the two labels, and a day slice gets neither.
        boolean isYesterDay = false;
        if (entity.isNight()) {
            isYesterDay = entity.getWeekday() != AttendanceManager.getWeekIndexOfDate(new Date());
        }
        boolean isTomorrow = entity.isNight() && entity.getWeekday() == AttendanceManager.getWeekIndexOfDate(new Date());
        String yesterday = isYesterDay ? " " + this.context.getString(R.string.AttendYesterday) + " " : " ";
        String tomorrow = isTomorrow ? " " + this.context.getString(R.string.AttendTomorrow) + " " : " ";
        holder.punchIn.info.setText(this.context.getString(R.string.PunchIn) + yesterday + this.timeFormat.format((long) entity.getOnDuty().getHour()) + ":" + this.timeFormat.format((long) entity.getOnDuty().getMinute()));
        holder.punchOut.info.setText(this.context.getString(R.string.PunchOut) + tomorrow + this.timeFormat.format((long) entity.getOffDuty().getHour()) + ":" + this.timeFormat.format((long) entity.getOffDuty().getMinute()));
        updateStatusInfo(holder.punchIn, entity.getOnDuty());
        updateStatusInfo(holder.punchOut, entity.getOffDuty());
        setMinWidth(holder.punchIn.layout);
        setMinWidth(holder.punchOut.layout);
        return convertView;
    }

    private void updateStatusInfo(ViewHolder.Item item, AttendanceTimeSliceEntity.Duty duty) {
        Log.d(TAG, "duty check time: " + duty.getCheckTime());
        Calendar cd = new GregorianCalendar();
        // checkTime is in seconds; the 1000L literal keeps the millisecond product in long
        // arithmetic, e.g. 1700000000 becomes 1700000000000.
        cd.setTimeInMillis(duty.getCheckTime() * 1000L);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int minute = cd.get(Calendar.MINUTE);
        String punchedTime2 = this.timeFormat.format((long) hour) + ":" + this.timeFormat.format((long) minute) + this.context.getString(R.string.Punched);
        // Status 1 shows the punched time with the icon and no description. Codes 2 and 4 add the
        // AttendLate or AttendEarlyOut text. Code 3 shows AttendNoRecord with AttendMissing and
        // hides the icon. Any other value shows AttendNoRecord with both the icon and the
        // description hidden.
        switch (duty.getStatus()) {
            case 1:
                item.status.setText(punchedTime2);
                item.imageView.setVisibility(View.VISIBLE);
                item.desc.setVisibility(View.GONE);
                return;
            case 2:
                item.status.setText(punchedTime2);
                item.imageView.setVisibility(View.VISIBLE);
                item.desc.setText(this.context.getString(R.string.AttendLate));
                item.desc.setVisibility(View.VISIBLE);
                return;
            case 3:
                item.status.setText(this.context.getString(R.string.AttendNoRecord));
                item.imageView.setVisibility(View.GONE);
                item.desc.setText(this.context.getString(R.string.AttendMissing));
                item.desc.setVisibility(View.VISIBLE);
                return;
            case 4:
                item.status.setText(punchedTime2);
                item.imageView.setVisibility(View.VISIBLE);
                item.desc.setText(this.context.getString(R.string.AttendEarlyOut));
                item.desc.setVisibility(View.VISIBLE);
                return;
            default:
                item.status.setText(this.context.getString(R.string.AttendNoRecord));
                item.imageView.setVisibility(View.GONE);
                item.desc.setVisibility(View.GONE);
                return;
        }
    }

    private void setMinWidth(LinearLayout layout) {
        // Half the parent width after 20dp, less another 20dp when there is more than one slice.
        // For example, if 20dp is 60px, a 1080px parent gives (1080-60)/2 = 510, then 450.
        // Non-positive results, including the unset width 0, leave the layout untouched.
        int minWidth = (this.parentWidth - BVCommonUtils.dip2px(this.context, 20.0F)) / 2;
        if (this.timeSlices.size() > 1) {
            minWidth -= BVCommonUtils.dip2px(this.context, 20.0F);
        }
        if (minWidth > 0) {
            layout.setMinimumWidth(minWidth);
        }
    }
}
