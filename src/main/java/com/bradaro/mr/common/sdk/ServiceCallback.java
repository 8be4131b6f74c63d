/*
 * Callbacks for service readiness, service errors and memory trim levels.
 */
package com.bradaro.mr.common.sdk;

public interface ServiceCallback {
    void onServiceReady();

    void onServiceError(int error);

    void onTrimMemoryEvent(int level);
}
