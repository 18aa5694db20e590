package com.mivibex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivibex.bill.AuthEntity;
import com.mivibex.entity.AuthModuleEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthUtilsTest {

    @Test
    public void moduleNeedsBothTheLicenceAndItsPermission() {
        MCUApplication mcu = new MCUApplication();
        AuthModuleEntity.PermissionList gb28181 = TestApp.licensed(mcu, AuthUtils.MODULE_28181);

        // A refused licence keeps every module closed, even one listed as enabled.
        mcu.getAuthEntity().setAuthStatus(AuthEntity.AUTH_STATUS_FAILED);
        assertFalse(AuthUtils.checkAuthRegister(mcu));
        assertFalse(AuthUtils.check_28181(mcu));

        mcu.getAuthEntity().setAuthStatus(AuthEntity.AUTH_STATUS_SUCCESS);
        assertTrue(AuthUtils.check_28181(mcu));
        assertFalse(AuthUtils.check_RTMP(mcu));
        gb28181.enable = 0;
        assertFalse(AuthUtils.check_28181(mcu));
    }
}
