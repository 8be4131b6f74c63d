package com.bradaro.mr.common.sdk;

oneway interface IServiceCallback {
    void onTrimMemory(int trimMemoryType);
    void onServiceDestroy();
}
