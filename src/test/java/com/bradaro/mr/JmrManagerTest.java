/*
 * Checks JmrManager against the service that HostStart installs. It covers the CoreCallback
 * sequence, bind failures with and without the companion package, the logging switch, system UI
 * state, license refusals, the API getters, and the rebuilding of dead casting and lifecycle
 * binders. Its last test builds DeviceAPI and ConfigAPI on a binder whose every call throws
 * DeadObjectException, and expects default values instead of an exception.
 */
package com.bradaro.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;

import com.bradaro.mr.example.HostStart;
import com.bradaro.mr.hardware.services.CastingService;
import com.bradaro.mr.hardware.services.LifecycleService;
import com.bradaro.mr.sdk.CoreCallback;
import com.bradaro.mr.sdk.JmrManager;
import com.bradaro.mr.sdk.JmrManager.SystemUIDisplayState;
import com.bradaro.mr.sdk.config.ConfigAPI;
import com.bradaro.mr.sdk.device.DeviceAPI;
import com.bradaro.mr.sdk.license.LicenseValidationCallback;
import com.bradaro.mr.sdk.license.SystemLicenseValidationCallback;

import org.junit.Test;

import java.util.Arrays;

import timber.log.Timber;

public class JmrManagerTest extends HostTestBase {
    @Test
    public void coreCallbackHearsReadyTrimMemoryAndServiceEnd() {
        JmrManager manager = startAt(35);
        manager.registerCoreCallback(recorder(CoreCallback.class));
        // TRIM_MEMORY_RUNNING_LOW is 10, which is the number recorded with onTrimMemoryEvent.
        services.jmr.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(manager.isServiceReady());

        // Ending the service adds no callback call, but isServiceReady turns false and
        // getDisplayAPI returns null.
        services.jmr.onDestroy();
        assertEquals(Arrays.asList("onServiceReady", "onTrimMemoryEvent 10"), calls);
        assertFalse(manager.isServiceReady());
        assertNull(manager.getDisplayAPI(app));
    }

    @Test
    public void refusedBindWithoutServicePackageReportsNoCompanionApp() {
        // Nothing is installed here, so the refused bind is reported as no companion app and the
        // interaction getter returns null.
        shadowOf(app).declareActionUnbindable("com.bradaro.mr.hardware.services.JmrService");
        JmrManager.getInstance().start(app);
        JmrManager.getInstance().registerCoreCallback(recorder(CoreCallback.class));
        assertEquals(Arrays.asList("onServiceError " + JmrManager.ERROR_NO_COMPANION_APP), calls);
        assertNull(JmrManager.getInstance().getInteractionAPI(app));
    }

    @Test
    public void callbackRegisteredBeforeStartHearsTheBindFailureThenReady() {
        JmrManager.getInstance().registerCoreCallback(recorder(CoreCallback.class));
        startAt(35);
        // The callback registered before start hears the bind failure first and stays registered,
        // so it also hears onServiceReady from startAt.
        assertEquals(Arrays.asList("onServiceError " + JmrManager.ERROR_SERVICE_BIND_FAIL, "onServiceReady"), calls);
    }

    @Test
    public void refusedBindReportsBindFailure() {
        HostStart.install(app, 35);
        // The package is installed this time, so refusing the bind is reported as
        // ERROR_SERVICE_BIND_FAIL.
        shadowOf(app).declareActionUnbindable("com.bradaro.mr.hardware.services.JmrService");
        JmrManager.getInstance().start(app);
        JmrManager.getInstance().registerCoreCallback(recorder(CoreCallback.class));
        assertEquals(Arrays.asList("onServiceError " + JmrManager.ERROR_SERVICE_BIND_FAIL), calls);
    }

    @Test
    public void loggingPlantsTheTreeOnceThenAsksTheService() {
        JmrManager manager = JmrManager.getInstance();
        // With no service bound, setLogging handles Timber itself and returns true. The counts 2
        // and then 1 show one tree added and removed on top of one that was already planted.
        assertTrue(manager.setLogging(true));
        assertEquals(2, Timber.treeCount());
        assertTrue(manager.setLogging(false));
        assertEquals(1, Timber.treeCount());

        // The common manager plants a second tree, so from here on the service is asked instead.
        startAt(35);
        // A false result here means the request was handed to the service, which stores the flag
        // in its logging field.
        assertFalse(manager.setLogging(true));
        assertTrue(services.jmr.logging);
    }

    @Test
    public void systemUIStateIsKeptByTheServiceAndNoWhenUnbound() {
        JmrManager manager = JmrManager.getInstance();
        // With no service bound, the state query answers STATE_NO.
        assertEquals(SystemUIDisplayState.STATE_NO, manager.getSystemUIDisplayState(SystemUIDisplayState.SYSTEM_BATTERY_LOW_SHOWN));
        startAt(35);
        manager.setSystemUIDisplayState(SystemUIDisplayState.SYSTEM_BATTERY_LOW_SHOWN, SystemUIDisplayState.STATE_YES);
        // The service keeps each element's state apart, so setting the battery-low element leaves
        // the controller element at STATE_NO.
        assertEquals(SystemUIDisplayState.STATE_YES, manager.getSystemUIDisplayState(SystemUIDisplayState.SYSTEM_BATTERY_LOW_SHOWN));
        assertEquals(SystemUIDisplayState.STATE_NO, manager.getSystemUIDisplayState(SystemUIDisplayState.CONTROLLER_CONNECTED_SHOWN));
    }

    @Test
    public void licencesAreRefusedAndASystemRefusalClearsTrackingAndInteraction() {
        JmrManager manager = startAt(35);
        manager.registerLicenseValidationCallback(recorder(LicenseValidationCallback.class));
        manager.checkLicensing("com.example.game");
        // The system callback is told of a refusal for the host package itself. That refusal makes
        // the service clear tracking and interaction exactly once each.
        manager.registerSystemLicenseValidationCallback(recorder(SystemLicenseValidationCallback.class));

        int refused = JmrManager.VERIFICATION_ERROR_INVALID_LICENSE;
        // Both refusals carry VERIFICATION_ERROR_INVALID_LICENSE. The app's check comes first
        // because its callback was registered earlier.
        assertEquals(Arrays.asList("onFailed " + refused + " com.example.game", "onFailed " + refused + " " + app.getPackageName()), calls);
        assertEquals(1, services.jmr.trackingClears);
        assertEquals(1, services.jmr.interactionClears);
    }

    @Test
    public void everyGetterHandsOutItsApiOnceReady() {
        JmrManager manager = startAt(35);
        // This list mixes getters that take a Context with ones that take none; all of them must
        // return an API once startAt has bound the service.
        Object[] apis = {manager.getInteractionAPI(app), manager.getTrackingAPI(app), manager.getAudioAPI(app),
                manager.getVoiceAPI(app), manager.getValidationAPI(), manager.getSetupAPI(), manager.getPackageAPI(),
                manager.getRegistrationAPI(), manager.getCastingAPI(app), manager.getLifecycleAPI(app)};
        for (Object api : apis) {
            assertNotNull(api);
        }
    }

    @Test
    public void deadCastingAndLifecycleAreRebuiltAndHandedOut() {
        JmrManager manager = startAt(35);
        // The first round of getters meets binders that report isBinderAlive false. Live binders
        // are put back afterwards, and the next getters must still return non-null APIs.
        services.jmr.casting = new CastingService() {
            @Override public boolean isBinderAlive() { return false; }
        };
        services.jmr.lifecycle = new LifecycleService() {
            @Override public boolean isBinderAlive() { return false; }
        };
        manager.getCastingAPI(app);
        manager.getLifecycleAPI(app);

        services.jmr.casting = new CastingService();
        services.jmr.lifecycle = new LifecycleService();
        assertNotNull(manager.getCastingAPI(app));
        assertNotNull(manager.getLifecycleAPI(app));
    }

    @Test
    public void callbacksRegisterPerPackageFromServiceLevelTen() throws Exception {
        // At service level 9 the device callback is registered under an empty package name. From
        // level 10 it is registered under the app's package name.
        startAt(9).getDeviceAPI(app).registerCallback(recorder(com.bradaro.mr.sdk.device.DeviceCallback.class));
        assertEquals("", services.jmr.device.callbacks.registered().values().iterator().next());

        // The singletons are cleared a second time so that the next startAt builds a fresh manager
        // against the level-10 service.
        clearSingletons();
        startAt(10).getDeviceAPI(app).registerCallback(recorder(com.bradaro.mr.sdk.device.DeviceCallback.class));
        assertEquals(app.getPackageName(), services.jmr.device.callbacks.registered().values().iterator().next());
    }

    @Test
    public void remoteFailuresGiveTheDocumentedDefaults() {
        // Every transaction on this binder throws DeadObjectException, so each remote call fails.
        // getDeviceId then returns -1, isDeviceConfigsLoaded returns false and
        // getAllDeviceConfigsJson returns null.
        Binder dead = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        };
        assertEquals(-1, DeviceAPI.getInstance(dead, app).getDeviceId());
        ConfigAPI config = ConfigAPI.getInstance(dead, app);
        assertFalse(config.isDeviceConfigsLoaded());
        assertNull(config.getAllDeviceConfigsJson());
    }
}
