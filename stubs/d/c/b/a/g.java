// Stand-in: Kotlin's coroutine debug probe under the name the code calls it by, handing on to the stdlib.
package d.c.b.a;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public final class g {
    public static <T> Continuation<T> a(Continuation<T> completion) {
        return DebugProbesKt.probeCoroutineCreated(completion);
    }
}
