/*
 * Stand-in for the headset companion app's core service, which these machines lack: it hands out
 * the stand-in sub-services by JmrManager's binder codes, keeps the logging flag and the system UI
 * state it is given, tells the core callbacks of trimmed memory and of its end, and refuses every
 * licence, as a licence server that cannot be reached must.
 */
package com.bradaro.mr.hardware.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.ICoreCallback;
import com.bradaro.mr.sdk.IJmrService;
import com.bradaro.mr.sdk.JmrManager;
import com.bradaro.mr.sdk.interaction.IInteractionService;
import com.bradaro.mr.sdk.license.ILicenseValidationCallback;
import com.bradaro.mr.sdk.license.ISystemLicenseValidationCallback;
import com.bradaro.mr.sdk.tracking.ITrackingService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JmrService extends Service {
    public final Callbacks<ICoreCallback> coreCallbacks = new Callbacks<>();
    public final Callbacks<ILicenseValidationCallback> licenseCallbacks = new Callbacks<>();
    public final Map<String, Integer> systemUIState = new ConcurrentHashMap<>();
    public volatile boolean logging;
    /** Times that the interaction and the tracking state were cleared. */
    public int interactionClears;
    public int trackingClears;

    public DisplayService display;
    public CameraService camera;
    public DeviceService device;
    public SensorService sensor;
    public ConfigService config;
    public PlatformService platform;
    public RegistrationService registration;
    public SetupService setup;
    public Update2Service update2;
    public UpdateService update;
    public PackageService packages;
    public LifecycleService lifecycle;
    public CastingService casting;
    /** Audio, voice and validation have no calls yet; their binders only stand for them. */
    private final IBinder mAudio = new Binder();
    private final IBinder mVoice = new Binder();
    private final IBinder mValidation = new Binder();

    private final IInteractionService.Stub mInteraction = new IInteractionService.Stub() {
        @Override
        public void clear() {
            interactionClears++;
        }
    };

    private final ITrackingService.Stub mTracking = new ITrackingService.Stub() {
        @Override
        public void clear() {
            trackingClears++;
        }
    };

    private final IJmrService.Stub mBinder = new IJmrService.Stub() {
        @Override
        public IBinder queryBinder(int binderCode) {
            switch (binderCode) {
                case JmrManager.BINDER_CODE_INTERACTION: return mInteraction;
                case JmrManager.BINDER_CODE_TRACKING: return mTracking;
                case JmrManager.BINDER_CODE_CAMERA: return camera;
                case JmrManager.BINDER_CODE_DISPLAY: return display;
                case JmrManager.BINDER_CODE_DEVICE: return device;
                case JmrManager.BINDER_CODE_VOICE: return mVoice;
                case JmrManager.BINDER_CODE_SETUP: return setup;
                case JmrManager.BINDER_CODE_UPDATE: return update;
                case JmrManager.BINDER_CODE_SENSOR: return sensor;
                case JmrManager.BINDER_CODE_PACKAGE: return packages;
                case JmrManager.BINDER_CODE_PLATFORM: return platform;
                case JmrManager.BINDER_CODE_CONFIG: return config;
                case JmrManager.BINDER_CODE_VALIDATION: return mValidation;
                case JmrManager.BINDER_CODE_REGISTRATION: return registration;
                case JmrManager.BINDER_CODE_UPDATE_2: return update2;
                case JmrManager.BINDER_CODE_AUDIO: return mAudio;
                case JmrManager.BINDER_CODE_CASTING: return casting;
                case JmrManager.BINDER_CODE_LIFECYCLE: return lifecycle;
                default: return null;
            }
        }

        @Override
        public void setLogging(boolean enabled) {
            logging = enabled;
        }

        @Override
        public void setSystemUIDisplayState(String key, int value) {
            systemUIState.put(key, value);
        }

        @Override
        public int getSystemUIDisplayState(String key) {
            Integer value = systemUIState.get(key);
            return value != null ? value : JmrManager.SystemUIDisplayState.STATE_NO;
        }

        @Override
        public void registerCoreCallback(ICoreCallback callback) {
            coreCallbacks.add(null, callback);
        }

        @Override
        public void unregisterCoreCallback(ICoreCallback callback) {
            coreCallbacks.remove(callback);
        }

        @Override
        public void checkLicensing(String callerPackageName, String appPackageName) {
            licenseCallbacks.each(callerPackageName, callback ->
                    callback.onFailed(JmrManager.VERIFICATION_ERROR_INVALID_LICENSE, appPackageName));
        }

        @Override
        public void registerLicenseCallback(String packageName, ILicenseValidationCallback callback) {
            licenseCallbacks.add(packageName, callback);
        }

        @Override
        public void unregisterLicenseCallback(String packageName, ILicenseValidationCallback callback) {
            licenseCallbacks.remove(callback);
        }

        @Override
        public void checkSystemLicensing(String packageName, ISystemLicenseValidationCallback callback)
                throws RemoteException {
            callback.onFailed(JmrManager.VERIFICATION_ERROR_INVALID_LICENSE, packageName);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        display = new DisplayService();
        camera = new CameraService(getFilesDir());
        device = new DeviceService();
        sensor = new SensorService();
        config = new ConfigService();
        platform = new PlatformService(this);
        registration = new RegistrationService();
        setup = new SetupService();
        update2 = new Update2Service(getFilesDir());
        update = new UpdateService(update2);
        packages = new PackageService(this);
        lifecycle = new LifecycleService();
        casting = new CastingService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        coreCallbacks.each(callback -> callback.onTrimMemory(level));
    }

    @Override
    public void onDestroy() {
        coreCallbacks.each(ICoreCallback::onServiceDestroy);
        super.onDestroy();
    }
}
