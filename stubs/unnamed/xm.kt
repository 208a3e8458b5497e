// Stand-in for Room's createFlow as the decompiled screen calls it (xm.q): its query body is a suspend
// lambda over the connection, which Room's own createFlow does not take.
package unnamed

/** Room's createFlow for a query body that runs as a suspend lambda over the connection. */
object xm {
    @JvmStatic
    fun q(db: androidx.room.RoomDatabase, tables: Array<String>, query: Any?): kotlinx.coroutines.flow.Flow<Any?> =
        kotlinx.coroutines.flow.flow {
            db.invalidationTracker.createFlow(*tables).collect { emit(tv.R(query, db, true, false)) }
        }
}
