package com.bradaro.mr.sdk;

import com.bradaro.mr.sdk.ICoreCallback;
import com.bradaro.mr.sdk.license.ILicenseValidationCallback;
import com.bradaro.mr.sdk.license.ISystemLicenseValidationCallback;

/** Core service of the companion app: hands out the per-area binders by JmrManager's codes. */
interface IJmrService {
    IBinder queryBinder(int binderCode);
    void setLogging(boolean enabled);
    void setSystemUIDisplayState(String key, int value);
    int getSystemUIDisplayState(String key);
    void registerCoreCallback(ICoreCallback callback);
    void unregisterCoreCallback(ICoreCallback callback);
    void checkLicensing(String callerPackageName, String appPackageName);
    void registerLicenseCallback(String packageName, ILicenseValidationCallback callback);
    void unregisterLicenseCallback(String packageName, ILicenseValidationCallback callback);
    void checkSystemLicensing(String packageName, ISystemLicenseValidationCallback callback);
}
