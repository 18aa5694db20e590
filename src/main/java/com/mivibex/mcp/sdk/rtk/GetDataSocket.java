/*
 * Runs one NTRIP client session on a pool thread. It connects to a caster, sends an HTTP/1.0 GET
 * for the mount point with Basic credentials, and checks the first reply for ICY 200 OK. After
 * that it alternates one read, whose bytes go to BVRtk.write as correction data, with one upload
 * of the newest GGA sentence from BVRtk.getLastGpsStr. Calling close from another thread stops the
 * loop; other failures show a toast, wait 5 seconds and ask BVRtk for a new client. Connection
 * settings live in static fields shared by every instance.
 */
package com.mivibex.mcp.sdk.rtk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GetDataSocket implements Runnable {

    private final static String TAG = "GetDataSocket";
    private final static int SHOW_TOAST_MSG = 101;
    /**
     * Written by BVRtk.setParams and read when run connects and builds its request, so a change
     * affects only the next session.
     */
    public static String ip = "rtk.ntrip.qxwz.com";
    public static String mountPoint = "AUTO";
    public static String username = "";
    public static String password = "";
    public static int port = 8002;

    private Socket mSocket;
    private DataOutputStream dos;
    private DataInputStream dis;
    /**
     * Set true only by ICY 200 OK and checked after every read, so a first reply without it, or a
     * 401, ends the session.
     */
    private boolean isCheckSuccess = false;
    /**
     * The last GGA sentence uploaded; a new one is sent only when BVRtk's string differs from it.
     */
    private String lastGps = "";
    private Context context;

    public GetDataSocket(Context context){
        this.context = context;
    }

    /**
     * run executes on a pool thread, so toasts are posted to the main looper through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == SHOW_TOAST_MSG){
                String data = (String)msg.obj;
                Toast.makeText(context,data,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Volatile because close sets it from another thread while run's loop reads it.
     */
    private volatile boolean _run = true;
    private final byte[] buffer = new byte[2048];

    @Override
    public void run() {
        try {
            Log.d(TAG,"create get data socket");
            mSocket = new Socket();
            // A read that waits 30 s without data throws a timeout, which goes through the restart
            // path below.
            mSocket.setSoTimeout(30000);
            mSocket.connect(new InetSocketAddress(ip,port));
            Log.d(TAG,"create get data socket success");
            if (dos == null){
                dos = new DataOutputStream(mSocket.getOutputStream());
            }
            if (dis == null){
                dis = new DataInputStream(mSocket.getInputStream());
            }
            mSocket.setKeepAlive(true);

            String request = createHttpRequest();
            Log.d(TAG,"request = " + request.replaceAll("Authorization: Basic \\S+", "Authorization: Basic ***"));
            dos.write(request.getBytes());
            int result_length;
            while (_run) {

                Log.d(TAG,"before read "+mSocket.isClosed());
                long start = System.currentTimeMillis();
                // Reads at most 2048 bytes. A result below 1 skips handling, so an empty first
                // read leaves isCheckSuccess false and breaks the loop.
                result_length = dis.read(buffer, 0, buffer.length);
                Log.d(TAG,"after read result length :" + result_length);
                long end = System.currentTimeMillis();
                Log.i(TAG, "diff = " + (end - start));
                if(result_length>=1){

                    // ISO-8859-1 maps each byte to one char, so string offsets found here are also
                    // byte offsets into buffer.
                    String bf = new String(buffer, 0, result_length, StandardCharsets.ISO_8859_1);
                    if (bf.contains("ICY 200 OK")) {
                        Log.e(TAG, "用户名密码校验成功");
                        showToastMsg("Ntrip校验成功,准备发送GGA数据");
                        isCheckSuccess = true;
                        int off = bf.indexOf("ICY 200 OK") + "ICY 200 OK".length();
                        // Skips the status line end and the blank line. For "ICY 200 OK\r\n\r\n"
                        // followed by data, off ends 14 past the match start, and anything after
                        // it is correction data that arrived in the same read.
                        if (bf.startsWith("\r\n", off)) off += 2;
                        if (bf.startsWith("\r\n", off)) off += 2;
                        if (off < result_length) {
                            byte[] rest = new byte[result_length - off];
                            System.arraycopy(buffer, off, rest, 0, rest.length);
                            BVRtk.getInstance().write(rest);
                        }
                    } else if (bf.contains("401 Unauthorized")) {
                        Log.e(TAG, "用户名密码校验失败");
                        showToastMsg("Ntrip用户名密码校验失败");
                        isCheckSuccess = false;
                    } else {
                        byte[] bf2 = new byte[result_length];
                        System.arraycopy(buffer,0,bf2,0,bf2.length);
                        Log.i(TAG, "差分数据:" + bytesToHexString(bf2));
                        BVRtk.getInstance().write(bf2);
                    }
                }
                if(!isCheckSuccess){
                    Log.w(TAG,"!isCheckSuccess break;");
                    break;
                }
                // Waits in 500 ms steps for a new, non-empty GGA sentence, and returns after
                // closing the socket if close was called meanwhile. So each read is paired with
                // one upload.
                while (TextUtils.isEmpty(BVRtk.getInstance().getLastGpsStr()) || BVRtk.getInstance().getLastGpsStr().equals(lastGps)) {
                    if(!_run){
                        if(!mSocket.isClosed()){
                            mSocket.close();
                        }
                        Log.w(TAG,"return");
                        return;
                    }
                    Log.w(TAG,"sleep");
                    Thread.sleep(500);
                }

                lastGps = BVRtk.getInstance().getLastGpsStr();
                dos.write((lastGps + "\r\n").getBytes());
                Log.d(TAG, "发送GGA " + lastGps);
                Thread.sleep(1000);
            }
            if(!mSocket.isClosed()){
                mSocket.close();
            }
        } catch (NumberFormatException | IOException | InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG,"data socket error : " + e.getMessage());
            // An exception whose message is exactly Socket closed ends quietly; any other, or one
            // with no message, takes the restart path.
            if(TextUtils.isEmpty(e.getMessage()) || (!e.getMessage().equals("Socket closed"))) {
                showToastMsg("Ntrip socket error " + e.getMessage());
                try {
                    if (mSocket != null && !mSocket.isClosed()) {
                        mSocket.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.e(TAG,"data socket close error : " + ex.getMessage() + "  restart thread");
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                //重新唤起线程
                BVRtk.getInstance().connectNtripServer();
            }
        }
    }

    /**
     * Stops the loop and closes the socket, which makes a blocked read or connect throw.
     */
    public void close(){
        Log.d(TAG,"close get data socket");
        _run = false;
        if (mSocket != null && !mSocket.isClosed()){
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"close socket error " + e.getMessage());
            }
        }
    }

    /**
     * Credentials are joined as username:password and Base64-encoded without line breaks; the
     * request ends with an empty line, as HTTP requires.
     */
    public String createHttpRequest(){
        StringBuilder sb = new StringBuilder();
        sb.append("GET /").append(mountPoint).append(" HTTP/1.0\r\n");
        sb.append("User-Agent: NTRIP GNSSInternetRadio/1.4.11\r\n");
        sb.append("Accept: */*").append("\r\n");
        sb.append("Connection: close").append("\r\n");
        sb.append("Authorization: Basic ").append(Base64.encodeToString((username + ":" + password).getBytes(),Base64.NO_WRAP)).append("\r\n");
        sb.append("\r\n");

        Log.i(TAG, "ip = " + ip);
        Log.i(TAG, "port = " + port);
        Log.i(TAG, "name = " + username);
        Log.i(TAG, "pw = " + (TextUtils.isEmpty(password) ? "" : "******"));
        Log.i(TAG, "mp = " + mountPoint);
        return sb.toString();
    }

    /**
     * Lower-case hex, two digits per byte with a leading zero, so 0x0A gives "0a". Returns null
     * for null or empty input.
     */
    public String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Writes each byte in base 2 without padding, comma-separated: {5, 255} gives "101,11111111".
     * An empty array makes the end index -1, and substring throws.
     */
    public static String convert2HexStr(byte[] in){
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<in.length;i++){
            sb.append(Long.toString((in[i]& 0xff),2));
            sb.append(",");
        }
        return sb.substring(0,sb.length()-1);
    }


    /**
     * Callable from any thread; handler shows the message on the main looper.
     */
    private void showToastMsg(String input) {
        Message message = Message.obtain();
        message.what = SHOW_TOAST_MSG;
        message.obj = input;
        handler.sendMessage(message);
    }


}
