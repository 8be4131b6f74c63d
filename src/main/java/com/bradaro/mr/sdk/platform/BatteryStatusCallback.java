/*
 * Receives charging state, low battery state and battery level changes.
 */
package com.bradaro.mr.sdk.platform;

public interface BatteryStatusCallback {
    void onCharging(boolean charging);

    void onLowBattery(boolean lowBattery);

    void onBatteryLevelChanged(int level);
}
