package com.mivibex.filecleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivibex.mcu.R;
import com.mivibex.mcu.StorageSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The manual clean-up of the storage settings opens the clean-up screen (its ARouter route), which
 * lists the files kept in the app's temp folder, and deletes the ones chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCleanupTest {

    private static File file(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        assertTrue(f.setLastModified(modified));
        return f;
    }

    private static void waitFor(RecyclerView list, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (list.getAdapter().getItemCount() == count) {
                break;
            }
            Thread.sleep(20);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    @Test
    public void manualCleanUpListsTheChatFilesAndDeletesTheChosenOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File temp = new File(Environment.getExternalStorageDirectory(), CleanupMainActivity.CHAT_PATH_ROOT);
        assertTrue(temp.mkdirs());
        File first = file(temp, "chat_photo.jpg", 3, 1_600_000_000_000L);
        File second = file(temp, "chat_voice.amr", 5, 1_600_000_100_000L);
        File third = file(temp, "chat_video.mp4", 7, 1_600_000_200_000L);

        StorageSettingActivity storage = Robolectric.buildActivity(StorageSettingActivity.class).setup().get();
        storage.findViewById(R.id.manual_cleaning_id).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanupMainActivity.class.getName(), opened.getComponent().getClassName());
        CleanupMainActivity activity = Robolectric.buildActivity(CleanupMainActivity.class, opened).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_file_list);
        waitFor(list, 3);
        assertEquals(3, list.getAdapter().getItemCount());

        // Delete with nothing chosen deletes nothing and stays in edit mode.
        TextView edit = activity.findViewById(R.id.edit_text_id);
        edit.performClick();
        activity.deleteBtn.performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.BwCancel), edit.getText().toString());

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        activity.deleteBtn.performClick();
        waitFor(list, 1);

        // After a clean delete the screen leaves edit mode.
        assertEquals(activity.getString(R.string.BwEdit), edit.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(third.exists());
    }

    // JUnit's default order runs this case after the one above, which needs ARouter's first start
    // in this JVM.
    @Test
    public void deniedPermissionEndsTheLoading() {
        CleanupMainActivity activity = Robolectric.buildActivity(CleanupMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_id).getVisibility());

        // the user denies the storage permission the screen asks for
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.loading_id).getVisibility());
    }
}
