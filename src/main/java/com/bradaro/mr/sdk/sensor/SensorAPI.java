package com.bradaro.mr.sdk.sensor;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * Sensor API class.
 * <p>
 * Usage of this API allows developers to
 *
 * <pre>
 *     <lu>
 *         <li> regiters and unregister callback to get sensor data updates</li>
 *         <li> get sensor data</li>
 *         <li> start or stop sensor capture</li>
 *     </lu>
 * </pre>
 *
 * To use this API, developer need to {@link #registerCallback(SensorCallback)}
 * {@link #unregisterCallback(SensorCallback)} callback.
 */
public class SensorAPI {

	/** Sensor id value for proximity sensor capture. */
	public static final int SENSORID_TYPE_PS_FRONT = 8;

	/** Sensor id value for proximity sensor capture. */
	public static final int SENSORID_TYPE_PS_BACK = 108;

	/** Sensor id value for ambient light sensor capture. */
	public static final int SENSORID_TYPE_ALS_FRONT = 13;

	/** Sensor type for tracking sensor i.e PS, ALS values. */
	public static final int TYPE_TRACKING_SENSOR = 1;

	/** Error value for sensor init fail. */
	public static final int ERROR_SENSOR_INIT_FAILED = 1;

	/** Error if sensor does not exist. */
	public static final int ERROR_SENSOR_UNAVAILABLE = 2;

	/** Error value for overall sensor read failure. */
	public static final int ERROR_SENSOR_DATA_READ_FAILED = 4;

	/** Error value for sensor start failure. */
	public static final int ERROR_SENSOR_START_FAILED = 8;

	/**
	 * Error value for sensor stop value (cannot stop sensor for which start
	 * hasn't been called).
	 */
	public static final int ERROR_SENSOR_STOP_FAILED = 22;

	/**
	 * The first getInstance call fixes the context for good. If that first call used the overload
	 * without a context, the legacy unscoped service calls are used from then on.
	 */
	private static volatile SensorAPI sInstance;
	private ISensorService mSensor;
	private final Context mContext;

	private SensorAPI(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance with a null context, so registration takes the unscoped service path.
	 */
	@Deprecated
	public static SensorAPI getInstance(IBinder binder) {
		if (null == sInstance) {
			synchronized (SensorAPI.class) {
				if (null == sInstance) {
					sInstance = new SensorAPI(null);
				}
			}
		}
		synchronized (SensorAPI.class) {
			sInstance.mSensor = ISensorService.Stub.asInterface(binder);
		}
		return sInstance;
	}

	/**
	 * The context applies only on first creation; the binder is replaced on every call.
	 */
	public static SensorAPI getInstance(IBinder binder, Context context) {
		if (null == sInstance) {
			synchronized (SensorAPI.class) {
				if (null == sInstance) {
					sInstance = new SensorAPI(context);
				}
			}
		}
		synchronized (SensorAPI.class) {
			sInstance.mSensor = ISensorService.Stub.asInterface(binder);
		}
		return sInstance;
	}

	/**
	 * Copy-on-write, so dispatch on binder threads sees a snapshot while callers add or remove.
	 * Duplicates are stored once.
	 */
	private final Set<SensorCallback> mSensorCallbacks = new CopyOnWriteArraySet<>();

	/**
	 * Register callback to get notified about sensor data updates.
	 * 
	 * @param callback
	 *            Implement {@link SensorCallback}, to get
	 *            notification
	 */
	public void registerCallback(SensorCallback callback) {
		Timber.d("registerCallback================= DeviceUpdateCallback %s",
				callback);
		if (callback != null) {
			mSensorCallbacks.add(callback);
		}

		// The service call runs on every registration, even for a null or already-known callback.
		// It always passes the same single stub. A null context takes the unscoped call.
		try {
			// services from API level 10 on register callbacks per package
			if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
				mSensor.registerSensorCallbackForPackage(mContext.getPackageName(), mISensorCallback);
			} else {
				mSensor.registerSensorCallback(mISensorCallback);
			}
			Timber.w("Callback %s is registered", mISensorCallback);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e, "Failed to register callback %s", callback);
		}
	}

	/**
	 * Unregister callback from sensor updates sent by the sensor service.
	 * 
	 * @param callback
	 *            Callback instance added as update listener
	 */
	public void unregisterCallback(SensorCallback callback) {
		Timber.d("unregisterCallback================= DeviceUpdateCallback %s",
				callback);
		if (callback != null) {
			mSensorCallbacks.remove(callback);
		}

		// The stub stays registered until the last local callback is removed. The branch mirrors
		// registerCallback, so the matching unregister variant is used.
		if (mSensorCallbacks.size() == 0) {
			try {
				if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
					mSensor.unregisterSensorCallbackForPackage(mContext.getPackageName(), mISensorCallback);
				} else {
					mSensor.unregisterSensorCallback(mISensorCallback);
				}
				Timber.w("Callback %s is unregistered", mISensorCallback);
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e, "Failed to unregister callback %s", callback);
			}
		}
	}

	/**
	 * Method to check if the callback has already been registered or not.
	 * 
	 * @param callback
	 *            Callback instance to be checked for registration
	 * @return true if registered false if not
	 */
	public boolean isCallbackRegistered(SensorCallback callback) {
		// Null is never registered.
		return callback != null
				&& mSensorCallbacks.contains(callback);
	}

	/**
	 * method to get data for respective sensor id.
	 * 
	 * @param sensor_id
	 *            Sensor ID
	 *            <ul>
	 *            Values
	 *            <li>{@link #SENSORID_TYPE_PS_FRONT}</li>
	 *            <li>{@link #SENSORID_TYPE_PS_BACK}</li>
	 *            <li>{@link #SENSORID_TYPE_ALS_FRONT}</li>
	 *            </ul>
	 * @return Sensor data
	 */
	public float getSensorData(int sensor_id) {
		try {
			return mSensor.getSensorData(sensor_id);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		// A failed read returns 0, which cannot be told apart from a real reading of 0.
		return 0;
	}

	/**
	 * stops the sensor data capture for respective sensor.
	 * 
	 * @param sensor_id
	 *            Sensor ID
	 *            <ul>
	 *            Values
	 *            <li>{@link #SENSORID_TYPE_PS_FRONT}</li>
	 *            <li>{@link #SENSORID_TYPE_PS_BACK}</li>
	 *            <li>{@link #SENSORID_TYPE_ALS_FRONT}</li>
	 *            </ul>
	 */
	public void stopSensor(int sensor_id) {
		try {
			mSensor.stopSensor(sensor_id);
		} catch (RemoteException e) {
			Timber.e(e);
		}
	}

	/**
	 * starts sensor data capture for respective sensor.
	 * 
	 * @param sensor_id
	 *            Sensor ID
	 *            <ul>
	 *            Values
	 *            <li>{@link #SENSORID_TYPE_PS_FRONT}</li>
	 *            <li>{@link #SENSORID_TYPE_PS_BACK}</li>
	 *            <li>{@link #SENSORID_TYPE_ALS_FRONT}</li>
	 *            </ul>
	 */
	public void startSensor(int sensor_id) {
		try {
			mSensor.startSensor(sensor_id);
		} catch (RemoteException e) {
			Timber.e(e);
		}
	}

	/** Sensor service callback implement to ISensor side */
	private final ISensorCallback mISensorCallback = new ISensorCallback.Stub() {
		@Override
		public void onDataUpdate(int sensorID, float data, long event_timestamp) {
			Timber.d(
					"ISensorCallback::onDataUpdate================= for sensorId %d, data = %f",
					sensorID, data);
			for (SensorCallback callback : mSensorCallbacks) {
				callback.onDataUpdate(sensorID, data, event_timestamp);
			}
		}

		@Override
		public void onError(int sensorID, int errorCode) {
			Timber.e(
					"ISensorCallback::onError================= for sensorId %d, error = %d",
					sensorID, errorCode);
			for (SensorCallback callback : mSensorCallbacks) {
				callback.onError(sensorID, errorCode);
			}
		}

		@Override
		public void onUnregistered() {
			// The service has dropped this stub. The local set is cleared so isCallbackRegistered
			// reports false, and callers must register again, which resends the stub.
			Timber.e("Limit is reached! callbacks are unregistered: %s",
					mSensorCallbacks);
			mSensorCallbacks.clear();
		}
	};
}
