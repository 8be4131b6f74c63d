/*
 * Callbacks for saved image and video paths and preview start and stop.
 */
package com.bradaro.mr.sdk.camera;

public interface CaptureCallback {
    void onImageCapture(String path);

    void onVideoRecord(String path, int state);

    void onCameraPreviewStart();

    void onCameraPreviewStop();
}
