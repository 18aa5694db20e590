/*
 * A bound service that can run a watchdog thread on request. Every 5 seconds the thread checks
 * whether MainService is running. If it is not, the thread relaunches SplashActivity: directly
 * below API 29, and through a one-shot alarm set 500 ms ahead from API 29 on. The binder's
 * startSubProcess and stopSubProcess, along with onDestroy, share mSubThread, where null means no
 * watchdog is running. stopSubProcess also stops the service and, 2 seconds later, kills the
 * process named "com.mivibex.mcu:sub".
 */
package com.mivibex.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.mcu.SplashActivity;
import com.mivibex.mcu.aidl.IMCUAidlInterface;

import java.util.List;

public class SubService extends Service {
    /**
     * Taken from the runtime class, so log lines carry the simple class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * One binder instance, created with the service, is handed to every client that binds.
     */
    private MyBinder mMyBinder = new MyBinder();
    /**
     * Set only by startSubProcess and cleared by stopSubProcess or onDestroy, so at most one
     * watchdog thread is created while this is non-null.
     */
    private Thread mSubThread;
    /**
     * The no-argument Handler attaches to the Looper of the thread that constructs the service,
     * which is the main thread, so the delayed kill in stopSubProcess runs there.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mMyBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "sub create done");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after its process is killed,
        // possibly with a null intent; nothing here reads the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "sub onDestroy");
        // Interrupting ends the loop. If the thread is asleep, sleep throws at once. If it is in
        // the service check, the interrupt flag stays set, so the next sleep throws and the loop
        // breaks.
        if (mSubThread != null) {
            mSubThread.interrupt();
            mSubThread = null;
        }
        super.onDestroy();
    }

    private class MyBinder extends IMCUAidlInterface.Stub {
        @Override
        public void saveCrashLog(String fileName, String content) throws RemoteException {

        }

        @Override
        public String getServiceName() throws RemoteException {
            // Returns the fully qualified class name, "com.mivibex.service.SubService".
            return SubService.class.getName();
        }

        @Override
        public boolean startSubProcess() throws RemoteException {
            Log.i(TAG, "startSubProcess");
            // Calling again while a thread exists starts nothing new and still returns true.
            if (mSubThread == null) {
                mSubThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                // Sleeping first means the first check happens 5 seconds after
                                // start, and each later check follows 5 seconds after the previous
                                // one ends.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                break;
                            }
                            // The check matches on the service's class name as a string, so
                            // renaming MainService would make this always report false.
                            boolean bMainService = BVCommonUtils.isRunService(SubService.this, "com.mivibex.service.MainService");
                            Log.i(TAG, "bMainService = " + bMainService);
                            if (!bMainService) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//android10不能后台启动界面
                                    Intent intentl = new Intent(getBaseContext(), SplashActivity.class);
                                    intentl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplication().startActivity(intentl);
                                } else {
                                    Intent intentl = new Intent(getApplicationContext(), SplashActivity.class);
                                    PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentl, Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                                    // The alarm fires once, 500 ms later, on wall-clock time
                                    // without waking the device. If MainService is still missing
                                    // at the next 5-second check, another alarm is set. Because
                                    // the PendingIntent matches the earlier one, AlarmManager
                                    // replaces the pending alarm instead of adding a second one.
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒后重启应用

                                }
                            }
                        }
                    }
                });
                mSubThread.start();
            }
            return true;
        }

        @Override
        public void stopSubProcess() throws RemoteException {
            Log.i(TAG, "stopSubProcess");
            // Does nothing unless startSubProcess has created a thread.
            if (mSubThread == null) {
                return;
            }
            mSubThread.interrupt();
            stopSelf();
            mSubThread = null;
            // After 2000 ms, scans the running processes, kills the first one whose name equals
            // "com.mivibex.mcu:sub", and stops scanning.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if(am != null){
                        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo info : pids) {
                            if (info != null) {
                                if (info.processName.equals("com.mivibex.mcu:sub")) {
                                    Log.i(TAG, "kill sub pid = " + info.pid);
                                    android.os.Process.killProcess(info.pid);
                                    break;
                                }
                            }
                        }
                    }
                }
            }, 2000);

        }
    }

}
