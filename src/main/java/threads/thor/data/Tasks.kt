package threads.thor.data

import android.content.Context

import tasks.Task
import tasks.TaskDao

import java.util.UUID

import r1.q_2
import r1.r_2

abstract class Tasks : r_2() {
    abstract val dao: TaskDao


    // Returns the id of an existing task with the same time and name, otherwise inserts a new one
    suspend fun insertTask(
        time: Long, name: String, link: String, type: String, size: Long, uuid: UUID
    ): Long {

        val `object` = dao.taskId(time, name)
        if (`object` != null) {
            return `object`
        }

        return dao.insert(
            Task(
                0, time, name, link, type, size, uuid.toString(), false, false, 0f
            )
        )
    }


    companion object {
        /**
         * Volatile so a thread that skips the lock still sees the instance another thread
         * assigned.
         */
        @Volatile
        private var INSTANCE: Tasks? = null
        fun get(context: Context): Tasks {

            // The first check avoids taking the lock once an instance exists.
            if (INSTANCE == null) {
                synchronized(Tasks::class.java) {
                    // Checked again under the lock so two threads racing past the first check
                    // build only one instance.
                    if (INSTANCE == null) {
                        INSTANCE = q_2.a(
                            context,
                            Tasks::class.java,
                            Tasks::class.java.simpleName
                        ).e().d()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
