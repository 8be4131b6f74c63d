/*
 * Wraps a remote config service for app code: it reads device configuration as JSON strings and
 * relays config events to local ConfigCallback listeners. getInstance keeps one process-wide
 * object, creating it on first use and swapping in a new service binder on every call. A single
 * IConfigCallback stub is registered with the service when a listener registers, and unregistered
 * when the last listener leaves. The stub forwards onLoaded, onUpdate and onError to all
 * listeners, and onUnregistered from the service empties the listener set. Service calls log and
 * swallow RemoteException and NullPointerException, returning false or null instead.
 */
package com.bradaro.mr.sdk.config;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

public class ConfigAPI {
    public static final int ERROR_CONFIG_KEY_NOT_EXIST = 2;
    public static final int ERROR_INTERNET_CONNECTION_OR_TIMEOUT = 598;
    public static final int ERROR_JSON_PARSE_FAILED = 422;
    public static final int ERROR_SOMETHING_WENT_WRONG = 1;
    public static final int ERROR_SSL_CERTIFICATE_FAILED = 495;
    public static final int ERROR_SSL_HAND_SHAKE_EXCEPTION = 525;
    public static final int ERROR_UNKNOWN = -1;
    /**
     * Process-wide instance. It is volatile so that a value set inside the synchronized blocks is
     * visible to the unsynchronized null checks.
     */
    private static volatile ConfigAPI sInstance;
    /**
     * Remote service wrapper, replaced on every getInstance call. When it is null, each call
     * through it throws a NullPointerException, which is caught like a RemoteException.
     */
    private IConfigService mConfig;
    /**
     * Null when the instance was created through the deprecated getInstance. In that case the
     * older package-less register and unregister calls are used.
     */
    private final Context mContext;
    /**
     * Local listeners. The copy-on-write set lets the dispatch loops iterate over a snapshot while
     * other threads add or remove listeners, and a listener added twice is held once.
     */
    private final Set<ConfigCallback> mConfigCallbacks = new CopyOnWriteArraySet<>();
    /**
     * The single stub registered with the service on behalf of all local listeners. The service
     * calls it, and it passes each event on to every listener in the set.
     */
    private final IConfigCallback mIConfigCallback = new IConfigCallback.Stub() {
        @Override
        public void onLoaded(String deviceConfigJson) {
            Timber.d("IConfigCallback::onLoaded================= %s", deviceConfigJson);
            for (ConfigCallback configCallback : mConfigCallbacks) {
                configCallback.onLoaded(deviceConfigJson);
            }
        }

        @Override
        public void onUpdate(String deviceConfigJson) {
            Timber.d("IConfigCallback::onUpdate================= %s", deviceConfigJson);
            for (ConfigCallback configCallback : mConfigCallbacks) {
                configCallback.onUpdate(deviceConfigJson);
            }
        }

        @Override
        public void onError(int errcode) {
            Timber.d("IConfigCallback::onError================= %d", errcode);
            for (ConfigCallback configCallback : mConfigCallbacks) {
                configCallback.onError(errcode);
            }
        }

        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mConfigCallbacks);
            // Clears the local listeners without notifying them. Afterwards isCallbackRegistered
            // is false for each of them, and new events reach no one until a listener registers
            // again.
            mConfigCallbacks.clear();
        }
    };

    private ConfigAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static ConfigAPI getInstance(IBinder iBinder) {
        if (sInstance == null) {
            synchronized (ConfigAPI.class) {
                if (sInstance == null) {
                    sInstance = new ConfigAPI(null);
                }
            }
        }

        synchronized (ConfigAPI.class) {
            sInstance.mConfig = IConfigService.Stub.asInterface(iBinder);
        }

        return sInstance;
    }

    public static ConfigAPI getInstance(IBinder iBinder, Context context) {
        if (sInstance == null) {
            synchronized (ConfigAPI.class) {
                if (sInstance == null) {
                    sInstance = new ConfigAPI(context);
                }
            }
        }

        synchronized (ConfigAPI.class) {
            sInstance.mConfig = IConfigService.Stub.asInterface(iBinder);
        }

        return sInstance;
    }

    /**
     * <p>Register callback for receiving device config events.
     *
     * @param callback Implementation of the {@link ConfigCallback}.
     */
    public void registerDeviceConfigCallback(ConfigCallback callback) {
        Timber.d("registerCallback================= ConfigCallback %s", callback);
        try {
            // A Context together with service API level 10 or higher selects the per-package
            // registration; otherwise the plain registration is used. The shared stub is
            // registered on every call, even when the callback is null.
            if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                mConfig.registerDeviceConfigCallbackForPackage(mContext.getPackageName(), mIConfigCallback);
            } else {
                mConfig.registerDeviceConfigCallback(mIConfigCallback);
            }
            Timber.w("Callback %s is registered", mIConfigCallback);
        } catch (RemoteException | NullPointerException e) {
            // A failure is only logged. The callback is still added to the local set below.
            Timber.e(e, "Failed to register callback %s", callback);
        }

        if (callback != null) {
            mConfigCallbacks.add(callback);

            // A listener added after the configs have loaded gets onLoaded right away with the
            // current JSON, which is null if that fetch fails.
            if (isDeviceConfigsLoaded()) {
                callback.onLoaded(getAllDeviceConfigsJson());
            }
        }
    }

    /**
     * <p>Unregister callback for receiving device config events.
     *
     * @param callback Implementation of the {@link ConfigCallback}.
     */
    public void unregisterDeviceConfigCallback(ConfigCallback callback) {
        Timber.d("unregisterCallback================= ConfigCallback %s", callback);
        if (callback != null) {
            mConfigCallbacks.remove(callback);
        }

        // The service registration is dropped only when no local listeners remain. For example,
        // with listeners A and B, removing A keeps the stub registered and removing B then
        // unregisters it. An empty set also triggers this when the callback is null or was never
        // added.
        if (mConfigCallbacks.size() == 0) {
            try {
                if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                    mConfig.unregisterDeviceConfigCallbackForPackage(mContext.getPackageName(), mIConfigCallback);
                } else {
                    mConfig.unregisterDeviceConfigCallback(mIConfigCallback);
                }
                Timber.w("Callback %s is unregistered", mIConfigCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
        }
    }

    /** Check if the callback is registered. */
    public boolean isCallbackRegistered(ConfigCallback callback) {
        // Checks the local set only, not the service registration.
        return callback != null && mConfigCallbacks.contains(callback);
    }

    /**
     * <p>Checks if Device Configuration is loaded or not. Example
     * <code><pre>
     * if (mgr.isDeviceConfigsLoaded()){
     *    ...
     * }
     * </pre></code>
     */
    public boolean isDeviceConfigsLoaded() {
        Timber.d("isDeviceConfigsLoaded");
        try {
            // Returns false on failure, so a remote error looks the same as configs that have not
            // yet loaded.
            return mConfig.isDeviceConfigsLoaded();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * <p>Get all device configurations and global configurations returning as a {@link String}.
     */
    public String getAllDeviceConfigsJson() {
        Timber.d("getAllDeviceConfigsJson");
        try {
            // Returns null on failure, so callers must handle null as well as JSON.
            return mConfig.getAllDeviceConfigsJson();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * <p>Get the device global configurations returning as a JSON.
     */
    public String getDeviceGlobalConfigsJson() {
        Timber.d("getDeviceGlobalConfigsJson");
        try {
            // Handles failure the same way as getAllDeviceConfigsJson: any RemoteException, or a
            // null mConfig, gives null.
            return mConfig.getDeviceGlobalConfigsJson();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * <p>Get the device local configurations returning as a JSON.
     */
    public String getDeviceLocalConfigsJson() {
        Timber.d("getDeviceLocalConfigsJson");
        try {
            return mConfig.getDeviceLocalConfigsJson();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return null;
        }
    }
}
