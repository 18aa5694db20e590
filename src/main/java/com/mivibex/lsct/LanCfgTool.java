/*
 * Talks to a device over UDP: commands are packed by the application's connection object and sent
 * to a fixed destination address and port, and a background thread receives replies on the source
 * port and hands each datagram back to that connection to parse. startTask must run first to open
 * the shared static socket and start the receiver; bindNetwork can later reopen the socket bound
 * to a given network, and exitTask closes it and stops the loop. Parsed replies come back through
 * updateDeviceList and responseCmd, which forward them to the callback stored by startTask.
 */
package com.mivibex.lsct;

import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.common.Utils;
import com.mivibex.control.BluetoothControl;
import com.mivibex.service.MCUApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class LanCfgTool {
    private static final String TAG  = "LanCfgTool";

    /**
     * True means no receive loop should run; it starts true, so the first startTask launches the
     * thread, and it is volatile because sender threads and the receive thread read it.
     */
    private volatile boolean mExit = true;
    private volatile Thread mTaskThread;

    /**
     * Static, so every instance and the receive thread share one socket; whoever reopens it
     * replaces the one the loop reads on its next pass.
     */
    private static DatagramSocket mSocket = null;
    private static int mSrcPort = 9920;
    private static int mDstPort = 9921;
    /**
     * The device's hotspot address. The system property lsct.device.ip replaces it; tests and runs
     * on this machine set it to 127.0.0.1 (pom.xml).
     */
    private final static String mDstIP = System.getProperty("lsct.device.ip", "192.168.199.1");
    private final static String mDefMACString = "000000000000";
    private final static String mLocalMAC="01:01:02:00:00:00";


    private  InetAddress mDstInetAddress;
    private LanUpgradeThread upgradeThread;
    private LanCfgToolCallback mCb;

    private MCUApplication mcu;
    private Context mCtx;

    /**
     * Static list shared by all instances; queryDeviceList empties it, and updateDeviceList passes
     * this same object to the callback.
     */
    private static List<LSCT_Device> mlsct_device = new ArrayList<LSCT_Device>();
    public List<LSCT_Device> getlsct_device() {
        return mlsct_device;
    }
    /**
     * 接收数据回调
     */
    public interface LanCfgToolCallback {
        void updateDeviceList(List<LSCT_Device> list);
        void responseData(int iMethod, int iSubMethod, Object object, int iTargetIndex);
    }
    Runnable mTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "task start");
            byte[] recce = new byte[1500];

            BluetoothControl.setmIsBluetoothConfig(false);

            DatagramPacket recePack = new DatagramPacket(recce, recce.length);
            try {
                // The 100 ms timeout makes receive return often, so the loop checks mExit about
                // ten times a second rather than blocking forever.
                mSocket.setSoTimeout(100);
            } catch (SocketException e) {
                e.printStackTrace();
            }

            int status;

            while (!mExit) {
                try {
                    mSocket.receive(recePack);
                    Log.i(TAG,"recePack="+recePack.getLength());

                    status = mcu.getConnection().parseCmdData(recePack.getData(), recePack.getLength());

                    if (status != 0) {
                        Log.d(TAG, "parseCmdData failed! status=" + status);
                    }

                } catch (IOException e) {

                }

            }
            Log.d(TAG, "exit task");
        }
    };

    /**
     * If the address cannot be resolved, mDstInetAddress stays null and later sends have no valid
     * target.
     */
    public LanCfgTool(Context ctx) {
        mCtx = ctx;

        mcu = (MCUApplication) mCtx.getApplicationContext();

        mDstInetAddress = null;
        try {
            mDstInetAddress = InetAddress.getByName(mDstIP);
        } catch (UnknownHostException e) {

            e.printStackTrace();
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 开启线程
     */
    public void startTask(LanCfgToolCallback cb) {


        try {
            // A socket is opened on every call, but the thread is started only when no loop is
            // running and the socket opened.
            mSocket = new DatagramSocket(mSrcPort);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "" + e.getLocalizedMessage());
        }

        mCb = cb;
        if (mExit && mSocket != null) {
            mExit = false;
            mTaskThread = new Thread(mTask);
            mTaskThread.start();
        }
    }

    /**
     * Closes the current socket and reopens it on the same source port; from API 23 (M) onward it
     * is also bound to the given network so traffic goes over that link.
     */
    public void bindNetwork(Network nt)
    {
        try {
            if (mSocket!=null)
                mSocket.close();
        }
        catch (Exception ex)
        {

        }

        try {
            mSocket = new DatagramSocket(mSrcPort);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&nt!=null)
                nt.bindSocket(mSocket);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "" + e.getLocalizedMessage());
        }
    }

    public int sendQueryCmd(int iSubMethod, String pSrcMac) {
        return sendQueryCmd(iSubMethod,pSrcMac,0);
    }

    /**
     * Returns -1 when packing fails, which the connection signals with a 2048-byte result;
     * otherwise 0 once the send is queued, without knowing whether the send succeeded.
     */
    public int sendQueryCmd(int iSubMethod, String pSrcMac,int iTargetIndex) {
        LSCT_Command cmd = new LSCT_Command();
        cmd.destMac = macTransition(pSrcMac);
        cmd.srcMac = mLocalMAC;
        cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_QUERY;
        cmd.iSubMethod = iSubMethod;
        cmd.iTargetIndex = iTargetIndex;


        byte[] info = mcu.getConnection().packageCmdData(cmd);

        if (info.length == 2048) {
            Log.d(TAG, "packageCmdData failed!");
            return -1;
        }

        DatagramPacket mDataPack = new DatagramPacket(info, info.length, mDstInetAddress, mDstPort);

        Log.i(TAG,"mDataPack="+ mDataPack.getLength() +", addr: "+mDstInetAddress);

        sendPacket(mDataPack);

        return 0;
    }

    public int sendControlCmd(int iSubMethod,String pSrcMac,Object object) {
        return sendControlCmd(iSubMethod,pSrcMac,object,0);
    }
    /**
     * Same shape as sendQueryCmd but uses packageCmdData0 and also treats a null result as
     * failure.
     */
    public int sendControlCmd(int iSubMethod,String pSrcMac,Object object,int iTargetIndex) {
        LSCT_Command cmd = new LSCT_Command();
        cmd.destMac = macTransition(pSrcMac);
        cmd.srcMac = mLocalMAC;
        cmd.iMethod =  LSCT_MajorMethod.LSCT_METHOD_CONTROL;
        cmd.iSubMethod = iSubMethod;
        cmd.object = object;
        cmd.iTargetIndex = iTargetIndex;

        byte[] info = mcu.getConnection().packageCmdData0(cmd);

        if (info == null||info.length == 2048) {
            Log.d(TAG, "packageCmdData failed!");
            return -1;
        }

        // For sub-method 260 the packed bytes are sent as slices of up to 512 bytes, and each
        // slice is read as starting with its own 32-byte header whose int at offset 28 is the
        // payload length.
        if (iSubMethod == 260) {
            //分成512 的包发送
            int offset = 0;
            int length = info.length;
            while (length != offset) {
                int size = length - offset;
                if (size > 512)
                    size = 512;

                Log.d(TAG,"size = "+size+",offset="+offset);

                int packetlen = size;
                int cmdID = Utils.bytesToInt(info,offset + 24);
                Log.d(TAG, "cmd " + cmdID);
                int plen = Utils.bytesToInt(info,offset + 28);
                Log.d(TAG,"plen is "+ plen);

                // payload length = packet length minus the 32-byte header
                if (plen != (packetlen - 32)) {
                    // Each slice's length field is rewritten to fit its slice; for 1100 bytes the
                    // slices are 512, 512 and 76, so the fields become 480, 480 and 44.
                    Utils.intToByte(info,offset+28,packetlen - 32);
                }

                Log.d(TAG,"plen is "+ Utils.bytesToInt(info,offset + 28));
                DatagramPacket mDataPack = new DatagramPacket(info,offset,packetlen,mDstInetAddress, mDstPort);
                sendPacket(mDataPack);
                offset+=packetlen;
            }
        }else {
            DatagramPacket mDataPack = new DatagramPacket(info, info.length, mDstInetAddress, mDstPort);
            Log.i(TAG, "mDataPack=" + mDataPack.getLength());
            sendPacket(mDataPack);
        }


        return 0;
    }

    /**
     * Clears the shared list and then sends query sub-method 256 to the default MAC.
     */
    public void queryDeviceList() {
        //查询局域网设备信息
        mlsct_device.clear();
        sendQueryCmd(256, mDefMACString);
    }

    public void updateDeviceList(){
        if (mCb!=null)
            mCb.updateDeviceList(mlsct_device);
    }
    public void responseCmd(int iMethod, int iSubMethod, Object object, int iTargetIndex){
        if (mCb!=null)
            mCb.responseData(iMethod, iSubMethod, object, iTargetIndex);
    }
    public void upgrade(Uri uri,String pMAC, LanUpgradeThread.OnUpgradeListener l) {
        upgradeThread = new LanUpgradeThread(mCtx,uri,pMAC, mDstInetAddress,l);
        upgradeThread.start();
    }

    public void exitTask() {

        // Stops any running upgrade before the socket is closed.
        if (upgradeThread != null) {
            upgradeThread.exit();
            upgradeThread = null;

        }

        if (mSocket != null)
            mSocket.close();
        // Set after closing, so a receive loop that wakes up on the closed socket sees true and
        // ends.
        mExit = true;

        BluetoothControl.setmIsBluetoothConfig(true);

    }


    /**
     * Each send runs on its own thread, while the caller then sleeps 100 ms, which spaces out
     * back-to-back sends such as the 512-byte slices.
     */
    private void sendPacket(final DatagramPacket data) {
        // No socket: startTask could not open the source port.
        if (mSocket == null)
            return;
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    mSocket.send(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "error" + e.getLocalizedMessage());

                    // reopen the socket and restart the receive task
                    exitTask();
                    Thread oldTask = mTaskThread;
                    if (oldTask != null) {
                        try {
                            // Waiting for the old loop to end ensures mExit is true before the
                            // check below, so exactly one new receiver is started.
                            oldTask.join();
                        } catch (InterruptedException e2) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    try {
                        mSocket = new DatagramSocket(mSrcPort);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.d(TAG, "" + e1.getLocalizedMessage());
                    }

                    if (mExit) {
                        mExit = false;
                        mTaskThread = new Thread(mTask);
                        mTaskThread.start();
                    }
                }
            }
        }).start();


        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds colons only to a 12-character MAC, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF":
     * colons go in at 2, 5, 8, 11 and 14 as the string grows, and the loop ends at length 17.
     * Other lengths give an empty string, and null gives null.
     */
    public static String macTransition(String pSrcMac)//加入“：”
    {
        if (pSrcMac != null) {
            int len = pSrcMac.trim().length();
            StringBuilder sb = new StringBuilder();
            if (len == 12) {
                sb = new StringBuilder(pSrcMac.trim());
                for (int i = 2; i < sb.length(); i += 3) {
                    sb.insert(i, ":");
                }
            }
            Log.d(TAG, sb.toString());
            return sb.toString();
        } else {
            return null;
        }
    }
}
