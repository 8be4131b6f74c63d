package com.bradaro.mr.sdk.platform;

oneway interface IBatteryStatusCallback {
    void onCharging(boolean charging);
    void onLowBattery(boolean lowBattery);
    void onBatteryLevelChanged(int level);
    void onUnregistered();
}
