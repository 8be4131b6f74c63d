/*
 * Stand-in for the headset companion app's package service: it keeps the apps installed and the
 * permissions granted through it, reports installs and uninstalls to the package callbacks, and
 * opens screens with the host's activity starts.
 */
package com.bradaro.mr.hardware.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.bradaro.mr.sdk.packageManager.IPackageCallback;
import com.bradaro.mr.sdk.packageManager.IPackageService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PackageService extends IPackageService.Stub {
    public final Callbacks<IPackageCallback> callbacks = new Callbacks<>();
    private final Context mContext;
    private final Set<String> mInstalled = ConcurrentHashMap.newKeySet();
    private final Set<String> mGranted = ConcurrentHashMap.newKeySet();

    public PackageService(Context context) {
        mContext = context;
    }

    private boolean start(Intent intent) {
        if (intent == null) {
            return false;
        }
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public boolean launchApplicationInfo(String packageName) {
        return start(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }

    @Override
    public void startLauncher() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    @Override
    public void resumeCompanionApp() {
        start(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));
    }

    @Override
    public boolean requestInstall(String packageName) {
        if (packageName == null || !mInstalled.add(packageName)) {
            return false;
        }
        callbacks.each(callback -> callback.onAppInstall(packageName));
        return true;
    }

    @Override
    public boolean requestUninstall(String packageName) {
        if (packageName == null || !mInstalled.remove(packageName)) {
            return false;
        }
        mGranted.remove(packageName);
        callbacks.each(callback -> callback.onAppUninstall(packageName));
        return true;
    }

    @Override
    public boolean requestPermission(String packageName) {
        return packageName != null && mGranted.add(packageName);
    }

    @Override
    public boolean revokePermission(String packageName) {
        return packageName != null && mGranted.remove(packageName);
    }

    @Override
    public String[] getPermissionList(String packageName) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null ? info.requestedPermissions : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    @Override
    public boolean getPermissionStatus(String packageName) {
        return mGranted.contains(packageName);
    }

    @Override
    public void registerPackageCallback(IPackageCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterPackageCallback(IPackageCallback callback) {
        callbacks.remove(callback);
    }
}
