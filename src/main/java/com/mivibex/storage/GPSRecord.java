/*
 * Records GPS samples to an XML-like text file under MCUPath.MPU_PATH_GPS and registers that file
 * in the storage database. The first inputGPSData call after construction or after CloseFile
 * creates a file named from the current time and writes the header and the opening Pu element.
 * Each call then appends one GPSData line and closes its stream again. CloseFile appends the
 * closing tag and clears mFile, so the next sample starts a new file. fileName is kept, so
 * saveGpsToDB can register the finished file afterwards. findFile and removeLineFromFile are
 * standalone file helpers.
 */
package com.mivibex.storage;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GPSRecord {
	private static final String TAG = "GPSRecord";
	private String mRecordPath = MCUPath.MPU_PATH_GPS;
	/**
	 * The templates use uppercase tokens such as XLAT and XNAME, which String.replace swaps for
	 * the actual values.
	 */
	private String mHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\" ?>";
	private String mPuInfo = "<Pu id=\"PU_XID\" name=\"XNAME\">";
	private String mData = "<GPSData angle=\"XANGLE\" antennaState=\"XAS\" height=\"XHEIGHT\" lat=\"XLAT\" lng=\"XLNG\" orientationState=\"XOS\" speed=\"XSPEED\" starCount=\"XSC\" time=\"XTIME\" />";
	private String mTail = "</Pu>";
	private String fileName;
	private File mFile = null;
	private Context mCtx;

	private StorageFileDBTools dbTools;
	private MCUDBHelper helper;

	private MCUApplication mcu;
	private MPUApplication mpu;
	
	public GPSRecord(Context ctx) {
		mcu = (MCUApplication) ctx.getApplicationContext();
		mpu = mcu.getMPUApplication();
		mCtx = ctx;
		
		helper = new MCUDBHelper(ctx);
	}

	/**
	 * Returns -1 only when the file cannot be opened; a failed write is logged and still returns
	 * 0.
	 */
	public int inputGPSData(BVCU_PUCFG_GPSData gpsData) {
		FileOutputStream file = openFile();
		if (file == null)
			return -1;
		
		String result = new String(mData);
		result = result.replace("XANGLE", "" + gpsData.iAngle);
		result = result.replace("XAS", "" + gpsData.bAntennaState);
		result = result.replace("XHEIGHT", "" + gpsData.iHeight);
		result = result.replace("XLAT", "" + gpsData.iLatitude);
		result = result.replace("XLNG", "" + gpsData.iLongitude);
		result = result.replace("XOS", "" + gpsData.bOrientationState);
		result = result.replace("XSPEED", "" + gpsData.iSpeed);
		result = result.replace("XSC", "" + gpsData.iStarCount);
		
		// Fields are not zero-padded; for example, hour 9, minute 5 and second 3 give 9:5:3.
		String time = ""+gpsData.stTime.iYear+ "-" + gpsData.stTime.iMonth + "-" + gpsData.stTime.iDay
				+ " " + gpsData.stTime.iHour + ":" + gpsData.stTime.iMinute + ":" + gpsData.stTime.iSecond ;
		
		result = result.replace("XTIME", ""+time);

		Log.d(TAG, "xml:" + result);
		
		try {
			file.write(result.getBytes());
			file.write(System.getProperty("line.separator").getBytes());
			// The stream is closed after every sample and reopened in append mode on the next
			// call, so nothing stays open between samples.
			file.close();
		} catch (IOException e) {
			Log.d(TAG, "错误1 " + e.getMessage());
			e.printStackTrace();
			closeQuietly(file);
		}
		return 0;
	}
	
	/**
	 * Does nothing when there is no current file. If writing the tail fails, mFile is kept and
	 * later samples continue in the same file.
	 */
	public void CloseFile()
	{
		if( mFile == null ) {
			return;
		}
		FileOutputStream file;
		try {
			file = new FileOutputStream(mFile, true);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return;
		}
		try {
			file.write(mTail.getBytes());
			file.close();
			mFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(file);
		}
	}

	/**
	 * Opens the current GPS file for appending; a newly created file first gets
	 * the XML header and the Pu element.
	 */
	private FileOutputStream openFile() {
		boolean isNew = false;
		
		// Names have one-second resolution, so a file started in the same second as an existing
		// one appends to it, header included.
		if (mFile == null) {
			isNew = true;
			fileName = getGpsFileName(BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss"));
			mFile = new File(mRecordPath + "/" + fileName);
			// The full path is also published in the shared record-path data.
			mpu.getMpuShareDate().getAllRecordFileSavePath().szGpsPath = mRecordPath + "/" + fileName;
		}

		FileOutputStream obOutputStream;
		try {
			obOutputStream = new FileOutputStream(mFile, true);
		} catch (FileNotFoundException e) {
			// Both fields are reset, so the next sample tries a fresh file name and saveGpsToDB
			// skips this one.
			fileName = null;
			mFile = null;
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return null;
		}

		if (isNew) {
			try {
				obOutputStream.write(mHeader.getBytes());
				String lineSeparate = System.getProperty("line.separator");
				obOutputStream.write(lineSeparate.getBytes());

				String puInfo = mPuInfo.replace("XID", getDeviceID());
				puInfo = puInfo.replace("XNAME", mcu.getMcuShareDate().getDeviceName());
				obOutputStream.write(puInfo.getBytes());
				obOutputStream.write(lineSeparate.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obOutputStream;
	}

	private String getGpsFileName(String createTime) {
		String fileName = createTime + ".gps";
		return fileName;
	}

	private String getDeviceID() {
		return mcu.getMcuShareDate().getDeviceID();
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first regular file directly inside path whose name contains fileName as a
	 * substring. Subdirectories are not searched, and the order follows listFiles.
	 */
	public static File findFile(String path, String fileName) {
		File rootdir = new File(path);
		if (!rootdir.exists() || !rootdir.isDirectory()) {
			System.out.println("文件查找失败："+path+"不是一个目录！");
			return null;
		}
		File file[] = rootdir.listFiles();
		if (file == null) {
			return null;
		}
		
		for(int i = 0;i < file.length;i++){
			if(file[i].isFile()){  
	             if(file[i].getName().contains(fileName))
	            	 return file[i].getAbsoluteFile();
	        }  
		}
		return null;
	}

	/**
	 * Drops every line whose trimmed text equals lineToRemove. The other lines are copied to a
	 * .tmp file, the original is deleted, and the copy is renamed into its place.
	 */
	public void removeLineFromFile(String file, String lineToRemove) {
		BufferedReader in = null;
		PrintWriter out = null;
		try {
			File inFile = new File(file);

			if (!inFile.isFile()) {
				System.out.println("Parameter is not an existing file");
				return;
			}
			File tmpFile = new File(inFile.getAbsolutePath() + ".tmp");
			in = new BufferedReader(new FileReader(file));
			out = new PrintWriter(new FileWriter(tmpFile));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().equals(lineToRemove)) {
					out.println(line);
					out.flush();
				}
			}
			out.close();
			in.close();

			if (!inFile.delete()) {
				System.out.println("Could not delete file");
				return;
			}
			if (!tmpFile.renameTo(inFile))
				System.out.println("Could not rename file");

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	// 用来将GPS信息对应的文件插入到数据库中
	public void saveGpsToDB() {
		// There is nothing to register until a file has been started, or after opening it failed.
		if (fileName == null)
			return;
		dbTools = new StorageFileDBTools(helper);
		// A file already in the database under this name is not inserted again.
		boolean isExist = dbTools.queryFileInfoIsExistByFileName(fileName);
		if (isExist) {
			dbTools.close();
			return;
		}
		
		// Begin and end times are both the moment of registration, not the file's creation time.
		String createTime = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
		
		BVDB_StorageFileInfo fileInfo = new BVDB_StorageFileInfo();
		
		fileInfo.szFileName = fileName; 
		fileInfo.szBeginTime = createTime;
		fileInfo.szEndTime = createTime;
		fileInfo.szFilePath = MCUPath.MPU_PATH_GPS;
		
		fileInfo.szPUNAME = mcu.getMcuShareDate().getDeviceName();
		fileInfo.szPUID = mcu.getMcuShareDate().getDeviceID();
		// The trigger ID is filled only for platform index 0 with server parameters available;
		// otherwise it is left as constructed.
		if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
			BVCU_ServerParam param = mcu.getServerParam();
			if (param != null) {
				fileInfo.szTriggerID = param.szUserName;
			}
		}
		fileInfo.iFileType = 4;
		
		fileInfo.iFileStatus = 0;
		fileInfo.iRecordType = 1;
		
		// Coordinates come from the current GPS fix, not from the samples in the file.
		if(mpu.isLocatedGPS())
		{	    		
			fileInfo.Latitude  = mpu.getGPSData().iLatitude;
			fileInfo.Longitude = mpu.getGPSData().iLongitude;
		}
		else
		{
			// no GPS fix: marker value for an unknown position
			fileInfo.Latitude  = 2000000000;
			fileInfo.Longitude = 2000000000;
		}

		// 保存文件信息到数据库
		dbTools.insert(fileInfo);
		dbTools.close();
	}
}
