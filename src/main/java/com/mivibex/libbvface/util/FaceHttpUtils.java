/*
 * Provides static HTTP, WebSocket and server-sent-event helpers built on OkHttp. They serve two
 * groups of server endpoints: legacy ones built from a host and port, and newer API ones built
 * from an HTTP or HTTPS root plus a token. A static initializer builds a per-host cookie store, an
 * interceptor that adds the token, and a TLS factory from platform defaults, then four
 * preconfigured clients that every request helper draws on. The URL fields are mutable statics
 * rewritten by updateData and setUseHttps, so configuration must be applied before a caller reads
 * a URL field or opens a socket. Blocking helpers mostly swallow errors into an empty string,
 * while the generic, "NoCatch" and SSE variants report them.
 */
package com.mivibex.libbvface.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.libbvface.FaceAlarmWebSocketListener;
import com.mivibex.libbvface.FaceWebSocketListener;
import com.mivibex.libbvface.FaceWebSocketListenerV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;

import okio.BufferedSource;

/**
 * @Descrption Http网络请求工具类
 */
public class FaceHttpUtils {

    private static final String TAG = "FaceHttpUtils";
    /**
     * URL没有指定三段式就请求服务端，返回404的错误信息
     */
    public static final String ERROR_STRING_404_NOT_FOUND = "404 page not found";
    /**
     * 请求服务器成功
     */
    public static final int REQUEST_CODE_SUCCESS = 0;
    /**
     * 服务器不支持该接口
     */
    public static final int REQUEST_CODE_404_NOT_FOUND = 2;
    /**
     * 服务器返回的数据无法解析，异常
     */
    public static final int REQUEST_CODE_FORMAT_ERROR = 3;
    /**
     * 服务器返回请求失败
     */
    public static final int REQUEST_CODE_REQUEST_ERROR = 4;
    /**
     * 翻页查询总请求数不一致，可能在查询中发生数据变化
     */
    public static final int REQUEST_CODE_REQUEST_TOO_MUCH = 5;
    /**
     * 请求参数错误
     */
    public static final int REQUEST_CODE_ERROR_PARAM = 6;
    public static final int REQUEST_CODE_NO_ROOT_PATH = 1;
    public static final int REQUEST_CODE_FILE_ERROR = 7;
    /**
     * 服务器返回的数据为空
     */
    public static final int REQUEST_CODE_EMPTY_RESULT = 8;
    /**
     * Used only by postFile, which labels every uploaded part with this image type whatever the
     * file's real extension; JSON below is the body type for all JSON post, put and SSE helpers.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * 请求成功
     */
    public static final String REQUEST_SUCCESS = "request success";
    /**
     * 请求成功后，但是数据格式不匹配
     */
    public static final String ERROR_FORMAT = "format error";
    /**
     * 请求服务端成功后，但是数据没有加载完全
     */
    public static final String ERROR_REQUEST_TOO_MUCH = "request too much";
    /**
     * 全局缓存Cookie
     */
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    /**
     * Default host and port for the legacy endpoints. The URL fields below are concatenated once
     * at class load and rebuilt only by updateData(ip, port), so assigning these two fields alone
     * would leave every URL unchanged.
     */
    private static String POST_IP = "192.168.6.78";
    private static String POST_PORT = "8080";
    /**
     * 三段式 和 WebSocket
     */
    public static String POST_FILE_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/files";
    public static String POST_FILE_INFO_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/images";
    public static String POST_QUERY_USER_INFO_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/persons/filter";
    public static String POST_CREATE_USER_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/persons";
    public static String POST_ADD_USER_IMAGE_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/personrefimage";
    public static String POST_DOWNLOAD_SERVER_REGISTER_FACE_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/images/features/base64";
    public static String POST_DOWNLOAD_SERVER_REGISTER_FACE_KEY_ID_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/images/features/ids";
    public static String POST_QUERY_SERVER_CONFIG = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/config";
    /**
     * Ends with a slash so callers can append a file id directly.
     */
    public static String FILE_INFO_STORAGE_PATH_HEAD = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/files/";
    public static String POST_SERVER_DATA_SYNC_GET_DATA = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/sync/data";
    public static String POST_SERVER_DATA_SYNC_GET_LAST_SYNC_ID = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/sync/lastid";
    /**
     * Private and read only by createFaceWebSocket; it is the one legacy URL with the ws scheme.
     */
    private static String FACE_WEB_SOCKET_PATH = "ws://" + POST_IP + ":" + POST_PORT + "/notify/normal";
    /**
     * Kept so clearWebsocket can close the socket; the create methods overwrite it without closing
     * a previous one, relying on the alreadyRegister guard instead.
     */
    private static WebSocket faceWebSocket;
    /**
     * 三段式和 WebSocket 车牌版
     */
    public static String POST_DOWNLOAD_SERVER_REGISTER_CAR_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/cars/synchronize";
    public static String POST_DOWNLOAD_SERVER_REGISTER_CAR_KEY_ID_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/cars/synchronize/ids";
    /**
     * Stored without a trailing slash (updateData strips one) so the fixed paths below, which
     * begin with "/", join without a double slash.
     */
    private static String HTTP_API_URL = "http://192.168.6.80:9780";

    private static String HTTPS_API_URL = "https://192.168.6.80:9781";
    /**
     * An empty token makes authInterceptor send no Authorization header. The same value is also
     * sent as a query parameter by createFaceAlarmWebSocket.
     */
    private static String HTTP_API_TOKEN = "";
    /**
     * Chooses which root updateUrl and getRootUrl use. The NEW_API initial values below are always
     * built from the HTTP root, whatever this flag holds, until updateUrl runs.
     */
    private static boolean useHttps = false;
    /**
     * 统一认证和权限
     */
    public static String NEW_API_BVCSP_USERINFO = HTTP_API_URL + "/bvcsp/v1/auth/userinfo";
    /**
     * 设备
     */
    public static String NEW_API_BVALG_DEVICE_LIST = HTTP_API_URL + "/bvalg/v2/device/list";
    public static String NEW_API_BVALG_DEVICE = HTTP_API_URL + "/bvalg/v2/device";
    /**
     * 人脸库
     */
    public static String NEW_API_BVALG_PERSON_LIST = HTTP_API_URL + "/bvalg/v2/person/list";
    public static String NEW_API_BVALG_PERSON = HTTP_API_URL + "/bvalg/v2/person";
    public static String NEW_API_BVALG_PERSON_WITH_FEATURE = HTTP_API_URL + "/bvalg/v2/person/with_feature";
    /**
     * The file endpoints end with a slash so a file id can be appended.
     */
    public static String NEW_API_BVALG_FILE = HTTP_API_URL + "/bvalg/v2/file/";
    public static String NEW_API_BVALG_FILE_MINI = HTTP_API_URL + "/bvalg/v2/file/mini/";
    /**
     * 车辆库
     */
    public static String NEW_API_BVALG_CAR_LIST = HTTP_API_URL + "/bvalg/v2/vehicle/list";
    /**
     * 客户端 数据库同步
     */
    public static String NEW_API_BVALG_SQLITE = HTTP_API_URL + "/bvalg/v2/sqlite";
    /**
     * 客户端 结果上传
     */
    public static String NEW_API_BVALG_POST_FACE_RECOGNITION_RESULT = HTTP_API_URL + "/bvalg/v2/recognition/client/face";
    public static String NEW_API_BVALG_POST_VEHICLE_RECOGNITION_RESULT = HTTP_API_URL + "/bvalg/v2/recognition/client/vehicle";
    /**
     * 客户端 WebSocket 数据同步
     */
    public static String NEW_API_BVALG_WEB_SOCKET = HTTP_API_URL + "/bvalg/v2/websocket";
    /**
     * The socket opened by createFaceWebSocket2, kept for clearWebsocket.
     */
    private static WebSocket faceV2WebSocket;
    public static String NEW_API_BVALG_ALARM_WEB_SOCKET = HTTP_API_URL + "/bvalg/v2/warn/websocket";
    /**
     * The socket opened by createFaceAlarmWebSocket, kept for clearWebsocket.
     */
    private static WebSocket faceAlarmWebSocket;
    public static String NEW_API_BVALG_PUT_PERSON_IMAGE = HTTP_API_URL + "/bvalg/v2/person/add_image/";
    public static String NEW_API_BVALG_ASR_NRU_FILE_ID = HTTP_API_URL + "/bvalg-vox/v1/asr/nru/";
    // ******** 以下是通用网络请求方法 ********
    private static final X509TrustManager trustManager;
    private static final CookieJar cookieJar;
    private static final HostnameVerifier hostnameVerifier;
    private static final Interceptor authInterceptor;
    private static final Gson gson = new Gson();
    /**
     * Created lazily by getMainHandler; it stays null if no main looper is available.
     */
    private static Handler sMainHandler;
    private static final SSLSocketFactory ssfFactory;
    private static final OkHttpClient defaultClient;
    private static final OkHttpClient webSocketClient;
    private static final OkHttpClient downloadClient;
    private static final OkHttpClient sseClient;
    /**
     * Built on the first postXml call and reused by every later call.
     */
    private static OkHttpClient postHttpClient = null;
    static {
        // https证书和主机名使用系统默认的校验
        OkHttpClient platformDefaults = new OkHttpClient();
        trustManager = platformDefaults.x509TrustManager();

        // Cookies are keyed by host only. Each saveFromResponse replaces the whole list for that
        // host rather than merging: if one response sets cookie x and a later one sets only y, the
        // next request to that host carries y alone.
        cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                // OkHttp calls the jar from its dispatcher threads, so each access to the shared
                // HashMap is guarded by its own monitor.
                synchronized (cookieStore) {
                    cookieStore.put(httpUrl.host(), list);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                List<Cookie> cookies;
                synchronized (cookieStore) {
                    cookies = cookieStore.get(httpUrl.host());
                }
                // Returns an empty list instead of null for unknown hosts, because OkHttp expects
                // a non-null list here.
                return cookies != null ? cookies : new ArrayList<>();
            }
        };

        hostnameVerifier = platformDefaults.hostnameVerifier();

        // HTTP API 统一认证拦截器
        authInterceptor = chain -> {
            Request originalRequest = chain.request();
            Request request = originalRequest;
            String url = originalRequest.isHttps() ? HTTPS_API_URL : HTTP_API_URL;
            try {
                HttpUrl httpUrl = HttpUrl.parse(url);
                // If the root cannot be parsed, requireNonNull throws here, and the catch below
                // lets the request go out without the header.
                String host = Objects.requireNonNull(httpUrl).host();
                String originalHost = originalRequest.url().host();
                if (originalHost.equals(host)) {
                    // 如果请求的 url 是 HTTP API 的 url，添加 Authorization 头
                    if (!TextUtils.isEmpty(HTTP_API_TOKEN)) {
                        request = originalRequest.newBuilder().header("Authorization", HTTP_API_TOKEN).build();
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            // The request still proceeds when the header step fails; only the Authorization header
            // is skipped.
            return chain.proceed(request);
        };

        // 初始化HTTPS证书相关配置
        SSLContext sslContext;
        // A local temporary is used because the final ssfFactory may be assigned only once and
        // must also get a value on the failure path.
        SSLSocketFactory tempSslSocketFactory;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; server certificates are
            // checked against the platform trust manager.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            tempSslSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            Log.e(TAG, e.toString());
            // On failure the factory stays null, and getClient then leaves OkHttp's built-in TLS
            // setup in place.
            tempSslSocketFactory = null;
        }

        // 统一管理SSLSocketFactory，确保类初始化顺序问题
        ssfFactory = tempSslSocketFactory;

        // 预配置的OkHttpClient实例，避免重复创建
        defaultClient = getClient(30, 10, 10);
        webSocketClient = getClient(8, 30, 5);
        downloadClient = getClient(30, 120, 10);
        sseClient = getClient(15, 30, 15);
    }

    /**
     * 创建配置好的OkHttpClient
     *
     * @param connectTimeout 连接超时时间（秒）
     * @param readTimeout    读取超时时间（秒）
     * @param writeTimeout   写入超时时间（秒）
     * @return 配置好的OkHttpClient实例
     */
    public static OkHttpClient getClient(int connectTimeout, int readTimeout, int writeTimeout) {
        // Every client shares the one cookie jar and auth interceptor. The 10-second ping interval
        // only affects WebSocket and HTTP/2 connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(authInterceptor)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .pingInterval(10, TimeUnit.SECONDS);

        // 仅当SSLSocketFactory正确初始化时才应用证书相关配置
        if (ssfFactory != null) {
            builder.sslSocketFactory(ssfFactory, trustManager);
            builder.hostnameVerifier(hostnameVerifier);
        } else {
            Log.e(TAG, "ssfFactory is null");
        }

        // Each call builds a new client with its own connection pool and dispatcher, which is why
        // the four shared instances above are built once and reused.
        return builder.build();
    }

    /**
     * 获取默认的HTTP客户端
     */
    public static OkHttpClient getDefaultClient() {
        return defaultClient;
    }

    /**
     * 获取WebSocket专用的HTTP客户端
     */
    public static OkHttpClient getWebSocketClient() {
        return webSocketClient;
    }

    /**
     * 获取SSE专用的HTTP客户端
     */
    public static OkHttpClient getSseClient() {
        return sseClient;
    }

    /**
     * 获取SSL套接字工厂实例
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        return ssfFactory;
    }

    /**
     * 获取主机名校验实例
     */
    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Rebuilds every legacy URL from the new ip and port. It does not touch an open faceWebSocket;
     * the new path takes effect on the next createFaceWebSocket call.
     */
    public static void updateData(String ip, String port) {
        POST_IP = ip;
        POST_PORT = port;
        POST_FILE_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/files";
        POST_FILE_INFO_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/images";
        POST_QUERY_USER_INFO_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/persons/filter";
        POST_CREATE_USER_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/persons";
        POST_ADD_USER_IMAGE_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/personrefimage";
        POST_DOWNLOAD_SERVER_REGISTER_FACE_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/images/features/base64";
        POST_DOWNLOAD_SERVER_REGISTER_FACE_KEY_ID_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/images/features/ids";
        POST_QUERY_SERVER_CONFIG = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/config";
        FILE_INFO_STORAGE_PATH_HEAD = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/files/";
        POST_SERVER_DATA_SYNC_GET_DATA = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/sync/data";
        POST_SERVER_DATA_SYNC_GET_LAST_SYNC_ID = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/sync/lastid";
        FACE_WEB_SOCKET_PATH = "ws://" + POST_IP + ":" + POST_PORT + "/notify/normal";
        POST_DOWNLOAD_SERVER_REGISTER_CAR_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/cars/synchronize";
        POST_DOWNLOAD_SERVER_REGISTER_CAR_KEY_ID_LIST_URL = "http://" + POST_IP + ":" + POST_PORT + "/api/v1/cars/synchronize/ids";
    }

    /**
     * 设置人脸服务的API URL
     *
     * @param httpUrl  HTTP API URL
     * @param httpsUrl HTTPS API URL
     * @param token    Token
     */
    public static void updateData(String httpUrl, String httpsUrl, String token) {
        // Strips a single trailing slash: "…:9780/" becomes "…:9780", but "…:9780//" becomes
        // "…:9780/", because lastIndexOf finds only the last slash. A null argument throws
        // NullPointerException.
        if (httpUrl.endsWith("/")) {
            HTTP_API_URL = httpUrl.substring(0, httpUrl.lastIndexOf("/"));
        } else {
            HTTP_API_URL = httpUrl;
        }
        if (httpsUrl.endsWith("/")) {
            HTTPS_API_URL = httpsUrl.substring(0, httpsUrl.lastIndexOf("/"));
        } else {
            HTTPS_API_URL = httpsUrl;
        }
        // The token is read on every request by authInterceptor, so it takes effect at once, even
        // for clients that are already built.
        HTTP_API_TOKEN = token;
        updateUrl();
    }

    /**
     * Recomputes every new-API URL from whichever root useHttps selects. It is called from both
     * setUseHttps and updateData, so the fields always match the latest flag and roots. The
     * WebSocket URLs keep the http or https scheme, which OkHttp's newWebSocket accepts.
     */
    private static void updateUrl() {
        String rootUrl = HTTP_API_URL;
        if (useHttps) {
            rootUrl = HTTPS_API_URL;
        }
        /**
         * 统一认证和权限
         */
        NEW_API_BVCSP_USERINFO = rootUrl + "/bvcsp/v1/auth/userinfo";
        /**
         * 设备
         */
        NEW_API_BVALG_DEVICE_LIST = rootUrl + "/bvalg/v2/device/list";
        NEW_API_BVALG_DEVICE = rootUrl + "/bvalg/v2/device";

        /**
         * 人脸库
         */
        NEW_API_BVALG_PERSON_LIST = rootUrl + "/bvalg/v2/person/list";
        NEW_API_BVALG_PERSON = rootUrl + "/bvalg/v2/person";
        NEW_API_BVALG_PERSON_WITH_FEATURE = rootUrl + "/bvalg/v2/person/with_feature";
        NEW_API_BVALG_FILE = rootUrl + "/bvalg/v2/file/";
        NEW_API_BVALG_FILE_MINI = rootUrl + "/bvalg/v2/file/mini/";

        /**
         * 车辆库
         */
        NEW_API_BVALG_CAR_LIST = rootUrl + "/bvalg/v2/vehicle/list";
        /**
         * 客户端 数据库同步
         */
        NEW_API_BVALG_SQLITE = rootUrl + "/bvalg/v2/sqlite";
        /**
         * 客户端 结果上传
         */
        NEW_API_BVALG_POST_FACE_RECOGNITION_RESULT = rootUrl + "/bvalg/v2/recognition/client/face";
        NEW_API_BVALG_POST_VEHICLE_RECOGNITION_RESULT = rootUrl + "/bvalg/v2/recognition/client/vehicle";

        /**
         * 客户端 WebSocket 数据同步
         */
        NEW_API_BVALG_WEB_SOCKET = rootUrl + "/bvalg/v2/websocket";
        NEW_API_BVALG_ALARM_WEB_SOCKET = rootUrl + "/bvalg/v2/warn/websocket";

        // 人员操作
        NEW_API_BVALG_PUT_PERSON_IMAGE = rootUrl + "/bvalg/v2/person/add_image/";

        NEW_API_BVALG_ASR_NRU_FILE_ID = rootUrl + "/bvalg-vox/v1/asr/nru/";
    }

    /**
     * 获取人脸服务的HTTP API URL
     */
    public static String getRootUrl() {
        // Mirrors the root selection in updateUrl, so this always matches the prefix of the
        // NEW_API fields.
        if (useHttps) {
            return HTTPS_API_URL;
        } else {
            return HTTP_API_URL;
        }
    }

    /**
     * Clears the V2 and alarm listener singletons first, if they were registered, then closes each
     * open socket with the normal-closure code 1000. Nulling each field makes a repeated call a
     * no-op for that socket.
     */
    public static void clearWebsocket(Context context) {
        if (FaceWebSocketListenerV2.alreadyRegister) {
            FaceWebSocketListenerV2 instance = FaceWebSocketListenerV2.getInstance(context);
            instance.clear();
        }
        if (FaceAlarmWebSocketListener.alreadyRegister) {
            FaceAlarmWebSocketListener instance = FaceAlarmWebSocketListener.getInstance(context);
            instance.clear();
        }
        if (faceWebSocket != null) {
            faceWebSocket.close(1000, "bye");
            faceWebSocket = null;
        }
        if (faceV2WebSocket != null) {
            faceV2WebSocket.close(1000, "bye");
            faceV2WebSocket = null;
        }
        if (faceAlarmWebSocket != null) {
            faceAlarmWebSocket.close(1000, "bye");
            faceAlarmWebSocket = null;
        }
    }

    public static void setUseHttps(boolean userHttps) {
        // URLs are rebuilt immediately; sockets that are already open keep their old URL.
        FaceHttpUtils.useHttps = userHttps;
        updateUrl();
    }

    /**
     * 创建人脸画像数据更新WebSocket
     *
     * @param context 上下文
     */
    public static void createFaceWebSocket(Context context) {
        // alreadyRegister ensures repeated calls open at most one socket. The flag is set before
        // connecting and this method never clears it, so a later call returns early even if that
        // connection failed.
        if (FaceWebSocketListener.alreadyRegister) {
            return;
        }
        FaceWebSocketListener.alreadyRegister = true;

        Request request = new Request.Builder().url(FACE_WEB_SOCKET_PATH).build();
        FaceWebSocketListener websocketListener = FaceWebSocketListener.getInstance(context);
        // The connection is made asynchronously; faceWebSocket is returned at once and later
        // events reach the listener singleton.
        faceWebSocket = webSocketClient.newWebSocket(request, websocketListener);
    }

    /**
     * 根据新接口创建人脸画像数据更新WebSocket，需要添加 token 配置
     *
     * @param context 上下文
     */
    public static void createFaceWebSocket2(Context context) {
        if (FaceWebSocketListenerV2.alreadyRegister) {
            return;
        }

        FaceWebSocketListenerV2.alreadyRegister = true;
        // Only logs whether a token is set. The token itself reaches the handshake through
        // authInterceptor's Authorization header when the host matches the API root.
        Log.d(TAG, "Token set: " + !TextUtils.isEmpty(HTTP_API_TOKEN));
        // The fixed query "?sqlite_sync=true" is appended to the root-based URL. Because the URL
        // comes from updateUrl, its scheme follows useHttps.
        String wsUrl = NEW_API_BVALG_WEB_SOCKET + "?sqlite_sync=true";
        Request request = new Request.Builder()
                .url(wsUrl)
                .header("Content-Type", "application/json")
                .build();
        FaceWebSocketListenerV2 websocketListener = FaceWebSocketListenerV2.getInstance(context);
        faceV2WebSocket = webSocketClient.newWebSocket(request, websocketListener);
    }

    public static void createFaceAlarmWebSocket(Context context) {
        if (FaceAlarmWebSocketListener.alreadyRegister) {
            return;
        }

        FaceAlarmWebSocketListener.alreadyRegister = true;
        // HttpUrl.parse returns null for a malformed URL, which would throw here after the guard
        // flag has already been set. addQueryParameter percent-encodes the token.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(NEW_API_BVALG_ALARM_WEB_SOCKET).newBuilder();
        httpBuilder.addQueryParameter("token", HTTP_API_TOKEN);

        Request request = new Request.Builder().url(httpBuilder.build()).build();
        FaceAlarmWebSocketListener websocketListener = FaceAlarmWebSocketListener.getInstance(context);

        faceAlarmWebSocket = webSocketClient.newWebSocket(request, websocketListener);
    }

    public static String getPostIp() {
        return POST_IP;
    }

    public static String getPostPort() {
        return POST_PORT;
    }

    /**
     * 文件上传
     *
     * @param url      地址
     * @param fileName 文件名（或id）
     * @param filePath 文件路径
     * @return 响应文本
     */
    public static String postFile(String url, String fileName, String filePath) {
        // The part is named "file", carries the given fileName and the image/jpg type, and streams
        // from filePath when the request is sent. A missing file fails inside execute and ends in
        // the catch below.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Returns the body text for any HTTP status, errors included. Only transport or read
        // exceptions turn into "".
        try (Response response = defaultClient.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "Post error:" + e.toString());
            return "";
        }
    }

    // post工具
    public static String postXml(String url, String xml, String originalHost, String targetIp) {
        try {
            // The client is chosen only on the first call. If originalHost or targetIp is empty,
            // defaultClient is reused; otherwise a plain OkHttp client with only
            // HostRewriteInterceptor is built, without this class's cookie jar, auth interceptor
            // or timeouts. Later calls reuse that choice whatever arguments they pass.
            if (postHttpClient == null) {
                if (TextUtils.isEmpty(originalHost) || TextUtils.isEmpty(targetIp)) {
                    postHttpClient = defaultClient;
                } else {
                    postHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(new HostRewriteInterceptor(targetIp, originalHost))
                            .build();
                }
            }
            // 创建请求体
            RequestBody body = RequestBody.create(xml, MediaType.parse("text/xml;charset=utf-8"));
            // The text/xml body type with UTF-8 charset is set on the body itself, so no extra
            // Content-Type header is needed.
            Request request = new Request.Builder().url(url).post(body).build();
            // 发送请求
            try (Response response = postHttpClient.newCall(request).execute()) {
                return response.body().string();
            } catch (Exception e) {
                Log.e(TAG, "Post error:" + e.toString());
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "postJson error = ", e);
        }
        return "";
    }

    public static String postJson(String url, String json) {
        try {
            // An "" result cannot be told apart from a server that really returned an empty body;
            // requestListItem treats both as REQUEST_CODE_EMPTY_RESULT.
            RequestBody body = RequestBody.create(json, JSON);
            Request request = new Request.Builder().url(url).post(body).build();
            try (Response response = defaultClient.newCall(request).execute()) {
                return response.body().string();
            } catch (Exception e) {
                Log.e(TAG, "Post error:" + e.toString());
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "postJson error = ", e);
        }
        return "";
    }

    /**
     * 发送 JSON 请求并自动解析为指定类型
     */
    public static <T> T postJson(String url, String json, Class<T> clazz) {
        // Unlike the String overload, this propagates failures: an IOException is wrapped in
        // RuntimeException, a null body throws NullPointerException, and malformed JSON throws
        // Gson's unchecked syntax exception. An empty body string makes Gson return null.
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try (Response response = defaultClient.newCall(request).execute()) {
            String responseBody = Objects.requireNonNull(response.body()).string();
            return gson.fromJson(responseBody, clazz);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the enqueued Call so the caller can cancel it. The callback runs on an OkHttp
     * dispatcher thread, not the main thread.
     */
    public static Call asyncPostJson(String url, String json, Callback callback) {
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = defaultClient.newCall(request);
        call.enqueue(callback);

        return call;
    }

    // post工具，json带header
    public static String postJson(String url, Map<String, String> headers, String json) {
        try {
            // header() replaces any earlier value with the same name, so each caller entry appears
            // once and a duplicate key keeps only its last value.
            RequestBody body = RequestBody.create(json, JSON);
            Request.Builder builder = new Request.Builder().url(url).post(body);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder = builder.header(entry.getKey(), entry.getValue());
                }
            }
            Request request = builder.build();
            // 发送请求
            try (Response response = defaultClient.newCall(request).execute()) {
                return response.body().string();
            } catch (Exception e) {
                Log.e(TAG, "Post error:" + e.toString());
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "postJson error = ", e);
        }
        return "";
    }

    // get工具
    public static String get(String url) {
        // Returns the body text for any status; "" signals a transport failure.
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = defaultClient.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "Get error:" + e.toString());
            return "";
        }
    }

    public static String getNoCatch(String url, int timeoutSeconds) throws IOException {
        // Encodes ';' before parsing the URL: "a;b" is sent as "a%3Bb".
        if (url.indexOf(';') != -1) {
            //如果有;用%3B替换
            url = url.replace(";", "%3B");
        }
        Request request = new Request.Builder().url(url).get().build();

        OkHttpClient client = defaultClient;
        // A positive timeout derives a client from defaultClient that shares its pool, cookies and
        // interceptor but uses the given connect and read timeouts. A timeout of zero or less
        // keeps the defaults of 30 s connect and 10 s read.
        if (timeoutSeconds > 0) {
            client = client.newBuilder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
        }

        try (Response response = client.newCall(request).execute()) {
            // Non-2xx responses become IOException("Server Error Code: 404") and similar, so
            // callers see HTTP errors as exceptions rather than error text.
            if (!response.isSuccessful()) {
                throw new IOException("Server Error Code: " + response.code());
            }
            return response.body() != null ? response.body().string() : "";
        }
    }

    /**
     * get 工具，json 带 header
     */
    public static String get(String url, Map<String, String> headers) {
        // Content-Type is set before the caller's headers, so a caller entry with that name
        // replaces it.
        Request.Builder builder = new Request.Builder().url(url).get().header("Content-Type", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder = builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        try (Response response = defaultClient.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "Get error:" + e.toString());
            return "";
        }
    }

    /**
     * Unlike getNoCatch, this method does not check the status code: an error page is returned as
     * text, and only transport failures throw.
     */
    public static String getNotCatch(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get().header("Content-Type", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder = builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        try (Response response = defaultClient.newCall(request).execute()) {
            return response.body() != null ? response.body().string() : "";
        }
    }

    /**
     * Uses downloadClient for its longer read timeout. It returns null, not an empty array, on
     * failure; checkByteArray404 accepts null and reports false for it.
     */
    public static byte[] getData(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).get().header("Content-Type", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder = builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        try (Response response = downloadClient.newCall(request).execute()) {
            return response.body().bytes();
        } catch (Exception e) {
            Log.e(TAG, "Get error:" + e.toString());
            return null;
        }
    }

    /**
     * Runs asynchronously on downloadClient, so every listener callback arrives on an OkHttp
     * dispatcher thread. Each path ends in exactly one of onFailure or onSuccess, with onProgress
     * calls in between.
     */
    public static void download(String url, Map<String, String> headers, File dst, DownloadListener listener) {
        Request.Builder builder = new Request.Builder().url(url).get().header("Content-Type", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder = builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();

        downloadClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    listener.onFailure(new IOException("Unexpected code " + response));
                    // The response is closed on each early return so its connection goes back to
                    // the pool.
                    response.close();
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    listener.onFailure(new IOException("Empty response body " + response));
                    response.close();
                    return;
                }

                InputStream is = body.byteStream();
                // contentLength is -1 when the server sends no length, and onProgress then
                // receives -1 as its total.
                long contentLength = body.contentLength();
                // Progress is reported after each read. With full 8192-byte reads, a 20000-byte
                // body reports 8192, 16384 and then 20000.
                byte[] buf = new byte[8192];
                int len;
                long total = 0;

                File parentFolder = dst.getParentFile();
                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // FileOutputStream fails and the IOException goes to onFailure.
                if (!parentFolder.exists()) {
                    parentFolder.mkdirs();
                }

                try (FileOutputStream fos = new FileOutputStream(dst)) {
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        listener.onProgress(total, contentLength);
                    }

                    fos.flush();
                } catch (IOException e) {
                    // Returning here skips onSuccess; any bytes already written stay in dst.
                    listener.onFailure(e);
                    return;
                } finally {
                    // Runs on both the success and failure paths, so the response is always closed
                    // before onSuccess or after onFailure.
                    response.close();
                }

                // Called only after the stream has been flushed and closed by try-with-resources.
                listener.onSuccess(dst);
            }
        });
    }

    public static String put(String url, String json) {
        // The JSON body already sets the content type; the explicit header below repeats it.
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .header("Content-Type", "application/json")
                .build();
        try (Response response = defaultClient.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "Post error:" + e.toString());
            return "";
        }
    }

    /**
     * PUT 方法并自动解析为指定类型
     */
    public static <T> T put(String url, String json, Class<T> clazz) {
        // Throws like the generic postJson: IOException is wrapped in RuntimeException, a null
        // body throws NullPointerException, and an empty body parses to null.
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .header("Content-Type", "application/json")
                .build();

        try (Response response = defaultClient.newCall(request).execute()) {
            String responseBody = Objects.requireNonNull(response.body()).string();
            return gson.fromJson(responseBody, clazz);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String delete(String url, Map<String, String> headers) {
        // The status code is not checked, so an error body is returned as text. Only an
        // IOException is caught here and turned into "".
        Request.Builder builder = new Request.Builder().url(url).delete();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder = builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        try {
            return defaultClient.newCall(request).execute().body().string();
        } catch (IOException e) {
            Log.e(TAG, "delete error", e);
        }
        return "";
    }

    public static <T> Pair<Integer, List<T>> requestListItem(String url, Class<T> classOfT) {
        // Overloads default the filter to none and the retry budget to 3.
        return requestListItem(url, classOfT, null);
    }

    public static <T> Pair<Integer, List<T>> requestListItem(String url, Class<T> classOfT, JsonObject filter) {
        // 默认retry 3次
        return requestListItem(url, classOfT, filter, 3);
    }

    /**
     * Fetches a paged list five items at a time from page 0, posting {page, pageSize, filter}. The
     * first page's totalCount is fixed as the target. For example, a total of 12 yields pages of
     * 5, 5 and 2, and the loop stops once count reaches 12. If a later page reports a different
     * total, the whole fetch restarts with one fewer retry; after three such restarts the result
     * is REQUEST_CODE_REQUEST_TOO_MUCH. On failure the list is null.
     */
    public static <T> Pair<Integer, List<T>> requestListItem(String url, Class<T> classOfT, JsonObject filter, int retryTimes) {
        if (retryTimes <= 0) {
            // 重试次数用完，总数仍不一致
            return new Pair<>(REQUEST_CODE_REQUEST_TOO_MUCH, null);
        }
        int page = 0;
        int pageSize = 5;
        int count = 0;
        int totalCountReal = 0;

        List<T> itemList = new ArrayList<>();
        Gson gson = new Gson();
        while (true) {
            JsonObject header = new JsonObject();
            // page++ posts the current number and advances it, so the pages sent are 0, 1, 2 and
            // so on.
            header.addProperty("page", page++);
            header.addProperty("pageSize", pageSize);
            if (filter != null) {
                header.add("filter", filter);
            }

            Log.d(TAG, "request header: " + header);
            String result = postJson(url, header.toString());
            Log.d(TAG, "url: " + url + ", result: " + result);
            // postJson returns "" on any transport failure, so this case covers both network
            // errors and truly empty replies.
            if (TextUtils.isEmpty(result)) {
                Log.d(TAG, "server not support. result is null.");
                return new Pair<>(REQUEST_CODE_EMPTY_RESULT, null);
            } else if (result.startsWith(ERROR_STRING_404_NOT_FOUND)) {
                Log.d(TAG, "server not support. result: [" + result + "]");
                return new Pair<>(REQUEST_CODE_404_NOT_FOUND, null);
            }

            JsonObject resultObject = null;
            int totalCount;
            try {
                resultObject = JsonParser.parseString(result).getAsJsonObject();
                // A missing "code", "msg" or "pageInfo" field, or a non-object reply, throws
                // inside this try and maps to REQUEST_CODE_FORMAT_ERROR.
                int code = resultObject.get("code").getAsInt();
                if (code != REQUEST_CODE_SUCCESS) {
                    String msg = resultObject.get("msg").getAsString();
                    Log.e(TAG, "request failure. code: " + code + ", msg: " + msg);
                    return new Pair<>(REQUEST_CODE_REQUEST_ERROR, null);
                }

                JsonObject pageInfoJson = resultObject.get("pageInfo").getAsJsonObject();
                totalCount = pageInfoJson.get("totalCount").getAsInt();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
                return new Pair<>(REQUEST_CODE_FORMAT_ERROR, null);
            }
            // Zero doubles as "not yet set". With a total of 0, the first empty page makes count 0
            // >= 0 and the loop ends with an empty list.
            if (totalCountReal == 0) {
                totalCountReal = totalCount;
            } else if (totalCountReal != totalCount) {
                // The restart discards the items collected so far and begins again at page 0.
                return requestListItem(url, classOfT, filter, retryTimes - 1);
            }

            JsonElement jsonElement = resultObject.get("data");
            JsonArray dataList = null;
            if (jsonElement != null && jsonElement.isJsonArray()) {
                dataList = jsonElement.getAsJsonArray();
            }

            if (dataList != null && dataList.size() > 0) {
                // count includes elements that Gson maps to null, so the returned list can be
                // shorter than count.
                count += dataList.size();
                for (JsonElement data : dataList) {
                    T item = gson.fromJson(data, classOfT);
                    if (item != null) {
                        itemList.add(item);
                    }
                }
            } else if (count < totalCountReal) {
                Log.w(TAG, "request work order count[" + count + "] < totalCount[" + totalCountReal + "].");
                break;
            }

            if (count >= totalCountReal) {
                break;
            }
        }

        return new Pair<>(REQUEST_CODE_SUCCESS, itemList);
    }

    /**
     * Byte-wise prefix check against the UTF-8 bytes of the 404 text: data beginning "404 page not
     * found\n" gives true, while null or shorter data gives false.
     */
    public static boolean checkByteArray404(byte[] data) {
        String errorText = "404 page not found";

        byte[] errorTextByte = errorText.getBytes(StandardCharsets.UTF_8);
        boolean result = true;

        if (data == null || data.length < errorTextByte.length) {
            result = false;
        } else {
            for (int i = 0; i < errorTextByte.length; ++i) {
                if (data[i] != errorTextByte[i]) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Callbacks used by sseRequest. onClosed covers both the end of the stream and cancellation,
     * and onFailure's response is null when no HTTP response was received.
     */
    public interface SseListener {
        /**
         * 连接成功
         */
        void onOpen(Response response);

        /**
         * 收到消息
         */
        void onMessage(String data);

        /**
         * 连接关闭
         */
        void onClosed();

        /**
         * 连接失败或异常
         */
        void onFailure(Throwable t, Response response);
    }

    /**
     * 判断当前是否有网络连接
     *
     * @return true: 有网络连接，false: 无网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Returns true as soon as any network reports CONNECTED; this only reflects the device's
        // link state, not whether the server is reachable.
        NetworkInfo[] netWorkInfos = cm.getAllNetworkInfo();
        if (netWorkInfos != null) {
            for (NetworkInfo netWorkInfo : netWorkInfos) {
                if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Call sseGet(String url, boolean callInMainThread, SseListener listener) {
        // Overloads without headers pass null, which createSseRequestBuilder skips.
        return sseGet(url, null, callInMainThread, listener);
    }

    public static Call sseGet(String url, Map<String, String> headers, boolean callInMainThread, SseListener listener) {
        Request request = createSseRequestBuilder(url, headers)
                .get()
                .build();
        return sseRequest(request, callInMainThread, listener);
    }

    public static Call ssePostJson(String url, String json, boolean callInMainThread, SseListener listener) {
        return ssePostJson(url, null, json, callInMainThread, listener);
    }

    public static Call ssePostJson(String url, Map<String, String> headers, String json, boolean callInMainThread, SseListener listener) {
        // The body is sent with the JSON media type; headers can still override the SSE defaults.
        RequestBody body = RequestBody.create(json, JSON);
        Request request = createSseRequestBuilder(url, headers)
                .post(body)
                .build();

        return sseRequest(request, callInMainThread, listener);
    }

    public static Call ssePost(String url, RequestBody body, boolean callInMainThread, SseListener listener) {
        return ssePost(url, null, body, callInMainThread, listener);
    }

    public static Call ssePost(String url, Map<String, String> headers, RequestBody body, boolean callInMainThread, SseListener listener) {
        Request request = createSseRequestBuilder(url, headers)
                .post(body)
                .build();

        return sseRequest(request, callInMainThread, listener);
    }

    /**
     * The SSE headers are set first, so a caller entry with the same name, such as Accept,
     * replaces the default.
     */
    private static Request.Builder createSseRequestBuilder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);

        // 设置 SSE 必需的 headers
        builder.header("Accept", "text/event-stream");
        builder.header("Cache-Control", "no-cache");
        builder.header("Connection", "keep-alive");

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }

    /**
     * Enqueues the call on sseClient and returns it, so the caller stops the stream with cancel(),
     * which leads to onClosed rather than onFailure. Each line, read as raw UTF-8, goes to
     * onMessage unparsed: "data: hi" followed by a blank separator gives two calls, "data: hi" and
     * "". The 30-second read timeout applies between lines, so a longer silence ends the stream
     * with onFailure.
     */
    private static Call sseRequest(Request request, boolean callInMainThread, SseListener listener) {
        // With callInMainThread, every callback is posted to the main looper in arrival order;
        // otherwise callbacks run on the OkHttp reader thread.
        SseListener safeListener = callInMainThread ? wrapMainThreadListener(listener) : listener;
        Call call = sseClient.newCall(request);

        // 发起异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancellation before any response arrives also lands here, and it is reported as
                // a normal close.
                if (call.isCanceled()) {
                    Log.d(TAG, "SSE call canceled.");
                    if (safeListener != null) {
                        safeListener.onClosed();
                    }
                } else {
                    Log.e(TAG, "SSE connection failure: " + e.getMessage(), e);
                    if (safeListener != null) {
                        safeListener.onFailure(e, null);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "SSE response code: " + response.code());
                    if (safeListener != null) {
                        safeListener.onFailure(new IOException("Unexpected SSE response code: " + response.code()), response);
                    }
                    // The response is passed to onFailure and then closed, so the listener cannot
                    // read its body afterwards.
                    response.close();
                    return;
                }

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    if (safeListener != null) {
                        safeListener.onFailure(new IOException("SSE response body is null"), response);
                    }
                    response.close();
                    return;
                }

                if (safeListener != null) {
                    // onOpen fires before any line is read; in main-thread mode it is only posted
                    // and may run after the first lines have been queued.
                    safeListener.onOpen(response);
                }

                BufferedSource source = responseBody.source();
                String line;
                try {
                    // readUtf8Line blocks until a full line or end of stream, and isCanceled is
                    // checked before each read. A null line means the server closed the stream,
                    // which leads to onClosed.
                    while (!call.isCanceled() && (line = source.readUtf8Line()) != null) {
                        if (safeListener != null) {
                            safeListener.onMessage(line);
                        }
                    }

                    if (safeListener != null) {
                        safeListener.onClosed();
                    }
                } catch (IOException e) {
                    // Cancelling while a read is blocked surfaces as an IOException, so the
                    // canceled state is checked to report it as a close rather than a failure.
                    if (call.isCanceled()) {
                        Log.d(TAG, "SSE stream canceled.");
                        if (safeListener != null) {
                            safeListener.onClosed();
                        }
                    } else {
                        Log.e(TAG, "SSE read error: " + e.getMessage(), e);
                        if (safeListener != null) {
                            safeListener.onFailure(e, response);
                        }
                    }
                } finally {
                    try {
                        // Runs on every reading path to release the connection; any close error is
                        // ignored so it cannot replace the callback already sent.
                        response.close();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }
            }
        });

        return call;
    }

    private static Handler getMainHandler() {
        // Created on first use with the main looper; a failure leaves it null, and
        // wrapMainThreadListener then falls back to direct callbacks.
        if (sMainHandler == null) {
            try {
                if (Looper.getMainLooper() != null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            } catch (Exception ignored) {
                // ignore
            }
        }
        return sMainHandler;
    }

    /**
     * Returns null for a null listener, which makes sseRequest skip each callback. It returns the
     * listener itself when no main handler exists, so callbacks then stay on the OkHttp thread.
     */
    private static SseListener wrapMainThreadListener(SseListener listener) {
        if (listener == null) {
            return null;
        }

        Handler handler = getMainHandler();
        if (handler == null) {
            return listener;
        }

        return new SseListener() {
            @Override
            public void onOpen(Response response) {
                // Each callback is posted to the same handler queue, so the main thread sees
                // events in the order they were produced.
                handler.post(() -> listener.onOpen(response));
            }

            @Override
            public void onMessage(String data) {
                handler.post(() -> listener.onMessage(data));
            }

            @Override
            public void onClosed() {
                handler.post(listener::onClosed);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                handler.post(() -> listener.onFailure(t, response));
            }
        };
    }

    /**
     * Sends a request to a fixed IP while keeping the original name in the Host header. Scheme,
     * port, path and query are kept; only the URL host is replaced by targetIp, and Host is set to
     * originalHost without a port. Used only by the client that postXml builds.
     */
    public static class HostRewriteInterceptor implements Interceptor {
        private final String targetIp;
        private final String originalHost;

        public HostRewriteInterceptor(String targetIp, String originalHost) {
            this.targetIp = targetIp;
            this.originalHost = originalHost;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // 替换URL中的host，但保留端口和路径
            HttpUrl newUrl = request.url().newBuilder().host(targetIp).build();

            // 添加原始Host头
            Request newRequest = request.newBuilder()
                    .url(newUrl)
                    .header("Host", originalHost)
                    .build();

            return chain.proceed(newRequest);
        }
    }

    /**
     * Callbacks for download. onSuccess and onFailure must be implemented, while onProgress is
     * optional and does nothing by default.
     */
    public static abstract class DownloadListener {
        public abstract void onSuccess(File file);

        public abstract void onFailure(Exception e);

        public void onProgress(long downloadedSize, long totalSize) {
        }
    }
}
