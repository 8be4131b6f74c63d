package com.bradaro.mr.sdk.config;

import com.bradaro.mr.sdk.config.IConfigCallback;

interface IConfigService {
    void registerDeviceConfigCallback(IConfigCallback callback);
    void unregisterDeviceConfigCallback(IConfigCallback callback);
    void registerDeviceConfigCallbackForPackage(String packageName, IConfigCallback callback);
    void unregisterDeviceConfigCallbackForPackage(String packageName, IConfigCallback callback);
    boolean isDeviceConfigsLoaded();
    String getAllDeviceConfigsJson();
    String getDeviceGlobalConfigsJson();
    String getDeviceLocalConfigsJson();
}
