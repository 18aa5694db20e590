package com.mivibex.playback;

import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.testsupport.TestApp.layout;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivibex.dialog.PlaybackFileInfoDialog;
import com.mivibex.mcu.ExoVideoPlayerActivity;
import com.mivibex.mcu.ImageViewPagerActivity;
import com.mivibex.playback.common.PlaybackPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The playback screen opens behind its password, shows a tapped photo in the app's viewer
 * (its ARouter route), lists the recorded videos newest first and plays the one tapped in the
 * app's own player.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {

    @Test
    public void filesAreListedBehindThePasswordAndTheTappedOneIsOpened() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File videoDir = new File(Environment.getExternalStorageDirectory(), PlaybackPath.PLAYBACK_PATH_COMMON + "/Video");
        File older = file(videoDir, "PU_1_20240105_100000.mp4", 1_704_448_800_000L);
        File newer = file(videoDir, "PU_1_20240106_090000.mp4", 1_704_531_600_000L);
        File photo = file(new File(videoDir.getParentFile(), "Photo"), "PU_1_20240105_110000.jpg", 1_704_452_400_000L);

        PlaybackMainActivity screen = Robolectric.buildActivity(PlaybackMainActivity.class).setup().get();
        View pages = screen.findViewById(R.id.view_pager_storage_type);

        // A wrong password keeps the files hidden.
        ((EditText) screen.findViewById(R.id.password_edit_id)).setText("654321");
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(toastShows(app, screen.getString(R.string.BwPasswordError)));
        assertEquals(View.GONE, pages.getVisibility());

        ((EditText) screen.findViewById(R.id.password_edit_id)).setText("123456");
        screen.findViewById(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, pages.getVisibility());

        // The photo tab is shown first; a tapped photo opens in the app's viewer.
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> fileList(layout(root), 1) != null);
        fileList(layout(root), 1).getChildAt(0).performClick();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), shown.getStringExtra("filePath"));

        // The video tab lists both recordings, newest first.
        layout(root).findViewById(R.id.show_video_image).performClick();
        idleUntil(() -> fileList(layout(root), 2) != null);
        RecyclerView list = fileList(layout(root), 2);
        TextView firstName = list.getChildAt(0).findViewById(R.id.file_name_id);
        assertEquals(newer.getName(), firstName.getText().toString());

        // Tapping the second row opens it in the app's ExoPlayer screen.
        list.getChildAt(1).performClick();
        Intent played = shadowOf(screen).getNextStartedActivity();
        assertEquals(older.getAbsolutePath(), played.getStringExtra("path"));
        assertEquals(ExoVideoPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(played, 0).activityInfo.name);
    }

    // JUnit's default order runs this case after the one above, which needs ARouter's first start
    // in this JVM.
    @Test
    public void anEmptyPhotoListPulledUpSaysNoMore() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlaybackMainActivity screen = Robolectric.buildActivity(PlaybackMainActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.password_edit_id)).setText("123456");
        screen.findViewById(R.id.ok_btn).performClick();

        // No photo is kept; the photo list, shown first, is dragged up for more.
        ViewPager storage = screen.findViewById(R.id.view_pager_storage_type);
        ViewPager kinds = ((View) storage.getAdapter().instantiateItem(storage, 0)).findViewById(R.id.local_file_viewpager_id);
        View photos = layout(((View) kinds.getAdapter().instantiateItem(kinds, 0)).findViewById(R.id.refreshLayout));
        long now = SystemClock.uptimeMillis();
        photos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertTrue(toastShows(app, screen.getString(R.string.BwNoMoreData)));
    }

    // Its name sorts it between the two cases above in JUnit's default order, after ARouter's
    // first start.
    @Test
    public void aLongPressOnAVideoShowsItsInfoAndIsNotOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = file(new File(Environment.getExternalStorageDirectory(), PlaybackPath.PLAYBACK_PATH_COMMON + "/Video"),
                "PU_1_20240105_100000.mp4", 1_704_448_800_000L);
        PlaybackFileInfoDialog.init();   // as MainService does when it starts
        PlaybackMainActivity screen = Robolectric.buildActivity(PlaybackMainActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.password_edit_id)).setText("123456");
        screen.findViewById(R.id.ok_btn).performClick();
        View root = screen.getWindow().getDecorView();
        layout(root).findViewById(R.id.show_video_image).performClick();
        idleUntil(() -> fileList(layout(root), 1) != null);
        View row = fileList(layout(root), 1).getChildAt(0);

        // The row is pressed, held past the long-press time and released.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof PlaybackFileInfoDialog && info.isShowing());
        assertEquals(video.getAbsolutePath(), ((TextView) info.findViewById(com.mivibex.mcu.R.id.dialog_file_info_file_path)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The file list of the local pages that shows that many rows, or null. */
    private static RecyclerView fileList(View view, int rows) {
        if (view instanceof RecyclerView && view.getId() == R.id.file_replay_list
                && ((RecyclerView) view).getChildCount() == rows) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = fileList(((ViewGroup) view).getChildAt(i), rows);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
