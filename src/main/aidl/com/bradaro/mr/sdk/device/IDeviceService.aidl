package com.bradaro.mr.sdk.device;

import com.bradaro.mr.sdk.device.IDeviceCallback;

interface IDeviceService {
    void registerDeviceCallback(IDeviceCallback callback);
    void unregisterDeviceCallback(IDeviceCallback callback);
    void registerDeviceCallbackForPackage(String packageName, IDeviceCallback callback);
    void unregisterDeviceCallbackForPackage(String packageName, IDeviceCallback callback);
    int getDeviceId();
    /** The binder of an IFirmwareVersionCallback; it receives the chips' firmware versions. */
    void registerFirmwareVersionCallback(String packageName, IBinder callback);
}
