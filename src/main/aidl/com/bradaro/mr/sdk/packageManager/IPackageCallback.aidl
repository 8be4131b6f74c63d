package com.bradaro.mr.sdk.packageManager;

oneway interface IPackageCallback {
    void onAppInstall(String appPackage);
    void onAppUninstall(String appPackage);
}
