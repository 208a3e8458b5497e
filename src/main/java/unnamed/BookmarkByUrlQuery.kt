/*
 * Runs one Bookmark lookup by url on the SQLite connection it is handed: invoke makes a copy
 * through p that keeps the connection, then s binds url and steps once. With index 0 the first
 * matching row becomes a Bookmark, or null when none matches; any other index answers whether a
 * row exists.
 */
package unnamed

import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * Bookmark queries by url over a connection: 0 the bookmark or null, 1 whether one exists.
 */
class BookmarkByUrlQuery(
    private val url: String,
    completion: Continuation<Any?>?,
    private val index: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var connection: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (p(p2 as Continuation<Any?>, p1) as BookmarkByUrlQuery).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        BookmarkByUrlQuery(url, completion, index).also { it.connection = value }

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        (connection as SQLiteConnection).prepare("SELECT * FROM Bookmark WHERE url = ?").use {
            it.bindText(1, url)
            if (!it.step()) {
                return if (index == 0) null else false
            }
            if (index != 0) {
                return true
            }
            // Columns are read by position as id, url, title, icon; a NULL icon stays null.
            return Bookmark(it.getLong(0), it.getText(1), it.getText(2), if (it.isNull(3)) null else it.getBlob(3))
        }
    }
}
