package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Traffic statistics, opened from the local settings: the mobile data used this month and today. */
@RunWith(RobolectricTestRunner.class)
public class TrafficStatisticsTest {

    @Test
    public void figuresThatCannotBeReadAreNotShownAsZero() {
        grantAppPermissions();
        // as Android 10 and later do, the phone refuses the subscriber id to an app without the privileged permission
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setReadPhoneStatePermission(false);
        TrafficStatisticsActivity traffic = Robolectric.buildActivity(TrafficStatisticsActivity.class).setup().get();
        TextView figures = traffic.findViewById(R.id.traffic_statistics_mobile_text_view);
        idleUntil(() -> !"正在获取...".equals(figures.getText().toString()));
        assertEquals(traffic.getString(R.string.obtainFail), figures.getText().toString());
    }
}
