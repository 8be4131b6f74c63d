package com.bradaro.mr.sdk.lifecycle;

oneway interface IActiveAppCallback {
    void onRelaunch();
    void onForceClose();
    void onUnregistered();
}
