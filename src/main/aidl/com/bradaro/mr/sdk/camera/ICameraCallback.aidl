package com.bradaro.mr.sdk.camera;

oneway interface ICameraCallback {
    void onCameraConnect();
    void onCameraDisconnect();
    void onCameraError(int errorCode);
    void onImageCapture(String path);
    void onVideoRecord(String path, int state);
    void onCameraPreviewStart();
    void onCameraPreviewStop();
    void onUnregistered();
}
