package com.bradaro.mr.sdk.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bradaro.mr.sdk.Build;

import timber.log.Timber;

/**
 * Setup Manager API to provide functionality to get call for Setup services. <br>
 * 1. Open the companion application download page. <br>
 * 2. Start Setup service <br>
 * 3. Control Setup flow completion
 */
public class SetupAPI {

	private static final String COMPANION_APP_HOSTING_LINK = "https://www.companion-app.example";
	private static final String TAG = "SetupAPI";

	private static volatile SetupAPI sInstance;
	private ISetupService mSetup;

	private SetupAPI() {
		
	}

	/**
	 * Each call rebinds the shared instance. A null binder leaves mSetup null, so the instance
	 * methods do nothing and isSetupComplete returns false.
	 */
	public static SetupAPI getInstance(IBinder binder) {
		if (null == sInstance) {
			synchronized (SetupAPI.class) {
				if (null == sInstance) {
					sInstance = new SetupAPI();
				}
			}
		}
		synchronized (SetupAPI.class) {
			sInstance.mSetup = ISetupService.Stub.asInterface(binder);
		}
		return sInstance;
	}

    /**
     * Check whether service is installed or not.
     *
     * @param context Context of calling application.
     * @return true if installed else false
     */
    public static boolean isCompanionAppInstalled(Context context) {
        Log.d(TAG,"isCompanionAppInstalled");
        // Without a context, such as before start, the package manager can't be asked, and a
        // name is always resolved, so the package counts as installed and callers report a bind
        // failure.
        if (context == null) {
            return true;
        }
        String packageName = Build.getServicePackageName(context);
        // Installed means the package manager knows the service package that Build resolves.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Open the companion application download page in a browser.
     *
     * @param context Context of calling application.
     */
    public static void installCompanionApp(Context context) {
        Timber.d("installCompanionApp");
        // A null context does nothing.
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(COMPANION_APP_HOSTING_LINK));
            // An application or service context can start an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Needs an app that can handle a view intent for the link. If none exists, the
                // failure is logged, not thrown.
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, "Couldn't launch browser");
                Timber.e(anfe);
            }
        }
    }

    /**
	 * Set Mark setup as completed internally.
	 * 
	 * @param setupComplete
	 *            true if setup is complete, false otherwise
	 */
	public void setSetupCompletionStatus(boolean setupComplete) {
		// Without a service the status is silently not sent.
		if (null != mSetup) {
			try {
				mSetup.setSetupCompletionStatus(setupComplete);
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
	}

	/**
	 * Check if setup completed.
	 */
	public boolean isSetupComplete() {
		if (null != mSetup) {
			try {
				return mSetup.isSetupComplete();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
		// False covers not complete, no service, and a failed call alike.
		return false;
	}

	/**
	 * Start/initiate setup.
	 */
	public void requestSetup() {
		if (null != mSetup) {
			try {
				mSetup.requestSetup();
			} catch (RemoteException | NullPointerException e) {
				Timber.e(e);
			}
		}
	}
}
