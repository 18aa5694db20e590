package com.mivibex.mcu;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A device's recordings searched on the platform and downloaded; the downloads by kind, and the ones still downloading. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @After
    public void tearDown() {
        ServiceTestSupport.tearDown();
    }

    @Test
    public void listsDownloadsByKindAndFindsOneByName() {
        ServiceTestSupport.dropSingletons();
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
    public void progressGoesToTheRowOfThatFile() {
        ServiceTestSupport.dropSingletons();
        DownloadFileDBTools tools = new DownloadFileDBTools(new MCUDBHelper(RuntimeEnvironment.getApplication()));
        tools.insert(file("/PU_TEST01/cam_20260102_00_100000.mp4", 1, 2, 10));
        tools.insert(file("/PU_TEST02/20260102_00_100000.mp4", 1, 2, 40));
        tools.close();
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadManagerActivity.class)).setup().get();
        ListView downloading = list(screen.findViewById(R.id.file_list_manager), 4);

        // the second file goes on; the first, whose name ends in the second's, stays at 10%
        screen.onDownloadProgress("20260102_00_100000.mp4", 75, 2, 1);
        View first = downloading.getAdapter().getView(0, null, downloading);
        View second = downloading.getAdapter().getView(1, null, downloading);
        assertEquals("10%", ((TextView) first.findViewById(R.id.downloading_manager_file_percent)).getText().toString());
        assertEquals("75%", ((TextView) second.findViewById(R.id.downloading_manager_file_percent)).getText().toString());
    }

    @Test
    public void searchesADevicesRecordingsAndDownloadsOne() throws Exception {
        // the platform keeps three recordings of a camera, one of them older than a day
        long now = System.currentTimeMillis() / 1000;
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        PlatformServer.addRecording("PU_CAM01", "20260101_00_080000.mp4", 2048, now - 3600, now - 3000);
        PlatformServer.addRecording("PU_CAM01", "20260101_00_090000.mp4", 4096, now - 1800, now - 1200);
        PlatformServer.addRecording("PU_CAM01", "20251201_00_080000.mp4", 1024, now - 3 * 86400, now - 3 * 86400 + 60);
        // from the start (the phone's storage mounted), logged in
        LauncherTestSupport.startFromLauncher();
        MCUApplication mcu = TestApp.login((MCUApplication) RuntimeEnvironment.getApplication());
        ServiceTestSupport.idleUntil(() -> mcu.getSession().getPuChannelInfos().size() == 2);

        // opened from the home grid; by default it searches the last day of the channel chosen
        FileRetrievalActivity screen = Robolectric.buildActivity(FileRetrievalActivity.class,
                new Intent(mcu, FileRetrievalActivity.class)).setup().get();
        ListView tree = screen.findViewById(R.id.fileRetrieval_activity_page).findViewById(R.id.fileretrieva_device_list);
        click(tree, row(tree, "Gate"));
        click(tree, row(tree, "Gate 1"));
        ListView files = screen.findViewById(R.id.fileRetrieval_activity_page).findViewById(R.id.file_List);
        ServiceTestSupport.idleUntil(() -> files.getAdapter().getCount() == 2);
        assertEquals("20260101_00_080000.mp4", text(files.getAdapter(), files, R.id.file_name));

        // downloading the first: the platform's copy comes to this device
        files.getAdapter().getView(0, null, files).findViewById(R.id.download_btn).performClick();
        ServiceTestSupport.idleUntil(() -> {
            DownloadFileDBTools tools = new DownloadFileDBTools(new MCUDBHelper(mcu));
            List<DownloadFileInfoEntity> rows = new ArrayList<>();
            tools.selectAllFileInfoEntity(rows);
            tools.close();
            return rows.size() == 1 && rows.get(0).getDownLoadStatus() == 3;
        });
        DownloadFileDBTools tools = new DownloadFileDBTools(new MCUDBHelper(mcu));
        List<DownloadFileInfoEntity> rows = new ArrayList<>();
        tools.selectAllFileInfoEntity(rows);
        tools.close();
        assertEquals(2048, new File(rows.get(0).localStoragePath).length());
    }

    @Test
    public void aSearchForOneKindAfterUncheckingAllFindsOnlyThatKind() throws Exception {
        // the platform keeps a video and a sound recording of a camera
        long now = System.currentTimeMillis() / 1000;
        PlatformServer.addDevice("PU_CAM01", "Gate", true, 31.23, 121.47);
        PlatformServer.addRecording("PU_CAM01", "20260101_00_080000.mp4", 2048, now - 3600, now - 3000);
        PlatformServer.addRecording("PU_CAM01", "20260101_00_090000.aac", 1024, now - 1800, now - 1200);
        LauncherTestSupport.startFromLauncher();
        MCUApplication mcu = TestApp.login((MCUApplication) RuntimeEnvironment.getApplication());
        ServiceTestSupport.idleUntil(() -> mcu.getSession().getPuChannelInfos().size() == 2);
        FileRetrievalActivity screen = Robolectric.buildActivity(FileRetrievalActivity.class,
                new Intent(mcu, FileRetrievalActivity.class)).setup().get();

        // in the filter, all four kinds unticked, then videos ticked again
        screen.findViewById(R.id.fileRetrieval_activity_right_image_setting).performClick();
        View filter = ShadowDialog.getLatestDialog().findViewById(R.id.filter_btn).getRootView();
        for (int id : new int[]{R.id.video_check, R.id.audio_check, R.id.photo_check, R.id.GPS_check, R.id.video_check}) {
            View box = filter.findViewById(id);
            box.setPressed(true);     // a tap, as the screen takes only pressed boxes
            box.performClick();
            box.setPressed(false);
        }
        filter.findViewById(R.id.filter_btn).performClick();

        ListView tree = screen.findViewById(R.id.fileRetrieval_activity_page).findViewById(R.id.fileretrieva_device_list);
        click(tree, row(tree, "Gate"));
        click(tree, row(tree, "Gate 1"));
        ListView files = screen.findViewById(R.id.fileRetrieval_activity_page).findViewById(R.id.file_List);
        ServiceTestSupport.idleUntil(() -> files.getAdapter().getCount() > 0);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("20260101_00_080000.mp4", text(files.getAdapter(), files, R.id.file_name));
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The row of the tree that shows that name. */
    private static int row(ListView tree, String name) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            TextView label = tree.getAdapter().getView(i, null, tree).findViewById(R.id.fileretrieval_tree_list_item_name);
            if (label != null && name.contentEquals(label.getText())) {     // the list's footer has none
                return i;
            }
        }
        throw new AssertionError("no row " + name);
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
