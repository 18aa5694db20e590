package com.mivibex.common;

import com.mivibex.entity.SetTopInfo;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The devices pinned as favourites on the platform's HTTP API (a server on this machine), kept in
 * step by SetTopManager for the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteDevicesTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theListShownKeepsItsRowsWhileAnotherDeviceIsPinned() throws Exception {
        // two devices are pinned already; a new pin gets id 3
        startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/bvse/bvcsp/v1/contact/settops")) {
                    return new MockResponse().setBody("{\"code\":0,\"pageInfo\":{\"totalCount\":2},\"data\":["
                            + "{\"id\":1,\"contactid\":\"PU_1\",\"contacttype\":\"PU\"},{\"id\":2,\"contactid\":\"PU_2\",\"contacttype\":\"PU\"}]}");
                } else if (request.getPath().equals("/bvse/bvcsp/v1/contact/settop")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"id\":3}}");
                }
                return new MockResponse().setResponseCode(404).setBody("404 page not found");
            }
        });

        // the device list takes the pinned devices and walks them on the main thread ...
        List<SetTopInfo>[] pinned = new List[1];
        SetTopManager.getInstance().getAllSetTopInfos((code, result) -> pinned[0] = (List<SetTopInfo>) result[0]);
        TestApp.idleUntil(() -> pinned[0] != null);
        Iterator<SetTopInfo> rows = pinned[0].iterator();
        assertEquals("PU_1", rows.next().contactid);

        // ... while the pin of a third device is answered on the worker
        int[] added = {-1};
        SetTopManager.getInstance().addSetTopDevice("PU_3", SetTopManager.ContactType.PU, (code, result) -> added[0] = code);
        TestApp.idleUntil(() -> added[0] == 0);
        assertEquals("PU_2", rows.next().contactid);
        assertTrue(SetTopManager.getInstance().isAlreadySetTop("PU_3"));
    }

    @Test
    public void aPinOrUnpinAnsweredWithoutACodeIsReportedAsFailed() throws Exception {
        // the server answers in JSON, but with no code: an object without it, or no object at all
        startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/bvse/bvcsp/v1/contact/settop")) {
                    return new MockResponse().setBody("{\"msg\":\"ok\"}");
                } else if (request.getPath().equals("/bvse/bvcsp/v1/contact/settop/1")) {
                    return new MockResponse().setBody("[]");
                }
                return new MockResponse().setResponseCode(404).setBody("404 page not found");
            }
        });
        int[] codes = {-1, -1};
        SetTopManager.getInstance().addSetTopDevice("PU_3", SetTopManager.ContactType.PU, (code, result) -> codes[0] = code);
        SetTopManager.getInstance().cancelSetTopDevice(1, (code, result) -> codes[1] = code);
        TestApp.idleUntil(() -> codes[0] != -1 && codes[1] != -1);
        assertEquals(3, codes[0]);
        assertEquals(3, codes[1]);
    }

    @Test
    public void aPinnedListAnsweredWithoutACodeIsReportedAsFailed() throws Exception {
        startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/bvse/bvcsp/v1/contact/settops")) {
                    return new MockResponse().setBody("{\"msg\":\"ok\"}");
                }
                return new MockResponse().setResponseCode(404).setBody("404 page not found");
            }
        });
        int[] code = {-1};
        SetTopManager.getInstance().getAllSetTopInfos((c, result) -> code[0] = c);
        TestApp.idleUntil(() -> code[0] != -1);
        assertEquals(3, code[0]);
    }

    @Test
    public void aFetchStillRunningWhenTheServiceStopsEndsWithoutACrash() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        startApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (!request.getPath().equals("/bvse/bvcsp/v1/contact/settops")) {
                    return new MockResponse().setResponseCode(404).setBody("404 page not found");
                }
                asked.countDown();
                answer.await(10, TimeUnit.SECONDS);
                return new MockResponse().setBody("{\"code\":0,\"pageInfo\":{\"totalCount\":1},\"data\":["
                        + "{\"id\":1,\"contactid\":\"PU_1\",\"contacttype\":\"PU\"}]}");
            }
        });
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            SetTopManager held = SetTopManager.getInstance();
            held.getAllSetTopInfos((code, result) -> { });
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            Thread worker = Thread.getAllStackTraces().entrySet().stream()
                    .filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(SetTopManager.class.getName())))
                    .findFirst().get().getKey();

            // the service stops while the fetch waits for its answer; the manager kept answers still
            held.unInit();
            assertFalse(held.isAlreadySetTop("PU_1"));
            answer.countDown();
            worker.join(10000);
            assertNull(crash[0]);
        } finally {
            answer.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Serves the platform's HTTP API with these answers and logs the started MainService in. */
    private void startApi(Dispatcher answers) throws Exception {
        server.setDispatcher(answers);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String api = server.url("").toString().replaceAll("/$", "");
        System.setProperty("platform.http.api.url", api);
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        TestApp.login(mcu);
        TestApp.idleUntil(() -> HttpApiManager.getInstance().getHttpApi() != null
                && api.equals(HttpApiManager.getInstance().getHttpApi().szHttpUrl));
    }
}
