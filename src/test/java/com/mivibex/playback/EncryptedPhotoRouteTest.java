package com.mivibex.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivibex.mcu.PlayEncryptionImageActivity;
import com.mivibex.playback.common.PlaybackPath;
import com.mivibex.testsupport.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An encrypted photo tapped in the local playback list opens on the app's decryption page,
 * which the list reaches through its ARouter route "/app/play_encryption_activity".
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPhotoRouteTest {

    @Test
    public void tappedEncryptedPhotoOpensTheDecryptionPageThroughItsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photoDir = new File(Environment.getExternalStorageDirectory(), PlaybackPath.PLAYBACK_PATH_COMMON + "/Photo");
        photoDir.mkdirs();
        File photo = new File(photoDir, "PU_1_20240105_100000_ENC.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[16]);
        }

        PlaybackMainActivity screen = Robolectric.buildActivity(PlaybackMainActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.password_edit_id)).setText("123456");
        screen.findViewById(R.id.ok_btn).performClick();

        // The photo tab is shown first; its list holds the one photo.
        View root = screen.getWindow().getDecorView();
        TestApp.idleUntil(() -> photoList(TestApp.layout(root)) != null);
        RecyclerView list = photoList(TestApp.layout(root));
        list.getChildAt(0).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PlayEncryptionImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), started.getStringExtra("filePath"));
    }

    /** The local file list that shows one row, or null. */
    private static RecyclerView photoList(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.file_replay_list
                && ((RecyclerView) view).getChildCount() == 1) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = photoList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
