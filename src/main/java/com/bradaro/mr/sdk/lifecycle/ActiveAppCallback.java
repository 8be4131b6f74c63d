/*
 * Receives the service's requests to relaunch or force close the app.
 */
package com.bradaro.mr.sdk.lifecycle;

public interface ActiveAppCallback {
    void onRelaunch();

    void onForceClose();
}
