/*
 * Wraps a bound update service in one shared instance and relays the service's update events to
 * any number of local listeners. getInstance must be given the service binder before any other
 * method, because every request goes through the mUpdate proxy it stores. Listener methods keep a
 * local set, while the service only ever holds the single stub mIDeviceUpdateCallback, which
 * relays each event to every listener in the set. Remote failures and a null proxy are logged and
 * turned into null, false or no action, never thrown to the caller.
 */
package com.bradaro.mr.sdk.update;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

@Deprecated
public class UpdateAPI {
  /**
   * Named error codes, each a distinct power of two from 1 to 64; onUpdateError passes the
   * service's integer to listeners without translating it, so compare against these values.
   */
  @Deprecated public static final int ERROR_NETWORK_TIMEOUT = 1;
  @Deprecated public static final int ERROR_DOWNLOAD_FAILED = 2;
  @Deprecated public static final int ERROR_INSUFFICIENT_MEMORY = 4;
  @Deprecated public static final int ERROR_CHECKSUM_MISMATCH = 8;
  @Deprecated public static final int ERROR_DEVICE_DISCONNECTION = 16;
  @Deprecated public static final int ERROR_FIRMWARE_UNSUPPORTED = 32;
  @Deprecated public static final int ERROR_FLASHING_FAILED = 64;

  /**
   * Volatile so that a thread which reads a non-null reference also sees the constructed object;
   * every getInstance caller shares it.
   */
  private static volatile UpdateAPI sInstance;

  /**
   * Copy-on-write set: adding the same listener twice keeps one entry, and the dispatch loops walk
   * a snapshot, so a listener may register or unregister from inside an event without a
   * ConcurrentModificationException.
   */
  private final Set<DeviceUpdateCallback> mDeviceUpdateCallbacks = new CopyOnWriteArraySet<>();

  /**
   * Replaced on every getInstance call; while it is null, each request throws
   * NullPointerException, which the request catches and logs.
   */
  private IUpdateService mUpdate;

  @Deprecated
  private UpdateAPI() {
  }

  /**
   * Get UpdateAPI instance
   */
  @Deprecated
  public static UpdateAPI getInstance(IBinder service) {
    // The instance is created only once, but the binder below is applied on every call, so the
    // most recent binder passed in is the one all later requests use.
    if (sInstance == null) {
      synchronized (UpdateAPI.class) {
        if (sInstance == null) {
          sInstance = new UpdateAPI();
        }
      }
    }

    synchronized (UpdateAPI.class) {
      sInstance.mUpdate = IUpdateService.Stub.asInterface(service);
    }

    return sInstance;
  }

  /**
   * Registers device update callback
   */
  @Deprecated
  public void registerCallback(DeviceUpdateCallback callback) {
    Timber.d("registerCallback================= DeviceUpdateCallback %s", callback);

    // A null listener is not stored, but the stub is still sent to the service below.
    if (callback != null) {
      mDeviceUpdateCallbacks.add(callback);
    }

    try {
      // The same stub is sent on every call, so the service is asked to register it again each
      // time a listener is added.
      mUpdate.registerDeviceUpdateCallback(mIDeviceUpdateCallback);
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
    }
  }

  /**
   * Unregisters device update callback
   */
  @Deprecated
  public void unregisterCallback(DeviceUpdateCallback callback) {
    Timber.d("unregisterCallback================= DeviceUpdateCallback %s", callback);

    if (callback != null) {
      mDeviceUpdateCallbacks.remove(callback);
    }

    // The stub stays registered with the service until the last local listener is removed; with
    // two listeners, removing one sends nothing to the service.
    if (mDeviceUpdateCallbacks.size() == 0) {
      try {
        mUpdate.unregisterDeviceUpdateCallback(mIDeviceUpdateCallback);
      } catch (RemoteException | NullPointerException e) {
        Timber.e(e);
      }
    }
  }

  /**
   * Checks if callback is registered
   */
  @Deprecated
  public boolean isCallbackRegistered(DeviceUpdateCallback callback) {
    return callback != null && mDeviceUpdateCallbacks.contains(callback);
  }

  /**
   * Get module firmware version
   */
  @Deprecated
  public String getFirmwareVersion(String module) {
    Timber.d("getFirmwareVersion for module: %s", module);
    try {
      // Null is returned both when the call fails and when no proxy is set, so callers cannot tell
      // those cases apart from a null answer by the service.
      return mUpdate.getFirmwareVersion(module);
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
      return null;
    }
  }

  /**
   * Check if there is an update available for the firmware
   */
  @Deprecated
  public boolean isFirmwareUpdateAvailable() {
    Timber.d("isFirmwareUpdateAvailable");

    try {
      return mUpdate.isFirmwareUpdateAvailable();
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
      // False covers a failed call or missing proxy as well as a service answer of no update.
      return false;
    }
  }

  /**
   * Get firmware update info
   */
  @Deprecated
  public String getUpdateInfo() {
    Timber.d("getUpdateInfo");
    try {
      return mUpdate.getUpdateInfo();
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
      return null;
    }
  }

  /**
   * Check if any update is availble for the firmware
   */
  @Deprecated
  public void checkFirmwareUpdate() {
    Timber.d("checkFirmwareUpdate");
    try {
      // Returns nothing, and any failure goes only to the log, so the caller cannot learn from
      // this call whether the request reached the service.
      mUpdate.checkFirmwareUpdate();
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
    }
  }

  /**
   * Download firmware update
   */
  @Deprecated
  public void downloadUpdate() {
    Timber.d("downloadUpdate");
    try {
      mUpdate.downloadUpdate();
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
    }
  }

  /**
   * Update firmware with update archive file path
   */
  @Deprecated
  public boolean updateFirmware(String archivePath) {
    Timber.d("============================================updateFirmware");

    try {
      // The boolean is the service's answer for archivePath; false is also returned when the
      // remote call fails.
      return mUpdate.updateFirmware(archivePath);
    } catch (RemoteException | NullPointerException e) {
      Timber.e(e);
      return false;
    }
  }

  /**
   * Forwards service events to all registered callbacks
   */
  private final IDeviceUpdateCallback mIDeviceUpdateCallback = new IDeviceUpdateCallback.Stub() {
    @Override
    public void onUpdateAvailable(boolean forceUpdate) {
      Timber.d("IDeviceUpdateCallback::onUpdateAvailable=================");
      for (DeviceUpdateCallback callback : mDeviceUpdateCallbacks) {
        callback.onUpdateAvailable(forceUpdate);
      }
    }
    @Override
    public void onDownloadProgress(int percentage) {
      Timber.d("IDeviceUpdateCallback::onDownloadProgress================= %d", percentage);
      for (DeviceUpdateCallback callback : mDeviceUpdateCallbacks) {
        callback.onDownloadProgress(percentage);
      }
    }
    @Override
    public void onUpdateProgress(int percentage) {
      Timber.d("IDeviceUpdateCallback::onUpdateProgress================= %d", percentage);
      for (DeviceUpdateCallback callback : mDeviceUpdateCallbacks) {
        callback.onUpdateProgress(percentage);
      }
    }
    @Override
    public void onUpdateComplete() {
      Timber.d("IDeviceUpdateCallback::onUpdateComplete=================");
      for (DeviceUpdateCallback callback : mDeviceUpdateCallbacks) {
        callback.onUpdateComplete();
      }
    }
    @Override
    public void onUpdateError(int errorCode) {
      // Logged at error level, unlike the other events; errorCode reaches listeners exactly as
      // received.
      Timber.e("IDeviceUpdateCallback::onUpdateError================= %d", errorCode);
      for (DeviceUpdateCallback callback : mDeviceUpdateCallbacks) {
        callback.onUpdateError(errorCode);
      }
    }
  };
}
