/*
 * Delivers the device config JSON on load and on update, and error codes.
 */
package com.bradaro.mr.sdk.config;

public interface ConfigCallback {
    void onLoaded(String deviceConfigJson);

    void onUpdate(String deviceConfigJson);

    void onError(int errorCode);
}
