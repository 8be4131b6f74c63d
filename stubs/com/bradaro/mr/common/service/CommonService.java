/*
 * Stand-in for the headset companion app's common service, which these machines lack: it records
 * every analytics event written to it, keeps the logging flag, and tells the service callbacks of
 * trimmed memory and of its end. Notification has no calls yet; its binder only stands for it.
 */
package com.bradaro.mr.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bradaro.mr.common.sdk.CommonAPIManager;
import com.bradaro.mr.common.sdk.ICommonService;
import com.bradaro.mr.common.sdk.IServiceCallback;
import com.bradaro.mr.common.sdk.analytics.IAnalyticsService;
import com.bradaro.mr.hardware.services.Callbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonService extends Service {
    /** An analytics event as written: the app, the action and its JSON parameters or null. */
    public static final class Event {
        public final String packageName;
        public final String action;
        public final String parameters;

        Event(String packageName, String action, String parameters) {
            this.packageName = packageName;
            this.action = action;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return packageName + " " + action + (parameters != null ? " " + parameters : "");
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final Callbacks<IServiceCallback> callbacks = new Callbacks<>();
    public volatile boolean logging;
    private final IBinder mNotification = new Binder();

    private final IAnalyticsService.Stub mAnalytics = new IAnalyticsService.Stub() {
        @Override
        public void writeEvent(String packageName, String action, String parameters) {
            events.add(new Event(packageName, action, parameters));
        }
    };

    private final ICommonService.Stub mBinder = new ICommonService.Stub() {
        @Override
        public IBinder queryBinder(int binderCode) {
            switch (binderCode) {
                case CommonAPIManager.BINDER_CODE_NOTIFICATION: return mNotification;
                case CommonAPIManager.BINDER_CODE_ANALYTICS: return mAnalytics;
                default: return null;
            }
        }

        @Override
        public void setLogging(boolean enabled) {
            logging = enabled;
        }

        @Override
        public void registerServiceCallback(IServiceCallback callback) {
            callbacks.add(null, callback);
        }

        @Override
        public void unregisterServiceCallback(IServiceCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        callbacks.each(callback -> callback.onTrimMemory(level));
    }

    @Override
    public void onDestroy() {
        callbacks.each(IServiceCallback::onServiceDestroy);
        super.onDestroy();
    }
}
