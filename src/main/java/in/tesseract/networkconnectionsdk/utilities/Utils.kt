/*
 * Builds log tags by putting a fixed prefix before a class name, and writes debug-level messages
 * through Android's Log.
 */
package `in`.tesseract.networkconnectionsdk.utilities

import android.util.Log

object Utils {
    private const val TAG_PREFIX = "NetworkConnection:"

    @JvmStatic
    fun getTAGValue(className: String): String = TAG_PREFIX + className

    @JvmStatic
    fun printLogD(tag: String, message: String) {
        Log.d(tag, message)
    }
}
