package unnamed

import androidx.room.RoomDatabase

/**
 * Makes a database's DAO on first use: 1 the address DAO, 7 the bookmark DAO, else the task DAO.
 */
class DaoFactory(private val kind: Int, private val db: RoomDatabase) : () -> Any {
    override fun invoke(): Any = when (kind) {
        1 -> AddressDao(db)
        7 -> BookmarkDao(db)
        else -> TaskDao(db)
    }
}
