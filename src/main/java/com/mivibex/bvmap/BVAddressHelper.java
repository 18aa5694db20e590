package com.mivibex.bvmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.common.EventBusMessage;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.libbvface.util.FaceHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reverse geocoding (WGS-84 point to address) through the platform's map service. The service
 * addresses come with the platform's HTTP API settings (event 3321); until then no lookup is
 * made. Results arrive on the main thread; failed lookups give no callback.
 */
public class BVAddressHelper {
    private static final String TAG = "BVAddressHelper";
    private static final String URL_BVMap_REGEO = "/bvmap/v1/regeo";

    private static BVAddressHelper instance;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<String> mUrlCandidates = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private boolean registered = false;

    public interface OnBVAddressCallback {
        void onAddress(AddressInfo info);
    }

    public static class AddressInfo {
        public String address;
        public double longitude;
        public double latitude;

        public AddressInfo(String address, double longitude, double latitude) {
            this.address = address;
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    private static class AddressResult {
        public int code;
        public String msg;
        public Data data;

        public static class Data {
            public String address;
        }
    }

    public static synchronized BVAddressHelper getInstance() {
        if (instance == null) {
            instance = new BVAddressHelper();
        }
        return instance;
    }

    private BVAddressHelper() {
    }

    public void init(Context context) {
        if (!registered) {
            registered = true;
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {
        if (eventBusMessage.getMessageType() == 3321) {
            BVCU_CMSCFG_HttpApi config = (BVCU_CMSCFG_HttpApi) eventBusMessage.getObjectArray()[0];
            if (config != null) {
                mUrlCandidates.clear();
                mUrlCandidates.add(config.szHttpsUrl);
                mUrlCandidates.add(config.szHttpUrl);
            }
        }
    }

    /**
     * Looks up the address of a WGS-84 point, longitude first. The callback gets the address with
     * the point as given.
     */
    public void getAddress(final double longitude, final double latitude, final OnBVAddressCallback callback) {
        if (callback == null) {
            return;
        }
        executor.execute(() -> {
            String address = request(longitude, latitude);
            if (!TextUtils.isEmpty(address)) {
                mainHandler.post(() -> callback.onAddress(new AddressInfo(address, longitude, latitude)));
            } else {
                Log.w(TAG, "no address for " + longitude + "," + latitude);
            }
        });
    }

    private String request(double longitude, double latitude) {
        String urlParams = URL_BVMap_REGEO + "?key=YOUR_BVMAP_API_KEY"
                + String.format(Locale.US, "&location=%.6f,%.6f", longitude, latitude);
        String sign = CoreSDK.GetMapUrl(urlParams);
        urlParams += "&sign=" + sign;
        for (String httpApi : mUrlCandidates) {
            if (TextUtils.isEmpty(httpApi)) {
                continue;
            }
            try {
                String json = FaceHttpUtils.getNoCatch(httpApi + urlParams, 8);
                if (TextUtils.isEmpty(json)) {
                    continue;
                }
                AddressResult result = gson.fromJson(json, AddressResult.class);
                if (result != null && result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.address)) {
                    return result.data.address;
                }
            } catch (Exception e) {
                Log.w(TAG, "regeo error: " + e.getMessage());
            }
        }
        return null;
    }
}
