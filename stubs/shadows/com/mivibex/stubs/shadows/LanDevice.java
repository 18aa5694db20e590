// Stand-in for a device on the local network that the LAN screens configure through
// lsct/LanCfgTool: a UDP responder on this machine (port 9921) that keeps the settings it is sent
// and answers queries from them, its clock running on from the time it was set to (in UTC, as the
// app sends it); and for the native LSCT parser (CoreSDK.ParseCmdData), which
// turns the device's answers into the JNIMessages the native library posts (parse).
package com.mivibex.stubs.shadows;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bean.JNIMessage.Key;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanDevice {
    public static final int PORT = 9921;
    /** The device's MAC as LSCT_Device.chDeviceMac carries it. */
    public static final String MAC = "0A1B2C3D4E5F";

    static final int QUERY = 1;
    static final int CONTROL = 2;
    static final int REBOOT = 258;
    static final int RESET = 286;
    static final int TIME = 273;

    /** JNIMessage ids of the answers, by sub-method (LSCT_SubMethod). */
    private static final Map<Integer, String> QUERY_IDS = new HashMap<>();
    private static final Map<Integer, String> CONTROL_IDS = new HashMap<>();

    static {
        QUERY_IDS.put(256, "pu.device.check");
        QUERY_IDS.put(259, "pu.registerserver.check");
        QUERY_IDS.put(260, "pu.onlinecontrol.check");
        QUERY_IDS.put(262, "pu.encoder.check");
        QUERY_IDS.put(264, "pu.radio.natwork.check");
        QUERY_IDS.put(265, "pu.wifi.check");
        QUERY_IDS.put(266, "pu.wifiscan.check");
        QUERY_IDS.put(272, "pu.servers.access");
        QUERY_IDS.put(273, "pu.date.time.access");
        QUERY_IDS.put(275, "pu.power.access");
        QUERY_IDS.put(282, "pu.platform.access");
        QUERY_IDS.put(288, "pu.video.in.access");
        QUERY_IDS.put(289, "pu.audio.in.access");
        QUERY_IDS.put(300, "gb28181.registerserver.check");
        CONTROL_IDS.put(259, "pu.registerserver.config");
        CONTROL_IDS.put(260, "pu.onlinecontrol.config");
        CONTROL_IDS.put(262, "pu.encoder.config");
        CONTROL_IDS.put(264, "pu.radio.network.config");
        CONTROL_IDS.put(265, "pu.wifi.config");
        CONTROL_IDS.put(273, "pu.date.time.config");
        CONTROL_IDS.put(282, "pu.platform.config");
        CONTROL_IDS.put(RESET, "pu.reset.config");
        CONTROL_IDS.put(288, "pu.video.in.config");
        CONTROL_IDS.put(289, "pu.audio.in.config");
        CONTROL_IDS.put(300, "gb28181.registerserver.config");
        CONTROL_IDS.put(301, "pu.name.config");
    }

    private static final Map<Integer, String> settings = new ConcurrentHashMap<>();
    private static DatagramSocket socket;
    /** How far the device's clock is from this machine's. */
    private static volatile long clockOffsetMillis;

    /** Starts answering on 127.0.0.1:9921 with the device's first settings. */
    public static synchronized void start() throws SocketException {
        stop();
        settings.clear();
        settings.putAll(defaults());
        clockOffsetMillis = 0;
        socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
        final DatagramSocket s = socket;
        Thread t = new Thread(() -> serve(s), "lan-device");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** The setting the device keeps for a sub-method, as JSON. */
    public static String setting(int subMethod) {
        return settings.get(subMethod);
    }

    private static Map<Integer, String> defaults() {
        Map<Integer, String> d = new HashMap<>();
        d.put(256, "{\"chDeviceMac\":\"" + MAC + "\",\"szName\":\"LAN device\",\"szSWVersion\":\"1.0\","
                + "\"szHWVersion\":\"1.0\",\"iChannelCounts\":1,\"szIP\":\"127.0.0.1\"}");
        // one platform slot, MiviBex (type 0), enabled
        d.put(282, "{\"pa_enable\":1,\"pa_type\":0,\"pa_type_all\":[0],\"pa_type_count\":1,"
                + "\"pa_type_index\":[0],\"pa_type_index_count\":1}");
        d.put(259, "{\"szAddr\":\"192.0.2.10\",\"iPort\":9701,\"iProto\":0,\"index\":0}");
        StringBuilder rco = new StringBuilder("{\"bPowerOnOnline\":1,\"stRCO\":[");
        for (int i = 0; i < 7; i++) {
            rco.append(i == 0 ? "[" : ",[");
            for (int j = 0; j < 6; j++) {
                rco.append(j == 0 ? "" : ",").append("{\"iThrough\":1}");
            }
            rco.append("]");
        }
        d.put(260, rco.append("]}").toString());
        d.put(265, "{\"bEnable\":1,\"iMode\":1,\"stWifiAP\":{\"bEnable\":0,\"iChannel\":6,\"szSSID\":\"device-ap\","
                + "\"szPassWord\":\"12345678\",\"bEnableSetting\":0},\"iSignalLevel\":3,\"stGeneral\":{\"szSSID\":\"office\","
                + "\"iSecurityType\":0,\"iCryptType\":0,\"szWEPKey\":[\"\",\"\",\"\",\"\"],\"szWPAKey\":\"office-key\",\"bDHCP\":1,\"szIP\":\"\","
                + "\"szGateway\":\"\",\"szNetMask\":\"\",\"bPPPoE\":0,\"bAutoDNS\":1,\"szDNS\":[\"\",\"\"]}}");
        d.put(266, "{\"SSID\":[\"office\"],\"level\":[3]}");
        d.put(275, "{\"iBatteryPower\":85000,\"iBatteryStatus\":0}");
        // one channel: a main stream with one encoding setting (1280x720 or 1920x1080; the minimum
        // bitrate for each of the six quality levels; frames per second in thousandths), one audio codec
        String audio = "{\"iCodecID\":86018,\"iChannelCount\":[1,2],\"iChannelCountIndex\":0,\"iSamplesPerSec\":[8000,16000],"
                + "\"iSamplesPerSecIndex\":1,\"iBitRate\":[32000,64000],\"iBitRateIndex\":0,\"iBitsPerSample\":[16],\"iBitsPerSampleIndex\":0}";
        d.put(262, "{\"szName\":\"Channel 1\",\"iCount\":1,\"pParams\":[{\"iStreamType\":0,\"iCount\":1,\"pstParams\":[{"
                + "\"bVideoEnable\":1,\"bAudioEnable\":1,\"iVideoCodecIndex\":0,\"iVideoCodecAll\":[28],"
                + "\"iImageSizeAll\":[{\"iWidth\":1280,\"iHeight\":720},{\"iWidth\":1920,\"iHeight\":1080}],\"iImageSizeIndex\":0,"
                + "\"iRateControl\":0,\"iRateControlAll\":[0,1],\"iKbpsLimitMin\":[256,512,768,1024,1536,2048],\"iKbpsLimitMax\":8192,"
                + "\"iKbpsLimitCurrent\":2048,\"iKbpsCustom\":2048,\"iImageQuality\":3,\"iFramesPerSec\":25000,\"iKeyFrameInterval\":50,"
                + "\"iAudioCodecAll\":[" + audio + "],\"iAudioCodecIndex\":0,\"iOverlay\":0}]}]}");
        d.put(264, "[{\"bEnable\":1,\"bOnline\":0,\"szModuleName\":\"4G\",\"iTypeAll\":[0],\"iSignalLevel\":[0],"
                + "\"szAPN\":\"internet\",\"szUserName\":\"\",\"szPassword\":\"\",\"szAccessNum\":\"*99#\",\"szCardNum\":\"\"}]");
        d.put(288, "{\"szOSDTitle\":\"LAN device\",\"iOSDTitleFontSize\":24,\"stOSDTitlePos\":{\"iLeft\":10,\"iTop\":10},"
                + "\"cOSDTimeSplitChar\":47,\"cOSDTime\":0,\"iOSDTimeFontSize\":24,\"stOSDTimePos\":{\"iLeft\":10,\"iTop\":40},"
                + "\"iOSDNameFontSize\":24,\"stOSDNamePos\":{\"iLeft\":10,\"iTop\":70},\"iOSDGPSFontSize\":24,\"stOSDGPSPos\":{\"iLeft\":10,\"iTop\":100}}");
        d.put(289, "{\"iInput\":0,\"iBitsPerSample\":16,\"iChannelCount\":1,\"iSamplesPerSec\":16000,\"iEnableHalfDuplex\":0,\"iVolume\":35,"
                + "\"stVqe\":{\"iEnableNoise\":0,\"iNoiseLevelIndex\":0,\"iNoiseLevel\":[1,2,3]}}");
        return d;
    }

    private static void serve(DatagramSocket s) {
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                ByteBuffer b = ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                int sub = b.getInt(24);
                int len = Math.min(b.getInt(28), p.getLength() - 32);
                String payload = len > 0 ? new String(p.getData(), p.getOffset() + 32, len, StandardCharsets.UTF_8) : "null";
                byte[] answer = answer(sub, payload);
                if (answer != null) {
                    s.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
                }
            } catch (Exception e) {
                // closed, or a packet it cannot read: the next one is read
            }
        }
    }

    /** A command without an object is a query; one with an object sets what it carries. */
    static byte[] answer(int sub, String payload) {
        if (sub == REBOOT) {
            return null;
        }
        boolean query = "null".equals(payload) && sub != RESET;
        if (query) {
            String value = sub == TIME ? clock() : settings.get(sub);
            if (value == null || !QUERY_IDS.containsKey(sub)) {
                return null;
            }
            return packet(QUERY, sub, 0, value);
        }
        if (!CONTROL_IDS.containsKey(sub)) {
            return null;
        }
        if (sub == TIME) {
            setClock(payload);
        }
        if (sub != RESET) {
            settings.put(sub, payload);
        }
        return packet(CONTROL, sub, 0, "");
    }

    /** The device's time now, as BVCU_PUCFG_DateTime. */
    private static String clock() {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffsetMillis), ZoneOffset.UTC);
        JsonObject o = new JsonObject();
        o.addProperty("year", t.getYear());
        o.addProperty("mon", t.getMonthValue());
        o.addProperty("day", t.getDayOfMonth());
        o.addProperty("hour", t.getHour());
        o.addProperty("min", t.getMinute());
        o.addProperty("sec", t.getSecond());
        return o.toString();
    }

    /** Sets the clock to a BVCU_PUCFG_DateTime; one that is no date throws, and is not answered. */
    private static void setClock(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        LocalDateTime t = LocalDateTime.of(o.get("year").getAsInt(), o.get("mon").getAsInt(), o.get("day").getAsInt(),
                o.get("hour").getAsInt(), o.get("min").getAsInt(), o.get("sec").getAsInt());
        clockOffsetMillis = t.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis();
    }

    /** Answer: 32-byte header (method at 16, result at 20, sub-method at 24, payload length at 28, little endian) + JSON. */
    static byte[] packet(int method, int sub, int result, String json) {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(32 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(16, method);
        b.putInt(20, result);
        b.putInt(24, sub);
        b.putInt(28, payload.length);
        b.position(32);
        b.put(payload);
        return b.array();
    }

    /** CoreSDK.ParseCmdData: posts the JNIMessage for an answer of the device; 0 when it is one. */
    public static int parse(byte[] data, int len) {
        if (data == null || len < 32) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(data, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        int method = b.getInt(16);
        int result = b.getInt(20);
        int sub = b.getInt(24);
        int plen = Math.min(b.getInt(28), len - 32);
        String json = plen > 0 ? new String(data, 32, plen, StandardCharsets.UTF_8) : "";
        String id = (method == QUERY ? QUERY_IDS : CONTROL_IDS).get(sub);
        if (id == null) {
            return -1;
        }
        JNIMessage m = new JNIMessage();
        m.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), id);
        m.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), MAC);
        m.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), result);
        m.addIntParam(Key.JNIMESSAGE_KEY_I_PERCENT.getName(), 0);
        if (method == QUERY) {
            m.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), queryResult(sub, json));
        }
        NativeDelivery.post(m);
        return 0;
    }

    /** The shapes the native library gives: some answers nested, the 4G list without brackets. */
    private static String queryResult(int sub, String json) {
        if (sub == 288 || sub == 289) {
            JsonObject o = new JsonObject();
            o.add(sub == 288 ? "videoInParam" : "audioInParam", JsonParser.parseString(json));
            return o.toString();
        }
        if (sub == 264) {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                String s = a.toString();
                return s.substring(1, s.length() - 1);
            }
        }
        return json;
    }
}
