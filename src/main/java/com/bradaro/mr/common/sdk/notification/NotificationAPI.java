package com.bradaro.mr.common.sdk.notification;

import android.content.Context;
import android.os.IBinder;

/**
 * Process-wide instance holding the notification binder, replaced on every getInstance call; the
 * context is fixed by the first call.
 */
public class NotificationAPI {
    private static volatile NotificationAPI sInstance;
    private final Context mContext;
    private IBinder mService;

    private NotificationAPI(Context context) {
        mContext = context;
    }

    public static NotificationAPI getInstance(Context context, IBinder binder) {
        synchronized (NotificationAPI.class) {
            if (sInstance == null) {
                sInstance = new NotificationAPI(context);
            }
            sInstance.mService = binder;
        }
        return sInstance;
    }
}
