package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.cameraAndStorage;
import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.mountPhoneStorage;
import static com.mivibex.mcu.LauncherTestSupport.startFromLauncher;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.testsupport.TestApp.layout;
import static com.mivibex.testsupport.TestApp.login;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.photos;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.MCUPath;
import com.mivibex.common.StorageMediaStateBroadCastReceiver;
import com.mivibex.control.StorageFileInfoProcess;
import com.mivibex.entity.MotionDetectionParam;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.playback.PlaybackMainActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.service.MainService;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.view.StatusBarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Local recording: from the start, with the phone's storage mounted, the recording screen
 * opens from the home grid and its buttons start and stop a video recording and an audio
 * recording, each of which lands in its storage folder and in the app's media database and is
 * listed by local playback. Without a storage it does not open until the storage is mounted. With
 * motion detection on (alarms), motion that the camera sees on that screen starts a recording and
 * raises an alarm on the platform; a steady picture does not. Its photo button and the key bound to
 * photos (F2) each save a photo that local playback lists. Closed, the screen lets go of the
 * camera it took, and only of that: a recording started there keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @After
    public void tearDown() throws Exception {
        // the recording screen's clock thread (in its status bar) ticks until an interrupt ends it
        // by throwing (kept from the app's crash handler, which would end the process); ended
        // here, its ticks cannot reach the next test's start, before that test's app exists
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(StatusBarView.class.getName())) {
                    thread.setUncaughtExceptionHandler((ended, interrupted) -> { });
                    thread.interrupt();
                    thread.join(1000);
                    break;
                }
            }
        }
        StorageMgr.getInst().finish();
        // the flag is the process's: the next test starts, as a new process does, without storage
        StorageMgr.getInst().setmExternalStorageAvailable(false);
    }

    @Test
    public void recordsVideoAndAudioOnTheStorageMountedAtStart() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        MPUApplication mpu = mcu.getMPUApplication();
        mcu.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SixPalaceMainActivity home = startFromLauncher();
        // the app took the phone's storage at start; about 4 GB free where recordings go
        assertTrue(MCUPath.MPU_PATH_VIDEO.startsWith(MCUPath.getDefaultPath(mcu)));
        ShadowStatFs.registerStats(MCUPath.MPU_PATH_VIDEO, 1000000, 1000000, 1000000);
        ShadowStatFs.registerStats(MCUPath.MPU_PATH_AUDIO, 1000000, 1000000, 1000000);

        // taps within a second of closing a preview are ignored; the device has been up longer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(tapTile(home, SixPalaceItem.Type.RECORDING));
        VideoPreviewActivity preview = openNext(home, VideoPreviewActivity.class);

        // video: start, then stop (presses closer than 800 ms count as one); the video lands in its
        // storage folder and in the app's media database
        StorageFileDBTools db = new StorageFileDBTools(new MCUDBHelper(mcu));
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.findViewById(R.id.video_image_id).performClick();
        assertTrue(mpu.getMpuShareDate().isRecord());
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.findViewById(R.id.video_image_id).performClick();
        assertFalse(mpu.getMpuShareDate().isRecord());
        File video = recorded(db, MCUPath.MPU_PATH_VIDEO);
        assertTrue(video.getName().endsWith(".mp4"));

        // audio: start, then stop
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.findViewById(R.id.audio_image_id).performClick();
        assertTrue(mpu.getMpuShareDate().isAudio());
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.findViewById(R.id.audio_image_id).performClick();
        assertFalse(mpu.getMpuShareDate().isAudio());
        File audio = recorded(db, MCUPath.MPU_PATH_AUDIO);
        assertTrue(audio.getName().endsWith(".aac"));
        db.close();

        // local playback lists both
        PlaybackMainActivity playback = Robolectric.buildActivity(PlaybackMainActivity.class).setup().get();
        ((EditText) playback.findViewById(R.id.password_edit_id)).setText("123456");
        playback.findViewById(R.id.ok_btn).performClick();
        View root = playback.getWindow().getDecorView();
        layout(root).findViewById(R.id.show_video_image).performClick();
        idleUntil(() -> lists(layout(root), video.getName()));
        root.findViewById(R.id.show_audio_image).performClick();
        idleUntil(() -> lists(layout(root), audio.getName()));
    }

    @Test
    public void recordingScreenWaitsForTheStorageToBeMounted() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        // the service the home grid starts
        Robolectric.buildService(MainService.class, shadowOf(mcu).getNextStartedService()).create();
        ShadowLooper.idleMainLooper();

        // no storage mounted yet: refused
        assertTrue(tapTile(home, SixPalaceItem.Type.RECORDING));
        assertTrue(toastShows(mcu, mcu.getString(R.string.EjectToast)));
        assertNull(shadowOf(home).getNextStartedActivity());

        // the storage is mounted: the phone's own storage volume
        String path = mountPhoneStorage().getPath();
        assertEquals(path, MCUPath.getDefaultPath(mcu));
        // the app's task, with the home grid on top, is running when the system reports the storage
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = home.getComponentName();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) mcu.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // the system delivers the mount to the app's manifest receiver
        new StorageMediaStateBroadCastReceiver().onReceive(mcu, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
        // the app takes the volume as its storage and puts its folders there
        idleUntil(() -> StorageMgr.getInst().ismExternalStorageAvailable()
                && MCUPath.MPU_PATH_VIDEO != null && MCUPath.MPU_PATH_VIDEO.startsWith(path));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(tapTile(home, SixPalaceItem.Type.RECORDING));
        openNext(home, VideoPreviewActivity.class);
    }

    @Test
    public void motionSeenByTheCameraStartsARecordingAndRaisesAnAlarm() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        // motion detection with auto record and auto alarm, as its settings screen stores them
        MotionDetectionParam motion = new MotionDetectionParam();
        motion.setEnabled(true);
        motion.setAutoRecord(true);
        motion.setAutoAlarm(true);
        mcu.getMcuShareDate().setMotionDetectionParam(motion);
        mcu.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SixPalaceMainActivity home = startFromLauncher();
        login(mcu);
        cameraAndStorage();
        // the device has been up for a while: past the alarm interval, and taps are taken
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(tapTile(home, SixPalaceItem.Type.RECORDING));
        VideoPreviewActivity preview = openNext(home, VideoPreviewActivity.class);
        ShadowLooper.idleMainLooper();
        Camera camera = CameraHolder.getCameraHolder(mcu).getCamera();
        int width = mcu.getCameraParam().width;
        int height = mcu.getCameraParam().height;

        // a steady picture for two seconds raises nothing
        byte[] steady = square(width, height, -1);
        for (int i = 0; i < 20; i++) {
            shadowOf(camera).invokePreviewCallback(steady);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(mcu.getMPUApplication().getMpuShareDate().isRecord());
        assertFalse(toastShows(mcu, mcu.getString(R.string.SOSTriggerSuccess)));

        // a square moves across the picture: a recording starts, and the platform takes the alarm
        // (its answer shows as the alarm toast)
        int[] frame = {0};
        idleUntil(() -> {
            shadowOf(camera).invokePreviewCallback(square(width, height, frame[0]++ % 20 * 8));
            return mcu.getMPUApplication().getMpuShareDate().isRecord()
                    && toastShows(mcu, mcu.getString(R.string.SOSTriggerSuccess));
        });
        // stopped by hand, the one recording is finished in the media database
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.findViewById(R.id.video_image_id).performClick();
        StorageFileDBTools db = new StorageFileDBTools(new MCUDBHelper(mcu));
        recorded(db, MCUPath.MPU_PATH_VIDEO);
        db.close();
    }

    /** A grey NV21 frame with a white 40-pixel square at (left, 100), or none for a negative left. */
    private static byte[] square(int width, int height, int left) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 100; left >= 0 && y < 140; y++) {
            Arrays.fill(frame, y * width + left, y * width + left + 40, (byte) 255);
        }
        return frame;
    }

    @Test
    public void photoButtonAndF2KeyEachSaveAPhotoThatPlaybackLists() throws Exception {
        startFromLauncher();
        cameraAndStorage();
        // F2 takes photos, as the key settings bind it
        KeyConfigActivity keys = Robolectric.buildActivity(KeyConfigActivity.class).setup().get();
        KeyConfigTest.press(keys, KeyEvent.KEYCODE_F2, 2);
        keys.finish();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();

        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);     // presses closer than 1.8 s count as one
        preview.findViewById(R.id.photo_image_id).performClick();
        ServiceTestSupport.idleUntil(() -> photos().length == 1);
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.onKeyDown(KeyEvent.KEYCODE_F2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        preview.onKeyUp(KeyEvent.KEYCODE_F2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2));
        ServiceTestSupport.idleUntil(() -> photos().length == 2);

        // local playback lists both (its photo tab shows first)
        PlaybackMainActivity playback = Robolectric.buildActivity(PlaybackMainActivity.class).setup().get();
        ((EditText) playback.findViewById(R.id.password_edit_id)).setText("123456");
        playback.findViewById(R.id.ok_btn).performClick();
        View root = playback.getWindow().getDecorView();
        for (File photo : photos()) {
            idleUntil(() -> lists(layout(root), photo.getName()));
        }
    }

    @Test
    public void closedPreviewGivesBackTheCameraItHeldAndOnlyThat() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        MPUApplication mpu = mcu.getMPUApplication();
        mcu.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        startFromLauncher();
        cameraAndStorage();
        CameraHolder camera = CameraHolder.getCameraHolder(mcu);

        // system preview on (as the system settings switch stores it): the screen's surface takes
        // the camera; a layout change resizes that surface twice; the screen is closed and its
        // surface goes: the camera is let go
        mpu.getMpuShareDate().setSystemPreview(true);
        ActivityController<VideoPreviewActivity> screen = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(screen.get().getSurfceView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
            callback.surfaceChanged(surface, PixelFormat.OPAQUE, 1280, 720);
            callback.surfaceChanged(surface, PixelFormat.OPAQUE, 720, 1280);
        }
        assertNotNull(camera.getCamera());
        screen.get().finish();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceDestroyed(surface);
        }
        screen.pause().stop().destroy();
        assertNull(camera.getCamera());

        // the usual preview: a recording started there, the screen sent to the background (its
        // surface goes) and then closed: the recording keeps the camera
        mpu.getMpuShareDate().setSystemPreview(false);
        screen = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        VideoPreviewActivity preview = screen.get();
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        preview.findViewById(R.id.video_image_id).performClick();
        assertTrue(mpu.getMpuShareDate().isRecord());
        surface = shadowOf(preview.getSurfceView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
            callback.surfaceChanged(surface, PixelFormat.OPAQUE, 1280, 720);
        }
        screen.pause();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceDestroyed(surface);
        }
        screen.stop();
        preview.finish();
        screen.destroy();
        assertNotNull(camera.getCamera());
        assertTrue(mpu.getMpuShareDate().isRecord());

        // stopped (as the record key does), the recording is finished in the media database
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        StorageMgr.getInst().isRecord();
        StorageFileDBTools db = new StorageFileDBTools(new MCUDBHelper(mcu));
        recorded(db, MCUPath.MPU_PATH_VIDEO);
        db.close();
    }

    /** Whether a shown file row has this name. */
    private static boolean lists(View view, String name) {
        if (view.getId() == R.id.file_name_id && view.isShown() && name.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (lists(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The one file in the folder, once its row in the media database says it is finished and the
     * app has handled the end to its last step (the video's event posted on the SDK's thread, which
     * would otherwise reach EventBus while the next test's app is being built).
     */
    static File recorded(StorageFileDBTools db, String folder) {
        File[] files = new File(folder).listFiles();
        assertEquals(1, files.length);
        idleUntil(() -> db.queryInfoForFileName(files[0].getName()).iFileStatus == 0
                && folder.equals(db.queryInfoForFileName(files[0].getName()).szFilePath)
                && "".equals(StorageFileInfoProcess.getFileName()));
        return files[0];
    }
}
