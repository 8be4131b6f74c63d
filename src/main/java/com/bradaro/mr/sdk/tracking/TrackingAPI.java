package com.bradaro.mr.sdk.tracking;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import timber.log.Timber;

/**
 * Process-wide instance; the service binder is replaced on every getInstance call and the context
 * is fixed by the first call. Remote failures are logged.
 */
public class TrackingAPI {
    private static volatile TrackingAPI sInstance;
    private final Context mContext;
    private ITrackingService mTracking;

    private TrackingAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static TrackingAPI getInstance(IBinder binder) {
        return getInstance(binder, null);
    }

    public static TrackingAPI getInstance(IBinder binder, Context context) {
        synchronized (TrackingAPI.class) {
            if (sInstance == null) {
                sInstance = new TrackingAPI(context);
            }
            sInstance.mTracking = ITrackingService.Stub.asInterface(binder);
        }
        return sInstance;
    }

    /** Clears the state the service holds for this app, as on a system licence failure. */
    public void clear() {
        try {
            mTracking.clear();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }
}
