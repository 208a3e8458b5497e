/*
 * Supplies Room's insert adapter for three tables: kind selects both the SQL in createQuery and
 * the binding in bind, so the two whens must agree column for column. Kind 0 is Address, 1
 * Bookmark, and any other kind Task.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Insert adapters of the DAOs, picked by kind: 0 Address, 1 Bookmark, 2 Task.
 */
class EntityInserter(private val kind: Int) : EntityInsertAdapter<Any>() {
    override fun createQuery(): String = when (kind) {
        0 -> "INSERT OR REPLACE INTO `Address` (`index`,`address`,`port`) VALUES (?,?,?)"
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid; Address uses OR
        // REPLACE and overwrites a conflicting row, while Bookmark and Task abort on conflict.
        1 -> "INSERT OR ABORT INTO `Bookmark` (`id`,`url`,`title`,`icon`) VALUES (nullif(?, 0),?,?,?)"
        else -> "INSERT OR ABORT INTO `Task` (`id`,`pid`,`name`,`mimeType`,`uri`,`size`,`work`,`active`,`finished`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"
    }

    override fun bind(statement: SQLiteStatement, entity: Any) {
        when (kind) {
            0 -> {
                val address = entity as PeerAddress
                // Parameters are 1-based and follow the column list of the matching query.
                statement.bindLong(1, address.index.toLong())
                statement.bindBlob(2, address.address)
                statement.bindLong(3, address.port.toLong())
            }

            1 -> {
                val bookmark = entity as Bookmark
                statement.bindLong(1, bookmark.id)
                statement.bindText(2, bookmark.url)
                statement.bindText(3, bookmark.title)
                val icon = bookmark.icon
                // A nullable column binds NULL explicitly, as work does for Task.
                if (icon == null) statement.bindNull(4) else statement.bindBlob(4, icon)
            }

            else -> {
                val task = entity as Task
                statement.bindLong(1, task.id)
                statement.bindLong(2, task.pid)
                statement.bindText(3, task.name)
                statement.bindText(4, task.mimeType)
                statement.bindText(5, task.uri)
                statement.bindLong(6, task.size)
                val work = task.work
                if (work == null) statement.bindNull(7) else statement.bindText(7, work)
                // The two booleans are stored as 1 or 0.
                statement.bindBoolean(8, task.active)
                statement.bindBoolean(9, task.finished)
                // progress is a Float widened to Double for binding.
                statement.bindDouble(10, task.progress.toDouble())
            }
        }
    }
}
