/*
 * Callbacks for core service readiness, errors and memory trim levels.
 */
package com.bradaro.mr.sdk;

public interface CoreCallback {
    void onServiceReady();

    void onServiceError(int error);

    void onTrimMemoryEvent(int level);
}
