package com.mivibex.mcu;

import static com.mivibex.testsupport.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mivibex.bigwheel.file.FileOpenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A local video opened through the app's file opener plays in the ExoPlayer screen, which steps to
 * the other videos of its folder; a file that is gone closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerActivityTest {

    @Test
    public void openedVideoPlaysAndStepsToTheNewerOneAndAMissingFileCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "Video");
        File newer = video(dir, "PU_1_20240106_090000.mp4", 1_704_531_600_000L);
        File older = video(dir, "PU_1_20240105_100000.mp4", 1_704_448_800_000L);

        ExoVideoPlayerActivity screen = open(app, older);
        PlayerView playerView = screen.findViewById(R.id.play_view);
        Player player = playerView.getPlayer();
        assertEquals(older.getName(), ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Uri.fromFile(older), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());

        // Once the folder is scanned, the opened file is the older of the two: only "previous" works.
        idleUntil(() -> screen.findViewById(R.id.exo_prev_btn).isEnabled());
        assertFalse(screen.findViewById(R.id.exo_next_btn).isEnabled());
        screen.findViewById(R.id.exo_prev_btn).performClick();
        assertEquals(Uri.fromFile(newer), player.getCurrentMediaItem().playbackProperties.uri);

        // A file deleted before it is opened closes the screen without a player.
        screen.finish();
        assertTrue(newer.delete());
        ExoVideoPlayerActivity gone = Robolectric.buildActivity(ExoVideoPlayerActivity.class,
                new Intent("com.mivibex.EXO_PLAYER_ACTIVITY").putExtra("path", newer.getPath())).setup().get();
        assertTrue(gone.isFinishing());
        assertNull(((PlayerView) gone.findViewById(R.id.play_view)).getPlayer());
    }

    /**
     * Opens the file from a screen as the playback lists do, and builds the player screen from the
     * intent that starts.
     */
    private static ExoVideoPlayerActivity open(Application app, File file) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FileOpenUtils.openFile(list, file.getPath());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        intent.setClass(app, ExoVideoPlayerActivity.class);
        return Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup().get();
    }

    private static File video(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
