/*
 * Holds process-wide platform and application details, plus a hook for looking up saved values.
 * The platform fields come from Build when the object first loads. The application fields stay
 * null until init reads the package info, the app label and the manifest meta-data. init also
 * stores the caller's lookup function, which fetchValue calls later.
 */
package com.bradaro.mr.common.sdk.analytics.builder

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import timber.log.Timber

object DataStore {
    var platformName: String = Build.DEVICE
        private set
    /**
     * The value is COMPUTE when the manufacturer string contains the fixed marker and PHONE
     * otherwise, and it is decided once at class load.
     */
    var platformType: String = if (Build.MANUFACTURER.contains("BradaRo"))
        "COMPUTE"
    else {
        "PHONE"
    }
        private set

    var appName: String? = null
        private set
    var appVersion: String? = null
        private set
    var appVersionCode: Long? = null
        private set
    var appPackage: String? = null
        private set
    var appType: String? = null
        private set

    private var fetchSavedData: ((String) -> String)? = null

    /**
     * Call this before reading the app fields or fetchValue; calling it again recomputes the
     * fields and replaces the lookup function.
     */
    fun init(context: Context, getSavedData: (String) -> String) {
        updateApplicationInfo(context)

        fetchSavedData = getSavedData
    }

    private fun updateApplicationInfo(context: Context) {
        try {
            appPackage = context.packageName
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                0
            )
            appVersion = packageInfo.versionName
            // longVersionCode exists only from API 28, so on older devices appVersionCode stays
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.longVersionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
            // If the package lookup fails, appVersion falls back to a fixed string and
            // appVersionCode keeps its previous value.
            appVersion = "v4.45.4-a14"
        }

        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means there is no string resource, so the raw label is used instead.
        appName = if (stringId == 0) applicationInfo.nonLocalizedLabel.toString()
        else context.getString(stringId)

        appType = getAppType(context)
    }

    // An app is 3D when its manifest meta-data sets "mr_app" to true
    private fun getAppType(context: Context): String {
        val applicationContext = context.createPackageContext(context.packageName, Context.CONTEXT_IGNORE_SECURITY)
        var is3dApp = false
        applicationContext?.let {
            val pm = it.packageManager
            val ai  = pm?.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
            val meta = ai?.metaData
            is3dApp =meta?.getBoolean("mr_app") ?: false
        }
        return if (is3dApp) "3D" else "2D"
    }

    /**
     * Returns null for a null parameter, before init has run, or when the lookup throws; the
     * exception is logged and not rethrown.
     */
    fun fetchValue(parameter: String?): String? {
        try {
            return parameter?.let { fetchSavedData?.invoke(it) }
        }catch (e: Exception){
            Timber.e(e)
        }
        return null
    }
}
