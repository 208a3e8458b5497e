package unnamed

import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * DAO body over a connection; 1 inserts an address row, or a task row and returns its id.
 */
class g(
    private val dao: Any?,
    private val entry: Any?,
    completion: Continuation<Any?>?,
    private val index: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var connection: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (p(p2 as Continuation<Any?>, p1) as g).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        g(dao, entry, completion, index).also { it.connection = value }

    override fun s(result: Any?): Any? {
        tv.c0(result)
        if (dao is p02) return dao.cache.insertAndReturnId(connection as SQLiteConnection, entry as Task)
        (dao as StateHolder).cache.insert(connection as SQLiteConnection, entry as r3)
        return Unit
    }
}
