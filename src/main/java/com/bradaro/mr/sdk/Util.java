/*
 * Reports whether the device has a usable network connection, checked through ConnectivityManager.
 */
package com.bradaro.mr.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class Util {

  public static Boolean isNetworkAvailable(Context context){
    ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // From API 23 the active network counts only with a Wi-Fi or cellular transport, so Ethernet
    // alone, for example, gives false; older versions only ask whether the active network is
    // connected.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      final Network activeNetwork = connectivityManager.getActiveNetwork();
      if (activeNetwork == null) {
        return false;
      }
      final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
      return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
              || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    } else {
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
  }
}
