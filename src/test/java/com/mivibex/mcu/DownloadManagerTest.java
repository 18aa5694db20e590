package com.mivibex.mcu;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 7: the recordings downloaded from remote devices, by kind, and the ones still downloading. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @After
    public void tearDown() {
        Screens1TestSupport.tearDown();
    }

    @Test
    public void listsDownloadsByKindAndFindsOneByName() {
        Screens1TestSupport.dropSingletons();
        DownloadFileDBTools tools = new DownloadFileDBTools(new MCUDBHelper(RuntimeEnvironment.getApplication()));
        tools.insert(file("/PU_TEST01/20260101_00_080000.mp4", 1, 3, 100));
        tools.insert(file("/PU_TEST01/20260101_00_090000.aac", 8, 3, 100));
        tools.insert(file("/PU_TEST02/20260102_00_100000.mp4", 1, 2, 40));
        tools.close();

        // opened from the remote file search screen
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadManagerActivity.class)).setup().get();
        ViewPager pages = screen.findViewById(R.id.file_list_manager);
        ListView video = list(pages, 0);
        ListView audio = list(pages, 1);
        ListView downloading = list(pages, 4);
        assertEquals(1, video.getAdapter().getCount());
        assertEquals(1, audio.getAdapter().getCount());
        assertEquals("20260101_00_080000.mp4", text(video.getAdapter(), video, R.id.download_manager_file_name));
        assertEquals("40%", text(downloading.getAdapter(), downloading, R.id.downloading_manager_file_percent));

        // the download goes on
        screen.onDownloadProgress("20260102_00_100000.mp4", 75, 2, 1);
        assertEquals("75%", text(downloading.getAdapter(), downloading, R.id.downloading_manager_file_percent));

        // a mistake: searching for nothing changes nothing
        EditText search = screen.findViewById(R.id.file_search_edit);
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, audio.getAdapter().getCount());

        search.setText("080000");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, video.getAdapter().getCount());
        assertEquals(0, audio.getAdapter().getCount());
        assertEquals(0, downloading.getAdapter().getCount());
    }

    private static DownloadFileInfoEntity file(String path, int type, int status, int percent) {
        return new DownloadFileInfoEntity(1, type, 2048, 1767254400L, 1767254460L, 60L, path,
                "/sdcard/download" + path, "", "", path.substring(1, 10), percent, status);
    }

    /** The list of a page, as the pager shows it. */
    private static ListView list(ViewPager pages, int page) {
        View pageView = (View) pages.getAdapter().instantiateItem(pages, page);
        return pageView.findViewById(R.id.file_list_id);
    }

    private static String text(ListAdapter adapter, ListView parent, int id) {
        View row = adapter.getView(0, null, parent);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
