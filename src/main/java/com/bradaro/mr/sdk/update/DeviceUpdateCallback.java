/*
 * Reports update availability, download and update percentages, completion and error codes.
 */
package com.bradaro.mr.sdk.update;

public interface DeviceUpdateCallback {
    void onUpdateAvailable(boolean forceUpdate);

    void onDownloadProgress(int percentage);

    void onUpdateProgress(int percentage);

    void onUpdateComplete();

    void onUpdateError(int errorCode);
}
