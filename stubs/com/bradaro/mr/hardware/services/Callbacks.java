/*
 * Stand-in for the headset companion app, which these machines lack: the callbacks that a
 * stand-in service holds, each under the package that registered it ("" when none was given).
 */
package com.bradaro.mr.hardware.services;

import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Callbacks<T> {
    public interface Call<T> {
        void on(T callback) throws RemoteException;
    }

    private final Map<T, String> mPackages = new ConcurrentHashMap<>();

    public void add(String packageName, T callback) {
        if (callback != null) {
            mPackages.put(callback, packageName != null ? packageName : "");
        }
    }

    public void remove(T callback) {
        if (callback != null) {
            mPackages.remove(callback);
        }
    }

    /** The package each callback was registered under. */
    public Map<T, String> registered() {
        return mPackages;
    }

    /** Calls every callback, or only those of the given package when it is not null. */
    public void each(String packageName, Call<T> call) {
        for (Map.Entry<T, String> entry : mPackages.entrySet()) {
            if (packageName == null || packageName.equals(entry.getValue())) {
                try {
                    call.on(entry.getKey());
                } catch (RemoteException e) {
                    mPackages.remove(entry.getKey());
                }
            }
        }
    }

    public void each(Call<T> call) {
        each(null, call);
    }
}
