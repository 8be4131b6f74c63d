package com.bradaro.mr.sdk.update;

oneway interface IDeviceUpdateCallback {
    void onUpdateAvailable(boolean forceUpdate);
    void onDownloadProgress(int percentage);
    void onUpdateProgress(int percentage);
    void onUpdateComplete();
    void onUpdateError(int errorCode);
}
