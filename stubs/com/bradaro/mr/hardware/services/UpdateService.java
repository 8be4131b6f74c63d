/*
 * Stand-in for the headset companion app's older firmware update service: it works on the same
 * modules, published updates and downloads as the module update service and reports each step
 * to the device update callbacks.
 */
package com.bradaro.mr.hardware.services;

import com.bradaro.mr.sdk.update.IDeviceUpdateCallback;
import com.bradaro.mr.sdk.update.IUpdateService;
import com.bradaro.mr.sdk.update.UpdateAPI;
import com.bradaro.mr.sdk.update2.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UpdateService extends IUpdateService.Stub {
    public final Callbacks<IDeviceUpdateCallback> callbacks = new Callbacks<>();
    private final Update2Service mModules;

    public UpdateService(Update2Service modules) {
        mModules = modules;
    }

    @Override
    public void registerDeviceUpdateCallback(IDeviceUpdateCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterDeviceUpdateCallback(IDeviceUpdateCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public String getFirmwareVersion(String module) {
        return mModules.installed.get(module);
    }

    @Override
    public boolean isFirmwareUpdateAvailable() {
        return !mModules.published.isEmpty();
    }

    /** The published versions by module, as JSON. */
    @Override
    public String getUpdateInfo() {
        JSONObject info = new JSONObject();
        try {
            for (UpdateInfo update : mModules.published.values()) {
                info.put(update.getModule(), update.getVersion());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    @Override
    public void checkFirmwareUpdate() {
        if (isFirmwareUpdateAvailable()) {
            boolean force = false;
            for (UpdateInfo update : mModules.published.values()) {
                force |= update.isForceUpdate();
            }
            boolean forceUpdate = force;
            callbacks.each(callback -> callback.onUpdateAvailable(forceUpdate));
        }
    }

    @Override
    public void downloadUpdate() {
        if (!isFirmwareUpdateAvailable()) {
            callbacks.each(callback -> callback.onUpdateError(UpdateAPI.ERROR_DOWNLOAD_FAILED));
            return;
        }
        for (String module : mModules.published.keySet()) {
            mModules.downloadUpdate(module);
        }
        callbacks.each(callback -> callback.onDownloadProgress(100));
    }

    /** Installs the module whose downloaded file is the given archive. */
    @Override
    public boolean updateFirmware(String archivePath) {
        for (Map.Entry<String, String> download : mModules.downloaded.entrySet()) {
            if (download.getValue().equals(archivePath)) {
                mModules.updateModule(download.getKey(), archivePath);
                callbacks.each(callback -> callback.onUpdateProgress(100));
                callbacks.each(IDeviceUpdateCallback::onUpdateComplete);
                return true;
            }
        }
        callbacks.each(callback -> callback.onUpdateError(UpdateAPI.ERROR_FLASHING_FAILED));
        return false;
    }
}
