package unnamed

import androidx.room.RoomDatabase

/**
 * The Bookmark table's DAO: its database and its insert adapter.
 */
class BookmarkDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val inserter = EntityInserter(1)
}
