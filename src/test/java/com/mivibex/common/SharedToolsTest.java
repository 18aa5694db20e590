package com.mivibex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedToolsTest {

    @Test
    public void eachShareKeyIsItsOwnStore() {
        Context context = RuntimeEnvironment.getApplication();
        new SharedTools(context, ShareKey.SHARED_AUTH).setShareString("mcu_auth_Serial_Number", "SN-1");
        new SharedTools(context).setShareInt("storageTime", 15);

        // A new instance with the same key sees the values; the other store does not.
        assertEquals("SN-1", new SharedTools(context, ShareKey.SHARED_AUTH).getShareString("mcu_auth_Serial_Number", ""));
        assertEquals(15, new SharedTools(context, ShareKey.SHARED_DEFAULT).getShareInt("storageTime", 0));
        assertFalse(new SharedTools(context).contains("mcu_auth_Serial_Number"));
        assertTrue(new SharedTools(context).contains("storageTime"));
        assertEquals(15, context.getSharedPreferences(ShareKey.SHARED_DEFAULT.getKey(), Context.MODE_PRIVATE).getInt("storageTime", 0));
    }
}
