package com.bradaro.mr.sdk.voice;

import android.content.Context;
import android.os.IBinder;

/**
 * Process-wide instance holding the service binder, replaced on every getInstance call; the
 * context is fixed by the first call.
 */
public class VoiceAPI {
    private static volatile VoiceAPI sInstance;
    private final Context mContext;
    private IBinder mService;

    private VoiceAPI(Context context) {
        mContext = context;
    }

    @Deprecated
    public static VoiceAPI getInstance(IBinder binder) {
        return getInstance(binder, null);
    }

    public static VoiceAPI getInstance(IBinder binder, Context context) {
        synchronized (VoiceAPI.class) {
            if (sInstance == null) {
                sInstance = new VoiceAPI(context);
            }
            sInstance.mService = binder;
        }
        return sInstance;
    }
}
