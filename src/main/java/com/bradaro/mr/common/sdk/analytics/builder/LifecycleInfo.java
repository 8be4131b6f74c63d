package com.bradaro.mr.common.sdk.analytics.builder;

/** How long the app was in the foreground, in minutes. */
public class LifecycleInfo {
    private final float mDuration;

    public LifecycleInfo(float duration) {
        mDuration = duration;
    }

    public float getDuration() {
        return mDuration;
    }
}
