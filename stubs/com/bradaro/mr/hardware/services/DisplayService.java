/*
 * Stand-in for the headset companion app's display service: it keeps what it is set to, answers
 * from it and reports each change to the registered display callbacks.
 */
package com.bradaro.mr.hardware.services;

import com.bradaro.mr.sdk.display.DisplayAPI;
import com.bradaro.mr.sdk.display.IDisplayCallback;
import com.bradaro.mr.sdk.display.IDisplayService;

public class DisplayService extends IDisplayService.Stub {
    private static final int[] SUPPORTED_MODES = {DisplayAPI.DISPLAY_MODE_2D, DisplayAPI.DISPLAY_MODE_3D};

    public final Callbacks<IDisplayCallback> callbacks = new Callbacks<>();
    private boolean mConnected = true;
    private int mBrightness = DisplayAPI.DEFAULT_BRIGHTNESS;
    private int mContrast = 50;
    private int mBrightnessMode = DisplayAPI.DEFAULT_BRIGHTNESS_MODE;
    private int mMode = DisplayAPI.DISPLAY_MODE_3D;
    private int mPowerState = DisplayAPI.POWER_STATE_ON;
    private int mPowerMode = DisplayAPI.DEFAULT_POWER_CONTROL_MODE;

    /** The headset's cable: plugging it in or out reports a connect or a disconnect. */
    public void setConnected(boolean connected) {
        mConnected = connected;
        callbacks.each(callback -> {
            if (connected) {
                callback.onConnect();
            } else {
                callback.onDisconnect();
            }
        });
    }

    @Override
    public void registerDisplayCallback(IDisplayCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterDisplayCallback(IDisplayCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerDisplayCallbackForPackage(String packageName, IDisplayCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterDisplayCallbackForPackage(String packageName, IDisplayCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isDisplayConnected() {
        return mConnected;
    }

    private boolean inRange(int value) {
        if (value < 0 || value > 100) {
            callbacks.each(callback -> callback.onError(DisplayAPI.ERROR_BRIGHTNESS_OUT_OF_RANGE));
            return false;
        }
        return true;
    }

    @Override
    public boolean setDisplayBrightness(int brightness) {
        if (!inRange(brightness)) {
            return false;
        }
        mBrightness = brightness;
        callbacks.each(callback -> callback.onBrightnessChange(brightness));
        return true;
    }

    @Override
    public boolean setDisplayContrast(int contrast) {
        if (!inRange(contrast)) {
            return false;
        }
        mContrast = contrast;
        callbacks.each(callback -> callback.onContrastChange(contrast));
        return true;
    }

    @Override
    public boolean setDisplayBrightnessMode(int mode) {
        mBrightnessMode = mode;
        callbacks.each(callback -> callback.onBrightnessModeChange(mode));
        return true;
    }

    @Override
    public boolean setDisplayMode(int mode) {
        for (int supported : SUPPORTED_MODES) {
            if (supported == mode) {
                mMode = mode;
                callbacks.each(callback -> callback.onDisplayModeChange(mode));
                return true;
            }
        }
        callbacks.each(callback -> callback.onError(DisplayAPI.ERROR_MODE_NOT_SUPPORTED));
        return false;
    }

    @Override
    public boolean setDisplayPowerState(int state) {
        mPowerState = state;
        callbacks.each(callback -> callback.onPowerStateChange(state));
        return true;
    }

    @Override
    public boolean setDisplayPowerMode(int mode) {
        mPowerMode = mode;
        callbacks.each(callback -> callback.onPowerModeChange(mode));
        return true;
    }

    @Override
    public int getDisplayBrightness() {
        return mBrightness;
    }

    @Override
    public int getDisplayContrast() {
        return mContrast;
    }

    @Override
    public int getDisplayBrightnessMode() {
        return mBrightnessMode;
    }

    @Override
    public int getDisplayMode() {
        return mMode;
    }

    @Override
    public int getDisplayPowerState() {
        return mPowerState;
    }

    @Override
    public int getDisplayPowerMode() {
        return mPowerMode;
    }

    @Override
    public int[] getSupportedModes() {
        return SUPPORTED_MODES.clone();
    }
}
