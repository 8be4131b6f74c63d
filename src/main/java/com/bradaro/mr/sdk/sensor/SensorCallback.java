/*
 * Receives a sensor's data with its event timestamp, or its error code.
 */
package com.bradaro.mr.sdk.sensor;

public interface SensorCallback {
    void onDataUpdate(int sensorId, float data, long eventTimestamp);

    void onError(int sensorId, int errorCode);
}
