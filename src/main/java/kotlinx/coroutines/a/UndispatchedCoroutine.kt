package kotlinx.coroutines.a

import d.c.b.a.g
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.J

/**
 * Starts [block] with [receiver] directly in the current thread, under the thread context of
 * [completion], and completes [completion] with its result or exception unless it suspends.
 */
fun <R, T> runUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>) {

    // Whatever g.a does with completion happens before block runs and before any early return
    // below.
    g.a(completion)
    val result = try {
        val context = completion.context
        val oldValue = J.b(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            // Runs in finally, so oldValue goes back to J.a whether block returns, suspends or
            // throws.
            J.a(context, oldValue)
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
