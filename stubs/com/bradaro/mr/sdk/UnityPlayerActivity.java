/*
 * Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity, so
 * that JmrUnityActivity, which extends it, runs its own lifecycle without the engine.
 */
package com.bradaro.mr.sdk;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
