/*
 * Client-side wrapper around a remote camera service reached through a Binder, cached as one
 * instance per camera index in a static array. A getInstance call creates or reuses the instance,
 * binds it to the given service Binder, selects the camera index and, in some overloads,
 * initialises the camera size. Each call is forwarded to the service, using the per-package
 * variant when a package name is known and the service API level is high enough. Two Binder stubs
 * receive service events and fan them out to local listener sets. Remote failures, and a service
 * that was never bound, are logged and turned into default return values.
 */
package com.bradaro.mr.sdk.camera;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import com.bradaro.mr.sdk.Build;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

public class CameraAPI {
    /**
     * Each error code is a distinct single bit (1, 2, 4 … 0x80); onCameraError forwards the
     * service's code to CameraCallbacks unchanged.
     */
    public static final int ERROR_CAMERA_OPEN = 0x0001;
    public static final int ERROR_CAMERA_PREVIEW = 0x0002;
    public static final int ERROR_CAMERA_CAPTURE_PHOTO = 0x0004;
    public static final int ERROR_CAMERA_RECORD_VIDEO = 0x0008;
    public static final int ERROR_CAMERA_PERMISSION = 0x0010;
    public static final int ERROR_CAMERA_RECORD_AUDIO_PERMISSION = 0x0020;
    public static final int ERROR_CAMERA_BUSY = 0x0040;
    public static final int ERROR_CAMERA_NOT_SUPPORTED = 0x0080;

    /**
     * Recording states reported as the state argument of onVideoRecord; 0x14 to 0x18 do not
     * overlap the -1 that getRecordingState returns on failure.
     */
    public static final int VIDEO_RECORD_STATE_STARTED = 0x0014;
    public static final int VIDEO_RECORD_STATE_PAUSED = 0x0015;
    public static final int VIDEO_RECORD_STATE_RESUMED = 0x0016;
    public static final int VIDEO_RECORD_STATE_STOPPED = 0x0017;
    public static final int VIDEO_RECORD_STATE_COMPLETED = 0x0018;

    public static final int FOCUS_MODE_AUTO = 0x0001;
    public static final int FOCUS_MODE_MANUAL = 0x0002;

    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Preview byte-layout codes: the concrete layouts run 0 to 5, and PREVIEW_FRAME_DEFAULT is -1,
     * outside that range.
     */
    public static final int PREVIEW_FRAME_DEFAULT = -1;
    public static final int PREVIEW_FRAME_BYTES_RAW = 0;
    public static final int PREVIEW_FRAME_BYTES_YUV = 1;
    public static final int PREVIEW_FRAME_BYTES_RGB565 = 2;
    public static final int PREVIEW_FRAME_BYTES_RGBX = 3;
    public static final int PREVIEW_FRAME_BYTES_YUV420SP = 4;
    public static final int PREVIEW_FRAME_BYTES_NV21 = 5;

    /**
     * Upper bound on cameraIndex in every getInstance overload; with a value of 1, index 0 is the
     * only one that yields an instance.
     */
    public static final int MAX_NUM_CAMERA = 1;

    /**
     * The brightness, exposure and contrast bounds are not enforced here; setters pass values to
     * the service as given.
     */
    public static final int MIN_CAMERA_BRIGHTNESS = 0;
    public static final int MAX_CAMERA_BRIGHTNESS = 100;

    public static final int MIN_CAMERA_EXPOSURE = 1;
    public static final int MAX_CAMERA_EXPOSURE = 100;

    public static final int MIN_CAMERA_CONTRAST = 0;
    public static final int MAX_CAMERA_CONTRAST = 100;

    /**
     * Per-index instance cache; only slots below MAX_NUM_CAMERA are ever filled, so the other
     * slots stay null.
     */
    private static final CameraAPI[] sInstances = new CameraAPI[4];

    /**
     * Copy-on-write sets let the Binder stubs iterate over a snapshot while other threads register
     * or unregister, and adding the same listener twice has no effect.
     */
    private final Set<CameraCallback> mCameraCallbacks = new CopyOnWriteArraySet<>();
    private final Set<CaptureCallback> mCaptureCallbacks = new CopyOnWriteArraySet<>();
    private final Set<CameraFrameCallback> mCameraFrameCallbacks = new CopyOnWriteArraySet<>();
    /**
     * The context is fixed by whichever getInstance overload first fills the slot; later calls
     * with another context reuse it.
     */
    private final Context mContext;
    /**
     * A null package name makes every call use the plain service methods, whatever the service API
     * level.
     */
    private final String mPackageName;

    /**
     * Null until a getInstance call binds it, and replaced on every later getInstance call; most
     * methods catch the NullPointerException that a call on a null service raises.
     */
    private ICameraService mCamera;

    /**
     * One stub serves both CameraCallback and CaptureCallback listeners: connection and error
     * events go to mCameraCallbacks, capture, recording and preview events to mCaptureCallbacks.
     */
    private final ICameraCallback mICameraCallback = new ICameraCallback.Stub() {
        @Override
        public void onCameraConnect() {
            Timber.d("ICameraCallback::onCameraConnect=================");
            for (CameraCallback callback : mCameraCallbacks)
                callback.onCameraConnect();
        }

        @Override
        public void onCameraDisconnect() {
            Timber.d("ICameraCallback::onCameraDisconnect=================");
            for (CameraCallback callback : mCameraCallbacks)
                callback.onCameraDisconnect();
        }

        @Override
        public void onCameraError(int error_code) {
            Timber.e("ICameraCallback::onCameraError================= %d", error_code);
            for (CameraCallback callback : mCameraCallbacks)
                callback.onCameraError(error_code);
        }

        @Override
        public void onImageCapture(final String path) {
            Timber.d("ICameraCallback::onImageCapture================= %s", path);
            for (CaptureCallback callback : mCaptureCallbacks)
                callback.onImageCapture(path);
        }

        @Override
        public void onVideoRecord(final String path, final int state) {
            Timber.d("ICameraCallback::onVideoRecord================= %s state = %d", path, state);
            for (CaptureCallback callback : mCaptureCallbacks)
                callback.onVideoRecord(path, state);
        }

        @Override
        public void onCameraPreviewStart() {
            Timber.d("ICameraCallback::onCameraPreviewStart=================");
            for (CaptureCallback callback : mCaptureCallbacks)
                callback.onCameraPreviewStart();
        }

        @Override
        public void onCameraPreviewStop() {
            Timber.d("ICameraCallback::onCameraPreviewStop=================");
            for (CaptureCallback callback : mCaptureCallbacks)
                callback.onCameraPreviewStop();
        }

        // The service has dropped this stub, so the capture listeners are cleared;
        // mCameraCallbacks is left as it is even though it shares the same stub.
        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mCaptureCallbacks);
            mCaptureCallbacks.clear();
        }
    };

    /**
     * A separate stub for preview frames, registered and unregistered independently of
     * mICameraCallback.
     */
    private final ICameraFrameCallback mICameraFrameCallback = new ICameraFrameCallback.Stub() {
        @Override
        public void onCameraPreviewFrame(byte[] data, long capture_ts, int format) {
            // The same data array is handed to every frame listener in turn, so a listener that
            // modifies it affects those called after it.
            for (CameraFrameCallback callback : mCameraFrameCallbacks)
                callback.onCameraPreviewFrame(data, capture_ts, format);
        }

        @Override
        public void onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", mCameraFrameCallbacks);
            mCameraFrameCallbacks.clear();
        }
    };

    /**
     * Binds with no context, so a slot created here has no package name and always uses the plain
     * service methods.
     */
    @Deprecated
    public static CameraAPI getInstance(final IBinder serviceBroker, final int cameraIndex) {
        // The slot is filled only when empty; an existing instance keeps its original context and
        // listener sets.
        if (cameraIndex < MAX_NUM_CAMERA && sInstances[cameraIndex] == null)
            synchronized (CameraAPI.class) {
                if (sInstances[cameraIndex] == null) {
                    sInstances[cameraIndex] = new CameraAPI(null);
                }
            }
        CameraAPI cameraAPI = null;
        if (cameraIndex < MAX_NUM_CAMERA) {
            synchronized (CameraAPI.class) {
                // Rebinds the cached instance to this Binder even if it was already bound; a null
                // Binder leaves mCamera null and the next call's NullPointerException is caught
                // and logged.
                sInstances[cameraIndex].mCamera = ICameraService.Stub.asInterface(serviceBroker);
                try {
                    sInstances[cameraIndex].mCamera.setCurrentCamIndex(cameraIndex);
                } catch (RemoteException | NullPointerException e) {
                    Timber.e(e);
                }
            }
            // The instance is returned even when binding or setCurrentCamIndex failed, so a
            // non-null result does not mean the service is reachable.
            Timber.d("Camera instance %s", sInstances[cameraIndex]);
            cameraAPI = sInstances[cameraIndex];
        } else
            Timber.e("Supported number of cameras: %d", MAX_NUM_CAMERA);

        return cameraAPI;
    }

    /**
     * Same as the two-argument deprecated overload, and also initialises the camera with the given
     * width and height.
     */
    @Deprecated
    public static CameraAPI getInstance(final IBinder serviceBroker, final int cameraIndex, final int width, final int height) {
        if (cameraIndex < MAX_NUM_CAMERA && sInstances[cameraIndex] == null)
            synchronized (CameraAPI.class) {
                if (sInstances[cameraIndex] == null) {
                    sInstances[cameraIndex] = new CameraAPI(null);
                }
            }
        CameraAPI cameraAPI = null;
        if (cameraIndex < MAX_NUM_CAMERA) {
            synchronized (CameraAPI.class) {
                sInstances[cameraIndex].mCamera = ICameraService.Stub.asInterface(serviceBroker);
                try {
                    sInstances[cameraIndex].mCamera.setCurrentCamIndex(cameraIndex);
                    // No API-level check here: the package variant is used whenever the slot was
                    // first created by a context overload, since only then is mPackageName
                    // non-null.
                    if (sInstances[cameraIndex].mPackageName == null)
                        sInstances[cameraIndex].mCamera.initCamera(width, height);
                    else
                        sInstances[cameraIndex].mCamera.initCameraForPackage(sInstances[cameraIndex].mPackageName, width, height);
                } catch (RemoteException | NullPointerException e) {
                    Timber.e(e);
                }
            }
            Timber.d("Camera instance %s", sInstances[cameraIndex]);
            cameraAPI = sInstances[cameraIndex];
        } else
            Timber.e("Supported number of cameras: %d", MAX_NUM_CAMERA);

        return cameraAPI;
    }

    /**
     * Context overload: the package name from the context enables the per-package service calls on
     * services at API level 9 or above.
     */
    public static CameraAPI getInstance(final Context context, final IBinder serviceBroker, final int cameraIndex) {
        if (cameraIndex < MAX_NUM_CAMERA && sInstances[cameraIndex] == null)
            synchronized (CameraAPI.class) {
                if (sInstances[cameraIndex] == null) {
                    sInstances[cameraIndex] = new CameraAPI(context);
                }
            }
        CameraAPI cameraAPI = null;
        if (cameraIndex < MAX_NUM_CAMERA) {
            synchronized (CameraAPI.class) {
                sInstances[cameraIndex].mCamera = ICameraService.Stub.asInterface(serviceBroker);
                try {
                    sInstances[cameraIndex].mCamera.setCurrentCamIndex(cameraIndex);
                } catch (RemoteException | NullPointerException e) {
                    Timber.e(e);
                }
            }
            Timber.d("Camera instance %s", sInstances[cameraIndex]);
            cameraAPI = sInstances[cameraIndex];
        } else
            Timber.e("Supported number of cameras: %d", MAX_NUM_CAMERA);

        return cameraAPI;
    }

    /**
     * Binds, selects the camera and initialises it with the given width and height, all under the
     * class lock.
     */
    public static CameraAPI getInstance(final Context context, final IBinder serviceBroker, final int cameraIndex, final int width, final int height) {
        if (cameraIndex < MAX_NUM_CAMERA && sInstances[cameraIndex] == null)
            synchronized (CameraAPI.class) {
                if (sInstances[cameraIndex] == null) {
                    sInstances[cameraIndex] = new CameraAPI(context);
                }
            }
        CameraAPI cameraAPI = null;
        if (cameraIndex < MAX_NUM_CAMERA) {
            synchronized (CameraAPI.class) {
                sInstances[cameraIndex].mCamera = ICameraService.Stub.asInterface(serviceBroker);
                try {
                    sInstances[cameraIndex].mCamera.setCurrentCamIndex(cameraIndex);
                    // Falls back to initCamera when there is no package name or the service API
                    // level is below 9.
                    if (sInstances[cameraIndex].mPackageName == null || Build.serviceApiLevel(context) < 9)
                        sInstances[cameraIndex].mCamera.initCamera(width, height);
                    else
                        sInstances[cameraIndex].mCamera.initCameraForPackage(sInstances[cameraIndex].mPackageName, width, height);
                } catch (RemoteException | NullPointerException e) {
                    Timber.e(e);
                }
            }
            Timber.d("Camera instance %s", sInstances[cameraIndex]);
            cameraAPI = sInstances[cameraIndex];
        } else
            Timber.e("Supported number of cameras: %d", MAX_NUM_CAMERA);

        return cameraAPI;
    }

    /**
     * Private, so instances come only from getInstance; the package name is read once here and
     * never changes.
     */
    private CameraAPI(final Context context) {
        this.mContext = context;
        this.mPackageName = context != null ? context.getPackageName() : null;
    }

    /**
     * Registers the shared stub with the service on every call, then adds the listener locally;
     * the listener is added even if the remote registration failed.
     */
    public void registerCallback(final CameraCallback callback) {
        Timber.d("registerCallback================= CameraCallback %s", callback);
        try {
            // The register and unregister pairs use different API-level thresholds: register goes
            // per-package from level 9, unregister from level 10.
            if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                mCamera.registerCameraCallback(mICameraCallback);
            else
                mCamera.registerCameraCallbackForPackage(mPackageName, mICameraCallback);
            Timber.w("Callback %s is registered", mICameraCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
        if (callback != null) {
            mCameraCallbacks.add(callback);
            // A listener added while the camera is already available gets onCameraConnect at once,
            // so it does not miss a connection that happened earlier.
            if (this.isAvailable()) {
                Timber.d("camera available");
                callback.onCameraConnect();
            }
        }
    }

    /**
     * The shared stub is unregistered from the service only when both CameraCallback and
     * CaptureCallback sets are empty, because both kinds of listener depend on it.
     */
    public void unregisterCallback(final CameraCallback callback) {
        Timber.d("unregisterCallback================= CameraCallback %s", callback);
        if (callback != null)
            mCameraCallbacks.remove(callback);
        // Example: with one CameraCallback and one CaptureCallback registered, removing the
        // CameraCallback leaves the size sum at 1, so the stub stays registered until the
        // CaptureCallback is removed too.
        if (mCameraCallbacks.size() == 0 && mCaptureCallbacks.size() == 0)
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 10)
                    mCamera.unregisterCameraCallback(mICameraCallback);
                else
                    mCamera.unregisterCameraCallbackForPackage(mPackageName, mICameraCallback);
                Timber.w("Callback %s is unregistered", mICameraCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
    }

    /**
     * Unlike the CameraCallback overload, the listener is added before the remote registration and
     * gets no immediate connect event.
     */
    public void registerCallback(final CaptureCallback callback) {
        Timber.d("registerCallback================= CaptureCallback %s", callback);
        if (callback != null)
            mCaptureCallbacks.add(callback);

        try {
            if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                mCamera.registerCameraCallback(mICameraCallback);
            else
                mCamera.registerCameraCallbackForPackage(mPackageName, mICameraCallback);
            Timber.w("Callback %s is registered", mICameraCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }

    /**
     * Mirrors the CameraCallback unregister: the shared stub is dropped only when both sets are
     * empty.
     */
    public void unregisterCallback(final CaptureCallback callback) {
        Timber.d("unregisterCallback================= CaptureCallback %s", callback);
        if (callback != null)
            mCaptureCallbacks.remove(callback);
        if (mCameraCallbacks.size() == 0 && mCaptureCallbacks.size() == 0)
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 10)
                    mCamera.unregisterCameraCallback(mICameraCallback);
                else
                    mCamera.unregisterCameraCallbackForPackage(mPackageName, mICameraCallback);
                Timber.w("Callback %s is unregistered", mICameraCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
    }

    /**
     * Registers the frame stub, using the per-package variant only from service API level 10.
     */
    public void registerCallback(final CameraFrameCallback callback) {
        Timber.d("registerCallback================= CameraFrameCallback %s", callback);
        if (callback != null)
            mCameraFrameCallbacks.add(callback);

        try {
            if (mPackageName == null || Build.serviceApiLevel(mContext) < 10)
                mCamera.registerCameraFrameCallback(mICameraFrameCallback);
            else
                mCamera.registerCameraFrameCallbackForPackage(mPackageName, mICameraFrameCallback);
            Timber.w("Callback %s is registered", mICameraFrameCallback);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }

    /**
     * The frame stub is unregistered from the service once the last frame listener is removed; a
     * null callback with an empty set still triggers the remote unregister.
     */
    public void unregisterCallback(final CameraFrameCallback callback) {
        Timber.d("unregisterCallback================= CameraFrameCallback %s", callback);
        if (callback != null)
            mCameraFrameCallbacks.remove(callback);
        if (mCameraFrameCallbacks.size() == 0)
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 10)
                    mCamera.unregisterCameraFrameCallback(mICameraFrameCallback);
                else
                    mCamera.unregisterCameraFrameCallbackForPackage(mPackageName, mICameraFrameCallback);
                Timber.w("Callback %s is unregistered", mICameraFrameCallback);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e, "Failed to unregister callback %s", callback);
            }
    }

    /**
     * A null callback is never reported as registered.
     */
    public boolean isCallbackRegistered(final CameraCallback callback) {
        return callback != null && mCameraCallbacks.contains(callback);
    }

    public boolean isCallbackRegistered(final CaptureCallback callback) {
        return callback != null && mCaptureCallbacks.contains(callback);
    }

    public boolean isCallbackRegistered(final CameraFrameCallback callback) {
        return callback != null && mCameraFrameCallbacks.contains(callback);
    }

    /**
     * Returns false on any remote failure or when no service is bound, which also makes the
     * resolution methods that check it return their defaults.
     */
    public boolean isAvailable() {
        Timber.d("isAvailable");
        try {
            if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                return mCamera.isCameraAvailable();
            else
                return mCamera.isCameraAvailableForPackage(mPackageName);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * A null surface is ignored without logging; preview start is confirmed through
     * onCameraPreviewStart on CaptureCallbacks.
     */
    public void startPreview(final Surface surface) {
        Timber.d("startPreview %s", surface);
        if (surface != null)
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                    mCamera.startPreview(surface);
                else
                    mCamera.startPreviewForPackage(mPackageName, surface);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
    }

    /**
     * A null surface is ignored; otherwise the same surface given to startPreview should be passed
     * so the service can match it.
     */
    public void stopPreview(final Surface surface) {
        Timber.d("stopPreview %s", surface);
        if (surface != null)
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                    mCamera.stopPreview(surface);
                else
                    mCamera.stopPreviewForPackage(mPackageName, surface);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
    }

    /**
     * Returns false for a null path or a remote failure; the service's result is returned
     * otherwise, and state changes arrive through onVideoRecord.
     */
    public boolean startRecording(final String path) {
        Timber.d("startRecording %s", path);
        if (path != null)
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                    return mCamera.startRecording(path);
                else
                    return mCamera.startRecordingForPackage(mPackageName, path);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return false;
    }

    /**
     * Stop, pause and resume have no per-package variant; they return false when the call fails or
     * no service is bound.
     */
    public boolean stopRecording() {
        Timber.d("stopRecording");
        try {
            return mCamera.stopRecording();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return false;
    }

    public boolean pauseRecording() {
        Timber.d("pauseRecording");
        try {
            return mCamera.pauseRecording();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return false;
    }

    public boolean resumeRecording() {
        Timber.d("resumeRecording");
        try {
            return mCamera.resumeRecording();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Returns -1 when the call fails, otherwise the service's value, expected among the
     * VIDEO_RECORD_STATE codes.
     */
    public int getRecordingState() {
        Timber.d("resumeRecording");
        try {
            return mCamera.getRecordingState();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * type is passed to the service as given, for example MEDIA_TYPE_PHOTO or MEDIA_TYPE_VIDEO; an
     * empty string comes back on failure.
     */
    public String getDefaultStoragePath(final int type) {
        Timber.d("resumeRecording");
        try {
            return mCamera.getDefaultStoragePath(type);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return "";
    }

    /**
     * Returns false for a null path; the captured file is reported later through onImageCapture
     * with its path.
     */
    public boolean captureImage(final String path) {
        Timber.d("captureImage %s", path);
        if (path != null)
            try {
                return mCamera.captureImage(path);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return false;
    }

    public boolean isRecording() {
        Timber.d("isRecording");
        // Explicit guard, so an unbound instance returns false without logging an exception.
        if (mCamera == null) return false;
        try {
            return mCamera.isRecording();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Makes an extra remote call through isAvailable first; returns null when the camera is
     * unavailable or the call fails, so callers must check for null. The service's list is copied
     * into a new ArrayList.
     */
    public ArrayList<Size> getPreviewResolutions() {
        Timber.d("getPreviewResolutions");
        if (isAvailable())
            try {
                return new ArrayList<>(mCamera.getPreviewResolutions());
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return null;
    }

    public ArrayList<Size> getCaptureResolutions() {
        Timber.d("getCaptureResolutions");
        if (isAvailable())
            try {
                return new ArrayList<>(mCamera.getCaptureResolutions());
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return null;
    }

    /**
     * Gated on isAvailable, so every call costs two remote round trips; false means unavailable,
     * failed or refused by the service.
     */
    public boolean setPreviewResolution(final Size sz) {
        Timber.d("setPreviewResolution %s", sz);
        if (isAvailable())
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                    return mCamera.setPreviewResolution(sz);
                else
                    return mCamera.setPreviewResolutionForPackage(mPackageName, sz);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return false;
    }

    /**
     * Same gating and package choice as setPreviewResolution, applied to the capture size.
     */
    public boolean setCaptureResolution(final Size sz) {
        Timber.d("setCaptureResolution %s", sz);
        if (isAvailable())
            try {
                if (mPackageName == null || Build.serviceApiLevel(mContext) < 9)
                    return mCamera.setCaptureResolution(sz);
                else
                    return mCamera.setCaptureResolutionForPackage(mPackageName, sz);
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return false;
    }

    /**
     * Returns null when the camera is unavailable or the call fails.
     */
    public Size getCurrentPreviewResolution() {
        Timber.d("getCurrentPreviewResolution");
        if (isAvailable())
            try {
                return mCamera.getCurrentPreviewResolution();
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return null;
    }

    /**
     * Not gated on isAvailable; the -1 returned on failure has the same value as
     * PREVIEW_FRAME_DEFAULT.
     */
    public int getPreviewFormat() {
        try {
            return mCamera.getPreviewFormat();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * Returns null when the camera is unavailable or the call fails.
     */
    public Size getCurrentCaptureResolution() {
        Timber.d("getCurrentCaptureResolution");
        if (isAvailable())
            try {
                return mCamera.getCurrentCaptureResolution();
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        return null;
    }

    /**
     * Returns -1.0f when the call fails.
     */
    public float getLatency() {
        Timber.d("getLatency");
        try {
            return mCamera.getLatency();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1.0f;
    }

    /**
     * The value is not clamped to MIN_CAMERA_BRIGHTNESS..MAX_CAMERA_BRIGHTNESS here; -1 is
     * returned after a RemoteException.
     */
    public int setBrightness(final int value) {
        try {
            return mCamera.setBrightness(value);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    public int getBrightness() {
        try {
            return mCamera.getBrightness();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * Passes the value unchecked; the service's integer result is returned, or -1 after a
     * RemoteException.
     */
    public int setContrast(final int value) {
        try {
            return mCamera.setContrast(value);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * Returns 0 after a RemoteException, which equals MIN_CAMERA_CONTRAST.
     */
    public int getContrast() {
        try {
            return mCamera.getContrast();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return 0;
    }

    /**
     * Sends the same value to the service twice: the first result is only logged, and the second
     * is returned. For example, results 40 and then 50 log 40 and return 50.
     */
    public int setExposure(final int value) {
        try {
            Timber.d("setExposure: %s", mCamera.setExposure(value));
            return mCamera.setExposure(value);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    public int getExposure() {
        try {
            return mCamera.getExposure();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * Returns the service's result, or -1 after a RemoteException.
     */
    public int setFocusDistance(final int value) {
        try {
            return mCamera.setFocusDistance(value);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    public int getFocusDistance() {
        try {
            return mCamera.getFocusDistance();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * Expected to return FOCUS_MODE_AUTO or FOCUS_MODE_MANUAL; -1 after a RemoteException.
     */
    public int getFocusMode() {
        try {
            return mCamera.getFocusMode();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * value is passed on unchecked, normally FOCUS_MODE_AUTO or FOCUS_MODE_MANUAL.
     */
    public boolean setFocusMode(final int value) {
        try {
            return mCamera.setFocusMode(value);
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * An unbound instance reports not previewing instead of failing.
     */
    public boolean isCameraPreviewing() {
        if (mCamera == null) return false;
        try {
            return mCamera.isPreviewing();
        } catch (RemoteException e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Returns -1 after a RemoteException.
     */
    public int getCameraOrientation() {
        try {
            return mCamera.getCameraOrientation();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
        return -1;
    }

    /**
     * Only services above API level 11 are asked; older ones are assumed to support the camera, so
     * false comes back only from a newer service that says so or when the remote call fails.
     */
    public boolean isCameraSupported() {
        if (Build.serviceApiLevel(mContext) > 11)
            try {
                return mCamera.isCameraSupported();
            } catch (RemoteException | NullPointerException e) {
                Timber.e(e);
            }
        else
            return true;
        return false;
    }

}
