// Stand-in: kotlinx's thread-context update and restore under the names the code calls them by.
package kotlinx.coroutines.internal;

import kotlin.coroutines.CoroutineContext;

public final class J {
    public static Object b(CoroutineContext context, Object countOrElement) {
        return ThreadContextKt.updateThreadContext(context, countOrElement);
    }

    public static void a(CoroutineContext context, Object oldState) {
        ThreadContextKt.restoreThreadContext(context, oldState);
    }
}
