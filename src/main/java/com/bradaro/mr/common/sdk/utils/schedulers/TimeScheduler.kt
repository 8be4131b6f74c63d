/*
 * Runs Runnables repeatedly on the RxJava io scheduler, keeping one subscription per integer id.
 * Rescheduling an id disposes its old subscription first.
 */
package com.bradaro.mr.common.sdk.utils.schedulers

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class TimeScheduler {

    val disposables = HashMap<Int, Disposable>()

    fun scheduleTask(taskId: Int, interval: Long, timeUnit: TimeUnit, task: Runnable) {
        disposables[taskId]?.dispose()

        // The first run comes after one full interval, not immediately.
        disposables[taskId] = Observable.interval(interval, timeUnit)
            .subscribeOn(Schedulers.io())
            .subscribe { task.run() }
    }

    fun removeTask(taskId: Int) {
        disposables[taskId]?.dispose()
        disposables.remove(taskId)
    }
}
