package com.bradaro.mr.common.sdk.logging;

import timber.log.Timber;

/** Timber tree that writes every message to logcat. */
public class LoggingTree extends Timber.DebugTree {
}
