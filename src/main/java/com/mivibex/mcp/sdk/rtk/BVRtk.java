/*
 * Drives a GNSS receiver on a serial port and feeds it NTRIP corrections. One shared instance
 * opens the port in initRTK. A reader task parses NMEA GGA and RMC lines into one reused
 * LocationEntity and hands it to the LocationCB on each valid RMC line. A valid GGA fix is kept in
 * lastGpsStr, and the first one that arrives with no client starts a GetDataSocket. That client
 * polls the string to upload positions and writes correction bytes back through write. On three
 * listed models, setContext also powers the module through a device node and starts a watchdog
 * that reopens the port and drops the client when data stops.
 */
package com.mivibex.mcp.sdk.rtk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivibex.control.SerialPort;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BVRtk {

    /**
     * Static, so setPath and the model check in otherCustom change it for every later initRTK and
     * startReadThread.
     */
    private static String DEV_PATH = "/dev/ttyS1";
    private static int BAUD_RATE = 115200;
    public static final String DEV_PATH_N112 = "/dev/ttyXRM1";

    private String TAG = getClass().getSimpleName();
    private Context context;
    private SerialPort sp;
    private LocationCB locationCB;
    /**
     * Bound to the main looper; reStart uses it to delay reopening the port by one second.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean debug = false;
    private FileOutputStream mOutputStream = null;
    private FileInputStream mInputStream = null;
    private DataInputStream dataInputStream = null;
    private GetDataSocket dataSocket;
    /**
     * Runs the serial reader and every GetDataSocket. A cached pool starts a new thread when none
     * is idle, so a blocked reader does not hold up the NTRIP client.
     */
    private final ExecutorService fixedThreadPool = Executors.newCachedThreadPool();
    /**
     * One object is reused for every update. GGA lines fill position, satellite count and fix
     * quality, and RMC lines add speed, heading and time, so the callback always receives the same
     * instance carrying the latest value of each field.
     */
    private LocationEntity customLocationEntity = new LocationEntity();

    private static BVRtk mBVRtk;
    private static final String DEV_PATH_POWER = "/dev/gnss_module";

    private ReadThread mReadThread;

    /**
     * Lazily creates the shared instance; GetDataSocket reaches the same object here to read the
     * last fix and forward corrections.
     */
    public static BVRtk getInstance() {
        if (mBVRtk == null) {
            mBVRtk = new BVRtk();
        }
        return mBVRtk;
    }

    /**
     * Call this before anything else. otherCustom may switch the port path and power the module
     * before initRTK opens the port, and the context is later used for toasts and for each
     * GetDataSocket.
     */
    public void setContext(Context context, LocationCB locationCB) {
        this.context = context;
        this.locationCB = locationCB;

        otherCustom();
        initRTK();
    }

    /**
     * Only stores values in GetDataSocket's static fields, which take effect when the next client
     * builds its request. connectNtripServer refuses to connect while ip is empty or port is 0.
     */
    public void setParams(String ip, int port, String username, String password, String mountPoint) {
        GetDataSocket.ip = ip;
        GetDataSocket.port = port;
        GetDataSocket.username = username;
        GetDataSocket.password = password;
        GetDataSocket.mountPoint = mountPoint;
    }

    /**
     * Closes the port at once and reopens it one second later on the main thread; because closeRTK
     * clears mReadThread, initRTK starts a fresh reader.
     */
    public void reStart() {
        closeRTK();
        mHandler.postDelayed(this::initRTK, 1000);
    }

    /**
     * Takes effect at the next initRTK; on the model that otherCustom remaps, a path set before
     * setContext is overwritten.
     */
    public void setPath(String path) {
        DEV_PATH = path;
    }

    /**
     * Writes v between two reads of the node so the log shows the value before and after; the
     * write result is not checked.
     */
    public void openPower(String path, String v) {
        String power = readDeviceNode(path);
        Log.i(TAG, "power = " + power);
        writeDeviceNode(path, v);
        power = readDeviceNode(path);
        Log.i(TAG, "power2 = " + power);
    }

    /**
     * Acts only on three listed models: one of them uses a different serial path, all get the
     * power node set to 1, and the watchdog thread starts. Any failure is logged, and setContext
     * still calls initRTK afterwards.
     */
    private void otherCustom() {
        try {
            String power;
            if (Build.MODEL.equals("BV-N112R")
                    || Build.MODEL.equals("BD311R")
                    || Build.MODEL.equals("BD311RX")) {
                if (Build.MODEL.equals("BV-N112R")) {
                    DEV_PATH = DEV_PATH_N112;
                }

                power = readDeviceNode(DEV_PATH_POWER);
                Log.i(TAG, "power = " + power);
                writeDeviceNode(DEV_PATH_POWER, "1");

                power = readDeviceNode(DEV_PATH_POWER);
                Log.i(TAG, "power2 = " + power);

                mRestartSerialPortThread.start();
            }
        } catch (Exception ex) {
            Log.w(TAG, "otherCustom error = ", ex);
        }
    }

    /**
     * Read by GetDataSocket's loop, which uploads the string only when it is non-empty and differs
     * from the last one it sent.
     */
    protected String getLastGpsStr() {
        return lastGpsStr;
    }

    /**
     * Gives up with a toast if the path does not exist, and logs without starting a reader if
     * either stream is null. On success a reader task starts unless one is already recorded.
     */
    private void initRTK() {
        try {
            File device;
            device = new File(DEV_PATH);
            if (!device.exists()) {
                Toast.makeText(context, "串口不存在", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "串口路径不存在 " + DEV_PATH);
                return;
            } else {
                Log.i(TAG, "串口路径OK. " + DEV_PATH);
            }
            // The casts below require file streams; any other stream type throws
            // ClassCastException, which lands in the catch below.
            sp = new SerialPort(device, BAUD_RATE, 0);
            mOutputStream = (FileOutputStream) sp.getOutputStream();
            mInputStream = (FileInputStream) sp.getInputStream();
            if (mOutputStream != null && mInputStream != null) {
                Log.i(TAG, "stream get sucess.");
            } else {
                Log.e(TAG, "获取输入输出流失败");
                return;
            }
            startReadThread();
        } catch (Exception ex) {
            Log.e(TAG, "initRTK error = ", ex);
        }

    }

    /**
     * Closes input, output, then the port, and clears the stream fields and mReadThread so the
     * next initRTK can start a new reader. The old reader stops when it next finds mInputStream
     * null or its read fails. Exceptions are ignored.
     */
    private void closeRTK() {
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (sp != null) {
                sp.close();
            }
            mInputStream = null;
            mOutputStream = null;
            mReadThread = null;
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while a reader is recorded, so repeated initRTK calls without closeRTK do not
     * start a second one.
     */
    private void startReadThread() {
        if (mReadThread == null) {
            File device = new File(DEV_PATH);
            if (!device.exists()) {
                Log.e(TAG, "串口路径不存在 " + DEV_PATH);
                return;
            }
            mReadThread = new ReadThread();
            fixedThreadPool.execute(mReadThread);
        }
    }

    /**
     * Synchronized because the serial reader and a failing GetDataSocket can both call it. Any
     * existing client is closed first, so dataSocket holds at most one.
     */
    protected synchronized void connectNtripServer() {
        Log.i(TAG, "connect Ntrip Server");
        if (TextUtils.isEmpty(GetDataSocket.ip) || GetDataSocket.port == 0) {
            Log.w(TAG, "Rtk param error, return.");
            return;
        }
        if (dataSocket != null) {
            dataSocket.close();
            dataSocket = null;
        }
        dataSocket = new GetDataSocket(context);
        fixedThreadPool.execute(dataSocket);
    }


    /**
     * Reads the port line by line until end of stream, a read error, or mInputStream becoming
     * null. Only GGA and RMC sentences with three talker prefixes are used.
     */
    private class ReadThread implements Runnable {

        @Override
        public void run() {
            BufferedReader reader = null;
            // If the stream is already null, reader stays null, but the first check in the loop
            // returns before it is used.
            if (mInputStream != null) {
                reader = new BufferedReader(new InputStreamReader(mInputStream, StandardCharsets.UTF_8));
            }
            try {
                while (true) {
                    if (mInputStream == null) {
                        Log.w(TAG, "mInputStream == null, return.");
                        return;
                    }
                    // read errors end the thread, parse errors only skip the line
                    String ss = reader.readLine();
                    if (ss == null) {
                        Log.w(TAG, "serial input reached end of stream, return.");
                        return;
                    }
                    if (debug) {
                        Log.i(TAG, "所有串口数据 = " + ss);
                    }
                    if (TextUtils.isEmpty(ss)) {
                        continue;
                    }
                    try {
                        if (ss.startsWith("$GBGGA")
                                || ss.startsWith("$GNGGA")
                                || ss.startsWith("$BDGGA")) {

                            // Any GGA line, valid or not, counts as serial activity for the
                            // watchdog's 30-second check.
                            mReceiveSerialPortDataTime = SystemClock.elapsedRealtime();
                            String[] split = ss.split(",");
                            // A fix counts only with more than 10 fields, non-empty latitude and
                            // longitude, and a quality field above 0. An empty or non-numeric
                            // quality field throws NumberFormatException, and the catch below
                            // skips the line.
                            if (split.length > 10 && !TextUtils.isEmpty(split[2])
                                    && !TextUtils.isEmpty(split[4])
                                    && Integer.parseInt(split[6]) > 0  //定位质量, 0 为无效定位
                            ) {
                                Log.i(TAG, "接收到串口信息======" + ss);

                                mReceiveValidLocationTime = SystemClock.elapsedRealtime();

                                lastGpsStr = ss;
                                // NMEA gives ddmm.mmmm. For 3150.7800, deg is 31 and the remaining
                                // 50.78 minutes add 50.78/60, giving 31.8463; S makes it negative.
                                double la = Double.parseDouble(split[2]);
                                int deg = (int) (la / 100);
                                la = deg + (la - deg * 100) / 60;
                                if ("S".equals(split[3])) {
                                    la = -la;
                                }

                                // Longitude is dddmm.mmmm and converts the same way: 12130.0000
                                // gives 121 + 30/60 = 121.5, negated for W.
                                double lo = Double.parseDouble(split[4]);
                                deg = (int) (lo / 100);
                                lo = deg + (lo - deg * 100) / 60;
                                if ("W".equals(split[5])) {
                                    lo = -lo;
                                }

                                int starCount = Integer.parseInt(split[7]);
                                int type = Integer.parseInt(split[6]); //定位质量
                                Log.i(TAG, "la = " + la + ", lo = " + lo + ", starCount = " + starCount + ", type = " + type);

                                customLocationEntity.latitude = la;
                                customLocationEntity.longitude = lo;
                                customLocationEntity.starCount = starCount;
                                customLocationEntity.type = type;

                                // The first valid fix with no client starts the NTRIP connection,
                                // so corrections are requested only once the receiver has a
                                // position to send.
                                if (dataSocket == null) {
                                    connectNtripServer();
                                }
                            } else {
                                // Clearing the string stops GetDataSocket from uploading a
                                // position until a valid fix returns.
                                lastGpsStr = "";
                                Log.w(TAG, "接收到串口信息======" + ss);
                            }
                        }

                        if (ss.startsWith("$GBRMC")
                                || ss.startsWith("$GNRMC")
                                || ss.startsWith("$BDRMC")) {
                            Log.d(TAG, "接收到串口信息RMC======" + ss);

                            String[] split = ss.split(",");
                            // Only status A lines report; other statuses are ignored and the
                            // callback is not called.
                            if (!TextUtils.isEmpty(split[2])) {
                                if (split[2].equals("A")) {
                                    double speed = Double.parseDouble(split[7]);
                                    double direct = Double.parseDouble(split[8]); //方向

                                    // 节转换为公里/小时
                                    int s = (int) (speed * 1.852);
                                    Log.i(TAG, "speed = " + s + ", heading = " + direct);

                                    if (locationCB != null) {
                                        customLocationEntity.speed = s;
                                        customLocationEntity.heading = direct;
                                        customLocationEntity.time = System.currentTimeMillis();
                                        // Called on the reader's pool thread, not the main thread.
                                        // The position fields come from the latest valid GGA line,
                                        // which may be older than this RMC line.
                                        locationCB.OnLocationUpdate(customLocationEntity);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "接收串口信息错误 ", ex);
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG, "接收串口信息错误2 ", ex);
            }
        }
    }

    /**
     * GetDataSocket calls this to pass correction bytes to the receiver; bytes are dropped
     * silently while the port is closed.
     */
    protected void write(byte[] buffer) {
        Log.d(TAG, "写byte数据: " + buffer.length);
        try {
            if (mOutputStream != null) {
                mOutputStream.write(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "写数据错误 " + e.getMessage());
        }
    }

    /**
     * Returns the power node's content on the three listed models and an empty string on any
     * other.
     */
    public String getRTKState() {
        if (Build.MODEL.equals("BV-N112R")
                || Build.MODEL.equals("BD311R")
                || Build.MODEL.equals("BD311RX")) {
            String power = readDeviceNode(DEV_PATH_POWER);
            return power;
        } else {
            return "";
        }
    }

    /**
     * Joins all lines without separators; on an IO error it returns whatever was read before the
     * failure.
     */
    private String readDeviceNode(String node) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(node));
            String s = null;
            while (true) {
                if ((s = bufferedReader.readLine()) == null) {
                    break;
                }
                builder.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns true only when the write and flush succeed; the callers here ignore the result.
     */
    private boolean writeDeviceNode(String node, String value) {
        FileWriter fileWriter = null;

        try {
            fileWriter = new FileWriter(node);
            fileWriter.write(value);
            fileWriter.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private String lastGpsStr = "";

    /**
     * Both timestamps start at construction, so the watchdog waits the full 30 and 60 seconds
     * before its first action.
     */
    private long mReceiveSerialPortDataTime = SystemClock.elapsedRealtime();
    private long mReceiveValidLocationTime = SystemClock.elapsedRealtime();


    /**
     * 开启一个线程,检查是否超过30秒未接收到串口内容,如果超过30秒则重启串口
     */
    private final Thread mRestartSerialPortThread = new Thread(new Runnable() {
        // Checks every 2 seconds. A reopen resets the activity time, so the next reopen needs
        // another 30 s of silence. Any exception, including interruption, ends the loop silently.
        @Override
        public void run() {
            long diff = 0;
            long diff2 = 0;
            try {
                while (true) {
                    diff = Math.abs(SystemClock.elapsedRealtime() - mReceiveSerialPortDataTime);
                    Log.i(TAG, "diff = " + diff);
                    if (diff >= 30000) {
                        closeRTK();
                        Thread.sleep(1000);
                        initRTK();
                        mReceiveSerialPortDataTime = SystemClock.elapsedRealtime();
                        Log.i(TAG, "串口异常, diff = " + diff + ", 重启.");
                    }

                    // 超过60秒无有效定位,断开差分服务器
                    diff2 = SystemClock.elapsedRealtime() - mReceiveValidLocationTime;
                    Log.i(TAG, "diff2 = " + diff2);
                    // The fix timer resets whether or not a client existed, so the client is
                    // closed at most once per 60 s without a fix. The next valid GGA line then
                    // finds dataSocket null and reconnects.
                    if (diff2 > 60000) {
                        if (dataSocket != null) {
                            Log.w(TAG, "一定时间内无有效定位,断开差分服务器.");
                            dataSocket.close();
                            dataSocket = null;
                        }
                        mReceiveValidLocationTime = SystemClock.elapsedRealtime();
                    }
                    Thread.sleep(2000);
                }
            } catch (Exception ex) {
            }
        }
    });


}
