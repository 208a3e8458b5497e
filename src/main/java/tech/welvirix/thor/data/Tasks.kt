package tech.welvirix.thor.data

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import unnamed.Task
import unnamed.TaskDao

import java.util.UUID

abstract class Tasks : RoomDatabase() {
    abstract fun getTaskDao(): TaskDao


    // Returns the id of an existing task with the same time and name, otherwise inserts a new one
    suspend fun insertTask(
        time: Long, name: String, link: String, type: String, size: Long, uuid: UUID
    ): Long {

        val existingId = getTaskDao().taskId(time, name)
        if (existingId != null) {
            return existingId
        }

        return getTaskDao().insert(
            Task(
                0, time, name, link, type, size, uuid.toString(), false, false, 0f
            )
        )
    }

    /**
     * A child task (a directory or file of a download), active and unfinished; returns its id.
     */
    suspend fun addTask(pid: Long, name: String, mimeType: String, uri: String, size: Long): Long =
        getTaskDao().insert(Task(0, pid, name, mimeType, uri, size, null, true, false, 0f))

    suspend fun task(id: Long): Task? = performSuspending(this, true, false) { connection ->
        connection.prepare("SELECT * FROM Task WHERE id = ?").use {
            it.bindLong(1, id)
            if (!it.step()) {
                null
            } else {
                Task(
                    it.getLong(0), it.getLong(1), it.getText(2), it.getText(3), it.getText(4),
                    it.getLong(5), if (it.isNull(6)) null else it.getText(6), it.getBoolean(7),
                    it.getBoolean(8), it.getFloat(9)
                )
            }
        }
    }

    suspend fun start(id: Long) = update("UPDATE Task SET active = 1 WHERE id = ?", id)

    suspend fun cancel(id: Long) = update("UPDATE Task SET active = 0 WHERE id = ?", id)

    /**
     * Progress of a task still running: the writes are launched apart from the copy, so one may
     * land after finish, which must keep its full progress.
     */
    suspend fun setProgress(id: Long, progress: Float) =
        update("UPDATE Task SET progress = ? WHERE id = ? AND finished = 0", id, progress)

    suspend fun setWork(id: Long, work: String) = update("UPDATE Task SET work = ? WHERE id = ?", id, work)

    /**
     * The last step of a download that succeeded: records where its content is, and so the task
     * is finished, as [finish] does.
     */
    suspend fun setUri(id: Long, uri: String) = finish(id, uri)

    /**
     * Done: the task holds its content's uri, is finished and at full progress.
     */
    suspend fun finish(id: Long, uri: String) =
        update("UPDATE Task SET uri = ?, finished = 1, progress = 1 WHERE id = ?", id, uri)

    private suspend fun update(sql: String, id: Long, value: Any? = null) {
        performSuspending(this, false, true) { connection ->
            connection.prepare(sql).use {
                when (value) {
                    null -> it.bindLong(1, id)
                    is Float -> it.bindDouble(1, value.toDouble())
                    else -> it.bindText(1, value.toString())
                }
                if (value != null) it.bindLong(2, id)
                it.step()
            }
        }
    }

    override fun clearAllTables() {
        performClear(false, "Task")
    }
}
