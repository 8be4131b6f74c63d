/*
 * Reports a package's system licence validation success, or its failure error.
 */
package com.bradaro.mr.sdk.license;

public interface SystemLicenseValidationCallback {
    void onValidated(String appPackageName);

    void onFailed(int error, String appPackageName);
}
