package com.bradaro.mr.sdk;

oneway interface ICoreCallback {
    void onTrimMemory(int level);
    void onServiceDestroy();
}
