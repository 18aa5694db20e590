/*
 * Fetches a worker's shift, punch records and punch results from an HTTP attendance service. From
 * them it works out the punch status of each shift slice and the nearest allowed punch place. Each
 * network method runs on a new thread and reports through AttendCallback. queryWorkShift stores
 * the shift in workShift, then starts queryAttendRecord for the same user, which pages records
 * into attendRecordMap. getAttendRecord reads both stores, so updateAttendStatus gives its fullest
 * answer only after both requests finish.
 */
package com.mivibex.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.entity.AttendanceEntity;
import com.mivibex.entity.AttendanceRecordEntity;
import com.mivibex.entity.AttendanceRecordFilterEntity;
import com.mivibex.entity.AttendanceRecordResultEntity;
import com.mivibex.entity.AttendanceResultEntity;
import com.mivibex.entity.AttendanceTimeSliceEntity;
import com.mivibex.entity.AttendanceWorkShiftEntity;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttendanceManager {
    /**
     * The 404 text is matched as a prefix of raw response bodies, and the root-url text is what
     * onAttendFailure receives when no server address is configured.
     */
    public static final String ERROR_404_NOT_FOUND = "404 page not found",
            ERROR_ROOT_URL = "root url is null",
            ERROR_NOT_FOUND_ATTEND_GROUP = "not found";
    private static final String TAG = "AttendanceManager";
    /**
     * Paths appended to the root URL; the work-shift path ends in a slash because "user/" and the
     * user name follow it.
     */
    private static final String GET_ATTENDANCE_INFO = "/bvattendance/v2/attendrecord/getUserWorkShift/",
            POST_ATTENDANCE = "/bvattendance/v2/attendrecord",
            POST_ATTENDANCE_FILTER = "/bvattendance/v2/attendrecord/filter";
    /**
     * Created lazily by Instance and then reused for the life of the process.
     */
    private static AttendanceManager INSTANCE;
    private final MCUApplication mcu;
    private final MPUApplication mpu;
    private final Gson gson;
    /**
     * Records keyed by uid, written from request threads and read by getAttendRecord on the
     * caller's thread, hence the concurrent map; entries are only added or replaced, never
     * removed, so records from earlier queries stay.
     */
    private final Map<String, AttendanceRecordEntity> attendRecordMap = new ConcurrentHashMap<>();
    /**
     * Null until queryWorkShift parses a response; replaced whole on each successful query.
     */
    private AttendanceWorkShiftEntity workShift;

    private AttendanceManager(Context context) {
        // The application context must be an MCUApplication, or this cast throws
        // ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        gson = new Gson();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore
     * theirs.
     */
    public static AttendanceManager Instance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AttendanceManager(context);
        }
        return INSTANCE;
    }

    public AttendanceWorkShiftEntity getWorkShift() {
        return workShift;
    }

    private String getRootUrl() {
        return HttpApiManager.getInstance().getRootUrl();
    }

    /**
     * On success the callback gets onGetWorkShift, and a record query for the same user follows
     * with no callback.
     */
    public void queryWorkShift(final AttendCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rootUrl = getRootUrl();
                if (TextUtils.isEmpty(rootUrl)) {
                    if (callback != null)
                        callback.onAttendFailure(ERROR_ROOT_URL);
                    return;
                }
                try {
                    // The same server user name goes into the URL path and into the record filter
                    // below.
                    String szUserName = mcu.getServerParam().szUserName;
                    String url = rootUrl + GET_ATTENDANCE_INFO + "user/" + szUserName;
                    Log.d(TAG, "url: " + url);
                    String result = FaceHttpUtils.get(url, null);
                    // An empty body or the 404 page is not JSON, so it is passed raw to
                    // onAttendFailure instead of being parsed.
                    if (TextUtils.isEmpty(result) || result.startsWith(ERROR_404_NOT_FOUND)) {
                        if (callback != null)
                            callback.onAttendFailure(result);
                        return;
                    }
                    Log.d(TAG, "result: " + result);
                    workShift = gson.fromJson(result, AttendanceWorkShiftEntity.class);
                    // This fires before the records below are loaded, so status computed here sees
                    // only the shift's last attend records.
                    if (callback != null)
                        callback.onGetWorkShift(workShift);
                    long now = System.currentTimeMillis();
                    long start = now / 1000 / 60 / 60 / 24, end = now / 1000 / 60 / 60 / 24;
                    AttendanceRecordFilterEntity.Filter filter = new AttendanceRecordFilterEntity.Filter();
                    filter.setWorkerId(szUserName);
                    filter.setWorkerType("user");
                    // With a null callback the records only fill attendRecordMap; this runs on a
                    // further thread and may finish well after onGetWorkShift.
                    queryAttendRecord(filter, null);
                } catch (Exception e) {
                    Log.e(TAG, "queryWorkShift error: ", e);
                    if (callback != null)
                        callback.onAttendFailure(e.toString());
                }
            }
        }).start();
    }

    /**
     * Posts the punch entity as JSON and hands the parsed server reply to onAttendResult; nothing
     * is cached.
     */
    public void punch(final AttendanceEntity entity, final AttendCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rootUrl = getRootUrl();
                if (TextUtils.isEmpty(rootUrl)) {
                    if (callback != null)
                        callback.onAttendFailure(ERROR_ROOT_URL);
                    return;
                }
                try {
                    String url = rootUrl + POST_ATTENDANCE;
                    String result = FaceHttpUtils.postJson(url, gson.toJson(entity));
                    Log.d(TAG, "url: " + url + ", result: " + result + ", json: " + gson.toJson(entity));
                    if (TextUtils.isEmpty(result) || result.startsWith(ERROR_404_NOT_FOUND)) {
                        if (callback != null)
                            callback.onAttendFailure(result);
                        return;
                    }
                    AttendanceResultEntity resultEntity = gson.fromJson(result, AttendanceResultEntity.class);
                    if (callback != null)
                        callback.onAttendResult(resultEntity);
                } catch (Exception e) {
                    Log.e(TAG, "queryWorkShift error: ", e);
                    if (callback != null)
                        callback.onAttendFailure(e.toString());
                }
            }
        }).start();
    }

    /**
     * Fetches every page matching the filter, caches each record by uid and finally passes the
     * whole list to onGetAttendRecord. An exception on any page ends the loop and goes to
     * onAttendFailure, but records already put in the map stay there.
     */
    public void queryAttendRecord(final AttendanceRecordFilterEntity.Filter filter, final AttendCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rootUrl = getRootUrl();
                if (TextUtils.isEmpty(rootUrl)) {
                    if (callback != null)
                        callback.onAttendFailure(ERROR_ROOT_URL);
                    return;
                }
                Log.d(TAG, "filter: " + gson.toJson(filter));
                String url = rootUrl + POST_ATTENDANCE_FILTER;
                List<AttendanceRecordEntity> list = new ArrayList<>();
                AttendanceRecordFilterEntity entity = new AttendanceRecordFilterEntity();
                entity.setFilter(filter);
                AttendanceRecordFilterEntity.PageInfo pageInfo = new AttendanceRecordFilterEntity.PageInfo();
                entity.setPageInfo(pageInfo);
                // Pages are zero-based; the same entity object is re-serialized with the new page
                // number each round.
                int page = 0;
                try {
                    while (true) {
                        pageInfo.setPage(page);
                        // The page size 20 must match the 20 in the stop test below, or pages
                        // would be skipped or repeated.
                        pageInfo.setSize(20);
                        String result = FaceHttpUtils.postJson(url, gson.toJson(entity));
                        Log.d(TAG, "url: " + url + ", result: " + result);
                        if (TextUtils.isEmpty(result) || result.startsWith(ERROR_404_NOT_FOUND)) {
                            if (callback != null)
                                callback.onAttendFailure(result);
                            return;
                        }
                        AttendanceRecordResultEntity resultEntity = gson.fromJson(result, AttendanceRecordResultEntity.class);
                        for (AttendanceRecordEntity record : resultEntity.getData()) {
                            // Records without a uid are dropped, as they cannot be keyed; a uid
                            // seen again overwrites the earlier record.
                            if (record != null && !TextUtils.isEmpty(record.getUid())) {
                                list.add(record);
                                Log.d(TAG, "Attend record: " + gson.toJson(record));
                                attendRecordMap.put(record.getUid(), record);
                            }
                        }
                        Log.d(TAG, "map size: " + attendRecordMap.size() + ", data size: " + ((resultEntity.getData() != null) ? resultEntity.getData().size() : -1));
                        // Stops once the pages fetched cover the total; for a total of 45, the
                        // tests are 20, 40 and then 60 >= 45, so three requests. A total of 0
                        // still takes one request.
                        if ((++page) * 20 >= resultEntity.getPageInfo().getTotalCount()) break;
                    }
                    if (callback != null)
                        callback.onGetAttendRecord(list);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    if (callback != null)
                        callback.onAttendFailure(e.toString());
                }
            }
        }).start();
    }

    /**
     * checkTime is a scheduled punch time in epoch seconds, as built by updateAttendStatus, and
     * must match exactly.
     */
    public AttendanceWorkShiftEntity.AttendRecord getAttendRecord(String groupUid, int checkTime) {
        // 从映射中查找考勤记录
        String userName = mcu.getServerParam().szUserName;
        // The cache holds records of any worker returned by a query, so matches are limited to the
        // current server user; the search is linear over all entries.
        for (Map.Entry<String, AttendanceRecordEntity> record : attendRecordMap.entrySet()) {
            if (record.getValue().getAttendGroupUid().equals(groupUid) &&
                    userName.equals(record.getValue().getWorkerId()) &&
                    record.getValue().getCheckTime() == checkTime) {
                return record.getValue().toAttendRecord();
            }
        }
        // 从班次数据的最近考勤记录中查找
        if (workShift != null && workShift.getData() != null) {
            // Fallback for records not yet cached: the shift's last attend records for the same
            // group, matched only on check time.
            for (AttendanceWorkShiftEntity.Data data : workShift.getData()) {
                if (data == null || !groupUid.equals(data.getAttendGroupUid())) continue;
                if (data.getLastAttendRecord() != null) {
                    for (AttendanceWorkShiftEntity.AttendRecord record : data.getLastAttendRecord()) {
                        if (record.getCheckTime() == checkTime) {
                            return record;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear lookup of the group's shift data; returns null when no shift is loaded, the uid is
     * empty or no group matches.
     */
    public AttendanceWorkShiftEntity.Data getAttendData(String groupUid) {
        if (workShift != null && workShift.getData() != null && !TextUtils.isEmpty(groupUid))
            for (AttendanceWorkShiftEntity.Data aData : workShift.getData()) {
                if (aData == null || TextUtils.isEmpty(aData.getAttendGroupUid())) continue;
                if (aData.getAttendGroupUid().equals(groupUid))
                    return aData;
            }
        return null;
    }

    /**
     * Returns the nearest place whose radius contains the point, or null. For example, place A
     * with radius 100 at 50 m and place B with radius 200 at 30 m gives B; places with any missing
     * coordinate or radius are skipped.
     */
    public AttendanceWorkShiftEntity.AttendPlace getAttendPlace(String groupUid, double latitude, double longitude) {
        AttendanceWorkShiftEntity.Data data = getAttendData(groupUid);
        if (data != null && data.getAttendPlace() != null) {
            // -1 marks that no place has matched yet; real distances are never negative.
            double minDistance = -1;
            AttendanceWorkShiftEntity.AttendPlace res = null;
            for (AttendanceWorkShiftEntity.AttendPlace place : data.getAttendPlace()) {
                if (place.getLat() == null || place.getLng() == null || place.getRadius() == null) continue;
                double curDistance = distance(latitude, longitude, place.getLat(), place.getLng());
                Log.d(TAG, "distance: " + curDistance + ", position: " + place.getLng() + ", " + place.getLat());
                // Radius is compared with distance's result in metres, and a point exactly on the
                // radius counts as outside.
                if (curDistance >= place.getRadius() || curDistance < 0.0) continue;
                if (minDistance < 0.0 || curDistance < minDistance) {
                    res = place;
                    minDistance = curDistance;
                }
            }
            return res;
        }
        return null;
    }

    /**
     * Sets the on-duty and off-duty status and check time of the chosen slice in place;
     * out-of-range indexes, empty lists and null slices are ignored.
     */
    public void updateAttendStatus(int selectedIndex, List<AttendanceTimeSliceEntity> entityList) {
        if (entityList == null || entityList.isEmpty() || selectedIndex < 0 || selectedIndex >= entityList.size())
            return;
        AttendanceTimeSliceEntity currentSlice = entityList.get(selectedIndex);
        if (currentSlice == null) return;
        Calendar now = new GregorianCalendar();
        Calendar onDuty = getCalendar(
                currentSlice.getWeekday(),
                currentSlice.getOnDuty().getHour(),
                currentSlice.getOnDuty().getMinute());
        Calendar offDuty = getCalendar(
                currentSlice.getWeekday(),
                currentSlice.getOffDuty().getHour(),
                currentSlice.getOffDuty().getMinute());
        // A night slice ends on the day after its start, so its off-duty time moves one day later.
        if (currentSlice.isNight())
            offDuty.add(Calendar.DAY_OF_MONTH, 1);

        // 更新上班打卡情况
        AttendanceWorkShiftEntity.AttendRecord onDutyRecord =
                getAttendRecord(currentSlice.getAttendGroupUid(), (int) (onDuty.getTimeInMillis() / 1000));
        // With no record, 3 is set once more than three hours have passed since on-duty or
        // off-duty has passed; for on-duty 09:00 and now 12:30 that is 3.5 hours, so 3.
        if (onDutyRecord == null) {
            // 超过上班时间3小时或已过下班时间，认为缺卡
            if (now.getTimeInMillis() - onDuty.getTimeInMillis() > 3 * 60 * 60 * 1000 ||
                    now.after(offDuty))
                currentSlice.getOnDuty().setStatus(3);
            else currentSlice.getOnDuty().setStatus(0);
        } else {
            // A punch at or before the scheduled time gives 1, a later one gives 2.
            if (onDutyRecord.getUserCheckTime() <= onDutyRecord.getCheckTime())
                currentSlice.getOnDuty().setStatus(1);
            else
                currentSlice.getOnDuty().setStatus(2);
            currentSlice.getOnDuty().setCheckTime(onDutyRecord.getUserCheckTime());
        }

        // 更新下班打卡情况
        AttendanceWorkShiftEntity.AttendRecord offDutyRecord =
                getAttendRecord(currentSlice.getAttendGroupUid(), (int) (offDuty.getTimeInMillis() / 1000));
        // Before off-duty the difference is negative, so the four-hour test passes and status 0 is
        // set. For off-duty 18:00, now 21:00 gives 0 and 23:00 gives 3.
        if (offDutyRecord == null) {
            boolean hasNextDay = false;
            // A later slice that has already started means this off-duty can no longer be punched.
            // getCalendar places every slice in the week that begins yesterday.
            for (AttendanceTimeSliceEntity slice : entityList) {
                if (slice == null) continue;
                Calendar beg = getCalendar(
                        slice.getWeekday(),
                        slice.getOnDuty().getHour(),
                        slice.getOnDuty().getMinute());
                // A slice must both start after this off-duty and already have started; its start
                // is not shifted for night slices.
                if (beg.after(offDuty) && now.after(beg)) {
                    hasNextDay = true;
                    break;
                }
            }
            // 下班后4小时内且后续班次尚未开始，认为未打卡，否则认为缺卡
            if (now.getTimeInMillis() - offDuty.getTimeInMillis() <= 4 * 60 * 60 * 1000 &&
                    !hasNextDay) {
                currentSlice.getOffDuty().setStatus(0);
            } else currentSlice.getOffDuty().setStatus(3);
        } else {
            // Leaving at or after the scheduled time gives 1, earlier gives 4.
            if (offDutyRecord.getUserCheckTime() >= offDutyRecord.getCheckTime())
                currentSlice.getOffDuty().setStatus(1);
            else
                currentSlice.getOffDuty().setStatus(4);
            currentSlice.getOffDuty().setCheckTime(offDutyRecord.getUserCheckTime());
        }
    }

    // 基于两点的经纬度计算两点之间的距离
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6378137 m, so the result is in metres.
        double a, b, R;
        R = 6378137; // 地球半径
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
        // Rounded to four decimals, about 0.1 mm; at the equator, a longitude difference of
        // 0.00001 degrees gives 1.1132.
        return Math.round(d * 10000) / 10000.0;

    }

    /**
     * 获取指定日单位属于哪周的第几天。
     *
     * @return {@link Integer}
     * @param date 指定的 {@link Date} instance.
     */
    public static int getWeekIndexOfDate(Date date) {
        // Calendar numbers Sunday as 1 through Saturday as 7, so the result runs from 0 for Sunday
        // to 6 for Saturday.
        int weekIndex;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        if (weekIndex < 0) {
            weekIndex = 0;
        }

        return weekIndex;
    }

    // 获取当前是一周中的第几分钟
    public static int getNowWeekMinuteCount() {
        // Minutes since Sunday 00:00 in local time, from 0 to 10079; Monday 08:30 gives 1*1440 +
        // 510 = 1950.
        GregorianCalendar calendar = new GregorianCalendar();
        return (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * 24 * 60
                + calendar.get(Calendar.HOUR_OF_DAY) * 60
                + calendar.get(Calendar.MINUTE);
    }

    /**
     * weekDay uses 0 = Sunday through 6 = Saturday. The date falls in the week that begins
     * yesterday, so yesterday's weekday gives yesterday's date.
     */
    public static GregorianCalendar getCalendar(int weekDay, int hour, int minute) {
        GregorianCalendar calendar = new GregorianCalendar();
        // Makes yesterday the first day of the week. On a Wednesday (4), (4 + 5) % 7 + 1 = 3,
        // Tuesday; on a Sunday (1), 6 % 7 + 1 = 7, Saturday.
        calendar.setFirstDayOfWeek((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        // Zeroing seconds and milliseconds means calls for the same slice give the same second
        // count, which the exact checkTime match in getAttendRecord needs.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // On a Wednesday, weekDay 2 (Tuesday) gives yesterday, 3 gives today, and 1 (Monday) gives
        // the coming Monday, five days ahead.
        calendar.set(Calendar.DAY_OF_WEEK, weekDay + 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /**
     * Each overload returns true only when right's time is strictly before left's, comparing hour
     * and then minute; left 9:30 with right 9:15 gives true, and equal times give false.
     */
    public static boolean isEarly(AttendanceWorkShiftEntity.Duty left, AttendanceWorkShiftEntity.Duty right) {
        return (right.getHour() < left.getHour()) || (
                right.getHour().equals(left.getHour()) &&
                        right.getMinute() < left.getMinute());
    }

    public static boolean isEarly(AttendanceTimeSliceEntity.Duty left, AttendanceWorkShiftEntity.Duty right) {
        return (right.getHour() < left.getHour()) || (
                right.getHour().equals(left.getHour()) &&
                        right.getMinute() < left.getMinute());
    }

    public static boolean isEarly(AttendanceWorkShiftEntity.Duty left, AttendanceTimeSliceEntity.Duty right) {
        return (right.getHour() < left.getHour()) || (
                right.getHour() == left.getHour() &&
                        right.getMinute() < left.getMinute());
    }

    public static boolean isEarly(AttendanceTimeSliceEntity.Duty left, AttendanceTimeSliceEntity.Duty right) {
        return (right.getHour() < left.getHour()) || (
                right.getHour() == left.getHour() &&
                        right.getMinute() < left.getMinute());
    }

    /**
     * Here the explicit hour and minute take the place of right.
     */
    public static boolean isEarly(AttendanceTimeSliceEntity.Duty left, int hour, int minute) {
        return (hour < left.getHour()) || (
                hour == left.getHour() &&
                        minute < left.getMinute());
    }

    /**
     * Here the explicit hour and minute take the place of left.
     */
    public static boolean isEarly(int hour, int minute, AttendanceTimeSliceEntity.Duty right) {
        return (right.getHour() < hour) || (
                right.getHour() == hour &&
                        right.getMinute() < minute);
    }

    /**
     * Plain hour and minute values; left 10:00 and right 9:59 gives true.
     */
    public static boolean isEarly(int left, int leftMinutes, int right, int rightMinutes) {
        return (right < left) || (
                right == left &&
                        rightMinutes < leftMinutes);
    }

    /**
     * Every method is called on the request's own background thread, so code that touches Android
     * views must post back to the main thread.
     */
    public interface AttendCallback {
        void onAttendFailure(String error);

        void onGetWorkShift(AttendanceWorkShiftEntity workShift);

        void onAttendResult(AttendanceResultEntity result);

        void onGetAttendRecord(List<AttendanceRecordEntity> recordList);
    }
}
