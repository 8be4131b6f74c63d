package com.bradaro.mr.sdk.camera;

oneway interface ICameraFrameCallback {
    void onCameraPreviewFrame(in byte[] data, long captureTimestamp, int format);
    void onUnregistered();
}
