/*
 * Mutable configuration holder that groups server, video, system, OSD, storage, Wi-Fi, access
 * point and Bluetooth settings into inner classes with public fields. Each group is created when
 * the config is constructed, so a getter returns a usable object unless a setter replaced it with
 * null. Setters store the given reference as is. The inner classes are non-static, so outside code
 * must create them through an existing config, as in config.new VideoParam().
 */
package com.mivibex.config;

public class MCUTFConfig {
	/**
	 * version and bApply are plain public fields with no logic attached in this class.
	 */
	public int version;
	public boolean bApply;
	/**
	 * Fields start at Java defaults (null strings, 0 ints, false flags) until a caller fills them
	 * in; the same holds for every group below.
	 */
	public class ServerParam {

		public String szServerAddr;
		public String szUserName;
		public int iServerPort;
		public boolean bVideoTran;
		public boolean bAudioTran;
		public boolean bGPSTran;
		public String szChannelName;
		public String szDeviceName;
	}
	  public class VideoParam
	  {
	    public int iHeight;
	    public int iWidth;
	    public int iBitrate;
	    public int iFramerate;
	  }

	  public class SystemParam
	  {
	    public boolean bStartUp;
	    public boolean bAutoRecord;
	    public boolean bAutoLogin;
	    public boolean bScreenOn;
	    public int iLanguage;
	  }

  public class OSDParam
  {
    public String szCustomTextVideo;
    public String szCustomTextPhoto;
    public int iOSDVideoEnable;
    public int iOSDPhotoEnable;
  }

  /**
   * Distinct powers of two, so they can be combined with bitwise OR and tested with AND; for
   * example, OSD_TIME | OSD_GPS is 5, and 5 & OSD_TEXT is 0.
   */
  public static final int OSD_TIME = 1;
  public static final int OSD_TEXT = 2;
  public static final int OSD_GPS = 4;
  public static final int OSD_CHANNEL = 8;
  public static final int OSD_ZFY_INFO = 16;

  public class StorageParam
  {
    public int iStorageSegmentTime;
    public int iPreRecordTime;
    public int iPostRecordTime;
    public boolean bCycleRecord;
    public int iPictureQuality;
  }

  
  public class WifiParam
  {
    public String szMode;
    public String szSSID;
	public String szPassword;
    public int iSecurityType;
  }

  public class ApParam
  {
    public String szSSID;
	public String szPassword;
  }

  public class BluetoothParam
  {
    public String szBluetoothName;
    public String szBluetoothMac;
  }
  
	/**
	 * Each group is created here because an inner class instance needs this enclosing object.
	 */
	private ServerParam serverParam = new ServerParam();
	private VideoParam videoParam = new VideoParam();
	private SystemParam systemParam = new SystemParam();
	private OSDParam osdParam = new OSDParam();
	private StorageParam storageParam = new StorageParam();
	private WifiParam wifiParam = new WifiParam();
	private ApParam apParam = new ApParam();
	private BluetoothParam bluetoothParam = new BluetoothParam();
	
	/**
	 * Getters return the live object, so changing its fields changes this config directly.
	 */
	public ServerParam getServerParam() {
		return serverParam;
	}

	/**
	 * Replaces the whole group; the old object is no longer reachable through this config.
	 */
	public void setServerParam(ServerParam serverParam) {
		this.serverParam = serverParam;
	}

	public VideoParam getVideoParam() {
		return videoParam;
	}

	public void setVideoParam(VideoParam videoParam) {
		this.videoParam = videoParam;
	}

	public SystemParam getSystemParam() {
		return systemParam;
	}

	public void setSystemParam(SystemParam systemParam) {
		this.systemParam = systemParam;
	}

	public OSDParam getOsdParam() {
		return osdParam;
	}

	public void setOsdParam(OSDParam osdParam) {
		this.osdParam = osdParam;
	}

	public StorageParam getStorageParam() {
		return storageParam;
	}

	public void setStorageParam(StorageParam storageParam) {
		this.storageParam = storageParam;
	}

	public WifiParam getWifiParam() {
		return wifiParam;
	}

	public void setWifiParam(WifiParam wifiParam) {
		this.wifiParam = wifiParam;
	}

	public ApParam getApParam() {
		return apParam;
	}

	public void setApParam(ApParam apParam) {
		this.apParam = apParam;
	}

	public BluetoothParam getBluetoothParam() {
		return bluetoothParam;
	}

	public void setBluetoothParam(BluetoothParam bluetoothParam) {
		this.bluetoothParam = bluetoothParam;
	}

}
