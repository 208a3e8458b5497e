/*
 * Wraps upstream so that action is called with null after upstream finishes normally. On an
 * upstream failure, the failure is passed to nu.h together with action and then rethrown.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

class OnCompletionFlow<T>(
    @JvmField val upstream: Flow<T>,
    @JvmField val action: suspend FlowCollector<T>.(Throwable?) -> Unit,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            upstream.collect(collector)
        } catch (cause: Throwable) {
            // The action sees the failure first, then the failure is rethrown
            nu.h(g52(cause), action, cause)
            throw cause
        }
        // The success path runs action on an xl1 built from collector and the current context, and
        // t() runs on it even if action throws.
        val safeCollector = xl1(collector, coroutineContext)
        try {
            safeCollector.action(null)
        } finally {
            safeCollector.t()
        }
    }
}
