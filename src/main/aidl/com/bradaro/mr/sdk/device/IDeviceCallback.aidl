package com.bradaro.mr.sdk.device;

oneway interface IDeviceCallback {
    void onDeviceAttach();
    void onDeviceConnect();
    void onDeviceDisconnect();
    void onDeviceModeChange(int mode);
    void onDeviceError(int errorCode);
    void onUnregistered();
}
