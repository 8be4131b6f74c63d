/*
 * Stand-in for the headset companion app's camera service and the headset camera behind it: it
 * keeps the resolutions, settings, preview and recording state it is given, answers from them and
 * reports each step to the camera callbacks; a started preview sends a blank frame of the preview
 * size to the frame callbacks.
 */
package com.bradaro.mr.hardware.services;

import android.os.SystemClock;
import android.view.Surface;

import com.bradaro.mr.sdk.camera.CameraAPI;
import com.bradaro.mr.sdk.camera.ICameraCallback;
import com.bradaro.mr.sdk.camera.ICameraFrameCallback;
import com.bradaro.mr.sdk.camera.ICameraService;
import com.bradaro.mr.sdk.camera.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraService extends ICameraService.Stub {
    public final Callbacks<ICameraCallback> callbacks = new Callbacks<>();
    public final Callbacks<ICameraFrameCallback> frameCallbacks = new Callbacks<>();
    private final File mStorage;
    private final List<Size> mResolutions = new ArrayList<>();
    private int mCameraIndex = -1;
    private Size mPreviewResolution;
    private Size mCaptureResolution;
    private boolean mPreviewing;
    private int mRecordingState;
    private String mRecordingPath;
    private int mBrightness = 50;
    private int mContrast = 50;
    private int mExposure = 50;
    private int mFocusDistance;
    private int mFocusMode = CameraAPI.FOCUS_MODE_AUTO;

    public CameraService(File storage) {
        mStorage = storage;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void setCurrentCamIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    @Override
    public void initCamera(int width, int height) {
        Size size = new Size(width, height);
        if (!mResolutions.contains(size)) {
            mResolutions.add(size);
        }
        mPreviewResolution = size;
        mCaptureResolution = size;
        callbacks.each(ICameraCallback::onCameraConnect);
    }

    @Override
    public void initCameraForPackage(String packageName, int width, int height) {
        initCamera(width, height);
    }

    @Override
    public void registerCameraCallback(ICameraCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void registerCameraCallbackForPackage(String packageName, ICameraCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterCameraCallback(ICameraCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void unregisterCameraCallbackForPackage(String packageName, ICameraCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerCameraFrameCallback(ICameraFrameCallback callback) {
        frameCallbacks.add(null, callback);
    }

    @Override
    public void registerCameraFrameCallbackForPackage(String packageName, ICameraFrameCallback callback) {
        frameCallbacks.add(packageName, callback);
    }

    @Override
    public void unregisterCameraFrameCallback(ICameraFrameCallback callback) {
        frameCallbacks.remove(callback);
    }

    @Override
    public void unregisterCameraFrameCallbackForPackage(String packageName, ICameraFrameCallback callback) {
        frameCallbacks.remove(callback);
    }

    @Override
    public boolean isCameraAvailable() {
        return mCameraIndex >= 0 && mPreviewResolution != null;
    }

    @Override
    public boolean isCameraAvailableForPackage(String packageName) {
        return isCameraAvailable();
    }

    @Override
    public void startPreview(Surface surface) {
        if (!isCameraAvailable()) {
            callbacks.each(callback -> callback.onCameraError(CameraAPI.ERROR_CAMERA_PREVIEW));
            return;
        }
        mPreviewing = true;
        callbacks.each(ICameraCallback::onCameraPreviewStart);
        // An NV21 frame holds a full-size luma plane and a half-size chroma plane.
        byte[] frame = new byte[mPreviewResolution.getWidth() * mPreviewResolution.getHeight() * 3 / 2];
        long timestamp = SystemClock.elapsedRealtimeNanos();
        frameCallbacks.each(callback -> callback.onCameraPreviewFrame(frame, timestamp, getPreviewFormat()));
    }

    @Override
    public void startPreviewForPackage(String packageName, Surface surface) {
        startPreview(surface);
    }

    @Override
    public void stopPreview(Surface surface) {
        if (mPreviewing) {
            mPreviewing = false;
            callbacks.each(ICameraCallback::onCameraPreviewStop);
        }
    }

    @Override
    public void stopPreviewForPackage(String packageName, Surface surface) {
        stopPreview(surface);
    }

    private boolean record(int state) {
        mRecordingState = state;
        String path = mRecordingPath;
        callbacks.each(callback -> callback.onVideoRecord(path, state));
        return true;
    }

    @Override
    public boolean startRecording(String path) {
        if (!isCameraAvailable() || isRecording()) {
            callbacks.each(callback -> callback.onCameraError(CameraAPI.ERROR_CAMERA_RECORD_VIDEO));
            return false;
        }
        mRecordingPath = path;
        return record(CameraAPI.VIDEO_RECORD_STATE_STARTED);
    }

    @Override
    public boolean startRecordingForPackage(String packageName, String path) {
        return startRecording(path);
    }

    @Override
    public boolean stopRecording() {
        return isRecording() && record(CameraAPI.VIDEO_RECORD_STATE_STOPPED);
    }

    @Override
    public boolean pauseRecording() {
        return isRecording() && mRecordingState != CameraAPI.VIDEO_RECORD_STATE_PAUSED
                && record(CameraAPI.VIDEO_RECORD_STATE_PAUSED);
    }

    @Override
    public boolean resumeRecording() {
        return mRecordingState == CameraAPI.VIDEO_RECORD_STATE_PAUSED && record(CameraAPI.VIDEO_RECORD_STATE_RESUMED);
    }

    @Override
    public int getRecordingState() {
        return mRecordingState;
    }

    @Override
    public String getDefaultStoragePath(int type) {
        return new File(mStorage, type == CameraAPI.MEDIA_TYPE_VIDEO ? "Movies" : "Pictures").getPath();
    }

    @Override
    public boolean captureImage(String path) {
        if (!isCameraAvailable()) {
            callbacks.each(callback -> callback.onCameraError(CameraAPI.ERROR_CAMERA_CAPTURE_PHOTO));
            return false;
        }
        callbacks.each(callback -> callback.onImageCapture(path));
        return true;
    }

    @Override
    public boolean isRecording() {
        return mRecordingState == CameraAPI.VIDEO_RECORD_STATE_STARTED
                || mRecordingState == CameraAPI.VIDEO_RECORD_STATE_PAUSED
                || mRecordingState == CameraAPI.VIDEO_RECORD_STATE_RESUMED;
    }

    @Override
    public List<Size> getPreviewResolutions() {
        return new ArrayList<>(mResolutions);
    }

    @Override
    public List<Size> getCaptureResolutions() {
        return new ArrayList<>(mResolutions);
    }

    @Override
    public boolean setPreviewResolution(Size size) {
        if (!mResolutions.contains(size)) {
            return false;
        }
        mPreviewResolution = size;
        return true;
    }

    @Override
    public boolean setPreviewResolutionForPackage(String packageName, Size size) {
        return setPreviewResolution(size);
    }

    @Override
    public boolean setCaptureResolution(Size size) {
        if (!mResolutions.contains(size)) {
            return false;
        }
        mCaptureResolution = size;
        return true;
    }

    @Override
    public boolean setCaptureResolutionForPackage(String packageName, Size size) {
        return setCaptureResolution(size);
    }

    @Override
    public Size getCurrentPreviewResolution() {
        return mPreviewResolution;
    }

    @Override
    public int getPreviewFormat() {
        return CameraAPI.PREVIEW_FRAME_BYTES_NV21;
    }

    @Override
    public Size getCurrentCaptureResolution() {
        return mCaptureResolution;
    }

    /** Frames go out as soon as the preview starts, so none waits. */
    @Override
    public float getLatency() {
        return 0f;
    }

    @Override
    public int setBrightness(int value) {
        return mBrightness = clamp(value, CameraAPI.MIN_CAMERA_BRIGHTNESS, CameraAPI.MAX_CAMERA_BRIGHTNESS);
    }

    @Override
    public int getBrightness() {
        return mBrightness;
    }

    @Override
    public int setContrast(int value) {
        return mContrast = clamp(value, CameraAPI.MIN_CAMERA_CONTRAST, CameraAPI.MAX_CAMERA_CONTRAST);
    }

    @Override
    public int getContrast() {
        return mContrast;
    }

    @Override
    public int setExposure(int value) {
        return mExposure = clamp(value, CameraAPI.MIN_CAMERA_EXPOSURE, CameraAPI.MAX_CAMERA_EXPOSURE);
    }

    @Override
    public int getExposure() {
        return mExposure;
    }

    @Override
    public int setFocusDistance(int value) {
        return mFocusDistance = value;
    }

    @Override
    public int getFocusDistance() {
        return mFocusDistance;
    }

    @Override
    public int getFocusMode() {
        return mFocusMode;
    }

    @Override
    public boolean setFocusMode(int value) {
        if (value != CameraAPI.FOCUS_MODE_AUTO && value != CameraAPI.FOCUS_MODE_MANUAL) {
            return false;
        }
        mFocusMode = value;
        return true;
    }

    @Override
    public boolean isPreviewing() {
        return mPreviewing;
    }

    @Override
    public int getCameraOrientation() {
        return 0;
    }

    @Override
    public boolean isCameraSupported() {
        return true;
    }
}
