package com.mivibex.framework.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.mivibex.bill.BillTool;
import com.mivibex.common.MCUPath;
import com.mivibex.framework.CtrlCenter;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The record key's path: StorageMgr starts and stops a video recording, and refuses to start one
 * while the licence check is in force and fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageMgrTest {
    private MPUApplication mpu;

    @Before
    public void setUp() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        mpu = app.getMPUApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        StorageMgr.getInst().setmExternalStorageWriteable(true);
        // About 4 GB free where videos are stored.
        ShadowStatFs.registerStats(MCUPath.MPU_PATH_VIDEO, 1000000, 1000000, 1000000);
    }

    @After
    public void tearDown() throws Exception {
        BillTool.bCheckAuth = false;
        StorageMgr.getInst().finish();
        CtrlCenter.getInst().deinit();
        clearField(PhlMgr.class, PhlMgr.getInst(), "childPhl");
        clearField(CtrlCenter.class, CtrlCenter.getInst(), "mActionCB");
    }

    @Test
    public void recordKeyStartsAndStopsARecording() {
        assertTrue(StorageMgr.getInst().isRecord());
        assertTrue(mpu.getMpuShareDate().isRecord());

        // A second press within 800 ms is ignored as a bounce; this one counts as a new press.
        StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
        assertTrue(StorageMgr.getInst().isRecord());
        assertFalse(mpu.getMpuShareDate().isRecord());
    }

    @Test
    public void recordingIsRefusedWhileTheLicenceCheckFails() {
        BillTool.bCheckAuth = true;

        assertFalse(StorageMgr.getInst().isRecord());
        assertFalse(mpu.getMpuShareDate().isRecord());
    }

    private static void clearField(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }
}
