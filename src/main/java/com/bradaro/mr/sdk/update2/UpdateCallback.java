/*
 * Reports each module's update lifecycle, keyed by module name: availability with version, install
 * file path and force flag, no update, start, stage, progress, completion and error codes.
 */
package com.bradaro.mr.sdk.update2;

public interface UpdateCallback {
    void onUpdateAvailable(String module, String version, String installationFilePath, boolean forceUpdate);

    void onNoUpdate(String module);

    void onUpdateProgress(String module, int percentage);

    void onUpdateComplete(String module);

    void onUpdateError(String module, int errorCode);

    void onNotifyUpdateStage(String module, int stage);

    void onUpdateStart(String module);
}
