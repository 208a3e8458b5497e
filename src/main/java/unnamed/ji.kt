package unnamed

import androidx.room.RoomDatabase

/**
 * The Bookmark table's DAO: its database and its insert adapter.
 */
class ji(@JvmField val db: RoomDatabase) {
    @JvmField
    val cache = ViewCache(1)
}
