package com.bradaro.mr.sdk.sensor;

oneway interface ISensorCallback {
    void onDataUpdate(int sensorId, float data, long eventTimestamp);
    void onError(int sensorId, int errorCode);
    void onUnregistered();
}
