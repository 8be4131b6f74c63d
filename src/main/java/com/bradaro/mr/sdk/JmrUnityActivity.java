/*
 * Hosts the player activity for apps built on this SDK and ties the app's lifecycle to two service
 * managers. onCreate starts the common and core managers and registers callbacks on each. When the
 * core service reports ready, display, device and lifecycle listeners are attached, and these end
 * the app on 2D mode, device disconnect or force close. Feature getters return null until the core
 * service is ready. Resume and pause write open and close analytics events, which are queued under
 * a lock while analytics is missing and flushed once the common service calls back.
 */
package com.bradaro.mr.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.bradaro.mr.common.sdk.CommonAPIManager;
import com.bradaro.mr.common.sdk.ServiceCallback;
import com.bradaro.mr.common.sdk.analytics.AnalyticsAPI;
import com.bradaro.mr.common.sdk.analytics.builder.LifecycleInfo;
import com.bradaro.mr.common.sdk.analytics.builder.ParameterBuilder;
import com.bradaro.mr.sdk.audio.AudioAPI;
import com.bradaro.mr.sdk.camera.CameraAPI;
import com.bradaro.mr.sdk.casting.CastingAPI;
import com.bradaro.mr.sdk.config.ConfigAPI;
import com.bradaro.mr.sdk.device.DeviceAPI;
import com.bradaro.mr.sdk.device.DeviceCallback;
import com.bradaro.mr.sdk.display.DisplayAPI;
import com.bradaro.mr.sdk.display.DisplayCallback;
import com.bradaro.mr.sdk.interaction.InteractionAPI;
import com.bradaro.mr.sdk.lifecycle.ActiveAppCallback;
import com.bradaro.mr.sdk.lifecycle.LifecycleAPI;
import com.bradaro.mr.sdk.packageManager.PackageAPI;
import com.bradaro.mr.sdk.platform.PlatformAPI;
import com.bradaro.mr.sdk.sensor.SensorAPI;
import com.bradaro.mr.sdk.setup.SetupAPI;
import com.bradaro.mr.sdk.tracking.TrackingAPI;
import com.bradaro.mr.sdk.update2.UpdateAPI;
import com.bradaro.mr.sdk.validation.ValidationAPI;
import com.bradaro.mr.sdk.voice.VoiceAPI;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * Unity player activity that starts the core and common services, closes the app on a switch to
 * 2D display mode, device disconnect or force close, and records app open and close analytics
 * events, queueing them until analytics is available.
 */
public class JmrUnityActivity extends UnityPlayerActivity {
    /**
     * Action names waiting for the analytics service; guarded by mLock, filled by writeEvent and
     * drained either there or in commonServiceCallback.
     */
    private final List<String> mPendingEvents = new LinkedList<>();
    /**
     * Tracks whether commonServiceCallback is registered, so writeEvent adds it at most once; set
     * in initService and cleared when the callback fires and in unregisterAllServices.
     */
    private boolean mIsCommonServiceCallbackRegistered = false;
    private final Object mLock = new Object();

    /**
     * Wall-clock time of the last onResume, used by onPause to compute the session length.
     */
    private long mAppOpenTime = 0;
    /**
     * Float divisor, so that 90000 ms becomes 1.5 minutes rather than a truncated 1.
     */
    private static final float MILLISECONDS_PER_MINUTE = 60000.0f;

    /**
     * Core service callback registered in initService; once ready, it attaches the listeners that
     * can end or relaunch the app.
     */
    private final CoreCallback jmrCallBack = new CoreCallback() {
        @Override
        public void onServiceReady() {

            // Each lookup is null-checked, because the getters can return null.
            DisplayAPI api = getDisplayAPI();
            if(api != null)
                api.registerCallback(jMRDisplayCallback);

            DeviceAPI deviceAPI = getDeviceAPI();
            if(deviceAPI != null){
                deviceAPI.registerCallback(jMRDeviceCallback);
            }


            // The lifecycle listener is also added in onResume and removed in onPause, so a
            // service that becomes ready after resume still gets it here.
            LifecycleAPI lifecycleAPI = getLifecycleAPI();
            if(lifecycleAPI != null){
                lifecycleAPI.registerCallback(activeAppCallback);
            }
        }

        @Override
        public void onServiceError(int error) {
            // Only the three JmrManager error codes have names; any other code is logged as UNKNOWN.
            String errorString = "UNKNOWN";
            if(error == JmrManager.ERROR_SERVICE_BIND_FAIL){
                errorString = "ERROR_SERVICE_BIND_FAIL";
            } else if(error == JmrManager.ERROR_SERVICE_KILLED){
                errorString = "ERROR_SERVICE_KILLED";
            } else if(error == JmrManager.ERROR_NO_COMPANION_APP){
                errorString = "ERROR_NO_COMPANION_APP";
            }
            Timber.e("onServiceError===================code= %d=reason=%s",error, errorString);
        }

        @Override
        public void onTrimMemoryEvent(int level) {
            Timber.e("onTrimMemory==================== %d", level);
        }
    };


    /**
     * Exists only to flush queued analytics events; it unregisters itself first so that it fires
     * once per registration, and writeEvent registers it again if events queue up later.
     */
    private final ServiceCallback commonServiceCallback = new ServiceCallback() {

        @Override
        public void onServiceReady() {
            try {
                CommonAPIManager.getInstance().unregisterServiceCallback(commonServiceCallback);
                mIsCommonServiceCallbackRegistered = false;
                // If this lookup still yields null, the queue is kept and waits for the next
                // writeEvent that finds analytics.
                AnalyticsAPI analyticsAPI = CommonAPIManager.getInstance().getAnalyticsAPI(JmrUnityActivity.this);


                Timber.d("getAnalyticsAPI: %s", analyticsAPI);

                // Shares the lock with writeEvent, so a flush cannot interleave with a new send or
                // queue.
                synchronized (mLock) {
                    if (analyticsAPI != null && !mPendingEvents.isEmpty()) {
                        Timber.d("Pushing pending events: %s", analyticsAPI);

                        for (String event : mPendingEvents) {
                            analyticsAPI.writeEvent(event);
                        }
                        // The queue is cleared only after every event was written; if a write
                        // throws, the catch only logs the error and the list stays as it was.
                        mPendingEvents.clear();
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        @Override
        public void onServiceError(int error) {

        }

        @Override
        public void onTrimMemoryEvent(int level) {

        }
    };

    private final DisplayCallback jMRDisplayCallback = (mode) -> {
        Timber.w(getPackageName()+": onDisplayModeChange mode:"+mode);
        // Only 2D mode ends the app; other modes are only logged.
        if(mode == DisplayAPI.DISPLAY_MODE_2D)
            exitFromApp();
    };

    /**
     * Registered only while the activity is resumed; it lets the service ask the app to relaunch
     * or to force close.
     */
    private final ActiveAppCallback activeAppCallback = new ActiveAppCallback() {
        @Override
        public void onRelaunch() {
            relaunch();
        }

        @Override
        public void onForceClose() {
            exitFromApp();
        }
    };

    /**
     * Only disconnect has an effect here; the other device events are ignored.
     */
    private final DeviceCallback jMRDeviceCallback = new DeviceCallback() {
        @Override
        public void onDeviceAttach() {

        }

        @Override
        public void onDeviceConnect() {

        }

        @Override
        public void onDeviceDisconnect() {
            Timber.w("%s: onDeviceDisconnect",getPackageName() );
            exitFromApp();
        }

        @Override
        public void onDeviceModeChange(int mode) {

        }

        @Override
        public void onDeviceError(int error) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate====================%s", getPackageName()) ;
        initService();

        // Optional library bootstrap found by reflection; if the class or its static no-argument
        // method is absent or throws, the error is logged and the activity carries on.
        try {
            Timber.w("#JmrUnityActivity# Trying to init Clear VR");
            Class<?> clearVrBootstrapper = Class.forName("com.tiledmedia.clearvrcorewrapper.ClearVRBootstrap");
            final Method bootstrapMethod = clearVrBootstrapper.getMethod("bootstrapClearVR");
            // The receiver is null because the method is invoked as a static method.
            bootstrapMethod.invoke(null);
            Timber.i("#JmrUnityActivity# Clear VR initialized");
        } catch (Exception e) {
            Timber.e("#JmrUnityActivity# %s", e.getMessage());
        }
    }


    /**
     * Starts the common manager and registers for its ready event, then starts the core manager;
     * the flag is set to match, so writeEvent does not register a second time.
     */
    private void initService(){
        CommonAPIManager.getInstance().start(this);

        CommonAPIManager.getInstance().registerServiceCallback(commonServiceCallback);
        mIsCommonServiceCallbackRegistered = true;

        JmrManager.getInstance().start(this);
        JmrManager.getInstance().registerCoreCallback(jmrCallBack);
    }


    /**
     * Lets other code add core callbacks beside jmrCallBack; these three methods pass straight to
     * the JmrManager singleton.
     */
    public void registerCoreCallback(CoreCallback callback){
        JmrManager.getInstance().registerCoreCallback(callback);
    }

    public void unregisterCoreCallback(CoreCallback callback){
        JmrManager.getInstance().unregisterCoreCallback(callback);
    }

    public boolean isCallbackRegistered(CoreCallback callback){
        return JmrManager.getInstance().isCallbackRegistered(callback);
    }


    public boolean isServiceReady(){
        return JmrManager.getInstance().isServiceReady();
    }

    /**
     * Each feature getter returns null until the core service is ready, so callers must check the
     * result.
     */
    public InteractionAPI getInteractionAPI(){
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getInteractionAPI(this);
        } else {
            return null;
        }
    }

    public TrackingAPI getTrackingAPI(){
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getTrackingAPI(this);
        } else {
            return null;
        }
    }

    public DisplayAPI getDisplayAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getDisplayAPI(this);
        } else {
            return null;
        }
    }

    public DeviceAPI getDeviceAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getDeviceAPI(this);
        } else {
            return null;
        }
    }

    /**
     * The validation, setup and package APIs are fetched without the activity context, unlike the
     * other getters.
     */
    public ValidationAPI getValidationAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getValidationAPI();
        } else {
            return null;
        }
    }

    public SetupAPI getSetupAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getSetupAPI();
        } else {
            return null;
        }
    }

    public VoiceAPI getVoiceAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getVoiceAPI(this);
        }else {
            return null;
        }
    }

    public CameraAPI getCameraAPI(int type) {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getCameraAPI(this,type);
        } else {
            return null;
        }
    }

    /**
     * Argument order differs from the manager's method: type moves to the end of the call.
     */
    public CameraAPI getCameraAPI(int type, int qualityX, int qualityY) {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getCameraAPI(this,qualityX,qualityY,type);
        } else {
            return null;
        }
    }

    public CastingAPI getCastingAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getCastingAPI(this);
        } else {
            return null;
        }
    }

    public LifecycleAPI getLifecycleAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getLifecycleAPI(this);
        } else {
            return null;
        }
    }

    public PlatformAPI getPlatformAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getPlatformAPI(this);
        } else {
            return null;
        }
    }

    public UpdateAPI getUpdateAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getUpdateAPI(this);
        } else {
            return null;
        }
    }

    public SensorAPI getSensorAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getSensorAPI(this);
        } else {
            return null;
        }
    }

    public AudioAPI getAudioAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getAudioAPI(this);
        } else {
            return null;
        }
    }

    public ConfigAPI getConfigAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getConfigAPI(this);
        } else {
            return null;
        }
    }

    public PackageAPI getPackageAPI() {
        if(JmrManager.getInstance().isServiceReady()){
            return JmrManager.getInstance().getPackageAPI();
        } else {
            return null;
        }
    }

    /**
     * Returns false without calling the manager when the service is not ready.
     */
    public boolean setLogging(boolean enable) {
        if(JmrManager.getInstance().isServiceReady()) {
            return JmrManager.getInstance().setLogging(enable);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("onStart====================%s",getPackageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded before the open event, so onPause measures from this resume.
        mAppOpenTime = System.currentTimeMillis();
        Timber.d("onResume====================%s",getPackageName());

        writeEvent("xr-appOpen", null);
        // Null if the service is not ready yet; in that case jmrCallBack registers the listener
        // once the service is ready.
        LifecycleAPI lifecycleAPI = getLifecycleAPI();
        if(lifecycleAPI != null){
            lifecycleAPI.registerCallback(activeAppCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause====================%s",getPackageName());

        // Session length in minutes: resumed at 1000 ms and paused at 91000 ms gives 90000 / 60000
        // = 1.5.
        float minutes = (System.currentTimeMillis()-mAppOpenTime)/MILLISECONDS_PER_MINUTE;
        writeEvent("xr-appClose", new ParameterBuilder().lifecycleInfo(new LifecycleInfo(minutes)));
        LifecycleAPI lifecycleAPI = getLifecycleAPI();
        if(lifecycleAPI != null){
            lifecycleAPI.unregisterCallback(activeAppCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("onStop====================%s",getPackageName());

    }

    @Override
    protected void onDestroy() {
        unregisterAllServices();
        super.onDestroy();
    }

    /**
     * Sends one analytics action, or queues its name when analytics is unavailable; a queued
     * action loses its builder and is later sent as the bare name.
     */
    private void writeEvent(final String action, ParameterBuilder builder) {
        try {
            // The lookup runs outside the lock; only the list handling and the sends happen under
            // it.
            AnalyticsAPI analyticsAPI = CommonAPIManager.getInstance().getAnalyticsAPI(this);
            Timber.d("getAnalyticsAPI: %s", analyticsAPI);
            synchronized (mLock) {
                if (analyticsAPI != null) {
                    // Any older events go out first, without builder, as they were queued; then
                    // the new action is sent with its own builder.
                    for (String event : mPendingEvents) {
                        analyticsAPI.writeEvent(event);
                    }
                    mPendingEvents.clear();
                    analyticsAPI.writeEvent(action, builder);
                } else {
                    // Analytics not available yet: queue the event until the service is ready
                    mPendingEvents.add(action);
                    // Registers the flush callback only if none is pending, so repeated misses do
                    // not add duplicate registrations.
                    if(!mIsCommonServiceCallbackRegistered){
                        mIsCommonServiceCallbackRegistered = true;
                        CommonAPIManager.getInstance().registerServiceCallback(commonServiceCallback);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Removes the display, device and core listeners, then the common callback; the display and
     * device lookups return null when the service is not ready, and those listeners are then
     * skipped.
     */
    private void unregisterAllServices(){
        Timber.d("unregisterAllServices====================%s",getPackageName());
        DisplayAPI api = getDisplayAPI();
        if(api != null)
            api.unregisterCallback(jMRDisplayCallback);

        DeviceAPI deviceAPI = getDeviceAPI();
        if(deviceAPI != null){
            deviceAPI.unregisterCallback(jMRDeviceCallback);
        }

        JmrManager.getInstance().unregisterCoreCallback(jmrCallBack);

        mIsCommonServiceCallbackRegistered = false;
        CommonAPIManager.getInstance().unregisterServiceCallback(commonServiceCallback);

        // When this app is itself the service package, both managers are left running; any other
        // app stops them.
        final String servicePkg = Build.getServicePackageName(this);
        if(getPackageName().equals(servicePkg)) return;

        JmrManager.getInstance().stop(this);
        CommonAPIManager.getInstance().stop(this);
    }


    /**
     * Inside the service package only this activity finishes; any other app removes its task and
     * ends its own process.
     */
    private void exitFromApp(){
        final String servicePkg = Build.getServicePackageName(this);
        if(getPackageName().equals(servicePkg)) {
            finish();
            return;
        }

        try {
            Timber.w("%s: Start killing app", getPackageName());
            finishAndRemoveTask();
            // finishAndRemoveTask drops the task from recents, then the process is killed
            // outright, with System.exit as a further stop if the kill returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            Timber.w("%s: Process killed", getPackageName());
            System.exit(1);
            Timber.w("%s: System exit", getPackageName());
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    /**
     * Starts this activity class again with FLAG_ACTIVITY_NEW_TASK; it is protected, so subclasses
     * can override it.
     */
    protected void relaunch() {
        Timber.w("relaunch");
        Intent intent = new Intent(this, JmrUnityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
