/*
 * Receives the output string of a cloud UUID request, success or error.
 */
package com.bradaro.mr.sdk.registration;

public interface CloudUUIDCallback {
    void onSuccess(String output);

    void onError(String output);
}
