/*
 * Wraps an IPackageService binder in a process-wide singleton. It asks the service to show app
 * info, install or uninstall packages, grant, revoke or query permissions, and start the launcher
 * or resume the companion app. getInstance must run first with the service binder. The service
 * wrappers then forward each call, and when the call throws RemoteException or the service is
 * missing (NullPointerException) they report the error and, where a result is expected, return a
 * fallback such as false or an empty array. Local PackageCallback listeners share one
 * IPackageCallback stub, which is registered with the service and passes install and uninstall
 * events on to them.
 */
package com.bradaro.mr.sdk.packageManager;

import android.app.Activity;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

@Deprecated
public class PackageAPI {

	public static final int REQUEST_CODE_WRITE_PERMISSION = 786;
	public static final int PERMISSIONS_GRANTED = 1;
	public static final int PERMISSIONS_DENIED = 0;

	private static volatile PackageAPI sInstance;

	private IPackageService iPackageService;

	private PackageAPI() {
	}

	/**
	 * The binder is read only when the singleton is first created. Later calls return the existing
	 * instance and leave its service unchanged, whatever binder they pass.
	 */
	public static PackageAPI getInstance(IBinder binder) {
		if (sInstance == null) {
			synchronized (PackageAPI.class) {
				if (sInstance == null) {
					// Checking for null again inside the lock stops a thread that waited on the
					// lock from replacing an instance another thread has just made.
					sInstance = new PackageAPI();
				}
			}
			synchronized (PackageAPI.class) {
				sInstance.iPackageService = IPackageService.Stub.asInterface(binder);
			}
		}
		return sInstance;
	}

	/**
	 * Finishes the activity, also removing its task where supported.
	 */
	public void finishActivity(Activity activity) {
		Timber.d("finishActivity %s", activity);
		// finishAndRemoveTask exists from API 21 (LOLLIPOP) on; older releases only finish the
		// activity and leave its task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.finishAndRemoveTask();
		} else {
			activity.finish();
		}
	}

	public boolean launchApplicationInfo(String packageName) {
		try {
			return iPackageService.launchApplicationInfo(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		return false;
	}


	/**
	 * Starts the launcher
	 */
	public void startLauncher() {
		try {
			iPackageService.startLauncher();
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
	}

	public void resumeCompanionApp() {
		try {
			iPackageService.resumeCompanionApp();
		} catch (RemoteException | NullPointerException e) {
			e.printStackTrace();
		}
	}
	public boolean requestInstall(String packageName) {
		try {
			return iPackageService.requestInstall(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		return false;
	}

	public boolean requestUninstall(String packageName) {
		try {
			return iPackageService.requestUninstall(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		return false;
	}

	public boolean requestPermission(String packageName) {
		try {
			return iPackageService.requestPermission(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		return false;
	}

	public boolean revokePermission(String packageName) {
		try {
			return iPackageService.revokePermission(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		return false;
	}

	public String[] getPermissionList(String packageName) {
		try {
			return iPackageService.getPermissionList(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
		// A failure yields an empty array rather than null.
		return new String[0];
	}

	public boolean getPermissionStatus(String packageName) {
		Timber.d("getPermissionStatus %s", packageName);
		try {
			return iPackageService.getPermissionStatus(packageName);
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
			return false;
		}
	}

	/**
	 * Copy-on-write set: each loop runs over a snapshot, so the stub can remove a listener in the
	 * middle of a loop without a ConcurrentModificationException.
	 */
	private final Set<PackageCallback> packageCallbacks = new CopyOnWriteArraySet<>();
	private final IPackageCallback iPackageCallback = new IPackageCallback.Stub() {

		@Override
		public void onAppInstall(String appPackage) {
			for (PackageCallback packageCallback : packageCallbacks) {
				try {
					packageCallback.onAppInstall(appPackage);
				} catch (Exception e) {
					// A listener that throws is removed for good. It receives no later events,
					// while the remaining listeners still get this one.
					packageCallbacks.remove(packageCallback);
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onAppUninstall(String appPackage) {
			for (PackageCallback packageCallback : packageCallbacks) {
				try {
					packageCallback.onAppUninstall(appPackage);
				} catch (Exception e) {
					packageCallbacks.remove(packageCallback);
					e.printStackTrace();
				}

			}
		}
	};

	public void registerCallback(PackageCallback callback) {
		Timber.d(">>> registered package callback");

		// A null listener is skipped, but the shared stub is still sent to the service.
		if (callback != null) {
			packageCallbacks.add(callback);
		}

		try {
			if (iPackageService != null) {
				// The same stub is sent on every registration; whether repeated registrations are
				// merged depends on the service.
				iPackageService.registerPackageCallback(iPackageCallback);
			}
		} catch (RemoteException | NullPointerException e) {
			Timber.e(e);
		}
	}

	public void unregisterCallback(PackageCallback callback) {
		Timber.d(">>> unregistered package callback");

		if (callback != null) {
			packageCallbacks.remove(callback);
		}

		// The service keeps the single shared stub until the last local listener is removed. For
		// example, with two listeners, removing one leaves the service registration in place.
		if (packageCallbacks.size() == 0) {
			try {
				if (iPackageService != null) {
					iPackageService.unregisterPackageCallback(iPackageCallback);
				}
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
	}

	public boolean isCallbackRegistered(PackageCallback callback) {
		// Checks only the local set, not whether the service holds the stub.
		return callback != null && packageCallbacks.contains(callback);
	}
}
