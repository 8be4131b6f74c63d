/*
 * Callbacks for camera connect and disconnect, and camera error codes.
 */
package com.bradaro.mr.sdk.camera;

public interface CameraCallback {
    void onCameraConnect();

    void onCameraDisconnect();

    void onCameraError(int errorCode);
}
