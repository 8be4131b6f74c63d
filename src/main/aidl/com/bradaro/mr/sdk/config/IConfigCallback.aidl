package com.bradaro.mr.sdk.config;

oneway interface IConfigCallback {
    void onLoaded(String deviceConfigJson);
    void onUpdate(String deviceConfigJson);
    void onError(int errorCode);
    void onUnregistered();
}
