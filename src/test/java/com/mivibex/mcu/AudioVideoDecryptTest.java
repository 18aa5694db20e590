package com.mivibex.mcu;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.sqlite.DecryptKeyDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The key that decrypts a platform device's encrypted audio and video. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoDecryptTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void keepsAKeyOfSixteenCharacters() {
        ServiceTestSupport.login();
        // opened from the platform settings
        AudioVideoDecryptActivity screen = Robolectric.buildActivity(AudioVideoDecryptActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioVideoDecryptActivity.class)).setup().get();
        ListView devices = screen.findViewById(R.id.decrypt_device_list);
        // the platform's device list comes after the query
        ServiceTestSupport.idleUntil(() -> devices.getAdapter().getCount() == 1);

        shadowOf(devices).performItemClick(0);
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("TEST01", ((TextView) dialog.findViewById(R.id.dialog_audio_video_decrypt_id_edit)).getText().toString());
        EditText key = dialog.findViewById(R.id.audio_video_decrypt_edit);

        // a mistake: a key must have 16 characters
        key.setText("0123456789");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.DecryptionKeyToast), TestApp.message());
        assertTrue(dialog.isShowing());

        key.setText("0123456789abcdef");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        TextView shown = devices.getAdapter().getView(0, null, devices).findViewById(R.id.decrypt_key_text);
        assertEquals("key:0123456789abcdef", shown.getText().toString());
        DecryptKeyDBTools tools = new DecryptKeyDBTools(new MCUDBHelper(RuntimeEnvironment.getApplication()));
        assertEquals("0123456789abcdef", tools.query("TEST01").getDecryptKey());
        tools.close();
    }
}
