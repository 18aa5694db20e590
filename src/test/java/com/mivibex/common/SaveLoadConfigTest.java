package com.mivibex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.mivibex.camera.CameraParam;
import com.mivibex.entity.BrandParam;
import com.mivibex.service.MCUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings saved by MCUSaveConfig are what MCULoadConfig reads back on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadConfigTest {

    @Test
    public void savedSettingsComeBackOnLoad() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        MCUShareDate shareDate = mcu.getMcuShareDate();
        boolean autoLogin = !shareDate.isAutoLogin();
        boolean screenOn = !shareDate.isScreenOn();
        int platformIndex = shareDate.getPlatformIndex() == 1 ? 2 : 1;

        shareDate.setAutoLogin(autoLogin);
        shareDate.setScreenOn(screenOn);
        shareDate.setPlatformIndex(platformIndex);
        BrandParam brand = shareDate.getBrandParam();
        brand.setName("Officer Test");
        brand.setDisplayInterval(45);
        MCUSaveConfig saveConfig = new MCUSaveConfig(mcu);
        saveConfig.saveSystemConfig();
        saveConfig.savePlatformConfig();
        saveConfig.saveBrandParam();

        // what is in memory goes away, as it does when the app stops
        shareDate.setAutoLogin(!autoLogin);
        shareDate.setScreenOn(!screenOn);
        shareDate.setPlatformIndex(0);
        shareDate.setBrandParam(new BrandParam());

        new MCULoadConfig(mcu).loadConfig();

        assertEquals(autoLogin, shareDate.isAutoLogin());
        assertEquals(screenOn, shareDate.isScreenOn());
        assertEquals(platformIndex, shareDate.getPlatformIndex());
        assertEquals("Officer Test", shareDate.getBrandParam().getName());
        assertEquals(45, shareDate.getBrandParam().getDisplayInterval());
    }

    @Test
    public void storedRatesComeBackWhenBothSuggestSwitchesAreOff() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        SharedTools sharedTools = mcu.getSharedTools();
        sharedTools.setShareBoolean("mpu_suggest_bitrate", false);
        sharedTools.setShareBoolean("mpu_record_suggest_bitrate", false);
        sharedTools.setShareInt("mpu_rate", 1000000);
        sharedTools.setShareInt("mpu_record_rate", 4000000);
        sharedTools.setShareString("back_camera_param", "");

        new MCULoadConfig(mcu).loadConfig();

        CameraParam back = mcu.getCameraParam(0);
        assertEquals(1000000, back.transBitrate);
        assertEquals(4000000, back.recordBitrate);
    }

    @Test
    public void fileKeyIsTheDevicesOwnAndKeptAcrossStarts() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        MCUShareDate shareDate = mcu.getMcuShareDate();
        String key = shareDate.getFileEncryptionKey();
        new MCULoadConfig(mcu).loadConfig();
        assertEquals(key, shareDate.getFileEncryptionKey());

        // another device, where no key was stored yet
        mcu.getSharedPreferences(ShareKey.SHARED_DEFAULT.getKey(), Context.MODE_PRIVATE).edit()
                .remove("file_encryption_key_update2").commit();
        new MCULoadConfig(mcu).loadConfig();
        assertNotEquals(key, shareDate.getFileEncryptionKey());
    }
}
