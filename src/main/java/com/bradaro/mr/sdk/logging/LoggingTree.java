package com.bradaro.mr.sdk.logging;

import timber.log.Timber;

/** Timber tree that writes every message to logcat. */
public class LoggingTree extends Timber.DebugTree {
}
