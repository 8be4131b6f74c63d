/*
 * Stand-in for the headset companion app's lifecycle service: a relaunch or force close of an
 * app reaches the active-app callbacks that its package registered.
 */
package com.bradaro.mr.hardware.services;

import com.bradaro.mr.sdk.lifecycle.IActiveAppCallback;
import com.bradaro.mr.sdk.lifecycle.ILifecycleService;

public class LifecycleService extends ILifecycleService.Stub {
    public final Callbacks<IActiveAppCallback> callbacks = new Callbacks<>();

    @Override
    public void registerCallback(String packageName, IActiveAppCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterCallback(String packageName, IActiveAppCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void relaunchActiveApp(String activityName) {
        callbacks.each(activityName, IActiveAppCallback::onRelaunch);
    }

    @Override
    public void forceCloseActiveApp(String activityName) {
        callbacks.each(activityName, IActiveAppCallback::onForceClose);
    }
}
