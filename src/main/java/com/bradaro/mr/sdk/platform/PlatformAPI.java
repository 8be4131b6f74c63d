/*
 * Wraps an IPlatformService binder in a process-wide singleton that reads device and OS details
 * and relays battery status events. Details include manufacturer, code name, build number, OS
 * version and API level, Wi-Fi MAC, display support and battery settings. getInstance creates the
 * instance once, keeps the Context from that first call, and swaps in the binder passed on every
 * call. Each getter checks for a service, forwards the call, and returns a fallback (null, -1,
 * false, or true for isPlatformSupported) when the service is missing or the call throws. Battery
 * listeners share one IBatteryStatusCallback stub, and the path used to register it depends on the
 * service API level read through the stored Context.
 */
package com.bradaro.mr.sdk.platform;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaro.mr.sdk.Build;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

public class PlatformAPI {
	public static final String TESSERACT_MANUFACTURER_NAME = "Tesseract";

	/**
	 * Values for the type argument of getBatteryConfig, which passes them to the service
	 * unchanged.
	 */
	public static final int BATTERY_LEVEL_TYPE_WARNING = 0;
	public static final int BATTERY_LEVEL_TYPE_LOW = 1;
	public static final int BATTERY_LEVEL_TYPE_CRITICAL = 2;

	private static volatile PlatformAPI sInstance;
	/**
	 * Null when the deprecated getInstance created the instance; battery registration then uses
	 * the calls without a package name.
	 */
	private Context mContext;
	private IPlatformService iPlatformService;

	private PlatformAPI(Context context) {
		mContext = context;
	}

	/**
	 * Creates the singleton with no Context, or, if it already exists, only replaces its binder.
	 */
	@Deprecated
	public static PlatformAPI getInstance(IBinder binder) {

		if (sInstance == null) {
			synchronized (PlatformAPI.class) {
				if (sInstance == null) {
					sInstance = new PlatformAPI(null);
				}
			}
		}

		synchronized (PlatformAPI.class) {
			// Unlike the Context, the binder is replaced on every call, so the binder passed most
			// recently is the one used.
			sInstance.iPlatformService = IPlatformService.Stub.asInterface(binder);
		}

		return sInstance;
	}

	/**
	 * The Context is stored only when this call creates the instance. If the deprecated overload
	 * ran first, the instance keeps a null Context.
	 */
	public static PlatformAPI getInstance(IBinder binder, Context context) {

		if (sInstance == null) {
			synchronized (PlatformAPI.class) {
				if (sInstance == null) {
					sInstance = new PlatformAPI(context);
				}
			}
		}

		synchronized (PlatformAPI.class) {
			sInstance.iPlatformService = IPlatformService.Stub.asInterface(binder);
		}

		return sInstance;
	}

	private final Set<BatteryStatusCallback> mBatteryStatusCallbacks = new CopyOnWriteArraySet<>();
	/**
	 * A single stub per instance passes service events on to every local BatteryStatusCallback in
	 * the set.
	 */
	private final IBatteryStatusCallback mIBatteryStatusCallback = new IBatteryStatusCallback.Stub() {

		@Override
		public void onUnregistered() {
			Timber.e("Limit is reached! callbacks are unregistered: %s", mBatteryStatusCallbacks);
			// Drops every local listener, so later events reach none of them and
			// isCallbackRegistered returns false for each until they register again.
			mBatteryStatusCallbacks.clear();
		}

		@Override
		public void onCharging(boolean charging) {
			Timber.d("onCharging=================%s", charging);
			for (BatteryStatusCallback batteryStatusCallback : mBatteryStatusCallbacks) {
				batteryStatusCallback.onCharging(charging);
			}
		}

		@Override
		public void onLowBattery(boolean lowBattery) {
			Timber.d("onLowBattery=================%s", lowBattery);
			for (BatteryStatusCallback batteryStatusCallback : mBatteryStatusCallbacks) {
				batteryStatusCallback.onLowBattery(lowBattery);
			}
		}

		@Override
		public void onBatteryLevelChanged(int level) {
			Timber.d("onBatteryLevelChanged================= %d", level);
			for (BatteryStatusCallback batteryStatusCallback : mBatteryStatusCallbacks) {
				batteryStatusCallback.onBatteryLevelChanged(level);
			}
		}
	};

	public void registerCallback(BatteryStatusCallback batteryStatusCallback) {
		Timber.d("registerCallback=================%s", batteryStatusCallback);
		if (batteryStatusCallback != null) {
			mBatteryStatusCallbacks.add(batteryStatusCallback);
		}

		// A null service is caught here as a NullPointerException, so a listener can be in the
		// local set while the service does not hold the stub.
		try {
			// From service API level 10 on, register callbacks per package
			if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
				// Per-package registration sends this app's package name with the stub. With a
				// null Context or a service level below 10, for example 9, the call without a
				// package name is used instead.
				iPlatformService.registerBatteryStatusCallbackForPackage(mContext.getPackageName(), mIBatteryStatusCallback);
			} else {
				iPlatformService.registerBatteryStatusCallback(mIBatteryStatusCallback);
			}

			Timber.w("Callback %s is registered", mIBatteryStatusCallback);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e, "Failed to register callback %s", batteryStatusCallback);
		}
	}

	public void unregisterCallback(BatteryStatusCallback batteryStatusCallback) {
		Timber.d("unregisterCallback=================%s", batteryStatusCallback);
		if (batteryStatusCallback != null) {
			mBatteryStatusCallbacks.remove(batteryStatusCallback);
		}

		// The service is told only once the local set is empty, because all listeners share the
		// one stub.
		if (mBatteryStatusCallbacks.size() == 0) {

			try {
				// From service API level 10 on, unregister callbacks per package
				if (mContext != null && Build.serviceApiLevel(mContext) >= 10) {
					iPlatformService.unregisterBatteryStatusCallbackForPackage(mContext.getPackageName(), mIBatteryStatusCallback);
				} else {
					iPlatformService.unregisterBatteryStatusCallback(mIBatteryStatusCallback);
				}
				Timber.w("Callback %s is unregistered", mIBatteryStatusCallback);
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e, "Failed to unregister callback %s", batteryStatusCallback);
			}
		}
	}

	public boolean isCallbackRegistered(BatteryStatusCallback batteryStatusCallback) {
		return batteryStatusCallback != null && mBatteryStatusCallbacks.contains(batteryStatusCallback);
	}

	public String getManufacturerName() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getManufacturerName();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		// Null covers both a missing service and a failed call.
		return null;
	}

	public String getCodeName() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getCodeName();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return null;
	}

	public String getBuildNumber() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getBuildNumber();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return null;
	}

	public String getSecurityPatchLevel() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getSecurityPatchLevel();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return null;
	}

	public String getOsVersion() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getOsVersion();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return null;
	}

	public int getOsApiLevel() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getOsApiLevel();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		// -1 marks an API level that could not be read.
		return -1;
	}

	public String getOsVersionName() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getOsVersionName();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return null;
	}

	public String getWifiMac() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.getWifiMac();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return null;
	}

	/**
	 * @return true if the service reports extended display support, false otherwise
	 */
	public boolean isExtendedDisplaySupported() {
		if (iPlatformService != null) {
			try {
				return iPlatformService.isExtendedDisplaySupported();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return false;
	}

	/**
	 * Returns values of low battery levels.
	 *
	 * @param type - @see BATTERY_LEVEL_TYPE_*
	 * @return configured value for the given type, -1 if unavailable
	 */
	public int getBatteryConfig(int type) {
		// Needs a service level above 11, that is 12 or newer. At level 11 this returns -1 without
		// calling the service.
		if (Build.serviceApiLevel(mContext) > 11 && iPlatformService != null) {
			try {
				return iPlatformService.getBatteryConfig(type);
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		return -1;
	}

	public boolean isPlatformSupported() {
		// Uses the same level test as getBatteryConfig. At level 11 or lower the service is not
		// asked, and the method falls through to true.
		if (Build.serviceApiLevel(mContext) > 11 && iPlatformService != null) {
			try {
				return iPlatformService.isPlatformSupported();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		// Assume support when the service is unavailable, too old or fails.
		return true;
	}
}
