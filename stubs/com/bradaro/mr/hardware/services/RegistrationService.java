/*
 * Stand-in for the headset companion app's registration service and its cloud, which cannot be
 * reached here: the host enters devices in the stand-in cloud, a fetch with the right pass code
 * answers their UUID, and a UUID flashed to the device is kept and reported to the callbacks.
 */
package com.bradaro.mr.hardware.services;

import android.os.RemoteException;

import com.bradaro.mr.sdk.registration.ICloudUUIDCallback;
import com.bradaro.mr.sdk.registration.IConfigurationCallback;
import com.bradaro.mr.sdk.registration.IRegistrationService;
import com.bradaro.mr.sdk.registration.RegistrationAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrationService extends IRegistrationService.Stub {
    public final Callbacks<IConfigurationCallback> callbacks = new Callbacks<>();
    /** The stand-in cloud: pass code and UUID by device id. */
    private final Map<String, String[]> mCloud = new ConcurrentHashMap<>();
    private String mDeviceUUID;

    public void addToCloud(String deviceId, String cloudPassCode, String uuid) {
        mCloud.put(deviceId, new String[] {cloudPassCode, uuid});
    }

    @Override
    public boolean fetchUUIDFromCloud(String packageName, String deviceId, String cloudPassCode,
            ICloudUUIDCallback callback) throws RemoteException {
        if (deviceId == null || callback == null) {
            return false;
        }
        String[] entry = mCloud.get(deviceId);
        if (entry == null) {
            callback.onError("UUID not found for device " + deviceId);
        } else if (!entry[0].equals(cloudPassCode)) {
            callback.onError("Wrong pass code for device " + deviceId);
        } else {
            callback.onSuccess(entry[1]);
        }
        return true;
    }

    @Override
    public void registerCallback(String packageName, IConfigurationCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterCallback(String packageName, IConfigurationCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public String getDeviceUUID(String packageName) {
        return mDeviceUUID;
    }

    @Override
    public boolean setDeviceUUID(String packageName, String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            callbacks.each(callback -> callback.onError(RegistrationAPI.NEGATIVE_ACKNOWLEDGMENT));
            return false;
        }
        mDeviceUUID = uuid;
        callbacks.each(IConfigurationCallback::onUUIDFlashed);
        return true;
    }
}
