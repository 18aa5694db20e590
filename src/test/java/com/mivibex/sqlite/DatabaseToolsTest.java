package com.mivibex.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.entity.ManualMarkFileInfo;
import com.mivibex.common.GpsDataInfo;
import com.mivibex.entity.LocationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables of the app database store rows and give them back, through the shared handle of
 * DatabaseManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseToolsTest {

    @Test
    public void recordedFilesAndMarksAndPlacesAreStoredAndReturned() {
        MCUDBHelper helper = new MCUDBHelper(RuntimeEnvironment.getApplication());

        StorageFileDBTools files = new StorageFileDBTools(helper);
        BVDB_StorageFileInfo video = new BVDB_StorageFileInfo();
        video.szFileName = "20240101_120000.mp4";
        video.szFilePath = "/sdcard/MCP/Video";
        video.iFileType = 1;
        video.iUpLoadStatus = 0;
        files.insert(video);
        files.updateUploadStatus(video.szFileName, 1);

        // Two tools share the handle; closing one leaves it open for the other.
        LocationDBTools places = new LocationDBTools(helper);
        LocationEntity place = new LocationEntity();
        place.address = "Main Street 1";
        place.lat = 31.25;
        place.lng = 121.5;
        places.insert(place);
        places.close();

        List<BVDB_StorageFileInfo> waiting = new ArrayList<>();
        files.queryWaitingUploadStoargeFilePath(waiting, 0, "");
        assertEquals(1, waiting.size());
        assertEquals(video.szFileName, waiting.get(0).szFileName);
        assertEquals(video.szFilePath, files.queryInfoForFileName(video.szFileName).szFilePath);
        files.close();

        ManualMarkDBTools marks = new ManualMarkDBTools(helper);
        ManualMarkFileInfo mark = new ManualMarkFileInfo();
        mark.originFilePath = "/sdcard/MCP/Video";
        mark.originFileName = video.szFileName;
        mark.markFilePath = "/sdcard/MCP/Mark";
        mark.markFileName = "IMP_" + video.szFileName;
        mark.fileType = 1;
        mark.originUploadStatus = 1;
        marks.insert(mark);
        ManualMarkFileInfo found = marks.queryFileInfoByFilePathAndName(mark.markFilePath, mark.markFileName);
        assertEquals(video.szFileName, found.originFileName);
        marks.deleteManualMarkInfo(mark);
        assertNull(marks.queryFileInfoByFilePathAndName(mark.markFilePath, mark.markFileName));

        LocationDBTools placesAgain = new LocationDBTools(helper);
        assertEquals("Main Street 1", placesAgain.queryByLatAndLng(31.25, 121.5).address);
        placesAgain.close();
        marks.close();
    }

    @Test
    public void databaseOfAnEarlyVersionIsUpgradedAndOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // the database as version 2 of the app left it
        File file = app.getDatabasePath("MCUSQLite");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE history_mcu (servername varchar(32), serveraddr varchar(32), serverport varchar(32), username varchar(32), userpassword varchar(32))");
        old.setVersion(2);
        old.close();

        StorageFileDBTools files = new StorageFileDBTools(new MCUDBHelper(app));
        BVDB_StorageFileInfo video = new BVDB_StorageFileInfo();
        video.szFileName = "20240101_120000.mp4";
        video.szFilePath = "/sdcard/MCP/Video";
        video.iResolutionWidth = 1280;
        video.Latitude = 18000000;
        files.insert(video);
        BVDB_StorageFileInfo found = files.queryInfoForFileName(video.szFileName);
        files.close();
        assertEquals(1280, found.iResolutionWidth);
        assertEquals(18000000, found.Latitude);
    }

    @Test
    public void pathsOfTheFormerFolderAreMovedToTheNewOne() {
        MCUDBHelper helper = new MCUDBHelper(RuntimeEnvironment.getApplication());
        StorageFileDBTools files = new StorageFileDBTools(helper);
        BVDB_StorageFileInfo video = new BVDB_StorageFileInfo();
        video.szFileName = "20240101_120000.mp4";
        video.szFilePath = "/sdcard/MCU/Video";
        files.insert(video);

        files.queryAndChangeFilePath();
        assertEquals("/sdcard/MCP/Video", files.queryInfoForFileName(video.szFileName).szFilePath);
        files.close();
    }

    @Test
    public void gpsFixIsReadBackAtTheTimeItWasTaken() {
        GPSDataDBTools gps = new GPSDataDBTools(new MCUDBHelper(RuntimeEnvironment.getApplication()));
        BVCU_PUCFG_GPSData fix = new BVCU_PUCFG_GPSData();
        fix.stTime = new BVCU_WallTime();
        fix.stTime.iYear = 2024;
        fix.stTime.iMonth = 3;
        fix.stTime.iDay = 7;
        fix.stTime.iHour = 18;      // UTC, late enough that the stored local hour passes midnight
        fix.stTime.iMinute = 5;
        fix.stTime.iSecond = 2;
        gps.insert(fix, 0);

        ArrayList<GpsDataInfo> stored = new ArrayList<>();
        gps.getGpsData(stored);
        gps.close();
        assertEquals(1, stored.size());
        BVCU_WallTime time = stored.get(0).GpsData.stTime;
        assertEquals(7, time.iDay);
        assertEquals(18, time.iHour);
        assertEquals(5, time.iMinute);
    }
}
