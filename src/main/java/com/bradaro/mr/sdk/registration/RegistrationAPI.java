package com.bradaro.mr.sdk.registration;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * Registration manager lets to perform device configurations like (Uuid setting etc).
 *
 * Usage of this API allows developers to
 * <lu>
 *     <li> get or set device UUID</li>
 *     <li> get notified about changes or configuration events
 * </lu>
 *
 * To use this API, developer need to
 * {@link #registerCallback(ConfigurationCallback)}
 * {@link #unregisterCallback(ConfigurationCallback)} callback.
 */
public class RegistrationAPI {
    /** Value for acknowledgment with negative status. */
    public static final int NEGATIVE_ACKNOWLEDGMENT = 1;
    /** Value for internal error for registered callbacks. */
    public static final int ACKNOWLEDGMENT_ERROR = 2;
    /** Value for uuid is not found on cloud. */
    public static final int UUID_NOT_FOUND = 3;

    /**
     * One instance serves every caller in the process, so all holders share the same service
     * reference and callback set.
     */
    private static volatile RegistrationAPI sInstance;
    private IRegistrationService mRegistration;
    private CloudUUIDCallback mCloudUUIDCallback;

    private RegistrationAPI() {}

    private RegistrationAPI(Context context) {
        mPackageName = context.getPackageName();
    }

    /**
     * The context is used only when the instance is first created, so the package name comes from
     * the first caller. Every call replaces the service reference with the given binder, so the
     * latest binder applies to all holders.
     */
    public static RegistrationAPI getInstance(Context context, IBinder binder) {
        if(sInstance == null) {
            synchronized (RegistrationAPI.class) {
                if(sInstance == null) {
                    sInstance = new RegistrationAPI(context);
                }
            }
        }
        synchronized (RegistrationAPI.class) {
            sInstance.mRegistration = IRegistrationService.Stub.asInterface(binder);
        }
        return sInstance;

    }

    private String mPackageName;



    /**
     * Request the device UUID from the cloud.
     *
     * @param deviceId Device ID
     * @param cloudPassCode Pass code for the cloud request
     * @param cloudUUIDCallback Receives the result of the request
     * @return true if the request was accepted, false otherwise
     */
    public boolean fetchUUIDFromCloud(String deviceId, String cloudPassCode, CloudUUIDCallback cloudUUIDCallback) {
        // Only one cloud callback is kept. A second request replaces the first, and results still
        // arriving for the earlier request go to the newer callback.
        mCloudUUIDCallback = cloudUUIDCallback;
        try {
            // A null service reference is logged and yields false rather than throwing.
            return mRegistration.fetchUUIDFromCloud(mPackageName, deviceId, cloudPassCode, mICloudUUIDCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return false;
        }
    }


    /**
     * Notify change in UUID of device for package
     * @param deviceConfiguration Implement {@link ConfigurationCallback} to receive callback when UUID is changed
     */
    public void registerCallback(ConfigurationCallback deviceConfiguration) {
        Timber.d("registerCallback================= DeviceCallback %s", deviceConfiguration);
        try {
            // The same stub is sent to the service on every call, even with a null or repeated
            // callback. The stub then fans each event out to the local set.
            mRegistration.registerCallback(mPackageName, mIConfigurationCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        // A new callback gets the current UUID at once, so it need not wait for a change. It is
        // skipped when the UUID is null or empty, which includes a failed lookup.
        if(deviceConfiguration != null) {
            mConfigurationCallbacks.add(deviceConfiguration);
            // call callback with current uuid for existing client
            String uuid = getDeviceUUID();
            if(!TextUtils.isEmpty(uuid)) {
               deviceConfiguration.onUUIDLoaded(uuid);
            }
        }
    }


    /**
     * Remove UUID change callback
     * @param deviceConfiguration Implement {@link ConfigurationCallback} to receive callback when UUID is changed
     */
    public void unregisterCallback(ConfigurationCallback deviceConfiguration) {
        Timber.d("unregisterCallback================= DeviceCallback %s",deviceConfiguration);
        if(deviceConfiguration != null) {
            mConfigurationCallbacks.remove(deviceConfiguration);
        }

        // The service registration is dropped only once the last local callback is gone. An
        // unknown or null argument against an empty set also drops it.
        if(mConfigurationCallbacks.size() == 0){
            try {
               mRegistration.unregisterCallback(mPackageName, mIConfigurationCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Get device UUID
     * @return UUID
     */
    public String getDeviceUUID() {
        Timber.d("getDeviceUUID");
        try {
            return mRegistration.getDeviceUUID(mPackageName);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Set UUID
     *
     * @param uuid UUID to set
     */
    public boolean setDeviceUUID(String uuid) {
        Timber.d("setDeviceUUID");
        try {
            return mRegistration.setDeviceUUID(mPackageName, uuid);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return false;
        }
    }



    /**
     * Binder callbacks iterate this set on binder threads while callers add or remove. The
     * copy-on-write set gives each loop a snapshot, so changes made during dispatch do not throw.
     * Duplicates are ignored, so a callback registered twice is notified once.
     */
    private final Set<ConfigurationCallback> mConfigurationCallbacks = new CopyOnWriteArraySet<>();

    private final ICloudUUIDCallback mICloudUUIDCallback = new ICloudUUIDCallback.Stub() {
        @Override
        public void onSuccess(String output) {
            // Results are dropped if no cloud request has set a callback.
            if(mCloudUUIDCallback != null){
                mCloudUUIDCallback.onSuccess(output);
            }
        }

        @Override
        public void onError(String output) {
            if(mCloudUUIDCallback != null){
                mCloudUUIDCallback.onError(output);
            }
        }
    };

    private final IConfigurationCallback mIConfigurationCallback = new IConfigurationCallback.Stub() {

        @Override
        public void onUUIDLoaded(String uuid) {
            Timber.d("IConfigurationCallback::onUUIDLoaded=================");
            for (ConfigurationCallback callback : mConfigurationCallbacks) {
                callback.onUUIDLoaded(uuid);
            }
        }

        @Override
        public void onUUIDFlashed() {
            Timber.d("IConfigurationCallback::onUUIDFlashed=================");
            for (ConfigurationCallback callback : mConfigurationCallbacks) {
                callback.onUUIDFlashed();
            }
        }

        @Override
        public void onError(int errorCode) {
            Timber.d("IConfigurationCallback::onError=================");
            for (ConfigurationCallback callback : mConfigurationCallbacks) {
                callback.onError(errorCode);
            }
        }

    };

}
