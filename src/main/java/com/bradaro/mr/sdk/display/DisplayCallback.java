package com.bradaro.mr.sdk.display;

/** Display events; only the display mode change must be implemented, so it can be a lambda. */
public interface DisplayCallback {
    void onDisplayModeChange(int mode);

    default void onConnect() {
    }

    default void onDisconnect() {
    }

    default void onError(int errorCode) {
    }

    default void onBrightnessChange(int brightness) {
    }

    default void onPowerStateChange(int powerState) {
    }

    default void onBrightnessModeChange(int mode) {
    }

    default void onPowerModeChange(int mode) {
    }

    default void onContrastChange(int contrast) {
    }
}
