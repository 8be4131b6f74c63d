package com.bradaro.mr.sdk.registration;

oneway interface ICloudUUIDCallback {
    void onSuccess(String output);
    void onError(String output);
}
