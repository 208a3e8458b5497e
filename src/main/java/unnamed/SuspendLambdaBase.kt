@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * SuspendLambda under the names the decompiled bodies use: s is invokeSuspend and
 * p(completion, value) is create, with its two parameters the other way round.
 */
abstract class SuspendLambdaBase(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion) {

    abstract fun s(result: Any?): Any?

    abstract fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?>

    final override fun invokeSuspend(result: Result<Any?>): Any? = s(result.value)

    final override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        p(completion as Continuation<Any?>, value) as Continuation<Unit>
}
