package com.mivibex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusMessage;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.B350Phl;
import com.mivibex.framework.phl.C352Phl;
import com.mivibex.framework.phl.C353Phl;
import com.mivibex.framework.phl.DSJA88Phl;
import com.mivibex.framework.phl.DSJY8Phl;
import com.mivibex.framework.phl.DefaultPhl;
import com.mivibex.framework.phl.F1Phl;
import com.mivibex.framework.phl.H5Phl;
import com.mivibex.framework.phl.L5ZPhl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.SDJWS1Phl;
import com.mivibex.framework.phl.ZS15Phl;
import com.mivibex.mcu.SplashLanguageActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.yuy.api.manager.IDeviceMgrService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

/**
 * The application starts CtrlCenter, which picks the device-model layer through PhlMgr and the
 * action callback, and routes hardware keys to their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class CtrlCenterTest {

    /** Collects the bus messages posted while a test runs. */
    public static class BusRecorder {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusMessage message) {
            types.add(message.getMessageType());
        }
    }

    @After
    public void tearDown() throws Exception {
        // The framework singletons outlive the test application; stop them and forget the
        // chosen layer so the next application starts from scratch.
        CtrlCenter.getInst().deinit();
        clearField(PhlMgr.class, PhlMgr.getInst(), "childPhl");
        clearField(CtrlCenter.class, CtrlCenter.getInst(), "mActionCB");
    }

    @Test
    public void plainPhoneGetsTheDefaultLayer() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();

        assertTrue(PhlMgr.getChildPhl() instanceof DefaultPhl);
        assertFalse(PhlMgr.getInst().getAdaptedState());
        assertEquals(app, CtrlCenter.getInst().getmCtx());
    }

    @Test
    public void listedModelGetsItsLayerAndItsPttKeyReachesThePttAction() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("F1");
        CtrlCenter.getInst().init(app);
        assertTrue(PhlMgr.getChildPhl() instanceof F1Phl);
        assertTrue(PhlMgr.getInst().getAdaptedState());

        // Keys are handled only while the service connection is up.
        MainService service = Robolectric.buildService(MainService.class).get();
        app.setConnection((MainService.Connection) service.onBind(new Intent()));
        BusRecorder recorder = new BusRecorder();
        EventBus.getDefault().register(recorder);

        app.sendBroadcast(new Intent("android.intent.action.DOWN_PTT_KEY"));
        shadowOf(Looper.getMainLooper()).idle();

        EventBus.getDefault().unregister(recorder);
        // 2501 is the PTT start request of the default action callback.
        assertTrue(recorder.types.contains(2501));
    }

    @Test
    public void firstStartOnB350OpensTheSpeechSettingsFromTheLanguageScreen() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("B350");
        CtrlCenter.getInst().init(app);
        assertTrue(PhlMgr.getChildPhl() instanceof B350Phl);

        Robolectric.buildActivity(SplashLanguageActivity.class,
                new Intent().putExtra("LanguageMark", true)).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", next.getAction());
    }

    @Test
    public void exitOnModelsWhoseLightServiceIsMissingFinishes() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        // Neither maker's light service is registered here, as when it has not started yet.
        String[] models = {"DSJ-S1", "DSJ-UNIR5A1"};
        Class<?>[] layers = {C352Phl.class, C353Phl.class};
        CtrlCenter.getInst().deinit();
        for (int i = 0; i < models.length; i++) {
            ShadowBuild.setModel(models[i]);
            CtrlCenter.getInst().init(app);
            assertTrue(layers[i].isInstance(PhlMgr.getChildPhl()));
            // The app's exit switches the IR filter and the warning light off.
            CtrlCenter.getInst().deinit();
        }
        CtrlCenter.getInst().init(app);
    }

    @Test
    public void lightReadingWithoutTheLightServiceLeavesNightVisionAlone() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("DSJ-Y8");
        CtrlCenter.getInst().init(app);
        assertTrue(PhlMgr.getChildPhl() instanceof DSJY8Phl);

        // No "jzn_service" is registered here, as on a device whose service is not up yet. The
        // arguments are the sampling period and the two thresholds, as CSensor passes them.
        assertTrue(DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR, 1, 50, 10));

        // Key 7 is the IR-cut state: no reading means no switch to night vision.
        assertFalse(PhlMgr.getmPhl().ledStatus.containsKey(7));
    }

    @Test
    public void infraredKeyTurnsOffTheInfraredThatAutoModeTurnedOn() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("ZS15");
        CtrlCenter.getInst().init(app);
        MainService service = Robolectric.buildService(MainService.class).get();
        app.setConnection((MainService.Connection) service.onBind(new Intent()));

        // In auto mode the system turns infrared on at dusk and tells the app.
        PhlMgr.getmPhl().openAutoIR();
        app.sendBroadcast(new Intent("open_mono_mode"));
        shadowOf(Looper.getMainLooper()).idle();

        // A long press of the record key is the infrared key on this model.
        app.sendBroadcast(new Intent(ZS15Phl.BROAD_RECORD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.infrared.close", sent.get(sent.size() - 1).getAction());
        assertEquals(2, app.getMPUApplication().getMpuShareDate().getNightVisionIndex());
    }

    @Test
    public void autoInfraredClosedWhileLitAndReopenedInTheDarkLightsTheInfraredAgain() throws Exception {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("SDJW-S1");
        CtrlCenter.getInst().init(app);
        assertTrue(PhlMgr.getChildPhl() instanceof SDJWS1Phl);
        // Auto mode reads the light only while a camera is open; this host has no light sensor
        // node, whose reading the layer takes as dark.
        app.getMcuShareDate().setbWhetherUserCamera2(false);
        CameraHolder camera = CameraHolder.getCameraHolder(app);
        camera.startPreviewByCounter();
        try {
            PhlMgr.getmPhl().openAutoIR();
            assertEquals(1, awaitInfraredLed(app, 1));
            PhlMgr.getmPhl().closeAutoIR();
            assertEquals(0, awaitInfraredLed(app, 0));

            PhlMgr.getmPhl().openAutoIR();
            assertEquals(1, awaitInfraredLed(app, 1));
        } finally {
            PhlMgr.getmPhl().closeAutoIR();
            camera.stopPreviewByCounter();
        }
    }

    @Test
    public void refreshOfTheCurrentCameraOnL5ZReopensTheCamera1IdItsIndexMapsTo() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("L5Z");
        CtrlCenter.getInst().init(app);
        assertTrue(PhlMgr.getChildPhl() instanceof L5ZPhl);
        // Camera 4 of the app is Camera1 id 0 on this model.
        app.setCameraIndex(4);
        CameraHolder camera = CameraHolder.getCameraHolder(app);
        try {
            camera.refreshCamera(-1);

            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        } finally {
            camera.closeJavaCamera();
        }
    }

    /** Waits up to three seconds for the last IR LED switch sent to be the wanted one; returns it. */
    private static int awaitInfraredLed(MCUApplication app, int wanted) throws InterruptedException {
        int last = -1;
        for (int i = 0; i < 30 && last != wanted; i++) {
            Thread.sleep(100);
            List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            for (Intent intent : sent) {
                if ("lolaage.ir.led".equals(intent.getAction())) {
                    last = intent.getIntExtra("open", -1);
                }
            }
        }
        return last;
    }

    @Test
    public void actionWithoutParamOnB350StillReachesTheDefaultHandling() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("B350");
        CtrlCenter.getInst().init(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        EventBus.getDefault().post(new SystemAction("sys.volume.up"));

        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pttStartWithoutParamOnH5ReachesThePttAction() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("DSJ-HECH6A1");
        CtrlCenter.getInst().init(app);
        assertTrue(PhlMgr.getChildPhl() instanceof H5Phl);
        BusRecorder recorder = new BusRecorder();
        EventBus.getDefault().register(recorder);

        // as the floating PTT button raises it
        EventBus.getDefault().post(new SystemAction("sys.ptt.start"));

        EventBus.getDefault().unregister(recorder);
        assertTrue(recorder.types.contains(2501));
    }

    @Test
    public void shortPressOfZ853VolumeUpKeyRaisesTheVolume() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("Z853");
        CtrlCenter.getInst().init(app);
        MainService service = Robolectric.buildService(MainService.class).get();
        app.setConnection((MainService.Connection) service.onBind(new Intent()));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        app.sendBroadcast(new Intent("android.intent.action.SIDE_KEY_INTENT")
                .putExtra("key_code", 24).putExtra("key_status", 1).putExtra("key_event", 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void blueLightSwitchOnA88ReachesTheBlueLight() {
        MCUApplication app = (MCUApplication) RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // The maker's device service, which the layer binds to at init, records the light calls.
        IDeviceMgrService.Stub service = new IDeviceMgrService.Stub() {
            @Override public void blueLightEnable(boolean enable) { calls.add("blue " + enable); }
            @Override public void flashLightEnable(boolean enable) { }
            @Override public String getAlsAdcValue() { return ""; }
            @Override public String getImei(int slot) { return ""; }
            @Override public void greenLightEnable(boolean enable) { calls.add("green " + enable); }
            @Override public void irLightEnable(boolean enable) { }
            @Override public boolean isIrLightEnabled() { return false; }
            @Override public void redLightEnable(boolean enable) { calls.add("red " + enable); }
            @Override public void setAirplaneModeOn(boolean on) { }
            @Override public void silentInstallApp(String path) { }
            @Override public void strobeBlueLightEnable(boolean enable) { }
            @Override public void strobeRedLightEnable(boolean enable) { }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.yuy.api.DEVICE_MANAGER_SERVICE").setPackage("com.yuy.apiservice"),
                new ComponentName("com.yuy.apiservice", "DeviceMgrService"), service);
        CtrlCenter.getInst().deinit();
        ShadowBuild.setModel("DSJ-A88");
        CtrlCenter.getInst().init(app);
        shadowOf(Looper.getMainLooper()).idle();

        ((DSJA88Phl) PhlMgr.getChildPhl()).setBlueLightEnable(true);

        assertEquals(List.of("blue true"), calls);
    }

    private static void clearField(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }
}
