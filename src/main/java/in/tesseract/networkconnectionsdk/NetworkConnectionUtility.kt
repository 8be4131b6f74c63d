/*
 * Reports the device's network type and link bandwidth to an INetworkListener, either on demand or
 * each time a connectivity-change broadcast arrives. initialization must run first: it stores the
 * Context and listener that registerNetworkConnection, the broadcast receiver and the bandwidth
 * methods read, and unregisterNetworkConnection clears both again. On each broadcast the receiver
 * classifies the active network as Wi-Fi, cellular or no connection, using NetworkCapabilities
 * from API 23 and NetworkInfo below that, and then calls networkSpeed. The query methods that take
 * a Context do not depend on that stored state and work without initialization.
 */
package `in`.tesseract.networkconnectionsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo

import `in`.tesseract.networkconnection.INetworkListener
import `in`.tesseract.networkconnectionsdk.utilities.Constants
import `in`.tesseract.networkconnectionsdk.utilities.Utils

class NetworkConnectionUtility {
    private val TAG: String = Utils.getTAGValue(javaClass.simpleName)
    private var mContext: Context? = null
    private var mINetworkListener: INetworkListener? = null

    /**
     * The receiver is registered and unregistered by reference, so replacing this object while it
     * is registered leaves the old receiver attached to the Context.
     */
    var mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Utils.printLogD(TAG, "onReceive() ")
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            Utils.printLogD(TAG, "onReceive() $cm")
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                cm?.let {
                    val activeNetwork = cm.activeNetwork
                    val networkCapabilities =
                        cm.getNetworkCapabilities(activeNetwork)
                    Utils.printLogD(TAG, "onReceive() $networkCapabilities")
                    // Wi-Fi is tested before cellular, so a network reporting both transports is
                    // announced as Wi-Fi, and one with neither transport, or with no capabilities
                    // at all, counts as no internet connection.
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            mINetworkListener?.onNetworkResponse(Constants.VALUE_WIFI,
                                Constants.VALUE_TEXT_WIFI)
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            mINetworkListener?.onNetworkResponse(Constants.VALUE_CELLULAR,
                                Constants.VALUE_TEXT_CELLULAR)
                        } else {
                            mINetworkListener?.onNetworkResponse(Constants.VALUE_NO_INTERNET_CONNECTION,
                                Constants.VALUE_TEXT_NO_INTERNET_CONNECTION)
                        }
                    } else {
                        mINetworkListener?.onNetworkResponse(Constants.VALUE_NO_INTERNET_CONNECTION,
                            Constants.VALUE_TEXT_NO_INTERNET_CONNECTION)
                    }
                }
            } else {
                cm?.let {
                    // On the pre-API-23 path the legacy type of the active NetworkInfo decides the
                    // category, and a null NetworkInfo falls through to the run block as no
                    // connection.
                    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                    activeNetwork?.let {
                        if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                            mINetworkListener?.onNetworkResponse(Constants.VALUE_WIFI,
                                Constants.VALUE_TEXT_WIFI)
                        } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                            mINetworkListener?.onNetworkResponse(Constants.VALUE_CELLULAR,
                                Constants.VALUE_TEXT_CELLULAR)
                        } else {
                            mINetworkListener?.onNetworkResponse(Constants.VALUE_NO_INTERNET_CONNECTION,
                                Constants.VALUE_TEXT_NO_INTERNET_CONNECTION)
                        }
                    } ?: kotlin.run {
                        mINetworkListener?.onNetworkResponse(Constants.VALUE_NO_INTERNET_CONNECTION,
                            Constants.VALUE_TEXT_NO_INTERNET_CONNECTION)
                    }
                }
            }
            // This follows every classification, so each broadcast gives a set listener a type
            // callback and then a bandwidth callback.
            networkSpeed()
        }
    }

    /**
     * Must precede registerNetworkConnection and the parameterless bandwidth methods, which read
     * the stored Context; a second call simply replaces both references.
     */
    fun initialization(context: Context, iNetworkListener: INetworkListener) {
        this.mContext = context
        mINetworkListener = iNetworkListener
    }

    /**
     * Null when the ConnectivityManager cannot be obtained or the system has no capabilities for
     * the active network.
     */
    fun getNetworkCapabilities(context: Context): NetworkCapabilities? {
        val cm = getConnectivityManager(context)
        val activeNetwork = cm?.activeNetwork
        return cm?.getNetworkCapabilities(activeNetwork)
    }

    fun getConnectivityManager(context: Context): ConnectivityManager? {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = getConnectivityManager(context)
        return cm?.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        val info = getNetworkInfo(context)
        // True only when an active NetworkInfo exists and reports itself connected.
        return info != null && info.isConnected
    }

    fun isConnectedWifi(context: Context): Boolean {
        val info = getNetworkInfo(context)
        // Below API 23 the legacy NetworkInfo type alone decides; from API 23 on, the network must
        // also be connected according to NetworkInfo and carry the Wi-Fi transport.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
        }
        val networkCapabilities = getNetworkCapabilities(context)
        // Elvis binds tighter than &&, so a connected network whose capabilities are null is not
        // Wi-Fi.
        return info != null && info.isConnected && networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            ?: false
    }

    fun isConnectedMobile(context: Context): Boolean {
        val info = getNetworkInfo(context)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
        }
        val networkCapabilities = getNetworkCapabilities(context)
        // As in isConnectedWifi, connected network info with null capabilities is not cellular.
        return info != null && info.isConnected && networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            ?: false
    }

    /**
     * Does nothing if initialization has not stored a Context.
     */
    fun registerNetworkConnection() {
        registerNetworkBroadcastForNougat()
    }

    fun unregisterNetworkConnection() {
        unregisterNetworkChanges()
    }

    fun unregisterNetworkChanges() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and the throw happens before the fields are cleared, so in that case the
            // Context and listener are kept.
            mContext?.unregisterReceiver(mReceiver)
            mContext = null
            mINetworkListener = null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }


    fun registerNetworkBroadcastForNougat() {
        mContext?.registerReceiver(mReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun networkSpeed() {
        // Throws NullPointerException when called before initialization or after unregistering,
        // since mContext is then null. With no capabilities both speeds are reported as 0, and the
        // listener receives the upstream figure first, then the downstream one.
        val context = mContext ?: throw NullPointerException()
        val cm = getConnectivityManager(context)
        val networkCapabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
        var dSpeed = 0
        var uSpeed = 0
        if (networkCapabilities != null) {
            dSpeed = networkCapabilities.linkDownstreamBandwidthKbps
            uSpeed = networkCapabilities.linkUpstreamBandwidthKbps
        }
        Utils.printLogD(TAG, " downSpeed : $dSpeed , upSpeed : $uSpeed")
        mINetworkListener?.networkSpeed(uSpeed, dSpeed)
    }

    fun getDownstreamBandwidthKbps(): Int {
        // Same precondition as networkSpeed; returns 0 when capabilities are unavailable.
        val context = mContext ?: throw NullPointerException()
        val cm = getConnectivityManager(context)
        val networkCapabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
        var dSpeed = 0
        if (networkCapabilities != null) {
            dSpeed = networkCapabilities.linkDownstreamBandwidthKbps
        }
        return dSpeed
    }

    fun getUpstreamBandwidthKbps(): Int {
        // Mirrors getDownstreamBandwidthKbps for the upstream figure, with the same
        // NullPointerException and zero cases.
        val context = mContext ?: throw NullPointerException()
        val cm = getConnectivityManager(context)
        val networkCapabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
        var uSpeed = 0
        if (networkCapabilities != null) {
            uSpeed = networkCapabilities.linkUpstreamBandwidthKbps
        }
        return uSpeed
    }

    /**
     * Formats both link estimates for display; for example 64000 Kbps down and 0 up yields
     * "downSpeed :64.0 Mb/s  and upSpeed : 0 Mb/s". Like networkSpeed, it throws
     * NullPointerException when no Context is stored.
     */
    fun checkNetworkSpeed(): String {
        val context = mContext ?: throw NullPointerException()
        val cm = getConnectivityManager(context)
        val networkCapabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
        var dSpeed = 0
        var uSpeed = 0
        if (networkCapabilities != null) {
            dSpeed = networkCapabilities.linkDownstreamBandwidthKbps
            uSpeed = networkCapabilities.linkUpstreamBandwidthKbps
        }
        var downSpeed = "0"
        var upSpeed = "0"
        if (dSpeed != 0) {
            // Kbps divided by 1000 gives Mb/s: 64000 Kbps gives 64.0. A zero reading stays the
            // string "0".
            downSpeed = (dSpeed / 1000.0).toString()
        }
        if (uSpeed != 0) {
            upSpeed = (uSpeed / 1000.0).toString()
        }
        return "downSpeed :$downSpeed Mb/s  and upSpeed : $upSpeed Mb/s"
    }

}
