/*
 * Robolectric tests check the app's utilities against the shadowed Android services of the test
 * application: app data and saved values, a repeating task scheduler, external display detection,
 * and network type and speed reporting. The application and its ConnectivityManager are fields
 * that the tests use, and activeTransports sets what the active network reports before a network
 * utility is asked. Where a result comes through a broadcast or a display change, the test posts
 * the event and then idles the main looper so that queued callbacks run before the assertions.
 */
package com.bradaro.mr.utility

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.Display
import com.bradaro.mr.common.sdk.analytics.builder.DataStore
import com.bradaro.mr.common.sdk.utils.schedulers.TimeScheduler
import com.bradaro.mr.sdk.Util
import com.bradaro.mr.utility.display.ExternalDisplayUtil
import `in`.tesseract.networkconnection.INetworkListener
import `in`.tesseract.networkconnectionsdk.NetworkConnectionUtility
import `in`.tesseract.networkconnectionsdk.utilities.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Builds fresh capabilities with only the given transports and link bandwidths in kbps (0 when
     * left out) and sets them on the active network, so transports from an earlier call do not
     * carry over.
     */
    private fun activeTransports(vararg transports: Int, downKbps: Int = 0, upKbps: Int = 0) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(downKbps)
        shadowOf(capabilities).setLinkUpstreamBandwidthKbps(upKbps)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun dataStoreReadsTheAppAndFetchesSavedValues() {
        // The fetcher answers "saved <key>" for any key but throws for "broken", so the last two
        // assertions can tell a null key from a failing fetch.
        DataStore.init(app) { key -> if (key == "broken") throw IllegalStateException(key) else "saved $key" }
        assertEquals(app.packageName, DataStore.appPackage)
        assertEquals("2.0.2", DataStore.appVersion)
        assertEquals(6L, DataStore.appVersionCode)
        assertEquals("JMR Unity App", DataStore.appName)
        assertEquals("2D", DataStore.appType)
        assertEquals("saved user", DataStore.fetchValue("user"))
        // The test expects null both for a null key and when the fetcher throws, so the exception
        // must not reach the caller.
        assertNull(DataStore.fetchValue(null))
        assertNull(DataStore.fetchValue("broken"))
    }

    @Test
    fun rescheduledTaskReplacesTheOldOneAndRemovedTaskStops() {
        val scheduler = TimeScheduler()
        // A count of 2 makes await succeed only if the 5 ms task runs at least twice, so the test
        // expects it to repeat.
        val ran = CountDownLatch(2)
        // This task is an hour away and fails the test if it ever runs, so it can only pass if
        // rescheduling id 1 disposes it.
        scheduler.scheduleTask(1, 1, TimeUnit.HOURS, Runnable { throw AssertionError("replaced task ran") })
        val replaced = scheduler.disposables[1]!!
        scheduler.scheduleTask(1, 5, TimeUnit.MILLISECONDS, Runnable { ran.countDown() })
        assertTrue(replaced.isDisposed)
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        val current = scheduler.disposables[1]!!
        // Removing id 1 must dispose the current task and leave the map empty.
        scheduler.removeTask(1)
        assertTrue(current.isDisposed && scheduler.disposables.isEmpty())
    }

    @Test
    fun externalDisplayIsFoundOnlyWithAPresentationDisplay() {
        val util = ExternalDisplayUtil.getInstance(app)
        assertFalse(util.isHavingExternalDisplay())
        assertNull(util.getExternalDisplayBundle())
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL)
        // Runs display callbacks queued on the main looper, so the utility can see the added
        // display.
        ShadowLooper.idleMainLooper()
        assertTrue(util.isHavingExternalDisplay())
        assertNotNull(util.getExternalDisplayBundle())
    }

    @Test
    fun networkIsAvailableOnWifiOrCellularOnly() {
        activeTransports(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertTrue(Util.isNetworkAvailable(app))
        activeTransports(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertFalse(Util.isNetworkAvailable(app))
        // With no active network info, the check must also report false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(Util.isNetworkAvailable(app))
    }

    @Test
    fun connectedNetworkWithoutCapabilitiesIsNeitherWifiNorCellular() {
        // The active network is left with null capabilities, and both checks are expected to give
        // false rather than fail.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        val utility = NetworkConnectionUtility()
        assertFalse(utility.isConnectedWifi(app))
        assertFalse(utility.isConnectedMobile(app))
    }

    @Test
    fun connectionChangeReportsWifiBeforeCellularThenTheSpeeds() {
        val heard = mutableListOf<String>()
        val utility = NetworkConnectionUtility()
        utility.initialization(app, object : INetworkListener {
            override fun onNetworkResponse(value: Int, text: String) { heard.add("$value $text") }
            override fun networkSpeed(upSpeed: Int, downSpeed: Int) { heard.add("up $upSpeed down $downSpeed") }
        })
        utility.registerNetworkConnection()
        // Both Wi-Fi and cellular are present, with 64000 kbps down and 0 up.
        activeTransports(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI, downKbps = 64000, upKbps = 0)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        // Exactly two calls are expected: the Wi-Fi response, since Wi-Fi wins over cellular, and
        // then the speeds in up, down order.
        assertEquals(listOf("${Constants.VALUE_WIFI} ${Constants.VALUE_TEXT_WIFI}", "up 0 down 64000"), heard)
        // The string shows 64000 kbps as 64.0 Mb/s, while the zero upstream prints as a plain 0.
        assertEquals("downSpeed :64.0 Mb/s  and upSpeed : 0 Mb/s", utility.checkNetworkSpeed())

        activeTransports(NetworkCapabilities.TRANSPORT_ETHERNET)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        // Ethernet alone is neither Wi-Fi nor cellular, so the third call must be the
        // no-connection response; any later entries are not checked.
        assertEquals("${Constants.VALUE_NO_INTERNET_CONNECTION} ${Constants.VALUE_TEXT_NO_INTERNET_CONNECTION}", heard[2])
    }
}
