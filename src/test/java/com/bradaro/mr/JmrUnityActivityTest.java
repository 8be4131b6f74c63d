/*
 * Tests JmrUnityActivity as a host of both managers. The activity holds its open and close
 * analytics events until the analytics API connects. It ends the app when the display mode becomes
 * 2, the device disconnects or the app is force-closed, and relaunches itself when the service
 * asks. On destroy it unregisters its callbacks and unbinds both services. startActivity installs
 * the services, runs the activity through setup and drains the main looper so that both
 * connections arrive.
 */
package com.bradaro.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.bradaro.mr.common.sdk.CommonAPIManager;
import com.bradaro.mr.common.sdk.ServiceCallback;
import com.bradaro.mr.example.HostStart;
import com.bradaro.mr.sdk.JmrUnityActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class JmrUnityActivityTest extends HostTestBase {
    private ActivityController<JmrUnityActivity> startActivity() {
        services = HostStart.install(app, 35);
        // setup() takes the activity from create through resume, and idling afterwards delivers
        // the two service connections.
        ActivityController<JmrUnityActivity> controller = Robolectric.buildActivity(JmrUnityActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void eventsWaitForAnalyticsThenGoOutInOrder() {
        services = HostStart.install(app, 35);
        // Resumed and paused before the looper delivers the service connection.
        shadowOf(Looper.getMainLooper()).pause();
        ActivityController<JmrUnityActivity> controller = Robolectric.buildActivity(JmrUnityActivity.class).create().start();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnResume(controller.get());
        instrumentation.callActivityOnPause(controller.get());
        // Nothing reaches the service while its connection is still waiting in the paused looper.
        assertTrue(services.common.events.isEmpty());

        // Draining the looper connects analytics, and the held events go out in the order they
        // were raised: open, then close without parameters.
        shadowOf(Looper.getMainLooper()).idle();
        String pkg = app.getPackageName();
        assertEquals("[" + pkg + " xr-appOpen, " + pkg + " xr-appClose]", services.common.events.toString());

        // Now that analytics is connected, a second resume and pause send their events at once,
        // and this close carries a duration parameter.
        controller.resume().pause();
        assertEquals(pkg + " xr-appOpen", services.common.events.get(2).toString());
        assertTrue(services.common.events.get(3).parameters.contains("duration"));
    }

    @Test
    public void pauseAsAnalyticsConnectsSendsTheQueuedOpenWithoutTheCloseParameters() {
        services = HostStart.install(app, 35);
        shadowOf(Looper.getMainLooper()).pause();
        CommonAPIManager.getInstance().start(app);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityController<JmrUnityActivity> controller = Robolectric.buildActivity(JmrUnityActivity.class);
        // Told of the connection before the activity's own callback, this one pauses the activity.
        CommonAPIManager.getInstance().registerServiceCallback(new ServiceCallback() {
            @Override public void onServiceReady() {
                // The callback removes itself so that it acts only once, then pauses the activity
                // from inside the ready notification.
                CommonAPIManager.getInstance().unregisterServiceCallback(this);
                instrumentation.callActivityOnPause(controller.get());
            }
            @Override public void onServiceError(int error) { }
            @Override public void onTrimMemoryEvent(int level) { }
        });
        controller.create().start();
        instrumentation.callActivityOnResume(controller.get());

        shadowOf(Looper.getMainLooper()).idle();
        // The open held from before the connection goes out without parameters. The close raised
        // during the ready notification still carries the duration.
        assertNull(services.common.events.get(0).parameters);
        assertTrue(services.common.events.get(1).parameters.contains("duration"));
    }

    @Test
    public void displayModeTwoDeviceDisconnectAndForceCloseEndTheApp() {
        JmrUnityActivity activity = startActivity().get();
        // Display mode 3 leaves the activity open and the process alive.
        services.jmr.display.setDisplayMode(3);
        assertFalse(activity.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));

        // Mode 2 finishes the activity and kills the process. The kill record is cleared before
        // each following case so that every check starts with no kill recorded.
        HostStart.catchExit(() -> services.jmr.display.setDisplayMode(2));
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        HostStart.catchExit(services.jmr.device::disconnect);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        HostStart.catchExit(() -> services.jmr.lifecycle.forceCloseActiveApp(app.getPackageName()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void relaunchStartsTheActivityInANewTask() {
        startActivity();
        // A relaunch aimed at the host package starts JmrUnityActivity again, with
        // FLAG_ACTIVITY_NEW_TASK set.
        services.jmr.lifecycle.relaunchActiveApp(app.getPackageName());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(JmrUnityActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void destroyUnregistersAndStopsBothManagers() {
        // A full teardown leaves no display or device callback registered and two service
        // connections unbound, one for each manager.
        startActivity().pause().stop().destroy();
        assertTrue(services.jmr.display.callbacks.registered().isEmpty());
        assertTrue(services.jmr.device.callbacks.registered().isEmpty());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
