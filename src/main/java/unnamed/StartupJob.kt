package unnamed

import tech.welvirix.thor.data.Tasks
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Start-up job; 0 tidies the tasks left from an earlier run: no job survives a restart, so every
 * task is marked inactive, then the unfinished ones are dropped.
 */
class StartupJob(arity: Int, completion: Continuation<Any?>?, private val index: Int) :
    SuspendLambdaBase(arity, completion), Function2<Any?, Any?, Any?> {
    private var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (p(p2 as Continuation<Any?>, p1) as StartupJob).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        StartupJob(2, completion, index)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        if (label == 0) {
            label = 1
            val db = (DownloadUtils.database?.data as Tasks? ?: return Unit).getTaskDao().db
            val body: suspend () -> Unit = {
                tv.performSuspending(RoomQueryContinuation(2, null, 7), db, false, true)
                tv.performSuspending(RoomQueryContinuation(2, null, 8), db, false, true)
            }
            if (body.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        return Unit
    }
}
