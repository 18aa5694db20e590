package android.app;

public class MeigCustomManager {

	public static final int IR_CUT_MODE_COAST = 0;
	public static final int IR_CUT_MODE_REVERSE = 1;
	public static final int IR_CUT_MODE_FORWARD = 2;
	public static final int IR_CUT_MODE_BRADE = 3;

	public static final int LED_COLOR_RED = 0;
	public static final int LED_COLOR_GREEN = 1;
	public static final int LED_COLOR_YELLOW = 2;
	public static final int LED_COLOR_BLUE = 3;
	/**
	 * Equals the count of color indices 0 to 3 above, so a valid color index is below this value.
	 */
	public static final int LED_MAX_NUM = 4;

	/**
	 * Shares its value with LED_MAX_NUM, one past the last color index.
	 */
	public static final int LED_POWER_RED = 4;

	public static final int LOCATION_MODE_GPS = 0;
	public static final int LOCATION_MODE_GPS_BD = 1;

	/**
	 * These values start at 101, clear of the LED index and IR-cut mode ranges.
	 */
	public static final int LED_INFRARED_LAMP = 101;
	public static final int LED_FLASHLIGHT = 102;
	public static final int IR_CUT = 103;

	public MeigCustomManager() {
	}

	public void test() {
	}

	public boolean installApkIgnoreUsers(String filepath) {
		return false;
	}

	public int getBatteryVoltage() {
		return -1;
	}

	public int getSubBatteryVoltage() {
		return -1;
	}

	public void gotoSleep() {
	}

	public void screenOn() {
	}

	public void screenOff() {
	}

	public void powerOff() {
	}

	public void writeDeviceSN(String sn) {
	}

	public String readDeviceSN() {
		return "";
	}

	public void setIRCutMode(int mode) {
	}

	public void setIRBrightness(int brightness) {
	}

	public void setKickState(int state) {
	}

	public void turnOnLed(int led_idx) {
	}

	public void turnOffLed(int led_idx) {
	}

	public boolean getDropdownMenuStatus() {
		return false;
	}

	public void setDropdownMenuEnable(boolean flag) {

	}

	/**
	 * -1 matches neither LOCATION_MODE constant.
	 */
	public int getLocationMode() {
		return -1;
	}

	public void setLocationMode(int mode) {
	}

	public void doMasterClear() {
	}

	public void doFormatSD() {
	}

	public boolean getMassStorageStatus() {
		return false;
	}

	public void setMassStorageEnable(boolean flag) {
	}

	public void turnOnFlashlight() {

	}

	public void turnOffFlashlight() {

	}

}
