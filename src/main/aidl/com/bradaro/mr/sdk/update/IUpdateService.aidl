package com.bradaro.mr.sdk.update;

import com.bradaro.mr.sdk.update.IDeviceUpdateCallback;

interface IUpdateService {
    void registerDeviceUpdateCallback(IDeviceUpdateCallback callback);
    void unregisterDeviceUpdateCallback(IDeviceUpdateCallback callback);
    String getFirmwareVersion(String module);
    boolean isFirmwareUpdateAvailable();
    String getUpdateInfo();
    void checkFirmwareUpdate();
    void downloadUpdate();
    boolean updateFirmware(String archivePath);
}
