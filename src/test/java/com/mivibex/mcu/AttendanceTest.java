package com.mivibex.mcu;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.common.HttpApiManager;
import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Punch in for today's shift at the attendance place, through the platform's HTTP API (a
 * server on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private MockWebServer server;
    private volatile JsonObject punched;
    private volatile String shift;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Calendar now = Calendar.getInstance();
        // one group with one place; today's shift runs from this hour to 23:59
        shift = "{\"code\":0,\"data\":[{\"attendGroupUid\":\"G1\",\"attendGroupName\":\"Office\","
                + "\"attendPlace\":[{\"uid\":\"P1\",\"name\":\"Gate\",\"lat\":39.9042,\"lng\":116.4074,\"radius\":200.0}],"
                + "\"attendTime\":{\"payload\":{\"fixedShift\":[{\"uid\":\"F1\",\"weekday\":" + (now.get(Calendar.DAY_OF_WEEK) - 1)
                + ",\"workShift\":{\"uid\":\"W1\",\"name\":\"Day\",\"timeSlice\":[{\"uid\":\"T1\","
                + "\"onDuty\":{\"hour\":" + now.get(Calendar.HOUR_OF_DAY) + ",\"minute\":0},\"offDuty\":{\"hour\":23,\"minute\":59}}]}}]}}}]}";
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/bvattendance/v2/attendrecord/getUserWorkShift/user/user")) {
                    return new MockResponse().setBody(shift);
                } else if (path.startsWith("/bvattendance/v2/attendrecord/filter")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":[],\"pageInfo\":{\"totalCount\":0}}");
                } else if (path.startsWith("/bvattendance/v2/attendrecord")) {
                    punched = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}");
                }
                return new MockResponse().setResponseCode(404).setBody("404 page not found");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ServiceTestSupport.tearDown();
        TimeZone.setDefault(zone);
    }

    @Test
    public void punchesInOnlyAtThePlace() {
        AttendanceActivity screen = openScreen();
        MCUApplication mcu = (MCUApplication) screen.getApplication();
        TextView button = screen.findViewById(R.id.activity_attendance_clock_in_type);
        // today's shift arrives: the button punches in
        ServiceTestSupport.idleUntil(() -> screen.getString(R.string.Clock_in).equals(button.getText().toString()));

        // a mistake: the device is 10 km from the place
        position(mcu, 39.99, 116.4074);
        screen.findViewById(R.id.activity_attendance_clock_in_layout).performClick();
        assertEquals("不在打卡范围内", TestApp.message());
        assertNull(punched);

        position(mcu, 39.9043, 116.4075);
        screen.findViewById(R.id.activity_attendance_clock_in_layout).performClick();
        ServiceTestSupport.idleUntil(() -> screen.getString(R.string.AttendSuccess).equals(TestApp.message()));
        assertEquals("G1", punched.get("attendGroupUid").getAsString());
        assertEquals("user", punched.get("workerId").getAsString());
        assertEquals(true, punched.get("isWork").getAsBoolean());
        assertEquals(39.9043, punched.get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void onSundayNightPunchesOffSaturdaysNightShift() {
        clockAt(Calendar.SUNDAY, 3);
        // Sunday's day shift comes first in the list; Saturday's night shift ran from 20:00 to 02:00
        shift = "{\"code\":0,\"data\":[{\"attendGroupUid\":\"G1\",\"attendGroupName\":\"Office\","
                + "\"attendPlace\":[{\"uid\":\"P1\",\"name\":\"Gate\",\"lat\":39.9042,\"lng\":116.4074,\"radius\":200.0}],"
                + "\"attendTime\":{\"payload\":{\"fixedShift\":["
                + "{\"uid\":\"F0\",\"weekday\":0,\"workShift\":{\"uid\":\"W0\",\"name\":\"Day\",\"timeSlice\":[{\"uid\":\"T0\","
                + "\"onDuty\":{\"hour\":9,\"minute\":0},\"offDuty\":{\"hour\":18,\"minute\":0}}]}},"
                + "{\"uid\":\"F6\",\"weekday\":6,\"workShift\":{\"uid\":\"W6\",\"name\":\"Night\",\"timeSlice\":[{\"uid\":\"T6\","
                + "\"onDuty\":{\"hour\":20,\"minute\":0},\"offDuty\":{\"hour\":2,\"minute\":0}}]}}]}}}]}";
        AttendanceActivity screen = openScreen();
        MCUApplication mcu = (MCUApplication) screen.getApplication();
        TextView button = screen.findViewById(R.id.activity_attendance_clock_in_type);
        // at 03:00 the night shift ended an hour ago: the button punches off for it
        ServiceTestSupport.idleUntil(() -> screen.getString(R.string.Knock_off).equals(button.getText().toString()));

        position(mcu, 39.9043, 116.4075);
        screen.findViewById(R.id.activity_attendance_clock_in_layout).performClick();
        ServiceTestSupport.idleUntil(() -> screen.getString(R.string.AttendSuccess).equals(TestApp.message()));
        assertEquals(false, punched.get("isWork").getAsBoolean());
        assertEquals(6, punched.getAsJsonObject("checkTime").get("weekday").getAsInt());
        assertEquals(2, punched.getAsJsonObject("checkTime").get("hour").getAsInt());
    }

    /** The device clock reads hour:00 on the coming weekday (Calendar.SUNDAY...), by its time zone. */
    /**
     * The attendance screen, opened from the home grid once logged in; the platform's HTTP API is
     * served on this machine, and the platform answers the app's query with it.
     */
    private AttendanceActivity openScreen() {
        String api = server.url("").toString().replaceAll("/$", "");
        System.setProperty("platform.http.api.url", api);
        MCUApplication mcu = ServiceTestSupport.login();
        TestApp.idleUntil(() -> HttpApiManager.getInstance().getHttpApi() != null
                && api.equals(HttpApiManager.getInstance().getHttpApi().szHttpUrl));
        return Robolectric.buildActivity(AttendanceActivity.class, new Intent(mcu, AttendanceActivity.class)).setup().get();
    }

    private static void clockAt(int weekday, int hour) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int days = (weekday - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        TimeZone.setDefault(new SimpleTimeZone(days * 86400000 + (hour - now.get(Calendar.HOUR_OF_DAY)) * 3600000
                - now.get(Calendar.MINUTE) * 60000, "Test"));
    }

    /** The position the location unit reports (degrees times 10^7). */
    private static void position(MCUApplication mcu, double lat, double lng) {
        BVCU_PUCFG_GPSData gps = new BVCU_PUCFG_GPSData();
        gps.iLatitude = (int) Math.round(lat * 1E07);
        gps.iLongitude = (int) Math.round(lng * 1E07);
        mcu.getMPUApplication().setGPSData(gps, new Gson());
    }
}
