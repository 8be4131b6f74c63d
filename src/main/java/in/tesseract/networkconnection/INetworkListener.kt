package `in`.tesseract.networkconnection

/** Receives the connection type found by NetworkConnectionUtility and the link speeds in Kbps. */
interface INetworkListener {
    fun onNetworkResponse(value: Int, text: String)

    fun networkSpeed(upSpeed: Int, downSpeed: Int)
}
