/*
 * Receives each camera preview frame with its capture timestamp and format.
 */
package com.bradaro.mr.sdk.camera;

public interface CameraFrameCallback {
    void onCameraPreviewFrame(byte[] data, long captureTimestamp, int format);
}
