/*
 * Manages the accelerometer, ambient light and pressure sensors through one shared listener, with
 * static flags that stop any sensor being registered twice. init registers pressure when a feature
 * flag allows it, delayInit registers the accelerometer, and light is registered on demand either
 * as a platform sensor or as a polling thread that delegates to a device feature hook.
 * Accelerometer samples drive crash detection, which can raise an alarm and start or mark a
 * recording. Light readings switch the IR-cut filter with separate on and off thresholds, and
 * pressure readings become an altitude that triggers a height alarm and a broadcast. deinit
 * unregisters everything and stops the polling thread.
 */
package com.mivibex.framework.system;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

public class CSensor implements IUnit{

	public static final String TAG = "CSensor";
	private static SensorManager mSensorManager;
	private static MySensorEventListener mMySensorEventListener;
	private Sensor accelerometerSensor;
	private static boolean isRegisterAcceleration;
	private Sensor pressureSensor;
	private static boolean isRegisterPressure;

	private Sensor lightSensor; // 光线传感器
	private static boolean isRegisterLight;// 是否已经注册，防止重复注册

	/**
	 * Static and 0 until registerLightSensor stores the caller's thresholds on the platform-sensor
	 * path.
	 */
	private static int minLight = 0;//低于该光照度时打开IRCUT
	private static int maxLight = 0;//高于该光照度时关闭IRCUT
	private float lightValue = 0;//环境光亮度

	public float getLightValue() {
		return lightValue;
	}

	private Context context;
	private MCUApplication mcu;
	private MPUApplication mpu;

	@Override
	public int init(Context context) {
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		mpu = mcu.getMPUApplication();
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mMySensorEventListener = new MySensorEventListener();  // 注册一个监听器
		registerPressureSensors();
		return 0;
	}

	//传感器相关变量
	private Camera camera;
	private CustomReadLightThread customReadLightThread = null;
	//用于计算碰撞事件加速度值的变量
	private float[] gravity = new float[3];
	/**
	 * Time in milliseconds of the last accepted crash; it keeps a second crash within 2000 ms from
	 * firing again.
	 */
	private long lastImpactTime = 0;
	/**
	 * The previous sample's linear acceleration, kept so that jerk can be computed from two
	 * samples in a row.
	 */
	private float[] lastLinear = new float[3];

    // 自定义读取环境光传感器的线程
	class CustomReadLightThread extends Thread {
		/**
		 * Used as seconds between polls, since run() sleeps samplingPeriod * 1000 ms.
		 */
		private final int samplingPeriod;
		private final int maxLight;
		private final int minLight;
		public volatile boolean runningFlag = true;
		public CustomReadLightThread(int samplingPeriod, int maxLight, int minLight){
			this.samplingPeriod = samplingPeriod;
			this.maxLight = maxLight;
			this.minLight = minLight;
		}

		@Override
		public void run(){
			// The flag is checked only at the top of the loop, so after a stop request one more
			// hook call or sleep can still finish. Exceptions, including an interrupt during
			// sleep, are printed and the loop goes on.
			while(runningFlag){
				try{
					DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR, samplingPeriod, maxLight, minLight);
					Thread.sleep((long)samplingPeriod * 1000);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	//============================================== SensorEventListener ==============================================
	
	private class MySensorEventListener implements SensorEventListener {
		/**
		 * Stays 0.0 until the first 20-sample window ends, which skips the height check on that
		 * first window.
		 */
		private double altitude = 0.0; //气压计算高度值
		private double pressure = 0.0; //气压数据更新计数
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER://加速度传感器
					DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PROCESS_ACCELEROMETER_SENSOR, event);
					doAcceleration(event);
					break;
			case Sensor.TYPE_LIGHT://光线传感器
					// Stored before the hook runs, so getLightValue reflects the latest reading
					// even when the hook handles it.
					lightValue = event.values[0];
					if(!DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PROCESS_LIGHT_SENSOR, event)){
						commonLightSensor(event);
					}
				break;
			case Sensor.TYPE_PRESSURE:
					// The reading is rounded to three decimals and compared with 1013.25, so a
					// reading of exactly 1013.25 gives 1 - 1^k = 0 and an altitude of 0. After
					// scaling, a change of more than 20 between windows of 20 samples speaks the
					// alarm and sends an event, then the new altitude and raw pressure are
					// broadcast.
					double tempMeter =  1- Math.pow((Math.round(event.values[0] * 1000.0)/1000.0)/1013.25, 0.00019029495718363463);//压力
					tempMeter *= 44330000;//高度
					pressure++;
					//20次更新一次数据
					if(pressure == 20){
						//高度变化超过20时报警
						if(altitude != 0.0 && Math.abs(tempMeter - altitude) > 20) {
							TTSManager.speak(context, "登高报警");
							Utils.sendEventSource(context, 4121, 0);
						}

						altitude = tempMeter;
						pressure = 0;
						Intent intent = new Intent();
						intent.putExtra("altitude", altitude);
						intent.putExtra("pressure", event.values[0]);
						intent.setAction("mcu.sensor.pressure");
						context.sendBroadcast(intent);
					}
					break;
			default:
				break;
			}

		}

	}

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public int deinit(Context context) {
		unregisterListener();
		stopCustomReadLightThread();
		return 0;
	}

	/** 启动加速度传感器 */
	@Override
	public void delayInit(Context context) {
		// The accelerometer is registered here rather than in init, so crash detection starts only
		// after this delayed step.
		registerAccelerationSensors();
	}
	
	/**
	 * 是否支持传感器
	 *
	 * @param sensor
	 *            传入传感器类型 Sensor.TYPE_LIGHT 光线传感器
	 */
	public boolean isSupportSensor(int sensor) {
		// Overwrites the shared static manager as a side effect, which the registration methods
		// then use.
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null && mSensorManager.getDefaultSensor(sensor) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 注册光线传感器
	 * @param samplingPeriod
	 * @param maxLight
	 * @param minLight
	 */
	public void registerLightSensor(int samplingPeriod, int maxLight, int minLight) {
		// Registers only when the night-vision index is 0. On the thread path the thresholds go to
		// the thread; on the other path they become the static thresholds, and samplingPeriod is
		// passed on as the registerListener delay argument.
		if(mpu.getMpuShareDate().getNightVisionIndex() == 0) {
			Log.i(TAG, "光线传感器注册");
			if(DeviceManager.getOtherGlobalFeature(com.mivibex.framework.features.IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD, false)){
				if(customReadLightThread == null) {
					customReadLightThread = new CustomReadLightThread(samplingPeriod, maxLight, minLight);
					customReadLightThread.start();
				}
			}else{
				CSensor.maxLight = maxLight;
				CSensor.minLight = minLight;
				registerLightSensor(samplingPeriod);
			}
		}
	}
	
	/**
	 * 注册传感器
	 */
	public void registerAccelerationSensors() {
		// Registers when the always-on flag is set or crash detection is not 0, at the game rate,
		// which is faster than the normal rate used for pressure.
		if((DeviceManager.getOtherGlobalFeature(com.mivibex.framework.features.IOtherFeature.KEY_ACCELEROMETER_SENSOR_REGISTERED, false))
				|| (mcu.getMcuShareDate().getAlarmTypeEntity().crashDetection != 0)){
			registerAccelerationSensors(SensorManager.SENSOR_DELAY_GAME);
		}
	}

	private void registerPressureSensors() {
		if((DeviceManager.getOtherGlobalFeature(com.mivibex.framework.features.IOtherFeature.KEY_PRESSURE_SENSOR_REGISTERED,
				false))){
			registerPressureSensors(SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	/**
	 * 注册光线传感器
	 *
	 * @param type
	 *            传入传感器模式 SensorManager.SENSOR_DELAY_FASTEST（最快）
	 *           SensorManager.SENSOR_DELAY_GAME（游戏）
	 *           SensorManager.SENSOR_DELAY_NORMAL（普通）
	 *           SensorManager.SENSOR_DELAY_UI（手机）
	 */
	private void registerLightSensor(int type) {
		// The flag becomes true only when the sensor exists, so on a device without one every call
		// looks it up again.
		if (!isRegisterLight) {
			lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (lightSensor != null) {// 注册
				Log.i(TAG,"注册光线传感器");
				isRegisterLight = true;
				mSensorManager.registerListener(mMySensorEventListener, lightSensor, type);
			}else {
				Log.i(TAG,"设备无光线传感器");
			}
		}
	}

	/**
	 * 注册加速度传感器（不开放）
	 *
	 * @param type
	 *            传入传感器模式 SensorManager.SENSOR_DELAY_FASTEST（最快）
	 *           SensorManager.SENSOR_DELAY_GAME（游戏）
	 *           SensorManager.SENSOR_DELAY_NORMAL（普通）
	 *           SensorManager.SENSOR_DELAY_UI（手机）
	 */
	private void registerAccelerationSensors(int type) {
		if (!isRegisterAcceleration) {
			accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometerSensor != null) {// 注册
				Log.i(TAG,"注册加速度传感器");
				isRegisterAcceleration = true;
				mSensorManager.registerListener(mMySensorEventListener, accelerometerSensor, type);
			}else {
				Log.i(TAG,"设备无加速度传感器");
			}
		}
	}

	/**
	 * 注册压力传感器（不开放）
	 *
	 * @param type
	 *            传入传感器模式 SensorManager.SENSOR_DELAY_FASTEST（最快）
	 *           SensorManager.SENSOR_DELAY_GAME（游戏）
	 *           SensorManager.SENSOR_DELAY_NORMAL（普通）
	 *           SensorManager.SENSOR_DELAY_UI（手机）
	 */
	private void registerPressureSensors(int type) {
		if (!isRegisterPressure) {
			pressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			if (pressureSensor != null) {// 注册
				Log.i(TAG,"注册气压传感器");
				isRegisterPressure = true;
				mSensorManager.registerListener(mMySensorEventListener, pressureSensor, type);
			}else {
				Log.i(TAG,"设备无气压传感器");
			}
		}
	}
	
	/**
	 * Unregisters the listener from all sensors at once and clears the three flags so later calls
	 * can register again.
	 */
	private void unregisterListener(){
		try {
			if (mSensorManager != null && mMySensorEventListener != null ) {
				mSensorManager.unregisterListener(mMySensorEventListener);
				isRegisterLight = false;
				isRegisterAcceleration = false;
				isRegisterPressure = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//仅用于注销光线传感器
	public void unregisterLightListener(){
		// Removes only the light sensor, so the accelerometer and pressure sensor keep delivering,
		// and the polling thread is stopped as well.
		try {
			if (mSensorManager != null && mMySensorEventListener != null ) {
				mSensorManager.unregisterListener(mMySensorEventListener, lightSensor);
				isRegisterLight = false;
			}
			stopCustomReadLightThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopCustomReadLightThread(){
		// The thread is neither interrupted nor joined; it exits after its current sleep, and a
		// new one can be created at once because the reference is cleared.
		if(customReadLightThread != null){
			customReadLightThread.runningFlag = false;
			customReadLightThread = null;
		}
	}


	public void unregisterAccelerometerListener() {
         //如果需要保持常开加速度传感器，则不注销
		if(DeviceManager.getOtherGlobalFeature(com.mivibex.framework.features.IOtherFeature.KEY_ACCELEROMETER_SENSOR_REGISTERED,
				false)){
			// With the always-on flag set, the accelerometer stays registered so crash detection
			// keeps running.
			return;
		}
		try {
			if (mSensorManager != null && mMySensorEventListener != null && isRegisterAcceleration) {// 解注册
				Log.i(TAG,"注销加速度传感器");
				mSensorManager.unregisterListener(mMySensorEventListener, accelerometerSensor);
				isRegisterAcceleration = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A low-pass filter with weight 0.8 tracks gravity, and the rest of each reading is linear
	 * acceleration. Gravity starts at zero, so at rest with z = 9.8 the first sample gives gravity
	 * 1.96, linear 7.84 and jerk 7.84 from a zero previous value. The first samples after
	 * registration therefore look like strong motion.
	 */
	private void doAcceleration(SensorEvent event)
	{
		// 低通滤波器
		gravity[0] = gravity[0] * 0.8f + event.values[0] * 0.19999999f;
		gravity[1] = gravity[1] * 0.8f + event.values[1] * 0.19999999f;
		gravity[2] = gravity[2] * 0.8f + event.values[2] * 0.19999999f; //重力加速度

		// tri-axial自然震动分离
		float [] linear = new float[3];
		linear[0] = event.values[0] - gravity[0];
		linear[1] = event.values[1] - gravity[1];
		linear[2] = event.values[2] - gravity[2];
		// The same threshold is applied to both the linear magnitude and the jerk, so a crash
		// needs both a large force and a sudden change.
		double linearMagnitude = Math.sqrt(linear[0]*linear[0] + linear[1]*linear[1] + linear[2]*linear[2]);

		// 计算 jerk of linear acceleration（急动度，线性加速度变化率）
		double jerkMagnitude = Math.sqrt((linear[0]-lastLinear[0])*(linear[0]-lastLinear[0])
				+ (linear[1]-lastLinear[1])*(linear[1]-lastLinear[1])
				+ (linear[2]-lastLinear[2])*(linear[2]-lastLinear[2]));
		lastLinear[0] = linear[0];
		lastLinear[1] = linear[1];
		lastLinear[2] = linear[2];

		//判断是否超过碰撞阈值
		AlarmTypeEntity alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();
		// The threshold comes from the sensitivity level in the shared alarm settings, which are
		// read again on every sample.
		double crashThreshold = AlarmTypeEntity.getCrashThreshold(alarmTypeEntity.crashDetectionSensitivityLevel);
		if (jerkMagnitude > crashThreshold && linearMagnitude > crashThreshold) {
			long engTime = System.currentTimeMillis();
			if (engTime - lastImpactTime > 2000){
				lastImpactTime = engTime;
				Log.w(TAG, "Detection! jerkMagnitude = " + jerkMagnitude + ", linearMagnitude = " + linearMagnitude);
				// A crashDetection value of 1 also raises the emergency alarm; other values that
				// allow alarms only send the event source.
				if(AlarmTypeEntity.allowActionAlarm(alarmTypeEntity.crashDetection)){
					if(alarmTypeEntity.crashDetection == 1) {
						EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.EMERGENCY_ALARM, 0);
					}
					Utils.sendEventSource(mcu, 4119, 0);
				}
				if(AlarmTypeEntity.allowActionRecord(alarmTypeEntity.crashDetection)) {
					BVLog.Info(BVLog.MessageType.ACTION, "Crash Detection Record");
					Log.i(TAG, "Crash Detection Record");
					int delayTime = 0;
					// When audio mode is on, StorageMgr.isAudio() is called and the recording
					// start is delayed by 1000 ms.
					if (mpu.getMpuShareDate().isAudio()) {
						StorageMgr.getInst().isAudio();
						delayTime = 1 * 1000;
					}
					// If a recording is already running, it is only marked once; otherwise the
					// mark is set and recording starts on the main thread after the delay.
					if (mpu.getMpuShareDate().isRecord()) {
						if (!mpu.getStorageFileMark()) {
							StorageMgr.getInst().isMarkFile();
						}
					} else {
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
								mpu.setStorageFileMark(true);
                                StorageMgr.getInst().isRecord();
						}, delayTime);
					}
				}
			} else {
				Log.d(TAG, "碰撞防抖过滤.");
			}
		}
	}

	private void commonLightSensor(SensorEvent event){
               //摄像头全部关闭时，不做光线强度判断
				if(mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() == 0
				|| !mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(context).getCount() == 0){
					// When no camera is open, the filter is closed if the color effect is on, and
					// thresholds are ignored.
					if(PhlMgr.getInst().isOpenColorEffect()){
						Log.i(TAG,"Camera not Open, closeIRCUT");
						PhlMgr.getmPhl().closeIRCUT();
					}
					return;
				}
				float value = event.values[0];
				// A device hook that returns true takes over all further light handling.
				if(DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_COMMON_PROCESS_LIGHT_SENSOR, value)){
					return;
				}

				try {
					// The two thresholds form a dead band: with min 10 and max 50, a reading of 5
					// opens the filter, 60 closes it, and 30 leaves it as it is.
					if (value < minLight && !PhlMgr.getInst().isOpenColorEffect()) {
						Log.i(TAG,"openIRCUT");
						PhlMgr.getmPhl().openIRCUT();
					}

					if (value > maxLight && PhlMgr.getInst().isOpenColorEffect()) {
						Log.i(TAG,"closeIRCUT");
						PhlMgr.getmPhl().closeIRCUT();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void initOrientation(){
		// Delegates to the device camera-feature hook with argument 0.
		DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_INIT_CAM1_ORIENTATION, 0);
	}

}
