/*
 * Reads version and compatibility numbers from Android manifest meta-data. Some come from the
 * calling app's own package, and some from the first installed service package found in a fixed
 * list. Every getter fetches a fresh ApplicationInfo through PackageManager on each call, so
 * nothing is cached and the calls need no particular order. The min-level methods combine these
 * reads: they take the app's declared platform string, map each platform token to its own
 * meta-data key, and return the largest value when several tokens are listed.
 */
package com.bradaro.mr.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import timber.log.Timber;

public class Build {
    private static final String TAG = "Build";

    /**
     * Tokens compared case-sensitively against the com.bradaro.platform meta-data value, which may
     * hold several of them joined with a pipe, such as CARDBOARD|PRO.
     */
    public static final String PLATFORM_CARDBOARD = "CARDBOARD";
    public static final String PLATFORM_HOLOBOARD = "HOLOBOARD";
    public static final String PLATFORM_LITE = "LITE";
    public static final String PLATFORM_PRO = "PRO";

    /**
     * Returns -1 only when no bundle can be read: a null context, the own package not found, or no
     * meta-data in the manifest. A bundle without this key gives 0, because Bundle.getInt defaults
     * to 0; the other int getters follow the same split.
     */
    public static int sdkApiLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getInt("com.bradaro.DeviceServiceSDKAPILevel");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return -1;
    }

    public static int minServiceApiLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getInt("com.bradaro.DeviceServiceSDKMinAPILevel");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return -1;
    }

    /**
     * Null both when there is no bundle and when the key is absent, so callers cannot tell the two
     * cases apart from the result.
     */
    public static String sdkVersion(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getString("com.bradaro.DeviceServiceSDKVersion");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return null;
    }

    public static String sdkCodeName(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getString("com.bradaro.DeviceServiceSDKCodeName");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return null;
    }

    /**
     * Uses the same -1 convention as sdkApiLevel but reads the service package chosen by
     * getServiceAppInfo, so the answer depends on which package comes first in that search order.
     */
    public static int serviceApiLevel(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getInt("com.bradaro.DeviceServiceAPILevel");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return -1;
    }

    public static int minSdkApiLevel(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getInt("com.bradaro.DeviceServiceMinAPILevel");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return -1;
    }

    public static String serviceVersion(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getString("com.bradaro.DeviceServiceVersion");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return null;
    }

    public static String serviceCodeName(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        if (bundle != null) {
            return bundle.getString("com.bradaro.DeviceServiceCodeName");
        } else {
            Log.e(TAG, "Bundle is null");
        }

        return null;
    }

    /**
     * Guarding context here returns null quietly; getServiceAppInfo would also return null for it.
     */
    private static Bundle getServiceAppMetadataBundle(Context context) {
        if (context == null) {
            return null;
        }

        ApplicationInfo appInfo = getServiceAppInfo(context);

        // metaData is null when the manifest declares no meta-data elements, and callers then take
        // their fallback values.
        return appInfo != null ? appInfo.metaData : null;
    }

    /**
     * Falls back to the plain package name when no service package is installed; whether it is
     * installed is SetupAPI.isCompanionAppInstalled's answer.
     */
    public static String getServicePackageName(Context context) {
        ApplicationInfo appInfo = getServiceAppInfo(context);

        // The fallback name equals the third package searched by getServiceAppInfo, so callers get
        // the same name whether that package is installed or none is.
        return appInfo != null ? appInfo.packageName : "com.bradaro.mr";
    }

    /**
     * The search order sets priority, because the first installed package of the four wins; for
     * example, an enterprise build shadows a plain one installed alongside it. Each
     * NameNotFoundException is swallowed and only the final miss is logged, so a null result means
     * none of the four is installed.
     */
    private static ApplicationInfo getServiceAppInfo(Context context) {
        if (context == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();

        try {
            return packageManager.getApplicationInfo("com.bradaro.mr.enterprise", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            // not installed, try the next service package
        }

        try {
            return packageManager.getApplicationInfo("com.bradaro.mr.jxr.enterprise", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            // not installed, try the next service package
        }

        try {
            return packageManager.getApplicationInfo("com.bradaro.mr", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed, try the next service package
        }

        try {
            return packageManager.getApplicationInfo("com.bradaro.mr.jxr", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }

        return null;
    }

    /**
     * Reads the meta-data of the calling app itself, through context.getPackageName(), not the
     * meta-data of the service package.
     */
    private static Bundle getAppMetadataBundle(Context context) {
        try {
            if (context == null) {
                return null;
            }

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // May be null if the manifest has no meta-data elements, which the public getters
            // treat like a failed lookup.
            return appInfo.metaData;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Application might not be installed");
            Timber.e(e);
        }

        return null;
    }

    /**
     * Unlike the api-level getters, this returns 0 rather than -1 when no bundle is found, so a
     * missing bundle and a missing key look the same.
     */
    public static int serviceLevel(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.service.Level") : 0;
    }

    public static int sdkLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.sdk.Level") : 0;
    }

    /**
     * Reads both the platform string and the per-platform minimum service levels from the app's
     * own meta-data. Example: CARDBOARD|PRO with MinServiceLevel.Cardboard 3 and
     * MinServiceLevel.Pro 5 yields max(0, 3, 5) = 5.
     */
    public static int minServiceLevelForSDK(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        String platform = bundle != null ?
                bundle.getString("com.bradaro.platform") :
                null;

        if (platform != null && platform.contains("|")) {
            int level = 0;
            // split drops trailing empty parts, so a value of just a pipe yields no parts and a
            // level of 0. An inner empty part, as in CARDBOARD||PRO, reaches the overload as an
            // empty string and uses the generic key.
            String[] platforms = platform.split("\\|");
            for (String p : platforms) {
                level = Math.max(level, minServiceLevelForSDK(context, p));
            }
            return level;
        } else {
            return minServiceLevelForSDK(context, platform);
        }
    }

    public static int minServiceLevelForSDK(Context context, String platform) {
        // This check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (platform == null || platform.isEmpty()) {
            return minPlatformServiceLevel(context);
        }

        switch (platform) {
            case PLATFORM_CARDBOARD:
                return minCardboardServiceLevel(context);
            case PLATFORM_HOLOBOARD:
                return minHoloboardServiceLevel(context);
            case PLATFORM_LITE:
                return minLiteServiceLevel(context);
            case PLATFORM_PRO:
                return minProServiceLevel(context);
        }

        // Unknown tokens, including lower-case spellings, fall back to the generic MinServiceLevel
        // key.
        return minPlatformServiceLevel(context);
    }

    private static int minHoloboardServiceLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.sdk.MinServiceLevel.Holoboard") : 0;
    }

    private static int minCardboardServiceLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.sdk.MinServiceLevel.Cardboard") : 0;
    }

    private static int minLiteServiceLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.sdk.MinServiceLevel.Lite") : 0;
    }

    private static int minProServiceLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.sdk.MinServiceLevel.Pro") : 0;
    }

    private static int minPlatformServiceLevel(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        return bundle != null ? bundle.getInt("com.bradaro.platform.sdk.MinServiceLevel") : 0;
    }

    /**
     * Mirrors minServiceLevelForSDK: the platform string still comes from the app's own meta-data,
     * but each minimum SDK level is read from the installed service package's meta-data.
     */
    public static int minSDKLevelForService(Context context) {
        Bundle bundle = getAppMetadataBundle(context);
        String platform = bundle != null ?
                bundle.getString("com.bradaro.platform") :
                null;

        if (platform != null && platform.contains("|")) {
            int level = 0;
            String[] platforms = platform.split("\\|");
            for (String p : platforms) {
                level = Math.max(level, minSDKLevelForService(context, p));
            }
            return level;
        } else {
            return minSDKLevelForService(context, platform);
        }
    }

    public static int minSDKLevelForService(Context context, String platform) {
        // A missing or empty platform uses the service package's generic MinSDKLevel key.
        if (platform == null || platform.isEmpty()) {
            return minSDKLevelForPlatformService(context);
        }

        switch (platform) {
            case PLATFORM_CARDBOARD:
                return minSDKLevelForCardboardService(context);
            case PLATFORM_HOLOBOARD:
                return minSDKLevelForHoloboardService(context);
            case PLATFORM_LITE:
                return minSDKLevelForLiteService(context);
            case PLATFORM_PRO:
                return minSDKLevelForProService(context);
        }

        return minSDKLevelForPlatformService(context);
    }

    /**
     * Public, unlike the min*ServiceLevel helpers; returns 0 when no service package is installed
     * or when the key is missing.
     */
    public static int minSDKLevelForHoloboardService(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return (bundle != null) ? bundle.getInt("com.bradaro.platform.service.MinSDKLevel.Holoboard") : 0;
    }

    public static int minSDKLevelForCardboardService(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return (bundle != null) ? bundle.getInt("com.bradaro.platform.service.MinSDKLevel.Cardboard") : 0;
    }

    public static int minSDKLevelForLiteService(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return (bundle != null) ? bundle.getInt("com.bradaro.platform.service.MinSDKLevel.Lite") : 0;
    }

    public static int minSDKLevelForProService(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return (bundle != null) ? bundle.getInt("com.bradaro.platform.service.MinSDKLevel.Pro") : 0;
    }

    public static int minSDKLevelForPlatformService(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return (bundle != null) ? bundle.getInt("com.bradaro.platform.service.MinSDKLevel") : 0;
    }

    /**
     * A case-sensitive substring test on the manufacturer string reported by the system, so it
     * needs no Context.
     */
    public static boolean isCU() {
        return android.os.Build.MANUFACTURER.contains("BradaRo");
    }

    /**
     * Returns an empty string when no service bundle exists, but null when the bundle lacks the
     * key.
     */
    public static String environmentDetails(Context context) {
        Bundle bundle = getServiceAppMetadataBundle(context);
        return (bundle != null) ? bundle.getString("com.bradaro.platform.service.Environment") : "";
    }
}
