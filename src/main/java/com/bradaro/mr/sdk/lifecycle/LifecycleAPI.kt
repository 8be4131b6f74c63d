/*
 * Wraps a remote lifecycle service so the app can ask it to relaunch or force-close the active
 * app, and can receive those events. Local listeners are kept in a set, and one shared binder stub
 * fans each incoming event out to all of them. The stub is registered with the service when a
 * listener is added. It is unregistered only when the last listener is removed. The service's
 * onUnregistered event drops all listeners. Remote failures are logged rather than thrown.
 */
package com.bradaro.mr.sdk.lifecycle

import android.content.Context
import android.os.IBinder
import android.os.RemoteException
import java.util.concurrent.CopyOnWriteArraySet
import timber.log.Timber

class LifecycleAPI private constructor(
    private val context: Context,
    private val api: ILifecycleService
) {
    /**
     * The copy-on-write set lets binder threads iterate while app threads add or remove listeners;
     * a listener added twice is stored once.
     */
    private val activeAppCallbacks = CopyOnWriteArraySet<ActiveAppCallback>()

    private val deathRecipient: IBinder.DeathRecipient =
        object : IBinder.DeathRecipient {
            override fun binderDied() {
                // On service death the recipient only detaches itself; listeners remain in the
                // set, and isAlive then reports false.
                api.asBinder().unlinkToDeath(this, 0)
            }
        }

    init {
        api.asBinder().linkToDeath(deathRecipient, 0)
    }

    private val iActiveAppCallback: IActiveAppCallback = object :
        IActiveAppCallback.Stub() {
        override fun onRelaunch() {
            Timber.d("ILifecycleCallback::onRelaunch")
            activeAppCallbacks.forEach(ActiveAppCallback::onRelaunch)
        }

        override fun onForceClose() {
            Timber.d("ILifecycleCallback::onForceClose")
            activeAppCallbacks.forEach(ActiveAppCallback::onForceClose)
        }

        override fun onUnregistered() {
            Timber.e("Limit is reached! callbacks are unregistered: %s", activeAppCallbacks)
            activeAppCallbacks.clear()
        }
    }

    /**
     * registers callback; a null callback is ignored
     */
    fun registerCallback(cb: ActiveAppCallback?) {
        if (cb == null) return
        Timber.w("registerCallback:ActiveAppCallback:%s", cb)

        // The stub is sent to the service on every call, even when other listeners are already
        // registered.
        activeAppCallbacks.add(cb)
        try {
            api.registerCallback(context.packageName, iActiveAppCallback)
            Timber.w("Callback %s is registered", iActiveAppCallback)
        } catch (e: RemoteException) {
            Timber.e(e, "Failed to register callback %s", iActiveAppCallback)
        }
    }

    /**
     * unregisters callback; a null callback is ignored
     */
    fun unregisterCallback(cb: ActiveAppCallback?) {
        if (cb == null) return
        Timber.w("unregisterCallback:ActiveAppCallback:%s", cb)

        activeAppCallbacks.remove(cb)
        try {
            // While other listeners remain, the shared stub stays registered with the service.
            if (activeAppCallbacks.isEmpty()) {
                api.unregisterCallback(context.packageName, iActiveAppCallback)
                Timber.w("Callback %s is unregistered", iActiveAppCallback)
            }
        } catch (e: RemoteException) {
            Timber.e(e, "Failed to unregister callback %s", iActiveAppCallback)
        }
    }

    /**
     * Checks if the provided callback is registered
     * @return true if callback is registered, else false
     */
    fun isCallbackRegistered(cb: ActiveAppCallback?): Boolean {
        // Null is never added to the set, so a null argument yields false.
        val status = activeAppCallbacks.contains(cb)
        Timber.d("isCallbackRegistered:ActiveAppCallback:%s status:%s", cb, status)
        return status
    }

    fun relaunchActiveApp() {
        Timber.d("relaunchActiveApp")
        try {
            api.relaunchActiveApp(context.packageName)
        } catch (e: RemoteException) {
            Timber.e(e)
        }
    }

    fun forceCloseActiveApp() {
        Timber.d("forceCloseActiveApp")
        try {
            api.forceCloseActiveApp(context.packageName)
        } catch (e: RemoteException) {
            Timber.e(e)
        }
    }

    fun isAlive(): Boolean {
        // A null binder counts as not alive.
        return api.asBinder()?.isBinderAlive ?: false
    }

    companion object {

        /**
         * Creates instance of [LifecycleAPI], or returns null if the binder
         * does not provide the lifecycle service
         */
        @JvmStatic
        fun createInstance(context: Context, lifecycleBinder: IBinder?): LifecycleAPI? {
            // asInterface returns null for a null binder, so the factory returns null instead of
            // building an instance.
            val api = ILifecycleService.Stub.asInterface(lifecycleBinder)
            if (api != null) return LifecycleAPI(context, api)
            return null
        }
    }

}
