/*
 * Pairs each numeric network connection value with its display text by name: 0 for no connection,
 * 1 for WiFi and 2 for cellular.
 */
package `in`.tesseract.networkconnectionsdk.utilities

object Constants {
    const val VALUE_NO_INTERNET_CONNECTION = 0
    const val VALUE_WIFI = 1
    const val VALUE_CELLULAR = 2

    const val VALUE_TEXT_NO_INTERNET_CONNECTION = "No Internet Connection"
    const val VALUE_TEXT_WIFI = "WiFi"
    const val VALUE_TEXT_CELLULAR = "Cellular"
}
