package com.bradaro.mr.sdk.update2;

import com.bradaro.mr.sdk.update2.IDownloadCallback;
import com.bradaro.mr.sdk.update2.IUpdateCallback;
import com.bradaro.mr.sdk.update2.UpdateInfo;

interface IUpdateService {
    void registerDownloadCallback(IDownloadCallback callback);
    void unregisterDownloadCallback(IDownloadCallback callback);
    void registerDownloadCallbackForPackage(String packageName, IDownloadCallback callback);
    void unregisterDownloadCallbackForPackage(String packageName, IDownloadCallback callback);
    void registerUpdateCallback(IUpdateCallback callback);
    void unregisterUpdateCallback(IUpdateCallback callback);
    void registerUpdateCallbackForPackage(String packageName, IUpdateCallback callback);
    void unregisterUpdateCallbackForPackage(String packageName, IUpdateCallback callback);
    String getModuleVersion(String module);
    void checkModuleUpdate(String module, String version);
    UpdateInfo getUpdateInfo(String module);
    void downloadUpdate(String module);
    void updateModule(String module, String installationFilePath);
    void resumeUpdate(String module);
    void softReboot(String module);
    void getDownloadStatus(String module);
}
