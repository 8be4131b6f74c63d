/*
 * Stand-in for the headset companion app's module update service: it keeps the installed module
 * versions and the updates that the host publishes; a download puts the update's installation
 * file in the service's storage, installing that file moves the module to the new version, and
 * each step reaches the download and update callbacks.
 */
package com.bradaro.mr.hardware.services;

import com.bradaro.mr.sdk.update2.IDownloadCallback;
import com.bradaro.mr.sdk.update2.IUpdateCallback;
import com.bradaro.mr.sdk.update2.IUpdateService;
import com.bradaro.mr.sdk.update2.UpdateAPI;
import com.bradaro.mr.sdk.update2.UpdateInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Update2Service extends IUpdateService.Stub {
    public final Callbacks<IDownloadCallback> downloadCallbacks = new Callbacks<>();
    public final Callbacks<IUpdateCallback> updateCallbacks = new Callbacks<>();
    final Map<String, String> installed = new ConcurrentHashMap<>();
    final Map<String, UpdateInfo> published = new ConcurrentHashMap<>();
    final Map<String, String> downloaded = new ConcurrentHashMap<>();
    private final File mStorage;

    public Update2Service(File storage) {
        mStorage = storage;
    }

    public void install(String module, String version) {
        installed.put(module, version);
    }

    public void publish(String module, String version, boolean forceUpdate) {
        published.put(module, new UpdateInfo(module, version, forceUpdate));
        downloaded.remove(module);
    }

    @Override
    public void registerDownloadCallback(IDownloadCallback callback) {
        downloadCallbacks.add(null, callback);
    }

    @Override
    public void unregisterDownloadCallback(IDownloadCallback callback) {
        downloadCallbacks.remove(callback);
    }

    @Override
    public void registerDownloadCallbackForPackage(String packageName, IDownloadCallback callback) {
        downloadCallbacks.add(packageName, callback);
    }

    @Override
    public void unregisterDownloadCallbackForPackage(String packageName, IDownloadCallback callback) {
        downloadCallbacks.remove(callback);
    }

    @Override
    public void registerUpdateCallback(IUpdateCallback callback) {
        updateCallbacks.add(null, callback);
    }

    @Override
    public void unregisterUpdateCallback(IUpdateCallback callback) {
        updateCallbacks.remove(callback);
    }

    @Override
    public void registerUpdateCallbackForPackage(String packageName, IUpdateCallback callback) {
        updateCallbacks.add(packageName, callback);
    }

    @Override
    public void unregisterUpdateCallbackForPackage(String packageName, IUpdateCallback callback) {
        updateCallbacks.remove(callback);
    }

    @Override
    public String getModuleVersion(String module) {
        return installed.get(module);
    }

    /** An update is available when one is published with another version than the given one. */
    @Override
    public void checkModuleUpdate(String module, String version) {
        UpdateInfo info = published.get(module);
        String path = downloaded.get(module);
        if (info == null || info.getVersion().equals(version)) {
            updateCallbacks.each(callback -> callback.onNoUpdate(module));
        } else if (path != null) {
            updateCallbacks.each(callback -> callback.onUpdateAvailable(module, info.getVersion(), path, info.isForceUpdate()));
        } else {
            downloadCallbacks.each(callback -> callback.onDownloadAvailable(module, info.getVersion(), info.isForceUpdate()));
        }
    }

    @Override
    public UpdateInfo getUpdateInfo(String module) {
        return published.get(module);
    }

    @Override
    public void downloadUpdate(String module) {
        UpdateInfo info = published.get(module);
        if (info == null) {
            downloadCallbacks.each(callback -> callback.onDownloadError(module, UpdateAPI.ERROR_MODULE_DOESNOT_EXIST));
            return;
        }
        downloadCallbacks.each(callback -> callback.onDownloadStart(module));
        String path = new File(mStorage, module + "-" + info.getVersion() + ".bin").getPath();
        downloaded.put(module, path);
        downloadCallbacks.each(callback -> callback.onDownloadProgress(module, 100));
        downloadCallbacks.each(callback -> callback.onDownloadComplete(module));
        updateCallbacks.each(callback -> callback.onUpdateAvailable(module, info.getVersion(), path, info.isForceUpdate()));
    }

    /** Installs the downloaded file of the module; any other file is refused. */
    @Override
    public void updateModule(String module, String installationFilePath) {
        UpdateInfo info = published.get(module);
        if (info == null || !installationFilePath.equals(downloaded.get(module))) {
            updateCallbacks.each(callback -> callback.onUpdateError(module, UpdateAPI.ERROR_INVALID_INSTALLATION_FILE));
            return;
        }
        updateCallbacks.each(callback -> callback.onUpdateStart(module));
        updateCallbacks.each(callback -> callback.onNotifyUpdateStage(module, UpdateAPI.STAGE_START));
        updateCallbacks.each(callback -> callback.onUpdateProgress(module, 100));
        installed.put(module, info.getVersion());
        published.remove(module);
        downloaded.remove(module);
        updateCallbacks.each(callback -> callback.onNotifyUpdateStage(module, UpdateAPI.STAGE_COMPLETE));
        updateCallbacks.each(callback -> callback.onUpdateComplete(module));
    }

    /** Picks up an update whose file is downloaded but not yet installed. */
    @Override
    public void resumeUpdate(String module) {
        String path = downloaded.get(module);
        if (path != null) {
            updateModule(module, path);
        }
    }

    /** A stand-in has no module process to restart. */
    @Override
    public void softReboot(String module) {
    }

    @Override
    public void getDownloadStatus(String module) {
        int status = downloaded.containsKey(module) ? UpdateAPI.DOWNLOAD_STATUS_COMPLETED : UpdateAPI.DOWNLOAD_STATUS_NONE;
        downloadCallbacks.each(callback -> callback.onDownloadStatus(module, status));
    }
}
