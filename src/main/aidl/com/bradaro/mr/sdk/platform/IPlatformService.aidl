package com.bradaro.mr.sdk.platform;

import com.bradaro.mr.sdk.platform.IBatteryStatusCallback;

interface IPlatformService {
    void registerBatteryStatusCallback(IBatteryStatusCallback callback);
    void unregisterBatteryStatusCallback(IBatteryStatusCallback callback);
    void registerBatteryStatusCallbackForPackage(String packageName, IBatteryStatusCallback callback);
    void unregisterBatteryStatusCallbackForPackage(String packageName, IBatteryStatusCallback callback);
    String getManufacturerName();
    String getCodeName();
    String getBuildNumber();
    String getSecurityPatchLevel();
    String getOsVersion();
    int getOsApiLevel();
    String getOsVersionName();
    String getWifiMac();
    boolean isExtendedDisplaySupported();
    int getBatteryConfig(int type);
    boolean isPlatformSupported();
}
