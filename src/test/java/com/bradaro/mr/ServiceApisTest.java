/*
 * Runs each remote API against the service that HostStart installs at level 35, driving it from
 * both sides. The test calls the API and also works the service's own hooks, while recorder
 * callbacks collect the resulting notifications in calls. Each test compares the whole list, so
 * the order of notifications is part of what is checked. Callbacks that extend a Stub class, such
 * as CastingStatus, cannot be proxies, so they append their entries to calls by hand.
 */
package com.bradaro.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.provider.Settings;
import android.view.Surface;

import com.bradaro.mr.sdk.JmrManager;
import com.bradaro.mr.sdk.camera.CameraAPI;
import com.bradaro.mr.sdk.camera.CameraFrameCallback;
import com.bradaro.mr.sdk.camera.CaptureCallback;
import com.bradaro.mr.sdk.casting.Background;
import com.bradaro.mr.sdk.casting.ICastingStatusCallback;
import com.bradaro.mr.sdk.config.ConfigAPI;
import com.bradaro.mr.sdk.config.ConfigCallback;
import com.bradaro.mr.sdk.device.Chip;
import com.bradaro.mr.sdk.device.DeviceAPI;
import com.bradaro.mr.sdk.device.DeviceCallback;
import com.bradaro.mr.sdk.device.IFirmwareVersionCallback;
import com.bradaro.mr.sdk.display.DisplayAPI;
import com.bradaro.mr.sdk.display.DisplayCallback;
import com.bradaro.mr.sdk.lifecycle.ActiveAppCallback;
import com.bradaro.mr.sdk.lifecycle.LifecycleAPI;
import com.bradaro.mr.sdk.packageManager.PackageAPI;
import com.bradaro.mr.sdk.packageManager.PackageCallback;
import com.bradaro.mr.sdk.platform.BatteryStatusCallback;
import com.bradaro.mr.sdk.platform.PlatformAPI;
import com.bradaro.mr.sdk.registration.CloudUUIDCallback;
import com.bradaro.mr.sdk.registration.ConfigurationCallback;
import com.bradaro.mr.sdk.registration.RegistrationAPI;
import com.bradaro.mr.sdk.sensor.SensorAPI;
import com.bradaro.mr.sdk.sensor.SensorCallback;
import com.bradaro.mr.sdk.setup.SetupAPI;
import com.bradaro.mr.sdk.update.DeviceUpdateCallback;
import com.bradaro.mr.sdk.update2.DownloadCallback;
import com.bradaro.mr.sdk.update2.UpdateAPI;
import com.bradaro.mr.sdk.update2.UpdateCallback;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ServiceApisTest extends HostTestBase {
    @Test
    public void displayKeepsBrightnessAndRefusesUnsupportedModes() {
        DisplayAPI display = startAt(35).getDisplayAPI(app);
        display.registerCallback(recorder(DisplayCallback.class));
        // setBrightness succeeds with a null second argument, and the change is reported as
        // onBrightnessChange 40.
        assertTrue(display.setBrightness(40, null));
        assertEquals(40, display.getBrightness());
        // Mode 7 is refused with ERROR_MODE_NOT_SUPPORTED, and the mode stays DISPLAY_MODE_3D.
        assertFalse(display.setDisplayMode(7));
        assertEquals(DisplayAPI.DISPLAY_MODE_3D, display.getDisplayMode());
        // onConnect is heard first, as soon as the display callback is registered.
        assertEquals(Arrays.asList("onConnect", "onBrightnessChange 40", "onError " + DisplayAPI.ERROR_MODE_NOT_SUPPORTED), calls);
    }

    @Test
    public void cameraOpensPreviewsCapturesAndRecords() {
        CameraAPI camera = startAt(35).getCameraAPI(app, 640, 480, 0);
        camera.registerCallback(recorder(CaptureCallback.class));
        camera.registerCallback(recorder(CameraFrameCallback.class));
        assertTrue(camera.isAvailable());
        // The recorded list shows the preview start and one frame before the capture call, so both
        // arrive before the surface is released.
        Surface surface = new Surface(new SurfaceTexture(0));
        camera.startPreview(surface);
        surface.release();
        assertTrue(camera.captureImage("/sdcard/shot.jpg"));
        assertTrue(camera.startRecording("/sdcard/clip.mp4"));
        // A second recording is refused while one is already running, and it adds no notification.
        assertFalse(camera.startRecording("/sdcard/other.mp4"));
        assertTrue(camera.stopRecording());
        // The frame's capture time is left out of the comparison.
        calls.set(1, calls.get(1).replaceAll(" bytes .*", " bytes"));
        // 640*480*3/2 is 460800, the byte length of one frame at one and a half bytes per pixel.
        // The recorder prints a byte array by its length.
        assertEquals(Arrays.asList("onCameraPreviewStart", "onCameraPreviewFrame " + 640 * 480 * 3 / 2 + " bytes",
                "onImageCapture /sdcard/shot.jpg", "onVideoRecord /sdcard/clip.mp4 " + CameraAPI.VIDEO_RECORD_STATE_STARTED,
                "onVideoRecord /sdcard/clip.mp4 " + CameraAPI.VIDEO_RECORD_STATE_STOPPED), calls);
    }

    @Test
    public void startedSensorReportsAndUnknownSensorFails() {
        SensorAPI sensor = startAt(35).getSensorAPI(app);
        sensor.registerCallback(recorder(SensorCallback.class));
        // The front ALS sensor is not available, so starting it produces onError with
        // ERROR_SENSOR_UNAVAILABLE and no data.
        sensor.startSensor(SensorAPI.SENSORID_TYPE_ALS_FRONT);
        // The value reported before the PS sensor starts is kept. Once the sensor starts, the
        // callback gets onDataUpdate with 3.0, and getSensorData returns the same value.
        services.jmr.sensor.report(SensorAPI.SENSORID_TYPE_PS_FRONT, 3f);
        sensor.startSensor(SensorAPI.SENSORID_TYPE_PS_FRONT);
        assertEquals(3f, sensor.getSensorData(SensorAPI.SENSORID_TYPE_PS_FRONT), 0f);
        assertEquals("onError " + SensorAPI.SENSORID_TYPE_ALS_FRONT + " " + SensorAPI.ERROR_SENSOR_UNAVAILABLE, calls.get(0));
        // startsWith leaves any arguments after the value out of the check.
        assertTrue(calls.get(1).startsWith("onDataUpdate " + SensorAPI.SENSORID_TYPE_PS_FRONT + " 3.0 "));
    }

    @Test
    public void configValuesAreLoadedThenUpdatedAndReadBack() throws Exception {
        ConfigAPI config = startAt(35).getConfigAPI(app);
        config.registerDeviceConfigCallback(recorder(ConfigCallback.class));
        // Nothing counts as loaded until the service puts its first value.
        assertFalse(config.isDeviceConfigsLoaded());
        // A put with true sets the global value and fires onLoaded. A put with false shows 100 in
        // the full set and fires onUpdate, while the global JSON keeps 90.
        services.jmr.config.put(true, "fov", 90);
        services.jmr.config.put(false, "fov", 100);
        assertEquals("{\"fov\":90}", config.getDeviceGlobalConfigsJson());
        assertEquals("{\"fov\":100}", config.getAllDeviceConfigsJson());
        assertEquals(Arrays.asList("onLoaded {\"fov\":90}", "onUpdate {\"fov\":100}"), calls);
    }

    @Test
    public void batteryChangesReachTheCallback() {
        PlatformAPI platform = startAt(35).getPlatformAPI(app);
        platform.registerCallback(recorder(BatteryStatusCallback.class));
        services.jmr.platform.setCharging(true);
        // Setting the level to the low threshold, 15, reports both the level change and
        // onLowBattery true.
        services.jmr.platform.setBatteryLevel(platform.getBatteryConfig(PlatformAPI.BATTERY_LEVEL_TYPE_LOW));
        assertEquals(Arrays.asList("onCharging true", "onBatteryLevelChanged 15", "onLowBattery true"), calls);
    }

    @Test
    public void registrationFetchesFromTheCloudAndFlashesTheUUID() {
        RegistrationAPI registration = startAt(35).getRegistrationAPI();
        // The cloud entry pairs HS-1 with the code 2468 and uuid-1.
        services.jmr.registration.addToCloud("HS-1", "2468", "uuid-1");
        registration.registerCallback(recorder(ConfigurationCallback.class));
        // A wrong code still returns true from the fetch, and the failure arrives as onError with
        // the service's message.
        assertTrue(registration.fetchUUIDFromCloud("HS-1", "0000", recorder(CloudUUIDCallback.class)));
        registration.fetchUUIDFromCloud("HS-1", "2468", recorder(CloudUUIDCallback.class));
        // Setting the UUID is reported to the ConfigurationCallback as onUUIDFlashed, and
        // getDeviceUUID reads it back.
        assertTrue(registration.setDeviceUUID("uuid-1"));
        assertEquals("uuid-1", registration.getDeviceUUID());
        assertEquals(Arrays.asList("onError Wrong pass code for device HS-1",
                "onSuccess uuid-1", "onUUIDFlashed"), calls);
    }

    @Test
    public void setupCompletesUntilRequestedAgain() {
        SetupAPI setup = startAt(35).getSetupAPI();
        setup.setSetupCompletionStatus(true);
        assertTrue(setup.isSetupComplete());
        // requestSetup sets completion back to false.
        setup.requestSetup();
        assertFalse(setup.isSetupComplete());

        // From the application context the download page needs a task of its own.
        SetupAPI.installCompanionApp(app);
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void moduleUpdateIsCheckedDownloadedAndInstalled() {
        UpdateAPI update = startAt(35).getUpdateAPI(app);
        update.registerCallback(recorder(DownloadCallback.class));
        update.registerCallback(recorder(UpdateCallback.class));
        // Version 1.0 is installed and 1.1 is published, so the check against 1.0 reports
        // onDownloadAvailable with the flag true.
        services.jmr.update2.install(UpdateAPI.MODULE_OS, "1.0");
        services.jmr.update2.publish(UpdateAPI.MODULE_OS, "1.1", true);
        update.checkModuleUpdate(UpdateAPI.MODULE_OS, "1.0");
        assertEquals("1.1", update.getUpdateInfo(UpdateAPI.MODULE_OS).getVersion());
        // A path that is not the downloaded file is refused with ERROR_INVALID_INSTALLATION_FILE.
        update.updateModule(UpdateAPI.MODULE_OS, "/elsewhere.bin");
        update.downloadUpdate(UpdateAPI.MODULE_OS);
        String file = calls.get(calls.size() - 1).split(" ")[3];
        // Installing that file runs the start and complete stages and leaves the module at version
        // 1.1.
        update.updateModule(UpdateAPI.MODULE_OS, file);
        assertEquals("1.1", update.getModuleVersion(UpdateAPI.MODULE_OS));
        assertEquals(Arrays.asList("onDownloadAvailable os 1.1 true", "onUpdateError os " + UpdateAPI.ERROR_INVALID_INSTALLATION_FILE,
                "onDownloadStart os", "onDownloadProgress os 100", "onDownloadComplete os", "onUpdateAvailable os 1.1 " + file + " true",
                "onUpdateStart os", "onNotifyUpdateStage os " + UpdateAPI.STAGE_START, "onUpdateProgress os 100",
                "onNotifyUpdateStage os " + UpdateAPI.STAGE_COMPLETE, "onUpdateComplete os"), calls);
    }

    @Test
    public void firmwareUpdateOfTheOlderServiceInstallsItsArchive() {
        startAt(35);
        // The older update API is built directly on the service's update binder instead of through
        // the manager.
        com.bradaro.mr.sdk.update.UpdateAPI update = com.bradaro.mr.sdk.update.UpdateAPI.getInstance(services.jmr.update);
        update.registerCallback(recorder(DeviceUpdateCallback.class));
        // The older API finds the display version published to the newer update service, and
        // reports it as onUpdateAvailable false.
        services.jmr.update2.publish(UpdateAPI.MODULE_DISPLAY, "2.0", false);
        update.checkFirmwareUpdate();
        update.downloadUpdate();
        // /elsewhere.bin fails with ERROR_FLASHING_FAILED, while display-2.0.bin in the service's
        // files directory flashes and sets the version to 2.0.
        assertFalse(update.updateFirmware("/elsewhere.bin"));
        assertTrue(update.updateFirmware(services.jmr.getFilesDir() + "/display-2.0.bin"));
        assertEquals("2.0", update.getFirmwareVersion(UpdateAPI.MODULE_DISPLAY));
        assertEquals(Arrays.asList("onUpdateAvailable false", "onDownloadProgress 100",
                "onUpdateError " + com.bradaro.mr.sdk.update.UpdateAPI.ERROR_FLASHING_FAILED, "onUpdateProgress 100",
                "onUpdateComplete"), calls);
    }

    @Test
    public void packagesAreInstalledUninstalledAndTheirInfoOpened() {
        PackageAPI packages = startAt(35).getPackageAPI();
        packages.registerCallback(recorder(PackageCallback.class));
        assertTrue(packages.requestInstall("com.example.game"));
        // A second install of the same package is refused and adds no callback.
        assertFalse(packages.requestInstall("com.example.game"));
        assertTrue(packages.requestUninstall("com.example.game"));
        // Opening the app info starts the application details settings screen and adds no
        // callback.
        assertTrue(packages.launchApplicationInfo("com.example.game"));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Arrays.asList("onAppInstall com.example.game", "onAppUninstall com.example.game"), calls);
    }

    @Test
    public void relaunchAndForceCloseReachTheActiveApp() {
        LifecycleAPI lifecycle = startAt(35).getLifecycleAPI(app);
        lifecycle.registerCallback(recorder(ActiveAppCallback.class));
        lifecycle.relaunchActiveApp();
        lifecycle.forceCloseActiveApp();
        // A relaunch aimed at another package does not reach this app's callback.
        services.jmr.lifecycle.relaunchActiveApp("com.example.other");
        assertEquals(Arrays.asList("onRelaunch", "onForceClose"), calls);

        // After the service ends and a new one binds, the lifecycle binder is asked for again.
        services.jmr.onDestroy();
        // Only the callback registered after the second startAt hears this relaunch, and calls
        // still holds the two earlier entries.
        startAt(35).getLifecycleAPI(app).registerCallback(recorder(ActiveAppCallback.class));
        services.jmr.lifecycle.relaunchActiveApp(app.getPackageName());
        assertEquals(Arrays.asList("onRelaunch", "onForceClose", "onRelaunch"), calls);
    }

    @Test
    public void deviceReportsEventsFirmwareAndCastingStatus() {
        JmrManager manager = startAt(35);
        DeviceAPI device = manager.getDeviceAPI(app);
        device.registerCallback(recorder(DeviceCallback.class));
        // The service sets the id, adds a chip and disconnects, but only the disconnect reaches
        // DeviceCallback.
        services.jmr.device.setDeviceId(2);
        services.jmr.device.addChip(new Chip("display", "4.2"));
        services.jmr.device.disconnect();
        // Registering the firmware callback delivers the chip list right away, here the display
        // chip at version 4.2.
        device.registerCallback(new IFirmwareVersionCallback.Stub() {
            @Override public void onSuccess(List<Chip> chips) { calls.add("chips " + chips.get(0).getName() + " " + chips.get(0).getVersion()); }
            @Override public void onError(int errorCode) { calls.add("onError"); }
            @Override public void onUnregistered() { }
        });
        manager.getCastingAPI(app).registerCallback(new CastingStatus());
        // Casting to a link reports requested, preparing, ready with the link, and on, in that
        // order.
        services.jmr.casting.castTo("https://cast.example/1");
        // Setting the list and the current background reports each of them by id.
        services.jmr.casting.setBackgrounds(Arrays.asList(new Background("sky", "sky.png")), new Background("sky", "sky.png"));
        assertEquals(2, device.getDeviceId());
        assertEquals(Arrays.asList("onDeviceDisconnect", "chips display 4.2", "onCastingOnRequested", "onPreparingLink",
                "onReadyToCast https://cast.example/1", "onCastingOn", "onBackgroundListUpdated sky", "onBackgroundUpdated sky"), calls);
    }

    /**
     * Each entry is the callback's name, followed by the link or background id where the callback
     * has one. onUnregistered records nothing.
     */
    private class CastingStatus extends ICastingStatusCallback.Stub {
        @Override public void onBackgroundFetchingError(int i) { calls.add("onBackgroundFetchingError"); }
        @Override public void onBackgroundListUpdated(List<Background> list) { calls.add("onBackgroundListUpdated " + list.get(0).getId()); }
        @Override public void onBackgroundUpdated(Background background) { calls.add("onBackgroundUpdated " + background.getId()); }
        @Override public void onCastingError(int i) { calls.add("onCastingError"); }
        @Override public void onCastingOff() { calls.add("onCastingOff"); }
        @Override public void onCastingOffRequested() { calls.add("onCastingOffRequested"); }
        @Override public void onCastingOn() { calls.add("onCastingOn"); }
        @Override public void onCastingOnRequested() { calls.add("onCastingOnRequested"); }
        @Override public void onCastingPaused() { calls.add("onCastingPaused"); }
        @Override public void onLinkGenerationError(int i) { calls.add("onLinkGenerationError"); }
        @Override public void onPreparingLink() { calls.add("onPreparingLink"); }
        @Override public void onReadyToCast(String link) { calls.add("onReadyToCast " + link); }
        @Override public void onUnregistered() { }
    }
}
