// Stand-in for the Google map engine, which lives in the Google Play services app (Android only) and
// not in the served play-services-maps library: MapFragment shows a plain view and hands the app a
// GoogleMap whose engine keeps its markers, lines, camera and listeners in memory. The library's own
// Java code (GoogleMap, Marker, Polyline, the factories) stays in use on top of it.
package com.mivibex.stubs.shadows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@Implements(value = MapFragment.class, isInAndroidSdk = false)
public class ShadowMapFragment {

    private static Engine lastEngine;

    private Engine engine;

    @Implementation
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The map is handed over once ready, on the main thread, as the engine does. */
    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        if (engine == null) {
            engine = new Engine();
            lastEngine = engine;
        }
        GoogleMap map = engine.map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The engine of the map fragment that handed out its map last. */
    public static Engine lastEngine() {
        return lastEngine;
    }

    @Resetter
    public static void reset() {
        lastEngine = null;
    }

    /** A marker as the engine keeps it. */
    public static final class MarkerState {
        public LatLng position;
        public String title;
        public boolean infoWindowShown;
    }

    /** The map's state: what is drawn, where the camera is, and the user's gestures on it. */
    public static final class Engine {
        public final List<MarkerState> markers = new ArrayList<>();
        public final List<List<LatLng>> lines = new ArrayList<>();
        public LatLng cameraTarget;
        public float cameraZoom;
        private zzan longClickListener;
        private final GoogleMap map;

        Engine() {
            // MapsInitializer does this when the engine is loaded.
            BitmapDescriptorFactory.zza(proxy(zze.class, (name, args) -> ObjectWrapper.wrap(args)));
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, args) ->
                    ObjectWrapper.wrap("newLatLngZoom".equals(name) || "newLatLng".equals(name) ? args : null)));
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMapCall));
        }

        /** A long press on the map at this point. */
        public void longPress(LatLng point) throws Exception {
            if (longClickListener != null) {
                longClickListener.onMapLongClick(point);
            }
        }

        private Object onMapCall(String name, Object[] args) {
            switch (name) {
                case "addMarker":
                    return marker((MarkerOptions) args[0]);
                case "addPolyline":
                    return line((PolylineOptions) args[0]);
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    Object[] update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    if (update != null) {
                        cameraTarget = (LatLng) update[0];
                        if (update.length > 1) {
                            cameraZoom = (Float) update[1];
                        }
                    }
                    return null;
                case "getCameraPosition":
                    return new CameraPosition(cameraTarget == null ? new LatLng(0, 0) : cameraTarget, cameraZoom, 0, 0);
                case "clear":
                    markers.clear();
                    lines.clear();
                    return null;
                case "setOnMapLongClickListener":
                    longClickListener = (zzan) args[0];
                    return null;
                default:
                    return null;
            }
        }

        private zzt marker(MarkerOptions options) {
            MarkerState state = new MarkerState();
            state.position = options.getPosition();
            state.title = options.getTitle();
            markers.add(state);
            zzt[] self = new zzt[1];
            self[0] = proxy(zzt.class, (name, args) -> {
                switch (name) {
                    case "remove":
                        markers.remove(state);
                        return null;
                    case "getId":
                        return "m" + System.identityHashCode(state);
                    case "setPosition":
                        state.position = (LatLng) args[0];
                        return null;
                    case "getPosition":
                        return state.position;
                    case "setTitle":
                        state.title = (String) args[0];
                        return null;
                    case "getTitle":
                        return state.title;
                    case "showInfoWindow":
                        state.infoWindowShown = true;
                        return null;
                    case "hideInfoWindow":
                        state.infoWindowShown = false;
                        return null;
                    case "isInfoWindowShown":
                        return state.infoWindowShown;
                    case "zzj":
                        // equals (with the other marker) and hashCode of Marker
                        return args == null ? (Object) System.identityHashCode(state) : (Object) (args[0] == self[0]);
                    default:
                        return null;
                }
            });
            return self[0];
        }

        private zzz line(PolylineOptions options) {
            List<LatLng> points = new ArrayList<>(options.getPoints());
            lines.add(points);
            zzz[] self = new zzz[1];
            self[0] = proxy(zzz.class, (name, args) -> {
                switch (name) {
                    case "remove":
                        lines.remove(points);
                        return null;
                    case "getId":
                        return "pl" + System.identityHashCode(points);
                    case "setPoints":
                        points.clear();
                        points.addAll((List<LatLng>) args[0]);
                        return null;
                    case "getPoints":
                        return new ArrayList<>(points);
                    case "zzb":
                        return args[0] == self[0];
                    case "zzj":
                        return System.identityHashCode(points);
                    default:
                        return null;
                }
            });
            return self[0];
        }
    }

    private interface Calls {
        Object call(String name, Object[] args) throws Exception;
    }

    /** The engine side of one of the library's interfaces; calls not handled get a plain default. */
    private static <T> T proxy(Class<T> type, Calls calls) {
        InvocationHandler handler = (Object self, Method method, Object[] args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            Object result = "asBinder".equals(method.getName()) ? null : calls.call(method.getName(), args);
            Class<?> returns = method.getReturnType();
            if (result == null && returns.isPrimitive() && returns != void.class) {
                if (returns == boolean.class) {
                    return false;
                }
                if (returns == float.class) {
                    return 0f;
                }
                if (returns == double.class) {
                    return 0d;
                }
                if (returns == long.class) {
                    return 0L;
                }
                return 0;
            }
            return result;
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
