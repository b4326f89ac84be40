/*
 * Stand-in for Anko's async helpers (org.jetbrains.anko, not served by any registry): doAsync runs
 * a task on a background thread, one task at a time in the order they were asked for, and uiThread
 * runs a block on the main thread with the receiver, as long as the receiver has not been
 * collected.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newSingleThreadExecutor { task ->
    Thread(task, "doAsync").apply { isDaemon = true }
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (thrown: Throwable) {
            exceptionHandler?.invoke(thrown) ?: thrown.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(receiver)
    } else {
        Handler(Looper.getMainLooper()).post { f(receiver) }
    }
    return true
}
