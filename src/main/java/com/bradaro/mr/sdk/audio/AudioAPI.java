package com.bradaro.mr.sdk.audio;

import android.content.Context;
import android.os.IBinder;

/**
 * Process-wide instance holding the service binder, replaced on every getInstance call; the
 * context is fixed by the first call.
 */
public class AudioAPI {
    private static volatile AudioAPI sInstance;
    private final Context mContext;
    private IBinder mService;

    private AudioAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static AudioAPI getInstance(IBinder binder) {
        return getInstance(binder, null);
    }

    public static AudioAPI getInstance(IBinder binder, Context context) {
        synchronized (AudioAPI.class) {
            if (sInstance == null) {
                sInstance = new AudioAPI(context);
            }
            sInstance.mService = binder;
        }
        return sInstance;
    }
}
