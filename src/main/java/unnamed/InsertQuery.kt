/*
 * Inserts one row on the SQLite connection it is handed: invoke makes a copy through p that keeps
 * the connection, and s picks the table by the DAO's type. A TaskDao inserts entry as a Task and
 * returns the new row id; any other dao is cast to AddressDao, and Unit comes back.
 */
package unnamed

import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * DAO body over a connection; 1 inserts an address row, or a task row and returns its id.
 */
class InsertQuery(
    private val dao: Any?,
    private val entry: Any?,
    completion: Continuation<Any?>?,
    private val index: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var connection: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (p(p2 as Continuation<Any?>, p1) as InsertQuery).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        InsertQuery(dao, entry, completion, index).also { it.connection = value }

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        if (dao is TaskDao) return dao.inserter.insertAndReturnId(connection as SQLiteConnection, entry as Task)
        (dao as AddressDao).inserter.insert(connection as SQLiteConnection, entry as PeerAddress)
        return Unit
    }
}
