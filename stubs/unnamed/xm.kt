// Stand-in for Room's createFlow as the decompiled screen calls it (xm.createFlow): its query body
// is a suspend lambda over the connection that reads straight through; this hands it to Room's own
// createFlow (androidx.room.coroutines.FlowUtil), which takes a function of the connection.
@file:Suppress("UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** Room's createFlow for a query body that runs as a suspend lambda over the connection. */
object xm {
    @JvmStatic
    fun createFlow(db: androidx.room.RoomDatabase, tables: Array<String>, query: Any?): kotlinx.coroutines.flow.Flow<Any?> =
        androidx.room.coroutines.createFlow(db, false, tables) { connection ->
            (query as (Any?, Any?) -> Any?).invoke(connection, Continuation<Any?>(EmptyCoroutineContext) {})
        }
}
