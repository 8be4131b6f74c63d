package com.bradaro.mr.sdk.display;

import com.bradaro.mr.sdk.display.IDisplayCallback;

interface IDisplayService {
    void registerDisplayCallback(IDisplayCallback callback);
    void unregisterDisplayCallback(IDisplayCallback callback);
    void registerDisplayCallbackForPackage(String packageName, IDisplayCallback callback);
    void unregisterDisplayCallbackForPackage(String packageName, IDisplayCallback callback);
    boolean isDisplayConnected();
    boolean setDisplayBrightness(int brightness);
    boolean setDisplayContrast(int contrast);
    boolean setDisplayBrightnessMode(int mode);
    boolean setDisplayMode(int mode);
    boolean setDisplayPowerState(int state);
    boolean setDisplayPowerMode(int mode);
    int getDisplayBrightness();
    int getDisplayContrast();
    int getDisplayBrightnessMode();
    int getDisplayMode();
    int getDisplayPowerState();
    int getDisplayPowerMode();
    int[] getSupportedModes();
}
