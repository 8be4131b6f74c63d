/*
 * Stand-in for the headset companion app's sensor service and the headset's sensors: the host
 * reports readings, and each started sensor passes its readings on to the sensor callbacks.
 */
package com.bradaro.mr.hardware.services;

import android.os.SystemClock;

import com.bradaro.mr.sdk.sensor.ISensorCallback;
import com.bradaro.mr.sdk.sensor.ISensorService;
import com.bradaro.mr.sdk.sensor.SensorAPI;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SensorService extends ISensorService.Stub {
    public final Callbacks<ISensorCallback> callbacks = new Callbacks<>();
    private final Map<Integer, Float> mReadings = new ConcurrentHashMap<>();
    private final Set<Integer> mStarted = ConcurrentHashMap.newKeySet();

    /** A new reading of the sensor; it reaches the callbacks while the sensor is started. */
    public void report(int sensorId, float data) {
        mReadings.put(sensorId, data);
        if (mStarted.contains(sensorId)) {
            long timestamp = SystemClock.elapsedRealtimeNanos();
            callbacks.each(callback -> callback.onDataUpdate(sensorId, data, timestamp));
        }
    }

    @Override
    public void registerSensorCallback(ISensorCallback callback) {
        callbacks.add(null, callback);
    }

    @Override
    public void unregisterSensorCallback(ISensorCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerSensorCallbackForPackage(String packageName, ISensorCallback callback) {
        callbacks.add(packageName, callback);
    }

    @Override
    public void unregisterSensorCallbackForPackage(String packageName, ISensorCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public float getSensorData(int sensorId) {
        Float data = mReadings.get(sensorId);
        return data != null ? data : 0;
    }

    @Override
    public void startSensor(int sensorId) {
        Float data = mReadings.get(sensorId);
        if (data == null) {
            callbacks.each(callback -> callback.onError(sensorId, SensorAPI.ERROR_SENSOR_UNAVAILABLE));
            return;
        }
        mStarted.add(sensorId);
        report(sensorId, data);
    }

    @Override
    public void stopSensor(int sensorId) {
        mStarted.remove(sensorId);
    }
}
