package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.mivibex.camera.CameraHolder;
import com.mivibex.carlicenseplate.CarRegisterInfo;
import com.mivibex.common.MCUPath;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.view.FaceRectView;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.sqlite.CarLicensePlateDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.testsupport.PlateFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * With plate recognition on, the plates the camera sees are boxed on the preview; a frame
 * holding a registered plate is saved as a photo and uploaded to the face server; a misread plate
 * is dropped, and a frame without plates raises nothing. With the new face interface, a plate read
 * twice in one frame is sent once. An error page from the face server ends an upload without a
 * crash.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CarPlateAlarmTest {
    private static final int BLUE = 0x0000ff;

    private MockWebServer faceServer;
    /** What the face server received: path, then body. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        faceServer = new MockWebServer();
        faceServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request.getPath() + " " + request.getBody().readUtf8());
                if (request.getPath().startsWith("/api/v1/files")) {
                    return new MockResponse().setBody("{\"code\":1024,\"response\":{\"ID\":\"F1\"}}");
                }
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        faceServer.start();
    }

    @After
    public void tearDown() throws Exception {
        VideoPreviewFaceCarHelper.getInstance().unInit();
        faceServer.shutdown();
    }

    @Test
    public void registeredPlateIsSavedAndUploadedAndAMisreadPlateIsDropped() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        LauncherTestSupport.backCamera();
        // saved settings: the face server on this machine, the old face interface, plates uploaded
        FaceHelper.getLocalFaceParam().szUploadPort = String.valueOf(faceServer.getPort());
        FaceHelper.saveFaceConfig(mcu);
        Robolectric.buildService(MainService.class).create();
        mcu.getMPUApplication().getMpuShareDate().setUseNewFaceInterface(false);
        LocalCarLicensePlateParam param = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        param.bAutoMode = true;
        param.bUpload = true;
        // the vehicle list synchronised from the face server, and the storage's folders
        CarRegisterInfo car = new CarRegisterInfo();
        car.setPlateNo("京A12345");
        car.setCarID("C1");
        car.setServerIndex(1);
        CarLicensePlateDBTools tools = new CarLicensePlateDBTools(new MCUDBHelper(mcu));
        tools.insert(car);
        tools.close();
        assertTrue(new File(MCUPath.MPU_PATH_CAR_COMPARISON).mkdirs());
        // the device has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the preview screen hands over its views, and its car button turns recognition on
        FaceRectView boxes = new FaceRectView(mcu);
        VideoPreviewFaceCarHelper helper = VideoPreviewFaceCarHelper.getInstance();
        helper.setFaceAndCarRectView(new SurfaceView(mcu), boxes);
        helper.faceCarImageOnClick(1, boxes);
        ShadowLooper.idleMainLooper();
        Camera camera = CameraHolder.getCameraHolder(mcu).getCamera();
        int width = mcu.getCameraParam().width;
        int height = mcu.getCameraParam().height;

        // an unregistered plate and a misread one: the first is boxed, nothing is saved
        byte[] frame = new byte[width * height * 3 / 2];
        PlateFrames.draw(frame, width, height, "沪B67890", BLUE, 300, 210);
        PlateFrames.draw(frame, width, height, "京A1*345", BLUE, 400, 220);
        shadowOf(camera).invokePreviewCallback(frame);
        idleUntil(() -> names(boxes).size() == 1);
        assertEquals("沪B67890", names(boxes).get(0));

        // a second later the camera sees no plate: the box goes, nothing is raised
        aSecondLater();
        shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
        idleUntil(() -> names(boxes).isEmpty());
        assertTrue(uploads("/api/v1/images").isEmpty());

        // then the registered car comes into view
        aSecondLater();
        frame = new byte[frame.length];
        PlateFrames.draw(frame, width, height, "京A12345", BLUE, 100, 200);
        PlateFrames.draw(frame, width, height, "沪B67890", BLUE, 300, 210);
        shadowOf(camera).invokePreviewCallback(frame);
        idleUntil(() -> uploads("/api/v1/images").size() == 1 && names(boxes).size() == 2);

        // the photo is saved, then sent with the plates seen in it
        String[] photos = new File(MCUPath.MPU_PATH_CAR_COMPARISON).list();
        assertEquals(1, photos.length);
        assertTrue(photos[0].endsWith("_car_full.jpg"));
        assertEquals(1, uploads("/api/v1/files").size());
        String info = uploads("/api/v1/images").get(0);
        assertTrue(info.contains("\"PlateNo\":\"京A12345\""));
        assertTrue(info.contains("\"PlateNo\":\"沪B67890\""));
        assertFalse(info.contains("京A1*345"));
    }

    @Test
    public void aPlateReadTwiceInAFrameIsUploadedOnceByTheNewInterface() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        LauncherTestSupport.backCamera();
        Robolectric.buildService(MainService.class).create();
        // the new face interface (the default) at the face server on this machine, as the
        // platform hands its address over; every plate seen is uploaded
        String root = faceServer.url("/").toString();
        FaceHttpUtils.updateData(root, root, "token");
        mcu.getMPUApplication().getMpuShareDate().setUseNewFaceInterface(true);
        LocalCarLicensePlateParam param = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        param.bAutoMode = true;
        param.bUpload = true;
        param.bUploadAll = true;
        new File(MCUPath.MPU_PATH_CAR_COMPARISON).mkdirs();
        assertTrue(new File(MCUPath.MPU_PATH_CAR_COMPARISON).isDirectory());

        FaceRectView boxes = new FaceRectView(mcu);
        VideoPreviewFaceCarHelper helper = VideoPreviewFaceCarHelper.getInstance();
        helper.setFaceAndCarRectView(new SurfaceView(mcu), boxes);
        Thread.sleep(1000);     // taps on the car button closer than a second count as one
        helper.faceCarImageOnClick(1, boxes);
        ShadowLooper.idleMainLooper();
        Camera camera = CameraHolder.getCameraHolder(mcu).getCamera();
        int width = mcu.getCameraParam().width;
        int height = mcu.getCameraParam().height;

        // the recogniser reads the same plate twice, one read after the other: the frame is sent
        // with that plate once
        byte[] frame = new byte[width * height * 3 / 2];
        PlateFrames.draw(frame, width, height, "沪B67890", BLUE, 100, 200);
        PlateFrames.draw(frame, width, height, "沪B67890", BLUE, 300, 250);
        seenUntil(camera, frame, () -> !uploads("/bvalg/v2/recognition/client/vehicle").isEmpty());
        assertEquals(1, uploads("/bvalg/v2/recognition/client/vehicle").size());
        String result = uploads("/bvalg/v2/recognition/client/vehicle").get(0);
        assertEquals(1, result.split("\"plate_number\":\"沪B67890\"", -1).length - 1);
    }

    @Test
    public void anErrorPageFromTheFaceServerEndsTheUploadWithoutACrash() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        LauncherTestSupport.backCamera();
        // the face server (old interface) answers the photo with a proxy's error page
        faceServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request.getPath() + " " + request.getBody().readUtf8());
                return new MockResponse().setResponseCode(502).setBody("<html><body>502 Bad Gateway</body></html>");
            }
        });
        FaceHelper.getLocalFaceParam().szUploadPort = String.valueOf(faceServer.getPort());
        FaceHelper.saveFaceConfig(mcu);
        Robolectric.buildService(MainService.class).create();
        mcu.getMPUApplication().getMpuShareDate().setUseNewFaceInterface(false);
        LocalCarLicensePlateParam param = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        param.bAutoMode = true;
        param.bUpload = true;
        CarRegisterInfo car = new CarRegisterInfo();
        car.setPlateNo("京A12345");
        car.setCarID("C1");
        car.setServerIndex(1);
        CarLicensePlateDBTools tools = new CarLicensePlateDBTools(new MCUDBHelper(mcu));
        tools.insert(car);
        tools.close();
        new File(MCUPath.MPU_PATH_CAR_COMPARISON).mkdirs();

        FaceRectView boxes = new FaceRectView(mcu);
        VideoPreviewFaceCarHelper helper = VideoPreviewFaceCarHelper.getInstance();
        helper.setFaceAndCarRectView(new SurfaceView(mcu), boxes);
        Thread.sleep(1000);     // taps on the car button closer than a second count as one
        helper.faceCarImageOnClick(1, boxes);
        ShadowLooper.idleMainLooper();
        Camera camera = CameraHolder.getCameraHolder(mcu).getCamera();
        int width = mcu.getCameraParam().width;
        int height = mcu.getCameraParam().height;

        // the registered car: its photo is sent, the error page ends the upload there and the
        // app keeps running (no crash report is written)
        byte[] frame = new byte[width * height * 3 / 2];
        PlateFrames.draw(frame, width, height, "京A12345", BLUE, 100, 200);
        seenUntil(camera, frame, () -> ShadowLog.getLogsForTag("VideoPreviewFaceCarHelper").stream()
                .anyMatch(l -> l.msg.startsWith("post car parentRes parse error")) || crashes() > 0);
        assertEquals(0, crashes());
        assertEquals(1, uploads("/api/v1/files").size());
        assertTrue(uploads("/api/v1/images").isEmpty());
    }

    /** The crash reports the app has written. */
    private static int crashes() {
        String[] found = new File(MCUPath.MCU_PATH_LOG).list((dir, name) -> name.startsWith("crash-"));
        return found == null ? 0 : found.length;
    }

    /** The camera sees this frame, a second apart, until the condition holds. */
    private static void seenUntil(Camera camera, byte[] frame, BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /** Frames are taken for plates once a second. */
    private static void aSecondLater() throws InterruptedException {
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> uploads(String path) {
        List<String> found = new ArrayList<>();
        for (String request : received) {
            if (request.startsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The plate numbers the preview's box view draws. */
    private static List<String> names(FaceRectView boxes) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        boxes.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            names.add(shadow.getDrawnTextEvent(i).text);
        }
        return names;
    }
}
