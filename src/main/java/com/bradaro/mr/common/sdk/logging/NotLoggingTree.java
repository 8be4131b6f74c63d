package com.bradaro.mr.common.sdk.logging;

import timber.log.Timber;

/** Timber tree that drops every message; planted while logging is off. */
public class NotLoggingTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
