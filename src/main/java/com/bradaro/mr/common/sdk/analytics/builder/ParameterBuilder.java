package com.bradaro.mr.common.sdk.analytics.builder;

import org.json.JSONException;
import org.json.JSONObject;

/** Collects the parameters of an analytics event into the JSON object the service stores. */
public class ParameterBuilder {
    private final JSONObject mParameters = new JSONObject();

    public ParameterBuilder lifecycleInfo(LifecycleInfo lifecycleInfo) {
        try {
            mParameters.put("duration", lifecycleInfo.getDuration());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public String build() {
        return mParameters.toString();
    }
}
