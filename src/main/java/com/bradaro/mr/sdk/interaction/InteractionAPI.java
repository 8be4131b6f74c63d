package com.bradaro.mr.sdk.interaction;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import timber.log.Timber;

/**
 * Process-wide instance; the service binder is replaced on every getInstance call and the context
 * is fixed by the first call. Remote failures are logged.
 */
public class InteractionAPI {
    private static volatile InteractionAPI sInstance;
    private final Context mContext;
    private IInteractionService mInteraction;

    private InteractionAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static InteractionAPI getInstance(IBinder binder) {
        return getInstance(binder, null);
    }

    public static InteractionAPI getInstance(IBinder binder, Context context) {
        synchronized (InteractionAPI.class) {
            if (sInstance == null) {
                sInstance = new InteractionAPI(context);
            }
            sInstance.mInteraction = IInteractionService.Stub.asInterface(binder);
        }
        return sInstance;
    }

    /** Clears the state the service holds for this app, as on a system licence failure. */
    public void clear() {
        try {
            mInteraction.clear();
        } catch (RemoteException | NullPointerException e) {
            Timber.e(e);
        }
    }
}
