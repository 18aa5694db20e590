package com.mivibex.mcu;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mivibex.service.MCUApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bind the device's hardware keys to functions (local settings). */
@RunWith(RobolectricTestRunner.class)
public class KeyConfigTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void bindsTwoKeysAndMovesAFunction() {
        ServiceTestSupport.dropSingletons();
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        // opened from the local settings list
        KeyConfigActivity screen = Robolectric.buildActivity(KeyConfigActivity.class,
                new Intent(mcu, KeyConfigActivity.class)).setup().get();
        ListView keys = screen.findViewById(R.id.key_listView_id);

        press(screen, KeyEvent.KEYCODE_F1, 0);     // video recording
        press(screen, KeyEvent.KEYCODE_F2, 2);     // photo
        assertEquals(screen.getString(R.string.VideoRecord) + " keyCode : " + KeyEvent.KEYCODE_F1
                + "\t\t\t\tkeyEvent: " + screen.getString(R.string.ShortPress), keys.getAdapter().getItem(0));
        assertTrue(((String) keys.getAdapter().getItem(2)).contains("keyCode : " + KeyEvent.KEYCODE_F2));

        // a key does one thing: F1 now takes the photo, so it records no more and F2 loses the photo
        press(screen, KeyEvent.KEYCODE_F1, 2);
        assertTrue(((String) keys.getAdapter().getItem(0)).endsWith("keyCode : 0"));
        assertTrue(((String) keys.getAdapter().getItem(2)).contains("keyCode : " + KeyEvent.KEYCODE_F1));

        screen.finish();
        String saved = mcu.getSharedTools().getShareString("mpu.keycode.config", "");
        assertTrue(saved, saved.contains("\"photoKeyCode\":" + KeyEvent.KEYCODE_F1));
    }

    /** A short press of the key, then the function picked in the dialog that follows. */
    static void press(KeyConfigActivity screen, int keyCode, int function) {
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, function, function);
    }
}
