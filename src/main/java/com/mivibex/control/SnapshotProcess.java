/*
 * Handles a single "mcu.snapshot" native message that carries raw NV21 frame bytes and a
 * "width*height" string. It encodes the frame as a quality-100 JPEG into the first writable of two
 * record directories, then records the file in the local storage database. On its first match it
 * removes itself from the connection's process manager, so each snapshot needs a new registration.
 * File names join a work-order prefix, the current snapshot device ID and a timestamp.
 */
package com.mivibex.control;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.storage.MPUSaveJPG;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class SnapshotProcess implements com.mivibex.mcu.process.Process {

	private String TAG = "SnapshotProcess";
	private Context context;
	private MCUApplication mcu;
	private MPUApplication mpu;
	private SharedTools sharedTools;
	// 本地数据库帮助以及表操作
	private StorageFileDBTools dbTools;
	/**
	 * Created once and handed to a new StorageFileDBTools on every insert.
	 */
	private MCUDBHelper helper;
	
	private MPUSaveJPG saveJPG;

	public SnapshotProcess(Context context) {
		this.context = context;
		mcu=(MCUApplication) context.getApplicationContext();
		mpu=mcu.getMPUApplication();
		sharedTools = new SharedTools(context);
		helper=new MCUDBHelper(context);
	}

	@Override
	public boolean process(JNIMessage jniMessage) {
		if ("mcu.snapshot".equals(
				jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID
						.getName())))    {
			byte[] bmpData = jniMessage.getBinaryData();
			// The result must contain a literal '*': "640*480" splits into width 640 and height
			// 480.
			String[] strWH = jniMessage
					.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT
							.getName()).split("\\*");
			Log.i(TAG, "w = " + strWH[0] + " h = " + strWH[1]);
			// Unregistered before saving, so this instance handles no later snapshot message.
			mcu.getConnection().getProcessManager().removeProcess(this);		
			saveMyBitmap(bmpData, Integer.parseInt(strWH[0]), Integer.parseInt(strWH[1]));
			return true;
  		}
		return false;
		}

	private int saveMyBitmap(byte[] bmpData, int nWidth, int nHeight) {
		String szPath = null;
		String pathAdd = MCUPath.getRecordPathAdd();
		
		// 检查路径权限
		szPath = sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT)
				+ MCUPath.MCU_PATH_CUSTOMIZE + pathAdd;
		
		// The customize directory is tried first, then the common one under the same root; if
		// neither is writable, nothing is written and -1 is returned.
		if(!Utils.isWrite(szPath)){
			szPath = sharedTools.getShareString("record_path", MCUPath.MCU_PATH_ROOT)
					+ MCUPath.MCU_PATH_COMMON + pathAdd;
			
			if(!Utils.isWrite(szPath)){
				return -1;
			}
		}
		
		try {
			if (szPath != null) {
				try {
					String szFileName = "";
					String szCurTime = "";
					String lDeviceID="";
					// The device ID comes from whichever device list matches the current preview
					// layout; an empty ID falls back to "PU_" plus this device's own ID.
					if(mcu.getMcuShareDate().isLandscapePreviewLayout()){
						lDeviceID=mcu.getDialogDeviceListFragment().getCurrentSnapShotDeviceID();
					}else{
						lDeviceID=mcu.getDialogPreviewDeviceList().getCurrentSnapShotDeviceID();
					}		
					if(TextUtils.isEmpty(lDeviceID)){
						lDeviceID="PU_"+mcu.getMcuShareDate().getDeviceID();
					}
					// 生成文件前缀
					szCurTime = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
					szFileName = WorkOrderManager.getInstance(mcu).getWorkOrderPrefix(szCurTime)
							+ lDeviceID + "_00_" + szCurTime + ".jpg";
					String szFullPath = szPath + "/" + szFileName; // 图片文件名全路径
					Log.i(TAG, "------->>照片名:" + szFullPath);
					
					// 开始写jpg图片
					YuvImage image = new YuvImage(bmpData, ImageFormat.NV21, nWidth,nHeight, null);
				    ByteArrayOutputStream stream = new ByteArrayOutputStream();  
				    image.compressToJpeg(new Rect(0, 0, nWidth, nHeight), 100, stream); 
					// The file is opened only after JPEG encoding has finished in memory.
					FileOutputStream fos = new FileOutputStream(szFullPath);
					
					try {
						fos.write(stream.toByteArray());
					} finally {
						fos.close();
					}
					
					// The database row and the toast come only after the file is written; any
					// exception is printed and skips both.
					photoFileInfoSaveDataBase(szPath, szFileName,szCurTime);
					Toast.makeText(context,context.getString(R.string.TakePictrue), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} catch (Throwable e) {
			
		}
		return -1;
	}

	/**
	 * 照片信息保存数据库
	 * 
	 * @param szFilePath
	 * @param szFileName
	 * @param szBeginTime
	 */
	private synchronized void photoFileInfoSaveDataBase(String szFilePath,
			String szFileName, String szBeginTime) {
		// A photo has no duration, so its start time also serves as its end time.
		BVDB_StorageFileInfo info = new BVDB_StorageFileInfo();

		info.szFileName = szFileName;
		info.szBeginTime = szBeginTime;
		info.szEndTime =  szBeginTime;
		info.szFilePath = szFilePath;
		info.szPUNAME = mcu.getMcuShareDate().getDeviceName();
		info.szPUID = mcu.getMcuShareDate().getDeviceID();
		// The trigger ID is set to the server login user name only when the platform index is 0
		// and server parameters exist; otherwise it stays unset.
		if (mcu.getMcuShareDate().getPlatformIndex()==0) {
			BVCU_ServerParam serverparam = mcu.getServerParam();
			if (serverparam != null)
				info.szTriggerID = serverparam.szUserName;
		}
		info.iFileType = 2;
		info.iFileStatus = 0;
		info.iRecordType = 1;
		
		if(mpu.getMpuShareDate().isAutoPhotoSync()){//根据图片同步标志 决定图片是否上传
			info.iUpLoadStatus = 1;
		}

		// Without a GPS fix, both coordinates get the fixed value 2000000000 instead of a reading.
		if (mpu.isLocatedGPS()) {
			info.Latitude = mpu.getGPSData().iLatitude;
			info.Longitude = mpu.getGPSData().iLongitude;
		}else{
			info.Latitude=2000000000;
			info.Longitude=2000000000;
		}

		// The work-order manager gets the info before it is inserted.
		WorkOrderManager.getInstance(context).checkAndAddWorkOrderFile(info);

		// A new StorageFileDBTools is opened on the shared helper for each photo and closed right
		// after the insert; synchronized keeps two saves on this instance from overlapping.
		dbTools = new StorageFileDBTools(helper);
		dbTools.insert(info);
		dbTools.close();
	}
	

}
