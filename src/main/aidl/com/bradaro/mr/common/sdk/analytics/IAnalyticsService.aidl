package com.bradaro.mr.common.sdk.analytics;

interface IAnalyticsService {
    /** parameters is a JSON object, or null for an event without parameters. */
    void writeEvent(String packageName, String action, String parameters);
}
