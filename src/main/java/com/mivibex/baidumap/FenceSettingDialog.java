/*
 * Collects one fence configuration in a dialog: name, description, a UTC date range, an enable
 * switch, a forbidden direction and up to six daily alarm time slots. onCreate inflates the layout
 * and sizes the window. It then binds the views and fills them from the bean passed in, or from
 * defaults when that is null, and only then wires the buttons. Each time-slot row carries its
 * AlarmTime object as the view tag; the time pickers mutate that object in place, and saveConfig
 * reads the tags back. startCalendar and endCalendar are shared by the restore code, the date
 * pickers and the save step.
 */
package com.mivibex.baidumap;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.mcu.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class FenceSettingDialog extends Dialog {
    private Context mContext;
    private OnFenceConfigListener listener;

    // 控件引用
    private EditText etName, etDesc;
    private TextView tvStartDate, tvEndDate;
    private Switch switchEnable;
    private RadioButton rbForbidExit, rbForbidEnter;
    private LinearLayout timeSlotsContainer;

    // 缓存数据
    private Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Both range calendars run in UTC, as does dateFormat, so the text shows the UTC day of the
     * stored second count.
     */
    private Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private FenceConfigBean mInitialData;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * data may be null, which selects initDefaults in onCreate; resetConfig calls listener without
     * a null check, while saveConfig checks it.
     */
    public FenceSettingDialog(Context context, FenceConfigBean data, OnFenceConfigListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        this.mInitialData = data;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fence_setting);

        if (getWindow() != null) {
            // Window width is 90% of the screen, e.g. 1080 px gives 972 px; height wraps the
            // content.
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Views must be bound before initFromHistory or initDefaults, since both write into them.
        initViews();

        // 关键逻辑：根据是否有缓存数据决定初始化方式
        if (mInitialData != null) {
            initFromHistory();
        } else {
            initDefaults();
        }

        // Listeners are attached after the initial values are set.
        setupListeners();
    }

    private void initViews() {
        etName = findViewById(R.id.et_fence_name);
        etDesc = findViewById(R.id.et_fence_desc);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);
        switchEnable = findViewById(R.id.switch_enable);
        rbForbidExit = findViewById(R.id.rb_forbid_exit);
        rbForbidEnter = findViewById(R.id.rb_forbid_enter);
        timeSlotsContainer = findViewById(R.id.layout_time_slots_container);
    }

    /**
     * 从历史数据还原 UI
     */
    private void initFromHistory() {
        etName.setText(mInitialData.name);
        etDesc.setText(mInitialData.desc);

        // 还原时间戳
        if (mInitialData.beginTime > 0) {
            // Stored times are seconds and Calendar takes milliseconds, e.g. 86400 becomes
            // 1970-01-02 in UTC; a value of zero or below leaves the calendar at construction time
            // and the date text unset.
            startCalendar.setTimeInMillis(mInitialData.beginTime*1000L);
            updateDateView(tvStartDate, startCalendar);
        }
        if (mInitialData.endTime > 0) {
            endCalendar.setTimeInMillis(mInitialData.endTime*1000L);
            updateDateView(tvEndDate, endCalendar);
        }

        // Only status 1 turns the switch on; saveConfig writes 2 for off.
        switchEnable.setChecked(mInitialData.status == 1);

        // 还原方向
        if (mInitialData.actionType == 2) {
            // actionType 2 selects forbid-enter; any other value falls back to forbid-exit.
            rbForbidEnter.setChecked(true);
        } else {
            rbForbidExit.setChecked(true); // 默认禁止出界
        }

        // 还原时间段列表
        timeSlotsContainer.removeAllViews();
        // A null list leaves no rows; addTimeSlot's six-row cap still applies, so entries past the
        // sixth are dropped with a toast.
        if (mInitialData.alarmTimes != null) {
            for (FenceConfigBean.AlarmTime time : mInitialData.alarmTimes) {
                addTimeSlot(time); // 传入历史时间段数据
            }
        }
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {
        // 默认开始时间：今天
        startCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // UI显示默认值 yyyy-MM-dd
        updateDateView(tvStartDate, startCalendar);

        // 默认结束时间：+1年
        endCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar.add keeps the day valid, so Feb 29 becomes Feb 28 of the next year.
        endCalendar.add(Calendar.YEAR, 1);
        updateDateView(tvEndDate, endCalendar);

        rbForbidExit.setChecked(true);
        switchEnable.setChecked(false); // 默认不开启

        timeSlotsContainer.removeAllViews();
        // Defaults always start with exactly one slot row.
        addTimeSlot(null); // 添加一个默认时间段
    }

    private void setupListeners() {
        // 选择日期
        tvStartDate.setOnClickListener(v -> showDatePicker(startCalendar, tvStartDate));
        // The lambdas read the calendar fields at click time, so the fresh instances that
        // initDefaults assigns after a reset are the ones edited.
        tvEndDate.setOnClickListener(v -> showDatePicker(endCalendar, tvEndDate));

        // 添加时间段
        findViewById(R.id.btn_add_time_slot).setOnClickListener(v -> addTimeSlot(null));

        // 重置
        findViewById(R.id.btn_reset).setOnClickListener(v -> resetConfig());

        // 取消
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        // 保存
        findViewById(R.id.btn_save).setOnClickListener(v -> saveConfig());
    }

    // --- 核心逻辑 ---

    private void showDatePicker(Calendar calendar, TextView targetView) {
        // The picker opens on the calendar's current date; the callback changes only year, month
        // (0-based on both sides) and day, leaving the time of day for saveConfig to set.
        DatePickerDialog dialog = new DatePickerDialog(mContext, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateView(targetView, calendar);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateDateView(TextView view, Calendar cal) {
        view.setText(dateFormat.format(cal.getTime()));
    }

    /**
     *
     * 添加一个时间段 View
     * @param data 如果不为null，则使用它回显数据
     */
    private void addTimeSlot(FenceConfigBean.AlarmTime data) {
        // The cap counts every child of the container, so at most six rows exist; the seventh
        // request only shows a toast.
        if (timeSlotsContainer.getChildCount() >= 6) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.BwNoMoreData));
            return;
        }

        // Inflated without attaching, so the row joins the container only at the end via addView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_time_slot, timeSlotsContainer, false);
        TextView tvStart = itemView.findViewById(R.id.tv_slot_start);
        TextView tvEnd = itemView.findViewById(R.id.tv_slot_end);
        View btnDelete = itemView.findViewById(R.id.btn_delete_slot);

        // 创建数据对象
        FenceConfigBean.AlarmTime timeSlot = new FenceConfigBean.AlarmTime();

        if (data != null) {
            // 取用传入的历史数据
            timeSlot.hourBegin = data.hourBegin;
            timeSlot.minuteBegin = data.minuteBegin;
            timeSlot.secondBegin = data.secondBegin;

            timeSlot.hourEnd = data.hourEnd;
            timeSlot.minuteEnd = data.minuteEnd;
            timeSlot.secondEnd = data.secondEnd;
        } else {
            // 默认值
            Calendar now = Calendar.getInstance();
            // Default slots use the device's default time zone, unlike the UTC date calendars; at
            // 14:37 the row reads from 14:37:00 to 23:59:00.
            timeSlot.hourBegin = now.get(Calendar.HOUR_OF_DAY);
            timeSlot.minuteBegin = now.get(Calendar.MINUTE);
            timeSlot.secondBegin = 0;

            timeSlot.hourEnd = 23;
            timeSlot.minuteEnd = 59;
            timeSlot.secondEnd = 0;
        }

        tvStart.setText(timeSlot.getStartTimeStr());
        tvEnd.setText(timeSlot.getEndTimeStr());

        // The tag is the only link saveConfig has from a row back to its AlarmTime.
        itemView.setTag(timeSlot); // 绑定数据

        tvStart.setOnClickListener(v -> showTimePicker(timeSlot, true, tvStart));
        tvEnd.setOnClickListener(v -> showTimePicker(timeSlot, false, tvEnd));
        // Removing the row also drops its tagged slot from what saveConfig collects.
        btnDelete.setOnClickListener(v -> timeSlotsContainer.removeView(itemView));

        timeSlotsContainer.addView(itemView);
    }

    private void showTimePicker(FenceConfigBean.AlarmTime slot, boolean isStart, TextView targetTv) {
        // The picker opens on the slot's current value for the side being edited.
        int h = isStart ? slot.hourBegin : slot.hourEnd;
        int m = isStart ? slot.minuteBegin : slot.minuteEnd;

        TimePickerDialog dialog = new TimePickerDialog(mContext, (view, hourOfDay, minute) -> {
            // 校验：开始时间不能大于结束时间
            int pickedTotal = hourOfDay * 60 + minute;
            // Times compare as minutes since midnight and seconds are ignored: 09:30 is 570, 08:00
            // is 480.
            int newEndTotal = slot.hourEnd * 60 + slot.minuteEnd;
            int newBeginTotal = slot.hourBegin * 60 + slot.minuteBegin;

            if (isStart) {
                // A start must fall strictly before the end; a rejected pick leaves the slot and
                // its text unchanged.
                if (pickedTotal >= newEndTotal) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.StartTimeMustBeEarlierThanEndTime));
                    return;
                }
                slot.hourBegin = hourOfDay;
                slot.minuteBegin = minute;
                slot.secondBegin = 0;
                targetTv.setText(slot.getStartTimeStr());
            } else {
                // An end must fall strictly after the start, e.g. start 09:30 (570) rejects an end
                // of 09:30.
                if (pickedTotal <= newBeginTotal) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.StartTimeMustBeEarlierThanEndTime));
                    return;
                }
                slot.hourEnd = hourOfDay;
                slot.minuteEnd = minute;
                slot.secondEnd = 0;
                targetTv.setText(slot.getEndTimeStr());
            }
        }, h, m, true);
        dialog.show();
    }

    private void resetConfig() {
        etName.setText("");
        etDesc.setText("");
        // initDefaults also clears every slot row and adds a single fresh one.
        initDefaults();
        listener.onReSetConfig();
    }

    private void saveConfig() {
        String name = etName.getText().toString().trim();
        // The name is trimmed before the empty check, so whitespace alone is refused; the
        // description is stored untrimmed.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.PleaseEnterFenceName));
            return;
        }

        FenceConfigBean resultBean = new FenceConfigBean();

        // 设置基本信息
        resultBean.name = name;
        resultBean.desc = etDesc.getText().toString();

        // 复制原有的坐标数据
        if (mInitialData != null) {
            // Shape data (type, radius, coordinates) is copied only from the bean passed in; this
            // dialog never edits it.
            resultBean.fenceType = mInitialData.fenceType;
            resultBean.radius = mInitialData.radius;
            if (mInitialData.coords != null) resultBean.coords.addAll(mInitialData.coords);
        }

        // 设置时间 (秒)

        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        // Start snaps to 00:00:00.000 UTC of the chosen day, and dividing by 1000 turns
        // milliseconds into seconds.
        resultBean.beginTime = startCalendar.getTimeInMillis()/1000;

        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        // End snaps to 23:59:59.999 UTC; the division truncates to :59, so a one-day range spans
        // 86399 seconds.
        resultBean.endTime = endCalendar.getTimeInMillis()/1000;

        // Only a begin after the end is refused; equal days pass. The calendars keep the snapped
        // times of day either way.
        if (resultBean.beginTime > resultBean.endTime) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.StartTimeMustBeEarlierThanEndTime));
            return;
        }

        // The switch maps to 1 when on and 2 when off, matching initFromHistory.
        resultBean.status = switchEnable.isChecked() ? 1 : 2;
        // 保存 Action Type
        if (rbForbidExit.isChecked()) {
            // actionType 1 means forbid-exit and 2 forbid-enter.
            resultBean.actionType = 1;
        } else {
            resultBean.actionType = 2;
        }

        // 校验并收集时间段
        for (int i = 0; i < timeSlotsContainer.getChildCount(); i++) {
            View v = timeSlotsContainer.getChildAt(i);
            // Each row's tag was set by addTimeSlot, so the cast holds for every child.
            FenceConfigBean.AlarmTime slot = (FenceConfigBean.AlarmTime) v.getTag();

            // 再次校验合法性 (开始必须小于结束)
            int startTotal = slot.hourBegin * 60 + slot.minuteBegin;
            int endTotal = slot.hourEnd * 60 + slot.minuteEnd;

            // Rows are re-checked here because history data loaded by addTimeSlot never passed
            // through the picker validation.
            if (endTotal <= startTotal) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.StartTimeMustBeEarlierThanEndTime));
                return;
            }

            // The same AlarmTime objects bound to the rows are added, not copies.
            resultBean.alarmTimes.add(slot);
        }

        // Saving needs at least one slot row.
        if (resultBean.alarmTimes.isEmpty()) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.AddAtLeastOneAlarmPeriod));
            return;
        }

        if (listener != null) {
            listener.onConfigSaved(resultBean);
        }
        // The dialog closes only after every check passes; each failure returns with the dialog
        // still open.
        dismiss();
    }

    /**
     * onConfigSaved receives the assembled bean; onReSetConfig fires after the form returns to its
     * defaults.
     */
    public interface OnFenceConfigListener {
        void onConfigSaved(FenceConfigBean bean);

        void onReSetConfig();
    }
}
