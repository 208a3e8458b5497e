package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

/**
 * The Task table's DAO: its database and its insert adapter.
 */
class TaskDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val inserter = EntityInserter(2)

    suspend fun insert(task: Task): Long =
        performSuspending(db, false, true) { inserter.insertAndReturnId(it, task) }

    /**
     * The id of the task with this pid and name, or null.
     */
    suspend fun taskId(pid: Long, name: String): Long? =
        performSuspending(db, true, false) { connection ->
            connection.prepare("SELECT id FROM Task WHERE pid = ? AND name = ?").use {
                it.bindLong(1, pid)
                it.bindText(2, name)
                if (it.step()) it.getLong(0) else null
            }
        }
}
