/*
 * Wraps a remote display service in a process-wide singleton that sets and reads brightness,
 * contrast, display mode, power state and power mode. getInstance must run first, since it stores
 * the service binder each later call uses. Each call catches RemoteException and
 * NullPointerException, logs them and returns false or -1 instead of throwing. One binder stub,
 * mIDisplayCallback, is registered with the service and fans each display event out to every app
 * callback in mDisplayCallbacks. The service-side registration is added for the first app callback
 * and removed when the last one goes.
 */
package com.bradaro.mr.sdk.display;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.Build;
import com.bradaro.mr.sdk.JmrManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**Class provides API to access displays of device on which SDK is loaded.*/
public class DisplayAPI {
    /**Enum of possible values for method {@link #getPowerMode()}*/
    public static final int POWER_CONTROL_MANUAL = 0;
    /**
     * Example: setPowerMode(POWER_CONTROL_AUTO) passes 1 straight to the service.
     */
    public static final int POWER_CONTROL_AUTO = 1;
    /**
     * Enum of possible values for method {@link #getPowerState()}<br>
     * which returns current power state and indicate if device is On or Off
     */
    public static final int POWER_STATE_OFF = 0;
    public static final int POWER_STATE_ON = 1;
    /**
     * Enum of possible values for method {@link #getBrightnessMode()}<br>
     * which returns current brightness mode and indicate if it is manual mode or auto.
     */
    public static final int BRIGHTNESS_MODE_MANUAL = 0;
    public static final int BRIGHTNESS_MODE_AUTO = 1;
    /**
     * Enum of possible values for onError event in {@link DisplayCallback} thrown by platform <br>
     * to indicate what went wrong with display
     */
    public static final int ERROR_HDMI_CONNECTION = 1;
    /**
     * These codes arrive through DisplayCallback.onError, not as return values of the setters.
     */
    public static final int ERROR_BRIGHTNESS_OUT_OF_RANGE = 2;
    public static final int ERROR_MODE_NOT_SUPPORTED = 3;
    /**Enum of possible values which identify failure for API calls of this class*/
    public static final int ERROR_SET_DISPLAY_BRIGHTNESS_FAILED = 208;
    /**
     * None of these codes is returned by the methods shown; setters report failure only as false.
     */
    public static final int ERROR_SET_DISPLAY_CONTRAST_FAILED = 209;
    public static final int ERROR_SET_DISPLAY_MODE_FAILED = 210;
    public static final int ERROR_SET_DISPLAY_POWER_STATE_FAILED = 211;
    public static final int ERROR_SET_DISPLAY_BRIGHTNESS_CONTROL_MODE_FAILED = 212;
    public static final int ERROR_SET_DISPLAY_POWER_CONTROL_MODE_FAILED = 213;
    public static final int ERROR_SET_DISPLAY_ALL_FAILED = 223;
    /**
     * getSupportedModes falls back to exactly these two values on older services.
     */
    public static final int DISPLAY_MODE_2D = 2;
    public static final int DISPLAY_MODE_3D = 3;
    /**Default values*/
    @Deprecated
    public static final int DEFAULT_DISPLAY_MODE = DISPLAY_MODE_2D;
    @Deprecated
    public static final int DEFAULT_BRIGHTNESS_MODE = BRIGHTNESS_MODE_MANUAL;
    @Deprecated
    public static final int DEFAULT_BRIGHTNESS = 33;
    @Deprecated
    public static final int DEFAULT_POWER_CONTROL_MODE = POWER_CONTROL_MANUAL;
    /**
     * Volatile so a thread that skips the synchronized block still sees a fully built instance
     * once it is published.
     */
    private static volatile DisplayAPI sInstance;
    /**
     * Replaced on every getInstance call; if asInterface got a null binder it stays null and each
     * call fails with a caught NullPointerException.
     */
    private IDisplayService mDisplay;
    /**
     * Copy-on-write lets binder threads iterate while the app registers or removes callbacks
     * without ConcurrentModificationException; being a set, a callback added twice is stored once
     * and notified once.
     */
    private final Set<DisplayCallback> mDisplayCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Null when built through the deprecated getInstance, which forces the older, package-less
     * registration calls.
     */
    private final Context mContext;
    /**
     * The single stub handed to the service. Each event runs on a binder thread and is relayed, in
     * that thread, to every app callback.
     */
    private final IDisplayCallback mIDisplayCallback = new IDisplayCallback.Stub() {

        @Override
        public void onConnect() {
            Timber.d("IDisplayCallback::onConnect=================");
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onConnect();
            }
        }

        @Override
        public void onDisconnect() {
            Timber.d("IDisplayCallback::onDisconnect=================");
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onDisconnect();
            }
        }

        @Override
        public void onError(int errorCode) {
            Timber.e("IDisplayCallback::onError================= %d", errorCode);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onError(errorCode);
            }
        }


        @Override
        public void onBrightnessChange(int brightness) {
            Timber.d("IDisplayCallback::onBrightnessChange================= %d", brightness);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onBrightnessChange(brightness);
            }
        }

        @Override
        public void onDisplayModeChange(int mode) {
            Timber.d("IDisplayCallback::onDisplayModeChange================= %d", mode);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onDisplayModeChange(mode);
            }
        }

        @Override
        public void onPowerStateChange(int powerState) {
            Timber.d("IDisplayCallback::onPowerStateChange================= %d", powerState);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onPowerStateChange(powerState);
            }
        }

        @Override
        public void onBrightnessModeChange(int mode) {
            Timber.d("IDisplayCallback::onBrightnessModeChange================= %d", mode);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onBrightnessModeChange(mode);
            }
        }

        @Override
        public void onPowerModeChange(int mode) {
            Timber.d("IDisplayCallback::onPowerModeChange================= %d", mode);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onPowerModeChange(mode);
            }
        }

        @Override
        public void onContrastChange(int contrast) {
            Timber.d("IDisplayCallback::onContrastChange================= %d", contrast);
            for (DisplayCallback callback : mDisplayCallbacks) {
                callback.onContrastChange(contrast);
            }
        }

        /**Called from library when callback automatically unregistered since limit of registered callbacks is reached*/
        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mDisplayCallbacks);
            // The service has already dropped this stub, so clearing the local set keeps
            // isCallbackRegistered honest; a later registerCallback registers the stub again.
            mDisplayCallbacks.clear();
        }
    };

    private DisplayAPI(Context context) {
        this.mContext = context;
    }

    @Deprecated
    public static DisplayAPI getInstance(IBinder service) {
        // The context given on first creation is kept for good; later calls only swap the service
        // binder.
        if (sInstance == null) {
            synchronized (DisplayAPI.class) {
                if (sInstance == null) {
                    sInstance = new DisplayAPI(null);
                }
            }
        }

        synchronized (DisplayAPI.class) {
            // Rebinding on every call lets a reconnected service be picked up while the instance
            // and its callbacks stay the same.
            sInstance.mDisplay = IDisplayService.Stub.asInterface(service);
        }
        return sInstance;
    }

    /**
     * Preferred over the deprecated form because the context enables per-package registration and
     * service API level checks.
     */
    public static DisplayAPI getInstance(IBinder service, Context context) {
        if (sInstance == null) {
            synchronized (DisplayAPI.class) {
                if (sInstance == null) {
                    sInstance = new DisplayAPI(context);
                }
            }
        }

        synchronized (DisplayAPI.class) {
            sInstance.mDisplay = IDisplayService.Stub.asInterface(service);
        }
        return sInstance;
    }

    /**
     * Registers callback for Display related events. Implement DisplayCallback methods to get callback about Display state.
     * @param callback instance of class that implements {@link DisplayCallback} interface
     * @see #unregisterCallback
     */
    public void registerCallback(DisplayCallback callback) {
        Timber.d("registerCallback================= DisplayCallback %s", callback);
        try {
            // Services at API level 10 or higher take the package name with the registration;
            // older services, or a null context, use the plain call.
            if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                mDisplay.registerDisplayCallbackForPackage(mContext.getPackageName(), mIDisplayCallback);
            } else {
                mDisplay.registerDisplayCallback(mIDisplayCallback);
            }
            Timber.w("Callback %s is registered", mIDisplayCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
        if (callback != null) {
            mDisplayCallbacks.add(callback);
            // Sends an immediate onConnect when the display is already attached, so a late
            // registrant does not miss the current state; this costs one extra remote call.
            if (isConnected()) callback.onConnect();
        }

    }

    /**
     * Removes registered callback
     * @see #registerCallback
     */
    public void unregisterCallback(DisplayCallback callback) {
        Timber.d("unregisterCallback================= DisplayCallback %s", callback);
        if (callback != null) {
            mDisplayCallbacks.remove(callback);
        }

        // The service registration is removed only once no app callbacks remain; passing null or
        // an unknown callback while the set is empty still sends the unregister call.
        if (mDisplayCallbacks.size() == 0) {
            try {
                if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                    mDisplay.unregisterDisplayCallbackForPackage(mContext.getPackageName(), mIDisplayCallback);
                } else {
                    mDisplay.unregisterDisplayCallback(mIDisplayCallback);
                }
                Timber.w("Callback %s is unregistered", mDisplayCallbacks);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
        }
    }

    /**
     * Checks callback state. It returns true if callback was successfully registered and false otherwise
     * @return indicates if callback is successfully registered or not
     */
    public boolean isCallbackRegistered(DisplayCallback callback) {
        // Reflects only the local set, not whether the service currently holds the stub.
        return callback != null && mDisplayCallbacks.contains(callback);
    }

    /**
     * Gets information if display device is connected or not to MR device
     * @return true value means display device is connected, otherwise - not.
     */
    public boolean isConnected() {
        Timber.d("isConnected");
        boolean connected = false;
        try {
            // False covers both a disconnected display and a failed or unbound service.
            connected = mDisplay.isDisplayConnected();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return connected;
    }

    /**
     * Sets brightness if possible.<br>
     * Please use {@link #getBrightness} for getting supported range and {@link #getBrightnessMode} for limitations.
     * <br>Method returns true if brightness value has been successfully set and false otherwise.<br>
     * @param brightnessPercentage desired brightness
     * @return brightness set status
     */
    public boolean setBrightness(int brightnessPercentage, Activity activity) {
        Timber.d("setDisplayBrightness %d", brightnessPercentage);
        boolean ret = false;
        try {
            // The percentage goes to the service unchanged; no range check happens here.
            ret = mDisplay.setDisplayBrightness(brightnessPercentage);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Sets contrast if possible.<br>
     * Please use {@link #getContrast} for supported range.<br>
     * Method returns true if contrast value is successfully set and false otherwise.<br>
     * @param contrastPercentage desired contrast
     * @return contrast set status
     */
    public boolean setContrast(int contrastPercentage) {
        Timber.d("setDisplayContrast %d", contrastPercentage);
        boolean ret = false;
        try {
            ret = mDisplay.setDisplayContrast(contrastPercentage);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Use this method to set brightness level to auto if it is supported.
     * @param brightnessMode value should be one of {@link #BRIGHTNESS_MODE_MANUAL}, {@link #BRIGHTNESS_MODE_AUTO}
     * @return brightness mode set status
     */
    public boolean setBrightnessMode(int brightnessMode) {
        Timber.d("setDisplayBrightnessMode %d", brightnessMode);
        boolean ret = false;
        // Only device id 2 forwards the request; any other device returns false without contacting
        // the service. A failure while looking up the device id is caught here as well.
        try {
            // brightness mode is only supported on device id 2
            if (JmrManager.getInstance().getDeviceAPI(mContext).getDeviceId() == 2) {
                ret = mDisplay.setDisplayBrightnessMode(brightnessMode);
            } else {
                Timber.e("Not implemented");
            }
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Sets display mode<br>
     * Please use {@link #getSupportedModes} for getting supported modes.<br>
     * @param mode should be one of {@link #DISPLAY_MODE_2D}, {@link #DISPLAY_MODE_3D}
     * @return display mode set status
     */
    public boolean setDisplayMode(int mode) {
        Timber.d("setDisplayMode %d", mode);
        boolean ret = false;
        try {
            ret = mDisplay.setDisplayMode(mode);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Sets device power state if supported.<br>
     * Method returns true if power state value is successfully set and false otherwise.<br>
     * @param state possible values are: {@link #POWER_STATE_ON}, {@link #POWER_STATE_OFF}
     * @return power state set status
     */
    public boolean setPowerState(int state) {
        Timber.d("setDisplayPowerState %d", state);
        boolean ret = false;
        try {
            ret = mDisplay.setDisplayPowerState(state);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Sets power control mode<br>
     * @param mode should be one of {@link #POWER_CONTROL_AUTO}, {@link #POWER_CONTROL_MANUAL}
     * @return power control mode set status
     */
    public boolean setPowerMode(int mode) {
        Timber.d("setDisplayPowerControlMode %d", mode);
        boolean ret = false;
        try {
            ret = mDisplay.setDisplayPowerMode(mode);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns actual brightness in percents
     * @return brightness value in % or -1 in case of failure
     */
    public int getBrightness() {
        Timber.d("getDisplayBrightness");
        // -1 lies outside any percentage, so callers can tell a failure from a real reading.
        int ret = -1;
        try {
            ret = mDisplay.getDisplayBrightness();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns current contrast in percents
     * @return contrast value in % or -1 in case of failure
     */
    public int getContrast() {
        Timber.d("getDisplayContrast");
        int ret = -1;
        try {
            ret = mDisplay.getDisplayContrast();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns brightness level mode
     * @return one of {@link #BRIGHTNESS_MODE_MANUAL} or {@link #BRIGHTNESS_MODE_AUTO}
     */
    public int getBrightnessMode() {
        Timber.d("getDisplayBrightnessMode");
        // -1 matches neither brightness mode constant, which marks the failure for the caller.
        int ret = -1;
        try {
            ret = mDisplay.getDisplayBrightnessMode();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns current display mode
     * @return display mode should be one of {@link #DISPLAY_MODE_2D}, {@link #DISPLAY_MODE_3D}
     */
    public int getDisplayMode() {
        Timber.d("getDisplayMode");
        int ret = -1;
        try {
            // Returns -1 on failure, which is neither DISPLAY_MODE_2D nor DISPLAY_MODE_3D.
            ret = mDisplay.getDisplayMode();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns display power state.<br>
     * @return power state of display: {@link #POWER_STATE_ON} or {@link #POWER_STATE_OFF}
     */
    public int getPowerState() {
        Timber.d("getDisplayPowerState");
        int ret = -1;
        try {
            // -1 on failure, distinct from POWER_STATE_OFF (0) and POWER_STATE_ON (1).
            ret = mDisplay.getDisplayPowerState();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns power control mode
     * @return power control mode. Should be one of {@link #POWER_CONTROL_AUTO}, {@link #POWER_CONTROL_MANUAL}
     */
    public int getPowerMode() {
        Timber.d("getDisplayPowerControlMode");
        int ret = -1;
        try {
            // -1 on failure, distinct from POWER_CONTROL_MANUAL (0) and POWER_CONTROL_AUTO (1).
            ret = mDisplay.getDisplayPowerMode();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Returns supported modes for this device
     * @return integer array with available modes. Use one of {@link #DISPLAY_MODE_2D},{@link #DISPLAY_MODE_3D}
     */
    public int[] getSupportedModes() {
        // Only services above API level 11 are asked. A failed query returns an empty array,
        // unlike the fallback. Example: level 11 gives {2, 3}; level 12 with a RemoteException
        // gives {}.
        if (Build.serviceApiLevel(mContext) > 11) {
            try {
                return mDisplay.getSupportedModes();
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
            return new int[] {};
        }
        // Older services are assumed to support both modes without being asked.
        return new int[] {DISPLAY_MODE_2D, DISPLAY_MODE_3D};
    }
}
