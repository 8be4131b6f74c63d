/*
 * Binds the app to a remote common service and hands out API objects built on binders that the
 * service returns. start stores the context, binds with BIND_AUTO_CREATE and keeps the bind
 * result. The inner connection then stores the ICommonService proxy, links a death recipient,
 * registers itself for service events and tells every registered ServiceCallback that the service
 * is ready. Callbacks, the proxy, the bind flag and the log flag are shared by these paths. Losing
 * the binder or the connection reports ERROR_SERVICE_KILLED. Lookups made before the connection
 * arrives pass a null binder, and getNotificationAPI returns null.
 */
package com.bradaro.mr.common.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bradaro.mr.sdk.Build;
import com.bradaro.mr.sdk.setup.SetupAPI;
import com.bradaro.mr.common.sdk.analytics.AnalyticsAPI;
import com.bradaro.mr.common.sdk.logging.LoggingTree;
import com.bradaro.mr.common.sdk.logging.NotLoggingTree;
import com.bradaro.mr.common.sdk.notification.NotificationAPI;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * <c>CommonAPIManager</c> is a facade that takes care of SDK bootstrap and API access.
 */
public class CommonAPIManager {
    /**
     * Common Error code: Service killed
     */
    public static final int ERROR_SERVICE_KILLED = 1;

    /**
     * Common Error code: Service binding failed
     */
    public static final int ERROR_SERVICE_BIND_FAIL = 2;

    /**
     * Common Error code: Companion app does not exist
     */
    public static final int ERROR_NO_COMPANION_APP = 4;

    /**
     * Binder code: Notification API
     */
    public static final int BINDER_CODE_NOTIFICATION = 0;

    /**
     * Binder code: Analytics API
     */
    public static final int BINDER_CODE_ANALYTICS = 1;

    /**
     * One object acts both as the ServiceConnection given to bindService and unbindService and as
     * the IServiceCallback stub that the remote service calls, so stop must unbind with this same
     * instance.
     */
    private final CommonServiceConnection mServiceConnection = new CommonServiceConnection();
    /**
     * Copy-on-write so binder-thread events can iterate while clients register or unregister; set
     * semantics keep a single entry when the same callback is registered twice.
     */
    private final Set<ServiceCallback> mServiceCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Result of the last bindService call; false means the bind request was refused, which
     * registerServiceCallback turns into an immediate error.
     */
    private boolean mServiceBindStatus = false;
    /**
     * Requested logging state, kept so it can be pushed to the service once it connects.
     */
    private boolean mIsLogEnabled = false;

    /**
     * Weak so this process-wide singleton does not keep the context alive; get() can return null
     * after collection.
     */
    private WeakReference<Context> mContext;

    /**
     * On binder death, callbacks get ERROR_SERVICE_KILLED first; then the recipient is unlinked
     * and mService is cleared so queryBinder and getNotificationAPI stop using the dead proxy.
     */
    private final IBinder.DeathRecipient mTmrSdkDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Timber.e("binder died");
            for (ServiceCallback callback : mServiceCallbacks) {
                callback.onServiceError(ERROR_SERVICE_KILLED);
            }
            if (mService != null) {
                mService.asBinder().unlinkToDeath(mTmrSdkDeathRecipient, 0);
                mService = null;
            }
        }
    };

    /**
     * Remote service proxy; null until onServiceConnected and null again after binder death.
     */
    private ICommonService mService;

    /**
     * A single instance so setLogging can uproot exactly the tree it planted.
     */
    private final LoggingTree mLoggingTree = new LoggingTree();

    private static volatile CommonAPIManager sInstance;

    /**
     * Timber holds one tree before setLogging runs; the treeCount() <= 1 check in setLogging
     * relies on that baseline.
     */
    private CommonAPIManager() {
        // default not logging
        Timber.plant(new NotLoggingTree());
    }

    /**
     * Creates and Returns the allocated API manager instance
     *
     * @return <c>CommonAPIManager</c> object
     */
    public static CommonAPIManager getInstance() {
        if (null == sInstance) {
            synchronized (CommonAPIManager.class) {
                if (null == sInstance) {
                    sInstance = new CommonAPIManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Initializes the JioMR SDK. This method should be invoked with application reference only from
     * application(Android Framework component) objects.
     *
     * @param application Application object reference
     */
    public void start(Context application) {
        //show the Version Release//
        printVersionInfo(application);
        // Stored before binding so the connection callback can read it when onServiceConnected
        // fires.
        mContext = new WeakReference<>(application);
        // The action is aimed at the package that Build resolves for the companion service, so
        // only that package can answer the bind.
        Intent intent =
                new Intent("com.bradaro.mr.common.service.CommonService")
                        .setPackage(Build.getServicePackageName(application));

        // A true result only means the bind was accepted; readiness comes later through
        // onServiceConnected.
        mServiceBindStatus = application.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Timber.d("bindService ==== " + "com.bradaro.mr.common.service.CommonService" + "Context: "+ application + " status = "+ mServiceBindStatus);
        // The return value is discarded; the lookup goes through AnalyticsAPI.getInstance, with a
        // null binder if the service has not connected yet.
        getAnalyticsAPI(application);
    }

    /*
     * method to show all the current updates of SDK//
     */
    private void printVersionInfo(Context application) {
        String jmrVersionInfo = " \n####### JMR #######\n"
                + "Name: JMR Common API SDK" + " - " + "Version: " + Build.sdkVersion(application) + "\n"
                + "API Level: " + Build.sdkApiLevel(application) + "\n"
                + "MIN API Level: " + Build.minServiceApiLevel(application);

        Log.d("JMRVersion",jmrVersionInfo);
    }

    /**
     * Unbinds the SDK service. This method should be invoked from application
     * (Android Framework component) objects.
     *
     * @param application Application object reference
     */
    public void stop(Context application) {
        // Add Analytics event
        getAnalyticsAPI(application);

        application.unbindService(mServiceConnection);
        Timber.d("=====================unbindService %s", application);
    }

    /**
     * Check on whether a listener is registered for service callbacks
     *
     * @param callback callback listener
     * @return true if already added , false otherwise.
     */
    public boolean isCallbackRegistered(ServiceCallback callback) {
        // A null callback is reported as not registered and never reaches the set.
        return callback != null && mServiceCallbacks.contains(callback);
    }

    /**
     * Registers a service callback. If the SDK service fails to bind, the calls to the
     * newly registered callback will trigger error callbacks indicating service binding failure
     *
     * @param callback callback listener
     */
    public void registerServiceCallback(ServiceCallback callback) {
        Timber.d("registerServiceCallback ============= %s", callback);
        if (callback != null) {
            // Three outcomes: bound and connected calls onServiceReady now; bound but not yet
            // connected calls nothing now, because onServiceConnected will do it; not bound
            // reports an error that depends on whether the companion package is installed.
            if (mServiceBindStatus) {
                if (isServiceReady()) {
                    callback.onServiceReady();
                }
            } else {

                // For example, no installed service package gives ERROR_NO_COMPANION_APP (4), while
                // an installed package with a refused bind gives ERROR_SERVICE_BIND_FAIL (2).
                if (!isCompanionAppInstalled(mContext != null ? mContext.get() : null)) {
                    Timber.e("Companion App is not installed");
                    callback.onServiceError(ERROR_NO_COMPANION_APP);
                } else {
                    Timber.e("Service Bind Failed");
                    callback.onServiceError(ERROR_SERVICE_BIND_FAIL);
                }
            }
            // Added even after an error report, so the callback still receives later
            // onServiceReady or onServiceError events.
            mServiceCallbacks.add(callback);

            // Add Analytics event
            getAnalyticsAPI(mContext != null ? mContext.get() : null);
        }
    }

    /**
     * Remove the service callback entry
     *
     * @param callback callback listener
     */
    public void unregisterServiceCallback(ServiceCallback callback) {
        Timber.d("unregisterServiceCallback ============= %s", callback);
        if (callback != null) {
            mServiceCallbacks.remove(callback);
        }
        // Add Analytics event
        getAnalyticsAPI(mContext != null ? mContext.get() : null);
    }

    /**
     * Indicates whether the service is ready for use.
     *
     * @return true when the service is ready, false otherwise
     */
    public boolean isServiceReady() {
        // Reflects the connection's flag, which onServiceConnected sets and disconnect or
        // onServiceDestroy clear; this is not the same as mService being non-null.
        return mServiceConnection.isConnected();
    }

    /**
     * Returns null when no service is connected or the remote call throws; callers pass that null
     * on to the API factories.
     */
    private IBinder queryBinder(int code) {
        IBinder binder = null;
        try {
            if (mService != null) {
                binder = mService.queryBinder(code);
            }
        } catch (RemoteException e) {
            Timber.e(e);
        }
        return binder;
    }


    /**
     * Gets the <c>NotificationAPI</c> object.
     *
     * @return the <c>NotificationAPI</c> object for notification sdk access.
     */
    public NotificationAPI getNotificationAPI() {
        NotificationAPI notificationAPI = null;
        if (mService != null) {
            IBinder binder = queryBinder(BINDER_CODE_NOTIFICATION);
            // The binder can still be null here if the remote query failed.
            notificationAPI = NotificationAPI.getInstance(mContext.get(), binder);
        }
        return notificationAPI;
    }

    /**
     * Gets the <c>AnalyticsAPI</c> object for analytics API access.
     *
     * @return the AnalyticsAPI object
     */
    public AnalyticsAPI getAnalyticsAPI() {
        AnalyticsAPI analyticsAPI = null;
        // Needs a live context, so this returns null before start or once the weak reference is
        // cleared.
        if (mContext != null && mContext.get() != null) {
            IBinder binder = queryBinder(BINDER_CODE_ANALYTICS);
            analyticsAPI = AnalyticsAPI.getInstance(mContext.get(), binder);
        }
        return analyticsAPI;
    }

    /*
     * Fetches the analytics instance for the given context. When the context is null, the
     * context stored on start is used instead.
     */
    public AnalyticsAPI getAnalyticsAPI(Context context) {
        // An explicit context takes priority; null falls back to the stored context, and if both
        // are missing the result is null.
        if (context != null) {
            IBinder binder = queryBinder(BINDER_CODE_ANALYTICS);
            return AnalyticsAPI.getInstance(context, binder);
        } else {
            return getAnalyticsAPI();
        }
    }

    /**
     * Does nothing before the connection exists; onServiceConnected later replays mIsLogEnabled.
     */
    private void setServiceLogging(boolean isEnabled) {
        try {
            if (mService != null) {
                mService.setLogging(isEnabled);
            }
        } catch (RemoteException e) {
            Timber.e(e);
        }
    }

    /**
     * enable sdk logging
     */
    public boolean setLogging(boolean isEnabled) {
        // Stored first so a later connection replays it, and forwarded at once to a ready
        // service. Disabling uproots the local tree and returns true. Enabling plants the tree
        // only when at most one tree exists, such as just the baseline tree, then returns true.
        // False is returned only when uprooting throws or enabling finds more than one tree.
        mIsLogEnabled = isEnabled;
        if (isServiceReady()) {
            setServiceLogging(isEnabled);
        }
        if (!isEnabled) {
            try {
                Timber.uproot(mLoggingTree);
                return true;
            } catch (Exception ignored) {
            }
        } else if (Timber.treeCount() <= 1) {
            Timber.plant(mLoggingTree);
            return true;
        }
        return false;
    }

    /**
     * To check if companion app is installed on bootup/launch.
     */
    public static boolean isCompanionAppInstalled(Context context) {
        final boolean isAppInstalled = SetupAPI.isCompanionAppInstalled(context);

        Timber.d("isCompanionAppInstalled: %s",isAppInstalled);
        return isAppInstalled;
    }

    /**
     * TMR common interface: ServiceConnection for the TMR Service
     */
    private class CommonServiceConnection extends IServiceCallback.Stub
            implements ServiceConnection {

        /**
         * Set only by onServiceConnected and cleared by onServiceDisconnected and
         * onServiceDestroy; read through isConnected.
         */
        private boolean mIsConnected = false;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Timber.d("=====================onServiceConnected %s", service);
            // The proxy is stored first so queryBinder and setServiceLogging below can use it.
            mService = ICommonService.Stub.asInterface(service);
            try {
                // If linking or registration throws, the error is logged and setup continues, so
                // callbacks still receive onServiceReady.
                mService.asBinder().linkToDeath(mTmrSdkDeathRecipient, 0);
                mService.registerServiceCallback(this);
            } catch (RemoteException e) {
                Timber.e(e);
            }
            // Set before notifying, so a callback that calls isServiceReady inside onServiceReady
            // sees true.
            mIsConnected = true;

            setServiceLogging(mIsLogEnabled);

            for (ServiceCallback callback : mServiceCallbacks) {
                callback.onServiceReady();
            }
            // Builds the analytics instance with the real binder now that one is available.
            IBinder binderAnalytics = queryBinder(BINDER_CODE_ANALYTICS);
            AnalyticsAPI.getInstance(mContext.get(), binderAnalytics);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Timber.d("=====================onServiceDisconnected");
            mIsConnected = false;

            for (ServiceCallback callback : mServiceCallbacks) {
                callback.onServiceError(ERROR_SERVICE_KILLED);
            }
            // Unlike the death path, mService is left in place here; only the remote unregister is
            // attempted.
            try {
                if (mService != null) {
                    mService.unregisterServiceCallback(this);
                }
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        }

        public boolean isConnected() {
            return mIsConnected;
        }


        @Override
        public void onTrimMemory(int trimMemoryType) {
            // Passes the service's trim level unchanged to every registered callback.
            Timber.e("onTrimMemory=========== %d", trimMemoryType);
            for (ServiceCallback callback : mServiceCallbacks) {
                callback.onTrimMemoryEvent(trimMemoryType);
            }
        }

        @Override
        public void onServiceDestroy() {
            // Marks the service as not ready without notifying callbacks; only the disconnect and
            // death paths report ERROR_SERVICE_KILLED.
            mIsConnected = false;
            Timber.d("=====================onServiceDestroy");
        }
    }

}
