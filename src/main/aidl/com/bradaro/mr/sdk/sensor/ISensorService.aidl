package com.bradaro.mr.sdk.sensor;

import com.bradaro.mr.sdk.sensor.ISensorCallback;

interface ISensorService {
    void registerSensorCallback(ISensorCallback callback);
    void unregisterSensorCallback(ISensorCallback callback);
    void registerSensorCallbackForPackage(String packageName, ISensorCallback callback);
    void unregisterSensorCallbackForPackage(String packageName, ISensorCallback callback);
    float getSensorData(int sensorId);
    void startSensor(int sensorId);
    void stopSensor(int sensorId);
}
