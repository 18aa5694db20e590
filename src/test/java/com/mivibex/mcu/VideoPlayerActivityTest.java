package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.mivibex.service.MCUApplication;
import com.mivibex.testsupport.DialogResults;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Remote recordings: a recording found on a platform device is played through a playback
 * dialog with that device; pausing is refused once the device has gone offline.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final DialogResults dialogResults = new DialogResults();

    @After
    public void tearDown() throws Exception {
        dialogResults.stop();
    }

    @Test
    public void recordingPlaysAndPauseIsRefusedWhenTheDeviceIsOffline() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = login();
        dialogResults.listen();
        // the device list the platform sends after the login
        idleUntil(() -> mcu.getSession().findPUChannelInfo("PU_TEST01") != null);

        // as the file search opens a found recording: ten minutes on the logged-in unit
        Bundle bundle = new Bundle();
        bundle.putString("deviceID", "PU_TEST01");
        bundle.putString("filePath", "/record/PU_TEST01_20240105_100000.mp4");
        bundle.putString("iTimeBegin", "1704448800");
        bundle.putString("iTimeEnd", "1704449400");
        Intent it = new Intent(mcu, VideoPlayerActivity.class);
        it.putExtras(bundle);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, it).setup().get();
        assertEquals("10:00", ((TextView) player.findViewById(R.id.video_time_count)).getText().toString());

        // the surface appears: the playback dialog opens with the device
        SurfaceView surface = player.findViewById(R.id.video_play_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        ServiceTestSupport.idleFastUntil(() -> !dialogResults.results.isEmpty());
        assertEquals(Integer.valueOf(0), dialogResults.results.get(0));

        // the device goes offline: pausing is refused
        mcu.getSession().updatePUOffline("PU_TEST01");
        player.findViewById(R.id.video_play_image).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.device_offline)));
    }
}
