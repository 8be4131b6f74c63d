/*
 * Binds an app process to the JMR service and hands out per-area API objects built from binders
 * that the service returns for numeric codes. start binds through TmrCoreServiceConnection, which
 * stores the remote IJmrService, links a death recipient, registers itself for service-side events
 * and then notifies every registered CoreCallback. Each getXxxAPI method works only while
 * mJmrService is set: it queries and caches the binder for its code, then wraps it in the matching
 * API class. Service death or destruction clears the cached binders, the CastingAPI/LifecycleAPI
 * instances and the license callback sets, so later getters query fresh binders after a new bind.
 * License checks and system UI state are forwarded to the service, and both license callback stubs
 * fan results out to local listener sets.
 */
package com.bradaro.mr.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bradaro.mr.sdk.audio.AudioAPI;
import com.bradaro.mr.sdk.camera.CameraAPI;
import com.bradaro.mr.sdk.casting.CastingAPI;
import com.bradaro.mr.sdk.config.ConfigAPI;
import com.bradaro.mr.sdk.device.DeviceAPI;
import com.bradaro.mr.sdk.display.DisplayAPI;
import com.bradaro.mr.sdk.interaction.InteractionAPI;
import com.bradaro.mr.sdk.license.ILicenseValidationCallback;
import com.bradaro.mr.sdk.license.ISystemLicenseValidationCallback;
import com.bradaro.mr.sdk.license.LicenseValidationCallback;
import com.bradaro.mr.sdk.license.SystemLicenseValidationCallback;
import com.bradaro.mr.sdk.lifecycle.LifecycleAPI;
import com.bradaro.mr.sdk.logging.LoggingTree;
import com.bradaro.mr.sdk.logging.NotLoggingTree;
import com.bradaro.mr.sdk.packageManager.PackageAPI;
import com.bradaro.mr.sdk.platform.PlatformAPI;
import com.bradaro.mr.sdk.registration.RegistrationAPI;
import com.bradaro.mr.sdk.sensor.SensorAPI;
import com.bradaro.mr.sdk.setup.SetupAPI;
import com.bradaro.mr.sdk.tracking.TrackingAPI;
import com.bradaro.mr.sdk.update2.UpdateAPI;
import com.bradaro.mr.sdk.validation.ValidationAPI;
import com.bradaro.mr.sdk.voice.VoiceAPI;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * This class is used for JMR service binding and also to query JMR service to get different APIs
 * <br/> <br/>
 */

public class JmrManager {

    /**
     * <b>BINDER_CODE_INTERACTION</b>
     * <br/><br/>
     * Used to query JMR service for InteractionAPI
     */
    public static final int BINDER_CODE_INTERACTION = 0;

    /**
     * <b>BINDER_CODE_TRACKING</b>
     * <br/><br/>
     * Used to query JMR service for TrackingAPI
     */
    public static final int BINDER_CODE_TRACKING = 1;

    /**
     * <b>BINDER_CODE_CAMERA</b>
     * <br/><br/>
     * Used to query JMR service for CameraAPI
     */
    public static final int BINDER_CODE_CAMERA = 2;

    /**
     * <b>BINDER_CODE_DISPLAY</b>
     * <br/><br/>
     * Used to query JMR service for DisplayAPI
     */
    public static final int BINDER_CODE_DISPLAY = 3;

    /**
     * <b>BINDER_CODE_DEVICE</b>
     * <br/><br/>
     * Used to query JMR service for DeviceAPI
     */
    public static final int BINDER_CODE_DEVICE = 4;

    /**
     * <b>BINDER_CODE_VOICE</b>
     * <br/><br/>
     * Used to query JMR service for VoiceAPI.
     */
    public static final int BINDER_CODE_VOICE = 5;

    /**
     * <b>BINDER_CODE_ANALYTICS</b>
     * <br/><br/>
     * Used to query JMR service for AnalyticsAPI. Currently not supported.
     */
    public static final int BINDER_CODE_ANALYTICS = 6;

    /**
     * <b>BINDER_CODE_SETUP</b>
     * <br/><br/>
     * Used to query JMR service for SetupAPI.
     */
    public static final int BINDER_CODE_SETUP = 7;

    /**
     * <b>BINDER_CODE_UPDATE</b>
     * <br/><br/>
     * Used to query JMR service for UpdateAPI.
     * This code is deprecated.
     * Instead, use {@link #BINDER_CODE_UPDATE_2}, {@link UpdateAPI}
     */
    @Deprecated
    public static final int BINDER_CODE_UPDATE = 8;

    /**
     * <b>BINDER_CODE_SENSOR</b>
     * <br/><br/>
     * Used to query JMR service for SensorAPI.
     */
    public static final int BINDER_CODE_SENSOR = 9;

    /**
     * <b>BINDER_CODE_PACKAGE</b>
     * <br/><br/>
     * Used to query JMR service for PackageAPI.
     */
    public static final int BINDER_CODE_PACKAGE = 10;

    /**
     * <b>BINDER_CODE_PLATFORM</b>
     * <br/><br/>
     * Used to query JMR service for PlatformAPI.
     */
    public static final int BINDER_CODE_PLATFORM = 11;

    /**
     * <b>BINDER_CODE_CONFIG</b>
     * <br/><br/>
     * Used to query JMR service for ConfigAPI.
     */
    public static final int BINDER_CODE_CONFIG = 12;

    /**
     * <b>BINDER_CODE_VALIDATION</b>
     * <br/><br/>
     * Used to query JMR service for ValidationAPI.
     */
    public static final int BINDER_CODE_VALIDATION = 13;

    /**
     * <b>BINDER_CODE_REGISTRATION</b>
     * <br/><br/>
     * Used to query JMR service for RegistrationAPI.
     */
    public static final int BINDER_CODE_REGISTRATION = 14;

    /**
     * <b>BINDER_CODE_UPDATE_2</b>
     * <br/><br/>
     * Used to query JMR service for UpdateAPI.
     *
     * @see #BINDER_CODE_UPDATE
     */
    public static final int BINDER_CODE_UPDATE_2 = 15;

    /**
     * <b>BINDER_CODE_AUDIO</b>
     * <br/><br/>
     * Used to query JMR service for AudioAPI.
     */
    public static final int BINDER_CODE_AUDIO = 16;

    /**
     * <b>BINDER_CODE_CASTING</b>
     * <br/><br/>
     * Used to query JMR service for CastingAPI
     */
    public static final int BINDER_CODE_CASTING = 17;

    /**
     * <b>BINDER_CODE_LIFECYCLE</b>
     * <br/><br/>
     * Used to query JMR service for LifecycleAPI
     */
    public static final int BINDER_CODE_LIFECYCLE = 18;

    /**
     * <b>ERROR_SERVICE_BIND_FAIL</b>
     * <br/><br/>
     * Used as Error callback from JMR SDK when service bind fails.
     */
    public static final int ERROR_SERVICE_BIND_FAIL = 1;

    /**
     * <b>ERROR_SERVICE_KILLED</b>
     * <br/><br/>
     * Used as Error callback from JMR SDK when JMR service is killed.
     */
    public static final int ERROR_SERVICE_KILLED = 2;

    /**
     * <b>ERROR_NO_COMPANION_APP</b>
     * <br/><br/>
     * Used as Error callback from JMR SDK when companion app is not installed.
     */
    public static final int ERROR_NO_COMPANION_APP = 4;

    /**
     * Verification error codes are distinct powers of two (1, 2, 4, 8, 16, 32, 64), and
     * VERIFICATION_ERROR_UNKNOWN is 0xff, which is 255 and has all eight low bits set, so it
     * differs from every single code.
     */
    public static final int VERIFICATION_ERROR_NO_INTERNET = 1;
    public static final int VERIFICATION_ERROR_SERVER_TIMEOUT = 2;
    public static final int VERIFICATION_ERROR_JSON_PARSE_FAILED = 4;
    public static final int VERIFICATION_ERROR_SERVER_ERROR = 8;
    public static final int VERIFICATION_ERROR_INVALID_LICENSE = 64;
    public static final int VERIFICATION_ERROR_SSL_CERTIFICATE_FAILED = 16;
    public static final int VERIFICATION_ERROR_SSL_HAND_SHAKE_EXCEPTION = 32;
    public static final int VERIFICATION_ERROR_UNKNOWN = 0xff;

    /**
     * String keys and int values for setSystemUIDisplayState/getSystemUIDisplayState; each key
     * names a system UI notice, and the service stores an int per key.
     */
    public static final class SystemUIDisplayState {
        public static final String CONTROLLER_DISCONNECTED_SHOWN = "Controller_Disconnected_Shown";
        public static final String CONTROLLER_CONNECTED_SHOWN = "Controller_Connected_Shown";
        public static final String VIRTUAL_CONTROLLER_DISCONNECTED_SHOWN = "Virtual_Controller_Disconnected_Shown";
        public static final String VIRTUAL_CONTROLLER_CONNECTED_SHOWN = "Virtual_Controller_Connected_Shown";
        public static final String CONTROLLER_BATTERY_CRITICALLY_LOW_SHOWN = "PhysicalController_Battery_CriticallyLow_Shown";
        public static final String CONTROLLER_BATTERY_VERY_LOW_SHOWN = "PhysicalController_Battery_VeryLow_Shown";
        public static final String CONTROLLER_BATTERY_LOW_SHOWN = "PhysicalController_Battery_Low_Shown";
        public static final String SYSTEM_BATTERY_CRITICALLY_LOW_SHOWN = "System_Battery_CriticallyLow_Shown";
        public static final String SYSTEM_BATTERY_VERY_LOW_SHOWN = "System_Battery_VeryLow_Shown";
        public static final String SYSTEM_BATTERY_LOW_SHOWN = "System_Battery_Low_Shown";
        public static final String CONTROLLER_OUT_OF_VIEW_DONOTSHOW = "Controller_OutOfView_DoNotShow";

        /**
         * STATE_NO is 0, which is also what getSystemUIDisplayState returns when it cannot reach
         * the service, so a 0 result does not prove the service stored STATE_NO.
         */
        public static final int STATE_NO = 0;
        public static final int STATE_YES = 1;
    }


    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static JmrManager sInstance;

    /**
     * Set in onServiceConnected and cleared by binderDied or onServiceDestroy; every remote call
     * and every API getter checks it for null first and does nothing, or returns null, while it is
     * unset.
     */
    private IJmrService mJmrService;

    /**
     * The same connection object must be passed to both bindService and unbindService, which is
     * why it is a single final field.
     */
    private final TmrCoreServiceConnection mCoreServiceConnection = new TmrCoreServiceConnection();
    /**
     * Copy-on-write set: dispatch loops iterate over a snapshot, so a callback may unregister
     * itself during dispatch, and adding the same callback twice keeps only one entry.
     */
    private final Set<CoreCallback> mCoreCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Local listeners for the single remote stub iLicenseValidationCallback; the service sees one
     * stub no matter how many listeners are added here.
     */
    private final Set<LicenseValidationCallback> mLicenseCallbacks = new CopyOnWriteArraySet<>();
    private final Set<SystemLicenseValidationCallback> mSystemLicenseCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Stored by start and used by the license methods, the context-less getters and the fallback
     * paths; it is null until start runs.
     */
    private Context mContext;
    /**
     * Result of bindService from the last start call; registerCoreCallback reports an error to a
     * new callback whenever this is false, including before start has run.
     */
    private boolean mServiceBindStatus = false;
    /**
     * Remembered so onServiceConnected can push the current logging choice to the service on every
     * new connection.
     */
    private boolean mIsLogEnabled = false;

    /**
     * Binders cached per API code by the getters below; each stays null until its first successful
     * query, and resetBinders sets them back to null when the service goes away.
     */
    private IBinder mIInteraction;
    private IBinder mITracking;
    private IBinder mIDevice;
    private IBinder mIDisplay;
    private IBinder mISetup;
    private IBinder mIUpdate;
    private IBinder mIVoice;
    private IBinder mIPackage;
    private IBinder mIPlatform;
    private IBinder mISensor;
    private IBinder mICamera;
    private IBinder mIConfig;
    private IBinder mIValidation;
    private IBinder mIRegistration;
    private IBinder mIAudio;
    private IBinder mICasting;
    private IBinder mILifecycle;

    /**
     * The tree planted or uprooted by setLogging; it is kept as one instance so Timber.uproot can
     * remove the exact tree that was planted.
     */
    private final LoggingTree mLoggingTree;

    /**
     * One stub shared by all license listeners; the service calls it and each method forwards the
     * package name, plus the error code on failure, to every listener in mLicenseCallbacks.
     */
    private final ILicenseValidationCallback iLicenseValidationCallback
            = new ILicenseValidationCallback.Stub() {
        @Override
        public void onValidated(String appPackageName) throws RemoteException {
            Timber.d("ISystemLicenseValidationCallback::onValidated:%s", appPackageName);
            for (LicenseValidationCallback callback : mLicenseCallbacks) {
                callback.onValidated(appPackageName);
            }
        }

        @Override
        public void onFailed(int error, String appPackageName) throws RemoteException {
            Timber.d("ILicenseValidationCallback::onFailed error:%d appPackageName:%s", error, appPackageName);
            for (LicenseValidationCallback callback : mLicenseCallbacks) {
                callback.onFailed(error, appPackageName);
            }
        }
    };

    /**
     * Stub passed to checkSystemLicensing; it forwards results to every listener in
     * mSystemLicenseCallbacks.
     */
    private final ISystemLicenseValidationCallback iSystemLicenseValidationCallback
            = new ISystemLicenseValidationCallback.Stub() {
        @Override
        public void onValidated(String appPackageName) throws RemoteException {
            Timber.d("ISystemLicenseValidationCallback::onValidated:%s", appPackageName);
            for (SystemLicenseValidationCallback callback : mSystemLicenseCallbacks) {
                callback.onValidated(appPackageName);
            }
        }

        @Override
        public void onFailed(int error, String appPackageName) throws RemoteException {
            Timber.d("ISystemLicenseValidationCallback::onFailed error:%d appPackageName:%s", error, appPackageName);
            // On a system license failure the tracking and interaction APIs are cleared before
            // listeners hear of it; either getter returns null when the service is not bound, so
            // each call is guarded.
            if (mContext != null) {
                TrackingAPI trackingAPI = getTrackingAPI(mContext);
                if (trackingAPI != null) {
                    trackingAPI.clear();
                }
                InteractionAPI interactionAPI = getInteractionAPI(mContext);
                if (interactionAPI != null) {
                    interactionAPI.clear();
                }
            }
            // Listeners are notified only after the clearing above has run.
            for (SystemLicenseValidationCallback callback : mSystemLicenseCallbacks) {
                callback.onFailed(error, appPackageName);
            }
        }
    };

    /**
     * Fires when the service process dies. It notifies core callbacks first, then tears down state
     * only if mJmrService is still set, so after onServiceDestroy has already nulled it the
     * teardown is skipped.
     */
    private final IBinder.DeathRecipient mTmrSdkDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Timber.e("binder died");
            // Core callbacks are told before any state is cleared and are not removed, so they
            // stay registered for the next successful bind.
            for (CoreCallback callback : mCoreCallbacks) {
                callback.onServiceError(ERROR_SERVICE_KILLED);
            }

            // Unlinks this recipient, drops the service, forgets cached binders and the
            // CastingAPI/LifecycleAPI instances, and empties both license listener sets; listeners
            // must register again after a new connection.
            if (mJmrService != null) {
                mJmrService.asBinder().unlinkToDeath(mTmrSdkDeathRecipient, 0);
                mJmrService = null;

                resetBinders();
                resetInstance();
                clearCallbacks();
            }
        }
    };

    /**
     * Private because instances come only from getInstance.
     */
    private JmrManager() {
        mLoggingTree = new LoggingTree();

        // Timber trees are global, so this plant runs once per process through the singleton; it
        // leaves a tree count of 1, which setLogging treats as the state where mLoggingTree is not
        // planted yet.
        Timber.plant(new NotLoggingTree());
    }

    /**
     * Double-checked lazy singleton: the unsynchronized read is cheap once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static JmrManager getInstance() {
        if (sInstance == null) {
            synchronized (JmrManager.class) {
                if (sInstance == null) {
                    sInstance = new JmrManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes the SDK version, its API level and the minimum service API level to logcat each time
     * start runs; the values come from Build helpers that take the context.
     */
    private void printVersionInfo(Context context) {
        Log.d("JMRVersion", " \n"
                + "####### JMR #######\n"
                + "Name: JMR SDK"
                + " - Version: " + Build.sdkVersion(context) + "\n"
                + "API Level: " + Build.sdkApiLevel(context) + "\n"
                + "MIN API Level: " + Build.minServiceApiLevel(context));
    }

    /**
     * This function is used to start the JMR SDK. JMR SDK will try to bind to core JMR
     * service in this function.
     *
     * @param context Application Context for JMR SDK initialization
     */
    public void start(Context context) {
        printVersionInfo(context);

        // The context is stored before binding because registerCoreCallback and the license
        // methods read mContext and may run before the connection completes.
        mContext = context;
        // Binds by action name to the package that Build.getServicePackageName reports;
        // BIND_AUTO_CREATE lets Android create the service if it is not running, and the boolean
        // only says whether the bind request was accepted, not that the connection is up.
        mServiceBindStatus = context.bindService(new Intent("com.bradaro.mr.hardware.services.JmrService").setPackage(Build.getServicePackageName(context)),
                mCoreServiceConnection,
                Context.BIND_AUTO_CREATE);

        Timber.d("bindService ==== " + "com.bradaro.mr.hardware.services.JmrService" + "Context: " + context + " status = " + mServiceBindStatus);
    }

    /**
     * This function is used to stop the JMR SDK. JMR SDK will unbind from the service.
     */
    public void stop(Context context) {
        // Must receive the same connection object that start bound with; this method does not
        // change mServiceBindStatus or the cached state.
        context.unbindService(mCoreServiceConnection);

        Timber.d("=====================unbindService %s", context);
    }


    /**
     * This function is used to check if a CoreCallback is registered.
     *
     * @param callback CoreCallback to be checked
     */
    public boolean isCallbackRegistered(CoreCallback callback) {
        // A null callback always yields false rather than reaching the set.
        return callback != null && mCoreCallbacks.contains(callback);
    }

    /**
     * This function is used to register for Core callbacks.
     * When Service is bind OnServiceReady in CoreCallback is called.
     */
    public void registerCoreCallback(CoreCallback callback) {
        Timber.d("registerCoreCallback ============= %s", callback);
        if (callback != null) {
            // A callback registered after the connection is up is told at once, because
            // onServiceConnected has already run and will not call it again until the next
            // connection.
            if (isServiceReady()) {
                callback.onServiceReady();
            }

            // Reports ERROR_NO_COMPANION_APP when SetupAPI says the companion app is missing,
            // otherwise ERROR_SERVICE_BIND_FAIL; the callback is still added below, so it gets
            // onServiceReady if a later start succeeds.
            if (!mServiceBindStatus) {
                if(!SetupAPI.isCompanionAppInstalled(mContext))
                    callback.onServiceError(ERROR_NO_COMPANION_APP);
                else
                    callback.onServiceError(ERROR_SERVICE_BIND_FAIL);
            }

            // Added after the immediate notifications, so onServiceReady reaches this callback
            // only once for the current connection.
            mCoreCallbacks.add(callback);
        }
    }

    /**
     * This function is used to unregister Core callbacks.
     */
    public void unregisterCoreCallback(CoreCallback callback) {
        Timber.d("unregisterCoreCallback ============= %s", callback);
        if (callback != null) {
            mCoreCallbacks.remove(callback);
        }
    }

    /**
     * Asks the service to check appPackageName on behalf of this app's package; it does nothing
     * unless the service API level is above 34 and the service is bound, and results arrive only
     * through iLicenseValidationCallback listeners.
     */
    public void checkLicensing(final String appPackageName) {
        Timber.d("checkLicensing package ============= %s", appPackageName);
        try {
            // Build.serviceApiLevel is read with mContext, so start must have run first.
            if (Build.serviceApiLevel(mContext) > 34) {
                if (mJmrService != null) {
                    mJmrService.checkLicensing(mContext.getPackageName(), appPackageName);
                }
            }
        } catch (RemoteException e) {
            Timber.e(e);
        }
    }

    /**
     * Every call re-registers the shared stub with the service when the service is bound and its
     * API level is above 34; if those conditions fail the listener is still kept locally but gets
     * nothing until the stub is registered on a later call.
     */
    public void registerLicenseValidationCallback(LicenseValidationCallback callback) {
        Timber.d("registerLicenseValidationCallback ============= %s", callback);
        if (callback != null) {
            try {
                if (Build.serviceApiLevel(mContext) > 34) {
                    if (mJmrService != null) {
                        // The same stub object is sent each time, keyed by this app's package
                        // name.
                        mJmrService.registerLicenseCallback(mContext.getPackageName(), iLicenseValidationCallback);
                    }
                }
            } catch (RemoteException e) {
                Timber.e(e);
            }

            // Added even when the remote registration failed or was skipped.
            mLicenseCallbacks.add(callback);
        }
    }

    /**
     * Removes the listener locally; the remote stub is unregistered only when the last listener
     * leaves, since every listener shares one stub. For example, with two listeners the first
     * removal leaves one and the service keeps calling the stub.
     */
    public void unregisterLicenseValidationCallback(LicenseValidationCallback callback) {
        Timber.d("unregisterLicenseValidationCallback ============= %s", callback);
        if (callback != null) {
            mLicenseCallbacks.remove(callback);
            // Reaching zero is also possible by removing a listener that was never added, which
            // still unregisters the stub remotely.
            if (mLicenseCallbacks.size() == 0) {
                try {
                    if (Build.serviceApiLevel(mContext) > 34) {
                        if (mJmrService != null) {
                            mJmrService.unregisterLicenseCallback(mContext.getPackageName(), iLicenseValidationCallback);
                        }
                    }
                } catch (RemoteException e) {
                    Timber.e(e);
                }
            }
        }
    }
    
    /**
     * This function is used to check if a LicenseValidationCallback is registered.
     *
     * @param callback LicenseValidationCallback to be checked
     */
    public boolean isCallbackRegistered(LicenseValidationCallback callback) {
        return callback != null && mLicenseCallbacks.contains(callback);
    }

    /**
     * This function is used to add callback for license verification. Callback performs operation
     * i.e validate, invalidate.
     */
    public void registerSystemLicenseValidationCallback(SystemLicenseValidationCallback callback) {
        // The listener is added first so it can hear the result of the check started below; a null
        // listener is skipped but the check still runs.
        Timber.d("registerSystemLicenseValidationCallback ============= %s", callback);
        if (callback != null) {
            mSystemLicenseCallbacks.add(callback);
        }
        // The automatic check runs only after start, only when this app is not the service's own
        // package, only for a service API level above 34 and only while bound; each call starts a
        // new check, so every listener hears every result.
        if (mContext != null &&
                !(Build.getServicePackageName(mContext).equals(mContext.getPackageName())) &&
                Build.serviceApiLevel(mContext) > 34 &&
                mJmrService != null) {
            Timber.i("Auto Validating App Licensing for %s", mContext.getPackageName());
            try {
                mJmrService.checkSystemLicensing(mContext.getPackageName(), iSystemLicenseValidationCallback);
            } catch (RemoteException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * This function is used to remove interface callback for license verification,
     */
    public void unregisterSystemLicenseValidationCallback(SystemLicenseValidationCallback callback) {
        Timber.d("registerSystemLicenseValidationCallback ============= %s", callback);
        if (callback != null) {
            mSystemLicenseCallbacks.remove(callback);
        }
    }

    /**
     * This function is used to check if a callback is registered.
     *
     * @param callback SystemLicenseValidationCallback to be checked
     */
    public boolean isCallbackRegistered(SystemLicenseValidationCallback callback) {
        return callback != null && mSystemLicenseCallbacks.contains(callback);
    }

    /**
     * This function is used to check if TMR Service is ready for all calls or not.
     */
    public boolean isServiceReady() {
        // True between onServiceConnected and onServiceDisconnected or onServiceDestroy, as
        // tracked by the connection object.
        return mCoreServiceConnection.isConnected();
    }

    /**
     * Retrieves binder from service for the corresponding api code
     * @param binderCode binder code of the requested API
     * @return IBinder object
     */
    private IBinder queryBinder(int binderCode) {
        // Returns null when the service is unbound or the remote call throws; callers cache
        // whatever comes back, and a null result leaves their cache empty so the next getter call
        // queries again.
        IBinder binder = null;

        try {
            if (mJmrService != null) {
                binder = mJmrService.queryBinder(binderCode);
            }
        } catch (RemoteException ex) {
            Timber.e(ex);
        }

        return binder;
    }

    /**
     * USe to provide interactions with JMR
     * @see InteractionAPI
     */
    
    @Deprecated
    public InteractionAPI getInteractionAPI() {
        // Deprecated form without a context; it shares the cached binder with the context form and
        // returns null while the service is unbound.
        InteractionAPI interactionAPI = null;
        if (mJmrService != null) {
            if (mIInteraction == null) {
                mIInteraction =
                queryBinder(BINDER_CODE_INTERACTION);
            }

            interactionAPI = InteractionAPI.getInstance(mIInteraction);
        }

        return interactionAPI;
    }

    /**
     * The context is only handed to InteractionAPI.getInstance; the binder cache is the same one
     * the deprecated form uses.
     */
    public InteractionAPI getInteractionAPI(Context context) {
        InteractionAPI interactionAPI = null;
        if (mJmrService != null) {
            if (mIInteraction == null) {
                mIInteraction =
                        queryBinder(BINDER_CODE_INTERACTION);
            }

            interactionAPI = InteractionAPI.getInstance(mIInteraction, context);
        }

        return interactionAPI;
    }

    /**
     * Used for tracking information
     * @see TrackingAPI
     */
    @Deprecated
    public TrackingAPI getTrackingAPI() {
        TrackingAPI trackingAPI = null;
        if (mJmrService != null) {
            if (mITracking == null) {
                mITracking = queryBinder(BINDER_CODE_TRACKING);
            }

            trackingAPI = TrackingAPI.getInstance(mITracking);
        }

        return trackingAPI;
    }

    /**
     * Same caching as the interaction getters: mITracking is queried once per connection and
     * reused until resetBinders clears it.
     */
    public TrackingAPI getTrackingAPI(Context context) {
        TrackingAPI trackingAPI = null;
        if (mJmrService != null) {
            if (mITracking == null) {
                mITracking = queryBinder(BINDER_CODE_TRACKING);
            }

            trackingAPI = TrackingAPI.getInstance(mITracking, context);
        }

        return trackingAPI;
    }

    /**
     * Used for display information
     * @see DisplayAPI
     */
    @Deprecated
    public DisplayAPI getDisplayAPI() {
        DisplayAPI displayAPI = null;
        if (mJmrService != null) {
            if (mIDisplay == null) {
                mIDisplay = queryBinder(BINDER_CODE_DISPLAY);
            }

            displayAPI = DisplayAPI.getInstance(mIDisplay);
        }

        return displayAPI;
    }

    public DisplayAPI getDisplayAPI(Context context) {
        DisplayAPI displayAPI = null;
        if (mJmrService != null) {
            if (mIDisplay == null) {
                mIDisplay = queryBinder(BINDER_CODE_DISPLAY);
            }

            displayAPI = DisplayAPI.getInstance(mIDisplay, context);
        }

        return displayAPI;
    }

    /**
     * Used for device information
     * @see DeviceAPI
     */
    @Deprecated
    public DeviceAPI getDeviceAPI() {
        DeviceAPI deviceAPI = null;
        if (mJmrService != null) {
            if (mIDevice == null) {
                mIDevice = queryBinder(BINDER_CODE_DEVICE);
            }

            deviceAPI = DeviceAPI.getInstance(mIDevice);
        }

        return deviceAPI;
    }

    public DeviceAPI getDeviceAPI(Context context) {
        DeviceAPI deviceAPI = null;
        if (mJmrService != null) {
            if (mIDevice == null) {
                mIDevice = queryBinder(BINDER_CODE_DEVICE);
            }

            deviceAPI = DeviceAPI.getInstance(mIDevice, context);
        }

        return deviceAPI;
    }

    /**
     * Only a context-less form exists here; returns null while the service is unbound.
     */
    public SetupAPI getSetupAPI() {
        SetupAPI setupAPI = null;
        if (mJmrService != null) {
            if (mISetup == null) {
                mISetup = queryBinder(BINDER_CODE_SETUP);
            }

            setupAPI = SetupAPI.getInstance(mISetup);
        }

        return setupAPI;
    }

    @Deprecated
    public VoiceAPI getVoiceAPI() {
        VoiceAPI voiceAPI = null;
        if (mJmrService != null) {
            if (mIVoice == null) {
                mIVoice = queryBinder(BINDER_CODE_VOICE);
            }

            voiceAPI = VoiceAPI.getInstance(mIVoice);
        }

        return voiceAPI;
    }

    public VoiceAPI getVoiceAPI(Context context) {
        VoiceAPI voiceAPI = null;
        if (mJmrService != null) {
            if (mIVoice == null) {
                mIVoice = queryBinder(BINDER_CODE_VOICE);
            }

            voiceAPI = VoiceAPI.getInstance(mIVoice, context);
        }

        return voiceAPI;
    }

    @Deprecated
    public CameraAPI getCameraAPI(int cameraID) {
        CameraAPI cameraAPI = null;
        if (mJmrService != null) {
            if (mICamera == null) {
                mICamera = queryBinder(BINDER_CODE_CAMERA);
            }

            cameraAPI = CameraAPI.getInstance(mICamera, cameraID);
        }

        return cameraAPI;
    }

    @Deprecated
    public CameraAPI getCameraAPI(int width, int height, int cameraID) {
        CameraAPI cameraAPI = null;
        if (mJmrService != null) {
            if (mICamera == null) {
                mICamera = queryBinder(BINDER_CODE_CAMERA);
            }

            cameraAPI = CameraAPI.getInstance(mICamera, cameraID, width, height);
        }

        return cameraAPI;
    }

    /**
     * All four camera getters share mICamera, so width, height and cameraID only affect
     * CameraAPI.getInstance, not the binder query.
     */
    public CameraAPI getCameraAPI(Context context, int cameraID) {
        CameraAPI cameraAPI = null;
        if (mJmrService != null) {
            if (mICamera == null) {
                mICamera = queryBinder(BINDER_CODE_CAMERA);
            }

            cameraAPI = CameraAPI.getInstance(context, mICamera, cameraID);
        }

        return cameraAPI;
    }

    public CameraAPI getCameraAPI(Context context, int width, int height, int cameraID) {
        CameraAPI cameraAPI = null;
        if (mJmrService != null) {
            if (mICamera == null) {
                mICamera = queryBinder(BINDER_CODE_CAMERA);
            }

            cameraAPI = CameraAPI.getInstance(context, mICamera, cameraID, width, height);
        }

        return cameraAPI;
    }

    @Deprecated
    public PlatformAPI getPlatformAPI() {
        PlatformAPI platformAPI = null;
        if (mJmrService != null) {
            if (mIPlatform == null) {
                mIPlatform = queryBinder(BINDER_CODE_PLATFORM);
            }

            platformAPI = PlatformAPI.getInstance(mIPlatform);
        }

        return platformAPI;
    }

    public PlatformAPI getPlatformAPI(Context context) {
        PlatformAPI platformAPI = null;
        if (mJmrService != null) {
            if (mIPlatform == null) {
                mIPlatform = queryBinder(BINDER_CODE_PLATFORM);
            }

            platformAPI = PlatformAPI.getInstance(mIPlatform, context);
        }

        return platformAPI;
    }

    /**
     * Both update getters query BINDER_CODE_UPDATE_2, never the deprecated code 8, and cache the
     * result in mIUpdate.
     */
    @Deprecated
    public UpdateAPI getUpdateAPI() {
        UpdateAPI updateAPI = null;

        if (mJmrService != null) {
            if (mIUpdate == null) {
                mIUpdate = queryBinder(BINDER_CODE_UPDATE_2);
            }
            updateAPI = UpdateAPI.getInstance(mIUpdate);
        }

        return updateAPI;
    }

    public UpdateAPI getUpdateAPI(Context context) {
        UpdateAPI updateAPI = null;

        if (mJmrService != null) {
            if (mIUpdate == null) {
                mIUpdate = queryBinder(BINDER_CODE_UPDATE_2);
            }
            updateAPI = UpdateAPI.getInstance(mIUpdate, context);
        }

        return updateAPI;
    }

    @Deprecated
    public ConfigAPI getConfigAPI() {
        ConfigAPI configAPI = null;

        if (mJmrService != null) {
            if (mIConfig == null) {
                mIConfig = queryBinder(BINDER_CODE_CONFIG);
            }

            configAPI = ConfigAPI.getInstance(mIConfig);
        }

        return configAPI;
    }

    public ConfigAPI getConfigAPI(Context context) {
        ConfigAPI configAPI = null;

        if (mJmrService != null) {
            if (mIConfig == null) {
                mIConfig = queryBinder(BINDER_CODE_CONFIG);
            }

            configAPI = ConfigAPI.getInstance(mIConfig, context);
        }

        return configAPI;
    }

    @Deprecated
    public SensorAPI getSensorAPI() {
        SensorAPI sensorAPI = null;
        if (mJmrService != null) {
            if (mISensor == null) {
                mISensor = queryBinder(BINDER_CODE_SENSOR);
            }

            sensorAPI = SensorAPI.getInstance(mISensor);
        }

        return sensorAPI;
    }

    public SensorAPI getSensorAPI(Context context) {
        SensorAPI sensorAPI = null;
        if (mJmrService != null) {
            if (mISensor == null) {
                mISensor = queryBinder(BINDER_CODE_SENSOR);
            }

            sensorAPI = SensorAPI.getInstance(mISensor, context);
        }

        return sensorAPI;
    }

    public PackageAPI getPackageAPI() {
        PackageAPI packageAPI = null;
        if (mJmrService != null) {
            if (mIPackage == null) {
                mIPackage = queryBinder(BINDER_CODE_PACKAGE);
            }

            packageAPI = PackageAPI.getInstance(mIPackage);
        }

        return packageAPI;
    }

    public ValidationAPI getValidationAPI() {
        ValidationAPI validationAPI = null;
        if (mJmrService != null) {
            if (mIValidation == null) {
                mIValidation = queryBinder(BINDER_CODE_VALIDATION);
            }

            validationAPI = ValidationAPI.getInstance(mIValidation);
        }

        return validationAPI;
    }

    /**
     * Uses the context stored by start, not one passed in, so start must have run for
     * RegistrationAPI to receive a context.
     */
    public RegistrationAPI getRegistrationAPI() {
        RegistrationAPI registrationAPI = null;
        if (mJmrService != null) {
            if (mIRegistration == null) {
                mIRegistration = queryBinder(BINDER_CODE_REGISTRATION);
            }

            registrationAPI = RegistrationAPI.getInstance(mContext, mIRegistration);
        }

        return registrationAPI;
    }

    @Deprecated
    public AudioAPI getAudioAPI() {
        AudioAPI audioAPI = null;
        if (mJmrService != null) {
            if (mIAudio == null) {
                mIAudio = queryBinder(BINDER_CODE_AUDIO);
            }

            audioAPI = AudioAPI.getInstance(mIAudio);
        }

        return audioAPI;
    }

    public AudioAPI getAudioAPI(Context context) {
        AudioAPI audioAPI = null;
        if (mJmrService != null) {
            if (mIAudio == null) {
                mIAudio = queryBinder(BINDER_CODE_AUDIO);
            }

            audioAPI = AudioAPI.getInstance(mIAudio, context);
        }

        return audioAPI;
    }

    /**
     * Cached CastingAPI instance, built once per connection and cleared by resetInstance.
     */
    private CastingAPI mCastingAPI;

    /**
     * Unlike the getters above, this one caches the API object itself and checks isAlive before
     * reusing it.
     */
    public CastingAPI getCastingAPI(Context context) {
        CastingAPI castingAPI = null;

        if (mJmrService != null) {
            // First use after a connection: the binder is queried if needed and the instance is
            // built from the given context, or from the stored context when the argument is null;
            // if both are null no instance is created and null is returned.
            if (mCastingAPI == null) {
                if (mICasting == null) {
                    mICasting = queryBinder(BINDER_CODE_CASTING);
                }

                if (context != null) {
                    mCastingAPI = CastingAPI.createInstance(context, mICasting);
                } else if (mContext != null) {
                    mCastingAPI = CastingAPI.createInstance(mContext, mICasting);
                }

                castingAPI = mCastingAPI;
            }
            else if (mCastingAPI.isAlive()){
                castingAPI = mCastingAPI;
            }
            else {
                // A dead instance is replaced by querying a fresh binder and rebuilding with the
                // stored context, whatever context was passed.
                mICasting = queryBinder(BINDER_CODE_CASTING);
                mCastingAPI = CastingAPI.createInstance(mContext, mICasting);
                castingAPI = mCastingAPI;
            }
        }

        return castingAPI;
    }

    /**
     * Cached LifecycleAPI instance, cleared by resetInstance; its binder mILifecycle is cleared by
     * resetBinders.
     */
    private LifecycleAPI mLifecycleAPI;

    /**
     * Follows the same create, reuse-if-alive or rebuild sequence as getCastingAPI, using the
     * BINDER_CODE_LIFECYCLE binder.
     */
    public LifecycleAPI getLifecycleAPI(Context context) {
        LifecycleAPI lifecycleAPI = null;

        if (mJmrService != null) {
            if (mLifecycleAPI == null) {
                if (mILifecycle == null) {
                    mILifecycle = queryBinder(BINDER_CODE_LIFECYCLE);
                }

                if (context != null) {
                    mLifecycleAPI = LifecycleAPI.createInstance(context, mILifecycle);
                } else if (mContext != null) {
                    mLifecycleAPI = LifecycleAPI.createInstance(mContext, mILifecycle);
                }

                lifecycleAPI = mLifecycleAPI;
            }
            else if (mLifecycleAPI.isAlive()){
                lifecycleAPI = mLifecycleAPI;
            }
            else {
                mILifecycle = queryBinder(BINDER_CODE_LIFECYCLE);
                mLifecycleAPI = LifecycleAPI.createInstance(mContext, mILifecycle);
                lifecycleAPI = mLifecycleAPI;
            }
        }

        return lifecycleAPI;
    }

    /**
     * Forwards the logging flag to the service; nothing happens while unbound, and a remote
     * failure is only logged.
     */
    private void setServiceLogging(boolean status) {
        try {
            if (mJmrService != null) {
                mJmrService.setLogging(status);
            }
        } catch (RemoteException e) {
            Timber.e(e);
        }
    }

    /**
     * This function is used to turn logging on or off.
     * @param status
     * <br/>
     TRUE for log on
     * <br/>
     FALSE for log off
     * @return boolean value
     */
    public boolean setLogging(boolean status) {
        // Stored first so the next onServiceConnected sends this choice to the service, and sent
        // now if the service is ready.
        mIsLogEnabled = status;
        if (isServiceReady()) {
            setServiceLogging(status);
        }

        // Turning logging off uproots mLoggingTree and returns true at once; if uproot throws,
        // control falls through and false is returned.
        if (!status) {
            try {
                Timber.uproot(mLoggingTree);
                return true;
            } catch (Exception ex) {
                // Fail Safe Mechanism
            }
        } else {
            // With only the tree from the constructor planted, the count is 1, so mLoggingTree is
            // planted and true returned; with a count of 2 or more, false is returned.
            if (Timber.treeCount() <= 1) {
                Timber.plant(mLoggingTree);
                return true;
            }
        }

        return false;
    }

    /**
     * Helper function to get/set system UI state - like - battery, Contoller bluetooth, etc
     * @param key
     * @param value
     */
    public void setSystemUIDisplayState(String key, int value) {
        // Sends one key/value pair to the service, normally a SystemUIDisplayState key with
        // STATE_NO or STATE_YES; it does nothing while unbound.
        try {
            if (mJmrService != null) {
                mJmrService.setSystemUIDisplayState(key, value);
            }
        } catch (RemoteException e) {
            Timber.e(e);
        }
    }

    /**
     * Returns the service's stored value for the key, or 0 when unbound or when the remote call
     * throws.
     */
    public int getSystemUIDisplayState(String key) {
        try {
            if (mJmrService != null) {
                return mJmrService.getSystemUIDisplayState(key);
            }
        } catch (RemoteException e) {
            Timber.e(e);
        }

        return 0;
    }

    /**
     * Clears every cached binder so each getter queries the service again after a new connection;
     * the cached CastingAPI and LifecycleAPI objects are reset separately by resetInstance.
     */
    private void resetBinders() {
        mIInteraction=  null;
        mITracking = null;
        mIDevice = null;
        mIDisplay = null;
        mISetup = null;
        mIUpdate = null;
        mIVoice = null;
        mIPackage = null;
        mIPlatform = null;
        mISensor = null;
        mICamera = null;
        mIConfig = null;
        mIValidation = null;
        mIRegistration = null;
        mIAudio = null;
        mICasting = null;
        mILifecycle = null;
    }

    /**
     * Drops the cached API objects so getCastingAPI and getLifecycleAPI build new ones on their
     * next use.
     */
    private void resetInstance() {
        mCastingAPI = null;
        mLifecycleAPI = null;
    }

    /**
     * Empties only the license listener sets; core callbacks are kept.
     */
    private void clearCallbacks() {
        mLicenseCallbacks.clear();
        mSystemLicenseCallbacks.clear();
    }

    /**
     * Handles both Android binding events, as a ServiceConnection, and events pushed by the
     * service, as an ICoreCallback stub registered with it in onServiceConnected.
     */
    private class TmrCoreServiceConnection extends ICoreCallback.Stub implements ServiceConnection {
        /**
         * The only readiness flag behind isServiceReady; it is set on connect and cleared on
         * disconnect or onServiceDestroy.
         */
        private boolean mIsConnected = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("=====================onServiceConnected %s", service);
            // The raw binder is wrapped as IJmrService before anything else, because the linking,
            // registration and logging steps below all use mJmrService.
            mJmrService = IJmrService.Stub.asInterface(service);

            try {
                // If linkToDeath throws, registerCoreCallback is skipped, but the connection is
                // still marked ready below.
                mJmrService.asBinder().linkToDeath(mTmrSdkDeathRecipient, 0);
                mJmrService.registerCoreCallback(this);
            } catch (RemoteException e) {
                Timber.e(e);
            }

            // Set before callbacks are notified, so a callback that calls isServiceReady or a
            // getter inside onServiceReady sees the service as ready.
            mIsConnected = true;

            // Replays the logging choice made before the connection existed, read from
            // mIsLogEnabled.
            setServiceLogging(mIsLogEnabled);

            for (CoreCallback callback : mCoreCallbacks) {
                callback.onServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("=====================onServiceDisconnected");
            mIsConnected = false;
            for (CoreCallback callback : mCoreCallbacks) {
                callback.onServiceError(ERROR_SERVICE_KILLED);
            }
            try {
                // The service field may already be null or stale here, hence the null check and
                // the NullPointerException in the catch; cached binders and license listeners are
                // left as they are on this path.
                if (mJmrService != null) {
                    mJmrService.unregisterCoreCallback(this);
                }
            } catch (RemoteException | NullPointerException ex) {
                Timber.e(ex);
            }
        }

        public boolean isConnected() {
            return mIsConnected;
        }

        /**
         * Called by the service; the memory level is passed unchanged to every core callback.
         */
        @Override
        public void onTrimMemory(int level) {
            Timber.e("onTrimMemory=========== %d", level);
            for (CoreCallback callback : mCoreCallbacks) {
                callback.onTrimMemoryEvent(level);
            }
        }

        @Override
        public void onServiceDestroy() {
            // The service announces its own destruction: readiness drops, the service reference
            // and cached state are cleared the same way binderDied clears them, and core callbacks
            // are not notified on this path.
            mIsConnected = false;
            mJmrService = null;

            resetBinders();
            resetInstance();
            clearCallbacks();

            Timber.d("=====================onServiceDestroy");
        }
    }
}
