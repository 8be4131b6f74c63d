package com.bradaro.mr.sdk.casting;

interface ICastingService {
    /** The binder of an ICastingStatusCallback; it receives the casting status. */
    void registerCastingStatusCallback(String packageName, IBinder callback);
}
