/*
 * Reports whether a package's licence validated, or its failure error.
 */
package com.bradaro.mr.sdk.license;

public interface LicenseValidationCallback {
    void onValidated(String appPackageName);

    void onFailed(int error, String appPackageName);
}
