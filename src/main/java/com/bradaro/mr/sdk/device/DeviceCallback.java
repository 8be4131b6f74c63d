/*
 * Callbacks for device attach, connect, disconnect, mode change and error codes.
 */
package com.bradaro.mr.sdk.device;

public interface DeviceCallback {
    void onDeviceAttach();

    void onDeviceConnect();

    void onDeviceDisconnect();

    void onDeviceModeChange(int mode);

    void onDeviceError(int errorCode);
}
