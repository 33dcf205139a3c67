@file:Suppress("INVISIBLE_REFERENCE")

package kotlinx.coroutines.a

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Starts [block] with [receiver] directly in the current thread, under the thread context of
 * [completion], and completes [completion] with its result or exception unless it suspends.
 */
fun <R, T> runUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>) {

    // The debug probe sees completion before block runs and before any early return
    // below.
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            // Runs in finally, so oldValue is restored whether block returns, suspends or
            // throws.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    // Nothing is resumed here when the block suspends.
    if (result === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    completion.resume(result as T)
}
