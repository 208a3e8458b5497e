/*
 * Wraps producer as a suspendable body that runs it once, against a scope built from state. h gets
 * a fresh copy from p that keeps the incoming gw in value, then starts it with s. The first pass
 * builds mf1(state, scope.f()), sets step to 1 and calls producer.h with this collector as
 * continuation. The resume at step 1 only rethrows a failure before returning. Both modes run the
 * same steps, and mode is only carried into the copy.
 */
package unnamed

class ScopeCollector(
    val producer: ld0,
    val state: a11,
    continuation: xu?,
    val mode: Int
) : SuspendLambdaBase(2, continuation), ld0 {
    /**
     * 0 before the producer call, 1 after it. Any other value throws.
     */
    var step: Int = 0
    /**
     * The scope received by p, read once on the first pass of s.
     */
    var value: Any? = null

    override fun h(p1: Any?, p2: Any?): Any? {
        val unit = p92.a
        val coroutineScope = p1 as gw
        val completion = p2 as xu
        when (mode) {
            0 -> return (p(completion, coroutineScope) as ScopeCollector).s(unit)
            else -> return (p(completion, coroutineScope) as ScopeCollector).s(unit)
        }
    }

    /**
     * Returns a new collector rather than this one, so each call of h runs with its own step and
     * value.
     */
    override fun p(completion: xu, value: Any?): xu {
        when (mode) {
            0 -> {
                val collector = ScopeCollector(producer, state, completion, 0)
                collector.value = value
                return collector
            }
            else -> {
                val collector = ScopeCollector(producer, state, completion, 1)
                collector.value = value
                return collector
            }
        }
    }

    // Runs the producer block with a scope that writes into the state
    override fun s(result: Any?): Any? {
        var unit: Any? = p92.a
        val suspended = hw.COROUTINE_SUSPENDED
        when (mode) {
            0 -> {
                if (step != 0) {
                    if (step == 1) {
                        tv.throwOnFailure(result)
                    } else {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    // value holds the scope that was passed to p. The produce scope pairs state
                    // with that scope's f() result before it is handed to producer.h.
                    tv.throwOnFailure(result)
                    val scope = value as gw
                    val produceScope = mf1(state, scope.f())
                    step = 1
                    // If producer.h finishes without suspending, s returns Unit in the same pass.
                    // step 1 matters only after a suspension.
                    if (producer.h(produceScope, this) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            else -> {
                if (step != 0) {
                    if (step == 1) {
                        tv.throwOnFailure(result)
                    } else {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    tv.throwOnFailure(result)
                    val scope = value as gw
                    val produceScope = mf1(state, scope.f())
                    step = 1
                    if (producer.h(produceScope, this) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
        }
    }
}
