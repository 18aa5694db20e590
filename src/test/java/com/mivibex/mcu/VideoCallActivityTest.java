package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.common.EventBusMessage;
import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.DialogResults;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Video call: the call screen, opened as MainService opens it for an accepted video call,
 * opens the video dialog with the other side; another user going offline does not end the call,
 * the other side going offline does.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
    private final DialogResults dialogResults = new DialogResults();

    @After
    public void tearDown() throws Exception {
        dialogResults.stop();
    }

    @Test
    public void opensTheVideoDialogAndEndsWhenTheOtherSideGoesOffline() throws Exception {
        grantAppPermissions();
        LauncherTestSupport.backCamera();
        MCUApplication mcu = login();
        dialogResults.listen();

        Intent it = new Intent(mcu, VideoCallActivity.class);
        it.putExtra("targetID", "PU_TEST01");     // the device the platform stand-in has online
        it.putExtra("name", "user");
        it.putExtra("active", true);
        it.putExtra("applierID", 0);
        it.putExtra("targetUserName", "user");
        it.putExtra("callID", "CALL02");
        it.putExtra("channelIndex", 0);
        it.putExtra("mediaDir", 5);
        it.putExtra("newAvCall", true);
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, it).setup().get();

        // the video dialog opens a second after the screen
        ServiceTestSupport.idleFastUntil(() -> !dialogResults.results.isEmpty());
        assertEquals(Integer.valueOf(0), dialogResults.results.get(0));

        // another user going offline does not end this call
        EventBus.getDefault().post(new EventBusMessage(501, new Object[]{online("PU_OTHER", 0)}));
        assertFalse(call.isFinishing());

        // the other side goes offline: the call ends
        EventBus.getDefault().post(new EventBusMessage(501, new Object[]{online("PU_TEST01", 0)}));
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
    }

    private static BVCU_UCFG_User_Online online(String id, int status) {
        BVCU_UCFG_User_Online user = new BVCU_UCFG_User_Online();
        user.szDevID = id;
        user.iStatus = status;
        return user;
    }
}
