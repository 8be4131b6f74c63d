/*
 * Client for the update service that works per module: one shared instance holds the service proxy
 * and an optional Context, sends version, check, info, download, install, resume and reboot
 * requests, and relays service events to local listeners. Download events and update events travel
 * on two independent channels, each with its own listener set and its own binder stub held by the
 * service. When a Context is present and its service API level is 10 or higher, the stubs are
 * registered under the caller's package name; otherwise the older registration calls are used.
 * getInstance must supply a binder before any request, and remote failures are logged and
 * swallowed.
 */
package com.bradaro.mr.sdk.update2;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

public class UpdateAPI {

    /**
     * Error codes that onDownloadError and onUpdateError pass on unchanged. Several names share a
     * value, for example 1 is both ERROR_INSUFFICIENT_BATTERY and ERROR_INSUFFICIENT_MEMORY, so a
     * received code can match more than one name.
     */
    public static final int ERROR_INSUFFICIENT_BATTERY = 1;
    public static final int ERROR_NETWORK_TIMEOUT = 2;
    public static final int ERROR_DOWNLOAD_FAILED = 4;
    public static final int ERROR_INSUFFICIENT_MEMORY = 1;
    public static final int ERROR_CHECKSUM_MISMATCH = 8;
    public static final int ERROR_DEVICE_DISCONNECTION = 2;
    public static final int ERROR_FIRMWARE_UNSUPPORTED = 4;
    public static final int ERROR_FLASHING_FAILED = 8;
    public static final int ERROR_AUTHENTICATION_FAILED = 16;
    public static final int ERROR_UPDATE_ABORTED = 16;
    public static final int ERROR_DEVICE_PERMISSION_DENIED = 32;
    public static final int ERROR_WRONG_ARGUMENT = 32;
    public static final int ERROR_INVALID_INSTALLATION_FILE = 64;
    public static final int ERROR_MODULE_DOESNOT_EXIST = 128;
    public static final int ERROR_SUBPRODUCT_DOESNOT_EXIST = 64;
    public static final int ERROR_UPDATE_NEED_RECOVERY = 128;
    public static final int ERROR_NEED_DEVICE_RECONNECTION = 256;
    public static final int ERROR_UKNOWN = 255;

    /**
     * Download state codes, numbered 0 to 9 in sequence, separate from the error codes.
     */
    public static final int DOWNLOAD_STATUS_NONE = 0;

    public static final int DOWNLOAD_STATUS_QUEUED = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATUS_PAUSED = 3;
    public static final int DOWNLOAD_STATUS_COMPLETED = 4;
    public static final int DOWNLOAD_STATUS_CANCELLED = 5;
    public static final int DOWNLOAD_STATUS_FAILED = 6;
    public static final int DOWNLOAD_STATUS_REMOVED = 7;
    public static final int DOWNLOAD_STATUS_DELETED = 8;
    public static final int DOWNLOAD_STATUS_ADDED = 9;


    /**
     * Stage values fall in three ranges, 1 to 3, 16 to 21 and 32 to 34; onNotifyUpdateStage passes
     * the integer to listeners unchanged.
     */
    public static final int STAGE_CYPRESS_CLEAR_FIRMWARE = 1;
    public static final int STAGE_CYPRESS_FLASH_BOOT = 2;
    public static final int STAGE_CYPRESS_UPDATE = 3;

    public static final int STAGE_START = 32;
    public static final int STAGE_IN_PROGRESS = 33;
    public static final int STAGE_COMPLETE = 34;

    public static final int STAGE_CONTROLLER_DFU_PROCESS_STARTED = 16;
    public static final int STAGE_CONTROLLER_DFU_MODE_ENABLED = 17;
    public static final int STAGE_CONTROLLER_DFU_COMPLETE_DEVICE_DISCONNECTED = 18;
    public static final int STAGE_CONTROLLER_CONNECTING = 19;
    public static final int STAGE_CONTROLLER_CONNECTED = 20;
    public static final int STAGE_CONTROLLER_DISCONNECTED = 21;

    /**
     * Module names are plain Strings in every request and event of this class, so they are matched
     * by value and a misspelt name is not rejected on this side.
     */
    public static final String MODULE_CONTROLLER = "controller";
    public static final String MODULE_CYPRESS = "cypress";
    public static final String MODULE_OS = "os";
    public static final String MODULE_AUDIO = "audio";
    public static final String MODULE_DISPLAY = "display";
    public static final String MODULE_AUDIO_CONFIG = "audio-config";
    public static final String MODULE_LED_CONFIG = "led-config";
    public static final String MODULE_HAPTIC_CONFIG = "haptic-config";
    public static final String MODULE_ISP = "isp";


    public static final String MODULE_NAME = "module-name"; //key
    public static final String UTC_TIME_STAMP ="utc-timestamp";

    public static final String CONTROLER_RECOVERY_MODE = "recovery";

    /**
     * One copy-on-write set per channel: duplicates are kept once, and dispatch walks a snapshot,
     * so listeners may register or unregister while an event is being delivered.
     */
    private final Set<DownloadCallback> mDownloadCallbacks = new CopyOnWriteArraySet<>();
    private final Set<UpdateCallback> mUpdateCallbacks = new CopyOnWriteArraySet<>();
    private IUpdateService mUpdate;
    /**
     * Volatile so that a thread which reads a non-null reference also sees the constructed object,
     * including mContext.
     */
    private static volatile UpdateAPI sInstance;
    /**
     * Null when the instance was first created through the deprecated getInstance; every
     * registration then takes the non-package branch.
     */
    private final Context mContext;

    private UpdateAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static UpdateAPI getInstance(IBinder service) {
        // The instance is created only once, so the Context is fixed by whichever overload runs
        // first. If the deprecated overload runs first, a later call that passes a Context still
        // leaves mContext null.
        if (sInstance == null) {
            synchronized (UpdateAPI.class) {
                if (sInstance == null) {
                    sInstance = new UpdateAPI(null);
                }
            }
        }
        // The binder is applied on every call, so the latest binder passed in is the one all later
        // requests use.
        synchronized (UpdateAPI.class) {
            sInstance.mUpdate = IUpdateService.Stub.asInterface(service);
        }
        return sInstance;
    }

    public static UpdateAPI getInstance(IBinder service, Context context) {
        if (sInstance == null) {
            synchronized (UpdateAPI.class) {
                if (sInstance == null) {
                    sInstance = new UpdateAPI(context);
                }
            }
        }
        synchronized (UpdateAPI.class) {
            sInstance.mUpdate = IUpdateService.Stub.asInterface(service);
        }
        return sInstance;
    }

    /**
     * Registers download callback
     */
    public void registerCallback(DownloadCallback callback) {
        Timber.d("registerCallback================= DownloadCallback %s", callback);

        // A null listener is not stored, but the stub is still sent to the service below.
        if (callback != null) {
            mDownloadCallbacks.add(callback);
        }
        try {
            // Example: a Context whose service API level is 10 uses
            // registerDownloadCallbackForPackage with its package name, while level 9 or a null
            // Context uses registerDownloadCallback. The same stub is sent again on every call.
            if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                mUpdate.registerDownloadCallbackForPackage(mContext.getPackageName(), mIDownloadCallback);
            } else {
                mUpdate.registerDownloadCallback(mIDownloadCallback);
            }
            // Reached only when the remote call returns without throwing.
            Timber.w("Callback %s is registered", mIDownloadCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }

    /**
     * Unregisters download callback
     */
    public void unregisterCallback(DownloadCallback callback) {
        Timber.d("unregisterCallback================= DownloadCallback %s", callback);

        if (callback != null) {
            mDownloadCallbacks.remove(callback);
        }

        // The service drops the stub only once the last download listener is gone. The branch
        // matches the registration branch, so a package-scoped registration is undone by the
        // package-scoped call.
        if (mDownloadCallbacks.size() == 0) {
            try {
                if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                    mUpdate.unregisterDownloadCallbackForPackage(mContext.getPackageName(), mIDownloadCallback);
                } else {
                    mUpdate.unregisterDownloadCallback(mIDownloadCallback);
                }
                Timber.w("Callback %s is unregistered", mIDownloadCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
        }
    }

    public boolean isCallbackRegistered(DownloadCallback callback) {
        return callback != null && mDownloadCallbacks.contains(callback);
    }

    /**
     * Registers update callback
     */
    public void registerCallback(UpdateCallback callback) {
        Timber.d("registerCallback================= UpdateCallback %s", callback);

        if (callback != null) {
            mUpdateCallbacks.add(callback);
        }
        try {
            // Same level check as the download channel. The two channels are registered
            // separately, so adding an update listener does not register the download stub.
            if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                mUpdate.registerUpdateCallbackForPackage(mContext.getPackageName(), mIUpdateCallback);
            } else {
                mUpdate.registerUpdateCallback(mIUpdateCallback);
            }
            Timber.w("Callback %s is registered", mIUpdateCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }

    /**
     * Unregisters update callback
     */
    public void unregisterCallback(UpdateCallback callback) {
        Timber.d("unregisterCallback================= UpdateCallback %s", callback);

        if (callback != null) {
            mUpdateCallbacks.remove(callback);
        }

        // Removing one of several update listeners sends nothing to the service; the stub keeps
        // receiving events for those that remain.
        if (mUpdateCallbacks.size() == 0) {
            try {
                if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
                    mUpdate.unregisterUpdateCallbackForPackage(mContext.getPackageName(), mIUpdateCallback);
                } else {
                    mUpdate.unregisterUpdateCallback(mIUpdateCallback);
                }
                Timber.w("Callback %s is unregistered", mIUpdateCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
        }
    }

    /**
     * Checks if callback is registered
     */
    public boolean isCallbackRegistered(UpdateCallback callback) {
        // Reflects only the local set, which onUnregistered may clear without any call from the
        // client.
        return callback != null && mUpdateCallbacks.contains(callback);
    }

    /**
     * Get firmware version of a module
     */
    public String getModuleVersion(String module) {
        Timber.d("getModuleVersion %s", module);
        try {
            // Null means the call failed or no proxy is set, as well as whatever the service
            // itself returns.
            return mUpdate.getModuleVersion(module);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * API to notify the update service about module and version to check for update
     */
    public void checkModuleUpdate(String module, String version) {
        Timber.d("checkModuleUpdate %s %s", module, version);
        try {
            // Returns nothing, and failures go only to the log, so the caller cannot learn from
            // this call whether the request reached the service.
            mUpdate.checkModuleUpdate(module, version);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Get update info of a module
     */
    public UpdateInfo getUpdateInfo(String module) {
        Timber.d("getUpdateInfo %s", module);
        try {
            // Null is returned when the remote call fails, as well as when the service itself
            // returns null.
            return mUpdate.getUpdateInfo(module);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Initiate download of an update
     */
    public void downloadUpdate(String module) {
        Timber.d("downloadUpdate %s", module);
        try {
            mUpdate.downloadUpdate(module);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Initiate update process of supported module
     */
    public void updateModule(String module, String installationFilePath) {
        Timber.d("updateModule  module:%s imgPath:%s", module, installationFilePath);
        try {
            // installationFilePath is passed to the service unchanged; onUpdateAvailable supplies
            // such a path together with its module.
            mUpdate.updateModule(module, installationFilePath);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Initiate resume process of supported module
     */
    public void resumeUpdate(String module) {
        Timber.d("resumeUpdate  module:%s", module);
        try {
            mUpdate.resumeUpdate(module);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }

    public void softReboot(String module) {
        Timber.d("softReboot  module:%s", module);
        try {
            // Like the other requests, a failure here is logged and not reported to the caller.
            mUpdate.softReboot(module);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }

    public void getDownloadStatus(String module) {
        try {
            // Whatever this call returns is discarded; onDownloadStatus is the only path in this
            // class that hands a status to clients.
            mUpdate.getDownloadStatus(module);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Binder stub the service holds for the download channel; each method logs the event and calls
     * the same method on every listener in mDownloadCallbacks, on the thread that delivers the
     * binder call.
     */
    private final IDownloadCallback mIDownloadCallback = new IDownloadCallback.Stub() {
        @Override
        public void onDownloadAvailable(String module, String version, boolean forceDownload) {
            Timber.d("IDownloadCallback::onDownloadAvailable=================module:%s isForcedUpdate:%s  version : %s", module, forceDownload, version);
            // The module, version and force flag reach listeners unchanged, even though the log
            // line prints them in a different order.
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadAvailable(module, version, forceDownload);
            }
        }

        @Override
        public void onDownloadStart(String module) {
            Timber.d("IDownloadCallback::onDownloadStart=================module:%s", module);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadStart(module);
            }
        }

        @Override
        public void onDownloadPause(String module) {
            Timber.d("IDownloadCallback::onDownloadPause=================module:%s", module);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadPause(module);
            }
        }

        @Override
        public void onDownloadResume(String module) {
            Timber.d("IDownloadCallback::onDownloadResume=================module:%s", module);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadResume(module);
            }
        }

        @Override
        public void onDownloadProgress(String module, int percentage) {
            Timber.d("IDownloadCallback::onDownloadProgress=================module:%s percentage:%d", module, percentage);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadProgress(module, percentage);
            }
        }

        @Override
        public void onDownloadComplete(String module) {
            Timber.d("IDownloadCallback::onDownloadComplete=================module:%s", module);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadComplete(module);
            }
        }

        @Override
        public void onDownloadError(String module, int errorCode) {
            Timber.d("IDownloadCallback::onDownloadError=================module:%s error:%d", module, errorCode);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadError(module, errorCode);
            }
        }

        @Override
        public void onDownloadStatus(String module, int downloadStatus) throws RemoteException {

            Timber.d("IDownloadCallback::onDownloadStatus=================module:%s status:%s", module, downloadStatus);
            for (DownloadCallback callback : mDownloadCallbacks) {
                callback.onDownloadStatus(module, downloadStatus);
            }
        }

        // Empties only the local download set, so isCallbackRegistered returns false afterward and
        // no download events reach listeners until registerCallback is called again; the update
        // set is left as it was.
        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mDownloadCallbacks);
            mDownloadCallbacks.clear();
        }
    };

    /**
     * Binder stub the service holds for the update channel; each method logs the event and calls
     * the same method on every listener in mUpdateCallbacks, in the set's iteration order.
     */
    private final IUpdateCallback mIUpdateCallback = new IUpdateCallback.Stub() {
        @Override
        public void onUpdateAvailable(String module, String version, String installationFilePath, boolean forceUpdate) {
            Timber.d("IUpdateCallback::onUpdateAvailable=================module:%s imgPath:%s isForcedUpdate:%s version: %s", module, installationFilePath, forceUpdate, version);
            for (UpdateCallback callback : mUpdateCallbacks) {
                // The argument order passed to listeners is module, version, path, flag; only the
                // log line orders them differently.
                callback.onUpdateAvailable(module, version, installationFilePath, forceUpdate);
            }
        }

        @Override
        public void onNoUpdate(String module) {
            Timber.d("IUpdateCallback::onNoUpdate=================module:%s", module);
            for (UpdateCallback callback : mUpdateCallbacks) {
                callback.onNoUpdate(module);
            }
        }

        @Override
        public void onUpdateProgress(String module, int percentage) {
            Timber.d("IUpdateCallback::onUpdateProgress=================module:%s percentage:%s", module, percentage);
            for (UpdateCallback callback : mUpdateCallbacks) {
                callback.onUpdateProgress(module, percentage);
            }
        }

        @Override
        public void onUpdateComplete(String module) {
            Timber.d("IUpdateCallback::onUpdateComplete=================module:%s", module);
            for (UpdateCallback callback : mUpdateCallbacks) {
                callback.onUpdateComplete(module);
            }
        }

        @Override
        public void onUpdateError(String module, int errorCode) {
            Timber.d("IUpdateCallback::onUpdateError=================module:%s error:%s", module, errorCode);
            for (UpdateCallback callback : mUpdateCallbacks) {
                callback.onUpdateError(module, errorCode);
            }
        }

        @Override
        public void onNotifyUpdateStage(String module, int stage) {
            // The stage integer is compared by listeners against the STAGE_ constants; nothing
            // here checks that it falls in a known range.
            Timber.d("IUpdateCallback::onNotifyUpdateStage=================module:%s stage:%s", module, stage);
            for (UpdateCallback callback : mUpdateCallbacks) {
                callback.onNotifyUpdateStage(module, stage);
            }
        }

        @Override
        public void onUpdateStart(String module) {
            Timber.d("IUpdateCallback::onUpdateStart=================module:%s", module);
            for (UpdateCallback callback : mUpdateCallbacks) {
                callback.onUpdateStart(module);
            }
        }

        // Empties only the update set, so update listeners must register again to receive events,
        // while download listeners keep receiving theirs.
        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mUpdateCallbacks);
            mUpdateCallbacks.clear();
        }
    };

}
