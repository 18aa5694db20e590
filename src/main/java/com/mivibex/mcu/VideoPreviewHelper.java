/*
 * Adds the preview screen's extra actions: scanning preview frames for codes with ZXing, dialogs
 * that set the text drawn on the OSD and used for recording, camera switching that reconciles
 * resolutions, a lookup of the newest stored file, and zoom stepping. One shared instance lives in
 * a static field until clear drops it. Scanning is a pipeline: a preview callback keeps the latest
 * frame, a background thread decodes it, and a hit is posted on the EventBus in the array layout
 * that dealScanResultAction reads to build its confirm dialog. Most methods branch on the Camera2
 * setting, using Camera2Proxy or CameraHolder. Zoom works on two fields that initZoomProgress must
 * fill before addZoomProgress clamps against them.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.camera.PreviewDetectCallback;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.CommonEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPreviewHelper {

	private MCUApplication mcu;
	private MCUDBHelper helper;
	private MPUApplication mpu;
	/**
	 * Uses the runtime class name, so a subclass would log under its own tag.
	 */
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Lazily created by getInstance and reset to null by clear, so the next getInstance after
	 * clear builds a fresh helper from the context it is given.
	 */
	private static VideoPreviewHelper videoPreviewHelper = null;
	/**
	 * Replaced by a new dialog on each successful scan result; the positive button dismisses
	 * whichever dialog this field holds when it is clicked.
	 */
	private AlertDialog scanResultAlertDialog;
	/**
	 * Built once on first use and reused, so the edit text and its listeners persist between
	 * openings.
	 */
	private AlertDialog manualUpdateRecordNameDialog;
	
	public VideoPreviewHelper(Context context) {
		this.mcu = ((MCUApplication) context.getApplicationContext());
		this.helper = new MCUDBHelper(context);
		this.mpu = mcu.getMPUApplication();
	}

	/**
	 * The first caller's context decides the application and database helper for every later
	 * caller until clear runs.
	 */
	public static VideoPreviewHelper getInstance(Context context) {
		if (videoPreviewHelper == null) {
			videoPreviewHelper = new VideoPreviewHelper(context);
		}
		
		return videoPreviewHelper;
	}
	
	/**
	 * Turning the flag off ends the scan thread's loop, which then unregisters its preview
	 * callback.
	 */
	public void clear() {
		DeviceManager.customVideoPreviewHelperClear();
		setStartScanDecode(false);
		videoPreviewHelper = null;
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	public void startScanDecode() {
		Log.i(TAG, "startScanDecode");
		// Clearing the last frame first keeps a frame from an earlier session from being decoded
		// before the new callback delivers one.
		scanData = null;
		mcu.getVideoPreviewActivity().getScanAreaView().setVisibility(View.VISIBLE);
		// The callback must go to the same camera path that the scan thread later removes it from;
		// both sites read the same Camera2 setting.
		if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
			Camera2Proxy.getInstance().addPreviewDetectCallback(scanDecodePreviewCallback);
		} else {
			CameraHolder camera = CameraHolder.getCameraHolder(mcu);
			camera.addPreviewDetectCallback(scanDecodePreviewCallback);
		}
		// Set before the thread starts so its loop condition is already true; a call to
		// setStartScanDecode(false) made earlier would otherwise end the new thread at once.
		startScanDecode = true;
		startScanThread();
	}

	/**
	 * Volatile because the UI thread, the scan thread (on success) and clear all write it while
	 * the scan thread polls it.
	 */
	private volatile boolean startScanDecode = true;
	/**
	 * Written on the camera's callback thread and read by the scan thread; only a reference is
	 * stored, so each frame replaces the previous one.
	 */
	private volatile byte[] scanData = null;
	private int iWidth, iHeight;

	public void setStartScanDecode(boolean startScanDecode) {
		this.startScanDecode = startScanDecode;
	}

	/**
	 * Keeps only the latest frame and its size; decoding happens elsewhere, so this callback
	 * returns immediately.
	 */
	private final PreviewDetectCallback scanDecodePreviewCallback = new PreviewDetectCallback() {
		@Override
		public void onDetect(byte[] data, int width, int height) {
			scanData = data;
			iWidth = width;
			iHeight = height;
		}
	};
	
	/**
	 * Each call starts a new thread; the loop spins with no pause, re-decoding the stored frame
	 * until a decode succeeds or the flag is cleared.
	 */
	public void startScanThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (startScanDecode) {
					if (scanData != null) {
						if (iWidth != 0 && iHeight != 0) {
							// If no new frame arrives, the same array is decoded again on the next
							// pass.
							boolean bSuccess = decode(scanData, iWidth, iHeight);
							if (bSuccess) {
								startScanDecode = false;
							}
						}
					}
				}

				// Reached on success or on external stop; the callback is removed from whichever
				// camera path the setting selects at this moment.
				if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
					Camera2Proxy.getInstance().removePreviewDetectCallback(scanDecodePreviewCallback);
				} else {
					CameraHolder camera = CameraHolder.getCameraHolder(mcu);
					camera.removePreviewDetectCallback(scanDecodePreviewCallback);
				}
			}
		}).start();
	}

	/**
	 * One reader is reused for every frame; reset in the finally block clears its state between
	 * attempts.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	private boolean decode(byte[] data, int width, int height) {
		boolean bSuccess = false;

		if (data == null || data.length == 0) {
			return false;
		}

		// 将预览数据旋转90度
		byte[] yuv = new byte[data.length];
		// Rotates the luminance plane a quarter turn: source pixel (x, y) lands at x*height +
		// (height-1-y). With width 4, height 2, pixel (0,0) goes to index 1 and pixel (3,1) to
		// index 6, so each output row is height bytes long and there are width rows.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				yuv[x * height + height - y - 1] = data[x + y * width];
			}
		}

		Result rawResult = null;

		if (mcu.getVideoPreviewActivity() != null && mcu.getVideoPreviewActivity().getScanAreaView() != null) {
			// Width and height are passed swapped because the rotated image is height pixels wide
			// and width pixels tall.
			PlanarYUVLuminanceSource source = mcu.getVideoPreviewActivity().getScanAreaView().buildLuminanceSource(
					yuv, height, width);
			BinaryBitmap bitmap = null;

			if (source != null) {
				bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					// A ReaderException means no code was found in this frame; rawResult stays
					// null and false is returned so the loop tries again.
					rawResult = multiFormatReader.decodeWithState(bitmap);
				} catch (ReaderException re) {
					// continue
				} finally {
					multiFormatReader.reset();
				}
			} else {
				Log.i(TAG, "source == null");
			}

			if (rawResult != null) {
				// The array holds the result status first and the decoded text second, the order
				// dealScanResultAction reads with indexes 0 and 1.
				EventBus.getDefault().post(
						new EventBusMessage(2001, new Object[] {
								CommonEnum.Scan_Result.SUCCESS, rawResult.getText() }));
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	
	/**
	 * Only a SUCCESS status is handled; any other status leaves the dialog and scan area
	 * untouched.
	 */
	public void dealScanResultAction(EventBusMessage msg) {
		
		CommonEnum.Scan_Result scanResult = (CommonEnum.Scan_Result) msg.getObjectArray()[0];
		if (scanResult == CommonEnum.Scan_Result.SUCCESS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mcu.getVideoPreviewActivity());
			final String scanText = (String) msg.getObjectArray()[1];
			// The full scanned text is kept on the MPU side, while the shortened form from
			// Utils.cutString becomes the dialog title and the scan record text.
			mpu.setScanCaseIndex(scanText);
			Log.i(TAG, "scanText:" + scanText);
			builder.setMessage("");
			final String finalScanText = Utils.cutString(scanText, 20, true, "_");
			mcu.getMcuShareDate().setScanRecordText(finalScanText);
			Log.i(TAG, "finalScanText:" + finalScanText);
			builder.setTitle(finalScanText);
			
			builder.setNegativeButton(mcu.getString(R.string.BwCancel), null);
			
			scanResultAlertDialog = builder.create();

			// The positive button is attached after create because its listener dismisses the
			// dialog through the field that create has just assigned.
			scanResultAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mcu.getString(R.string.ConfirmVideo),
					new DialogInterface.OnClickListener() {
				@Override
						public void onClick(DialogInterface dialog, int which) {
					// In that record mode the full scanned text is handed over as the result and
					// the OSD is not changed.
					if (mcu.getMcuShareDate().isBa280ScanRecord()) {
						mcu.getMcuShareDate().setBa280ScanRecordResult(scanText);
					} else {
						char[] stringArray = mpu.getScanCaseIndex().toCharArray();
						StringBuilder osdScanText = new StringBuilder();
						// Walks the stored text from its end, prepending characters until
						// Utils.getWordCount reports 40 or more, so a long text keeps only its
						// tail.
						for (int i = stringArray.length - 1; i >= 0; i--) {
							osdScanText.insert(0, stringArray[i]);
							int nCount = Utils.getWordCount(osdScanText.toString());
							if (nCount >= 40) {
								break;
							}
						}

						// OSD item 4 carries the scan text; initOSD is called again with the font
						// path so the new text is rendered.
						mpu.getOSDConfig().stItem[4].szRenderText = osdScanText.toString();
						mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
						mpu.setStorageFileMark(true);
					}
					// Called in both branches after the text is settled.
					StorageMgr.getInst().isRecord();
					scanResultAlertDialog.dismiss();
				}
			});
			

			scanResultAlertDialog.setCanceledOnTouchOutside(false);
			scanResultAlertDialog.show();
			
			// The scan area is hidden once the result dialog is up.
			mcu.getVideoPreviewActivity().getScanAreaView().setVisibility(View.GONE);
		}
	}
	
	/**
	 * 弹出扫描二维码界面
	 */
	public void showScanView() {
		// Acts as a toggle: a visible scan area means a scan is running, so it is stopped and
		// hidden; otherwise a new scan starts.
		VideoPreviewActivity ma = mcu.getVideoPreviewActivity();
		if (ma.getScanAreaView().getVisibility() == View.VISIBLE) {
			setStartScanDecode(false);
			ma.getScanAreaView().setVisibility(View.GONE);
		} else {
			startScanDecode();
		}
	}
	
	/*-------------------------------------自定义操作-----------------------------------------*/

	/**
	 * 手动更新录像文件名
	 */
	public void manualUpdateRecordFileName() {
		// On first use the dialog is built; later calls reuse it, and a call while it is showing
		// closes it instead of showing it again.
		if (manualUpdateRecordNameDialog == null) {
			VideoPreviewActivity vpa = mcu.getVideoPreviewActivity();
			View manualUpdateRecordFileNameView = vpa.getLayoutInflater().inflate(R.layout.dialog_manual_update_record_file_name, null);
			// Captured by both button listeners, so the same edit text is read and cleared for the
			// dialog's whole life.
			EditText manualUpdateRecordFileNameEdit = manualUpdateRecordFileNameView.findViewById(R.id.dialog_manual_update_record_file_name_edit);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(vpa);
			alertDialogBuilder.setTitle(vpa.getString(R.string.VideoInfo));
			alertDialogBuilder.setView(manualUpdateRecordFileNameView);
			
			alertDialogBuilder.setNegativeButton(vpa.getString(R.string.BwCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing on cancel means the next opening starts empty; confirm leaves the
					// typed text in place.
					manualUpdateRecordFileNameEdit.setText("");
					dialog.dismiss();
				}
			});
			
			manualUpdateRecordNameDialog = alertDialogBuilder.create();

			manualUpdateRecordNameDialog.setButton(AlertDialog.BUTTON_POSITIVE, mcu.getString(R.string.ConfirmVideo),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is shortened with the same Utils.cutString arguments as a scanned
					// result, so both sources produce names by one rule.
					String customVideoPath = Utils.cutString(manualUpdateRecordFileNameEdit.getText().toString(), 20, true, "_");
					mcu.getMcuShareDate().setScanRecordText(customVideoPath);
					mpu.setScanCaseIndex(customVideoPath);

					// Unlike a scan, the stored value goes to the OSD whole, without the
					// tail-trimming loop.
					mpu.getOSDConfig().stItem[4].szRenderText = mpu.getScanCaseIndex();
					mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
					mpu.setStorageFileMark(true);
					StorageMgr.getInst().isRecord();
					dialog.dismiss();
				}
			});
			
			manualUpdateRecordNameDialog.setCanceledOnTouchOutside(false);
			
		} else {
			if (manualUpdateRecordNameDialog.isShowing()) {
				manualUpdateRecordNameDialog.dismiss();
				return;
			}
		}
		
		manualUpdateRecordNameDialog.show();
	}
	
	/**
	 * 自定义按键动作
	 */
	public void customKeyAction() {
		// When the feature flag is off the key does nothing.
		boolean keyCustomJumpPreviewStorageCustom = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_CUSTOM_JUMP_PREVIEW_STORAGE_CUSTOM, false);
		if (keyCustomJumpPreviewStorageCustom) {
			// In scan or custom-name mode, a press while recording goes straight to StorageMgr;
			// when idle it first opens the scanner or the name dialog to get the text.
			if (mcu.getMcuShareDate().isScanRecord()) {
				if (mpu.getMpuShareDate().isRecord()) {
					StorageMgr.getInst().isRecord();
				} else {
					showScanView();
				}
			} else if (mcu.getMcuShareDate().isCustomRecordFileName()) {
				if (mpu.getMpuShareDate().isRecord()) {
					StorageMgr.getInst().isRecord();
				} else {
				    manualUpdateRecordFileName();
				}
			} else {
				StorageMgr.getInst().isRecord();
			}
		}
	}
	
	/*-----------------------------------------------------------------------------------------------------------------*/

	/**
	 * 获取新的摄像头索引
	 * @return 返回新的摄像头索引，返回-1则表示未找到新摄像头
	 */
	private int getNewCameraIndex() {
		// The three checks are taken once, before branching, so each branch sees the same
		// snapshot.
		boolean bSupportAfCamera = MediaSettingUtils.isSupportAfCamera(mcu);
		boolean bCameraFacingBack = Utils.checkCameraFacing(0);
		boolean bCameraFacingFront = Utils.checkCameraFacing(1);
		
		// Preference follows the existing cycle: from index 0 front then external; from 1 external
		// then back; from 4 back then front. If neither candidate exists, or the current index is
		// none of these three, -1 is returned.
		if (mcu.getCameraIndex() == 0) {	// 原：后置
			if (bCameraFacingFront) {		// 优先：前置
				return 1;
			} else if (bSupportAfCamera) {	// 其次：外置
				return 4;
			}
		} else if (mcu.getCameraIndex() == 1) {	// 原：前置
			if (bSupportAfCamera) {				// 优先：外置
				return 4;
			} else if (bCameraFacingBack) {		// 次之：后置
				return 0;
			}
		} else if (mcu.getCameraIndex() == 4) {	// 原：外置
			if (bCameraFacingBack) {			// 优先：后置
				return 0;
			} else if (bCameraFacingFront) {	// 次之：前置
				return 1;
			}
		}
		
		return -1;
	}

	/**
	 * 切换摄像头（循环切换：后置 -> 前置 -> 外置）
	 */
	public synchronized void previewChangeCamera() {
		// Switching covers only the phone's own cameras; other sources get a toast and no change.
		if (!mcu.isPhoneCamera()) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.PeripheralCamerasNotSupportSwitching));
			return;
		}

		CameraHolder cameraHolder = CameraHolder.getCameraHolder(mcu);

		/****************************************** 检查分辨率准备开始切换摄像头****************************************/

		// 备份旧摄像头索引
		int oldCameraIndex = mcu.getCameraIndex();
		int newCameraIndex = getNewCameraIndex();

		Log.i(TAG, "旧相机: " + oldCameraIndex + ", 新相机: " + newCameraIndex);
		
		// No candidate camera leaves everything as it was.
		if (newCameraIndex < 0) {
			return;
		}

		// getCameraParam reads the param for the current index, so it is fetched once before and
		// once after the index change; the second object is then edited in place.
		CameraParam oldCameraParam = mcu.getCameraParam();
		mcu.setCameraIndex(newCameraIndex);
		CameraParam newCameraParam = mcu.getCameraParam();
		
		// 获取新摄像头支持的分辨率
		List<Size> resolutionList = MediaSettingUtils.getCameraResolutions(mcu);
		if (resolutionList.isEmpty()) {
			Log.e(TAG, "未获取到分辨率");
			// The index is rolled back so a camera with no usable sizes is never left selected.
			mcu.setCameraIndex(oldCameraIndex);
			return;
		}

		int rotateDegreeOld = 0;
		int rotateDegreeNew = 0;

		if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
			rotateDegreeOld = Camera2Proxy.getInstance().getRotateDegree(oldCameraIndex);
			rotateDegreeNew = Camera2Proxy.getInstance().getRotateDegree(newCameraIndex);
		} else {
			rotateDegreeOld = CameraHolder.getCameraHolder(mcu).getRotateDegree(oldCameraIndex);
			rotateDegreeNew = CameraHolder.getCameraHolder(mcu).getRotateDegree(newCameraIndex);
		}

		Log.i(TAG, "旧角度: " + rotateDegreeOld + ", 新角度: " + rotateDegreeNew);

		// True only when exactly one camera swaps width and height. Old 90 and new 0 gives true,
		// so transmission and recording are closed; old 270 and new 90 gives false.
		boolean bCloseTransAndRecordForRotate = (rotateDegreeOld%180 == 90) ^ (rotateDegreeNew%180 == 90);
		if (bCloseTransAndRecordForRotate) {
			Log.d(TAG, "要切换的摄像头一个颠倒了宽高一个没有颠倒宽高，关闭网传和录像");
			Utils.closeTransAndRecord(mcu);
		}

		Size oldTransSize = new Size(oldCameraParam.width, oldCameraParam.height);
		Size oldRecordSize = new Size(oldCameraParam.recordWidth, oldCameraParam.recordHeight);
		Size newTransSize = new Size(newCameraParam.width, newCameraParam.height);
		Size newRecordSize = new Size(newCameraParam.recordWidth, newCameraParam.recordHeight);

		Log.d(TAG, "旧网传分辨率：" + oldTransSize + ", 旧录像分辨率：" + oldRecordSize + ", 新网传分辨率：" + newTransSize + ", 新录像分辨率：" + newRecordSize);
		Log.d(TAG, "支持的分辨率：" + resolutionList);
		
		/**
		 * 摄像头是否要重置分辨率: 
		 * 1. 摄像头角度不变，分辨率不适配时需要重置 
		 * 2. 摄像头角度不变，分辨率适配，但是旧摄像头上的分辨率在新摄像头上找不到，走分辨率重置后重新保存前一个摄像头的分辨率，并且新摄像头设置为旧摄像头的分辨率
		 * 3. 摄像头角度改变，需要重置网传分辨率和录像分辨率并重置码率
		 */
		boolean bGetSizeAgain = false;
		
		// 检查网传分辨率
		if (!resolutionList.contains(newTransSize)) {
			Size unsupportedTransSize = newTransSize;
			newTransSize = MediaSettingUtils.findClosestSize(resolutionList, newTransSize);
			
			newCameraParam.width = newTransSize.getWidth();
			newCameraParam.height = newTransSize.getHeight();
			
			Log.d(TAG, "新摄像头不支持网传分辨率：" + unsupportedTransSize + (", 修改分辨率为：" + newTransSize));
			
			Utils.closeTrans(mcu);
			
			if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				newCameraParam.recordWidth = newCameraParam.width;
				newCameraParam.recordHeight = newCameraParam.height;
				Utils.closeRecord(mcu);
				newRecordSize = newTransSize;
				Log.d(TAG, "同时修改录像分辨率");
			}
		}

		// 检查录像分辨率
		if (!resolutionList.contains(newRecordSize)) {
			newRecordSize = MediaSettingUtils.findClosestSize(resolutionList, newRecordSize);

			newCameraParam.recordWidth = newRecordSize.getWidth();
			newCameraParam.recordHeight = newRecordSize.getHeight();

			Utils.closeRecord(mcu);
			
			Log.d(TAG, "新摄像头不支持录像分辨率：" + newTransSize + (", 修改分辨率为：" + newRecordSize));
			
			if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				Log.e(TAG, "异常：重置网传分辨率");
				newCameraParam.width = newCameraParam.recordWidth;
				newCameraParam.height = newCameraParam.recordHeight;
				Utils.closeTrans(mcu);
				newTransSize = newRecordSize;
			}
		}

		// Recomputes bitrates from the sizes just written into the new param.
		Utils.updateBitrate(mcu);
		
		MediaSettingUtils.RestoreResolutionEntity transRE = null;
		MediaSettingUtils.RestoreResolutionEntity recordRE = null;
		boolean bAnywayRestartTransOrRecord = false;
		
		// When rotation already closed both streams, nothing is running to keep, so the restore
		// logic is skipped.
		if (!bCloseTransAndRecordForRotate) {
			// 如果网传开启中，并在新分辨率列表中找到旧的网传分辨率，则使用记录的分辨率重置到新摄像头上
			if (Utils.isTrans(mcu) && !oldTransSize.equals(newTransSize)) {
				if (resolutionList.contains(oldTransSize)) {
					transRE = new MediaSettingUtils.RestoreResolutionEntity();
					transRE.isTrans = true;
					transRE.cameraIndex = newCameraIndex;
					transRE.size = newTransSize;
					transRE.transBitrate = newCameraParam.transBitrate;
					transRE.recordBitrate = newCameraParam.recordBitrate;

					// 重置回原分辨率去开始网传
					newCameraParam.width = oldCameraParam.width;
					newCameraParam.height = oldCameraParam.height;
					newCameraParam.transBitrate = oldCameraParam.transBitrate;

					if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
						// 非相机2时录像分辨率和码率跟随网传一起重置
						newCameraParam.recordWidth = newCameraParam.width;
						newCameraParam.recordHeight = newCameraParam.height;
						newCameraParam.recordBitrate = oldCameraParam.recordBitrate;
						newRecordSize = oldRecordSize;
					}
					
					Utils.updateBitrate(mcu);

					Log.d(TAG, "新摄像头支持旧网传分辨率，临时修改网传分辨率为旧网传分辨率. " + oldTransSize);
				} else {
					Utils.closeTrans(mcu);
					
					Log.d(TAG, "新摄像头不支持旧网传分辨率，关闭网传. ");
				}
				// Set whether the old size was kept or transmission was closed, so the UI is told
				// to refresh either way.
				bAnywayRestartTransOrRecord = true;
			}

			// 如果录像开启中，并在新分辨率列表中找到旧的录像分辨率，则使用记录的分辨率重置到新摄像头上
			if ((mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord()) && !oldRecordSize.equals(newRecordSize)) {
				if (resolutionList.contains(oldRecordSize)) {
					recordRE = new MediaSettingUtils.RestoreResolutionEntity();
					recordRE.isTrans = false;
					recordRE.cameraIndex = newCameraIndex;
					recordRE.size = newRecordSize;
					recordRE.transBitrate = newCameraParam.transBitrate;
					recordRE.recordBitrate = newCameraParam.recordBitrate;

					// 重置回原分辨率去开始录像
					newCameraParam.recordWidth = oldCameraParam.recordWidth;
					newCameraParam.recordHeight = oldCameraParam.recordHeight;
					newCameraParam.recordBitrate = oldCameraParam.recordBitrate;

					if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
						// 非相机2时网传分辨率和码率跟随录像一起重置
						newCameraParam.width = newCameraParam.recordWidth;
						newCameraParam.height = newCameraParam.recordHeight;
						newCameraParam.transBitrate = oldCameraParam.transBitrate;
					}
					
					Utils.updateBitrate(mcu);

					Log.d(TAG, "新摄像头支持旧录像分辨率，临时修改录像分辨率为旧录像分辨率. " + oldTransSize);
				} else {
					Utils.closeRecord(mcu);
					
					Log.d(TAG, "新摄像头不支持旧录像分辨率，关闭录像和预录. ");
				}
				bAnywayRestartTransOrRecord = true;
			}

			// Compares the local size variables, which the restore branches change only on the
			// Camera1 path.
			if (!newTransSize.equals(oldTransSize) || !newRecordSize.equals(oldRecordSize)) {
				bGetSizeAgain = true;
			}
		}

		// Rendering is closed before the camera is released and reopened only after it is
		// initialized again.
		CameraUtils.getInstance(mcu).closeRender();

		// 释放与初始化摄像头
		if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
			// On Camera2 the proxy is cycled only if it holds a reference; otherwise it is left
			// alone.
			if (Camera2Proxy.getInstance().hasReference()) {
				Camera2Proxy.getInstance().doSomethingRelease();
				Camera2Proxy.getInstance().doSomethingInitialize();
			}
		} else {
			cameraHolder.doSomethingRelease();
			cameraHolder.doSomethingInitialize();

			/**
			 * 调整一下旋转角度
			 */
			VideoPreviewActivity vpa = mcu.getVideoPreviewActivity();
			// The display orientation is set for the newly opened camera only when system preview
			// is on and the activity exists.
			if (mpu.getMpuShareDate().isSystemPreview() && vpa != null) {
				Utils.setCameraDisplayOrientation(vpa, cameraHolder.getiCurrentIndex(), cameraHolder.getCamera());
			}
		}

		CameraUtils.getInstance(mcu).openRender();

		// 切换摄像头成功给一个提示
		if (mcu.getCameraIndex() == 0) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.SwitchToBackCamera));
		} else if (mcu.getCameraIndex() == 1) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.SwitchToFrontCamera));
		} else if (mcu.getCameraIndex() == 4) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.SwitchToAFCamera));
		}
		
		// 记录修改过的尺寸
		if (transRE != null) {
			MediaSettingUtils.addRestoreResolution(transRE);
		}
		if (recordRE != null) {
			MediaSettingUtils.addRestoreResolution(recordRE);
		}

		Log.d(TAG, "切换后的网传分辨率：" + newCameraParam.width + "x" + newCameraParam.height
				+ ", 录像分辨率：" + newCameraParam.recordWidth + "x" + newCameraParam.recordHeight);

		// On IR devices the IR switch appears only for index 0, and is hidden on Camera2 when the
		// feature flag says Camera2 lacks IR support.
		boolean bIrTypeCamera = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_IR_TYPE_CAMERA, false);
		if (bIrTypeCamera) { // 注意界面的后置摄像头要可以点INFRARED按钮
			VideoPreviewActivity vpa = mcu.getVideoPreviewActivity();
			if (vpa != null) {
				if (mcu.getCameraIndex() == 0) {
					vpa.getImageIrSwitch().setVisibility(View.VISIBLE);
					
					boolean camera2NotSupportIrCamera = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAMERA2_NOT_SUPPORT_IR_CAMERA, false);
					if (camera2NotSupportIrCamera && mcu.getMcuShareDate().isbWhetherUserCamera2()) {
						vpa.getImageIrSwitch().setVisibility(View.GONE);
					}
				} else {
					vpa.getImageIrSwitch().setVisibility(View.GONE);
				}
			}
		}

		// 如果旋转角度不一致或者分辨率有变化，则通知界面更新
		if (bCloseTransAndRecordForRotate || bGetSizeAgain || bAnywayRestartTransOrRecord) {
			BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 6100);
			DialogBroadCast.sendDialogBroadCast("mpu.video.preview.update.ui", mcu);
		}
	}
	
	public void showLastVideoOrPhotoThumbnail() {
		// The database query runs off the calling thread; an empty or null path posts nothing, and
		// the tools are closed in both cases.
		new Thread(() -> {
            StorageFileDBTools t = new StorageFileDBTools(helper);
            String filePth = t.queryLastVideoOrPhotoFilePath();
            Log.d(TAG, "filePth:" + filePth);
            if (! TextUtils.isEmpty(filePth)) {
                EventBusCustom.post(3210, filePth);
            }
            t.close();
        }).start();
	}
	
	private int currentZoomProgress;
	private int maxZoomProgress;
	
	/**
	 * Camera2 works on a fixed 0 to 100 scale; Camera1 uses the driver's own zoom steps. If
	 * Camera1 parameters are null, the earlier values stay.
	 */
	public synchronized void initZoomProgress() {
		try {
			if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				currentZoomProgress = ((int) Camera2Proxy.getInstance().getCurrentZoom());
				maxZoomProgress = 100;
			} else {
				CameraHolder cameraHolder = CameraHolder.getCameraHolder(mcu);
				Camera.Parameters cameraParameters = cameraHolder.getCameraParameters();
				if (cameraParameters == null) {
					return;
				}
				maxZoomProgress = cameraParameters.getMaxZoom();
				currentZoomProgress = cameraParameters.getZoom();
			}

			CameraParam cameraParam = mcu.getCameraParam();
			boolean bCustomFeature = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_CUSTOM_HANDLER_INIT_ZOOM_PROGRESS, false);
			if (bCustomFeature) {
				// 高录像分辨率下将最大缩放进度限制为0.8倍
				if (cameraParam.recordWidth > 2560 && cameraParam.recordHeight > 1440) {
					maxZoomProgress = (int) (maxZoomProgress * 0.8);
				}
			}
			Log.i(TAG, "initZoomProgress currentZoomProgress:" + currentZoomProgress + " maxZoomProgress:" + maxZoomProgress);
		} catch (Exception e) {
			Log.e(TAG, "initZoomProgress error:" + e.getMessage());
		}
	}
	
	public synchronized void addZoomProgress(int step) {
		try {
			// Clamped to 0 through max: with current 95, step 10 and max 100 the result is 100;
			// with current 3 and step -5 it is 0.
			currentZoomProgress += step;
			if (currentZoomProgress > maxZoomProgress) {	// 当前缩放进度带上步进值超出了最大缩放（放大）进度
				currentZoomProgress = maxZoomProgress;
			} else if (currentZoomProgress < 0) {			// 当前缩放进度带上步进值小于0，则强制为0
				currentZoomProgress = 0;
			}
			String zoomContent = "";
			
			if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				Camera2Proxy.getInstance().digitalZoom(currentZoomProgress);
                float mMaximumZoomLevel = Camera2Proxy.getInstance().getMaxZoom();
                // Maps progress linearly onto 1x through the maximum zoom level; with a maximum of
                // 8 and progress 50 of 100 this gives 4.5, shown as " x 4.5".
                float currentDigitalZoom = (mMaximumZoomLevel-1) * currentZoomProgress / maxZoomProgress + 1;
                zoomContent = " x " + (Math.round(currentDigitalZoom*10.0)/10.0);
			} else {
				// 设置缩放进度
				CameraHolder cameraHolder = CameraHolder.getCameraHolder(mcu);
				Camera.Parameters cameraParameters = cameraHolder.getCameraParameters();
				if (cameraParameters == null) {
					return;
				}
				cameraParameters.setZoom(currentZoomProgress);
				// 当前缩放值
				double currentZoom = (Math.round((cameraParameters.getZoomRatios().get(currentZoomProgress) / 100.0) * 10) / 10.0);
				// 得到自定义的缩放显示内容
				zoomContent = DeviceManager.getZoomContent(currentZoomProgress, currentZoom);
				// Parameters are applied only after the label has been computed; an exception from
				// either step skips the post below.
				cameraHolder.getCamera().setParameters(cameraParameters);
			}
			Log.d(TAG, "addZoomProgress currentZoomProgress:" + currentZoomProgress);
            // The label text is posted as event 3360 after each successful step.
            EventBusCustom.post(3360, zoomContent);
		} catch (Exception e) {
			Log.e(TAG, "addZoomProgress error:" + e.getMessage());
		}
	}
}
