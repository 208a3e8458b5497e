/*
 * Runs one Bookmark write on the SQLite connection it is handed: invoke makes a copy through p
 * that keeps the connection, and s either deletes the row with the bookmark's id (index 0) or
 * inserts the bookmark through the DAO's EntityInserter (any other index). Both paths return Unit.
 */
package unnamed

import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * Bookmark DAO bodies over a connection: 0 deletes the bookmark, 1 inserts it.
 */
class BookmarkWriteQuery(
    private val dao: BookmarkDao,
    private val bookmark: Bookmark,
    completion: Continuation<Any?>?,
    private val index: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var connection: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (p(p2 as Continuation<Any?>, p1) as BookmarkWriteQuery).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        BookmarkWriteQuery(dao, bookmark, completion, index).also { it.connection = value }

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        val connection = connection as SQLiteConnection
        if (index == 0) {
            // Only the id is matched, so an id with no row changes nothing.
            connection.prepare("DELETE FROM Bookmark WHERE id = ?").use {
                it.bindLong(1, bookmark.id)
                it.step()
            }
        } else {
            dao.inserter.insert(connection, bookmark)
        }
        return Unit
    }
}
