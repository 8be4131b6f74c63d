package com.bradaro.mr.common.sdk.analytics;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.common.sdk.analytics.builder.ParameterBuilder;

import timber.log.Timber;

/**
 * Writes analytics events of this app to the common service. getInstance returns null while there
 * is no analytics binder, which is how callers learn that analytics is not ready yet.
 */
public class AnalyticsAPI {
    private static volatile AnalyticsAPI sInstance;
    private final Context mContext;
    private IAnalyticsService mAnalytics;

    private AnalyticsAPI(Context context) {
        mContext = context;
    }

    /** Keeps the first context; the binder is replaced on every call that brings one. */
    public static AnalyticsAPI getInstance(Context context, IBinder binder) {
        if (binder == null) {
            return null;
        }
        synchronized (AnalyticsAPI.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsAPI(context);
            }
            sInstance.mAnalytics = IAnalyticsService.Stub.asInterface(binder);
        }
        return sInstance;
    }

    public void writeEvent(String action) {
        writeEvent(action, null);
    }

    public void writeEvent(String action, ParameterBuilder builder) {
        Timber.d("writeEvent %s", action);
        try {
            mAnalytics.writeEvent(mContext.getPackageName(), action, builder != null ? builder.build() : null);
        } catch (RemoteException e) {
            Timber.e(e);
        }
    }
}
