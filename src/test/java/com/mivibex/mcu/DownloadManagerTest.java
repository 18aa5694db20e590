package com.mivibex.mcu;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.common.SearchFileInfoManager;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.testsupport.TestApp;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;
import com.mivibex.view.FileRetrievalTreeListView.FileRetrievalNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: the recordings found on the platform by a search, and the ones downloaded from remote
 * devices, by kind, and the ones still downloading.
 */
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

    @Test
    public void platformSearchResultIsListed() throws Exception {
        Screens2TestSupport.grantAppPermissions();
        MCUApplication mcu = Screens2TestSupport.login();
        // the tile is shown once turned on in the home screen's settings
        mcu.getMcuShareDate().setFileretrievalItemVisible(true);
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens2TestSupport.tapTile(home, SixPalaceItem.Type.FILE_RETRIEVE));
        FileRetrievalActivity screen = Screens2TestSupport.openNext(home, FileRetrievalActivity.class);

        // this device's own channel, under the device in the platform's tree, is searched
        ListView devices = screen.findViewById(R.id.fileretrieva_device_list);
        TestApp.idleUntil(() -> devices.getAdapter().getItem(1) != null);
        devices.performItemClick(null, 1, 1);
        FileRetrievalNode channel = (FileRetrievalNode) devices.getAdapter().getItem(2);
        assertEquals(2, channel.getpId());
        devices.performItemClick(null, 2, 2);

        // the platform's answer to a search, as the query event hands it on
        BVCU_Search_FileInfo found = new BVCU_Search_FileInfo();
        found.iFileType = 1;
        found.iFileSize = 2048;
        found.szFilePath = "/" + channel.getPUID() + "/20260101_00_080000.mp4";
        BVCU_Search_Response response = new BVCU_Search_Response();
        response.stSearchInfo = new BVCU_SearchInfo();
        response.stSearchInfo.iCount = 1;
        response.stSearchInfo.iTotalCount = 1;
        response.pFileInfo = new BVCU_Search_FileInfo[]{found};
        new SearchFileInfoManager(mcu).processPUListResponse(channel.getPUID(), 0, response, 0);
        ShadowLooper.idleMainLooper();

        ListView list = screen.findViewById(R.id.file_List);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20260101_00_080000.mp4", text(list.getAdapter(), list, R.id.file_name));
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
