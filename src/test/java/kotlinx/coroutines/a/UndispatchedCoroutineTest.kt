/*
 * Tests runUndispatched, which runs a suspend block on a receiver and hands its outcome to a
 * continuation: a value gives success, a thrown exception gives failure, and a block that never
 * resumes gives nothing at all, while a thread-local context element holds inside the block and
 * the outer value returns afterwards.
 */
package kotlinx.coroutines.a

import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine

class UndispatchedCoroutineTest {
    private fun run(context: CoroutineContext = EmptyCoroutineContext, block: suspend String.() -> Any?): Result<Any?>? {
        var outcome: Result<Any?>? = null
        // outcome is read as soon as this call returns, so only an outcome delivered before
        // runUndispatched returns is seen.
        runUndispatched(block, "receiver", Continuation(context) { outcome = it })
        return outcome
    }

    @Test
    fun resumesWithTheValueTheExceptionOrNotAtAll() {
        assertEquals(Result.success("receiver!"), run { "$this!" })
        val failure = IllegalStateException()
        assertEquals(Result.failure<Any?>(failure), run { throw failure })
        // suspendCoroutine with an empty block is never resumed, so the continuation is never
        // called and outcome stays null.
        assertEquals(null, run { suspendCoroutine<Unit> { } })
    }

    @Test
    fun threadContextIsInForceInsideAndRestoredAfter() {
        val local = ThreadLocal<String>()
        local.set("outer")
        assertEquals(Result.success("inner"), run(local.asContextElement("inner")) { local.get() })
        assertEquals("outer", local.get())
    }
}
