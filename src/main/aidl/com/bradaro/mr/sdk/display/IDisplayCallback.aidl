package com.bradaro.mr.sdk.display;

oneway interface IDisplayCallback {
    void onConnect();
    void onDisconnect();
    void onError(int errorCode);
    void onBrightnessChange(int brightness);
    void onDisplayModeChange(int mode);
    void onPowerStateChange(int powerState);
    void onBrightnessModeChange(int mode);
    void onPowerModeChange(int mode);
    void onContrastChange(int contrast);
    void onUnregistered();
}
