/*
 * Receives the package names of apps that were installed or uninstalled.
 */
package com.bradaro.mr.sdk.packageManager;

public interface PackageCallback {
    void onAppInstall(String appPackage);

    void onAppUninstall(String appPackage);
}
