/*
 * Drives CommonAPIManager against the service that HostStart installs and checks what reaches the
 * service and the ServiceCallback. Analytics events are recorded by the service as the package
 * name, the event name and any JSON parameters. Callback calls collect in the shared calls list.
 * The bind tests show that the error a callback hears depends on whether the companion package is
 * installed, and that a callback registered after the failure still hears it.
 */
package com.bradaro.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;

import com.bradaro.mr.common.sdk.CommonAPIManager;
import com.bradaro.mr.common.sdk.ServiceCallback;
import com.bradaro.mr.common.sdk.analytics.builder.LifecycleInfo;
import com.bradaro.mr.common.sdk.analytics.builder.ParameterBuilder;
import com.bradaro.mr.example.HostStart;

import org.junit.Test;

import java.util.Arrays;

public class CommonAPIManagerTest extends HostTestBase {
    @Test
    public void analyticsEventsReachTheServiceWithTheirParameters() {
        startAt(35);
        CommonAPIManager manager = CommonAPIManager.getInstance();
        assertNotNull(manager.getNotificationAPI());
        manager.getAnalyticsAPI(app).writeEvent("xr-appOpen");
        // LifecycleInfo(1.5f) becomes the duration parameter, so only this second event shows JSON
        // in the recorded list.
        manager.getAnalyticsAPI(app).writeEvent("xr-appClose", new ParameterBuilder().lifecycleInfo(new LifecycleInfo(1.5f)));
        String pkg = app.getPackageName();
        assertEquals("[" + pkg + " xr-appOpen, " + pkg + " xr-appClose {\"duration\":1.5}]", services.common.events.toString());
    }

    @Test
    public void serviceCallbackHearsReadyTrimMemoryAndNotTheServiceEnd() {
        startAt(35);
        CommonAPIManager manager = CommonAPIManager.getInstance();
        manager.registerServiceCallback(recorder(ServiceCallback.class));
        // TRIM_MEMORY_COMPLETE is 80, the number the recorder prints after onTrimMemoryEvent.
        services.common.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        services.common.onDestroy();
        // The service's onDestroy makes isServiceReady false, yet it adds nothing to the
        // callback's calls.
        assertFalse(manager.isServiceReady());
        assertEquals(Arrays.asList("onServiceReady", "onTrimMemoryEvent 80"), calls);
    }

    @Test
    public void refusedBindWithoutServicePackageReportsNoCompanionApp() {
        // HostStart.install is never called here, so no companion package exists. The refused bind
        // is therefore reported as ERROR_NO_COMPANION_APP, and the analytics getter returns null.
        shadowOf(app).declareActionUnbindable("com.bradaro.mr.common.service.CommonService");
        CommonAPIManager.getInstance().start(app);
        CommonAPIManager.getInstance().registerServiceCallback(recorder(ServiceCallback.class));
        assertEquals(Arrays.asList("onServiceError " + CommonAPIManager.ERROR_NO_COMPANION_APP), calls);
        assertTrue(CommonAPIManager.getInstance().getAnalyticsAPI(app) == null);
    }

    @Test
    public void callbackRegisteredBeforeStartHearsTheBindFailureThenReady() {
        CommonAPIManager.getInstance().registerServiceCallback(recorder(ServiceCallback.class));
        startAt(35);
        // The callback registered before start hears ERROR_SERVICE_BIND_FAIL first. It stays
        // registered and hears onServiceReady once startAt connects.
        assertEquals(Arrays.asList("onServiceError " + CommonAPIManager.ERROR_SERVICE_BIND_FAIL, "onServiceReady"), calls);
    }

    @Test
    public void refusedBindReportsTheCommonBindFailure() {
        // With the package installed, the same refused bind is reported as ERROR_SERVICE_BIND_FAIL
        // rather than no companion app.
        HostStart.install(app, 35);
        shadowOf(app).declareActionUnbindable("com.bradaro.mr.common.service.CommonService");
        CommonAPIManager.getInstance().start(app);
        CommonAPIManager.getInstance().registerServiceCallback(recorder(ServiceCallback.class));
        assertEquals(Arrays.asList("onServiceError " + CommonAPIManager.ERROR_SERVICE_BIND_FAIL), calls);
    }
}
