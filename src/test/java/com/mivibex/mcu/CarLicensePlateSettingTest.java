package com.mivibex.mcu;

import android.content.Intent;

import com.mivibex.service.MCUApplication;
import com.mivibex.view.SwitchItem;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

/** The licence-plate recognition settings. */
@RunWith(RobolectricTestRunner.class)
public class CarLicensePlateSettingTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void choosesTheModeAndKeepsIt() {
        MCUApplication mcu = ServiceTestSupport.startService();
        // opened from the local settings list
        CarLicensePlateSettingActivity screen = Robolectric.buildActivity(CarLicensePlateSettingActivity.class,
                new Intent(mcu, CarLicensePlateSettingActivity.class)).setup().get();
        SwitchItem enable = screen.findViewById(R.id.car_license_plate_setting_enable_Switch);
        SwitchItem auto = screen.findViewById(R.id.car_license_plate_setting_auto_mode_Switch);
        SwitchItem manual = screen.findViewById(R.id.car_license_plate_setting_manual_mode_Switch);
        SwitchItem upload = screen.findViewById(R.id.car_license_plate_setting_upload_Switch);

        // turning recognition on picks the automatic mode; the manual mode replaces it
        tap(enable);
        assertTrue(auto.isChecked());
        tap(manual);
        assertFalse(auto.isChecked());
        assertTrue(enable.isChecked());

        // a mistake: uploading plates needs the platform
        tap(upload);
        assertEquals(screen.getString(R.string.Please_login_first), TestApp.message());
        assertFalse(upload.isChecked());

        screen.finish();
        assertTrue(mcu.getSharedTools().getShareBoolean("mcu.car.license.plate.enable", false));
        assertTrue(mcu.getSharedTools().getShareBoolean("mcu.car.license.plate.manual.mode", false));
        assertFalse(mcu.getSharedTools().getShareBoolean("mcu.car.license.plate.auto.mode", true));
        assertFalse(mcu.getSharedTools().getShareBoolean("mcu.car.license.plate.upload", true));
    }

    private static void tap(SwitchItem item) {
        item.findViewById(R.id.switch_content).performClick();
    }
}
