/*
 * Sets up the shared ground for the Robolectric tests. Before each test, clearSingletons nulls the
 * SDK's static instances by reflection and uproots Timber trees. startAt then installs the
 * services through HostStart and starts both managers in order. recorder builds proxy listeners
 * that append each call, with its arguments, to calls, which the tests compare against expected
 * lists.
 */
package com.bradaro.mr;

import android.app.Application;

import com.bradaro.mr.common.sdk.CommonAPIManager;
import com.bradaro.mr.example.HostStart;
import com.bradaro.mr.sdk.JmrManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Joins the SDK to the stand-in services as the host start does. The SDK's process-wide
 * singletons outlive a Robolectric test, so each test begins without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * These names are relative to the package prefix that clearSingletons adds. Each class must
     * declare a static field named sInstance, or Class.forName or getDeclaredField throws and
     * every test fails during setup.
     */
    private static final String[] SINGLETONS = {
            "common.sdk.CommonAPIManager", "common.sdk.analytics.AnalyticsAPI", "common.sdk.notification.NotificationAPI",
            "sdk.JmrManager", "sdk.audio.AudioAPI", "sdk.config.ConfigAPI", "sdk.device.DeviceAPI", "sdk.display.DisplayAPI",
            "sdk.interaction.InteractionAPI", "sdk.packageManager.PackageAPI", "sdk.platform.PlatformAPI",
            "sdk.registration.RegistrationAPI", "sdk.sensor.SensorAPI", "sdk.setup.SetupAPI", "sdk.tracking.TrackingAPI",
            "sdk.update.UpdateAPI", "sdk.update2.UpdateAPI", "sdk.validation.ValidationAPI", "sdk.voice.VoiceAPI"};

    protected final List<String> calls = new ArrayList<>();
    protected Application app;
    protected HostStart.Services services;

    @Before
    public void clearSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName("com.bradaro.mr." + name).getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // CameraAPI keeps an array of instances instead of a single field, so its slots are nulled
        // in place and the array itself stays.
        Field cameras = Class.forName("com.bradaro.mr.sdk.camera.CameraAPI").getDeclaredField("sInstances");
        cameras.setAccessible(true);
        Arrays.fill((Object[]) cameras.get(null), null);
        // Uprooting gives every test a known starting point, which the tree counts in
        // JmrManagerTest rely on.
        Timber.uprootAll();
        app = RuntimeEnvironment.getApplication();
    }

    /** Installs the stand-in companion app at the service API level and starts both managers. */
    protected JmrManager startAt(int serviceApiLevel) {
        services = HostStart.install(app, serviceApiLevel);
        CommonAPIManager.getInstance().start(app);
        JmrManager.getInstance().start(app);
        // Running the queued main-looper work delivers the service connections, so both managers
        // are ready when startAt returns.
        ShadowLooper.idleMainLooper();
        return JmrManager.getInstance();
    }

    /** A listener of the given type that writes each call, with its arguments, to calls. */
    protected <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // equals, hashCode and toString are answered by identity and type name. This keeps
                // them out of calls and lets the listener be found again by identity.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName();
                default:
                    StringBuilder call = new StringBuilder(method.getName());
                    // The proxy passes null args for a method with no arguments, so an empty array
                    // is used instead. A byte array prints as its length; for example, a 640 by
                    // 480 frame prints as 460800 bytes.
                    for (Object arg : args != null ? args : new Object[0]) {
                        call.append(' ').append(arg instanceof byte[] ? ((byte[]) arg).length + " bytes" : arg);
                    }
                    calls.add(call.toString());
                    // Returning null suits only methods that return void or an object, so the
                    // listener types used here must not return primitives.
                    return null;
            }
        }));
    }
}
