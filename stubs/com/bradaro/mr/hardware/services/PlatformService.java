/*
 * Stand-in for the headset companion app's platform service: it answers from the Android build
 * that it runs on, and the host's battery changes reach the battery status callbacks.
 */
package com.bradaro.mr.hardware.services;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.bradaro.mr.sdk.platform.IBatteryStatusCallback;
import com.bradaro.mr.sdk.platform.IPlatformService;
import com.bradaro.mr.sdk.platform.PlatformAPI;

public class PlatformService extends IPlatformService.Stub {
    /** Battery levels in percent by PlatformAPI.BATTERY_LEVEL_TYPE_*: warning, low, critical. */
    private static final int[] BATTERY_CONFIG = {20, 15, 5};

    public final Callbacks<IBatteryStatusCallback> callbacks = new Callbacks<>();
    private final Context mContext;
    private boolean mLowBattery;

    public PlatformService(Context context) {
        mContext = context;
    }

    public void setBatteryLevel(int level) {
        callbacks.each(callback -> callback.onBatteryLevelChanged(level));
        boolean low = level <= BATTERY_CONFIG[PlatformAPI.BATTERY_LEVEL_TYPE_LOW];
        if (low != mLowBattery) {
            mLowBattery = low;
            callbacks.each(callback -> callback.onLowBattery(low));
        }
    }

    public void setCharging(boolean charging) {
        callbacks.each(callback -> callback.onCharging(charging));
    }

    @Override
    public void registerBatteryStatusCallback(IBatteryStatusCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterBatteryStatusCallback(IBatteryStatusCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerBatteryStatusCallbackForPackage(String packageName, IBatteryStatusCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterBatteryStatusCallbackForPackage(String packageName, IBatteryStatusCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getCodeName() {
        return Build.DEVICE;
    }

    @Override
    public String getBuildNumber() {
        return Build.DISPLAY;
    }

    @Override
    public String getSecurityPatchLevel() {
        return Build.VERSION.SECURITY_PATCH;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getOsApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getOsVersionName() {
        return Build.VERSION.CODENAME;
    }

    @Override
    public String getWifiMac() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    @Override
    public boolean isExtendedDisplaySupported() {
        DisplayManager displays = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        return displays.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    @Override
    public int getBatteryConfig(int type) {
        return type >= 0 && type < BATTERY_CONFIG.length ? BATTERY_CONFIG[type] : -1;
    }

    @Override
    public boolean isPlatformSupported() {
        return true;
    }
}
