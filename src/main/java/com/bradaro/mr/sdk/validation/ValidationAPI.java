package com.bradaro.mr.sdk.validation;

import android.os.IBinder;

/** Process-wide instance holding the service binder, replaced on every getInstance call. */
public class ValidationAPI {
    private static volatile ValidationAPI sInstance;
    private IBinder mService;

    private ValidationAPI() {
    }

    public static ValidationAPI getInstance(IBinder binder) {
        synchronized (ValidationAPI.class) {
            if (sInstance == null) {
                sInstance = new ValidationAPI();
            }
            sInstance.mService = binder;
        }
        return sInstance;
    }
}
