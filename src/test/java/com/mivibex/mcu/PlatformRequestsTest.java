package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.cameraAndStorage;
import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.photos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Notify;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Query;
import com.mivibex.bv28181.adapter.BVGB28181_Common_Base;
import com.mivibex.bv28181.adapter.BVGB28181_Method;
import com.mivibex.bv28181.adapter.BVGB28181_OSDParam;
import com.mivibex.bv28181.adapter.BVGB28181_OSDParam_Control;
import com.mivibex.bv28181.adapter.BVGB28181_PLAYBACK_CMD;
import com.mivibex.bv28181.adapter.BVGB28181_PTZPosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_RTSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181_SubMethod;
import com.mivibex.bv28181.adapter.BVGB28181_Text;
import com.mivibex.bv28181.adapter.RangeTime;
import com.mivibex.codec.MediaExtractorHelper;
import com.mivibex.common.AuthUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.control.StorageFileInfoProcess;
import com.mivibex.entity.Login28181Param;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.stubs.shadows.ShadowRecordedVideo;
import com.mivibex.testsupport.TestApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * What the platform asks of this device: a snapshot, which it answers with the photo it took and
 * uploaded; a recording started and stopped; its GPS fixes, reported while the platform subscribes.
 * On a GB/T 28181 platform: its overlay settings, its alarms while the platform subscribes, and
 * its recordings played back from the time the platform asks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRequestsTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);     // no press yet in the next test's process
        StorageMgr.getInst().finish();
        ReflectionHelpers.setStaticField(MediaExtractorHelper.class, "instance", null);     // its app context and speed
    }

    @Test
    public void aSnapshotRequestIsAnsweredWithASavedPhoto() {
        grantAppPermissions();
        cameraAndStorage();
        ServiceTestSupport.login();

        int request = PlatformServer.platformRequestsSnapshot();
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(request) != null);
        PlatformServer.Answer answer = PlatformServer.answer(request);
        assertEquals(0, answer.result);
        // the photo it took, saved here and uploaded to the platform
        BVCU_Search_FileInfo photo = (BVCU_Search_FileInfo) answer.command.stMsgContent.pData;
        assertEquals(2, photo.iFileType);     // a picture, as the media database holds it
        assertTrue(photo.szFilePath, photo.szFilePath.endsWith(".jpg"));
        assertEquals(1, photos().length);
        assertEquals(photos()[0].length(), PlatformServer.storedFile(photo.szFilePath).length());
    }

    @Test
    public void aRecordingStartedAndStoppedByThePlatformIsStored() throws InterruptedException {
        grantAppPermissions();
        cameraAndStorage();
        MCUApplication mcu = ServiceTestSupport.login();
        // the battery is charged enough to record
        mcu.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();     // the app has taken it before the platform asks

        int start = PlatformServer.platformStartsRecording(-1);     // until stopped
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(start) != null
                && mcu.getMPUApplication().getMpuShareDate().isRecord());
        assertEquals(0, PlatformServer.answer(start).result);
        Thread.sleep(1000);     // it records a second (a stop closer than 800 ms to the start counts as the same press)
        int stop = PlatformServer.platformStopsRecording();
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(stop) != null
                && !mcu.getMPUApplication().getMpuShareDate().isRecord());
        assertEquals(0, PlatformServer.answer(stop).result);

        // the video, finished, in its storage folder and the app's media database
        StorageFileDBTools db = new StorageFileDBTools(new MCUDBHelper(mcu));
        assertTrue(VideoPreviewActivityTest.recorded(db, MCUPath.MPU_PATH_VIDEO).getName().endsWith(".mp4"));
        db.close();
    }

    @Test
    public void aTimedRecordingStoppedEarlyDoesNotEndTheNextOne() throws InterruptedException {
        grantAppPermissions();
        cameraAndStorage();
        MCUApplication mcu = ServiceTestSupport.login();
        mcu.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();

        long began = System.currentTimeMillis();
        int timed = PlatformServer.platformStartsRecording(3);     // for three seconds
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(timed) != null
                && mcu.getMPUApplication().getMpuShareDate().isRecord());
        Thread.sleep(1000);
        int stop = PlatformServer.platformStopsRecording();     // stopped before its end
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(stop) != null
                && !mcu.getMPUApplication().getMpuShareDate().isRecord());
        int start = PlatformServer.platformStartsRecording(-1);     // then one until stopped
        try {
            ServiceTestSupport.idleUntil(() -> PlatformServer.answer(start) != null
                    && mcu.getMPUApplication().getMpuShareDate().isRecord());
            Thread.sleep(Math.max(0, began + 4000 - System.currentTimeMillis()));     // past the first one's three seconds
            ShadowLooper.idleMainLooper();
            assertTrue(mcu.getMPUApplication().getMpuShareDate().isRecord());
        } finally {
            int end = PlatformServer.platformStopsRecording();
            ServiceTestSupport.idleUntil(() -> PlatformServer.answer(end) != null
                    && !mcu.getMPUApplication().getMpuShareDate().isRecord()
                    && "".equals(StorageFileInfoProcess.getFileName()));
            for (File video : new File(MCUPath.MPU_PATH_VIDEO).listFiles()) {
                video.delete();     // the next test counts the videos it records
            }
        }
    }

    @Test
    public void theGpsSubscriptionBringsTheDevicesFixes() {
        MCUApplication mcu = ServiceTestSupport.login();
        mcu.getMcuShareDate().setGpsLocationFrequency(1);     // a fix a second, as the GPS settings allow
        int subscribe = PlatformServer.platformSubscribesGps(true);
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(subscribe) != null);
        assertEquals(0, PlatformServer.answer(subscribe).result);

        String self = mcu.getServerParam().szClientID;
        for (int[] fix : new int[][]{{312304000, 1214737000}, {399042000, 1164074000}}) {
            // the position the location unit reports, then sent on to the platform
            BVCU_PUCFG_GPSData gps = new BVCU_PUCFG_GPSData();
            gps.iLatitude = fix[0];
            gps.iLongitude = fix[1];
            mcu.getMPUApplication().setGPSData(gps, new Gson());
            ServiceTestSupport.idleUntil(() -> fix[0] == PlatformServer.position(self)[0]);
            assertArrayEquals(fix, PlatformServer.position(self));
        }
        // the platform ends its subscription: the device stops sending
        int end = PlatformServer.platformSubscribesGps(false);
        ServiceTestSupport.idleUntil(() -> PlatformServer.answer(end) != null && !mcu.isGpsSubscribe());
    }

    @Test
    public void aGb28181OverlaySettingWithTheTimeAtTheCornerShowsItsText() {
        MCUApplication mcu = registerOnGb28181();
        BVGB28181_OSDParam_Control osd = new BVGB28181_OSDParam_Control();
        osd.base = new BVGB28181_Common_Base();
        osd.base.szSN = "11";
        osd.param = new BVGB28181_OSDParam();
        osd.param.timeEnable = 1;     // the time at (0, 0)
        osd.param.textEnable = 1;
        BVGB28181_Text text = new BVGB28181_Text();
        text.x = mcu.getCameraParam().width / 2;
        text.text = "Gate 3";
        osd.param.list = new BVGB28181_Text[]{text};
        osd.param.sumNum = 1;
        int set = PlatformServer.gb28181ServerSends(BVGB28181_Method.BVGB28181_METHOD_MESSAGE,
                BVGB28181_SubMethod.BVGB28181_SUBMETHOD_OSDParam, 0, osd);
        ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Answer(set) != null);

        BVPU_OSD_CONFIG config = mcu.getMPUApplication().getOSDConfig();
        assertEquals("Gate 3", config.szCustomText);
        assertEquals(0, config.stItem[0].iScaleX);     // positions as percentages of the frame
        assertEquals(50, config.stItem[1].iScaleX);
    }

    @Test
    public void gb28181AlarmsStaySubscribedAcrossAPositionSubscription() {
        registerOnGb28181();
        BVGB28181_Alarm_Query alarms = new BVGB28181_Alarm_Query();
        alarms.szSN = "21";
        int subscribe = PlatformServer.gb28181ServerSends(BVGB28181_Method.BVGB28181_METHOD_SUBSCRIBE,
                BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Alarm, 3600, alarms);
        ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Answer(subscribe) != null);
        EventBus.getDefault().post(new SystemAction("sys.sos"));
        int before = PlatformServer.gb28181Sent().size();

        // the platform follows the PTZ position for a while, then stops
        for (int expires : new int[]{3600, 0}) {
            BVGB28181_PTZPosition_Query position = new BVGB28181_PTZPosition_Query();
            position.szSN = "500";
            int token = PlatformServer.gb28181ServerSends(BVGB28181_Method.BVGB28181_METHOD_SUBSCRIBE,
                    BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZPosition, expires, position);
            ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Answer(token) != null);
        }
        EventBus.getDefault().post(new SystemAction("sys.sos"));

        // every alarm went as a subscribed alarm (a NOTIFY), numbered on
        List<BVGB28181CSP_Command> sent = PlatformServer.gb28181Sent();
        assertTrue(before > 0 && sent.size() > before);
        int first = Integer.parseInt(((BVGB28181_Alarm_Notify) sent.get(0).stMsgContent.pData).szSN);
        for (int i = 0; i < sent.size(); i++) {
            assertEquals(BVGB28181_Method.BVGB28181_METHOD_NOTIFY, sent.get(i).iMethod);
            assertEquals(String.valueOf(first + i), ((BVGB28181_Alarm_Notify) sent.get(i).stMsgContent.pData).szSN);
        }
    }

    @Test
    @Config(shadows = ShadowRecordedVideo.class)
    public void aGb28181PlaybackJumpsToTimesInTheOtherRecording() throws IOException {
        MCUApplication mcu = registerOnGb28181();
        int begin = 1_704_448_800;     // two ten-second recordings, one after the other
        recording(mcu, "first.mp4", begin, 10);
        recording(mcu, "second.mp4", begin + 10, 10);
        PlatformServer.gb28181HoldsPlayback(0);     // the device waits on its first frame
        PlatformServer.gb28181ServerRequestsPlayback(begin, begin + 20);
        ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Played().size() == 1);

        // the viewer jumps to 15 s, 5 s into the second recording, and from 17 s back to 5 s
        plays(15, 1);
        PlatformServer.gb28181HoldsPlayback(17_000_000L);
        ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Played().contains(17_000_000L));
        plays(5, 1);
        PlatformServer.gb28181HoldsPlayback(Long.MAX_VALUE);
        ServiceTestSupport.idleUntil(PlatformServer::gb28181PlaybackEnded);

        assertEquals(Arrays.asList(0L, 15_000_000L, 16_000_000L, 17_000_000L, 5_000_000L),
                PlatformServer.gb28181Played().subList(0, 5));
    }

    @Test
    @Config(shadows = ShadowRecordedVideo.class)
    public void aGb28181PlaybackSpedUpSendsItsFramesAtTheNewPace() throws IOException {
        MCUApplication mcu = registerOnGb28181();
        int begin = 1_704_448_800;
        recording(mcu, "first.mp4", begin, 10);
        PlatformServer.gb28181HoldsPlayback(3_000_000L);     // on to 3 s at the normal pace
        PlatformServer.gb28181ServerRequestsPlayback(begin, begin + 10);
        ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Played().contains(3_000_000L));

        plays(-1, 2);     // the viewer doubles the speed
        PlatformServer.gb28181HoldsPlayback(Long.MAX_VALUE);
        ServiceTestSupport.idleUntil(PlatformServer::gb28181PlaybackEnded);

        // a frame a second of the recording, from then on one every half second: the six after 3 s take 3 s, not 1.5
        List<Long> at = PlatformServer.gb28181PlayedAt();
        assertTrue(at.toString(), at.get(9) - at.get(3) >= 2500);
    }

    /** The GB28181 viewer plays its playback on, from that second (-1: where it is), at that speed. */
    private static void plays(long second, double scale) {
        BVGB28181_RTSP_Command play = new BVGB28181_RTSP_Command();
        play.iAction = BVGB28181_PLAYBACK_CMD.BVGB28181_PLAYBACK_CMD_PLAY;
        play.iScale = scale;
        play.range = new RangeTime();
        play.range.iBegin = second;
        play.range.iEnd = -1;
        int control = PlatformServer.gb28181ServerSends(BVGB28181_Method.BVGB28181_METHOD_INFO,
                BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Palyback_Control, 0, play);
        ServiceTestSupport.idleUntil(() -> PlatformServer.gb28181Answer(control) != null);
    }

    /** A video this device recorded from that time (seconds since 1970) for that many seconds, in its media database. */
    private static void recording(MCUApplication mcu, String name, int begin, int seconds) throws IOException {
        File file = new File(mcu.getCacheDir(), name);
        assertTrue(file.createNewFile());
        ShadowRecordedVideo.record(file.getPath(), seconds);
        BVDB_StorageFileInfo video = new BVDB_StorageFileInfo();
        video.szFileName = name;
        video.szFilePath = file.getParent();
        video.iFileType = 1;
        video.szBeginTime = BVTimeUtils.getFormatTime(begin * 1000L, "yyyyMMdd_HHmmss");
        video.szEndTime = BVTimeUtils.getFormatTime((begin + seconds) * 1000L, "yyyyMMdd_HHmmss");
        video.iFileDuration = seconds;
        StorageFileDBTools db = new StorageFileDBTools(new MCUDBHelper(mcu));
        db.insert(video);
        db.close();
    }

    /** Registers this device from the login screen on the GB/T 28181 platform, behind the licence gate. */
    private static MCUApplication registerOnGb28181() {
        grantAppPermissions();
        MCUApplication mcu = ServiceTestSupport.startService();
        TestApp.licensed(mcu, AuthUtils.MODULE_28181);
        mcu.getMcuShareDate().setPlatformIndex(1);
        Login28181Param param = mcu.getMcuShareDate().getLogin28181Param();
        PlatformServer.addGb28181Device(param.getAuthenticationId(), "secret1");
        param.setPassWord("secret1");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mcu, LoginActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_28181_ip_id)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edit_28181_port_id)).setText("5060");
        screen.findViewById(R.id.login_btn_ok).performClick();
        ServiceTestSupport.idleUntil(() -> mcu.getMcuShareDate().isLogin());
        return mcu;
    }
}
