package unnamed

import java.util.concurrent.atomic.AtomicReference

class ScopedRunner(private val priority: f11, private val owner: k11, private val block: suspend mz.() -> Any?, private val receiver: mz,) {
    suspend operator fun invoke(coroutineScope: gw): Any? {
        var mutator: h11 = h11(priority, coroutineScope.f().s(b4.S) as qm0)
        // Publishes the new mutator on the owner before the block runs.
        k11.a(this.owner, mutator)
        val mutex: o11 = this.owner.b
        mutex.b()
        try {
            return this.block(this.receiver)
        } finally {
            val currentMutator: AtomicReference<Any?> = this.owner.a
            // clear the mutator only while it is still the one set above
            while (!currentMutator.compareAndSet(mutator, null) && currentMutator.get() === mutator) {
                
            }
            mutex.a(null)
        }
    }
}
