package com.bradaro.mr.common.sdk;

import com.bradaro.mr.common.sdk.IServiceCallback;

/** Common service of the companion app: analytics and notification binders by CommonAPIManager's codes. */
interface ICommonService {
    IBinder queryBinder(int binderCode);
    void setLogging(boolean enabled);
    void registerServiceCallback(IServiceCallback callback);
    void unregisterServiceCallback(IServiceCallback callback);
}
