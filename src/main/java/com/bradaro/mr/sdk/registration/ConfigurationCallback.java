/*
 * Receives a loaded UUID, confirmation that it was flashed, or error codes.
 */
package com.bradaro.mr.sdk.registration;

public interface ConfigurationCallback {
    void onUUIDLoaded(String uuid);

    void onUUIDFlashed();

    void onError(int errorCode);
}
