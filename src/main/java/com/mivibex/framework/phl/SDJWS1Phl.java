/*
 * Device profile for the SDJW-S1 model that turns framework actions into hardware broadcasts. init
 * maps system actions to broadcast action names. The LED and IR methods send intents carrying an
 * "open" extra, plus a property broadcast that switches the sensor between black-and-white and
 * colour. openAutoIR opens the light sensor node and starts a polling thread that reads a light
 * value about once a second and switches IR with hysteresis. closeAutoIR clears AUTO_IRCUT to end
 * that loop and forces IR off. LightIRFlag, AUTO_IRCUT and autoIrGen are shared between the
 * caller's thread and the polling thread.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class SDJWS1Phl extends IPhl implements ICameraFeature
{
    private String TAG = "SDJWS1Phl";
	
	private Context mContext;
	private MCUApplication mcu;
	
	private String ACTION_RAYLED = "lolaage.rayled.set";
	private String ACTION_IRLED = "lolaage.ir.led";
	private String ACTION_IRCUT = "lolaage.ircut.switch";
	
	private static final String ACTION_TAKE_PICTURE_UP = "lolaage.take.picture.up";
    private static final String ACTION_TAKE_PICTURE_DOWN = "lolaage.take.picture.down";
    private static final String ACTION_AUDIO_UP = "lolaage.audio.up";
    private static final String ACTION_AUDIO_DOWN = "lolaage.audio.down";
    private static final String ACTION_SOS_UP = "lolaage.sos.up";
    private static final String ACTION_SOS_DOWN = "lolaage.sos.down";
    private static final String ACTION_VIDEO_UP = "lolaage.video.up";
    private static final String ACTION_VIDEO_DOWN = "lolaage.video.down";
    private static final String ACTION_PTT_UP = "lolaage.ptt.up";
    private static final String ACTION_PTT_DOWN = "lolaage.ptt.down";
    private static final String ACTION_VOLUME_UP = "lolaage.volume.up";
    private static final String ACTION_VOLUME_DOWN = "lolaage.volume.down";
    private static final String ACTION_LIGHT_UP = "lolaage.light.up";
    private static final String ACTION_LIGHT_DOWN = "lolaage.light.down";
	
    /**
     * True while the auto IR loop has switched IR on. Only that loop and closeAutoIR set it, so
     * direct openIRCUT or closeIRCUT calls leave it unchanged.
     */
    private boolean LightIRFlag = false;
	
    /**
     * Read by the polling thread on every pass; clearing it ends the loop within about one sleep
     * of a second.
     */
    public volatile boolean AUTO_IRCUT = false;
    /**
     * Incremented by each AutoIrCut call; a loop whose captured value no longer matches exits, so
     * only the newest thread keeps switching IR.
     */
    private volatile int autoIrGen;
    /**
     * Remembers the last laser state sent, since closeLED does nothing and the laser is switched
     * off by a second openLED(4, 1).
     */
    private boolean laserFlag = false;
    /**
     * Hysteresis band: IR turns on below 60 and off above 180, and a reading from 60 to 180 keeps
     * the current state.
     */
    private int lowValue = 60;
    private int highValue = 180;
    
    /**
     * Sysfs nodes for the light sensor: the open and close nodes are only read and their content
     * is ignored, while value supplies the reading.
     */
    private String spc_open = "/sys/kernel/spc/spc_r/open";
    private String spc_value = "/sys/kernel/spc/spc_r/value";
    private String spc_close = "/sys/kernel/spc/spc_r/close";
    
	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("SDJW-S1");
	}
	
	@Override
	public void init(Context context)
	{
		this.mContext = context;
		// The cast requires the application object to be an MCUApplication; the polling loop uses
		// it to learn which camera API is in use.
		mcu = (MCUApplication)context.getApplicationContext();
		pttHdxEnable = true;
		displayScale = "4/3";
		floatingFunction = false;
		startActivity = 1;
		
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), ACTION_TAKE_PICTURE_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), ACTION_AUDIO_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), ACTION_SOS_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), ACTION_VIDEO_UP));
		// PTT start is bound to the down action and PTT end to the up action, while the other
		// buttons above bind only their up action.
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_PTT_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_PTT_UP));
	    
		// The volume-up and light-up broadcasts become LED controls with ids 4 and 5 and value 1,
		// exactly the pairs openLED acts on, so they reach the laser toggle and the flash helper.
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(4, 1)), ACTION_VOLUME_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 1)), ACTION_LIGHT_UP));
	}
	

	
	@Override
	public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
		// Keys not named here fall back to the interface default with def.
		if(key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION)
			return (T) Integer.valueOf(0);
		else if( key==KEY_SUPPORT_IRCUT )
			return (T) Boolean.valueOf(true);
		else if( key==KEY_SUPPORT_AUTO_IRCUT )
			return (T) Boolean.valueOf(true);
		else
			return ICameraFeature.super.getCameraGlobalFeature(key,  def);
	}
	

	@Override
	public void openLED(int id, int val)
	{
		// Any val other than 1, and any id other than 4 or 5, is ignored. For id 4 the first call
		// sends 1 and flips laserFlag to true, and the next sends 0 and flips it back.
		if(val == 1){
			if(id == 4){
				if (laserFlag) {
					sendBroadcast(ACTION_RAYLED,0);
				} else {
					sendBroadcast(ACTION_RAYLED,1);
				}
				laserFlag = !laserFlag;
			} else if(id == 5){
				FlashUtils.getInstance(mContext).setFlashModel();
			}
		} 	
	}
	@Override
	public void closeLED(int id) {
		
	}

	@Override
	public void exitAppCloseLed() {
		
	}
	@Override
	public void openIRCUT() {
		// The IR-cut switch, the IR LED and black-and-white mode are set in that order; closeIRCUT
		// sends the same three with the opposite values.
		sendBroadcast(ACTION_IRCUT, 1);
		sendBroadcast(ACTION_IRLED, 1);
		blackWhiteMode("1");
	}
	@Override
	public void closeIRCUT() {
		sendBroadcast(ACTION_IRCUT, 0);
		sendBroadcast(ACTION_IRLED, 0);
		blackWhiteMode("0");
	}
	@Override
	public void openAutoIR() {
		// The sensor node is opened and AUTO_IRCUT set before the loop starts, because the loop
		// exits at once while AUTO_IRCUT is false.
		regSensor();
		AUTO_IRCUT = true;
		AutoIrCut();
	}
	@Override
	public void closeAutoIR() {
		// IR is forced off and LightIRFlag cleared even if the polling thread has not yet seen
		// AUTO_IRCUT go false, so that thread may still finish one pass.
		unRegSensor();
		AUTO_IRCUT = false;
		closeIRCUT();
		LightIRFlag = false;
	}
	
	/**
	 * Public so the same intent shape can be sent from outside; the receiver reads the int extra
	 * "open", which this class sets to 1 for on and 0 for off.
	 */
	public void sendBroadcast(String action,int open) {
		Intent intent = new Intent();
		intent.setPackage("com.pri.factorytest");
		//=0x01000000：同时投递给后台接收者
		intent.addFlags(16777216);
		intent.setAction(action);
		intent.putExtra("open", open);
		mContext.sendBroadcast(intent);
	}
	/**
	 * 红黑白设置
	 * @param mode 1：黑白   0：彩色
	 */
	private void blackWhiteMode(String mode){
		// Sets a system property through the receiver package rather than directly; mode is passed
		// as text, "1" or "0".
		Intent intent = new Intent();
		intent.setPackage("com.pri.factorytest");
		intent.setAction("com.lxy.set.prop");
		intent.putExtra("key", "sys.debug.bw.sensormode");
		intent.putExtra("value", mode);
		mContext.sendBroadcast(intent);
	}
	private void regSensor()
	{
		try {
			Log.i(TAG, "regSensor ");
			// readFile already catches read errors and returns "-1", so this catch only covers
			// what escapes it.
			readFile(spc_open);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void unRegSensor()
	{
		try 
		{
			Log.i(TAG, "unRegSensor");
			readFile(spc_close);
		} 
		catch (Exception e) 
		{
			Log.i(TAG, "unRegSensor err 1");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the file's first line, "-1" when the file is missing or reading fails, and null when
	 * the file is empty, because readLine returns null at end of stream.
	 */
	private String readFile(String path) {
		File file = new File(path);
		
		if(file.exists()){
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				return br.readLine();
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			}
		}else{
			return "-1";
		}
	}
	
	
	private void AutoIrCut()
	{
		// Each call starts a new thread that polls about once per second for as long as AUTO_IRCUT
		// stays true and no later call has started another.
		final int gen = ++autoIrGen;
		new Thread(new Runnable()
		{

			@Override
			public void run() 
			{
				while(AUTO_IRCUT && gen == autoIrGen) 
				{
					try 
					{
						// A zero open count on whichever camera API is in use means no camera is
						// open. The loop then switches IR off once if it had turned it on, and
						// skips reading the sensor.
						if(mcu.getMcuShareDate().isbWhetherUserCamera2()&& Camera2Proxy.getInstance().getCount()==0 || !mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount()==0)
						{
							if( LightIRFlag )
							{
								Log.i(TAG, "Camera not Open, closeIRCUT");
								closeIRCUT();
								LightIRFlag = false;
							}
							Thread.sleep( 1000 );
							continue;
						}
						
						
						//=需要一个全局变量，来保存IRCUT的当前状态   默认是false
						int val;
						try
						{
							// Integer.parseInt throws NumberFormatException for null or
							// non-numeric text, so an empty value file or a bad reading skips the
							// pass. A missing file yields "-1", which parses to -1 and, being
							// below 60, counts as dark.
							val = Integer.parseInt(readFile(spc_value));
						}
						catch (NumberFormatException e)
						{
							Thread.sleep(1000);
							continue;
						}
						Log.i(TAG, "光感值：" + val);			
						//=判断红外是否打开
						if( !LightIRFlag )
						{
							//=当前值小于阈值，则打开
							if(val < lowValue)
							{
								openIRCUT();
								LightIRFlag = true;
							}
						}
						else
						{
							//=当前值大于阈值，则关闭
							if(val > highValue)
							{
								closeIRCUT();
								LightIRFlag = false;
							}
						}
					
						Thread.sleep(1000);		
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
