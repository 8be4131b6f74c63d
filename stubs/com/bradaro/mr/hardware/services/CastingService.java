/*
 * Stand-in for the headset companion app's casting service: the host turns casting on and off
 * and offers backgrounds, and each step reaches the casting status callbacks.
 */
package com.bradaro.mr.hardware.services;

import android.os.IBinder;

import com.bradaro.mr.sdk.casting.Background;
import com.bradaro.mr.sdk.casting.ICastingService;
import com.bradaro.mr.sdk.casting.ICastingStatusCallback;

import java.util.ArrayList;
import java.util.List;

public class CastingService extends ICastingService.Stub {
    public final Callbacks<ICastingStatusCallback> callbacks = new Callbacks<>();

    public void castTo(String link) {
        callbacks.each(ICastingStatusCallback::onCastingOnRequested);
        callbacks.each(ICastingStatusCallback::onPreparingLink);
        callbacks.each(callback -> callback.onReadyToCast(link));
        callbacks.each(ICastingStatusCallback::onCastingOn);
    }

    public void stopCasting() {
        callbacks.each(ICastingStatusCallback::onCastingOffRequested);
        callbacks.each(ICastingStatusCallback::onCastingOff);
    }

    public void setBackgrounds(List<Background> backgrounds, Background current) {
        List<Background> list = new ArrayList<>(backgrounds);
        callbacks.each(callback -> callback.onBackgroundListUpdated(list));
        callbacks.each(callback -> callback.onBackgroundUpdated(current));
    }

    @Override
    public void registerCastingStatusCallback(String packageName, IBinder callback) {
        callbacks.add(packageName, ICastingStatusCallback.Stub.asInterface(callback));
    }
}
