/*
 * The host's start: runs JmrUnityActivity under Robolectric, Android's host on these machines,
 * against the stand-in headset services in stubs/. It does only the host's part: installs the
 * stand-in service package with its meta-data, routes the SDK's two bind intents to the stand-in
 * services, then creates, resumes, pauses and destroys the activity and prints what happened.
 */
package com.bradaro.mr.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import com.bradaro.mr.common.service.CommonService;
import com.bradaro.mr.hardware.services.JmrService;
import com.bradaro.mr.sdk.Build;
import com.bradaro.mr.sdk.JmrUnityActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

/**
 * Robolectric's runner supplies the Android framework that shadowOf, buildService and
 * buildActivity depend on; main runs this class through JUnit so that runner applies.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
    /**
     * The installed package, both bind intents and both component names all use this name; if they
     * disagree, a bind intent no longer matches its route.
     */
    public static final String SERVICE_PACKAGE = "com.bradaro.mr";

    /** The stand-in services, bound as the headset companion app's. */
    public static final class Services {
        /**
         * Each service is built and created through Robolectric's service controller, so its
         * onCreate has run before install calls onBind on it.
         */
        public final JmrService jmr = Robolectric.buildService(JmrService.class).create().get();
        public final CommonService common = Robolectric.buildService(CommonService.class).create().get();
    }

    /** Installs the stand-in companion app at the given service API level and routes both binds. */
    public static Services install(Application app, int serviceApiLevel) {
        Bundle metaData = new Bundle();
        // The caller sets only this level; start passes 35. The other meta-data entries are fixed.
        metaData.putInt("com.bradaro.DeviceServiceAPILevel", serviceApiLevel);
        metaData.putInt("com.bradaro.DeviceServiceMinAPILevel", 10);
        metaData.putString("com.bradaro.DeviceServiceVersion", "2.0.2");
        metaData.putString("com.bradaro.DeviceServiceCodeName", "JMR");
        metaData.putInt("com.bradaro.platform.service.Level", 12);
        metaData.putInt("com.bradaro.platform.service.MinSDKLevel", 10);
        metaData.putInt("com.bradaro.platform.service.MinSDKLevel.Lite", 11);
        metaData.putInt("com.bradaro.platform.service.MinSDKLevel.Pro", 12);
        metaData.putString("com.bradaro.platform.service.Environment", "stand-in");
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SERVICE_PACKAGE;
        info.applicationInfo.metaData = metaData;
        // Installing into the shadow package manager makes this package and its meta-data visible
        // to lookups made through the application's package manager.
        shadowOf(app.getPackageManager()).installPackage(info);

        Services services = new Services();
        // A bindService whose intent equals this one (action and package) connects to the given
        // component and is handed the binder that onBind returned here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.bradaro.mr.hardware.services.JmrService").setPackage(SERVICE_PACKAGE),
                new ComponentName(SERVICE_PACKAGE, JmrService.class.getName()), services.jmr.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.bradaro.mr.common.service.CommonService").setPackage(SERVICE_PACKAGE),
                new ComponentName(SERVICE_PACKAGE, CommonService.class.getName()), services.common.onBind(null));
        return services;
    }

    /**
     * The activity ends a foreign app's process with System.exit; the host turns that into an
     * exception, which the activity logs, so the run goes on and can report the exit.
     */
    @SuppressWarnings("removal")
    public static void catchExit(Runnable run) {
        // The previous manager is kept so that the finally block can put it back even if run
        // throws.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exception leaves System.exit in the caller, with the status in its message,
                // for example "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            run.run();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // install must come before the activity is built, so the package and the routes exist when
        // the activity binds during create.
        Services services = install(app, 35);
        ActivityController<JmrUnityActivity> controller = Robolectric.buildActivity(JmrUnityActivity.class);
        JmrUnityActivity activity = controller.create().start().resume().get();
        // Runs the tasks posted to the main looper during create and resume, so the prints below
        // see their effects.
        ShadowLooper.idleMainLooper();
        System.out.println("service package: " + Build.getServicePackageName(activity)
                + ", service API level " + Build.serviceApiLevel(activity));
        System.out.println("service ready: " + activity.isServiceReady());
        System.out.println("APIs: display " + activity.getDisplayAPI() + ", device " + activity.getDeviceAPI()
                + ", camera " + activity.getCameraAPI(0, 1280, 720) + ", sensor " + activity.getSensorAPI()
                + ", lifecycle " + activity.getLifecycleAPI() + ", update " + activity.getUpdateAPI());

        controller.pause();
        System.out.println("analytics events: " + services.common.events);

        controller.resume();
        // The activity that this call starts is recorded by the shadow application;
        // getNextStartedActivity returns it and removes it, or returns null if none was started.
        services.jmr.lifecycle.relaunchActiveApp(app.getPackageName());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        System.out.println("relaunch: " + (relaunch != null ? relaunch.getComponent().getClassName() : "none"));

        // Wrapping the call keeps an exit that it triggers from ending the JVM, so the lines after
        // it still run.
        catchExit(() -> services.jmr.display.setDisplayMode(2));
        System.out.println("display mode " + services.jmr.display.getDisplayMode() + ": exit, finishing "
                + activity.isFinishing() + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the record makes the next wasKilled report only what the disconnect did, not
        // the display mode change before it.
        ShadowProcess.clearKilledProcesses();
        catchExit(services.jmr.device::disconnect);
        System.out.println("device disconnect: exit, process killed " + ShadowProcess.wasKilled(Process.myPid()));

        // The controller needs the lifecycle steps in order, so pause and stop come before
        // destroy.
        controller.pause().stop().destroy();
        System.out.println("destroyed; analytics events: " + services.common.events);
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // By this point catchExit has restored the earlier manager, so this exit ends the process
        // with 0 on success and 1 on failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
