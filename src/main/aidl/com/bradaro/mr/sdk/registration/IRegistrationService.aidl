package com.bradaro.mr.sdk.registration;

import com.bradaro.mr.sdk.registration.ICloudUUIDCallback;
import com.bradaro.mr.sdk.registration.IConfigurationCallback;

interface IRegistrationService {
    boolean fetchUUIDFromCloud(String packageName, String deviceId, String cloudPassCode, ICloudUUIDCallback callback);
    void registerCallback(String packageName, IConfigurationCallback callback);
    void unregisterCallback(String packageName, IConfigurationCallback callback);
    String getDeviceUUID(String packageName);
    boolean setDeviceUUID(String packageName, String uuid);
}
