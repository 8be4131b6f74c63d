package com.bradaro.mr.sdk.license;

oneway interface ILicenseValidationCallback {
    void onValidated(String appPackageName);
    void onFailed(int error, String appPackageName);
}
