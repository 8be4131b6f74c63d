package com.bradaro.mr.sdk.registration;

oneway interface IConfigurationCallback {
    void onUUIDLoaded(String uuid);
    void onUUIDFlashed();
    void onError(int errorCode);
}
