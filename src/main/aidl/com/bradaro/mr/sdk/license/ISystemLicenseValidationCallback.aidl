package com.bradaro.mr.sdk.license;

oneway interface ISystemLicenseValidationCallback {
    void onValidated(String appPackageName);
    void onFailed(int error, String appPackageName);
}
