/*
 * Reports each module's download lifecycle, keyed by module name: availability with version and
 * force flag, start, pause, resume, percentage progress, completion, error codes and status codes.
 */
package com.bradaro.mr.sdk.update2;

public interface DownloadCallback {
    void onDownloadAvailable(String module, String version, boolean forceDownload);

    void onDownloadStart(String module);

    void onDownloadPause(String module);

    void onDownloadResume(String module);

    void onDownloadProgress(String module, int percentage);

    void onDownloadComplete(String module);

    void onDownloadError(String module, int errorCode);

    void onDownloadStatus(String module, int downloadStatus);
}
