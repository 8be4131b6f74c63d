package com.bradaro.mr.sdk.casting;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import timber.log.Timber;

/**
 * Casting service wrapper built per connection, in the pattern of LifecycleAPI: createInstance
 * returns null without a casting binder, and isAlive reports whether that binder still lives.
 */
public class CastingAPI {
    private final Context mContext;
    private final ICastingService mCasting;

    private CastingAPI(Context context, ICastingService casting) {
        mContext = context;
        mCasting = casting;
    }

    public static CastingAPI createInstance(Context context, IBinder castingBinder) {
        ICastingService casting = ICastingService.Stub.asInterface(castingBinder);
        return casting != null ? new CastingAPI(context, casting) : null;
    }

    public boolean isAlive() {
        return mCasting.asBinder().isBinderAlive();
    }

    /** Hands the callback to the service, which reports the casting status to it. */
    public void registerCallback(ICastingStatusCallback callback) {
        try {
            mCasting.registerCastingStatusCallback(mContext.getPackageName(), callback.asBinder());
        } catch (RemoteException e) {
            Timber.e(e, "Failed to register callback %s", callback);
        }
    }
}
