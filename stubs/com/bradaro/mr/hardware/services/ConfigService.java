/*
 * Stand-in for the headset companion app's device configuration service: the host puts global
 * and local configuration values, which the service keeps as JSON, answers from, and sends to the
 * config callbacks (loaded on the first value, updated after).
 */
package com.bradaro.mr.hardware.services;

import com.bradaro.mr.sdk.config.IConfigCallback;
import com.bradaro.mr.sdk.config.IConfigService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class ConfigService extends IConfigService.Stub {
    public final Callbacks<IConfigCallback> callbacks = new Callbacks<>();
    private final JSONObject mGlobal = new JSONObject();
    private final JSONObject mLocal = new JSONObject();
    private boolean mLoaded;

    public synchronized void put(boolean global, String key, Object value) throws JSONException {
        (global ? mGlobal : mLocal).put(key, value);
        String all = getAllDeviceConfigsJson();
        if (mLoaded) {
            callbacks.each(callback -> callback.onUpdate(all));
        } else {
            mLoaded = true;
            callbacks.each(callback -> callback.onLoaded(all));
        }
    }

    @Override
    public void registerDeviceConfigCallback(IConfigCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterDeviceConfigCallback(IConfigCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerDeviceConfigCallbackForPackage(String packageName, IConfigCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterDeviceConfigCallbackForPackage(String packageName, IConfigCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isDeviceConfigsLoaded() {
        return mLoaded;
    }

    /** The global values with the local ones over them. */
    @Override
    public synchronized String getAllDeviceConfigsJson() {
        try {
            JSONObject all = new JSONObject(mGlobal.toString());
            for (Iterator<String> keys = mLocal.keys(); keys.hasNext(); ) {
                String key = keys.next();
                all.put(key, mLocal.get(key));
            }
            return all.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String getDeviceGlobalConfigsJson() {
        return mGlobal.toString();
    }

    @Override
    public synchronized String getDeviceLocalConfigsJson() {
        return mLocal.toString();
    }
}
