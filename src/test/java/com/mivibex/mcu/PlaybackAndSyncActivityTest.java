package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.testsupport.TestApp.idleUntil;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static com.mivibex.testsupport.TestApp.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local photos, listed from the storage database, are found by name; a time filter
 * with an end but no beginning is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackAndSyncActivityTest {

    @Test
    public void photosAreListedAndFoundByNameAndAHalfTimeRangeIsRefused() throws Exception {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        grantAppPermissions();
        File dir = new File(mcu.getFilesDir(), "photo");
        savePhoto(mcu, dir, "PU_1_20240105_100000.jpg", "20240105_100000");
        savePhoto(mcu, dir, "PU_1_20240106_090000.jpg", "20240106_090000");

        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.FILE_REPLAY));
        PlaybackMenuActivity menu = openNext(home, PlaybackMenuActivity.class);
        RecyclerView types = menu.findViewById(R.id.recycler_view);
        types.findViewHolderForAdapterPosition(PlaybackMenuItemType.Photo.ordinal()).itemView.performClick();
        PlaybackAndSyncActivity photos = openNext(menu, PlaybackAndSyncActivity.class);

        RecyclerView list = photos.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        // an end time without a beginning is refused and the list stays as it is
        photos.findViewById(R.id.filter_btn).performClick();
        photos.findViewById(R.id.end_time_text).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        photos.findViewById(R.id.filter_apply_btn).performClick();
        assertTrue(toastShows(mcu, mcu.getString(R.string.NoStartTimeSet)));
        assertEquals(2, list.getAdapter().getItemCount());

        // without the time range, the name finds one photo
        photos.findViewById(R.id.end_time_clear_btn).performClick();
        ((EditText) photos.findViewById(R.id.search_name_edit)).setText("20240106");
        photos.findViewById(R.id.filter_apply_btn).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    /** A photo as the recorder leaves it: the file and its row in the storage database. */
    private static void savePhoto(MCUApplication mcu, File dir, String name, String time) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();
        info.szFileName = name;
        info.szFilePath = dir.getPath();
        info.szBeginTime = time;
        info.szEndTime = time;
        info.iFileType = 2;
        info.iFileStatus = 0;
        StorageFileDBTools tools = new StorageFileDBTools(new MCUDBHelper(mcu));
        tools.insert(info);
        tools.close();
    }
}
