/*
 * Marks one task done on the SQLite connection it is handed: invoke makes a copy through p that
 * keeps the connection, then s runs one UPDATE setting finished 1, active 0 and progress 1 for the
 * row with taskId. An id with no row changes nothing; Unit is returned.
 */
package unnamed

import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * Task DAO body over a connection; 2 ends the task: finished, no longer active, at full progress.
 */
class FinishEntryQuery(
    private val taskId: Long,
    completion: Continuation<Any?>?,
    private val index: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var connection: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (p(p2 as Continuation<Any?>, p1) as FinishEntryQuery).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        FinishEntryQuery(taskId, completion, index).also { it.connection = value }

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        (connection as SQLiteConnection).prepare("UPDATE Task SET finished = 1, active = 0, progress = 1 WHERE id = ?").use {
            it.bindLong(1, taskId)
            it.step()
        }
        return Unit
    }
}
