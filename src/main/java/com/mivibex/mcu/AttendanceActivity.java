/*
 * Attendance punch screen: it loads the user's work shifts, lets the user pick an attendance
 * group, shows today's time slices and sends an on-duty or off-duty punch with the device GPS
 * position. Network work goes through AttendanceManager, with this activity as the callback. Each
 * of the four callback methods only forwards its result as a message to the main-looper handler,
 * which does all view updates. Data flows from queryWorkShift to updateData, which fills the
 * spinner, then to updateAttendGroupInfo, which rebuilds timeSlices, then to
 * checkCurrentTimeSlice, which picks currentTimeSliceIndex, and finally to updateCheckInBtnInfo,
 * which labels the button. A one-second Timer drives the clock text, a per-minute slice re-check
 * and a shift reload at local midnight.
 */
package com.mivibex.mcu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.mivibex.adapter.AttendanceTimeSliceAdapter;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.AttendanceManager;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.HttpApiManager;
import com.mivibex.entity.AttendanceEntity;
import com.mivibex.entity.AttendanceRecordEntity;
import com.mivibex.entity.AttendanceRecordFilterEntity;
import com.mivibex.entity.AttendanceResultEntity;
import com.mivibex.entity.AttendanceTimeSliceEntity;
import com.mivibex.entity.AttendanceWorkShiftEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Acts as the click listener for the punch layout and as the AttendanceManager callback for shift,
 * punch, record and failure results.
 */
public class AttendanceActivity extends MainBaseActivity implements View.OnClickListener, AttendanceManager.AttendCallback {
    private final String TAG = "AttendanceActivity";

    /**
     * Message codes for handler; each value selects one case in handleMessage, so the values must
     * stay distinct or two message kinds would share a case.
     */
    private static final int UPDATE_CHECK_IN_TIME = 1;
    private static final int UPDATE_DATA = 2;
    private static final int RECEIVE_PUNCH_RESULT = 3;
    private static final int RECEIVE_FAILURE_RESULT = 4;
    private static final int RECEIVE_ATTEND_RECORD = 5;
    private static final int CHECK_TIME_SLICE = 6;
    private static final int TIME_TO_NEXT_DAY = 7;

    /**
     * Resolved in onCreate from the application context; mpu supplies the GPS data and the address
     * text used by punch.
     */
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Group uids in the same order as the spinner items: updateData adds a uid and its label
     * together and skips a blank uid for both, so a spinner position indexes this list directly.
     */
    private final List<String> workGroupUidList = new ArrayList<>();
    /**
     * Slices shown by timeSliceAdapter, which wraps this same list; updateAttendGroupInfo replaces
     * its content in place rather than reassigning it, so the adapter keeps seeing the current
     * slices.
     */
    private final List<AttendanceTimeSliceEntity> timeSlices = new ArrayList<>();

    private AttendanceManager manager;
    private AttendanceTimeSliceAdapter timeSliceAdapter;
    /**
     * Last chosen spinner position, -1 before any choice; updateData uses it to restore the
     * selection after the spinner adapter is rebuilt.
     */
    private int workGroupIndex = -1;
    private Timer timer;
    /**
     * True from the moment a punch request is sent until RECEIVE_PUNCH_RESULT arrives; while set,
     * updateCheckInBtnInfo disables the punch layout so a second request can't be sent.
     */
    private boolean isPunching = false;
    private ProgressDialog mProgressDialog;

    //view
    private AppCompatSpinner workGroupSpinner;
    private TextView userIdText;
    private HorizontalListView listView;

    private LinearLayout checkInLayout;

    private TextView checkInTypeText;
    private TextView checkInTimeText;

    /**
     * Index into timeSlices of the slice the punch button acts on; starts at 0 and is changed only
     * by checkCurrentTimeSlice, which stores only values below the list size.
     */
    private int currentTimeSliceIndex;

    /**
     * Sets up the toolbar with an up arrow, then resolves the application objects and the manager
     * before initView, initAction and initData. That order matters because initData already
     * queries work shifts through manager and binds the adapter to views found in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        ColorUtils.setStatusBarColor(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_attendance_title_layout);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();

        manager = AttendanceManager.Instance(this);

        initView();
        initAction();
        initData();
    }

    /**
     * The up arrow finishes the activity, and finish also cancels the timer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Punches for the current slice. An off-duty punch made before the off-duty time first asks
     * for confirmation, unless the off-duty status is 4. Night slices end on the next day, so a
     * 23:00 to 02:00 slice makes the deadline 02:00 tomorrow. updateCheckInBtnInfo disables the
     * layout while timeSlices is empty.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == checkInLayout.getId()) {
            final AttendanceTimeSliceEntity timeSlice = timeSlices.get(currentTimeSliceIndex);
            if (!timeSlice.isWorkTime()) {
                Calendar currentTime = new GregorianCalendar();
                Calendar ddlCal = AttendanceManager.getCalendar(timeSlice.getWeekday(), timeSlice.getOffDuty().getHour(), timeSlice.getOffDuty().getMinute());
                if (timeSlice.isNight()) {
                    ddlCal.add(Calendar.DAY_OF_MONTH, 1);
                }
                if (currentTime.before(ddlCal) && timeSlice.getOffDuty().getStatus() != 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
                    builder.setTitle(getString(R.string.Remind));
                    builder.setMessage(R.string.ToastBeforePunchInTime);
                    builder.setPositiveButton(R.string.BW_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Confirming continues down the normal punch path; cancel only closes
                            // the dialog.
                            punch();
                        }
                    });
                    builder.setNegativeButton(R.string.BwCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.create().show();
                    return;
                }
            }
            punch();
        }
    }

    /**
     * Stops the clock Timer so it posts no more ticks; onDestroy cancels it again, and a second
     * cancel on a java.util.Timer has no effect.
     */
    @Override
    public void finish() {
        super.finish();
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Lets onWindowFocusChanged pass the width to the adapter just once.
     */
    boolean isFirstFocus = true;

    /**
     * Widths are only measured after layout, so the first focus gain is the point where userIdText
     * has a real width to hand to the adapter.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirstFocus && timeSliceAdapter != null) {
            isFirstFocus = false;
            timeSliceAdapter.setParentWidth(userIdText.getMeasuredWidth());
        }
    }

    /**
     * Builds and sends a punch. It returns silently when there is no GPS data or no group, and
     * stops with a toast when manager finds no attend place for the position. The selected spinner
     * position picks the group uid, matching workGroupUidList order.
     */
    private void punch() {
        final BVCU_PUCFG_GPSData gpsData = mpu.getGPSData();
        if (gpsData == null) return;
        if (!workGroupUidList.isEmpty()) {
            final String uid = workGroupUidList.get(workGroupSpinner.getSelectedItemPosition());
            Log.d(TAG, "group uid: " + uid);
            BDLocation location = new BDLocation();
            // The GPS fields are integers in units of 1e-7 degree: 399042000 / 1E07 gives 39.9042.
            location.setLatitude((gpsData.iLatitude / 1E07));
            location.setLongitude((gpsData.iLongitude / 1E07));
            if (manager.getAttendPlace(uid, location.getLatitude(), location.getLongitude()) == null) {
                ToastUtils.showToast(this, "不在打卡范围内");
                return;
            }
            // The slice's isWorkTime decides whether this is an on-duty punch carrying the on-duty
            // hour and minute, or an off-duty punch carrying the off-duty ones.
            final AttendanceTimeSliceEntity timeSlice = timeSlices.get(currentTimeSliceIndex);
            boolean onDuty = timeSlice.isWorkTime();
            AttendanceEntity attendanceEntity = new AttendanceEntity();
            attendanceEntity.setAddress(mpu.getAddrStrFromGPS());
            attendanceEntity.setAttendGroupUid(uid);
            attendanceEntity.setDeceiveId(mcu.getServerParam().szClientID);
            attendanceEntity.setWork(onDuty);
            attendanceEntity.setLat(location.getLatitude());
            attendanceEntity.setLng(location.getLongitude());
            attendanceEntity.setWorkerId(mcu.getServerParam().szUserName);
            attendanceEntity.setWorkerType("user");
            AttendanceEntity.CheckTime checkTime = new AttendanceEntity.CheckTime();
            if (onDuty) {
                checkTime.setHour(timeSlice.getOnDuty().getHour());
                checkTime.setMinute(timeSlice.getOnDuty().getMinute());
            } else {
                checkTime.setHour(timeSlice.getOffDuty().getHour());
                checkTime.setMinute(timeSlice.getOffDuty().getMinute());
            }
            checkTime.setWeekday(timeSlice.getWeekday());
            checkTime.setWorkShiftUid(timeSlices.get(currentTimeSliceIndex).getWorkShiftUid());
            attendanceEntity.setCheckTime(checkTime);
            // Marks the punch as in flight before sending so the button shows the punching text
            // and is disabled; the RECEIVE_PUNCH_RESULT case clears the flag.
            isPunching = true;
            updateCheckInBtnInfo();
            Log.d(TAG, new Gson().toJson(attendanceEntity));
            manager.punch(attendanceEntity, AttendanceActivity.this);
        }
    }

    /**
     * Asks for this user's records in the selected group. The answer reaches onGetAttendRecord,
     * which makes the handler recompute the slice statuses. It needs a valid spinner selection and
     * is called only after a successful punch.
     */
    private void queryAttendRecord() {
        long current = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        AttendanceRecordFilterEntity.Filter filter = new AttendanceRecordFilterEntity.Filter();
        filter.setAttendGroupUid(workGroupUidList.get(workGroupSpinner.getSelectedItemPosition()));
        filter.setWorkerId(mcu.getServerParam().szUserName);
        filter.setWorkerType("user");
        manager.queryAttendRecord(filter, this);
    }

    /**
     * Looks up the views; this must run before initAction and initData, which use them.
     */
    private void initView() {
        workGroupSpinner = (AppCompatSpinner) findViewById(R.id.activity_attendance_work_group_spinner);
        userIdText = (TextView) findViewById(R.id.activity_attendance_userId);
        listView = (HorizontalListView) findViewById(R.id.activity_attendance_time_slice_listview);

        checkInLayout = (LinearLayout) findViewById(R.id.activity_attendance_clock_in_layout);
        checkInTypeText = (TextView) findViewById(R.id.activity_attendance_clock_in_type);
        checkInTimeText = (TextView) findViewById(R.id.activity_attendance_clock_in_time);
    }

    /**
     * A selection within workGroupUidList switches the shown group; a position beyond it closes
     * the screen.
     */
    private void initAction() {
        workGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (workGroupUidList.size() > position) {
                    workGroupIndex = position;
                    String attendGroupId = workGroupUidList.get(position);
                    updateAttendGroupInfo(attendGroupId);
                } else {
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        checkInLayout.setOnClickListener(this);
    }

    /**
     * Starts the clock timer, binds the slice adapter, shows the user as name(id) and sends the
     * first work shift query.
     */
    private void initData() {
        long now = System.currentTimeMillis();
        timer = new Timer();
        // The first run comes after now % 1000 ms (0 to 999), then one every second, on the Timer
        // thread. Each tick posts the clock text. On a whole minute of epoch seconds it also
        // re-checks the current slice. When local epoch seconds (epoch plus the zone offset) is a
        // multiple of 86400, which is local midnight, it reloads the work shifts; nesting that test
        // under the minute test loses nothing, since 86400 and zone offsets are multiples of 60.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BVHandlerUtils.sendMessage(handler, UPDATE_CHECK_IN_TIME, BVTimeUtils.getCurrentTime("HH:mm:ss"));
                if ((System.currentTimeMillis() / 1000) % 60 == 0) {
                    BVHandlerUtils.sendMessage(handler, CHECK_TIME_SLICE);
                    long nowMs = System.currentTimeMillis();
                    if (((nowMs + TimeZone.getDefault().getOffset(nowMs)) / 1000) % (60 * 60 * 24) == 0) {
                        BVHandlerUtils.sendMessage(handler, TIME_TO_NEXT_DAY);
                    }
                }
            }
        }, now % 1000, 1000);
        // The adapter shares timeSlices, so later in-place changes only need notifyDataSetChanged.
        timeSliceAdapter = new AttendanceTimeSliceAdapter(this, timeSlices);
        listView.setAdapter(timeSliceAdapter);
        StringBuilder nameId = new StringBuilder();
        nameId.append(UserObserver.getUserNameForID(mcu.getServerParam().szUserName)).append("(").append(mcu.getServerParam().szUserName).append(")");
        userIdText.setText(nameId.toString());
        // The reply comes back through onGetWorkShift as UPDATE_DATA and is handled by updateData.
        manager.queryWorkShift(this);
        HttpApiManager.getInstance().checkToShowWarningDialog(this);
    }

    /**
     * Runs on the main looper, so every view change triggered by the Timer thread or the manager
     * callbacks happens on the UI thread, in the order the messages were sent.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CHECK_IN_TIME:
                    checkInTimeText.setText((String) msg.obj);
                    break;
                case UPDATE_DATA: {
                    AttendanceWorkShiftEntity shiftEntity = (AttendanceWorkShiftEntity) msg.obj;
                    updateData(shiftEntity);
                    break;
                }
                case RECEIVE_PUNCH_RESULT: {
                    AttendanceResultEntity resultEntity = (AttendanceResultEntity) msg.obj;
                    // Clears the in-flight flag at once but refreshes the button 500 ms later, so
                    // the punching text stays visible for that much longer.
                    isPunching = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateCheckInBtnInfo();
                        }
                    }, 500);
                    if (resultEntity != null && resultEntity.getCode() != null) {
                        Log.d(TAG, new Gson().toJson(resultEntity));
                        switch (resultEntity.getCode()) {
                            // A successful punch reloads both the shifts and the records, so the
                            // slice statuses reflect the new punch.
                            case 0:
                                ToastUtils.showToast(AttendanceActivity.this, getString(R.string.AttendSuccess));
                                manager.queryWorkShift(AttendanceActivity.this);
                                queryAttendRecord();
                                break;
                            // Code 11 carries a time range in msg. With '[' at index k and the
                            // text at least k+49 long, the start is the 19 characters from k+1 and
                            // the end the 19 characters from k+30; '[' at 0 gives characters 1 to
                            // 19 and 30 to 48. Shorter text shows only the base message.
                            case 11:
                                String timeStr = "";
                                if (!TextUtils.isEmpty(resultEntity.getMsg()) && resultEntity.getMsg().contains("[")
                                        && resultEntity.getMsg().length() >= resultEntity.getMsg().indexOf("[") + 49) {
                                    int startIndex = resultEntity.getMsg().indexOf("[");
                                    String start = resultEntity.getMsg().substring(startIndex + 1, startIndex + 20);
                                    String end = resultEntity.getMsg().substring(startIndex + 30, startIndex + 49);
                                    if (startIndex >= 0) {
                                        timeStr = ":" + "\n" + start + " - " + end;
                                    }
                                }
                                ToastUtils.showToast(AttendanceActivity.this, getString(R.string.ErrorNotWithinPunchTime) + timeStr);
                                break;
                            default:
                                ToastUtils.showToast(AttendanceActivity.this, getString(R.string.AttendFailure) + ":" + resultEntity.getMsg());
                                break;
                        }
                    } else {
                        ToastUtils.showToast(AttendanceActivity.this, getString(R.string.AttendFailure));
                    }
                    break;
                }
                // A reply starting with the 404 text, or the missing root url text, means the
                // server has no attendance support, so the screen closes; other errors are shown
                // with their text appended.
                case RECEIVE_FAILURE_RESULT: {
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error) && (error.startsWith("404 page not found") || error.equals("root url is null"))) {
                        ToastUtils.showToast(AttendanceActivity.this, getString(R.string.ErrorServerNotSupportAttend));
                        finish();
                    } else {
                        ToastUtils.showToast(AttendanceActivity.this, getString(R.string.ErrorUnknownError) + error);
                    }
                    break;
                }
                // The record list itself is not passed here. Each slice's status is recomputed by
                // index through manager.updateAttendStatus, then the button and the list are
                // refreshed.
                case RECEIVE_ATTEND_RECORD:
                    if (!timeSlices.isEmpty()) {
                        for (int i = 0; i < timeSlices.size(); i++) {
                            manager.updateAttendStatus(i, timeSlices);
                        }
                    }
                    updateCheckInBtnInfo();
                    timeSliceAdapter.notifyDataSetChanged();
                    break;
                case CHECK_TIME_SLICE:
                    checkCurrentTimeSlice();
                    break;
                case TIME_TO_NEXT_DAY:
                    // 重新更新排班数据
                    manager.queryWorkShift(AttendanceActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the work shift reply. A null reply, a non-zero code or empty data shows a toast and
     * closes the screen after 1 s. Otherwise it rebuilds the uid list and the spinner, then shows
     * the slices of the selected group.
     */
    private void updateData(AttendanceWorkShiftEntity entity) {
        if (entity == null || entity.getCode() != 0 || entity.getData() == null || entity.getData().isEmpty()) {
            ToastUtils.showToast(AttendanceActivity.this, getString(R.string.ErrorNoAttendGroupInfo));
            updateCheckInBtnInfo();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        workGroupUidList.clear();
        List<String> spinnerItems = new ArrayList<>();
        for (int i = 0; i < entity.getData().size(); i++) {
            final AttendanceWorkShiftEntity.Data data = entity.getData().get(i);
            if (TextUtils.isEmpty(data.getAttendGroupUid())) continue;
            workGroupUidList.add(data.getAttendGroupUid());
            // Unnamed groups get a fixed placeholder label, so the spinner rows stay aligned with
            // workGroupUidList.
            spinnerItems.add(TextUtils.isEmpty(data.getAttendGroupName()) ? "(未命名)" : data.getAttendGroupName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Setting a new adapter drops the old selection, so the previous index is restored when it
        // still fits. With no items the position is AdapterView.INVALID_POSITION (-1), and the
        // range check below skips the update.
        workGroupSpinner.setAdapter(spinnerAdapter);
        if (workGroupIndex >= 0 && workGroupIndex < spinnerItems.size()) {
            workGroupSpinner.setSelection(workGroupIndex);
        }
        int position = workGroupSpinner.getSelectedItemPosition();
        workGroupIndex = position;
        Log.d(TAG, "position: " + position + ", work group size: " + spinnerItems.size());
        if (position >= 0 && position < workGroupUidList.size()) {
            String attendGroupId = workGroupUidList.get(position);
            updateAttendGroupInfo(attendGroupId);
        }
    }

    /**
     * Rebuilds timeSlices for the group from the shift data that manager returns for the uid. If
     * any link in that chain is missing, it returns and leaves the current slices unchanged.
     * Today's slices and the qualifying slices from yesterday are gathered into a temporary list,
     * then swapped in under the list's lock.
     */
    private void updateAttendGroupInfo(String attendGroupId) {
        final AttendanceWorkShiftEntity.Data data = manager.getAttendData(attendGroupId);
        if (data == null || data.getAttendTime() == null || data.getAttendTime().getPayload() == null || data.getAttendTime().getPayload().getFixedShift() == null)
            return;
        List<AttendanceTimeSliceEntity> tempTimeSlice = new ArrayList<>();
        for (AttendanceWorkShiftEntity.FixedShift fixedShift : data.getAttendTime().getPayload().getFixedShift()) {
            if (fixedShift == null || fixedShift.getWorkShift() == null || fixedShift.getWorkShift().getTimeSlice() == null)
                continue;
            // Today's weekday index, used both to filter shifts and to decide whether a slice is
            // appended or placed at the front.
            int currentWeekday = AttendanceManager.getWeekIndexOfDate(new Date());
            int yesterday = currentWeekday - 1;
            if (yesterday < 0) yesterday = 6;
            // Today's slices are kept. Slices from yesterday's weekday are kept only when isEarly
            // holds for their on-duty and off-duty times. On weekday index 0, yesterday wraps to 6,
            // Saturday.
            if (fixedShift.getWeekday() != currentWeekday && fixedShift.getWeekday() != yesterday)
                continue;
            // Each slice keeps its position within its shift as timeSliceIndex.
            for (int i = 0; i < fixedShift.getWorkShift().getTimeSlice().size(); i++) {
                AttendanceWorkShiftEntity.TimeSlice timeSlice = fixedShift.getWorkShift().getTimeSlice().get(i);
                if (timeSlice == null || timeSlice.getOnDuty() == null || timeSlice.getOffDuty() == null)
                    continue;
                if (fixedShift.getWeekday() != currentWeekday && !AttendanceManager.isEarly(timeSlice.getOnDuty(), timeSlice.getOffDuty()))
                    continue;
                AttendanceTimeSliceEntity temp = new AttendanceTimeSliceEntity();
                temp.setUid(fixedShift.getUid());
                temp.setAttendGroupUid(attendGroupId);
                temp.setWorkShiftUid(fixedShift.getWorkShift().getUid());
                temp.setTimeSliceIndex(i);
                temp.setWeekday(fixedShift.getWeekday());
                temp.setOnDuty(timeSlice.getOnDuty());
                temp.setOffDuty(timeSlice.getOffDuty());
                // Yesterday's night slice goes first, as it begins before today's slices.
                tempTimeSlice.add(fixedShift.getWeekday() == currentWeekday ? tempTimeSlice.size() : 0, temp);
            }
            // Statuses are set by list index, and a front insertion shifts every index, so the
            // whole temporary list is rescanned after each shift is added.
            for (int i = 0; i < tempTimeSlice.size(); i++) {
                manager.updateAttendStatus(i, tempTimeSlice);
            }
        }
        synchronized (timeSlices) {
            timeSlices.clear();
            timeSlices.addAll(tempTimeSlice);
        }
        // Picks the current slice for the new list before labelling the button.
        // checkCurrentTimeSlice refreshes the button only when the index changes, hence the
        // explicit call after it.
        checkCurrentTimeSlice();
        updateCheckInBtnInfo();
        timeSliceAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the current slice: the first one whose off-duty time (a day later for night slices)
     * has not been reached, or the last slice once every end has passed. In the gap between slice
     * i's end and slice i+1's on-duty time, slice i stays current until 4 hours after its end. It
     * hands over earlier, at the midpoint of the gap, when its off-duty status is neither 0 nor 3.
     */
    private void checkCurrentTimeSlice() {
        GregorianCalendar calendar = new GregorianCalendar();
        int resultIndex = 0;
        for (int i = 0; i < timeSlices.size(); i++) {
            final AttendanceTimeSliceEntity timeSlice = timeSlices.get(i);
            Calendar startCal = AttendanceManager.getCalendar(timeSlice.getWeekday(), timeSlice.getOnDuty().getHour(), timeSlice.getOnDuty().getMinute() + 1);
            Calendar endCal = AttendanceManager.getCalendar(timeSlice.getWeekday(), timeSlice.getOffDuty().getHour(), timeSlice.getOffDuty().getMinute());
            if (timeSlice.isNight()) {
                endCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Past this slice's off-duty time: decide whether the next slice is current
            if (!calendar.before(endCal) && (!calendar.after(endCal) || i != timeSlices.size() - 1)) {
                // Example: slice i ends at 12:00 and slice i+1 starts at 14:00, so the midpoint is
                // 13:00 and the end plus 4 h is 16:00. At 14:00 or later the loop continues to
                // slice i+1. At 13:10, slice i+1 becomes current if slice i's off-duty status is
                // not 0 or 3; otherwise slice i stays current.
                int index = i + 1;
                Calendar lastEndCal = AttendanceManager.getCalendar(timeSlices.get(index).getWeekday(), timeSlices.get(index).getOnDuty().getHour(), timeSlices.get(index).getOnDuty().getMinute());
                if (!calendar.before(lastEndCal)) {
                    continue;
                }
                long diff = (endCal.getTimeInMillis() + lastEndCal.getTimeInMillis()) / 2;
                endCal.add(Calendar.HOUR, 4);
                if ((timeSlices.get(i).getOffDuty().getStatus() != 0 && timeSlices.get(i).getOffDuty().getStatus() != 3
                        && calendar.getTimeInMillis() >= diff) || !calendar.before(endCal)) {
                    resultIndex = index;
                    break;
                }
            }
            resultIndex = i;
            break;
        }
        // Only a changed, in-range index is stored and relabels the button; an empty list leaves
        // the index as it was.
        if (resultIndex < timeSlices.size() && currentTimeSliceIndex != resultIndex) {
            Log.d(TAG, "current index: " + resultIndex);
            currentTimeSliceIndex = resultIndex;
            updateCheckInBtnInfo();
        }
    }

    /**
     * Sets one of three states. With no slices, the layout is disabled with the no-punch text.
     * During an in-flight punch, it is disabled with the punching text. Otherwise it is enabled
     * and labelled clock in or knock off according to the current slice's isWorkTime.
     */
    private void updateCheckInBtnInfo() {
        if (timeSlices.size() == 0) {
            checkInLayout.setEnabled(false);
            checkInTypeText.setText(getString(R.string.NonPunchTime));
            return;
        }
        if (isPunching) {
            checkInLayout.setEnabled(false);
            checkInTypeText.setText(getString(R.string.Punching));
            return;
        }
        checkInLayout.setEnabled(true);
        if (timeSlices.get(currentTimeSliceIndex).isWorkTime()) {
            checkInTypeText.setText(getString(R.string.Clock_in));
        } else {
            checkInTypeText.setText(getString(R.string.Knock_off));
        }
    }

    /**
     * 获取考勤数据
     *
     * @param workShiftEntity 考勤数据
     */
    @Override
    public void onGetWorkShift(AttendanceWorkShiftEntity workShiftEntity) {
        // Hands the reply to the main looper, where updateData runs.
        BVHandlerUtils.sendMessage(handler, UPDATE_DATA, workShiftEntity);
    }

    /**
     * 打卡结果
     *
     * @param resultEntity 打卡结果
     */
    @Override
    public void onAttendResult(AttendanceResultEntity resultEntity) {
        // Processed as RECEIVE_PUNCH_RESULT on the main looper, which also clears isPunching.
        BVHandlerUtils.sendMessage(handler, RECEIVE_PUNCH_RESULT, resultEntity);
    }

    /**
     * 打卡记录
     *
     * @param recordEntities 打卡记录
     */
    @Override
    public void onGetAttendRecord(List<AttendanceRecordEntity> recordEntities) {
        // Only a signal is posted; the handler recomputes the statuses over timeSlices.
        BVHandlerUtils.sendMessage(handler, RECEIVE_ATTEND_RECORD);
    }

    /**
     * 收到错误结果
     *
     * @param errorMsg 错误信息
     */
    @Override
    public void onAttendFailure(String errorMsg) {
        // The error text is handled on the main looper, where some messages close the screen.
        BVHandlerUtils.sendMessage(handler, RECEIVE_FAILURE_RESULT, errorMsg);
    }
}
