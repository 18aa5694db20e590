package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.cameraAndStorage;
import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.photos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.common.MCUPath;
import com.mivibex.control.StorageFileInfoProcess;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.stubs.shadows.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * What the platform asks of this device: a snapshot, which it answers with the photo it took and
 * uploaded; a recording started and stopped; its GPS fixes, reported while the platform subscribes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRequestsTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);     // no press yet in the next test's process
        StorageMgr.getInst().finish();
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
}
