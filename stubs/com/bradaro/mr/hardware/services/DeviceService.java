/*
 * Stand-in for the headset companion app's device service and the headset behind it: the host
 * attaches, connects, disconnects or changes the device, and each event reaches the registered
 * device callbacks; firmware callbacks receive the chips that the device was given.
 */
package com.bradaro.mr.hardware.services;

import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.device.Chip;
import com.bradaro.mr.sdk.device.IDeviceCallback;
import com.bradaro.mr.sdk.device.IDeviceService;
import com.bradaro.mr.sdk.device.IFirmwareVersionCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceService extends IDeviceService.Stub {
    public final Callbacks<IDeviceCallback> callbacks = new Callbacks<>();
    private final List<Chip> mChips = new ArrayList<>();
    private int mDeviceId = 1;

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public void addChip(Chip chip) {
        mChips.add(chip);
    }

    public void attach() {
        callbacks.each(IDeviceCallback::onDeviceAttach);
    }

    public void connect() {
        callbacks.each(IDeviceCallback::onDeviceConnect);
    }

    public void disconnect() {
        callbacks.each(IDeviceCallback::onDeviceDisconnect);
    }

    public void changeMode(int mode) {
        callbacks.each(callback -> callback.onDeviceModeChange(mode));
    }

    public void fail(int errorCode) {
        callbacks.each(callback -> callback.onDeviceError(errorCode));
    }

    @Override
    public void registerDeviceCallback(IDeviceCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterDeviceCallback(IDeviceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerDeviceCallbackForPackage(String packageName, IDeviceCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterDeviceCallbackForPackage(String packageName, IDeviceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    @Override
    public void registerFirmwareVersionCallback(String packageName, IBinder callback) throws RemoteException {
        IFirmwareVersionCallback.Stub.asInterface(callback).onSuccess(new ArrayList<>(mChips));
    }
}
