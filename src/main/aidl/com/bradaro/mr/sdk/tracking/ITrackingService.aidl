package com.bradaro.mr.sdk.tracking;

interface ITrackingService {
    void clear();
}
