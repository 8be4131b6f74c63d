/*
 * Wraps the device service binder in one instance per process, and sends the events of one remote
 * stub on to every local DeviceCallback. getInstance swaps in the current binder, keeping the
 * context from the first call. Registering adds to the local set and registers the stub again.
 * Unregistering reaches the service only when the set becomes empty. Any remote call made before a
 * binder exists fails with a NullPointerException, because asInterface returns null for a null
 * binder; that failure is logged, and a call with a result then returns its default.
 */
package com.bradaro.mr.sdk.device;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * Process-wide wrapper of the device service, in the pattern of DisplayAPI: the binder is replaced
 * on every getInstance call, one stub fans device events out to the local callbacks, and remote
 * failures are logged and turned into defaults.
 */
public class DeviceAPI {
    private static volatile DeviceAPI sInstance;
    private IDeviceService mDevice;
    private final Context mContext;
    /**
     * Adding the same callback twice keeps one entry. Iteration runs over a snapshot, so a
     * callback may unregister itself while an event is being dispatched.
     */
    private final Set<DeviceCallback> mDeviceCallbacks = new CopyOnWriteArraySet<>();

    /**
     * This one stub is the only object the service sees, however many local callbacks there are.
     */
    private final IDeviceCallback mIDeviceCallback = new IDeviceCallback.Stub() {
        @Override
        public void onDeviceAttach() {
            for (DeviceCallback callback : mDeviceCallbacks) {
                callback.onDeviceAttach();
            }
        }

        @Override
        public void onDeviceConnect() {
            for (DeviceCallback callback : mDeviceCallbacks) {
                callback.onDeviceConnect();
            }
        }

        @Override
        public void onDeviceDisconnect() {
            for (DeviceCallback callback : mDeviceCallbacks) {
                callback.onDeviceDisconnect();
            }
        }

        @Override
        public void onDeviceModeChange(int mode) {
            for (DeviceCallback callback : mDeviceCallbacks) {
                callback.onDeviceModeChange(mode);
            }
        }

        @Override
        public void onDeviceError(int errorCode) {
            Timber.e("IDeviceCallback::onDeviceError================= %d", errorCode);
            for (DeviceCallback callback : mDeviceCallbacks) {
                callback.onDeviceError(errorCode);
            }
        }

        // After this the local set is empty, so later events reach no callback until
        // registerCallback adds one again.
        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mDeviceCallbacks);
            mDeviceCallbacks.clear();
        }
    };

    private DeviceAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static DeviceAPI getInstance(IBinder binder) {
        return getInstance(binder, null);
    }

    /**
     * A null binder makes mDevice null, so calls made until the next getInstance with a live
     * binder fail and are logged.
     */
    public static DeviceAPI getInstance(IBinder binder, Context context) {
        synchronized (DeviceAPI.class) {
            if (sInstance == null) {
                sInstance = new DeviceAPI(context);
            }
            sInstance.mDevice = IDeviceService.Stub.asInterface(binder);
        }
        return sInstance;
    }

    /**
     * The stub is registered with the service on every call, even when the callback was already in
     * the set or is null.
     */
    public void registerCallback(DeviceCallback callback) {
        Timber.d("registerCallback================= DeviceCallback %s", callback);
        if (callback != null) {
            mDeviceCallbacks.add(callback);
        }
        try {
            // With no context, or a service API level from Build below 10, the call without a
            // package name is used.
            if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                mDevice.registerDeviceCallbackForPackage(mContext.getPackageName(), mIDeviceCallback);
            } else {
                mDevice.registerDeviceCallback(mIDeviceCallback);
            }
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }

    /**
     * A null callback removes nothing, but if the set is already empty the stub is still
     * unregistered.
     */
    public void unregisterCallback(DeviceCallback callback) {
        Timber.d("unregisterCallback================= DeviceCallback %s", callback);
        if (callback != null) {
            mDeviceCallbacks.remove(callback);
        }
        // While any local callback remains, the stub must stay registered, so the remote call
        // waits for the last one.
        if (mDeviceCallbacks.isEmpty()) {
            try {
                if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                    mDevice.unregisterDeviceCallbackForPackage(mContext.getPackageName(), mIDeviceCallback);
                } else {
                    mDevice.unregisterDeviceCallback(mIDeviceCallback);
                }
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
        }
    }

    /** Hands the callback to the service, which answers with the firmware versions of the chips. */
    public void registerCallback(IFirmwareVersionCallback callback) {
        try {
            // This callback is not kept in the local set; the service gets its binder directly,
            // with a null package name when there is no context.
            mDevice.registerFirmwareVersionCallback(mContext != null ? mContext.getPackageName() : null, callback.asBinder());
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }

    /**
     * Returns -1 when there is no binder or the remote call fails.
     */
    public int getDeviceId() {
        try {
            return mDevice.getDeviceId();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }
}
