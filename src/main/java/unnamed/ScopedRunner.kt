package unnamed

import java.util.concurrent.atomic.AtomicReference

class ScopedRunner(private val priority: f11, private val owner: k11, private val block: suspend mz.() -> Any?, private val receiver: mz,) {
    suspend operator fun invoke(coroutineScope: gw): Any? {
        var newState: h11 = h11(priority, coroutineScope.f().s(b4.S) as qm0)
        // Publishes the new state on the owner before the block runs.
        k11.a(this.owner, newState)
        val node: o11 = this.owner.b
        node.b()
        try {
            return this.block(this.receiver)
        } finally {
            val atomic: AtomicReference<Any?> = this.owner.a
            // clear the state only while it is still the one set above
            while (!atomic.compareAndSet(newState, null) && atomic.get() === newState) {
                
            }
            node.a(null)
        }
    }
}
