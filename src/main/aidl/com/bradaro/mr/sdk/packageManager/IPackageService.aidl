package com.bradaro.mr.sdk.packageManager;

import com.bradaro.mr.sdk.packageManager.IPackageCallback;

interface IPackageService {
    boolean launchApplicationInfo(String packageName);
    void startLauncher();
    void resumeCompanionApp();
    boolean requestInstall(String packageName);
    boolean requestUninstall(String packageName);
    boolean requestPermission(String packageName);
    boolean revokePermission(String packageName);
    String[] getPermissionList(String packageName);
    boolean getPermissionStatus(String packageName);
    void registerPackageCallback(IPackageCallback callback);
    void unregisterPackageCallback(IPackageCallback callback);
}
